/*
 * Opens the secondary windows and confirmation prompts for one SpectrumMVC. Most methods just
 * construct a dialog class with the controller. Dialogs that need later updates (temperature
 * calibration, auto calibration, multi-run, opcode load, energy calibration) are kept in fields,
 * so update calls can reach them and kill calls can dispose them. The update and kill calls check
 * for null first. The confirmation methods set application-wide UIManager gray backgrounds, show a
 * modal JOptionPane, and turn the clicked button into a boolean or one of the int constants.
 * DeviceSelectionPanel.processSelect reads those constants.
 */
package galnevia;

import java.awt.Color;
import java.awt.Image;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

//This view is responsible for launching secondary windows

public class DialogView {
	SpectrumMVC spectrum_mvc;
	//declare dialogs here
	JDialog device_select;
	JDialog voltage_settings;
	/**
	 * Overwritten by every voltageSettingsDialog call, so it refers only to the most recent
	 * voltage dialog.
	 */
	VoltageDialog volt_dialog;
	EnergyCalDialog energy;
	EnergyUnitsDialog full_energy;
	/**
	 * Starts null and is set back to null by its kill method, so update calls made outside an
	 * active run do nothing.
	 */
	AutoCalDialog auto_cal_dialog = null;
	MultiRunDialog multi_run_dialog = null;
	TemperatureCalDialog temp_cal_dialog = null;
	LoadOpCodeDialog oc_dialog;
	
	static final int LAUNCH_MODE = 1;
	static final int POST_LAUNCH_SELECT_MODE = 2;
	/**
	 * Result codes for the locked-device prompts. They are separate from JOptionPane's button
	 * indices, which the prompts translate into these values.
	 */
	static final int FORCE_OPEN = 10;
	static final int FILE_MODE_OPEN = 11;
	static final int SELECT_NEW_DEVICE = 12;
	static final int CANCEL_OPEN = 13;
	
	public DialogView(SpectrumMVC mvc) {
		spectrum_mvc = mvc;
	}
	
	public void voltageSettingsDialog() {
		volt_dialog = new VoltageDialog(spectrum_mvc);
	}
	
	public void isotopeSelectionDialog() {
		new IsotopeSelectionDialog(spectrum_mvc, false);
	}
	
	public void isotopeEditDialog() {
		new IsotopeSelectionDialog(spectrum_mvc, true);
	}
	
	//given the isotope dialog calling it, issues command to correcly format
	//a new IsotopePeakEditDialog, passing the isotope to edit in constructor
	//this is witn EDIT mode
	public void isotopePeakEditDialog(IsotopeData iso, IsotopeSelectionDialog isd) {
		new IsotopePeakEditDialog(spectrum_mvc, IsotopePeakEditDialog.EDIT_MODE, iso, isd);
	}
	
	//given the isotope dialog calling it, issues command to correcly format
	//a new IsotopePeakEditDialog, adding a new isotope from ADD option
	//This is w ADD mode, so 1 is passed
	public void newIsotopeDialog(IsotopeSelectionDialog isd) {
		new IsotopePeakEditDialog(spectrum_mvc, IsotopePeakEditDialog.ADD_MODE, null, isd);
	}
	
	//given the isotope dialog calling it, issues command to correcly format
	//a new EnergyAbundanceDialog, editing existing peak/abundance pairing
	public void EditPeakAbundanceDialog(IsotopeData iso, Double peak, String abundance, 
			IsotopePeakEditDialog iso_edit) {
		new EnergyAbundanceDialog(spectrum_mvc, EnergyAbundanceDialog.EDIT_MODE, iso_edit, peak, abundance, iso);
	}
	
	//given the isotope dialog calling it, issues command to correcly format
	//a new EnergyAbundanceDialog, add new peak/abundance pairing
	public void AddPeakAbundanceDialog(IsotopeData iso, Double peak, String abundance,
			IsotopePeakEditDialog iso_edit) {
		new EnergyAbundanceDialog(spectrum_mvc, EnergyAbundanceDialog.ADD_MODE, iso_edit, peak, abundance, iso);
	}
	
