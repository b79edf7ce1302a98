package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  The dialog that is use to prompt the user for a preset analysis duration.
 *
**/
public class PresetTimeDialog implements DocumentListener{
    /**
     * The constructor builds and shows the dialog, so creating an instance is enough to prompt the
     * user. The dialog is closed by Set or Cancel.
     */
    SpectrumMVC spectrum_mvc;

    JDialog preset_time;        // dialog to prompt user for preset analysis time
    Dimension dialog_size;      // dimension of preset time dialog
    JTextField time_field;  // edit field for user input
    JRadioButton live_radio;
    JRadioButton real_radio;
    JButton ok;                 // button to accept user input
    JButton cancel;             // button to cancel user input    
    Border natural_border;      // cached copy of the text field border,
                                // use to return border to normal
    Border error_border = BorderFactory.createLineBorder(Color.RED);
                                // border use to alert user that there is an error
    Dimension line_size;
    int length = 175;           // length of this dialog

    /**
     *  Construct a time preset dialog for setting preset analysis time.
     *
     *  @param  mvc the spectrum_mvc object for this dialog.
    **/
    public PresetTimeDialog(SpectrumMVC mvc){
        spectrum_mvc = mvc;
        // Preferred and minimum sizes are equal, so pack() gives a 175 by 195 dialog. The rows
        // inside are laid out to fit this width.
        dialog_size = new Dimension(length, 195);
        line_size = new Dimension(length, 30);
        preset_time = new JDialog(spectrum_mvc.gui, "Preset Time");
        preset_time.setMaximumSize(dialog_size);
        preset_time.setPreferredSize(dialog_size);
        preset_time.setMinimumSize(dialog_size);
        preset_time.getContentPane().add(createPanel());
        preset_time.setLocationRelativeTo(spectrum_mvc.gui);
        preset_time.pack();
        // The dialog is non-modal, so the constructor returns while the dialog is still open.
        preset_time.setVisible(true);
    } // constructor

