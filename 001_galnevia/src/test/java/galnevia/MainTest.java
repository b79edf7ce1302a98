package galnevia;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import org.junit.Test;

public class MainTest
{
	// with no device attached the program opens the "No Device Connected" window
	@Test
	public void startsWithNoDevice() throws Exception
	{
		System.setProperty("ucs.sim.devices", "");
		Main.main(new String[0]);
		boolean shown = false;
		for(int i = 0; i < 100 && !shown; i++)
		{
			Thread.sleep(100);
			for(Frame f : Frame.getFrames())
				shown |= f.isShowing() && f.getTitle().startsWith("No Device Connected");
		}
		assertTrue(shown);
	}
}
