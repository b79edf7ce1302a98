/*
 * Builds a Swing dialog for adding a new isotope or editing an existing one. It has name and
 * half-life fields, a table of the isotope's peaks, buttons that open peak dialogs or delete a
 * peak, and Save/Cancel. The constructor stores the mode and the isotope before calling
 * createPanel, because the panel reads both. Peak deletions change the IsotopeData object at once.
 * Save validates the fields, copies them into the object, passes it on in add mode, refreshes the
 * owning selection dialog's table and closes.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class IsotopePeakEditDialog extends MCADialog {

	SpectrumMVC spectrum_mvc;
	JDialog isotope_edit_dialog;
	Dimension dialog_size;
	/**
	 * Width in pixels shared by the dialog and every row panel that createPanel builds.
	 */
	int length = 290;
	TableModel tm;
	/**
	 * Holds ADD_MODE or EDIT_MODE. Any other value gets the edit title but empty fields and an
	 * empty table.
	 */
	int dialog_mode;
	JTextField isotope_name_field, half_life_field;
	/**
	 * Changed in place by peak deletions and by Save, so Cancel does not undo a deletion already
	 * made.
	 */
	IsotopeData isotope;
	JTable info_table;
	/**
	 * The list dialog whose table Save refreshes.
	 */
	IsotopeSelectionDialog iso_selection;
	static final int ADD_MODE = 1;
	static final int EDIT_MODE = 2; 
	
	public IsotopePeakEditDialog(SpectrumMVC mvc, int mode, IsotopeData iso, IsotopeSelectionDialog isd){
		iso_selection = isd;
		// Main components of class
		spectrum_mvc = mvc;

		// Dialog parameters
		int height = 410;
		dialog_mode = mode;
		isotope = iso;
		// A null isotope becomes an empty one whose peak arrays stay null until a peak is added.
		if(isotope == null)
			isotope = new IsotopeData();
		
		// Initialize Dialog
		dialog_size = new Dimension(length,height);
		// The mode and isotope fields must be set before this point, since createPanel reads them.
		isotope_edit_dialog = new JDialog(spectrum_mvc.gui, "Isotope Selection");
		// Maximum, preferred and minimum are all the same, so pack settles on exactly 290 x 410.
		isotope_edit_dialog.setMaximumSize(dialog_size);
		isotope_edit_dialog.setPreferredSize(dialog_size);
		isotope_edit_dialog.setMinimumSize(dialog_size);
		isotope_edit_dialog.getContentPane().add(createPanel());
		isotope_edit_dialog.setLocationRelativeTo(spectrum_mvc.gui);
		isotope_edit_dialog.pack();
		isotope_edit_dialog.setVisible(true);
		
	} // End Constructor
	
	@Override
	public JPanel createPanel() {
		// Initialize Components
		JPanel panel, field_panel, label_panel, table_panel, button_panel, edit_button_panel, title_panel;
		JLabel isotope_label, half_life_label;
		JScrollPane scroll_pane;
		TableModel tm;
		JButton new_button, edit_button, delete_button, okay_button, cancel_button;
		Dimension large_button, large_panel, button_dimension, field_size,table_size;
		
		// ******************************
		//   Create and Style Panel
		// ******************************
		panel = new JPanel();
		panel.setBorder(BorderFactory.createRaisedBevelBorder());
		panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
		panel.setBackground(Color.LIGHT_GRAY);
		
		// ******************************
		//      Title Panel
		// ******************************
		String title;
		if (dialog_mode == EDIT_MODE)
			title = new String("Edit Isotopes");
		else if (dialog_mode == ADD_MODE)
			title = new String("Add Isotopes");
		else
			title = new String("Edit Isotopes");
		title_panel = createTitlePanel(title,new Dimension(length,45));
		
		// ****************************************
		//         	 Label / Field Panel
		// ****************************************
		field_size = new Dimension(length/3,26);
		isotope_label = createLabel("Isotope", field_size);
		half_life_label = createLabel("Half Life", field_size);
		
		// Label Panel
		label_panel = createLayoutPanel(BoxLayout.LINE_AXIS, new Dimension(length,28));
		label_panel.add(Box.createHorizontalStrut(10));
		label_panel.add(isotope_label);
		label_panel.add(Box.createHorizontalGlue());
		label_panel.add(half_life_label);
		label_panel.add(Box.createHorizontalGlue());
		label_panel.add(Box.createHorizontalStrut(10));
		
		isotope_name_field = createTextField(JTextField.LEFT, field_size);
		half_life_field = createTextField(JTextField.LEFT, field_size);
		
		// Only edit mode pre-fills the fields from the isotope.
		if (dialog_mode == EDIT_MODE){
			isotope_name_field.setText(isotope.getName());
			half_life_field.setText(isotope.getHalfLife());
		}
		
		field_panel = createLayoutPanel(BoxLayout.LINE_AXIS, new Dimension(length,28));
		field_panel.add(Box.createHorizontalStrut(10));
		field_panel.add(isotope_name_field);
		field_panel.add(Box.createHorizontalGlue());
		field_panel.add(half_life_field);
		field_panel.add(Box.createHorizontalGlue());
		field_panel.add(Box.createHorizontalStrut(10));
		// ****************************************
		//         	 Energy / Abundance Panel
		// ****************************************
		
		
		String[] iso_titles = {"Name","Abundance"};
		tm = null;
		// Only edit mode reads the peaks. An empty table otherwise avoids touching the null arrays
		// of a fresh IsotopeData.
		if (dialog_mode == EDIT_MODE)
			tm = new DefaultTableModel(isotope.getEnergyAbundanceTable(),iso_titles);
		else 
			tm = new DefaultTableModel((Object[][])null,iso_titles);
		info_table = new JTable(tm);
		// Single selection lets editPeak and deletePeak act on the one row from getSelectedRow.
		// That row index is also the peak index in the isotope's arrays.
		info_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table_size = new Dimension(length-30,140);
		scroll_pane = new JScrollPane(info_table);
		scroll_pane.setPreferredSize(table_size);
		scroll_pane.setMaximumSize(table_size);
		scroll_pane.setMinimumSize(table_size);
		scroll_pane.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
		
		table_panel = createLayoutPanel(BoxLayout.LINE_AXIS, new Dimension(length,table_size.height));
		table_panel.add(Box.createHorizontalGlue());
		table_panel.add(Box.createHorizontalStrut(10));
		table_panel.add(scroll_pane);
		table_panel.add(Box.createHorizontalStrut(10));
		table_panel.add(Box.createHorizontalGlue());
		
		// ****************************
		//   Select / Delete Button Panel
		// ****************************
		large_button = new Dimension(80,45);
		large_panel = new Dimension(length, 45);
		edit_button_panel = createLayoutPanel(BoxLayout.LINE_AXIS, large_panel);

		new_button = createButton("<html><center>Add<br>Peak</center></html>",large_button);
		new_button.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				addNewPeak();
			}
			
		});
		edit_button = createButton("<html><center>Edit<br>Peak</center></html>",large_button);
		edit_button.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				editPeak();
			}
			
		});
		delete_button = createButton("<html><center>Delete<br>Peak</center></html>",large_button);
		delete_button.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				deletePeak();
			}
			
		});
		
		edit_button_panel.add(Box.createHorizontalGlue());
		edit_button_panel.add(new_button);
		edit_button_panel.add(Box.createHorizontalGlue());
		edit_button_panel.add(edit_button);
		edit_button_panel.add(Box.createHorizontalGlue());
		edit_button_panel.add(delete_button);
		edit_button_panel.add(Box.createHorizontalGlue());
		
		// ****************************
		// 		Confirm / Cancel Panel
		// ****************************
		button_dimension = new Dimension(90,30);
		okay_button = createButton("Save", button_dimension);
		okay_button.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				constructIsotopes();
			}
			
		});
		cancel_button = createButton("Cancel", button_dimension);
		cancel_button.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				isotope_edit_dialog.dispose();
			}
			
		});
		
		button_panel = createLayoutPanel(BoxLayout.LINE_AXIS, new Dimension(length,30));
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(okay_button);
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(cancel_button);
		button_panel.add(Box.createHorizontalGlue());
		
		// *******************************
		//       Add Panels to Main Panel
		// *******************************
		JSeparator jsep = new JSeparator(JSeparator.HORIZONTAL);
		jsep.setMaximumSize(new Dimension(length,2));
		
		panel.add(title_panel);
		panel.add(Box.createVerticalStrut(2));
		panel.add(jsep);
		panel.add(Box.createVerticalStrut(2));
		panel.add(label_panel);
		panel.add(field_panel);
		panel.add(Box.createVerticalStrut(5));
		panel.add(table_panel);
		panel.add(Box.createVerticalGlue());
		panel.add(edit_button_panel);
		panel.add(Box.createVerticalStrut(10));
		panel.add(button_panel);
		
		// return panel
		panel.add(Box.createVerticalGlue());
		return panel;
		
	} // end createPanel
	
	/**
	 * Both fields must be non-empty, though whitespace-only text passes. On failure a warning is
	 * shown, focus returns to this dialog and nothing is changed.
	 */
	protected void constructIsotopes(){
		// Get text from text fields
		String name = isotope_name_field.getText();
		if(name == null || name.length() == 0){
			spectrum_mvc.dialogs.warningDialog("No name provided for the Isotope", "Error");
			isotope_edit_dialog.requestFocus();
			return;
		}
		String half_life = half_life_field.getText();
		if(half_life == null || half_life.length() == 0){
			spectrum_mvc.dialogs.warningDialog("No half-life provided for the Isotope", "Error");
			isotope_edit_dialog.requestFocus();
			return;
		}
		System.out.println("Name:  "+name+"\nHalf-Life: "+half_life);
		isotope.setName(name);
		isotope.setHalfLife(half_life);
		// Only a new isotope is handed to the actions layer. In edit mode the passed-in object was
		// already changed by the setters above.
		if (dialog_mode == ADD_MODE)
			spectrum_mvc.actions.addIsotope(isotope);
		// Rebuilds the list dialog's rows so the new or renamed isotope shows before this dialog
		// closes.
		iso_selection.updateTable();
		isotope_edit_dialog.dispose();

	}
	
	protected void addNewPeak(){
		// Null energy and abundance stand for a fresh peak, and this dialog goes along with them.
		spectrum_mvc.dialogs.AddPeakAbundanceDialog(isotope,null,null,this);
	}
	
	protected void editPeak(){
		// Does nothing when no row is selected. Otherwise the row index is used directly as the
		// peak index.
		int row = info_table.getSelectedRow();
		if (row != -1){
			Double energy = isotope.getEnergyOfPeak(row);
			String abundance = isotope.getAbundanceOfPeak(row);
			spectrum_mvc.dialogs.EditPeakAbundanceDialog(isotope, energy, abundance, this);
			
		}
	}
	
	/**
	 * Removes the peak from the isotope first, then the same row from the table, keeping both in
	 * the same order. The cast holds because createPanel and updateTable both install a
	 * DefaultTableModel.
	 */
	protected void deletePeak(){
		int row = info_table.getSelectedRow();
		if (row == -1)
			return;
		isotope.deletePeakAbundance(row);
		
		((DefaultTableModel)info_table.getModel()).removeRow(row);
	}
	
	/**
	 * Replaces the whole model with one built from the isotope's current peaks. Column 1 still
	 * holds the abundance strings.
	 */
	protected void updateTable(){
		String[] iso_titles = {"Name","Half-Life"};
		DefaultTableModel model = new DefaultTableModel(isotope.getEnergyAbundanceTable(),iso_titles);
		info_table.setModel(model);
	}

} // end class
