/*
 * Handles one point of a multi-point energy calibration per dialog: the user enters or clicks a
 * channel and types its energy. Each new dialog is opened for the next point until the last one
 * triggers the calibration. Every edit to either field reruns validData, which outlines bad fields
 * in red, enables Set only when both parse and the energy is not negative, and moves the point's
 * mark on the MCA panel. Set stores the point in the model and either chains to the next point
 * through spectrum_mvc.dialogs or, on the last point, sets the unit type, runs the calibration,
 * clears the marks and leaves calibration mode. Cancel also clears the marks and leaves
 * calibration mode.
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

// This dialog is used to handle the MCA energy calibration process.
// A number of points are used for energy calibration
// along with accompanying pulse height channels.
// The user utilizes this dialog to specify these, then the calibration process
// is done.  The actual calibration is performed by spectrum_mvc.actions.

public class EnergyCalDialog implements DocumentListener
{
    SpectrumMVC spectrum_mvc;
    JDialog energy_calibration_dialog;
    Dimension dialog_size;
    Dimension line_size;
    Dimension channel_box_size;

    JTextField channel_field;
    JTextField energy_field;   

    JButton set;
    JButton cancel;

    int length = 150;
    /**
     * Total points and the point this dialog handles; the chain stops when current_point reaches
     * point_count.
     */
    int point_count;
    int current_point;

    /**
     * Taken from a fresh text field so that a red outline can be undone on either field.
     */
    Border natural_border;
    Border invalid_border = BorderFactory.createLineBorder(Color.RED);

    /**
     * Passed along to each following dialog and applied to the model only when the last point is
     * set.
     */
    String calibration_units;

    public EnergyCalDialog(int current, int max, SpectrumMVC mvc, String units)
    {
	spectrum_mvc = mvc;;

	// wider dialog on Mac
	if( System.getProperty("os.name").startsWith("Mac"))
        	length += 25;

	dialog_size = new Dimension( length, 190);
	line_size = new Dimension(length, 30);
	channel_box_size = new Dimension( 130, 110);

	point_count = max;
	current_point = current;
	calibration_units = units;

	energy_calibration_dialog = new JDialog(spectrum_mvc.gui, "Set Energy");
	energy_calibration_dialog.setMaximumSize(dialog_size);
	energy_calibration_dialog.setPreferredSize(dialog_size);
	energy_calibration_dialog.setMinimumSize(dialog_size);

	energy_calibration_dialog.getContentPane().add(createPanel());

	// Places the dialog centred horizontally over the main window and 100 pixels below its top
	// edge.
	energy_calibration_dialog.setLocation(spectrum_mvc.gui.getLocation().x + spectrum_mvc.gui.getBounds().width/2 - length/2,
					      spectrum_mvc.gui.getLocation().y + 100);
	energy_calibration_dialog.pack();
	energy_calibration_dialog.setVisible(true);
    }

    // Panel in dialog for channel and energy selection
    protected JPanel createPanel()
    {
	JPanel p = new JPanel();

	p.setLayout( new BoxLayout(p, BoxLayout.Y_AXIS));
	p.setBorder( BorderFactory.createBevelBorder(BevelBorder.RAISED));
	p.setBackground( Color.LIGHT_GRAY);

	Dimension channel_line_size = new Dimension(channel_box_size.width, 30);
	Dimension label_size = new Dimension(50,28);
	Dimension field_size;
	JPanel box;
	// On Mac the point box is 10 pixels wider and the fields 60 instead of 50 to fit the larger
	// dialog.
	if( System.getProperty("os.name").startsWith("Mac"))
	{
	    box = makeChannelBox(new Dimension(channel_box_size.width + 10, channel_box_size.height));
	    field_size = new Dimension(60,28);
	}
	else
	{
	    box = makeChannelBox(channel_box_size);
	    field_size = new Dimension(50,28);
	}

	JPanel button_line = makeLine(line_size);

	energy_field = makeTextField(field_size);
	channel_field = makeTextField(field_size);
	// Read before validData first runs, since validData may replace the field's border.
	natural_border = channel_field.getBorder();
	
	JPanel channel_line = makeLine(channel_line_size);
	JPanel energy_line = makeLine(channel_line_size);

	channel_line.add(Box.createHorizontalStrut(5));
	channel_line.add(makeLabel(label_size, "Channel"));
	channel_line.add(Box.createHorizontalStrut(5));
	channel_line.add(channel_field);

	energy_line.add(Box.createHorizontalStrut(5));
	energy_line.add(makeLabel(label_size, "Energy"));
	energy_line.add(Box.createHorizontalStrut(5));
	energy_line.add(energy_field);

	box.add(Box.createVerticalGlue());
	box.add(channel_line);
	box.add(Box.createVerticalGlue());
	box.add(energy_line);
	box.add(Box.createVerticalGlue());

	set = new JButton("Set");
	set.addActionListener( new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    setCalibrationChannel();
		}
	    });

	cancel = new JButton("Cancel");
	cancel.addActionListener( new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    energy_calibration_dialog.dispose();
		    spectrum_mvc.gui.mca_panel.clearMarks();
		    spectrum_mvc.model.setEnergyCalibrationMode(false);
		}
	    });

	button_line.add(Box.createHorizontalGlue());
	button_line.add(set);
	button_line.add(Box.createHorizontalStrut(10));
	button_line.add(cancel);
	button_line.add(Box.createHorizontalGlue());

	p.add(box);
	p.add(Box.createVerticalStrut(5));
	p.add(button_line);

	// Runs after the Set button exists, because validData enables or disables it; with both fields
	// empty, Set starts disabled and the mark sits at channel 0.
	validData();

	return p;
    }

    // helpers
    protected JPanel makeLine(Dimension d)
    {
	JPanel p = new JPanel();

	p.setOpaque(false);
	p.setLayout( new BoxLayout(p, BoxLayout.X_AXIS));
	p.setMinimumSize(d);
	p.setMaximumSize(d);
	p.setPreferredSize(d);

	return p;
    }

    protected JLabel makeLabel(Dimension d, String s)
    {
	JLabel l = new JLabel(s);

	l.setMinimumSize(d);
	l.setMaximumSize(d);
	l.setPreferredSize(d);

	return l;
    }

    protected JTextField makeTextField(Dimension d)
    {
	JTextField jtf = new JTextField();

	jtf.setMinimumSize(d);
	jtf.setMaximumSize(d);
	jtf.setPreferredSize(d);

	// Every insert or removal in either field calls validData, including text set by setChannel.
	jtf.getDocument().addDocumentListener(this);
	jtf.setHorizontalAlignment(JTextField.RIGHT);

	return jtf;
    }

    protected JPanel makeChannelBox(Dimension d)
    {
	JPanel p = new JPanel();

	p.setOpaque(false);
	p.setLayout( new BoxLayout(p, BoxLayout.Y_AXIS));
	p.setMinimumSize(d);
	p.setMaximumSize(d);
	p.setPreferredSize(d);

	p.setBorder( BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Point " + current_point));

	return p;
    }

    // Has the user entered valid channel and energy values?
    protected void validData()
    {
	boolean valid = true;

	// The mark stays at channel 0 when the channel text does not parse.
	int mark = 0;
	String string_mark = null;

	try
	{
	    Integer i = new Integer( channel_field.getText());
	    channel_field.setBorder( natural_border);

	    spectrum_mvc.model.getCurrentConversionGain();
	    // Out-of-range channels are clamped for the mark only: with a conversion gain of 1024,
	    // 2000 marks 1023 and -5 marks 0, while the border stays normal.
	    if( i < 0)
		mark = 0;
	    else if(i >= spectrum_mvc.model.getCurrentConversionGain())
		mark = spectrum_mvc.model.getCurrentConversionGain() - 1;
	    else
		mark = i;
	}
	catch(Exception e)
	{
	    valid = false;
	    channel_field.setBorder( invalid_border);
	}

	try
	{
	    Double d = new Double( energy_field.getText());
	    energy_field.setBorder( natural_border);

	    // A negative energy keeps a red outline and leaves the mark without an energy label.
	    if(d < 0.0)
	    {
		valid = false;
		energy_field.setBorder(invalid_border);
	    }
	    else
		string_mark = energy_field.getText();
	}
	catch(Exception e)
	{
	    valid = false;
	    energy_field.setBorder( invalid_border);
	}

	// Only parsing of the channel affects validity here; its range is checked again in
	// setCalibrationChannel.
	set.setEnabled(valid);  // channel and energy must be valid to be enabled

	long[] channel = spectrum_mvc.model.getChannel( mark);
	if(channel != null)
	{
	    if(channel[1] != 0)
	    {
		int cent = (int)spectrum_mvc.model.getActiveCentroid();
	    }
	}

	// Called on every edit, so the mark follows the typed channel and energy.
	spectrum_mvc.gui.mca_panel.setMark(current_point, mark, string_mark);
    }

    // Set the calibration channel.  If all channels are filled in and valid, perfom calibration.
    public void setCalibrationChannel()
    {
	int channel;
	double energy;

	try
	{
	    // Unlike validData, an out-of-range channel here is rejected with a red outline rather
	    // than clamped, and the dialog stays open.
	    channel = new Integer( channel_field.getText());
	    channel_field.setBorder( natural_border);

	    if(channel < 0 || channel >= spectrum_mvc.model.getCurrentConversionGain())
	    {
		 channel_field.setBorder( invalid_border);
		 return;
	    }
	}
	catch(Exception e)
	{
	    channel_field.setBorder( invalid_border);
	    return;
	}

	try
	{
	    energy = new Double( energy_field.getText());
	    energy_field.setBorder( natural_border);

	    if(energy < 0)
		energy_field.setBorder(invalid_border);
	}
	catch(Exception e)
	{
	    energy_field.setBorder( invalid_border);
	    return;
	}

	// The dialog is closed before the next one opens, so only one point dialog is shown at a time.
	energy_calibration_dialog.dispose();

	spectrum_mvc.model.setDoubleCalPoint(current_point, channel, energy); // save the values
	
	// Points count upward to point_count; with 3 points, setting point 3 triggers the calibration.
	if(current_point < point_count)		// If there are more points to calibrate, then do so
	    spectrum_mvc.dialogs.calibratePoints(current_point+1, point_count, calibration_units);
	else 					// if we are done, calibrate spectrum and get out of cal mode.
	{
	    System.out.println("Calibrate!");
	    spectrum_mvc.model.setCalibrationUnitType(calibration_units);

	    spectrum_mvc.actions.calibrateSpectrumDouble();

	    spectrum_mvc.gui.mca_panel.clearMarks();
	    spectrum_mvc.model.setEnergyCalibrationMode(false);
	}
    }

    // When a channel is selected in energy calibration mode, set the channel value,
    // unless the channel is inside a ROI of the spectrum. In which case use the centroid for calibration.
    public void setChannel(int c)
    {
	// If getChannel returns null, or ROIs are shown and the second value of the channel record is
	// non-zero, the active centroid is used and the field is locked; otherwise the clicked channel
	// is entered and stays editable.
	long[] channel = spectrum_mvc.model.getChannel(c);

	if( channel != null && (channel[1] == 0 || !spectrum_mvc.spectrum_model.isShowingROIs()))
	{
	    // Setting text fires the document listener, so the mark and the Set button update at once.
	    channel_field.setText( Integer.toString(c));
	    channel_field.setEditable(true);
	}
	else
	{
	    channel_field.setText( Integer.toString( (int)spectrum_mvc.model.getActiveCentroid()));
	    channel_field.setEditable(false);
	}
    }

    // Document Listener methods
    public void changedUpdate(DocumentEvent e){
	validData();
    }

    public void insertUpdate(DocumentEvent e){
	validData();
    }

    public void removeUpdate(DocumentEvent e){
	validData();
    }
}
