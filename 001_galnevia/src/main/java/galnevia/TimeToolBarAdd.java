package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class TimeToolBarAdd extends ToolBarAdd {
	
	// data fields
	static final int LIVE_TIME = 0;	// live time state
	static final int REAL_TIME = 1;	// real time state
	
	JLabel preset;		// premanently displayed Preset box
	JLabel real_label;	// real time label
	JLabel real_value;	// real time value label
	JLabel live_label;	// live time label
	JLabel live_value;	// live time value label
	
	JComboBox preset_combo;	// preset combo box selector
	JTextField preset_value;	// editable preset value
	
	JSeparator preset_split;	// preset panel separator
	JSeparator live_split;	// live/real panel separator
	
	JPanel real;	// panel containing the real time label and value
	JPanel live;	// panel containing the live time label and value
	
	int time_length = 115;		// real and live panel length
	
	public TimeToolBarAdd(SpectrumMVC mvc) {
		
		super(mvc);
		minimum_width = 400;	// set the minimum width
		setMinimumSize(new Dimension(minimum_width,30));
		setPreferredSize(new Dimension(420,30));
		setMaximumSize(new Dimension(500,30));
		
		// create the presets components
		preset = new JLabel("Preset");
		StateValues model = spectrum_mvc.model;
		preset_combo = new JComboBox(model.preset_items);
		preset_combo.setMaximumSize(new Dimension(90,20));
		preset_combo.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				String s = preset_combo.getSelectedItem().toString();
				if ( s.contains("Live") ) {
					setPresetValue( spectrum_mvc.actions.getPresetLiveTime(),"Live");
				} else if ( s.contains("Real") ) {
					setPresetValue( spectrum_mvc.actions.getPresetRealTime(),"Real");
				}
				spectrum_mvc.gui.regainFocus();
			}			
		});
		preset_value = new JTextField("0");
		preset_value.setHorizontalAlignment(JTextField.RIGHT);
		preset_value.setMinimumSize( new Dimension(65,20));
		preset_value.setPreferredSize( new Dimension(65,20));
		preset_value.setMaximumSize( new Dimension(85,20));
		preset_value.setBorder(BorderFactory.createLineBorder( Color.BLACK, 1));
		preset_value.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				textInput();
			}
		});
		
		// separators
		preset_split = new JSeparator( JSeparator.VERTICAL );
		preset_split.setMaximumSize( new Dimension(4,30));
		live_split = new JSeparator( JSeparator.VERTICAL );
		live_split.setMaximumSize( new Dimension(4,30));
		
		// new panels(containers)
		live = new JPanel();
		live.setOpaque(false);
		live.setLayout( new BoxLayout( live, BoxLayout.X_AXIS ));
		live.setMaximumSize( new Dimension( time_length,28));
		real = new JPanel();
		real.setOpaque(false);
		real.setLayout( new BoxLayout( real, BoxLayout.X_AXIS ));
		real.setMaximumSize( new Dimension( time_length,28));
		
		// create the live/real components
		live_label = new JLabel("Live Time");
		live_value = new JLabel("0");
		real_label = new JLabel("Real Time");
		real_value = new JLabel("0");

		// add the live and real components to their panels
		live.add( live_label );
		live.add( Box.createHorizontalGlue());
		live.add( live_value );
		real.add( real_label );
		real.add( Box.createHorizontalGlue());
		real.add( real_value );

		// add components to the toolbar panel		
		add( Box.createHorizontalStrut(2));
		add( preset );
		add( Box.createHorizontalStrut(5));
		add( preset_combo );
		add( Box.createHorizontalStrut(5));
		add( preset_value );
		add( Box.createHorizontalStrut(2));
		add( preset_split );
		add( Box.createHorizontalStrut(2));
		add( live );
		add( Box.createHorizontalStrut(2));
		add( live_split );
		add( Box.createHorizontalStrut(2));
		add( real );
		add( Box.createHorizontalStrut(2));
	}
	
	// user entered new time into textfield
	public void textInput() {
		System.out.println("Handle input " + preset_value.getText() );
		
		// if there is an exception reset the textbox to zero
		Integer i;
		try {
			i = new Integer(preset_value.getText());
		} catch( Exception e ) {
			preset_value.setText("0");
			return;
		}
		
		String s = preset_combo.getSelectedItem().toString();
		StateValues model = spectrum_mvc.model;
		if ( s.compareTo( model.preset_items[0] ) == 0 ) {
			System.out.println("Live Time Preset");
			spectrum_mvc.actions.setPresetLiveTime(i);
			
		} else {
			s = preset_combo.getSelectedItem().toString();
			if ( s.compareTo( model.preset_items[1]) == 0 ) {
				System.out.println("Real Time Preset");
				spectrum_mvc.actions.setPresetRealTime(i);				
			} else {
				s = preset_combo.getSelectedItem().toString();
				if ( s.compareTo( model.preset_items[2]) == 0) {
					System.out.println("Integral Preset");
				}
			}
		}
		spectrum_mvc.gui.regainFocus();
	}
	
	
	public void updateLiveTime( double time ) {
		String s = Integer.toString((int) time) + "s";
		live_value.setText( s );
		FontMetrics fm = live_value.getFontMetrics(live_value.getFont());
		if ( testTimeSize( fm, live_value.getText(), live_label.getText(), live.getWidth() )) {
			if (live_label.getText().length() > 2 )
				live_label.setText( "LT" );
		}
	}
	public void updateRealTime( double time ) {
		String s = Integer.toString((int) time) + "s";
		real_value.setText( s );	
		FontMetrics fm = real_value.getFontMetrics(real_value.getFont());
		if ( testTimeSize( fm, real_value.getText(), real_label.getText(), real.getWidth() )) {
			if (real_label.getText().length() > 2 )
				real_label.setText( "RT" );
		}
	}
	protected boolean testTimeSize( FontMetrics fm, String time, String label, int p_size ) {
		int size = fm.stringWidth(time + label) + 5;
		if ( size > p_size )
			return true;
		else
			return false;
	}
	
	// set the preset value based on data passed in
	public void setPresetValue( int preset, String type ) {
		String current_display = preset_combo.getSelectedItem().toString();
		if ( current_display.contains(type)) {
			preset_value.setText( Integer.toString(preset));
		}
	}

	// turn on and off the preset components
	public void setEnableState( boolean iset_mode ) {
		preset_combo.setEnabled( iset_mode );
		preset_value.setEnabled( iset_mode );
	}
	
	// set the preset by executing the comboboxs selected item
	// LIVE - index 0, REAL - index 1
	public void setPresetComboItem( int preset_state ) {
	    if ( preset_state == LIVE_TIME) {
	    	preset_combo.setSelectedIndex(0);
	    } else if ( preset_state == REAL_TIME) {
	    	preset_combo.setSelectedIndex(1);
	    }
	}
}
