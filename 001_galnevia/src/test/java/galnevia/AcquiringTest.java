package galnevia;

import static galnevia.AcquisitionTest.ucs20;
import static galnevia.AcquisitionTest.ucs30;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class AcquiringTest
{
	// both simulated devices opened as in AcquisitionTest
	@BeforeClass
	public static void open()
	{
		// Reuses the static devices, so ucs30 and ucs20 are the same objects every test class
		// sees.
		AcquisitionTest.open();
	}

	// PHA mode, 1024 channels, gains x1, no preset, the high voltage on at 1000 V, erased
	static void prepare(SpectrumMVC mvc)
	{
		// Every setting is written, so a test does not depend on what an earlier test left on the
		// shared device.
		mvc.actions.setMode(0);
		mvc.actions.setConversionGain(2);
		mvc.actions.setCoarseGain(0);
		mvc.actions.setFineGain(0);
		mvc.actions.setPresetLiveTime(0);
		mvc.actions.setPresetRealTime(0);
		mvc.actions.setPresetIntegral(0, 0);
		mvc.actions.setHighVoltage(1000);
		mvc.actions.toggleHighVoltage(true);
		// Erased last, so counts and times start at zero.
		mvc.actions.erase();
	}

	// Start on the toolbar runs with the spectrum, live time and dead-time meter updating;
	// F1 stops the run and Erase on the popup menu clears the spectrum and the times
	@Test(timeout = 20000)
	public void startStopErase() throws Exception
	{
		prepare(ucs30);
		ToolBar top = ucs30.gui.complex_bar.top_tool;
		TimeToolBarAdd time = ucs30.gui.complex_bar.sup_tool.time;
		// The button is clicked on the event thread, and the call waits for the click to finish.
		SwingUtilities.invokeAndWait(() -> top.start.doClick());
		// The loop waits for the live time to leave "0s" and the dead-time meter to move; the test
		// timeout bounds it.
		while(time.live_value.getText().equals("0s") || top.dead_tool.dead_time_meter.getValue() == 0)
			Thread.sleep(100);
		assertTrue(ucs30.actions.isRunning());
		assertTrue(ucs30.actions.totalCounts() > 0);
		ucs30.gui.keyPressed(new KeyEvent(ucs30.gui, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
		// The join is bounded at 5 s in case the run thread does not end.
		ucs30.model.run.join(5000);
		assertFalse(ucs30.actions.isAcquiring());
		assertTrue(top.start.isEnabled() && !top.stop.isEnabled());
		// This holds only because the mode is PHA.
		assertTrue(ucs30.gui.menu.roi_sub_menu.isEnabled());	// ROI input back on in PHA mode

		SwingUtilities.invokeAndWait(() -> ucs30.gui.popup_menu.erase.doClick());
		assertEquals(0, ucs30.actions.totalCounts());
		assertEquals("0s", time.live_value.getText());
		assertEquals(0.0, ucs30.actions.getElapsedRealTime(), 0.0);
	}

	// F1 pressed twice at once starts a run and stops it, in one run thread; Start while a run is on leaves
	// that run going
	@Test(timeout = 20000)
	public void doubleStartKeepsOneRun() throws Exception
	{
		prepare(ucs30);
		KeyEvent f1 = new KeyEvent(ucs30.gui, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
		ucs30.gui.keyPressed(f1);
		// The thread is captured before the second F1 so the test can tell that no new run thread
		// replaced it.
		RunThread run = ucs30.model.run;
		ucs30.gui.keyPressed(f1);
		assertSame(run, ucs30.model.run);
		run.join(5000);
		assertFalse(ucs30.actions.isAcquiring());

		ucs30.actions.startRun();
		run = ucs30.model.run;
		// Waits until acquiring, so the second startRun meets a run in progress.
		while(!ucs30.actions.isAcquiring())
			Thread.sleep(50);
		ucs30.actions.startRun();
		assertSame(run, ucs30.model.run);
		ucs30.actions.stopRun();
		run.join(5000);
	}

	// Settings > Time (F4) opens on Live Time, so a time typed at once is a live-time preset; a live-time
	// preset typed on the toolbar; the dialog sets a real-time preset, clearing the live-time one, and the toolbar
	// shows it; the run stops there
	@Test(timeout = 20000)
	public void timePresetsFromToolbarAndDialog() throws Exception
	{
		prepare(ucs30);
		SwingUtilities.invokeAndWait(() -> {
			PresetTimeDialog dialog = new PresetTimeDialog(ucs30);
			dialog.time_field.setText("3");
			dialog.ok.doClick();
		});
		// The dialog opens on Live Time, so the 3 becomes a live-time preset.
		assertEquals(3, ucs30.actions.getPresetLiveTime());
		TimeToolBarAdd time = ucs30.gui.complex_bar.sup_tool.time;
		SwingUtilities.invokeAndWait(() -> {
			time.preset_combo.setSelectedItem("Live Time");
			time.preset_value.setText("5");
			time.preset_value.postActionEvent();
		});
		assertEquals(5, ucs30.actions.getPresetLiveTime());
		SwingUtilities.invokeAndWait(() -> {
			PresetTimeDialog dialog = new PresetTimeDialog(ucs30);
			dialog.real_radio.doClick();
			dialog.time_field.setText("1");
			dialog.ok.doClick();
		});
		assertEquals(1, ucs30.actions.getPresetRealTime());
		// The real-time preset clears the live-time one.
		assertEquals(0, ucs30.actions.getPresetLiveTime());
		assertEquals("Real Time", time.preset_combo.getSelectedItem());
		assertEquals("1", time.preset_value.getText());

		ucs30.actions.startRun();
		ucs30.model.run.join(10000);
		// With a 1 s real-time preset, the run stops at 1.0 s within 1 ms.
		assertEquals(1.0, ucs30.actions.getElapsedRealTime(), 0.001);
	}

	// the integral dialog (F5) sets a gross-count preset on an ROI, clearing the time presets; on a UCS-20
	// the run stops with exactly that count in the ROI
	@Test(timeout = 20000)
	public void integralPresetFromDialog() throws Exception
	{
		prepare(ucs20);
		// A time preset is set first so the test can see the integral dialog clear it.
		ucs20.actions.setPresetRealTime(30);
		Integer roi = ucs20.actions.setNextROI(650, 850, false);
		SwingUtilities.invokeAndWait(() -> {
			IntegralDialog dialog = new IntegralDialog(ucs20);
			dialog.roi_combo.setSelectedItem("ROI " + roi);
			dialog.integral_field.setText("300");
			dialog.ok.doClick();
		});
		assertEquals(0, ucs20.actions.getPresetRealTime());
		assertEquals(300, ucs20.actions.getPresetIntegral());

		ucs20.actions.startRun();
		ucs20.model.run.join(10000);
		assertFalse(ucs20.actions.isAcquiring());
		// The run stops at exactly the preset, not past it.
		assertEquals(300, ucs20.actions.getROIData(roi).gross);
	}
}
