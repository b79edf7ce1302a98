package galnevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import org.junit.BeforeClass;
import org.junit.Test;

public class AcquisitionTest
{
	/**
	 * Shared by AcquiringTest and DeviceSettingsTest, so their settings carry over between tests.
	 */
	static SpectrumMVC ucs30, ucs20;

	// both simulated devices attached, each opened as the multi-device window opens one
	@BeforeClass
	public static void open()
	{
		// Cleared before either MVC is built, so both open with the property unset.
		System.clearProperty("ucs.sim.devices");
		ucs30 = new SpectrumMVC("UCS30 30117", null);
		ucs20 = new SpectrumMVC("UCS20 20513", null);
	}

	// erases, then runs with the high voltage on at 1000 V until the device stops at its preset
	static void run(SpectrumMVC mvc) throws InterruptedException
	{
		mvc.actions.setHighVoltage(1000);
		mvc.actions.toggleHighVoltage(true);
		mvc.actions.erase();
		mvc.actions.startRun();
		// Bounded at 10 s; the run has to stop by its preset.
		mvc.model.run.join(10000);
	}

	// with both attached, the device list holds the UCS-30 and the UCS-20
	@Test
	public void listsBothDevices()
	{
		String[] devices = ucs30.actions.getAllDevices();
		for(int i = 0; i < devices.length; i++)
			devices[i] = devices[i].replace("*", "");	// in use by this process
		assertArrayEquals(new String[] { "UCS30 30117", "UCS20 20513" }, devices);
	}

	// a run with a live-time preset ends by itself, the Cs-137 photopeak where the gains put it
	@Test
	public void liveTimePresetEndsRun() throws Exception
	{
		ucs30.actions.setConversionGain(2);
		ucs30.actions.setCoarseGain(0);
		ucs30.actions.setFineGain(0);
		ucs30.actions.setPresetLiveTime(1);
		run(ucs30);
		assertFalse(ucs30.actions.isAcquiring());
		assertEquals(1.0, ucs30.actions.getElapsedLiveTime(), 0.001);
		// Real time exceeds the 1 s live time by the dead time.
		assertTrue(ucs30.actions.getElapsedRealTime() > 1.01);	// dead time
		// The peak channel is 737 with 25 channels either way.
		assertEquals(737, ucs30.actions.getFarPeak(null, 0), 25);
	}

	// an ROI set on the device is read back from its channel tags, both ends included
	@Test
	public void roiIsReadBack()
	{
		Integer roi = ucs30.actions.setNextROI(200, 220, false);
		assertEquals(new Point(200, 220), ucs30.actions.getROIRange(roi));
	}

	// settings read back through the UCS-20's own scales (conversion gain index shifted, 10 V steps)
	@Test
	public void settingsReadBack()
	{
		assertTrue(ucs20.actions.setConversionGain(3));
		// Index 3 reads back as 512 channels on the UCS-20.
		assertEquals(512, ucs20.actions.getConversionGain());
		ucs20.actions.setHighVoltage(850);
		// 850 is a whole number of 10 V steps, so it reads back unchanged.
		assertEquals(850, ucs20.actions.getHighVoltage());
	}

	// in Mossbauer mode the device sweeps its channels one dwell each and stops at the preset passes
	@Test
	public void passesPresetEndsSweep() throws Exception
	{
		ucs20.actions.setMode(3);
		ucs20.actions.setConversionGain(4);
		ucs20.actions.setDwellIndex(1, false);
		ucs20.actions.setPresetLiveTime(0);
		ucs20.actions.setPresetPasses(2);
		run(ucs20);
		assertEquals(2, ucs20.actions.getElapsedPasses());
		assertTrue(ucs20.actions.totalCounts() > 0);
	}
}
