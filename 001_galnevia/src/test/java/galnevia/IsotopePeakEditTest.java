/*
 * Opens the isotope peak editor on the Swing event thread for the second peak of a two-peak
 * isotope, finds the editor's text fields and buttons in the other showing dialog, types a new
 * energy, clicks the first button found, then checks the isotope object.
 */
package galnevia;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class IsotopePeakEditTest
{
	// Edit Peak shows the selected peak and Save changes it in place
	@Test(timeout = 30000)
	public void editPeakChangesTheSelectedPeak() throws Exception
	{
		System.setProperty("ucs.sim.devices", "");
		final SpectrumMVC mvc = new MultiDeviceMVC().md_model.getSpectrumDevices()[0];
		final IsotopeData iso = new IsotopeData("Cs-137", "30.17 y", 2, new Double[]{32.0, 662.0}, new String[]{"5.6", "85.1"});
		final List<Component> fields = new ArrayList<Component>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				IsotopePeakEditDialog edit = new IsotopePeakEditDialog(mvc, IsotopePeakEditDialog.EDIT_MODE, iso, null);
				// Row 1 is the second peak, 662.0 with abundance "85.1", which the field checks
				// below expect.
				edit.info_table.setRowSelectionInterval(1, 1);
				edit.editPeak();
				// Any other showing dialog is taken as the peak editor; collecting in layout order
				// makes index 0 the energy field, 1 the abundance field, 2 the first button.
				for(Window w : Window.getWindows())
					if(w.isShowing() && w instanceof JDialog && w != edit.isotope_edit_dialog)
						collect(w, fields);
			}
		});
		assertEquals("662.0", ((JTextField)fields.get(0)).getText());
		assertEquals("85.1", ((JTextField)fields.get(1)).getText());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JTextField)fields.get(0)).setText("661.7");
				((JButton)fields.get(2)).doClick();
			}
		});
		// The count staying at 2 shows the peak was replaced, not added.
		assertEquals(2, iso.getNumberOfPeaks());
		assertEquals(661.7, iso.getEnergyOfPeak(1), 0);
		assertEquals("85.1", iso.getAbundanceOfPeak(1));
	}

	// the text fields and buttons of a window, in order
	private static void collect(Container c, List<Component> found)
	{
		for(Component child : c.getComponents())
		{
			// JTextField and JButton are containers too, so a match is not searched further.
			if(child instanceof JTextField || child instanceof JButton)
				found.add(child);
			else if(child instanceof Container)
				collect((Container)child, found);
		}
	}
}
