package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.Format;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class MCADialog 
{	
	protected abstract JPanel createPanel();
	
	protected JPanel createLayoutPanel(int layout_direction, Dimension size)
	{
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, layout_direction));
		p.setOpaque(false);
		
		if(size != null){
			p.setMinimumSize(size);
			p.setMaximumSize(size);
			p.setPreferredSize(size);
		}
		
		return p;
	}
	
	protected JButton createButton(String title, Dimension size)
	{
		JButton b = new JButton(title);
		
		if(size != null){
			b.setMaximumSize(size);
			b.setMinimumSize(size);
			b.setPreferredSize(size);
		}
		
		return b;
	}
	
	protected JTextField createTextField(int text_alignment, Dimension size)
    {
		JTextField field = new JTextField();
		
		if(size != null){
			field.setMinimumSize(size);
			field.setMaximumSize(size);
			field.setPreferredSize(size);
		}
		
		field.setHorizontalAlignment(text_alignment);
		field.setBorder(BorderFactory.createLineBorder(Color.black));
		
		return field;
    }
	
	protected JFormattedTextField createFormattedTextField(Format f, int text_alignment, Dimension size)
    {
		JFormattedTextField field = new JFormattedTextField(f);
		
		if(size != null){
			field.setMinimumSize(size);
			field.setMaximumSize(size);
			field.setPreferredSize(size);
		}
		
		field.setHorizontalAlignment(text_alignment);
		field.setBorder(BorderFactory.createLineBorder(Color.black));
		
		return field;
    }
	
	protected JLabel createLabel(String label, Dimension size)
	{
		JLabel l = new JLabel(label);
		
		if(size != null){
			l.setMinimumSize(size);
			l.setMaximumSize(size);
			l.setPreferredSize(size);
		}
		
		return l;
	}
	
	protected JPanel createTitlePanel(String title, Dimension size)
	{
		JPanel title_panel = createLayoutPanel(BoxLayout.LINE_AXIS, size);
		JLabel title_label = new JLabel(title);
		title_label.setFont(new Font(Font.SERIF, Font.BOLD, 22));
		
		title_panel.add(Box.createHorizontalGlue());
		title_panel.add(title_label);
		title_panel.add(Box.createHorizontalGlue());
		
		return title_panel;
	}
}
