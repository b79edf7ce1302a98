package galnevia;

/**
 * <B>AutoCalibrate</B><BR>
 * The class that is responsible for auto-calibration.
 * Basically, the beast. <P>
 *
 * When this class is spawned as a thread, it controls the process of
 * iteratively setting the high voltage and gains using a Cs-137 source.
 * It reports its progress to the user by updating the graphs and the
 * auto-calibration dialog step until the process is complete or the user
 * cancels.
 *
 */
public class AutoCalibrate extends Thread {

    /* The model to work from */
    SpectrumMVC spectrum_mvc;

    /* Control flags */
    boolean cal_alive          = false;
    /**
     * Volatile because haltCalibration is called from another thread while this thread's loops
     * poll the flag.
     */
    volatile boolean halt_calibration   = false;
    boolean voltage_halt = false;
    Double max_log;

    boolean print = false;

    /**
     * Ceiling for the voltage search. It is also quoted in the message shown to the user.
     */
    static final int MAX_VOLTAGE_HALT = 1200;

    /**
     *  Constructor, creates the AutoCalibrate object and cleans out
     *  old settings from the hardware.
     * 
     *  @param mvc The MVC to work from.
     */
    public AutoCalibrate(SpectrumMVC mvc) {


	/* Save the model */
	spectrum_mvc = mvc;

	/* Clear all current values so we get a good
	 * calibration featuring the widest possible
	 * range.
	 */
	spectrum_mvc.actions.erase();


	/* Clear ROI */
	spectrum_mvc.actions.clearAllROI();


	spectrum_mvc.actions.setLLDR(13);
	spectrum_mvc.actions.setULDR(1000);	

	/* Set the mode */
	spectrum_mvc.actions.setMode(StateValues.PHA_PREAMP);

	/* Set the conversion gain */
	spectrum_mvc.actions.setConversionGain(2);

	
	/* Set the starting high voltage */
	spectrum_mvc.actions.setHighVoltage(250);

	
	/* Set the preset live time */
	spectrum_mvc.actions.setPresetLiveTime(5);


	spectrum_mvc.actions.setCoarseGain(0);
	spectrum_mvc.actions.setFineGain(0);


	/* Log of the largest possible channel count (2^24) */
	max_log    = Math.log10(Math.pow(2, 24));


	voltage_halt = false;


    } // end AutoCalibrateConstructor



