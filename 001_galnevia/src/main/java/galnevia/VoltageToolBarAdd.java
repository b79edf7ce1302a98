/*
 * Builds a small toolbar panel that lets the user set the high voltage and switch it on and off,
 * passing every change to spectrum_mvc.actions. The spinner and the text field each feed
 * setHighVoltage through spinnerInput and textInput. The toggle button asks actions whether the
 * voltage is on and then changes both the output and the red or black look set by setVoltageState.
 * setHighVoltageValue pushes a value from outside back into both widgets.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VoltageToolBarAdd extends ToolBarAdd{
   JLabel           volt_label;
   JTextField       volt_input;
   JButton          toggle_button;
   JSpinner         voltage_spinner;

   public VoltageToolBarAdd (SpectrumMVC mvc){
      super(mvc);
      // minimum_width is read by the ToolBarAdd base, so it matches the 175 pixel minimum set on
      // the next line.
      minimum_width = 175;
      setMinimumSize( new Dimension(minimum_width,30) );
      setPreferredSize( new Dimension(175,30) );
      setMaximumSize( new Dimension(200,30) );
      volt_label = new JLabel("High Voltage");
      volt_input = new JTextField("0");
      volt_input.setHorizontalAlignment( JTextField.RIGHT );
      volt_input.setMinimumSize( new Dimension(30,20) );
      volt_input.setPreferredSize( new Dimension(40,20) );
      volt_input.setMaximumSize( new Dimension(40,20) );
      volt_input.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    textInput();
	 }
      });
      volt_input.setBorder (BorderFactory.createLineBorder(Color.BLACK) );
      toggle_button = new JButton("Off");
      toggle_button.setPreferredSize( new Dimension(55,20) );
      toggle_button.setMaximumSize( new Dimension(55,20) );
      toggle_button.setMinimumSize( new Dimension(51,20) );
      toggle_button.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    // The current state is read from actions and not from the button text, so the button acts
	    // on the real state even if the label has fallen behind.
	    if (spectrum_mvc.actions.isVoltageOn()) {
	       setVoltageState(false);
	       spectrum_mvc.actions.toggleHighVoltage(false);
	       spectrum_mvc.gui.regainFocus();
	    } else {
	       // Before switching on, the typed value is sent first, so the voltage is set before the
	       // output is enabled.
	       textInput();
	       setVoltageState(true);
	       spectrum_mvc.actions.toggleHighVoltage(true);
	    }
	 }
      });

      // The spinner starts at 0 and moves in steps of 10 between 0 and 2400, so a spinner value of
      // 0 means the voltage is off.
      SpinnerNumberModel spin_model =
	 new SpinnerNumberModel(0,0,2400,10);
      voltage_spinner = new JSpinner (spin_model);
      // The editor font is captured before the editor is replaced and then set on the spinner, so
      // the new number editor keeps the original look.
      Font fm = voltage_spinner.getEditor().getFont();
      JComponent comp =
	 new JSpinner.NumberEditor(voltage_spinner,"####");
      voltage_spinner.setEditor(comp);
      voltage_spinner.setFont(fm);
      voltage_spinner.setMinimumSize( new Dimension(30,20) );
      voltage_spinner.setPreferredSize( new Dimension(50,20) );
      voltage_spinner.setMaximumSize( new Dimension(50,20) );
      voltage_spinner.addChangeListener (new ChangeListener() {
	 public void stateChanged (ChangeEvent e) {
	    spinnerInput();
	 }
      });

      add( Box.createHorizontalStrut(2) );
      add( volt_label );
      add( Box.createHorizontalGlue() );
      add( voltage_spinner );
      add( Box.createHorizontalGlue() );
      add( toggle_button );
      add( Box.createHorizontalStrut(2) );
   }

   /**
    * Only changes colours and the button text and sends nothing to the device, so callers pair it
    * with toggleHighVoltage.
    */
   public void setVoltageState(boolean volts)
   {
      if(volts) {
	 volt_label.setForeground(Color.RED);
	 voltage_spinner.setForeground(Color.RED);
	 volt_input.setBorder (BorderFactory.createLineBorder(Color.RED) );
	 toggle_button.setText("On");
      } else {
	 volt_label.setForeground(Color.BLACK);
	 voltage_spinner.setForeground(Color.BLACK);
	 volt_input.setBorder (BorderFactory.createLineBorder(Color.BLACK) );
	 toggle_button.setText("Off");
      }
   }

   public void spinnerInput() {
      try {
	 Integer i = (Integer)voltage_spinner.getValue();
	 // Negative values become 0, and a value of 0 also turns the voltage off, but a value above 0
	 // never switches it on here.
	 if (i.intValue() < 0) {
	    i = 0;
	 }
	 spectrum_mvc.actions.setHighVoltage(i);
	 if (i.intValue() == 0) {
	    spectrum_mvc.actions.toggleHighVoltage(false);
	 }
      } catch (Exception ex) {
	 System.out.println(ex.getMessage());
	    voltage_spinner.setValue(0);
	 spectrum_mvc.actions.setHighVoltage(0);
	 spectrum_mvc.actions.toggleHighVoltage(false);
      }
      spectrum_mvc.gui.regainFocus();
   }

   public void textInput() {
      try {
	 // Text that is not a number, such as "abc", makes the Integer constructor throw, which leads
	 // to the reset to 0 below.
	 Integer i = new Integer(volt_input.getText());
	 if (i.intValue() < 0) {
	    i = 0;
	 }
	 spectrum_mvc.actions.setHighVoltage(i);
	 // Unlike the spinner path, text input decides on and off too: "1200" sets 1200 and turns the
	 // voltage on, while "-5" becomes 0 and turns it off.
	 if (i.intValue() == 0) {
	    spectrum_mvc.actions.toggleHighVoltage(false);
	 } else {
	    spectrum_mvc.actions.toggleHighVoltage(true);
	 }
      } catch (Exception ex) {
	 volt_input.setText("0");
	 spectrum_mvc.actions.setHighVoltage(0);
	 spectrum_mvc.actions.toggleHighVoltage(false);
      }
      spectrum_mvc.gui.regainFocus();
   }

   public void setHighVoltageValue (int i) {
      volt_input.setText(Integer.toString(i));
      // When the value differs, setting the spinner fires its change listener, so spinnerInput
      // runs and sends the value on to actions again.
      voltage_spinner.setValue( new Integer(i) );
      spectrum_mvc.gui.regainFocus();
   }

   /**
    * Enables or disables all three inputs together so none of them can change the voltage while
    * the others are locked.
    */
   public void setEnableState(boolean state) {
      volt_input.setEnabled(state);
      voltage_spinner.setEnabled(state);
      toggle_button.setEnabled(state);
   }
}
