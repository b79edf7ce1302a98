package galnevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

// switching devices, the multi-device window, devices in use, exit
public class DevicesTest
{
	// a file view stays open, so closing the device windows does not end the program
	@BeforeClass
	public static void keepOpen()
	{
		FilesTest.open(FilesTest.CHECK);
	}

	// galnevia.Main's multi-device model on one UCS-30, which it opens and ticks; then the UCS-20 attached too
	static MultiDeviceMVC start() throws InterruptedException
	{
		System.setProperty("ucs.sim.devices", "ucs30");
		MultiDeviceMVC md = new MultiDeviceMVC();
		// stop the device watch and wait for it, so clearing the property below is acted on only
		// through the explicit update, not by the watch at some later moment
		md.md_monitor.endWatch();
		md.md_monitor.join();
		// with the property cleared both simulated devices are attached, the UCS-30 and the UCS-20
		System.clearProperty("ucs.sim.devices");
		md.md_actions.updateDevices();	// what its device watch does when the device count changes
		return md;
	}

	// closes every device window of the model, each idle with its high voltage off, so no dialog is asked
	static void exitAll(MultiDeviceMVC md)
	{
		// slots of devices never opened stay null
		for(SpectrumMVC mvc : md.md_model.getSpectrumDevices())
			if(mvc != null)
				mvc.actions.exitApplication();
	}

	// a device tile on the window's left opens that device's window, Settings > Select Device shows the first again
	@Test(timeout = 30000)
	public void switchBetweenDevices() throws Exception
	{
		MultiDeviceMVC md = start();
		SpectrumMVC ucs30 = md.md_model.getSpectrumDevices()[0];
		assertTrue(ucs30.gui.device_panel.isVisible());
		for(JButton tile : ucs30.gui.device_panel.device_buttons)
			if(tile.getText().endsWith("UCS20 20513"))
				tile.doClick();
		// an empty task run through the event queue returns only after the events the click queued
		// have been handled
		SwingUtilities.invokeAndWait(() -> {});	// the new window is shown
		SpectrumMVC ucs20 = md.md_model.getSpectrumDevices()[1];
		assertTrue(ucs20.gui.isVisible() && ucs20.gui.getTitle().startsWith("UCS20 - SN: 20513"));

		// hidden first, so the menu item below has to show it again
		ucs30.gui.setVisible(false);	// as its tile in the multi-device window hides it
		for(JMenuItem item : ucs20.gui.menu.available_device)
			if(item.getText().endsWith("UCS30 30117"))
				item.doClick();
		assertTrue(ucs30.gui.isVisible());
		// choosing a device whose window exists reuses that window and fills no third slot
		assertNull(md.md_model.getSpectrumDevices()[2]);
		exitAll(md);
	}

	// the multi-device window starts, stops and erases every ticked device; after a device window is closed
	// and unticked, Start still runs the other in its window
	@Test(timeout = 30000)
	public void startStopEraseTickedDevices() throws Exception
	{
		MultiDeviceMVC md = start();
		SpectrumMVC ucs20 = md.md_actions.openSpectrumDevice("UCS20 20513");
		SpectrumMVC[] both = md.md_model.getSpectrumDevices(md.md_gui.selection_panel.getSelectedDevices());
		assertEquals(2, both.length);
		// 0 presets, so the runs go on until stopped
		md.md_actions.setMultiplePresetLiveTime(0);
		md.md_actions.startMultipleDevices();
		// gives both runs time to start and to gather some live time
		Thread.sleep(300);
		for(SpectrumMVC mvc : both)
			assertTrue(mvc.actions.isAcquiring());
		md.md_actions.stopMultipleDevices();
		for(SpectrumMVC mvc : both)
		{
			// stopping is not immediate; the run thread is awaited before the state is checked
			mvc.model.run.join();
			assertFalse(mvc.actions.isAcquiring());
			assertTrue(mvc.actions.getElapsedLiveTime() > 0);
		}
		md.md_actions.eraseMultipleDevices();
		for(SpectrumMVC mvc : both)
			assertEquals(0.0, mvc.actions.getElapsedLiveTime(), 0.0);

		// the UCS-30's window is closed before its tick is taken away, so Start must not reopen it
		both[0].actions.exitApplication();
		md.md_gui.selection_panel.setSelectedDeviceState("UCS30 30117", false);
		md.md_actions.startMultipleDevices();
		Thread.sleep(300);
		assertTrue(ucs20.actions.isAcquiring());
		assertTrue(ucs20.gui.isVisible());
		md.md_actions.stopMultipleDevices();
		ucs20.model.run.join();
		exitAll(md);
	}

