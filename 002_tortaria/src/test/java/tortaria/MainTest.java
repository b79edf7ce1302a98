/*
 * Drives the tortaria Main interface as a library against the simulated UCS-30, found with
 * ucs.sim.devices cleared, from find and open through commands, queries and channel reads to
 * close.
 */
package tortaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainTest {

    // the interface as a library finds, opens, commands, queries, reads channels and closes
    @Test
    public void drivesTheSimulatedDevice() {
	System.clearProperty("ucs.sim.devices");
	Main ucs30 = new Main();
	String[] found = ucs30.findUCS30();
	assertArrayEquals(new String[] { "UCS30 30117" }, found);
	assertTrue(ucs30.openMCA(found[0]));
	assertTrue(ucs30.isConnected());
	assertTrue(ucs30.issueCommand("CSGN 4"));
	assertEquals("CSGN 4\n", ucs30.issueQuery("CSGN"));
	assertTrue(ucs30.issueCommand("SROI 10,12,3"));
	long[] channels = ucs30.readChannels(8, 40);
	// Two entries a channel for 8 to 40, 66 in all; channel c's ROI number is at index 2(c-8)+1,
	// so index 5 is channel 10 and index 11 is channel 13.
	assertEquals(66, channels.length);
	assertEquals(0, channels[3]);	// channel 9: no ROI
	assertEquals(3, channels[5]);	// channels 10 to 12: ROI 3
	assertEquals(3, channels[9]);
	assertEquals(0, channels[11]);
	assertArrayEquals(channels, ucs30.readChannels2(8, 40));
	assertTrue(Main.isProcessActive(ucs30.getProcessID()));
	assertFalse(Main.isProcessActive(Integer.MAX_VALUE));
	ucs30.closeMCA();
	// Once closed, a query gets null.
	assertNull(ucs30.issueQuery("CSGN?"));
    }
}
