package galnevia;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.File;

/**
 * MODEL
 * Class which holds the current state and constants for the MCA program.
 */
public class StateValues
{
    static final String version = "0.1";
    static final String date_released = "Jan 1, 2010";

    // defines the colors used in the GUI
    SpectrumMVC spectrum_mvc;
    Color bg_color = new Color(125,125,125);
    Color detail_color = Color.YELLOW;

    // the color of the panels
    Color panel_color = Color.BLUE;

    protected UCS30Comm ucs30; // communication class to the UCS device

    protected UCS20Comm ucs20; // communication class to the UCS20 device
    
    protected PCIComm pci_comm; // communication class to the PCI (32K) device

    protected MiniMCAComm mini_comm; // communication class to the Mini-MCA device

    //variables to store the different modes of the UCS30 devices
    static final int PHA_PREAMP = 0;
    static final int MCS_INTERNAL = 1;
    static final int MCS_EXTERNAL = 2;
    static final int PHA_DIRECT = 3;
    static final int PHA_AMP = 4;
    static final int MOSS_INTERNAL = 5;
    static final int MOSS_EXTERNAL = 6;

    static final int UCS20_PHA_MODE = 0;
    static final int UCS20_MCS_INTERNAL = 1;
    static final int UCS20_MCS_EXTERNAL = 2;
    static final int UCS20_MOSS_INTERNAL = 3;
    static final int UCS20_MOSS_EXTERNAL = 4;

    //state variable which sets the state of the UCS30 device
    int card_state;

    // variable which represents the current state of the device in PHA mode
    int pha_state = -1;

    // names of the various types of devices
    static final String UCS30 = "UCS30";
    static final String UCS20 = "UCS20";
    static final String PCI = "PCI";  // also 32K
    static final String MINIMCA = "Mini-MCA";

    // the title of the window which is set to the serial number of the connected device
    protected String title;

    // array showing the possible values of the coarse gain, and to which index they correlate
    Integer[] coarse_gain = new Integer[] {1,2,4,8,16,32,64};

    // array showing the various zoom window sizes
    Integer[] zoom_channels = new Integer[] {32,64,128,256,512,1024,2048,4096};

    // value of the index within the zoom array which is used to set the current zoom level
    int zoom_index = 5;

    // items found within the preset combo box, used by the mini-MCA to synch with its GUI for preset values
    static String[] preset_items = new String[] {"Live Time", "Real Time"};

    // encapsulates if temperature data is archived without a possible floating point temperature
    boolean temp_voltage_variable = false;

    // flag showing if the spectrum on the screen was saved into a file
    boolean saved_spectrum = false;

    // variable to store the device
    GenericComm device;

    // the conversion gain values
    static final Integer[] conversion_gain = new Integer[] {4096,2048,1024,512,256};

    // mini MCA conversion gain values
    static final Integer[] mini_conversion_gain = new Integer[] {1024,512,256};

    // the thread which reads the spectrum from the device
    RunThread run = null;

    // the serial number of the device which is stored as an integer
    Integer serial_number;

    // the selected channel by the channel selector text box
    Integer selected_channel;

    // the colors of the regions of interest
    Color[] roi_colors;

    // defines if the ROI is to be shown in color or not
    boolean[] active_roi;

    // the currently loaded spectrum
    long[] spectrum;

    // if a single region of interest is selected
    long selected_roi;

    // if a background spectrum is available
    long[] background_spectrum;

    // stores the log state
    boolean log = true;

    // draw a grid over the axis and spectrum
    boolean draw_grid = false;

    // the value for the linear scale on the vertical axis
    int linear_scale = 300;

    // the maximum conversion gain of the current device
    Integer max_conversion_gain;

    // the current conversion gain value
    Integer current_conversion_gain;

    // dead time storage
    double[] dead_time_live = new double[5];
    /**
     * Both arrays form a five-slot ring indexed by dead_index. Each slot holds the live or real
     * time gained on one read, so the dead time is averaged over the last five reads. total_live
     * and total_real keep the cumulative values from the previous read so the next increase can be
     * taken.
     */
    double[] dead_time_real = new double[5];
    double total_live = 0;
    double total_real = 0;
    int dead_index = 0;

    // value which states if the spectrum Panel accepts ROIs
    boolean allow_roi;
    boolean energy_calibartion; // is true when the spectrum panel is in calibration mode

    // boolean which is set to true after the user has manually calibrated or autocalibrated the MCA
    boolean calibrated;

