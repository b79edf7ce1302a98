package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A strip of tool bar adds below the main bar. The device type decides which adds are placed, the
 * MCA mode decides which of them are visible, and the gain add is hidden when the bar is too
 * narrow to hold it.
 */
public class SupplementalToolBar extends JPanel implements KeyListener, ComponentListener {
	// --------------------------------------------------------------------------------
	// - CLASS
	// --------------------------------------------------------------------------------
	SpectrumMVC spectrum_mvc; // - Master MVC
	Dimension tool_bar_size; // - Size of Add On Tool Bar

	// - ITEMS ON TOOL BAR -
	VoltageToolBarAdd volts; // - HV and Gain Label
	GainToolBarAdd gains; // - Gain LCD
	TimeToolBarAdd time; // - Time Frame
	MCSToolBarAdd mcs; // - Multi Channel Scaling
	MossToolBarAdd moss; // - Mossbauer Settings
	TempToolBarAdd temp; // - Temperature readout (optional)

	// --------------------------------------------------------------------------------
	// - CONSTRUCTOR
	// --------------------------------------------------------------------------------
	public SupplementalToolBar(SpectrumMVC mvc, int device_type) {
		// ----
		// ---- Setup objects
		spectrum_mvc = mvc;
		// ----
		// ---- Super Call
		super.setOpaque(true);
		super.setBackground(Color.LIGHT_GRAY);
		// A preferred width of 0 leaves the width to the parent layout while fixing the height at
		// 30.
		super.setPreferredSize(new Dimension(0, 30));
		super.setMinimumSize(new Dimension(800, 30));
		super.addComponentListener(this);
		// ----
		// ---- Build Tool Bar
		volts = new VoltageToolBarAdd(spectrum_mvc);
		gains = new GainToolBarAdd(spectrum_mvc);
		time = new TimeToolBarAdd(spectrum_mvc);
		mcs = new MCSToolBarAdd(spectrum_mvc);
		moss = new MossToolBarAdd(spectrum_mvc);
		// All six adds are built whatever the device type, so updateAdds and componentResized can
		// use every field without null checks.
		temp = new TempToolBarAdd(spectrum_mvc);
		// Setup Layout
		super.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		// Show Only items which the hardware manifests ...
		if (device_type == MCAController.MINIMCA) {
			// A MiniMCA places only the time add; the other adds exist but are never in the panel.
			super.add(time);
		} else {
			super.add(volts);
			super.add(Box.createHorizontalStrut(5));
			super.add(gains);
			super.add(Box.createHorizontalStrut(5));
			super.add(time);
			super.add(mcs);
			super.add(moss);
			// The temperature add is placed only when this flag is set, but updateAdds still
			// toggles its visibility either way.
			if (Main.allow_temperature_stabilization) {
				super.add(Box.createHorizontalStrut(5));
				super.add(temp);
			}
		}
		// ----
		// ---- Listen to KeyInput
		super.addKeyListener(this);
		// ----
		// ---- Update as necessary
		updateAdds();
	}

	// --------------------------------------------------------------------------------
	// - KEY LISTENER
	// -
	// - Pass all "real" key presses back to GUI.
	// --------------------------------------------------------------------------------
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Every key press is forwarded to the actions object, so shortcuts still work while this bar
	 * has focus.
	 */
	public void keyPressed(KeyEvent e) {
		System.out.println("Key press from Sup Tool Bar");
		spectrum_mvc.actions.processKeyPress(e);
	}

	public void keyReleased(KeyEvent e) {
	}

