package galnevia;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Runs the calibration off the GUI thread. halt_calibration is volatile so a halt from another
 * thread is seen here. Each stage checks it and returns early, which skips sending values and
 * re-enabling stabilization.
 */
public class TemperatureCalibrate extends Thread {
	SpectrumMVC spectrum_mvc;
	boolean cal_alive = false;
	volatile boolean halt_calibration = false;
	int current_run_number, total_runs, run_wait_time;
	Point2D.Double run_result[]; // Centroid Locations, one for each temp measured
	File temperature_file; // File where calibration data is written.
	PrintStream temperature_ps;
	/**
	 * When true, run timestamps and the high and low results are written to temp.txt in the
	 * working directory.
	 */
	boolean print_to_file = true;
	
	public TemperatureCalibrate(SpectrumMVC mvc) {
		spectrum_mvc = mvc;
		if(print_to_file) {
			temperature_file = new File("temp.txt");
			try{
				// If the file cannot be opened, the stream stays null; the close calls below check
				// for that.
				temperature_ps = new PrintStream(temperature_file);
			}
			catch(Exception e){
				
			}
		}
	}

	// ----------------------------------------------------------------------------------
	// - RUN
	// - Conduct Temperature Calibration
	// - First, determine the fine voltage factor from runs at fixed fine voltages.
	// - Next, get temperature readings and centroid every N minutes
	// - Note the maximum and minimum temperature readings
	// - Derive the temperature coefficient and send it with the factor to the MCA.
	// ----------------------------------------------------------------------------------
	@Override
	public void run() {
		double factor = .01, coefficient = 0;
		int runs_performed = 0;
		// ----
		// ---- Make sure stabilization mode is not on
		spectrum_mvc.actions.mca_control.setStabilizationMode(false);
		spectrum_mvc.actions.erase();
		// ----
		// ---- Set Live Time preset to 30
		spectrum_mvc.actions.mca_control.setPresetRealTime(0);
		// Each run is bounded by a live-time preset of 30, with the real-time preset cleared.
		spectrum_mvc.actions.mca_control.setPresetLiveTime(30);
		// ----
		// ---- Figure out how many runs will be performed.
		int total_time = spectrum_mvc.model.getStablizationRunTime() * 60;
		run_wait_time = spectrum_mvc.model.getStablizationInterval();
		total_runs = total_time / run_wait_time;
		current_run_number = 0;
		// One slot per scheduled run. A halt leaves trailing slots null, and calculateCoefficient
		// stops at the first null.
		run_result = new Point2D.Double[total_runs];
		// ----
		// ---- Run a series of fine voltage runs to determine the factor
		factor = fineVoltage();
		if (halt_calibration)
			return;
		// ____
		// |
		// | MEASURE CENTROID AS TEMPERATURE CHANGES
		// |____
		runs_performed = gatherTemperatureData();
		if (halt_calibration)
			return;
		// ----
		// ---- Compute temperature coefficient from gathered data
		coefficient = calculateCoefficient(runs_performed);
		if(print_to_file && temperature_ps != null)
			temperature_ps.close();	// all the calibration data is written
		// ----
		// ---- Communicate new values to MCA
		System.out.println("Factor = " + factor);
		System.out.println("Coefficient = " + coefficient);
		spectrum_mvc.actions.setTemperatureCompensation(coefficient, factor);
		spectrum_mvc.dialogs.killTempCalDialog();
		// ----
		// ---- Turn on stabilization mode
		spectrum_mvc.actions.mca_control.setStabilizationMode(true);
		// ----
		// ---- Clear out Real and Live timers
		spectrum_mvc.actions.setPresetLiveTime(0);
		spectrum_mvc.actions.setPresetRealTime(0);
		spectrum_mvc.dialogs.infoDialog("Temperature Calibration completed and stabilization\n"
				+ "has been enabled.  This can be turned off under \n"
				+ "Settings->Temperature Compensation->Parameters, ", "Temperature Calibration Complete");
	}

	// ----------------------------------------------------------------------------------
	// - CALCULATE COEFFICIENT
	// ----------------------------------------------------------------------------------
	protected double calculateCoefficient(int runs) {
		// The starting values assume readings lie between -1 and 1000, so the first reading
		// replaces both extremes.
		double low_cent = -1, low_temp = 1000, high_cent = -1, high_temp = -1;
		// ----
		// ---- Find High and Low Temp/Centroids
		if (runs < 2)
			return 0;
		for (int i = 0; i < runs; i++) {
			if ((run_result[i] == null))
				break;
			System.out.println("Centroid: " + run_result[i].x + "\t\tTemperature: " + run_result[i].y);
			// item is higher temperature
			if (run_result[i].y > high_temp) {
				System.out.println("\tNew High");
				high_temp = run_result[i].y;
				high_cent = run_result[i].x;
			}
			if (run_result[i].y < low_temp) {
				System.out.println("\tNew Low");
				low_temp = run_result[i].y;
				low_cent = run_result[i].x;
			}
		}
		spectrum_mvc.actions.file_control.writeHelperFile(temperature_ps, high_temp, high_cent, low_temp, low_cent);
		// ----
		// ---- Compute coefficient
		if (low_cent == high_cent)
			return 0;
		// The slope in centroid units per degree between the hottest and coolest runs. For
		// example, 512 at 20.0 and 515 at 35.0 gives 3 / 15 = 0.2.
		return (high_cent - low_cent) / (high_temp - low_temp);
	}