    /**
     *  Create a panel to display to the user.
     *
     *  @return     the panel to display the preset analysis time dialog.
    **/
    protected JPanel createPanel(){
        JPanel p = new JPanel();
        p.setBackground(Color.LIGHT_GRAY);
        p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
        p.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        Dimension select_size = new Dimension(length, 120);
        Dimension field_size = new Dimension(75, 30);
        JPanel select_panel = new JPanel();
        select_panel.setOpaque(false);
        select_panel.setLayout(new BoxLayout(select_panel, BoxLayout.PAGE_AXIS));
        select_panel.setMaximumSize(select_size);
        select_panel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), 
                    "Preset Time", TitledBorder.CENTER, TitledBorder.TOP));
        time_field = new JTextField();
        time_field.setMinimumSize(field_size);             
        time_field.setMaximumSize(field_size);             
        time_field.setPreferredSize(field_size);
        // Every edit of the field is checked by validInt, which keeps the Set button and the field
        // border in step with the text.
        time_field.getDocument().addDocumentListener(this); 
        time_field.setHorizontalAlignment(JTextField.RIGHT);
        // This is cached before any error border is applied, so it holds the look-and-feel's own
        // border for restoring.
        natural_border = time_field.getBorder();
        live_radio = new JRadioButton("Live Time");
        live_radio.setOpaque(false);
        live_radio.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Clicking a radio button loads that kind's current preset into the field. The
                // resulting document event enables Set if the value parses.
                getAndDisplayCurrentTime();
            } // actionPerformed
        }); // ActionListener
        real_radio = new JRadioButton("Real Time");
        real_radio.setOpaque(false);
        real_radio.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                getAndDisplayCurrentTime();
            } // actionPerformed
        }); // ActionListener
        ButtonGroup radio = new ButtonGroup();
        radio.add(live_radio);
        radio.add(real_radio);
        // setSelected fires no action event, so the field starts empty and Set stays disabled
        // until the user types or clicks a radio button.
        live_radio.setSelected(true);       // a time typed at once is a live time preset
        JPanel r1 = makeLine(live_radio);
        JPanel r2 = makeLine(real_radio);
        JPanel field_line = makeLine(time_field);
        select_panel.add(Box.createHorizontalGlue());
        select_panel.add(r1);
        select_panel.add(r2);
        select_panel.add(field_line);
        select_panel.add(Box.createHorizontalGlue());
        ok = new JButton("Set"); 
        // Set stays disabled until validInt accepts the text.
        ok.setEnabled(false);
        ok.addActionListener(new ActionListener(){              // on OK, accept input
            public void actionPerformed(ActionEvent e){
                setTime();
            } // actionPerformed
        }); // ActionListener
        cancel = new JButton("Cancel"); 
        cancel.addActionListener(new ActionListener(){          // on Cancel, discard input
            public void actionPerformed(ActionEvent e){         // and dispose of dialog
                preset_time.dispose();
                // Focus goes back to the main window only after the dialog is gone.
                spectrum_mvc.gui.regainFocus();
            } // actionPerformed
        }); // ActionListener
        JPanel button_line = new JPanel();     
        button_line.setOpaque(false);
        button_line.setLayout(new BoxLayout(button_line, BoxLayout.LINE_AXIS));
        button_line.add(Box.createHorizontalGlue());
        button_line.add(ok);    
        button_line.add(Box.createHorizontalGlue());
        button_line.add(cancel);     
        button_line.add(Box.createHorizontalGlue());
        p.add(Box.createHorizontalGlue());
        p.add(select_panel);
        p.add(Box.createHorizontalGlue());
        p.add(button_line);
        p.add(Box.createHorizontalGlue());
        return p;
    } // createPanel()

    /**
     *  Make a line JPanel out of a component. This allows for the proper component justification.
     *
     *  @return the JPanel created.
     *
    **/
    protected JPanel makeLine(JComponent item){
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
        p.setMinimumSize(line_size);             
        p.setMaximumSize(line_size);             
        p.setPreferredSize(line_size);
        p.add(Box.createHorizontalGlue());
        p.add(item);
        p.add(Box.createHorizontalGlue());
        return p;
    } // makeLine

    /**
     *  Check the argument to see if it is a valid integer.
     *
     *  @param  s   the string that is to be checked to be a valid integer..
    **/
    protected void validInt(String s){
        // Accepts only a whole decimal number from 0 to 2147483647. Text like "", "abc", "-5", "
        // 5" or "3000000000" fails to parse or is negative, so it marks the field and disables
        // Set.
        try{
            Integer i = new Integer(s);
            if (i.intValue() < 0){
                time_field.setBorder(error_border);
                ok.setEnabled(false);
            } else {
              // A valid value clears any earlier error border. During setText the field briefly
              // empties, so Set is disabled and then enabled again.
              ok.setEnabled(true);
              time_field.setBorder(natural_border);
            }
        } catch (Exception e) {
            time_field.setBorder(error_border);
            ok.setEnabled(false);
        } // try/catch
    } // validInt

    /**
     *  Set the preset analysis time, as the text in the <tt>time_field</tt> JTextField object.
    **/
    protected void setTime(){
        // The text is parsed again here rather than trusting the button state.
        Integer i;
        try{
            i = new Integer(time_field.getText());
            if (i.intValue() < 0){
                time_field.setBorder(error_border);
                ok.setEnabled(false);
            }
        } catch (Exception e) {
            // Unparsable text leaves the dialog open so the user can correct it.
            time_field.setBorder(error_border);
            ok.setEnabled(false);
            return;
        } // try/catch
        // The preset and the combo box entry both follow the selected radio button. The group
        // keeps the two buttons exclusive, and live starts selected.
        if (live_radio.isSelected()){
            spectrum_mvc.actions.setPresetLiveTime(i);
            spectrum_mvc.actions.setPresetTimeComboBox(TimeToolBarAdd.LIVE_TIME);
        } else if (real_radio.isSelected()){
            spectrum_mvc.actions.setPresetRealTime(i);
            spectrum_mvc.actions.setPresetTimeComboBox(TimeToolBarAdd.REAL_TIME);
        } // else
        // The dialog is disposed only after the preset has been stored.
        preset_time.dispose();
        spectrum_mvc.gui.regainFocus();
    } // setTime

    /**
     *  Get and display the current time for this editor dialog.
    **/
    protected void getAndDisplayCurrentTime(){
        // If the getter returns null, the field keeps whatever text it has.
        Integer display = null;
        if (live_radio.isSelected())
                display = spectrum_mvc.actions.getPresetLiveTime();
        else if (real_radio.isSelected()) 
            display = spectrum_mvc.actions.getPresetRealTime();
        if (display != null){
            time_field.setText(display.toString());
            // Selecting all the text lets the next keystrokes replace the old value instead of
            // appending to it.
            time_field.requestFocus();
            time_field.selectAll();
        } // if
    } // getAndDisplayCurrentTime

    /**
     * All three document callbacks revalidate the whole text, so an insert, a removal or a paste
     * is treated the same way.
     */
    public void changedUpdate(DocumentEvent e){ validInt(time_field.getText()); }

    public void insertUpdate(DocumentEvent e){ validInt(time_field.getText()); }

    public void removeUpdate(DocumentEvent e){ validInt(time_field.getText()); }

} // PresetTimeDialog