    //-----------------------------------------------------------------------
    //                        ** Spawning **
    // --------------------------------------------------------------------
    /** 
     * This is used to spawn the calibration and prompt it to run.  
     * The algorithem is as follows:
     * <UL>
     * <LI> 1.  Step up the voltage in increments of 50 until the
     * counts change by less then 15% between runs.  If the voltage
     * reaches the limit or the user cancels, the calibration is halted
     * and the user is notified as to why.
     * <LI> 2.  Find a coarse gain that puts the Cs-137 peak near
     * channel 662, repeating until the coarse gain stays the same.
     * <LI> 3.  Adjust the fine gain until the peak is at channel 662.
     * <LI> 4.  Perform a two point Cs-137 calibration of the device.
     * </UL>
     */
    public void run() {

	voltage_halt = false;

	/* Disable the running options */
	spectrum_mvc.actions.setRunningOptions(false);

	/* Clear the calibration */
	spectrum_mvc.actions.clearCalibration();
	
	/* Wait a moment for things to settle down */
	synchronized(this) {
	    try {
		// wait() must hold this object's monitor. It serves as a 500 ms pause unless something
		// notifies the thread.
		wait(500);
	    } // end try
	    catch(Exception e) {
		System.out.println("Failed to wait!");
	    } // end catch-error check	
	} // end synchronized	

	// Every halt path inside plateauCal has already cleaned up before returning. The flags below
	// decide which message is shown.
	plateauCal();

	/* Kill the dialog */
	spectrum_mvc.dialogs.killAutoCalDialog();
	
	/* Force a redraw */
	spectrum_mvc.gui.mca_panel.requestRepaint();

	/* Reset the ROI Input */
	spectrum_mvc.actions.toggleROIInput(true);

	/* Get the gains */
	int hv = spectrum_mvc.actions.getHighVoltage();
	// The coarse gain setting is an exponent, so setting 3 is reported as 8.
	int csgn = (int)Math.pow(2, spectrum_mvc.actions.getCoarseGain());
	double fngn = spectrum_mvc.actions.calculateFineGainValue(spectrum_mvc.actions.getFineGain());
	
	/* Set the string */
	if((halt_calibration)||(voltage_halt)) {

	    /* Calibration was halted */
	    if(voltage_halt) {
		
		// The voltage message takes priority when both flags are set.
		String finished = "Calibratin was halted because the high voltage exceeded " + MAX_VOLTAGE_HALT + ".\n" + 
		    "Please check to make sure your detector is correctly\n" + 
		    "attached and that a CS-137 source is present.\n\n" + 
		    "If your detector requires a voltage greater then " + MAX_VOLTAGE_HALT + "\n" + 
		    "a manual calibration will be required.";
		
		/* Display an info dialog */
		spectrum_mvc.dialogs.infoDialog(finished, "AutoCal Canceled");
		
	    } // end if-correct string
	    else {
		String finished = "Calibratin was canceled by the user";			
		/* Display an info dialog */
		spectrum_mvc.dialogs.infoDialog(finished, "AutoCal Canceled");
	    } // end else-corrected string

	} // end if-halted
	else {

	    String finished = "Auto-Calibration Finished\n" + 
		" \u2022 High Voltage = " + hv + "\n" + 
		" \u2022 Coarse Gain = " + csgn + "\n" + 
		" \u2022 Fine Gain = " + spectrum_mvc.actions.trimDouble(fngn, 2) + "\n";
	    
 	    /* Display an info dialog */
	    spectrum_mvc.dialogs.infoDialog(finished, "AutoCal Finished");

	} // end else-success


	/* Re-enable the running options */
	spectrum_mvc.actions.setRunningOptions(true);

    } // end run 

    
    //-----------------------------------------------------------------------
    //                        ** HV Stepping **
    //-----------------------------------------------------------------------
    protected void plateauCal() {
	
	/* Step 1.  Step up the voltage and see at
	 * what point a satisfactuary plateau is 
	 * reached.  Basically the prefered point
	 * is when the change becomes less then 15%
	 */
	int voltage = 0;
	// Zero means no baseline yet; the next run above 1000 counts only sets one.
	long last_count = 0;

	/* Turn the high voltage on */
	spectrum_mvc.actions.toggleHighVoltage(true);

	/* Go deep voltage diving */
	while((voltage < MAX_VOLTAGE_HALT) && (!halt_calibration)) {

	    /* What is the current voltage? */
	    voltage = spectrum_mvc.actions.getHighVoltage() + 50;

	    /* Set the new voltage */
	    spectrum_mvc.actions.setHighVoltage(voltage);


	    /* Wait a moment for things to settle down */
	    
	    try {
		// Lets the new voltage settle before counting.
		sleep(500);
	    } // end try
	    catch(Exception e) {
		System.out.println("Failed to sleep! " + e.getMessage());
	    } // end catch - error check
	    
	    /* Run and wait for counts to accrue */
	    issueRun();
	
	    /* Get the total counts */	    
	    long count = spectrum_mvc.actions.totalCounts();
	    
	    if(print) 
		System.out.println("Counts at " + voltage + ":  " + count);
	    
	    /* Erase before next run */
	    spectrum_mvc.actions.erase();
	    
	    /* Only use values above a certain threashold
	     * to prevent statistics from screwing up the 
	     * analysis.
	     */
	    if(count > 1000) {
		
		// The first run above the threshold only becomes the baseline.
		if(last_count == 0) {
		    
		    /* Establish a base case */
		    
		} // end if-first
		else {
		    
		    /* Get the new percent change */
		    double change = 100.0 * (1 - 
					     (1.0 * last_count) / 
					     (1.0 * count));
		    
		    if(print)
			System.out.println("\tChange = " + change);
		    
		    // Example: last 10000 and now 11000 gives 100*(1-10000/11000) = 9.1, which is a
		    // plateau. A drop in counts gives a negative change and also stops the search.
		    if(change < 15) { 

			if(print)
			    System.out.println("\tUse " + voltage);
			
			// Leaves the high voltage at the current step.
			break;
		    } // end if-big
		    
		} // end else-compair

		/* Update the last count for comparison next time */
		last_count = count;

	    } // end if-above
	    else    
		last_count = 0;

	} // end while-voltage checks

	/* Before going on cleanup */
	if(halt_calibration) {

	    /* Clear the values */
	    haltCleanUp();

	    return;

	} // end if-halt
		
	/* Before going on check the voltage */
	if(voltage >= MAX_VOLTAGE_HALT) {

	    /* Clear the values */
	    voltage_halt = true;

	    // Voltage reaching 1200 counts as a halt even if the 1200 V run was the plateau.
	    // haltCleanUp sets the gains and voltage to zero.
	    haltCleanUp();

	    return;

	} // end if-over halt

		
	/* Ok step 1 should be complete, move to the next step */
	spectrum_mvc.dialogs.updateAutoCalStep(AutoCalDialog.COARSE_GAIN);

	/* Set the coarse gain to the initial starting point */
	spectrum_mvc.actions.setCoarseGain(1);

	/* Begin coarse gain stepping */
	int csgn      = 0;
	int last_csgn;
	// Repeats until findCoarseGain returns the same value twice in a row. Because csgn starts at
	// 0, a first result of 0 ends the loop after one pass.
	do {

	    if(print)
		System.out.println("\tCoarse Gain Loop");

	    last_csgn = csgn;

	    csgn = findCoarseGain();


	    spectrum_mvc.actions.setCoarseGain(csgn);

	    if(print)
		System.out.println("\tCSGN = " + csgn + "  Last_CSGN = " + last_csgn);

	} while((last_csgn != csgn)&&(!halt_calibration));

	// setFineGain takes an absolute setting, so the relative corrections are summed here.
	// findCoarseGain left the fine gain at 0.
	int total_fngn = 0;


	/* Before going on check the halt_flag */
	if(halt_calibration) {

	    /* Clear the values */
	    haltCleanUp();

	    return;

	} // end if-halt


	/* Fine gain stepping */
	int fngn;
	do {

	    spectrum_mvc.dialogs.updateAutoCalStep(AutoCalDialog.FINE_GAIN);

	    fngn = findFineGain();

	    // A correction of -1, 0 or 1 is treated as on target; it ends the loop and is never
	    // written.
	    total_fngn = total_fngn + fngn;

	    /* Only set fngn if needs adjustment */
	    if(Math.abs(fngn) >= 2)
		spectrum_mvc.actions.setFineGain(total_fngn);

	    if(print)
		System.out.println("FNGN = " + fngn + "      Total FNGN = " + total_fngn);

	} while((Math.abs(fngn) >= 2)&&(!halt_calibration));

	/* Before going on check the halt_flag */
	if(halt_calibration) {

	    /* Clear the values */
	    haltCleanUp();

	    return;

	} // end if-halt
	

	// Uses the spectrum left by the last fine gain run.
	calibrateDevice();

	/* Clear the preset real and live times */
	spectrum_mvc.actions.setPresetRealTime(0);
	// Presets are cleared only on success; the halt paths return before this.
	spectrum_mvc.actions.setPresetLiveTime(0);
	      
    } // end plateauCal
    

