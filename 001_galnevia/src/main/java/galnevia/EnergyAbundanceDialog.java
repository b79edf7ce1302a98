/*
 * Collects a peak energy in keV and an abundance percentage for one isotope peak, then either
 * replaces the selected peak or appends a new one. In edit mode the fields start with the values
 * passed to the constructor; in add mode they start empty. Save validates both numbers and formats
 * the abundance to two places through spectrum_mvc.actions. It then writes to the IsotopeData and
 * asks the owning IsotopePeakEditDialog to refresh its table before closing.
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
import javax.swing.JTextField;

// This is the dialog for editting the peak energy and abundance percentage
// of the isotopes in the isotope peak list.

public class EnergyAbundanceDialog extends MCADialog
{
    /**
     * Only used to prefill the fields in edit mode; saveEnergyAbundance works on its own locals of
     * the same names.
     */
    Double peak;
    String abundance;

    SpectrumMVC spectrum_mvc;
    int mode;
    /**
     * Captured once from the edit dialog's table at construction, so later selection changes in
     * that table do not change which peak is edited.
     */
    int row; // the peak being edited

    JDialog energy_abundance_dialog;
    Dimension dialog_size;
    int length = 200;

    JTextField energy_field;
    JTextField abundance_field;

    IsotopeData isotope;
    IsotopePeakEditDialog iso_edit;

    static final int EDIT_MODE = 1;
    static final int ADD_MODE = 2;

    public EnergyAbundanceDialog(SpectrumMVC mvc, int dialog_mode, IsotopePeakEditDialog edit, Double p, String a, IsotopeData iso)
    {
	mode = dialog_mode;
	spectrum_mvc = mvc;
	peak = p;
	abundance = a;
	isotope = iso;
	iso_edit = edit;
	row = edit.info_table.getSelectedRow();

	int height = 210;
	dialog_size = new Dimension( length, height);
    
	energy_abundance_dialog = new JDialog(spectrum_mvc.gui, "Isotope Selection");
	energy_abundance_dialog.setMaximumSize(dialog_size);
	energy_abundance_dialog.setPreferredSize(dialog_size);
	energy_abundance_dialog.setMinimumSize(dialog_size);

	energy_abundance_dialog.getContentPane().add(createPanel());

	energy_abundance_dialog.setLocationRelativeTo(spectrum_mvc.gui);
	energy_abundance_dialog.pack();
	energy_abundance_dialog.setVisible(true);
    }
    
    
    protected JPanel createPanel()
    {
	JPanel p = new JPanel();
	p.setBorder( BorderFactory.createRaisedBevelBorder());
	p.setLayout( new BoxLayout(p, BoxLayout.Y_AXIS));
	p.setBackground( Color.LIGHT_GRAY);

	Dimension line_size = new Dimension(length, 28);
	
	JPanel energy_label_panel = createLayoutPanel(BoxLayout.X_AXIS, line_size);
	JPanel energy_field_panel = createLayoutPanel(BoxLayout.X_AXIS, line_size);
	JPanel abundance_label_panel = createLayoutPanel(BoxLayout.X_AXIS, line_size);
	JPanel abundance_field_panel = createLayoutPanel(BoxLayout.X_AXIS, line_size);
	JPanel button_panel = createLayoutPanel(BoxLayout.X_AXIS, line_size);

	JLabel energy_label = new JLabel("Peak Energy (keV)");
	JLabel abundance_label = new JLabel("Abundance %");

	// Fields take two-thirds of the 200-pixel width, about 133 pixels, leaving room for the
	// 10-pixel left strut.
	Dimension field_size = new Dimension(2*length/3, 26);
	energy_field = createTextField( JTextField.CENTER, field_size);
	abundance_field = createTextField( JTextField.CENTER, field_size);
	if(mode == EDIT_MODE)
	{
	    // In edit mode peak must be non-null, since toString is called on it here.
	    energy_field.setText(peak.toString());
	    abundance_field.setText(abundance);
	}

	Dimension button_size = new Dimension(75, 28);
	JButton ok_button = createButton("Save", button_size);
	ok_button.addActionListener( new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    saveEnergyAbundance();
		}
	    });  

	JButton cancel_button = createButton("Cancel", button_size);
	cancel_button.addActionListener( new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Cancel closes without changing the isotope data or the table.
		    energy_abundance_dialog.dispose();
		}
	    });  


	energy_label_panel.add(Box.createHorizontalStrut(10));
	energy_label_panel.add(energy_label);

	energy_field_panel.add(Box.createHorizontalStrut(10));
	energy_field_panel.add(energy_field);

	abundance_label_panel.add(Box.createHorizontalStrut(10));
	abundance_label_panel.add(abundance_label);

	abundance_field_panel.add(Box.createHorizontalStrut(10));
	abundance_field_panel.add(abundance_field);

	button_panel.add(Box.createHorizontalGlue());
	button_panel.add(ok_button);
	button_panel.add(Box.createHorizontalGlue());
	button_panel.add(cancel_button);
	button_panel.add(Box.createHorizontalGlue());

	p.add(Box.createVerticalStrut(10));
	p.add( energy_label_panel);
	p.add( energy_field_panel);
	p.add(Box.createVerticalStrut(10));
	p.add( abundance_label_panel);
	p.add( abundance_field_panel);
	p.add(Box.createVerticalStrut(10));
	p.add( button_panel);
	p.add(Box.createVerticalGlue());
	
	return p;
    }

    // verify that the energy and abundance numbers entered are valid.  Add to isotope data
    protected void saveEnergyAbundance()
    {
	Double peak;
	Double abundance;

	try
	{
	    // Blank or non-numeric text throws here too and lands in the same warning as a negative
	    // value; zero is accepted.
	    peak = new Double(energy_field.getText());
	    if(peak < 0)
		throw new Exception("Negative Value");
	}
	catch(Exception e)
	{
	    spectrum_mvc.dialogs.warningDialog("Invalid or Negative Energy", "Energy Error");
	    return;
	}

	// Reached only when the energy passed, so an invalid energy is reported first even if the
	// abundance is also wrong.
	try
	{
	    abundance = new Double(abundance_field.getText());
	    if(abundance < 0)
		throw new Exception("Negative Value");
	}
	catch(Exception e)
	{
	    spectrum_mvc.dialogs.warningDialog("Invalid or Negative Abundance", "Abundance Error");
	    return;
	}
	// Abundance is stored as text, formatted by trimDouble with 2 as the decimal count, while the
	// energy stays a Double.
	String s = spectrum_mvc.actions.trimDouble(abundance, 2);

	System.out.println("Add " + peak + " " + s);

	if(mode == EDIT_MODE)
	    isotope.editPeakAbundance( row, peak, s);
	else
	    isotope.addPeakAbundance( peak, s);
	// The table is refreshed before the dialog closes, so the edited or added peak shows at once.
	iso_edit.updateTable();
	energy_abundance_dialog.dispose();
    }
}