    // the points used in the spectrum view to show calibration points
    double active_centroid = -1;
    Point[] energy_cal_points = new Point[3];   // points as must be drawn
    /**
     * setDoubleCalPoint stores point n at index n-1, with the channel as x and the energy as y.
     */
    Point2D.Double[] calibration_points = new Point2D.Double[3];     // points that are actually used for calibration
    int pixel_size = 2;

    // the autocalibrate thread is when autocalibration is enabled
    AutoCalibrate auto_cal;

    // the thread which monitors the status of the device
    DeviceMonitorThread monitor_thread;

    // the temperature calibration thread reference
    TemperatureCalibrate temp_cal;

    // the multi spectrum run thread reference
    MultiRunThread multi_run;
    
    // set to true if the shaping parameter window was a negative polarity
    boolean neg_volt_flag;    

    // Region of Interest Calibration Mode
    boolean roi_shaping;

    // UCS 30 Shaping parameter storage
    boolean voltage_polarity; // true is positive and false is negative
    boolean amp_in_polarity;    //true is bipolar, false is unipolar
    boolean gains;  // set: true is enabled for non-MCS modes, false for MCS modes
    boolean discriminators;
    boolean peak_time;

    // shill mini-MCA code
    String[] mcs_dwell = {"10 ms", "20 ms", "40 ms", "60 ms","100 ms", "200 ms","400 ms", "600 ms",
		    "800 ms", "1 sec", "2 sec", "4 sec", "6 sec", "8 sec", "10 sec", "20 sec", "40 sec",
		    "60 sec","100 sec", "200 sec", "400 sec", "600 sec"};

    // shill mini-MCA code
    String[] moss_dwell = {"100 usec", "200 usec", "300 usec", "400 usec","500 usec", "800 usec","1 ms", "2 ms",
		    "4 ms", "6 ms", "8 ms", "10 ms", "20 ms", "40 ms", "60 ms", "80 ms","100 ms", "200 ms", "400 ms",
		    "600 ms", "800 ms", "1 sec", "2 sec", "4 sec", "6 sec"};

    // strings to acquire the information about the spectrum currently cached in memory
    // spectrum name does not include the file extension
    String spectrum_name; // the name of the data collected
    String spectrum_description; // a small text description
    String student_id;
    String detector;
    String comments;
    String energy_calibration_unit; // type of energy calibration
    String open_location = null; // location viewed last via file open dialog box
    String run_start_time;
    String run_end_time;

    // the Live Time of the background spectrum in seconds and hundreths of a second
    int background_live_time_seconds;
    /**
     * After clearBackground both fields hold -1 until setBackground supplies new values.
     */
    int background_live_time_hundreths;

    // the Live Time of the main spectrum in seconds and hundreths of a second
    int spectrum_live_time_seconds;
    int spectrum_live_time_hundreths;

    // the total integral of the roi selected
    int integral_roi;

    // boolean which is set to true when a background spectrum is loaded
    boolean background_spectrum_loaded = false;

    // boolean which is set to true when a background spectrum is displayed
    // this spectrum might now be from the loaded background field
    boolean show_background = false;

    // boolean which is set to true when the main spectrum is set to be displayed
    boolean show_main_spectrum = true;

    IsotopeData[] isotopes; // library of isotopes loaded from library files

    // if true then the isotope lines will be drawn on the spectrum panel
    boolean displaying_isotopes = false;

    // if true then the uscUpdater will perform a stabilie ADC clock output
    boolean temp_stabilization;

    // if true then the user has loaded a spectrum which has hex character data
    boolean loading_hex = false;

    // the interval which the temperature will be compared, and if warranted a stabilization run will be performed
    int stabilization_interval;

    // how long a stabilization run will last before checking the temperature
    int stabilization_run_time;

    // the user friendly name for a device
    String device_name;

