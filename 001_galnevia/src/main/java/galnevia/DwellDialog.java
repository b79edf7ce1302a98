/*
 * Shows a dialog for choosing the default dwell time from a preset list and, in Mossbauer mode, a
 * preset number of passes. The constructor builds and displays the dialog at once. createPanel
 * lays out a left column with the time list and the passes field, and a right column with OK and
 * Cancel. getCurrentDwellTime turns the stored dwell index into a list label so the current value
 * is preselected. processOk does the reverse: it parses the chosen label back into an index and
 * hands it to spectrum_mvc.actions, where MCS indexes count 10 ms steps and Mossbauer indexes
 * count 100 usec steps.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

// This class is used to handle the default dwell times for either MCS or Mossbauer mode.
// Mossbauer mode also has an associated preset number of passes.
// These dwell times are user-specified.

public class DwellDialog extends MCADialog
{
    SpectrumMVC spectrum_mvc;
    /**
     * Mode codes for dwell_type; any other value gives a plain title, an empty time list and no
     * parsing in processOk.
     */
    static final int MOSSBAUER = 1;
    static final int MCS = 2;
    
    int dwell_type;

    JDialog dwell_dialog; // the actual dialog
    Dimension dialog_size;

    JTextField passes_field; // enter preset number of passes

    JComboBox time_options; // select the dwell time increment

    /**
     * Fixed dialog width and height in pixels; createPanel gives two-thirds of the width to the
     * input column and one-third to the buttons.
     */
    int length;
    int height;

    // Constructor for MCS or Mossbauer mode dwell time selection
    public DwellDialog(int type, SpectrumMVC mvc)
    {
	spectrum_mvc = mvc;
	dwell_type = type;

	length = 300;
	height = 150;

	String title="Dwell Time";

	if(dwell_type == MOSSBAUER)
	    title = "Mossbauer " + title;
	else if(dwell_type ==MCS)
	    title = "MCS " + title;

	dialog_size = new Dimension(length,height);
    
	dwell_dialog = new JDialog(spectrum_mvc.gui, title);
	// Setting minimum, preferred and maximum to the same size fixes the dialog at 300 by 150 when
	// pack() runs.
	dwell_dialog.setMaximumSize(dialog_size);
	dwell_dialog.setPreferredSize(dialog_size);
	dwell_dialog.setMinimumSize(dialog_size);

	dwell_dialog.getContentPane().add(createPanel());
	dwell_dialog.setLocationRelativeTo(spectrum_mvc.gui);
	dwell_dialog.pack();
	dwell_dialog.setVisible(true);
	}

    // Panel for the dwell time dialog
    protected JPanel createPanel()
    {
	JPanel p = new JPanel();
	p.setLayout( new BoxLayout(p, BoxLayout.X_AXIS));
	p.setBackground( Color.LIGHT_GRAY);
	p.setBorder( BorderFactory.createRaisedBevelBorder());

	// With length 300 the left column is 195 wide and the right 95, so together they stay under
	// the dialog width; each line inside the left column is 185 wide and each button 85.
	Dimension left_size = new Dimension(length*2/3 - 5, height);
	Dimension right_size = new Dimension(length/3 - 5, height);
	Dimension left_line = new Dimension(length*2/3 - 15, 30);
	Dimension right_line = new Dimension(length/3 - 5, 30);
	Dimension button_size = new Dimension(length/3 - 15, 30);
 
	JPanel left_panel = createLayoutPanel( BoxLayout.Y_AXIS, left_size);
	JPanel right_panel = createLayoutPanel( BoxLayout.Y_AXIS, right_size);

	
	JPanel dwell_label_panel = createLayoutPanel(BoxLayout.X_AXIS, left_line);
	JPanel dwell_options_panel = createLayoutPanel(BoxLayout.X_AXIS, left_line);
	JPanel passes_label_panel = createLayoutPanel(BoxLayout.X_AXIS, left_line);
	JPanel passes_field_panel = createLayoutPanel(BoxLayout.X_AXIS, left_line);
	JLabel dwell_label = new JLabel("Dwell Time");
	JLabel passes_label = new JLabel("Number of Passes");

	dwell_label_panel.add(Box.createHorizontalStrut(2));
	dwell_label_panel.add(dwell_label);

	passes_label_panel.add(Box.createHorizontalStrut(2));
	passes_label_panel.add(passes_label);

	
	// The list labels come from the model and must read as a number, a space and a unit, because
	// processOk parses them and getCurrentDwellTime builds them in that form.
	if(dwell_type == MCS)
	    time_options = new JComboBox(spectrum_mvc.model.mcs_dwell);
	else if(dwell_type == MOSSBAUER)
	    time_options = new JComboBox(spectrum_mvc.model.moss_dwell);
    	else
	    time_options = new JComboBox();
 
	time_options.setMaximumSize(left_line);
	time_options.setMinimumSize(left_line);

	// Prefilled from the current preset, so pressing OK without editing keeps it.
	passes_field = new JTextField( Integer.toString( spectrum_mvc.actions.getPresetPasses()));
	passes_field.setMaximumSize(left_line);
	passes_field.setMinimumSize(left_line);

	left_panel.add(Box.createVerticalGlue());
	left_panel.add(dwell_label_panel);
	left_panel.add(time_options);
	left_panel.add(Box.createVerticalStrut(5));
	left_panel.add(passes_label_panel);
	left_panel.add(passes_field);
	left_panel.add(Box.createVerticalGlue());
	
	JButton ok_button = createButton("OK", button_size);
	JButton cancel_button = createButton("Cancel", button_size);

	ok_button.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    processOk();
		}
	    });
		    
	
	cancel_button.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Cancel closes without touching the dwell index or the passes.
		    dwell_dialog.dispose();
		    spectrum_mvc.gui.regainFocus();
		}
	    });


	JPanel ok_line = createLayoutPanel(BoxLayout.X_AXIS, right_line);

	JPanel cancel_line = createLayoutPanel(BoxLayout.X_AXIS, right_line);

	ok_line.add(Box.createHorizontalGlue());
	ok_line.add(ok_button);
	ok_line.add(Box.createHorizontalGlue());


	cancel_line.add(Box.createHorizontalGlue());
	cancel_line.add(cancel_button);
	cancel_line.add(Box.createHorizontalGlue());

	right_panel.add(Box.createVerticalGlue());
	right_panel.add(ok_line);
	right_panel.add(Box.createVerticalStrut(5));      
	right_panel.add(cancel_line);
	right_panel.add(Box.createVerticalGlue());

	JSeparator jset = new JSeparator(JSeparator.VERTICAL);
 
	p.add(left_panel);
	p.add(jset);
	p.add(right_panel);

	// MCS has no pass count, so the field is shown but cannot be edited.
	if(dwell_type == MCS)
	    passes_field.setEnabled(false);

	// If the built label matches no list item, the non-editable combo box keeps its current
	// selection, the first entry.
	time_options.setSelectedItem( getCurrentDwellTime());

	return p;
    }

    // Get the values entered in the dialog and check validity.
   protected void processOk()
    {
	String s = (String)time_options.getSelectedItem();
	// Stays 1 if the MCS label fails to parse, since the catch below is empty.
	int dwell_index = 1;
 	int time;
	String[] split = s.split(" ");
	System.out.println(s);
	
	if(dwell_type == MCS)
	{
	    try
	    {
		// MCS labels are in ms or sec: "2 sec" becomes 2000 ms and index 200, while "50 ms"
		// becomes index 5.
		time = new Integer(split[0]);
		
		if(split[1].equals("sec"))
		    time *= 1000;
		dwell_index = time/10;
	    }
	    catch(Exception e)
		{}
	}
	else if(dwell_type == MOSSBAUER)
	{
	    // Mossbauer labels are normalised to usec: "5 ms" is 5000 usec, giving index 50 at 100
	    // usec per step.
	    time = new Integer(split[0]);

	    if(split[1].equals("sec"))
		time *= 1000000;
	    else if(split[1].equals("ms"))
		time *= 1000;
	    
	    dwell_index = time/100;
	    
	    try
	    {
		// Zero passes is accepted; a negative or unparsable entry shows a warning and returns
		// before the dwell index is saved, leaving the dialog open.
		int passes = new Integer(passes_field.getText());
		
		if(passes < 0)
		    throw new Exception();
		spectrum_mvc.actions.setPresetPasses(passes);
	    }
	    catch(Exception e)
	    {
		spectrum_mvc.dialogs.warningDialog("Invalid preset passes value.", "Warning");
		return;
	    }
	}

	// The dialog closes only after the index has been saved.
	spectrum_mvc.actions.setDwellIndex( dwell_index, true);

	dwell_dialog.dispose();
	spectrum_mvc.gui.regainFocus();
    }

    // determine the current selected time to show
    protected String getCurrentDwellTime()	
    {
	// The stored value is read as a dwell index in the same steps that processOk writes.
	int dwell_index = spectrum_mvc.actions.getDwellTime();

	// Stays null when dwell_type is neither mode.
	String s = null;
	int time;

	if(dwell_type == MCS)
	{
	    // Picks the largest unit giving a whole number of at least 1; integer division drops any
	    // remainder, so index 150 (1500 ms) shows as "1 sec".
	    time = dwell_index*10;

	    if(time >= 1000)
	    {
		time = time/1000;
		s = time + " sec";
	    }
	    else
		s = time + " ms";
	}
	else if(dwell_type == MOSSBAUER)
	{
	    time = dwell_index*100;

	    // For example, index 50 gives 5000 usec, which is at least 1000 and so reads "5 ms".
	    if(time >= 1000000)
	    {
		time = time/1000000;
		s = time + " sec";
	    }
	    else if(time >= 1000)
	    {
		time = time/1000;
		s = time + " ms";
	    }
	    else
		s = time + " usec";
	    
	}

	System.out.println( "Time = " + s);
	return  s;
    }

}
