/*
 * Acts as the central action dispatcher for one spectrum window of a multichannel analyzer
 * program. Menu, toolbar and key handlers call its methods, which send device commands to an
 * MCAController, file work to a FileControl, run threads to a ThreadControl and printing to a
 * PrintSpectrumControl, then refresh the shared model and GUI reached through the SpectrumMVC.
 * Spectra are long arrays of interleaved pairs: index 2c holds the counts of channel c and index
 * 2c+1 holds the ROI number tagged on that channel, 0 for none. A device must be opened before the
 * device getters and setters are used, since many of them branch on the controller's current
 * device type; in file-view mode several getters fall back to values saved with the spectrum.
 * Analysis helpers (peak search, centroid, FWHM, net counts, calibration fits) read the model's
 * spectrum and push their results to the GUI panels.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JFrame;

public class ActionControl implements Printable{

	/**
	 * Hub shared with the GUI, models, dialogs and the other controllers; every action here reads
	 * or writes state through it.
	 */
	SpectrumMVC spectrum_mvc;
	
	MCAController mca_control;
	FileControl file_control;
	ThreadControl thread_control;
	PrintSpectrumControl print_spectrum_control;
	PrinterJob job;
	
	PageFormat actionPageFormat = null;
	Image page;

	boolean print_preview = false;
	boolean data_report = false;
	
	/**
	 * Spectrum load types
	 */
	final static int NEW_SPECTRUM_MVC = 1;
	final static int SPECTRUM_LOAD = 2;
	final static int BACKGROUND_LOAD = 3;
	
	/**
	 * Used for time format type
	 */
	final static int MCS_TIME = 1;
	final static int SAVE_TIME = 2;
	
	/**
	 * Used for voltage polarity type
	 */
	final static int POSITIVE_POLARITY = 1;
	final static int NEGATIVE_POLARITY = 0;
	
	/**
	 * The four helper controllers are built around the same SpectrumMVC, so they all see the same
	 * model and GUI as this class.
	 */
	public ActionControl(SpectrumMVC mvc){
		spectrum_mvc = mvc;
		file_control = new FileControl(spectrum_mvc);
		mca_control = new MCAController(spectrum_mvc);
		thread_control = new ThreadControl(spectrum_mvc);
		print_spectrum_control = new PrintSpectrumControl(spectrum_mvc);
	}
	
	/************************************************************************************************
	******************* Generic Device Actions *****************************************************
	************************************************************************************************/
	
	/**
	 * Returns a string array of all available open-able devices
	 * @return
	 */
	public String[] getAllDevices(){
		// Builds one list from each enabled device family in a fixed order (UCS30, UCS20, PCI,
		// MiniMCA), skipping families whose flag is off or whose lookup returns null, then marks
		// entries that are listed as in use. For example, 2 UCS30 devices and 1 PCI device give an
		// array of length 3 with the PCI entry at index 2.
		int length = 0;
		int ret_index = 0;
		String ret_string[];
		String[] ucs30 = null;
		String[] ucs20 = null;
		String[] pci = null;
		String[] mini = null;
		if(Main.allow_UCS30){
			ucs30 = spectrum_mvc.model.getUCS30Comm().updateDevices();
		}
		if(Main.allow_UCS20){
			ucs20 = spectrum_mvc.model.getUCS20Comm().updateDevices();
		}
		if(Main.allow_PCI){
			pci = spectrum_mvc.model.getPCIComm().getLocalDevices();
		}
		if(Main.allow_minimca){
			mini = spectrum_mvc.model.getMiniMCAComm().getLocalDevices();
		}
		
		if( ucs30 != null )
			length += ucs30.length;
		if( ucs20 != null )
			length += ucs20.length;
		if( pci != null )
			length += pci.length;
		if( mini != null )
			length += mini.length;
		
		ret_string = new String[length];
		
		// ret_index tracks the next free slot; each later family is copied starting there, and the
		// index then advances by that family's length.
		if(ucs30 != null)
			for(; ret_index < ucs30.length; ret_index++)
				ret_string[ret_index] = ucs30[ret_index];
		
		if(ucs20 != null){
			for(int j = ret_index; j < (ret_index + ucs20.length); j++){
				ret_string[j] = ucs20[j - ret_index];
			}
			ret_index += ucs20.length;
		}
		
		if(pci != null){
			for(int j = ret_index; j < (ret_index + pci.length); j++){
				ret_string[j] = pci[j - ret_index];
			}
			ret_index += pci.length;
		}
		
		if(mini != null){
			for(int j = ret_index; j < (ret_index + mini.length); j++){
				ret_string[j] = mini[j - ret_index];
			}
			ret_index += mini.length;
		}
		
		// A device counts as in use when some usage entry starts with its name. One asterisk is
		// prefixed for each such entry, and openDevice and isDeviceAlreadyOpen strip it again.
		String[] in_use = file_control.getDevicesInUse();
		if(in_use != null){
			for(int j = 0; j < ret_string.length; j++){
				String device = ret_string[j];
				// Dropping the first 10 characters removes the 'PCI Card:' label and the character
				// after it before the name is matched against the usage entries.
				if( device.startsWith("PCI Card:") )
					device = device.substring(10);
				for(int k = 0; k < in_use.length; k++){
					if(in_use[k].startsWith(device)){
						ret_string[j] = "*" + ret_string[j];
					}
				}
			}
		}
		
		return ret_string;
	}
	
	/**
	 * Returns an internally available device
	 * will return UCS30 devices first, if any. Returning null otherwise...
	 * 
	 * @return
	 */ 
	public String getAvailableDevice(){
		// Builds the same UCS30, UCS20, PCI list as getAllDevices, without MiniMCA devices, and
		// returns the first entry that no usage entry starts with, with any PCI label removed.
		// Returns null when every device is in use or none exist.
		String device = null;
		System.out.println("Get Avaliable Devive - Looking!");
		int length = 0;
		int ret_index = 0;
		String ret_string[];
		String[] ucs30 = null;
		String[] ucs20 = null;
		String[] pci = null;

		if(Main.allow_UCS30)
			ucs30 = spectrum_mvc.model.getUCS30Comm().updateDevices();
		if(Main.allow_UCS20)
			ucs20 = spectrum_mvc.model.getUCS20Comm().updateDevices();
		if(Main.allow_PCI)
			pci = spectrum_mvc.model.getPCIComm().getLocalDevices();
		
		if( ucs30 != null )
			length += ucs30.length;
		if( ucs20 != null )
			length += ucs20.length;
		if( pci != null )
			length += pci.length;
		
		ret_string = new String[length];
		
		if(ucs30 != null)
			for(; ret_index < ucs30.length; ret_index++)
				ret_string[ret_index] = ucs30[ret_index];
		
		if(ucs20 != null){
			for(int j = ret_index; j < (ret_index + ucs20.length); j++){
				ret_string[j] = ucs20[j - ret_index];
			}
			ret_index += ucs20.length;
		}
		
		if(pci != null){
			for(int j = ret_index; j < (ret_index + pci.length); j++){
				ret_string[j] = pci[j - ret_index];
			}
		}
		
		System.out.println("*********** getAvailableDevice calling getDevicesInUse");
		String[] in_use = file_control.getDevicesInUse();
		if(in_use == null)
			in_use = new String[]{ "" };	// no usage file: no device in use, as in an empty one
		if(in_use != null){
			// dev_in_use is decided for each device by the inner loop: a matching usage entry sets
			// it true and stops the scan, and each non-matching entry sets it false.
			boolean dev_in_use = true;
			for(int j = 0; j < ret_string.length; j++){
				String d = ret_string[j];
				if( d.startsWith("PCI Card:") ){
					d = d.substring(10);
				}
				for(int k = 0; k < in_use.length; k++){
					if(in_use[k].startsWith(d)){
						dev_in_use = true;
						break;
					}
					dev_in_use = false;
				}
				if(dev_in_use == false)
				{
					// The returned name is the stripped form, so a PCI card comes back without its
					// label.
					return d;
				}
			}
		}
		return device;
	}
	
	/**
	 * Opens up communications with the given device string.
	 * This must be in the exact format to open (ie 'CW100NNNNN'). 
	 * @param device
	 */
	public synchronized boolean openDevice(String device){

		// Marks a hex load as pending. Every branch that finds the firmware already in RAM clears
		// it, the ICSPCI branch clears it in both cases, and a failed open clears it at the end.
		// Synchronized so two opens on this instance cannot interleave their device setup.
		spectrum_mvc.model.loading_hex = true;
		
		boolean successful_open = false;
		// A leading asterisk from getAllDevices marks a device already in use; it is dropped
		// before the type prefix is matched, while open keeps the trimmed input.
		device = device.trim();
		String open = device;
		if(device.startsWith("*")){
			device = device.substring(1);
		}
		
		// Each family needs both its name prefix and its Main.allow flag; with no match,
		// successful_open stays false. After the comm opens, the model's active device and the
		// controller's device type are set before inRam is queried, so the query goes to that
		// device.
		if(device.startsWith("CW100") && Main.allow_PCI){
			if( !spectrum_mvc.model.getPCIComm().openComm(device) )
				successful_open = false;
			else{
				spectrum_mvc.model.setDevice(spectrum_mvc.model.getPCIComm());
				mca_control.setDeviceType(MCAController.CW100_CARD);
				// When inRam returns 0, the hex file is loaded under a progress dialog, and
				// jumpToRam is sent only if that load succeeded.
				int in_ram = mca_control.inRam();
				if( in_ram == 0 ){
					spectrum_mvc.dialogs.ocLoadDialog();
					if( loadHexFile() ){
						mca_control.jumpToRam();
					}
					spectrum_mvc.dialogs.killOCLoadDialog();
				}else{
					spectrum_mvc.model.loading_hex = false;	
				}
				successful_open = true;
			}
		}else if(device.startsWith("ICSPCI") && Main.allow_PCI){
			if( !spectrum_mvc.model.getPCIComm().openComm(device) )
				successful_open = false;
			else{
				spectrum_mvc.model.setDevice(spectrum_mvc.model.getPCIComm());
				mca_control.setDeviceType(MCAController.PCI_CARD);
				int in_ram = mca_control.inRam();
				if( in_ram == 0 ){
					spectrum_mvc.dialogs.ocLoadDialog();
					if( loadHexFile() ){
						mca_control.jumpToRam();
					}
					spectrum_mvc.dialogs.killOCLoadDialog();
					// Only the ICSPCI branch erases the device data after a hex load.
					mca_control.eraseData();
				}else{
					spectrum_mvc.model.loading_hex = false;	
				}
				successful_open = true;
				// ICSPCI then reads the feature flags from the device parameter string through
				// parseParameters.
				spectrum_mvc.model.loading_hex = false;	
				parseParameters(MCAController.PCI_CARD);
			}
		}else if(device.startsWith("UCS30") && Main.allow_UCS30){
			// USB device strings may hold several space-separated words, and only the last word is
			// kept after the family name, so 'UCS30 x 1234' opens as 'UCS30 1234'.
			String[] split = device.split(" ");
			open = "UCS30 " + split[split.length-1];
			if(spectrum_mvc.model.getUCS30Comm().openComm(open) == true){
				spectrum_mvc.model.setDevice(spectrum_mvc.model.getUCS30Comm());
				mca_control.setDeviceType(MCAController.UCS30);
				int in_ram = mca_control.inRam();
				if( in_ram == 0 ){
					spectrum_mvc.dialogs.ocLoadDialog();
					if( loadHexFile() ){
						mca_control.jumpToRam();
					}//close if
					spectrum_mvc.dialogs.killOCLoadDialog();
				}else{
					spectrum_mvc.model.loading_hex = false;	
				}
				parseParameters(MCAController.UCS30);
				// A monitor thread that watches for device loss is started and stored in the
				// model, where closeDevice and both exit paths end its watch.
				DeviceMonitorThread dmt = new DeviceMonitorThread(DeviceMonitorThread.WATCH_FOR_DEVICE_LOSS, spectrum_mvc);
				dmt.start();
				spectrum_mvc.model.monitor_thread = dmt;
				successful_open = true;
			}
		}else if(device.startsWith("UCS20") && Main.allow_UCS20){
			String[] split = device.split(" ");
			open = "UCS20 " + split[split.length-1];
			if(spectrum_mvc.model.getUCS20Comm().openComm(open) == true){
				spectrum_mvc.model.setDevice(spectrum_mvc.model.getUCS20Comm());
				mca_control.setDeviceType(MCAController.UCS20);
				int in_ram = mca_control.inRam();
				if( in_ram == 0 ){
					spectrum_mvc.dialogs.ocLoadDialog();
					if( loadHexFile() ){
						mca_control.jumpToRam();
					}//close if
					spectrum_mvc.dialogs.killOCLoadDialog();
				}else{
					spectrum_mvc.model.loading_hex = false;	
				}
				parseParameters(MCAController.UCS20);
				DeviceMonitorThread dmt = new DeviceMonitorThread(DeviceMonitorThread.WATCH_FOR_DEVICE_LOSS, spectrum_mvc);
				dmt.start();
				spectrum_mvc.model.monitor_thread = dmt;
				successful_open = true;
			}
		}else if(device.startsWith("MiniMCA") && Main.allow_minimca){
			String[] split = device.split(" ");
			open = "MiniMCA " + split[split.length-1];
			if(spectrum_mvc.model.getMiniMCAComm().openComm(open) == true){
				System.out.println("Open " + open + " successful");
				spectrum_mvc.model.setDevice(spectrum_mvc.model.getMiniMCAComm());
				mca_control.setDeviceType(MCAController.MINIMCA);
				int in_ram = mca_control.inRam();
				if( in_ram == 0 ){
					spectrum_mvc.dialogs.ocLoadDialog();
					if( loadHexFile() ){
						mca_control.jumpToRam();
					}//close if
					spectrum_mvc.dialogs.killOCLoadDialog();
				}else{
					System.out.append("Open Failed!");
					spectrum_mvc.model.loading_hex = false;	
				}
				DeviceMonitorThread dmt = new DeviceMonitorThread(DeviceMonitorThread.WATCH_FOR_DEVICE_LOSS, spectrum_mvc);
				dmt.start();
				spectrum_mvc.model.monitor_thread = dmt;
				successful_open = true;
			}
		}
		// On success, the ROI tags already on the device are claimed, the name is recorded, and
		// the device's usage description is added through addInstrumentToUsageFile; closeDevice
		// removes the same description.
		if(successful_open){
			setInitialROI();
			spectrum_mvc.model.setDeviceName(open);
			file_control.addInstrumentToUsageFile(spectrum_mvc.model.getDevice().getUsageDescription());
		}else
			spectrum_mvc.model.loading_hex = false;	// nothing to wait for when the open failed
		return successful_open;
	}
	
	/**
	 * Runs after a successful open: sets the title and enables toolbars and menus. It then either
	 * applies a saved config file or, without one, reads conversion gain, ULDR and mode from the
	 * device to set up the panel, the zoom and the GUI mode. Zoom is set to the full conversion
	 * gain, so the whole spectrum is shown.
	 */
	public void postLaunchOpen(){
		String new_title = getTitle();
		
		spectrum_mvc.gui.setTitle(new_title);
		spectrum_mvc.gui.complex_bar.setEnableState(true);
		spectrum_mvc.gui.menu.setEnableState(true);
		spectrum_mvc.gui.popup_menu.setPopupEnableState(true);
		
		if(!spectrum_mvc.actions.file_control.loadConfigFile()){
			System.out.println("No Config File Found");
			int i = getConversionGain();
			System.out.println("Conversion Gain = " + i);
			spectrum_mvc.gui.mca_panel.updateConversionGain(i);
			spectrum_mvc.model.setCurrentConversionGain(i);
			spectrum_mvc.model.setZoomLevel(spectrum_mvc.model.getCurrentConversionGain());
			spectrum_mvc.gui.mca_panel.updateULDR(getULDR());
			int mode = getMode();
			if( (mode == StateValues.MCS_INTERNAL) || (mode == StateValues.MCS_EXTERNAL) ){
				setMCSState();
			}else if( isMossbauerMode(mode) ){
				setMossbauerState();
			}else{
				setPHAState(mode);
			}
			spectrum_mvc.gui.menu.setMode(mode);
		}else
			System.out.println("Config File loaded");
	
		// The spectrum is read only after the conversion gain is known, because updateSpectrum
		// reads that many channels.
		updateSpectrum();
		
		// Any temperature reading other than 1000 turns on temperature stabilization and its
		// submenu; a reading of 1000 leaves them unchanged.
		if( mca_control.getTemperature() != 1000 ){
			spectrum_mvc.model.temp_stabilization = true;
			spectrum_mvc.gui.menu.toggleTemperatureSubMenu(true);
		}
	}
	
	/**
	 * Closes the device, drops the cached serial number so getSerialNumber asks again, and
	 * disables every control that needs a device.
	 */
	public void postLaunchDeviceLoss(){
		closeDevice();
		spectrum_mvc.model.setSerialNumber(null);
		spectrum_mvc.gui.complex_bar.setEnableState(false);
		spectrum_mvc.gui.menu.setEnableState(false);
		spectrum_mvc.gui.popup_menu.setPopupEnableState(false);
	}
	
	/**
	 * A new window opens only when more than one device exists, reusing this window's size and the
	 * shared multi-device MVC; with one device or none, a warning is shown instead.
	 */
	public void selectDifferentDevice(){
		String[] devices = getAllDevices();
		if(devices.length > 1){
			Dimension window_size = spectrum_mvc.gui.getSize();
			new SpectrumMVC(true, false, window_size, spectrum_mvc.md_mvc);
		}else if(devices.length == 1){
			spectrum_mvc.dialogs.warningDialog("Only one device ("+ devices[0] + ") present", "Unable to Select New Device");
		}else if(devices.length < 1){
			spectrum_mvc.dialogs.warningDialog("No devices detected", "Error");
		}
		return;
	}
	
	/**
	 * This will queue up the appropriate commands to restore the device back to 
	 * 'factory' defaults.
	 */
	public void restoreFactoryDefaults(){
		// Each setter both sends its value and updates its toolbar. Voltage is switched off before
		// its value is set to 0. On a UCS20, setULDR sends the ULDR of 1023 as 245 and setLLDR
		// sends the LLDR of 100 as 25. The three preset setters each receive 0, so none of them
		// resets the others.
		setCoarseGain(0);
		setFineGain(1);
		toggleHighVoltage(false);
		setHighVoltage(0); //0V
		setPresetRealTime(0);
		setPresetLiveTime(0);
		setPresetIntegral(0,0);
		setPresetPasses(0);
		setULDR(1023);
		setLLDR(100);
		setMode(StateValues.PHA_PREAMP);
		setDwellIndex(1, true);
		setVoltagePolarity(POSITIVE_POLARITY);
		setInputVoltagePolarity(POSITIVE_POLARITY);
		spectrum_mvc.spectrum_model.restoreFactoryROIColors();
		updateToolBars();
	}
	
	/**
	 * Closes the currently open device. 
	 */
	public void closeDevice(){
		// The usage description is read first, while the device is still set. The monitor watch
		// ends, and auto-calibration stops, before the controller closes the device.
		String device = spectrum_mvc.model.getDevice().getUsageDescription();
		if( spectrum_mvc.model.monitor_thread != null)
			spectrum_mvc.model.monitor_thread.endWatch();
		file_control.removeInstrumentFromUsageFile(device);
		stopAutoCalibrate(); //makes sure auto-calibration is not running
		mca_control.closeDevice();
	}
	
	/**
	 * Exits the application, closing the open device and this window.
	 * 
	 */
	public void exitApplication()
	{
		// A file-view window that belongs to a multi-device window is first removed from that
		// window's list.
		if(spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE && spectrum_mvc.md_mvc != null){ //is MCA FileViewer
			spectrum_mvc.md_mvc.md_model.removeFileViewSpectrum();
		}
		// Device shutdown: an active run is stopped only if the user agrees, and the high voltage
		// is switched off only if the user agrees. Then the config file is written and the device
		// is closed. Any exception is only printed, and the window is still disposed.
		if(spectrum_mvc.model.device != null ){
			try{
				if(isRunning() == true){
					if(spectrum_mvc.dialogs.haltActiveRun() == true)
						stopRun();
				}
				if(isVoltageOn() == true)
				{
					if(spectrum_mvc.dialogs.turnOffVoltageDialog() == true)
						toggleHighVoltage(false);
				}
				file_control.writeConfigFile();
				
				closeDevice();
				
				
			}catch(Exception e){
				System.out.println("Exit Application Exception: " + e.getMessage());
			}
		}
		if(spectrum_mvc.model.monitor_thread != null)
			spectrum_mvc.model.monitor_thread.endWatch();
		if( spectrum_mvc.gui != null)
		{
			spectrum_mvc.gui.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			spectrum_mvc.gui.dispose();
		}
		// The shared window count decides when the program exits: only the last window to close
		// calls System.exit.
		Main.active_window_count--;
		if(spectrum_mvc.md_mvc != null){
			spectrum_mvc.md_mvc.md_model.removeDevice(spectrum_mvc.model.getDeviceName());
		}
		if(Main.active_window_count == 0){
			System.exit(0);
		}
	}
	
	/**
	 * Same as exitApplication without the high voltage prompt.
	 */
	public void exitApplicationNoDialogs(){
		// Matches exitApplication except that the file-view cleanup and the high-voltage prompt
		// are skipped; the halt-run prompt is still shown.
		if(spectrum_mvc.model.device != null ){
			try{
				if(isRunning() == true){
					if(spectrum_mvc.dialogs.haltActiveRun() == true)
						stopRun();
				}
				file_control.writeConfigFile();
				
				closeDevice();
				
				
			}catch(Exception e){
				System.out.println("Exit Application Exception: " + e.getMessage());
			}
		}
		if(spectrum_mvc.model.monitor_thread != null)
			spectrum_mvc.model.monitor_thread.endWatch();
		if( spectrum_mvc.gui != null)
		{
			spectrum_mvc.gui.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			spectrum_mvc.gui.dispose();
		}
		Main.active_window_count--;
		if(spectrum_mvc.md_mvc != null){
			spectrum_mvc.md_mvc.md_model.removeDevice(spectrum_mvc.model.getDeviceName());
		}
		if(Main.active_window_count == 0){
			System.exit(0);
		}
	}
	
	/**
	 * The mode suffix is added only for UCS30, PCI and UCS20 devices. UCS20 numbers its modes
	 * differently, so it has its own comparison list. With no device, the title stays 'No Device
	 * Connected', still followed by the fixed suffix.
	 */
	public String getTitle(){
		String title = "No Device Connected";
		boolean read_type = false;
		int sn = getSerialNumber();
		int device = mca_control.getDeviceType();
		if( device == MCAController.UCS30 ){
			title = "UCS30 - SN: " + sn;
			read_type = true;
		}else if( device == MCAController.PCI_CARD ){
			title = "PCI Card - SN: " + sn;
			read_type = true;
		}else if( device == MCAController.CW100_CARD ){
			title = "CareWise PCI Card - SN: " + sn;
		}else if( device == MCAController.UCS20 ){
			title = "UCS20 - SN: " + sn;
			read_type = true;
		}else if( device == MCAController.MINIMCA ){
			title = "MiniMCA - SN: " + sn;
		}
		
		if(read_type){
			int mode = getMode();
			if( device == MCAController.UCS20 ){
				if( mode == StateValues.UCS20_PHA_MODE )
					title += " - PHA";
				else if( mode == StateValues.UCS20_MCS_INTERNAL )
					title += " - MCS Internal";
				else if( mode == StateValues.UCS20_MCS_EXTERNAL )
					title += " - MCS External";
				else if( mode == StateValues.UCS20_MOSS_INTERNAL )
					title += " - Mossbauer Internal";
				else if( mode == StateValues.UCS20_MOSS_EXTERNAL )
					title += " - Mossbauer External";
			}else{
				if( mode == StateValues.PHA_PREAMP )
					title += " - PHA PreAmp In";
				else if( mode == StateValues.MCS_INTERNAL )
					title += " - MCS Internal";
				else if( mode == StateValues.MCS_EXTERNAL )
					title += " - MCS External";
				else if( mode == StateValues.PHA_AMP )
					title += " - PHA Amp In";
				else if( mode == StateValues.PHA_DIRECT )
					title += " - PHA Direct In";
				else if( mode == StateValues.MOSS_INTERNAL )
					title += " - Mossbauer Internal";
				else if( mode == StateValues.MOSS_EXTERNAL )
					title += " - Mossbauer External";
			}
		}
		return title + " " + " - version 1.1.07 USB";
	}
	
	/**
	 * The serial number is cached in the model. A UCS20 reads it from its open USB device; other
	 * devices take the third space-separated word of the parameter string. A string with fewer
	 * than three words caches -1. A parse error or a null parameter string returns -1 without
	 * caching, so the next call asks again.
	 */
	public int getSerialNumber(){
		Integer sn = spectrum_mvc.model.getSerialNumber();
		if( spectrum_mvc.model.getSerialNumber() != null ){
			return sn;
		}
		sn = -1;
		
		if( (mca_control != null) && (mca_control.getDeviceType() == MCAController.UCS20) ){
			sn = ((UCS20Comm)spectrum_mvc.model.getDevice()).ucs20_comm.getOpenDevice().getSerialNumber();
			spectrum_mvc.model.setSerialNumber(sn);
			return sn;
		}
			
		String parms = mca_control.getParm();
		if(parms != null){
			try{
				String[] split = parms.split(" ");
				if( split.length >= 3 )
					sn = new Integer(split[2]);
				spectrum_mvc.model.setSerialNumber(sn);
			}catch(Exception e){
				return -1;
			}
		}
		return sn;
	}
	
	/************************************************************************************************
	************************* Conversions and Value Changers **********************************************
	************************************************************************************************/
	
	/**
	 * Converts the incoming byte value to the fine gain multiplier for the PHA acquisition mode. 
	 * @param value
	 * @return
	 */
	public double calculateFineGainValue(int value){
		// Maps the device's fine-gain byte to a multiplier that starts at 1; for example, 128
		// gives 128 × 0.005859375 + 1 = 1.75.
		double d = 0.005859375; // 150/256 * .01
		d = d * value + 1;
		return d;
	}
	
	/**
	 * Converts the incoming fine gain multiplier value to the byte value 
	 * necessary to work with the device 
	 * @param value
	 * @return
	 */
	public int calculateFineGainForDevice(double value){
		double d = 0.005859375; // 150/256 * .01
		// Works the other way, subtracting 0.99 and truncating: 1.75 gives 0.76 / 0.005859375 =
		// 129.7, so 129, and a multiplier of 1.0 gives 1.
		int i = (int)((value - 0.99)/ d);
		return i;
	}
	
	/**
	 * Returns string array of y-axis labels from the model.
	 * @return
	 */
	public String[] getYAxisLabels(){
		return spectrum_mvc.model.yAxisLabels();
	}
	
	/************************************************************************************************
	*********************** ROI and Peak Determination Methods *****************************************
	************************************************************************************************/
	
	public void newCalibration(int size){
		// Clears both the integer and the double calibration points before the dialog starts
		// collecting size points from point 1.
		spectrum_mvc.model.clearCalPoints();
		spectrum_mvc.model.clearDoubleCalPoints();
		spectrum_mvc.dialogs.calibratePoints(1, size, null);
	}
	
	/**
	 * Returns the channel of the farthest peak, searching down from the end of the spectrum, or -1
	 * @return
	 */
	public int getFarPeak(long[] cut, int back){
		// Scans downward from high channels, one channel per step (array step 2), summing a
		// 20-channel window around each channel with getCounts. The largest window sum over 80
		// becomes the candidate, and as soon as a sum falls below 85% of that maximum, the
		// candidate's channel is returned. back moves the start down: the scan begins at channel
		// length/2 − 10 − back. Returns -1 when the scan reaches the bottom first.
		int minC = 0;
		int maxC = 10 + back;
		int cutDist = 10;
		int maxChannel = -1;
		double peak_fall = .85; //Fraction of the max value
		long max_value = -1;
		
		if( cut == null )
			cut = spectrum_mvc.model.getSpectrum();
		for(int i = (cut.length - (maxC * 2)); i >= minC; i -= 2){
			// Stops once index i drops below 10, that is, below channel 5, so windows near channel
			// 0 are never scored.
			if( (i - cutDist) < 0 )
				return -1;
			long current_value = getCounts((i - (2 * cutDist)),(i + (2 * cutDist)), cut);
			
			if( (current_value > max_value) && (current_value > 80) ){
				max_value = current_value;
				maxChannel = i/2;
			}
			// Until a maximum has been found, max_value is -1, so this test cannot pass.
			if( current_value < (max_value * peak_fall) ){
				return maxChannel;
			}
		}
		
		return -1;
	}
	
	/**
	 * Mirrors getFarPeak: walking down from channel length/2 − 10 − start_channel, it tracks the
	 * smallest 20-channel window sum and returns that channel once a later sum exceeds the minimum
	 * by 15%. Returns -1 if the bottom is reached. When the minimum is 0, any positive sum ends
	 * the search.
	 */
	public int findLocalMin(long[] cut, int start_channel){
		int maxC = 10 + start_channel;
		int min_channel = -1;
		int cutDist = 10;
		long minValue = -1;
		double min_rise = 1.15; //Factor over the min value
		
		if( cut == null )
			cut = spectrum_mvc.model.getSpectrum();
		for(int i = (cut.length - (maxC * 2)); i >= 0; i -= 2){
			long current_value = getCounts((i - (2 * cutDist)),(i + (2 * cutDist)), cut);
			
			if( minValue == -1 ){
				minValue = current_value;
				min_channel = i/2;
			}else if( minValue > current_value){
				minValue = current_value;
				min_channel = i/2;
			}
			
			if( current_value > (minValue * min_rise) ){
				return min_channel;
			}
		}

		return -1;
	}
	
	/**
	 * Alternates getFarPeak and findLocalMin to walk down the spectrum peak by peak, each search
	 * starting just below where the last one stopped. For each peak, the raw count at its channel
	 * is taken as a percentage of log10(2^24). A peak replaces the kept one only if its count is
	 * larger and its percentage beats the kept one's by more than 10 points. The loop ends when
	 * either search returns -1, and the kept channel (or -1) is returned.
	 */
	protected int getCS137Peak(){
		int far_channel = -1;
		int back = 0;
		int peak_channel = -1;
		long peak = -1;
		double current_peak_percent = 0.0;
		double max_log = Math.log10(Math.pow(2,24));
		long[] spectrum_data = spectrum_mvc.model.getSpectrum();
		
		do{
			far_channel = spectrum_mvc.actions.getFarPeak(spectrum_data, back);
			if( far_channel != -1 ){
				// back counts channels down from the top: with 1024 channels and a peak at channel
				// 600, back is 423, so the next search starts at channel 1024 − 10 − 423 = 591.
				back = ((spectrum_data.length/2) - 1) - far_channel;
				// 1000 counts give log10(1000) / 7.22 ≈ 41.5 percent.
				double percent = (Math.log10(spectrum_data[far_channel * 2])/max_log) * 100;
				if( (peak < spectrum_data[far_channel * 2]) && ((percent-10) > current_peak_percent) ){
						peak = spectrum_data[far_channel * 2];
						peak_channel = far_channel;
						current_peak_percent = percent;
				}
				far_channel = spectrum_mvc.actions.findLocalMin(spectrum_data, back);
			}
			if( far_channel != -1 ){
				back = ((spectrum_data.length/2) - 1) - far_channel;
			}
		}while(far_channel != -1);
		return peak_channel;
	}
	
	/**
	 * Returns the sum of counts within the channel range. 
	 * @param start
	 * @param end
	 * @return
	 */
	protected long getCounts(int start, int end, long[] cut){
		
		// start and end are array indices, not channels; only the even (count) entries are summed,
		// and end is exclusive. A negative start is raised to 0, and an end past the last channel
		// is cut to conversion gain × 2, so with gain 1024 an end of 2060 becomes 2048.
		long total = 0;
		
		if( start < 0 )
			start = 0;
		if( (end/2) > (spectrum_mvc.model.getCurrentConversionGain() - 1))
			end = spectrum_mvc.model.getCurrentConversionGain() * 2;	// the end of the data
		
		for(int i = start; i < end; i+=2){
			total += cut[i];
		}
		return total;
	}
	
	/**
	 * Sums every count entry (even indices) of the model spectrum, skipping the ROI tags.
	 */
	public long totalCounts(){
		long total = 0;
		long[] spectrum = spectrum_mvc.model.getSpectrum();
		for(int i = 0; i < spectrum.length; i+=2){
			total += spectrum[i];
		}
		return total;
	}
	
	/**
	 * Truncates, and never rounds, the Double.toString form to size digits after the decimal
	 * point: 3.14159 with size 2 gives '3.14'. A string with fewer decimals is returned whole.
	 */
	public String trimDouble(double d, int size){
		String s = Double.toString(d);
		int dot = s.indexOf(".");
		if( ((dot + 1 + size) > s.length()) )
			return s;
		s= s.substring(0,dot + 1 + size);
		return s;
	}
	
	public static String trimToSignificantDigits(double d, int sig_digits){
		String s = Double.toString(d);
		int dot = s.indexOf(".");
		int first_digit = 0;
		while( s.charAt(first_digit) == '0' ){
			first_digit++;
		}
		return s;
	}
	
	/**
	 * Keeps about number_of_digits digits. When the integer part already has that many or more,
	 * only the integer part is kept (12345.678 with 3 gives '12345'). A value starting with 0
	 * keeps one extra character for that zero (0.123456 with 3 gives '0.123'). Otherwise 12.3456
	 * with 4 gives '12.34', and strings that are already short enough are returned unchanged.
	 */
	public static String trimDoubleToSize(double d, int number_of_digits){
		String s = Double.toString(d);
		int dot = s.indexOf(".");
		int sub_string = number_of_digits - dot;
		
		if( dot >= number_of_digits ){
			s= s.substring(0,dot);
		}else if( ((dot + sub_string + 2) < s.length()) && s.startsWith("0") ){
			s= s.substring(0,dot + sub_string + 2);
		}else if( (dot + sub_string + 1) < s.length() ){
			s= s.substring(0,dot + sub_string + 1);	
		}
		
		return s;
	}
	
	/**
	 * Short family name of the current device type; 'No Device' for any other type value.
	 */
	public String getDeviceString(){
		String device = "No Device";
		int dev = mca_control.getDeviceType();
		if(dev == MCAController.UCS30)
			device = "UCS30";
		else if(dev == MCAController.PCI_CARD)
			device = "ICSPCI";
		else if(dev == MCAController.CW100_CARD)
			device = "CW100";
		else if(dev == MCAController.UCS20)
			device = "UCS20";
		else if(dev == MCAController.MINIMCA)
			device = "MiniMCA";
		return device;
	}
	
	/**
	 * Only a UCS30 is checked against its communication state; every other type, including no
	 * device, reports connected.
	 */
	public boolean isDeviceConnected(){
		boolean b;
		if( mca_control.getDeviceType() == MCAController.UCS30 ){
			/**
			 * Checks whether the UCS30 communication is still open
			 */
			b = spectrum_mvc.model.ucs30.isCommOpen();
			if(b == true)
				return true;
			else
				return false;
		}else{
			/**
			 * Other devices are assumed to be connected
			 */
			return true;
		}
	}
	
	/**
	 * Returns true if the named device is on the usage file
	 * @param device
	 * @return
	 */
	public boolean isDeviceAlreadyOpen(String device){
		// The name is reduced to its first and last words before the asterisk is stripped ('*UCS30
		// x 1234' becomes 'UCS30 1234'), then matched by substring against each usage entry. A
		// null usage list means the device is not open.
		String[] open_device = file_control.getDevicesInUse();
		String[] split = device.split(" ");
		device = split[0] + " " + split[split.length-1];
		
		if(device.startsWith("*"))
			device = device.substring(1);
		
		if(open_device == null)
			return false;
		for(String dev : open_device){
			if(dev.contains(device)){
				return true;
			}
		}
		return false;
	}
	
	/************************************************************************************************
	*********************** GUI Methods  **************************************************************
	************************************************************************************************/
	
	/**
	 * Sets the GUI to its specific state
	 */
	public void setMCSState(){
		// Used by setMode and postLaunchOpen for both MCS modes: gains, isotope display, ROI
		// input, calibration, peaks and the ROI view are all switched off.
		spectrum_mvc.gui.bottom_info.setPHAState(false);
		spectrum_mvc.gui.menu.MCSState();
		spectrum_mvc.gui.complex_bar.sup_tool.updateAdds();
		spectrum_mvc.gui.complex_bar.sup_tool.gains.setEnableState(false);
		spectrum_mvc.gui.complex_bar.top_tool.setPHAMode(false);
		spectrum_mvc.model.setIsotopeDisplayState(false);
		toggleROIInput(false);
		toggleCalibration(false);
		togglePeakView(false);
		toggleROIView(false);
	}
	
	/**
	 * Sets the GUI to its specific state for Mossbauer
	 */
	public void setMossbauerState(){
		// Makes the same GUI changes as setMCSState except for the menu state.
		spectrum_mvc.gui.bottom_info.setPHAState(false);
		spectrum_mvc.gui.menu.mossState();
		spectrum_mvc.gui.complex_bar.sup_tool.updateAdds();
		spectrum_mvc.gui.complex_bar.sup_tool.gains.setEnableState(false);
		spectrum_mvc.gui.complex_bar.top_tool.setPHAMode(false);
		spectrum_mvc.model.setIsotopeDisplayState(false);
		toggleROIInput(false);
		toggleCalibration(false);
		togglePeakView(false);
		toggleROIView(false);
	}
	
	/**
	 * Sets the GUI to its specific state for the PHA modes
	 */
	public void setPHAState(int mode){
		// Turns PHA displays, ROI input and the ROI view back on, and restores the calibration
		// display to the spectrum model's setting. Gain controls stay disabled only for direct
		// input.
		spectrum_mvc.gui.bottom_info.setPHAState(true);
		spectrum_mvc.gui.menu.PHAState();
		spectrum_mvc.gui.complex_bar.sup_tool.updateAdds();
		spectrum_mvc.gui.complex_bar.top_tool.setPHAMode(true);
		spectrum_mvc.model.setIsotopeDisplayState(true);
		toggleROIInput(true);
		toggleROIView(true);
		toggleROIInput(true);
		toggleCalibration(spectrum_mvc.spectrum_model.isShowingCalibration());
		if( mode == StateValues.PHA_DIRECT ) //PHA Direct In
			spectrum_mvc.gui.complex_bar.sup_tool.gains.setEnableState(false);
		else
			spectrum_mvc.gui.complex_bar.sup_tool.gains.setEnableState(true);
	}
	
	/**
	 * True only for the three PHA constants, and the isMossbauerMode check also excludes a PHA
	 * constant above 2 on a UCS20.
	 */
	public boolean isPHAMode(){
		int mode = spectrum_mvc.model.getDeviceMode();
		if( ((mode == StateValues.PHA_AMP)
				|| (mode == StateValues.PHA_DIRECT)
				|| (mode == StateValues.PHA_PREAMP)) && !isMossbauerMode(mode) ){
			return true;
		}else{
			return false;
		}
	}
	
	// a UCS-20 takes modes 3 and 4 for Mossbauer, a UCS-30 modes 5 and 6
	public boolean isMossbauerMode(int mode){
		return (mode == StateValues.MOSS_INTERNAL) || (mode == StateValues.MOSS_EXTERNAL) || ((mode > 2) && (mca_control.getDeviceType() == MCAController.UCS20));
	}
	
	// the UCS-30 number of a mode: a UCS-20's Mossbauer modes 3 and 4 are 5 and 6
	public int toUCS30Mode(int mode){
		return (isMossbauerMode(mode) && (mode < 5)) ? mode + 2 : mode;
	}
	
	/**
	 * Returns the current time formatted by the given format type.
	 * @return
	 */
	public String getTime(int format_type){
		// Formats the current time with a pattern chosen by format_type: MCS_TIME includes
		// milliseconds, SAVE_TIME spells out the month, and any other value uses the default
		// pattern.
		String time = null;
		
		SimpleDateFormat formatter;
		Calendar now = Calendar.getInstance();
		if(format_type == MCS_TIME){
			formatter = new SimpleDateFormat("hh:mm:ss:SSS a - MMM dd, yyyy"); 
		}else if(format_type == SAVE_TIME){
			formatter = new SimpleDateFormat("MMMM dd, yyyy, hh:mm:ss");
		}else{
			formatter = new SimpleDateFormat("hh:mm:ss a - MMM dd, yyyy"); 
		}
		
		time = formatter.format(now.getTime());

		return time;
	}
	
	/**
	 * Returns the current time offset by the given hours, formatted by the given format type.
	 * @return
	 */
	public String getTime(int format_type, long hours){
		// Same as getTime(int) but shifted by hours × 3,600,000 ms, so -2 gives the time two hours
		// ago. Here MCS_TIME has no milliseconds and matches the default pattern.
		String time = null;
		
		SimpleDateFormat formatter;
		Calendar now = Calendar.getInstance();
		long ms_time = (now.getTimeInMillis() + (hours * 3600000));
		now.setTimeInMillis(ms_time);
		if(format_type == MCS_TIME){
			formatter = new SimpleDateFormat("hh:mm:ss a - MMM dd, yyyy"); 
		}else if(format_type == SAVE_TIME){
			formatter = new SimpleDateFormat("MMMM dd, yyyy, hh:mm:ss");
		}else{
			formatter = new SimpleDateFormat("hh:mm:ss a - MMM dd, yyyy"); 
		}
		time = formatter.format(now.getTime());
		return time;
	}
	
	/**
	 * Updates the model/menu with the indicated isotope's state.
	 * @param iso_index
	 * @param state
	 */
	public void setIsotopeSelectedState(int iso_index, boolean state){
		// The model returns a string or null; only a non-null result updates the menu check, and
		// the panel repaints either way.
		String s = spectrum_mvc.model.setIsotopeSelectedState( iso_index, state);
		if(s != null){
			spectrum_mvc.gui.menu.setIsotopeSelected(s, state);
		}
		spectrum_mvc.gui.mca_panel.requestRepaint();
	}
	
	/**
	 * Removes the isotope at the given index from the current isotope library.
	 * @param iso_index
	 */
	public void deleteIsotope(int iso_index){
		// Copies the library into an array one shorter, skipping iso_index and shifting later
		// entries down: deleting index 1 of [A,B,C,D] gives [A,C,D]. iso_index must lie within the
		// library. The isotope submenu is rebuilt from the new library.
		IsotopeData[] iso = spectrum_mvc.model.getIsotopeLibrary();
		int iso_count = iso.length;
		
		IsotopeData[] new_iso = new IsotopeData[iso_count - 1];
		
		for(int i = 0; i < iso_count; i++){
			if(i != iso_index){
				if( i < iso_index )
					new_iso[i] = iso[i];
				else if( i > iso_index )
					new_iso[i-1] = iso[i];
			}
		}
		
		spectrum_mvc.model.setIsotopeLibrary(new_iso);
		spectrum_mvc.gui.menu.loadIsotopeSubMenu();
	}
	
	/**
	 * Adds the passed in isotope to the end of the current isotope library. 
	 * @param new_isotope
	 */
	public void addIsotope(IsotopeData new_isotope){
		// Appends by copying into an array one longer, then rebuilds the submenu.
		IsotopeData[] old_isotope_library = spectrum_mvc.model.getIsotopeLibrary();
		int old_library_size = old_isotope_library.length;
		IsotopeData[] new_isotope_library = new IsotopeData[old_library_size + 1];
		for(int i = 0; i < old_library_size; i++){
			new_isotope_library[i] = old_isotope_library[i];
		}
		new_isotope_library[old_library_size] = new_isotope;
		spectrum_mvc.model.setIsotopeLibrary(new_isotope_library);
		spectrum_mvc.gui.menu.loadIsotopeSubMenu();
	}
	
	/**
	 * When a device is open and already acquiring, startRun is called so this window's run
	 * handling starts.
	 */
	public void launchRunResume(){
		if(mca_control.getDeviceType() != MCAController.NO_DEVICE)
		{
			if(isAcquiring()){
				startRun();
			}
		}
		return;
	}
	
	/**
	 * Clears device data, redraws, restores the default bold font and clears the start times. Live
	 * time, real time and dead time are zeroed only when no saved spectrum is shown.
	 */
	public void erase(){
		mca_control.eraseData();
		updateSpectrum();
		spectrum_mvc.gui.mca_panel.clearSpectrum();
		spectrum_mvc.gui.bottom_info.setFonts(new Font("Dialog", Font.BOLD, 12));
		spectrum_mvc.spectrum_model.setStartTime(null);
		spectrum_mvc.gui.complex_bar.sup_tool.mcs.setStartTime("");
		if(spectrum_mvc.model.getSavedSpectrumState() == false){
			spectrum_mvc.gui.complex_bar.sup_tool.time.updateLiveTime(0);
			spectrum_mvc.gui.complex_bar.sup_tool.time.updateRealTime(0);
			spectrum_mvc.model.clearDeadTime();
			calculateDeadTime( 0, 0 );
		}
		postChannelInfo();
		spectrum_mvc.gui.bottom_info.resetFontSizeOnClear();
	}
	
	/**
	 * Same as erase, but only after the user confirms, and without the final font-size reset.
	 */
	public void eraseConfirm(){
		if( spectrum_mvc.dialogs.clearData() == false )
			return;
		mca_control.eraseData();
		updateSpectrum();
		spectrum_mvc.gui.mca_panel.clearSpectrum();
		spectrum_mvc.gui.bottom_info.setFonts(new Font("Dialog", Font.BOLD, 12));
		spectrum_mvc.spectrum_model.setStartTime(null);
		spectrum_mvc.gui.complex_bar.sup_tool.mcs.setStartTime("");
		if(spectrum_mvc.model.getSavedSpectrumState() == false){
			spectrum_mvc.gui.complex_bar.sup_tool.time.updateLiveTime(0);
			spectrum_mvc.gui.complex_bar.sup_tool.time.updateRealTime(0);
			spectrum_mvc.model.clearDeadTime();
			calculateDeadTime( 0, 0 );
		}
		postChannelInfo();
	}
	
	public void adjustPixelSize(int i){
		spectrum_mvc.model.setPixelSize(i);
		spectrum_mvc.gui.mca_panel.requestRepaint();
	}
	
	public void toggleSupplementalToolBar(boolean b){
		spectrum_mvc.gui.toggleSupplementalToolBar( b );
	}
	
	/**
	 * Applies one ROI-input state to the toolbar, menu, popup, bottom panel and model together.
	 */
	public void toggleROIInput(boolean b){
		spectrum_mvc.gui.complex_bar.top_tool.toggleROI(b);
		spectrum_mvc.gui.menu.toggleROISubMenu(b);
		spectrum_mvc.gui.popup_menu.toggleROIState(b);
		spectrum_mvc.gui.bottom_info.toggleROI(b);
		spectrum_mvc.gui.mca_panel.requestRepaint();
		spectrum_mvc.model.setROIState(b);
	}
	
	/**
	 * Turning the view on reposts the channel info; turning it off clears the ROI figures.
	 */
	public void toggleROIView(boolean b){
		spectrum_mvc.spectrum_model.toggleROIView(b);
		spectrum_mvc.gui.mca_panel.requestRepaint();
		if(b){
			postChannelInfo();
		}else
			spectrum_mvc.gui.bottom_info.clearROIData();
	}
	
	public void toggleBackgroundSpectrum( boolean view_state ){
		spectrum_mvc.model.setShowBackgroundState( view_state );
		postChannelInfo();
		spectrum_mvc.gui.mca_panel.requestRepaint();
	}
	
	public void toggleMainSpectrum(boolean view_state){
		spectrum_mvc.model.setShowMainSpectrumState( view_state );
		postChannelInfo();
		spectrum_mvc.gui.mca_panel.requestRepaint();
	}
	
	public void togglePeakView(boolean b){
		spectrum_mvc.spectrum_model.toggleShowPeaks(b);
		spectrum_mvc.gui.mca_panel.requestRepaint();
	}
	
	public void updateToolBars(){
		// Re-reads gains and voltage into the toolbars, as restoreFactoryDefaults does after
		// sending its values.
		int cg = getCoarseGain();
		int fg = getFineGain();
		int voltage = getHighVoltage();
		boolean is_volt = isVoltageOn();
		
		spectrum_mvc.gui.complex_bar.sup_tool.gains.setCoarseGain(cg);
		spectrum_mvc.gui.complex_bar.sup_tool.gains.setFineGain(fg);
		spectrum_mvc.gui.complex_bar.sup_tool.volts.setHighVoltageValue( voltage );
		spectrum_mvc.gui.complex_bar.sup_tool.volts.setVoltageState(is_volt);
	}
	
	/**
	 * Sets whether or not the complex toolbar is visible or not.
	 * @param b
	 */
	public void toolbarToggle(boolean b){
		spectrum_mvc.gui.complex_bar.setVisible(b);
	}
	
	/**
	 * Sets the combo box item on the basic tool bar based on the passed in time preset value.
	 * @param i
	 */
	public void setPresetTimeComboBox(int i){
		spectrum_mvc.gui.complex_bar.sup_tool.time.setPresetComboItem(i);
	}
	
	/**
	 * The vertical scrollbar is used only for linear scale, so it is hidden in log mode. While a
	 * run is active, the spectrum is not reread here.
	 */
	public void setLogState(boolean b){
		spectrum_mvc.model.setLog(b);
		spectrum_mvc.gui.complex_bar.top_tool.setLinLogState(b);
		spectrum_mvc.gui.y_scroll.setVisible(!b);
		if( isRunning() == false)
			updateSpectrum();
	}
	
	public void toggleGrid(Boolean b){
		spectrum_mvc.model.setGridStat(b);
		spectrum_mvc.gui.mca_panel.requestRepaint();
	}
	
	/**
	 * The channel is stored first because postChannelInfo and setClearROIState both read the
	 * selection or its ROI tag.
	 */
	public void setSelectedChannel(int i){
		spectrum_mvc.model.setSelectedChannel(i);
		postChannelInfo();
		setClearROIState(i);
		spectrum_mvc.gui.mca_panel.repaint();
	}
	
	/**
	 * -1 stands for no selection.
	 */
	public int getSelectedChannel(){
		Integer channel = spectrum_mvc.model.getSelectedChannel();
		if( channel != null)
			return channel;
		return -1;
	}
	
	public void toggleBottomPanel(Boolean b){
		spectrum_mvc.gui.bottom_info.setVisible(b);
	}
	
	/**
	 * Reads channels 0 to gain − 1 from the device. With a connected device, the model and screen
	 * take the new data; otherwise a saved spectrum, if any, is redrawn from the model. Returns
	 * early when the read gives null and no saved spectrum exists. Clearing smoothed lets
	 * threePointSmooth run again on the fresh data.
	 */
	public synchronized void updateSpectrum(){
		boolean saved_spectrum = spectrum_mvc.model.getSavedSpectrumState();
		long[] channel_data = mca_control.readChannels(0, spectrum_mvc.model.getCurrentConversionGain() - 1);
		if( (channel_data == null) && (saved_spectrum == false) )
			return;
		if( mca_control.isConnected() == true ){
			spectrum_mvc.model.setSpectrum( channel_data );
			spectrum_mvc.gui.mca_panel.updateScreen( channel_data );
		}else if(saved_spectrum == true)
			spectrum_mvc.gui.mca_panel.updateScreen( spectrum_mvc.model.getSpectrum() );
		spectrum_mvc.spectrum_model.smoothed = false;
	}
	
	/**
	 * One polling step: times and passes are read from the device, and the spectrum is refreshed.
	 * Then the toolbars, the temperature add-on (hidden for a reading of 1000), dead time and
	 * channel info are updated.
	 */
	public synchronized void updateGUIData(){
		double real = mca_control.getRealTime();
		double live = mca_control.getLiveTime();
		int epas = mca_control.getElapsedPasses();
		updateSpectrum();
		spectrum_mvc.gui.complex_bar.sup_tool.time.updateRealTime( real );
		spectrum_mvc.gui.complex_bar.sup_tool.time.updateLiveTime( live );

		spectrum_mvc.gui.complex_bar.sup_tool.moss.updatePasses( epas );
		
		if( Main.allow_temperature_stabilization ){
			int temp = mca_control.getTemperature();
			if( temp != 1000 ){
				spectrum_mvc.gui.complex_bar.sup_tool.temp.updateTemp( temp );
				spectrum_mvc.gui.complex_bar.sup_tool.temp.showToolBarAdd( true );
			}else{
				spectrum_mvc.gui.complex_bar.sup_tool.temp.showToolBarAdd( false );
			}
		}
		calculateDeadTime(live, real);
		postChannelInfo();
	}
	
	/**
	 * Zoom in one zoom increment
	 */
	public void zoomIn(){
		// The model returns the new visible width in channels, and setVisibleRange centers it on
		// the selection.
		int range = spectrum_mvc.model.zoomIn();
		setVisibleRange(range);
	}
	
	/**
	 * Zoom out one zoom increment
	 */
	public void zoomOut(){
		int range = spectrum_mvc.model.zoomOut();
		setVisibleRange(range);
	}
	
	/**
	 * Sets the current visible range of the plots based on the
	 * range parameter
	 * @param range
	 */
	protected void setVisibleRange(int range){
		// Centers a window of range channels on the selected channel and slides it back inside
		// 0..gain. With range 256 and channel 100, the window would start at -28, so it becomes
		// 0..256; with gain 1024 and channel 1000 it would end at 1128, so it becomes 768..1024.
		// Channel 0 or no selection shows 0..range.
		int start = 0;
		int end   = range;
		
		/**
		 * Try and zoom centered on the selected channel
		 */
		int selected_channel = getSelectedChannel();
		int conversion_gain  = spectrum_mvc.model.getCurrentConversionGain();
		
		if( selected_channel > 0 ){
			start = selected_channel - (range/2);
			end = selected_channel + (range/2);
			
			if(start < 0){
				start = 0;
				end   = range;
			}else if( end > conversion_gain ){
				start = conversion_gain - range;
				end = conversion_gain;
			}
		}
		
		spectrum_mvc.gui.mca_panel.setDrawRange(start, end);
	}
	
	/**
	 * The calibration menu items are enabled whenever the spectrum model holds any calibration.
	 */
	public void setCalibrationState(){
		if( spectrum_mvc.spectrum_model.getCalibrationState() == SpectrumModel.NOT_CALIBRATE ){
			spectrum_mvc.gui.menu.toggleCalibrationEnable(false);
			spectrum_mvc.gui.popup_menu.toggleCalibrationEnable(false);
		}else{
			spectrum_mvc.gui.menu.toggleCalibrationEnable(true);
			spectrum_mvc.gui.popup_menu.toggleCalibrationEnable(true);
		}
	}
	
	/**
	 * Create a calibration data set from the double points under the model, using a
	 * two-point or three-point calibration.
	 */
	public void calibrateSpectrumDouble(){
		// Three points are used when the third slot is filled, two otherwise, so the array must
		// have at least three slots. The spectrum model also receives the raw channels and
		// energies, with channel 1 and energy 0 filling the unused third pair.
		Point2D.Double[] p = spectrum_mvc.model.getDoubleCalPoints();
		if( p[2] == null ){
			twoPointCalDouble( p );
			spectrum_mvc.spectrum_model.setChannelAndEnergyValues((int)p[0].x, (int)p[1].x, 1, p[0].y, p[1].y, 0.0);
		}else{
			threePointCalDouble( p );
			spectrum_mvc.spectrum_model.setChannelAndEnergyValues((int)p[0].x, (int)p[1].x, (int)p[2].x, p[0].y, p[1].y, p[2].y);
		}
		toggleCalibration( true );
		postChannelInfo();
		spectrum_mvc.gui.menu.toggleCalibrationCheck( true );
		spectrum_mvc.gui.menu.toggleCalibrationEnable(true);
		spectrum_mvc.gui.popup_menu.toggleCalibrationEnable(true);
	}
	
	/**
	 * Marks the spectrum uncalibrated and turns off every calibration indicator and menu item.
	 */
	public void clearCalibration(){
		spectrum_mvc.gui.complex_bar.top_tool.setCalibrated(false);
		spectrum_mvc.gui.bottom_info.setCalibrated(false);
		spectrum_mvc.spectrum_model.setCalibrationState(SpectrumModel.NOT_CALIBRATE);
		spectrum_mvc.gui.menu.toggleCalibrationCheck(false);
		spectrum_mvc.gui.menu.toggleCalibrationEnable(false);
		spectrum_mvc.gui.popup_menu.toggleCalibrationEnable(false);
		postChannelInfo();
		spectrum_mvc.gui.mca_panel.requestRepaint();
		
	}
	
	public void toggleCalibration(boolean b){
		spectrum_mvc.spectrum_model.toggleShowCalibration(b);
		spectrum_mvc.gui.bottom_info.setCalibrated(b);
		spectrum_mvc.gui.complex_bar.top_tool.setCalibrated(b);
		spectrum_mvc.gui.mca_panel.requestRepaint();
		spectrum_mvc.gui.menu.toggleCalibrationCheck( b );
		postChannelInfo();
	}
	
	/**
	 * Fits energy = m × channel + b through two integer points (x is the channel, y the energy),
	 * taking b from the second point. Example from cs137TwoPointCalibrate: channels 700 and 35
	 * with energies 662 and 32 give m = 630/665 ≈ 0.947 and b ≈ -1.16. Equal channels leave the
	 * calibration unchanged, and a null point only prints a message.
	 */
	protected void twoPointCal(Point[] p){
		if(p[0] == null){
			System.out.println("P[0] not set");
			return;
		}else if(p[1] == null){
			System.out.println("P[1] not set");
			return;
		}
		System.out.println("P1:  " + p[0].x + ", " + p[0].y);
		System.out.println("P2:  " + p[1].x + ", " + p[1].y);
		int deltaX = p[1].x - p[0].x;
		int deltaY = p[1].y - p[0].y;
		if(deltaX != 0){
			double m = (double)deltaY/deltaX;
			double b = p[1].y - (m * p[1].x);
			spectrum_mvc.spectrum_model.set2PointCalibration( m, b );
			spectrum_mvc.gui.bottom_info.setCalibrated(true);
			spectrum_mvc.gui.complex_bar.top_tool.setCalibrated(true);
		}
	}
	
	/**
	 * Same fit for double-valued points, so fractional channels and energies are kept.
	 */
	protected void twoPointCalDouble(Point2D.Double[] p){
		if(p[0] == null){
			System.out.println("P[0] not set");
			return;
		}else if(p[1] == null){
			System.out.println("P[1] not set");
			return;
		}
		System.out.println("P1:  " + p[0].x + ", " + p[0].y);
		System.out.println("P2:  " + p[1].x + ", " + p[1].y);
		double deltaX = p[1].x - p[0].x;
		double deltaY = p[1].y - p[0].y;
		if(deltaX != 0){
			double m = deltaY/deltaX;
			double b = p[1].y - (m * p[1].x);
			spectrum_mvc.spectrum_model.set2PointCalibration( m, b );
			spectrum_mvc.gui.bottom_info.setCalibrated(true);
			spectrum_mvc.gui.complex_bar.top_tool.setCalibrated(true);
		}
	}
	
	/**
	 * Fits y = a·x² + b·x + c by least squares, solving the 3×3 normal equations with Cramer's
	 * rule; with exactly three points, the curve passes through all of them. The points (0,0),
	 * (1,1), (2,4) give a = 1, b = 0, c = 0. Only the first three points are used.
	 */
	protected void threePointCal(Point[] p){
		double sumx4 = 0;
		double sumx3 = 0;
		double sumx2 = 0;
		double sumx1 = 0;
		double sumx0 = 0;
		double sumx2y = 0;
		double sumxy = 0;
		double sumy = 0;
		
		double coef_a;
		double coef_b;
		double coef_c;
		
		if(p.length < 3)
			return;
		
		for(int i = 0; i < 3; i++){
			sumx4 += Math.pow(p[i].x, 4);
			sumx3 += Math.pow(p[i].x, 3);
			sumx2 += Math.pow(p[i].x, 2);
			sumx1 += p[i].x;
			sumx0 += 1;
			sumx2y += Math.pow(p[i].x, 2)*p[i].y;
			sumxy += p[i].x * p[i].y;
			sumy += p[i].y;
		}
		double denom = (sumx4 * sumx2 * sumx0) + (sumx3 * sumx1 * sumx2) + (sumx2 * sumx1 * sumx3);
		denom -= ((sumx2 * sumx2 * sumx2)
				+ (sumx3 * sumx3 * sumx0) + (sumx4 * sumx1 * sumx1));
		// A zero determinant, as when two points share a channel, returns without changing the
		// calibration.
		if( denom == 0 )
			return;
		coef_a = (sumx2y * sumx2 * sumx0) + (sumx3 * sumx1 * sumy) + (sumx2 * sumx1 * sumxy);
		coef_a -= ((sumx2 * sumx2 * sumy) + (sumx3 * sumxy * sumx0) + 
				(sumx2y * sumx1 * sumx1));
		coef_a /= denom;
		coef_b = (sumx4 * sumxy * sumx0) + (sumx2y * sumx1 * sumx2) + (sumx2 * sumy * sumx3);
		coef_b -= ((sumx2 * sumxy * sumx2) + (sumx2y * sumx3 * sumx0)
				+ (sumx4 * sumy * sumx1));
		coef_b /= denom;
		coef_c = (sumx4 * sumx2 * sumy) + (sumx3 * sumxy * sumx2) + (sumx2y * sumx1 * sumx3);
		coef_c -= ((sumx2y * sumx2 * sumx2) + (sumx3 * sumx3 * sumy)
				+ (sumx4 * sumx1 * sumxy));
		coef_c /= denom;
		
		spectrum_mvc.spectrum_model.set3PointCalibration( coef_a, coef_b, coef_c );
		spectrum_mvc.gui.bottom_info.setCalibrated(true);
		spectrum_mvc.gui.complex_bar.top_tool.setCalibrated(true);
	}
	
	/**
	 * Double-point version of threePointCal, with the same sums and determinants.
	 */
	protected void threePointCalDouble(Point2D.Double[] p){
		double sumx4 = 0;
		double sumx3 = 0;
		double sumx2 = 0;
		double sumx1 = 0;
		double sumx0 = 0;
		double sumx2y = 0;
		double sumxy = 0;
		double sumy = 0;
		
		double coef_a;
		double coef_b;
		double coef_c;
		
		if(p.length < 3)
			return;
		
		for(int i = 0; i < 3; i++){
			sumx4 += Math.pow(p[i].x, 4);
			sumx3 += Math.pow(p[i].x, 3);
			sumx2 += Math.pow(p[i].x, 2);
			sumx1 += p[i].x;
			sumx0 += 1;
			sumx2y += Math.pow(p[i].x, 2) * p[i].y;
			sumxy += p[i].x * p[i].y;
			sumy += p[i].y;
		}
		double denom = (sumx4 * sumx2 * sumx0) + (sumx3 * sumx1 * sumx2) + (sumx2 * sumx1 * sumx3);
		denom -= ((sumx2 * sumx2 * sumx2)
				+ (sumx3 * sumx3 * sumx0) + (sumx4 * sumx1 * sumx1));
		if( denom == 0 )
			return;
		coef_a = (sumx2y * sumx2 * sumx0) + (sumx3 * sumx1 * sumy) + (sumx2 * sumx1 * sumxy);
		coef_a -= ((sumx2 * sumx2 * sumy) + (sumx3 * sumxy * sumx0) + 
				(sumx2y * sumx1 * sumx1));
		coef_a /= denom;
		coef_b = (sumx4 * sumxy * sumx0) + (sumx2y * sumx1 * sumx2) + (sumx2 * sumy * sumx3);
		coef_b -= ((sumx2 * sumxy * sumx2) + (sumx2y * sumx3 * sumx0)
				+ (sumx4 * sumy * sumx1));
		coef_b /= denom;
		coef_c = (sumx4 * sumx2 * sumy) + (sumx3 * sumxy * sumx2) + (sumx2y * sumx1 * sumx3);
		coef_c -= ((sumx2y * sumx2 * sumx2) + (sumx3 * sumx3 * sumy)
				+ (sumx4 * sumx1 * sumxy));
		coef_c /= denom;
		
		spectrum_mvc.spectrum_model.set3PointCalibration( coef_a, coef_b, coef_c );
		spectrum_mvc.gui.bottom_info.setCalibrated(true);
		spectrum_mvc.gui.complex_bar.top_tool.setCalibrated(true);
	}
	
	/**
	 * Takes the passed in channel points for a dual peak calibration on the 
	 * CS-137 source. 
	 * @param high
	 * @param low
	 */
	public void cs137TwoPointCalibrate(int high, int low){
		// Calibrates with the high-channel peak at 662 and the low-channel peak at 32, then sets
		// the unit to keV.
		Point p[] = new Point[2];
		p[0] = new Point(high,662);
		p[1] = new Point(low,32);
		twoPointCal(p);
		toggleCalibration( true );
		spectrum_mvc.gui.menu.toggleCalibrationCheck(true);
		spectrum_mvc.gui.menu.toggleCalibrationEnable(true);
		spectrum_mvc.gui.popup_menu.toggleCalibrationEnable(true);
		spectrum_mvc.model.setCalibrationUnitType("keV");
		postChannelInfo();
	}
	
	/**
	 * Display-only smoothing: each channel becomes the integer mean of itself and its neighbors,
	 * and an edge channel stands in for its missing neighbor (counts 3, 6, 9 give 4, 6, 8). ROI
	 * tags are copied unchanged, and the model spectrum is not modified. The smoothed flag blocks
	 * a second pass until updateSpectrum clears it.
	 */
	public void threePointSmooth(){
		if(spectrum_mvc.spectrum_model.smoothed){
			spectrum_mvc.dialogs.warningDialog("Spectrum Already Smoothed", "Warning");
			return;
		}
		spectrum_mvc.spectrum_model.smoothed = true;
		long[] spectrum = spectrum_mvc.model.getSpectrum();
		long[] smooth_spectrum = new long[spectrum.length];
		for(int i = 0; i < spectrum.length; i+=2){
			long sum;
			if( (i-2) >= 0 )
				sum = spectrum[i-2];
			else
				sum = spectrum[i];
			sum += spectrum[i];
			if( (i+2) < spectrum.length )
				sum += spectrum[i+2];
			else
				sum += spectrum[i];
			sum = sum/3;
			smooth_spectrum[i] = sum ;
			smooth_spectrum[i+1] = spectrum[i+1];
		}
		spectrum_mvc.gui.mca_panel.updateScreen( smooth_spectrum );
	}

	/**
	 * Subtracts the background scaled by the live-time ratio main/background: with 600 s and 300 s
	 * the factor is 2, so 50 counts over a background of 20 leave 10, and negative results clamp
	 * to 0. A background live time of 0 is treated as 1. Arrays of different length are refused
	 * with a warning. The background is cleared, and the stripped spectrum replaces the main one.
	 */
	public void stripSpectrum(){
		double bg_live = spectrum_mvc.model.getBGLiveTime();
		double main_live = spectrum_mvc.model.getMainSpectrumLiveTime();
		if(bg_live == 0)
			bg_live = 1;
		double bg_modifier = main_live/bg_live;
		
		long[] bg_spectrum = spectrum_mvc.model.getBackgroundSpectrum();
		long[] main_spectrum = spectrum_mvc.model.getSpectrum();
		if( main_spectrum.length != bg_spectrum.length ){
			spectrum_mvc.dialogs.warningDialog("The main and background spectrums are not of equal size.", "Spectrums are not Equal"); 
			return;
		}
		long[] new_spectrum = new long[bg_spectrum.length];
				
		for(int i = 0; i < bg_spectrum.length; i += 2){
			double channel = bg_spectrum[i]*bg_modifier;
			channel = main_spectrum[i] - channel;
			if( channel < 0 )
				channel = 0;
			new_spectrum[i] = (long)channel;
			new_spectrum[i+1] = main_spectrum[i+1];	// the ROIs stay
		}
		
		spectrum_mvc.model.clearBackground();
		spectrum_mvc.model.setSpectrum( new_spectrum );
		spectrum_mvc.gui.mca_panel.updateScreen( new_spectrum );
		spectrum_mvc.gui.menu.spectrumStripped();
		postChannelInfo();
	}
	
	public void setRunningOptions(boolean b){
		spectrum_mvc.gui.menu.setRunAllowedOptions( b );
		spectrum_mvc.gui.popup_menu.setRunState( b );
	}
	
	/************************************************************************************************
	*************************** Spectrum Calls for Values **************************************************
	************************************************************************************************/
	
	public int getHighVoltage(){
		// Asks the device when one is open; in file-view mode without a device, the saved voltage
		// is doubled; otherwise the result is 0.
		Integer high_voltage = 0;
		if(mca_control.getDeviceType() != MCAController.NO_DEVICE)
			high_voltage = mca_control.getVoltageValue();
		else if(spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE){
			high_voltage = spectrum_mvc.spectrum_model.getSavedHighVoltage().intValue() * 2;
		}
		return high_voltage;
	}
	
	public int getVoltageInputPolarity(){
		return mca_control.getInputVoltagePolarity();
	}

	public void setPeakTimeShaping(int i){
		mca_control.setPeakTimeShaping(i);
	}
	
	public int getPeakTimeShaping(){
		return mca_control.getPeakTimeShaping();
	}
	
	public boolean isVoltageOn(){
		return mca_control.isVoltageOn();
	}
	
	public int getPresetIntegral(){
		return mca_control.getPresetIntegral();
	}
	
	/**
	 * Returns the device value when a device is open, the saved value in file-view mode, and 0
	 * otherwise; the gain and elapsed-time getters follow the same pattern.
	 */
	public int getConversionGain(){
		Integer cvgn = 0;
		if(mca_control.getDeviceType() != MCAController.NO_DEVICE)
			cvgn = mca_control.getConversionGain();
		else if(spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE){
			cvgn = spectrum_mvc.spectrum_model.getSavedConversionGain();
		}
		return cvgn;
	}
	
	public int getFineGain(){
		Integer fine = 0;
		if(mca_control.getDeviceType() != MCAController.NO_DEVICE)
			fine = mca_control.getFineGain();
		else if(spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE){
			fine = spectrum_mvc.spectrum_model.getSavedFineGain();
		}
		return fine;
	}
	
	public int getCoarseGain(){
		Integer coarse = 0;
		if(mca_control.getDeviceType() != MCAController.NO_DEVICE)
			coarse = mca_control.getCoarseGain();
		else if(spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE){
			coarse = spectrum_mvc.spectrum_model.getSavedCoarseGain();
		}
		return coarse;
	}
	
	public int getPresetLiveTime(){
		return mca_control.getPresetLiveTime();
	}
	
	public int getPresetRealTime(){
		return mca_control.getPresetRealTime();
	}
	
	public double getElapsedRealTime(){
		double real_time = 0;
		if(mca_control.getDeviceType() != MCAController.NO_DEVICE)
			real_time = mca_control.getRealTime();
		else if(spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE){
			real_time = spectrum_mvc.spectrum_model.getSavedElapsedRealTime();
		}
		return real_time;
	}
	
	public double getElapsedLiveTime(){
		double live_time = 0;
		if(mca_control.getDeviceType() != MCAController.NO_DEVICE)
			live_time = mca_control.getLiveTime();
		else if(spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE){
			live_time = spectrum_mvc.spectrum_model.getSavedElapsedLiveTime();
		}
		return live_time;
	}
	
	public int getElapsedPasses(){
		return mca_control.getElapsedPasses();
	}
	
	public boolean isAcquiring(){
		return mca_control.isAcquiringData();
	}
	
	public int getVoltagePolarity(){
		return mca_control.getVoltagePolarity();
	}
	
	public int getMode(){
		return mca_control.getAcquisitionMode();
	}
	
	public int getROIAmp(){
		return mca_control.getROIAmp();
	}
	
	/**
	 * Converts the ULDR from its 0..1000 scale to a channel, rounding up: with gain 512 the
	 * divisor is 1000/512 = 1.953125, so 500 becomes 256. When calibration is shown, the channel
	 * is replaced by its calibrated value.
	 */
	public int getHumanReadULDR(){
		int uldr = getULDR();
		int gain = getConversionGain();
		System.out.println("Conversion Gain = " + gain);
		System.out.println("Machine ULDR = " + uldr);
		double max_value = 1000.0;
		double discriminator_mod = max_value/gain;
		uldr = (int) Math.ceil( uldr / discriminator_mod );
		if( spectrum_mvc.spectrum_model.isShowingCalibration() )
			uldr = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue( uldr );
		System.out.println("Human Readable ULDR = " + uldr);
		return uldr;
	}
	
	/**
	 * Same conversion as getHumanReadULDR, applied to the LLDR.
	 */
	public int getHumanReadLLDR(){
		int lldr = getLLDR();
		int gain = getConversionGain();
		System.out.println("Conversion Gain = " + gain);
		double max_value = 1000.0;
		double discriminator_mod = max_value/gain;
		lldr = (int) Math.ceil( lldr / discriminator_mod );
		if( spectrum_mvc.spectrum_model.isShowingCalibration() )
			lldr = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue( lldr );
		System.out.println("Human Readable LLDR = " + lldr);
		return lldr;
	}
	
	/**
	 * A UCS20 value is multiplied by 1000/240, reversing setULDR's 0.24 factor, so 120 reads as
	 * 500.
	 */
	public int getULDR(){
		int i = 0;
		if(mca_control.getDeviceType() != MCAController.NO_DEVICE){
			i = mca_control.getULDR();
			if( mca_control.getDeviceType() == MCAController.UCS20 )
				i = (int) (i * ((double)1000/240));
		}else if(spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE){
			i = spectrum_mvc.spectrum_model.getSavedUpperLevelDiscriminator();
		}
		return i;
	}
	
	/**
	 * Same scaling as getULDR; an LLDR of 25 on a UCS20 reads as 104.
	 */
	public int getLLDR(){
		int i = 0;
		if(mca_control.getDeviceType() != MCAController.NO_DEVICE){
			i = mca_control.getLLDR();
			if( mca_control.getDeviceType() == MCAController.UCS20 )
				i = (int) (i * ((double)1000/240));
		}else if(spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE){
			i = spectrum_mvc.spectrum_model.getSavedLowerLevelDiscriminator();
		}
		return i;
	}
	
	/**
	 * Reads the device amplitude and converts it to display units with convertROIAmp; setROIAmp
	 * goes the other way and truncates.
	 */
	public double getROIAmpConverted(){
		int i = mca_control.getROIAmp();
		double d = convertROIAmp( i, false );
		return d;
	}
	
	public void setROIAmp(double d){
		int i = (int)convertROIAmp( d, true );
		mca_control.setROIAMP(i);
	}
	
	public int getROIWidth(){
		int i = mca_control.getROIWidth();
		i = convertROIWidth( i, false );
		return i;
	}
	
	public void setROIWidth(int i){
		int dev_value = convertROIWidth( i , true );
		mca_control.setROIWidth(dev_value);
	}
	
	/**
	 * Linear mapping between display units and the device value; each direction inverts the other
	 * up to truncation. 40 units go to (35 × 1.457…) + 1 = 52, and 52 comes back as 35 + 5 = 40.
	 */
	protected int convertROIWidth( int units, boolean to_device){
		int return_value = 0;
		if( to_device ){
			return_value = (int) ( (units - 5) * 1.457142857142857 ) + 1;
		}else{
			return_value = ((int)( units * 0.6862745098039216 )) + 5;
		}
		return return_value;
	}
	
	/**
	 * Linear mapping for the ROI amplitude: toward the device, 1.0 becomes 10 × 3.1605 + 1 = 32.6,
	 * which setROIAmp truncates to 32; from the device, 32 reads as 1.0125.
	 */
	protected double convertROIAmp( double units, boolean to_device ){
		double return_value = 0;
		if( to_device ){
			return_value = ((units * 10) * 3.1604938271604937 ) + 1;
		}else{
			return_value = (units * 0.31640625/10);
		}
		return return_value;
	}
	
	public void setTemperatureCompensation(double coefficient, double factor){
		mca_control.setStabilizationCoefficient( coefficient );
		mca_control.setStabilizationFactor( factor );
	}
	
	public double getTemperatureStabilizationCoefficient(){
		return mca_control.getStabilizationCoefficient();
	}
	
	public double getTemperatureStabilizationFactor(){
		return mca_control.getStabilizationFactor();
	}
	
	/************************************************************************************************
	*************************** Spectrum Sends for Changes **************************************************
	************************************************************************************************/
	
	public void setHighVoltage(Integer hv){
		// Caps the requested voltage by device type before it is sent and shown: 1200 for both PCI
		// kinds and 2048 for a UCS30. Other types are sent as given.
		int device = mca_control.getDeviceType();
		if( (device == MCAController.PCI_CARD) && (hv > 1200) ){
			hv = 1200;
		}else if( (device == MCAController.UCS30) && (hv > 2048) ){
			hv = 2048;
		}else if( (device == MCAController.CW100_CARD) && (hv > 1200) ){
			hv = 1200;
		}
		mca_control.setVoltageValue(hv);
		spectrum_mvc.gui.complex_bar.sup_tool.volts.setHighVoltageValue(hv);
	}
	
	/**
	 * The toolbar state changes before the device command is sent.
	 */
	public void toggleHighVoltage(boolean b){
		spectrum_mvc.gui.complex_bar.sup_tool.volts.setVoltageState(b);
		mca_control.setVoltage(b);
	}
	
	/**
	 * Only 0 and 1, the two polarity constants, are forwarded; other values are ignored.
	 */
	public void setVoltagePolarity(int i){
		if(i < 0) return;
		if(i > 1) return;
		mca_control.setVoltagePolarity(i);
	}
	
	public void setInputVoltagePolarity(int i){
		if(i < 0) return;
		if(i > 1) return;
		mca_control.setInputVoltagePolarity(i);
	}
	
	public int getTemperature(){
		return mca_control.getTemperature();
	}
	
	/**
	 * Accepts either an index into the model's gain list or a gain value. A number larger than the
	 * list length is looked up as a value (with a six-entry list, 1024 becomes the index that
	 * holds 1024), while a smaller number is used directly as an index. An unknown value (-1) or a
	 * device refusal returns false.
	 */
	public boolean setConversionGain(int i){
		Integer[] conversion_gain = spectrum_mvc.model.getConversionGainArray();
		if(i > conversion_gain.length){
			i = convertConversionGainToIndexValue( i );
		}
		
		if( (i != -1) && ( mca_control.setConversionGain(i) == true ) ){
			int select = getSelectedChannel();
			// conversion_gain[i] is the new channel count, so a selection beyond it is dropped
			// before the model, panel and zoom switch to the new size.
			if(select > conversion_gain[i])
				setSelectedChannel(-1);
			spectrum_mvc.model.setCurrentConversionGain( conversion_gain[i] );
			spectrum_mvc.gui.mca_panel.updateConversionGain( conversion_gain[i] );
			spectrum_mvc.model.setZoomLevel( conversion_gain[i] );
			if(isRunning() == false)
				updateSpectrum();
			return true;
		}
		return false;
	}
	
	/**
	 * Linear search for cvgn in the gain list; returns -1 when it is absent.
	 */
	public int convertConversionGainToIndexValue(int cvgn){
		Integer[] conversion_gain = spectrum_mvc.model.getConversionGainArray();
		int index_size = conversion_gain.length;
		for(int index_value = 0; index_value < index_size; index_value++){
			if(conversion_gain[index_value] == cvgn)
				return index_value;
		}
		return -1;
	}
	
	/**
	 * Cached in the model once read. A UCS20 always reports 2048 without caching. Other devices
	 * take the second word of the parameter string, caching -1 when that word is missing or not a
	 * number. Any other failure retries recursively.
	 */
	public int getMaxConversionGain(){
		Integer max_cg = spectrum_mvc.model.getMaxConverstionGain();
		if( max_cg != null )
			return max_cg;
		max_cg = -1;
		
		if( mca_control.getDeviceType() == MCAController.UCS20 )
			return 2048;
		
		String parm = mca_control.getParm();		
		if( parm == null )
			return max_cg;	// no answer from the device: asked again next time
		try{
				String[] split = parm.split(" ");
				if( split.length >= 2 ){
					try{
						max_cg = new Integer(split[1]);
					}catch(Exception e){
						max_cg = -1;
					}
				}
				spectrum_mvc.model.setMaxConversionGain( max_cg );
				return max_cg;	
		}catch(Exception e){
			System.out.println("getMaxConversionGain: " + e.getMessage());
			return getMaxConversionGain(); //Retry
		}
	}
	
	/**
	 * Decodes feature flags from the last word of the device parameter string. A word longer than
	 * four characters is upper-cased and cut after its first 'M', and with no 'M' both flags are
	 * turned off; a shorter word must be exactly four characters long. For a UCS30, a '1' as the
	 * second character sets the negative-voltage flag and a '1' as the third sets ROI shaping, so
	 * 'M0110' leaves '0110' and sets both. Every other device type, and any exception, turns both
	 * flags off.
	 */
	public void parseParameters(int device_type){
		try{
			String last = null;
			if( device_type != MCAController.UCS20 ){
				String parm = mca_control.getParm();
				String[] split = parm.split(" ");
				last = split[split.length -1];
				if( last.length() > 4 ){
					int cut = -1;
					last = last.toUpperCase();
					cut = last.indexOf("M");
					if( cut == -1 ){
						spectrum_mvc.model.setROIShaping(false);
						spectrum_mvc.model.setNegVoltageFlag( false );
						return;
					}else{
						last = last.substring(cut + 1);
					}
				}else if( last.length() != 4 ){
					spectrum_mvc.model.setROIShaping(false);
					spectrum_mvc.model.setNegVoltageFlag(false);
					return;
				}
			}
				
			if( device_type == MCAController.UCS30 ){
				if(last.charAt(1) == '1')
					spectrum_mvc.model.setNegVoltageFlag( true );
				else
					spectrum_mvc.model.setNegVoltageFlag( false );
				if(last.charAt(2) == '1')
					spectrum_mvc.model.setROIShaping( true );
				else
					spectrum_mvc.model.setROIShaping(false);
			}else{
				spectrum_mvc.model.setROIShaping(false);
				spectrum_mvc.model.setNegVoltageFlag( false );
			}
		}catch(Exception e){
			spectrum_mvc.model.setROIShaping(false);
			spectrum_mvc.model.setNegVoltageFlag(false);
		}
	}
	
	public void setFineGain(int i){
		mca_control.setFineGain(i);
		spectrum_mvc.gui.complex_bar.sup_tool.gains.setFineGain(i);
	}
	
	public void setCoarseGain(int i){
		mca_control.setCoarseGain(i);
		spectrum_mvc.gui.complex_bar.sup_tool.gains.setCoarseGain(i);
	}
	
	/**
	 * UCS20: the 0..1000 value is scaled by 0.24 and raised by 1 (100 becomes 25), capped at 180
	 * from 750 up and floored at 0, while the panel still receives the unscaled value. Other
	 * devices: values outside 0..1024 are not sent, and a negative value is shown as 0.
	 */
	public void setLLDR(int i){
		if(mca_control.getDeviceType() == MCAController.UCS20){
			int lldr;
			if(i >= 750)
				lldr = 180;
			else if(i < 0)
				lldr = 0;
			else
				lldr = (int)(0.24 * i) + 1;
			mca_control.setLLDR(lldr);
			spectrum_mvc.gui.mca_panel.updateLLDR(i);
		}else{
			if(i==1000) //1000 maps to the top of the device range
				i = 1024;
			if((i >= 0) && (i <= 1024))
				mca_control.setLLDR(i);
			if(i< 0)
				i= 0;
			spectrum_mvc.gui.mca_panel.updateLLDR(i);
		}
	}
	
	/**
	 * UCS20: the value is scaled by 0.24 without the +1 (500 becomes 120), with 255 from 1000 up
	 * and 0 below 0. Other devices: values outside 0..1024 are not sent but are still shown on the
	 * panel.
	 */
	public void setULDR(int i){
		if( mca_control.getDeviceType() == MCAController.UCS20 ){
			int uldr;
			if(i >= 1000)
				uldr = 255;
			else if(i < 0)
				uldr = 0;
			else
				uldr = (int)(0.24 * i);
			mca_control.setULDR(uldr);
			spectrum_mvc.gui.mca_panel.updateULDR(i);
		}else{
			if(i>=1000) //1000 and above map to the top of the device range
				i = 1023;
			if((i >= 0) && (i <= 1024))
				mca_control.setULDR(i);
			spectrum_mvc.gui.mca_panel.updateULDR(i);
		}
	}
	
	/**
	 * Live, real and integral presets exclude one another: setting any of them to a nonzero value
	 * resets the other two to 0. The recursion ends because those resets pass 0, which triggers no
	 * further resets.
	 */
	public void setPresetLiveTime(int i){
		mca_control.setPresetLiveTime(i);
		spectrum_mvc.gui.complex_bar.sup_tool.time.setPresetValue(i, "Live");
		if(i != 0){ //Reset Real time
			setPresetRealTime(0);
		}
		if(i != 0){ //Reset Integration time
			setPresetIntegral(spectrum_mvc.model.getIntegralROI(), 0);
		}
	}
	
	public void setPresetRealTime(int i){
		mca_control.setPresetRealTime(i);
		spectrum_mvc.gui.complex_bar.sup_tool.time.setPresetValue(i, "Real");
		if(i != 0){ //Reset Live Time
			setPresetLiveTime(0);
		}
		if(i != 0){	//Reset Integration time
			setPresetIntegral(spectrum_mvc.model.getIntegralROI(), 0);
		}
	}
	
	/**
	 * The ROI number is stored in the model even when value is 0, so the live and real setters
	 * reuse it when they reset the integral. The gui check lets this run when no window has been
	 * built.
	 */
	public void setPresetIntegral(int roi, int value){
		mca_control.setPresetIntegral(roi, value);
		spectrum_mvc.model.setIntegralROI(roi);
		if( spectrum_mvc.gui != null )
			spectrum_mvc.gui.mca_panel.requestRepaint();
		if(value != 0){	//Reset Live Time
			setPresetLiveTime(0);
		}
		if(value != 0){	//Reset Real time 
			setPresetRealTime(0);
		}
	}
	
	public void setPresetPasses(int passes){
		mca_control.setPresetPasses(passes);
		spectrum_mvc.gui.complex_bar.sup_tool.moss.setPasses(passes);
	}
	
	public int getPresetPasses(){
		return mca_control.getPresetPasses();
	}
	
	/**
	 * The clear-ROI items are enabled only when ROIs are shown, a channel is selected, and that
	 * channel's tag entry (index 2 × channel + 1) is nonzero.
	 */
	public void setClearROIState(int channel){
		if( spectrum_mvc.spectrum_model.isShowingROIs() && channel >= 0 ){
			long[] channel_data = spectrum_mvc.model.getSpectrum();
			long roi = channel_data[channel*2 + 1];
			if( roi != 0 ){
				spectrum_mvc.gui.menu.enableClearROI(true);
				spectrum_mvc.gui.popup_menu.enableClearROI(true);
			}else{
				spectrum_mvc.gui.menu.enableClearROI(false);
				spectrum_mvc.gui.popup_menu.enableClearROI(false);
			}
		}else{
			spectrum_mvc.gui.menu.enableClearROI(false);
			spectrum_mvc.gui.popup_menu.enableClearROI(false);
		}
	}
	
	/**
	 * Refused while running, with the menu reset to the model's mode. Otherwise the mode is sent,
	 * the GUI state for MCS, Mossbauer or PHA is applied, and the model, title and menu are
	 * updated. Data are erased only when the mode actually changed.
	 */
	public void setMode(int mode){
		if( isRunning() ){
			spectrum_mvc.dialogs.warningDialog("Cannot switch acquisition modes while acquiring data.", "Device is Acquiring Data!");
			spectrum_mvc.gui.menu.setMode(spectrum_mvc.model.getDeviceMode());
			return;
		}
		int current_mode = mca_control.getAcquisitionMode();
		mca_control.setAcquisitionMode(mode);
		if( (mode == StateValues.MCS_INTERNAL) || (mode == StateValues.MCS_EXTERNAL) ){
			setMCSState();
		}else if( isMossbauerMode(mode) ){
			setMossbauerState();
		}else{
			setPHAState(mode);
		}
		spectrum_mvc.model.setState(mode);
		spectrum_mvc.gui.setTitle(getTitle());
		spectrum_mvc.gui.menu.setMode( mode );
		if( current_mode != mode )
			erase();
	}

	/**
	 * Converts through toUCS30Mode first, so a UCS20 Mossbauer mode gets the Mossbauer name;
	 * returns null for any unrecognized number.
	 */
	public String getModeString(){
		String s = null;
		int mode = mca_control.getAcquisitionMode();
		mode = toUCS30Mode(mode);
		if( mode == StateValues.PHA_PREAMP ){
			s = "PHA Pre-Amp";
		}else if( mode == StateValues.MCS_INTERNAL ){
			s = "MCS Internal";
		}else if( mode == StateValues.MCS_EXTERNAL ){
			s = "MCS External";
		}else if( mode == StateValues.PHA_AMP ){
			s = "PHA Amp";
		}else if( mode == StateValues.PHA_DIRECT ){
			s = "PHA Direct In";
		}else if( mode == StateValues.MOSS_INTERNAL ){
			s = "Mossbauer Internal";
		}else if( mode == StateValues.MOSS_EXTERNAL ){
			s = "Mossbauer External";
		}
		return s;
	}
	
	/**
	 * update refreshes the dwell selectors of both the MCS and Mossbauer toolbars.
	 */
	public void setDwellIndex(int i, boolean update){
		mca_control.setDwellTime(i);
		if(update){
			spectrum_mvc.gui.complex_bar.sup_tool.mcs.setInitialDwell();
			spectrum_mvc.gui.complex_bar.sup_tool.moss.setInitialDwell();
		}
	}
	
	public int getDwellTime(){
		int dwell = mca_control.getDwellTime();
		return dwell;
	}
	
	/************************************************************************************************
	*********************************** Mechanisms  ******************************************
	************************************************************************************************/
	public void doubleLinearScale(){
		int lin = spectrum_mvc.model.getLinearScale();
		lin *= 2;
		spectrum_mvc.model.setLinearScale(lin);
	}
	
	/************************************************************************************************
	*********************************** ROI Methods ********************************************
	************************************************************************************************/
	public double getCentroid(int roi_number){
		// roi_number is 1-based: ROI n's range is in slot n − 1 of getROIRanges.
		Point[] p = getROIRanges();
		double c = getCentroid(makePoly(p[roi_number - 1].x, p[roi_number - 1].y));
		return c;
	}
	
	/**
	 * Returns the x centroid position of the given Polygon
	 * @param p
	 * @return
	 */
	protected double getCentroid(Polygon p){
		// Computes the x coordinate of the polygon centroid by the shoelace formula, Σ(xi +
		// xj)(xi·yj − xj·yi) / 6A, with j the next vertex. For a makePoly outline this lies close
		// to the count-weighted mean channel: channels 10 and 11 with 4 counts each give the
		// rectangle (10,4), (11,4), (11,0), (10,0), a sum of -252 over 24, and a centroid of 10.5.
		// abs removes the sign that comes from the vertex order.
		double centroid = 0;
		double area = getArea(p);
		int size = p.npoints;
		
		int[] x = p.xpoints;
		int[] y = p.ypoints;

		for(int i = 0; i < size; i++ ){
			int j = (i + 1) % size;
			double factor = (x[i] * y[j]) - (x[j] * y[i]);
			centroid = centroid + factor * (x[i] + x[j]);
		}
		
		area *= 6.0;
		double factor = 1/area;
		centroid = Math.abs((factor * centroid));
		
		return centroid;
	}
	
	/**
	 * Gets the area of the passed in Polygon
	 * @param p
	 * @return
	 */
	protected double getArea(Polygon p){
		// Shoelace area, made positive so the vertex order does not matter.
		double area = 0;
		int size = p.npoints;
		
		int[] x = p.xpoints;
		int[] y = p.ypoints;
		
		for(int i = 0; i < size; i++){
			int j = (i + 1) % size;
			area += (x[i] * y[j]);
			area -= (y[i] * x[j]);
		}
		area = Math.abs(area/2.0);
		return area;
	}
	
	/**
	 * Returns the Polygon object of the ROI from the main spectrum.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	protected synchronized Polygon makePoly(int start, int end){
		// Outline of the ROI under the spectrum: start..end along the counts, then end..start back
		// along zero, giving 2 × (end − start + 1) vertices. Counts are cast to int for the
		// Polygon.
		Polygon p = null;
		long[] channel_data = spectrum_mvc.model.getSpectrum();
		
		int size = (end-start+1)*2;
		int[] x = new int[size];
		int[] y = new int[size];
		
		for( int i = 0; i < (size/2); i++){
			x[i] = start + i;
			y[i] = (int)channel_data[x[i]*2];
		}
		for(int i = 0; i < (size/2); i++){
			x[i+size/2] = end - i;
			y[i+size/2] = 0;
		}
		p = new Polygon(x,y,size);
		
		return p;
	}
	
	/**
	 * Computes the average value of the three passed in values
	 */
	public long threePointAverage(long i, long j, long k){
		// Integer mean, truncated: 1, 2, 2 give 1.
		return (i + j + k)/ 3;
	}
	
	/**
	 * Finds the half-maximum crossings of a peak above a straight background line. The line joins
	 * the three-point averages at start and end, using the raw count at channel 0 or at the last
	 * channel. Each channel in start..end−1 is smoothed with weights 1-2-1 after subtracting the
	 * line, and the largest smoothed value marks the peak. Walking out from the peak, the first
	 * channel whose raw count minus background drops below half the peak gives low and high.
	 * Returns (high, low) as x and y, or null when either side never drops or any step throws.
	 */
	protected Point2D.Double getFWHMNet(int start, int end){
		long[] channel_data = spectrum_mvc.model.getSpectrum();
		long first_count = -1;
		long[] smooth = new long[end - start];
		long peak = -1;
		long last_count = -1;
		int peak_channel = -1;
		int low_channel = -1;
		int high_channel = -1;
		
		try{
			/**
			 * Get endpoint values and calculate the linear background
			 */
			int i = start * 2;
			if( i == 0 )
				first_count = channel_data[i];
			else
				first_count = threePointAverage( channel_data[i - 2], channel_data[i], channel_data[i + 2] );
			i = (end * 2);
			if( end == spectrum_mvc.model.getCurrentConversionGain() - 1)
				last_count =  channel_data[i];
			else
				last_count = threePointAverage( channel_data[i - 2], channel_data[i], channel_data[i + 2] );

			// For example, averages of 20 at channel 100 and 40 at channel 110 give slope 2 and
			// offset -180, so the background at channel 105 is 30.
			double slope = (double)(last_count - first_count)/(double)(end - start);
			double offset = first_count - (slope * start);
			
			/**
			 * Smooth spectrum over the range first
			 */
			for(i = start; i < end ; i++){
				long temp = 0;
				long gross_removal = 0;
				int n = 0;
				if( i > 0){
					gross_removal -= (long)(slope * (i - 1) + offset);
					temp += channel_data[(i-1)*2];
					n++;
				}
				gross_removal -= 2 * (long)(slope * i + offset);
				temp += 2 * channel_data[i * 2];
				n += 2;
				if( i < (spectrum_mvc.model.getCurrentConversionGain() - 1) ){
					gross_removal -= (long)(slope * (i + 1) + offset);
					temp += channel_data[(i + 1) * 2];
					n++;
				}
				// n is the total weight: 4 inside the spectrum and 3 at either end, where one
				// neighbor is missing.
				smooth[i - start] = (temp - Math.abs(gross_removal))/n;
				if( smooth[i - start] > peak ){
					peak = smooth[i - start];
					peak_channel = i;
				}
			}
			
			/**
			 * Get half max FWHM based on the smoothed data, but with the linear background subtracted
			 */
			long half = peak/2;
			for(i = peak_channel; i > start; i--){
				long gross_removal = (long)(slope * (i + 1) + offset);
				if( (channel_data[i * 2] - gross_removal) < half ){
					low_channel = i;
					break;
				}
			}

			for(i = peak_channel; i < end; i++){
				long gross_removal = (long)(slope * (i + 1) + offset);
				if( (channel_data[i * 2] - gross_removal) < half ){
					high_channel = i;
					break;
				}
			}
			
			if( (low_channel == -1) || (high_channel == -1) )
				return null;
			
			return new Point2D.Double(high_channel, low_channel);
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Same half-maximum search as getFWHMNet, run on the raw counts without background
	 * subtraction; unlike getFWHMNet, exceptions are not caught here.
	 */
	protected Point2D.Double getFWHMGross(int start, int end){
		long[] channel_data = spectrum_mvc.model.getSpectrum();
		long first_count = -1;
		long[] smooth = new long[end - start];
		long peak = -1;
		long last_count = -1;
		int peak_channel = -1;
		int low_channel = -1;
		int high_channel = -1;
		
		/**
		 * Smooth spectrum over the range first
		 */
		for(int i = start; i < end ; i++){
			long temp = 0;
			int n = 0;
			if( i > 0){
				temp += channel_data[(i-1)*2];
				n++;
			}
			temp += 2 * channel_data[i * 2];
			n += 2;
			if( i < (spectrum_mvc.model.getCurrentConversionGain() - 1) ){
				temp += channel_data[(i + 1) * 2];
				n++;
			}
			smooth[i - start] = temp/n;
			if( smooth[i - start] > peak ){
				peak = smooth[i - start];
				peak_channel = i;
			}
		}
		
		/**
		 * Get half max FWHM based on the smoothed data
		 */
		long half = peak/2;
		for(int i = peak_channel; i > start; i--){
			if( channel_data[i * 2] < half ){
				low_channel = i;
				break;
			}
		}

		for(int i = peak_channel; i < end; i++){
			if( channel_data[i * 2] < half ){
				high_channel = i;
				break;
			}
		}
		
		if( (low_channel == -1) || (high_channel == -1) )
			return null;
		
		return new Point2D.Double(high_channel, low_channel);
	}
	
	
	/**
	 * Updates the dead time meter
	 */
	public void calculateDeadTime(double live, double real){
		// The model turns live and real time into a dead-time value, which the meter shows
		// truncated to an int.
		double d = spectrum_mvc.model.getDeadTime(live, real);
		spectrum_mvc.gui.complex_bar.top_tool.dead_tool.updateMeter((int)d);
	}

	/**
	 * Divides the count rate by exposure, efficiency, canister factor and a decay factor e^(−0.693
	 * × (exposure/2 + wait_time) / 5501). With exposure 2 and no wait, the factor is about
	 * 0.99987. A zero exposure, efficiency or canister factor gives an infinite or NaN result.
	 */
	public double calculateRadon(double cpm, double exposure, double efficiency, double canister, double wait_time){
		double radon = 0;
		double power = -((.693 * (exposure/2 + wait_time))/5501.0); 
		double decay_factor = Math.pow(Math.E, power);
		radon = cpm/(exposure * efficiency * canister * decay_factor);
		return radon;
	}
	
	/**
	 * Same formula, reading its inputs from a RadonModel.
	 */
	public double calculateRadon(RadonModel r){
		double radon = 0;
		double power = -((.693 * (r.exposure_time/2 + r.time_until_count))/5501.0); 
		double decay_factor = Math.pow(Math.E, power);
		radon = r.net_cpm/(r.exposure_time * r.detector_efficiency * r.cannister_calibration_factor * decay_factor);
		return radon;
	}
	
	/**
	 * The device temperature is in tenths of a degree Celsius: 235 gives 23.5 °C, or 74.3 °F after
	 * × 1.8 + 32.
	 */
	public double calculateTemp(boolean celcius){
		double d = 0;
		int temp = getTemperature();
		d = temp / 10.0;
		if(celcius){
			return d;
		}else{
			return (d * 1.8) + 32;
		}
	}
	
	public double calculateTemp(boolean celcius, int temp){
		double d = 0;
		d = temp / 10.0;
		if(celcius){
			return d;
		}else{
			return (d * 1.8) + 32;
		}
	}
	
	/**
	 * Removes the supplied ROI from the data set. 
	 * @param roi - The ROI to remove.
	 * @return channel of last cleared channel or -1 if not able to perform the clear
	 * based on the current state.
	 */
	public synchronized int clearROI(int roi, boolean addCommand){
		// Clears the first contiguous run of channels tagged roi. The scan over tag entries sets
		// first at the run's start and stops at the first different tag after it, leaving i/2 one
		// past the run; tags of 3 on channels 5..7 give first 5 and i 17, so channels 5..7 are
		// cleared. A live spectrum is cleared on the device by writing tag 0, and a file view has
		// its tags zeroed in the model. The ROI number is released, and addCommand records an
		// undoable ClearROICommand. Returns -1 when ROI editing is not allowed, otherwise i − 1.
		System.out.println("clearROI");
		if( !spectrum_mvc.model.allowROI()){
			System.out.println("Don't Clear IT");
			return -1;
		}
		int first = -1;
		int i;
		long[] channels = spectrum_mvc.model.getSpectrum();
		for(i = 1; i < channels.length; i+=2){
			if( (first == -1) && (channels[i] == roi) ){
				first = i/2;
			}else if( (first != -1) && (channels[i] != roi) ){
				break;
			}
		}
		System.out.println("ROI Range = " + first + " " + i/2);
		if( spectrum_mvc.spectrum_type == SpectrumMVC.LIVE_MODE ){
			mca_control.setROI(first, (i/2) - 1, 0);
		}else if( spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE ){
			for(int j = 2 * first; j < i - 1; j += 2){
				channels[j + 1] = 0;
			}
			spectrum_mvc.model.setSpectrum(channels);
		}
		spectrum_mvc.spectrum_model.setROIFalse(roi);
		if( addCommand )
			spectrum_mvc.commands.addNewCommand( new ClearROICommand( spectrum_mvc, first, i/2 - 1) );
		if(isRunning() == false)
			updateSpectrum();
		postChannelInfo();
		return i - 1;
	}
	
	public void undoCommand(){
		System.out.println("Undo command!");
		spectrum_mvc.commands.undoCommand();
	}
	
	public void redoCommand(){
		System.out.println("Redo Command");
		spectrum_mvc.commands.redoCommand();
	}
	
	public void allowROIDraw(){
		spectrum_mvc.gui.mca_panel.menuROIDraw();
	}
	
	/**
	 * A live spectrum is cleared on the device by tagging every channel 0, and all ROI numbers are
	 * released. A saved spectrum instead has each tag released one by one and then zeroed in the
	 * main array and, when present, the background array, which are both stored back in the model.
	 */
	public synchronized void clearAllROI(){
		if(!spectrum_mvc.model.allowROI()){
			return;
		}
		if(spectrum_mvc.model.getSavedSpectrumState() == false){
			mca_control.setROI(0, spectrum_mvc.model.getCurrentConversionGain() - 1, 0);
			spectrum_mvc.spectrum_model.clearAllROIs();
			if(isRunning() == false)
				updateSpectrum();
		}else{
			long[] channels = spectrum_mvc.model.getSpectrum();
			long[] background = spectrum_mvc.model.getBackgroundSpectrum();
			for(int i = 1; i < channels.length; i+=2){
				if( channels[i] != 0 ) 
					spectrum_mvc.spectrum_model.setROIFalse( (int)channels[i] );
				if( background != null){
					background[i] = 0;
					channels[i] = 0;
				}else{
					channels[i] = 0;
				}
			}
			
			spectrum_mvc.model.setSpectrum(channels);
			spectrum_mvc.model.setBackgroundSpectrum(background);
			spectrum_mvc.gui.mca_panel.requestRepaint();
		}
		spectrum_mvc.gui.bottom_info.clearROIInput();
		setClearROIState(-1);
	}
	
	/**
	 * Slot 0 is a placeholder cleared entry. Real ROIs fill the slots from 1 in ROI-number order,
	 * each with its range, color, centroid, FWHM, gross and net counts. The array holds roi_count
	 * entries, so at most roi_count − 1 ROIs fit. Any exception prints its stack and returns null.
	 */
	public ROIData[] getAllROIData(int roi_count){
		try{
			ROIData[] rois = new ROIData[roi_count]; 
			for(int i = 0; i < rois.length; i++){
				rois[i] = new ROIData();
			}
			int roi_number = 0;
			long gross = 0;
			long net = 0;
			long[] spectrum = spectrum_mvc.model.getSpectrum();
			rois[0].roi_number = 0;
			rois[0].start_channel = 0;
			rois[0].end_channel = 0;
			rois[0].clear = true;
			rois[0].color = new Color(0,255,255); //cyan like
			rois[0].centroid = 0;
			rois[0].fwhm_high = 0;
			rois[0].fwhm_low = 0;
			int roi_index = 1;
			Point[] p = getROIRanges();
			for(int i = 0; (i < p.length) && ((roi_index - 1) < roi_count); i++){
				if(p[i] != null){
					Point2D.Double fwhm = getFWHMNet( p[i].x, p[i].y );
					roi_number = spectrum_mvc.spectrum_model.getROIOfChannel( p[i].x );
					rois[roi_index].roi_number = roi_number;
					rois[roi_index].start_channel = p[i].x;
					rois[roi_index].end_channel = p[i].y;
					double raw_cent = getCentroid(makePoly(p[i].x, p[i].y));
					rois[roi_index].color = spectrum_mvc.spectrum_model.getROIColor( roi_number );
					if( fwhm != null ){
						rois[roi_index].fwhm_high = (int)fwhm.x;
						rois[roi_index].fwhm_low = (int)fwhm.y;
						rois[roi_index].fwhm = rois[roi_index].fwhm_high - rois[roi_index].fwhm_low;
					}else
						rois[roi_index].fwhm_high = rois[roi_index].fwhm_low = 0;
					rois[roi_index].clear = false;
					// Gross sums the count entries from start to end inclusive, and it is reset
					// after each ROI because it is declared outside the loop.
					for(int j = p[i].x*2; j < (p[i].y + 1)*2; j+=2){
						gross += spectrum[j];
					}
					net = getNetCounts(p[i].x, p[i].y, spectrum);
					rois[roi_index].gross = gross;
					rois[roi_index].net = net;
					gross = 0;
					// With calibration shown, the centroid and FWHM are converted to calibrated
					// values; otherwise the raw centroid is truncated to a channel.
					if( spectrum_mvc.spectrum_model.isShowingCalibration() ){
						rois[roi_index].centroid = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(raw_cent);
						if( fwhm != null )
							rois[roi_index].fwhm = (int)spectrum_mvc.spectrum_model.getPerciseFWHMValue(fwhm);
					}else
						rois[roi_index].centroid = (int)raw_cent;
					roi_index++;
				}
			}
			return rois;
		}catch(Exception e){
			System.out.println(e.getMessage());
			StackTraceElement[] stack = e.getStackTrace();
			for(StackTraceElement s : stack){
				System.out.println("getAllROIData: \t" + s.toString());
			}
			return null;
		}
	}
	
	/**
	 * Single-ROI form of getAllROIData. Returns null when the tag is absent (range start -1).
	 * raw_centroid keeps the unconverted centroid for the model's active centroid.
	 */
	public ROIData getROIData(int roi_number){
		ROIData roi_data = new ROIData();
		Point p = getROIRange(roi_number);
		if(p.x == -1)
			return null;
		long gross = 0;
		long net = 0;
		long[] spectrum = spectrum_mvc.model.getSpectrum();
		roi_data.roi_number = roi_number;
		roi_data.start_channel = p.x;
		roi_data.end_channel = p.y;
		double raw_cent = getCentroid(makePoly(p.x, p.y));
		roi_data.color = spectrum_mvc.spectrum_model.getROIColor( roi_number );
		Point2D.Double fwhm = getFWHMNet( p.x, p.y );
		if( fwhm != null ){
			roi_data.fwhm_high = (int)fwhm.x;
			roi_data.fwhm_low = (int)fwhm.y;
			roi_data.fwhm = roi_data.fwhm_high - roi_data.fwhm_low;
		}else
			roi_data.fwhm_low = roi_data.fwhm_high = 0;
		roi_data.clear = false;
		for(int j = p.x*2; j < (p.y + 1)*2; j+=2){
			gross += spectrum[j];
		}
		net = getNetCounts(p.x, p.y, spectrum);
		roi_data.gross = gross;
		roi_data.net = net;
		if( spectrum_mvc.spectrum_model.isShowingCalibration() ){
			roi_data.centroid = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(raw_cent);
			if( fwhm != null )
				roi_data.fwhm = (int)spectrum_mvc.spectrum_model.getPerciseFWHMValue(fwhm); 
		}else
			roi_data.centroid = (int)raw_cent;
		roi_data.raw_centroid = raw_cent;
		return roi_data;
	}
	
	/**
	 * Refreshes the bottom panel for the selected channel; with no selection, the channel and ROI
	 * data are cleared. The data come from the main spectrum if shown, otherwise the background,
	 * otherwise nothing is posted. A tagged channel posts its ROI info when ROIs are shown and
	 * enables ROI clearing. The third value sent is a time (channel × dwell seconds) in MCS once a
	 * run has started, the calibrated energy in calibrated PHA modes, and -1 otherwise.
	 */
	public synchronized void postChannelInfo(){
		/**
		 * If an ROI exists, post its info
		 * 
		 */
		Integer channel = spectrum_mvc.model.getSelectedChannel();
		double energy = -1;
		long[] channel_data;
		if( (channel != null) && (channel >= 0) ){
			// channel becomes the array index of the counts, and its tag is at channel + 1.
			channel = channel * 2;
		}else{
			spectrum_mvc.gui.bottom_info.clearChannelData();
			spectrum_mvc.gui.bottom_info.clearROIData();
			return;
		}
		if( spectrum_mvc.model.isShowingMainSpectrum() )
			channel_data = spectrum_mvc.model.getSpectrum();
		else if( spectrum_mvc.model.isShowingBackground() )
			channel_data = spectrum_mvc.model.getBackgroundSpectrum();
		else{
			channel_data = null;
		}
		if( channel_data == null )
			return;
		if( channel_data[channel + 1] != 0 ){
			if( spectrum_mvc.spectrum_model.isShowingROIs() )
				postROIInfoImproved( channel_data[channel + 1] );
			spectrum_mvc.gui.menu.toggleClearROIEnabled(true);
		}else{
			spectrum_mvc.gui.bottom_info.clearROIData();
			spectrum_mvc.gui.menu.toggleClearROIEnabled(false);
		}
		int mode = spectrum_mvc.model.getDeviceMode();
		String start_time = spectrum_mvc.spectrum_model.getStartTime();
		if( ((mode == StateValues.MCS_INTERNAL) 
				|| (mode == StateValues.MCS_EXTERNAL) ) && (start_time != null) ){
			energy = (channel/2) * spectrum_mvc.spectrum_model.getDwellTimeInSec();
		}else if( !isMossbauerMode(mode) ){
			// Mossbauer modes leave the energy unset
			if(((mode == StateValues.PHA_AMP)
					|| (mode == StateValues.PHA_DIRECT)
					|| (mode == StateValues.PHA_PREAMP)) && 
					(spectrum_mvc.spectrum_model.getCalibrationState() != SpectrumModel.NOT_CALIBRATE) )
				energy = spectrum_mvc.spectrum_model.getChannelValue( channel/2 );
		}
		spectrum_mvc.gui.bottom_info.updateChannelData(channel/2, channel_data[channel], energy);
	}
	
	/**
	 * Older form of postROIInfoImproved: it scans every channel for the tag, summing gross counts
	 * and taking the first and last tagged channels as the range, then computes net counts, FWHM
	 * and centroid.
	 */
	public synchronized void postROIInfo(long roi){
		long[] channel_data = spectrum_mvc.model.getSpectrum();
		
		long gross = 0;
		long net_counts = 0;
		long first = -1;
		long last = -1;
		long first_count = -1;
		long last_count = -1;
		for(int i = 0; i < channel_data.length; i+=2){
			if( channel_data[i + 1] == roi){
				if( first == -1 ){
					first = i/2;
					if(i == 0){
						first_count = channel_data[i];
					}else{
						first_count = threePointAverage( channel_data[i - 2], channel_data[i], channel_data[i + 2] );
					}
				}
				gross += channel_data[i];
				last = i/2;
				if( (i/2) == (spectrum_mvc.model.getCurrentConversionGain() - 1) ){
					last_count = channel_data[i];
				}else if(i == 0){
					last_count = channel_data[i];
				}else{
					last_count = threePointAverage( channel_data[i - 2], channel_data[i], channel_data[i + 2] );
				}
			}
		}
		net_counts = getNetCounts(first, last, channel_data);
		
		Point2D.Double fwhm_point = getFWHMNet((int)first,(int)last);
		double fwhm;
		if( fwhm_point != null )
			fwhm = fwhm_point.x - fwhm_point.y;
		else
			fwhm = -1;
		double centroid = getCentroid(makePoly( (int)first, (int)last));
		spectrum_mvc.gui.bottom_info.updateROIData(gross, net_counts, centroid, fwhm);
		spectrum_mvc.gui.bottom_info.setROIRange( (int)first, (int)last);
		spectrum_mvc.model.setActiveCentroid( centroid );
	}
	
	/**
	 * The ROI must exist in the main spectrum, because getROIData returns null otherwise.
	 */
	public void postROIInfoImproved(long roi){
		ROIData roi_data = getROIData( (int)roi );
		spectrum_mvc.gui.bottom_info.updateROIData( roi_data );
		spectrum_mvc.gui.bottom_info.setROIRange(roi_data.start_channel, roi_data.end_channel);
		spectrum_mvc.model.setActiveCentroid( roi_data.raw_centroid );
	}
	
	/**
	 * Gets the net counts between the first and last channel
	 * 
	 * @param first - first channel
	 * @param last - last channel
	 * @param channel_data - the spectrum to be investigated
	 * @return
	 */
	public long getNetCounts(long first, long last, long[] channel_data){
		// Net counts are the gross counts minus a straight background through the three-point
		// averages at first and last, using raw counts at channel 0 or the last channel. With both
		// averages 10, counts 10, 40, 10 give 0 + 30 + 0 = 30. Each background value is truncated
		// to a long, and any exception returns 0.
		long net_counts = 0;
		try{
			long first_count, last_count;
			int i = (int)(first * 2);
			if( i == 0 ){
				first_count = channel_data[i];
			}else{
				first_count = threePointAverage( channel_data[i - 2], channel_data[i], channel_data[i + 2] );
			}
			i = (int)(last * 2);
			if( (i/2) == (spectrum_mvc.model.getCurrentConversionGain() - 1) ){
				last_count = channel_data[i];
			}else{
				last_count = threePointAverage( channel_data[i - 2], channel_data[i], channel_data[i + 2] );
			}
			double slope = (double)(last_count - first_count)/(double)(last - first); 
			double offset = first_count - (slope * first);
			for(long j = first*2; j < (last + 1)*2; j+=2){
				long channel_cut = (long)(slope * (j/2) + offset);
				net_counts += channel_data[(int)j] - channel_cut;
			}	
			return net_counts;
		}catch(Exception e){
			return 0;
		}
	}
	
	/**
	 * Claims any ROIs already present in the device data.
	 */
	public void setInitialROI(){
		// Reads the first 1024 channels regardless of conversion gain and claims each ROI number
		// from 1 to 10 found among the tags.
		long[] channels = mca_control.readChannels(0, 1023);
		if(channels == null)
			return;
		for(int i = 1; i < channels.length; i+=2){
			if( channels[i] != 0 && ( channels[i] < 11 )){
				spectrum_mvc.spectrum_model.claimROI((int)channels[i]);	
			}
		}
	}
	
	/**
	 * Sets the next available ROI range on the device within the given range.
	 * 
	 * @param start
	 * @param end
	 * @return roi number
	 */
	public synchronized Integer setNextROI(int start, int end, boolean addCommand){
		// Takes the spectrum model's next free ROI number and tags start..end with it, on the
		// device for live spectra or in the model for file view. Returns null when ROI editing is
		// off (after a warning), when no number is free, or when end < start. addCommand records
		// an undoable SetROICommand.
		if( !spectrum_mvc.model.allowROI()){
			spectrum_mvc.dialogs.roiWarningDialog();
			return null;
		}
		int roi = spectrum_mvc.spectrum_model.getNextROINumber();
		if(roi == -1)
			return null;
		if( end < start )
			return null;
		if( spectrum_mvc.spectrum_type != SpectrumMVC.FILE_VIEW_MODE )
			mca_control.setROI(start, end, roi);
		else{
			spectrum_mvc.model.setFileViewROI( start, end, roi);
		}
		if( addCommand )
			spectrum_mvc.commands.addNewCommand( new SetROICommand( spectrum_mvc, start, end, roi) );
		if(isRunning() == false)
			updateSpectrum();
		postChannelInfo();
		return roi;
	}
	
	/**
	 * Sets the given ROI number on the device within the given range.
	 * 
	 * @param roi
	 * @param start
	 * @param end
	 */
	public synchronized void setNextROIFromSetupFile(int roi, int start, int end){
		// Like setNextROI but with a given number: the tags are always written to the device, the
		// number is claimed in the spectrum model, and no undo command is recorded.
		if( !spectrum_mvc.model.allowROI()){
			spectrum_mvc.dialogs.roiWarningDialog();
			return;
		}
		if(roi == -1)
			return;
		if( end < start )
			return;
		mca_control.setROI(start, end, roi);
		spectrum_mvc.spectrum_model.claimROI(roi);
		if(isRunning() == false)
			updateSpectrum();
		postChannelInfo();
	}
	
	/**
	 * Set ROI range by selected roi number...
	 * @param roi
	 * @param start
	 * @param end
	 */
	public synchronized void setROIByROINumber(int roi, int start, int end, boolean update){
		// Same as setNextROIFromSetupFile, with update choosing whether the spectrum is reread
		// when no run is active.
		if( !spectrum_mvc.model.allowROI()){
			spectrum_mvc.dialogs.roiWarningDialog();
			return;
		}
		if(roi == -1)
			return;
		if( end < start )
			return;
		mca_control.setROI(start, end, roi);
		spectrum_mvc.spectrum_model.claimROI(roi);
		if(isRunning() == false && update)
			updateSpectrum();
		postChannelInfo();
	}
	
	/**
	 * Returns the point array of ROI ranges for the main spectrum.
	 * 
	 * @return
	 */
	public Point[] getROIRanges(){
		// Builds a 256-slot table where slot k − 1 holds ROI k's range as (first, last) channels.
		// A run closes whenever the tag changes, so tags 0,0,2,2,2,0 give slot 1 = (2,4). Within
		// the loop, tags of 256 or more are skipped, and if an ROI appears in separate runs, the
		// later run wins. The final check closes a run that reaches the last channel.
		Point[] rois = new Point[256];
		Point current_point = null;
		int current_roi = 0;
		int first = -1;
		int last = -1;
		long[] spectrum = spectrum_mvc.model.getSpectrum();
		
		for(int i = 0; i < rois.length; i++)
			rois[i] = null;
		
		for(int i = 0; i < rois.length; i++)
			rois[i] = null;
		
		int i;
		
		for(i = 0; i < spectrum.length; i+=2){
			int roi = (int)spectrum[i+1];
			if( roi != current_roi ){
				last = i/2 - 1;
				if( (first != -1) && (current_roi != 0) && (current_roi < 256) ){
					rois[current_roi - 1] = new Point(first, last);
				}
				first = i/2;
				current_roi = roi;
			}
		}
		if( (int)spectrum[i-1] == current_roi && (current_roi != 0) )
			rois[current_roi-1] = new Point( first, i/2 - 1 );
		
		return rois;
	}
	
	/**
	 * Returns the ROI range for indicated roi 
	 * @param roi
	 * @return
	 */
	public Point getROIRange(int roi){
		// Returns the first and last channel that carry the tag, spanning any gaps; the result is
		// (-1, -1) when the tag or the spectrum is absent.
		Point p = null;
		int first = -1;
		int last = -1;
		long[] spectrum = spectrum_mvc.model.getSpectrum();
		
		if( spectrum != null ){
			for(int i = 0; i < spectrum.length; i+=2){
				if(roi == spectrum[i+1]){
					last = i/2;
					if(first == -1)
						first = i/2;
				}
			}
		}
		p = new Point(first, last);
		return p;
	}
	
	/**
	 * Loads the JavaHelp set from a jar URL (a different path in development mode) and shows it; a
	 * failure to load only prints a message.
	 */
	public void displayHelp(){
		HelpSet hs;
		URL jarURL;
		try {
			if(Main.dev_mode)
				jarURL = new URL("jar:file:C:/stdev/dev_user/MCAX/MCA_Help.jar!/main_en_US.hs");
			else
				jarURL = new URL("jar:file:lib/MCA_Help.jar!/main_en_US.hs");
			System.out.println("jarURL = " + jarURL.getPath()); 
			hs = new HelpSet(null, jarURL);
		} catch(Exception ee) {
			System.out.println("HelpSet " + ee.getMessage());
			return;
		}
		HelpBroker hb = hs.createHelpBroker(); //get the HelpBroker
		hb.setDisplayed(true); //show help!
	}

	
	/************************************************************************************************
	************************ File-based actions ***********************************************
	************************************************************************************************/
	
	
	/**
	 * Opens the given isotope library and loads it into this
	 * window as the current isotope library.
	 * @param itm
	 */
	public void openIsotopeLibrary(File itm){
		file_control.openIsotopeLibrary(itm);
	}
	
	/**
	 * Opens a spectrum by load type, or by file name if one is given
	 * @param load_type
	 * @param file_name
	 */
	public void openSpectrum(int load_type, String file_name){
		// A null name lets FileControl choose by load type; otherwise the named file is opened.
		if (file_name == null)
			file_control.openSpectrum(load_type);
		else
			file_control.openSpectrum(file_name);
	}
	
	/**
	 * Saves through the generic save option of the file control.
	 */
	public void genericSaveOption(){
		file_control.genericSave();
	}
	
	/**
	 * Opens a setup file and applies all loaded settings to the device.
	 */
	public void openSetup(){
		// All ROIs are cleared before the setup is read, so the setup's ROIs do not mix with the
		// earlier ones.
		clearAllROI();
		file_control.openSetup();
	}
	
	/**
	 * Saves all the current settings to a setup file.
	 */
	public void saveSetup(){
		file_control.saveSetup(null);
	}
	
	/**
	 * Saves the current isotope library to a new or existing file.
	 */
	public void saveIsotopeLibrary(){
		file_control.saveIsotopeLibrary();
	}
	
	/**
	 * Loads in a hex file.
	 */
	public boolean loadHexFile(){
		return file_control.loadHexFile();
	}
	
	/**
	 * Removes all traces of the passed in device string 
	 * @param device
	 */
	public void removeAllInstancesOfDevice(String device){
		file_control.removeAllInstancesOfDevice(device);
	}
	
	/**
	 * Saves the radon data.
	 */
	public void saveRadon(){
		file_control.radonSave();
	}
	
	/************************************************************************************************
	************************ Thread and Command Actions  ************************************************
	************************************************************************************************/
	
	/**
	 * Starts the run
	 */
	public void startRun(){
		// The run, calibration, monitor and multi-run methods below only forward to ThreadControl,
		// which owns those threads.
		thread_control.startRun();
	}
	
	/**
	 * Shows the run prep dialog
	 */
	public void setupRun(){
		thread_control.setupRun();
	}
	
	/**
	 * @return true if device is currently acquiring data.
	 */
	public boolean isRunning(){
		return thread_control.isRunning();
	}

	/**
	 * Stops the run
	 */
	public void stopRun(){
		thread_control.stopRun();
	}
	
	/**
	 * Starts temperature auto-calibration
	 */
	public void tempCalibrate(){
		thread_control.tempCalibrate();
	}
	
	/**
	 * Stops the temperature auto-calibration
	 */
	public void stopTempCalibrate(){
		thread_control.stopTempCalibrate();
	}
	
	/**
	 * Turns on auto-calibration
	 */
	public void autoCalibrate(){
		thread_control.autoCalibrate();
	}
	
	/**
	 * @return True if auto-calibrate is currently running
	 */
	public boolean isAutoCalibrateRunning(){
		return thread_control.isAutoCalibrateRunning();
	}
	
	/**
	 * Stops auto-calibration
	 */
	public void stopAutoCalibrate(){
		thread_control.stopAutoCalibrate();
	}
	
	/**
	 * Spawns a new thread to start checking for new devices
	 */
	public void launchNewDeviceMonitor(){
		thread_control.launchNewDeviceMonitor();
	}
	
	/**
	 * Launches a new monitor thread of the given type
	 * @param i
	 */
	public void launchMonitorThread(int i){
		thread_control.launchMonitorThread( i );
	}
	
	/**
	 * Starts the full multi-run process
	 */
	public void launchMultiRun(int run_time, int time_type,int wait_time, int number_of_runs, String file_name, String directory, int file_ext){
		thread_control.launchMultiRun( run_time, time_type, wait_time, number_of_runs, file_name, directory, file_ext);
	}
	
	/**
	 * Stops the full multi-run process
	 */
	public void stopMultiRun(){
		thread_control.stopMultiRun();
	}
	
	/************************************************************************************************
	************************ Printing Actions  ************************************************
	************************************************************************************************/
	/**
	 * Prints the spectrum onto paper
	 */
	public void printSpectrum(boolean data){
		print_spectrum_control.printSpectrum(data);
	}

	/**
	 * Prints all initial setup parameters of the current spectrum
	 */
	public void printSetup(){
		print_spectrum_control.printSetup();
	}
	
	public void printPreview(){
		print_spectrum_control.printPreview();
	}
	
	public void dataPrintPreview(){
		print_spectrum_control.dataPrintPreview();
	}
	
	public int print(Graphics g, PageFormat pf, int page)throws PrinterException{
		// Implements Printable for a PrinterJob by forwarding the same arguments to
		// PrintSpectrumControl, as the other printing methods do.
		return print_spectrum_control.print(g, pf, page);
	}
	
	/************************************************************************************************
	************************ MISC Stuff  ******************************************
	************************************************************************************************/
	
	public void printRadon(){
		print_spectrum_control.printRadon();
	}
	
	/**
	 * Selection sort by start_channel, ascending and in place; the same array is returned. Every
	 * start_channel must be below 100000 for the minimum search to pick an entry. Starts 40, 10,
	 * 25 end as 10, 25, 40.
	 */
	public ROIData[] dumbSortROIData(ROIData[] rois){
		int size = rois.length;
		int min = 100000;
		int current = -1;
		
		for(int i = 0; i < size; i++){
			for(int j = i; j < size ; j++){
				if( rois[j].start_channel < min ){
					min = rois[j].start_channel;
					current = j;
				}
			}
			ROIData temp = rois[current];
			rois[current] = rois[i];
			rois[i] = temp;
			min = 100000;
		}
		return rois;
	}
	
	/**
	 * Keyboard shortcuts for the window. Most handled keys are consumed; Ctrl+L, Page Up and Page
	 * Down are not, and Q returns right after its handling.
	 */
	public void processKeyPress(KeyEvent e){
		int i;
		switch( e.getKeyCode() ){
		case java.awt.event.KeyEvent.VK_DOWN:
			// Shift+Down zooms out. Plain Down in linear mode steps the scale down: log2 of the
			// current scale minus 1, floored at 6, sets the scroll bar to 180 − (l − 6) × 10 and
			// the model's scale to l. A scale of 256 gives l = 7 and a scroll value of 170.
			if( e.isShiftDown() ){
				zoomOut();
			}else if( !spectrum_mvc.model.getLog() ){
				int l = spectrum_mvc.model.getLinearScale();
				l = (int)(Math.log(l)/Math.log(2)) - 1;
				if(l < 6)
					l = 6;
				int scroll_value = -((l - 6)*10  - 180);
				spectrum_mvc.gui.y_scroll.setValue(scroll_value);
				spectrum_mvc.model.setLinearScale((double) l);
				spectrum_mvc.gui.repaint();
			}
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_LEFT:
			/**
			 * If using the dialog, this should update the values in it.
			 */
			i = getSelectedChannel();
			if(--i < 0)
				i = 0;
			setSelectedChannel(i);
			if(spectrum_mvc.model.getEnergyCalibrationMode())
				spectrum_mvc.dialogs.energy.setChannel(i);
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_RIGHT:
			/**
			 * If using the dialog, this should update the values in it.
			 */
			i = getSelectedChannel();
			if(++i > (spectrum_mvc.model.getCurrentConversionGain() - 1))
				i = spectrum_mvc.model.getCurrentConversionGain() - 1;
			setSelectedChannel(i);
			if(spectrum_mvc.model.getEnergyCalibrationMode())
				spectrum_mvc.dialogs.energy.setChannel(i);
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_UP: 
			// Shift+Up zooms in; plain Up raises the exponent by one, up to 24, where the scroll
			// value reaches 0.
			if( e.isShiftDown() ){
				zoomIn();
			}else if( !spectrum_mvc.model.getLog() ){
				int l = spectrum_mvc.model.getLinearScale();
				l = (int)(Math.log(l)/Math.log(2)) + 1;
				if(l > 24)
					l = 24;
				int scroll_value = -((l - 6)*10  - 180);
				spectrum_mvc.gui.y_scroll.setValue(scroll_value);
				spectrum_mvc.model.setLinearScale((double) l);
				spectrum_mvc.gui.repaint();
			}
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_2:
			// Ctrl+2 and Ctrl+3 start a two-point or three-point calibration.
			if( e.isControlDown() )
				spectrum_mvc.actions.newCalibration(2);
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_3:
			if( e.isControlDown() )
				spectrum_mvc.actions.newCalibration(3);
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_F1:
			// F1 starts the run when idle and stops it when running.
			if( spectrum_mvc.actions.isRunning() ) //Stop run - F1
				spectrum_mvc.actions.stopRun();
			else
				spectrum_mvc.actions.startRun(); //Start run - F1
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_F2:
			spectrum_mvc.actions.erase();
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_F3:
			spectrum_mvc.dialogs.voltageSettingsDialog();
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_F4:
			spectrum_mvc.dialogs.presetTimeDialog();
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_F5:
			spectrum_mvc.dialogs.integralDialog();
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_L:
			if( e.isControlDown() )
				setLogState(!spectrum_mvc.model.getLog());
			break;
		case java.awt.event.KeyEvent.VK_O:
			if( e.isControlDown() )
				spectrum_mvc.actions.openSpectrum(NEW_SPECTRUM_MVC, null);
			e.consume();
			break;
		case java.awt.event.KeyEvent.VK_PAGE_UP:
			// Page Up and Page Down move the selection by the zoom width, clamped to the first and
			// last channel; nothing happens when the view is not zoomed.
			if( spectrum_mvc.model.isZoomed() ){
				int channel_jump = spectrum_mvc.model.getZoomValue();
				int current_channel = getSelectedChannel();
				int max_channel = getConversionGain() - 1;
				
				current_channel += channel_jump;
				
				if(current_channel > max_channel)
					setSelectedChannel( max_channel );
				else
					setSelectedChannel(current_channel);
			}
				
			break;
		case java.awt.event.KeyEvent.VK_PAGE_DOWN:
			if( spectrum_mvc.model.isZoomed() ){
				int channel_jump = spectrum_mvc.model.getZoomValue();
				int current_channel = getSelectedChannel();
				current_channel -= channel_jump;
				if(current_channel < 0)
					setSelectedChannel(0);
				else
					setSelectedChannel(current_channel);
			}
			break;
		case java.awt.event.KeyEvent.VK_Q:
			if( e.isControlDown() )
				spectrum_mvc.actions.exitApplication();
			e.consume();
			return;
		case java.awt.event.KeyEvent.VK_S:
			if( e.isControlDown() )
				spectrum_mvc.actions.genericSaveOption();
			e.consume();
			break;
		}
		return;
	}
}