    // constructor
    public StateValues(SpectrumMVC mvc)
    {
        // set the initial open_file_location to the current working directory
        if(!Main.dev_mode)
            open_location = new File(".").getAbsolutePath();

        // store the main MVC within the data model
        spectrum_mvc = mvc;

        // set the state of the various UCS30 devices
        pha_state = PHA_PREAMP;

        // set the state of the device to pha_preamp
        card_state = PHA_PREAMP;

        // creates the various communication classes only if the device is allowed within the current build of MCAx
        if(Main.allow_UCS30)
            ucs30 = new UCS30Comm();
        else
            ucs30 = null;

        // UCS20 communication class
        if(Main.allow_UCS20)
            ucs20 = new UCS20Comm();
        else
            ucs20 = null;

        // PCI communication class
        if(Main.allow_PCI)
            pci_comm = new PCIComm();
        else
            pci_comm = null;

        // Mini-MCA communication class
        if(Main.allow_minimca)
            mini_comm = new MiniMCAComm();
        else
            mini_comm = null;

        // initially the title is set to no device detected
        title = new String("MCAx - No Device Detected");

        // initially there is no device detected
        device = null;
        serial_number = null;
        selected_channel = null;
        // This overrides the field default of 300, so a new state starts with a linear scale of
        // 64.
        linear_scale = 64;

        // the colors of the region of interest
        roi_colors = new Color[10];
        active_roi = new boolean[10];
        roi_colors[0] = Color.GREEN;
        roi_colors[1] = Color.MAGENTA;
        roi_colors[2] = Color.ORANGE;
        roi_colors[3] = Color.PINK;
        roi_colors[4] = Color.RED;
        roi_colors[5] = Color.WHITE;
        roi_colors[6] = Color.YELLOW;
        roi_colors[7] = Color.GRAY;
        roi_colors[8] = Color.CYAN;
        roi_colors[9] = Color.BLACK; // lets hope the users can see this color

        for (int loop = 0; loop < active_roi.length; loop++)
            active_roi[loop]=false;

        max_conversion_gain = null;

        // initialize the dead time calculation field
        dead_index=0;
        for(int loop = 0; loop < dead_time_live.length; loop++)
        {
            dead_time_live[loop] = 0.0;
            dead_time_real[loop] = 0.0;
        }
        allow_roi = true;
        energy_calibartion = false;
        calibrated = false;
        // The calibration arrays are allocated by their field initializers, which run before this
        // body, so they can be cleared here.
        clearCalPoints();

        clearDoubleCalPoints();

        // initialize the auto_cal
        auto_cal = null;

        // initialize the monitor thread
        monitor_thread = null;

        neg_volt_flag = false;

        // set the ROI to zero
        integral_roi = 0;

        // shaping parameters for the default PHA preamp mode
        voltage_polarity = true;
        amp_in_polarity = false;
        gains = true;
        discriminators = true;
        peak_time = false;

        // all spectrum fields blank
        spectrum_name = null;
        spectrum_description = null;
        student_id = null;
        detector = null;
        comments = null;
        run_start_time = null;
        run_end_time = null;

        isotopes = null;

        // false by default
        temp_stabilization = false;

        // set the default stabilization interval
        stabilization_interval = 10;

        // default stabilization run time
        stabilization_run_time = 8;

        // default energy calibration type
        energy_calibration_unit = "keV";
    }

    public void setDeviceName(String s)
    {
        device_name = s;
    }

    public String getDeviceName()
    {
        return device_name;
    }

    public void setEnergyCalibrationMode(boolean b)
    {
        energy_calibartion = b;
    }

    public boolean getEnergyCalibrationMode()
    {
        return energy_calibartion;
    }

    public AutoCalibrate getAutoCalibrate()
    {
        return auto_cal;
    }

    public void setAutoCalibrate(AutoCalibrate a)
    {
        auto_cal = a;
    }

    // sets the calibration state of the device
    public void setCalibratedState(boolean b)
    {
        calibrated = b;
    }

    public boolean isCalibrated()
    {
        return calibrated;
    }

    public void setLog(boolean b)
    {
        log = b;
    }

    public boolean getLog()
    {
        return log;
    }

    public void setGridStat(boolean b)
    {
        draw_grid = b;
    }

    public void setROIState(boolean b)
    {
        allow_roi = b;
    }

    public boolean allowROI()
    {
        return allow_roi;
    }

    public int getLinearScale()
    {
        return linear_scale;
    }

    public void setSerialNumber(Integer i)
    {
        serial_number = i;
    }

    public Integer getSerialNumber()
    {
        return serial_number;
    }

    public void setSelectedChannel(int i)
    {
        selected_channel = i;
    }

    public Integer getSelectedChannel()
    {
        return selected_channel;
    }

    public UCS30Comm getUCS30Comm()
    {
        // This is null when the build does not allow the device, because the constructor leaves
        // the field null in that case.
        return ucs30;
    }

    public UCS20Comm getUCS20Comm()
    {
        return ucs20;
    }

    public PCIComm getPCIComm()
    {
        return pci_comm;
    }

    public MiniMCAComm getMiniMCAComm()
    {
        return mini_comm;
    }

