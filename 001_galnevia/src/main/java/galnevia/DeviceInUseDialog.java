/*
 * Opens a non-modal dialog of fixed 300 by 150 size warning that the device may be in use, with a
 * title panel, four lines of text and a row holding Open and Cancel buttons. The constructor
 * builds the panel through createPanel, then packs the dialog, positions it relative to the main
 * window and shows it. Because the dialog is not modal, the constructor returns at once.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// DeviceInUseDialog tells the user that the requested device may already
// be in use, and offers an Open and a Cancel button.


public class DeviceInUseDialog extends MCADialog {

  SpectrumMVC spectrum_mvc;
  JDialog device_in_use_dialog;
  Dimension dialog_size;
  JTextField passes_field;
  JComboBox time_options;

  int length;
  int height;


  public
  DeviceInUseDialog(SpectrumMVC mvc) {
    spectrum_mvc = mvc;
    length = 300;
    height = 150;
    String title = "Device Maybe Locked";
    dialog_size = new Dimension(length, height);
    
    // The two-argument JDialog constructor makes a non-modal dialog.
    device_in_use_dialog = new JDialog(spectrum_mvc.gui, title);
    device_in_use_dialog.setMaximumSize(dialog_size);
    device_in_use_dialog.setPreferredSize(dialog_size);
    device_in_use_dialog.setMinimumSize(dialog_size);
    // Setting the minimum, preferred and maximum sizes all to dialog_size keeps pack at 300 by
    // 150.
    device_in_use_dialog.getContentPane().add(createPanel());
    device_in_use_dialog.setLocationRelativeTo(spectrum_mvc.gui);
    device_in_use_dialog.pack();
    device_in_use_dialog.setVisible(true);
  }


  
  protected
  JPanel createPanel() {
    JPanel button_panel;
    Dimension button_dimension;
    JButton open;
    JButton cancel;
    JPanel p;
    JPanel title_panel;
    
    p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
    p.setBackground(Color.LIGHT_GRAY);
    p.setBorder(BorderFactory.createRaisedBevelBorder());

    title_panel = createTitlePanel("Device Locked",
				 new Dimension(length, 45));
    p.add(title_panel);
    // The message is split over four labels stacked in the page-axis panel, one per line, because
    // a JLabel does not wrap its text.
    p.add(new JLabel("The requested device may be"));
    p.add(new JLabel("in use.  If you feel this message"));
    p.add(new JLabel("was reported in error, selected the"));
    p.add(new JLabel("'open' button."));
    button_panel = createLayoutPanel(BoxLayout.LINE_AXIS, new Dimension(length, 30));
    button_dimension = new Dimension(90, 30);
    open = createButton("Open", button_dimension);
    cancel = createButton("Cancel", button_dimension);
    cancel.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	}
      });
    // Glue on both sides of and between the two 90-wide buttons spreads them evenly across the
    // 300-wide row.
    button_panel.add(Box.createHorizontalGlue());
    button_panel.add(open);
    button_panel.add(Box.createHorizontalGlue());
    button_panel.add(cancel);
    button_panel.add(Box.createHorizontalGlue());
    p.add(button_panel);
    
    return p;
  }

}
