package galnevia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
class : MossToolBarAdd - the add in component for the main application toolbar
*/
public class MossToolBarAdd extends ToolBarAdd implements DocumentListener
{
	/**
	 * One dwell index step is 100 usec: 5 is "500 usec", 50 is "5 ms", and 20000 is "2 sec". The
	 * combo strings must use exactly these formats to be selected.
	 */
	JComboBox dwell_time_combo;  //select dwell times
	JTextField passes_field;     //set the pass cycles
	JButton set;                 //set the pass cycles
	JLabel elapsed_passes;       //indicate to the user the number of cycles that have occured
	

//-------------------------------------------------------------------------------------------------------------------
/*
constructor : MossToolBarAdd
	input   : input the datamodel from the main program
	output  : none
	action  : constructs the adjust portion of the toolbar for moss windows (dwell/cycles)
*/
	public MossToolBarAdd(SpectrumMVC spectrum_mvc) //constructor
	{
		super(spectrum_mvc); // call the superclass
		minimum_width = 325;
		setMinimumSize(new Dimension(minimum_width,30));
		setMaximumSize(new Dimension(450,30));
		setPreferredSize(new Dimension(450,30));
		Dimension passes_size = new Dimension(60,30),
		          combo_size;
		// On Mac the combo is widened to 110, and elsewhere it is 80.
		if(System.getProperty("os.name").startsWith("Mac"))
		{ //resize the toolbar indivator if on OSX
			combo_size = new Dimension(110,30);
		}
		else
		{
			combo_size = new Dimension(80,30);
		}
		//---Create the dwell and passes controls and description labels
		JLabel dwell_label = new JLabel("Dwell:"),
		       passes_label = new JLabel("Preset Passes:");
		//create set button
		set = new JButton("Set");
		set.addActionListener(new ActionListener()
		{//when pressed set the number of passes to cylce
			public void actionPerformed(ActionEvent evt)
			{
				processPasses();
			}
		});
		//create the dwell time combo time
		dwell_time_combo = new JComboBox(spectrum_mvc.model.moss_dwell);
		dwell_time_combo.setMinimumSize(combo_size);
		dwell_time_combo.setMaximumSize(combo_size);
		dwell_time_combo.setPreferredSize(combo_size);
		dwell_time_combo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)      //the action when the order combo box is clicked
			{
				processDwell();
			}
		});
		//add the field object to contain the number of cycles through the spectrum before auto stopping
		passes_field = new JTextField(Integer.toString(spectrum_mvc.actions.getPresetPasses()));
		passes_field.setHorizontalAlignment(JTextField.RIGHT);
		passes_field.setMinimumSize(new Dimension(40,30));
		passes_field.setMaximumSize(passes_size);
		passes_field.setPreferredSize(passes_size);
		passes_field.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				processPasses();
			}
		});
		//create a label showing the elapsed count for the cycles
		int epas = spectrum_mvc.actions.getElapsedPasses();
		elapsed_passes = new JLabel("Elapsed Passes: "+epas);
		//--Assemble and add to the main control panel
		add(Box.createHorizontalStrut(5));
		add(dwell_label);
		add(Box.createHorizontalStrut(5));
		add(dwell_time_combo);
		add(Box.createHorizontalStrut(10));
		add(passes_label);
		add(Box.createHorizontalStrut(5));
		add(passes_field);
		add(Box.createHorizontalStrut(5));
		add(elapsed_passes);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : updatePasses(int)
	input  : the int that gives the value for the number of passes completed
	output : none
	action : gives the user a visual display indicating the number of passes that have been recorded