    //-----------------------------------------------------------------------
    //                      ** Coarse Gain Stepping **
    //-----------------------------------------------------------------------
    /**
     * Runs the coarse gain stepping portion of calibration
     * 
     * @return the integer value of the coarse gain that is best for these settings.
     */
    protected int findCoarseGain() {

	// Starts from the current coarse gain, not from zero.
	int csgn = spectrum_mvc.actions.getCoarseGain();
	int peak = -1;

	/* Clear the fine gain */
	spectrum_mvc.actions.setFineGain(0);

	/* Clear the array */
	spectrum_mvc.actions.erase();

	/* Run */
	issueRun();

	peak = getCS137Peak();

	/* Test one before starting the loop */
	if(peak < 50) {

	    if(print)
		System.out.println("Peak is too low, double CSGN");

	    csgn     = csgn + 1;
	    spectrum_mvc.actions.setCoarseGain(csgn);

	    /* Clear the array */
	    spectrum_mvc.actions.erase();

	    /* Run */
	    issueRun();


	    peak = getCS137Peak();
	    
	} // end if-low
	
	if(print)
	    System.out.println("Find Coarse Gain of peak " + peak);

	
	/* Calculate how much additional gain is needed (none when no peak was found) */
	while((peak > 0)&&(peak < 662)) {
	    // Each coarse step is taken to double the peak channel. Example: peak 100 becomes 200,
	    // 400, 800, then steps back to 400, so the net change is +2.
	    peak = 2 * peak;
	    csgn = csgn + 1;
	} // end while-not at peak
	    

	/* If the peak overshot then take one step back */
	if(peak > 662) {
	    
	    peak = peak / 2;
	    csgn = csgn - 1;

	} // end if-over peak
	
	if(print)
	    System.out.println("Predicted Peak after adjustment = " + peak);
	
	return csgn;

    } // end findCoarseGain


