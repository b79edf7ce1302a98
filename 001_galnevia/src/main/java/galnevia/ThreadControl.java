/*
 * Starts, queries and stops the program's background threads: the acquisition run, temperature
 * calibration, auto calibration, device monitoring and multi-run. Each thread is kept in
 * spectrum_mvc.model. Several start methods follow one pattern: read the stored thread, return or
 * warn if it is still alive, otherwise create a new one, start it and store it. The stop methods
 * ask a live thread to halt, then put the toolbar, ROI and dwell inputs and device settings back
 * into their idle form. An acquisition run counts as active only when both its thread and its run
 * are alive, tested through isAlive and isRunAlive.
 */
package galnevia;

import java.awt.Point;

public class ThreadControl
{
    
    SpectrumMVC spectrum_mvc;
    
    /**
     * Selectors passed to actions.getTime. MCS_TIME gives the start time shown in the MCS toolbar
     * and stored in the spectrum model; SAVE_TIME gives the run start time kept in the model.
     */
    static final int MCS_TIME = 1;
    static final int SAVE_TIME = 2;
    
    public ThreadControl( SpectrumMVC mvc )
    {
        
        spectrum_mvc = mvc;
        
    } // end constructor
    
    /**
     * ROI input is disabled before the liveness check, so it stays disabled even when the method
     * returns early because a run is already going.
     */
    public void startRun( )
    {
        
        spectrum_mvc.actions.toggleROIInput(false);
        
        // Get current run thread, check if it is alive and if the
        // previous run has finished.
        
        RunThread run = spectrum_mvc.model.run;
        // A new thread is made when none is stored, when the thread has ended, or when the thread
        // is alive but its run has finished. A Java Thread cannot be started twice, so each run
        // needs a fresh RunThread.
        if(( run == null ) || ( !run.isAlive()) || ( !run.isRunAlive()))
        {
            
            run = new RunThread(spectrum_mvc);
            spectrum_mvc.model.run = run;
            
        } // end if
        
        else
        {
            return;
        } // end else - the run is already on
        
        spectrum_mvc.gui.complex_bar.top_tool.setStartState();
        spectrum_mvc.actions.setRunningOptions(false);
        
        // In either MCS mode the spectrum is erased, dwell editing is locked, the device dwell
        // time is copied into the spectrum model, and a start time is stamped in both the spectrum
        // model and the MCS toolbar, all before the thread starts.
        if(( spectrum_mvc.model.getDeviceMode() == StateValues.MCS_INTERNAL ) ||
           ( spectrum_mvc.model.getDeviceMode() == StateValues.MCS_EXTERNAL ))
        {
            
            spectrum_mvc.actions.erase();
            spectrum_mvc.gui.complex_bar.sup_tool.mcs.toggleDwellInput(false);
            spectrum_mvc.spectrum_model.setDwellTime(spectrum_mvc.actions.mca_control.getDwellTime());
            String s = spectrum_mvc.actions.getTime(MCS_TIME);
            spectrum_mvc.spectrum_model.setStartTime(s);
            spectrum_mvc.gui.complex_bar.sup_tool.mcs.setStartTime(s);
            
        } // end if
        
        spectrum_mvc.model.setRunStartTime(spectrum_mvc.actions.getTime(SAVE_TIME));
        run.start();
        
    } // end startRun()
    
    // setupRun - gets everything ready to begin a new run
    
    public void setupRun( )
    {
        
        // Unlike startRun, a live run does not cause a return: the same UI and MCS preparation
        // runs anyway and the stored thread is kept. Nothing is started and no MCS start time is
        // stamped, so a freshly created model.run is left unstarted.
        spectrum_mvc.actions.toggleROIInput(false);
        
        RunThread run = spectrum_mvc.model.run;
        if(( run == null ) || ( !run.isAlive()) || ( !run.isRunAlive()))
        {
            
            run = new RunThread(spectrum_mvc);
            spectrum_mvc.model.run = run;
            
        } // end if
        
        spectrum_mvc.gui.complex_bar.top_tool.setStartState();
        spectrum_mvc.actions.setRunningOptions(false);
        
        if(( spectrum_mvc.model.getDeviceMode() == StateValues.MCS_INTERNAL ) ||
           ( spectrum_mvc.model.getDeviceMode() == StateValues.MCS_EXTERNAL ))
        {
            
            spectrum_mvc.actions.erase();
            spectrum_mvc.gui.complex_bar.sup_tool.mcs.toggleDwellInput(false);
            spectrum_mvc.spectrum_model.setDwellTime(spectrum_mvc.actions.mca_control.getDwellTime());
            
        } // end if
        
        spectrum_mvc.model.setRunStartTime(spectrum_mvc.actions.getTime(SAVE_TIME));
        
    } // end setupRun()
    
