/*
 * Shows a labelled progress bar as a dead-time meter running from 0 to 100, with its value drawn
 * as text on the bar. createPanel runs once from the constructor; after that, updateMeter clamps
 * each new value and sets both the bar and its text.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.plaf.basic.BasicProgressBarUI;

// DeadTimeAdd shows a JProgressBar with the device's dead time as a
// percentage, clamped to the range 0 to 100.

public class DeadTimeAdd extends ToolBarAdd {

  SpectrumMVC spectrum_mvc;
  
  JProgressBar dead_time_meter;
  JLabel dead_label;

  
  public
  DeadTimeAdd(SpectrumMVC mvc) {
    super(mvc);
    createPanel();
  }

  

  protected
  void createPanel() {
    dead_label = new JLabel("Dead Time Meter");
    dead_time_meter = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    dead_time_meter.setValue(0);
    dead_time_meter.setString("0%");
    dead_time_meter.setStringPainted(true);
    dead_time_meter.setForeground(Color.BLUE);
    dead_time_meter.setBackground(Color.WHITE);
    dead_time_meter.setMaximumSize(new Dimension(175, 28));
    dead_time_meter.setPreferredSize(new Dimension(175, 28));
    dead_time_meter.setMinimumSize(new Dimension(175, 28));
    
    // In the basic UI, text over the unfilled part of the bar uses the selection background and
    // text over the filled part uses the selection foreground, so the text reads blue on white and
    // white on blue.
    BasicProgressBarUI ui = new BasicProgressBarUI() {
	protected Color getSelectionBackground() { return Color.BLUE; }
	protected Color getSelectionForeground() { return Color.WHITE; }
      };
    dead_time_meter.setUI(ui);
    
    setMaximumSize(new Dimension(300, 30));
    setPreferredSize(new Dimension(300, 30));
    setMinimumSize(new Dimension(300, 30));
    add(Box.createHorizontalStrut(5));
    add(dead_label);
    add(Box.createHorizontalGlue());
    add(dead_time_meter);
    add(Box.createHorizontalStrut(5));
  }



  /**
   * The value is clamped first, so 137 shows a full bar with "100%" and -5 shows an empty bar with
   * "0%"; the bar and its string always agree.
   */
  public
  void updateMeter(int i) {
    if (i < 0) {
      i = 0;
    }
    else if (i > 100) {
      i = 100;
    }
    
    dead_time_meter.setValue(i);
    dead_time_meter.setString(Integer.toString(i) + "%");
  }

}
