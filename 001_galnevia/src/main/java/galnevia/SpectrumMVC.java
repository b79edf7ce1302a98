/*
 * Ties one spectrum window's controller, state, dialogs, undo stack and GUI together. The live
 * constructors pick and open a device, retrying until processDeviceRequest accepts one or the user
 * cancels, then wait for the HEX load, build the GUI and run postOpen. The file-view constructor
 * builds only the controller and command stack; setModelsAndLaunch must then supply the models and
 * create the GUI. Each constructor bumps the global window counters first, and cancelOpen takes
 * them back.
 */
package galnevia;

import java.awt.Dimension;
import java.io.File;

public class SpectrumMVC
{
	/**
	 * spectrum_type takes one of these two values: LIVE_MODE from the device constructors,
	 * FILE_VIEW_MODE from the file-view one.
	 */
	final static int LIVE_MODE = 1;
	final static int FILE_VIEW_MODE = 2;
	
	ActionControl actions;
	MultiDeviceMVC md_mvc;
	MCAGui gui;
	StateValues model;
	SpectrumModel spectrum_model;
	DialogView dialogs;
	CommandStack commands;
	int spectrum_type;
	/**
	 * Set only by processDeviceRequest when the user cancels a forced open; the constructors check
	 * it to abandon construction.
	 */
	boolean cancel_open = false;
	/* Constructor for live spectrum */
	public SpectrumMVC( boolean open_new, boolean first, Dimension window_size, MultiDeviceMVC mvc )
	{
		Main.active_window_count++;
		Main.total_windows_opened++;
		actions = new ActionControl( this );	
		model = new StateValues( this );
		dialogs = new DialogView( this );
		spectrum_model = new SpectrumModel( this );
		commands = new CommandStack( this );
		md_mvc = mvc;
		spectrum_type = LIVE_MODE;
		String device;
		if( open_new )
		{
			// cancel_open is checked at the top of each pass, so a cancel returned by
			// processDeviceRequest ends the loop on the next pass without another device prompt.
			do
			{
				if( cancel_open )
				{
					cancelOpen();
					return;
				}
				System.out.println( "SpectrumMVC:: new Spectrum()" );
				device = requestDifferentDevice();
			}
			while( !processDeviceRequest( device ) );
		}
		// Polls every 50 ms while the HEX load is flagged; wait releases this object's monitor
		// between polls.
		synchronized( this )
		{
			while( model.loading_hex )
			{
				try{ wait( 50 ); }catch( Exception e ){}
			}

		}
		if( actions.getTemperature() != 1000  )
			model.temp_stabilization = true;
		// The GUI must exist before isotopeLibrary and postOpen, which both reach into gui.menu
		// and the toolbars.
		gui = new MCAGui( actions.getTitle(), this, open_new, window_size );
		isotopeLibrary();
		postOpen();
		ramCheck();
		md_mvc.md_actions.updateDevices();
	}
	/*Constructor for file viewing */
	public SpectrumMVC( MultiDeviceMVC md )
	{
		// Leaves model, spectrum_model, dialogs and gui null; setModelsAndLaunch fills them.
		actions = new ActionControl( this );
		Main.active_window_count++;
		Main.total_windows_opened++;
		md_mvc = md;
		if( md_mvc != null )
			md_mvc.md_model.addFileViewSpectrum();
		commands = new CommandStack( this );
		spectrum_type = FILE_VIEW_MODE;
	}
	
	/* Constructor for opening spectrum based on config file device string */
	public SpectrumMVC( String device, MultiDeviceMVC mvc )
	{
		Main.active_window_count++;
		Main.total_windows_opened++;
		actions = new ActionControl( this );
		model = new StateValues( this );
		dialogs = new DialogView( this );
		spectrum_model = new SpectrumModel( this );
		md_mvc = mvc;
		commands = new CommandStack( this );
		spectrum_type = LIVE_MODE;
		// Unlike the first constructor, the given device is tried before any prompt; only a
		// refusal leads to a selection dialog.
		while( !processDeviceRequest( device ) )
		{
			if( cancel_open )
			{
				cancelOpen();
				return;
			}
			device = requestDifferentDevice();

		}
		synchronized( this )
		{
			while( model.loading_hex  )
			{
				try{ wait( 50 ); }catch( Exception e ){}
			}
		}
		System.out.flush();
		if( actions.getTemperature() != 1000  )
			model.temp_stabilization = true;
		gui = new MCAGui( actions.getTitle(), this, true, null );
		isotopeLibrary();
		postOpen();
		ramCheck();
	}
	
