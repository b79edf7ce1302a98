/*
 * Builds and runs a modal Swing dialog for editing sixteen spectrum regions of interest (ROIs),
 * shown eight rows at a time. createPanel reads the current ranges from spectrum_mvc.actions and
 * the colors from spectrum_model. It builds one row per region with the small factory methods and
 * wires each row's Set, Clear and color buttons to setROI, clearROI and colorROI with that row's
 * number. setROI parses the typed bounds, converts energies to channels when calibration is shown,
 * checks them against the conversion gain and hands valid ranges to actions, marking bad fields
 * red through showErrorField. Listeners read the per-row fields and natural_border at click time,
 * and swapROIs, keyed by low_state, flips which half of the rows is visible.
 */
package galnevia;

import MikeWidgets.ColorIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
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
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Holds no ROI data of its own: ranges live behind spectrum_mvc.actions and colors in
 * spectrum_mvc.spectrum_model. The text fields are only an editing copy, which Clear and Clear All
 * leave untouched.
 */
public class ROIDialog {

    /**
     * Shared application object that gives access to the main window (gui), the ROI actions, the
     * spectrum model, the conversion gain and the warning dialogs. createPanel dereferences all of
     * these, so they must already be set when the constructor runs.
     */
    SpectrumMVC spectrum_mvc;

    /**
     * Modal dialog owned by the main window; the Exit button's listener disposes it and then
     * returns focus to the main window.
     */
    JDialog roi;

    int roi_count = 16;
    /**
     * True while rows 1-8 are shown, false while rows 9-16 are. The toggle button flips it before
     * calling swapROIs, and its starting value matches the swapROIs(true) call at the end of
     * createPanel.
     */
    boolean low_state = true;
    /**
     * Start and end fields for each region, numbered 1 to 16 like the regions. The values are
     * channels, or energies while the model is showing calibration, and they are parsed only when
     * Set or Set All is pressed.
     */
    JTextField r1_low;
    JTextField r1_high;
    JTextField r2_low;
    JTextField r2_high;
    JTextField r3_low;
    JTextField r3_high;
    JTextField r4_low;
    JTextField r4_high;
    JTextField r5_low;
    JTextField r5_high;
    JTextField r6_low;
    JTextField r6_high;
    JTextField r7_low;
    JTextField r7_high;
    JTextField r8_low;
    JTextField r8_high;
    JTextField r9_low;
    JTextField r9_high;
    JTextField r10_low;
    JTextField r10_high;
    JTextField r11_low;
    JTextField r11_high;
    JTextField r12_low;
    JTextField r12_high;
    JTextField r13_low;
    JTextField r13_high;
    JTextField r14_low;
    JTextField r14_high;
    JTextField r15_low;
    JTextField r15_high;
    JTextField r16_low;
    JTextField r16_high;

    /**
     * Per-row Set buttons; each listener restores its row's borders and then calls setROI with
     * update true.
     */
    JButton r1_set;
    JButton r2_set;
    JButton r3_set;
    JButton r4_set;
    JButton r5_set;
    JButton r6_set;
    JButton r7_set;
    JButton r8_set;
    JButton r9_set;
    JButton r10_set;
    JButton r11_set;
    JButton r12_set;
    JButton r13_set;
    JButton r14_set;
    JButton r15_set;
    JButton r16_set;

    /**
     * Per-row Clear buttons; they clear the region in actions but leave the row's text, so
     * pressing Set again re-applies the same range.
     */
    JButton r1_clear;
    JButton r2_clear;
    JButton r3_clear;
    JButton r4_clear;
    JButton r5_clear;
    JButton r6_clear;
    JButton r7_clear;
    JButton r8_clear;
    JButton r9_clear;
    JButton r10_clear;
    JButton r11_clear;
    JButton r12_clear;
    JButton r13_clear;
    JButton r14_clear;
    JButton r15_clear;
    JButton r16_clear;

    /**
     * Per-row color buttons. Each button's icon is the same ColorIcon object that colorROI
     * recolors for that row.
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

    /**
     * Buttons shared by the whole dialog; the text of next_set_rois names the half of the rows
     * that is currently hidden.
     */
    JButton clear_all;
    JButton set_all;
    JButton next_set_rois;
    JButton exit_button;

    /**
     * One horizontal row panel per region. All sixteen sit in roi_panel at once, and swapROIs
     * hides eight of them, which BoxLayout then gives no space.
     */
    JPanel r1;
    JPanel r2;
    JPanel r3;
    JPanel r4;
    JPanel r5;
    JPanel r6;
    JPanel r7;
    JPanel r8;
    JPanel r9;
    JPanel r10;
    JPanel r11;
    JPanel r12;
    JPanel r13;
    JPanel r14;
    JPanel r15;
    JPanel r16;

