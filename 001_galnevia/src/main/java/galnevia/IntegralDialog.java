/*
 * Shows a dialog that sets a preset gross-count integral for one active region of interest (ROI).
 * It reads the current integral ROI and preset, lists the active ROIs as "ROI n" strings, and
 * highlights the selected one on the channel panel while the dialog is open. Each edit re-checks
 * the field through the document listener, so Set is enabled only for a non-negative integer. Set,
 * Clear Integral, Cancel and closing the window each close the dialog, give focus back to the main
 * window, remove the highlight with highlightROI(-1) and repaint.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IntegralDialog implements DocumentListener {

    SpectrumMVC spectrum_mvc;
    JDialog integral_dialog;
    Dimension dialog_size;
    Dimension line_size;
    JComboBox roi_combo;
    JButton ok, cancel, clear;
    JTextField integral_field;
    Border natural_border;
    Border error_border = BorderFactory.createLineBorder (Color.RED);
    /**
     * Read once in createPanel; when the combo returns to this ROI, the field is filled with this
     * preset again, and Clear Integral uses this ROI.
     */
    int current_integral_roi, current_integral_preset;
    int length = 200;

    public IntegralDialog (SpectrumMVC mvc) {
	spectrum_mvc = mvc;
	// The dialog is fixed at 200 by 185 pixels.
	dialog_size = new Dimension (length, 185);
        line_size = new Dimension (length, 30);

	integral_dialog = new JDialog (spectrum_mvc.gui, "Set Preset Integral");
	integral_dialog.setMaximumSize (dialog_size);
	integral_dialog.setPreferredSize (dialog_size);
	integral_dialog.setMinimumSize (dialog_size);
	integral_dialog.getContentPane().add (createPanel());
	integral_dialog.setLocationRelativeTo (spectrum_mvc.gui);
	integral_dialog.pack();
	integral_dialog.setVisible (true);
        // Repaints so that the ROI highlight set in createPanel becomes visible.
        spectrum_mvc.gui.mca_panel.requestRepaint();

        integral_dialog.addWindowListener (new WindowListener() {
                public void windowActivated (WindowEvent e) {}
                public void windowDeactivated (WindowEvent e) {}
                public void windowIconified (WindowEvent e) {}
                public void windowDeiconified (WindowEvent e) {}
                public void windowOpened (WindowEvent e) {}
                public void windowClosed (WindowEvent e) {}
                // Closing the window does the same cleanup as Cancel, so no highlight stays on the
                // panel.
                public void windowClosing (WindowEvent e) {
                    integral_dialog.dispose();
		    spectrum_mvc.gui.regainFocus();
                    spectrum_mvc.gui.mca_panel.highlightROI (-1);
                    spectrum_mvc.gui.mca_panel.requestRepaint();
                }
            });
    }

    protected JPanel createPanel() {
	// These must be read before the widgets are built, because the field text and the Clear
	// button's state depend on them.
	current_integral_roi = spectrum_mvc.model.getIntegralROI();
	current_integral_preset = spectrum_mvc.actions.getPresetIntegral();

	JPanel p = new JPanel();
	p.setBackground (Color.LIGHT_GRAY);
	p.setOpaque (true);
	p.setLayout (new BoxLayout (p, BoxLayout.PAGE_AXIS));
	p.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));
	Dimension field_size = new Dimension (75, 30);

	final Object[] rois = getROIs();

	integral_field = new JTextField();
	integral_field.setMaximumSize (field_size);
        integral_field.setMinimumSize (field_size);
	integral_field.setPreferredSize (field_size);
	// The listener is attached before setText, so setting the text already calls validInt while ok
	// is still null.
	integral_field.getDocument().addDocumentListener (this);
	// The stored preset is used to fill the field only when the stored integral ROI is 1; in every
	// other case the field starts at "0".
	if (current_integral_roi == 1) integral_field.setText (Integer.toString (current_integral_preset));
	else integral_field.setText ("0");
	// The default border is saved here so that validInt can restore it after an error.
	natural_border = integral_field.getBorder();

	ok = new JButton ("Set");
	// Set starts disabled, and only validInt can enable it.
	ok.setEnabled (false);
	ok.addActionListener (new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    setIntegral();
		}
	    });

	cancel = new JButton ("Cancel");
	cancel.addActionListener (new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    integral_dialog.dispose();
		    spectrum_mvc.gui.regainFocus();
		    spectrum_mvc.gui.mca_panel.highlightROI (-1);
		    spectrum_mvc.gui.mca_panel.requestRepaint();
		}
	    });

	clear = new JButton ("Clear Integral");
	clear.addActionListener (new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    System.out.println ("Clear Integral!");
		    // Clears the preset by writing 0 for the stored integral ROI, not for the ROI selected
		    // in the combo.
		    spectrum_mvc.actions.setPresetIntegral (current_integral_roi, 0);
		    integral_dialog.dispose();
		    spectrum_mvc.gui.regainFocus();
		    spectrum_mvc.gui.mca_panel.highlightROI (-1);
		    spectrum_mvc.gui.mca_panel.requestRepaint();
		}
	    });
	// Clear is offered only when a positive preset exists.
	if (current_integral_preset > 0) clear.setEnabled (true);
	else clear.setEnabled (false);

	JLabel integral_label = new JLabel ("<html>Integral Value<br>(Gross Counts)</html>");

	JPanel roi_line = makeLine();
	JPanel integral_line = makeLine();
	JPanel button_line = makeLine();
	JPanel button_line2 = makeLine();

	// With no active ROI there is no combo: the field is read-only and grey, and Set stays
	// disabled.
	if (rois == null || rois.length == 0) {
	    JLabel roi_label = new JLabel ("No ROI Set");
	    roi_line.add (Box.createHorizontalGlue());
	    roi_line.add (roi_label);
	    roi_line.add (Box.createHorizontalGlue());
	    integral_field.setEditable (false);
	    integral_field.setBackground (new Color (175, 175, 175));
	    ok.setEnabled (false);
	}
	else {
	    JLabel roi_label = new JLabel ("Select ROI:");
	    roi_combo = new JComboBox (rois);
	    roi_combo.addActionListener (new ActionListener() {
		    public void actionPerformed (ActionEvent e) {
			String selected_roi = roi_combo.getSelectedItem().toString();
			// substring(4) removes the "ROI " prefix, so "ROI 3" becomes 3.
			Integer roi = new Integer (selected_roi.substring (4));
			// The Integer is unboxed, so this is a numeric comparison. The stored ROI gets its
			// preset back, and any other ROI shows 0.
			if	(roi == current_integral_roi) integral_field.setText (Integer.toString (current_integral_preset));
			else integral_field.setText ("0");
			spectrum_mvc.gui.mca_panel.highlightROI (roi);
                        spectrum_mvc.gui.mca_panel.requestRepaint();
		    }
		});

	    // Preselects the stored ROI. If that string is not one of the items, the combo keeps its
	    // existing selection, which is the first item.
	    roi_combo.setSelectedItem ("ROI " + current_integral_roi);
	    String selected_roi = roi_combo.getSelectedItem().toString();
	    Integer roi = new Integer (selected_roi.substring (4));
	    // Highlights whichever ROI ended up selected.
	    spectrum_mvc.gui.mca_panel.highlightROI (roi);
	    roi_line.add (Box.createHorizontalStrut (5));
	    roi_line.add (roi_label);
	    roi_line.add (Box.createHorizontalStrut (2));
	    roi_line.add (roi_combo);
	    roi_line.add (Box.createHorizontalGlue());
	}

	integral_line.add (Box.createHorizontalStrut (5));
	integral_line.add (integral_label);
	integral_line.add (Box.createHorizontalStrut (2));
	integral_line.add (integral_field);
	integral_line.add (Box.createHorizontalGlue());

	button_line.add (Box.createHorizontalGlue());
	button_line.add (ok);
	button_line.add (Box.createHorizontalGlue());
	button_line.add (cancel);
	button_line.add (Box.createHorizontalGlue());

	button_line2.add (Box.createHorizontalGlue());
	button_line2.add (clear);
	button_line2.add (Box.createHorizontalGlue());

	p.add (Box.createVerticalGlue());
	p.add (roi_line);
	p.add (Box.createVerticalStrut (5));
	p.add (integral_line);
	p.add (Box.createVerticalStrut (10));
	p.add (button_line);
	p.add (Box.createVerticalStrut (5));
	p.add (button_line2);
	p.add (Box.createVerticalGlue());

	return p;
    }

    protected JPanel makeLine() {
        JPanel p = new JPanel();
        p.setOpaque (false);
        p.setLayout (new BoxLayout (p, BoxLayout.LINE_AXIS));
        p.setMinimumSize (line_size);
        p.setMaximumSize (line_size);
        p.setPreferredSize (line_size);
        return p;
    }

    /**
     * Builds 1-based labels in order, so active flags {false, true, true} give {"ROI 2", "ROI 3"}.
     * Returns null when no flag is set.
     */
    protected Object[] getROIs() {
	boolean[] active_roi = spectrum_mvc.spectrum_model.getActiveROIs();
	int active_count = 0, index = 0;
	for (int i=0; i<active_roi.length; i++) if (active_roi[i]) active_count += 1;
	if (active_count == 0) return null;
	String roi[] = new String [active_count];
	for (int i=0; i<active_roi.length; i++) {
	    if (active_roi[i]) {
		roi[index] = new String ("ROI " + (i+1));
		index += 1;
	    }
	}
	return roi;
    }

    /**
     * Input that cannot be parsed, such as empty text, is ignored by the catch block; the dialog
     * closes and clears the highlight either way.
     */
    protected void setIntegral() {
	String selected_roi = roi_combo.getSelectedItem().toString();
	try {
	    Integer roi = new Integer (selected_roi.substring (4));
	    Integer count = new Integer (integral_field.getText());
	    spectrum_mvc.actions.setPresetIntegral (roi, count);
	}
	catch (Exception e) {}
	integral_dialog.dispose();
	spectrum_mvc.gui.regainFocus();
	spectrum_mvc.gui.mca_panel.highlightROI (-1);
        spectrum_mvc.gui.mca_panel.requestRepaint();
    }

    /**
     * Negative numbers and text that is not an integer (empty, letters, or a value outside the int
     * range) get a red border and disable Set. For example, "-5" and "abc" fail, while "120"
     * passes.
     */
    protected void validInt (String s) {
	try {
	    Integer i = new Integer (s);
	    if (i < 0) {
		integral_field.setBorder (error_border);
		ok.setEnabled (false);
	    }
	    else {
		ok.setEnabled (true);
		integral_field.setBorder (natural_border);
	    }
	}
	catch (Exception e) {
	    // ok is null on the first call, made from createPanel's setText, so this guard avoids
	    // touching it then.
	    if (ok != null) {
		ok.setEnabled (false);
		integral_field.setBorder (error_border);
	    }
	}
    }

    /**
     * All three document callbacks re-check the full current text of the field.
     */
    public void changedUpdate (DocumentEvent e) {
	validInt (integral_field.getText());
    }

    public void insertUpdate (DocumentEvent e) {
	validInt (integral_field.getText());
    }

    public void removeUpdate (DocumentEvent e) {
	validInt (integral_field.getText());
    }
}