    // isRunning - returns true if there a run currently taking place, false
    // otherwise
    
    public boolean isRunning( )
    
    {
        
        // Uses the same three-way test as startRun, so it returns true exactly when startRun would
        // return early.
        RunThread run = spectrum_mvc.model.run;
        if(( run == null ) || ( !run.isAlive()) || ( !run.isRunAlive()))
        {
            return false;
        } // end if
        return true;
        
    } // end isRunning
    
    public void stopRun( )
    {
        
        RunThread run = spectrum_mvc.model.run;
        // Only isAlive is tested here, so haltRun reaches any living thread. The UI reset below
        // runs in every case, even when there is no thread.
        if(( run != null ) && ( run.isAlive()))
        {
            
            run.haltRun();
            
        } // end if
        
        // ROI input comes back only in PHA mode and only when no auto calibration is alive;
        // autoCalibrate keeps it off until stopAutoCalibrate turns it on.
        if(( !spectrum_mvc.actions.isAutoCalibrateRunning())
           && ( spectrum_mvc.actions.isPHAMode()))
        {
            spectrum_mvc.actions.toggleROIInput(true);
        } // end if
        
        spectrum_mvc.actions.mca_control.setAcquireState(false);
        spectrum_mvc.gui.complex_bar.top_tool.setStopState();
        spectrum_mvc.gui.complex_bar.sup_tool.mcs.toggleDwellInput(true);
        spectrum_mvc.model.clearDeadTime();
        
        spectrum_mvc.actions.calculateDeadTime(0.0,0.0);
        
    } // end stopRun()
    
    public void tempCalibrate( )
    {
        
        
        // ROI 1 must be set: a null Point or an x of -1 means there is none, and calibration is
        // refused with a message.
        Point p = spectrum_mvc.actions.getROIRange(1);
        
        if(( p == null ) || ( p.x == -1 ))
        {
            
            spectrum_mvc.dialogs.infoDialog("Temperature Calibration requires a set ROI",
                                            "Error");
            return;
            
            
        } // end if
        
        // High voltage is switched on before the check for an already running calibration, so it
        // can be turned on even when the method returns below.
        if( !spectrum_mvc.actions.isVoltageOn())
        {
            
            spectrum_mvc.actions.toggleHighVoltage(true);
            
        } // end if
        
        TemperatureCalibrate t =
        spectrum_mvc.model.getTemperatureCalibrationThread();
        
        if(( t == null ) || ( !t.isAlive()))
        {
            
            t = new TemperatureCalibrate(spectrum_mvc);
            
        } // end if
        
        else
        {
            return;
        } // end else - the calibration is already running
        
        t.start();
        spectrum_mvc.dialogs.tempCalDialog();
        spectrum_mvc.model.setTemperatureCalibrationThread(t);
        
    } // end tempCalibrate()
    
    public void stopTempCalibrate( )
    {
        
        TemperatureCalibrate t =
        spectrum_mvc.model.getTemperatureCalibrationThread();
        if(( t != null ) && ( t.isAlive()))
        {
            
            t.haltCalibration();
            
        } // end if
        
        // Both preset times are cleared whether or not a calibration thread was alive.
        spectrum_mvc.actions.setPresetLiveTime(0);
        spectrum_mvc.actions.setPresetRealTime(0);
        
    } // end stopTempCalibrate()
    
    public void autoCalibrate( )
    {
        
        // ROI input is disabled after this thread starts and stays off until stopAutoCalibrate
        // turns it back on without any mode check.
        AutoCalibrate auto = spectrum_mvc.model.getAutoCalibrate();
        
        if(( auto == null ) || ( !auto.isAlive()))
        {
            auto = new AutoCalibrate(spectrum_mvc);
        } // end if
        
        else
        {
            return;
        } // end else - the calibration is already running
        
        auto.start();
        
        spectrum_mvc.dialogs.autoCalDialog();
        spectrum_mvc.model.setAutoCalibrate(auto);
        spectrum_mvc.actions.toggleROIInput(false);
        
    } // end autoCalibrate()
    
    public boolean isAutoCalibrateRunning( )
    
