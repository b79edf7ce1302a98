/*
 * Collects the inputs for a radon estimate: net counts per minute, exposure start and end times,
 * detector efficiency, canister calibration factor and a counting time. It checks them on every
 * edit and computes a level in pCi/L through spectrum_mvc.actions.calculateRadon. Net CPM is
 * either typed in or, while the checkbox is ticked, derived from the chosen active ROI's net
 * counts and the elapsed live time. Each edit runs validData, which outlines bad fields in red and
 * enables Calculate only when all six are readable. A successful calculation shows the result,
 * enables Print and Save, and stores a RadonModel in the spectrum model; createPanel reloads that
 * model the next time the dialog opens.
 */
package galnevia;

import MikeWidgets.MHintFormattedTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RadonDialog extends MCADialog implements DocumentListener{
    
    SpectrumMVC spectrum_mvc;
 
    Dimension dialog_size;

    JDialog radon_dialog;

    JComboBox roi_combo_box;
    JCheckBox roi_check;

    JTextField net_cpm_field;
    JTextField efficiency_field;
    JTextField canister_field;
    MHintFormattedTextField exposure_start_time_field;
    MHintFormattedTextField exposure_end_time_field;
    MHintFormattedTextField count_time_field;

    JButton calculate_button;
    JButton print_button;
    JButton save_button;

    JLabel radon_value;

    /**
     * Captured from the CPM field in createPanel and reused to restore the border of every field,
     * including the date fields, once it validates.
     */
    Border natural_border;
    Border invalid_border = BorderFactory.createLineBorder(Color.RED);

    int length = 400;

    /**
     * The last inputs parsed by calculateRadon; exposure_time and wait_time hold whole minutes.
     */
    double cpm, exposure_time, efficiency, canister, wait_time;
    double calculated_radon_value;

    SimpleDateFormat date_format;
    /**
     * One pattern shared by all three time fields. It has no seconds, so parsed times fall on
     * whole minutes.
     */
    String date_string_format = "MM/dd/yyyy HH:mm";

    public RadonDialog(SpectrumMVC mvc)
    {
	spectrum_mvc = mvc;

	// date_format and dialog_size must exist before createPanel runs, because it builds the date
	// fields with the format and sizes the panel from the dimension.
	date_format = new SimpleDateFormat(date_string_format);
	
	dialog_size = new Dimension(length, 260);

	radon_dialog = new JDialog(spectrum_mvc.gui, "Radon Dialog");

	radon_dialog.setMaximumSize(dialog_size);
	radon_dialog.setPreferredSize(dialog_size);
	radon_dialog.setMinimumSize(dialog_size);
			   
	radon_dialog.getContentPane().add(createPanel());
			   
	radon_dialog.setLocationRelativeTo(spectrum_mvc.gui);
			   
	radon_dialog.pack();

	radon_dialog.setVisible(true);
    }
			   
    protected JPanel createPanel()
    {
	JPanel p = createLayoutPanel(BoxLayout.PAGE_AXIS, dialog_size);
	p.setBackground(Color.LIGHT_GRAY);

	p.setOpaque(true);

	Dimension line_size = new Dimension(length, 28);
	Dimension field_size = new Dimension(75, 24);
	Dimension date_size = new Dimension(130, 24);
	Dimension label_size = new Dimension(165, 24);
	
	Dimension button_size = new Dimension(87, 28);

	JPanel cpm_line = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
	JPanel exposure_line = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
	JPanel detector_line = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
	JPanel canister_line = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
	JPanel time_line = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
	JPanel button_line = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
	JPanel radon_line = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
	createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
	JPanel exposure_end_line = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);

	net_cpm_field = createTextField(JTextField.RIGHT, field_size);
	efficiency_field = createTextField(JTextField.RIGHT, field_size);
	canister_field = createTextField(JTextField.RIGHT, field_size);

	// All three time fields, the counting field included, take a full date and time in the same
	// pattern.
	exposure_start_time_field = createHintField(date_format, date_string_format, date_size);
	exposure_end_time_field = createHintField(date_format, date_string_format, date_size);

	count_time_field = createHintField(date_format, date_string_format, date_size);

	natural_border = net_cpm_field.getBorder();

	// Each listener calls validData, which touches the Calculate, Print and Save buttons. For that
	// reason no text may be set in these fields until the buttons below have been created.
	net_cpm_field.getDocument().addDocumentListener(this);
	efficiency_field.getDocument().addDocumentListener(this);
	canister_field.getDocument().addDocumentListener(this);
	count_time_field.getDocument().addDocumentListener(this);
	exposure_start_time_field.getDocument().addDocumentListener(this);
	exposure_end_time_field.getDocument().addDocumentListener(this);

	radon_value = createLabel("-- pCi/L", field_size);

	calculate_button = createButton("Calculate", button_size);
	calculate_button.addActionListener( new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    calculateRadon();
		}
	    });

	JButton cancel_button = createButton("Cancel", button_size);
	cancel_button.addActionListener( new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    radon_dialog.dispose();
		    spectrum_mvc.gui.regainFocus();
		}
	    });

	print_button = createButton("Print", button_size);

	print_button.addActionListener( new ActionListener(){
	public void actionPerformed(ActionEvent e){
                        spectrum_mvc.actions.printRadon();
                    }
	    });

	save_button = createButton("Save", button_size);

	save_button.addActionListener( new ActionListener(){
	public void actionPerformed(ActionEvent e){
		        spectrum_mvc.actions.saveRadon();
                        radon_dialog.dispose();
		    }
	    });
	
	// A null result means no ROI is active. The dialog then falls back to typed CPM entry, with
	// the combo box and the checkbox disabled.
	Object r[] = getROIs();

	roi_check = new JCheckBox();
	roi_check.setOpaque(false);

	if(r == null || r.length == 0){
	    roi_combo_box = new JComboBox();
	    roi_combo_box.setEnabled(false);
	    roi_check.setEnabled(false);
	    roi_check.setSelected(false);
	    net_cpm_field.setEditable(true);
	}
	else{
	    roi_combo_box = new JComboBox(r);  
	    roi_combo_box.setEnabled(true);
	    roi_check.setEnabled(true);
	    roi_check.setSelected(true);
	    net_cpm_field.setEditable(false);
	    // Each item reads "ROI n"; substring(4) drops the "ROI " prefix and leaves n, the 1-based
	    // number that getROIs built. Any failure here leaves the CPM field as it was.
	    String selected_roi = roi_combo_box.getSelectedItem().toString();
	    try{
		Integer roi = new Integer(selected_roi.substring(4));
		ROIData roi_data = spectrum_mvc.actions.getROIData(roi);
		net_cpm_field.setText(calculatedCPM(roi_data.net));
	    }
	    catch(Exception ex){
	    }
	}

	roi_combo_box.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
		    String selected_roi = roi_combo_box.getSelectedItem().toString();
		    try{
			Integer roi = new Integer(selected_roi.substring(4));
			ROIData roi_data = spectrum_mvc.actions.getROIData(roi);
			net_cpm_field.setText(calculatedCPM(roi_data.net));
		    }
		    catch(Exception ex){
		    }
		}
	    });

	// Unticking switches to typed CPM entry and keeps the current text. Ticking recomputes CPM
	// from the ROI that is currently selected.
	roi_check.addActionListener( new ActionListener(){
	public void actionPerformed(ActionEvent e){
		    if(roi_check.isSelected() == false){
			roi_combo_box.setEnabled(false);
			net_cpm_field.setEditable(true);
		    }
		    else{
			roi_combo_box.setEnabled(true);
			net_cpm_field.setEditable(false);
			String selected_roi = roi_combo_box.getSelectedItem().toString();
			try{
			    Integer roi = new Integer(selected_roi.substring(4));
			    ROIData roi_data = spectrum_mvc.actions.getROIData(roi);
			    net_cpm_field.setText(calculatedCPM(roi_data.net));
			}
			catch(Exception ex){
			}
		    }
		}
	    });
    
	cpm_line.add(Box.createHorizontalStrut(2));
	cpm_line.add(createLabel("Net Counts per Minute", label_size));
	cpm_line.add(Box.createHorizontalGlue());
	cpm_line.add(roi_combo_box);
	cpm_line.add(Box.createHorizontalStrut(2));
	cpm_line.add(roi_check);
	cpm_line.add(Box.createHorizontalStrut(2));
	cpm_line.add(net_cpm_field);
	cpm_line.add(Box.createHorizontalStrut(2));

	exposure_line.add(Box.createHorizontalStrut(2));
	exposure_line.add(createLabel("Exposure Start Time", label_size));
	exposure_line.add(Box.createHorizontalGlue());
	exposure_line.add(exposure_start_time_field);
	exposure_line.add(Box.createHorizontalStrut(2));

	exposure_end_line.add(Box.createHorizontalStrut(2));
	exposure_end_line.add(createLabel("Exposure End Time", label_size));
	exposure_end_line.add(Box.createHorizontalGlue());
	exposure_end_line.add(exposure_end_time_field);
	exposure_end_line.add(Box.createHorizontalStrut(2));

	detector_line.add(Box.createHorizontalStrut(2));
	detector_line.add(createLabel("Detector Efficiency", label_size));
	detector_line.add(Box.createHorizontalGlue());
	detector_line.add(efficiency_field);
	detector_line.add(Box.createHorizontalStrut(2));

	canister_line.add(Box.createHorizontalStrut(2));
	canister_line.add(createLabel("Canister Calibration Factor", label_size));
	canister_line.add(Box.createHorizontalGlue());
	canister_line.add(canister_field);
	canister_line.add(Box.createHorizontalStrut(2));


	time_line.add(Box.createHorizontalStrut(2));
	time_line.add(createLabel("Time until Counting (minutes)", label_size));
	time_line.add(Box.createHorizontalGlue());
	time_line.add(count_time_field);
	time_line.add(Box.createHorizontalStrut(2));

	radon_line.add(Box.createHorizontalStrut(2));
	radon_line.add(createLabel("Radon Level:", label_size));
	radon_line.add(Box.createHorizontalGlue());
	radon_line.add(radon_value);
	radon_line.add(Box.createHorizontalStrut(2));

	button_line.add(Box.createHorizontalGlue());
	button_line.add(calculate_button);
	button_line.add(Box.createHorizontalGlue());
	button_line.add(print_button);
	button_line.add(Box.createHorizontalGlue());
	button_line.add(save_button);
	button_line.add(Box.createHorizontalGlue());	
	button_line.add(cancel_button);
	button_line.add(Box.createHorizontalGlue());	

	JSeparator jsep = new JSeparator(JSeparator.HORIZONTAL);
	jsep.setMaximumSize( new Dimension(length, 2));

	p.add(cpm_line);
	p.add(exposure_line);
	p.add(exposure_end_line);
	p.add(detector_line);
	p.add(canister_line);
	p.add(time_line);
	p.add(jsep);
	p.add(radon_line);
	p.add(button_line);

	RadonModel radon_model;

	radon_model = spectrum_mvc.spectrum_model.getRadonModel();

	// A stored result takes priority over the ROI: its inputs are restored, CPM becomes typed
	// entry, the ROI link is unticked, and the level is recomputed at once.
	if(radon_model != null){
	    net_cpm_field.setText(spectrum_mvc.actions.trimDouble(radon_model.net_cpm, 1));
	    efficiency_field.setText(spectrum_mvc.actions.trimDouble(radon_model.detector_efficiency, 3));
	    canister_field.setText(spectrum_mvc.actions.trimDouble(radon_model.cannister_calibration_factor, 3));
	    count_time_field.setText(radon_model.wait_time);

	    exposure_start_time_field.setText(radon_model.start_time);
	    exposure_end_time_field.setText(radon_model.end_time);

	    net_cpm_field.setEditable(true);
	    roi_combo_box.setEnabled(false);
	    roi_check.setSelected(false);
	    
	    calculateRadon();
	}

	// Runs last so that borders and button states reflect whatever text the steps above left in
	// the fields.
	validData();

	return(p);
    }

    /**
     * Maps the active flags to 1-based names, so flags false, true, false, true give "ROI 2" and
     * "ROI 4". It returns null, not an empty array, when no ROI is active.
     */
    protected Object[] getROIs()
    {
        boolean[] active_roi = spectrum_mvc.spectrum_model.getActiveROIs();
	int active_count = 0, index = 0;
	
	for(int i = 0;i < active_roi.length;i++)
	    if(active_roi[i] == true) active_count+=1;

	if(active_count == 0) return(null);
	
	String[] roi = new String[active_count];

	for(int i = 0;i < active_roi.length;i++){
	    if(active_roi[i] == true){
		roi[index] = new String("ROI " + (i+1));
		index++;
	    }
	}

	return(roi);
    }

    /**
     * Scales net counts per unit of live time by 60, so 1200 counts over a live time of 300 give
     * 240.0. The division is done in double, so a zero live time yields infinity or NaN rather
     * than an exception.
     */
    protected String calculatedCPM(long net_counts)
    {
	double cpm = 0.0;
	
	double ltime = spectrum_mvc.actions.getElapsedLiveTime();

	cpm = 60.0*(net_counts/ltime);

	String s = spectrum_mvc.actions.trimDouble(cpm, 1);
	return(s);
    }

    /**
     * Checks all six fields without stopping at the first failure, so each field gets the right
     * border. Calculate is enabled only when all pass. Print and Save are turned off on any
     * failure but never turned on here; only a successful calculateRadon turns them on.
     */
    protected void validData()
    {
	boolean valid = true;

	try {
	    // new Double throws on empty or non-numeric text, and that is what marks the field
	    // invalid; the parsed number itself is not used.
	    double d = new Double(net_cpm_field.getText()).doubleValue();
	    net_cpm_field.setBorder(natural_border);  
	}
	catch (Exception e){
	    valid = false;
	    net_cpm_field.setBorder(invalid_border);
	}

	try {
	    double d = new Double(efficiency_field.getText()).doubleValue();
	    efficiency_field.setBorder(natural_border);  
	}
	catch (Exception e){
	    valid = false;
	    efficiency_field.setBorder(invalid_border);
	}

	try {
	    double d = new Double(canister_field.getText()).doubleValue();
	    canister_field.setBorder(natural_border);
	}
	catch (Exception e){
	    valid = false;
	    canister_field.setBorder(invalid_border);
	}

	if(count_time_field.isEditValid()){
	    count_time_field.setBorder(natural_border);  
	}
	else{
	    count_time_field.setBorder(invalid_border);
	    valid = false;
	}

	if(exposure_start_time_field.isEditValid()){
	    exposure_start_time_field.setBorder(natural_border);  
	}
	else{
	    exposure_start_time_field.setBorder(invalid_border);
	    valid = false;
	}

	if(exposure_end_time_field.isEditValid()){
	    exposure_end_time_field.setBorder(natural_border);  
	}
	else{
	    exposure_end_time_field.setBorder(invalid_border);
	    valid = false;
	}

	if(valid == false){
	    print_button.setEnabled(false);
	    save_button.setEnabled(false);
	}

	calculate_button.setEnabled(valid);
    }

    protected void calculateRadon()
    {
	try {
	    Date de, ds, wt;

	    ds = date_format.parse(exposure_start_time_field.getText());
	    de = date_format.parse(exposure_end_time_field.getText());
	    wt = date_format.parse(count_time_field.getText());
		
	    // Dividing the millisecond difference by 60000 gives minutes, so a start at 08:00 and an
	    // end at 10:30 on the same day give 150.
	    exposure_time = (int)((de.getTime() - ds.getTime())/60000);
	    cpm = new Double(net_cpm_field.getText());
	    efficiency = new Double(efficiency_field.getText());
	    canister = new Double(canister_field.getText());
	    // The wait time is the number of minutes from the exposure end to the time in the counting
	    // field, so an end at 10:30 and counting at 11:15 give 45.
	    wait_time = (int)((wt.getTime() - de.getTime())/60000);
	}
	catch(Exception e){
	    radon_value.setText("-- pCi/L");
	    return;
	}

	calculated_radon_value = spectrum_mvc.actions.calculateRadon(cpm, exposure_time, efficiency, 
								     canister, wait_time);

	radon_value.setText(spectrum_mvc.actions.trimDouble(calculated_radon_value, 3) + " pCi/L");
		
	print_button.setEnabled(true);
	save_button.setEnabled(true);

	// The raw text of the three time fields is stored so that createPanel can put it back
	// unchanged the next time the dialog opens.
	RadonModel r =  new RadonModel(cpm, exposure_time, efficiency, canister, wait_time,
				       exposure_start_time_field.getText(), 
				       exposure_end_time_field.getText(), 
				       count_time_field.getText());
		    
	spectrum_mvc.spectrum_model.setRadonModel(r);	
	
    }
	
    /**
     * All three document events route to validData, so inserts, deletions and attribute changes
     * are all checked again.
     */
    public void changedUpdate(DocumentEvent e)
    {
	validData();
    }

    public void insertUpdate(DocumentEvent e)
    {
	validData();
    }

    public void removeUpdate(DocumentEvent e)
    {
	validData();
    }

    /**
     * Pinning the minimum, maximum and preferred sizes to one value stops BoxLayout from
     * stretching the date field across its row.
     */
    protected MHintFormattedTextField createHintField(Format f, String hint, Dimension size)
    {
	MHintFormattedTextField field = new MHintFormattedTextField(f, hint);
	field.setMaximumSize(size);
	field.setMinimumSize(size);
	field.setPreferredSize(size);
	
	return(field);
    }
}