    //-----------------------------------------------------------------------
    //                       ** Fine Gain Stepping **
    //-----------------------------------------------------------------------
    /**
     *  Find the fine adjustment
     * 
     *  @return The fngn value based off of the difference between the peak value and 
     *  channel 662 (the expected location for the 662 kev peak of Cs-137).
     */
    protected int findFineGain() {

	int fngn    = 0;
	int peak    = -1;
	
	/* Clear the array */
	spectrum_mvc.actions.erase();

	/* Run */
	issueRun();
	
	peak = getCS137Peak();
	
	// Example: peak 600 gives 0.1033, divided by the step is 17.6; truncation gives 17, plus 1 is
	// 18. Peak 700 gives -9.26, so -9 + 1 = -8. Peak 662 gives 1.
	double fine_adjustment = (662.0 / peak) - 1.0;
	double fine_mult       = 0.005859375; // the fine gain step, as ActionControl.calculateFineGainValue
	
	fngn = (int)(fine_adjustment / fine_mult) + 1;
	
	return fngn;
    } // end findFineGain



	//-----------------------------------------------------------------------
	//                        ** System Calibration **
	//-----------------------------------------------------------------------
    protected void calibrateDevice() {

	/* Gather up all the peaks in the spectrum */
	int back = 0;
	long peak = -1;	
	int high_peak = -1;
	int	low_peak = -1;
	int peak_count = 0;
	// Holds at most 20 peaks; later ones are counted but not stored.
	int[] peak_array = new int[20];
	long[] spectrum_data = spectrum_mvc.model.getSpectrum();
	int far_channel;

	/* Loop force */
	do {
	    
	    /* Find the first peak */
	    far_channel = spectrum_mvc.actions.getFarPeak(spectrum_data, back);

	    if(far_channel != -1) {

		/* Record it */
		if(peak_count < peak_array.length)
		    peak_array[peak_count] = far_channel;
		peak_count++;
		
		/* Set the new back */
		back = (spectrum_data.length / 2) - 1 - far_channel;

		far_channel = spectrum_mvc.actions.findLocalMin(spectrum_data, back);


	    } // end if-have far

	    if(far_channel != -1) {

		/* Set the new back */
		back = (spectrum_data.length / 2) - 1 - far_channel;

	    } // end if-periferial



	}  while(far_channel != -1);


	if(print)
	    System.out.println("Peak Count = " + peak_count);

	/* Process the peaks that were recorded */	
	for(int i = 0; (i < peak_count)&&(i < peak_array.length); i++) {
	
	    if(print)
		System.out.println("\t" + peak_array[i]);

	    // The high window is 631-689 and the low window is 23-41. Only the first match in each
	    // window is kept.
	    if((peak_array[i] < 690)&&(peak_array[i] > 630)) {

		/* Test for only one high peak */
		if(high_peak == -1) 
		    high_peak = peak_array[i];
		else
		    if(print)
			System.out.println("Error, too many peaks detected");

	    } //end if-high
	    else if((peak_array[i] < 42)&&(peak_array[i] > 22)) {

		if(print)
		    System.out.println("Low Peak = " + peak_array[i]);

		/* Test for only one low peak */
		if(low_peak == -1) 
		    low_peak = peak_array[i];
		else
		    if(print)
			System.out.println("Error, too many peaks detected");

	    } // end else if-low


	} // end for-peaks

	if(print)
	    System.out.println("Calibrate with peaks " + high_peak + " and " + low_peak);

	/* Make sure both were found and right */
	if((low_peak != -1)&&(high_peak != -1)) {


	    /* Calibrate */
	    spectrum_mvc.actions.cs137TwoPointCalibrate(high_peak, low_peak);

	} // end if-base

    } // end calibrateDevice






