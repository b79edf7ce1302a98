/*
 * Holds the display and calibration state of one spectrum view: sixteen ROI slots with their
 * colours and claim flags, the plot colours, channel-to-energy calibration coefficients, dwell
 * time and a set of saved acquisition settings. Calibrated conversions apply only when the
 * calibration state is two-point or three-point and show_calibration is on; otherwise channels
 * pass through unchanged. Conversions that depend on conversion gain read it from
 * spectrum_mvc.actions on each call, and ROI lookups read the raw spectrum from
 * spectrum_mvc.model, so the owning SpectrumMVC must have those wired before such methods run.
 * Colour setters ask spectrum_mvc.gui.mca_panel to repaint after each change.
 */
package galnevia;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;

public class SpectrumModel {

	SpectrumMVC spectrum_mvc;

	/**
	 * Values for calibartion_state; 2 and 3 match the point count, and the conversion methods
	 * treat any value other than 2 or 3 like NOT_CALIBRATE.
	 */
	static final int NOT_CALIBRATE = 0;
	static final int TWO_POINT_CALIBRATION = 2;
	static final int THREE_POINT_CALIBRATION = 3;

	/**
	 * Command codes passed to setLastROICommand; this class only stores the most recent one.
	 */
	static final int CLEAR_SINGLE_ROI = 10;
	static final int CLEAR_ALL_ROIS = 11;
	static final int SET_SINGLE_ROI = 12;
	static final int SET_ALL_ROIS = 13;

	Color[] roi_colors;
	Color background_color;
	Color spectrum_color;
	Color axis_color;

	/**
	 * Indexed by ROI number minus one, like roi_colors, so ROI 1 uses index 0; true means that
	 * slot is claimed.
	 */
	boolean[] active_roi;

	long [] spectrum;

	long selected_roi;
	boolean log = true;
	boolean draw_grid = false;
	int linear_scale = 300;
	Integer max_conversion_gain;

	Integer current_conversion_gain;

	/**
	 * Start channel in x and stop channel in y of the most recently erased ROI, or null when none
	 * is recorded.
	 */
	Point last_erased_roi;
	Integer last_roi_command;

	int calibartion_state; // Calibration - 0:None, 2:2-Point, 3:3-Point

	/**
	 * Two-point calibration: energy = slope * channel + intercept.
	 */
	double slope;

	double intercept;

	/**
	 * Three-point calibration: energy = a * channel squared + b * channel + c.
	 */
	double a;
	double b;
	double c;

	boolean show_calibration;
	boolean show_roi = true;
	boolean show_peaks = false;
	/**
	 * Recorded by setChannelAndEnergyValues; the conversion methods don't read these, only the
	 * coefficients.
	 */
	int calibration_channel_1;
	int calibration_channel_2;
	int calibration_channel_3;

	double calibration_energy_1;
	double calibration_energy_2;
	double calibration_energy_3;

	boolean smoothed = false;

	String start_time;
	/**
	 * Dwell time in hundredths of a second, which the three dwell getters below assume.
	 */
	int dwell_time;

	boolean showing_ROI_popups = true;

	// Saved values of settings

	Integer saved_acquisition_mode;
	/**
	 * Boxed, so each stays null until its setter runs, except where a setter substitutes a default
	 * for null.
	 */
	Integer saved_high_voltage;
	Integer saved_conversion_gain;
	Integer saved_coarse_gain;
	Integer saved_fine_gain;
	Integer saved_upper_discriminator;
	Integer saved_lower_discriminator;
	Integer saved_elapsed_real_time_seconds;
	Integer saved_elapsed_live_time_seconds;
	Integer saved_elapsed_real_time_hundreths;
	Integer saved_elapsed_live_time_hundreths;
	Integer saved_preset_real_time;
	Integer saved_preset_live_time;
	Integer saved_preset_integral_counts;
	Integer saved_integral_roi;
	Integer saved_dwell_time;
	Integer saved_preset_passes;
	Integer saved_elapsed_passes;
	Integer saved_voltage_polarity;
	Integer saved_input_ploarity; 
	Integer peak_time_shaping;
	Integer saved_roi_width;
	Integer saved_roi_amp;

