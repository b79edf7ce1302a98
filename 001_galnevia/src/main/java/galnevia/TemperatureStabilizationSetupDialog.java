/*
 * Builds and shows a fixed-size dialog for two temperature stabilization schedule settings kept in
 * spectrum_mvc.model: the interval between runs in minutes and the total run time in hours. The
 * fields start from the model's current values. Okay runs processSetup, which checks the interval
 * and then the run time, stores both in the model, closes the dialog and offers to start a
 * temperature calibration. Cancel closes without saving. On invalid input the failing field is
 * reset to the model's value and the dialog stays open.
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TemperatureStabilizationSetupDialog extends MCADialog
{
    
    JDialog temp_dialog;
    Dimension dialog_size;
    SpectrumMVC spectrum_mvc;
    int length;
    int height;
    JTextField interval_field;
    JTextField run_time_field;
    
    /**
     * The constructor builds the content, centers the window on the main GUI and shows it, so
     * creating an instance is enough to display the dialog.
     */
    public TemperatureStabilizationSetupDialog( SpectrumMVC mvc )
    {
        
        spectrum_mvc = mvc;
        
        // createPanel reads length for the row widths, so it is set before createPanel is called.
        // The 340 by 200 size is fixed as minimum, preferred and maximum, and pack then applies
        // it.
        length = 340;
        height = 200;
        dialog_size = new Dimension(length,height);
        
        temp_dialog = new JDialog(spectrum_mvc.gui,
                                  "Temperature Stabilization Setup");
        temp_dialog.setMaximumSize(dialog_size);
        temp_dialog.setPreferredSize(dialog_size);
        temp_dialog.setMinimumSize(dialog_size);
        
        temp_dialog.getContentPane().add(createPanel());
        
        temp_dialog.setLocationRelativeTo(spectrum_mvc.gui);
        
        temp_dialog.pack();  // must do this prior to setVisible
        temp_dialog.setVisible(true);
        
    }
    
    @Override
    public JPanel createPanel()
    {
        
        JPanel p = new JPanel();
        
        p.setBackground(Color.LIGHT_GRAY);
        p.setLayout(new BoxLayout(p,BoxLayout.PAGE_AXIS));
        p.setBorder(BorderFactory.createRaisedBevelBorder());
        
        Dimension line_size = new Dimension(length,28);
        Dimension button_size = new Dimension(90,28);
        Dimension field_size = new Dimension(60,28);
        Dimension title_line = new Dimension(length,45);
        
        // Gather Panels
        
        JPanel title_panel = createTitlePanel("Temperature Stabilization Setup",
                                              title_line);
        JPanel interval_panel = createLayoutPanel(BoxLayout.LINE_AXIS,
                                                  line_size);
        JPanel time_panel = createLayoutPanel(BoxLayout.LINE_AXIS,
                                              line_size);
        JPanel button_panel = createLayoutPanel(BoxLayout.LINE_AXIS,
                                                line_size);
        
        // Gather Labels
        
        JLabel interval_label = new JLabel("Interval Between Runs "
                                           + "(5-60 minutes):");
        JLabel time_label = new JLabel("Total Run Time (4-24 hours):");
        
        // Create Buttons
        
        JButton ok_button = createButton("Okay",button_size);
        // Okay only delegates; processSetup decides whether the dialog closes.
        ok_button.addActionListener(new ActionListener()
                                    {
                                        
                                        @Override
                                        public void actionPerformed(ActionEvent e)
                                        
                                        {
                                            
                                            processSetup();
                                            
                                        } // end actionPerformed()
                                        
                                    } // end new ActionListener()
                                    
        ); // end new ActionListener
        
        JButton cancel_button = createButton("Cancel",button_size);
        cancel_button.addActionListener(new ActionListener()
                                        {
                                            
                                            @Override
                                            public void actionPerformed(ActionEvent e)
                                            
                                            {
                                                
                                                // Cancel writes nothing to the model and returns
                                                // focus to the main window.
                                                temp_dialog.dispose();
                                                spectrum_mvc.gui.regainFocus();
                                                
                                            } // end actionPerformed
                                            
                                } // end new ActionListener
                                );
                                
        // Create Text Fields
        
        interval_field = createTextField(JTextField.LEFT,field_size);
        // Integer.toString shows the stored value as plain whole-number text such as "15", which
        // the Integer parsing in processSetup accepts back unchanged.
        interval_field.setText(Integer.toString(spectrum_mvc.model.getStablizationInterval()));
        
        run_time_field = createTextField(JTextField.LEFT,field_size);
        run_time_field.setText(Integer.toString(spectrum_mvc.model.getStablizationRunTime()));
        
        // Add Fields
        
        interval_panel.add(Box.createHorizontalStrut(10));
        interval_panel.add(interval_label);
        interval_panel.add(Box.createHorizontalGlue());
        interval_panel.add(interval_field);
        interval_panel.add(Box.createHorizontalStrut(10));
        
        time_panel.add(Box.createHorizontalStrut(10));
        time_panel.add(time_label);
        time_panel.add(Box.createHorizontalGlue());
        time_panel.add(run_time_field);
        time_panel.add(Box.createHorizontalStrut(10));
        
        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(ok_button);
        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(cancel_button);
        button_panel.add(Box.createHorizontalGlue());
        
        // Vertical glue at both ends centers the title and rows in the fixed height.
        p.add(Box.createVerticalGlue());
        p.add(title_panel);
        p.add(new JSeparator(SwingConstants.HORIZONTAL));
        p.add(Box.createVerticalStrut(2));
        p.add(interval_panel);
        p.add(Box.createVerticalStrut(2));
        p.add(time_panel);
        p.add(Box.createVerticalStrut(2));
        p.add(button_panel);
        p.add(Box.createVerticalGlue());
        
        return p;
        
    } // end createPanel()
    
    /**
     * Both values must pass before either is stored, so the model never holds a new interval next
     * to an old run time from the same attempt.
     */
    protected void processSetup( )
    
    {
        
        Integer interval;
        Integer run_time;
        
        try
        {
            
            // new Integer rejects decimals and blanks, so "7.5" or "" throws NumberFormatException
            // and reaches the same catch as an out-of-range value. The bounds are inclusive: 5 and
            // 60 pass, 4 and 61 do not.
            interval = new Integer(interval_field.getText());
            if(( interval < 5 ) || ( interval > 60 ))
            {
                
                throw new Exception ("Invalid value");
                
            } // end if
            
        } // end try
        
        catch( Exception e )
        {
            
            spectrum_mvc.dialogs.warningDialog("Interval Value must be between 5 "
                                               + "and 60 minutes",
                                               "Invalid Interval");
            // Nothing has been written yet, so the model still holds the last saved interval.
            // Returning keeps the dialog open for correction.
            interval_field.setText(Integer.toString(spectrum_mvc.model.getStablizationInterval()));
            
            return;
            
        } // end catch
        
        try
        {
            
            // Hours are checked only once the interval has passed; 4 and 24 are accepted, 25 is
            // rejected.
            run_time = new Integer(run_time_field.getText());
            if(( run_time < 4 ) || ( run_time > 24 ))
            {
                
                throw new Exception("Invalid Value");
                
            } // end if
            
        } // end try
        
        catch( Exception e )
        {
            
            spectrum_mvc.dialogs.warningDialog("Run Time Value must be between "
                                               + "4 and 24 hours",
                                               "Invalid Run Time");
            run_time_field.setText(Integer.toString(spectrum_mvc.model.getStablizationRunTime()));
            
            return;
            
        } // end catch
        
        // Values are stored and the window disposed before the calibration question, so the new
        // schedule is kept even if the user declines.
        spectrum_mvc.model.setStablizationInterval(interval);
        spectrum_mvc.model.setStablizationRunTime(run_time);
        temp_dialog.dispose();
        
        // A yes hands control to actions.tempCalibrate; otherwise focus goes back to the main
        // window.
        if( spectrum_mvc.dialogs.beginTemperatureCalibration())
        {
            
            spectrum_mvc.actions.tempCalibrate();
            
        } // end if
        
        else
        {
            
            spectrum_mvc.gui.regainFocus();
            
        } // end else
        
    } // end processSetup()
    
} // end TemperatureStabilizationSetupDialog class
