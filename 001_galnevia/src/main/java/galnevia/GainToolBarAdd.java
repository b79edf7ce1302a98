/*
 * Builds a tool bar strip with a coarse gain spinner and a fine gain slider, sends the user's
 * choices to the actions object, and shows values that other code pushes back. The spinner lists
 * the model's coarse gain values; when it changes, the chosen factor is mapped to an index and
 * sent. When the slider moves, the label shows the computed factor at once, but the setting is
 * only sent after dragging stops. setFineGain and setCoarseGain(int) let other code move the
 * controls, and they do nothing while setEnableState has disabled them.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The spinner has its own anonymous listener, so stateChanged in this class handles only the fine
 * gain slider.
 */
public class GainToolBarAdd extends ToolBarAdd implements ChangeListener {

    JSpinner coarse_spinner;
    SpinnerListModel coarse_model;
    JLabel coarse_label, fine_label, fine_amount;
    JPanel slider_panel;
    JSlider fine_slider;
    JSeparator split;

    public GainToolBarAdd (SpectrumMVC mvc) {

	//Call the superclass to get parent component
	super (mvc);
	// Base minimum width; the Mac branch below adds 50 to it.
	minimum_width = 250;

        //Create Components
        coarse_label = new JLabel ("Coarse Gain");

        // setCoarseGain(int) treats this list as indexable by position, and setCoarseGain()
        // expects its entries to be Integer values.
        coarse_model = new SpinnerListModel(spectrum_mvc.model.getCoarseGainModel());
        coarse_spinner = new JSpinner (coarse_model);
        coarse_spinner.setBorder (BorderFactory.createLineBorder (Color.BLACK));
        coarse_spinner.addChangeListener (new ChangeListener() {
                public void stateChanged (ChangeEvent e) { setCoarseGain(); }
            });

        split = new JSeparator (JSeparator.VERTICAL);
        split.setMaximumSize (new Dimension (4, 30));

        slider_panel = new JPanel();
        slider_panel.setOpaque (false);
        slider_panel.setLayout (new BoxLayout (slider_panel, BoxLayout.PAGE_AXIS));

        fine_label = new JLabel ("Fine Gain: x 1.00");
        // The slider's 0–255 range gives 256 steps, matching the 256 used to convert the factor
        // back in stateChanged.
        fine_slider = new JSlider (JSlider.HORIZONTAL, 0, 255, 0);
        fine_slider.setOpaque (false);
        fine_slider.addChangeListener (this);

        // On Mac the bar and its controls get larger fixed sizes than on other systems.
        if (System.getProperty ("os.name").startsWith ("Mac")) {
            setMinimumSize (new Dimension (minimum_width + 50, 30));
	    setPreferredSize (new Dimension (400, 30));
	    setMaximumSize (new Dimension (400, 30));
            coarse_spinner.setMinimumSize (new Dimension (40, 20));
            coarse_spinner.setPreferredSize (new Dimension (50, 20));
            coarse_spinner.setMaximumSize (new Dimension (50, 20));
            fine_slider.setMaximumSize (new Dimension (175, 20));
            slider_panel.setMaximumSize (new Dimension (175, 35));
        }
        else {
            setMinimumSize (new Dimension (minimum_width, 30));
	    setPreferredSize (new Dimension (350, 30));
	    setMaximumSize (new Dimension (350, 30));
            coarse_spinner.setMinimumSize (new Dimension (33, 20));
            coarse_spinner.setPreferredSize (new Dimension (40, 20));
            coarse_spinner.setMaximumSize (new Dimension (40, 20));
            fine_slider.setMaximumSize (new Dimension (150, 20));
            slider_panel.setMaximumSize (new Dimension (200, 35));
        }

        add (Box.createHorizontalStrut (2));
        add (coarse_label);
        add (Box.createHorizontalStrut (2));
        add (coarse_spinner);
        add (Box.createHorizontalStrut (2));
        add (split);
        add (Box.createHorizontalStrut (2));
        add (fine_label);
        add (Box.createHorizontalStrut (5));
        add (fine_slider);
        add (Box.createHorizontalStrut (2));
    }

    public void stateChanged (ChangeEvent e) {
        // The slider position is turned into a gain factor by the actions object, and that factor
        // is then shown in the label.
        int fine_gain = fine_slider.getValue();
        Double d = spectrum_mvc.actions.calculateFineGainValue (fine_gain);
        String s = d.toString();

        // dumb hack to get both numbers to 4 digits
        while (s.length() < 5) s = s.concat ("0");
        s = s.substring (0, 4);
        fine_label.setText ("Fine Gain: x " + s);

        //convert the gain factor back to the integer fine gain setting
        int fngn = (int)(256.0 * (d - 1.0) / (2.5-1.0));
        // While the user drags, only the label changes; the value is sent with the final event,
        // when adjusting is false. A setValue call from setFineGain that changes the value also
        // arrives here and is sent.
        if (!fine_slider.getValueIsAdjusting()) spectrum_mvc.actions.setFineGain (fngn);

	// Set the main gui to regain the focus
	spectrum_mvc.gui.regainFocus();
    }

    public void setFineGain (int i) {
        // While disabled, both the slider and its label keep their old values.
        if (!fine_slider.isEnabled()) return;
        fine_slider.setValue (i);

        Double d = spectrum_mvc.actions.calculateFineGainValue (i);
        String s = d.toString();
        // dumb hack to get both numbers to 4 digits
        while (s.length() < 5) s = s.concat ("0");
        s = s.substring (0, 4);
        fine_label.setText ("Fine Gain: x " + s);
    }

    /**
     * i is a position in the spinner's list. A position out of range throws inside get(), and the
     * exception is caught and printed. A successful setValue that changes the value fires the
     * spinner listener, which calls setCoarseGain().
     */
    public void setCoarseGain (int i)	{
        if (!coarse_spinner.isEnabled()) return;
        try {
            Object v = coarse_model.getList().get (i);
            coarse_spinner.setValue (v);
        }
        catch (Exception e) {
            System.out.println ("\tException: " + e.getMessage());
        }

	// Set the main gui to regain the focus
	spectrum_mvc.gui.regainFocus();
    }

    public void setCoarseGain() {
        try {
            // Maps the factor to an index, for example 8 to 3 and 64 to 6; any value outside 1, 2,
            // 4 … 64 is passed through unchanged. A value that is not an Integer fails the cast
            // and ends in the catch block.
            Integer i = (Integer)coarse_spinner.getValue();
            if (i == 1) i = 0;
            else if (i == 2) i = 1;
            else if (i == 4) i = 2;
            else if (i == 8) i = 3;
            else if (i == 16) i = 4;
            else if (i == 32) i = 5;
            else if (i == 64) i = 6;
            spectrum_mvc.actions.setCoarseGain (i);
        }
        catch (Exception e) {
            System.out.println ("Coarse Gain Set failed!");
        }

	// Set the main gui to regain the focus
	spectrum_mvc.gui.regainFocus();
    }

    /**
     * Enables or disables both controls together; the setter methods above check this state.
     */
    public void setEnableState (boolean state) {
        fine_slider.setEnabled (state);
        coarse_spinner.setEnabled (state);
    }
}
