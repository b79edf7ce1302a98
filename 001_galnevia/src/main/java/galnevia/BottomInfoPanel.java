package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

// the Channel and ROI bar at the foot of the spectrum window
public class BottomInfoPanel extends JPanel {
	
	// data fields
	SpectrumMVC spectrum_mvc;	// reference back to spectrum MVC object
	
	/**
	 * Value labels are the ones returned by addField; the name labels beside them are created in
	 * the constructor.
	 */
	JLabel channel_value;	// selected channel
	JLabel counts_value;	// counts in the selected channel
	JLabel energy_label;	// energy (or time in MCS) label
	JLabel energy_value;	// energy (or time in MCS) of the selected channel
	JLabel range_value;		// range of the ROI under the selection
	JLabel gross_value;		// ROI gross counts
	JLabel net_value;		// ROI net counts
	JLabel centroid_value;	// ROI centroid
	JLabel fwhm_value;		// ROI full width at half maximum
	
	JPanel channel_panel;	// panel containing the channel data
	JPanel roi_panel;		// panel containing the ROI data
	
	/**
	 * Starts false, so in the PHA modes the energy stays hidden until setCalibrated(true).
	 */
	boolean calibrated = false;	// energy calibration state
	boolean pha_state = true;	// ROI data only shown in PHA modes
	boolean roi_state = true;	// ROI input state
	Font font = new Font("Dialog", Font.BOLD, 12);	// font of the values
	DecimalFormat format = new DecimalFormat("0.00");
	
	// the constructor runs before spectrum_mvc.gui is set
	public BottomInfoPanel(Dimension preferred, SpectrumMVC mvc) {
		// Only spectrum_mvc.model and spectrum_model are read later, never gui, which is still
		// unset here.
		spectrum_mvc = mvc;
		setBackground(Color.LIGHT_GRAY);
		setOpaque(true);
		setLayout( new BoxLayout(this,BoxLayout.X_AXIS));
		setBorder(BorderFactory.createEtchedBorder());
		// The height of 26 matches the separator's maximum height below.
		setPreferredSize(new Dimension(preferred.width,26));
		
		channel_panel = createPanel();
		channel_value = addField(channel_panel, new JLabel("Channel:"));
		counts_value = addField(channel_panel, new JLabel("Counts:"));
		energy_label = new JLabel("Energy:");
		energy_value = addField(channel_panel, energy_label);
		// Hidden until updateChannelData finds an energy or time to show.
		energy_label.setVisible(false);
		energy_value.setVisible(false);
		
		roi_panel = createPanel();
		range_value = addField(roi_panel, new JLabel("ROI:"));
		gross_value = addField(roi_panel, new JLabel("Gross:"));
		net_value = addField(roi_panel, new JLabel("Net:"));
		centroid_value = addField(roi_panel, new JLabel("Centroid:"));
		fwhm_value = addField(roi_panel, new JLabel("FWHM:"));
		
		JSeparator split = new JSeparator( JSeparator.VERTICAL );
		// A BoxLayout would otherwise stretch the separator across the free width.
		split.setMaximumSize( new Dimension(4,26));
		
		add( channel_panel );
		add( Box.createHorizontalStrut(2));
		add( split );
		add( Box.createHorizontalStrut(2));
		add( roi_panel );
		// The glue takes the leftover width, keeping both panels at the left edge.
		add( Box.createHorizontalGlue());
		setFonts(font);
	}
	