	public void roiDialog() {
		new ROIDialog(spectrum_mvc);
	}
	
	public void temperatureStabilizationSetupDialog() {
		new TemperatureStabilizationSetupDialog(spectrum_mvc);
	}
	
	public void temperatureStabilizationParametersDialog() {
		new TemperatureStabilizationParametersDialog(spectrum_mvc);
	}
	
	public void presetTimeDialog() {
		new PresetTimeDialog(spectrum_mvc);
	}
	
	public void integralDialog() {
		new IntegralDialog(spectrum_mvc);
	}
	
	/**
	 * The first call passes null units and only gathers them through EnergyUnitsDialog. Later
	 * calls with units switch the model into energy calibration mode before building
	 * EnergyCalDialog for the given channel.
	 */
	public void calibratePoints(int channel, int points, String units) {
		//if energy units are not specified, launch dialog to accept them
		//will execute in first cal iteration
		if(units == null)
			full_energy = new EnergyUnitsDialog(spectrum_mvc, points);
		else {
			spectrum_mvc.model.setEnergyCalibrationMode(true);
			// setEnergyCalChannel depends on this field, which is replaced by each calibration
			// step.
			energy = new EnergyCalDialog(channel, points, spectrum_mvc, units);
		}			
		spectrum_mvc.gui.regainFocus();
	}
	
	public void setEnergyCalChannel(int channel) {
		// Requires an earlier calibratePoints call with non-null units; until then energy has not
		// been assigned.
		energy.setChannel(channel);
	}
	
	public void tempCalDialog() {
		temp_cal_dialog = new TemperatureCalDialog(spectrum_mvc);
	}
	
	public void spectrumColorDialog() {
		new SpectrumColorDialog(spectrum_mvc);
	}
	
	public void killTempCalDialog() {
		// The null check makes repeated kills harmless. Clearing the field afterwards turns later
		// incrementTempDialog calls into no-ops.
		if(temp_cal_dialog != null) {
			temp_cal_dialog.dispose();
			temp_cal_dialog = null;
			spectrum_mvc.gui.regainFocus();
		}
	}
	
	public void incrementTempDialog(double temp) {
		// Forwards the measured temperature only while a calibration dialog is open.
		if(temp_cal_dialog != null)
			temp_cal_dialog.incrementRunNumber(temp);
	}
	
	public void autoCalDialog() {
		auto_cal_dialog = new AutoCalDialog(spectrum_mvc);
	}
	
	public void killAutoCalDialog() {
		if(auto_cal_dialog!=null) {
			auto_cal_dialog.dispose();
			auto_cal_dialog = null;
			spectrum_mvc.gui.regainFocus();
		}
	}
	
	/**
	 * Steps that arrive after killAutoCalDialog are dropped.
	 */
	public void updateAutoCalStep(int step) {
		if(auto_cal_dialog!=null) {
			auto_cal_dialog.displayStep(step);
		}
	}
	
	public void multRunDialog(int runs, int wait, String dir) {
		multi_run_dialog = new MultiRunDialog(spectrum_mvc, runs, wait, dir);
	}
	
	public void killMultiRunDialog() {
		if(multi_run_dialog != null) {
			multi_run_dialog.dispose();
			multi_run_dialog = null;
			spectrum_mvc.gui.regainFocus();
		}
	}
	
	/**
	 * Keeps the open multi-run dialog's count current; run counts that arrive after
	 * killMultiRunDialog are dropped.
	 */
	public void updateMultiRunDialog(int run) {
		if(multi_run_dialog != null) {
			multi_run_dialog.updateRunCount(run);
		}
	}
	
	public void ocLoadDialog() {
		oc_dialog = new LoadOpCodeDialog(spectrum_mvc);
	}
	
	public void killOCLoadDialog() {
		try {
			if(oc_dialog != null)
				oc_dialog.dispose();
		}
		catch(Exception e) {
			killOCLoadDialog();
			System.out.println("killOCLoadDialog:  " + e.getMessage());
		}
	}
	
	public void dwellDialog(int type) {
		new DwellDialog(type, spectrum_mvc);
	}
	
