/*
 * Shows the MCA temperature as a centred text label on the supplemental tool bar, to one decimal
 * place with a " c" or " f" suffix chosen by the celcius flag. The constructor reads a starting
 * value once. After that, updateTemp() queries the actions object again, while updateTemp(int)
 * converts a raw reading the caller already holds, as SupplementalToolBar.updateAdds does.
 */
package galnevia;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TempToolBarAdd extends ToolBarAdd {
	// --------------------------------------------------------------------------------
	// - CLASS
	// --------------------------------------------------------------------------------
	JLabel temp_label; // - Numerical Text Readout of temp
	/**
	 * Passed to calculateTemp and also used to pick the suffix, so the number and its unit letter
	 * always agree.
	 */
	boolean celcius = true;

	// --------------------------------------------------------------------------------
	// - CONSTRUCTOR
	// --------------------------------------------------------------------------------
	public TempToolBarAdd(SpectrumMVC mvc) {
		super(mvc);
		// ----
		// ---- Get initial temperature
		double d = spectrum_mvc.actions.calculateTemp(celcius);
		String s = spectrum_mvc.actions.trimDouble(d, 1);
		// ----
		// ---- Size of Container and Panel
		Dimension size = new Dimension(50, 30);
		// Equal maximum, preferred and minimum sizes stop the tool bar's BoxLayout from stretching
		// or squeezing the 50 by 30 box.
		super.setMaximumSize(size);
		super.setPreferredSize(size);
		super.setMinimumSize(size);
		// ----
		// ---- Build Temperature Label
		temp_label = new JLabel();
		temp_label.setHorizontalTextPosition(SwingConstants.CENTER);
		if (celcius) {
			temp_label.setText(s + " c");
		} else {
			temp_label.setText(s + " f");
		}
		// ---- Layout Components ----
		super.add(Box.createHorizontalGlue());
		super.add(temp_label);
		super.add(Box.createHorizontalGlue());
	}

	// --------------------------------------------------------------------------------
	// - UPDATE TEMP
	// --------------------------------------------------------------------------------
	public void updateTemp() {
		// ----
		// ---- Get Temperature from System
		double d = spectrum_mvc.actions.calculateTemp(celcius);
		String s = spectrum_mvc.actions.trimDouble(d, 1);
		// ----
		// ---- Update GUI
		if(celcius)
			temp_label.setText(s + " c");
		else
			temp_label.setText(s + " f");
	}
	
	/**
	 * Converts the reading handed in by the caller instead of fetching a new one from the system.
	 */
	public void updateTemp(int temp) {
		// ----
		// ---- Get Temperature from System
		double d = spectrum_mvc.actions.calculateTemp(celcius, temp);
		String s = spectrum_mvc.actions.trimDouble(d, 1);
		// ----
		// ---- Update GUI
		if(celcius)
			temp_label.setText(s + " c");
		else
			temp_label.setText(s + " f");
	}

}