    // stores the current device based on the generic class
    public void setDevice(GenericComm g)
    {
        device = g;
    }

    public GenericComm getDevice()
    {
        return device;
    }

    public void setSpectrum(long[] spec)
    {
        spectrum = spec;
    }

    public long[] getSpectrum()
    {
       return spectrum;
    }

    public Point2D.Double[] getDoubleCalPoints()
    {
        return calibration_points;
    }

    public void setActiveCentroid(double d)
    {
        active_centroid = d;
    }

    public double getActiveCentroid()
    {
        return active_centroid;
    }

    public void setPixelSize(int i)
    {
        pixel_size = i;
    }

    public int getPixelSize()
    {
        return pixel_size;
    }

    public void setNegVoltageFlag(boolean b)
    {
        neg_volt_flag = b;
    }

    public boolean getNegVoltageFlag()
    {
        return neg_volt_flag;
    }

    public void setROIShaping(boolean b)
    {
        roi_shaping = b;
    }

    public boolean getROIShaping()
    {
        return roi_shaping;
    }

    // method to encapsulate the current state of the voltage_polarity
    public boolean isVoltagePolarityOn()
    {
        return voltage_polarity;
    }

    // method to encapsulate the current state of the amp_in_polarity
    public boolean isAmpInPolarityOn()
    {
        return amp_in_polarity;
    }

    // encapsulates the current state of the gains
    public boolean isGainOn()
    {
        return gains;
    }

    // state of the discriminators
    public boolean isDiscriminatorOn()
    {
        return discriminators;
    }

    // peaktime
    public boolean isPeakTimeOn()
    {
        return peak_time;
    }

    public void setDoubleCalPoint(int point, int channel, double energy)
    {
        // point is 1-based: 1 to 3 map to indices 0 to 2, and any other value throws
        // ArrayIndexOutOfBoundsException.
        calibration_points[point-1] = new Point2D.Double(channel, energy);
    }

    public void setMaxConversionGain(int cg)
    {
        max_conversion_gain = cg;
    }

    public Integer getMaxConverstionGain()
    {
        return max_conversion_gain;
    }

    public void setCurrentConversionGain(int cg)
    {
        current_conversion_gain = cg;
    }

    // sets the state of the spectrum in memory
    public void setSavedSpectrumState(boolean b)
    {
        saved_spectrum = b;
    }

    public boolean getSavedSpectrumState()
    {
        return saved_spectrum;
    }

    public void setSpectrumName(String s)
    {
        spectrum_name = s;
    }

    public String getSpectrumName()
    {
        return spectrum_name;
    }

    public void setSpectrumDescription(String s)
    {
        spectrum_description = s;
    }

    public String getSpectrumDescription()
    {
        return spectrum_description;
    }

    public void setStudentID(String s)
    {
        student_id = s;
    }

    public String getStudentID()
    {
        return student_id;
    }

    public void setDetector(String s)
    {
        detector = s;
    }

    public String getDetector()
    {
        return detector;
    }

    public void setComments(String s)
    {
        comments = s;
    }

    public String getComments()
    {
        return comments;
    }

    // method to store the type of the energy calibration unit
    public void setCalibrationUnitType(String s)
    {
        energy_calibration_unit = s;
    }

    public String getCalibrationUnitType()
    {
        return energy_calibration_unit;
    }

    public void setFileOpenLocation(String s)
    {
        open_location = s;
    }

    public String getFileOpenLocation()
    {
        return open_location;
    }

    public long[] getBackgroundSpectrum()
    {
        return background_spectrum;
    }

    public void setBackgroundSpectrum(long[] s)
    {
        background_spectrum = s;
    }

    public boolean isBackgroundSpectrumLoaded()
    {
        return background_spectrum_loaded;
    }

    public boolean isShowingBackground()
    {
        return show_background;
    }

    public void setShowBackgroundState(boolean b)
    {
        show_background = b;
    }

    public void setShowMainSpectrumState(boolean b)
    {
        show_main_spectrum = b;
    }

    public boolean isShowingMainSpectrum()
    {
        return show_main_spectrum;
    }

    public int getBGLiveSeconds()
    {
        return background_live_time_seconds;
    }

    public int getBGLiveHundreths()
    {
        return background_live_time_hundreths;
    }

    public void setRunStartTime(String s)
    {
        System.out.println("Set Run Start Time:  "  + s);
        run_start_time = s;
    }