	public void labelDialog() {
		new LabelDialog(spectrum_mvc);
	}
	
	public void printPreviewDialog(Image image, int width, int height) {
		new PrintPreviewDialog(spectrum_mvc, image, width, height);
	}
	
	public void printPreviewDialog(Image[] images, int width, int height) {
		new PrintPreviewDialog(spectrum_mvc, images, width, height);
	}
	
	public void ColorDialog() {
		new ColorDialog(spectrum_mvc);
	}
	
	public boolean deviceSelectionDialog(String[] devices, int mode) {
		DeviceSelectionDialog dsd = new DeviceSelectionDialog(spectrum_mvc);
		// isCanceled is read as soon as getSelectionScreen returns, so the result reflects
		// whatever that call left in the dialog.
		dsd.getSelectionScreen(devices, mode);
		return dsd.isCanceled();
	}
	
	public String deviceSelectionDialog(String[] devices) {
		DeviceSelectionDialog dsd = new DeviceSelectionDialog(spectrum_mvc);
		// Always uses SELECT_DEVICE_MODE and returns the name the dialog reports as selected.
		dsd.getSelectionScreen(devices, DeviceSelectionDialog.SELECT_DEVICE_MODE);
		String device = dsd.getSelectedDevice();
		dsd = null;
		
		return device;
	}
	
	public boolean beginTemperatureCalibration() {
		new UIManager();
		// UIManager.put changes application-wide defaults, so this gray also applies to any option
		// pane or panel created later, not only this prompt.
		UIManager.put("OptionPane.background", new ColorUIResource(192, 192, 192));
		UIManager.put("Panel.background", new ColorUIResource(192, 192, 192));
		int answer = JOptionPane.showConfirmDialog(spectrum_mvc.gui,
				"Begin temperature calibration immediately?\n\n"+
				"Note: To begin later, select Temperature Calibrate\n"+
				"under the Settings->Temperature Compensation menu.",
				"Begin Temperature Calibration"
				,JOptionPane.YES_NO_OPTION);
		
		// Any answer other than Yes, including closing the window (CLOSED_OPTION), gives false.
		if(answer == JOptionPane.YES_OPTION)
			return true;
		else
			return false;
	}
	
	//this is the YES_NO             
	public boolean haltActiveRun() {
		new UIManager();
		UIManager.put("OptionPane.background", new ColorUIResource(192, 192, 192));
		UIManager.put("Panel.background", new ColorUIResource(192, 192, 192));
		int answer = JOptionPane.showConfirmDialog(spectrum_mvc.gui,
				"Device is still aquiring data, halt?"
				,"Aquiring Data"
				,JOptionPane.YES_NO_OPTION);
		
		if(answer == JOptionPane.YES_OPTION)
			return true;
		else
			return false;
	}
	
	//three choices when several devices exist, otherwise only open or file mode;
	//anything but the first two choices means selecting another device
	public int selectDifferentDeviceDialog() {
		new UIManager();
		UIManager.put("OptionPane.background", new ColorUIResource(192, 192, 192));
		UIManager.put("Panel.background", new ColorUIResource(192, 192, 192));
		
		int choice;
		// With more than one device a third button is offered; with one device or fewer only Open
		// and File Mode are shown.
		if(spectrum_mvc.actions.getAllDevices().length > 1) {
			Object[] buttons = {"Open", "Start in File Mode", "Select Different Device"};
			// showOptionDialog returns the index of the clicked button, or -1 if the window is
			// closed.
			choice = JOptionPane.showOptionDialog(spectrum_mvc.gui,
				"Device is locked and may alredy be in use.\n"
				+ "If the device is not in use and this message\n"
				+ "was reached in error, select 'open'",
				"Use Device",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				buttons,
				buttons[0]);
		} else {
			Object[] buttons = {"Open", "Start in File Mode" };
			choice = JOptionPane.showOptionDialog(spectrum_mvc.gui,
					"Device is locked and may alredy be in use.\n"
					+ "If the device is not in use and this message\n"
					+ "was reached in error, select 'open'",
					"Use Device",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					buttons,
					buttons[0]);
		}
		
		// Example: closing the window returns -1, which maps to SELECT_NEW_DEVICE even when only
		// two buttons were shown; index 2 maps the same way.
		if (choice == 0) return FORCE_OPEN;
		if (choice == 1) return FILE_MODE_OPEN;
		return SELECT_NEW_DEVICE;
		
	}
	
