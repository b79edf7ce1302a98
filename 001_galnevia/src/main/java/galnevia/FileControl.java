/*
 * Reads and writes the files behind the spectrum window held in spectrum_mvc. Paths come from a
 * JFileChooser, and the class saves and reloads spectra, setups and isotope libraries in a
 * little-endian binary layout, exports tab- or comma-separated text, and streams a firmware hex
 * file record by record into the connected device. Every binary field passes through the int,
 * double, color and length-prefixed string helpers near the end, so each writer and its reader
 * must list the same fields in the same order, with no tags to resynchronise on. The spectrum and
 * setup layouts share one field sequence: the spectrum layout adds the channel counts after the
 * gain, and the setup layout adds two trailing doubles. A small text file of device lines carrying
 * process ids tracks which instruments are in use, and per-serial setup files restore each
 * device's settings.
 */
package galnevia;

import java.awt.Color;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * Keeps no state of its own beyond the window reference, so every method reads the model, controls
 * and menus of that window at the moment it runs, and two calls see each other's effects only
 * through that window.
 */
public class FileControl {

    /**
     * Load types for openSpectrum(int): 1 opens the file in a new window, 2 replaces this window's
     * spectrum and settings, 3 takes only the counts as a background for the current spectrum, and
     * 4 reads the file but applies only its ROI colors.
     */
    static final int NEW_SPECTRUM_MVC = 1;
    static final int SPECTRUM_LOAD = 2;
    static final int BACKGROUND_LOAD = 3;
    static final int ISOTOPE_SUBTRACTION = 4;

    static final int SPECTRUM_FILE = 10;
    static final int SETUP_FILE = 11;

    /**
     * Separator selectors for separatedFile and radonSeparatedFile; any other value maps to an
     * empty separator, which runs title and value together on each line.
     */
    static final int TAB_SEPARATED = 20;
    static final int COMMA_SEPARATED = 21;

    /**
     * Every call reaches model, spectrum_model, actions, gui and dialogs through this reference;
     * openSpectrum with NEW_SPECTRUM_MVC builds its new window in a local variable and leaves this
     * field pointing at the original.
     */
    SpectrumMVC spectrum_mvc;
    private static final String USE_FILE = "usage.usf";

    /**
     * Only stores the window; nothing is read from it until a method runs, so it may be
     * constructed before the window's parts are set up.
     */
    public FileControl(SpectrumMVC mvc) {
        spectrum_mvc = mvc;
    }

    /**
     * Shows an open or save dialog with one filter per description and extension pair, the first
     * preselected, and returns the chosen file or null when the dialog is not approved;
     * file_extension must be at least as long as file_description. On approval the chooser's
     * directory is stored in the model so the next dialog starts there. For a save, a name lacking
     * the dot-extension of the selected filter gets it appended, so a name typed as data.csv under
     * the Spectrum File filter comes back as data.csv.spu, and callers can dispatch on the suffix
     * alone.
     */
    public File getFileType(String[] file_description, String[] file_extension, boolean save) {

        //  Create a file chooser with the current saved directory
        String open_location = spectrum_mvc.model.getFileOpenLocation();
        // The model's last location, a directory stored here or a file path stored by openSetup,
        // seeds the chooser; JFileChooser opens the parent folder when handed a file path.
        JFileChooser chooser;
        // With no stored location the chooser starts in its platform default directory.
        if (open_location != null)
            chooser = new JFileChooser(open_location);
        else
            chooser = new JFileChooser();

        // With the all-files choice removed, one of the given filters is always the selected one
        // whenever at least one pair is passed, which the description lookup below relies on.
        chooser.setAcceptAllFileFilterUsed(false);

        //  Add each of the file type filters to the file chooser
        FileNameExtensionFilter filter;
        // Stays null when no pairs are given; the chooser is then left without a preselected
        // filter.
        FileNameExtensionFilter default_filter = null;
        for (int i = 0; i < file_description.length; i++) {
            // FileNameExtensionFilter compares extensions without regard to case, so both run.spu
            // and RUN.SPU are listed under the Spectrum File filter.
            filter = new FileNameExtensionFilter(file_description[i], file_extension[i]);
            chooser.addChoosableFileFilter(filter);

            //  Save the first filter as the default
            if (i == 0)
                default_filter = filter;
        }

        //  Use the default filter
        chooser.setFileFilter(default_filter);

        //  Launch the dialog
        int retValue;
        // The window's gui is the parent of the dialog, so the dialog appears over that window and
        // blocks it until closed.
        if (!save)
            retValue = chooser.showOpenDialog(spectrum_mvc.gui);
        else
            retValue = chooser.showSaveDialog(spectrum_mvc.gui);

        // Cancel, closing the dialog and a chooser error all return null, which every caller
        // treats as "do nothing".
        if(retValue == JFileChooser.APPROVE_OPTION) {
            //  Save the file location
            spectrum_mvc.model.setFileOpenLocation(chooser.getCurrentDirectory().getPath());

            // Only the bare name is tested for the extension; the directory comes from the chooser
            // when a new File has to be built.
            String name = chooser.getSelectedFile().getName();
            // The chooser reports only the filter object, so its description is the key back to
            // the extension in the caller's parallel arrays.
            String desc = chooser.getFileFilter().getDescription();

            //  Check that the saved file has the correct extension.  If not, append the correct extension
            String ext = null;
            int index = 0;
            // Linear search over the parallel arrays; when two descriptions are equal the first
            // one's extension is used.
            for (index = 0; index < file_description.length; index++) {
                 if (desc.equals(file_description[index])) {
                     ext = file_extension[index];
                     break;
                 }
            }

            //  If the extension doesn't match, append it
            if (ext != null) {
                // Example: name run1 under the filter with extension spu fails this test; on save
                // it becomes run1.spu in the chooser's current directory, while an open returns
                // the selected file unchanged so the user can still pick a file lacking the
                // extension.
                if (!name.endsWith("." + ext)) {
                    if (save) {
                        return new File(chooser.getCurrentDirectory().getPath(), chooser.getSelectedFile().getName() + "." + ext);
                    }
                }
            }

            // Reached for every open, and for saves whose name already ends with the selected
            // extension.
            return chooser.getSelectedFile();
        } else
            return null;
    }