	String saved_start_time;
	String saved_end_time;
	String current_isotope_library;

	Double saved_temp_coefficient;
	Double saved_temp_factor;

	// Radon Spectrum Information

	RadonModel radon_model;

	public SpectrumModel(SpectrumMVC spectrum_mvc) {
		this.spectrum_mvc = spectrum_mvc;

		// Both arrays have 16 entries, which caps how many ROIs getNextROINumber can hand out.
		roi_colors = new Color[16];
		active_roi = new boolean[16];

		start_time = null;
		last_erased_roi = null;

		roi_colors[0] = new Color(0,255,255);
		roi_colors[1] = new Color(0,255,0);
		roi_colors[2] = new Color(255,0,0);
		roi_colors[3] = new Color(255,255,0);
		roi_colors[4] = new Color(255,128,0);
		roi_colors[5] = new Color(255,0,255);
		roi_colors[6] = new Color(0,128,0);
		roi_colors[7] = new Color(128,0,128);
		roi_colors[8] = new Color(128,0,0);
		roi_colors[9] = new Color(0,128,128);
		roi_colors[10] = new Color(255,128,128);
		roi_colors[11] = new Color(192,192,192);
		roi_colors[12] = new Color(128,128,128);
		roi_colors[13] = new Color(100,100,100);
		roi_colors[14] = new Color(0,0,0);
		roi_colors[15] = new Color(255,255,255);

		background_color = Color.BLUE;
		spectrum_color = Color.WHITE;
		axis_color = Color.YELLOW;

		// Initialize all ROIs to inactive (not claimed)
		for(int i=0; i<active_roi.length; i++) {
			active_roi[i] = false;
		}

		max_conversion_gain = null;

		// Initialize Channel Energy Calibration

		calibartion_state = NOT_CALIBRATE;
		show_calibration = false; // Boolean to display energy or channel values in GUI
		slope = 0d;
		intercept = 0d;
		c = 0d;
		b = 0d;
		a = 0d;
		calibration_channel_1 = 0;
		calibration_channel_2 = 0;
		calibration_channel_3 = 0;
		calibration_energy_3 = 0d;
		calibration_energy_2 = 0d;
		calibration_energy_1 = 0d;

		// Saved values of MCA Panel Values
		saved_acquisition_mode =  null;
		saved_high_voltage = null;
		saved_conversion_gain =  null;
		saved_coarse_gain =  null;
		saved_fine_gain =  null;
		saved_upper_discriminator =  null;
		saved_lower_discriminator =  null;
		saved_elapsed_real_time_seconds =  null;
		saved_elapsed_live_time_seconds =  null;
		saved_elapsed_real_time_hundreths =  null;
		saved_elapsed_live_time_hundreths =  null;
		saved_start_time =  null;
		saved_end_time =  null;
		current_isotope_library = null;
		saved_temp_coefficient = null;
		saved_temp_factor = null;

		// Radon Spectrum Information
		radon_model = null;

	}

	// Getter for spectrum coefficients
	public double getCoefficient1() {
		// Returns the constant term for two-point (intercept) but the squared-term coefficient a
		// for three-point, so the meaning of the result depends on getCalibrationState; returns 0
		// when uncalibrated.
		if(calibartion_state == TWO_POINT_CALIBRATION)
			return intercept;
		else if(calibartion_state == THREE_POINT_CALIBRATION)
			return a;
		else
			return 0d;
	}

	public double getCoefficient2() {
		// Linear term for two-point (slope), the squared-term coefficient b's partner b for
		// three-point, 0 otherwise.
		if(calibartion_state == TWO_POINT_CALIBRATION)
			return slope;
		else if(calibartion_state == THREE_POINT_CALIBRATION)
			return b;
		else
			return 0d;
	}

	public double getCoefficient3() {
		// Only three-point calibration has a third coefficient (c, the constant term); every other
		// state gives 0.
		if(calibartion_state == THREE_POINT_CALIBRATION)
			return c;
		else
			return 0d;
	}

	// Getter for roi active states
	public boolean[] getActiveROIs() {
		// Returns the live array rather than a copy, so a caller that changes entries changes the
		// claim state here.
		return active_roi;
	}

