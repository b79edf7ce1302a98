package galnevia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Toolbar section for mcs windows: the dwell time selector and the time collection started.
 */
public class MCSToolBarAdd extends ToolBarAdd
{
	JComboBox dwell_time_combo;  //select dwell times
	JLabel start_time_label;     //show the time of the start of collection
	
//-------------------------------------------------------------------------------------------------------------------
/*
constructor : MCSToolBarAdd(SpectrumMVC)
	input   : input the datamodel for the main program
	output  : none
	action  : constructs the adjust portion of the toolbar for mcs windows (dwell and start time)
*/
	public MCSToolBarAdd(SpectrumMVC spectrum_mvc) //constructor
	{
		super(spectrum_mvc); // call the superclass
		// minimum_width must be set before the size calls below, which read it.
		this.minimum_width = 400;
		Dimension drop_down_size = new Dimension(140,30);   //the width of the drop down is not considered in the size calculation
		
		//determine the component sizes depending on the operating system
		Dimension combo_size;
		// On Mac the toolbar is 450 wide and elsewhere 400. The combo is 80 wide on both.
		if(System.getProperty("os.name").startsWith("Mac"))
		{ //resize the toolbar indivator if on OSX
			setMinimumSize(new Dimension(minimum_width,30));
			setMaximumSize(new Dimension(450,30));
			setPreferredSize(new Dimension(450,30));
			combo_size = new Dimension(80,30);
		}
		else
		{
			setMinimumSize(new Dimension(minimum_width,30));
			setMaximumSize(new Dimension(400,30));
			setPreferredSize(new Dimension(400,30));
			combo_size = new Dimension(80,30);
		}
		
		//---Create the title labels
		JLabel dwell_label = new JLabel("Dwell Time:");
		JLabel start_label = new JLabel("Start Time:");
		
		//---Create the start time label
		start_time_label = new JLabel("--");
		
		//create the dwell time combo time
		dwell_time_combo = new JComboBox(spectrum_mvc.model.mcs_dwell);
		dwell_time_combo.setMinimumSize(combo_size);
		dwell_time_combo.setMaximumSize(combo_size);
		dwell_time_combo.setPreferredSize(combo_size);
		// This is called before the action listener is attached, so setting the initial selection
		// does not send a dwell index back to the controller.
		setInitialDwell();
		dwell_time_combo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)      //the action when the order combo box is clicked
			{
				processDwellSelection();
			}
		});
		
		//--Assemble and add to the main control panel
		add(Box.createHorizontalStrut(5));
		add(dwell_label);
		add(Box.createHorizontalStrut(5));
		add(dwell_time_combo);
		add(Box.createHorizontalStrut(10));
		add(start_label);
		add(Box.createHorizontalStrut(5));
		add(start_time_label);
		add(Box.createHorizontalStrut(5));
	}
//-------------------------------------------------------------------------------------------------------------------
/*
issueTime :
	input    : none
	ouptput  : none
	action   : sets the start time label to the current time
*/
	public void issueTime()
	{
		start_time_label.setText(spectrum_mvc.actions.getTime(ActionControl.MCS_TIME));
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : processDwellSelection()
	input  : none
	output : none
	action : reads the current dwell time setting and sets the appropriate dwell wait
*/
	protected void processDwellSelection()
	{
		String selection = (String)dwell_time_combo.getSelectedItem();
		// This default is used when the entry cannot be parsed, and it is still passed to
		// setDwellIndex.
		int dwell_index = 1;
		String[] value = selection.split(" ");
		try
		{
			int time = new Integer(value[0]).intValue();
			if(value[1].equals("sec"))
			{
				time *= 1000;
			}
			// For example, "500 ms" gives 50, and "2 sec" gives 2000 / 10 = 200.
			dwell_index = time / 10;   //one dwell index step is 10 ms
		}
		catch (Exception e){}
		spectrum_mvc.actions.setDwellIndex(dwell_index,false);
		spectrum_mvc.gui.regainFocus();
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
		// This is the inverse of processDwellSelection. Index 50 gives "500 ms", and index 200
		// gives 2000, shown as "2 sec". Integer division drops any fraction of a second. A string
		// that matches no combo entry leaves the selection unchanged.
		int time = dwell_index * 10;
		if(time>=1000)
		{
			time = time / 1000;
			string = time+" sec";
		}
		else
			string = time+" ms";
		dwell_time_combo.setSelectedItem(string);  //set the selected item in the combo box
	}
//-------------------------------------------------------------------------------------------------------------------
/*
setStartTime : sets the contents of the label to the input String time;
*/
	public void setStartTime(String time)
	{
		start_time_label.setText(time);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
toggleDwellInput(boolean) : sets the state of the dwell time input on or off
*/
	public void toggleDwellInput(boolean state)
	{
		dwell_time_combo.setEnabled(state);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : setDwellInput(int)
	input  : the dwell time in the format of an int as from the input files.
	output : none
	action : reads from the header file and writes the appropriate string representation of the dwell time
	         if that same combo is being used
*/
	public void setDwellInput(int dwell)
	{
		String string = null;
		int time = dwell * 10;
		if(time>=1000)
		{
			time = time / 1000;
			string = time+" sec";
		}
		else
		{
			string = time+" ms";
		}
		// Once the listener is attached, a matching selection fires the combo's action event.
		// processDwellSelection then runs and passes the index back through setDwellIndex.
		dwell_time_combo.setSelectedItem(string);  //set the selected item in the combo box
	}
//-------------------------------------------------------------------------------------------------------------------
}
