/*
 * Checks that saving a spectrum as CSV, and saving then loading a setup, round-trip the settings
 * and ROIs of the simulated device window that LibFilesTest opens. The answer helper swaps in a
 * FileControl whose chooser always returns one fixed file, so each File menu action reads or
 * writes it; menu clicks a File menu item by its text.
 */
package galnevia;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class SaveSetupTest
{
	// the file chooser answered with f
	static void answer(SpectrumMVC mvc, final File f)
	{
		// Deleted first, so the lines read below can only come from this save.
		f.delete();
		mvc.actions.file_control = new FileControl(mvc) {
			public File getFileType(String[] description, String[] extension, boolean save) { return f; }
		};
	}

	static void menu(SpectrumMVC mvc, String item) throws Exception
	{
		LibFilesTest.click(LibFilesTest.menuItem(mvc.gui.menu.mca_menu_bar, "File", item));
	}

	// File > Save... as .csv, File > Save Setup, then File > Load Setup puts the settings and ROIs back
	@Test(timeout = 30000)
	public void saveAndLoadSetup() throws Exception
	{
		LibFilesTest.open();
		SpectrumMVC mvc = LibFilesTest.mvc;
		mvc.actions.clearCalibration();
		mvc.actions.clearAllROI();
		mvc.actions.setNextROI(200, 220, false);
		mvc.actions.setPresetLiveTime(7);
		mvc.actions.setHighVoltage(900);

		File csv = new File("target/setup_test.csv");
		answer(mvc, csv);
		menu(mvc, "Save...");
		List<String> lines = Files.readAllLines(csv.toPath(), Charset.defaultCharset());
		assertEquals("High Voltage:,900", lines.get(6));
		// The ROI row sits two lines under its header, and its first nine characters hold ROI
		// number 1 with low 200 and high 220.
		assertEquals("1,200,220", lines.get(lines.indexOf("ROI:,Low,High,Gross,Net,FWHM,Centroid") + 2).substring(0, 9));
		int channels = mvc.actions.getConversionGain();
		assertEquals("Channel,Energy,Counts", lines.get(lines.size() - channels - 1));
		// Channel n's counts sit at index 2n of the spectrum, so with 1024 channels the last line
		// is 1023, an empty energy (calibration cleared) and spectrum[2046].
		assertEquals((channels - 1) + ",," + mvc.model.getSpectrum()[2 * channels - 2], lines.get(lines.size() - 1));

		File sup = new File("target/setup_test.sup");
		answer(mvc, sup);
		menu(mvc, "Save Setup");
		// Changed after Save Setup, so Load Setup must put back 7, 900 and the one ROI, leaving
		// ROI 2 unset as (-1, -1).
		mvc.actions.setNextROI(400, 420, false);
		mvc.actions.setPresetLiveTime(3);
		mvc.actions.setHighVoltage(500);
		menu(mvc, "Load Setup");
		assertEquals(7, mvc.actions.getPresetLiveTime());
		assertEquals(900, mvc.actions.getHighVoltage());
		assertEquals(new Point(200, 220), mvc.actions.getROIRange(1));
		assertEquals(new Point(-1, -1), mvc.actions.getROIRange(2));
	}
}