	// Clear all claimed ROIs
	public void clearAllROIs() {
		for(int i=0; i<active_roi.length; i++) {
			active_roi[i] = false;
		}
	}

	// Get first non-claimed ROI number and claim it
	public int getNextROINumber() {
		// Scans from slot 0, so the lowest free ROI number is reused first. Example: with slots 0
		// and 2 claimed, slot 1 is claimed and 2 is returned. Returns -1 when all 16 are claimed.
		for(int i=0; i<active_roi.length; i++) {
			if(active_roi[i] == false) {
				active_roi[i] = true;
				return i+1;
			}
		}
		return -1;
	}

	// Claim given ROI
	public void claimROI(int roi_number) {
		// Converts the 1-based ROI number to an index with no range check, so 0 or anything above
		// 16 throws ArrayIndexOutOfBoundsException.
		roi_number--;
		active_roi[roi_number] = true;
	}

	// Get color of given ROI
	public Color getROIColor(int roi_number) {
		// Check for valid ROI
		if(roi_number-1 >= roi_colors.length || roi_number-1 < 0)
			return null;

		// Only ROI numbers 1 to 16 reach here; anything else has already returned null.
		return roi_colors[roi_number-1];
	}

	// Set color of given ROI
	public void setROIColor(int roi_number, Color c) {
		// Check for valid ROI
		if(roi_number-1 < roi_colors.length && roi_number-1 >= 0)
			roi_colors[roi_number-1] = c;

		// Update GUI
		spectrum_mvc.gui.mca_panel.requestRepaint();
	}

	// Release given ROI
	public void setROIFalse(int roi_number) {
		// Check for valid ROI
		roi_number--;
		// Out-of-range numbers are ignored silently, unlike claimROI.
		if(roi_number >= 0 && roi_number < active_roi.length)
			active_roi[roi_number] = false;
	}

	// Check and return if the given channel has an ROI
	public int getROIOfChannel(int raw_spectrum_data_channel) {
		int roi = 0;

		// The spectrum array holds two longs per channel and the second of each pair is the ROI
		// number, so channel 5 reads index 11.
		long[] channel_data = spectrum_mvc.model.getSpectrum();

		// A null spectrum leaves roi at 0, and an out-of-range channel throws inside the try and
		// also gives 0, the same value as a channel with no ROI.
		try {
			if(channel_data != null)
				roi = (int)channel_data[raw_spectrum_data_channel*2+1];
		}
		catch(Exception ex) {
			return 0; // No ROI
		}

		return roi;
	}

	// Toggle viewing ROIs on/off
	public void toggleROIView(boolean show) {
		show_roi = show;
	}

	public boolean isShowingROIs() {
		return show_roi;
	}

	public void setLastROICommand(int command) {
		last_roi_command = command;
	}

	// Set position of last erased ROI  (start stop)
	public void setLastErasedROI(int start, int stop) {
		// x holds the start channel and y the stop channel.
		last_erased_roi = new Point(start, stop);
	}

	public void clearLastErasedROI() {
		last_erased_roi = null;
	}

	public Point getLastErasedROI() {
		return last_erased_roi;
	}

	// Setter for Current Radon Spectrum
	public void setRadonModel(RadonModel m) {
		radon_model = m;
	}

	public RadonModel getRadonModel() {
		return radon_model;
	}

	public void setCalibrationState(int state) {
		// Unlike set2PointCalibration and set3PointCalibration, this also switches display of
		// calibrated values on or off to match the new state.
		calibartion_state = state;
		if(state == NOT_CALIBRATE)
			toggleShowCalibration(false);
		else
			toggleShowCalibration(true);
	}

	public int getCalibrationState() {
		return calibartion_state;
	}

	public void set2PointCalibration(double slope, double intercept) {
		// Stores the coefficients and state but leaves show_calibration alone, so conversions stay
		// uncalibrated until display is turned on.
		this.slope = slope;
		this.intercept = intercept;
		calibartion_state = TWO_POINT_CALIBRATION;
	}

	public void set3PointCalibration(double a, double b, double c) {
		this.a = a;
		this.b = b;
		this.c = c;
		calibartion_state = THREE_POINT_CALIBRATION;
	}