	/**
	 * Finishes a file-view window: stores the models, builds the GUI and restores the saved
	 * settings into the toolbars, leaving the MCS and Mossbauer inputs disabled.
	 */
	public void setModelsAndLaunch( StateValues sv, SpectrumModel sm, String title )
	{
		model = sv;
		dialogs = new DialogView( this );
		spectrum_model = sm;
		gui = new MCAGui( actions.getTitle(), this, false );
		gui.setTitle( title );
		actions.toggleCalibration( sm.isShowingCalibration() );
		actions.updateSpectrum();
		// Loads the library only if the restored state carries none.
		if( model.getIsotopeLibrary() == null )
		{
			File itm;
			if( Main.dev_mode )
					itm = new File( "C:/devel/example_user/MCAX/isotopes.itm" );
			else
				itm = new File( "lib/isotopes.itm" );
			actions.openIsotopeLibrary( itm );
			
		}
		if( model.getIsotopeLibrary() != null )	// the library file may be missing
		{
			gui.menu.isotopeLibraryState( true );
			gui.menu.loadIsotopeSubMenu();
		}
		else
			gui.menu.isotopeLibraryState( false );
		gui.menu.loadDeviceSubMenu();
		// The saved value is doubled for display, so a saved 600 shows as 1200.
		gui.complex_bar.sup_tool.volts.setHighVoltageValue( sm.getSavedHighVoltage().intValue() * 2 );
		gui.complex_bar.sup_tool.gains.setCoarseGain( sm.getSavedCoarseGain().intValue() );
		gui.complex_bar.sup_tool.gains.setFineGain( sm.getSavedFineGain() );
		gui.complex_bar.sup_tool.time.updateLiveTime( sm.getSavedElapsedLiveTime() );
		gui.complex_bar.sup_tool.time.updateRealTime( sm.getSavedElapsedRealTime() );
		gui.complex_bar.sup_tool.mcs.setStartTime( sm.getSavedStartTime() );
		gui.complex_bar.sup_tool.mcs.setDwellInput( sm.getSavedDwellTime() );
		gui.complex_bar.sup_tool.mcs.toggleDwellInput( false );
		gui.complex_bar.sup_tool.moss.setDwellTime( sm.getSavedDwellTime() );
		gui.complex_bar.sup_tool.moss.updatePasses( sm.getSavedElapsedPasses() );
		gui.complex_bar.sup_tool.moss.toggleInputs( false );
		gui.complex_bar.sup_tool.setAddsByMode( sm.getSavedAcquisitionMode() );
		int mode = sm.getSavedAcquisitionMode();
		// MCS and Mossbauer modes turn the PHA indicator off.
		if( mode == StateValues.MCS_EXTERNAL || mode == StateValues.MCS_INTERNAL ||
			mode == StateValues.MOSS_EXTERNAL || mode == StateValues.MOSS_INTERNAL )
			gui.bottom_info.setPHAState( false );
	}
	
	/**
	 * Swaps models into an existing window without rebuilding the GUI, so gui must already be set.
	 */
	public void setModels( StateValues sv, SpectrumModel sm, String title )
	{
		model = sv;
		spectrum_model = sm;
		gui.setTitle( title );
		actions.toggleCalibration( sm.isShowingCalibration() );
		actions.updateSpectrum();
	}
	