    public String getRunStartTime()
    {
        // The saved start time is read only while no start time is set. Once it is copied here it
        // is kept until setRunStartTime replaces it. If the saved value is also null, the lookup
        // repeats on the next call.
        if(run_start_time == null)
        {
            // nobody has set the start time, use the saved start time
            run_start_time = spectrum_mvc.spectrum_model.getSavedStartTime();
        }

        return run_start_time;
    }

    public void setRunEndTime(String s)
    {
        run_end_time = s;
    }

    public String getRunEndTime()
    {
        // The fallback works the same way as getRunStartTime, using the saved end time.
        if(run_end_time == null)
        {
            // nobody has set the end time, use the saved end time
            run_end_time = spectrum_mvc.spectrum_model.getSavedEndTime();
        }    
            
        return run_end_time;
    }

    public void setIntegralROI(int i)
    {
        integral_roi = i;
    }

    public int getIntegralROI()
    {
        return integral_roi;
    }

    public void setIsotopeLibrary(IsotopeData[] i)
    {
        isotopes = i;
    }

    public IsotopeData[] getIsotopeLibrary()
    {
        return isotopes;
    }

    public void setIsotopeDisplayState(boolean b)
    {
        displaying_isotopes = b;
    }

    public boolean isDisplayingIsotopes()
    {
        return displaying_isotopes;
    }

    public int getStablizationInterval()
    {
        return stabilization_interval;
    }

    public void setStablizationInterval(int i)
    {
        stabilization_interval = i;
    }

    public int getStablizationRunTime()
    {
        return stabilization_run_time;
    }

    public void setStablizationRunTime(int i)
    {
        stabilization_run_time = i;
    }

    public TemperatureCalibrate getTemperatureCalibrationThread()
    {
        return temp_cal;
    }

    public void setTemperatureCalibrationThread(TemperatureCalibrate t)
    {
        temp_cal = t;
    }

    public MultiRunThread getMultiRunThread()
    {
        return multi_run;
    }

    public void setMultiRunThread(MultiRunThread m)
    {
        multi_run = m;
    }

    // method to return the conversion gain array based on the current MCA device
    public Integer[] getConversionGainArray()
    {
        // The shared static array is returned, so a change to its elements by a caller is seen by
        // every later call.
        int device_type = spectrum_mvc.actions.mca_control.device_type;
        
        // device type 4 uses the mini MCA gains
        if(device_type == MCAController.MINIMCA)
            return mini_conversion_gain;

        return conversion_gain;
    }

    // method to return the coarse gain values based on the current MCA device
    public Integer[] getCoarseGainModel()
    {

        int device_type = spectrum_mvc.actions.mca_control.device_type;
        // A new array is built on each call, so callers may change it without affecting other
        // callers.
        Integer[] cg = new Integer[] {1,2,4,8,16,32,64};

        // device type 1 only supports gains up to 8
        if(device_type == MCAController.CW100_CARD)
        {
            cg = new Integer[4];
            cg[0] = 1;
            cg[1] = 2;
            cg[2] = 4;
            cg[3] = 8;
        }

        return cg;
    }

    public void setLinearScale(double d)
    {
        // 2^d is rounded up to a whole count: d = 8.3 gives 2^8.3 ≈ 315.2, which is stored as 316.
        int i = (int)Math.ceil(Math.pow(2, d));
        linear_scale = i;
    }

    public void setLinearScale(int i)
    {
        linear_scale = i;
    }

    // method to return the BG Live Time as a Double object
    public Double getBGLiveTime()
    {
        // Hundredths are divided by 100.0 so the sum keeps the fraction: 12 seconds and 34
        // hundredths give 12.34. With the -1 values set by clearBackground the result is -1.01.
        Double d = background_live_time_seconds + background_live_time_hundreths / 100.0;
        return d;
    }

    public Double getMainSpectrumLiveTime()
    {
        Double d = spectrum_live_time_seconds + spectrum_live_time_hundreths / 100.0;
        
        return d;
    }

    // method to clear the data of the background spectrum
    public void clearBackground()
    {
        background_spectrum_loaded = false;
        show_background = false;
        background_spectrum = null;
        // -1 in both fields marks that no background live time is known.
        background_live_time_seconds = -1;
        background_live_time_hundreths = -1;
    }

    // method to set the background spectrum within the state objects
    public void setBackground(long[] s, int lt_seconds, int lt_hundreths)
    {
        // Loading a background does not set show_background; display is still controlled only by
        // setShowBackgroundState.
        background_spectrum = s;
        background_live_time_seconds = lt_seconds;
        background_live_time_hundreths = lt_hundreths;
        background_spectrum_loaded = true;
    }