	public double getPerciseChannelValue(double channel) {
		// Same formulas as getChannelValue but for fractional channels; with slope 0.5 and
		// intercept 10, channel 100.4 gives 60.2.
		if(this.calibartion_state == TWO_POINT_CALIBRATION && show_calibration)
			return slope*channel + intercept;
		else if(this.calibartion_state == THREE_POINT_CALIBRATION && show_calibration)
			return a*(channel*channel) + b*channel + c;
		else
			return channel;
	}

	public double getPerciseFWHMValue(Point2D.Double maxmin) {
		// Converts both ends through the active calibration and returns the x result minus the y
		// result. With three-point calibration the curve is not linear: a=0.001, b=1, c=0 turns
		// x=200 and y=100 into 240 and 110, giving 130 rather than 100.
		if(this.calibartion_state == TWO_POINT_CALIBRATION && show_calibration) {
			double left = slope*maxmin.x + intercept;
			double right = slope*maxmin.y + intercept;
			return left-right;
		}
		else if(this.calibartion_state == THREE_POINT_CALIBRATION && show_calibration)
		{
			double left = a*(maxmin.x*maxmin.x) + b*maxmin.x + c;
			double right = a*(maxmin.y*maxmin.y) + b*maxmin.y + c;
			return left - right;
		}
		else
			return maxmin.x - maxmin.y;
	}

	public double getChannelValue(int channel) {
		double ret_channel;
		// Example: slope 2, intercept -5 and channel 10 give 15; with show_calibration off, 10
		// comes back unchanged.
		if(this.calibartion_state == TWO_POINT_CALIBRATION && show_calibration)
			ret_channel = slope*channel + intercept;
		else if(this.calibartion_state == THREE_POINT_CALIBRATION && show_calibration)
			ret_channel = a*(channel*channel) + b*channel + c;
		else
			ret_channel = channel;

		return ret_channel;
	}

	public double getDiscriminatorEnergy(int channel) {
		double ret_channel;

		int cvgn = spectrum_mvc.actions.getConversionGain();

		// Scales the channel by the current gain relative to 1024 before calibrating: channel 401
		// at gain 256 becomes 100 by integer division, and at gain 4096 it becomes 1604. Any gain
		// other than these five leaves the channel unscaled.
		if(cvgn == 256)
			channel = channel / 4; // Divide by 4
		else if(cvgn == 512)
			channel = channel / 2; // Divide by 2
		else if(cvgn == 1024)
			channel = channel * 1; // Multiply by 1
		else if(cvgn == 2048)
			channel = channel * 2; // Multiply by 2
		else if(cvgn == 4096)
			channel = channel * 4; // Multiply by 4


		if(this.calibartion_state == TWO_POINT_CALIBRATION && show_calibration)
			ret_channel = slope*channel + intercept;
		else if(this.calibartion_state == THREE_POINT_CALIBRATION && show_calibration)
			ret_channel = a*(channel*channel) + b*channel + c;
		else
			ret_channel = channel;

		return ret_channel;
	}

	public double getDiscriminatorChannel(int energy) {

		int cvgn = spectrum_mvc.actions.getConversionGain();

		// Converts the energy to a channel first, then applies the inverse of the scaling in
		// getDiscriminatorEnergy. Uncalibrated at gain 256, energy 100 gives channel 100 and then
		// 400. A round trip can differ from its start, since one direction truncates and
		// energyToChannel rounds.
		double ret_channel = energyToChannel(energy);

		if(cvgn == 256)
			ret_channel = ret_channel * 4; // Multiply by 4
		else if(cvgn == 512)
			ret_channel = ret_channel * 2; // Multiply by 2
		else if(cvgn == 1024)
			ret_channel = ret_channel / 1; // Divide by 1
		else if(cvgn == 2048)
			ret_channel = ret_channel / 2; // Divide by 2
		else if(cvgn == 4096)
			ret_channel = ret_channel / 4; // Divide by 4


		return ret_channel;
	}