    /**
     * Picks a firmware hex file by device type and serial number, sends it to the device one
     * record at a time through loadOpCode with a short pause after each, and returns true only
     * when a zero-count record is reached with every earlier record accepted. The method is
     * synchronized because Object.wait needs this object's monitor; without it each pause would
     * throw, be swallowed by the inner catch, and no delay would happen. The model's loading_hex
     * flag is raised while records are being sent and is lowered on every return path.
     */
    public synchronized boolean loadHexFile() {

        //  No file to return
        File hex = null;

        //  Pick the hex file that matches the device type
        if (spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.UCS30) {
            // dev_mode reads the images from a fixed development directory; otherwise they are
            // looked up in lib relative to the working directory, so the program must be started
            // from its install folder.
            if (Main.dev_mode) {
                // Serial numbers below 400 get the first image and 400 upward the second: serial
                // 399 loads UCS30.hex and serial 400 loads UCS30v2.hex.
                if (spectrum_mvc.actions.getSerialNumber() < 400)
                    hex = new File("C:/stdev/Pat/MCAX/UCS30.hex");
                else
                    hex = new File("C:/stdev/Pat/MCAX/UCS30v2.hex");
            } else {
                // Same 400 cutoff as in dev_mode, with the images taken from lib.
                if (spectrum_mvc.actions.getSerialNumber() < 400)
                    hex = new File("lib/UCS30.hex");
                else
                    hex = new File("lib/UCS30v2.hex");
            }
        } else if (spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.UCS20) {
            // This device type has one image regardless of serial number.
            if (Main.dev_mode) {
                hex = new File("C:/stdev/Pat/MCAX/UCS20.hex");
            } else {
                hex = new File("lib/UCS20.hex");
            }
        } else if (spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.CW100_CARD) {
            if (Main.dev_mode) {
                hex = new File("C:/stdev/Pat/MCAX/CW_PCI5.hex");
            } else {
                hex = new File("lib/CW_PCI5.hex");
            }
        } else if (spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.PCI_CARD) {
            if (Main.dev_mode) {
                // Here the cutoff is 300: serial 299 gets ICS20.hex and serial 300 gets
                // ICS20vF.hex.
                if (spectrum_mvc.actions.getSerialNumber() < 300) {
                    System.out.println("load 1cs20.hex");
                    hex = new File("C:/stdev/Pat/MCAX/ICS20.hex");
                }
                else
                    hex = new File("C:/stdev/Pat/MCAX/ICS20vF.hex");
            } else {
                // Same 300 cutoff, taken from lib.
                if (spectrum_mvc.actions.getSerialNumber() < 300)
                    hex = new File("lib/ICS20.hex");
                else
                    hex = new File("lib/ICS20vF.hex");
            }
        } else if (spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.MINIMCA) {
            System.out.println("Load MiniMCA Hex");
            // One image for every serial number of this device type.
            if (Main.dev_mode)
                hex = new File("C:/stdev/Pat/MCAX/LI100.hex");
            else
                hex = new File("lib/LI100.hex");
        } else {
            // Any device type not listed has no image, so the method reports failure before
            // opening anything or touching the device.
            System.out.println("No hexfile to load, exiting");
            spectrum_mvc.model.loading_hex = false;
            return false;
        }

        //  Check that the file exists
        if (!hex.exists()) {
            // A missing image file fails the same way, before the flag is raised and before any
            // record is sent.
            System.out.println("No hexfile to load, exiting");
            spectrum_mvc.model.loading_hex = false;
            return false;
        }

        //  Read the file and program the device; the file is closed on every way out
        try (BufferedReader br = new BufferedReader(new FileReader(hex))) {
            // Raised only once the file has opened, so an open that fails still leaves the flag
            // false, and the catch below lowers it on every failure after this point.
            spectrum_mvc.model.loading_hex = true;
            String line;
            String length, address, data;

            //  Device type 0 gets a longer pause between lines
            int wait_time = 1;
            // Only the PCI card gets a 12 ms pause; every other device waits 1 ms after each
            // record.
            if (spectrum_mvc.actions.mca_control.getDeviceType() == MCAController.PCI_CARD)
                wait_time = 12;

            //  Read through the lines of the file, grab the data, and send it.
            do {
                //  Read line
                line = br.readLine();

                //  Strip out just the header and grab the bits and bytes for each operation
                length = "0x" + line.substring(1,3);
                //  If the length is 0, we've reached the end
                if (Integer.decode(length).intValue() == 0)
                    break;
                // Each line is taken apart as a hex record: a colon, two hex digits of byte count
                // (read just above), four of load address, two of record type, the data digits and
                // a two-digit checksum. A file that ends with no zero-count record makes readLine
                // return null, the substring call then throws, and the catch reports failure.
                address = "0x" + line.substring(3,7);
                // Data runs from character 9 to just before the last two, so the record type and
                // checksum are never sent; the data itself stays as hex text for loadOpCode.
                data = line.substring(9,line.length() - 2);
                //  Turn from hex to decimal
                length = Integer.decode(length).toString();
                // Count and address go to loadOpCode as decimal strings: a record starting :10
                // 0100 gives length "16" and address "256".
                address = Integer.decode(address).toString();

                //  Program the byte; a line the device does not take fails the load
                if (!spectrum_mvc.actions.mca_control.loadOpCode(data, address, length))
                    throw new Exception("the device did not take the line at " + address);

                //  Pause between lines
                try {
                    // wait gives up this object's monitor and resumes after wait_time milliseconds
                    // unless notified sooner; an interruption is only printed and the load goes on
                    // with the next record.
                    wait(wait_time);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            } while (line != null);
        } catch (Exception e) {
            // Every failure once the file is open, whether a rejected record, a malformed line or
            // an I/O error, ends here and returns false.
            System.out.println("Load Hex Exception: " + e.getMessage());
            spectrum_mvc.model.loading_hex = false;
            return false;
        }

        // Reached only through the break on a zero-count record, since a null line throws before
        // the loop test can see it.
        spectrum_mvc.model.loading_hex = false;
        return true;

    }

    /**
     * Asks for a tab- or comma-separated file name and writes the radon report into it; because
     * getFileType appends the selected extension on save, a returned name always ends in .tsv or
     * .csv and one of the two branches runs.
     */
    public void radonSave() {

        // Descriptions and extensions are parallel arrays: index 0 pairs Tab Separated File with
        // tsv and index 1 pairs Comma Separated File with csv.
        String[] type = {"Tab Separated File", "Comma Separated File"};
        String[] ext  = {"tsv", "csv"};
        File f = getFileType(type, ext, true);

        if (f != null) {
            String name = f.getName();
            //  Save Tab Separated File
            if (name.endsWith(".tsv"))
                radonSeparatedFile(FileControl.TAB_SEPARATED, f);
            //  Save Comma Separated File
            else if (name.endsWith(".csv"))
                radonSeparatedFile(FileControl.COMMA_SEPARATED, f);
        }
    }

    /**
     * Writes one title and value line per radon field, joined by the separator chosen from type.
     * When the spectrum model holds no radon model it returns before the writer is opened, so no
     * file is created or emptied. Each line's own write errors are caught inside writeTitleOut and
     * shown there; the dialog here covers opening and closing the file.
     */
    protected void radonSeparatedFile(int type, File f) {

        String sep;

        if (type == TAB_SEPARATED)
            sep = "\t";
        else if (type == COMMA_SEPARATED)
            sep = ",";
        else
            sep = "";

        // The radon data lives on the spectrum model, not the state model, so it follows whichever
        // spectrum this window is showing.
        RadonModel r = spectrum_mvc.spectrum_model.getRadonModel();
        if (r == null)
            return;
        // Calculated before the file is opened, so an exception from the calculation reaches the
        // caller and leaves any existing file untouched.
        double radon = spectrum_mvc.actions.calculateRadon(r);

        //  The file is closed on every way out
        try (BufferedWriter out = new BufferedWriter(new FileWriter(f.getAbsoluteFile()))) {

            //  Write the output
            writeTitleOut(out, "Radon",                         spectrum_mvc.actions.trimDouble(radon, 3)                       + " pCi/L", sep);
            // trimDouble fixes the decimals: 3 places for radon and the two factors, 1 for counts
            // per minute and both minute values; only the radon line carries a unit suffix.
            writeTitleOut(out, "Net CPM",                       spectrum_mvc.actions.trimDouble(r.net_cpm, 1),                      sep);
            // The two exposure times and the count time are passed to writeTitleOut as they are
            // held in the radon model, without reformatting.
            writeTitleOut(out, "Exposure Start Time",           r.start_time,                                                       sep);
            writeTitleOut(out, "Exposure End Time",             r.end_time,                                                         sep);
            writeTitleOut(out, "Exposure Time (in minutes)",    spectrum_mvc.actions.trimDouble(r.exposure_time, 1),                sep);
            writeTitleOut(out, "Detector Efficience",           spectrum_mvc.actions.trimDouble(r.detector_efficiency, 3),          sep);
            writeTitleOut(out, "Canister Calibration Factor",   spectrum_mvc.actions.trimDouble(r.cannister_calibration_factor, 3), sep);
            writeTitleOut(out, "Count Date and Time",           r.wait_time,                                                        sep);
            writeTitleOut(out, "Time Until Count (in minutes)", spectrum_mvc.actions.trimDouble(r.time_until_count, 1),            sep);

            //  Close the file
            out.close();

        } catch (Exception e) {
            // The user sees only the file name; the exception text itself is not shown or printed.
            spectrum_mvc.dialogs.warningDialog("Failed to write " + f.getName() + " file", "File Write Error");
        }
    }

    /**
     * Offers all four save formats in one dialog and dispatches on the suffix getFileType
     * guarantees: .spu writes the binary spectrum, .sup the binary setup, and .tsv or .csv a text
     * export of the current spectrum. A cancelled dialog writes nothing.
     */
    public void genericSave() {

        // The order here sets the default filter, so the dialog opens on Spectrum File.
        String[] type = {"Spectrum File", "Setup File", "Tab Separated File", "Comma Separated File"};
        String[] ext  = {"spu", "sup", "tsv", "csv"};
        File f = getFileType(type, ext, true);

        if (f != null) {
            String name = f.getName();
            //  Save Spectrum File
            if (name.endsWith(".spu"))
                saveSpectrum(f);
            //  Save setup file
            else if (name.endsWith(".sup"))
                saveSetup(f);
            //  Save Tab Separated File
            else if (name.endsWith(".tsv"))
                separatedFile(FileControl.TAB_SEPARATED, f);
            //  Save Comma Separated File
            else if (name.endsWith(".csv"))
                separatedFile(FileControl.COMMA_SEPARATED, f);
        }
    }

    /**
     * FileFilter base that also reports its extension with the leading dot, so a caller can test
     * or append it without knowing the concrete filter.
     */
    protected abstract class MFilter extends FileFilter {
        public abstract String getExtension();
    }

    /**
     * Each filter of this family shows every directory, so the user can browse into folders, and
     * any file whose full path ends with its extension; the suffix test is case-sensitive, so
     * x.TSV is hidden by this one.
     */
    protected class TSVFilter extends MFilter {

        public boolean accept(File f) {

            if (f.isDirectory())
                return true;

            if (f.toString().endsWith(".tsv"))
                return true;
            else
                return false;
        }

        public String getDescription() {
            return "TSV File";
        }

        public String getExtension() {
            // Returned with the dot so it can be concatenated straight onto a base name.
            return ".tsv";
        }
    }

    /**
     * Same rule as TSVFilter for spectrum files ending in .spu.
     */
    protected class SPUFilter extends MFilter {

        public boolean accept(File f) {

            if (f.isDirectory())
                return true;

            if (f.toString().endsWith(".spu"))
                return true;
            else
                return false;
        }

        public String getDescription() {
            return "Spectrum File";
        }

        public String getExtension() {
            return ".spu";
        }
    }

    /**
     * Same rule for setup files ending in .sup.
     */
    protected class SUPFilter extends MFilter {

        public boolean accept(File f) {

            if (f.isDirectory())
                return true;

            if (f.toString().endsWith(".sup"))
                return true;
            else
                return false;
        }

        public String getDescription() {
            return "Setup File";
        }

        public String getExtension() {
            return ".sup";
        }
    }

    /**
     * Same rule for comma-separated files ending in .csv.
     */
    protected class CSVFilter extends MFilter {

        public boolean accept(File f) {

            if (f.isDirectory())
                return true;

            if (f.toString().endsWith(".csv"))
                return true;
            else
                return false;
        }

        public String getDescription() {
            return "Comma Separated File";
        }

        public String getExtension() {
            return ".csv";
        }
    }

    /**
     * Same rule for isotope library files ending in .itm.
     */
    protected class ITMFilter extends MFilter {

        public boolean accept(File f) {

            if (f.isDirectory())
                return true;

            if (f.toString().endsWith(".itm"))
                return true;
            else
                return false;
        }

        public String getDescription() {
            return "Isotope Library File";
        }

        public String getExtension() {
            return ".itm";
        }
    }

    /**
     * Writes the model's isotope library as a 4-byte isotope count followed, for each isotope, by
     * its name and half-life as length-prefixed strings, a 4-byte peak count, and per peak an
     * 8-byte energy then an abundance string; openIsotopeLibrary reads exactly this order. The
     * library is fetched before the cancel check, and a null library is written as a count of 0,
     * which the reader treats as a bad file and ignores.
     */
    public void saveIsotopeLibrary() {
        String[] type = {"Isotope File"};
        String[] ext  = {"itm"};
        File itm      = getFileType(type, ext, true);
        IsotopeData[] iso = spectrum_mvc.model.getIsotopeLibrary();
        int number_of_isotopes = 0;
        // A null library and an empty array both give 0, so the file then holds only the four zero
        // bytes of the count.
        if (iso == null)
           number_of_isotopes = 0;
        else
           number_of_isotopes = iso.length;
        // A cancelled dialog writes nothing, even though the library was already fetched above.
        if (itm == null)
            return;
        try {
            FileOutputStream file = new FileOutputStream(itm);

            //  Write the count of the number of isotopes
            file.write(intToByteArray(number_of_isotopes));

            int peaks;
            for (int i = 0; i < number_of_isotopes; i++) {
                // Names and half-lives longer than 255 characters are cut to 255 by writeString,
                // since the length has to fit in one byte.
                writeString(file, iso[i].getName());
                writeString(file, iso[i].getHalfLife());
                peaks = iso[i].getNumberOfPeaks();
                // The peak count written here tells the reader how many energy and abundance pairs
                // follow before the next isotope's name.
                file.write(intToByteArray(peaks));
                for (int j = 0; j < peaks; j++) {
                    // getEnergyOfPeak returns a value that doubleToByteArray takes as a Double,
                    // stored as 8 raw bytes low byte first.
                    file.write(doubleToByteArray(iso[i].getEnergyOfPeak(j)));
                    writeString(file, iso[i].getAbundanceOfPeak(j));
                }
            }
            file.close();
        } catch (Exception e) {
            // Any exception, including one from a null isotope entry, is shown as a dialog; bytes
            // written before the failure remain in the file.
            spectrum_mvc.dialogs.warningDialog("Failed to write " + itm.getName() + " file", "File Write Error");
        }
    }

    /**
     * Loads an isotope library written by saveIsotopeLibrary, asking for a file when itm is null,
     * and on success installs it in the model, enables the isotope menu items, rebuilds the
     * isotope submenu and records the file name on the spectrum model. All of this happens only
     * after the whole file has parsed, so a read failure ends in the catch with a console message
     * and leaves the previous library and menus as they were.
     */
    public void openIsotopeLibrary(File itm) {

        //  Look for file to open
        if (itm == null) {
            String[] type = {"Isotope File"};
            String[] ext  = {"itm"};
            // Opening rather than saving, so the user's chosen file is returned as-is even without
            // the .itm suffix.
            itm           = getFileType(type, ext, false);
        }

        //  If the file is still null, then cancel was pushed, so abort the open
        if (itm == null)
            return;

        //  Open the file for reading; it is closed on every way out
        try (FileInputStream file = new FileInputStream(itm)) {

            //  Read the isotope count
            int isotope_count = readIntFromFile(file, 4);

            //  If the count is zero then there was a format problem
            if (isotope_count == 0)
                return;

            //  Read in the isotopes
            IsotopeData[] iso = new IsotopeData[isotope_count];
            String name, half;
            String[] abundance;
            Double[] energy;
            int peaks;

            // Inside this loop only a missing peak count throws, when it is unboxed into peaks; a
            // missing name, half-life, energy or abundance is stored as null and the load still
            // succeeds.
            for (int i = 0; i < isotope_count; i++) {

                //  Get the name and half life
                name = readStringFromFile(file);
                // Name and half-life are read as strings, so an empty one written as a 0 length
                // byte comes back null rather than empty.
                half = readStringFromFile(file);

                //  Read the peak count
                peaks = readIntFromFile(file, 4);

                //  If the peak count is zero then there are no peaks, and hence the data arrays are null
                if (peaks == 0) {
                    //  Reset the arrays to null
                    abundance = null;
                    // With no peaks both arrays stay null rather than empty, and IsotopeData
                    // receives them that way along with a peak count of 0.
                    energy    = null;
                } else {
                    //  Create the arrays
                    abundance = new String[peaks];
                    // Boxed Double so a missing energy can be held as null instead of failing the
                    // load.
                    energy    = new Double[peaks];

                    //  If the peaks exist, we read them
                    for (int j = 0; j < peaks; j++) {
                        // Energy comes before abundance for every peak, matching the writer;
                        // swapping these reads would misalign every field after the first peak.
                        energy[j]    =  readDoubleFromFile(file);
                        abundance[j] =  readStringFromFile(file);
                    }
                }

                //  Add the current isotope to the isotope array
                iso[i] = new IsotopeData(name, half, peaks, energy, abundance);
            }

            //  Save the isotope library to the controller model and change enable Clear Isotopes Menu items
            spectrum_mvc.model.setIsotopeLibrary(iso);
            // Menus are updated only after the model holds the new library, and only when the
            // whole file has been read.
            spectrum_mvc.gui.menu.isotopeLibraryState(true);
            spectrum_mvc.gui.menu.loadIsotopeSubMenu();

            // Only the bare file name is recorded, not its folder.
            spectrum_mvc.spectrum_model.setCurrentIsotopeLibrary(itm.getName());

        } catch (Exception e) {
            // Covers both a file that cannot be opened and a bad count, which fails when unboxed;
            // the user sees no dialog.
            System.out.println("openIsotopeLibrary Exception: " + e.getMessage());
        }
    }

    /**
     * Reads a .spu file chosen in a dialog and, depending on load_type, opens it in a new window,
     * replaces this window's spectrum and settings, installs its counts as a background, or only
     * applies its ROI colors. Fields are read strictly in the order saveSpectrum writes them; one
     * field read with the wrong width shifts every value after it. The last fields are optional
     * for shorter files: missing times and pass counts become 0 and missing polarity, shaping and
     * ROI values stay null, while a missing field that gets unboxed throws and ends the load in
     * the catch with only a console message.
     */
    public void openSpectrum(int load_type) {

        // Echoes nearly every field to the console as it is read, plus any leftover bytes in hex.
        boolean print_data = true;

        String[] type = {"Spectrum File"};
        String[] ext  = {"spu"};
        // Opening, so the file is used exactly as picked, with or without the .spu suffix.
        File spu = getFileType(type, ext, false);
        if (spu == null)
            return;

        //  The file is closed on every way out, a short or older file's too
        try (FileInputStream file = new FileInputStream(spu)) {

            boolean eof          = false;
            int count            = 0;
            // Boxed types let a field missing from a short file be held as null and told apart
            // from a stored zero.
            Integer cvgn = null,           cvgn_2 = null,      cvgn_radio = null, coarse_gain = null, coarse_radio = null, fine_gain    = null,
                    lldr = null,           uldr = null,        mode = null,       preset_real = null, preset_live = null,  preset_running = null,
                    dwell_time = null,     peak_counts = null, preset_integral_count = null,   preset_integral_roi = null;
            String spectrum_name = null,  spectrum_description = null,  student_id = null, detector = null, comments = null,
                   start_time = null,     end_time = null,      calibration_units = null;
            Double   coef_1 = null, coef_2 = null, coef_3 = null,  calibration_energy_1 = null,
                    calibration_energy_2 = null,  calibration_energy_3 = null;
            Integer calibration_size = null, calibration_channel_1 = null,calibration_channel_2 = null,calibration_channel_3 = null, roi_count = null,
                    real_seconds = null,  real_hundreths = null,  live_seconds = null, live_hundreths = null, high_voltage = null, preset_passes = null,
                    elapsed_passes = null, voltage_polarity = null, input_polarity = null, shaping = null, shaping_radio = null, roi_width = null, roi_amp = null;
            // Seventeen slots match the seventeen color ints in the file; slot 0 is never filled
            // and stays null.
            Color roi_colors[] = new Color[17];

            // Now read items sequentially.
            Point[] roi_points;

            Double temp_coefficient = null, temp_factor = null;

            //  Read the conversion gain
            cvgn = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("\nConversion Gain = " + cvgn);

            //  Read the spectrum
            long[] spectrum = new long[cvgn.intValue() * 2];
            // i steps four bytes per channel, so the loop runs cvgn times and channel k = i / 4
            // lands in spectrum[2k], leaving the odd slots 0; with cvgn 1024 the array has 2048
            // slots and the loop consumes 4096 bytes.
            for (int i = 0; i < 4 * cvgn.intValue(); i += 4) {

                //  Read the data for a channel
                Integer counts = readIntFromFile(file, 3);

                //  If we've reach the end then set the spectrum to null and we'll read the rest of
                //  the file to see if there is anything before bailing out
                if (counts == null) {
                    // Once one read hits end of file every later one does too, so the array stays
                    // null and the loop only runs out its count.
                    spectrum = null;
                } else {
                    // Only the low three bytes of each count are read, so counts up to 16,777,215
                    // survive a save and reload; bytes 10 27 00 give 0x002710, which is 10000.
                    spectrum[(i / 4) * 2] = counts.intValue();
                    if (print_data)
                        System.out.println("\tChannel " + i / 4 + ": " + spectrum[(i / 4) * 2]);
                }

                //  Each channel takes 4 bytes; skip the fourth
                file.read();
            }

            //  Read in the list of additional data in the order that it was saved
            spectrum_name = readStringFromFile(file);
            if (print_data)
                System.out.println("Spectrum Name: " + spectrum_name);

            // Seven strings follow in the writer's order; each is a length byte plus characters,
            // and a 0 length reads back as null.
            spectrum_description = readStringFromFile(file);
            if (print_data)
                System.out.println("Spectrum Description: " + spectrum_description);

            student_id = readStringFromFile(file);
            if (print_data)
                System.out.println("Student ID: " + student_id);

            detector = readStringFromFile(file);
            if (print_data)
                System.out.println("Detector: " + detector);

            comments = readStringFromFile(file);
            if (print_data)
                System.out.println("Comments: " + comments);

            start_time = readStringFromFile(file);
            if (print_data)
                System.out.println("Start Time: " + start_time);

            end_time = readStringFromFile(file);
            if (print_data)
                System.out.println("End Time: " + end_time);

            // The stored value is half the high voltage, as saveSpectrum halves it; it stays
            // halved in the spectrum model, and separatedFile doubles it again for display.
            high_voltage = readIntFromFile(file, 4);
            if (!print_data)
                System.out.println("High Voltage: " + high_voltage);

            boolean voltage_state;
            // Only a stored 1 means the voltage was on; any other value reads as off, and a
            // missing field throws here on unboxing.
            if (readIntFromFile(file, 4).intValue() == 1)
                voltage_state = true;
            else
                voltage_state = false;
            if (print_data)
                System.out.println("Voltage On: " + voltage_state);

            // The conversion gain is stored a second time with its radio index; both copies are
            // read to keep the position, but only the first cvgn is used.
            cvgn_2 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Converstion Gain, take 2: " + cvgn_2);

            cvgn_radio = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("CVGN Radio Setting: " + cvgn_radio);

            // saveSpectrum writes coarse gain twice, so the second copy fills the slot read as
            // coarse_radio.
            coarse_gain = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Coarse Gain: " + coarse_gain);

            coarse_radio = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Coarse Radio: " + coarse_radio);

            fine_gain = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Fine Gain: " + fine_gain);

            lldr = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("LLDR: " + lldr);

            uldr = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ULDR: " + uldr);

            mode = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Acquisition Mode: " + mode);

            preset_live = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Live Time: " + preset_live);

            preset_real = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Real Time: " + preset_real);

            // peak_counts here and preset_running below read the two zero placeholders
            // saveSpectrum writes.
            peak_counts = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Peak Time: " + peak_counts);

            preset_integral_count = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Integral Count: " + preset_integral_count);

            preset_integral_roi = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Integral ROI: " + preset_integral_roi);

            preset_running = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Passes: " + preset_running);

            dwell_time = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Dwell Time: " + dwell_time);

            // Each coefficient is a raw 8-byte double, least significant byte first.
            coef_1 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Coefficient 1: " + coef_1);

            coef_2 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Coefficient 2: " + coef_2);

            coef_3 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Coefficient 3: " + coef_3);

            // Holds the calibration state number from getCalibrationState, compared below with
            // TWO_POINT_CALIBRATION and THREE_POINT_CALIBRATION.
            calibration_size = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Size: " + calibration_size);

            boolean calibration_state;
            // This is the isShowingCalibration flag the saver writes, stored as 1 or 0, not the
            // calibration kind.
            if (readIntFromFile(file, 4).intValue() == 1)
                calibration_state = true;
            else
                calibration_state = false;
            if (print_data)
                System.out.println("Calibration State: " + calibration_state);

            calibration_units = readStringFromFile(file);
            if (print_data)
                System.out.println("Calibration Units: " + calibration_units);

            // The three channels and three energies are passed together to
            // setChannelAndEnergyValues, channel n pairing with energy n.
            calibration_channel_1 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Channel 1: " + calibration_channel_1);

            calibration_channel_2 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Channel 2: " + calibration_channel_2);

            calibration_channel_3 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Channel 3: " + calibration_channel_3);

            calibration_energy_1 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Calibration Energy 1: " + calibration_energy_1);

            calibration_energy_2 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Calibration Energy 2: " + calibration_energy_2);

            calibration_energy_3 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Calibration Energy 3: " + calibration_energy_3);

            // Each color is a 4-byte int with red, green and blue in its low three bytes, as
            // packed by constructColorInt.
            Color bg_color = readColorFromFile(file, 4);
            Color spectrum_color = readColorFromFile(file, 4);
            //  Unused color entry
            readColorFromFile(file, 4);
            // The third color slot was read and discarded just above, so axis is the fourth.
            Color axis_color = readColorFromFile(file, 4);

            //  The number of rois is written as one less due to the original ROI number logic.
            roi_count = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ROI Number: " + roi_count);
            // The stored count is one less than the number of entries that follow, so it sizes the
            // array directly: a stored 3 means four entries are read, entry 0 is dropped, and
            // roi_points holds 3.
            roi_points = new Point[roi_count.intValue()];
            for (int i = 0; i < roi_count.intValue() + 1; i++) {
                // With print_data on in this method these per-ROI traces stay silent.
                if (!print_data)
                    System.out.println("Roi " + i);
                int start = readIntFromFile(file, 4);
                if (!print_data)
                    System.out.println("\tStart Channel: " + start);

                int end = readIntFromFile(file, 4);
                if (!print_data)
                    System.out.println("\tEnd Channel: " + end);

                //  There are 5 ROI data fields that we don't use
                readIntFromFile(file, 4);
                // Each entry is seven ints, start and end plus the five skipped here: color, an
                // unused 0, centroid and the two FWHM edges; only start and end are kept.
                readIntFromFile(file, 4);
                readIntFromFile(file, 4);
                readIntFromFile(file, 4);
                readIntFromFile(file, 4);

                //  The first ROI entry is skipped, so store ROI i in slot i - 1
                if (i != 0)
                    roi_points[i - 1] = new Point(start, end);
            }

            //  There are sixteen ROIs so grab the color of each
            for (int i = 0; i < 17; i++) {
                // Seventeen color ints follow: the zero saveSpectrum writes first, then its
                // sixteen ROI colors, which land in slots 1 to 16; an unreadable color is skipped
                // and its slot stays null.
                Color c = readColorFromFile(file, 4);
                if (i != 0) {
                    if (c != null)
                        roi_colors[i] = c;
                }
            }

            // Fields from here on may be missing in shorter files, so the four time fields and two
            // pass counts fall back to 0 when absent.
            live_seconds = readIntFromFile(file, 4);
            if (live_seconds == null)
                live_seconds = 0;
            if (print_data)
                System.out.println("Live Seconds: " + live_seconds);

            live_hundreths = readIntFromFile(file, 4);
            if (live_hundreths == null)
                live_hundreths = 0;
            if (print_data)
                System.out.println("Live Hundreths: " + live_hundreths);

            real_seconds = readIntFromFile(file, 4);
            if (real_seconds == null)
                real_seconds = 0;
            if (print_data)
                System.out.println("Real Seconds: " + real_seconds);

            real_hundreths = readIntFromFile(file, 4);
            if (real_hundreths == null)
                real_hundreths = 0;
            if (print_data)
                System.out.println("Real Hundreths: " + real_hundreths);

            preset_passes = readIntFromFile(file, 4);
            if (preset_passes == null)
                preset_passes = 0;
            if (print_data)
                System.out.println("Preset Passes (Moss): " + preset_passes);

            elapsed_passes = readIntFromFile(file, 4);
            if (elapsed_passes == null)
                elapsed_passes = 0;
            if (print_data)
                System.out.println("Elapsed Passes (Moss): " + elapsed_passes);

            // Polarity, shaping and the ROI width and amplitude have no fallback and reach the
            // spectrum model as null when absent.
            voltage_polarity = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Voltage Polarity: " + voltage_polarity);

            input_polarity = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Input Polarity: " + input_polarity);

            shaping = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Shaping: " + shaping);

            shaping_radio = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Shaping Radio: " + shaping_radio);

            //  Unused color entry
            readIntFromFile(file, 4);

            // The white color saveSpectrum writes after the shaping radio value was skipped above
            // as a plain int; ROI width and amplitude are the last known fields.
            roi_width = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ROI Width: " + roi_width);

            roi_amp = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ROI Amp: " + roi_amp);

            // Any bytes after the last known field are drained and counted; with print_data on
            // they are echoed as hex one by one, and none of them are applied.
            while (!eof) {

                //  Read the file
                int input = file.read();

                //  If a value of -1 was read then we are done and we should exit
                if (input == -1)
                    eof = true;
                else {
                    count++;
                    if (print_data)
                        System.out.print(Integer.toHexString(input) + " ");
                }
            }
            // Closes ahead of try-with-resources; closing a stream a second time has no effect.
            file.close();

            //  Set the values from the file to their corresponding places
            SpectrumMVC mvc = spectrum_mvc;

            // A new window shares this window's md_mvc; from here on mvc receives every setter,
            // including the ROI colors at the end.
            if (load_type == NEW_SPECTRUM_MVC) {
                System.out.println("Starting new Spectrum Window");
                mvc = new SpectrumMVC(spectrum_mvc.md_mvc);
            }

            // Both window loads build a fresh SpectrumModel and StateValues from the file and hand
            // them to the target window together.
            if (load_type == NEW_SPECTRUM_MVC || load_type == SPECTRUM_LOAD) {
                System.out.println("Load new Spectrum");
                SpectrumModel sm = new SpectrumModel(mvc);
                // Two-point calibration is given the second coefficient first, three-point gets
                // all three in file order, and any other size marks the model uncalibrated.
                if (calibration_size.intValue() == SpectrumModel.TWO_POINT_CALIBRATION)
                    sm.set2PointCalibration(coef_2, coef_1);
                else if (calibration_size.intValue() == SpectrumModel.THREE_POINT_CALIBRATION)
                    sm.set3PointCalibration(coef_1, coef_2, coef_3);
                else {
                    sm.setCalibrationState(SpectrumModel.NOT_CALIBRATE);
                }

                sm.toggleShowCalibration(calibration_state);

                // The isotope library is taken from this window's model, so a new window starts
                // with the same library, and a replaced spectrum keeps it.
                IsotopeData[] id = null;
                if(spectrum_mvc.model != null)
                    id = spectrum_mvc.model.getIsotopeLibrary();

                StateValues sv = new StateValues(mvc);
                sv.setCurrentConversionGain(cvgn);
                sv.setSavedSpectrumState(true);
                sv.setSpectrum(spectrum);
                sv.setCalibratedState(calibration_state);
                sv.setSpectrumName(spectrum_name);
                sv.setSpectrumDescription(spectrum_description);
                sv.setStudentID(student_id);
                sv.setDetector(detector);
                sv.setComments(comments);
                sv.setCalibrationUnitType(calibration_units);
                // The loaded state records the file's own path as its open location, not just its
                // folder.
                sv.setFileOpenLocation(spu.getPath());
                sv.setSpectrumLiveTime(live_seconds, live_hundreths);
                sv.setIsotopeLibrary(id);

                // These saved fields are what saveSpectrum and separatedFile read back through the
                // matching getSaved getters when the window is in FILE_VIEW_MODE.
                sm.setSavedAcquisitionMode(mode);
                sm.setSavedHighVoltage(high_voltage);
                sm.setSavedConversionGain(cvgn);
                sm.setSavedCoarseGain(coarse_gain);
                sm.setSavedFineGain(fine_gain);
                sm.setSavedUpperLevelDiscriminator(uldr);
                sm.setSavedLowerLevelDiscriminator(lldr);
                System.out.println("File Live: " + live_seconds + "." + live_hundreths);
                // Seconds and hundredths are stored as two parts here, which saveSpectrum later
                // splits again with timeSplit.
                sm.setSavedElapsedLiveTime(live_seconds, live_hundreths);
                sm.setSavedElapsedRealTime(real_seconds, real_hundreths);
                sm.setSavedStartTime(start_time);
                sm.setSavedEndTime(end_time);
                sm.setChannelAndEnergyValues(calibration_channel_1, calibration_channel_2, calibration_channel_3,
                        calibration_energy_1, calibration_energy_2, calibration_energy_3);
                sm.setSavedPresetLiveTime(preset_live);
                sm.setSavedPresetRealTime(preset_real);
                sm.setSavedPresetIntegralCounts(preset_integral_count);
                sm.setSavedIntegralROI(preset_integral_roi);
                sm.setSavedDwellTime(dwell_time);

                // Overrides the state the calibration calls above set: with the showing flag off
                // the model ends up uncalibrated even when coefficients were restored.
                if (calibration_state)
                    sm.setCalibrationState(calibration_size);
                else
                    sm.setCalibrationState(SpectrumModel.NOT_CALIBRATE);

                sm.setSavedPresetPasses(preset_passes);
                sm.setSavedElapsedPasses(elapsed_passes);
                sm.setSavedVoltagePolarity(voltage_polarity);
                sm.setSavedInputPolarity(input_polarity);
                sm.setSavedPeakTimeShaping(shaping);
                sm.setSavedROIWidth(roi_width);
                sm.setSavedROIAmp(roi_amp);

                //  Set the models, then update the display
                if (load_type == NEW_SPECTRUM_MVC)
                    mvc.setModelsAndLaunch(sv, sm, spu.getName());
                else {
                    // Replacing this window's spectrum also clears any background loaded earlier.
                    mvc.setModels(sv, sm, spu.getName());
                    spectrum_mvc.model.clearBackground();
                }

                //  Apply the saved colors
                System.out.println(bg_color.toString());
                // Colors are applied to sm after it has been installed in the target window.
                sm.setBackgroundColor(bg_color);
                sm.setSpectrumColor(spectrum_color);
                sm.setAxisColor(axis_color);

                //  For modes 0, 3 and 4, set the rois
                if (!(mode.intValue() != 0 && mode.intValue() != 3 && mode.intValue() != 4)) {
                    // The negated test holds exactly for modes 0, 3 and 4; other modes get no ROIs
                    // and the ROI entries read from the file are dropped. Each ROI is added by
                    // start and end channel with false as the third argument.
                    for (int i = 0; i < roi_points.length; i++)
                        mvc.actions.setNextROI(roi_points[i].x, roi_points[i].y, false);
                }
            }

            //  If the load type is a background then we only copy parts of the data
            if (load_type == BACKGROUND_LOAD) {
                System.out.println("Load Background Spectrum");

                // A background is accepted only with a full channel set and the same conversion
                // gain as the current spectrum, so both arrays have the same length.
                if (spectrum != null && live_seconds != null && live_hundreths != null &&
                        cvgn.intValue() == spectrum_mvc.model.getCurrentConversionGain()) {
                    // The counts and the file's live time go to the model together, before the
                    // menu and the background toggle are updated.
                    spectrum_mvc.model.setBackground(spectrum, live_seconds, live_hundreths);
                    spectrum_mvc.gui.menu.backgroundSpectrumLoaded();
                    spectrum_mvc.actions.toggleBackgroundSpectrum(true);
                    //  If the new background's calibration differs from the current one, then clear the calibration
                    if (!spectrum_mvc.model.isCalibrated() || !calibration_state ||
                            spectrum_mvc.spectrum_model.getCalibrationState() != calibration_size.intValue() ||
                                spectrum_mvc.spectrum_model.getCoefficient1() != coef_1.doubleValue() ||
                                    spectrum_mvc.spectrum_model.getCoefficient2() != coef_2.doubleValue() ||
                                        spectrum_mvc.spectrum_model.getCoefficient3() != coef_3.doubleValue())
                        spectrum_mvc.actions.clearCalibration();
                    // Every ROI is cleared after a background load, whether or not the calibration
                    // was cleared.
                    spectrum_mvc.actions.clearAllROI();
                } else {
                    // A gain mismatch gets its own message; any other refusal, such as channel
                    // data cut short, gets the generic one.
                    if (cvgn.intValue() != spectrum_mvc.model.getCurrentConversionGain())
                        spectrum_mvc.dialogs.warningDialog("Conversion Gains are not the same", "Background Load Error");
                    else
                        spectrum_mvc.dialogs.warningDialog("Background SPU File was not a valid SPU for this operation", "Background Load Error");
                }
            }

            // This load type reads the whole file but applies nothing from it except the ROI
            // colors below.
            if (load_type == FileControl.ISOTOPE_SUBTRACTION) {
                System.out.println("Load Isotope Subtraction Spectrum");

            }

            //  Set the colors of the ROIs
            for (int color_index = 0; color_index < roi_colors.length; color_index++) {
                // Runs for every load type on the target window, so a background load also
                // replaces this window's ROI colors; slot 0 receives null and slots 1 to 16 the
                // file's colors or null where unreadable.
                mvc.spectrum_model.setROIColor(color_index, roi_colors[color_index]);
            }

        } catch(IOException e) {
            // A file that cannot be opened lands here; the user gets only a console message, no
            // dialog.
            System.out.println("Error - " + e.toString());
        } catch (Exception ex) {
            // Format problems show up as runtime exceptions, mostly from unboxing a null field,
            // and end the load here with nothing applied past that point.
            System.out.println("OpenSpectrum Exception: " + ex.getMessage());
        }
    }

    /**
     * Loads a .spu file named by path into this window without a dialog, reading every field
     * exactly as openSpectrum(int) does and installing the result with setModelsAndLaunch on
     * spectrum_mvc itself. Unlike the dialog loader it has no load types, leaves any background
     * untouched and applies the ROI colors only to this window. A path that does not exist returns
     * quietly.
     */
    public void openSpectrum(String spectrum_file) {

        // Console echo is off for this loader.
        boolean print_data = false;

        File spu      = new File(spectrum_file);
        // Returns with no message when the path does not exist, so a caller cannot tell a missing
        // file from a successful load.
        if (spu == null || !spu.exists())
            return;

        //  The file is closed on every way out, a short or older file's too
        try (FileInputStream file = new FileInputStream(spu)) {

            boolean eof          = false;
            int count            = 0;
            Integer cvgn = null,           cvgn_2 = null,      cvgn_radio = null, coarse_gain = null, coarse_radio = null, fine_gain    = null,
                    lldr = null,           uldr = null,        mode = null,       preset_real = null, preset_live = null,  preset_running= null,
                    dwell_time = null,     peak_counts = null, preset_integral_count = null, preset_integral_roi = null;
            String spectrum_name = null,  spectrum_description = null,  student_id = null, detector = null, comments = null,
                    start_time = null,     end_time = null,      calibration_units = null;
            Double   coef_1 = null, coef_2 = null, coef_3 = null,  calibration_energy_1 = null,
                    calibration_energy_2 = null,  calibration_energy_3 = null;
            Integer calibration_size = null, calibration_channel_1 = null,
                    calibration_channel_2 = null,calibration_channel_3 = null, roi_count = null,
                    real_seconds = null,  real_hundreths = null,  live_seconds = null, live_hundreths = null, high_voltage = null, preset_passes = null,
                    elapsed_passes = null, voltage_polarity = null, input_polarity = null, shaping = null, shaping_radio = null, roi_width = null, roi_amp = null;
            Color roi_colors[] = new Color[17];

            // Now read items sequentially.
            Point[] roi_points;

            //  Read the conversion gain
            cvgn = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("\nConversion Gain = " + cvgn);

            //  Read the spectrum
            long[] spectrum = new long[cvgn.intValue() * 2];
            // Same four bytes per channel as the dialog loader: three count bytes read, the fourth
            // skipped, counts in the even slots.
            for (int i = 0; i < 4 * cvgn.intValue(); i += 4) {

                //  Read the data for a channel
                Integer counts = readIntFromFile(file, 3);

                //  If we've reach the end then set the spectrum to null and we'll read the rest of
                //  the file to see if there is anything before bailing out
                if (counts == null) {
                    spectrum = null;
                } else {
                    spectrum[(i / 4) * 2] = counts.intValue();
                    if (print_data)
                        System.out.println("\tChannel " + i / 4 + ": " + spectrum[(i / 4) * 2]);
                }

                //  Each channel takes 4 bytes; skip the fourth
                file.read();
            }

            //  Read in the list of additional data in the order that it was saved
            spectrum_name = readStringFromFile(file);
            if (print_data)
                System.out.println("Spectrum Name: " + spectrum_name);

            spectrum_description = readStringFromFile(file);
            if (print_data)
                System.out.println("Spectrum Description: " + spectrum_description);

            student_id = readStringFromFile(file);
            if (print_data)
                System.out.println("Student ID: " + student_id);

            detector = readStringFromFile(file);
            if (print_data)
                System.out.println("Detector: " + detector);

            comments = readStringFromFile(file);
            if (print_data)
                System.out.println("Comments: " + comments);

            start_time = readStringFromFile(file);
            if (print_data)
                System.out.println("Start Time: " + start_time);

            end_time = readStringFromFile(file);
            if (print_data)
                System.out.println("End Time: " + end_time);

            // Half the high voltage, stored halved by the saver.
            high_voltage = readIntFromFile(file, 4);
            if (!print_data)
                System.out.println("High Voltage: " + high_voltage);

            boolean voltage_state;
            // Only 1 means on, and a missing field throws here.
            if (readIntFromFile(file, 4).intValue() == 1)
                voltage_state = true;
            else
                voltage_state = false;
            if (print_data)
                System.out.println("Voltage On: " + voltage_state);

            cvgn_2 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Converstion Gain, take 2: " + cvgn_2);

            cvgn_radio = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("CVGN Radio Setting: " + cvgn_radio);

            coarse_gain = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Coarse Gain: " + coarse_gain);

            coarse_radio = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Coarse Radio: " + coarse_radio);

            fine_gain = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Fine Gain: " + fine_gain);

            lldr = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("LLDR: " + lldr);

            uldr = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ULDR: " + uldr);

            mode = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Acquisition Mode: " + mode);

            preset_live = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Live Time: " + preset_live);

            preset_real = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Real Time: " + preset_real);

            peak_counts = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Peak Time: " + peak_counts);

            preset_integral_count = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Integral Count: " + preset_integral_count);

            preset_integral_roi = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Integral ROI: " + preset_integral_roi);

            preset_running = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Passes: " + preset_running);

            dwell_time = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Dwell Time: " + dwell_time);

            coef_1 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Coefficient 1: " + coef_1);

            coef_2 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Coefficient 2: " + coef_2);

            coef_3 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Coefficient 3: " + coef_3);

            calibration_size = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Size: " + calibration_size);

            boolean calibration_state;
            if (readIntFromFile(file, 4).intValue() == 1)
                calibration_state = true;
            else
                calibration_state = false;
            if (print_data)
                System.out.println("Calibration State: " + calibration_state);

            calibration_units = readStringFromFile(file);
            if (print_data)
                System.out.println("Calibration Units: " + calibration_units);

            calibration_channel_1 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Channel 1: " + calibration_channel_1);

            calibration_channel_2 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Channel 2: " + calibration_channel_2);

            calibration_channel_3 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Channel 3: " + calibration_channel_3);

            calibration_energy_1 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Calibration Energy 1: " + calibration_energy_1);

            calibration_energy_2 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Calibration Energy 2: " + calibration_energy_2);

            calibration_energy_3 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Calibration Energy 3: " + calibration_energy_3);

            Color bg_color = readColorFromFile(file, 4);
            Color spectrum_color = readColorFromFile(file, 4);
            //  Unused color entry
            readColorFromFile(file, 4);
            Color axis_color = readColorFromFile(file, 4);

            //  The number of rois is written as one less due to the original ROI number logic.
            roi_count = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ROI Number: " + roi_count);
            // Sized by the stored count, which is one less than the entries read below.
            roi_points = new Point[roi_count.intValue()];
            for (int i = 0; i < roi_count.intValue() + 1; i++) {
                if (!print_data)
                    System.out.println("Roi " + i);
                int start = readIntFromFile(file, 4);
                if (!print_data)
                    System.out.println("\tStart Channel: " + start);

                int end = readIntFromFile(file, 4);
                if (!print_data)
                    System.out.println("\tEnd Channel: " + end);

                //  There are 5 ROI data fields that we don't use
                readIntFromFile(file, 4);
                readIntFromFile(file, 4);
                readIntFromFile(file, 4);
                readIntFromFile(file, 4);
                readIntFromFile(file, 4);

                //  The first ROI entry is skipped, so store ROI i in slot i - 1
                if (i != 0)
                    roi_points[i - 1] = new Point(start, end);
            }

            // The first of the seventeen color ints is read and dropped, and slots 1 to 16 take
            // the rest.
            for (int i = 0; i < 17; i++) {
                Color c = readColorFromFile(file, 4);
                if (i != 0) {
                    if (c != null)
                        roi_colors[i] = c;
                }
            }

            // Zero fallbacks for older, shorter files, as in the dialog loader.
            live_seconds = readIntFromFile(file, 4);
            if (live_seconds == null)
                live_seconds = 0;
            if (print_data)
                System.out.println("Live Seconds: " + live_seconds);

            live_hundreths = readIntFromFile(file, 4);
            if (live_hundreths == null)
                live_hundreths = 0;
            if (print_data)
                System.out.println("Live Hundreths: " + live_hundreths);

            real_seconds = readIntFromFile(file, 4);
            if (real_seconds == null)
                real_seconds = 0;
            if (print_data)
                System.out.println("Real Seconds: " + real_seconds);

            real_hundreths = readIntFromFile(file, 4);
            if (real_hundreths == null)
                real_hundreths = 0;
            if (print_data)
                System.out.println("Real Hundreths: " + real_hundreths);

            preset_passes = readIntFromFile(file, 4);
            if (preset_passes == null)
                preset_passes = 0;
            if (print_data)
                System.out.println("Preset Passes (Moss): " + preset_passes);

            elapsed_passes = readIntFromFile(file, 4);
            if (elapsed_passes == null)
                elapsed_passes = 0;
            if (print_data)
                System.out.println("Elapsed Passes (Moss): " + elapsed_passes);

            voltage_polarity = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Voltage Polarity: " + voltage_polarity);

            input_polarity = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Input Polarity: " + input_polarity);

            shaping = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Shaping: " + shaping);

            shaping_radio = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Shaping Radio: " + shaping_radio);

            //  Unused color entry
            readIntFromFile(file, 4);

            roi_width = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ROI Width: " + roi_width);

            roi_amp = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ROI Amp: " + roi_amp);

            // Leftover bytes are drained and counted but never applied.
            while (!eof) {

                //  Read the file
                int input = file.read();

                //  If a value of -1 was read then we are done and we should exit
                if (input == -1)
                    eof = true;
                else {
                    count++;
                    if (print_data)
                        System.out.print(Integer.toHexString(input) + " ");
                }
            }
            file.close();

            //  Set the values from the file to their corresponding places
            SpectrumMVC mvc = spectrum_mvc;

            System.out.println("Load new Spectrum");
            SpectrumModel sm = new SpectrumModel(mvc);
            // Calibration, state values and saved settings are rebuilt exactly as for a window
            // load in openSpectrum(int).
            if (calibration_size.intValue() == SpectrumModel.TWO_POINT_CALIBRATION)
                sm.set2PointCalibration(coef_2, coef_1);
            else if (calibration_size.intValue() == SpectrumModel.THREE_POINT_CALIBRATION)
                sm.set3PointCalibration(coef_1, coef_2, coef_3);
            else {
                sm.setCalibrationState(SpectrumModel.NOT_CALIBRATE);
            }

            sm.toggleShowCalibration(calibration_state);

            // Carries this window's isotope library into the new state.
            IsotopeData[] id = null;
            if(spectrum_mvc.model != null)
                id = spectrum_mvc.model.getIsotopeLibrary();

            StateValues sv = new StateValues(mvc);
            sv.setCurrentConversionGain(cvgn);
            sv.setSavedSpectrumState(true);
            sv.setSpectrum(spectrum);
            sv.setCalibratedState(calibration_state);
            sv.setSpectrumName(spectrum_name);
            sv.setSpectrumDescription(spectrum_description);
            sv.setStudentID(student_id);
            sv.setDetector(detector);
            sv.setComments(comments);
            sv.setCalibrationUnitType(calibration_units);
            sv.setFileOpenLocation(spu.getPath());
            sv.setSpectrumLiveTime(live_seconds, live_hundreths);
            sv.setIsotopeLibrary(id);

            sm.setSavedAcquisitionMode(mode);
            sm.setSavedHighVoltage(high_voltage);
            sm.setSavedConversionGain(cvgn);
            sm.setSavedCoarseGain(coarse_gain);
            sm.setSavedFineGain(fine_gain);
            sm.setSavedUpperLevelDiscriminator(uldr);
            sm.setSavedLowerLevelDiscriminator(lldr);
            sm.setSavedElapsedLiveTime(live_seconds, live_hundreths);
            sm.setSavedElapsedRealTime(real_seconds, real_hundreths);
            sm.setSavedStartTime(start_time);
            sm.setSavedEndTime(end_time);
            sm.setChannelAndEnergyValues(calibration_channel_1, calibration_channel_2, calibration_channel_3,
                    calibration_energy_1, calibration_energy_2, calibration_energy_3);
            sm.setSavedPresetLiveTime(preset_live);
            sm.setSavedPresetRealTime(preset_real);
            sm.setSavedPresetIntegralCounts(preset_integral_count);
            sm.setSavedIntegralROI(preset_integral_roi);
            sm.setSavedDwellTime(dwell_time);

            // With the showing flag off the model ends uncalibrated, whatever the calibration
            // calls above set.
            if (calibration_state)
                sm.setCalibrationState(calibration_size);
            else
                sm.setCalibrationState(SpectrumModel.NOT_CALIBRATE);

            sm.setSavedPresetPasses(preset_passes);
            sm.setSavedElapsedPasses(elapsed_passes);
            sm.setSavedVoltagePolarity(voltage_polarity);
            sm.setSavedInputPolarity(input_polarity);
            sm.setSavedPeakTimeShaping(shaping);
            sm.setSavedROIWidth(roi_width);
            sm.setSavedROIAmp(roi_amp);

            // Always launches on this window; the background is not cleared on this path.
            mvc.setModelsAndLaunch(sv, sm, spu.getName());
            sm.setBackgroundColor(bg_color);
            sm.setSpectrumColor(spectrum_color);
            sm.setAxisColor(axis_color);

            //  For modes 0, 3 and 4, set the rois
            if (mode.intValue() == 0 || mode.intValue() == 3 || mode.intValue() == 4) {
                // Same ROI modes 0, 3 and 4 as the dialog loader.
                for (int i = 0; i < roi_points.length; i++)
                    mvc.actions.setNextROI(roi_points[i].x, roi_points[i].y, false);
            }

            //  Set the colors of the ROIs
            for (int color_index = 0; color_index < roi_colors.length; color_index++) {
                mvc.spectrum_model.setROIColor(color_index, roi_colors[color_index]);
            }

        } catch(IOException e) {
            System.out.println("Error - " + e.toString());
        } catch (Exception ex) {
            System.out.println("OpenSpectrum Exception: " + ex.getMessage());
        }
    }


    /**
     * Writes the current window's spectrum and settings in the .spu layout that both openSpectrum
     * methods read. With f null it shows a save dialog offering all four types, but the bytes
     * written are the spectrum layout whatever extension is chosen. Settings come from the
     * spectrum model's saved fields for a spectrum opened from a file and from the live controls
     * otherwise, and they are all collected before the file is opened.
     */
    public void saveSpectrum(File f) {

        File spu = f;
        if (spu ==  null) {
            String[] type = {"Spectrum File", "Setup File", "Tab Separated File", "Comma Separated File"};
            String[] ext  = {"spu", "sup", "tsv", "csv"};
            spu = getFileType(type, ext, true);
            if (spu == null)
                return;
        }

        // Boxed so the file-view getters and the live getters can fill one set of variables; each
        // is unboxed when written, so a null that reaches the write block fails the save there.
        Integer  cvgn = null,
                 coarse_gain = null,
                 fine_gain = null,
                 lldr = null,            uldr = null,
                 mode = null,            preset_real = null,
                 preset_live = null,
                 dwell_time = null,
                 preset_integral_count = null, preset_integral_roi = null,
                 calibration_state = null,
                 calibration_channel_1 = null, calibration_channel_2 = null, calibration_channel_3 = null,
                 real_seconds = null,    real_hundreths = null , live_seconds = null,  live_hundreths = null,
                 high_voltage = null,    preset_passes = null, elapsed_passes = null, voltage_polarity = null,
                 input_polarity = null,  shaping = null,       roi_width = null,      roi_amp = null;
        String spectrum_name = null,     spectrum_description = null,
               student_id = null,        detector = null,       comments = null,
               start_time = null,        end_time = null,       calibration_units = null;
        Double coef_1 = null,            coef_2 = null,         coef_3 = null,
               calibration_energy_1 = null,
               calibration_energy_2 = null,
               calibration_energy_3 = null;

        boolean voltage_state;

        // Collect the values to be written

        cvgn = spectrum_mvc.model.getCurrentConversionGain();

        // Descriptive text comes from the state model in both modes.
        spectrum_name         = spectrum_mvc.model.getSpectrumName();
        spectrum_description  = spectrum_mvc.model.getSpectrumDescription();
        student_id            = spectrum_mvc.model.getStudentID();
        detector              = spectrum_mvc.model.getDetector();
        comments              = spectrum_mvc.model.getComments();

        coef_1 = spectrum_mvc.spectrum_model.getCoefficient1();
        coef_2 = spectrum_mvc.spectrum_model.getCoefficient2();
        coef_3 = spectrum_mvc.spectrum_model.getCoefficient3();
        // The calibration state number and the showing flag are written separately; the loaders
        // read them back as calibration_size and calibration_state.
        calibration_state = spectrum_mvc.spectrum_model.getCalibrationState();
        boolean calibration_showing = spectrum_mvc.spectrum_model.isShowingCalibration();
        calibration_units = spectrum_mvc.spectrum_model.getCalibrationUnits();

        calibration_channel_1 = spectrum_mvc.spectrum_model.calibration_channel_1;
        calibration_channel_2 = spectrum_mvc.spectrum_model.calibration_channel_2;
        calibration_channel_3 = spectrum_mvc.spectrum_model.calibration_channel_3;

        calibration_energy_1    = spectrum_mvc.spectrum_model.calibration_energy_1;
        calibration_energy_2    = spectrum_mvc.spectrum_model.calibration_energy_2;
        calibration_energy_3    = spectrum_mvc.spectrum_model.calibration_energy_3;

        // Colors
        Color bg_color = spectrum_mvc.spectrum_model.getBackgroundColor();
        // Spectrum and axis colors are collected here, while the third color slot is written below
        // as a fixed dark gray.
        Color spectrum_color = spectrum_mvc.spectrum_model.getSpectrumColor();
        Color axis_color = spectrum_mvc.spectrum_model.getAxisColor();

        //  Spectrum type 2 is a spectrum loaded from file
        if (spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE) {
            start_time = spectrum_mvc.spectrum_model.getSavedStartTime();
            end_time = spectrum_mvc.spectrum_model.getSavedEndTime();

            high_voltage = spectrum_mvc.spectrum_model.getSavedHighVoltage();  // Returns 1/2 HV
            // A spectrum opened from a file is always saved with the voltage marked off.
            voltage_state = false;
            coarse_gain = spectrum_mvc.spectrum_model.getSavedCoarseGain();
            fine_gain = spectrum_mvc.spectrum_model.getSavedFineGain();
            lldr = spectrum_mvc.spectrum_model.getSavedLowerLevelDiscriminator();
            uldr = spectrum_mvc.spectrum_model.getSavedUpperLevelDiscriminator();
            mode = spectrum_mvc.spectrum_model.getSavedAcquisitionMode();

            preset_live = spectrum_mvc.spectrum_model.getSavedPresetLiveTime();
            preset_real = spectrum_mvc.spectrum_model.getSavedPresetRealTime();

            preset_integral_count = spectrum_mvc.spectrum_model.getSavedPresetIntegralCounts();
            preset_integral_roi = spectrum_mvc.spectrum_model.getSavedIntegralROI();

            dwell_time = spectrum_mvc.spectrum_model.getSavedDwellTime();

            // Elapsed times are split into whole seconds and hundredths: 125.678 s becomes 125 and
            // 68.
            Integer [] time = timeSplit(spectrum_mvc.spectrum_model.getSavedElapsedLiveTime());
            live_seconds = time[0];
            live_hundreths = time[1];
            time = timeSplit(spectrum_mvc.spectrum_model.getSavedElapsedRealTime());
            real_seconds = time[0];
            real_hundreths = time[1];

            preset_passes = spectrum_mvc.spectrum_model.getSavedPresetPasses();
            elapsed_passes = spectrum_mvc.spectrum_model.getSavedElapsedPasses();

            voltage_polarity = spectrum_mvc.spectrum_model.getSavedVoltagePolarity();
            input_polarity = spectrum_mvc.spectrum_model.getSavedInputPolarity();
            shaping = spectrum_mvc.spectrum_model.getSavedPeakTimeShaping();

            roi_width = spectrum_mvc.spectrum_model.getSavedROIWidth();
            roi_amp = spectrum_mvc.spectrum_model.getSavedROIAmp();

        } else {
            start_time = spectrum_mvc.model.getRunStartTime();
            end_time   = spectrum_mvc.model.getRunEndTime();

            high_voltage = spectrum_mvc.actions.getHighVoltage();
            // Stored halved with integer division: 901 is written as 450, and openSetupFile
            // restores 900.
            high_voltage = high_voltage / 2;
            voltage_state = spectrum_mvc.actions.isVoltageOn();

            coarse_gain = spectrum_mvc.actions.getCoarseGain();
            fine_gain = spectrum_mvc.actions.getFineGain();
            lldr = spectrum_mvc.actions.getLLDR();
            uldr = spectrum_mvc.actions.getULDR();
            mode = spectrum_mvc.actions.getMode();
            preset_live = spectrum_mvc.actions.getPresetLiveTime();
            preset_real = spectrum_mvc.actions.getPresetRealTime();

            preset_integral_count = spectrum_mvc.actions.getPresetIntegral();
            preset_integral_roi = spectrum_mvc.model.getIntegralROI();

            dwell_time = spectrum_mvc.actions.getDwellTime();

            // Live and real time come straight from the device controller, not from the state
            // model.
            Integer [] time = timeSplit(spectrum_mvc.actions.mca_control.getLiveTime());
            live_seconds   = time[0];
            live_hundreths = time[1];
            time = timeSplit(spectrum_mvc.actions.mca_control.getRealTime());
            real_seconds = time[0];
            real_hundreths = time[1];

            preset_passes  = spectrum_mvc.actions.mca_control.getPresetPasses();
            elapsed_passes = spectrum_mvc.actions.mca_control.getElapsedPasses();

            voltage_polarity = spectrum_mvc.actions.getVoltagePolarity();
            input_polarity   = spectrum_mvc.actions.getVoltageInputPolarity();
            shaping          = spectrum_mvc.actions.getPeakTimeShaping();

            //  ROI width and amplitude
            roi_width = spectrum_mvc.actions.getROIWidth();
            roi_amp   = spectrum_mvc.actions.getROIAmp();

        }
        System.out.println("saveSpectrum HV: " + high_voltage);

        //  The file is closed on every way out
        try (FileOutputStream file = new FileOutputStream(spu)) {

            // First field: the conversion gain, which tells every reader how many channel words
            // follow.
            file.write(intToByteArray(cvgn.intValue()));

            //  Write the spectrum data to the file
            long[] spectrum = spectrum_mvc.model.getSpectrum();
            // Only the even slots hold counts; each is cast to int and written as four bytes, of
            // which the readers keep the low three.
            for (int i = 0; i < spectrum.length; i+=2) {
                file.write(intToByteArray((int)spectrum[i]));
            }

            // Seven strings in fixed order; null or empty ones are a single 0 byte and read back
            // as null.
            writeString(file, spectrum_name);
            writeString(file, spectrum_description);
            writeString(file, student_id);
            writeString(file, detector);
            writeString(file, comments);

            writeString(file, start_time);
            writeString(file, end_time);

            file.write(intToByteArray(high_voltage.intValue()));
            if (voltage_state)
                file.write(intToByteArray(1));
            else
                file.write(intToByteArray(0));

            int radio = 0;
            file.write(intToByteArray(cvgn.intValue()));
            // The radio index is log2(cvgn / 256) for gains from 256 to 4096, so 1024 gives 2; any
            // other gain writes 0.
            if (cvgn.intValue() == 256)
                radio = 0;
            else if (cvgn.intValue() == 512)
                radio = 1;
            else if (cvgn.intValue() == 1024)
                radio = 2;
            else if (cvgn.intValue() == 2048)
                radio = 3;
            else if (cvgn.intValue() == 4096)
                radio = 4;
            file.write(intToByteArray(radio));

            file.write(intToByteArray(coarse_gain.intValue()));
            // Written twice; the second copy fills the slot the loaders read as coarse_radio.
            file.write(intToByteArray(coarse_gain.intValue()));
            file.write(intToByteArray(fine_gain.intValue()));
            file.write(intToByteArray(lldr.intValue()));
            file.write(intToByteArray(uldr.intValue()));
            file.write(intToByteArray(mode.intValue()));
            file.write(intToByteArray(preset_live.intValue()));
            file.write(intToByteArray(preset_real.intValue()));
            // Placeholder zero, read back as peak_counts.
            file.write(intToByteArray(0));
            file.write(intToByteArray(preset_integral_count.intValue()));
            file.write(intToByteArray(preset_integral_roi.intValue()));
            // Placeholder zero, read back as preset_running.
            file.write(intToByteArray(0));
            file.write(intToByteArray(dwell_time.intValue()));

            file.write(doubleToByteArray(coef_1));
            file.write(doubleToByteArray(coef_2));
            file.write(doubleToByteArray(coef_3));

            // The calibration state number, followed by the showing flag as 1 or 0.
            file.write(intToByteArray(calibration_state.intValue()));

            if (calibration_showing)
                file.write(intToByteArray(1));
            else
                file.write(intToByteArray(0));

            writeString(file, calibration_units);

            file.write(intToByteArray(calibration_channel_1.intValue()));
            file.write(intToByteArray(calibration_channel_2.intValue()));
            file.write(intToByteArray(calibration_channel_3.intValue()));

            file.write(doubleToByteArray(calibration_energy_1));
            file.write(doubleToByteArray(calibration_energy_2));
            file.write(doubleToByteArray(calibration_energy_3));

            //  Colors
            file.write(intToByteArray(constructColorInt(bg_color)));
            file.write(intToByteArray(constructColorInt(spectrum_color)));
            // The third color slot always holds dark gray, and the loaders read and discard it.
            file.write(intToByteArray(constructColorInt(Color.DARK_GRAY)));
            file.write(intToByteArray(constructColorInt(axis_color)));

            int roi_count = spectrum_mvc.model.getROICount();
            // The count is written one less than getROICount, while every element of the array
            // from getAllROIData follows; readers expect the stored count plus one entries, so
            // that array must hold getROICount elements.
            file.write(intToByteArray(roi_count - 1));
            ROIData[] rois = spectrum_mvc.actions.getAllROIData(roi_count);
            for (int i = 0; i < rois.length; i++) {
                file.write(intToByteArray(rois[i].start_channel));   //  StartChannel
                file.write(intToByteArray(rois[i].end_channel));     //  EndChannel
                file.write(intToByteArray(constructColorInt(rois[i].color)));     //  Color
                file.write(intToByteArray(0));   //  Unused
                file.write(intToByteArray(rois[i].centroid));   //  Centroid
                file.write(intToByteArray(rois[i].fwhm_low));     //  lower edge of FWHM
                file.write(intToByteArray(rois[i].fwhm_high));    //  higher edge of FWHM
            }

            // This zero fills the first of the seventeen color slots the loaders read, the one
            // they drop.
            file.write(intToByteArray(0));
            // Sixteen ROI colors, indices 0 to 15 of the spectrum model's array, which the loaders
            // store back in slots 1 to 16.
            for (int i = 0; i < 16; i++)
                file.write(intToByteArray(constructColorInt(spectrum_mvc.spectrum_model.roi_colors[i])));

            // The time fields come next, so older readers that stop before them still read
            // everything up to here.
            file.write(intToByteArray(live_seconds.intValue()));
            file.write(intToByteArray(live_hundreths.intValue()));
            file.write(intToByteArray(real_seconds.intValue()));
            file.write(intToByteArray(real_hundreths.intValue()));

            file.write(intToByteArray(preset_passes.intValue()));
            file.write(intToByteArray(elapsed_passes.intValue()));

            // Polarity and shaping values are written as plain ints with no fallback; a null
            // getter result fails the save here.
            file.write(intToByteArray(voltage_polarity.intValue()));
            file.write(intToByteArray(input_polarity.intValue()));
            file.write(intToByteArray(shaping.intValue()));
            // Constant 1 in the shaping radio slot, followed by a white color that the loaders
            // skip.
            file.write(intToByteArray(1));

            file.write(intToByteArray(constructColorInt(Color.WHITE)));

            // The last two fields of the spectrum layout; the setup layout continues with two
            // doubles after these.
            file.write(intToByteArray(roi_width.intValue()));
            file.write(intToByteArray(roi_amp.intValue()));

            file.close();

        } catch (Exception e) {
            // The message goes to the console and the user sees a dialog; bytes written before the
            // failure remain in the file.
            System.out.println(e.getMessage());
            spectrum_mvc.dialogs.warningDialog("Failed to write " + spu.getName() + " file", "File Write Error");
        }
    }

    /**
     * Writes the live controls in the .sup layout read by openSetupFile: the spectrum layout's
     * field order without channel counts, plus two temperature-stabilisation doubles at the end.
     * Unlike saveSpectrum it never reads the spectrum model's saved fields, so the file reflects
     * the device's current settings even when a file spectrum is on screen. print traces each
     * field name to the console, and a failure is reported only on the console.
     */
    public void saveSetup(File f) {

        boolean print = false;

        File sup = f;
        if (sup ==  null) {
            String[] type = {"Setup File"};
            String[] ext  = {"sup"};
            sup = getFileType(type, ext, true);
            if (sup == null)
                return;
        }

        // Read once and reused for the first field, the repeated gain and the radio index.
        int cvgn = spectrum_mvc.model.getCurrentConversionGain();

        try {
            FileOutputStream file = new FileOutputStream(sup);

            if (print) System.out.println("CVGN");
            file.write(intToByteArray(cvgn));

            writeString(file, spectrum_mvc.model.getSpectrumName());
            writeString(file, spectrum_mvc.model.getSpectrumDescription());
            writeString(file, spectrum_mvc.model.getStudentID());
            writeString(file, spectrum_mvc.model.getDetector());
            writeString(file, spectrum_mvc.model.getComments());

            writeString(file, spectrum_mvc.model.getRunStartTime());
            writeString(file, spectrum_mvc.model.getRunEndTime());

            if (print) System.out.println("High Voltage");
            // Halved as in saveSpectrum, dropping any odd remainder.
            file.write(intToByteArray(spectrum_mvc.actions.getHighVoltage()/ 2));
            if (print) System.out.println("High Voltage State");
            if (spectrum_mvc.actions.isVoltageOn())
                file.write(intToByteArray(1));
            else
                file.write(intToByteArray(0));

            int radio = 0;
            if (print) System.out.println("CVGN again!");
            file.write(intToByteArray(cvgn));
            // Same radio mapping as saveSpectrum: 2048 gives 3 and unlisted gains give 0.
            if (cvgn == 256)
                radio = 0;
            else if (cvgn == 512)
                radio = 1;
            else if (cvgn == 1024)
                radio = 2;
            else if (cvgn == 2048)
                radio = 3;
            else if (cvgn == 4096)
                radio = 4;
            if (print) System.out.println("CVGN Radio");
            file.write(intToByteArray(radio));

            int coarse = spectrum_mvc.actions.getCoarseGain();
            if (print) System.out.println("Coarse Gain... twice " + coarse);
            // Coarse gain twice, the second copy in the coarse_radio slot.
            file.write(intToByteArray(coarse));
            file.write(intToByteArray(coarse));
            if (print) System.out.println("Fine Gain");
            file.write(intToByteArray(spectrum_mvc.actions.getFineGain()));
            if (print) System.out.println("LLDR");
            file.write(intToByteArray(spectrum_mvc.actions.getLLDR()));
            if (print) System.out.println("ULDR");
            file.write(intToByteArray(spectrum_mvc.actions.getULDR()));
            if (print) System.out.println("Mode");
            file.write(intToByteArray(spectrum_mvc.actions.getMode()));
            if (print) System.out.println("Preset Live Time");
            file.write(intToByteArray(spectrum_mvc.actions.getPresetLiveTime()));
            if (print) System.out.println("Preset Real Time");
            file.write(intToByteArray(spectrum_mvc.actions.getPresetRealTime()));
            if (print) System.out.println("Unused Relic");
            // The first of the two placeholder zeros; the second follows the integral ROI, as in
            // the spectrum layout.
            file.write(intToByteArray(0));
            if (print) System.out.println("Preset Integral");
            file.write(intToByteArray(spectrum_mvc.actions.getPresetIntegral()));
            if (print) System.out.println("Integral ROI");
            file.write(intToByteArray(spectrum_mvc.model.getIntegralROI()));
            if (print) System.out.println("Unused Relic");
            file.write(intToByteArray(0));
            if (print) System.out.println("Dwell Time");
            file.write(intToByteArray(spectrum_mvc.actions.getDwellTime()));

            file.write(doubleToByteArray(Double.valueOf(spectrum_mvc.spectrum_model.getCoefficient1())));
            file.write(doubleToByteArray(Double.valueOf(spectrum_mvc.spectrum_model.getCoefficient2())));
            file.write(doubleToByteArray(Double.valueOf(spectrum_mvc.spectrum_model.getCoefficient3())));


            spectrum_mvc.spectrum_model.getCalibrationState();
            if (print) System.out.println("Calibration State" );
            file.write(intToByteArray(spectrum_mvc.spectrum_model.getCalibrationState()));

            spectrum_mvc.spectrum_model.isShowingCalibration();
            if (print) System.out.println("Is Showing Calibration" );
            if (spectrum_mvc.spectrum_model.isShowingCalibration())
                file.write(intToByteArray(1));
            else
                file.write(intToByteArray(0));

            // Calibration units come from the state model here, while saveSpectrum takes them from
            // the spectrum model.
            writeString(file, spectrum_mvc.model.getCalibrationUnitType());

            if (print) System.out.println("Calibration Channel 1");
            file.write(intToByteArray(spectrum_mvc.spectrum_model.calibration_channel_1));
            if (print) System.out.println("Calibration Channel 2");
            file.write(intToByteArray(spectrum_mvc.spectrum_model.calibration_channel_2));
            if (print) System.out.println("Calibration Channel 3");
            file.write(intToByteArray(spectrum_mvc.spectrum_model.calibration_channel_3));

            file.write(doubleToByteArray(Double.valueOf(spectrum_mvc.spectrum_model.calibration_energy_1)));
            file.write(doubleToByteArray(Double.valueOf(spectrum_mvc.spectrum_model.calibration_energy_2)));
            file.write(doubleToByteArray(Double.valueOf(spectrum_mvc.spectrum_model.calibration_energy_3)));

            Color c = Color.BLUE;
            if (print) System.out.println("Background Color" );
            file.write(intToByteArray(constructColorInt(spectrum_mvc.spectrum_model.getBackgroundColor())));

            c = Color.WHITE;
            if (print) System.out.println("Spectrum Color" );
            file.write(intToByteArray(constructColorInt(spectrum_mvc.spectrum_model.getSpectrumColor())));

            c = Color.DARK_GRAY;
            if (print) System.out.println("Relic Color" );
            file.write(intToByteArray(constructColorInt(Color.DARK_GRAY)));

            c = Color.WHITE;
            if (print) System.out.println("Axis Color" );
            file.write(intToByteArray(constructColorInt(spectrum_mvc.spectrum_model.getAxisColor())));

            int roi_count = spectrum_mvc.model.getROICount();
            if (print) System.out.println("ROI Count " + roi_count);
            // The count minus one, then one seven-int entry per element of getAllROIData, as in
            // saveSpectrum.
            file.write(intToByteArray(roi_count - 1));
            ROIData[] rois = spectrum_mvc.actions.getAllROIData(roi_count);
            for (int i = 0; i < rois.length; i++) {
                if (print) System.out.println("ROI " + i + " start channel");
                file.write(intToByteArray(rois[i].start_channel));   //  StartChannel
                if (print) System.out.println("ROI " + i + " end channel");
                file.write(intToByteArray(rois[i].end_channel));     //  EndChannel
                if (print) System.out.println("ROI " + i + " color");
                file.write(intToByteArray(constructColorInt(rois[i].color)));     //  Color
                if (print) System.out.println("ROI " + i + " relic");
                file.write(intToByteArray(0));   //  Unused
                if (print) System.out.println("ROI " + i + " start channel");
                file.write(intToByteArray(rois[i].centroid));   //  centroid
                if (print) System.out.println("ROI " + i + " start channel");
                file.write(intToByteArray(rois[i].fwhm_low));     //  lower edge of FWHM
                if (print) System.out.println("ROI " + i + " start channel");
                file.write(intToByteArray(rois[i].fwhm_high));    //  higher edge of FWHM
            }
            if (print) System.out.println("ROI colors... again");
            // Leading zero in the first of the seventeen color slots, dropped by the reader.
            file.write(intToByteArray(0));

            // Now loop through all 16 rois and store them
            for (int i = 0; i < 16; i++) {
                if (print) System.out.println("ROI " + i + " color");
                file.write(intToByteArray(constructColorInt(spectrum_mvc.spectrum_model.roi_colors[i])));
            }

            // The setup also records the current run's elapsed live and real time, split into
            // seconds and hundredths.
            Integer[] time = timeSplit(spectrum_mvc.actions.mca_control.getLiveTime());
            if (print) System.out.println("Live Time split:  Seconds");
            file.write(intToByteArray(time[0]));
            if (print) System.out.println("Live Time split:  tenth of Seconds");
            file.write(intToByteArray(time[1]));
            time = timeSplit(spectrum_mvc.actions.mca_control.getRealTime());
            if (print) System.out.println("Real Time split:  Seconds");
            file.write(intToByteArray(time[0]));
            if (print) System.out.println("Real Time split:  tenth of Seconds");
            file.write(intToByteArray(time[1]));

            if (print) System.out.println("Preset Moss Passes");
            file.write(intToByteArray(spectrum_mvc.actions.mca_control.getPresetPasses()));
            if (print) System.out.println("Elapsed Moss Passes");
            file.write(intToByteArray(spectrum_mvc.actions.mca_control.getElapsedPasses()));

            if (print) System.out.println("Voltage Polarity");
            file.write(intToByteArray(spectrum_mvc.actions.getVoltagePolarity()));
            if (print) System.out.println("Input Voltage Polarity");
            file.write(intToByteArray(spectrum_mvc.actions.getVoltageInputPolarity()));
            if (print) System.out.println("Peak Time Shaping");
            file.write(intToByteArray(spectrum_mvc.actions.getPeakTimeShaping()));

            if (print) System.out.println("Random 1");
            // Same constant 1 and white color as the spectrum layout, so the two layouts stay
            // aligned up to the ROI fields.
            file.write(intToByteArray(1));
            if (print) System.out.println("Unused Color");
            file.write(intToByteArray(constructColorInt(Color.WHITE)));

            if (print) System.out.println("ROI Width");
            file.write(intToByteArray(spectrum_mvc.actions.getROIWidth()));
            if (print) System.out.println("ROI Amp");
            file.write(intToByteArray(spectrum_mvc.actions.getROIAmp()));

            if (print) System.out.println("Temp Coef.");
            // Fields found only in setup files; openSetupFile applies them only when both read
            // back.
            file.write(doubleToByteArray(Double.valueOf(spectrum_mvc.actions.getTemperatureStabilizationCoefficient())));
            if (print) System.out.println("Temp Factor");
            file.write(doubleToByteArray(Double.valueOf(spectrum_mvc.actions.getTemperatureStabilizationFactor())));

            file.close();
        } catch (Exception e) {
            System.out.println("!!!!!!! Save Setup File failed!");
            System.out.println(e.getMessage());
        }
    }

    /**
     * Asks for a .sup file, applies it, then stores the file's full path as the model's open
     * location, replacing the directory getFileType stored moments before.
     */
    public void openSetup() {

        String[] type = {"Setup File"};
        String[] ext  = {"sup"};
        File sup      = getFileType(type, ext, false);
        if (sup == null)
            return;

        openSetupFile(sup);
        spectrum_mvc.model.setFileOpenLocation(sup.getPath());
    }

    /**
     * Reads a .sup file and applies it to this window's live controls and models: mode and ROIs
     * first, then calibration, gain, voltage, presets, text fields and colors. ROI colors are
     * applied while the file is still being read. Optional trailing fields are applied only when
     * present, so a shorter file leaves those controls as they were. Any runtime failure,
     * typically a required field coming back null, prints the stack trace and restores factory
     * defaults, while an IOException only prints.
     */
    public void openSetupFile(File sup) {

        // Tracing is off; when set, each field is echoed as it is read.
        boolean print_data = false;

        //  The file is closed on every way out, a short or corrupt file's too
        try (FileInputStream file = new FileInputStream(sup)) {

            boolean eof          = false;
            int count            = 0;
            Integer cvgn = null, cvgn_2 = null, cvgn_radio = null, coarse_gain = null, coarse_radio = null, fine_gain = null,
                    lldr = null, uldr = null, mode = null, preset_real = null, preset_live = null, preset_running = null, dwell_time = null,
                    peak_counts = null, preset_integral_count = null, preset_integral_roi = null;
            String spectrum_name = null, spectrum_description = null,
                    student_id = null, detector = null, comments = null,
                    start_time = null, end_time = null, calibration_units = null;
            Double coef_1 = null, coef_2 = null, coef_3 = null, calibration_energy_1 = null,
                    calibration_energy_2 = null, calibration_energy_3 = null;
            Integer calibration_size = null, calibration_channel_1 = null,
                    calibration_channel_2 = null, calibration_channel_3 = null, roi_count = null, real_seconds = null, real_hundreths =null,
                    live_seconds = null, live_hundreths = null, high_voltage = null, preset_passes = null, elapsed_passes = null,
                    voltage_polarity = null, input_polarity = null, shaping = null, shaping_radio = null, roi_width = null, roi_amp = null;
            Double temp_coef = null, temp_factor = null;

            // Now read items sequentially.
            Point[] roi_points;

            //  Read the conversion gain
            cvgn = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("\nConversion Gain = " + cvgn);

            //  Setup files hold no channel data; this array only marks the ROI channels
            long[] spectrum = new long[cvgn.intValue() * 2];

            //  Read in the list of additional data in the order that it was saved
            spectrum_name = readStringFromFile(file);
            if (print_data)
                System.out.println("Spectrum Name: " + spectrum_name);

            spectrum_description = readStringFromFile(file);
            if (print_data)
                System.out.println("Spectrum Description: " + spectrum_description);

            student_id = readStringFromFile(file);
            if (print_data)
                System.out.println("Student ID: " + student_id);

            detector = readStringFromFile(file);
            if (print_data)
                System.out.println("Detector: " + detector);

            comments = readStringFromFile(file);
            if (print_data)
                System.out.println("Comments: " + comments);

            start_time = readStringFromFile(file);
            if (print_data)
                System.out.println("Start Time: " + start_time);

            end_time = readStringFromFile(file);
            if (print_data)
                System.out.println("End Time: " + end_time);

            // Half the high voltage, doubled when applied below.
            high_voltage = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("High Voltage: " + high_voltage);

            boolean voltage_state;
            // Only 1 means the voltage was on.
            if (readIntFromFile(file, 4).intValue() == 1)
                voltage_state = true;
            else
                voltage_state = false;
            if (print_data)
                System.out.println("Voltage On: " + voltage_state);

            cvgn_2 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Converstion Gain, take 2: " + cvgn_2);

            cvgn_radio = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("CVGN Radio Setting: " + cvgn_radio);

            coarse_gain = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Coarse Gain: " + coarse_gain);

            coarse_radio = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Coarse Radio: " + coarse_radio);

            fine_gain = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Fine Gain: " + fine_gain);

            lldr = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("LLDR: " + lldr);

            uldr = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ULDR: " + uldr);

            mode = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Acquisition Mode: " + mode);

            preset_live = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Live Time: " + preset_live);

            preset_real = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Real Time: " + preset_real);

            peak_counts = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Peak Time: " + peak_counts);

            preset_integral_count = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Integral Count: " + preset_integral_count);

            preset_integral_roi = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Integral ROI: " + preset_integral_roi);

            preset_running = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Passes: " + preset_running);

            dwell_time = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Dwell Time: " + dwell_time);

            coef_1 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Coefficient 1: " + coef_1);

            coef_2 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Coefficient 2: " + coef_2);

            coef_3 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Coefficient 3: " + coef_3);

            calibration_size = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Size: " + calibration_size);

            // Only 1 means the calibration was shown; a missing field throws here and triggers the
            // factory reset.
            int cal_state = readIntFromFile(file, 4).intValue();
            boolean calibration_state;
            if (cal_state == 1)
                calibration_state = true;
            else
                calibration_state = false;
            if (print_data)
                System.out.println("Calibration State: " + calibration_state);

            calibration_units = readStringFromFile(file);
            if (print_data)
                System.out.println("Calibration Units: " + calibration_units);

            calibration_channel_1 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Channel 1: " + calibration_channel_1);

            calibration_channel_2 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Channel 2: " + calibration_channel_2);

            calibration_channel_3 = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Calibration Channel 3: " + calibration_channel_3);

            calibration_energy_1 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Calibration Energy 1: " + calibration_energy_1);

            calibration_energy_2 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Calibration Energy 2: " + calibration_energy_2);

            calibration_energy_3 = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Calibration Energy 3: " + calibration_energy_3);

            Color bg_color = readColorFromFile(file, 4);
            Color spectrum_color = readColorFromFile(file, 4);
            //  Unused color entry
            readIntFromFile(file, 4);
            Color axis_color = readColorFromFile(file, 4);

            //  The number of rois is written as one less due to the original ROI number logic.
            roi_points = null;
            // roi_count is null only when the file ends here; then no ROIs are read and roi_points
            // stays null.
            roi_count = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ROI Number: " + roi_count);
            if (roi_count != null) {
                roi_points = new Point[roi_count.intValue()];
                for (int i = 0; i < roi_count.intValue() + 1; i++) {
                    if (print_data)
                        System.out.println("Roi " + i);
                    // Kept boxed, so a missing start or end throws only when unboxed for the Point
                    // or the marking loop below.
                    Integer start = readIntFromFile(file, 4);
                    if (print_data)
                        System.out.println("\tStart Channel: " + start);

                    Integer end = readIntFromFile(file, 4);
                    if (print_data)
                        System.out.println("\tEnd Channel: " + end);

                    if (i != 0)
                        roi_points[i - 1] = new Point(start.intValue(), end.intValue());

                    //  There are 5 ROI data fields that we don't use
                    readIntFromFile(file, 4);
                    readIntFromFile(file, 4);
                    readIntFromFile(file, 4);
                    readIntFromFile(file, 4);
                    readIntFromFile(file, 4);

                    //  Mark the channels belonging to this ROI with the ROI number
                    if (i != 0) {
                        // Channel j's marker sits in the odd slot 2j + 1 beside its count: ROI 2
                        // spanning channels 10 to 12 sets slots 21, 23 and 25 to 2. The end
                        // channel is inclusive and must be below cvgn.
                        for (int j = start; j <= end; j++)
                            spectrum[(j * 2) + 1] = i;
                    }
                }
            }

            for (int i = 0; i < 17; i++) {
                // Colors go straight to the spectrum model as they are read; slot 0 is read and
                // dropped, and an unreadable color leaves the current one in place.
                Color c = readColorFromFile(file, 4);
                if (i != 0) {
                    if (c != null)
                        spectrum_mvc.spectrum_model.setROIColor(i, c);
                }
            }

            live_seconds = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Live Seconds: " + live_seconds);

            live_hundreths = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Live Hundreths: " + live_hundreths);

            real_seconds = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Real Seconds: " + real_seconds);

            real_hundreths = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Real Hundreths: " + real_hundreths);

            // Pass counts, polarity, shaping and ROI values are left null when the file stops
            // early, and each is applied below only when present.
            preset_passes = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Preset Passes (Moss): " + preset_passes);

            elapsed_passes = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Elapsed Passes (Moss): " + elapsed_passes);

            voltage_polarity = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Voltage Polarity: " + voltage_polarity);

            input_polarity = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Input Polarity: " + input_polarity);

            shaping = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Shaping: " + shaping);

            shaping_radio = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("Shaping Radio: " + shaping_radio);

            //  Unused color entry
            readIntFromFile(file, 4);

            roi_width = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ROI Width: " + roi_width);

            roi_amp = readIntFromFile(file, 4);
            if (print_data)
                System.out.println("ROI Amp: " + roi_amp);

            // Temperature fields exist only in setup files; they are null when the file stops
            // before them.
            temp_coef = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Temp Coef: " + temp_coef);
            temp_factor = readDoubleFromFile(file);
            if (print_data)
                System.out.println("Temp Factor: " + temp_factor);

            // Bytes after the last known field are drained and counted but never applied.
            while (!eof) {

                //  Read the file
                int input = file.read();

                //  If a value of -1 was read then we are done and we should exit
                if (input == -1)
                    eof = true;
                else {
                    count++;
                    if (print_data)
                        System.out.print(Integer.toHexString(input) + " ");
                }
            }
            file.close();

            if (print_data) {
                System.out.println("Calibration State = " + calibration_state);
                System.out.println("Calibration Size  = " + calibration_size);
            }

            //  Switch to the saved mode first if it is one of the ROI modes (0, 3 or 4)
            if (mode.intValue() == 0 || mode.intValue() == 3 || mode.intValue() == 4)
                spectrum_mvc.actions.setMode(mode);

            //  Restore the ROIs when the current mode uses them
            int current_mode = spectrum_mvc.actions.getMode();
            // When the saved mode is not an ROI mode, this tests the mode the window already had,
            // so ROIs are still restored if that earlier mode is 0, 3 or 4.
            if (current_mode == 0 || current_mode == 3 || current_mode == 4) {
                if (roi_points != null) {
                    // i runs from 1 to roi_points.length, matching the ROI numbers in the file,
                    // and ROI i takes entry i - 1.
                    for (int i = 1; i - 1 < roi_points.length; i++)
                        spectrum_mvc.actions.setNextROIFromSetupFile(i, roi_points[i - 1].x, roi_points[i - 1].y);
                }
            }

            // The saved mode is applied in every case, after the ROIs are in place.
            spectrum_mvc.actions.setMode(mode);

            // As in the spectrum loaders, two-point calibration receives the second coefficient
            // first.
            if (calibration_size.intValue() == SpectrumModel.TWO_POINT_CALIBRATION)
                spectrum_mvc.spectrum_model.set2PointCalibration(coef_2, coef_1);
            else if (calibration_size.intValue() == SpectrumModel.THREE_POINT_CALIBRATION)
                spectrum_mvc.spectrum_model.set3PointCalibration(coef_1, coef_2, coef_3);
            else {
                spectrum_mvc.spectrum_model.setCalibrationState(SpectrumModel.NOT_CALIBRATE);
                // Any other calibration size also forces the calibration flag off, overriding what
                // the file said.
                calibration_state = false;
            }

            spectrum_mvc.spectrum_model.setChannelAndEnergyValues(calibration_channel_1, calibration_channel_2, calibration_channel_3,
                    calibration_energy_1, calibration_energy_2, calibration_energy_3);
            spectrum_mvc.actions.toggleCalibration(calibration_state);
            // The gain goes to both the state model and the device controls.
            spectrum_mvc.model.setCurrentConversionGain(cvgn);
            spectrum_mvc.actions.setConversionGain(cvgn);
            // Doubled back from the stored half, so 450 becomes 900.
            spectrum_mvc.actions.setHighVoltage(high_voltage.intValue() * 2);
            spectrum_mvc.actions.toggleHighVoltage(voltage_state);
            spectrum_mvc.actions.setCoarseGain(coarse_gain);
            spectrum_mvc.actions.setFineGain(fine_gain);
            spectrum_mvc.actions.setLLDR(lldr);
            spectrum_mvc.actions.setULDR(uldr);
            spectrum_mvc.actions.setPresetLiveTime(preset_live);
            spectrum_mvc.actions.setPresetRealTime(preset_real);

            if (preset_integral_roi != null && preset_integral_count != null)
                spectrum_mvc.actions.setPresetIntegral(preset_integral_roi, preset_integral_count);

            // Each of these optional fields is applied only when present, so a shorter file leaves
            // that control as it was.
            if (dwell_time != null)
                spectrum_mvc.actions.setDwellIndex(dwell_time, true);

            if (preset_passes != null)
                spectrum_mvc.actions.setPresetPasses(preset_passes);

            if (voltage_polarity != null)
                spectrum_mvc.actions.setVoltagePolarity(voltage_polarity);

            if (input_polarity != null)
                spectrum_mvc.actions.setInputVoltagePolarity(input_polarity);

            if (shaping != null)
                spectrum_mvc.actions.setPeakTimeShaping(shaping);

            if (roi_width != null)
                spectrum_mvc.actions.setROIWidth(roi_width);

            // The ROI amplitude goes straight to the device controller rather than through
            // actions.
            if (roi_amp != null)
                spectrum_mvc.actions.mca_control.setROIAMP(roi_amp.intValue());

            // Applied only as a pair, since each is useless without the other.
            if (temp_coef != null && temp_factor != null)
                spectrum_mvc.actions.setTemperatureCompensation(temp_coef, temp_factor);

            // The calibration flag is pushed to the model, the main menu's check and enable states
            // and the popup menu, so all of them agree.
            spectrum_mvc.model.setCalibratedState(calibration_state);
            spectrum_mvc.gui.menu.toggleCalibrationCheck(calibration_state);
            spectrum_mvc.gui.menu.toggleCalibrationEnable(calibration_state);
            spectrum_mvc.gui.popup_menu.toggleCalibrationEnable(calibration_state);
            spectrum_mvc.model.setSpectrumName(spectrum_name);
            spectrum_mvc.model.setSpectrumDescription(spectrum_description);
            spectrum_mvc.model.setStudentID(student_id);
            spectrum_mvc.model.setDetector(detector);
            spectrum_mvc.model.setComments(comments);
            spectrum_mvc.model.setRunStartTime(start_time);
            spectrum_mvc.model.setRunEndTime(end_time);
            spectrum_mvc.model.setCalibrationUnitType(calibration_units);

            //  Set the accumulation time labels
            if (live_seconds != null && live_hundreths != null)
                spectrum_mvc.model.setSpectrumLiveTime(live_seconds, live_hundreths);

            //  Apply the saved colors
            spectrum_mvc.spectrum_model.setBackgroundColor(bg_color);
            // Colors are applied last, after every setting.
            spectrum_mvc.spectrum_model.setAxisColor(axis_color);
            spectrum_mvc.spectrum_model.setSpectrumColor(spectrum_color);

        } catch(IOException e) {
            System.out.println("Error - " + e.toString());
        } catch (Exception ex) {
            // Any runtime failure prints the trace and then calls restoreFactoryDefaults, even if
            // part of the setup was already applied.
            System.out.println("Failed to finish openSetupFile: " + ex.getMessage());
            for (int i = 0; i < ex.getStackTrace().length; i++)
                System.out.println(ex.getStackTrace()[i]);
            spectrum_mvc.actions.restoreFactoryDefaults();
        }
    }

    /**
     * Exports the current spectrum as text: header lines for the name, settings and calibration, a
     * table of ROIs from number 1 up, then one line per channel with channel, energy and counts.
     * Settings come from the saved fields for a file-view spectrum and from the live controls
     * otherwise, except the discriminators, which always come from the live human-readable
     * getters. Failures in the helpers show their own dialogs; the dialog here covers opening the
     * file and the writes made directly in this method.
     */
    public void separatedFile(int type, File sf) {

        String sep;

        if (type == TAB_SEPARATED)
            sep = "\t";
        else if (type == COMMA_SEPARATED)
            sep = ",";
        else
            sep = "";

        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(sf.getAbsoluteFile()));
            // Used only in the live branch; a file-view spectrum reports its saved gain instead.
            int cvgn = spectrum_mvc.actions.getConversionGain();

            //  Write the specs of the spectrum out
            writeTitleOut(out, "Spectrum Name:", spectrum_mvc.model.getSpectrumName(), sep);
            writeTitleOut(out, "Description:", spectrum_mvc.model.getSpectrumDescription(), sep);
            writeTitleOut(out, "Student ID:", spectrum_mvc.model.getStudentID(), sep);
            writeTitleOut(out, "Detector Used:",  spectrum_mvc.model.getDetector(), sep);
            writeTitleOut(out, "Comments:",  spectrum_mvc.model.getComments(), sep);
            writeTitleOut(out, "Acquisition Mode:", spectrum_mvc.actions.getModeString(), sep);

            Integer voltage;
            Integer conversion_gain;
            Integer coarse_gain;
            Integer fine_gain;
            Integer uldr;
            Integer lldr;
            Double elapsed_real;
            Double elapsed_live;
            String start_time;
            String end_time;

            //  Spectrum type 2 is a spectrum loaded from file
            if (spectrum_mvc.spectrum_type == SpectrumMVC.FILE_VIEW_MODE) {
                voltage = spectrum_mvc.spectrum_model.getSavedHighVoltage();
                // The saved high voltage is the stored half, so it is doubled: 450 prints as 900.
                voltage = voltage * 2;

                conversion_gain = spectrum_mvc.spectrum_model.getSavedConversionGain();
                coarse_gain = spectrum_mvc.spectrum_model.getSavedCoarseGain();
                fine_gain = spectrum_mvc.spectrum_model.getSavedFineGain();
                uldr = spectrum_mvc.spectrum_model.getSavedUpperLevelDiscriminator();
                lldr = spectrum_mvc.spectrum_model.getSavedLowerLevelDiscriminator();
                elapsed_real = spectrum_mvc.spectrum_model.getSavedElapsedRealTime();
                elapsed_live = spectrum_mvc.spectrum_model.getSavedElapsedLiveTime();
                start_time = spectrum_mvc.spectrum_model.getSavedStartTime();
                end_time = spectrum_mvc.spectrum_model.getSavedEndTime();
            } else {
                voltage = spectrum_mvc.actions.getHighVoltage();
                conversion_gain = cvgn;
                coarse_gain = spectrum_mvc.actions.getCoarseGain();
                fine_gain = spectrum_mvc.actions.getFineGain();
                uldr = spectrum_mvc.actions.getULDR();
                lldr = spectrum_mvc.actions.getLLDR();
                // Elapsed times come from the live controls here and from the saved fields for a
                // file spectrum.
                elapsed_real = spectrum_mvc.actions.getElapsedRealTime();
                elapsed_live = spectrum_mvc.actions.getElapsedLiveTime();
                start_time = spectrum_mvc.model.getRunStartTime();
                end_time = spectrum_mvc.model.getRunEndTime();
            }

            // Overwrites both branches, so even a file-view spectrum exports the discriminators
            // from the live controls.
            lldr = spectrum_mvc.actions.getHumanReadLLDR();
            uldr = spectrum_mvc.actions.getHumanReadULDR();

            writeTitleOut(out, "High Voltage:", Integer.toString(voltage), sep);
            writeTitleOut(out, "Conversion Gain:", Integer.toString(conversion_gain), sep);
            // Coarse gain is printed as 2 raised to the stored value: 3 prints 8.
            writeTitleOut(out, "Coarse Gain:", Integer.toString((int) Math.pow(2, coarse_gain)), sep);
            // Fine gain is converted by calculateFineGainValue and shown with two decimals.
            writeTitleOut(out, "Fine Gain:", spectrum_mvc.actions.trimDouble(spectrum_mvc.actions.calculateFineGainValue(fine_gain), 2), sep);
            writeTitleOut(out, "Upper Discriminator:", Integer.toString(uldr), sep);
            writeTitleOut(out, "Lower Discriminator:",  Integer.toString(lldr), sep);

            Double a = spectrum_mvc.spectrum_model.getCoefficient1();
            Double b = spectrum_mvc.spectrum_model.getCoefficient2();
            Double c = spectrum_mvc.spectrum_model.getCoefficient3();
            int cal_size = spectrum_mvc.spectrum_model.getCalibrationState();
            boolean cal = false;
            // The label is written in every case; for an uncalibrated spectrum it stands alone on
            // its line and the channel and energy lines are left out.
            out.write("Calibration Coefficients:");
            //  Calibration state 0 is uncalibrated, 3 is a three point calibration
            if (cal_size != SpectrumModel.NOT_CALIBRATE) {
                cal = true;
                if (cal_size != SpectrumModel.NOT_CALIBRATE) {
                    out.write(sep);
                    out.write(a.toString());
                    out.write(sep);
                    out.write(b.toString());
                    // Two-point calibration lists two values per line and three-point lists three;
                    // the channel and energy lines below follow the same rule.
                    if (cal_size == SpectrumModel.THREE_POINT_CALIBRATION) {
                        out.write(sep);
                        out.write(c.toString());
                    }
                }
                out.newLine();
                Integer c1 = spectrum_mvc.spectrum_model.calibration_channel_1;
                Integer c2 = spectrum_mvc.spectrum_model.calibration_channel_2;
                Integer c3 = spectrum_mvc.spectrum_model.calibration_channel_3;
                out.write("Calibration Channels:");
                if (cal_size != SpectrumModel.NOT_CALIBRATE) {
                    out.write(sep);
                    out.write(c1.toString());
                    out.write(sep);
                    out.write(c2.toString());
                    if (cal_size == SpectrumModel.THREE_POINT_CALIBRATION) {
                        out.write(sep);
                        out.write(c3.toString());
                    }
                }
                out.newLine();
                Double e1 = spectrum_mvc.spectrum_model.calibration_energy_1;
                Double e2 = spectrum_mvc.spectrum_model.calibration_energy_2;
                Double e3 = spectrum_mvc.spectrum_model.calibration_energy_3;
                out.write("Calibration Energies:");
                if (cal_size != SpectrumModel.NOT_CALIBRATE) {
                    out.write(sep);
                    out.write(e1.toString());
                    out.write(sep);
                    out.write(e2.toString());
                    if (cal_size == SpectrumModel.THREE_POINT_CALIBRATION) {
                        out.write(sep);
                        out.write(e3.toString());
                    }
                }
                out.newLine();
            } else
                out.newLine();

            // Both times are trimmed to two decimals.
            writeTitleOut(out, "Elapsed Real Time:", spectrum_mvc.actions.trimDouble(elapsed_real, 2), sep);
            writeTitleOut(out, "Elapsed Live Time:", spectrum_mvc.actions.trimDouble(elapsed_live, 2), sep);
            writeTitleOut(out, "Start Time:", start_time, sep);
            writeTitleOut(out, "End Time:", end_time, sep);

            //  Output the ROIs
            out.write("ROIs:");
            out.newLine();
            out.write("ROI:");
            out.write(sep);
            out.write("Low");
            out.write(sep);
            out.write("High");
            out.write(sep);
            out.write("Gross");
            out.write(sep);
            out.write("Net");
            out.write(sep);
            out.write("FWHM");
            out.write(sep);
            out.write("Centroid");
            out.newLine();
            out.newLine();

            //  Get the ROIs, skipping the first one
            int number_of_rois = spectrum_mvc.model.getROICount();
            ROIData [] rois = spectrum_mvc.actions.getAllROIData(number_of_rois);
            // Starts at 1, so the first element of the ROI array is left out of the table.
            for (int i = 1; i < rois.length; i++)
                writeROIOut(out, rois[i], sep);

            out.newLine();
            out.write("Channel Data:");
            out.newLine();
            out.write("Channel");
            out.write(sep);
            out.write("Energy");
            out.write(sep);
            out.write("Counts");
            out.newLine();
            long[] spectrum = spectrum_mvc.model.getSpectrum();
            // Channel k sits at slot 2k. For an uncalibrated spectrum the energy column is empty
            // but both separators are written, so a tab line reads 5, tab, tab, 42 and the columns
            // stay aligned.
            for (int i = 0; i < spectrum.length; i += 2) {
                out.write(Integer.toString(i/2));
                out.write(sep);
                if (cal)
                    out.write(Double.toString(spectrum_mvc.spectrum_model.getPerciseChannelValue(i/2)));
                out.write(sep);
                out.write(Long.toString(spectrum[i]));
                out.newLine();
            }
            out.close();
        } catch (Exception e) {
            spectrum_mvc.dialogs.warningDialog("Error:  " + e.getMessage(), "File Write Error");
        }
    }

    /**
     * Writes one line: the title, then the separator and value only when the value is non-empty,
     * so an empty comment gives a bare Comments: line. A failed write shows a dialog and returns,
     * so a failing file can raise one dialog per line.
     */
    protected void writeTitleOut(BufferedWriter out, String title, String value, String sep) {
        try {

            out.write(title);
            if (value != null && value.length() != 0) {
                out.write(sep);
                out.write(value);
            }
            out.newLine();
        } catch (Exception e) {
            spectrum_mvc.dialogs.warningDialog("Error: " + e.getMessage(), "File Write Error");
        }
    }

    /**
     * Writes one ROI row in the header's column order: number, low and high channel, gross, net,
     * FWHM width and centroid. The width is the distance between the two FWHM edges: edges 498 and
     * 512 give 14.
     */
    protected void writeROIOut(BufferedWriter out, ROIData roi, String sep) {
        try {

            int fwhm = roi.fwhm_high - roi.fwhm_low;
            out.write(Integer.toString(roi.roi_number));
            out.write(sep);
            out.write(Integer.toString(roi.start_channel));
            out.write(sep);
            out.write(Integer.toString(roi.end_channel));
            out.write(sep);
            out.write(Long.toString(roi.gross));
            out.write(sep);
            out.write(Long.toString(roi.net));
            out.write(sep);
            out.write(Integer.toString(fwhm));
            out.write(sep);
            out.write(Integer.toString(roi.centroid));
            out.newLine();
        } catch (Exception e) {
            spectrum_mvc.dialogs.warningDialog("Error: " + e.getMessage(), "File Write Error");
        }
    }

    /**
     * Writes one channel row in the same form as the loop in separatedFile, but takes the count
     * from the first element of the model's getChannel result instead of the spectrum array.
     */
    protected void writeChannel(BufferedWriter out, int channel, String sep, boolean calibrated) {
        try {
            out.write(Integer.toString(channel));
            out.write(sep);
            if (calibrated)
                out.write(Double.toString(spectrum_mvc.spectrum_model.getPerciseChannelValue(channel)));
            out.write(sep);
            out.write(Long.toString((spectrum_mvc.model.getChannel(channel))[0]));
            out.newLine();
        } catch (Exception e) {
            spectrum_mvc.dialogs.warningDialog("Error: " + e.getMessage(), "File Write Error");
        }
    }


    /**
     * Splits an int into four bytes, least significant first, the order every binary reader here
     * reassembles: 1024 (0x400) becomes 00 04 00 00, and -1 becomes FF FF FF FF.
     */
    protected byte[] intToByteArray(int value) {
        boolean print = false;
        if (print)
            System.out.println("Value = " + value);
        byte b0, b1, b2, b3;
        b3 = (byte)(value >>> 24);
        b2 = (byte)(value >>> 16);
        b1 = (byte)(value >>> 8);
        b0 = (byte) value;
        if (print)
            System.out.println(b0 + " " + b1 + " " + b2 + " " + b3);
        byte[] b = new byte[4];
        b[0] = b0;b[1] = b1;b[2] = b2;b[3] = b3;
        return b;
    }

    /**
     * Writes a string as one length byte followed by one ISO-8859-1 byte per character, the form
     * readStringFromFile reverses. null and empty both become a lone 0 byte and read back as null.
     * Characters outside ISO-8859-1 are written as '?', which keeps the byte count equal to the
     * length. Errors are printed, not thrown, so the caller goes on to the next field.
     */
    protected void writeString(FileOutputStream file, String s) {

        byte[] b = new byte[4];
        try {

            //  The length is stored in a single byte, so longer strings are cut to 255 characters
            if (s == null || s.length() == 0)
                file.write(0);
            else {
                // For lengths under 256 the lowest byte from intToByteArray is the length itself:
                // 42 gives 0x2A.
                if (s.length() < 256)
                    b = intToByteArray(s.length());
                else {
                    b[0] = (byte) 255;
                    s = s.substring(0, 255);
                }
                file.write(b[0]);
                if (s != null || s.length() > 0) {
                    // ISO-8859-1 is named explicitly so the bytes do not depend on the platform's
                    // default charset.
                    file.write(s.getBytes("ISO-8859-1"));
                }
            }
        } catch (Exception e) {
            System.out.println("writeString failed: " + s);
            System.out.println(e.getMessage());
        }
    }

    /**
     * Writes the double's raw IEEE 754 bits least significant byte first, the order
     * constructDouble rebuilds: 1.0, with bits 0x3FF0000000000000, becomes 00 00 00 00 00 00 F0
     * 3F. A null value throws on unboxing.
     */
    protected byte[] doubleToByteArray(Double value) {
        long data = Double.doubleToRawLongBits(value);

        byte b7, b6, b5, b4, b3, b2, b1, b0;
        b7 = (byte)((data >> 56) & 0xff);
        b6 = (byte)((data >> 48) & 0xff);
        b5 = (byte)((data >> 40) & 0xff);
        b4 = (byte)((data >> 32) & 0xff);
        b3 = (byte)((data >> 24) & 0xff);
        b2 = (byte)((data >> 16) & 0xff);
        b1 = (byte)((data >> 8) & 0xff);
        b0 = (byte)((data >> 0) & 0xff);

        byte[] b = new byte[8];
        b[0] = b0;
        b[1] = b1;
        b[2] = b2;
        b[3] = b3;
        b[4] = b4;
        b[5] = b5;
        b[6] = b6;
        b[7] = b7;

        return b;
    }

    /**
     * Packs red into bits 0 to 7, green into 8 to 15 and blue into 16 to 23, dropping alpha;
     * written little-endian, the bytes come out in red, green, blue order, which readColorFromFile
     * uses directly. Color(255, 128, 0) gives 255 + 32768 = 33023.
     */
    protected int constructColorInt(Color c) {

        return (c.getRed() << 0) + (c.getGreen()<< 8) + (c.getBlue() << 16);
    }

    /**
     * Splits seconds into whole seconds and hundredths by formatting with two decimals in the US
     * locale, so the separator is always a point: 12.345 formats as 12.35 and gives 12 and 35, and
     * 7.0 gives 7 and 0. Rounding happens in the format, so 59.999 gives 60 and 0.
     */
    protected Integer [] timeSplit(Double time) {

        String[] split = String.format(java.util.Locale.US, "%.2f", time).split("\\.");
        Integer [] time_split = new Integer[2];
        time_split[0] = 0;
        time_split[1] = 0;

        // A finite value formatted this way always contains one point, so this is the branch
        // normally taken.
        if (split.length == 2) {
            time_split[0] = new Integer(split[0]);
            time_split[1] = new Integer(split[1]);
        } else if (split.length == 1) {
            if (time < 0.0)
                time_split[1] = new Integer(split[0]);
            else
                time_split[0] = new Integer(split[0]);
        }

        return time_split;
    }

    /**
     * Reads eight bytes and rebuilds the double through constructDouble, returning null as soon as
     * a read hits end of file. An IOException during the reads is ignored, and the bytes not yet
     * read stay 0.
     */
    protected Double readDoubleFromFile(FileInputStream file) {

        int[] bytes = new int[8];
        try {
            for (int i = 0; i < 8; i++) {
                bytes[i] = file.read();
                if (bytes[i] == -1) {
                    System.out.println("EOF reached");
                    return null;
                }
            }
        } catch (Exception ignore) {
        }

        return constructDouble(bytes);
    }

    /**
     * Reads size bytes, least significant first, and returns them as an Integer: size 4 for a full
     * field, size 3 for the channel counts. Returns null at end of file or when constructInt
     * cannot parse the value; a read error is ignored as in readDoubleFromFile.
     */
    protected Integer readIntFromFile(FileInputStream file, int size) {

        Integer return_int = null;
        int[] bytes = new int[size];
        try {
            for (int i = 0; i < size; i++) {
                bytes[i] = file.read();

                //  If we reach end of file, we have a problem
                if (bytes[i] == -1) {
                    System.out.println("EOF reached");
                    return null;
                }
            }
        } catch (Exception ignore) {
        }
        try {
            return_int = constructInt(bytes);
        } catch (Exception e) {
            System.out.println("Read Int From File Error: " + e.getMessage());
            return null;
        }
        return return_int;
    }

    /**
     * Reads size bytes and uses the first three as red, green and blue; the fourth, zero in files
     * written here, is ignored. End of file gives null, which callers check before applying a
     * color.
     */
    protected Color readColorFromFile(FileInputStream file, int size) {

        int[] bytes = new int[size];
        try {
            for (int i = 0; i < size; i++) {
                bytes[i] = file.read();

                //  If we reach end of file, we have a problem
                if (bytes[i] == -1) {
                    System.out.println("EOF reached");
                    return null;
                }
            }
        } catch (Exception ignore) {
        }
        return new Color(bytes[0], bytes[1], bytes[2]);
    }

    /**
     * Reads a length byte and then that many characters. A length of 0 gives null, matching what
     * writeString does for null and empty. At end of file the length read is -1, allocating the
     * array throws, and the catch also returns null, as does a string cut off partway.
     */
    protected String readStringFromFile(FileInputStream file) {
        String s = null;
        try {
            int str_size = file.read();
            if (str_size != 0) {
                int[] bytes = new int[str_size];
                for (int i = 0; i < str_size; i++) {
                    bytes[i] = file.read();
                    //  If we reach end of file, we have a problem
                    if (bytes[i] == -1) {
                        System.out.println("EOF reached");
                        return null;
                    }
                }

                //  Construct the string
                s = constructString(bytes);
            }
        } catch (Exception e) {
            // do nothing
        }
        return s;
    }

    //  Get the bytes from a byte array and turn them into a double
    protected Double constructDouble(int[] b) {

        // Builds a hex string by putting each byte in front of the ones before it, so the last
        // byte read becomes the most significant: the bytes of 1.0 give 3ff0000000000000. Each hex
        // digit is then shifted into a long, which holds all 64 bits, and the bits become the
        // double.
        String s = new String();
        for (int i = 0; i < b.length; i++) {
            String temp = Integer.toHexString(b[i]);
            // Pads single digits so every byte takes exactly two hex characters; without it bytes
            // 05 and 10 would give 105 instead of 1005.
            if (temp.length() == 1)
                temp = "0" + temp;
            s = temp + s;
        }

        long result = 0;
        for (int i = 0; i < s.length(); i++) {
            result <<= 4; // Four bits in a hex figure.
            result |= Character.digit(s.charAt(i), 16);
        }
        return Double.longBitsToDouble(result);
    }

    //  Get the bytes from a byte array and turn them into an integer
    protected Integer constructInt(int[] b) {

        // Same reversal as constructDouble, then Integer.decode parses the hex: bytes E8 03 00 00
        // give 0x000003e8, which is 1000, and the three bytes 10 27 00 give 0x002710, which is
        // 10000.
        String s = new String();
        for (int i = 0; i < b.length; i++) {
            String temp = Integer.toHexString(b[i]);
            if (temp.length() == 1)
                temp = "0" + temp;
            s = temp + s;
        }

        s = "0x" + s;
        return Integer.decode(s);

    }

    //  Convert the byte array to a string
    protected String constructString(int[] b) {
        // Turns each byte value into the char with the same code, which is exactly ISO-8859-1
        // decoding, the encoding writeString uses.
        String s = new String();
        for (int i = 0; i < b.length; i++) {
            s = s + new Character((char)b[i]).toString();
        }
        return s;
    }

    /**
     * Appends a device line to the usage file by reading all existing lines first and then
     * rewriting them followed by the new one; the read must come first because FileWriter empties
     * the file when it opens it. The new line gets no trailing newline, and the next rewrite adds
     * one after it. A failure is only printed.
     */
    public void addInstrumentToUsageFile(String device) {

        File usage            = getUsageFile();
        String[] file_devices = devicesInUse(usage);

        try {

            //  Open the file for writing.  This will remove what is there
            BufferedWriter out   = new BufferedWriter(new FileWriter(usage));

            //  Restore all of the content of the file
            if (file_devices != null) {
                for (int i = 0; i < file_devices.length; i++) {
                    out.write(file_devices[i]);
                    out.newLine();
                }
            }

            //  Add the new device info
            out.write(device);
            out.close();

        } catch (Exception e) {
            System.out.println("Write to Usage Failed: " + e);
        }
    }

    /**
     * Returns the usage file's path, in the fixed development directory under dev_mode and
     * relative to the working directory in lib otherwise; the file itself may not exist.
     */
    protected File getUsageFile() {
        File usage;
        if (Main.dev_mode)
            usage = new File("C:/stdev/Pat/MCAX/usage.usf");
        else
            usage = new File("lib/usage.usf");

        return usage;
    }

    /**
     * Returns the lines of f, or null when f does not exist. Lines are joined with ';' and split
     * again, so a line containing ';' becomes several entries and blank lines at the end are
     * dropped by split, while an existing empty file gives one empty entry. Read errors are
     * ignored and whatever was read so far is returned.
     */
    protected String [] devicesInUse(File f) {
        String file_info = new String();
        if (f.exists()) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                String s;
                do {
                    s = in.readLine();
                    if (s != null)
                        file_info = file_info.concat(s + ";");
                } while (s != null);
                in.close();
            } catch (Exception e) {
                //  Do Nothing
            }
            return file_info.split(";");
        } else
            return null;
    }

    /**
     * Returns the usage file's lines after pruning those whose process has gone. The third
     * space-separated word of each line is taken as a process id; when UCS30Comm.isPIDInUse
     * reports it is not running, that line is removed from the file and, after the pass, the list
     * is read again through a recursive call. Lines without an integer third word are kept and
     * only logged, and the result is null when the file does not exist.
     */
    public String [] getDevicesInUse() {

        String[] s= devicesInUse(getUsageFile());
        boolean run_again = false;
        if (s != null) {
            //  Check that the PID in use by each device still exists
            for (int i = 0; i < s.length; i++) {

                //  Grab the PID number, which is the third word in each line
                String[] split = s[i].split(" ");
                // For a line A B 4120 C, split[2] is 4120; a line with fewer than three words, or
                // a non-number there, throws into the catch and is kept.
                try {
                    //  Test that the PID is in use, and if if is not, then delete from the file
                    Integer pid = new Integer(split[2]);
                    if (!UCS30Comm.isPIDInUse(pid)) {
                        // The loop keeps iterating over the snapshot s, so removing lines from the
                        // file does not disturb it.
                        removeInstrumentFromUsageFile(s[i]);
                        run_again = true;
                    }
                } catch (Exception e) {
                    //  If a non-Integer was read then skip it, since the file is improperly formated
                    System.out.println("Hm...");
                }
            }
        }

        //  If a PID was not in use and those lines were deleted, then get the list again
        if (run_again)
            s = getDevicesInUse();
        return s;
    }

    /**
     * Removes every line exactly equal to device from the usage file by deleting the file and
     * rewriting the other lines; when no line is left the file is deleted again, so an emptied
     * usage file is removed. Returns at once when the file is missing, and write failures are
     * ignored.
     */
    public void removeInstrumentFromUsageFile(String device) {

        File usage            = getUsageFile();
        boolean delete        = true;
        String[] file_devices = devicesInUse(usage);
        if (file_devices == null)
            return;

        //  Restore all of the content of the file
        usage.delete();
        try {
            // FileWriter creates the file again, so the createNewFile call below finds it present
            // and does nothing.
            BufferedWriter out   = new BufferedWriter(new FileWriter(usage));

            if (file_devices.length != 0)
                usage.createNewFile();

            for (int i = 0; i < file_devices.length; i++) {
                // An exact string match, so one call also removes duplicates of the same line.
                if (!file_devices[i].equals(device)) {
                    delete = false;
                    out.write(file_devices[i]);
                    out.newLine();
                }
            }
            out.close();
            if (delete)
                usage.delete();
        } catch (Exception e) {
            //  Do Nothing
        }

    }

    /**
     * Removes every usage line that starts with device, deleting the file first and rewriting the
     * rest; a missing file stays missing, and a file left with no lines is deleted. For a device
     * string beginning with *UCS30 the star is dropped and only the first and last words are kept
     * before matching: *UCS30 A B C becomes UCS30 C.
     */
    public void removeAllInstancesOfDevice(String device) {

        File usage = getUsageFile();

        //  Save all of the contents
        String[] file_devices = devicesInUse(usage);
        //  Delete the current file
        usage.delete();

        //  If there is nothing currently in the use file then no need to create it again
        if (file_devices == null)
            return;

        //  We need to check for one special case
        boolean delete1 = true;
        if (device.startsWith("*UCS30")) {
            // Strip away the marker
            device  = device.substring(1);

            //  Split the device term into its parts
            String[] split = device.split(" ");
            //  Strip out the interface that was being used
            device = split[0] + " " + split[split.length - 1];
        }

        try {

            BufferedWriter out = new BufferedWriter(new FileWriter(usage));
            if (file_devices.length == 0)
                return;
            //  Create a new file
            usage.createNewFile();

            //  Restore all of the content of the file excluding what we want to remove
            for (int i = 0; i < file_devices.length; i++) {
                // A prefix match, so a shorter device string removes every line that begins with
                // it.
                if (!file_devices[i].startsWith(device)) {
                    out.write(file_devices[i]);
                    out.newLine();
                    delete1 = false;
                }
            }

            //  Close the file and delete it if nothing was left
            out.close();
            if (delete1)
                usage.delete();
        } catch (Exception e) {
            //  Do Nothing
        }
    }

    /**
     * Saves the live settings as a setup file named from the device string and serial number, so
     * device string D with serial 17 gives D_17.sup. When os.name starts with Mac the file goes in
     * the working directory; otherwise it goes in an MCA Setup Files folder under the
     * FileSystemView default directory, created when missing. An existing file is deleted and
     * recreated before saveSetup writes it, and a failed folder creation shows a dialog and saves
     * nothing.
     */
    public void writeConfigFile() {
        //  Make file name with serial number and type
        int sn      = spectrum_mvc.actions.getSerialNumber();
        String device = spectrum_mvc.actions.getDeviceString() + "_" + sn + ".sup";

        File config_file;
        if (System.getProperty("os.name").startsWith("Mac")) {
            config_file = new File(device);
        } else {
            //  Create save directory if necessary
            String save_directory = new File(FileSystemView.getFileSystemView().getDefaultDirectory(), "MCA Setup Files").toString();
            try {
                File f = new File(save_directory);
                if (!f.exists()) {
                    if (!f.mkdirs()) {
                        spectrum_mvc.dialogs.warningDialog("Unable to create directory\n" + save_directory, "Save Configuration Error");
                        return;
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            config_file = new File(save_directory, device);
        }

        try {
            //  If it exists then delete it
            if (config_file.exists())
                config_file.delete();

            //  And make a new one
            config_file.createNewFile();

            //  Do the save
            saveSetup(config_file);
        } catch (Exception ignore) {
            //  do nothing
        }
    }

    /**
     * Looks for the setup file writeConfigFile would write for this device and serial, using the
     * same folder rule, and applies it with openSetupFile. Returns true whenever the file exists,
     * even if applying it failed, because openSetupFile catches its own exceptions; false means no
     * file was found.
     */
    public boolean loadConfigFile() {
        //  Make file name with serial number and type
        int sn      = spectrum_mvc.actions.getSerialNumber();
        String device = spectrum_mvc.actions.getDeviceString() + "_" + sn + ".sup";

        File config_file;
        if (System.getProperty("os.name").startsWith("Mac")) {
            config_file = new File(device);
        } else {
            String read_directory = new File(FileSystemView.getFileSystemView().getDefaultDirectory(), "MCA Setup Files").toString();

            config_file = new File(read_directory, device);
            System.out.println(config_file.getAbsolutePath());
        }

        //  If it exists then load it
        if (config_file.exists()) {
            openSetupFile(config_file);
            return true;
        } else
            return false;
    }

    /**
     * Prints two labelled lines, the high pair and then the low pair, each value in the order
     * passed; PrintStream reports no I/O errors by exception, so the catch sees only runtime
     * failures.
     */
    public void writeHelperFile(PrintStream ps, double high_temp, double high_cent, double low_temp, double low_cent) {
        try {
            ps.println("High Point: " + high_temp + "  " + high_cent);
            ps.println("Low Point:  " + low_temp + "  " + low_cent);
        } catch (Exception e) {
            //  Do nothing
        }
    }

    /**
     * Appends one tab-separated row to ps: a leading tab, the caller's info text, the temperature
     * from calculateTemp with one decimal, the centroid of ROI 1 with one decimal, the value from
     * getCS137Peak, and the device's fine voltage value. The same row without the fine voltage is
     * echoed to the console with commas.
     */
    public void writeHelperFile(PrintStream ps, String info) {

        double centroid = 0;
        String sep = "\t";
        ROIData r;

        //  Calculate the temperature
        double t = spectrum_mvc.actions.calculateTemp(true);
        String temp = spectrum_mvc.actions.trimDouble(t, 1);

        //  Find the centroid of the first ROI, if there is one
        r = spectrum_mvc.actions.getROIData(1);
        // getROIData(1) is the first numbered ROI; with none defined the centroid stays 0.
        if (r != null)
            centroid = r.centroid;
        String cent_string = spectrum_mvc.actions.trimDouble(centroid, 1);

        //  Measure the Cs-137 Peak
        int cs137_peak = spectrum_mvc.actions.getCS137Peak();
        String cs137 = new String(Integer.toString(cs137_peak));

        int fine = spectrum_mvc.actions.mca_control.getFineVoltageValue();
        String fine_volt = new String(Integer.toString(fine));

        try {
            // The row starts with a separator, so its first column is empty and info lands in the
            // second.
            ps.print(sep); ps.print(info); ps.print(sep); ps.print(temp); ps.print(sep); ps.print(cent_string); ps.print(sep); ps.print(cs137);
            ps.print(sep); ps.print(fine_volt);
            ps.println();
            System.out.println (info + "," + temp + "," + cent_string + "," + cs137);
        } catch (Exception e) {
            System.out.println ("DOH! " + e.getMessage());
        }
    }

}