	protected JPanel createPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ));
		return panel;
	}
	
	// adds a label and its value to the panel, returns the value label
	protected JLabel addField(JPanel panel, JLabel name) {
		// "--" is the placeholder for no data, the same text the clear methods restore.
		JLabel value = new JLabel("--");
		panel.add( Box.createHorizontalStrut(5));
		panel.add( name );
		panel.add( Box.createHorizontalStrut(3));
		panel.add( value );
		return value;
	}
	
	// show the selected channel, its counts and its energy (-1 for none)
	public void updateChannelData( int channel, long counts, double energy ) {
		channel_value.setText( Integer.toString(channel) );
		counts_value.setText( Long.toString(counts) );
		int mode = spectrum_mvc.model.getDeviceMode();
		// An energy of -1 means none; it is formatted anyway but its labels are hidden.
		boolean show_energy = energy != -1;
		// In the MCS modes the value is a time and is shown without any calibration.
		if( mode == StateValues.MCS_INTERNAL || mode == StateValues.MCS_EXTERNAL ) {
			energy_label.setText("Time:");
			// For example 2.0 shows as "2.00 s".
			energy_value.setText( format.format(energy) + " s" );
		} else {
			energy_label.setText("Energy:");
			energy_value.setText( format.format(energy) + " " + spectrum_mvc.spectrum_model.getCalibrationUnits() );
			// In the PHA modes an energy needs a calibration as well.
			show_energy = show_energy && calibrated;
		}
		energy_label.setVisible( show_energy );
		energy_value.setVisible( show_energy );
	}
	
	public void clearChannelData() {
		channel_value.setText("--");
		counts_value.setText("--");
		// The energy labels keep their visibility; only the texts are reset.
		energy_value.setText("--");
	}
	
	// the range of the ROI, in energy when calibrated
	public void setROIRange( int first, int last ) {
		// Uncalibrated, the raw channels show, e.g. "135 - 165"; calibrated, both ends are
		// converted, e.g. "100.00 - 226.00 keV".
		if( calibrated ) {
			SpectrumModel sm = spectrum_mvc.spectrum_model;
			range_value.setText( format.format(sm.getChannelValue(first)) + " - "
					+ format.format(sm.getChannelValue(last)) + " " + sm.getCalibrationUnits() );
		} else
			range_value.setText( first + " - " + last );
	}
	
	public void updateROIData( ROIData roi_data ) {
		if( roi_data == null ) {
			clearROIData();
			return;
		}
		// the centroid and FWHM unrounded (ROIData rounds them), in energy when calibrated
		SpectrumModel sm = spectrum_mvc.spectrum_model;
		// The point is built with fwhm_high first and fwhm_low second.
		updateROIData( roi_data.gross, roi_data.net, sm.getPerciseChannelValue(roi_data.raw_centroid),
				sm.getPerciseFWHMValue(new Point2D.Double(roi_data.fwhm_high, roi_data.fwhm_low)) );
	}
	
	public void updateROIData( long gross, long net, double centroid, double fwhm ) {
		gross_value.setText( Long.toString(gross) );
		net_value.setText( Long.toString(net) );
		centroid_value.setText( format.format(centroid) );
		// A FWHM of 0 or -1 shows as "--" rather than as a number.
		if( fwhm == 0 || fwhm == -1 )
			fwhm_value.setText("--");
		else
			fwhm_value.setText( format.format(fwhm) );
	}
	
	public void clearROIData() {
		range_value.setText("--");
		gross_value.setText("--");
		net_value.setText("--");
		centroid_value.setText("--");
		fwhm_value.setText("--");
	}
	
	public void clearROIInput() {
		clearROIData();
	}
	
	public void setCalibrated( boolean b ) {
		calibrated = b;
		// Turning calibration on shows nothing until the next updateChannelData.
		if( !b ) {
			energy_label.setVisible(false);
			energy_value.setVisible(false);
		}
	}
	
	// the ROI data is shown in the PHA modes only
	public void setPHAState( boolean b ) {
		pha_state = b;
		// Both flags must be true, so toggleROI(true) in an MCS mode leaves the ROI panel hidden.
		roi_panel.setVisible( pha_state && roi_state );
	}
	
	public void toggleROI( boolean b ) {
		roi_state = b;
		roi_panel.setVisible( pha_state && roi_state );
	}
	
	public void setFonts( Font f ) {
		// Kept so resetFontSizeOnClear can apply it again; the name labels keep their own font.
		font = f;
		for( JLabel l : new JLabel[]{ channel_value, counts_value, energy_value, range_value,
				gross_value, net_value, centroid_value, fwhm_value } )
			l.setFont( f );
	}
	
	// restore the value font after the spectrum is cleared
	public void resetFontSizeOnClear() {
		setFonts( font );
	}
}