	// ----------------------------------------------------------------------------------
	// - GATHER TEMPERATURE DATA
	// ----------------------------------------------------------------------------------
	protected int gatherTemperatureData() {
		// The interval is in minutes: 10 becomes 600000 ms. The first sleep is a full interval.
		long next_sleep = 60000 * run_wait_time;
		int runs_performed = 0;

		for (runs_performed = 0; runs_performed < total_runs; runs_performed++) {
			try {
				this.sleep(next_sleep);
			} catch (Exception e) {
				System.out.println("Sleep Fail: " + e.getMessage());
			}
			if (halt_calibration)
				break;
			issueRun();
			// ----
			// ---- Gather Variables
			double temp = spectrum_mvc.actions.getTemperature() / 10.0;
			spectrum_mvc.dialogs.incrementTempDialog(temp);
			double centroid = spectrum_mvc.actions.getCentroid(1);
			double real_time = Math.ceil(spectrum_mvc.actions.getElapsedRealTime());
			real_time *= 1000;
			// Subtracting the run's real time, rounded up to whole seconds, keeps run starts one
			// interval apart: 600000 - 32000 = 568000 for a 31.2 s run. If a run outlasts the
			// interval, the value is negative; sleep then throws, the exception is caught, and the
			// next run starts at once.
			next_sleep = ((60000 * run_wait_time) - (long) real_time);
			run_result[runs_performed] = new Point2D.Double(centroid, temp);
			// ----
			// ---- Get ready for next run
			spectrum_mvc.actions.erase();
			if (halt_calibration)
				break;
		}
		// Returns the number of results stored; a halt returns the count reached so far.
		return runs_performed;
	}

	// ----------------------------------------------------------------------------------
	// - FINE VOLTAGE
	// - Conduct runs at specified Fine Voltages to get delta centroid.
	// ----------------------------------------------------------------------------------
	protected double fineVoltage() {
		// 0.01 is also the value returned when a halt cuts this short.
		double factor = 0.01;
		boolean ucs20 = false;
		// ----
		// ---- If device type is UCS-20
		if (spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.UCS20)
			ucs20 = true;
		// ----
		// ---- Run at the mid position
		if (halt_calibration)
			return 0.01;
		// UCS-20 uses 128 as the mid setting with 100 and 156 around it, a span of 56. Other
		// devices use 511 with 561 and 461, a span of 100.
		if (ucs20)
			fineVoltageRun(128);
		else
			fineVoltageRun(511); // place in Mid Position
		// ----
		// ---- Obtain the high peak position
		double high_peak;
		if (halt_calibration)
			return 0.01;
		if (ucs20)
			high_peak = fineVoltageRun(100);
		else
			high_peak = fineVoltageRun(561);
		// ----
		// ---- Obtain the low peak position
		double low_peak;
		if (halt_calibration)
			return 0.01;
		if (ucs20)
			low_peak = fineVoltageRun(156);
		else
			low_peak = fineVoltageRun(461);
		// ----
		// ---- Place Fine Voltage back to normal
		if (halt_calibration)
			return 0.01;
		// This run only restores the mid setting; its centroid is discarded.
		if (ucs20)
			fineVoltageRun(128);
		else
			fineVoltageRun(511);
		// ----
		// ---- Determine factor
		if (ucs20)
			factor = (high_peak - low_peak) / 56;
		else
			factor = (high_peak - low_peak) / 100;
		System.out.println("Factor = " + factor);
		return factor;
	}

	// ----------------------------------------------------------------------------------
	// - FINE VOLTAGE RUN
	// ----------------------------------------------------------------------------------
	protected double fineVoltageRun(int fine_voltage) {
		System.out.println("fine Voltage Run");
		// ---- Return 0 if Halt Calibration  has been called.
		if (halt_calibration)
			return 0;
		// ----
		// ---- Set Fine Voltage to Fixed Value
		spectrum_mvc.actions.mca_control.setFineVoltageValue(fine_voltage);
		try {
			// Waits 2 seconds after changing the setting before acquiring.
			this.sleep(2000);
		} catch (Exception e) {
		}
		// ----
		// ---- Run
		issueRun();
		// ----
		// ---- Obtain the Centroid
		double centroid = spectrum_mvc.actions.getCentroid(1);
		// ----
		// ---- Prepare for another Run
		spectrum_mvc.actions.erase();
		return centroid;
	}

	// ----------------------------------------------------------------------------------
	// - ISSUE RUN
	// - Methodical issue of a run, then return when complete
	// ----------------------------------------------------------------------------------
	protected void issueRun() {
		spectrum_mvc.actions.mca_control.setAcquireState(true);
		// Polls every 150 ms, refreshing the GUI, until acquisition ends or a halt is requested.
		while (spectrum_mvc.actions.isAcquiring() && (!halt_calibration)) {
			spectrum_mvc.actions.updateGUIData();
			try {
				this.sleep(150);
			} catch (Exception e) {
			}
			this.yield();
		}
		spectrum_mvc.actions.updateGUIData();
		// stopRun runs whether the loop ended normally or on a halt.
		spectrum_mvc.actions.stopRun();
		if(print_to_file) {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");
			String time = formatter.format(now.getTime());
			spectrum_mvc.actions.file_control.writeHelperFile(temperature_ps, time);
		}
	}

	// ----------------------------------------------------------------------------------
	// - HALT CALIBRATION
	// - Tells the temperature calibration that the temp cal needs to be cancelled.
	// ----------------------------------------------------------------------------------
	public void haltCalibration() {
		// Only raises the flag; the thread may not notice it until its current sleep ends, which
		// can last a full interval.
		halt_calibration = true;
		if(print_to_file && temperature_ps != null)
			temperature_ps.close();
	}

}
