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

/**
 *   <B>AutoCalDialog</B><P>
 *   Pops up a dialog that shows that the device is attempting to
 *   auto-calibrate the highvoltage / gains of the mca.  Also gives
 *   the user the ability to cancel the operation.  It does not restore
 *   the original values.
 */
public class AutoCalDialog {

    /* The MVC */
    SpectrumMVC spectrum_mvc;

    /**
     * Step codes passed to displayStep. AutoCalibrate sends them through the dialogs object; no
     * code exists for step 1 because the label starts there.
     */
    static final int COARSE_GAIN = 1;
    static final int FINE_GAIN   = 2;

    /* The shell containing us */
    JDialog auto_cal_dialog;

    /* The size of the dialog */
    Dimension dialog_size;


    /* The label that says what step in the autocalibration cycle we are performing */
    JLabel step_label;


    /**
     *  Constuctor, creates an dialog that shows that we are autocalibrating
     * and do not wish to be disturbed. 
     * 
     *  @param mvc The MVC passed in, so we can interact with the model.
     */
    public AutoCalDialog(SpectrumMVC mvc) {


	/* Save the MVC */
	spectrum_mvc = mvc;

	/* Set the height and width of the dialog */
	int length = 260;
	// Maximum, preferred and minimum are all the same, so pack() keeps the dialog at a fixed 260 x
	// 170.
	dialog_size = new Dimension(length, 170);
			    
	/* Create the dialog */
	auto_cal_dialog = new JDialog(spectrum_mvc.gui, 
				      "Auto Calibration");
	
	/* Set the size of the dialog */
	auto_cal_dialog.setMaximumSize(dialog_size);
	auto_cal_dialog.setPreferredSize(dialog_size);
	auto_cal_dialog.setMinimumSize(dialog_size);

	// The content must be added before pack(), because pack() sizes the dialog to it.
	auto_cal_dialog.getContentPane().add(createPanel());
	// Opens 100 pixels below the main window's top-left corner.
	auto_cal_dialog.setLocation(spectrum_mvc.gui.getLocation().x, 
				    spectrum_mvc.gui.getLocation().y + 100);

	/* Pack it */
	auto_cal_dialog.pack();

	/* Make it visible */
	auto_cal_dialog.setVisible(true);

    } // end AutoCalDialogConstructor


    /**
     * Creates the main JPanel containing all of the dialog components
     * 
     * @return JPanel containing all of the dialog components.
     */
    protected JPanel createPanel() {

	final JPanel p = new JPanel();
	

	/* Set look and feel go gray */
	p.setBackground(Color.LIGHT_GRAY);
	p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
	p.setBorder(BorderFactory.createRaisedBevelBorder());

	/* Make the labels for three lines */
	JLabel line1 = new JLabel("Performing Auto-Calibration");
	JLabel line3 = new JLabel("Required Source:  Cs-137");
	// This line is added after line3, so "Required Source" shows second.
	JLabel line2 = new JLabel("Please wait, this may take a few minutes");

	// Shows step 1 from the start; displayStep can only move it to step 2 or 3.
	step_label = new JLabel("Step 1:  Voltage");

	/* The cancel button */
	JButton cancel = new JButton("Cancel Auto Calibration");

	/* Add a listener */
	cancel.addActionListener(new ActionListener() {

		// Cancelling only asks for a stop and closes the dialog. No gains or voltage are restored
		// here.
		public void actionPerformed(ActionEvent e) {			
			spectrum_mvc.actions.stopAutoCalibrate();
			auto_cal_dialog.dispose();
		}
		});



	
	/* Now add the panels to each line */
	JPanel line1_panel = createLine();
	// Glue on both sides centres the component within its row.
	line1_panel.add(Box.createHorizontalGlue());
	line1_panel.add(line1);
	line1_panel.add(Box.createHorizontalGlue());


	/* Now add the panels to each line */
	JPanel line3_panel = createLine();
	line3_panel.add(Box.createHorizontalGlue());
	line3_panel.add(line3);
	line3_panel.add(Box.createHorizontalGlue());

	/* Now add the panels to each line */
	JPanel line2_panel = createLine();
	line2_panel.add(Box.createHorizontalGlue());
	line2_panel.add(line2);
	line2_panel.add(Box.createHorizontalGlue());

	/* Now add the panels to each line */
	JPanel step_panel = createLine();
	step_panel.add(Box.createHorizontalGlue());
	step_panel.add(step_label);
	step_panel.add(Box.createHorizontalGlue());


	/* Now add the panels to each line */
	JPanel cancel_panel = createLine();
	cancel_panel.add(Box.createHorizontalGlue());
	cancel_panel.add(cancel);
	cancel_panel.add(Box.createHorizontalGlue());


	/* Now add the lines to the panel */

	p.add(Box.createVerticalStrut(5));
	p.add(line1_panel);
	p.add(line3_panel);
	p.add(line2_panel);
	// The vertical glue above and below the step row takes up any extra height.
	p.add(Box.createVerticalGlue());
	p.add(step_panel);
	p.add(Box.createVerticalGlue());
	p.add(cancel_panel);
	p.add(Box.createVerticalStrut(5));
	
	/* return the panel */
	return p;

    } // end createPanel


    /**
     * Creates a JPanel that is non-opaque and has a horizontal box layout.
     * 
     * @return JPanel completed and ready to add.
     */
    protected JPanel createLine() {
	

	JPanel p = new JPanel();
	// Non-opaque, so the light gray of the parent panel shows through each row.
	p.setOpaque(false);

	p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
		
	/* Return the panel */
	return p;

    } // end createLine


    /**
     *  Disposes of the JDialog.
     */
    public void dispose() {

	auto_cal_dialog.dispose();

    } // end dispose


    /**
     * Advances the step of the autocalibration
     */
    public void displayStep(int i) {

	// Any value other than the two step codes leaves the label unchanged.
	if (i == COARSE_GAIN)
	    step_label.setText("Step 2:  Coarse Gain");
	else if (i == FINE_GAIN)
	    step_label.setText("Step 3:  Fine Gain");

	

    } // end displayStep


} // end class AutoCalDialog
