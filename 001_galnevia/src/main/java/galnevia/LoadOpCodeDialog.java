package galnevia;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LoadOpCodeDialog
{
	SpectrumMVC spectrum_mvc;
	
	JFrame oc_dialog;
	
	Dimension dialog_size;
	
	public LoadOpCodeDialog(SpectrumMVC mvc)
	{
		spectrum_mvc = mvc;
		
		dialog_size = new Dimension(150, 100);
		
		oc_dialog = new JFrame();
		
		oc_dialog.setMaximumSize(dialog_size);
		oc_dialog.setPreferredSize(dialog_size);
		oc_dialog.setMinimumSize(dialog_size);
		oc_dialog.getContentPane().add(createPanel());
		oc_dialog.setUndecorated(true);
		oc_dialog.setLocationRelativeTo(spectrum_mvc.gui);
		oc_dialog.pack();
		oc_dialog.setVisible(true);
		
		oc_dialog.requestFocus();
	}
		
	protected JPanel createPanel()
	{
		//Create overall panel
		JPanel p = new JPanel();
		p.setBackground(Color.LIGHT_GRAY);
		p.setBorder(BorderFactory.createRaisedBevelBorder());
		p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
		
		//Create labels
		JLabel oc_label = new JLabel("Loading Hex File");
		JLabel wait_label = new JLabel("Please Wait");
				
		//Set-up line panels to hold labels
		JPanel line1_panel = createLine();
		JPanel line2_panel = createLine();
		
		//Add labels to line panels
		line1_panel.add(Box.createHorizontalGlue());
		line1_panel.add(oc_label);
		line1_panel.add(Box.createHorizontalGlue());
		
		line2_panel.add(Box.createHorizontalGlue());
		line2_panel.add(wait_label);
		line2_panel.add(Box.createHorizontalGlue());
		
		//Add label panels to the parent panel (p)
		p.add(Box.createVerticalGlue());
		p.add(line1_panel);
		p.add(line2_panel);
		p.add(Box.createVerticalGlue());
			
		return p;
	}
	
	protected JPanel createLine()
	{
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
		return p;
	}
	
	public void dispose()
	{
		oc_dialog.dispose();
	}
}
