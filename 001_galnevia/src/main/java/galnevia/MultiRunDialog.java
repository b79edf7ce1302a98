/*
 * Shows a small modeless progress window for a multi-run, owned by spectrum_mvc.gui, giving the
 * run count, the wait time and the result directory. The constructor builds and displays it at
 * once. updateRunCount then rewrites the run label, and the cancel button calls stopMultiRun
 * before closing the window. dispose closes the inner JDialog that holds all the content.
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

/**
 * The window that appears is the inner multi_run_dialog, not this object, and callers close it
 * through dispose.
 */
public class MultiRunDialog extends MCADialog {
	SpectrumMVC spectrum_mvc;
	JDialog multi_run_dialog;
	int length, height;
	Dimension dialog_size;
	
	JLabel run_count_label;
	
	int max_runs;
	int wait_time;
	String directory;
	
	public MultiRunDialog(SpectrumMVC mvc, int runs, int wait, String dir) {
		spectrum_mvc = mvc;
		max_runs = runs;
		wait_time = wait;
		directory = dir;
		
		length = 300;
        height = 175;
        dialog_size = new Dimension(length, height);
        
        multi_run_dialog = new JDialog(spectrum_mvc.gui, "Multi-Run");
        multi_run_dialog.setMaximumSize(dialog_size);
        multi_run_dialog.setPreferredSize(dialog_size);
        multi_run_dialog.setMinimumSize(dialog_size);
        multi_run_dialog.getContentPane().add(createPanel());
        // Placed at the owner's left edge and 100 pixels below its top.
        multi_run_dialog.setLocation(spectrum_mvc.gui.getLocation().x, spectrum_mvc.gui.getLocation().y + 100);
        // pack sizes the window to its preferred size, here the fixed 300 by 175, after the
        // content has been added.
        multi_run_dialog.pack();
        multi_run_dialog.setVisible(true);
	}
	
	@Override
	public JPanel createPanel() {
		JPanel p = new JPanel();
		p.setBackground(Color.LIGHT_GRAY);
		p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
		p.setBorder(BorderFactory.createRaisedBevelBorder());
		
		JButton cancel = new JButton("Cancel Multi-Run");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The multi-run is stopped before the window closes.
				spectrum_mvc.actions.stopMultiRun();
				multi_run_dialog.dispose();
			}
		});
		
		JLabel line1 = new JLabel("Performing Multiple Runs");
		JLabel line2 = new JLabel("Waitng " + wait_time + " seconds between runs");
		JLabel line3 = new JLabel("Results are stored at " + directory);
		// Starts at 0, and updateRunCount replaces the whole text: for example, updateRunCount(3)
		// with max_runs 5 shows "Run Number:  3 of 5".
		run_count_label = new JLabel("Run Number:  0 of "+ max_runs);
		
		JPanel line1_panel = createLine();
		line1_panel.add(Box.createHorizontalGlue());
		line1_panel.add(line1);
		line1_panel.add(Box.createHorizontalGlue());
		
		JPanel line3_panel = createLine();
		line3_panel.add(Box.createHorizontalGlue());
		line3_panel.add(line3);
		line3_panel.add(Box.createHorizontalGlue());
		
		JPanel line2_panel = createLine();
		line2_panel.add(Box.createHorizontalGlue());
		line2_panel.add(line2);
		line2_panel.add(Box.createHorizontalGlue());
		
		JPanel run_panel = createLine();
		run_panel.add(Box.createHorizontalGlue());
		run_panel.add(run_count_label);
		run_panel.add(Box.createHorizontalGlue());
		
		JPanel cancel_panel = createLine();
		cancel_panel.add(Box.createHorizontalGlue());
		cancel_panel.add(cancel);
		cancel_panel.add(Box.createHorizontalGlue());
		
		// Rows are added in the order line1, line3, line2, so the directory line appears above the
		// wait-time line.
		p.add(Box.createVerticalStrut(5));
		p.add(line1_panel);
		p.add(line3_panel);
		p.add(line2_panel);
		p.add(Box.createVerticalGlue());
		p.add(run_panel);
		p.add(Box.createVerticalGlue());
		p.add(cancel_panel);
		p.add(Box.createVerticalStrut(5));
		
		return p;
	}
	
	/**
	 * A transparent horizontal row, so the gray panel background shows through; callers centre its
	 * content with glue on both sides.
	 */
	protected JPanel createLine() {
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
		return p;
	}
	
	public void dispose() {
		multi_run_dialog.dispose();
	}
	
	/**
	 * run_count_label is set in createPanel, which the constructor calls, so this method works as
	 * soon as the object exists.
	 */
	public void updateRunCount(int i) {
		run_count_label.setText("Run Number:  "+ i +" of "+ max_runs);
	}
}
