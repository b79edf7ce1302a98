/*
 * Builds the menu bar for one spectrum window and turns each menu choice into a call on the
 * action, dialog or model objects reached through a SpectrumMVC. The constructor creates the menus
 * from left to right and keeps references to the items whose state later changes. The public state
 * methods (mode, device type, saved file, background, isotope library, run state) are called from
 * outside to enable, hide, tick or rebuild those items. Check box listeners read the box's state
 * after the click and pass it on as a boolean. The isotope and device submenus are rebuilt from
 * current data on request. The SpectrumMVC must already have usable actions, model and dialogs,
 * because the constructor reads them before returning.
 */
package galnevia;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Owns one JMenuBar and the listeners behind it. Callers place the bar with getMenu and keep it in
 * step through the public methods.
 */
public class MCAXMenu 
{
	/**
	 * Set first in the constructor, before any listener exists. Every listener and state method
	 * reaches actions, dialogs, model, spectrum_model and gui through this reference.
	 */
	SpectrumMVC spectrum_mvc;
	
	/**
	 * Scratch reference reused for each top-level menu in turn. After construction it points at
	 * the Help menu, so code that needs a particular menu uses the named JMenu fields below.
	 */
	JMenu mca_menu; 
	/**
	 * Scratch reference reused for each submenu. After construction it points at "Select Device",
	 * which is also kept in device_sub_menu.
	 */
	JMenu sub_menu;
	JMenu sub_menu2;
	/**
	 * Filled with every top-level menu by the constructor and handed out by getMenu.
	 */
	JMenuBar mca_menu_bar;
	/**
	 * Scratch reference reused for every item. Items that later change state are also copied into
	 * the named fields that follow.
	 */
	JMenuItem mca_menu_item;
	JMenuItem pha_preamp;
	JMenuItem pha_amp;
	JMenuItem pha_direct;
	JMenuItem pha_ucs20;
	JMenuItem mcs_internal;
	JMenuItem mcs_external;
	JMenuItem moss_internal;
	JMenuItem moss_external;
	JMenuItem clear_roi;
	JMenuItem undo_clear_roi;
	JMenuItem redo;
	JMenuItem voltage_settings;
	JMenuItem select_device;
	JMenuItem reset_device;
	JMenuItem load_setup;
	JMenuItem save_setup;
	JMenuItem iso_edit;
	JMenuItem iso_library_save;
	JMenuItem uncalibrate;
	JMenuItem roi_output;
	JMenuItem file_save;
	JMenuItem smooth_data;
	JMenuItem display_zoom_in;
	JMenuItem display_zoom_out;
	JMenuItem color_sub_menu_roi_colors;
	JMenuItem multi_run;
	JMenuItem auto_cal;
	JMenuItem radon;
	/**
	 * Stays null until loadDeviceSubMenu runs with more than one device. It is replaced on each
	 * such call, and a call with one device or none leaves the previous array in place.
	 */
	JMenuItem [ ] available_device;
	JMenuItem load_isotope_subtract;
	JMenuItem subtract_isotope;
		
	/**
	 * Makes the mode radio items mutually exclusive. Selecting one, by a click or through setMode,
	 * clears the others.
	 */
	ButtonGroup mode_group;
	
	JCheckBoxMenuItem toolbar;
	JCheckBoxMenuItem settings_toolbar;
	JCheckBoxMenuItem settings_grid;
	JCheckBoxMenuItem settings_bottom_info;
	JCheckBoxMenuItem calibration_check_box;
	JCheckBoxMenuItem roi_check_box;
	JCheckBoxMenuItem isotope_check_box;
	JCheckBoxMenuItem peak_check_box;
	JCheckBoxMenuItem view_spectrum;	
	JCheckBoxMenuItem view_background;	
	JCheckBoxMenuItem view_iso_spectrum;	
	JCheckBoxMenuItem view_isotope;
	/**
	 * Null until loadIsotopeSubMenu runs. setIsotopeSelected searches it by item text, so it must
	 * be built first.
	 */
	JCheckBoxMenuItem [ ] isotopes_from_library;
		
	JMenuItem mcs_dwell;
	JMenuItem moss_dwell;
	JMenuItem load_background;
	JMenuItem strip;
	JMenuItem isotope_library;
	
	/**
	 * Submenus and menus kept so the state methods can enable or hide them as a whole.
	 */
	JMenu roi_sub_menu;
	JMenu calibrate_sub_menu;
	JMenu temperature_sub_menu;
	JMenu device_mode;
	JMenu isotope_sub_menu;
	JMenu settings_menu;
	JMenu device_sub_menu;
	JMenu isotope_subtraction_menu;
	
