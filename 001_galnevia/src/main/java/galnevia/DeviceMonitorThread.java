/*
 * Runs a background thread that polls the controller every half second, in one of two modes set at
 * construction or through setWatchMode before start. In watch-for-device mode it waits until a
 * device is reported available or endWatch is called, then opens that device and runs the
 * post-open steps. In watch-for-loss mode it refreshes the temperature submenu on alternate passes
 * until endWatch is called or the model's device reports its communication closed, and then stops
 * the run.
 */
package galnevia;

import javax.swing.SwingUtilities;

public class DeviceMonitorThread extends Thread {
    
    SpectrumMVC spectrum_mvc;
    static final int WATCH_FOR_DEVICE = 1;
    static final int WATCH_FOR_DEVICE_LOSS = 2;
    /**
     * Volatile because endWatch is called from another thread while run() loops on this flag.
     */
    volatile boolean end_watch;
    boolean device_found = false;
    int watch_mode;
    int wait_for_temp = 5;
    
    
    public DeviceMonitorThread(int mode, SpectrumMVC mvc) {
        spectrum_mvc = mvc;
        end_watch = false;
        watch_mode = mode;
    }
    
    public void run() {
        int gc_counter = 0;
        int dev_count = 0;
        String device = null;
        
        if ( watch_mode == WATCH_FOR_DEVICE ) {
            do {
                try {
                    sleep(500);
                }
                catch ( Exception e) { }
                // The counter reaches 11 on every eleventh pass, about every 5.5 seconds, and then
                // requests a garbage collection.
                if ( ++gc_counter > 10 ) {
                    gc_counter = 0;
                    System.gc();
                }
                device = spectrum_mvc.actions.getAvailableDevice();
            } while ( device == null && !end_watch );
            if ( device != null ) {
                    spectrum_mvc.actions.openDevice(device);
                    spectrum_mvc.actions.postLaunchOpen();
                    if ( spectrum_mvc.gui.device_panel != null ) {
                        // The device panel is updated on every platform except those whose os.name
                        // starts with "Mac".
                        if ( !System.getProperty("os.name").startsWith("Mac"))
                            spectrum_mvc.gui.device_panel.setDeviceInUse(device);
                    }
            }
        }
        else if ( watch_mode == WATCH_FOR_DEVICE_LOSS ) {
            boolean check_temp = true;
            do {
                // the temperature is checked on every other pass
                if (check_temp && spectrum_mvc.gui != null){
                        // Final so the Runnable can capture the value read on this polling thread.
                        final int temp = spectrum_mvc.actions.getTemperature();
                        // the menu is changed on the event thread
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // A reading of 1000 or more disables the temperature submenu;
                                // lower readings enable it.
                                if (temp >= 1000)
                                    spectrum_mvc.gui.menu.toggleTemperatureSubMenu(false);
                                else 
                                    spectrum_mvc.gui.menu.toggleTemperatureSubMenu(true);
                            }
                        });
                        check_temp =false;
                }
                else
                    check_temp =true;
                try {
                    sleep(500);
                }
                catch ( Exception e) { }
                if ( ++gc_counter > 10 ) {
                    gc_counter = 0;
                    System.gc();
                }
            } while ( !end_watch && spectrum_mvc.model.getDevice().isCommOpen() );
            spectrum_mvc.actions.stopRun();
            // A deliberate endWatch skips the loss handling, so stopping the monitor on purpose
            // does not start a new one.
            if ( !end_watch ) {
                spectrum_mvc.actions.postLaunchDeviceLoss();
                spectrum_mvc.actions.launchNewDeviceMonitor();
            }
        }
    }
    
    public void setWatchMode(int mode) {
        watch_mode = mode;
    }
    
    public void endWatch() {
        end_watch = true;
    }
}
