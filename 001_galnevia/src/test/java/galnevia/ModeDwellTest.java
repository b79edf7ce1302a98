package galnevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModeDwellTest
{
	static SpectrumMVC ucs30, ucs20;

	// both simulated devices opened as in AcquisitionTest
	@BeforeClass
	public static void open()
	{
		// AcquisitionTest.open sets its static fields, so read them only after it returns.
		AcquisitionTest.open();
		ucs30 = AcquisitionTest.ucs30;
		ucs20 = AcquisitionTest.ucs20;
	}

	// 200 ms is picked on the Mossbauer toolbar (index 2000 in 100 us) and shown on the MCS toolbar (20 in 10 ms)
	@Test
	public void dwell200ms()
	{
		ucs30.actions.setMode(5);
		ucs30.gui.complex_bar.sup_tool.moss.dwell_time_combo.setSelectedItem("200 ms");
		// 200 ms in steps of 100 us: 200000 / 100 = 2000.
		assertEquals(2000, ucs30.actions.getDwellTime());
		// The MCS scale counts 10 ms steps, so 20 × 10 ms is the same 200 ms, and its combo must
		// show that text.
		ucs30.actions.setDwellIndex(20, true);
		assertEquals("200 ms", ucs30.gui.complex_bar.sup_tool.mcs.dwell_time_combo.getSelectedItem());
	}

	// Mode > Mossbauer - Internal on a UCS-20 sends MODE 3 and gives the Mossbauer toolbar, title and mode name
	@Test
	public void ucs20MossbauerLayout()
	{
		ucs20.gui.menu.moss_internal.doClick();
		assertEquals(3, ucs20.actions.getMode());
		assertTrue(ucs20.gui.getTitle().contains("Mossbauer Internal"));
		assertEquals("Mossbauer Internal", ucs20.actions.getModeString());	// as files and reports name it
		assertTrue(ucs20.gui.complex_bar.sup_tool.moss.isVisible());
		assertFalse(ucs20.gui.complex_bar.sup_tool.time.isVisible());
		assertTrue(ucs20.gui.menu.moss_dwell.isEnabled());
	}
}