	// --------------------------------------------------------------------------------
	// - UPDATE ADDS
	// -
	// - When the MCA state is changed, the proper ToolBarAdds must be enabled.
	// --------------------------------------------------------------------------------
	public void updateAdds() {
		// ----
		// ---- Get MCA State
		int mode = spectrum_mvc.actions.getMode();
		int t = spectrum_mvc.actions.getTemperature();
		// ---- a UCS-20's Mossbauer modes 3 and 4 show as 5 and 6
		mode = spectrum_mvc.actions.toUCS30Mode(mode);
		// ----
		// ---- If mode is within Time, MCS, or Mossbauer frames ...
		if ((mode == StateValues.PHA_PREAMP) || (mode == StateValues.PHA_DIRECT) || (mode == StateValues.PHA_AMP)) {
			time.showToolBarAdd(true);
			mcs.showToolBarAdd(false);
			moss.showToolBarAdd(false);
		} else {
			if ((mode == StateValues.MCS_INTERNAL) || (mode == StateValues.MCS_EXTERNAL)) {
				time.showToolBarAdd(false);
				mcs.showToolBarAdd(true);
				moss.showToolBarAdd(false);
			} else {
				if ((mode == StateValues.MOSS_INTERNAL) || (mode == StateValues.MOSS_EXTERNAL)) {
					time.showToolBarAdd(false);
					mcs.showToolBarAdd(false);
					moss.showToolBarAdd(true);
				}
			}
		}
		// ---- Show temperature unless the reading is 1000 ...
		if (t != 1000) {
			temp.showToolBarAdd(true);
			// Passes the reading already fetched, so the add converts it without querying the MCA
			// again.
			temp.updateTemp(t);
		} else {
			temp.showToolBarAdd(false);
		}
	}

	// --------------------------------------------------------------------------------
	// - SET ADDS BY MODE
	// --------------------------------------------------------------------------------
	public void setAddsByMode(int mode) {
		// ----
		// ---- If mode is within Time, MCS, or Mossbauer frames ...
		if ((mode == StateValues.PHA_PREAMP) || (mode == StateValues.PHA_DIRECT) || (mode == StateValues.PHA_AMP)) {
			time.showToolBarAdd(true);
			mcs.showToolBarAdd(false);
			moss.showToolBarAdd(false);
		} else {
			if ((mode == StateValues.MCS_INTERNAL) || (mode == StateValues.MCS_EXTERNAL)) {
				time.showToolBarAdd(false);
				mcs.showToolBarAdd(true);
				moss.showToolBarAdd(false);
			} else {
				if ((mode == StateValues.MOSS_INTERNAL) || (mode == StateValues.MOSS_EXTERNAL)) {
					time.showToolBarAdd(false);
					mcs.showToolBarAdd(false);
					moss.showToolBarAdd(true);
				}
			}
		}
	}

	// --------------------------------------------------------------------------------
	// - COMPONENT LISTENER
	// -
	// - The variable ToolBarAdds must be enabled/disabled depending on the size of
	// - the tool bar.
	// --------------------------------------------------------------------------------
	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Hides the gain add when volts, the visible mode add and gains would exceed the bar width,
	 * and shows it again once they fit. For example, widths of 200 + 300 + 350 = 850 against an
	 * 800-pixel bar hide gains.
	 */
	public void componentResized(ComponentEvent e) {
		// ----
		// ---- Width of Tool Bar
		int width = e.getComponent().getSize().width;
		// ----
		// ---- Diemsnion to test
		Dimension d;
		int add_size = 0;
		// ----
		// ---- Iterate over items checking total width if adds were set
		d = volts.getSize();
		// Only one of time, MCS and Mossbauer is counted: the first one visible, in that order.
		add_size = d.width;
		if (time.isVisible()) {
			d = time.getSize();
			add_size += d.width;
		} else {
			if (mcs.isVisible()) {
				d = mcs.getSize();
				add_size += d.width;
			} else {
				if (moss.isVisible()) {
					d = moss.getSize();
					add_size += d.width;
				}
			}
		}
		if (gains.isVisible()) {
			d = gains.getSize();
			add_size += d.width;
		} else {
			// With gains hidden, its measured width cannot be used, so the whole sum restarts from
			// the declared minimum widths.
			add_size = volts.minimum_width;
			add_size += gains.minimum_width;
			if (time.isVisible()) {
				add_size += time.minimum_width;
			} else {
				if (mcs.isVisible()) {
					add_size += mcs.minimum_width;
				} else {
					if (moss.isVisible()) {
						add_size += moss.minimum_width;
					}
				}
			}
		}
		// ----
		// ---- Dis/en able as necessary
		if (add_size > width) {
			if (gains.isVisible())
				gains.setVisible(false);
		} else {
			if (!gains.isVisible())
				gains.setVisible(true);
		}
	}

	public void componentShown(ComponentEvent e) {
	}
}
