package galnevia;

import java.io.File;
import java.io.PrintStream;

/** 
 * If there are multiple runs to be taken,
 * we spawn into a thread so it does not lock up the 
 * system.  It goes away on its own.
 */
public class MultiRunThread extends Thread {

    SpectrumMVC spectrum_mvc;

    /** set when the runs have been canceled */
    volatile boolean halt_runs;

    /** the time each run will last, in seconds */
    int run_time;

    /** the time between each run, in seconds */
    int wait_time;

    int number_of_runs;

    /** true for live time, false for real time */
    boolean live_time;

    /** base name of the saved files */
    String file_name;

    /** directory the saved files end up in */
    String directory;

    /** spu or tsv file key */
    int file_ext;

    File temperature_file;

    PrintStream temperature_ps;

    /** 
     * Constructor that is told everything that has to do with the
     * setup of the run
     * @param mvc the model-view-controller
     * @param run_seconds the time each run will last
     * @param time_type if we're using live or real time
     * @param wait_seconds the time between each run
     * @param total_runs the total number of runs
     * @param base_name the base name for the files that are created for each run
     * @param dir_path the location that the files will end up in
     * @param ext_code spu or tsv
     */
    public MultiRunThread(SpectrumMVC mvc, int run_seconds, int time_type, int wait_seconds, int total_runs, String base_name,
            String dir_path, int ext_code) {
        spectrum_mvc = mvc;
        halt_runs = false;
        run_time = run_seconds;
        wait_time = wait_seconds;
        number_of_runs = total_runs;
        file_name = base_name;
        directory = dir_path;
        file_ext = ext_code;

        // Any value other than LIVE_TIME, including REAL_TIME, selects real time.
        if (time_type == MultiRunSetupDialog.LIVE_TIME) {
            live_time = true;
        } else {
            live_time = false;
        }

    }

    /** 
     * the thing that runs, and stops when it's done 
     */
    public void run() {
        // Run options stay disabled for the whole sequence and are re-enabled at the end, whether
        // the runs finished or were halted.
        spectrum_mvc.actions.setRunningOptions(false);
        spectrum_mvc.actions.erase();

        if (live_time) {
            // Only one preset is non-zero, so each acquisition stops on the chosen kind of time.
            spectrum_mvc.actions.setPresetLiveTime(run_time);
            spectrum_mvc.actions.setPresetRealTime(0);
        } else {
            spectrum_mvc.actions.setPresetLiveTime(0);
            spectrum_mvc.actions.setPresetRealTime(run_time);
        }

        /* tells the dialog box what step we're on and sees 
         * if the thing has been canceled.
         */
        for (int run_count = 0; run_count < number_of_runs && !halt_runs; run_count++) {
            spectrum_mvc.dialogs.updateMultiRunDialog(run_count + 1);
            issueRun();

            // A halted run is not saved. Files are numbered from 1.
            if (!halt_runs) {
                saveRun(run_count + 1);
            }

            /* wait, if we're not last and not canceled */
            if ((run_count < (number_of_runs - 1)) && !halt_runs) {
                try {
                    // wait_time is in seconds, so 30 becomes 30000 ms. An interrupt just ends the
                    // wait early.
                    sleep(wait_time * 1000);
                } catch (Exception e) {
                }
            }

            // The spectrum is erased only after saving and waiting, so each file holds the counts
            // of exactly one run.
            if (!halt_runs) {
                spectrum_mvc.actions.erase();
            }
        }

        /* the runs are over: the next run is open-ended again */
        spectrum_mvc.actions.setPresetLiveTime(0);
        spectrum_mvc.actions.setPresetRealTime(0);

        spectrum_mvc.dialogs.killMultiRunDialog();

        // The '#' stands for the run number in the message, e.g. "scan_#.spu" for the files
        // scan_1.spu, scan_2.spu and so on.
        String f = file_name + "_#.";

        if (file_ext == MultiRunSetupDialog.SPU_FILE_EXT) {
            f = f + "spu";
        } else if (file_ext == MultiRunSetupDialog.TSV_FILE_EXT) {
            f = f + "tsv";
        }

        if (!isHalted()) {
            String finished = "Multi-Run Finished\n Files are saved as " + f + "\n" + " at " + directory;
            spectrum_mvc.dialogs.infoDialog(finished, "Multi-Run Finished");
        }

        spectrum_mvc.actions.setRunningOptions(true);
    }

    /** starts one acquisition and waits until it ends or the runs are halted */
    protected void issueRun() {
        spectrum_mvc.model.setRunStartTime(spectrum_mvc.actions.getTime(ActionControl.SAVE_TIME));
        spectrum_mvc.actions.mca_control.setAcquireState(true);
        spectrum_mvc.actions.toggleROIInput(false);
        spectrum_mvc.gui.complex_bar.top_tool.setStartState();

        // Polls every 150 ms until the acquisition stops on its preset or haltRuns is called.
        while (spectrum_mvc.actions.isAcquiring() && !halt_runs) {
            spectrum_mvc.actions.updateGUIData();
            try {
                sleep(150);
            } catch (Exception e) {
            }
            yield();
        }
        // One last update after the loop, so the display shows the final counts.
        spectrum_mvc.actions.updateGUIData();
        // stopRun is called even when the acquisition ended by itself, and before the end time is
        // recorded.
        spectrum_mvc.actions.stopRun();
        spectrum_mvc.model.setRunEndTime(spectrum_mvc.actions.getTime(ActionControl.SAVE_TIME));
    }

    /** 
     * saves the data appropriately
     */
    protected void saveRun(int number) {
        File f = null;

        if (file_ext == MultiRunSetupDialog.SPU_FILE_EXT) {
            f = new File(directory + "//" + file_name + "_" + number + ".spu");
            System.out.println("\t" + f.getAbsoluteFile());
            spectrum_mvc.actions.file_control.saveSpectrum(f);

        } else if (file_ext == MultiRunSetupDialog.TSV_FILE_EXT) {
            f = new File(directory + "//" + file_name + "_" + number + ".tsv");
            System.out.println("\t" + f.getAbsoluteFile());
            spectrum_mvc.actions.file_control.separatedFile(FileControl.TAB_SEPARATED, f);
        }
    }

    /** 
     * Notifies this thread that it should be halted 
     */
    public void haltRuns() {
        // halt_runs is volatile, so the loops running in this thread see the change made from
        // another thread.
        halt_runs = true;
    }

    /** 
     * Returns if the MultiRun has been halted
     */
    public boolean isHalted() {
        return halt_runs;
    }
}
