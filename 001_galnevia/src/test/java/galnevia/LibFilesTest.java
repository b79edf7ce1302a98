package galnevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.help.JHelp;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

// the files the program reads from lib/: isotope library, help set; a spectrum file opened
public class LibFilesTest
{
	/**
	 * one window shared by every test of this class
	 */
	static SpectrumMVC mvc;

	// a window on the simulated UCS-30, opened as the multi-device window opens one
	@BeforeClass
	public static void open()
	{
		System.setProperty("ucs.sim.devices", "ucs30");
		mvc = new SpectrumMVC("UCS30 30117", null);
	}

	// the window loads lib/isotopes.itm and lists its isotopes in Display > Isotope Match
	@Test
	public void windowLoadsIsotopeLibrary()
	{
		String[] names = {"Cs-137", "Co-60", "Na-22", "Ba-133", "Am-241", "Co-57", "Mn-54", "K-40"};
		IsotopeData[] iso = mvc.model.getIsotopeLibrary();
		assertEquals(names.length, iso.length);
		for(int i = 0; i < names.length; i++)
			assertEquals(names[i], mvc.gui.menu.isotopes_from_library[i].getText());
		assertEquals(661.657, iso[0].getEnergyOfPeak(0), 1e-9);
		assertEquals("85.1", iso[0].getAbundanceOfPeak(0));
		assertEquals("isotopes.itm", mvc.spectrum_model.getCurrentIsotopeLibrary());
	}

	// Help > Help Files shows the JavaHelp viewer on the page in lib/MCA_Help.jar
	@Test
	public void helpFilesShowsViewer() throws Exception
	{
		click(menuItem(mvc.gui.menu.mca_menu_bar, "Help", "Help Files"));
		JHelp help = null;
		// up to 100 tries of 100 ms, 10 s, for the viewer to show
		for(int i = 0; i < 100 && help == null; i++)
		{
			Thread.sleep(100);
			for(Window w : Window.getWindows())
				if(w.isShowing() && help == null)
					help = find(w, JHelp.class);
		}
		assertNotNull(help);
		assertTrue(help.getContentViewer().getCurrentURL().toString().endsWith("mca.html"));
		// the viewer window is disposed so it does not stay open for later tests
		SwingUtilities.getWindowAncestor(help).dispose();
	}

	// File > Open of a .spu shows that spectrum in a new window, where the isotope markers paint
	@Test
	public void fileOpenShowsSpectrum() throws Exception
	{
		// a spectrum with a peak at channel 662, saved by the program
		long[] spectrum = new long[2048];
		// a peak at channel 662 over a floor of 10; 2σ² = 200 gives σ = 10, so channel 662 holds
		// 1010 and channel 672 about 616
		for(int i = 0; i < 1024; i++)
			spectrum[2 * i] = 10 + (long)(1000 * Math.exp(-(i - 662) * (i - 662) / 200.0));
		// 1024 channels, matching the 2048 slots of the array
		mvc.model.setCurrentConversionGain(1024);
		mvc.model.setSpectrum(spectrum);
		final File spu = new File("target/open_test.spu");
		spu.delete();
		mvc.actions.file_control.saveSpectrum(spu);
		assertTrue(spu.exists());

		// File > Open, the file chooser answered with that file
		mvc.actions.file_control = new FileControl(mvc) {
			public File getFileType(String[] description, String[] extension, boolean save) { return spu; }
		};
		click(menuItem(mvc.gui.menu.mca_menu_bar, "File", "Open..."));
		MCAGui gui = (MCAGui)MainTest.shown(spu.getName());
		assertNotNull(gui);
		long[] shown = gui.spectrum_mvc.model.getSpectrum();
		// only the count slots are compared
		for(int i = 0; i < 2048; i += 2)
			assertEquals(spectrum[i], shown[i]);

		// it paints, and ticking Cs-137 in its isotope menu adds the marker
		int[] plain = paint(gui.mca_panel);
		// item 0 is Cs-137, the first isotope in the library
		click(gui.menu.isotopes_from_library[0]);
		assertTrue(gui.spectrum_mvc.model.isDisplayingIsotopes());
		assertFalse(Arrays.equals(plain, paint(gui.mca_panel)));
	}

	/**
	 * searches only the direct items of the named top menu; null if none matches
	 */
	static JMenuItem menuItem(JMenuBar bar, String menu, String item)
	{
		for(MenuElement m : bar.getSubElements())
			if(((JMenu)m).getText().equals(menu))
				for(Component c : ((JMenu)m).getMenuComponents())
					if(c instanceof JMenuItem && ((JMenuItem)c).getText().equals(item))
						return (JMenuItem)c;
		return null;
	}

	static void click(final JMenuItem item) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			// 0 ms pressed, so the click is not held
			public void run() { item.doClick(0); }
		});
	}

	static int[] paint(final Component c) throws Exception
	{
		// the component must already have a size: an image of width or height 0 throws
		final BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Graphics g = image.getGraphics();
				c.paint(g);
				g.dispose();
			}
		});
		// one RGB int per pixel, row by row
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	static <T> T find(Component c, Class<T> type)
	{
		// null when nothing matches, as casting null gives null
		return type.cast(find(c, type::isInstance));
	}

	// the first component in c, c included, that passes the test
	static Component find(Component c, Predicate<Component> test)
	{
		// pre-order: a container is tested before its children
		if(test.test(c))
			return c;
		if(c instanceof Container)
			for(Component child : ((Container)c).getComponents())
			{
				Component found = find(child, test);
				if(found != null)
					return found;
			}
		return null;
	}
}
