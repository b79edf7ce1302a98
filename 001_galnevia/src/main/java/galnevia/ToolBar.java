/*
 * Builds a fixed 400x26 row of icon buttons that start or stop counting, erase the spectrum, open
 * the voltage, time, integral and ROI dialogs, print the peak and data reports, and switch between
 * log and linear views, followed by a centred "Calibrated" label and a dead-time panel. Each
 * button hands its work to the actions or dialogs objects of spectrum_mvc. The toolbar keeps two
 * flags: count_state tells the shared start/stop handler whether to start or stop a run, and
 * pha_state decides whether toggleROI may enable the roi button. Callers set these flags through
 * setStartState, setStopState and setPHAMode.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ToolBar extends JPanel {
	
	SpectrumMVC spectrum_mvc;
	
	JButton start;
	JButton stop;
	JButton erase;
	JButton voltage;
	JButton time;
	JButton integral;
	JButton peak_report;
	JButton data_report;
	JButton roi;
	JButton log;
	JButton lin;
	JButton zoom_in;
	JButton zoom_out;
	JLabel calibrated;
	
	DeadTimeAdd dead_tool;
	
	ImageIcon start_icon;
	ImageIcon stop_icon;
	
	/**
	 * Read by processStart, which never changes it; only setStartState and setStopState do, so one
	 * of them must follow each run start or stop for the next press to toggle.
	 */
	boolean count_state;
	/**
	 * Set only by setPHAMode; while false, toggleROI keeps the roi button disabled whatever it is
	 * passed.
	 */
	boolean pha_state;
	
	/**
	 * The live flag only decides whether the dead-time panel is visible; everything else is built
	 * the same way.
	 */
	public ToolBar( SpectrumMVC mvc, boolean live ) {
		count_state = false;
		pha_state = false;
		spectrum_mvc = mvc;
		setOpaque(true);
		setLayout( new BoxLayout(this,BoxLayout.X_AXIS));
		setBackground(Color.LIGHT_GRAY);
		setMinimumSize( new Dimension(400, 26 ));
		setPreferredSize( new Dimension(400, 26 ));
		setMaximumSize( new Dimension(400, 26 ));
		start_icon = new ImageIcon("lib/greenStart24.png");
		stop_icon = new ImageIcon("lib/redStop24.png");
		calibrated = new JLabel("Calibrated");
		Font f = new Font("Serif",Font.BOLD,16);
		calibrated.setFont(f);
		calibrated.setVisible(false);
		
		// button icons
		ImageIcon erase_icon;
		ImageIcon time_icon;
		ImageIcon volt_icon;
		ImageIcon log_icon;
		ImageIcon lin_icon;
		ImageIcon int_icon;
		ImageIcon peak_icon;
		ImageIcon data_icon;
		ImageIcon roi_icon;
		ImageIcon in_icon;
		ImageIcon out_icon;
		// check to see if it's development or production mode
		if ( Main.dev_mode ) {
			start_icon = new ImageIcon("C:/stdev/devuser/MCAX/greenStart24.png");
			stop_icon = new ImageIcon("C:/stdev/devuser/MCAX/redStop24.png");
			erase_icon = new ImageIcon("C:/stdev/devuser/MCAX/delete.gif");
			time_icon = new ImageIcon("C:/stdev/devuser/MCAX/time24.png");			
			volt_icon = new ImageIcon("C:/stdev/devuser/MCAX/volt24.png");
			log_icon = new ImageIcon("C:/stdev/devuser/MCAX/log24.png");
			lin_icon = new ImageIcon("C:/stdev/devuser/MCAX/lin24.png");
			int_icon = new ImageIcon("C:/stdev/devuser/MCAX/integral24.png");
			peak_icon = new ImageIcon("C:/stdev/devuser/MCAX/peak24.png");
			data_icon = new ImageIcon("C:/stdev/devuser/MCAX/data24.png");
			roi_icon = new ImageIcon("C:/stdev/devuser/MCAX/roi24.png");
			in_icon = new ImageIcon("C:/stdev/devuser/MCAX/zoom_in_2_24.png");
			out_icon = new ImageIcon("C:/stdev/devuser/MCAX/zoom_out_2_24.png");
			} else {
			start_icon = new ImageIcon("lib/greenStart24.png");
			stop_icon = new ImageIcon("lib/redStop24.png");
			erase_icon = new ImageIcon("lib/delete.gif");
			time_icon = new ImageIcon("lib/time24.png");			
			volt_icon = new ImageIcon("lib/volt24.png");
			log_icon = new ImageIcon("lib/log24.png");
			lin_icon = new ImageIcon("lib/lin24.png");
			int_icon = new ImageIcon("lib/integral24.png");
			peak_icon = new ImageIcon("lib/peak24.png");
			data_icon = new ImageIcon("lib/data24.png");
			roi_icon = new ImageIcon("lib/roi24.png");
			in_icon = new ImageIcon("lib/zoom_in_2_24.png");
			out_icon = new ImageIcon("lib/zoom_out_2_24.png");
		}

		// create the start button
		Dimension b_size = new Dimension( 26, 26 );
		start = new JButton( start_icon );
		start.setBackground(Color.LIGHT_GRAY);
		start.setToolTipText("Start Counts - F1");
		start.setPreferredSize(b_size);
		start.setMaximumSize(b_size);
		start.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				processStart();
				spectrum_mvc.gui.regainFocus();
			}
		});
		
		// create the stop button, not enabled until start is selected
		stop = new JButton( stop_icon );
		stop.setBackground(Color.LIGHT_GRAY);
		stop.setToolTipText("Stop Counts - F1");
		stop.setPreferredSize( b_size );
		stop.setMaximumSize( b_size );
		stop.setEnabled(false);
		stop.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				processStart();
				spectrum_mvc.gui.regainFocus();
			}
		});

		// create the erase button
		erase = new JButton( erase_icon );
		erase.setBackground(Color.LIGHT_GRAY);
		erase.setToolTipText("Erase Spectrum - F2");
		erase.setPreferredSize( b_size );
		erase.setMaximumSize( b_size );
		erase.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				spectrum_mvc.actions.erase();
				spectrum_mvc.gui.regainFocus();
			}
		});
		
		// create the voltage button
		voltage = new JButton( volt_icon );
		voltage.setBackground(Color.LIGHT_GRAY);
		voltage.setToolTipText("Voltage Settings - F3");
		voltage.setPreferredSize(b_size);
		voltage.setMaximumSize(b_size);
		voltage.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {				
				spectrum_mvc.dialogs.voltageSettingsDialog();
			}
		});

		// create the time button
		time = new JButton( time_icon );
		time.setBackground(Color.LIGHT_GRAY);
		time.setToolTipText("Time Settings - F4");
		time.setPreferredSize(b_size);
		time.setMaximumSize(b_size);
		time.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {				
				spectrum_mvc.dialogs.presetTimeDialog();
			}
		});

		// create the integral button
		integral = new JButton( int_icon );
		integral.setBackground(Color.LIGHT_GRAY);
		integral.setToolTipText("Integral Settings - F5");
		integral.setPreferredSize(b_size);
		integral.setMaximumSize(b_size);
		integral.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				spectrum_mvc.dialogs.integralDialog();
			}
		});
		
		// create the log button
		log = new JButton( log_icon );
		log.setBackground(Color.LIGHT_GRAY);
		log.setToolTipText("Log Spectrum View");
		log.setPreferredSize(b_size);
		log.setMaximumSize(b_size);
		log.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				processLog();
			}
		});

		// create the lin button
		lin = new JButton( lin_icon );
		lin.setBackground(Color.LIGHT_GRAY);
		lin.setToolTipText("Linear Spectrum View");
		lin.setPreferredSize(b_size);
		lin.setMaximumSize(b_size);
		lin.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				processLin();
			}
		});
		
		// create the peak report button
		peak_report = new JButton( peak_icon );
		peak_report.setBackground(Color.LIGHT_GRAY);
		peak_report.setToolTipText("Peak Report");
		peak_report.setPreferredSize(b_size);
		peak_report.setMaximumSize(b_size);
		peak_report.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				spectrum_mvc.actions.printPreview();
			}
		});
		
		// create the data report button
		data_report = new JButton( data_icon );
		data_report.setBackground(Color.LIGHT_GRAY);
		data_report.setToolTipText("Data Report");
		data_report.setPreferredSize(b_size);
		data_report.setMaximumSize(b_size);
		data_report.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				spectrum_mvc.actions.dataPrintPreview();
			}
		});
		
		// create the roi button
		roi = new JButton( roi_icon );
		roi.setBackground(Color.LIGHT_GRAY);
		roi.setToolTipText("Set Region of Interest");
		roi.setPreferredSize(b_size);
		roi.setMaximumSize(b_size);
		roi.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				spectrum_mvc.dialogs.roiDialog();
			}
		});		

		// create the zoom in button
		zoom_in = new JButton( in_icon );
		zoom_in.setBackground(Color.LIGHT_GRAY);
		zoom_in.setToolTipText("Set Region of Interest");
		zoom_in.setPreferredSize(b_size);
		zoom_in.setMaximumSize(b_size);
		zoom_in.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
			}
		});
		// create the zoom out button
		zoom_out = new JButton( out_icon );
		zoom_out.setBackground(Color.LIGHT_GRAY);
		zoom_out.setToolTipText("Set Region of Interest");
		zoom_out.setPreferredSize(b_size);
		zoom_out.setMaximumSize(b_size);
		zoom_out.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
			}
		});
		
		// dead time extension panel
		dead_tool = new DeadTimeAdd( spectrum_mvc );
		dead_tool.setVisible( live );

		// add components to the panel		
		add( Box.createHorizontalStrut(5));
		add( start );
		add( Box.createHorizontalStrut(2));
		add( stop );
		add( Box.createHorizontalStrut(2));
		add( erase );
		add( Box.createHorizontalStrut(15));
		add( voltage );
		add( Box.createHorizontalStrut(2));
		add( time );
		add( Box.createHorizontalStrut(2));
		add( integral );
		add( Box.createHorizontalStrut(15));
		add( peak_report );
		add( Box.createHorizontalStrut(2));
		add( data_report );
		add( Box.createHorizontalStrut(15));
		add( roi );
		add( Box.createHorizontalStrut(2));
		add( log );
		add( Box.createHorizontalStrut(2));
		add( lin );
		add( Box.createHorizontalGlue());
		add( calibrated );
		add( Box.createHorizontalGlue());
		add( dead_tool );
		add( Box.createHorizontalStrut(20));

		// Disabling log while lin stays enabled is the same button state setLinLogState(true)
		// produces, so the toolbar starts out showing the log view as active.
		log.setEnabled(false);				
		
		// Sends key events that reach this panel to the same gui listener, so keys still work when
		// focus sits on the toolbar.
		addKeyListener( spectrum_mvc.gui );
		
		// For a saved spectrum, the controls that drive the device are disabled; stop is already
		// off, while erase, the reports, roi and log/lin stay usable.
		if ( spectrum_mvc.model.getSavedSpectrumState()) {
			start.setEnabled(false);
			voltage.setEnabled(false);
			time.setEnabled(false);
			integral.setEnabled(false);
		}
	}
	
	// process count button presses 
	public void processStart() {
		// count_state false means no run is recorded, so a press starts one; otherwise it stops
		// the run. The enabled state of the buttons is left for setStartState or setStopState to
		// update.
		if ( !count_state ) {
			spectrum_mvc.actions.startRun();
		} else {
			spectrum_mvc.actions.stopRun();
		}
	}
	
	public void setStopState() {
		// Returns the buttons to the idle state: start is enabled, stop is disabled, and the next
		// processStart will start a run.
		start.setEnabled(true);
		stop.setEnabled(false);
		count_state = false;
	}
	
	public void setStartState() {
		// Marks a run as active: start is disabled, stop is enabled, and the next processStart
		// will stop the run.
		start.setEnabled(false);
		stop.setEnabled(true);
		count_state = true;
	}
	
	// handle push of the log button
	public void processLog() {
		// The disabled button marks the active view, so choosing log disables log, enables lin and
		// then tells actions to draw a logarithmic scale.
		log.setEnabled(false);
		lin.setEnabled(true);
		spectrum_mvc.actions.setLogState(true);
		spectrum_mvc.gui.regainFocus();
	}
	
	// handle push of the lin button
	public void processLin() {
		lin.setEnabled(false);
		log.setEnabled(true);
		spectrum_mvc.actions.setLogState(false);
		spectrum_mvc.gui.regainFocus();		
	}
	
	// set the lin/log state of the toolbar
	public void setLinLogState( boolean log_on ) {
		if ( log_on ) {
			log.setEnabled(false);
			lin.setEnabled(true);
		} else {
			lin.setEnabled(false);
			log.setEnabled(true);
		}
	}

	// roi can only be turned on in PHA mode
	// otherwise kick it off
	public void toggleROI( boolean b ) {
		// Example: with pha_state false, toggleROI(true) still disables roi; with pha_state true,
		// roi simply follows b.
		if ( !pha_state ) {
			roi.setEnabled(false);
		} else {
			roi.setEnabled(b);
		}
	}
	
	public void setCalibrated( boolean b ) {
	}
	
	public void setPHAMode( boolean b ) {
		// PHA mode enables roi, integral and time together, and the flag stored here gates later
		// toggleROI calls.
		pha_state = b;
		roi.setEnabled(b);
		integral.setEnabled(b);
		time.setEnabled(b);
	}
	
	public void setEnableState( boolean device ) {
		// Enables or disables only the device-driven controls. stop, erase and log/lin are left
		// alone, and roi follows device directly without the pha_state check that toggleROI
		// applies.
		start.setEnabled(device);
		voltage.setEnabled(device);
		time.setEnabled(device);
		integral.setEnabled(device);
		roi.setEnabled(device);
	}
}
