package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/** 
 * MultiRunSetupDialog is a dialog that appears when the multi-run panel is activated.
 * It asks questions of the user about the total run time,
 * the number of runs and such.
 * 
 * @see SpectrumMVC
 */
public class MultiRunSetupDialog extends MCADialog {

    /**
     * the model-view-controller
     */
    SpectrumMVC spectrum_mvc;

    /**
     * the size of the dialog window
     */
    Dimension dialog_size;

    /**
     * the dialog window that holds the settings panel
     */
    JDialog multi_run_settings;

    /**
     * Length of the window
     */
    int length;

    /**
     * Height of the window
     */
    int height;

    /** 
     * Needed because if the directory isn't set, we make the button 
     * red, then switch it back to the normal border.
     */
    Border old_border;

    /**
     * Text field that indicates how long each run will last
     * in seconds
     */
    JTextField run_time;

    /**
     * Text field that indicates how long to wait after each 
     * run
     */
    JTextField wait_time;

    /**
     * Text field that indicates the number of runs that will occur
     */
    JTextField runs;

    /**
     * Text field that shows the file mask, which will be added to
     * with run numbering
     */
    JTextField file_name;

    /**
     * Label that holds the string-location of the directory
     */
    JLabel directory_field;

    /** 
     * Chooses whether we're going to use Real Time or Live Time
     */
    JComboBox time_type;

    JButton directory_button;

    /**
     * Small file icon, initiates a directory search
     */
    JButton dir_button;

    /**
     * the radio button for the spectrum file option
     */
    JRadioButton spu_file;

    /**
     * the radio button for the tab separated file option
     */
    JRadioButton tsv_file;

    /**
     * the button group for the two file options
     */
    ButtonGroup file_type;

    /**
     * Elements in the time choice dialog
     */
    String[] time_options = { "Real Time", "Live Time" };

    /** 
     * Choices corresponding to the time type combobox
     */
    final static int REAL_TIME = 0;
    /**
     * These are indices into time_options. MultiRunThread compares the passed index with LIVE_TIME
     * to choose live time.
     */
    final static int LIVE_TIME = 1;

    /**
     * Key that indicates openning and saving SPU files (gets passed into actions)
     */
    static final int SPU_FILE_EXT = 10;

    /**
     * Key that indicates openning and saving tab seperated files (gets passed into actions)
     */
    static final int TSV_FILE_EXT = 11;

    /**
     * helps us see if the directory is set or not
     */
    boolean directory_set = false;

    /** 
     * the constructor that creates the whole thing
     * @param mvc the model-view-controller
     */
    public MultiRunSetupDialog(SpectrumMVC mvc) {
        // mvc must already hold the gui frame, because the dialog is parented to it and centred on
        // it below.
        spectrum_mvc = mvc;

        length = 325;
        height = 335;

        // Every size in createPanel is derived from length, so length and height must be set
        // before createPanel is called.
        dialog_size = new Dimension(length, height);

        multi_run_settings = new JDialog(spectrum_mvc.gui, "Multi Run Setup");
        // The window can grow at most 20 pixels each way beyond its preferred 325 by 335 size.
        multi_run_settings.setMaximumSize(new Dimension(dialog_size.width + 20, dialog_size.height + 20));
        multi_run_settings.setPreferredSize(dialog_size);
        multi_run_settings.setMinimumSize(dialog_size);
        multi_run_settings.getContentPane().add(createPanel());
        multi_run_settings.setLocationRelativeTo(spectrum_mvc.gui);
        // pack comes after the panel is added, so the layout is computed from the finished
        // contents before the window is shown.
        multi_run_settings.pack();
        multi_run_settings.setVisible(true);
    }