	/**
	 * Builds the menus in a fixed order: File, Spectrum, Mode, Display, Settings, Strip
	 * Background, the optional Isotope Subtraction menu, View and Help. It then applies either the
	 * saved-file state or the state for the current device type. setSelected calls made here only
	 * mark items and fire no ActionEvent, so no action method runs during construction.
	 */
	public MCAXMenu( SpectrumMVC mvc )
	{
		spectrum_mvc = mvc;	 
		
		mca_menu_bar = new JMenuBar();
		// Gray is set separately on the bar, each menu and each item, because each Swing component
		// paints its own background.
		mca_menu_bar.setBackground( Color.LIGHT_GRAY );
	
		// **********FILE MENU************************
		mca_menu = new JMenu( "File" );
		mca_menu.setMnemonic( KeyEvent.VK_F );
		// A JMenu paints its background only when opaque. Without this, the gray set on the next
		// line does not show on the menu title.
		mca_menu.setOpaque(true);
		mca_menu.setBackground(Color.LIGHT_GRAY);
		mca_menu_bar.add( mca_menu );
		
		mca_menu_item =  new JMenuItem ( "Open..." );
		// Ctrl+O, and Alt+F from the mnemonic above, reach the File menu from the keyboard.
		mca_menu_item.setAccelerator( KeyStroke.getKeyStroke ( KeyEvent.VK_O, InputEvent.CTRL_MASK ) );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				// Makes the same openSpectrum call as the "Load Spectrum" items in the Strip
				// Background and Isotope Subtraction menus.
				spectrum_mvc.actions.openSpectrum( ActionControl.NEW_SPECTRUM_MVC, null );
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Save..." );
		mca_menu_item.setAccelerator( KeyStroke.getKeyStroke ( KeyEvent.VK_S, InputEvent.CTRL_MASK ) );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.genericSaveOption();
			}
		});
		mca_menu.add( mca_menu_item );
		// Kept so savedSpectrumMenuState and setEnableState can enable or disable Save.
		file_save = mca_menu_item;
		
		mca_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		mca_menu_item =  new JMenuItem ( "Load Setup" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.openSetup();
			}
		});
		mca_menu.add( mca_menu_item );
		// Disabled in the saved-file state and governed by setEnableState, because setups belong
		// to a connected device.
		load_setup = mca_menu_item;
		
		mca_menu_item =  new JMenuItem ( "Save Setup" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.saveSetup();
			}
		});
		mca_menu.add( mca_menu_item );
		save_setup = mca_menu_item;
		
		mca_menu_item =  new JMenuItem ( "Load Isotope Library" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				// The null argument is passed as given; openIsotopeLibrary decides what it means.
				spectrum_mvc.actions.openIsotopeLibrary( null );
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem( "Save Isotope Library" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.saveIsotopeLibrary();
			}  
		});
		mca_menu.add( mca_menu_item );
		// Enabled together with the library check box and editor by isotopeLibraryState.
		iso_library_save = mca_menu_item;
		
		mca_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		mca_menu_item =  new JMenuItem ( "Print" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.setAccelerator( KeyStroke.getKeyStroke ( KeyEvent.VK_P, InputEvent.CTRL_MASK ) );
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				// The false argument is passed unchanged to printSpectrum.
				spectrum_mvc.actions.printSpectrum( false );
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Print Preview" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.printPreview();
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Print Setup" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.printSetup();
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		mca_menu_item =  new JMenuItem ( "Exit" );
		mca_menu_item.setAccelerator( KeyStroke.getKeyStroke ( KeyEvent.VK_Q, InputEvent.CTRL_MASK ) );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.exitApplication();
			}
		});
		mca_menu.add( mca_menu_item );
		
		
		// **********SPECTRUM MENU************************
		mca_menu = new JMenu( "Spectrum" );
		// The Spectrum menu uses E as its mnemonic.
		mca_menu.setMnemonic( KeyEvent.VK_E );
		mca_menu.setOpaque(true);
		mca_menu.setBackground(Color.LIGHT_GRAY);
		mca_menu_bar.add( mca_menu );
		
		mca_menu_item =  new JMenuItem ( "Label Spectrum" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.labelDialog();
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Isotope Library Edit" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.isotopeEditDialog();
			}
		});
		mca_menu.add( mca_menu_item );
		// Enabled or disabled through isotopeLibraryState, along with the library save item.
		iso_edit = mca_menu_item;
		
		mca_menu_item =  new JMenuItem ( "Smooth Data - 3pt." );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.threePointSmooth();
			}
		});
		mca_menu.add( mca_menu_item );
		// Enabled in the saved-file state, and otherwise governed by setEnableState and
		// setRunAllowedOptions.
		smooth_data = mca_menu_item;
		
		mca_menu_item =  new JMenuItem ( "Setup Multiple Runs" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.multiRunSetupDialog();
			}
		});
		mca_menu.add( mca_menu_item );
		// Disabled in the saved-file state and governed by setEnableState and
		// setRunAllowedOptions.
		multi_run = mca_menu_item;
		
		// The Radon item exists only when Main.allow_radon is set at construction. Otherwise the
		// radon field stays null, so any later use of it must check the same flag.
		if( Main.allow_radon )
		{
			mca_menu_item =  new JMenuItem ( "Radon" );
			// Ctrl+R opens the radon dialog.
			mca_menu_item.setAccelerator( KeyStroke.getKeyStroke ( KeyEvent.VK_R, InputEvent.CTRL_MASK ) );
			mca_menu_item.setBackground(Color.LIGHT_GRAY);
			mca_menu_item.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e) 
				{
					spectrum_mvc.dialogs.radonDialog();
				}
			});
			mca_menu.add( mca_menu_item );
			radon = mca_menu_item;
		}

		// *****************MODE MENU******************************
		mca_menu = new JMenu( "Mode" );
		mca_menu.setMnemonic( KeyEvent.VK_M );
		mca_menu.setOpaque(true);
		mca_menu.setBackground(Color.LIGHT_GRAY);
		mca_menu_bar.add( mca_menu );
		// Kept so the whole Mode menu can be disabled for CW100_CARD and MINIMCA devices, or by
		// setEnableState.
		device_mode = mca_menu;
		mode_group = new ButtonGroup();
		
		// Each mode item is a radio item in mode_group. Its listener sends one mode constant to
		// actions.setMode, and setMode in this class later ticks the item matching the device's
		// mode.
		mca_menu_item =  new JRadioButtonMenuItem ( "PHA - PreAmp In" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				
				spectrum_mvc.actions.setMode( StateValues.PHA_PREAMP );
			}
		});
		mca_menu.add( mca_menu_item );
		pha_preamp = mca_menu_item;
		mode_group.add( pha_preamp );
		
		mca_menu_item =  new JRadioButtonMenuItem ( "PHA - Amp In" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.setMode( StateValues.PHA_AMP );
			}
		});
		mca_menu.add( mca_menu_item );
		mca_menu.setSelected( false );
		pha_amp = mca_menu_item;
		mode_group.add( pha_amp );
		
		mca_menu_item =  new JRadioButtonMenuItem ( "PHA - Direct In" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.setMode( StateValues.PHA_DIRECT );
			}
		});
		mca_menu.add( mca_menu_item );
		mca_menu.setSelected( false );
		pha_direct = mca_menu_item;
		mode_group.add( pha_direct );	
		
		// Pulse Height is the PHA item for UCS20 devices. setDeviceType and setEnableState show it
		// only for UCS20 and hide the three other PHA items.
		mca_menu_item =  new JRadioButtonMenuItem ( "PHA - Pulse Height" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.setMode( StateValues.UCS20_PHA_MODE );
			}
		});
		mca_menu.add( mca_menu_item );
		mca_menu.setSelected( false );
		pha_ucs20 = mca_menu_item;
		mode_group.add( pha_ucs20 );	
		
		mca_menu_item =  new JRadioButtonMenuItem ( "MCS - Internal" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				// One item serves both device families, and the constant is chosen by the device
				// type at click time. On a UCS20 this sends UCS20_MCS_INTERNAL; on any other type
				// it sends MCS_INTERNAL. The MCS External and both Mossbauer items follow the same
				// pattern.
				if( spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.UCS20 )
					spectrum_mvc.actions.setMode( StateValues.UCS20_MCS_INTERNAL );
				else
					spectrum_mvc.actions.setMode( StateValues.MCS_INTERNAL );	
			}
		});
		mca_menu.add( mca_menu_item );
		mcs_internal = mca_menu_item;
		mcs_internal.setSelected(false);
		mode_group.add( mcs_internal );
		
		mca_menu_item =  new JRadioButtonMenuItem ( "MCS - External" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				if( spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.UCS20 )
					spectrum_mvc.actions.setMode( StateValues.UCS20_MCS_EXTERNAL );
				else
					spectrum_mvc.actions.setMode( StateValues.MCS_EXTERNAL );
			}
		});
		mca_menu.add( mca_menu_item );
		mcs_external = mca_menu_item;
		mcs_external.setSelected(false);
		mode_group.add( mcs_external );
		
		mca_menu_item =  new JRadioButtonMenuItem ( "Mossbauer - Internal" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				if( spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.UCS20 )
					spectrum_mvc.actions.setMode( StateValues.UCS20_MOSS_INTERNAL );
				else
					spectrum_mvc.actions.setMode( StateValues.MOSS_INTERNAL );
			}
		});
		mca_menu.add( mca_menu_item );
		moss_internal = mca_menu_item;
		moss_internal.setSelected(false);
		mode_group.add( moss_internal );
		
		mca_menu_item =  new JRadioButtonMenuItem ( "Mossbauer - External" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				if( spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.UCS20 )
					spectrum_mvc.actions.setMode( StateValues.UCS20_MOSS_EXTERNAL );
				else
					spectrum_mvc.actions.setMode( StateValues.MOSS_EXTERNAL );
			}
		});
		mca_menu.add( mca_menu_item );
		moss_external = mca_menu_item;
		moss_external.setSelected(false);
		mode_group.add( moss_external );
		
		// **********DISPLAY MENU************************
		mca_menu = new JMenu( "Display" );
		mca_menu.setMnemonic( KeyEvent.VK_D );
		mca_menu.setOpaque(true);
		mca_menu.setBackground(Color.LIGHT_GRAY);
		mca_menu_bar.add( mca_menu );
		
		// Calls the same printPreview action as File > Print Preview.
		mca_menu_item =  new JMenuItem ( "Peak Report" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.printPreview();
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Data Report" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				// Opens a data report preview through dataPrintPreview.
				spectrum_mvc.actions.dataPrintPreview();
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		// The Calibration box only chooses whether the calibrated view is shown. It starts
		// disabled and is enabled by toggleCalibrationEnable, PHAState, or by
		// savedSpectrumMenuState when the file is calibrated.
		mca_menu_item =  new JCheckBoxMenuItem( "Calibration" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				calibrationView();
			}
		});
		mca_menu.add( mca_menu_item );
		calibration_check_box = (JCheckBoxMenuItem) mca_menu_item;
		calibration_check_box.setEnabled(false);
		
		mca_menu_item =  new JCheckBoxMenuItem( "Display ROIs" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				roiView();
			}
		});
		mca_menu.add( mca_menu_item );
		roi_check_box = (JCheckBoxMenuItem) mca_menu_item;
		// ROIs are shown by default. This only ticks the box; the panel's own ROI state is set
		// elsewhere.
		roi_check_box.setSelected(true);
		
		mca_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		// The Isotope Match submenu starts with only the library dialog item, the display check
		// box and a separator. loadIsotopeSubMenu later clears it, rebuilds those three at the top
		// and appends one check box per library isotope.
		sub_menu = new JMenu( "Isotope Match" );
		sub_menu.setOpaque(true);
		sub_menu.setBackground(Color.LIGHT_GRAY);
		isotope_sub_menu = sub_menu;
		
		mca_menu_item =  new JMenuItem ( "Isotope Library" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.isotopeSelectionDialog();
			}
		});
		sub_menu.add( mca_menu_item );
		isotope_library = mca_menu_item;
		
		mca_menu_item =  new JCheckBoxMenuItem ( "Display Isotopes" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				// The event source is this check box, and Swing has already flipped it before the
				// listener runs. isSelected therefore gives the new state, which goes to the model
				// before the panel is asked to repaint.
				JCheckBoxMenuItem j = (JCheckBoxMenuItem)e.getSource();
				spectrum_mvc.model.setIsotopeDisplayState( j.isSelected() );
				spectrum_mvc.gui.mca_panel.requestRepaint();
				leaveMenuOpen( j ); //Leaves sub menu open after action is performed
			}
		});
		sub_menu.add( mca_menu_item );
		isotope_check_box = (JCheckBoxMenuItem) mca_menu_item;
		
		sub_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		mca_menu.add( sub_menu );
		
		mca_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		sub_menu = new JMenu( "Pixel Size" );
		sub_menu.setOpaque(true);
		sub_menu.setBackground(Color.LIGHT_GRAY);
		// A local group is enough, because the pixel items are never referenced after
		// construction; only user clicks change them later.
		ButtonGroup pixel = new ButtonGroup();
		
		mca_menu_item =  new JRadioButtonMenuItem ( "1 Pixel" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.adjustPixelSize( 1 );
			}
		});
		sub_menu.add( mca_menu_item );
		pixel.add( mca_menu_item );
		
		mca_menu_item =  new JRadioButtonMenuItem ( "2 Pixel" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.adjustPixelSize( 2 );
			}
		});
		sub_menu.add( mca_menu_item );
		// Marks "2 Pixel" as the default choice. setSelected fires no ActionEvent, so
		// adjustPixelSize is not called here.
		mca_menu_item.setSelected(true);
		pixel.add( mca_menu_item );
		
		mca_menu_item =  new JRadioButtonMenuItem ( "3 Pixel" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.adjustPixelSize( 3 );
			}
		});
		sub_menu.add( mca_menu_item );
		pixel.add( mca_menu_item );
		
		mca_menu.add( sub_menu );
		
		sub_menu = new JMenu( "Color" );
		sub_menu.setOpaque(true);
		sub_menu.setBackground(Color.LIGHT_GRAY);
	
		mca_menu_item =  new JMenuItem ( "ROI Colors" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.ColorDialog();
			}
		});
		sub_menu.add( mca_menu_item );
		color_sub_menu_roi_colors = mca_menu_item;
		
		mca_menu_item =  new JMenuItem ( "Spectrum Colors" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.spectrumColorDialog();
			}
		});
		sub_menu.add( mca_menu_item );
		
		mca_menu.add( sub_menu );
		
		mca_menu_item =  new JMenuItem ( "Zoom In" );
		// Shift+Up and Shift+Down trigger zoom in and zoom out.
		mca_menu_item.setAccelerator( KeyStroke.getKeyStroke ( KeyEvent.VK_UP, InputEvent.SHIFT_MASK ) );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.zoomIn();
			}
		});
		mca_menu.add( mca_menu_item );
		display_zoom_in = mca_menu_item;
		
		mca_menu_item =  new JMenuItem ( "Zoom Out" );
		mca_menu_item.setAccelerator( KeyStroke.getKeyStroke ( KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK ) );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.zoomOut();
			}
		});
		mca_menu.add( mca_menu_item );
		display_zoom_out = mca_menu_item;
		
		
		// **********SETTINGS MENU************************
		
		mca_menu = new JMenu( "Settings" );
		mca_menu.setMnemonic( KeyEvent.VK_T );
		mca_menu.setOpaque(true);
		mca_menu.setBackground(Color.LIGHT_GRAY);
		mca_menu_bar.add( mca_menu );
		// Kept so setEnableState can enable or disable the whole Settings menu at once.
		settings_menu = mca_menu;
		
		sub_menu = new JMenu( "ROI" );
		sub_menu.setOpaque(true);
		sub_menu.setBackground(Color.LIGHT_GRAY);
		// Disabled by MCSState and mossState, enabled by PHAState, and toggled directly by
		// toggleROISubMenu.
		roi_sub_menu = sub_menu;
		
		mca_menu_item =  new JMenuItem ( "Set ROI" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.allowROIDraw();
			}
		});
		sub_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Clear ROI" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				// Goes through processClearROI, which first finds the ROI under the selected
				// channel.
				processClearROI();
			}
		});
		sub_menu.add( mca_menu_item );
		clear_roi = mca_menu_item;
		// Starts disabled until toggleClearROIEnabled or enableClearROI turns it on.
		clear_roi.setEnabled( false );
		
		mca_menu_item =  new JMenuItem ( "Clear All ROIs" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.clearAllROI();
			}
		});
		sub_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Undo ROI Command" );
		// Ctrl+Z runs actions.undoCommand. Its enabled state is set through toggleUndoROI.
		mca_menu_item.setAccelerator( KeyStroke.getKeyStroke ( KeyEvent.VK_Z, InputEvent.CTRL_MASK ) );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.undoCommand();
			}
		});
		sub_menu.add( mca_menu_item );
		undo_clear_roi = mca_menu_item;
				
		mca_menu_item =  new JMenuItem ( "ROI Output" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.roiOutputDialog();
			}
		});
		sub_menu.add( mca_menu_item );	
		roi_output = mca_menu_item;
                // The ROI Output item is shown only if the model reports ROI shaping at
                // construction. Nothing in this class shows it later.
                if(!spectrum_mvc.model.getROIShaping()) roi_output.setVisible(false);
		
		mca_menu.add( sub_menu );
		
		sub_menu = new JMenu( "Energy Calibration" );
		sub_menu.setOpaque(true);
		sub_menu.setBackground(Color.LIGHT_GRAY);
		calibrate_sub_menu = sub_menu;
		
		mca_menu_item =  new JMenuItem ( "Uncalibrate" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.clearCalibration();
			}
		});
		sub_menu.add( mca_menu_item );
		// Disabled together with the Calibration check box by toggleCalibrationEnable.
		uncalibrate = mca_menu_item;
		
		mca_menu_item =  new JMenuItem ( "2 Point Calibrate" );
		mca_menu_item.setAccelerator( KeyStroke.getKeyStroke ( KeyEvent.VK_2, InputEvent.CTRL_MASK ) );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				// The argument is the number of calibration points. The 3-point item below passes
				// 3, and Ctrl+2 and Ctrl+3 select them.
				spectrum_mvc.actions.newCalibration( 2 );
			}
		});
		sub_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "3 Point Calibrate" );
		mca_menu_item.setAccelerator( KeyStroke.getKeyStroke ( KeyEvent.VK_3, InputEvent.CTRL_MASK ) );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.newCalibration( 3 );
			}
		});
		sub_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Auto Calibrate" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				calibrate();
			}
		});
		sub_menu.add( mca_menu_item );
		// Disabled for MINIMCA by setDeviceType. setRunAllowedOptions skips it for that type, so
		// it stays disabled.
		auto_cal = mca_menu_item;
		
		mca_menu.add( sub_menu );
		
		sub_menu = new JMenu( "Temperature Compensation" );
		sub_menu.setOpaque(true);
		sub_menu.setBackground(Color.LIGHT_GRAY);
		temperature_sub_menu = sub_menu;
		
		mca_menu_item =  new JMenuItem ( "Setup" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.temperatureStabilizationSetupDialog();
			}
		});
		sub_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Parameters" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.temperatureStabilizationParametersDialog();
			}
		});
		sub_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Temperature Calibrate" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.tempCalibrate();
			}
		});
		sub_menu.add( mca_menu_item );
		
		mca_menu.add( sub_menu );
		// Visibility comes from the model's temp_stabilization flag at construction and changes
		// later only through toggleTemperatureSubMenu. The mode state methods change only its
		// enabled state.
		temperature_sub_menu.setVisible( spectrum_mvc.model.temp_stabilization );
		
		mca_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		mca_menu_item =  new JMenuItem ( "Time" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.presetTimeDialog();
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Integral Count" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.integralDialog();
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "High Voltage / Amp / ADC" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.voltageSettingsDialog();
			}
		});
		mca_menu.add( mca_menu_item );
		voltage_settings = mca_menu_item;
		
		mca_menu_item =  new JMenuItem ( "MCS Settings" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				// DwellDialog.MCS and DwellDialog.MOSSBAUER select which settings the shared dwell
				// dialog edits.
				spectrum_mvc.dialogs.dwellDialog( DwellDialog.MCS );
			}
		});
		mca_menu.add( mca_menu_item );
		mcs_dwell = mca_menu_item;
		
		mca_menu_item =  new JMenuItem ( "Mossbauer Settings" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.dwellDialog( DwellDialog.MOSSBAUER );
			}
		});
		mca_menu.add( mca_menu_item );
		moss_dwell = mca_menu_item;
		
		mca_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		sub_menu = new JMenu( "Select Device" );
		sub_menu.setOpaque(true);
		sub_menu.setBackground(Color.LIGHT_GRAY);
		// Starts empty and is filled by loadDeviceSubMenu.
		device_sub_menu = sub_menu;
		mca_menu.add( sub_menu );
		
		mca_menu_item =  new JMenuItem ( "Restore Default Settings" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.restoreFactoryDefaults();
			}
		});
		mca_menu.add( mca_menu_item );
		// Disabled in the saved-file state.
		reset_device = mca_menu_item;
		
		
		// ***********BACKGROUND MENUS*******************
		mca_menu = new JMenu( "Strip Background" );
		mca_menu.setMnemonic( KeyEvent.VK_B );
		mca_menu.setOpaque(true);
		mca_menu.setBackground(Color.LIGHT_GRAY);
		mca_menu_bar.add( mca_menu );
		
		mca_menu_item =  new JMenuItem ( "Load Spectrum" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				if( spectrum_mvc.model.getSavedSpectrumState() )
					spectrum_mvc.actions.openSpectrum( ActionControl.NEW_SPECTRUM_MVC, null  );
				else
					spectrum_mvc.actions.openSpectrum( ActionControl.NEW_SPECTRUM_MVC, null  );
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "Load Background Spectrum" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				// BACKGROUND_LOAD loads the file as the background for this window rather than as
				// a new spectrum window.
				spectrum_mvc.actions.openSpectrum( ActionControl.BACKGROUND_LOAD, null );
			}
		});
		mca_menu.add( mca_menu_item );
		// Disabled by setDeviceType for every device type. No method in this class enables it
		// again.
		load_background = mca_menu_item;
		
		mca_menu_item =  new JMenuItem ( "Strip Background from Spectrum" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.stripSpectrum();
			}
		});
		mca_menu.add( mca_menu_item );
		// Enabled by backgroundSpectrumLoaded and disabled again by spectrumStripped and
		// setDeviceType.
		strip = mca_menu_item;
		
		mca_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		mca_menu_item =  new JCheckBoxMenuItem( "View Spectrum" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				mainSpectrumView();
			}
		});
		mca_menu.add( mca_menu_item );
		view_spectrum = (JCheckBoxMenuItem) mca_menu_item;
		// The main spectrum is shown by default. mainSpectrumView sends the box's state when the
		// user toggles it.
		view_spectrum.setSelected( true );;		
		
		mca_menu_item =  new JCheckBoxMenuItem( "View Background" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				backgroundView();
			}
		});
		mca_menu.add( mca_menu_item );
		view_background = (JCheckBoxMenuItem) mca_menu_item;
		
		// ***********ISOTOPE SUBTRACTION*******************
		if( Main.allow_isotope_subtraction )
		{
			mca_menu = new JMenu( "Isotope Subtraction" );
			mca_menu.setMnemonic( KeyEvent.VK_I );
			mca_menu.setOpaque(true);
			mca_menu.setBackground(Color.LIGHT_GRAY);
			mca_menu_bar.add( mca_menu );
			
			mca_menu_item =  new JMenuItem ( "Load Spectrum" );
			mca_menu_item.setBackground(Color.LIGHT_GRAY);
			mca_menu_item.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e) 
				{
					if( spectrum_mvc.model.getSavedSpectrumState() )
						spectrum_mvc.actions.openSpectrum( ActionControl.NEW_SPECTRUM_MVC, null  );
					else
						spectrum_mvc.actions.openSpectrum( ActionControl.NEW_SPECTRUM_MVC, null  );
				}
			});
			mca_menu.add( mca_menu_item );
			
			mca_menu_item =  new JMenuItem ( "Load Isotope to Remove" );
			mca_menu_item.setBackground(Color.LIGHT_GRAY);
			mca_menu_item.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e) 
				{
					// Passes a FileControl constant, whereas the other openSpectrum calls in this
					// class pass ActionControl constants.
					spectrum_mvc.actions.openSpectrum( FileControl.ISOTOPE_SUBTRACTION, null );
				}
			});
			mca_menu.add( mca_menu_item );
			load_isotope_subtract = mca_menu_item;
			
			mca_menu_item =  new JMenuItem ( "Subtract Isotope" );
			mca_menu_item.setBackground(Color.LIGHT_GRAY);
			mca_menu_item.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e) 
				{
				}
			});
			mca_menu.add( mca_menu_item );
			subtract_isotope = mca_menu_item;
			
			mca_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
					
			mca_menu_item =  new JCheckBoxMenuItem( "View Spectrum" );
			mca_menu_item.setBackground(Color.LIGHT_GRAY);
			mca_menu_item.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e) 
				{
				}
			});
			mca_menu.add( mca_menu_item );
			view_iso_spectrum = (JCheckBoxMenuItem) mca_menu_item;
			
			mca_menu_item =  new JCheckBoxMenuItem( "View Isotope" );
			mca_menu_item.setBackground(Color.LIGHT_GRAY);
			mca_menu_item.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e) 
				{
				}
			});
			mca_menu.add( mca_menu_item );
			view_isotope = (JCheckBoxMenuItem) mca_menu_item;
		}
		// **********VIEW MENU*************************
		
		mca_menu = new JMenu( "View" );
		mca_menu.setMnemonic( KeyEvent.VK_V );
		mca_menu.setOpaque(true);
		mca_menu.setBackground(Color.LIGHT_GRAY);
		mca_menu_bar.add( mca_menu );
		
		mca_menu_item =  new JCheckBoxMenuItem( "Toolbar" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				toolbarToggle();
			}
		});
		mca_menu.add( mca_menu_item );
		toolbar = (JCheckBoxMenuItem) mca_menu_item;
		// The View check boxes start ticked to match the panels as first shown. The grid and peak
		// finder start unticked.
		toolbar.setSelected( true );
		
		mca_menu_item =  new JCheckBoxMenuItem( "Settings Toolbar" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				settingsToolBarToggle();
			}
		});
		mca_menu.add( mca_menu_item );
		settings_toolbar = (JCheckBoxMenuItem) mca_menu_item;
		settings_toolbar.setSelected( true );
		
		mca_menu_item =  new JCheckBoxMenuItem( "Channel and ROI Bar" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				settingBottomInfo();
			}
		});
		mca_menu.add( mca_menu_item );
		settings_bottom_info = (JCheckBoxMenuItem) mca_menu_item;
		settings_bottom_info.setSelected( true );
		
		mca_menu_item =  new JCheckBoxMenuItem( "Spectrum Grid" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				settingsGrid();
			}
		});
		mca_menu.add( mca_menu_item );
		settings_grid = (JCheckBoxMenuItem) mca_menu_item;
		settings_grid.setSelected( false );
		
		
		mca_menu_item =  new JCheckBoxMenuItem( "Peak Finder" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				settingsPeak();
			}
		});
		mca_menu.add( mca_menu_item );
		peak_check_box = (JCheckBoxMenuItem) mca_menu_item;
		peak_check_box.setSelected( false );
		
		// Starts ticked. The listener passes the new state to spectrum_mvc.spectrum_model, not to
		// model, which is where the isotope display state goes.
		mca_menu_item = new JCheckBoxMenuItem("ROI Popup Info");
		mca_menu_item.setSelected(true);
		mca_menu_item.setBackground (Color.LIGHT_GRAY);
		mca_menu_item.addActionListener (new ActionListener () 
		{
			public void actionPerformed (ActionEvent e) 
			{
				JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
				if (item.isSelected()) spectrum_mvc.spectrum_model.setShowROIPopups(true);
				else spectrum_mvc.spectrum_model.setShowROIPopups(false);
			}			
		});
		mca_menu.add(mca_menu_item);	
		
		// **********HELP MENU************************
		mca_menu = new JMenu( "Help" );
		mca_menu.setMnemonic( KeyEvent.VK_H );
		mca_menu.setOpaque(true);
		mca_menu.setBackground(Color.LIGHT_GRAY);
		mca_menu_bar.add( mca_menu );
		
		mca_menu_item =  new JMenuItem ( "Help Files" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.actions.displayHelp();
			}
		});
		mca_menu.add( mca_menu_item );
		
		mca_menu_item =  new JMenuItem ( "About" );
		mca_menu_item.setBackground(Color.LIGHT_GRAY);
		mca_menu_item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) 
			{
				spectrum_mvc.dialogs.infoDialog(spectrum_mvc.model.getAboutInfo(), "About the Software" );
			}
		});
		mca_menu.add( mca_menu_item );
		
		// Final state: a window opened on a saved spectrum gets the saved-file state. Otherwise
		// the menus are set for the connected device type, read from the mca_control.device_type
		// field.
		if( spectrum_mvc.model.getSavedSpectrumState() )
		{
			savedSpectrumMenuState();
		} else 
		{
			int type = spectrum_mvc.actions.mca_control.device_type;
			setDeviceType( type );	
		}

	}
	
	/**
	 * Returns the same bar on every call; the items inside it are changed in place by the other
	 * methods.
	 */
	public JMenuBar getMenu() 
	{
		return mca_menu_bar;
	}
	
	/**
	 * Swing flips a check box item before firing its ActionEvent, so isSelected here is the state
	 * the user just chose. The same holds for the other toggle helpers below.
	 */
	protected void toolbarToggle()
	{

		if( toolbar.isSelected() )
		{
			spectrum_mvc.actions.toolbarToggle(true);	
		}else
		{
			spectrum_mvc.actions.toolbarToggle(false);
		}
	} 
	
	protected void settingsToolBarToggle()
	{
		if( settings_toolbar.isSelected() )
		{
			spectrum_mvc.actions.toggleSupplementalToolBar(true);	
		}else
		{
			spectrum_mvc.actions.toggleSupplementalToolBar(false);	
		}
	}
	
	/**
	 * Unlike the two toolbar toggles, this toggle, settingsPeak and settingBottomInfo end with
	 * gui.regainFocus.
	 */
	protected void settingsGrid()
	{
		if( settings_grid.isSelected() )
		{
			spectrum_mvc.actions.toggleGrid( true );	
		}else
		{
			spectrum_mvc.actions.toggleGrid( false );
		}
		spectrum_mvc.gui.regainFocus();
	}
	
	protected void settingsPeak()
	{
		spectrum_mvc.actions.togglePeakView( peak_check_box.isSelected() );
		spectrum_mvc.gui.regainFocus();
	}
	
	protected void settingBottomInfo()
	{
		if( settings_bottom_info.isSelected() )
		{
			spectrum_mvc.actions.toggleBottomPanel( true );	
		}else
		{
			spectrum_mvc.actions.toggleBottomPanel( false );
		}
		spectrum_mvc.gui.regainFocus();
	}
	
	/**
	 * Finds the ROI under the selected channel and clears it. Element 1 of the channel record is
	 * the value passed to clearROI, and 0 means there is nothing to clear. For example, a record
	 * whose element 1 is 3 leads to clearROI(3, true); a null record or a 0 returns without a
	 * call. The record must have at least two elements.
	 */
	protected void processClearROI()
	{
		int selected_chanel = spectrum_mvc.actions.getSelectedChannel();
		long[] channel = spectrum_mvc.model.getChannel(selected_chanel);
		if( channel == null )
			return;
		else if( channel[1] == 0 )
			return;
		else
		{
			spectrum_mvc.actions.clearROI( (int)channel[1] , true );
		}
	}
	
	/**
	 * Same effect as enableClearROI; both set only the Clear ROI item.
	 */
	public void toggleClearROIEnabled( boolean b )
	{
		clear_roi.setEnabled( b );
	}
	
	/**
	 * The view check box and Uncalibrate are enabled or disabled together, so neither is usable
	 * without the other.
	 */
	public void toggleCalibrationEnable( boolean b )
	{
		calibration_check_box.setEnabled( b );
		uncalibrate.setEnabled( b );
	}
	
	/**
	 * Only ticks or unticks the box. No ActionEvent fires, so toggleCalibration is not called from
	 * here.
	 */
	public void toggleCalibrationCheck( boolean b )
	{
		calibration_check_box.setSelected( b );
	}
	
	protected void calibrationView()
	{
		if( calibration_check_box.isSelected() )
		{
			spectrum_mvc.actions.toggleCalibration(true);
		}else
		{
			spectrum_mvc.actions.toggleCalibration(false);
		}
	}
	
	/**
	 * Reports the menu's tick, which reflects the last user click or the last call to
	 * toggleCalibrationCheck or savedSpectrumMenuState.
	 */
	public boolean isCalibrationViewOn()
	{
		return calibration_check_box.isSelected();
	}
	
	protected void roiView()
	{
		spectrum_mvc.actions.toggleROIView( roi_check_box.isSelected() );
	}
	
	public boolean isROIViewOn()
	{
		return roi_check_box.isSelected();
	}
	
	/**
	 * Reached from the Auto Calibrate item. It forwards directly to actions.autoCalibrate.
	 */
	protected void calibrate()
	{
		spectrum_mvc.actions.autoCalibrate();
	}
	
	/**
	 * MCS mode: only the MCS dwell settings are enabled. The ROI, calibration, temperature,
	 * isotope and peak items are disabled because they apply to PHA spectra.
	 */
	public void MCSState()
	{
		moss_dwell.setEnabled( false );
		mcs_dwell.setEnabled( true );
		roi_sub_menu.setEnabled(false);
		calibrate_sub_menu.setEnabled(false);
		temperature_sub_menu.setEnabled(false);
		roi_check_box.setEnabled(false);
		calibration_check_box.setEnabled(false);
		isotope_check_box.setEnabled(false);
		peak_check_box.setEnabled(false);
	}
	
	/**
	 * PHA mode re-enables what MCSState and mossState disable and disables both dwell items. The
	 * isotope check box is enabled only when a library is loaded; with no library it keeps its
	 * current state.
	 */
	public void PHAState()
	{
		moss_dwell.setEnabled( false );
		mcs_dwell.setEnabled( false );
		roi_sub_menu.setEnabled(true);
		
		calibrate_sub_menu.setEnabled(true);
		temperature_sub_menu.setEnabled(true);
		roi_check_box.setEnabled(true);
		calibration_check_box.setEnabled(true);
		if( spectrum_mvc.model.getIsotopeLibrary() != null )
			isotope_check_box.setEnabled(true);
		peak_check_box.setEnabled(true);
	}
	
	/**
	 * Mossbauer mode mirrors MCSState, except that the Mossbauer dwell settings are enabled
	 * instead of the MCS ones.
	 */
	public void mossState()
	{
		moss_dwell.setEnabled( true );
		mcs_dwell.setEnabled( false );
		roi_sub_menu.setEnabled(false);
		calibrate_sub_menu.setEnabled(false);
		temperature_sub_menu.setEnabled(false);
		roi_check_box.setEnabled(false);
		calibration_check_box.setEnabled(false);
		isotope_check_box.setEnabled(false);
		peak_check_box.setEnabled(false);
	}
	
	public void toggleROISubMenu( boolean b )
	{
		roi_sub_menu.setEnabled( b );
	}
	
	/**
	 * Changes visibility, not enabled state, matching how the constructor sets it up from
	 * temp_stabilization.
	 */
	public void toggleTemperatureSubMenu( boolean b )
	{
		temperature_sub_menu.setVisible( b );
	}
	
	/**
	 * Ticks the radio item matching the device's current mode, choosing between the UCS20 and the
	 * other constants by device type. Nothing happens when no device is connected or the mode
	 * matches no item. setSelected fires no ActionEvent, so this does not call actions.setMode
	 * back. The ButtonGroup clears the previously ticked item.
	 */
	public void setMode()
	{
		if( spectrum_mvc.actions.isDeviceConnected() )
		{
		
			int mode = spectrum_mvc.actions.getMode();
			
			if( spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.UCS20 )
			{
				if( mode == StateValues.UCS20_PHA_MODE )
				{
					pha_ucs20.setSelected( true );
				}else if( mode == StateValues.UCS20_MCS_INTERNAL )
				{
					mcs_internal.setSelected( true );
				}else if( mode == StateValues.UCS20_MCS_EXTERNAL )
				{
					mcs_external.setSelected( true );
				}else if( mode == StateValues.UCS20_MOSS_INTERNAL )
				{
					moss_internal.setSelected( true );
				}else if( mode == StateValues.UCS20_MOSS_EXTERNAL )
				{
					moss_external.setSelected( true );
				}
			}else{
				
				if( mode == StateValues.PHA_PREAMP )
				{
					pha_preamp.setSelected( true );
				}else if( mode == StateValues.PHA_AMP )
				{
					pha_amp.setSelected( true );
				}else if( mode == StateValues.PHA_DIRECT )
				{
					pha_direct.setSelected( true );
				}else if( mode == StateValues.MCS_INTERNAL )
				{
					mcs_internal.setSelected( true );
				}else if( mode == StateValues.MCS_EXTERNAL )
				{
					mcs_external.setSelected( true );
				}else if( mode == StateValues.MOSS_INTERNAL )
				{
					moss_internal.setSelected( true );
				}else if( mode == StateValues.MOSS_EXTERNAL )
				{
					moss_external.setSelected( true );
				}
				
			}
		}
	}
	
	/**
	 * Same mapping as setMode(), but for a mode supplied by the caller rather than read from the
	 * device. On UCS20 devices it also prints the mode to standard output.
	 */
	public void setMode( int mode )
	{
		if( spectrum_mvc.actions.isDeviceConnected() )
		{
			if( spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.UCS20 )
			{
				System.out.println("*************Set Mode!!! UCS20 Mode = "+mode);
				if( mode == StateValues.UCS20_PHA_MODE )
				{
					pha_ucs20.setSelected( true );
				}else if( mode == StateValues.UCS20_MCS_INTERNAL )
				{
					mcs_internal.setSelected( true );
				}else if( mode == StateValues.UCS20_MCS_EXTERNAL )
				{
					mcs_external.setSelected( true );
				}else if( mode == StateValues.UCS20_MOSS_INTERNAL )
				{
					moss_internal.setSelected( true );
				}else if( mode == StateValues.UCS20_MOSS_EXTERNAL )
				{
					moss_external.setSelected( true );
				}
			}else{
				
				if( mode == StateValues.PHA_PREAMP )
				{
					pha_preamp.setSelected( true );
				}else if( mode == StateValues.PHA_AMP )
				{
					pha_amp.setSelected( true );
				}else if( mode == StateValues.PHA_DIRECT )
				{
					pha_direct.setSelected( true );
				}else if( mode == StateValues.MCS_INTERNAL )
				{
					mcs_internal.setSelected( true );
				}else if( mode == StateValues.MCS_EXTERNAL )
				{
					mcs_external.setSelected( true );
				}else if( mode == StateValues.MOSS_INTERNAL )
				{
					moss_internal.setSelected( true );
				}else if( mode == StateValues.MOSS_EXTERNAL )
				{
					moss_external.setSelected( true );
				}
				
			}
		}
	}
	
	/**
	 * A window showing a saved file has no live device, so multiple runs, the mode items, setups,
	 * voltage, dwell and device reset are disabled, while Save and smoothing stay enabled. The
	 * calibration box is enabled only for a calibrated file, and its tick follows
	 * spectrum_model.isShowingCalibration. The settings toolbar item is both unticked and
	 * disabled.
	 */
	protected void savedSpectrumMenuState()
	{
		multi_run.setEnabled(false);	
		pha_preamp.setEnabled(false);
		pha_amp.setEnabled(false);
		pha_direct.setEnabled(false);
		mcs_internal.setEnabled(false);
		mcs_external.setEnabled(false);
		moss_internal.setEnabled(false);
		moss_external.setEnabled(false);
		
		if( spectrum_mvc.model.isCalibrated() )
		{
			calibration_check_box.setEnabled(true);
		}
		
		if( spectrum_mvc.spectrum_model.isShowingCalibration() )
		{
			calibration_check_box.setSelected( true );
		}else{
			calibration_check_box.setSelected( false );
		}
		
		file_save.setEnabled( true );
		load_setup.setEnabled( false );
		save_setup.setEnabled( false );
		smooth_data.setEnabled( true );
		voltage_settings.setEnabled( false );
		mcs_dwell.setEnabled(false);
		moss_dwell.setEnabled(false);
		reset_device.setEnabled(false);
		settings_toolbar.setEnabled(false);
		settings_toolbar.setSelected(false);
		view_background.setEnabled(false);
		strip.setEnabled(false);
	}
	
	/**
	 * The flag check is needed because the Isotope Subtraction items are null when that menu was
	 * not built.
	 */
	public void isotopeSubtractionSpectrumLoaded()
	{
		if (Main.allow_isotope_subtraction) {
			subtract_isotope.setEnabled(true);
			view_isotope.setEnabled(true);
			view_isotope.setSelected( true );
		}
	}
	
	/**
	 * Called once a background is loaded: the background view is ticked and enabled and stripping
	 * becomes available. The tick fires no ActionEvent, so backgroundView is not called here.
	 */
	public void backgroundSpectrumLoaded()
	{
		view_background.setSelected( true );
		view_background.setEnabled( true );	
		strip.setEnabled(true);
	}
	
	/**
	 * For a JCheckBoxMenuItem, getState returns the same value as isSelected.
	 */
	public void backgroundView()
	{
		spectrum_mvc.actions.toggleBackgroundSpectrum( view_background.getState() );
	}
	
	public void mainSpectrumView()
	{
		spectrum_mvc.actions.toggleMainSpectrum( view_spectrum.getState() );
	}
	
	/**
	 * After stripping, the background can no longer be stripped or shown, so its items are
	 * disabled and unticked.
	 */
	public void spectrumStripped()
	{	
		strip.setEnabled( false );
		view_background.setEnabled( false );	
		view_background.setSelected( false );
	}
	
	/**
	 * Ties the display check box, the editor and the library save item to whether a library is
	 * available.
	 */
	public void isotopeLibraryState( boolean b )
	{
		isotope_check_box.setEnabled( b );
		iso_edit.setEnabled( b );
		iso_library_save.setEnabled(b);
	}
	
	/**
	 * Searches the model's library for the first entry with this name and passes its index to
	 * actions.setIsotopeSelectedState. If the third entry matches, index 2 is sent. Turning an
	 * isotope on also ticks the Display Isotopes box and turns the model's isotope display on;
	 * turning one off leaves the display setting alone. An unknown name changes nothing. The
	 * library must be non-null here.
	 */
	protected void selectIsotope( String isotope_name, boolean state )
	{
		IsotopeData [] iso = spectrum_mvc.model.getIsotopeLibrary();
		int iso_length = iso.length;
		
		for( int i = 0; i < iso_length; i++ )
		{
			if( iso[i].getName().equals( isotope_name ) )
			{
				if( state )
				{
					isotope_check_box.setSelected( true );
					spectrum_mvc.model.setIsotopeDisplayState( true );
				}
				spectrum_mvc.actions.setIsotopeSelectedState( i, state );
				break;
			}
		}
	}
	
	/**
	 * Updates only the tick of the submenu item whose text equals the name; no selection is sent
	 * to actions or the model. loadIsotopeSubMenu must have run first, or isotopes_from_library is
	 * null. The tick is printed before and after the change.
	 */
	public void setIsotopeSelected( String isotope_name, boolean state )
	{
		int iso_size = this.isotopes_from_library.length;
		for( int i = 0; i < iso_size; i++ )
		{
			if( isotopes_from_library[i].getText().equals( isotope_name ) )
			{
				System.out.println( isotopes_from_library[i].getText()+" current selected: "+isotopes_from_library[i].isSelected() );
				isotopes_from_library[i].setSelected( state );
				System.out.println( isotopes_from_library[i].getText()+" current selected: "+isotopes_from_library[i].isSelected() );
				break;
			}
		}
	}
	
	/**
	 * Rebuilds the Isotope Match submenu from the model's current library. removeAll drops the old
	 * items, so the permanent library item and display box are re-added at the top with a new
	 * separator. Each isotope gets a check box titled with its name and ticked from its selected
	 * flag. Clicks go through selectIsotope by name, so with duplicate names the first matching
	 * entry is used. The library must be non-null.
	 */
	public void loadIsotopeSubMenu()
	{
		IsotopeData [] iso = spectrum_mvc.model.getIsotopeLibrary();
		
		isotope_sub_menu.removeAll();
		isotope_sub_menu.add( isotope_library );
		isotope_sub_menu.add( isotope_check_box );
		isotope_sub_menu.add( new JSeparator( JSeparator.HORIZONTAL ) );
		
		int iso_length = iso.length;
		isotopes_from_library = new JCheckBoxMenuItem[ iso_length ];
		for( int i = 0; i < iso_length; i++ )
		{
			isotopes_from_library[i] = new JCheckBoxMenuItem( iso[i].getName() );
			isotopes_from_library[i].setBackground(Color.LIGHT_GRAY);
			isotopes_from_library[i].setSelected( iso[i].selected );
			isotopes_from_library[i].addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e)
				{	
					JCheckBoxMenuItem j = (JCheckBoxMenuItem)e.getSource();
					// getState gives the state after the click, and the item text is the isotope
					// name set above.
					selectIsotope( j.getText(), j.getState() );
					leaveMenuOpen( j ); //Leaves sub menu open after action is performed
				}
			});
			isotope_sub_menu.add( isotopes_from_library[i] );
		}	
	}
	
	/**
	 * Rebuilds the device list from actions.getAllDevices. With one device or none, the submenu
	 * stays empty and disabled, since there is nothing to switch to. With three devices, three
	 * items are added. Clicking one passes that item's text to md_actions.setSpectrumVisible.
	 */
	public void loadDeviceSubMenu()
	{
		this.device_sub_menu.removeAll();
		String [] devices = spectrum_mvc.actions.getAllDevices();
		
		if( devices.length <= 1 )
		{
			device_sub_menu.setEnabled( false );
			return;
		}else{
			device_sub_menu.setEnabled( true );
			available_device = new JMenuItem [ devices.length ];
			for( int i = 0; i < devices.length; i++ )
			{
				this.available_device[i] = new JMenuItem( devices[i] );
				available_device[i].setBackground(Color.LIGHT_GRAY);
				available_device[i].addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent e) 
					{
						JMenuItem m = (JMenuItem)e.getSource();
						String dev = m.getText();
						spectrum_mvc.md_mvc.md_actions.setSpectrumVisible( dev );
					}
				} );
				device_sub_menu.add( available_device[i] );
			}
		}
		
	}
	
	/**
	 * Every type first disables the background, strip and spectrum view items and any Isotope
	 * Subtraction items. UCS30 and PCI_CARD then show the three standard PHA items, and UCS20
	 * shows only its own PHA item. For those three types, setMode ticks the current mode.
	 * CW100_CARD and MINIMCA disable the Mode menu, and MINIMCA also disables Auto Calibrate. Any
	 * other type gets only the first step.
	 */
	public void setDeviceType( int type )
	{
		load_background.setEnabled(false);
		strip.setEnabled(false);
		view_spectrum.setEnabled(false);
		view_background.setEnabled(false);
		
		if( Main.allow_isotope_subtraction )
		{
			load_isotope_subtract.setEnabled( false );
			subtract_isotope.setEnabled( false );
			view_iso_spectrum.setEnabled( false );
			view_isotope.setEnabled( false );
		}
		
		if( type == MCAController.UCS30 )
		{
			setMode();
			device_mode.setEnabled(true);
			pha_ucs20.setVisible(false);
			pha_preamp.setVisible(true);
			pha_amp.setVisible(true);
			pha_direct.setVisible(true);
		}else if( type == MCAController.PCI_CARD )
		{
			setMode();
			device_mode.setEnabled(true);
			pha_ucs20.setVisible(false);
			pha_preamp.setVisible(true);
			pha_amp.setVisible(true);
			pha_direct.setVisible(true);
		}else if( type == MCAController.CW100_CARD )
		{
			device_mode.setEnabled(false);
		}else if( type == MCAController.UCS20 )
		{
			setMode();
			device_mode.setEnabled(true);
			pha_ucs20.setVisible(true);
			pha_preamp.setVisible(false);
			pha_amp.setVisible(false);
			pha_direct.setVisible(false);
		}else if( type == MCAController.MINIMCA )
		{
			device_mode.setEnabled(false);
			auto_cal.setEnabled(false);
		}
	}
	
	public void enableClearROI( boolean b )
	{
		clear_roi.setEnabled( b );
	}
	
	/**
	 * Enables or disables everything that needs a live device, including the whole Settings menu.
	 * When a device is present, it also shows the PHA items that fit its type, as in
	 * setDeviceType. When none is present, the PHA items keep their current visibility.
	 */
	public void setEnableState( boolean device )
	{
		file_save.setEnabled( device );
		load_setup.setEnabled(device);
		save_setup.setEnabled( device );
		smooth_data.setEnabled( device );
		multi_run.setEnabled( device );
		device_mode.setEnabled( device );
		
		if( device )
		{
			if( spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.UCS20 )
			{
				pha_preamp.setVisible( false );
				pha_amp.setVisible(false);
				pha_direct.setVisible(false);
				pha_ucs20.setVisible(true);
			}else{
				pha_preamp.setVisible( true );
				pha_amp.setVisible(true);
				pha_direct.setVisible(true);
				pha_ucs20.setVisible(false);
			}
		}
		
		roi_check_box.setEnabled( device );
		isotope_library.setEnabled( device );
		color_sub_menu_roi_colors.setEnabled( device );
		display_zoom_in.setEnabled( device );
		display_zoom_out.setEnabled( device );
		settings_menu.setEnabled( device );

	}
	
	/**
	 * Despite the parameter name, passing true enables multiple runs, smoothing and Auto
	 * Calibrate. MINIMCA is skipped for Auto Calibrate, so setDeviceType's disabling of it stands.
	 */
	public void setRunAllowedOptions( boolean running )
	{
		multi_run.setEnabled( running );
		smooth_data.setEnabled( running );
		
		int device_type = spectrum_mvc.actions.mca_control.getDeviceType();
		
		if( device_type != MCAController.MINIMCA )
		{
			auto_cal.setEnabled(running);
		}
	}
	
	/**
	 * Sets only the Undo ROI Command item, which Ctrl+Z also triggers.
	 */
	public void toggleUndoROI( boolean b )
	{
		undo_clear_roi.setEnabled( b );
	}
	
	
	
	/**
	 * Swing closes the menus when an item is clicked. Here the item's parent popup is found, and
	 * its invoking JMenu is clicked again with no press delay, so the submenu reopens and more
	 * isotopes can be ticked in one visit. The item must sit in a JPopupMenu invoked by a JMenu,
	 * as the Isotope Match items do.
	 */
	protected void leaveMenuOpen( JCheckBoxMenuItem j )
 	{
 		JPopupMenu popup = (JPopupMenu)j.getParent();
		JMenu invoker = (JMenu)popup.getInvoker();
		invoker.doClick(0);
 	}
	
	
}
