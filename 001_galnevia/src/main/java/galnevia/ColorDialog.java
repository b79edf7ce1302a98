/*
 * Shows a modal dialog with one small icon button per ROI, sixteen in all, each showing that ROI's
 * current color taken from the spectrum model. Pressing a button opens a color chooser and, unless
 * it is cancelled, writes the chosen color into both the button's icon and the model. The
 * constructor builds the layout through createPanel, which uses length and sets half_line before
 * createPanelLine makes any row. The Defaults button resets the model's colors, asks the spectrum
 * panel to repaint, and rebuilds every icon from the model; Exit disposes the dialog.
 */
package galnevia;

import MikeWidgets.ColorIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

// Class ColorDialog is the MVC View which displays a set of colored buttons
// for the ROIs that allow for the change of their colors.  Further, the
// dialog does some common layout stuff, as well as creating each JButton
// in its own specific rendition.

public class ColorDialog extends MCADialog {
  
  // ROI Color Icons:
  ColorIcon r1_ci;
  /**
   * Each button's listener reads its icon field when clicked, so when factorySettings puts a new
   * icon in a field, later clicks pass that new icon to colorROI.
   */
  ColorIcon r2_ci;
  ColorIcon r3_ci;
  ColorIcon r4_ci;
  ColorIcon r5_ci;
  ColorIcon r6_ci;
  ColorIcon r7_ci;
  ColorIcon r8_ci;
  ColorIcon r9_ci;
  ColorIcon r10_ci;
  ColorIcon r11_ci;
  ColorIcon r12_ci;
  ColorIcon r13_ci;
  ColorIcon r14_ci;
  ColorIcon r15_ci;
  ColorIcon r16_ci;
  
  /**
   * The buttons stay as fields so factorySettings can set a fresh icon on each one after a reset.
   */
  JButton r1_color;
  JButton r2_color;
  JButton r3_color;
  JButton r4_color;
  JButton r5_color;
  JButton r6_color;
  JButton r7_color;
  JButton r8_color;
  JButton r9_color;
  JButton r10_color;
  JButton r11_color;
  JButton r12_color;
  JButton r13_color;
  JButton r14_color;
  JButton r15_color;
  JButton r16_color;

  

  // Our MVC model part and our dialog box.
  SpectrumMVC spectrum_mvc;
  /**
   * Modal dialog holding the whole panel; the Exit listener disposes it.
   */
  JDialog roi;

  // Have the dimensions handy to use as we see fit.
  Dimension half_line;
  /**
   * Both sizes are set in createPanel: half_line fits one ROI row inside a column, and line spans
   * the full width and sizes the button row.
   */
  Dimension line;
  
  // A place to save our length in proportion to this view.
  int length = 265;

  