	/**
	 * Returns true when the construction loop may stop: for a null device, a device not yet open
	 * (opened here), a forced open, a file-mode choice or any other answer. Returns false to ask
	 * for another device, or after a cancel, which also sets cancel_open.
	 */
	private boolean processDeviceRequest( String device )
	{
		if( device != null )
		{
			if( actions.isDeviceAlreadyOpen( device ) )
			{
				// With no other live spectrums the user may also choose file mode or another
				// device; otherwise only force-open or cancel is offered.
				if( md_mvc == null || md_mvc.md_model.getActiveSpectrums() == 0 )
				{
					int answer = dialogs.selectDifferentDeviceDialog();
					if( answer == DialogView.FORCE_OPEN )
					{
						// Other instances of the device are removed before it is reopened here.
						actions.removeAllInstancesOfDevice( device );
						actions.openDevice( device );
					}
					else if( answer == DialogView.FILE_MODE_OPEN )
						return true;
					else if( answer == DialogView.SELECT_NEW_DEVICE )
						return false;
				}
				else//this will prompt to open the mca regardless of multiple open mca's
				{
					int answer = dialogs.forceOpenOrCancelDialog();
					if( answer == DialogView.FORCE_OPEN )
					{
						actions.removeAllInstancesOfDevice( device );
						actions.openDevice( device );
					}
					else if( answer == DialogView.CANCEL_OPEN )
					{
						cancel_open = true;
						return false;
					}
				}
			}
			else
				actions.openDevice( device );
		}
		return true;
	}
	
	private String requestDifferentDevice()
	{
		String[] devices = actions.getAllDevices();
		return dialogs.deviceSelectionDialog( devices );
	}
	
	private void isotopeLibrary()
	{
		File itm;
		if( Main.dev_mode )
			itm = new File( "C:/devel/example_user/MCAX/isotopes.itm" );
		else
			itm = new File( "lib/isotopes.itm" );
				
		// A missing library file disables the library menu items; the device submenu is loaded
		// only when the file exists.
		if( itm.exists() )
		{
			actions.openIsotopeLibrary( itm );
			gui.menu.isotopeLibraryState( true );
			gui.menu.loadIsotopeSubMenu();
			gui.menu.loadDeviceSubMenu();
		}
		else
			gui.menu.isotopeLibraryState( false );
	}
	
	/**
	 * Warns when a connected device reports inRam() of 0; an unconnected device is skipped.
	 */
	private void ramCheck()
	{
		if( actions.mca_control.isConnected() )
		{
			if( actions.mca_control.inRam() == 0 )
				dialogs.warningDialog( "Failed to load the HEX file.\nSome features may be diabled.\nPlease contact Example Instruments for a solution.",
					"HEX File Error" );
		}
	}
	
	/**
	 * Picks one of three startups: resume a job from a loaded config file, set up a newly
	 * connected MCA from its hardware settings, or disable the controls when neither applies.
	 * Calibration state is set in every case.
	 */
	private void postOpen()
	{
		if( actions.file_control.loadConfigFile() )//job opening (config file accessing)
		{
			actions.updateGUIData();
			actions.launchRunResume();
		}
		else if( actions.mca_control.isConnected() )//opening a new MCA
		{
			//initialize GUI
			gui.complex_bar.sup_tool.volts.setHighVoltageValue( actions.getHighVoltage() );
			gui.complex_bar.sup_tool.volts.setVoltageState( actions.isVoltageOn() );

			gui.mca_panel.updateLLDR( actions.getLLDR() );
			gui.mca_panel.updateULDR( actions.getULDR() );
			gui.complex_bar.sup_tool.gains.setCoarseGain( actions.getCoarseGain() );
			gui.complex_bar.sup_tool.gains.setFineGain( actions.getFineGain() );
			gui.complex_bar.sup_tool.time.setPresetValue( actions.getPresetLiveTime(), "Live" );

			actions.updateGUIData();
			gui.setTitle( actions.getTitle() );
	
			int mode = actions.getMode();
			//initialize the acquisition mode
			if( mode != StateValues.MCS_INTERNAL && mode != StateValues.MCS_EXTERNAL &&
				!actions.isMossbauerMode(mode) )
			{
					actions.setPHAState( mode );
			}
			else if( mode == StateValues.MCS_INTERNAL || mode == StateValues.MCS_EXTERNAL )
			{
				actions.setMCSState();
			}
			else
			{
				actions.setMossbauerState();	
			}
			//finally launch everything looking good here
			actions.launchRunResume();
		}
		else//not connected and not job opening
		{
			gui.complex_bar.setEnableState( false );
			gui.menu.setEnableState( false );
			gui.popup_menu.setPopupEnableState( false );
		}
		actions.setCalibrationState();
	}

	/**
	 * Reverses the counter increments made at the start of the constructor, since the window is
	 * never built.
	 */
	private void cancelOpen()
	{
		Main.active_window_count--;
		Main.total_windows_opened--;
	}
	
	public boolean isOpenCanceled()
	{
		return cancel_open;
	}
}