	public double getMaxEnergy() {
		// Stays 0 for any gain other than the five listed, so the result then becomes the
		// calibration at channel 0 (intercept or c) or plain 0.
		int max_value =0;
		int cvgn = spectrum_mvc.actions.getConversionGain();

		if(cvgn == 256)
			max_value = 256;
		else if(cvgn == 512)
			max_value = 512;
		else if(cvgn == 1024)
			max_value = 1024;
		else if(cvgn == 2048)
			max_value = 2048;
		else if(cvgn == 4096)
			max_value = 4096;

		// Example: slope 0.5 and intercept 10 at gain 1024 give 522.
		if(this.calibartion_state == TWO_POINT_CALIBRATION && show_calibration)
			return  slope*max_value + intercept;
		else if(this.calibartion_state == THREE_POINT_CALIBRATION && show_calibration)
			return a*(max_value*max_value) + b*max_value + c;
		else
			return  max_value;
	}

	public int energyToChannel(double energy) {
		if(this.calibartion_state == TWO_POINT_CALIBRATION && show_calibration)
		{
			// Inverts the linear formula and rounds up: energy 60.2 with slope 0.5 and intercept
			// 10 gives 100.4, returned as 101.
			return (int)Math.ceil( (energy - intercept) / slope);
		}
		else if(this.calibartion_state == THREE_POINT_CALIBRATION && show_calibration)
		{
			// The quadratic is not solved; channels 0 to gain minus 1 are scanned for the first
			// whose calibrated value reaches the energy, so cost grows with the gain, and an
			// energy beyond the last channel clamps to gain minus 1.
			int cv = spectrum_mvc.actions.getConversionGain();
			for(int i=0; i<cv; i++)
			{
				if(energy <= getChannelValue(i))
				{
					if(i==0)
						return 0;
					else
						return i;
				}
			}
			return cv - 1;

		}
		else
			return (int)energy; // nothing else to convert
	}

	public void toggleShowCalibration(boolean show) {
		show_calibration = show;
	}

	public boolean isShowingCalibration() {
		return show_calibration;
	}

	public void toggleShowPeaks(boolean show) {
		show_peaks = show;
	}

	public boolean isShowingPeaks() {
		return show_peaks;
	}

	public String getCalibrationUnits() {
		// Uses the model's unit type when calibrated values are shown, falling back to "Channels";
		// otherwise it returns the singular "Channel".
		if(isShowingCalibration()) {
			String s = spectrum_mvc.model.getCalibrationUnitType();
			if(s == null)
				s = "Channels";
			return s;
		}
		else
			return "Channel";
	}

	public void setChannelAndEnergyValues(int chan1, int chan2, int chan3, double eng1, double eng2, double eng3) {
		// Only records the calibration points; the coefficients and calibration state are left
		// unchanged.
		calibration_channel_1 = chan1;
		calibration_channel_2 = chan2;
		calibration_channel_3 = chan3;
		calibration_energy_1 = eng1;
		calibration_energy_2 = eng2;
		calibration_energy_3 = eng3;
	}

	public void restoreFactoryROIColors() {
		// Same palette as the constructor; unlike setROIColor this does not request a repaint.
		roi_colors[0] = new Color(0,255,255);
		roi_colors[1] = new Color(0,255,0);
		roi_colors[2] = new Color(255,0,0);
		roi_colors[3] = new Color(255,255,0);
		roi_colors[4] = new Color(255,128,0);
		roi_colors[5] = new Color(255,0,255);
		roi_colors[6] = new Color(0,128,0);
		roi_colors[7] = new Color(128,0,128);
		roi_colors[8] = new Color(128,0,0);
		roi_colors[9] = new Color(0,128,128);
		roi_colors[10] = new Color(255,128,128);
		roi_colors[11] = new Color(192,192,192);
		roi_colors[12] = new Color(128,128,128);
		roi_colors[13] = new Color(100,100,100);
		roi_colors[14] = new Color(0,0,0);
		roi_colors[15] = new Color(255,255,255);
	}

	public String getStartTime() {
		return start_time;
	}

	public void setStartTime(String time) {
		start_time = time;
	}

	// Returns dwell time with seconds
	public double getDwellTimeInSec() {
		// Example: dwell_time 150 gives 1.5 seconds.
		double d = dwell_time / 100.0d; // dwell time is in hundredths of second
		return d;
	}

