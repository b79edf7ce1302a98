/*
 * Opens a small non-modal dialog, owned by the main window, for editing the ROI width (5 to 180,
 * labelled uSec) and the ROI amplitude (0 to 8, labelled Volts). Each value has a text field and a
 * slider that are kept in step: the slider's change listener rewrites the field, and pressing
 * Enter in a field checks the value and moves the slider. Ok re-reads both fields and checks the
 * same ranges. Only when both pass does it write them back through spectrum_mvc.actions and close
 * the dialog. Cancel closes the dialog without writing anything.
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
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ROIOutputDialog extends MCADialog{
    
    /**
     * Supplies the owner window (gui), the warning dialogs and the actions object that reads,
     * writes and formats the ROI values.
     */
    SpectrumMVC spectrum_mvc;
 
    Dimension dialog_size;

    /**
     * length sets the width of the dialog and of every row and slider built in createPanel, so it
     * must be assigned before createPanel runs.
     */
    int length, height;

    JDialog roi_output_dialog;
    
    JSlider width_slider;
    JSlider amp_slider;
    JTextField width_field;
    JTextField amp_field;

    public ROIOutputDialog(SpectrumMVC mvc)
    {
	spectrum_mvc = mvc;

	length = 200;
	height = 300;

	dialog_size = new Dimension(length, height);

	roi_output_dialog = new JDialog(spectrum_mvc.gui, "ROI Output");

	// Giving the dialog equal minimum, preferred and maximum sizes makes pack() settle on exactly
	// 200 by 300.
	roi_output_dialog.setMaximumSize(dialog_size);
	roi_output_dialog.setPreferredSize(dialog_size);
	roi_output_dialog.setMinimumSize(dialog_size);
			   
	// createPanel reads length and spectrum_mvc, which is why both are set first.
	roi_output_dialog.getContentPane().add(createPanel());
			   
	roi_output_dialog.setLocationRelativeTo(spectrum_mvc.gui);
			   
	roi_output_dialog.pack();

	roi_output_dialog.setVisible(true);
    }
			   
    protected JPanel createPanel()
    {
	int roi_width = spectrum_mvc.actions.getROIWidth();
	double roi_amp = spectrum_mvc.actions.getROIAmpConverted();

        String roi_amp_string = spectrum_mvc.actions.trimDouble(roi_amp, 1);

	System.out.println(roi_amp_string);

	// The amplitude slider counts tenths of a volt, so the amplitude is scaled by 10 and
	// truncated: 3.27 gives slider position 32.
	int amp_slider_value = (int)(roi_amp*10.0);
	
	JPanel p = new JPanel();
	p.setBackground(Color.LIGHT_GRAY);
	p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));

	p.setBorder(BorderFactory.createRaisedBevelBorder());

	Dimension button_size  = new Dimension(75, 28);
	Dimension line_size = new Dimension(length, 28);
	Dimension title_line = new Dimension(length, 40);
	Dimension field_size = new Dimension(30, 28);
	Dimension  panel_size = new Dimension(length, 90);
	Dimension  slider_size = new Dimension(length-20, 40);

	JPanel title_panel = createTitlePanel("ROI Output", title_line);

	JPanel width = createLayoutPanel(BoxLayout.PAGE_AXIS, panel_size);
	width.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "ROI Width"));
		

	JPanel width_field_line = createLayoutPanel( BoxLayout.LINE_AXIS, line_size);

	width_field = createTextField(4, field_size); 
	width_field.setText(Integer.toString(roi_width));
	// Enter checks the typed width. Non-numeric or out-of-range text is replaced by the current
	// ROI width, and the slider follows the returned value.
	width_field.addActionListener( new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    int i = testROIWidth();
		    width_slider.setValue(i);
		}
	    });

	width_field_line.add(Box.createHorizontalGlue());
	width_field_line.add(width_field);
	width_field_line.add(Box.createHorizontalStrut(5));
	width_field_line.add(createLabel("uSec", null));
	width_field_line.add(Box.createHorizontalGlue());

	// The bounds 5 and 180 are the same limits that testROIWidth and processOk enforce, so moving
	// the slider never produces a width that Ok rejects.
	width_slider = new JSlider(JSlider.HORIZONTAL ,5, 180, roi_width);
	width_slider.setBackground(Color.LIGHT_GRAY);
	
	width_slider.setMaximumSize(slider_size);
	width_slider.addChangeListener( new ChangeListener(){
		public void stateChanged(ChangeEvent e){
		    int i = width_slider.getValue();
		    width_field.setText(Integer.toString(i));
		}
	    });

	width.add(Box.createVerticalStrut(5));
	width.add(width_field_line);
	width.add(Box.createVerticalStrut(5));
	width.add(width_slider);
	width.add(Box.createVerticalStrut(20));

	JPanel amp = createLayoutPanel(BoxLayout.PAGE_AXIS, panel_size);
	amp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "ROI Amplitude"));


	JPanel amp_field_line = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
	
	amp_field = createTextField(4, field_size); 
	amp_field.setText(roi_amp_string);
	amp_field.addActionListener( new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    // Scaling by 10 and truncating maps 3.25 to position 32. If the slider already sits at
		    // 32, no change event fires and the field keeps 3.25; otherwise the slider listener
		    // rewrites the field as 3.2.
		    int i = (int)(testROIAmp()*10.0);
		    amp_slider.setValue(i); 
		}
	    });

	amp_field_line.add(Box.createHorizontalGlue());
	amp_field_line.add(Box.createHorizontalStrut(10));
	amp_field_line.add(amp_field);
	amp_field_line.add(Box.createHorizontalStrut(5));
	amp_field_line.add(createLabel("Volts", null));
	amp_field_line.add(Box.createHorizontalGlue());

	createLayoutPanel(BoxLayout.LINE_AXIS, panel_size);

	// Positions 0 to 80 stand for 0.0 to 8.0 volts, which matches the amplitude range checked in
	// testROIAmp and processOk.
	amp_slider = new JSlider(JSlider.HORIZONTAL ,0, 80, amp_slider_value);
	amp_slider.setBackground(Color.LIGHT_GRAY);

	amp_slider.setMaximumSize(slider_size);
	amp_slider.addChangeListener( new ChangeListener(){
		public void stateChanged(ChangeEvent e){
		    int i = amp_slider.getValue();
		    // Dividing by 10.0 turns tenths back into volts, so position 47 becomes 4.7.
		    double d = i/10.0;
		    amp_field.setText(spectrum_mvc.actions.trimDouble(d, 1));
		}
	    });

	amp.add(Box.createVerticalStrut(5));
	amp.add(amp_field_line);
	amp.add(Box.createVerticalStrut(5));
	amp.add(amp_slider);

	JPanel button_line = createLayoutPanel( BoxLayout.LINE_AXIS, line_size);

	JButton okay_button = createButton("Ok", button_size);
	okay_button.addActionListener( new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    processOk();
		}
	    });

	JButton cancel_button = createButton("Cancel", button_size);
	cancel_button.addActionListener( new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    disposeDialog();
		}
	    });

	button_line.add(Box.createHorizontalGlue());
	button_line.add(okay_button);
	button_line.add(Box.createHorizontalGlue());
	button_line.add(cancel_button);
	button_line.add(Box.createHorizontalGlue());

	JSeparator jsep = new JSeparator(JSeparator.HORIZONTAL);
	jsep.setMaximumSize( new Dimension(length, 2));
	
	p.add(title_panel);
	p.add(new JSeparator(JSeparator.HORIZONTAL));
	p.add(width);
	p.add(Box.createVerticalStrut(3));
	p.add(amp);
	p.add(Box.createVerticalGlue());
	p.add(button_line);
	p.add(Box.createVerticalGlue());
	
	return p;
    }

    /**
     * Shared by Cancel and by a successful Ok; it hands focus back to the main window once the
     * dialog is gone.
     */
    public void disposeDialog()
    {
	roi_output_dialog.dispose();
	spectrum_mvc.gui.regainFocus();
    }

    /**
     * Checks the fields' text, not the slider positions, so a value that was typed without
     * pressing Enter is still the value that gets saved.
     */
    protected void processOk()
    {
	int roi_width;
	double roi_amp;

	try{
	    roi_width = new Integer(width_field.getText());
	    // new Integer throws for non-numeric text, so parse failures and out-of-range values land
	    // in the same catch. On failure the width field is left as the user typed it.
	    if(roi_width < 5 || roi_width > 180) throw(new Exception("Invalid Width Value"));
	}
	catch(Exception e){
	    System.out.println(e.getMessage());
	    spectrum_mvc.dialogs.warningDialog("Invalid ROI Width Value", "Error");
	    return;
	}

	// The amplitude is checked only after the width passes, so one click shows at most one
	// warning.
	try{
	    roi_amp = new Double(amp_field.getText());
	    if(roi_amp >= 0 && roi_amp <= 8){
		// nothing
	    }
	    else throw(new Exception("Invalid Amp Value"));
	}
	catch(Exception ex){
	    System.out.println(ex.getMessage());
	    spectrum_mvc.dialogs.warningDialog("Invalid ROI Amp Value", "Error");
	    // Unlike the width case, a bad amplitude is replaced by the current stored amplitude.
	    amp_field.setText(spectrum_mvc.actions.trimDouble(spectrum_mvc.actions.getROIAmpConverted(), 1));
	    return;
	}
	
	// Both values are written only after both pass, so a failed check never leaves one value
	// updated and the other not.
	spectrum_mvc.actions.setROIWidth(roi_width);
	spectrum_mvc.actions.setROIAmp(roi_amp);
	disposeDialog();
    }

    /**
     * Returns the typed width if it parses and lies in 5..180. Otherwise it puts the current ROI
     * width back into the field and returns that width.
     */
    protected int testROIWidth()
    {
	int i;
	
	try{
	    i = new Integer(width_field.getText());
	    if(i >= 5 && i <= 180){
		//nothing
	    }
	    else throw(new Exception("Invalid Width Value"));
	}
	catch(Exception ex){
	    System.out.println(ex.getMessage());
	    i = spectrum_mvc.actions.getROIWidth();
	    width_field.setText(Integer.toString(i));
	}
	
	return(i);
    }	

    /**
     * Follows the same pattern as testROIWidth, for 0..8 volts. The fallback text is the current
     * amplitude passed through trimDouble with one place.
     */
    protected double testROIAmp()
    {
	double d;
	
	try{
	    d = new Double(amp_field.getText());
	    if(d >= 0 && d <= 8){
		//nothing
	    }
	    else throw(new Exception("Invalid Amp Value"));
	}
	catch(Exception ex){
	    System.out.println(ex.getMessage());
	    d = spectrum_mvc.actions.getROIAmpConverted();
	    amp_field.setText(spectrum_mvc.actions.trimDouble(d, 1));
	}

	return(d);
    }	
}
