package galnevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.Timer;

import org.junit.Test;

// starting galnevia.Main with no argument on 0, 1 and 2 devices, and on a spectrum file
public class MainTest
{
	// the showing frame whose title starts so, waited for up to 10 s
	static Frame shown(String title) throws InterruptedException
	{
		// 100 tries of 100 ms, 10 s; null if no such frame shows
		for(int i = 0; i < 100; i++)
		{
			for(Frame f : Frame.getFrames())
				if(f.isShowing() && f.getTitle().startsWith(title))
					return f;
			Thread.sleep(100);
		}
		return null;
	}

	// with no device attached the program opens the "No Device Connected" window
	@Test
	public void startsWithNoDevice() throws Exception
	{
		// an empty list means no device attached
		System.setProperty("ucs.sim.devices", "");
		Main.main(new String[0]);
		assertNotNull(shown("No Device Connected"));
	}

	// with one device attached it opens that device's window at once, without the device tiles
	@Test(timeout = 30000)
	public void startsWithOneDevice() throws Exception
	{
		System.setProperty("ucs.sim.devices", "ucs30");
		Main.main(new String[0]);
		// with one device the device tiles are hidden
		assertFalse(((MCAGui)shown("UCS30 - SN: 30117")).device_panel.isVisible());
	}

	// with two, "Control Multiple Devices" in the "Select USB Device" dialog gives the multi-device window
	@Test(timeout = 30000)
	public void startsWithTwoDevicesToMultipleControl() throws Exception
	{
		// the property cleared means both simulated devices, UCS-30 and UCS-20, are attached
		System.clearProperty("ucs.sim.devices");
		// set up before main, so the "Select USB Device" dialog is answered once it shows
		Timer timer = MultiDeviceTest.answer("Select USB Device",
			w -> ((JButton)MultiDeviceTest.find(w, JButton.class, "Control Multiple Devices")).doClick());
		Main.main(new String[0]);
		timer.stop();
		MultiDeviceGUI gui = (MultiDeviceGUI)shown("Multiple Device Control");
		assertEquals(2, gui.selection_panel.device_checks.length);
		// with nothing ticked the selection is a single empty name
		assertArrayEquals(new String[] { "" }, gui.selection_panel.getSelectedDevices());
	}

	// started on a spectrum file, the program shows it in a file-view window
	@Test(timeout = 30000)
	public void startsOnSpectrumFile() throws Exception
	{
		// no device setting is needed: a file argument opens a file view
		Main.main(new String[] { FilesTest.CHECK });
		assertEquals("Cs-137 check", ((MCAGui)shown("check.spu")).spectrum_mvc.model.getSpectrumName());
	}
}
