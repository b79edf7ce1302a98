package galnevia;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Right-click menu shared by the mca and mcs panels. Each command forwards to
 * spectrum_mvc.actions, and the enable and toggle methods let the controller grey items out to
 * match the current state.
 */
public class MCAPopupMenu extends JPopupMenu
{
	SpectrumMVC spectrum_mvc;             //reference back to the main program
	JMenu calibrate_sub_menu,             //accesible menus
	      roi_sub_menu;
	JMenuItem uncalibrate,                //uncalibrate menu item
	          clear_roi,                  //clear ROI selection menu item
	          erase,                      //erase a spectrum menu item
	          auto_cal,                   //auto calibration menu item
	          undo,                       //undo ROI and calibration menu item
	          redo;                       //redo ROI and calibration menu item (for future development)

//-------------------------------------------------------------------------------------------------------------------
/*
constructor : MCAPopupMenu
	input   : controller for the main program
	output  : none
	action  : creates the popup menu that is used in the mca and mcs thread panels
*/
	public MCAPopupMenu(SpectrumMVC spectrum_mvc) //constructor
	{
		super();   //call the superclass
		setBackground(Color.LIGHT_GRAY);
		// This must be assigned before the sub menus are built, because
		// createEnergyCalibrationSubMenu reads the device type through spectrum_mvc while the menu
		// is being constructed.
		this.spectrum_mvc = spectrum_mvc;   //assign the references from the input
		
		//Erase a spectrum - this item is at top level of the menu
		JMenuItem menu_item = createMenuItem("Erase Spectrum");
		// The erase item is built here but added after both sub menus, so the menu order is ROI,
		// Energy Calibration, Erase Spectrum, Undo.
		menu_item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			    // The listeners read MCAPopupMenu.this.spectrum_mvc when the item is clicked, not
			    // when it is built.
			    MCAPopupMenu.this.spectrum_mvc.actions.erase();
			}
		});
		erase = menu_item;
		
		//add a sub-menu for the ROI control
		add(createROISubMenu());
		
		//add a sub-menu for the calibration control
		add(createEnergyCalibrationSubMenu());

		//add the erase command
		add(menu_item);
		
		//undo choice, initially disabled
		undo = new JMenuItem("Undo");
		undo.setBackground(Color.LIGHT_GRAY);
		undo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			    MCAPopupMenu.this.spectrum_mvc.actions.undoCommand();
			}
		});
		// Undo stays disabled until toggleUndoROI(true) is called. setPopupEnableState never
		// changes it.
		undo.setEnabled(false);
		add(undo);
	}
	
	//---
	protected JMenuItem createMenuItem(String str)
	{
		JMenuItem menu_item = new JMenuItem(str);
		// The light grey background is only painted when the item is opaque. Otherwise whatever is
		// behind the item shows through.
		menu_item.setOpaque(true);
		menu_item.setBackground(Color.LIGHT_GRAY);
		return menu_item;
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : createROISubMenu()
	input  : none
	output : the ROI sub menu
	action : creates the ROI sub menu
*/
	protected JMenu createROISubMenu()
	{
		JMenu sub_menu = new JMenu("ROI");
		// Sub menu headers are left non-opaque, so their background colour is not painted.
		sub_menu.setOpaque(false);
		sub_menu.setBackground(Color.LIGHT_GRAY);
		roi_sub_menu = sub_menu;
		JMenuItem mca_menu_item;
		//create the Set ROI command
		mca_menu_item = new JMenuItem("Set ROI");
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ //tell the program to allow the selection of an ROI
			    MCAPopupMenu.this.spectrum_mvc.actions.allowROIDraw();
			}
		});
		sub_menu.add(mca_menu_item);
		
		//clear a single ROI
		mca_menu_item = new JMenuItem("Clear ROI");
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ //tell the program to  clear selected ROI
			    processClearROI();
			}
		});
		sub_menu.add(mca_menu_item);
		// The reference is kept so enableClearROI can switch the item on once the selected channel
		// lies inside an ROI.
		clear_roi = mca_menu_item;      //make the clear_roi menu accessible
		clear_roi.setEnabled(false);    //initially off because no ROI set
		
		//clear all ROIs
		mca_menu_item = new JMenuItem("Clear All ROIs");
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    { //call the function in the program to do this
		        MCAPopupMenu.this.spectrum_mvc.actions.clearAllROI();
		    }
		});
		sub_menu.add(mca_menu_item);
		return sub_menu;
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : createEnergyCalibrationSubMenu()
	input  : none
	output : the Energy Calibration sub menu
	action : creates the Energy Calibration command menu
