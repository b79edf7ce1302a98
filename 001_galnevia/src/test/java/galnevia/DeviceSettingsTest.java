package galnevia;

import static galnevia.AcquisitionTest.ucs20;
import static galnevia.AcquisitionTest.ucs30;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

public class DeviceSettingsTest
{
	// both simulated devices opened as in AcquisitionTest
	@BeforeClass
	public static void open()
	{
		// Reuses AcquisitionTest's static devices, so settings carry over between test classes.
		AcquisitionTest.open();
	}

	// the first enabled button with this text, or text field holding a decimal point, in a window
	static Component find(Container c, String text)
	{
		// A null text picks the enabled text field holding a decimal point; otherwise a button
		// with that exact text.
		return LibFilesTest.find(c, child -> child.isEnabled() && (text == null
				? child instanceof JTextField && ((JTextField)child).getText().contains(".")
				: child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())));
	}

	// the High Voltage / Amp / ADC dialog (F3) of a UCS-30 in PHA Amp mode sets the peaking time, amp-in
	// polarity, coarse, fine and conversion gains; the fine gain goes by the program's own step, as the toolbar shows
	@Test(timeout = 20000)
	public void voltageDialogSetsAmpAndADC()
	{
		// Mode 4 is PHA Amp, where the amp settings can be changed.
		ucs30.actions.setMode(4);
		Timer timer = MultiDeviceTest.answer("Voltage Settings", w -> {
			for(String button : new String[] { "4 Micro Sec", "Negative", "8", "512" })
				((AbstractButton)find(w, button)).doClick();
			((JTextField)find(w, null)).setText("1.50");
			((AbstractButton)find(w, "Ok")).doClick();
		});
		// The dialog is modal, so the timer fills it in and clicks Ok.
		ucs30.dialogs.voltageSettingsDialog();
		timer.stop();
		// "4 Micro Sec" reads back as 2, and the "8" button as coarse gain 3 (x8, 2^3).
		assertEquals(2, ucs30.actions.getPeakTimeShaping());
		assertEquals(ActionControl.NEGATIVE_POLARITY, ucs30.actions.getVoltageInputPolarity());
		assertEquals(3, ucs30.actions.getCoarseGain());
		assertEquals(512, ucs30.actions.getConversionGain());
		// The fine gain is stored as a step; calculateFineGainValue turns it back into about 1.50.
		assertEquals(1.5, ucs30.actions.calculateFineGainValue(ucs30.actions.getFineGain()), 0.01);
		GainToolBarAdd gains = ucs30.gui.complex_bar.sup_tool.gains;
		assertEquals(8, gains.coarse_spinner.getValue());
		assertEquals("Fine Gain: x 1.50", gains.fine_label.getText());
	}

	// on the toolbar the spinner sets the high voltage (at most 2048 V on a UCS-30) and its button turns it on
	// and off; the coarse gain spinner and fine gain slider set the gains
	@Test
	public void highVoltageAndGainsFromToolbar()
	{
		ucs30.actions.setMode(0);
		GainToolBarAdd gains = ucs30.gui.complex_bar.sup_tool.gains;
		gains.coarse_spinner.setValue(16);
		gains.fine_slider.setValue(85);
		// A spinner value of 16 is coarse gain 4 (2^4).
		assertEquals(4, ucs30.actions.getCoarseGain());
		assertEquals(85, ucs30.actions.getFineGain());
		VoltageToolBarAdd volts = ucs30.gui.complex_bar.sup_tool.volts;
		// The voltage is turned off before the spinner changes.
		ucs30.actions.toggleHighVoltage(false);
		volts.voltage_spinner.setValue(2400);
		// 2400 V is clamped to 2048 V, on the device and on the spinner.
		assertEquals(2048, ucs30.actions.getHighVoltage());
		assertEquals(2048, volts.voltage_spinner.getValue());
		volts.toggle_button.doClick();
		assertTrue(ucs30.actions.isVoltageOn());
		volts.toggle_button.doClick();
		assertFalse(ucs30.actions.isVoltageOn());
	}

	// dragging the LLD marker sets the lower discriminator where it is dropped, on a UCS-20 in its 240 steps
	@Test
	public void lldMarkerDraggedOnUCS20()
	{
		ucs20.actions.setMode(0);
		ucs20.actions.setLLDR(100);
		MCAPanel panel = ucs20.gui.mca_panel;
		// Painting into an image lays out the panel, which gives lldr_triangle its bounds.
		panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
		Rectangle r = panel.lldr_triangle.getBounds();
		// Presses 15 pixels inside the marker's bounds.
		int x = r.x + 15, y = r.y + 15;
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, x + 150, y, 1, false, MouseEvent.BUTTON1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x + 150, y, 1, false, MouseEvent.BUTTON1));
		double dropped = panel.lldr_value * panel.discriminator_mod;
		assertTrue(dropped > 200);
		// The tolerance is one of 240 steps: 1000 / 240, about 4.17.
		assertEquals(dropped, ucs20.actions.getLLDR(), 1000.0 / 240);
	}

	// Mode > MCS - Internal with a 20 ms dwell fills one channel a dwell from the start of the run, and the
	// Channel bar gives a channel's time
	@Test(timeout = 20000)
	public void mcsRunFillsOneChannelADwell() throws Exception
	{
		AcquiringTest.prepare(ucs30);
		ucs30.gui.menu.mcs_internal.doClick();
		ucs30.gui.complex_bar.sup_tool.mcs.dwell_time_combo.setSelectedItem("20 ms");
		ucs30.actions.startRun();
		Thread.sleep(600);
		ucs30.actions.stopRun();
		ucs30.model.run.join(5000);
		long[] spectrum = ucs30.model.getSpectrum();
		int last = 0;
		// Counts sit at index 2*c; last is the highest channel with any counts.
		for(int c = 0; c < spectrum.length / 2; c++)
			if(spectrum[2 * c] > 0)
				last = c;
		// One channel a dwell: for example 0.6 s / 0.02 gives channel 30, within 2.
		assertEquals(ucs30.actions.getElapsedRealTime() / 0.02, last, 2);
		ucs30.actions.setSelectedChannel(10);
		// Channel 10 at 20 ms a dwell is 0.20 s.
		assertEquals("0.20 s", ucs30.gui.bottom_info.energy_value.getText());
	}

	// Mode > PHA - Direct In turns the gains off; Restore Default Settings from there gives PHA Pre-Amp and
	// the defaults, on the device and on the toolbars (gains, dwell)
	@Test
	public void restoreDefaultSettings()
	{
		ucs30.actions.setMode(0);
		ucs30.actions.setCoarseGain(2);
		ucs30.actions.setFineGain(100);
		SupplementalToolBar bar = ucs30.gui.complex_bar.sup_tool;
		// A dwell other than the default, so the reset shows it returning to "10 ms".
		bar.mcs.dwell_time_combo.setSelectedItem("200 ms");
		ucs30.gui.menu.pha_direct.doClick();
		// Direct In is mode 3.
		assertEquals(3, ucs30.actions.getMode());
		assertTrue(ucs30.gui.getTitle().contains("PHA Direct In"));
		assertFalse(bar.gains.coarse_spinner.isEnabled());
		ucs30.gui.menu.reset_device.doClick();
		assertEquals(0, ucs30.actions.getMode());
		assertEquals(0, ucs30.actions.getCoarseGain());
		assertEquals(1, ucs30.actions.getFineGain());
		assertEquals(1, ucs30.actions.getDwellTime());
		assertEquals(100, ucs30.actions.getLLDR());
		assertFalse(ucs30.actions.isVoltageOn());
		// Coarse gain 0 shows as x1 on the spinner.
		assertEquals(1, bar.gains.coarse_spinner.getValue());
		assertEquals(1, bar.gains.fine_slider.getValue());
		assertEquals("10 ms", bar.mcs.dwell_time_combo.getSelectedItem());
	}

	// a run stopped on a UCS-20 in Mossbauer mode (MODE 3) keeps the Mossbauer layout's ROI input off
	@Test
	public void ucs20MossbauerStopKeepsROIOff()
	{
		ucs20.gui.menu.moss_internal.doClick();
		// Stop is pressed with no run going; it must not turn ROI input back on.
		ucs20.actions.stopRun();
		assertFalse(ucs20.gui.menu.roi_sub_menu.isEnabled());
		assertFalse(ucs20.model.allowROI());
	}

	// ROI Output is offered on the UCS-30, which has ROI shaping, not on the UCS-20; the width and amplitude
	// set in its dialog are what it shows when opened again
	@Test
	public void roiOutput()
	{
		assertTrue(ucs30.gui.menu.roi_output.isVisible());
		assertFalse(ucs20.gui.menu.roi_output.isVisible());
		ROIOutputDialog dialog = new ROIOutputDialog(ucs30);
		dialog.width_field.setText("50");
		dialog.amp_field.setText("4.0");
		dialog.processOk();
		// A new dialog reads the values back from what processOk stored.
		dialog = new ROIOutputDialog(ucs30);
		assertEquals("50", dialog.width_field.getText());
		assertEquals("4.0", dialog.amp_field.getText());
		dialog.disposeDialog();
	}
}