  // Create and display our dialog for coloring the ROIs.
  public
  ColorDialog(SpectrumMVC mvc) {
    spectrum_mvc = mvc;
    // Because the dialog is modal, the setVisible call at the end blocks until the dialog is
    // disposed, so the constructor does not return while the dialog is open.
    roi = new JDialog(spectrum_mvc.gui, "ROI Colors", true);
    roi.setMinimumSize(new Dimension(length, 300));
    roi.setPreferredSize(new Dimension(length, 300));
    roi.setLocationRelativeTo(spectrum_mvc.gui);
    // The panel must be added before pack so that pack can size the dialog from its contents; the
    // minimum of 265 by 300 still holds.
    roi.getContentPane().add(createPanel());
    roi.pack();
    roi.setVisible(true);
  }


  
  /**
   * Builds the whole view: sixteen ROI rows split eight and eight into two columns with a vertical
   * separator between them, then a horizontal separator and a row with Defaults and Exit. These
   * are stacked with vertical glue, so spare height is shared among the gaps.
   */
  protected
  JPanel createPanel() {
    Dimension button_size;
    JButton reset_colors;
    JButton exit;
    JPanel button_panel;
    Dimension side_size;
    JPanel left_side;
    JPanel right_side;
    Dimension roi_sides_size;
    JPanel roi_sides;
    JPanel p;
    JPanel r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12, r13, r14, r15, r16;
    JSeparator jsep;
    JSeparator hsep;
    
    p = new JPanel();
    p.setBackground(Color.LIGHT_GRAY);
    p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));

    // First off, lay out all of the ROI lines into _something_ that
    // we can then add to the dialog when we are done.  Use the length
    // to size the lines.

    half_line = new Dimension((length - 12) / 2, 28);
    // With length 265, half_line is (265 - 12) / 2 = 126 pixels wide under integer division, so
    // two columns plus the 2-pixel separator take 254 and fit within the width.
    line = new Dimension(length, 28);

    // The icons must exist before their buttons are made, and ROIs are asked for by number from 1
    // to 16, not from 0.
    r1_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(1));
    r2_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(2));
    r3_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(3));
    r4_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(4));
    r5_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(5));
    r6_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(6));
    r7_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(7));
    r8_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(8));
    r9_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(9));
    r10_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(10));
    r11_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(11));
    r12_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(12));
    r13_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(13));
    r14_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(14));
    r15_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(15));
    r16_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(16));

    r1_color = createColorButton(r1_ci);
    // This listener reads r1_ci when it is clicked, not when it is added, so it follows whatever
    // icon factorySettings has stored in the field; the other fifteen work the same way.
    r1_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(1, r1_ci);
	}
      });
    r1 = createPanelLine(1, r1_color);
    r2_color = createColorButton(r2_ci);
    r2_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(2, r2_ci);
	}
      });
    r2 = createPanelLine(2, r2_color);
    r3_color = createColorButton(r3_ci);
    r3_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(3, r3_ci);
	}
      });
    r3 = createPanelLine(3, r3_color);

    r4_color = createColorButton(r4_ci);
    r4_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(4, r4_ci);
	}
      });
    r4 = createPanelLine(4, r4_color);
    r5_color = createColorButton(r5_ci);
    r5_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(5, r5_ci);
	}
      });
    r5 = createPanelLine(5, r5_color);
    r6_color = createColorButton(r6_ci);
    r6_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(6, r6_ci);
	}
      });
    r6 = createPanelLine(6, r6_color);
    r7_color = createColorButton(r7_ci);
    r7_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(7, r7_ci);
	}
      });
    r7 = createPanelLine(7, r7_color);
    r8_color = createColorButton(r8_ci);
    r8_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(8, r8_ci);
	}
      });
    r8 = createPanelLine(8, r8_color);
    r9_color = createColorButton(r9_ci);
    r9_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(9, r9_ci);
	}
      });
    r9 = createPanelLine(9, r9_color);
    r10_color = createColorButton(r10_ci);
    r10_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(10, r10_ci);
	}
      });
    r10 = createPanelLine(10, r10_color);
    r11_color = createColorButton(r11_ci);
    r11_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(11, r11_ci);
	}
      });
    r11 = createPanelLine(11, r11_color);
    r12_color = createColorButton(r12_ci);
    r12_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(12, r12_ci);
	}
      });
    r12 = createPanelLine(12, r12_color);
    r13_color = createColorButton(r13_ci);
    r13_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(13, r13_ci);
	}
      });
    r13 = createPanelLine(13, r13_color);
    r14_color = createColorButton(r14_ci);
    r14_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(14, r14_ci);
	}
      });
    r14 = createPanelLine(14, r14_color);
    r15_color = createColorButton(r15_ci);
    r15_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(15, r15_ci);
	}
      });
    r15 = createPanelLine(15, r15_color);
    r16_color = createColorButton(r16_ci);
    r16_color.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  colorROI(16, r16_ci);
	}
      });
    r16 = createPanelLine(16, r16_color);

    // Ok, create the two sides of our view.
    side_size = new Dimension(half_line.width, 300);
    // Both columns are 126 wide and 300 tall; ROIs 1 to 8 go in the left column and 9 to 16 in the
    // right, in order from top to bottom.
    left_side = createLayoutPanel(BoxLayout.PAGE_AXIS, side_size);
    right_side = createLayoutPanel(BoxLayout.PAGE_AXIS, side_size);
    left_side.add(r1);
    left_side.add(r2);
    left_side.add(r3);
    left_side.add(r4);
    left_side.add(r5);
    left_side.add(r6);
    left_side.add(r7);
    left_side.add(r8);
    right_side.add(r9);
    right_side.add(r10);
    right_side.add(r11);
    right_side.add(r12);
    right_side.add(r13);
    right_side.add(r14);
    right_side.add(r15);
    right_side.add(r16);

    // And then we will combine them into a single view.
    jsep = new JSeparator(SwingConstants.VERTICAL);
    // The separator is capped at 2 by 225, the same height given to roi_sides.
    jsep.setMaximumSize(new Dimension(2, 225));
    roi_sides_size = new Dimension(length, 225);
    roi_sides = createLayoutPanel(BoxLayout.LINE_AXIS, roi_sides_size);
    roi_sides.add(left_side);
    roi_sides.add(jsep);
    roi_sides.add(right_side);

    // Extras
    button_size = new Dimension(90, 28);
    // Defaults leaves the dialog open, so the user sees the restored colors; only Exit closes it.
    reset_colors = createButton("Defaults", button_size);
    reset_colors.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  factorySettings();
	}
      });
    exit = createButton("Exit", button_size);
    exit.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  roi.dispose();
	}
      });
    button_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
    // Glue before, between and after the two 90-wide buttons spreads the spare width of the
    // 265-wide row evenly around them.
    button_panel.add(Box.createHorizontalGlue());
    button_panel.add(reset_colors);
    button_panel.add(Box.createHorizontalGlue());
    button_panel.add(exit);
    button_panel.add(Box.createHorizontalGlue());

    // Finally place everything into the dialog's panel.
    hsep = new JSeparator();
    // Capping the width at length keeps the page-axis layout from stretching the separator wider
    // than the rows.
    hsep.setMaximumSize(new Dimension(length, 2));
    p.add(Box.createVerticalGlue());
    p.add(roi_sides);
    p.add(Box.createVerticalGlue());
    p.add(hsep);
    p.add(Box.createVerticalGlue());
    p.add(button_panel);
    p.add(Box.createVerticalGlue());
    p.setBorder(BorderFactory.createRaisedBevelBorder());

    // And away it goes to the view!!
    return p;
  }
  


  /**
   * Makes a fixed 25 by 25 button showing the given icon. Setting the minimum, preferred and
   * maximum sizes to the same value keeps BoxLayout from growing or shrinking it.
   */
  protected
  JButton createColorButton(ColorIcon ci) {
    JButton set;
    Dimension size;
    
    size = new Dimension(25, 25);
    set = new JButton(ci);
    set.setBackground(Color.LIGHT_GRAY);
    
    set.setMaximumSize(size);
    set.setMinimumSize(size);
    set.setPreferredSize(size);
    return set;
  }

  

  // Our action when a ROI color button is pressed.  It pops open a color
  // selector for the user to use, and thereafter sets the color of the ROI
  // equal to the color returned from the color chooser.
  
  protected
  void colorROI(int i, ColorIcon ci) {
    Color new_color;

    System.out.println("Color ROI " + i);
    // showDialog blocks until the chooser closes. It opens on the icon's current color and returns
    // null on Cancel or when the window is closed.
    new_color = JColorChooser.showDialog(spectrum_mvc.gui,
    			"ROI " + i + " Color",
    			ci.getColor());
    // On null nothing changes, so the icon and the model keep the old color.
    if (new_color != null) {
      ci.setColor(new_color);
      spectrum_mvc.spectrum_model.setROIColor(i, new_color);
    }
  }

  

  /**
   * Builds one row: a 50-wide "ROI n:" label on the left and the color button on the right, with
   * 5-pixel struts at both ends and glue between. The row is fixed at half_line, so half_line must
   * already be set. It is left transparent so the column's background shows through.
   */
  protected
  JPanel createPanelLine(int line, JButton color) {
    JPanel p;
    JLabel label;
    
    label = new JLabel("ROI " + line + ":");
    label.setMaximumSize(new Dimension(50, 28));
    label.setMinimumSize(new Dimension(50, 28));
    label.setPreferredSize(new Dimension(50, 28));
    
    p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
    p.setOpaque(false);
    p.setMaximumSize(half_line);
    p.setPreferredSize(half_line);
    p.setMinimumSize(half_line);
    p.add(Box.createHorizontalStrut(5));
    p.add(label);
    p.add(Box.createHorizontalGlue());
    p.add(color);
    p.add(Box.createHorizontalStrut(5));
    return p;
  }


  
  /**
   * Order matters here: the model is reset first so that the new icons read the default colors.
   * Each new icon replaces its field and is then set on its button, so the listeners pass the new
   * icon to colorROI from then on.
   */
  protected
  void factorySettings() {
    spectrum_mvc.spectrum_model.restoreFactoryROIColors();
    // The repaint request makes the spectrum view show the default ROI colors as well.
    spectrum_mvc.gui.mca_panel.requestRepaint();

    r1_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(1));
    r2_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(2));
    r3_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(3));
    r4_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(4));
    r5_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(5));
    r6_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(6));
    r7_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(7));
    r8_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(8));
    r9_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(9));
    r10_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(10));
    r11_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(11));
    r12_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(12));
    r13_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(13));
    r14_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(14));
    r15_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(15));
    r16_ci = new ColorIcon(spectrum_mvc.spectrum_model.getROIColor(16));

    r1_color.setIcon(r1_ci);
    r2_color.setIcon(r2_ci);
    r3_color.setIcon(r3_ci);
    r4_color.setIcon(r4_ci);
    r5_color.setIcon(r5_ci);
    r6_color.setIcon(r6_ci);
    r7_color.setIcon(r7_ci);
    r8_color.setIcon(r8_ci);
    r9_color.setIcon(r9_ci);
    r10_color.setIcon(r10_ci);
    r11_color.setIcon(r11_ci);
    r12_color.setIcon(r12_ci);
    r13_color.setIcon(r13_ci);
    r14_color.setIcon(r14_ci);
    r15_color.setIcon(r15_ci);
    r16_color.setIcon(r16_ci);
  }

}