    // method to set the spectrum live time of the main spectrum in seconds and hundreths of a second
    public void setSpectrumLiveTime(int lt_seconds, int lt_hundreths)
    {
        spectrum_live_time_seconds = lt_seconds;
        spectrum_live_time_hundreths = lt_hundreths;
    }

    // method to return the number of ROIs in the current spectrum
    public int getROICount()
    {
        // The spectrum holds interleaved pairs, with the count at the even index and the ROI
        // number at the odd index. Each ROI number seen marks one slot, so ROI numbers must lie in
        // 0..255.
        int roi_count = 0;
        boolean[] b = new boolean[256];
        // ROI 0 is always counted, so a successful call returns at least 1. A spectrum tagged only
        // with ROIs 0 and 3 returns 2.
        b[0] = true;

        try
        {
            for(int loop = 1; loop < spectrum.length; loop += 2)
            {
                b[(int)spectrum[loop]] = true;
            }

            for(int loop = 0; loop < b.length; loop++)
            {
                if(b[loop])
                    roi_count += 1;
            }

            return roi_count;
        }
        catch(Exception e)
        {
            // A null spectrum, or an ROI number outside 0..255, ends up here and the count is
            // reported as 0.
            System.out.println(e.getMessage());
            return 0;
        } 
    }

    // method to set the zoom to an exact value
    public void setZoomLevel(int channels)
    {
        // A value that is not in zoom_channels leaves zoom_index unchanged.
        for(int loop = 0; loop < zoom_channels.length; loop++)
        {
            if(zoom_channels[loop] == channels)
            {
                zoom_index = loop;
                break;
            }
        }
    }

    public int zoomOut()
    {
        // The window never exceeds the conversion gain. With a gain of 1024 and the window already
        // at 1024, the step to 2048 is undone. current_conversion_gain must be non-null here
        // because it is unboxed for the comparison.
        zoom_index += 1;
        if(zoom_index >= zoom_channels.length || zoom_channels[zoom_index] > current_conversion_gain)
            zoom_index -= 1;  //set back to highest allowed zoom level

        return zoom_channels[zoom_index];
    }

    public int zoomIn()
    {
        // Index 0, at 32 channels, is the smallest window.
        if(zoom_index > 0) //check to make sure this is not the lowest zoom level
            zoom_index -= 1;

        return zoom_channels[zoom_index];
    }

    // method that returns true if the spectrum is zoomed
    public boolean isZoomed()
    {
        System.out.println(zoom_channels[zoom_index] + " > " + current_conversion_gain);

        // The view counts as zoomed only when the window is narrower than the full range, for
        // example 512 of 1024 channels.
        if(zoom_channels[zoom_index] >= current_conversion_gain)
            return false;

        return true;
    }

    public int getZoomValue()
    {
        return zoom_channels[zoom_index];
    }

    // returns the current conversion gain
    public int getCurrentConversionGain()
    {
        // Once set, the value is cached, and the actions object is not asked again until
        // setCurrentConversionGain replaces it.
        if(current_conversion_gain != null)
            return current_conversion_gain;

        current_conversion_gain = spectrum_mvc.actions.getConversionGain();
        return current_conversion_gain;
    }

    // returns the count and ROI value of the specified channel, or null if the channel is out of range
    public long[] getChannel(int channel)
    {
        // The conversion gain is filled in before the range check below, because that check
        // unboxes it.
        long[] channel_data = new long[2];

        // check for the current conversion gain
        if(current_conversion_gain == null)
            getCurrentConversionGain();

        if(spectrum == null)
        {
            spectrum_mvc.actions.updateSpectrum();
        }

        // Valid channels run from 0 to gain-1. The count for channel n is at index 2n and its ROI
        // number at 2n+1, so channel 5 reads indices 10 and 11.
        if(channel < current_conversion_gain && channel > -1)
        {
            channel_data[0] = spectrum[channel * 2];
            channel_data[1] = spectrum[(channel * 2) + 1];
        }
        else
            channel_data = null;

        return channel_data;
    }