    //-----------------------------------------------------------------------
    //                          ** Utility Functions **
    //-----------------------------------------------------------------------

    /* Function that retrieves a peak, should make sure that the peak is a Cs-137 
       peak and not a possible false peak */
    protected int getCS137Peak() {

	int far_channel              = -1;
	int back                     = 0;
	int peak_channel             = -1;	
	int csgn_adjustment          = 1;
	long peak                    = -1;	
	boolean peak_found           = false;
	double current_peak_percent  = 0.0;
	
	long[] spectrum_data         = spectrum_mvc.model.getSpectrum();
	
	/* Loop find the peak */
	do {
	    /* Find the first peak */
	    far_channel = spectrum_mvc.actions.getFarPeak(spectrum_data, back);
	    
	    if(far_channel != -1) {
		
		/* Set the new back */
		back = (spectrum_data.length / 2) - 1 - far_channel;
		
		/* Get the percentage of this peak in relation to the 
		   max possible peak */
		double percent = (Math.log10(spectrum_data[far_channel * 2]) 
				  / max_log) * 100;
		
		/* See if this peak might be a 662kev Cs-137, we 
		   record the peaks that are more than 10 percent 
		   bigger then the current peak */
		
		if((peak < spectrum_data[far_channel * 2])&&
		   ((percent - 10) > current_peak_percent)) {
		    
		    // A replacement must be at least 10 points higher, about 5.3 times the counts. The
		    // first peak needs at least 6 counts; an empty channel never qualifies.
		    peak         = spectrum_data[far_channel * 2];
		    peak_channel = far_channel;
		    current_peak_percent = percent;
		    
		} // end if-biggest
		
		if(print)
		    System.out.println("Percent of " + far_channel + " peak = " + percent);
		
		far_channel = spectrum_mvc.actions.findLocalMin(spectrum_data, back);

	    } // end if-have far
	    
	    if(far_channel != -1) {
		
		/* Set the new back */
		back = (spectrum_data.length / 2) - 1 - far_channel;
		
	    } // end if-periferial
	    
	}  while(far_channel != -1);
	
	// Stays -1 when no peak qualifies.
	return peak_channel;
	
    } // end getCS137Peak
    
    
    /**
     * Tell the MVC to run for one preset
     */
    protected void issueRun() {

	/* Start the run */
	spectrum_mvc.actions.mca_control.setAcquireState(true);


	/* Poll until the run is finished or we are commanded 
	   to stop the autocalibration process */
	while((spectrum_mvc.actions.isAcquiring())&&(!halt_calibration)) {
	    
	    // Refreshes the display every 150 ms while waiting. A halt leaves the loop early, but the
	    // run is still stopped below.
	    spectrum_mvc.actions.updateGUIData();
	    
	    try {
		sleep(150);
	    }
	    catch(Exception e) {
	    }
	    yield();
	    
	} // end while-running

	// One last refresh so the final counts are shown.
	spectrum_mvc.actions.updateGUIData();

	/* Stop the run */
	spectrum_mvc.actions.stopRun();

    } // end issueRun


    //-----------------------------------------------------------------------
    //                         ** Halt System **
    //-----------------------------------------------------------------------
    /**
     * Flags the Autocalibration to halt its procedure as soon as possible.
     * Should be called by the parent when the calibration is canceled.
     */
    public void haltCalibration() {

	halt_calibration = true;

    } // end haltCalibration

	
	/**
	 * Called when an halt of the calibration occurs.
	 */
	protected void haltCleanUp() {
	    
	    /* Reset the gains */
	    spectrum_mvc.actions.setCoarseGain(0);
	    // On halt the voltage is left at 0 and off, but the preset times are not cleared.
	    spectrum_mvc.actions.setFineGain(0);
	    
	    /* Clear the high voltage */
	    spectrum_mvc.actions.setHighVoltage(0);
	    
	    /* Turn the high voltage off */
	    spectrum_mvc.actions.toggleHighVoltage(false);	  	 

	} // end haltCleanUp


} // end class AutoCalibrate
