/*
 * Shows a small dialog, owned by the main spectrum window, that asks for the unit text of an
 * energy calibration and starts with the model's current units. The constructor builds, sizes,
 * places and shows the dialog. Because JDialog is modeless by default, the constructor returns as
 * soon as the dialog is on screen. Set closes the dialog and passes the typed text, together with
 * the point count, to the calibration-points step. Cancel closes it, clears the marks on the
 * channel panel and switches energy calibration mode off.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// this class implements a dialog box that asks for the units of an energy calibration
//  and then starts the calibration of the points
public class EnergyUnitsDialog implements DocumentListener {

    /**
     * Shared application object; the dialog reaches the main window, both models, the dialogs
     * helper and the channel panel only through it.
     */
    SpectrumMVC spectrum_mvc;
    Dimension dialog_size, line_size, channel_box_size;
    JDialog energy_calibration_dialog;
    JTextField unit_field;
    JButton set, cancel;
    /**
     * Dialog width in pixels; the default is 180, and on Mac it becomes 205.
     */
    int length = 180;
    /**
     * Number of calibration points, given unchanged to calibratePoints; it also decides the dialog
     * height.
     */
    int cal_size;
    Border natural_border, invalid_border = BorderFactory.createLineBorder(Color.RED);

    public EnergyUnitsDialog (SpectrumMVC mvc, int number_of_channels) {

	spectrum_mvc = mvc;

	cal_size = number_of_channels;

	//If on Mac extend width of dialog
	if (System.getProperty("os.name").startsWith ("Mac")) {
	    // The widened length is also used to centre the dialog and to size the rows in
	    // createPanel, so all of them grow together.
	    length += 25;
	}

        //dialog height automatically increased for three point cal
	int height = 100;
	// A three-point calibration gives a height of 130 pixels, and any other count gives 100.
	if (cal_size == 3) height += 30;

        //create the dialog box
	dialog_size = new Dimension (length, height);
        line_size = new Dimension (length, 30);
	channel_box_size = new Dimension (130, 110);
	energy_calibration_dialog = new JDialog (spectrum_mvc.gui, "Set Energy");
	// Minimum, preferred and maximum are set to the same size so that pack() keeps this exact
	// size.
	energy_calibration_dialog.setMaximumSize (dialog_size);
	energy_calibration_dialog.setPreferredSize (dialog_size);
	energy_calibration_dialog.setMinimumSize (dialog_size);
	energy_calibration_dialog.getContentPane().add (createPanel());
	// Centres the dialog horizontally over the main window, 100 pixels below its top edge. For
	// example, a window at x=0 with width 800 and length 180 gives x = 0 + 400 - 90 = 310.
	energy_calibration_dialog.setLocation (spectrum_mvc.gui.getLocation().x + spectrum_mvc.gui.getBounds().width/2 - length/2,
					       spectrum_mvc.gui.getLocation().y+100);
	// pack() must run after the content panel is added so that the layout is computed before the
	// dialog is shown.
	energy_calibration_dialog.pack();
	energy_calibration_dialog.setVisible (true);
    }

    protected JPanel createPanel() {
        spectrum_mvc.spectrum_model.getCalibrationUnits();
        JPanel p = new JPanel();
        p.setLayout (new BoxLayout (p, BoxLayout.PAGE_AXIS));
        p.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));
        p.setBackground (Color.LIGHT_GRAY);
        // This local variable shadows the field of the same name and is 10 pixels narrower than
        // the dialog.
        Dimension line_size = new Dimension (length - 10, 30);
        Dimension label_size = new Dimension (50, 28);
        Dimension field_size;

        //Adjust sizes and create lines
        if (System.getProperty ("os.name").startsWith ("Mac")) {
            field_size = new Dimension (60, 28);
        }
        else {
            field_size = new Dimension(50, 28);
        }

        JPanel unit_line = makeLine (line_size);
        JPanel button_line = makeLine (line_size);

        //populate the lines
        unit_field = makeTextField (field_size, spectrum_mvc.spectrum_model.getCalibrationUnits());

        JLabel unit_label = makeLabel (label_size, "Units:");
        // Glue on both sides of the label and field keeps the pair centred in its row.
        unit_line.add (Box.createHorizontalGlue());
        unit_line.add (unit_label);
        unit_line.add (Box.createHorizontalStrut(2));
        unit_line.add (unit_field);
        unit_line.add (Box.createHorizontalGlue());

        set = new JButton ("Set");
        set.addActionListener (new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    setUnits();
		}
	    });

	cancel = new JButton ("Cancel");
	cancel.addActionListener (new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    // Cancel closes the dialog without calling calibratePoints, removes the marks already
		    // placed, and leaves calibration mode.
		    energy_calibration_dialog.dispose();
		    spectrum_mvc.gui.mca_panel.clearMarks();
		    spectrum_mvc.model.setEnergyCalibrationMode (false);
		}
	    });

	button_line.add (Box.createHorizontalGlue());
	button_line.add (set);
	button_line.add (Box.createHorizontalStrut (10));
	button_line.add (cancel);
	button_line.add (Box.createHorizontalGlue());

	p.add (Box.createVerticalStrut(5));
        p.add (unit_line);
        p.add (Box.createVerticalStrut(2));
	p.add (button_line);

	return p;
    }

    /**
     * Builds a fixed-size horizontal row that is transparent, so the light grey panel behind it
     * shows through.
     */
    protected JPanel makeLine (Dimension d) {
        JPanel p = new JPanel();
        p.setOpaque (false);
        p.setLayout (new BoxLayout (p, BoxLayout.LINE_AXIS));
        p.setMinimumSize (d);
        p.setMaximumSize (d);
        p.setPreferredSize (d);
        return p;
    }

    /**
     * Same as the two-argument version, except that the field starts empty and its text is
     * right-aligned.
     */
    protected JTextField makeTextField (Dimension d) {
        JTextField jtf = new JTextField();
        jtf.setMinimumSize (d);
        jtf.setMaximumSize (d);
        jtf.setPreferredSize (d);
        jtf.getDocument().addDocumentListener (this);
        jtf.setHorizontalAlignment (JTextField.RIGHT);
        return jtf;
    }

    protected JTextField makeTextField (Dimension d, String s) {
        JTextField jtf = new JTextField (s);
        jtf.setMinimumSize (d);
        jtf.setMaximumSize (d);
        jtf.setPreferredSize (d);
        jtf.getDocument().addDocumentListener (this);
        jtf.setHorizontalAlignment (JTextField.LEFT);
        return jtf;
    }

    protected JLabel makeLabel (Dimension d, String s) {
        JLabel l = new JLabel (s);
        l.setMinimumSize (d);
        l.setMaximumSize (d);
        l.setPreferredSize (d);
        return l;
    }

    /**
     * The text is read before dispose(). For example, a three-point calibration with "keV" entered
     * leads to calibratePoints(1, 3, "keV").
     */
    protected void setUnits() {
        String s = unit_field.getText();
        energy_calibration_dialog.dispose();
        spectrum_mvc.dialogs.calibratePoints(1, cal_size, s);
    }

    /**
     * Runs on every edit of the units field; because it does nothing, the Set button is never
     * disabled and any text, including empty, is accepted.
     */
    protected void validData() {
        // no data check is done
    }

    /**
     * All three DocumentListener callbacks go to validData, whatever kind of change occurred.
     */
    public void changedUpdate (DocumentEvent e) {
        validData();
    }

    public void insertUpdate (DocumentEvent e) {
        validData();
    }

    public void removeUpdate (DocumentEvent e) {
        validData();
    }
}