    /**
     * Color swatches seeded from spectrum_model.getROIColor with the 1-based region number;
     * colorROI uses a swatch's current color as the chooser's starting value.
     */
    ColorIcon r1_ci;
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
     * Default text field border, captured from r1_low in createPanel. Set listeners put it back on
     * both fields of their row to remove a red error border before checking the row again.
     */
    Border natural_border;

    /**
     * 330 by 28 size given as minimum, preferred and maximum to each region row and to both button
     * rows. It is assigned in createPanel before any row is built, because createPanelLine reads
     * it.
     */
    Dimension line_size;

    /**
     * Because the dialog is modal, setVisible(true) blocks until the dialog is disposed. The
     * constructor therefore returns only after the user leaves the dialog, and everything the
     * dialog uses must exist before that call.
     */
    public ROIDialog(SpectrumMVC mvc) {
        spectrum_mvc = mvc;

        // The main window is the owner, and the true argument makes the dialog modal, so input to
        // the main window is blocked while the dialog is open.
        roi = new JDialog(spectrum_mvc.gui, "ROI Interface", true);
        // Fixed 350 by 330 size. Eight visible rows of 28 pixels, two 28-pixel button rows and a
        // 3-pixel strut add up to 283, which leaves room for the two separators.
        roi.setMinimumSize(new Dimension(350, 330));
        roi.setPreferredSize(new Dimension(350, 330));
        roi.setLocationRelativeTo(spectrum_mvc.gui);
        // The panel is built and added before pack, so pack sees all the preferred sizes that
        // createPanel sets.
        roi.getContentPane().add(createPanel());
        roi.pack();
        roi.setVisible(true);
    }