	// Returns dwell time with milliseconds
	public double getDwellTimeInMS() {
		// Multiplies as int before widening, so 150 gives 1500 ms, and very large values overflow
		// before the conversion to double.
		int i = dwell_time * 10; // dwell time is in hundredths of second
		return i;
	}

	// Returns dwell time with microseconds
	public double getDwellTimeInUSec() {
		// Example: dwell_time 150 gives 1,500,000 microseconds.
		return dwell_time * 10000.0d; // dwell time is in hundredths of second
	}

	public void setDwellTime(int i) {
		dwell_time = i;
	}

	public boolean isShowingROIPopups() {
		return showing_ROI_popups;
	}

	public void setShowROIPopups(Boolean b) {
		// The Boolean is unboxed, so passing null throws NullPointerException.
		showing_ROI_popups = b;
	}

	public Color getBackgroundColor() {
		return background_color;
	}

	public Color getAxisColor() {
		return axis_color;
	}

	public Color getSpectrumColor() {
		return spectrum_color;
	}

	public void setBackgroundColor(Color c) {
		background_color = c;
		// Each colour setter repaints at once so the panel shows the new colour.
		spectrum_mvc.gui.mca_panel.requestRepaint();
	}

	public void setAxisColor(Color c) {
		axis_color = c;
		spectrum_mvc.gui.mca_panel.requestRepaint();
	}

	public void setSpectrumColor(Color c) {
		spectrum_color = c;
		spectrum_mvc.gui.mca_panel.requestRepaint();
	}

	public void setSavedAcquisitionMode(int acquisition_mode) {
		saved_acquisition_mode = acquisition_mode;
	}

	public void setSavedHighVoltage(int high_voltage) {
		saved_high_voltage = high_voltage;
	}

	public void setSavedConversionGain(int conversion_gain) {
		saved_conversion_gain = conversion_gain;
	}

	public void setSavedCoarseGain(int coarse_gain) {
		saved_coarse_gain = coarse_gain;
	}

	public void setSavedFineGain(int fine_gain) {
		saved_fine_gain = fine_gain;
	}

	public void setSavedUpperLevelDiscriminator(int upper_discriminator) {
		saved_upper_discriminator = upper_discriminator;
	}

	public void setSavedLowerLevelDiscriminator(int lower_discriminator) {
		saved_lower_discriminator = lower_discriminator;
	}

	public void setSavedStartTime(String start_time) {
		saved_start_time = start_time;
	}

	public void setSavedEndTime(String end_time) {
		saved_end_time = end_time;
	}

	public void setSavedPresetRealTime(int preset_real_time) {
		saved_preset_real_time = preset_real_time;
	}

	public void setSavedPresetLiveTime(int preset_live_time) {
		saved_preset_live_time = preset_live_time;
	}

	public void setSavedPresetIntegralCounts(int preset_integral_counts) {
		saved_preset_integral_counts = preset_integral_counts;
	}

	public void setSavedIntegralROI(int integral_roi) {
		saved_integral_roi = integral_roi;
	}

	public void setSavedDwellTime(int dwell_time) {
		saved_dwell_time = dwell_time;
	}

	public void setSavedPresetPasses(int preset_passes) {
		saved_preset_passes = preset_passes;
	}

	public void setSavedElapsedPasses(int elapsed_passes) {
		saved_elapsed_passes = elapsed_passes;
	}

	public void setCurrentIsotopeLibrary(String library) {
		current_isotope_library = library;
	}

	public void setSavedTemperatureCoefficient(Double temperature_coefficient) {
		saved_temp_coefficient = temperature_coefficient;
	}

	public void setSavedTemperatureFactor(Double temperature_factor) {
		saved_temp_factor = temperature_factor;
	}

	public String getCurrentIsotopeLibrary() {
		return current_isotope_library;
	}

	public Double getSavedTemperatureCoefficient() {
		// Defaults to 0.01 until a value is saved, and saving null brings the default back.
		if(saved_temp_coefficient == null)
			return 0.01;
		else
			return saved_temp_coefficient;
	}

	public Double getSavedTemperatureFactor() {
		// Defaults to 0.1 until a value is saved, and saving null brings the default back.
		if(saved_temp_factor == null)
			return 0.1;
		else
			return saved_temp_factor;
	}