*/
	public void updatePasses(int passes)
	{
		elapsed_passes.setText("Elapsed Passes: "+passes);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : valididatePassEntry()
	input  : the keyboard entry into the passes field
	output : none
	action : determines if the entry is a number of at least 1, otherwise sets the field to 1
*/
	protected void valididatePassEntry()
	{
		try
		{
			Integer pass = new Integer(passes_field.getText());
			// Zero, negative, empty or non-numeric text all reset the field to "1".
			if(pass<1)
				throw new Exception("Negative Number");
		}
		catch(Exception e)
		{
			passes_field.setText("1");
		}
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : processPasses()
	input  : the string in the text input field
	output : none
	action : gives the number of passes that will be averaged.
*/
	protected void processPasses()
	{
		try
		{
			// Text that does not parse is ignored, and the preset passes keep their previous
			// value. No range check is made here.
			Integer i = new Integer(passes_field.getText());
			spectrum_mvc.actions.setPresetPasses(i.intValue());		
		}
		catch (Exception e){}// do nothing
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : setPasses(int)
	input  : the int containing the file passes value
	output : none
	action : allows the passes value to be set by other components
*/
	public void setPasses(int i)
	{
		passes_field.setText(Integer.toString(i));
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : setInitialDwell()
	input  : none
	output : none
	action : reads the dwell time from the file on first spu file read or device read
*/
	public void setInitialDwell()
	{
		int dwell_index = spectrum_mvc.actions.getDwellTime();
		String string = null;
		// Below 10 the index is shown in usec (5 gives "500 usec"). Below 10000 it is shown in ms
		// (50 gives "5 ms"). Otherwise it is shown in sec (20000 gives "2 sec"). Integer division
		// drops any remainder.
		if(dwell_index<10)
		{
			int time = dwell_index * 100;
			string = time+" usec";
		}
		else if(dwell_index<10000)
		{
			int time = dwell_index / 10;
			string = time+" ms";
		}
		else
		{
			int time = dwell_index / 10000;
			string = time+" sec";
		}
		dwell_time_combo.setSelectedItem(string);  //set the selected item in the combo box
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : processDwell()
	input  : none
	output : none
	action : sets the dwell time from the value selected in the combo box
*/
	protected void processDwell()
	{
		String selection = (String)dwell_time_combo.getSelectedItem();
		String[] value = selection.split(" ");
		// Unparsable text skips setDwellIndex entirely, unlike the mcs toolbar. An unknown unit
		// sends the default of 1.
		int dwell_index = 1;
		try
		{
			int time = new Integer(value[0]).intValue();
			// This is the inverse of setInitialDwell: "500 usec" / 100 = 5, "5 ms" * 10 = 50, and
			// "2 sec" * 10000 = 20000.
			if(value[1].equals("usec"))
				dwell_index = time / 100; 
			else if(value[1].equals("ms"))
				dwell_index = time * 10; 
			else if(value[1].equals("sec"))
				dwell_index = time * 10000; 
			spectrum_mvc.actions.setDwellIndex(dwell_index,false);
		}
		catch (Exception e){}// do nothing
		spectrum_mvc.gui.regainFocus();
	}
	
	/**
	 * Same mapping as setInitialDwell, but it uses the given index instead of the controller's
	 * current one.
	 */
	public void setDwellTime(int dwell_index)
	{
		String string;
		if(dwell_index<10)
		{
			int time = dwell_index * 100;
			string = time+" usec";
		}
		else if(dwell_index<10000)
		{
			int time = dwell_index / 10;
			string = time+" ms";
		}
		else
		{
			int time = dwell_index / 10000;
			string = time+" sec";
		}
		dwell_time_combo.setSelectedItem(string);  //set the selected item in the combo box
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : toggleInputs(boolean)
	input  : if the passes and dwell input should be activated (true) or de-activated (false)
	output : none
	action : activates or de-activares the passes and dwell combo box following the data model
*/
	public void toggleInputs(boolean state)
	{
		dwell_time_combo.setEnabled(state);
		passes_field.setEnabled(state);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : changedUpdate(DocumentEvent)
	input  : a change to the passes field text
	output : none
	action : validates the passes entry, resetting it to 1 if invalid
*/
	public void changedUpdate(DocumentEvent evt)  //method required by the DocumentListener interface
	{
		// All three document callbacks run the same check, so any edit to the passes text is
		// validated.
		valididatePassEntry();
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : insertUpdate(DocumentEvent)
	input  : an insertion into the passes field text
	output : none
	action : validates the passes entry, resetting it to 1 if invalid
*/
	public void insertUpdate(DocumentEvent evt)    //method required by the DocumentListener interface
	{
		valididatePassEntry();
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : removeUpdate(DocumentEvent)
	input  : a removal from the passes field text
	output : none
	action : validates the passes entry, resetting it to 1 if invalid
*/
	public void removeUpdate(DocumentEvent e)      //method required by the DocumentListener interface
	{
		valididatePassEntry();
	}
//-------------------------------------------------------------------------------------------------------------------
}
