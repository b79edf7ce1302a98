package galnevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;

import org.junit.Test;

/**
 * saved spectrum files, the tab separated export, printing and the device setup file
 */
public class FilesTest
{
	// check.spu: 256 channels, ROIs 40-60 and 61-70, live 12.50 s, real 13.07 s, labels in ISO-8859-1
	static final String CHECK = "src/test/resources/check.spu";

	// opens a spectrum file the way galnevia.Main does
	static SpectrumMVC open(String spu)
	{
		// no multi-device model: a file view with no device behind it
		SpectrumMVC mvc = new SpectrumMVC((MultiDeviceMVC) null);
		mvc.actions.openSpectrum(1, spu);
		return mvc;
	}

	/**
	 * the file is deleted first, so a file left from an earlier run cannot pass for a saved one
	 */
	static SpectrumMVC saveAndReopen(SpectrumMVC mvc, String name) throws Exception
	{
		File f = new File("target", name);
		f.delete();
		mvc.actions.file_control.saveSpectrum(f);
		return open(f.getPath());
	}

	/**
	 * the labels hold non-ASCII characters, so a wrong charset on save or open fails here
	 */
	static void assertKept(SpectrumMVC mvc)
	{
		assertEquals(new Point(40, 60), mvc.actions.getROIRange(1));
		assertEquals(new Point(61, 70), mvc.actions.getROIRange(2));
		assertEquals(12.5, mvc.spectrum_model.getSavedElapsedLiveTime(), 1e-9);
		assertEquals(13.07, mvc.spectrum_model.getSavedElapsedRealTime(), 1e-9);
		assertEquals("\u00b5-metal shield", mvc.model.getSpectrumDescription());
		assertEquals("Ren\u00e9", mvc.model.getStudentID());
		assertEquals("NaI(Tl)", mvc.model.getDetector());
	}

	// a spectrum saved and opened again keeps its ROIs, times and labels, uncalibrated and calibrated
	@Test
	public void spuSavedAndReopened() throws Exception
	{
		SpectrumMVC mvc = open(CHECK);
		assertKept(mvc);
		mvc = saveAndReopen(mvc, "plain.spu");
		assertKept(mvc);
		// state 0: not calibrated
		assertEquals(0, mvc.spectrum_model.getCalibrationState());

		// two points, channel 50 at 32 keV and channel 150 at 662 keV
		mvc.model.setDoubleCalPoint(1, 50, 32.0);
		mvc.model.setDoubleCalPoint(2, 150, 662.0);
		mvc.actions.calibrateSpectrumDouble();
		mvc.model.setCalibrationUnitType("keV");
		mvc = saveAndReopen(mvc, "calibrated.spu");
		assertKept(mvc);
		// state 2: calibrated from two points
		assertEquals(2, mvc.spectrum_model.getCalibrationState());
		assertEquals(662.0, mvc.spectrum_model.getPerciseChannelValue(150), 1e-9);
		assertEquals(32.0, mvc.spectrum_model.getPerciseChannelValue(50), 1e-9);
		assertEquals("keV", mvc.spectrum_model.getCalibrationUnits());
	}

	// clearing an ROI leaves the ROI that starts right after it, and undo puts it back whole
	@Test
	public void clearROIKeepsNextROI() throws Exception
	{
		SpectrumMVC mvc = open(CHECK);
		mvc.actions.clearROI(1, true);
		// (-1, -1) marks an ROI with no range
		assertEquals(new Point(-1, -1), mvc.actions.getROIRange(1));
		assertEquals(new Point(61, 70), mvc.actions.getROIRange(2));
		mvc.actions.undoCommand();
		assertEquals(new Point(40, 60), mvc.actions.getROIRange(1));
		assertEquals(new Point(61, 70), mvc.actions.getROIRange(2));
	}