    public String[] yAxisLabels()
    {
        String[] labels;

        // Log labels rise by a factor of 16 per step: 16, 256, 4096 (4K), 65536 (64K), 16^5 (1M)
        // and 16^6 (16M).
        if(log)
        {
            labels = new String[7];
            labels[0] = new String("0");
            labels[1] = new String("16");
            labels[2] = new String("256");
            labels[3] = new String("4K");
            labels[4] = new String("64K");
            labels[5] = new String("1M");
            labels[6] = new String("16M");
        }
        else
        {
            labels = new String[9];

            // The linear axis is split into eighths, and each label is truncated to an int. A
            // scale of 300 gives a step of 37.5 and the labels 0, 37, 75, 112, 150, 187, 225, 262,
            // 300. The top label uses linear_scale itself, so it is never truncated.
            double step = (double)linear_scale / 8;

            // fill the vector with values
            labels[0] = new String("0");
            labels[1] = new String(this.intToReadableString((int)step));
            labels[2] = new String(this.intToReadableString((int)(step * 2)));
            labels[3] = new String(this.intToReadableString((int)(step * 3)));
            labels[4] = new String(this.intToReadableString((int)(step * 4)));
            labels[5] = new String(this.intToReadableString((int)(step * 5)));
            labels[6] = new String(this.intToReadableString((int)(step * 6)));
            labels[7] = new String(this.intToReadableString((int)(step * 7)));
            labels[8] = new String(this.intToReadableString(linear_scale));
            
        }

        return labels;
    }

    // method to translate a number into a proper x/y axis string, ie 50000 becomes 50K
    protected String intToReadableString(Integer i)
    {
        String read = null;

        Double d;
        // 50000 is divided down to 50.0, and it becomes "50K" once trimYString drops the ".0".
        if(i >= 1000000)
        {
            // 10^6
            d = (double)i / 1000000;
            String s = trimYString(d);
            read = s +"M";

        }
        else if(i >= 1000)
        {
            // 10^3
            d = (double)i / 1000;
            String s = trimYString(d);
            read = s + "K";
        }
        else
        {
            read = i.toString();
        }

        return read;
    }

    // internal method which trims a y string to the correct number of points
    protected String trimYString(Double d)
    {
        String s = spectrum_mvc.actions.trimDouble(d, 1);

        // The last two characters are dropped when the text ends in ".0" or has more than three
        // characters. So "50.0" becomes "50" and "12.5" becomes "12", while "1.5" is kept.
        if(s.endsWith(".0") || s.length() > 3)
        {
            // length of string is too long, remove part of the string
            s = s.substring(0, s.length() - 2);
        }

        return s;
    }

    // method to calculate the dead time of the incoming spectrum
    public double getDeadTime(double live, double real)
    {
        double dead_time = 0;
        double array_live=0;
        double array_real=0;

        // live and real are cumulative totals, and only the increase since the previous call is
        // stored. A value below the previous total is stored as an increase of 0.
        double pass_live = live - total_live;
        double pass_real = real - total_real;

        if(pass_live < 0)
            pass_live = 0;
        if(pass_real < 0)
            pass_real = 0;

        dead_time_live[dead_index] = pass_live;
        dead_time_real[dead_index] = pass_real;
        dead_index++;
        // The ring wraps after five reads, so the oldest slot is overwritten next.
        if(dead_index >= dead_time_live.length)
            dead_index=0;

        // add all the values in the dead_time arrays
        for(int loop = 0; loop < dead_time_live.length; loop++)
        {
            // Summing the whole ring averages over five reads. Live increases totalling 9.0
            // against real increases totalling 10.0 give (1 - 0.9) * 100 = 10 percent. When the
            // real sum is 0 the result is NaN, or negative infinity if the live sum is not 0.
            array_live += dead_time_live[loop];
            array_real += dead_time_real[loop];
        }

        // calculate the dead time
        dead_time = (1 - (array_live / array_real)) * 100;

        // The totals are stored only after the calculation, so the next call measures its increase
        // from this read.
        total_live = live;
        total_real = real;

        return dead_time;
    }

    // method to clear the dead time storage elements
    public void clearDeadTime()
    {
         // The totals are reset along with the ring. Without this, the first increase after
         // clearing would be measured from the old totals.
         dead_index=0;
         total_live = 0;
         total_real = 0;
        for(int loop = 0; loop < dead_time_live.length; loop++)
        {
            dead_time_live[loop] = 0;
            dead_time_real[loop] = 0;
        }
    }

    // method to remove all calibration points
    public void clearCalPoints()
    {
        energy_cal_points[0] = null;
        energy_cal_points[1] = null;
        energy_cal_points[2] = null;
    }

    // method to clear the double calibration points
    public void clearDoubleCalPoints()
    {
        calibration_points[0] = null;
        calibration_points[1] = null;
        calibration_points[2] = null;
    }