	public void setSavedROIAmp(Integer roi_amp) {
		// Null input stores a default rather than null: 80 here and for ROI width, 0 for peak time
		// shaping and 1 for both polarities, so these getters return non-null once their setter
		// has run.
		if(roi_amp != null)
			saved_roi_amp = roi_amp;
		else
			saved_roi_amp = 80;
	}

	public void setSavedROIWidth(Integer roi_width) {
		if(roi_width != null)
			saved_roi_width = roi_width;
		else
			saved_roi_width = 80;
	}

	public void setSavedPeakTimeShaping(Integer pt) {
		if(pt != null)
			peak_time_shaping = pt;
		else
			peak_time_shaping = 0;
	}

	public void setSavedInputPolarity(Integer polarity) {
		if(polarity != null)
			saved_input_ploarity = polarity;
		else
			saved_input_ploarity = 1;
	}

	public void setSavedVoltagePolarity(Integer polarity) {
		if(polarity != null)
			saved_voltage_polarity = polarity;
		else
			saved_voltage_polarity = 1;
	}

	public void setSavedElapsedRealTime(int seconds, int hundreths) {
		// Seconds and hundredths are stored apart and combined by getSavedElapsedRealTime.
		saved_elapsed_real_time_seconds = seconds;
		saved_elapsed_real_time_hundreths = hundreths;
	}

	public void setSavedElapsedLiveTime(int seconds, int hundreths) {
		saved_elapsed_live_time_seconds = seconds;
		saved_elapsed_live_time_hundreths = hundreths;
	}

	public Integer getSavedAcquisitionMode() {
		return saved_acquisition_mode;
	}

	public Integer getSavedHighVoltage() {
		return saved_high_voltage;
	}

	public Integer getSavedConversionGain() {
		return saved_conversion_gain;
	}

	public Integer getSavedCoarseGain() {
		return saved_coarse_gain;
	}

	public Integer getSavedFineGain() {
		return saved_fine_gain;
	}

	public Integer getSavedUpperLevelDiscriminator() {
		return saved_upper_discriminator;
	}

	public Integer getSavedLowerLevelDiscriminator() {
		return saved_lower_discriminator;
	}

	public String getSavedStartTime() {
		return saved_start_time;
	}

	public String getSavedEndTime() {
		return saved_end_time;
	}

	public Integer getSavedPresetRealTime() {
		return saved_preset_real_time;
	}

	public Integer getSavedPresetLiveTime() {
		return saved_preset_live_time;
	}

	public Integer getSavedPresetIntegralCounts() {
		return saved_preset_integral_counts;
	}

	public Integer getSavedIntegralROI() {
		return saved_integral_roi;
	}

	public Integer getSavedDwellTime() {
		return saved_dwell_time;
	}

	public Integer getSavedPresetPasses() {
		return saved_preset_passes;
	}

	public Integer getSavedElapsedPasses() {
		return saved_elapsed_passes;
	}

	public Integer getSavedVoltagePolarity() {
		return saved_voltage_polarity;
	}

	public Integer getSavedInputPolarity() {
		return saved_input_ploarity;
	}

	public Integer getSavedPeakTimeShaping() {
		return peak_time_shaping;
	}

	public Integer getSavedROIWidth() {
		return saved_roi_width;
	}

	public Integer getSavedROIAmp() {
		return saved_roi_amp;
	}

	public Double getSavedElapsedRealTime() {
		// Unboxes both fields, so it throws NullPointerException unless setSavedElapsedRealTime
		// has run first. Example: 12 seconds and 34 hundredths give 12.34.
		Double d = new Double(saved_elapsed_real_time_seconds + saved_elapsed_real_time_hundreths / 100.0);
		return d;
	}

	public Double getSavedElapsedLiveTime() {
		// Prints both parts to standard output on every call, then combines them like the
		// real-time getter, with the same requirement that the setter has run.
		System.out.println("Get Saved Elapsed Live Time: " + saved_elapsed_live_time_seconds + " " +
				saved_elapsed_live_time_hundreths);
		Double d = new Double(saved_elapsed_live_time_seconds + saved_elapsed_live_time_hundreths / 100.0);
		return d;
	}
}