	// an uncalibrated tab separated export, line by line
	@Test
	public void tsvExport() throws Exception
	{
		SpectrumMVC mvc = open(CHECK);
		File f = new File("target", "check.tsv");
		mvc.actions.file_control.separatedFile(FileControl.TAB_SEPARATED, f);
		List<String> lines = Files.readAllLines(f.toPath(), Charset.defaultCharset());
		String[] head = { "Spectrum Name:\tCs-137 check", "Description:\t\u00b5-metal shield", "Student ID:\tRen\u00e9",
			"Detector Used:\tNaI(Tl)", "Comments:", "Acquisition Mode:\tPHA Pre-Amp", "High Voltage:\t700",
			"Conversion Gain:\t256", "Coarse Gain:\t4", "Fine Gain:\t1.58", "Upper Discriminator:\t64",
			"Lower Discriminator:\t3", "Calibration Coefficients:", "Elapsed Real Time:\t13.07", "Elapsed Live Time:\t12.5",
			"Start Time:\t06/26/2012 10:00:00", "End Time:\t06/26/2012 10:00:13", "ROIs:",
			"ROI:\tLow\tHigh\tGross\tNet\tFWHM\tCentroid", "", "1\t40\t60\t3244\t2824\t8\t50", "2\t61\t70\t200\t0\t0\t65", "",
			"Channel Data:", "Channel\tEnergy\tCounts" };
		long[] spectrum = mvc.model.getSpectrum();
		// one line per channel after the header, 256 for check.spu
		assertEquals(head.length + 256, lines.size());
		for(int i = 0; i < head.length; i++)
			assertEquals(new String(head[i].getBytes()), lines.get(i)); // text export: in the platform charset
		for(int i = 0; i < 256; i++)
			assertEquals(i + "\t\t" + spectrum[2 * i], lines.get(head.length + i));
	}

	// a PostScript print lays the page out in points as the print preview does
	@Test
	public void printMatchesPreview() throws Exception
	{
		final PrintSpectrumControl control = open(CHECK).actions.print_spectrum_control;
		// the device transform before and the page transform after, for the preview and the print
		final AffineTransform[] seen = new AffineTransform[4];
		// wraps the real print and keeps the transforms of page 0 only: slots 0 and 1 for the
		// preview, 2 and 3 for the print
		Printable probe = (g, pf, n) -> {
			int k = control.print_preview ? 0 : 2;
			AffineTransform device = ((Graphics2D) g).getTransform();
			int r = control.print(g, pf, n);
			if(n == 0)
			{
				seen[k] = device;
				seen[k + 1] = ((Graphics2D) g).getTransform();
			}
			return r;
		};
		PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
		Paper paper = new Paper();
		// 36 pt, half an inch, on each side of the default paper; for 612 x 792 pt letter that
		// leaves 540 x 720 pt
		paper.setImageableArea(36, 36, paper.getWidth() - 72, paper.getHeight() - 72);
		pf.setPaper(paper);

		control.print_preview = true;
		// an image of the letter page in points, so the preview's device transform is the identity
		probe.print(new BufferedImage(612, 792, BufferedImage.TYPE_INT_ARGB).getGraphics(), pf, 0);
		control.print_preview = false;

		PrinterJob job = PrinterJob.getPrinterJob();
		ByteArrayOutputStream ps = new ByteArrayOutputStream();
		job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
			DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(ps));
		job.setPrintable(probe, pf);
		job.print();
		assertTrue(ps.size() > 0);
		double[][] m = new double[2][6];
		for(int k = 0; k < 2; k++)
		{
			// removes the device transform, so the printer's own scaling drops out and only the
			// page layout is compared
			seen[2 * k + 1].preConcatenate(seen[2 * k].createInverse());
			seen[2 * k + 1].getMatrix(m[k]);
		}
		assertArrayEquals(m[0], m[1], 1e-9);
	}

	// the UCS-30's setup file is written under user.home at exit and read back when the device opens next
	@Test
	public void setupFileWrittenAtExitReadAtOpen() throws Exception
	{
		System.setProperty("ucs.sim.devices", "ucs30");
		// deleted first, so its existence after exit proves this exit wrote it
		File sup = new File(new File(System.getProperty("user.home"), "MCA Setup Files"), "UCS30_30117.sup");
		sup.delete();
		open(CHECK);	// a window stays open, so closing the device window does not end the program
		SpectrumMVC mvc = new SpectrumMVC("UCS30 30117", null);
		mvc.model.setSpectrumName("Setup \u00e9");
		mvc.model.setDoubleCalPoint(1, 100, 32.0);
		mvc.model.setDoubleCalPoint(2, 700, 662.0);
		mvc.actions.calibrateSpectrumDouble();
		mvc.actions.setROIAmp(4.0);
		mvc.actions.exitApplication();
		assertTrue(sup.exists());

		mvc = new SpectrumMVC("UCS30 30117", null);
		assertEquals("Setup \u00e9", mvc.model.getSpectrumName());
		assertEquals(662.0, mvc.spectrum_model.getPerciseChannelValue(700), 1e-9);
		assertEquals(4.0, mvc.actions.getROIAmpConverted(), 0.05);	// the device value is put back as saved
		mvc.actions.exitApplication();
	}
}
