package galnevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

public class MultiDeviceTest
{
	// a device opened from the multi-device window into the "No Device Connected" window (postLaunchOpen)
	// gets its Settings menu back
	@Test(timeout = 30000)
	public void settingsMenuFollowsAttachedDevice()
	{
		// An empty list attaches no simulated device, so the first window is the placeholder with
		// Settings disabled.
		System.setProperty("ucs.sim.devices", "");
		MultiDeviceMVC md = new MultiDeviceMVC();
		SpectrumMVC mvc = md.md_model.getSpectrumDevices()[0];
		assertFalse(mvc.gui.menu.settings_menu.isEnabled());
		// This is set before openSpectrumDevice, so the UCS-20 is attached when that device is
		// opened.
		System.setProperty("ucs.sim.devices", "ucs20");
		md.md_actions.openSpectrumDevice("UCS20 20513");
		assertTrue(mvc.gui.menu.settings_menu.isEnabled());
	}

	// the device opened from the launch dialog is ticked, so a preset for all reaches it
	@Test(timeout = 30000)
	public void launchDialogDeviceIsTicked() throws Exception
	{
		System.clearProperty("ucs.sim.devices");
		// Start the timer before the constructor, because the modal launch dialog holds the
		// constructor until Start is clicked.
		Timer timer = answer("Select USB Device", w -> {
			((JList)find(w, JList.class, null)).setSelectedValue("UCS30 - Serial: 30117", false);
			((JButton)find(w, JButton.class, "Start")).doClick();
		});
		MultiDeviceMVC md = new MultiDeviceMVC();
		// Stop it so it answers no later dialog in this test.
		timer.stop();
		// Waiting on an empty task means the events queued by Start have run before the selection
		// is read.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		assertArrayEquals(new String[] { "UCS30 30117" }, md.md_gui.selection_panel.getSelectedDevices());
		md.md_actions.setMultiplePresetLiveTime(7);
		assertEquals(7, md.md_model.getSpectrumDevices()[0].actions.getPresetLiveTime());
	}

	// a timer that hands each showing dialog so titled (any, when null) to the answer, every 100 ms until stopped, from
	// the tick after it shows: a modal dialog shown off the event thread waits for an answer only once it is up
	static Timer answer(final String title, final Consumer<Window> answer)
	{
		final List<Window> before = new ArrayList<Window>();
		Timer timer = new Timer(100, e -> {
			List<Window> showing = new ArrayList<Window>();
			for(Window w : Window.getWindows())
				if(w.isShowing() && w instanceof Dialog && (title == null || title.equals(((Dialog)w).getTitle())))
					showing.add(w);
			// Before holds the dialogs seen on the previous tick, so a dialog is answered only
			// once it has shown for two ticks in a row.
			for(Window w : showing)
				if(before.contains(w))
					answer.accept(w);
			before.clear();
			before.addAll(showing);
		});
		timer.start();
		return timer;
	}

	// the first component of a type in a window, a button by its text
	static Component find(Container c, Class<?> type, String text)
	{
		// The cast to JButton happens only when a text is given, so give a text only with
		// JButton.class.
		return LibFilesTest.find(c, child -> type.isInstance(child)
				&& (text == null || text.equals(((JButton)child).getText())));
	}
}
