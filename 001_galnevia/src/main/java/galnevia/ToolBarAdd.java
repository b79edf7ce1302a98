package galnevia;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

// base panel for additional components shown on the toolbar
public class ToolBarAdd extends JPanel {
	
	SpectrumMVC spectrum_mvc;	// reference back to spectrum MVC object
	int minimum_width;	// minimum width
	
	public ToolBarAdd(SpectrumMVC mvc) {
		spectrum_mvc = mvc;
		setBackground(Color.LIGHT_GRAY);
		setOpaque(true);
		setLayout( new BoxLayout(this,BoxLayout.X_AXIS));
		
		setBorder(BorderFactory.createEtchedBorder());
				
		addKeyListener( spectrum_mvc.gui );
	}
	
	public void showToolBarAdd( boolean b ) {
		this.setVisible(b);		
	}
}
