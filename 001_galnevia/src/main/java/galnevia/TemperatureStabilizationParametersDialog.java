/*
 * Builds and shows a fixed-size dialog for the device's temperature stabilization coefficient,
 * factor and on/off mode, which it reads from and writes back through
 * spectrum_mvc.actions.mca_control. The constructor sizes the window and shows it at once, so
 * createPanel runs during construction and fills the fields from the device's current values. Okay
 * runs processParameters, which checks both fields in turn. On bad input it restores the field to
 * its opening value and keeps the dialog open; otherwise it writes all three settings, closes the
 * dialog and returns focus to the main window. Cancel closes without writing anything.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TemperatureStabilizationParametersDialog extends MCADialog
{
    
    /**
     * Window that holds the panel from createPanel; both buttons close it with dispose.
     */
    JDialog temp_dialog;
    SpectrumMVC spectrum_mvc;
    Dimension dialog_size;
    JTextField coefficient_field;
    JTextField factor_field;
    JCheckBox enable_box;
    
    int length;
    int height;
    
    /**
     * Device values captured when the panel is built; processParameters puts them back into a
     * field whose text fails validation, so a rejected edit reverts to the opening value.
     */
    Double start_factor;
    Double start_coefficient;
    
    public TemperatureStabilizationParametersDialog( SpectrumMVC mvc )
    {
        
        spectrum_mvc = mvc;
        
        // createPanel reads length for the row and title widths, so it must be assigned before
        // createPanel is called below.
        length = 275;
        height = 240;
        dialog_size = new Dimension(length,height);
        
        temp_dialog = new JDialog(spectrum_mvc.gui,
                                  "Temperature Stabilization Parameters");
        // Minimum, preferred and maximum are the same Dimension, so pack sizes the window to
        // exactly 275 by 240.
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
        
        // Rows span the full dialog width at 28 pixels high, the title row is 45 high, and buttons
        // and fields have fixed widths of 90 and 60.
        Dimension line_size = new Dimension(length,28);
        Dimension button_size = new Dimension(90,28);
        Dimension field_size = new Dimension(60,28);
        Dimension title_line = new Dimension(length,45);
        
        JPanel title_panel = createTitlePanel("Stabilization Parameters",
                                              title_line);
        JPanel coefficient_panel = createLayoutPanel(BoxLayout.LINE_AXIS,
                                                     line_size);
        JPanel factor_panel = createLayoutPanel(BoxLayout.LINE_AXIS,
                                                line_size);
        JPanel enable_panel = createLayoutPanel(BoxLayout.LINE_AXIS,
                                                line_size);
        JPanel button_panel = createLayoutPanel(BoxLayout.LINE_AXIS,
                                                line_size);
        
        JLabel coefficient_label = new JLabel("Coefficient (-12.7 - 12.7):");
        JLabel factor_label = new JLabel("Factor (0 - 2.55):");
        enable_box = new JCheckBox("Enable Stabilization");
        enable_box.setOpaque(false);
        
        // The check box mirrors the device's current mode, so pressing Okay without touching it
        // writes the same mode back.
        if( spectrum_mvc.actions.mca_control.isTemperatureStabilizationSet() )
        {
            
            enable_box.setSelected(true);
            
        } // end if
        
        else
        {
            
            enable_box.setSelected(false);
            
        } // end else
        
        // Read each time createPanel runs; these values are both shown in the fields and kept for
        // restoring them.
        start_factor =
        spectrum_mvc.actions.mca_control.getStabilizationFactor();
        start_coefficient =
        spectrum_mvc.actions.mca_control.getStabilizationCoefficient();
        
        coefficient_field = createTextField(JTextField.LEFT,
                                            field_size);
        coefficient_field.setText(Double.toString(start_coefficient));
        
        factor_field = createTextField(JTextField.LEFT,
                                       field_size);
        factor_field.setText(Double.toString(start_factor));
        
        //////////////////////////////////////////////////////////////////////
        // OKAY CANCEL BUTTONS
        //////////////////////////////////////////////////////////////////////
        
        JButton ok_button = createButton("Okay",button_size);
        // Okay does not close the dialog itself; processParameters closes it only after both
        // values pass.
        ok_button.addActionListener(new ActionListener()
                                    {
                                        
                                        @Override
                                        public void actionPerformed(ActionEvent e)
                                        
                                        {
                                            
                                            processParameters();
                                            
                                        } // end actionPerformed()
                                        
                                    } // end new ActionListener()
                                    
        ); // end ok_button.addActionListener(
        
        JButton cancel_button = createButton("Cancel",button_size);
        cancel_button.addActionListener(new ActionListener()
                                        {
                                            
                                            @Override
                                            public void actionPerformed(ActionEvent e)
                                            
                                            {
                                                
                                                // Cancel sends nothing to the device and hands focus
                                                // back to the main window.
                                                temp_dialog.dispose();
                                                spectrum_mvc.gui.regainFocus();
                                                
                                            } // end actionPerformed()
                                            
                                }); // end actionListener
                                
        // Each row is a 10-pixel margin, the label, glue that pushes the field to the right edge,
        // the field, and another 10-pixel margin.
        coefficient_panel.add(Box.createHorizontalStrut(10));
        coefficient_panel.add(coefficient_label);
        coefficient_panel.add(Box.createHorizontalGlue());
        coefficient_panel.add(coefficient_field);
        coefficient_panel.add(Box.createHorizontalStrut(10));
        
        factor_panel.add(Box.createHorizontalStrut(10));
        factor_panel.add(factor_label);
        factor_panel.add(Box.createHorizontalGlue());
        factor_panel.add(factor_field);
        factor_panel.add(Box.createHorizontalStrut(10));
        
        enable_panel.add(Box.createHorizontalStrut(10));
        enable_panel.add(enable_box);
        enable_panel.add(Box.createHorizontalGlue());
        
        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(ok_button);
        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(cancel_button);
        button_panel.add(Box.createHorizontalGlue());
        
        // Glue at top and bottom centers the stacked rows in the fixed height, with 2-pixel gaps
        // between rows.
        p.add(Box.createVerticalGlue());
        p.add(title_panel);
        p.add(new JSeparator(SwingConstants.HORIZONTAL));
        p.add(Box.createVerticalStrut(2));
        p.add(coefficient_panel);
        p.add(Box.createVerticalStrut(2));
        p.add(factor_panel);
        p.add(Box.createVerticalStrut(2));
        p.add(enable_panel);
        p.add(Box.createVerticalStrut(2));
        p.add(button_panel);
        p.add(Box.createVerticalGlue());
        
        return p;
        
    }
    
    /**
     * Checks the coefficient first, then the factor, and stops at the first failure, so the device
     * receives either both new values or neither.
     */
    protected void processParameters( )
    {
        
        Double coefficient;
        Double factor;
        
        try
        {
            // new Double throws NumberFormatException for text such as "abc" or an empty field,
            // which lands in the same catch as an out-of-range value and gives the same warning.
            coefficient = new Double(coefficient_field.getText());
            
            // Bounds are inclusive: 12.7 and -12.7 pass, while 12.8 throws and reaches the catch
            // below.
            if(( coefficient > 12.7 ) || ( coefficient < -12.7 ))
            {
                
                throw new Exception("Invalid Coefficient Value");
                
            } // end if
            
        } // end try
        
        catch( Exception e )
        {
            
            spectrum_mvc.dialogs.warningDialog("Coefficient Value must be " +
                                               "between -12.7 and 12.7",
                                               "Invalid Coefficient");
            // After the warning the method returns with the dialog still open, so the factor field
            // is not checked on this path.
            coefficient_field.setText(Double.toString(start_coefficient));
            return;
            
        } // end catch
        
        try
        {
            
            factor = new Double(factor_field.getText());
            
            // Accepted range is 0.01 to 2.55 inclusive, so a typed 0 or 0.005 is rejected here.
            if(( factor < .01 ) || ( factor > 2.55 ))
            {
                
                throw new Exception("Invalid Factor Value");
                
            } // end if
            
        } // end try
        
        catch( Exception e )
        {
            
            spectrum_mvc.dialogs.warningDialog("Factor Value must be " +
                                               "between 0.01 and 2.55",
                                               "Invalid Factor");
            factor_field.setText(Double.toString(start_factor));
            return;
            
        } // end catch
        
        // The writes go in the order coefficient, factor, mode, and the mode comes from the check
        // box whether or not it was changed.
        spectrum_mvc.actions.mca_control.setStabilizationCoefficient(coefficient);
        spectrum_mvc.actions.mca_control.setStabilizationFactor(factor);
        spectrum_mvc.actions.mca_control.setStabilizationMode(enable_box.isSelected());
        temp_dialog.dispose();
        spectrum_mvc.gui.regainFocus();
        
    } // end of processParameters()
    
    
} // end of TemperatureStabilizationParametersDialog class