    // sets the PHA mode of the UCS30 device
    public void setState(int state)
    {
        // pha_state changes only for the three PHA modes. MCS and MOSS modes change card_state
        // alone, so pha_state keeps the last PHA mode. An unknown state changes nothing.
        if(state == PHA_PREAMP)
        {
            pha_state = state;
            card_state = state;
            voltage_polarity = true;
            amp_in_polarity = false;
            gains = true;
            discriminators = true;
            peak_time = false;
        }
        else if(state == PHA_AMP)
        {
            pha_state = state;
            card_state = state;
            voltage_polarity = true;
            amp_in_polarity = true;
            gains = true;
            discriminators = true;
            peak_time = true;
        }
        else if(state == PHA_DIRECT)
        {
            pha_state = state;
            card_state = state;
            voltage_polarity = true;
            amp_in_polarity = false;
            gains = false;
            discriminators = true;
            peak_time = false;
        }
        else if(state == MCS_INTERNAL)   //MCS Int.
        {
            card_state = state;
            voltage_polarity = true;
            amp_in_polarity = false;
            gains = false;
            discriminators = false;
            peak_time = false;
        }
        else if(state == MCS_EXTERNAL)   //MCS Ext.
        {
            card_state = state;
            voltage_polarity = true;
            amp_in_polarity = false;
            gains = false;
            discriminators = false;
            peak_time = false;
        }
        else if(state == MOSS_INTERNAL)   //MOSS Int.
        {
            card_state = state;
            voltage_polarity = false;
            amp_in_polarity = false;
            gains = false;
            discriminators = false;
            peak_time = false;
        }
        else if(state == MOSS_EXTERNAL)   //MOSS Ext.
        {
            card_state = state;
            voltage_polarity = false;
            amp_in_polarity = false;
            gains = false;
            discriminators = false;
            peak_time = false;
        }
    }

    public int getDeviceMode()
    {
        return card_state;
    }


    // method to return a labels for each isotopes within the Library
    public String[][] getIsotopeLabels()
    {
        String[][] iso_labels = null;

        // null is returned, not an empty array, when no library is loaded. Otherwise row n holds
        // the name at [n][0] and the half life at [n][1].
        if(isotopes == null)
            return iso_labels;

        int iso_count = isotopes.length;

        iso_labels = new String[iso_count][2];

        for(int loop = 0; loop < iso_count; loop++)
        {
            // stores both the name and half life data
            iso_labels[loop][0] = isotopes[loop].getName();
            iso_labels[loop][1] = isotopes[loop].getHalfLife();
        }

        return iso_labels;
    }

    // method to select the isotopes based upon the check box located next to its name
    public String setIsotopeSelectedState(int iso_index, boolean b)
    {
        if(isotopes == null)
            return null;

        // The isotope name is returned when the index is below the library size. Otherwise null is
        // returned, as it is when no library is loaded.
        if(isotopes.length > iso_index)
        {
            isotopes[iso_index].setSelectedState(b);
            return isotopes[iso_index].getName();
        }

        return null;
    }

    // method to return the current state of the selection of the isotopes
    public boolean[] getIsotopeSelectionState()
    {
        if(isotopes == null)
            return null;

        int iso_count = isotopes.length;
        boolean selected[] = new boolean[iso_count];

        for(int loop = 0; loop < iso_count; loop++)
        {
            selected[loop] = isotopes[loop].isSelected();
        }

        return selected;
    }

    // method to return the about information for the MCAx
    public String getAboutInfo()
    {
        String device_info = "";
        // The device line is added only when a device is set.
        GenericComm gc = spectrum_mvc.model.getDevice();

        // check to see if a device exists
        if(gc != null)
        {
            // the device exists, append to the device_info string
            device_info = device_info.concat("Device: ");
            device_info = device_info.concat(spectrum_mvc.model.getDevice().getDeviceName());
            device_info = device_info.concat("\n");
        }

        String s="MCA Software - Version " + " - version " + "1.1.07" + " " + "USB" + "\n" +
        "Released: " + "June 26th, 2012" + "\n" +
                device_info +
        "Acme Instruments 2010";

        return s;
    }

    // method to set all the value in the opeded spectrum from "start" to "end" in channels to the ROI provided
    public void setFileViewROI(int start, int end, int roi)
    {
        // for each channel set it to the provided ROI
        for(int loop = (start * 2 + 1); loop <= end * 2 + 1; loop +=2)
                spectrum[loop] = roi;
    }
}