	// a ticked device whose opening is cancelled, as another running copy holds it, is left out: Start runs the
	// others
	@Test(timeout = 30000)
	public void startLeavesOutDeviceNotOpened() throws Exception
	{
		MultiDeviceMVC md = start();
		SpectrumMVC ucs30 = md.md_model.getSpectrumDevices()[0];
		// no preset limits, so this run lasts until stopRun below
		ucs30.actions.setPresetLiveTime(0);
		ucs30.actions.setPresetRealTime(0);
		md.md_gui.selection_panel.setSelectedDeviceState("UCS20 20513", true);
		// the shell prints its own pid and exec keeps that pid for the sleep, so the listed pid
		// stays a live process until destroyed
		Process copy = new ProcessBuilder("sh", "-c", "echo $$; exec sleep 30").start();
		// a line such as "UCS20 20513 4711" lists the device as in use by that process
		String line = "UCS20 20513 " + new BufferedReader(new InputStreamReader(copy.getInputStream())).readLine();
		// set up before the call that raises the "Use Device" dialog, which it answers with Cancel
		Timer cancel = MultiDeviceTest.answer("Use Device",
			w -> ((JButton)MultiDeviceTest.find(w, JButton.class, "Cancel")).doClick());
		try
		{
			FileWriter out = new FileWriter(new File("lib/usage.usf"), true);
			// the leading newline keeps the entry on a line of its own when the file does not end
			// in one
			out.write("\n" + line);
			out.close();
			md.md_actions.startMultipleDevices();
		}
		finally
		{
			// stops the answering and ends the other process even when the start throws; waitFor
			// makes sure it is gone before the next test
			cancel.stop();
			copy.destroy();
			copy.waitFor();
		}
		// polled and bounded by the test timeout
		while(!ucs30.actions.isAcquiring())
			Thread.sleep(50);
		// the cancelled device gets no window
		assertNull(md.md_model.getSpectrumDevices()[1]);
		ucs30.actions.stopRun();
		ucs30.model.run.join();
		exitAll(md);
	}

	// a device gone when its window opens is not opened, on a UCS-30 or a UCS-20: the window opens without one; for a
	// UCS-30 gone once its window is open, the largest conversion gain the High Voltage / Amp / ADC dialog asks for is
	// -1, so the dialog bars none
	@Test(timeout = 30000)
	public void deviceGoneIsNotOpened() throws Exception
	{
		System.setProperty("ucs.sim.devices", "ucs30");
		SpectrumMVC ucs30 = new SpectrumMVC("UCS30 30117", null);
		// an empty list means no device attached
		System.setProperty("ucs.sim.devices", "");
		assertArrayEquals(new String[0], ucs30.actions.getAllDevices());	// the listing that finds it gone
		// the window keeps running without a device
		assertEquals(-1, ucs30.actions.getMaxConversionGain());
		// the device is attached again and listed before the window closes
		System.setProperty("ucs.sim.devices", "ucs30");
		ucs30.actions.getAllDevices();
		ucs30.actions.exitApplication();

		System.setProperty("ucs.sim.devices", "");
		for(String device : new String[] { "UCS30 30117", "UCS20 20513" })
		{
			SpectrumMVC mvc = new SpectrumMVC(device, null);
			// with no device, either name opens a window without one
			assertTrue(mvc.gui.getTitle().startsWith("No Device Connected"));
			mvc.actions.exitApplication();
		}
	}

	// a UCS-20 unplugged while its window is open: the window gives it up and, with no device listed in use, takes it
	// back once it is plugged in again
	@Test(timeout = 30000)
	public void unpluggedDeviceIsTakenBack() throws Exception
	{
		System.setProperty("ucs.sim.devices", "ucs20");
		SpectrumMVC mvc = new SpectrumMVC("UCS20 20513", null);
		System.setProperty("ucs.sim.devices", "");
		mvc.actions.getAllDevices();	// the listing that finds it gone
		// the window notices the loss on its own, so its title is polled
		while(!mvc.gui.getTitle().equals("No Device Connected"))
			Thread.sleep(100);
		// with no usage file, no device is listed in use
		new File("lib/usage.usf").delete();
		System.setProperty("ucs.sim.devices", "ucs20");
		while(!mvc.gui.getTitle().startsWith("UCS20 - SN: 20513"))
			Thread.sleep(100);
		mvc.actions.exitApplication();
	}