	//this is the OPEN or CANCEL during launch time
	public int forceOpenOrCancelDialog() {
		new UIManager();
		UIManager.put("OptionPane.background", new ColorUIResource(192, 192, 192));
		UIManager.put("Panel.background", new ColorUIResource(192, 192, 192));
		Object[] buttons = {"Open", "Cancel" };
		int choice = JOptionPane.showOptionDialog(spectrum_mvc.gui,
				"Device is locked and may alredy be in use.\n"
				+ "If the device is not in use and this message\n"
				+ "was reached in error, select 'open'",
				"Use Device",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				buttons,
				buttons[0]);
		
		// Both Cancel (index 1) and closing the window (-1) map to CANCEL_OPEN; only index 0
		// forces the open.
		if (choice == 0)
			return FORCE_OPEN;
		else
			return CANCEL_OPEN;
		
	}
	
	public boolean turnOffVoltageDialog() {
		new UIManager();
		UIManager.put("OptionPane.background", new ColorUIResource(192, 192, 192));
		UIManager.put("Panel.background", new ColorUIResource(192, 192, 192));
		int answer = JOptionPane.showConfirmDialog(spectrum_mvc.gui,
				"Turn off High Voltage?",
				"Voltage"
				,JOptionPane.YES_NO_OPTION);
		
		// Only an explicit Yes turns the voltage off; No or closing the window leaves it on.
		if(answer == JOptionPane.YES_OPTION)
			return true;
		else
			return false;
	}
	
	public boolean clearData() {
		new UIManager();
		UIManager.put("OptionPane.background", new ColorUIResource(192, 192, 192));
		UIManager.put("Panel.background", new ColorUIResource(192, 192, 192));
		int answer = JOptionPane.showConfirmDialog(spectrum_mvc.gui,
				"Confirm Erase",
				"Clear"
				,JOptionPane.YES_NO_OPTION);
		
		// Closing the window counts as not confirmed, so the data is kept.
		if(answer == JOptionPane.YES_OPTION)
			return true;
		else
			return false;		
	}
	
	public void warningDialog(String message, String title) {
		new JOptionPane();
		// Color.LIGHT_GRAY is the same 192,192,192 gray that the confirmation prompts set, so
		// message boxes match them.
		UIManager.put("OptionPane.background", Color.LIGHT_GRAY);
		UIManager.put("Panel.background", Color.LIGHT_GRAY);
		// ERROR_MESSAGE gives the box the error icon; infoDialog differs only in using the
		// information icon.
		JOptionPane.showMessageDialog(spectrum_mvc.gui,
				message,
				title,
				JOptionPane.ERROR_MESSAGE);
	}
	
	public void infoDialog(String message, String title) {
		new JOptionPane();
		UIManager.put("OptionPane.background", Color.LIGHT_GRAY);
		UIManager.put("Panel.background", Color.LIGHT_GRAY);
		JOptionPane.showMessageDialog(spectrum_mvc.gui,
				message,
				title,
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void roiWarningDialog() {
		// Fixed text shown when someone tries to set regions of interest during acquisition.
		String message = "Cannot assign regions of interest while in acquiring data";
		String title = "ROI Disabled";
		new JOptionPane();
		UIManager.put("OptionPane.background", Color.LIGHT_GRAY);
		UIManager.put("Panel.background", Color.LIGHT_GRAY);
		JOptionPane.showMessageDialog(spectrum_mvc.gui,
				message,
				title,
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void roiOutputDialog() {
		new ROIOutputDialog(spectrum_mvc);
	}
	
	public void multiRunSetupDialog() {
		new MultiRunSetupDialog(spectrum_mvc);
	}
	
	public void radonDialog() {
		new RadonDialog(spectrum_mvc);
	}
}
