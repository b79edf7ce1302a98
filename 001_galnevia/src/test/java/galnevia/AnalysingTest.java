package galnevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

// ROIs and the bottom bar, energy calibration and Auto Calibrate, the display, isotopes, smoothing and background strip:
// on FilesTest's check.spu (ROIs 40-60 and 61-70, a peak of 120 counts at channel 150 on 20 a channel) and the
// simulated UCS-30 with its Cs-137 source
public class AnalysingTest
{
	static SpectrumMVC ucs30;

	@BeforeClass
	public static void open()
	{
		// Only LibFilesTest's UCS-30 is used here, and it is shared with the other test classes.
		LibFilesTest.open();	// the UCS-30 alone
		ucs30 = LibFilesTest.mvc;
	}

	// presses the mouse on the spectrum at one channel below its counts, drags it to another and releases it there
	static void mouse(final MCAPanel panel, final int from, final int to) throws Exception
	{
		// Waits until the window has a width; before that no pixel maps to a channel.
		while(panel.getWidth() == 0)
			Thread.sleep(50);	// the window is shown
		LibFilesTest.paint(panel);	// lays out the axes
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Pixels per channel across the plotted span; for example a span of 1024 pixels
				// over 512 channels gives 2.
				double pixels = (panel.y_end - panel.y_start) / (double)panel.draw_range;
				// Equal ends give a click (press and release); otherwise the mouse is pressed,
				// dragged and released.
				for(int id : from == to ? new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }
						: new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED })
					panel.dispatchEvent(new MouseEvent(panel, id, 0, InputEvent.BUTTON1_DOWN_MASK, panel.y_start
						+ (int)(((id == MouseEvent.MOUSE_PRESSED ? from : to) - panel.start_channel + 0.5) * pixels),
						panel.x_level - 3, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	static void key(SpectrumMVC mvc, int modifiers, int code)
	{
		mvc.actions.processKeyPress(new KeyEvent(mvc.gui, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	// the bottom bar's ROI part: range, gross, net, centroid, FWHM
	static String[] roiBar(SpectrumMVC mvc)
	{
		BottomInfoPanel bar = mvc.gui.bottom_info;
		return new String[] { bar.range_value.getText(), bar.gross_value.getText(), bar.net_value.getText(),
			bar.centroid_value.getText(), bar.fwhm_value.getText() };
	}

	// an ROI dragged across the peak at 150, then a click in it: the bottom bar shows the channel, the ROI's
	// range, gross and net counts (1666 less 31 channels of 20), centroid and FWHM; the popup menu's Clear ROI removes it,
	// its Undo brings it back; an ROI dragged past the left edge of the plot starts at channel 0
	@Test(timeout = 30000)
	public void draggedROIInBottomBar() throws Exception
	{
		SpectrumMVC mvc = FilesTest.open(FilesTest.CHECK);
		mouse(mvc.gui.mca_panel, 135, 165);
		// The file already holds two ROIs, so the drag makes ROI 3.
		assertEquals(new Point(135, 165), mvc.actions.getROIRange(3));
		mouse(mvc.gui.mca_panel, 150, 150);
		assertEquals("150", mvc.gui.bottom_info.channel_value.getText());
		assertEquals("120", mvc.gui.bottom_info.counts_value.getText());
		// Net = gross less 31 channels of 20: 1666 - 620 = 1046.
		assertArrayEquals(new String[] { "135 - 165", "1666", "1046", "150.00", "12.00" }, roiBar(mvc));
		mvc.gui.popup_menu.clear_roi.doClick();
		// A cleared ROI reads back as (-1, -1).
		assertEquals(new Point(-1, -1), mvc.actions.getROIRange(3));
		assertArrayEquals(new String[] { "--", "--", "--", "--", "--" }, roiBar(mvc));
		mvc.gui.popup_menu.undo.doClick();
		assertEquals(new Point(135, 165), mvc.actions.getROIRange(3));

		// Dragging to channel -20 clamps the ROI's low end to 0.
		mouse(mvc.gui.mca_panel, 20, -20);
		assertEquals(new Point(0, 20), mvc.actions.getROIRange(mvc.spectrum_model.getROIOfChannel(0)));
	}

	// the ROI dialog's Set for ROI 2 clears ROI 2 (not there yet), then sets it by number, leaving ROI 1 on the
	// device; its Set All sets ROI 12 too; Clear All ROIs clears them
	@Test(timeout = 30000)
	public void roiSetByNumberKeepsOthers()
	{
		// roiDialog blocks while the dialog is open, so a timer fills it in and closes it.
		Timer set_all = MultiDeviceTest.answer("ROI Interface", w -> {
			JLabel label = (JLabel)LibFilesTest.find(w, c -> c instanceof JLabel && "ROI 12:".equals(((JLabel)c).getText()));
			JTextField low = (JTextField)LibFilesTest.find(label.getParent(), c -> c instanceof JTextField);
			low.setText("500");
			((JTextField)label.getParent().getComponent(label.getParent().getComponentZOrder(low) + 2)).setText("520");
			((JButton)MultiDeviceTest.find(w, JButton.class, "Set All")).doClick();
			w.dispose();
		});
		ucs30.dialogs.roiDialog();
		// The timer is stopped so it cannot answer a later window.
		set_all.stop();
		assertEquals(new Point(500, 520), ucs30.actions.getROIRange(12));

		ucs30.actions.setROIByROINumber(1, 100, 120, true);
		// ROI 2 is cleared before it is set, leaving ROI 1 in place.
		ucs30.actions.clearROI(2, true);
		ucs30.actions.setROIByROINumber(2, 300, 340, true);
		assertEquals(new Point(100, 120), ucs30.actions.getROIRange(1));
		assertEquals(new Point(300, 340), ucs30.actions.getROIRange(2));
		// Item 2 of the ROI submenu is Clear All ROIs.
		ucs30.gui.menu.roi_sub_menu.getItem(2).doClick();	// Clear All ROIs
		assertEquals(new Point(-1, -1), ucs30.actions.getROIRange(12));
		assertEquals(new Point(-1, -1), ucs30.actions.getROIRange(1));
		assertEquals(new Point(-1, -1), ucs30.actions.getROIRange(2));
	}

	// the bottom bar calibrated (channel 40 at 100 keV, 60 at 226 keV): the energy, the ROI's range, its centroid and
	// FWHM (8 channels) in keV unrounded, and the FWHM in keV in the Peak Report; in MCS mode (200 ms dwell) the time of the channel
	@Test(timeout = 30000)
	public void bottomBarCalibratedAndMCS() throws Exception
	{
		SpectrumMVC mvc = FilesTest.open(FilesTest.CHECK);
		mvc.actions.setSelectedChannel(50);
		mvc.model.setDoubleCalPoint(1, 40, 100.0);
		// The two points give 6.3 keV a channel and an offset of -152: 100 = 6.3*40 - 152 and 226
		// = 6.3*60 - 152.
		mvc.model.setDoubleCalPoint(2, 60, 226.0);
		mvc.model.setCalibrationUnitType("keV");
		mvc.actions.calibrateSpectrumDouble();
		// Channel 50 gives 6.3*50 - 152 = 163.
		assertEquals("163.00 keV", mvc.gui.bottom_info.energy_value.getText());
		assertTrue(mvc.gui.bottom_info.energy_value.isVisible());
		// The expected centroid uses the same line on the unrounded centroid.
		String centroid = new DecimalFormat("0.00").format(6.3 * mvc.actions.getROIData(1).raw_centroid - 152);
		// ROI 1 spans 40-60, so 21 channels of 20 give 3244 - 420 = 2824 net; 8 channels of FWHM
		// give 8*6.3 = 50.40 keV.
		assertArrayEquals(new String[] { "100.00 - 226.00 keV", "3244", "2824", centroid, "50.40" }, roiBar(mvc));
		// The Peak Report holds 50.4 keV as a whole number.
		assertEquals(50, mvc.actions.getAllROIData(mvc.model.getROICount())[1].fwhm);

		ucs30.actions.setMode(1);
		// Dwell index 20 is 200 ms, so channel 10 is at 2.00 s.
		ucs30.actions.setDwellIndex(20, true);
		ucs30.actions.startRun();
		ucs30.actions.stopRun();
		ucs30.model.run.join(5000);
		ucs30.actions.setSelectedChannel(10);
		assertEquals("Time:", ucs30.gui.bottom_info.energy_label.getText());
		assertEquals("2.00 s", ucs30.gui.bottom_info.energy_value.getText());
		// The ROI panel is hidden outside the PHA modes.
		assertFalse(ucs30.gui.bottom_info.roi_panel.isVisible());
		// Restores PHA mode for later tests on the shared device.
		ucs30.actions.setMode(0);
	}

	// a label; the arrow keys move the selected channel with its readout in the bottom bar; linear scale, raised
	// by the up key with the scroll bar and lowered by the wheel; shift-up zooms the device's spectrum in; the grid, peak
	// finder and bottom bar are switched in the View menu
	@Test(timeout = 30000)
	public void displayKeysAndViews() throws Exception
	{
		final SpectrumMVC mvc = FilesTest.open(FilesTest.CHECK);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				LabelDialog label = new LabelDialog(mvc);
				label.label_field.setText("Background run");
				label.saveLabels();
			}
		});
		assertEquals("Background run", mvc.model.getSpectrumName());

		mvc.actions.setSelectedChannel(149);
		// Moves the selection from 149 to 150, the peak of 120 counts.
		key(mvc, 0, KeyEvent.VK_RIGHT);
		assertEquals(150, mvc.actions.getSelectedChannel());
		assertEquals("120", mvc.gui.bottom_info.counts_value.getText());

		mvc.gui.complex_bar.top_tool.lin.doClick();
		// The linear scale starts at 64, and the up key doubles it.
		assertEquals(64, mvc.model.getLinearScale());
		key(mvc, 0, KeyEvent.VK_UP);
		assertEquals(128, mvc.model.getLinearScale());
		assertEquals(170, mvc.gui.y_scroll.getValue());
		mvc.gui.dispatchEvent(new MouseWheelEvent(mvc.gui, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
			MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		assertTrue(mvc.gui.y_scroll.getValue() > 170);
		assertTrue(mvc.model.getLinearScale() < 128);

		key(ucs30, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UP);
		// Shift-up halves the drawn range; shift-down puts it back for later tests.
		assertEquals(ucs30.model.getCurrentConversionGain() / 2, ucs30.gui.mca_panel.draw_range);
		key(ucs30, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_DOWN);

		mvc.gui.menu.settings_grid.doClick();
		mvc.gui.menu.peak_check_box.doClick();
		// Each item toggles its view, so one click turns the grid and peak finder on and the
		// bottom bar off.
		mvc.gui.menu.settings_bottom_info.doClick();
		assertTrue(mvc.model.draw_grid);
		assertTrue(mvc.spectrum_model.isShowingPeaks());
		assertFalse(mvc.gui.bottom_info.isVisible());
	}

	// Cs-137 picked in the library selection dialog is ticked in the menu; Isotope Library Edit adds an isotope
	// with a peak and deletes Na-22; File > Save Isotope Library and Load Isotope Library bring the edited library back
	@Test(timeout = 30000)
	public void isotopeLibraryEditSaveLoad() throws Exception
	{
		final SpectrumMVC mvc = FilesTest.open(FilesTest.CHECK);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				IsotopeSelectionDialog select = new IsotopeSelectionDialog(mvc, false);
				select.iso_table.setRowSelectionInterval(0, 0);
				select.setIsotopes();

				IsotopeSelectionDialog edit = new IsotopeSelectionDialog(mvc, true);
				IsotopePeakEditDialog add = new IsotopePeakEditDialog(mvc, IsotopePeakEditDialog.ADD_MODE, null, edit);
				add.isotope_name_field.setText("Tc-99m");
				add.half_life_field.setText("6.01 hours");
				add.isotope.addPeakAbundance(140.5, "89");	// the peak dialog's Save
				add.constructIsotopes();
				// Row 2 is Na-22, which is absent from the names checked below.
				edit.iso_table.setRowSelectionInterval(2, 2);
				edit.processDelete();
				edit.setIsotopes();
			}
		});
		assertTrue(mvc.gui.menu.isotopes_from_library[0].isSelected());
		final File itm = new File("target", "edited.itm");
		// Deleted first, so the load reads what this save writes.
		itm.delete();
		// getFileType is overridden so Save and Load use this file with no file chooser.
		mvc.actions.file_control = new FileControl(mvc) {
			public File getFileType(String[] description, String[] extension, boolean save) { return itm; }
		};
		LibFilesTest.click(LibFilesTest.menuItem(mvc.gui.menu.mca_menu_bar, "File", "Save Isotope Library"));
		// The stock library is opened in between, so the load must bring the edited one back.
		mvc.actions.openIsotopeLibrary(new File("lib/isotopes.itm"));
		LibFilesTest.click(LibFilesTest.menuItem(mvc.gui.menu.mca_menu_bar, "File", "Load Isotope Library"));

		String[] names = { "Cs-137", "Co-60", "Ba-133", "Am-241", "Co-57", "Mn-54", "K-40", "Tc-99m" };
		IsotopeData[] iso = mvc.model.getIsotopeLibrary();
		assertEquals(names.length, iso.length);
		for(int i = 0; i < names.length; i++)
			assertEquals(names[i], mvc.gui.menu.isotopes_from_library[i].getText());
		assertEquals("6.01 hours", iso[7].getHalfLife());
		assertEquals(140.5, iso[7].getEnergyOfPeak(0), 0);
		assertEquals("edited.itm", mvc.spectrum_model.getCurrentIsotopeLibrary());
	}

	// Smooth Data averages each channel with its neighbours on screen; a background of the same counts taken
	// over 2.10 s, loaded into a spectrum of 1.05 s and viewed, is stripped at half its counts
	@Test(timeout = 30000)
	public void smoothAndStripBackground() throws Exception
	{
		ucs30.actions.setPresetLiveTime(1);
		AcquisitionTest.run(ucs30);
		long[] raw = ucs30.model.getSpectrum();
		ucs30.gui.menu.smooth_data.doClick();
		long[] shown = ucs30.gui.mca_panel.spectrum_data;
		// Channel counts sit at even indices, so i - 2 and i + 2 are the neighbouring channels;
		// the mean uses integer division.
		for(int i = 2; i < raw.length - 2; i += 2)
			assertEquals((raw[i - 2] + raw[i] + raw[i + 2]) / 3, shown[i]);

		SpectrumMVC mvc = FilesTest.open(FilesTest.CHECK);
		// The background's live time is 2.10 s, and the spectrum's later 1.05 s; half of 2.10.
		mvc.spectrum_model.setSavedElapsedLiveTime(2, 10);
		final File background = new File("target", "background.spu");
		background.delete();
		mvc.actions.file_control.saveSpectrum(background);
		mvc.spectrum_model.setSavedElapsedLiveTime(1, 5);
		mvc = FilesTest.saveAndReopen(mvc, "main.spu");
		long[] main = mvc.model.getSpectrum().clone();
		mvc.actions.file_control = new FileControl(mvc) {
			public File getFileType(String[] description, String[] extension, boolean save) { return background; }
		};
		mvc.gui.menu.load_background.doClick();
		assertTrue(mvc.model.isShowingBackground());
		mvc.gui.menu.strip.doClick();
		long[] stripped = mvc.model.getSpectrum();
		for(int i = 0; i < main.length; i += 2)
			assertEquals(main[i] / 2.0, stripped[i], 0.5);
	}

	// Ctrl+3, the units, then three channels and their energies in the energy dialogs: the quadratic passes
	// through all three; Display > Calibration shows channels and back; Uncalibrate in the popup menu drops it
	@Test(timeout = 30000)
	public void threePointCalibration() throws Exception
	{
		final double[][] points = { { 100, 32 }, { 400, 356 }, { 700, 662 } };
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				key(ucs30, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_3);
				ucs30.dialogs.full_energy.unit_field.setText("keV");
				ucs30.dialogs.full_energy.set.doClick();
				for(double[] p : points)
				{
					ucs30.dialogs.energy.channel_field.setText(Integer.toString((int)p[0]));
					ucs30.dialogs.energy.energy_field.setText(Double.toString(p[1]));
					ucs30.dialogs.energy.set.doClick();
				}
			}
		});
		assertEquals(3, ucs30.spectrum_model.getCalibrationState());
		for(double[] p : points)
			assertEquals(p[1], ucs30.spectrum_model.getPerciseChannelValue(p[0]), 1e-6);
		assertEquals("keV", ucs30.spectrum_model.getCalibrationUnits());

		ucs30.gui.menu.calibration_check_box.doClick();
		// With the calibration display off, channel 400 reads as 400.
		assertEquals(400, ucs30.spectrum_model.getPerciseChannelValue(400), 0);
		ucs30.gui.menu.calibration_check_box.doClick();
		assertEquals(356, ucs30.spectrum_model.getPerciseChannelValue(400), 1e-6);
		ucs30.gui.popup_menu.uncalibrate.doClick();
		assertEquals(0, ucs30.spectrum_model.getCalibrationState());
		assertFalse(ucs30.gui.menu.calibration_check_box.isSelected());
	}

	// Auto Calibrate from the device's settings as opened (the high voltage stepped from 700 V, not 250 V, to
	// keep the test short): the count plateau at 850 V, coarse gain x4 and the fine gain put the 662 keV peak at channel
	// 662 of 1024, within 1.5 %, and the spectrum is calibrated on it and on the 32 keV peak; a spectrum of more peaks
	// than it keeps is looked through, and with the high voltage off the coarse gain step finds no peak and stops a
	// step up
	@Test(timeout = 120000)
	public void autoCalibrate()
	{
		AutoCalibrate auto = new AutoCalibrate(ucs30);
		ucs30.actions.setHighVoltage(700);
		auto.plateauCal();
		assertEquals(850, ucs30.actions.getHighVoltage());
		assertEquals(2, ucs30.actions.getCoarseGain());
		assertEquals(2, ucs30.spectrum_model.getCalibrationState());
		// The 662 keV peak lands at channel 662 within 10 channels.
		assertEquals(662, ucs30.spectrum_model.energyToChannel(662), 10);	// the fine gain's step and the peak search
		assertEquals(32, ucs30.spectrum_model.energyToChannel(32), 3);

		// Counts sit at index 2*i; channels 20, 50, ..., 1010 make (1010 - 20) / 30 + 1 = 34
		// peaks.
		long[] comb = new long[2048];	// 34 single-channel peaks
		for(int i = 20; i < 1024; i += 30)
			comb[2 * i] = 1000;
		ucs30.model.setSpectrum(comb);
		auto.calibrateDevice();

		ucs30.actions.toggleHighVoltage(false);
		ucs30.actions.setPresetLiveTime(1);
		// With the high voltage off no peak appears, and the search stops at coarse gain 3.
		assertEquals(3, auto.findCoarseGain());
	}

	// Auto Calibrate started again while it runs goes on as the one calibration; cancelled in its coarse gain
	// step it ends, with the high voltage off
	@Test(timeout = 60000)
	public void autoCalibrateCancelled() throws Exception
	{
		// Answers the "AutoCal Canceled" message that ends a cancelled calibration.
		Timer ok = MultiDeviceTest.answer("AutoCal Canceled", w -> ((JButton)MultiDeviceTest.find(w, JButton.class, "OK")).doClick());
		ucs30.actions.autoCalibrate();
		AutoCalibrate auto = ucs30.model.getAutoCalibrate();
		ucs30.actions.setHighVoltage(700);	// the steps from 700 V, of 1 s each
		ucs30.actions.setPresetLiveTime(1);
		ucs30.actions.autoCalibrate();
		// A second start keeps the same calibration thread.
		assertSame(auto, ucs30.model.getAutoCalibrate());
		// Waits until the coarse gain step begins (the coarse gain leaves 0) or the thread ends.
		while(auto.isAlive() && ucs30.actions.getCoarseGain() == 0)
			Thread.sleep(50);
		ucs30.actions.stopAutoCalibrate();
		auto.join(10000);
		ok.stop();
		assertFalse(auto.isAlive());
		assertFalse(ucs30.actions.isVoltageOn());
	}
}