    /**
     * creates the JPanel that goes within the JDialog
     * @see galnevia.MCADialog#createPanel()
     */
    public JPanel createPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(Color.LIGHT_GRAY);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());

        Dimension button_size = new Dimension(75, 28);
        Dimension small_button_size;
        Dimension tall_button_size = new Dimension(90, 28);
        // With length 325, labels get 162 pixels, fields 108 and the directory label 305, all 28
        // high.
        Dimension text_size = new Dimension(length / 2, 28);
        Dimension line_size = new Dimension(length, 28);
        Dimension title_line = new Dimension(length, 40);
        Dimension field_size = new Dimension(length / 3, 28);
        Dimension directory_field_size = new Dimension((length - 20), 28);
        small_button_size = new Dimension(26, 26);

        /* the title for the panel */
        JPanel title_panel = createTitlePanel("Multi-Run Settings", title_line);

        /* text fields that might be hilited or something and need to be checked */
        run_time = createTextField(JTextField.RIGHT, field_size);
        wait_time = createTextField(JTextField.RIGHT, field_size);
        runs = createTextField(JTextField.RIGHT, field_size);
        file_name = createTextField(JTextField.LEFT, field_size);

        // The option order must match REAL_TIME and LIVE_TIME, since processStart passes the
        // selected index on as the time type.
        time_type = new JComboBox(time_options);
        time_type.setMaximumSize(field_size);

        directory_field = createLabel("Select Directory", directory_field_size);
        directory_field.setBackground(new Color(210, 210, 210));

        JButton start = createButton("Start", button_size);
        start.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processStart();
            }
        });

        JButton cancel = createButton("Cancel", button_size);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                multi_run_settings.dispose();
            }
        });

        // The cancel button's untouched border is kept so the directory button can be restored
        // after it has been outlined in red.
        old_border = cancel.getBorder();

        /* creates the small button to initiate a directory search */
        ImageIcon open_icon;
        // The non-dev icon path is relative to the working directory.
        if (Main.dev_mode) {
            open_icon = new ImageIcon("C:/stdev/devuser/MCAX/open24.gif");
        } else {
            open_icon = new ImageIcon("lib/open24.gif");
        }
        dir_button = new JButton(open_icon);
        dir_button.setPreferredSize(small_button_size);
        dir_button.setMinimumSize(small_button_size);
        dir_button.setMaximumSize(small_button_size);
        dir_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectDirectory();
            }
        });

        JPanel time_line = createLayoutPanel(BoxLayout.X_AXIS, line_size);
        time_line.add(Box.createHorizontalStrut(10));
        time_line.add(createLabel("Run Time (in seconds):", text_size));
        time_line.add(Box.createHorizontalStrut(5));
        time_line.add(run_time);

        JPanel time_type_line = createLayoutPanel(BoxLayout.X_AXIS, line_size);
        time_type_line.add(Box.createHorizontalStrut(10));
        time_type_line.add(createLabel("Type of Time:", text_size));
        time_type_line.add(Box.createHorizontalStrut(5));
        time_type_line.add(time_type);

        JPanel wait_line = createLayoutPanel(BoxLayout.X_AXIS, line_size);
        wait_line.add(Box.createHorizontalStrut(10));
        wait_line.add(createLabel("Wait (in seconds):", text_size));
        wait_line.add(Box.createHorizontalStrut(5));
        wait_line.add(wait_time);

        JPanel runs_line = createLayoutPanel(BoxLayout.X_AXIS, line_size);
        runs_line.add(Box.createHorizontalStrut(10));
        runs_line.add(createLabel("Number of Runs:", text_size));
        runs_line.add(Box.createHorizontalStrut(5));
        runs_line.add(runs);

        JPanel file_line = createLayoutPanel(BoxLayout.X_AXIS, line_size);
        file_line.add(Box.createHorizontalStrut(10));
        file_line.add(createLabel("File Name:", text_size));
        file_line.add(Box.createHorizontalStrut(5));
        file_line.add(file_name);

        JPanel directory_line = createLayoutPanel(BoxLayout.X_AXIS, line_size);
        directory_line.add(Box.createHorizontalStrut(5));
        directory_line.add(dir_button);
        directory_line.add(Box.createHorizontalStrut(5));
        directory_line.add(directory_field);

        JPanel button_line = createLayoutPanel(BoxLayout.X_AXIS, line_size);
        button_line.add(Box.createHorizontalGlue());
        button_line.add(start);
        button_line.add(Box.createHorizontalGlue());
        button_line.add(cancel);
        button_line.add(Box.createHorizontalGlue());

        // the radio buttons and their group
        spu_file = new JRadioButton("Spectrum File");
        spu_file.setOpaque(false);
        tsv_file = new JRadioButton("Tab Separated File");
        tsv_file.setOpaque(false);

        file_type = new ButtonGroup();
        file_type.add(spu_file);
        file_type.add(tsv_file);
        // Spectrum File starts selected, so one of the two file types is normally chosen when
        // Start is pressed.
        spu_file.setSelected(true);

        JPanel file_type_line = createLayoutPanel(BoxLayout.X_AXIS, line_size);
        file_type_line.add(Box.createHorizontalGlue());
        file_type_line.add(spu_file);
        file_type_line.add(Box.createHorizontalGlue());
        file_type_line.add(tsv_file);
        file_type_line.add(Box.createHorizontalGlue());

        JSeparator top_sep = new JSeparator(SwingConstants.HORIZONTAL);
        top_sep.setMaximumSize(new Dimension(length, 2));
        JSeparator bottom_sep = new JSeparator(SwingConstants.HORIZONTAL);
        bottom_sep.setMaximumSize(new Dimension(length, 2));
        JSeparator file_sep = new JSeparator(SwingConstants.HORIZONTAL);
        file_sep.setMaximumSize(new Dimension(length, 2));

        panel.add(title_panel);
        panel.add(top_sep);
        panel.add(Box.createVerticalStrut(5));
        panel.add(time_line);
        panel.add(Box.createVerticalGlue());
        panel.add(time_type_line);
        panel.add(Box.createVerticalGlue());
        panel.add(wait_line);
        panel.add(Box.createVerticalGlue());
        panel.add(runs_line);
        panel.add(Box.createVerticalStrut(5));
        panel.add(file_sep);
        panel.add(Box.createVerticalStrut(5));
        panel.add(file_line);
        panel.add(Box.createVerticalGlue());
        panel.add(directory_line);
        panel.add(Box.createVerticalGlue());
        panel.add(file_type_line);
        panel.add(Box.createVerticalStrut(5));
        panel.add(bottom_sep);
        panel.add(Box.createVerticalStrut(5));
        panel.add(button_line);
        panel.add(Box.createVerticalGlue());

        return panel;
    }

    /**
     * tests for correctness, kicks in the MultiRunThread if valid
     */
    protected void processStart() {
        Integer time = null;
        Integer wait = null;
        Integer run_count = null;
        String file = null;
        boolean valid = true;

        // Each field is checked in its own try block, so every invalid field is outlined at once
        // instead of stopping at the first.
        try {
            // Empty text, non-digits or a value outside int range throw here and are treated like
            // a non-positive value: red text and a red border.
            time = new Integer(run_time.getText());
            if (time.intValue() <= 0) {
                throw new Exception();
            }
            run_time.setForeground(Color.BLACK);
            run_time.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        } catch (Exception e) {
            run_time.setForeground(Color.red);
            run_time.setBorder(BorderFactory.createLineBorder(Color.RED));
            valid = false;
        }

        try {
            // The wait must also be a positive whole number, so zero is rejected.
            wait = new Integer(wait_time.getText());
            if (wait.intValue() <= 0) {
                throw new Exception();
            }
            wait_time.setForeground(Color.BLACK);
            wait_time.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        } catch (Exception e) {
            System.out.println("Wait invalid");
            wait_time.setForeground(Color.red);
            wait_time.setBorder(BorderFactory.createLineBorder(Color.RED));
            valid = false;
        }
        try {
            run_count = new Integer(runs.getText());
            if (run_count.intValue() <= 0) {
                throw new Exception();
            }
            runs.setForeground(Color.BLACK);
            runs.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        } catch (Exception e) {
            System.out.println("Runs Invalid");
            runs.setForeground(Color.red);
            runs.setBorder(BorderFactory.createLineBorder(Color.RED));
            valid = false;
        }
        try {
            // Only an empty name is rejected. The border is set to black first and turned red
            // again if the check fails.
            file = file_name.getText();
            file_name.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            if (file == null || file.length() == 0) {
                throw new Exception();
            }
        } catch (Exception e) {
            file_name.setBorder(BorderFactory.createLineBorder(Color.RED));
            valid = false;
        }

        // directory_set only becomes true after a directory is approved in selectDirectory, so the
        // label's placeholder text is never passed on as a path.
        if (!directory_set) {
            dir_button.setBorder(BorderFactory.createLineBorder(Color.RED));
            valid = false;
        }

        if (valid) {
            // 0 means real time and 1 means live time, matching REAL_TIME and LIVE_TIME.
            int live_or_real = time_type.getSelectedIndex();
            // This stays -1 only if neither radio button is selected.
            int file_extension = -1;

            String dir = directory_field.getText();

            System.out.println("Run Time = " + time);
            System.out.println("Wait Time = " + wait);
            System.out.println("Number of Runs = " + run_count);
            System.out.println("File = " + directory_field.getText() + "\\" + file);
            // The setup window is closed before the runs are launched.
            multi_run_settings.dispose();

            if (spu_file.isSelected()) {
                file_extension = SPU_FILE_EXT;
            } else if (tsv_file.isSelected()) {
                file_extension = TSV_FILE_EXT;
            }

            // time, wait and run_count are non-null here, because valid is only true when all
            // three parsed.
            spectrum_mvc.actions.launchMultiRun(time.intValue(), live_or_real, wait.intValue(), run_count.intValue(), file, dir,
                    file_extension);
        }

    }

    /** 
     * Opens up a directory search window and asks the user where the file should be saved
     */
    protected void selectDirectory() {
        JFileChooser chooser;

        // The chooser opens at the last location stored in the model, or at the default directory
        // when none is stored.
        String open_location = spectrum_mvc.model.getFileOpenLocation();

        if (open_location != null) {
            chooser = new JFileChooser(open_location);
        } else {
            chooser = new JFileChooser();
        }

        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling leaves the directory unset and any red outline in place.
        int ret = chooser.showDialog(multi_run_settings, "File Directory");
        if (ret == JFileChooser.APPROVE_OPTION) {
            dir_button.setBorder(old_border);
            directory_field.setText(new String(chooser.getSelectedFile().toString()));
            directory_set = true;
            // The chosen directory becomes the model's open location, so later choosers start
            // there.
            spectrum_mvc.model.setFileOpenLocation(chooser.getSelectedFile().toString());
        }
    }
}