*/
	protected JMenu createEnergyCalibrationSubMenu()
	{
		JMenu sub_menu = new JMenu("Energy Calibration");
		sub_menu.setOpaque(false);
		sub_menu.setBackground(Color.LIGHT_GRAY);
		calibrate_sub_menu = sub_menu;
		JMenuItem mca_menu_item;
		
		//---create an uncalibrate menu
		mca_menu_item = createMenuItem("Uncalibrate");
		mca_menu_item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
			    MCAPopupMenu.this.spectrum_mvc.actions.clearCalibration();
			}
		});
		sub_menu.add(mca_menu_item);
		uncalibrate = mca_menu_item;
		//---create a 2 point calibration menu
		mca_menu_item = createMenuItem("2 Point Calibrate");
		mca_menu_item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{		
			    MCAPopupMenu.this.spectrum_mvc.actions.newCalibration(2);
			}
		});
		sub_menu.add(mca_menu_item);
		//---create a 3 point calibration menu
		mca_menu_item = createMenuItem("3 Point Calibrate");
		mca_menu_item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
			    MCAPopupMenu.this.spectrum_mvc.actions.newCalibration(3);
			}
		});
		sub_menu.add(mca_menu_item);
		//--- add automatic calibration
		mca_menu_item = createMenuItem("Auto Calibrate");
		mca_menu_item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
			    MCAPopupMenu.this.spectrum_mvc.actions.autoCalibrate();
			}
		});
		sub_menu.add(mca_menu_item);
		auto_cal = mca_menu_item;
		//if active device is data collector (device type 4) disable otherwise enable
		int device_type = spectrum_mvc.actions.mca_control.getDeviceType();
		// On a miniMCA auto calibration starts disabled, and setRunState never re-enables it for
		// that device type.
		if(device_type==MCAController.MINIMCA)
		{
			auto_cal.setEnabled(false);
		}
		return sub_menu;
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : toggleCalibrationEnable(boolean)
	input  : true or false depending on if the uncalibrate option should be enabled
	output : none
	action : enables or disables the uncalibrate menu item
*/
	public void toggleCalibrationEnable(boolean state)
	{
		// Only the Uncalibrate item follows this flag. The calibrate commands keep their current
		// state.
		uncalibrate.setEnabled(state);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : processClearROI()
	input  : none
	output : none
	action : clears the ROI that contains the selected channel, if there is one
*/
	protected void processClearROI()
	{
		// Nothing happens when the model has no entry for the selected channel (null), or when
		// index 1 is zero, which is taken as no ROI. The long value is narrowed to int before it
		// is passed to clearROI.
		int selected_chanel = spectrum_mvc.actions.getSelectedChannel();
		long channel[] = spectrum_mvc.model.getChannel(selected_chanel);
		if(channel!=null)
			if(channel[1]!=0)   //index 1 holds the ROI start
				spectrum_mvc.actions.clearROI((int)channel[1],true);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : enableClearROI(boolean)
	input  : enable or disable the clear ROI option depending on if the channel has an ROI set
	output : none
	action : enables or disables menuitem clear_roi depending of if the channel has an ROI set
*/
	public void enableClearROI(boolean state)
	{
		clear_roi.setEnabled(state);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : toggleROIState(boolean)
	input  : true or false depending on if the ROI menu should be enabled or not
	output : none
	action : enables or disables the ROI menu
*/
	public void toggleROIState(boolean state)
	{
		// Disabling the whole ROI sub menu also makes clear_roi unreachable, even after
		// enableClearROI(true).
		roi_sub_menu.setEnabled(state);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : setPopupEnableState(boolean)
	input  : true or false depending on if the popup should be enabled or not.
	output : none
	action : enables or disables the popup except for the undo function only.  The undo is
	         enabled or disabled separately through toggleUndoROI
*/
	public void setPopupEnableState(boolean state)
	{
		roi_sub_menu.setEnabled(state);
		calibrate_sub_menu.setEnabled(state);
		erase.setEnabled(state);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : setRunState(boolean)
	input  : true or false depending on if the autocalibration should be enabled or not
	output : none
	action : enables or disables the auto calibration command unless the device is a data collector
*/
	public void setRunState(boolean state)
	{
		//if active device is data collector (device type 4) leave it disabled
		int device_type = spectrum_mvc.actions.mca_control.getDeviceType();
		// For a miniMCA the call is ignored, so the item keeps the disabled state set at
		// construction.
		if(device_type != MCAController.MINIMCA)
		{
			auto_cal.setEnabled(state);
		}
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : toggleUndoROI(boolean)
	input  : true or false depending on if there are any undo commands in the undo stack
	output : none
	action : enables or disables the undo menu depending on the value passed to it.
*/
	public void toggleUndoROI(boolean state)
	{
		undo.setEnabled(state);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : toggleRedo(boolean)
	input  : the redo function is not currently implemented
	output : none
	action : none
*/
	public void toggleRedo(boolean state)
	{
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : updateUndoMessage(String)
	input  : the String is a description of the top of the stack and follows the undo command
	output : none
	action : makes a more descriptive undo message for the popup menu
*/
	public void updateUndoMessage(String message)
	{
		// For example, a description of "Clear ROI" makes the item read "Undo Clear ROI".
		undo.setText("Undo "+message);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
method : updateRedoMessage(String)
	input  : not implimented
	output : none
	action : place holder for the redo command
*/
	public void updateRedoMessage(String message)
	{
	}
//-------------------------------------------------------------------------------------------------------------------
}
