package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
class : MCalenderCombo - provides a calender select control for entering dates
*/
public class MCalenderCombo extends JPanel
{
	/**
	 * Index 0 of month_combo is January, which matches Calendar.JANUARY being 0.
	 */
	JComboBox month_combo;
	JSpinner years_spinner,
	         day_spinner;
	String months[] = {"January","Febuary", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
//-------------------------------------------------------------------------------------------------------------------
/*
constructor : MCalenderCombo
	input   : none
	output  : none
	action  : constructs the user interface component for the calender selection control
*/
	public MCalenderCombo() //constructor
	{
	//---Set up the user interface
		Dimension calender_size = new Dimension(150,28);
		Dimension month_size = new Dimension(90,24);
		Dimension day_size = new Dimension(35,24);
		setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));
		setMaximumSize(calender_size);
		setPreferredSize(calender_size);
		setMinimumSize(calender_size);
		setBackground(Color.lightGray);
		
		month_combo = new JComboBox(months);
		month_combo.setMaximumSize(month_size);
		month_combo.setPreferredSize(month_size);
		month_combo.setMinimumSize(month_size);
		
		Calendar calendar = Calendar.getInstance();  //the calendar for the current date
		int currentYear = calendar.get(Calendar.YEAR);
		// The year starts at the current year and ranges from 200 years before it to 200 years
		// after it.
		SpinnerModel year_model = new SpinnerNumberModel(currentYear, currentYear - 200, currentYear + 200, 1);
		years_spinner = new JSpinner(year_model);
		// Days always run from 1 to 31. Nothing here limits them to the length of the chosen
		// month.
		SpinnerModel day_model = new SpinnerNumberModel(1, 1, 31, 1);
		day_spinner = new JSpinner(day_model);
		day_spinner.setMaximumSize(day_size);
		day_spinner.setPreferredSize(day_size);
		day_spinner.setMinimumSize(day_size);
		day_spinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				dayChange();
			}
		});
		
		add(month_combo);
		add(Box.createHorizontalGlue());
		add(day_spinner);
		add(Box.createHorizontalGlue());
		add(years_spinner);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : dayChange()
	input  : none
	output : none
	action : prints the new day value, sets it back on the spinner and takes back the focus
*/
	protected void dayChange()
	{
		System.out.println(day_spinner.getValue());
		// SpinnerNumberModel only fires a change when the value differs, so setting the same value
		// again does not re-enter this listener.
		day_spinner.setValue(day_spinner.getValue());
		regainFocus();
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : regainFocus()
	input  : none
	output : none
	action : takes back focus from the combobox that causes keyboard manupulation of the text portion of the combo box
*/
	protected void regainFocus()
	{
		// Focus moves to this panel, so keystrokes stop editing the combo's text.
		requestFocus();
	}
//-------------------------------------------------------------------------------------------------------------------
}
