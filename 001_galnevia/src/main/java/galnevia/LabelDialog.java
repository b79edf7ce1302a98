package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LabelDialog extends MCADialog
{    
	SpectrumMVC spectrum_mvc;
	
	Dimension dialog_size;
	
	JDialog label_dialog;
	
	JTextField label_field;
	
	JTextField description_field;
	
	JTextField id_field;
	
	JTextField detector_field;
	
	JTextField comments_field;
	
	int length = 465;
	
	public LabelDialog(SpectrumMVC mvc)
	{
		spectrum_mvc = mvc;
		
		dialog_size = new Dimension(length, 360);
		
		label_dialog = new JDialog(spectrum_mvc.gui, "Label Dialog");
		
		label_dialog.setMaximumSize(dialog_size);
		label_dialog.setPreferredSize(dialog_size);
		label_dialog.setMinimumSize(dialog_size);
		label_dialog.getContentPane().add(createPanel());
		label_dialog.setLocationRelativeTo(spectrum_mvc.gui);
		label_dialog.pack();
		label_dialog.setVisible(true);
	}
	
	@Override
	protected JPanel createPanel()
	{
		//Create overall panel
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
     	p.setBackground(Color.LIGHT_GRAY);
	    	
		//Sizes of lines, fields and buttons
		Dimension line = new Dimension(length, 28);
		Dimension field_size = new Dimension(length - 35, 24);
		Dimension button_size = new Dimension(75, 28);
		
		
		JPanel label_label_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		JPanel description_label_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		JPanel id_label_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		JPanel detector_label_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		JPanel comments_label_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		
		JPanel label_field_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		JPanel description_field_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		JPanel id_field_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		JPanel detector_field_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		JPanel comments_field_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		JPanel button_panel = createLayoutPanel(BoxLayout.LINE_AXIS, line);
		
		label_field = createTextField(JTextField.LEFT, field_size);
		description_field = createTextField(JTextField.LEFT, field_size);
		id_field = createTextField(JTextField.LEFT, field_size);
		detector_field = createTextField(JTextField.LEFT, field_size);
		comments_field = createTextField(JTextField.LEFT, field_size);
		
		label_field.setText(spectrum_mvc.model.getSpectrumName());
		description_field.setText(spectrum_mvc.model.getSpectrumDescription());
		id_field.setText(spectrum_mvc.model.getStudentID());
		detector_field.setText(spectrum_mvc.model.getDetector());
		comments_field.setText(spectrum_mvc.model.getComments());
	
		JButton ok = createButton("OK", button_size);	
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				saveLabels();
			}
		});
		
    	JButton cancel = createButton("Cancel", button_size);	
    	cancel.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e){    			
    			label_dialog.dispose();
        		spectrum_mvc.gui.regainFocus();
    		}
    	});
    	
    	//Add objects to panel
    	label_label_panel.add(Box.createHorizontalStrut(10));
    	label_label_panel.add(new JLabel("Spectrum Label"));
		
    	label_field_panel.add(Box.createHorizontalStrut(10));
		label_field_panel.add(label_field);
		label_field_panel.add(Box.createHorizontalStrut(10));
		
		//description_label_panel
		description_label_panel.add(Box.createHorizontalStrut(10));
		description_label_panel.add(new JLabel("Spectrum Description"));
		
    	description_field_panel.add(Box.createHorizontalStrut(10));
		description_field_panel.add(description_field);
		description_field_panel.add(Box.createHorizontalStrut(10));
	
		id_label_panel.add(Box.createHorizontalStrut(10));
		id_label_panel.add(new JLabel("Student ID"));
		
    	id_field_panel.add(Box.createHorizontalStrut(10));
		id_field_panel.add(id_field);
		id_field_panel.add(Box.createHorizontalStrut(10));
	
		detector_label_panel.add(Box.createHorizontalStrut(10));
		detector_label_panel.add(new JLabel("Detector"));
		
    	detector_field_panel.add(Box.createHorizontalStrut(10));
		detector_field_panel.add(detector_field);
		detector_field_panel.add(Box.createHorizontalStrut(10));
		
		comments_label_panel.add(Box.createHorizontalStrut(10));
		comments_label_panel.add(new JLabel("Comments"));
		
    	comments_field_panel.add(Box.createHorizontalStrut(10));
		comments_field_panel.add(comments_field);
		comments_field_panel.add(Box.createHorizontalStrut(10));
						
		button_panel.add(Box.createHorizontalStrut(10));
		button_panel.add(ok);
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(cancel);
		button_panel.add(Box.createHorizontalStrut(10));		
				    	   
		p.add(Box.createVerticalGlue());
		p.add(label_label_panel);
		p.add(label_field_panel);
		p.add(description_label_panel);
		p.add(description_field_panel);
		p.add(id_label_panel);
		p.add(id_field_panel);
		p.add(detector_label_panel);
		p.add(detector_field_panel);
		p.add(comments_label_panel);
		p.add(comments_field_panel);
		p.add(Box.createVerticalGlue());
		p.add(button_panel);
		p.add(Box.createVerticalGlue());
		p.add(Box.createVerticalGlue());
		
		return p;
	}
	
	protected void saveLabels()
	{
		spectrum_mvc.model.setSpectrumName(label_field.getText());
		spectrum_mvc.model.setSpectrumDescription(description_field.getText());
		spectrum_mvc.model.setStudentID(id_field.getText());
		spectrum_mvc.model.setDetector(detector_field.getText());
		spectrum_mvc.model.setComments(comments_field.getText());
	
		label_dialog.dispose();
		spectrum_mvc.gui.regainFocus();
		spectrum_mvc.gui.mca_panel.repaint();
	}
}
