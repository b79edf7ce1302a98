/*
 * Shows a progress window for a temperature calibration. The constructor fixes the window at 325
 * by 270, fills it from createPanel, places it 100 pixels below the main window's top-left corner
 * and displays it at once. createPanel works out the run count from the model's run time and
 * interval and lists the start and end times. incrementRunNumber later rewrites runs_label after
 * each run. Cancel asks the actions object to stop the calibration and then closes the window,
 * while dispose only closes it.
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
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class TemperatureCalDialog extends MCADialog {

	SpectrumMVC spectrum_mvc;
	int length, height;
	JDialog temp_dialog;
	Dimension dialog_size; // Overall dialog size
	JLabel time_to_next_run, runs_label;
	/**
	 * run_number counts the runs reported so far and starts at 0; total_runs is filled in by
	 * createPanel.
	 */
	int run_number = 0, run_time, interval, total_runs;

	public TemperatureCalDialog(SpectrumMVC mvc) {
		spectrum_mvc = mvc;
		length = 325;
		height = 270;
		dialog_size = new Dimension(length, height);
		temp_dialog = new JDialog(spectrum_mvc.gui, "Temperature Calibration");
		// Set Dialog Size
		temp_dialog.setMaximumSize(dialog_size);
		temp_dialog.setPreferredSize(dialog_size);
		temp_dialog.setMinimumSize(dialog_size);
		// Populate Dialog and Display
		temp_dialog.getContentPane().add(createPanel());
		temp_dialog.setLocation(spectrum_mvc.gui.getLocation().x, spectrum_mvc.gui.getLocation().y + 100);
		// pack sizes the window from the preferred size set above, which equals its minimum and
		// maximum.
		temp_dialog.pack();
		temp_dialog.setVisible(true);
	}

	@Override
	public JPanel createPanel() {
		JPanel p = new JPanel();
		p.setBackground(Color.LIGHT_GRAY);
		p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
		p.setBorder(BorderFactory.createRaisedBevelBorder());
		Dimension line_size = new Dimension(length, 18); // Line size
		Dimension button_size = new Dimension(90, 28); // Button size
		Dimension button_line_size = new Dimension(length, 28); // Hight of Button Line
		Dimension title_line = new Dimension(length, 40);
		// Create Components of Dialog
		JPanel title_panel = createTitlePanel("Temperature Calibration", title_line);
		JPanel panel1 = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
		JPanel panel2 = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
		JPanel panel3 = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
		JPanel panel4 = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
		JPanel panel5 = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
		JPanel panel6 = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
		JPanel panel7 = createLayoutPanel(BoxLayout.LINE_AXIS, line_size);
		JPanel button_panel = createLayoutPanel(BoxLayout.LINE_AXIS, button_line_size);
		// Create cancel button
		JButton cancel = createButton("Cancel", button_size);
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Tell Action to stop
				spectrum_mvc.actions.stopTempCalibrate();
				temp_dialog.dispose();
			}
		});
		// Populate Labels
		run_time = spectrum_mvc.model.getStablizationRunTime();
		interval = spectrum_mvc.model.getStablizationInterval();
		// Run time is in hours and the interval in minutes, so integer division gives whole runs.
		// For example, 2 hours at 15 minutes gives 120 / 15 = 8, and 2 hours at 7 minutes gives
		// 17, dropping the remainder. TemperatureCalibrate.run computes its run count the same
		// way, so the total shown here matches the runs it performs.
		total_runs = (run_time * 60) / interval;
		String start_time = spectrum_mvc.actions.getTime(ActionControl.MCS_TIME); // start time
		String end_time = spectrum_mvc.actions.getTime(ActionControl.MCS_TIME, run_time); // end time
		JLabel line1 = new JLabel("Temperature Calibration will run for " + run_time + " hours ");
		JLabel line2 = new JLabel("as set in the temperature setup.  It was started at ");
		JLabel line3 = new JLabel(start_time + " and will run until");
		JLabel line4 = new JLabel(end_time + ".");
		JLabel line5 = new JLabel("Runs occur every " + interval + " minutes.");
		// Kept as a field so incrementRunNumber can rewrite the text after construction.
		runs_label = new JLabel("Run " + run_number + " of" + total_runs);
		JLabel line7 = new JLabel("Press Cancel to halt calibration");
		// Add labels into panels with a left indent.
		panel1.add(Box.createHorizontalStrut(10));
		panel1.add(line1);
		panel2.add(Box.createHorizontalStrut(10));
		panel2.add(line2);
		panel3.add(Box.createHorizontalStrut(10));
		panel3.add(line3);
		panel4.add(Box.createHorizontalStrut(10));
		panel4.add(line4);
		panel5.add(Box.createHorizontalStrut(10));
		panel5.add(line5);
		panel6.add(Box.createHorizontalStrut(10));
		panel6.add(runs_label);
		panel7.add(Box.createHorizontalStrut(10));
		panel7.add(line7);
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(cancel);
		button_panel.add(Box.createHorizontalGlue());
		// Lay out components on panel
		p.add(title_panel);
		p.add(new JSeparator(SwingConstants.HORIZONTAL));
		p.add(Box.createVerticalStrut(2));
		p.add(panel1);
		p.add(panel2);
		p.add(panel3);
		p.add(panel4);
		p.add(Box.createVerticalStrut(10));
		p.add(panel5);
		p.add(panel6);
		p.add(Box.createVerticalStrut(10));
		p.add(panel7);
		p.add(Box.createVerticalStrut(10));
		p.add(button_panel);
		p.add(Box.createVerticalGlue());
		return p;
	}

	/**
	 * Closes only the window; the calibration is not told to stop.
	 */
	public void dispose() {
		temp_dialog.dispose();
	}

	/**
	 * Advances the counter and appends the given reading to two decimals, always labelled Celsius.
	 * runs_label must already exist, which the constructor ensures by calling createPanel.
	 */
	public void incrementRunNumber(double temp) {
		run_number++;
		String temp_string = spectrum_mvc.actions.trimDouble(temp, 2);
		runs_label.setText("Run " + run_number + " of" + total_runs + "   Celsius: " + temp_string);
	}
}