	// with the UCS-30 in use by another running copy, choosing it at the start (the launch dialog's
	// setSpectrumVisible) asks; "Select Different Device" lists it marked, and the UCS-20 picked there opens and is the
	// device ticked. Once that copy has ended its line is dropped, and the UCS-30's tile, still marked, opens it.
	@Test(timeout = 30000)
	public void deviceInUseByAnotherCopy() throws Exception
	{
		System.clearProperty("ucs.sim.devices");
		final List<Object> listed = new ArrayList<Object>();
		// answers every dialog: "Control Multiple Devices" on the launch dialog, "Select Different
		// Device" on the in-use question, then records the list, picks the UCS-20 and starts
		Timer timer = MultiDeviceTest.answer(null, w -> {
			JList list = (JList)MultiDeviceTest.find(w, JList.class, null);
			JButton multi = (JButton)MultiDeviceTest.find(w, JButton.class, "Control Multiple Devices");
			if(multi != null)
				multi.doClick();
			else if(list == null)
				((JButton)MultiDeviceTest.find(w, JButton.class, "Select Different Device")).doClick();
			else
			{
				for(int i = 0; i < list.getModel().getSize(); i++)
					listed.add(list.getModel().getElementAt(i));
				// false: the list is not scrolled to the value
				list.setSelectedValue("UCS20 - Serial: 20513", false);
				((JButton)MultiDeviceTest.find(w, JButton.class, "Start")).doClick();
			}
		});
		Process copy = new ProcessBuilder("sh", "-c", "echo $$; exec sleep 30").start();
		// the same pid scheme as above, with the UCS-30 marked in use by the other process
		String line = "UCS30 30117 " + new BufferedReader(new InputStreamReader(copy.getInputStream())).readLine();
		File usage = new File("lib/usage.usf");
		SpectrumMVC ucs20;
		MultiDeviceMVC md;
		try
		{
			FileWriter out = new FileWriter(usage, true);
			out.write("\n" + line);
			out.close();
			md = new MultiDeviceMVC();
			ucs20 = md.md_actions.setSpectrumVisible("UCS30 - Serial: 30117");
		}
		finally
		{
			timer.stop();
			copy.destroy();
			copy.waitFor();
		}
		// the "*" prefix marks the device listed in use
		assertEquals("[*UCS30 - Serial: 30117, UCS20 - Serial: 20513]", listed.toString());
		assertEquals("UCS20 20513", ucs20.model.getDeviceName());
		assertArrayEquals(new String[] { "UCS20 20513" }, md.md_gui.selection_panel.getSelectedDevices());

		// the copy has ended, so this listing drops its line; the UCS-20 is now the one marked
		assertArrayEquals(new String[] { "UCS30 30117", "*UCS20 20513" }, ucs20.actions.getAllDevices());
		assertFalse(Files.readAllLines(usage.toPath()).contains(line));
		JButton tile = ucs20.gui.device_panel.device_buttons[0];
		// the tile keeps the mark it got while the other copy held the device
		assertEquals("*UCS30 30117", tile.getText());
		tile.doClick();
		assertArrayEquals(new String[] { "UCS30 30117", "UCS20 20513" }, md.md_gui.selection_panel.getSelectedDevices());
		exitAll(md);
	}

	// File > Exit during a run asks to halt it and to switch the high voltage off (both answered yes), so the
	// device is found idle with its voltage off; closing that window releases the device
	@Test(timeout = 30000)
	public void exitHaltsRunAndSwitchesVoltageOff() throws Exception
	{
		System.setProperty("ucs.sim.devices", "ucs30");
		SpectrumMVC mvc = new SpectrumMVC("UCS30 30117", null);
		mvc.actions.setHighVoltage(1000);
		mvc.actions.toggleHighVoltage(true);
		mvc.actions.setPresetLiveTime(0);
		mvc.actions.startRun();
		final List<String> asked = new ArrayList<String>();
		// clicks Yes on every dialog and records the titles in the order they were asked
		Timer yes = MultiDeviceTest.answer(null, w -> {
			asked.add(((Dialog)w).getTitle());
			((JButton)MultiDeviceTest.find(w, JButton.class, "Yes")).doClick();
		});
		LibFilesTest.click(LibFilesTest.menuItem(mvc.gui.menu.mca_menu_bar, "File", "Exit"));
		yes.stop();
		assertEquals("[Aquiring Data, Voltage]", asked.toString());
		// no longer displayable: the window was disposed, not just hidden
		assertFalse(mvc.gui.isDisplayable());

		// a fresh window on the same device shows the state the exit left on it
		mvc = new SpectrumMVC("UCS30 30117", null);
		assertFalse(mvc.actions.isAcquiring());
		assertFalse(mvc.actions.isVoltageOn());
		// closing the window, not File > Exit, has to release the device as well
		mvc.gui.dispatchEvent(new WindowEvent(mvc.gui, WindowEvent.WINDOW_CLOSING));
		assertFalse(mvc.gui.isDisplayable());
		assertFalse(mvc.actions.isDeviceAlreadyOpen("UCS30 30117"));
	}
}
