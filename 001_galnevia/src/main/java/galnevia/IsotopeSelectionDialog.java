/*
 * Shows a dialog that lists the model's isotopes by name and half-life, in one of two modes fixed
 * at construction. In select mode the table allows several rows and starts from the model's stored
 * selection flags. Okay then writes every row's state back through the actions layer and repaints
 * the spectrum panel. In edit mode the table is single-selection, with buttons to create, edit or
 * delete an isotope, and Shift+Up/Down reorders the selected isotope. Every row operation relies
 * on table row i matching library entry i.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class IsotopeSelectionDialog extends MCADialog implements KeyListener {
	
	/**
	 * Direction codes that keyPressed passes to shiftRow.
	 */
	static final int SHIFT_UP = 0;
	static final int SHIFT_DOWN = 1;
	
	SpectrumMVC spectrum_mvc;
	JDialog isotope_selection_dialog;
	Dimension dialog_size;
	int length = 235;
	JTable iso_table;
	/**
	 * Set once in the constructor. It picks the selection mode, buttons and title in createPanel,
	 * and decides in setIsotopes whether selections are written back.
	 */
	boolean edit_mode;
	TableModel tm;
	
	public IsotopeSelectionDialog(SpectrumMVC mvc, boolean edit){
		// Main components of class
		spectrum_mvc = mvc;
		
		// Dialog parameters
		int height = 380;
		// Edit mode needs room for the extra button row, so the dialog grows from 235 x 380 to 275
		// x 440.
		if (edit){
			height+=60;
			length+=40;
		}
		dialog_size = new Dimension(length,height);
		// Must be set before createPanel runs below.
		edit_mode = edit;
		
		// Initialize Dialog
		isotope_selection_dialog = new JDialog(spectrum_mvc.gui, "Isotope Selection");
		isotope_selection_dialog.setMaximumSize(dialog_size);
		isotope_selection_dialog.setPreferredSize(dialog_size);
		isotope_selection_dialog.setMinimumSize(dialog_size);
		isotope_selection_dialog.getContentPane().add(createPanel());
		isotope_selection_dialog.setLocationRelativeTo(spectrum_mvc.gui);
		isotope_selection_dialog.pack();
		isotope_selection_dialog.setVisible(true);
		
	} // End Constructor

	// Dialog Creation Method
	@Override
	protected JPanel createPanel() {
		// Initialize Components
		JPanel panel, button_panel, edit_button_panel = null, table_panel, title_panel;
		JScrollPane scroll_pane;
		JButton new_button, edit_button, delete_button, okay_button, cancel_button;
		Dimension large_button, large_panel, button_dimension, table_size;
		
		// Create and Style Panel
		panel = new JPanel();
		panel.setBorder(BorderFactory.createRaisedBevelBorder());
		panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
		panel.setBackground(Color.LIGHT_GRAY);
		
		// Table Panel
		table_size = new Dimension(length-20,240);
		button_panel = createLayoutPanel(BoxLayout.LINE_AXIS, new Dimension(length,30));
		table_panel = createLayoutPanel(BoxLayout.LINE_AXIS, new Dimension(length,240));
		
		String[] iso_titles = {"Name","Half-Life"};
		// Row i of these labels is treated as library entry i by every later operation.
		DefaultTableModel model = new DefaultTableModel(spectrum_mvc.model.getIsotopeLabels(),iso_titles);
		iso_table = new JTable(model);
		if (edit_mode){
			iso_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Only edit mode listens for keys, so reordering is unavailable while selecting.
			iso_table.addKeyListener(this);
		}
		
		scroll_pane = new JScrollPane(iso_table);
		scroll_pane.setPreferredSize(table_size);
		scroll_pane.setMaximumSize(table_size);
		scroll_pane.setMinimumSize(table_size);
		scroll_pane.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
		
		// Set table items
		if (!edit_mode){
			// Restores stored flags, bounded by both the flag array and the row count so neither
			// is overrun. addRowSelectionInterval adds to the selection, so several rows can start
			// selected.
			boolean selected[] = spectrum_mvc.model.getIsotopeSelectionState();
			for (int i =0; i < selected.length && i < iso_table.getRowCount(); i++)
				if (selected[i])
					iso_table.addRowSelectionInterval(i, i);
		}
		
		// ****************************
		// 		Confirm / Cancel Panel
		// ****************************
		button_dimension = new Dimension(90,30);
		if (!edit_mode)
			okay_button = createButton("Okay", button_dimension);
		else
			okay_button = createButton("Save", button_dimension);
		okay_button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setIsotopes();
			}
			
		});
		cancel_button = createButton("Cancel", button_dimension);
		cancel_button.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				// Closes without touching the model and hands focus back to the main window.
				isotope_selection_dialog.dispose();
				spectrum_mvc.gui.regainFocus();
			}
			
		});
		
		// Pre-OK or Edit Features
		if (edit_mode){
			title_panel = createTitlePanel("Edit Isotopes", new Dimension(length,45));
			// ****************************
			//   Select / Delete Button Panel
			// ****************************
			large_button = new Dimension(80,45);
			large_panel = new Dimension(length, 45);
			edit_button_panel = createLayoutPanel(BoxLayout.LINE_AXIS, large_panel);
			
			new_button = createButton("<html><center>New<br>Isotope</center></html>",large_button);
			new_button.addActionListener(new ActionListener(){
				
				public void actionPerformed(ActionEvent e) {
					processNewIsotope();
				}
				
			});
			edit_button = createButton("<html><center>Edit<br>Isotope</center></html>",large_button);
			edit_button.addActionListener(new ActionListener(){
				
				public void actionPerformed(ActionEvent e) {
					processEdit();
				}
				
			});
			delete_button = createButton("<html><center>Delete<br>Isotope</center></html>",large_button);
			delete_button.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent e) {
					processDelete();
				}
			
			});
			
			edit_button_panel.add(Box.createHorizontalGlue());
			edit_button_panel.add(new_button);
			edit_button_panel.add(Box.createHorizontalGlue());
			edit_button_panel.add(edit_button);
			edit_button_panel.add(Box.createHorizontalGlue());
			edit_button_panel.add(delete_button);
			edit_button_panel.add(Box.createHorizontalGlue());
		} else {
			title_panel = createTitlePanel("Select Isotopes", new Dimension(length,45));
		}
		
		// *******************************
		//        Panel Library Name
		// *******************************
		JLabel library = null;
		JPanel library_panel = null;
		// The library label row is built and added only when the spectrum model reports a current
		// library name.
		String isotope_library = spectrum_mvc.spectrum_model.getCurrentIsotopeLibrary();
		if (isotope_library != null){
			library = new JLabel("Library:   " + isotope_library);
			library_panel = createLayoutPanel(BoxLayout.LINE_AXIS,new Dimension(dialog_size.width,20));
			library_panel.add(Box.createHorizontalGlue());
			library_panel.add(library);
			library_panel.add(Box.createHorizontalGlue());
		}
		
		// *******************************
		//       Add Panels to Dialog
		// *******************************
		table_panel.add(Box.createHorizontalGlue());
		table_panel.add(scroll_pane);
		table_panel.add(Box.createHorizontalGlue());
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(okay_button);
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(cancel_button);
		button_panel.add(Box.createHorizontalGlue());
		
		panel.add(Box.createVerticalStrut(2));
		panel.add(title_panel);
		if (isotope_library != null){
			panel.add(Box.createVerticalStrut(5));
			panel.add(library_panel);
		}
		panel.add(Box.createVerticalGlue());
		panel.add(table_panel);
		panel.add(Box.createVerticalGlue());
		// edit_button_panel exists only in edit mode, so both checks agree.
		if (edit_mode && edit_button_panel != null){
			panel.add(edit_button_panel);
			panel.add(Box.createVerticalStrut(10));
		}
		panel.add(button_panel);
		
		// return panel
		panel.add(Box.createVerticalGlue());
		return panel ;
		
	} // end create panel
	
	// Applies the row selection to the model when not in edit mode, then closes
	protected void setIsotopes(){
		// Choices are preset, send down to the Model
		int rows = iso_table.getRowCount();
		
		// Every row gets an explicit true or false, so isotopes unselected here are cleared in the
		// model too.
		if(!edit_mode){
			for (int i =0; i < rows; i++)
				if (iso_table.isRowSelected(i))
					spectrum_mvc.actions.setIsotopeSelectedState(i, true);
				else
					spectrum_mvc.actions.setIsotopeSelectedState(i, false);
			// Repaints the spectrum panel so the new selection shows.
			spectrum_mvc.gui.mca_panel.requestRepaint();
		}
		
		// In edit mode the row buttons have already applied their changes, so this only closes.
		isotope_selection_dialog.dispose();
		spectrum_mvc.gui.regainFocus();
		
	}
	
	/**
	 * Deletes in the model first, then removes the same row from the table so later indices stay
	 * aligned.
	 */
	protected void processDelete(){
		int row = iso_table.getSelectedRow();
		if (row == -1)
			return;
		spectrum_mvc.actions.deleteIsotope(row);
		((DefaultTableModel)iso_table.getModel()).removeRow(row);
	}
	
	protected void processEdit(){
		int row = iso_table.getSelectedRow();
		if (row == -1)
			return;
		// Indexes the library array by the table row and hands that isotope, with this dialog, to
		// the peak editor.
		IsotopeData iso = spectrum_mvc.model.getIsotopeLibrary()[row];
		spectrum_mvc.dialogs.isotopePeakEditDialog(iso,this);
	}
	
	protected void processNewIsotope(){
		spectrum_mvc.dialogs.newIsotopeDialog(this);
	}

	/**
	 * Rebuilds the table from the model's current labels, so isotopes added, edited or deleted
	 * elsewhere appear. It is called from the peak editor's Save.
	 */
	public void updateTable() {
		String[] iso_titles = {"Name","Half-Life"};
		DefaultTableModel model = new DefaultTableModel(spectrum_mvc.model.getIsotopeLabels(),iso_titles);
		iso_table.setModel(model);
	}

	/**
	 * Only Shift with Up or Down is handled here; plain arrows and other keys are left to the
	 * table.
	 */
	public void keyPressed(KeyEvent e) {
		//check key code and carry out desired action.
		switch (e.getKeyCode())
		{
		case KeyEvent.VK_UP:  	if (e.isShiftDown()){ 
								System.out.println("Up if selected");
								shiftRow(SHIFT_UP);
							  }
							  break;
		case KeyEvent.VK_DOWN:	if (e.isShiftDown()){ 
									System.out.println("Down if selected");
									shiftRow(SHIFT_DOWN);
								}
						break;
		}
	}

	public void keyReleased(KeyEvent e) {
		// Not Necessary
	}

	public void keyTyped(KeyEvent e) {
		// Not Necessary
	}
	
	/**
	 * Finds the first selected row and swaps it with its neighbour in both the table model and the
	 * library array. For example, selecting row 2 of 5 and shifting up moves table row 2 to 1 and
	 * swaps library entries 1 and 2. Shifting up from row 0, or down from the last row, does
	 * nothing.
	 */
	protected void shiftRow(int direction){
		// Check row with the table
		int rows = iso_table.getRowCount();
		int selected_row = -1;
		for (int i =0; i < rows; i++)
			if (iso_table.isRowSelected(i)){
				selected_row = i;
				break;
			}
		// If row wasn't selected return
		if (selected_row == -1)
			return;
			
		// Get Isotope Array
		IsotopeData[] iso = spectrum_mvc.model.getIsotopeLibrary();
		
		System.out.println("Process Shift for row " + selected_row);
		// After each swap the isotope submenu is reloaded so the menu order matches the library.
		if (direction == SHIFT_UP && selected_row != 0){
			// Move table rows
			((DefaultTableModel)iso_table.getModel()).moveRow(selected_row, selected_row, selected_row-1);
			// Change array values
			IsotopeData temp = iso[selected_row];
			iso[selected_row] = iso[selected_row-1];
			iso[selected_row-1] = temp;
			// Update Library
			spectrum_mvc.model.setIsotopeLibrary(iso);
			// Set Menu
			spectrum_mvc.gui.menu.loadIsotopeSubMenu();
		}
		else if (direction == SHIFT_DOWN && selected_row < rows - 1){
			// Move table rows
			((DefaultTableModel)iso_table.getModel()).moveRow(selected_row, selected_row, selected_row+1);
			// Change array values
			IsotopeData temp = iso[selected_row];
			iso[selected_row] = iso[selected_row+1];
			iso[selected_row+1] = temp;
			// Update Library
			spectrum_mvc.model.setIsotopeLibrary(iso);
			// Set Menu
			spectrum_mvc.gui.menu.loadIsotopeSubMenu();
		}
			
		
	}

} // end class