    /**
     * Builds all sixteen rows and the two button rows with their listeners, fills each row from
     * the current ranges, and ends by showing rows 1-8. The listeners are anonymous classes that
     * read the row fields by name when clicked. That is why they can be attached before those
     * fields are assigned.
     */
    protected JPanel createPanel() {

        JPanel roi_panel = new JPanel();
        roi_panel.setBackground(Color.LIGHT_GRAY);
        roi_panel.setLayout(new BoxLayout(roi_panel, BoxLayout.PAGE_AXIS));

        // Must come before the first createPanelLine call, which copies this size into each row.
        line_size = new Dimension(330, 28);

        // One Point per region, at index k-1 for region k, with x the start channel and y the end
        // channel. A null entry leaves that row's fields empty. Row 16 reads index 15, so the
        // array needs at least sixteen entries.
        Point[] ROIs = spectrum_mvc.actions.getROIRanges();

        // Region numbers passed to getROIColor are 1-based, unlike the indexes into the ROIs
        // array.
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

        // Set first clears any red border left by an earlier failed attempt, then checks and
        // applies the row with update true, so a single region is applied and shown at once.
        r1_set = createSetButton();
        r1_set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                r1_low.setBorder(natural_border);
                r1_high.setBorder(natural_border);
                setROI(1, r1_low.getText(), r1_high.getText(), true);
            }
        });

        // Clear removes only the region held in actions; the typed start and end values stay in
        // the fields.
        r1_clear = createClearButton();
        r1_clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearROI(1);
            }
        });

        // The color button receives the row's swatch object itself, which colorROI later recolors.
        r1_color = createColorButton(r1_ci);
        r1_color.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorROI(1, r1_ci);
            }
        });

        // These fields are created after the listeners above that use them. This works because the
        // listeners read r1_low and r1_high only when clicked.
        r1_low = createTextField();
        r1_high = createTextField();
        r1 = createPanelLine(1, r1_low, r1_high, r1_set, r1_clear, r1_color);
        // Every field comes from createTextField, so the border of the first one can restore any
        // field. It is captured here, before any listener can run.
        natural_border = r1_low.getBorder();
        // Prefills the row from the current range. With calibration shown, the stored channels go
        // through getPerciseChannelValue and are cast to int, which drops the fraction: a returned
        // 661.7 is shown as 661.
        if (ROIs[0] != null){
            Integer low = ROIs[0].x;
            Integer high = ROIs[0].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r1_low.setText(Integer.toString(low));
            r1_high.setText(Integer.toString(high));
        }

        // Row 2 repeats row 1's pattern with region number 2 and array index 1, and every later
        // row follows the same scheme.
        r2_set = createSetButton();
        r2_set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                r2_low.setBorder(natural_border);
                r2_high.setBorder(natural_border);
                setROI(2, r2_low.getText(), r2_high.getText(), true);
            }
        });

        r2_clear = createClearButton();
        r2_clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearROI(2);
            }
        });

        r2_color = createColorButton(r2_ci);
        r2_color.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorROI(2, r2_ci);
            }
        });

        r2_low = createTextField();
        r2_high = createTextField();
        r2 = createPanelLine(2, r2_low, r2_high, r2_set, r2_clear, r2_color);
        if (ROIs[1] != null){
            Integer low = ROIs[1].x;
            Integer high = ROIs[1].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r2_low.setText(Integer.toString(low));
            r2_high.setText(Integer.toString(high));
        }

        // Each row's listeners carry only a region number literal and name their fields directly.
        // Renumbering a row means changing every literal in its block and the matching branches in
        // showErrorField, setAllROIs and swapROIs.
        r3_set = createSetButton();
        r3_set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                r3_low.setBorder(natural_border);
                r3_high.setBorder(natural_border);
                setROI(3, r3_low.getText(), r3_high.getText(), true);
            }
        });

        r3_clear = createClearButton();
        r3_clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearROI(3);
            }
        });

        r3_color = createColorButton(r3_ci);
        r3_color.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorROI(3, r3_ci);
            }
        });

        r3_low = createTextField();
        r3_high = createTextField();
        r3 = createPanelLine(3, r3_low, r3_high, r3_set, r3_clear, r3_color);
        if (ROIs[2] != null){
            Integer low = ROIs[2].x;
            Integer high = ROIs[2].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r3_low.setText(Integer.toString(low));
            r3_high.setText(Integer.toString(high));
        }

        r4_set = createSetButton();
        r4_set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                r4_low.setBorder(natural_border);
                r4_high.setBorder(natural_border);
                setROI(4, r4_low.getText(), r4_high.getText(), true);
            }
        });

        r4_clear = createClearButton();
        r4_clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearROI(4);
            }
        });

        r4_color = createColorButton(r4_ci);
        r4_color.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorROI(4, r4_ci);
            }
        });

        r4_low = createTextField();
        r4_high = createTextField();
        r4 = createPanelLine(4, r4_low, r4_high, r4_set, r4_clear, r4_color);
        // Index 3 holds region 4; the offset of one between region number and array index holds
        // for every row.
        if (ROIs[3] != null){
            Integer low = ROIs[3].x;
            Integer high = ROIs[3].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r4_low.setText(Integer.toString(low));
            r4_high.setText(Integer.toString(high));
        }


        r5_set = createSetButton();
        r5_set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                r5_low.setBorder(natural_border);
                r5_high.setBorder(natural_border);
                setROI(5, r5_low.getText(), r5_high.getText(), true);
            }
        });

        r5_clear = createClearButton();
        r5_clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearROI(5);
            }
        });

        r5_color = createColorButton(r5_ci);
        r5_color.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorROI(5, r5_ci);
            }
        });

        r5_low = createTextField();
        r5_high = createTextField();
        r5 = createPanelLine(5, r5_low, r5_high, r5_set, r5_clear, r5_color);
        if (ROIs[4] != null){
            Integer low = ROIs[4].x;
            Integer high = ROIs[4].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r5_low.setText(Integer.toString(low));
            r5_high.setText(Integer.toString(high));
        }

        r6_set = createSetButton();
        r6_set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                r6_low.setBorder(natural_border);
                r6_high.setBorder(natural_border);
                setROI(6, r6_low.getText(), r6_high.getText(), true);
            }
        });

        r6_clear = createClearButton();
        r6_clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearROI(6);
            }
        });

        r6_color = createColorButton(r6_ci);
        r6_color.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorROI(6, r6_ci);
            }
        });

        r6_low = createTextField();
        r6_high = createTextField();
        r6 = createPanelLine(6, r6_low, r6_high, r6_set, r6_clear, r6_color);
        if (ROIs[5] != null){
            Integer low = ROIs[5].x;
            Integer high = ROIs[5].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r6_low.setText(Integer.toString(low));
            r6_high.setText(Integer.toString(high));
        }

        r7_set = createSetButton();
        r7_set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                r7_low.setBorder(natural_border);
                r7_high.setBorder(natural_border);
                setROI(7, r7_low.getText(), r7_high.getText(), true);
            }
        });

        r7_clear = createClearButton();
        r7_clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearROI(7);
            }
        });

        r7_color = createColorButton(r7_ci);
        r7_color.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorROI(7, r7_ci);
            }
        });

        r7_low = createTextField();
        r7_high = createTextField();
        r7 = createPanelLine(7, r7_low, r7_high, r7_set, r7_clear, r7_color);
        if (ROIs[6] != null){
            Integer low = ROIs[6].x;
            Integer high = ROIs[6].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r7_low.setText(Integer.toString(low));
            r7_high.setText(Integer.toString(high));
        }

        // Row 8 is the last row visible while low_state is true.
        r8_set = createSetButton();
        r8_set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                r8_low.setBorder(natural_border);
                r8_high.setBorder(natural_border);
                setROI(8, r8_low.getText(), r8_high.getText(), true);
            }
        });

        r8_clear = createClearButton();
        r8_clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearROI(8);
            }
        });

        r8_color = createColorButton(r8_ci);
        r8_color.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorROI(8, r8_ci);
            }
        });

        r8_low = createTextField();
        r8_high = createTextField();
        r8 = createPanelLine(8, r8_low, r8_high, r8_set, r8_clear, r8_color);
        if (ROIs[7] != null){
            Integer low = ROIs[7].x;
            Integer high = ROIs[7].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r8_low.setText(Integer.toString(low));
            r8_high.setText(Integer.toString(high));
        }
        
        // Rows 9 to 16 are built the same way but start hidden, because createPanel ends with
        // swapROIs(true).
        r9_set = createSetButton();
        r9_set.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    r9_low.setBorder(natural_border);
                    r9_high.setBorder(natural_border);
                    setROI(9, r9_low.getText(), r9_high.getText(), true);
                }
            });

        r9_clear = createClearButton();
        r9_clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearROI(9);
                }
            });

        r9_color = createColorButton(r9_ci);
        r9_color.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    colorROI(9, r9_ci);
                }
            });

        r9_low = createTextField();
        r9_high = createTextField();
        r9 = createPanelLine(9, r9_low, r9_high, r9_set, r9_clear, r9_color);
        if (ROIs[8] != null){
            Integer low = ROIs[8].x;
            Integer high = ROIs[8].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r9_low.setText(Integer.toString(low));
            r9_high.setText(Integer.toString(high));
        }

        r10_set = createSetButton();
        r10_set.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    r10_low.setBorder(natural_border);
                    r10_high.setBorder(natural_border);
                    setROI(10, r10_low.getText(), r10_high.getText(), true);
                }
            });

        r10_clear = createClearButton();
        r10_clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearROI(10);
                }
            });

        r10_color = createColorButton(r10_ci);
        r10_color.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    colorROI(10, r10_ci);
                }
            });

        r10_low = createTextField();
        r10_high = createTextField();
        r10 = createPanelLine(10, r10_low, r10_high, r10_set, r10_clear, r10_color);
        if (ROIs[9] != null){
            Integer low = ROIs[9].x;
            Integer high = ROIs[9].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r10_low.setText(Integer.toString(low));
            r10_high.setText(Integer.toString(high));
        }
        
        r11_set = createSetButton();
        r11_set.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    r11_low.setBorder(natural_border);
                    r11_high.setBorder(natural_border);
                    setROI(11, r11_low.getText(), r11_high.getText(), true);
                }
            });

        r11_clear = createClearButton();
        r11_clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearROI(11);
                }
            });

        r11_color = createColorButton(r11_ci);
        r11_color.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    colorROI(11, r11_ci);
                }
            });

        r11_low = createTextField();
        r11_high = createTextField();
        r11 = createPanelLine(11, r11_low, r11_high, r11_set, r11_clear, r11_color);
        // Prefilling does not depend on visibility, so hidden rows already hold their ranges when
        // the user switches halves.
        if (ROIs[10] != null){
            Integer low = ROIs[10].x;
            Integer high = ROIs[10].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r11_low.setText(Integer.toString(low));
            r11_high.setText(Integer.toString(high));
        }

        r12_set = createSetButton();
        r12_set.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    r12_low.setBorder(natural_border);
                    r12_high.setBorder(natural_border);
                    setROI(12, r12_low.getText(), r12_high.getText(), true);
                }
            });

        r12_clear = createClearButton();
        r12_clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearROI(12);
                }
            });

        r12_color = createColorButton(r12_ci);
        r12_color.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    colorROI(12, r12_ci);
                }
            });

        r12_low = createTextField();
        r12_high = createTextField();
        r12 = createPanelLine(12, r12_low, r12_high, r12_set, r12_clear, r12_color);
        if (ROIs[11] != null){
            Integer low = ROIs[11].x;
            Integer high = ROIs[11].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r12_low.setText(Integer.toString(low));
            r12_high.setText(Integer.toString(high));
        }
        
        r13_set = createSetButton();
        r13_set.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    r13_low.setBorder(natural_border);
                    r13_high.setBorder(natural_border);
                    setROI(13, r13_low.getText(), r13_high.getText(), true);
                }
            });

        r13_clear = createClearButton();
        r13_clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearROI(13);
                }
            });

        r13_color = createColorButton(r13_ci);
        r13_color.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    colorROI(13, r13_ci);
                }
            });

        r13_low = createTextField();
        r13_high = createTextField();
        r13 = createPanelLine(13, r13_low, r13_high, r13_set, r13_clear, r13_color);
        if (ROIs[12] != null){
            Integer low = ROIs[12].x;
            Integer high = ROIs[12].y;
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r13_low.setText(Integer.toString(low));
            r13_high.setText(Integer.toString(high));
        }
        
        r14_set = createSetButton();
        r14_set.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    r14_low.setBorder(natural_border);
                    r14_high.setBorder(natural_border);
                    setROI(14, r14_low.getText(), r14_high.getText(), true);
                }
            });

        r14_clear = createClearButton();
        r14_clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearROI(14);
                }
            });

        r14_color = createColorButton(r14_ci);
        r14_color.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    colorROI(14, r14_ci);
                }
            });

        r14_low = createTextField();
        r14_high = createTextField();
        r14 = createPanelLine(14, r14_low, r14_high, r14_set, r14_clear, r14_color);
        if (ROIs[13] != null){
            Integer low = ROIs[13].x;
            Integer high = ROIs[13].y;
             if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r14_low.setText(Integer.toString(low));
            r14_high.setText(Integer.toString(high));
        }
        
        r15_set = createSetButton();
        r15_set.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    r15_low.setBorder(natural_border);
                    r15_high.setBorder(natural_border);
                    setROI(15, r15_low.getText(), r15_high.getText(), true);
                }
            });

        r15_clear = createClearButton();
        r15_clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearROI(15);
                }
            });

        r15_color = createColorButton(r15_ci);
        r15_color.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    colorROI(15, r15_ci);
                }
            });

        r15_low = createTextField();
        r15_high = createTextField();
        r15 = createPanelLine(15, r15_low, r15_high, r15_set, r15_clear, r15_color);
        if (ROIs[14] != null){
            Integer low = ROIs[14].x;
            Integer high = ROIs[14].y;
             if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r15_low.setText(Integer.toString(low));
            r15_high.setText(Integer.toString(high));
        }
        
        // Last row. swapROIs, showErrorField and setAllROIs all stop at 16, so adding a region
        // means adding fields, a block here and a branch in each of those methods.
        r16_set = createSetButton();
        r16_set.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    r16_low.setBorder(natural_border);
                    r16_high.setBorder(natural_border);
                    setROI(16, r16_low.getText(), r16_high.getText(), true);
                }
            });

        r16_clear = createClearButton();
        r16_clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearROI(16);
                }
            });

        r16_color = createColorButton(r16_ci);
        r16_color.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    colorROI(16, r16_ci);
                }
            });

        r16_low = createTextField();
        r16_high = createTextField();
        r16 = createPanelLine(16, r16_low, r16_high, r16_set, r16_clear, r16_color);
        // Index 15 is the last entry this method reads from the ROIs array.
        if (ROIs[15] != null){
            Integer low = ROIs[15].x;
            Integer high = ROIs[15].y;
             if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                low = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(low);
                high = (int)spectrum_mvc.spectrum_model.getPerciseChannelValue(high);

            }
            r16_low.setText(Integer.toString(low));
            r16_high.setText(Integer.toString(high));
        }

        // Shared 90 by 28 size for the four dialog buttons, set as minimum, preferred and maximum
        // so that BoxLayout keeps them fixed while the glue takes the spare width.
        Dimension button_size = new Dimension(90, 28);

        clear_all = new JButton("Clear All");
        clear_all.setMaximumSize(button_size);
        clear_all.setMinimumSize(button_size);
        clear_all.setPreferredSize(button_size);
        // Clear All goes straight to actions and leaves every text field as it is, so Set All can
        // restore the same ranges afterwards.
        clear_all.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    spectrum_mvc.actions.clearAllROI();
                }
            });

        set_all = new JButton("Set All");
        set_all.setMaximumSize(button_size);
        set_all.setMinimumSize(button_size);
        set_all.setPreferredSize(button_size);
        // Applies every filled row; see setAllROIs for how failures and the display refresh are
        // handled.
        set_all.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setAllROIs();
                }
            });

        next_set_rois = new JButton("ROIs 9-16");
        next_set_rois.setMaximumSize(button_size);
        next_set_rois.setMinimumSize(button_size);
        next_set_rois.setPreferredSize(button_size);
        // Flips low_state first, so swapROIs receives the half to show next. From the starting
        // value true, one click sets false, shows rows 9-16 and relabels the button ROIs 1-8.
        next_set_rois.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    low_state = !low_state;
                    swapROIs(low_state);
                }
            });

        exit_button = new JButton("Exit");
        exit_button.setMaximumSize(button_size);
        exit_button.setMinimumSize(button_size);
        exit_button.setPreferredSize(button_size);
        // dispose ends the modal wait, so the constructor returns after this; focus is then handed
        // back to the main window through gui.regainFocus.
        exit_button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    roi.dispose();
                    spectrum_mvc.gui.regainFocus();
                }
            });

        // Three glue pieces around two 90-wide buttons share the remaining 150 pixels of the 330
        // line, so each gap is 50 pixels.
        JPanel button_panel = new JPanel();
        button_panel.setLayout(new BoxLayout(button_panel, BoxLayout.LINE_AXIS));
        button_panel.setOpaque(false);
        button_panel.setMaximumSize(line_size);
        button_panel.setMinimumSize(line_size);
        button_panel.setPreferredSize(line_size);
        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(clear_all);
        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(set_all);
        button_panel.add(Box.createHorizontalGlue());

        JPanel button_panel2 = new JPanel();
        button_panel2.setLayout(new BoxLayout(button_panel2, BoxLayout.LINE_AXIS));
        button_panel2.setOpaque(false);
        button_panel2.setMaximumSize(line_size);
        button_panel2.setMinimumSize(line_size);
        button_panel2.setPreferredSize(line_size);
        button_panel2.add(Box.createHorizontalGlue());
        button_panel2.add(next_set_rois);
        button_panel2.add(Box.createHorizontalGlue());
        button_panel2.add(exit_button);
        button_panel2.add(Box.createHorizontalGlue());

        // Order from top to bottom: separator, all sixteen rows, separator, then the two button
        // rows. Rows 9-16 are added here too, but the swapROIs call below hides them.
        roi_panel.add(new JSeparator(JSeparator.HORIZONTAL));

        roi_panel.add(r1);
        roi_panel.add(r2);
        roi_panel.add(r3);
        roi_panel.add(r4);
        roi_panel.add(r5);
        roi_panel.add(r6);
        roi_panel.add(r7);
        roi_panel.add(r8);

        roi_panel.add(r9);
        roi_panel.add(r10);
        roi_panel.add(r11);
        roi_panel.add(r12);
        roi_panel.add(r13);
        roi_panel.add(r14);
        roi_panel.add(r15);
        roi_panel.add(r16);
        roi_panel.add(new JSeparator(JSeparator.HORIZONTAL));
        roi_panel.add(button_panel);
        roi_panel.add(Box.createVerticalStrut(3));
        roi_panel.add(button_panel2);
        // Vertical glue at the bottom takes any spare height, so the rows keep their fixed
        // 28-pixel height.
        roi_panel.add(Box.createVerticalGlue());

        // Must run after every row and next_set_rois exist, because swapROIs uses all of them; it
        // leaves rows 1-8 visible, matching low_state's starting value.
        swapROIs(true);

        return roi_panel;
    }

    /**
     * Fixed 55 by 25 Set button; equal minimum, preferred and maximum sizes stop BoxLayout from
     * stretching it. Each call returns a new button, so each row gets its own.
     */
    protected JButton createSetButton() {
        Dimension size = new Dimension(55, 25);
        JButton set = new JButton("Set");
        set.setBackground(Color.LIGHT_GRAY);
        set.setMaximumSize(size);
        set.setMinimumSize(size);
        set.setPreferredSize(size);
        return set;
    }

    /**
     * Same as createSetButton, but 70 pixels wide and labeled Clear.
     */
    protected JButton createClearButton() {
        Dimension size = new Dimension(70, 25);
        JButton set = new JButton("Clear");
        set.setBackground(Color.LIGHT_GRAY);
        set.setMaximumSize(size);
        set.setMinimumSize(size);
        set.setPreferredSize(size);
        return set;
    }

    /**
     * Empty 40 by 25 field. The default border it carries is what natural_border captures from row
     * 1.
     */
    protected JTextField createTextField() {
        Dimension size = new Dimension(40, 25);
        JTextField text = new JTextField();
        text.setMaximumSize(size);
        text.setMinimumSize(size);
        text.setPreferredSize(size);
        return text;
    }

    /**
     * 25 by 25 button that shows only the given icon.
     */
    protected JButton createColorButton(ColorIcon ci) {
        Dimension size = new Dimension(25, 25);
        JButton set = new JButton(ci);
        set.setBackground(Color.LIGHT_GRAY);
        set.setMaximumSize(size);
        set.setMinimumSize(size);
        set.setPreferredSize(size);
        return set;
    }

    /**
     * Lays out one row from left to right: margin, ROI label, start field, end field, glue, then
     * the color, Set and Clear buttons. The fixed parts add up to 5 + 50 + 0 + 40 + 5 + 40 + 25 +
     * 2 + 55 + 2 + 70 + 5 = 299. In the 330-wide line, the glue takes the remaining 31 pixels and
     * pushes the buttons to the right edge.
     */
    protected JPanel createPanelLine(int line, JTextField low, JTextField high, JButton set, JButton clear, JButton color) {

        JLabel label = new JLabel("ROI " + line + ":");
        label.setMaximumSize(new Dimension(50, 28));
        label.setMinimumSize(new Dimension(50, 28));
        label.setPreferredSize(new Dimension(50, 28));
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
        p.setOpaque(false);
        p.setMaximumSize(line_size);
        p.setPreferredSize(line_size);
        p.setMinimumSize(line_size);
        // The label has not been laid out yet, so getSize() returns its initial width of 0 and the
        // strut below adds no space. The 50 set above is only a size hint to the layout, not the
        // label's current size.
        int offset = label.getSize().width;
        p.add(Box.createHorizontalStrut(5));
        p.add(label);
        p.add(Box.createHorizontalStrut(offset));
        p.add(low);
        p.add(Box.createHorizontalStrut(5));
        p.add(high);
        p.add(Box.createHorizontalGlue());
        p.add(color);
        p.add(Box.createHorizontalStrut(2));
        p.add(set);
        p.add(Box.createHorizontalStrut(2));
        p.add(clear);
        p.add(Box.createHorizontalStrut(5));

        return p;
    }

    /**
     * Parses the two strings, converts them to channels when calibration is shown, and runs three
     * checks in order: start within 0 to gain-1, end within 0 to gain-1, end not below start. The
     * first failing check marks its fields red, shows a warning and returns, so later problems are
     * not reported. With a gain of 1024, start 100 and end 1024 fails the end check, start 300 and
     * end 200 fails the ordering check, and start equal to end passes.
     */
    protected void setROI(int roi, String start_string, String end_string, boolean update) {

        try {

            // new Integer throws NumberFormatException for empty or non-numeric text such as 12.5
            // or abc. The catch below then marks both fields red without a warning dialog.
            Integer start = new Integer(start_string);
            Integer end = new Integer(end_string);
            // While calibration is shown, the typed numbers are energies. They are converted here
            // so that the range checks below compare channels against the channel count.
            if(spectrum_mvc.spectrum_model.isShowingCalibration()){
                start = spectrum_mvc.spectrum_model.energyToChannel(start.intValue());
                end = spectrum_mvc.spectrum_model.energyToChannel(end.intValue());
            }
            // The conversion gain is the channel count, so the last valid channel is gain minus
            // one.
            if (start.intValue() < 0 || start.intValue() > spectrum_mvc.model.getCurrentConversionGain() - 1) {
                showErrorField(roi, true, false);
                spectrum_mvc.dialogs.warningDialog("Invalid Starting Channel", "Error");
                return;
            }
            if (end.intValue() < 0 || end.intValue() > spectrum_mvc.model.getCurrentConversionGain() - 1) {
                showErrorField(roi, false, true);
                spectrum_mvc.dialogs.warningDialog("Invalid Ending Channel", "Error");
                return;
            }
            if (end.intValue() < start.intValue()) {
                showErrorField(roi, true, true);
                spectrum_mvc.dialogs.warningDialog("Starting channel is greater then ending channel", "Error");
                return;
            }

            // Reached only after all checks pass, so an invalid entry leaves the region's existing
            // range in actions untouched. The old range is cleared, then the new one is stored,
            // with update passed through unchanged.
            clearROI(roi);
                
            spectrum_mvc.actions.setROIByROINumber(roi, start, end, update);
        } catch (Exception e) {
            showErrorField(roi, true, true);
        }
    }

    /**
     * Puts a new red line border on the start field, the end field or both for region roi_set, as
     * the two flags select. Numbers outside 1 to 16 match no branch and change nothing. The red
     * border stays until that row's Set button restores natural_border.
     */
    protected void showErrorField(int roi_set, boolean start, boolean end) {
        if (roi_set == 1) {
            if (start) r1_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r1_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 2) {
            if (start) r2_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r2_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 3) {
            if (start) r3_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r3_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 4) {
            if (start) r4_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r4_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 5) {
            if (start) r5_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r5_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 6) {
            if (start) r6_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r6_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 7) {
            if (start) r7_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r7_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 8) {
            if (start) r8_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r8_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 9) {
            if (start) r9_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r9_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 10) {
            if (start) r10_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r10_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 11) {
            if (start) r11_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r11_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 12) {
            if (start) r12_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r12_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 13) {
            if (start) r13_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r13_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 14) {
            if (start) r14_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r14_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 15) {
            if (start) r15_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r15_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else if (roi_set == 16) {
            if (start) r16_low.setBorder(BorderFactory.createLineBorder(Color.RED));
            if (end) r16_high.setBorder(BorderFactory.createLineBorder(Color.RED));
        }
    }

    /**
     * Asks actions to clear region roi_set, always with true as the second argument. The row's
     * text fields are left unchanged.
     */
    protected void clearROI(int roi_set) {
        spectrum_mvc.actions.clearROI(roi_set, true);
    }

    /**
     * Opens a modal color chooser seeded with the swatch's current color. A cancel returns null
     * and changes nothing. Otherwise the chosen color goes both to the swatch shown on the row's
     * button and to spectrum_model for region roi_set.
     */
    protected void colorROI(int roi_set, ColorIcon ci) {
        Color new_color = JColorChooser.showDialog(spectrum_mvc.gui, "ROI " + roi_set + " Color", ci.getColor());
        if (new_color != null) {
            ci.setColor(new_color);
            spectrum_mvc.spectrum_model.setROIColor(roi_set, new_color);
        }
    }

    /**
     * Reads the start and end text of every row, including the rows hidden by swapROIs, applies
     * each filled pair through setROI, and ends with one updateSpectrum call. A row that fails its
     * checks shows its own warning, and the method goes on with the next row. Borders are not
     * reset here, so a red border from an earlier failure stays.
     */
    protected void setAllROIs() {

        String s1 = r1_low.getText();
        String s2 = r2_low.getText();
        String s3 = r3_low.getText();
        String s4 = r4_low.getText();
        String s5 = r5_low.getText();
        String s6 = r6_low.getText();
        String s7 = r7_low.getText();
        String s8 = r8_low.getText();
        String s9 = r9_low.getText();
        String s10 = r10_low.getText();
        String s11 = r11_low.getText();
        String s12 = r12_low.getText();
        String s13 = r13_low.getText();
        String s14 = r14_low.getText();
        String s15 = r15_low.getText();
        String s16 = r16_low.getText();

        String e1 = r1_high.getText();
        String e2 = r2_high.getText();
        String e3 = r3_high.getText();
        String e4 = r4_high.getText();
        String e5 = r5_high.getText();
        String e6 = r6_high.getText();
        String e7 = r7_high.getText();
        String e8 = r8_high.getText();
        String e9 = r9_high.getText();
        String e10 = r10_high.getText();
        String e11 = r11_high.getText();
        String e12 = r12_high.getText();
        String e13 = r13_high.getText();
        String e14 = r14_high.getText();
        String e15 = r15_high.getText();
        String e16 = r16_high.getText();
        
// Only set ROIs whose start and end fields are both filled in
if ((s1 != null && s1.length() != 0 ) && (e1 != null && e1.length() != 0)){
        // Most rows pass update false and rely on the single updateSpectrum call at the end to
        // refresh the display.
        setROI(1, s1, e1, false);
}
  if ((s2 != null && s2.length() != 0 ) && (e2 != null && e2.length() != 0)){ 
        setROI(2, s2, e2, false);
}
  if ((s3 != null && s3.length()!= 0) && (e3 != null && e3.length()!= 0)){
        setROI(3, s3, e3, false);
}
  if ((s4 != null && s4.length() != 0) && (e4 != null && e4.length() != 0)){
        setROI(4, s4, e4, false);
}
  if ((s5 != null && s5.length() != 0) && (e5 != null && e5.length() != 0)){
        setROI(5, s5, e5, false);
}
 if ((s6 != null && s6.length() != 0) && (e6 != null && e6.length() != 0)){   
        setROI(6, s6, e6, false);
 }
  if ((s7 != null && s7.length() != 0 )&& (e7 != null && e7.length() != 0)){
        setROI(7, s7, e7, false);
  }
  if ((s8 != null && s8.length() != 0) && (e8 != null && e8.length() != 0)){
        setROI(8, s8, e8, false);
  }
  if ((s9 != null && s9.length() != 0) && (e9 != null && e9.length() != 0)){
        setROI(9, s9, e9, false);
  }
  if ((s10 != null && s10.length() != 0) && (e10 != null && e10.length() != 0)){
        setROI(10, s10, e10, true);
   }
  if ((s11 != null && s11.length() != 0) && (e11 != null && e11.length() != 0)){
        setROI(11, s11, e11, false);
  }
  if ((s12 != null && s12.length() != 0) && (e12 != null && e12.length() != 0)){
        setROI(12, s12, e12, false);
  }
  if ((s13 != null && s13.length() != 0) && (e13 != null && e13.length() != 0)){
        setROI(13, s13, e13, false);
  }
  if ((s14 != null && s14.length() != 0) && (e14 != null && e14.length() != 0)){
        setROI(14, s14, e14, false);
  }
  if ((s15 != null && s15.length() != 0) && (e15 != null && e15.length() != 0)){
        setROI(15, s15, e15, false);
  }
  if ((s16 != null && s16.length() != 0) && (e16 != null && e16.length() != 0)){
        setROI(16, s16, e16, false);
  }
        // Runs even when no row was filled in or every row failed.
        spectrum_mvc.actions.updateSpectrum();
    }

    /**
     * Shows rows 1-8 and hides rows 9-16 when low is true, and the reverse when low is false.
     * Hidden rows take no space in the BoxLayout, so the same fixed dialog size fits either half.
     */
    protected void swapROIs(boolean low) {
        r1.setVisible(low);
        r2.setVisible(low);
        r3.setVisible(low);
        r4.setVisible(low);
        r5.setVisible(low);
        r6.setVisible(low);
        r7.setVisible(low);
        r8.setVisible(low);

        r9.setVisible(!low);
        r10.setVisible(!low);
        r11.setVisible(!low);
        r12.setVisible(!low);
        r13.setVisible(!low);
        r14.setVisible(!low);
        r15.setVisible(!low);
        r16.setVisible(!low);

        // The button text names the half that is not shown, which is the half a click brings up.
        if (low) {
            next_set_rois.setText("ROIs 9-16");
        } else {
            next_set_rois.setText("ROIs 1-8");
        }
    }
}