    {
        
        AutoCalibrate auto = spectrum_mvc.model.getAutoCalibrate();
        if(( auto == null ) || ( !auto.isAlive()))
        {
            return false;
        } // end if
        return true;
        
    } // end isAutoCalibrateRunning
    
    public void stopAutoCalibrate( )
    {
        
        AutoCalibrate ac = spectrum_mvc.model.getAutoCalibrate();
        if(( ac != null ) && ( ac.isAlive()))
        {
            ac.haltCalibration();
        } // end if
        
        spectrum_mvc.actions.setPresetLiveTime(0);
        spectrum_mvc.actions.setPresetRealTime(0);
        spectrum_mvc.actions.toggleROIInput(true);
        
    } // end stopAutoCalibrate
    
    public void launchNewDeviceMonitor( )
    {
        
        // Always creates a new monitor in WATCH_FOR_DEVICE mode, starts it, then stores it,
        // replacing whatever model.monitor_thread held.
        DeviceMonitorThread dmt =
        new DeviceMonitorThread(DeviceMonitorThread.WATCH_FOR_DEVICE,spectrum_mvc);
        dmt.start();
        spectrum_mvc.model.monitor_thread = dmt;
        spectrum_mvc.gui.setTitle("No Device Connected");
        
    } // end launchNewDeviceMonitor
    
    public void launchMonitorThread( int monitor_type )
    {
        
        DeviceMonitorThread dmt =
        new DeviceMonitorThread(monitor_type,spectrum_mvc);
        spectrum_mvc.model.monitor_thread = dmt;
        dmt.start();
        
    } // end launchMonitorThread
    
    public void launchMultiRun( int run_time,
                                int time_type,
                                int wait_time,
                                int number_of_runs,
                                String file_name,
                                String directory,
                                int file_ext )
    {
        
        MultiRunThread mc = spectrum_mvc.model.getMultiRunThread();
        
        // A missing or dead thread is replaced by a new one. A live thread that is not halted
        // produces a warning and no change. A live thread that is already halted is replaced, so
        // the new series can start while the old thread finishes. Because dead threads are caught
        // first, the else-if test comes down to isHalted.
        if(( mc == null ) || ( !mc.isAlive()))
        {
            
            mc = new MultiRunThread(spectrum_mvc,
                                    run_time,
                                    time_type,
                                    wait_time,
                                    number_of_runs,
                                    file_name,
                                    directory,
                                    file_ext);
            
        } // end if
        
        else if( !mc.isAlive() || !mc.isHalted())
        {
            
            spectrum_mvc.dialogs.warningDialog("A multi-run is already in progress",
                                               "Error");
            return;
            
        } // end if
        
        else
        {
            
            mc = new MultiRunThread(spectrum_mvc,
                                    run_time,
                                    time_type,
                                    wait_time,
                                    number_of_runs,
                                    file_name,
                                    directory,
                                    file_ext);
            
        } // end else
        
        spectrum_mvc.actions.toggleROIInput(false);
        spectrum_mvc.gui.complex_bar.top_tool.setStartState();
        
        spectrum_mvc.dialogs.multRunDialog(number_of_runs,
                                           wait_time,
                                           directory);
        mc.start();
        spectrum_mvc.model.setMultiRunThread(mc);
        spectrum_mvc.actions.toggleROIInput(false);
        
    } // end launchMultiRun
    
    public void stopMultiRun( )
    {
        
        MultiRunThread mc = spectrum_mvc.model.getMultiRunThread();
        // Presets, acquisition state, toolbar and dwell input are reset even when no multi-run
        // thread is alive. ROI input returns under the same PHA and auto-calibration rule as
        // stopRun.
        if(( mc != null ) && ( mc.isAlive()))
        {
            
            mc.haltRuns();
            
        } // end if
        
        spectrum_mvc.actions.setPresetLiveTime(0);
        spectrum_mvc.actions.setPresetRealTime(0);
        spectrum_mvc.actions.mca_control.setAcquireState(false);
        spectrum_mvc.gui.complex_bar.top_tool.setStopState();
        spectrum_mvc.gui.complex_bar.sup_tool.mcs.toggleDwellInput(true);
        
        if(( !spectrum_mvc.actions.isAutoCalibrateRunning())
           && ( spectrum_mvc.actions.isPHAMode()))
        {
            spectrum_mvc.actions.toggleROIInput(true);
        } // end if
        
    } // end stopMultiRun
    
} // end ThreadControl class
