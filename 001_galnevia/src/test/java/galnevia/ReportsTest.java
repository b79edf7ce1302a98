package galnevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

// reports (print previews), multiple runs and Help > About on the simulated UCS-30
public class ReportsTest
{
	static SpectrumMVC mvc;

	// a window on the simulated UCS-30, opened as in LibFilesTest
	@BeforeClass
	public static void open()
	{
		LibFilesTest.open();
		mvc = LibFilesTest.mvc;
	}

	// the showing dialog with this title, or null
	static Dialog dialog(String title)
	{
		for(Window w : Window.getWindows())
			if(w.isShowing() && w instanceof Dialog && ((Dialog)w).getTitle().equals(title))
				return (Dialog)w;
		return null;
	}

	// closes the modal message dialog with this title once it shows, keeping its message
	static Timer closeWhenShown(final String title, final String[] message)
	{
		return MultiDeviceTest.answer(title, d -> {
			// A lambda cannot assign a local, so the message goes into the caller's array, which
			// is read after the timer stops.
			message[0] = String.valueOf(LibFilesTest.find(d, JOptionPane.class).getMessage());
			d.dispose();
		});
	}

	// the pages of the print preview a Display menu item shows, each checked to hold print; the preview closed
	static int previewPages(SpectrumMVC mvc, String item) throws Exception
	{
		LibFilesTest.click(LibFilesTest.menuItem(mvc.gui.menu.mca_menu_bar, "Display", item));
		Dialog d = dialog("Print Preview");
		JPanel pages = (JPanel)LibFilesTest.find(d, JScrollPane.class).getViewport().getView();
		// The page pitch is 90% of the default paper height: 792 points gives int(712.8) = 712.
		int height = (int)((int)new Paper().getHeight() * 0.9);
		// Whole pages only: a remainder shorter than one page is not counted.
		int n = pages.getPreferredSize().height / height;
		// An unshown panel may have no size, so give it its preferred size before painting.
		pages.setSize(pages.getPreferredSize());
		int[] rgb = LibFilesTest.paint(pages);
		for(int page = 0; page < n; page++)
			assertTrue(item + " page " + page, ink(rgb, page * height * pages.getWidth(), (page + 1) * height * pages.getWidth()));
		d.dispose();
		return n;
	}

	// some print among these pixels: a near black one, each colour under 64, as the smoothed page scale and the font leave it
	static boolean ink(int[] rgb, int from, int to)
	{
		for(int i = from; i < to; i++)
			if((rgb[i] & 0xc0c0c0) == 0)
				return true;
		return false;
	}

	// Display > Peak Report previews the one page report; Data Report adds the counts, 500 channels a page
	@Test(timeout = 30000)
	public void reportPreviews() throws Exception
	{
		assertEquals(1, previewPages(mvc, "Peak Report"));
		// The spectrum holds two entries a channel, so channels = length / 2, plus one page. For
		// example, 1024 channels give 1 + (1024 + 499) / 500 = 4.
		assertEquals(1 + (mvc.model.getSpectrum().length / 2 + 499) / 500, previewPages(mvc, "Data Report"));
		assertEquals(1 + 1, previewPages(FilesTest.open(FilesTest.CHECK), "Data Report"));	// 256 channels
	}

	// a data page printed in landscape (File > Print Setup) lands on the page, under the printing system's rotation and clip
	@Test
	public void landscapeDataPageOnPaper() throws Exception
	{
		PageFormat pf = new PageFormat();	// 1 inch margins
		pf.setOrientation(PageFormat.LANDSCAPE);
		BufferedImage paper = new BufferedImage((int)new Paper().getWidth(), (int)new Paper().getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = paper.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, paper.getWidth(), paper.getHeight());
		// The page matrix rotates for landscape, as the printing system does before it calls
		// print.
		g.setTransform(new AffineTransform(pf.getMatrix()));
		g.clip(new Rectangle2D.Double(pf.getImageableX(), pf.getImageableY(), pf.getImageableWidth(), pf.getImageableHeight()));
		PrintSpectrumControl control = mvc.actions.print_spectrum_control;
		control.data_report = true;
		// Index 1 is the first page after the report's first page, so a data page.
		assertEquals(Printable.PAGE_EXISTS, control.print(g, pf, 1));
		// The flag lives on the shared window's control, so reset it for the other tests.
		control.data_report = false;
		assertTrue(ink(paper.getRGB(0, 0, paper.getWidth(), paper.getHeight(), null, 0, paper.getWidth()), 0, paper.getWidth() * paper.getHeight()));
	}

	// Setup Multiple Runs, started once a directory is chosen: two live time runs, each saved as a spectrum file,
	// the dialog counting them from 1; the run after them is open-ended again
	@Test(timeout = 30000)
	public void multipleRuns() throws Exception
	{
		mvc.actions.setHighVoltage(1000);
		mvc.actions.toggleHighVoltage(true);
		File dir = new File("target/multi_run");
		dir.mkdirs();
		// Clear leftovers so the files read below come from this run.
		for(File f : dir.listFiles())
			f.delete();
		final MultiRunSetupDialog setup = new MultiRunSetupDialog(mvc);
		setup.run_time.setText("1");
		setup.time_type.setSelectedIndex(MultiRunSetupDialog.LIVE_TIME);
		setup.wait_time.setText("1");
		setup.runs.setText("2");
		setup.file_name.setText("run");
		Runnable start = new Runnable() { public void run() { setup.processStart(); } };
		SwingUtilities.invokeAndWait(start);
		// No directory has been chosen yet, so the start is refused and no thread is made.
		assertNull(mvc.model.getMultiRunThread());

		setup.directory_field.setText(dir.getPath());	// as the directory chooser sets it
		setup.directory_set = true;
		String[] message = new String[1];
		Timer closer = closeWhenShown("Multi-Run Finished", message);
		SwingUtilities.invokeAndWait(start);
		JLabel count = mvc.dialogs.multi_run_dialog.run_count_label;
		// The dialog shows 0 until the first run begins.
		while(count.getText().endsWith(" 0 of 2"))
			Thread.sleep(10);
		assertEquals("Run Number:  1 of 2", count.getText());
		// Join before reading the presets and the message, which are set once the runs end.
		mvc.model.getMultiRunThread().join();
		// Both presets back to 0 means the run after the multiple runs has no preset.
		assertEquals(0, mvc.actions.getPresetLiveTime() + mvc.actions.getPresetRealTime());
		closer.stop();
		assertEquals("Multi-Run Finished\n Files are saved as run_#.spu\n at " + dir.getPath(), message[0]);
		for(int n = 1; n <= 2; n++)
		{
			SpectrumMVC run = FilesTest.open(new File(dir, "run_" + n + ".spu").getPath());
			// Each run was set to 1 s of live time.
			assertEquals(1.0, run.spectrum_model.getSavedElapsedLiveTime(), 1e-9);
			long counts = 0;
			for(long c : run.model.getSpectrum())
				counts += c;
			assertTrue(counts > 0);
		}
	}

	// Help > About gives the version and the device of the window
	@Test(timeout = 30000)
	public void aboutNamesDevice() throws Exception
	{
		String[] message = new String[1];
		Timer closer = closeWhenShown("About the Software", message);
		LibFilesTest.click(LibFilesTest.menuItem(mvc.gui.menu.mca_menu_bar, "Help", "About"));
		closer.stop();
		assertTrue(message[0], message[0].contains("version 1.1.07"));
		assertTrue(message[0], message[0].contains("Device: UCS30 30117"));
	}
}
