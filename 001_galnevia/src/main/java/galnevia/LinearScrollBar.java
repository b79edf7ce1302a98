package galnevia;

import java.awt.Color;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

public class LinearScrollBar extends JScrollBar
{
	SpectrumMVC spectrum_mvc;
	
	public LinearScrollBar(SpectrumMVC mvc)
	{
		//orientation, value, extent, min, max
		super(JScrollBar.VERTICAL, 180, 10, 0, 190);
		spectrum_mvc = mvc;
		setBackground(Color.LIGHT_GRAY);
		
		this.addAdjustmentListener(new AdjustmentListener (){
			public void adjustmentValueChanged(AdjustmentEvent ae)
			{
				LinearScrollBar l = (LinearScrollBar)ae.getSource();
				double value = l.getValue();
				value = ((180. - value) / 10.) + 6.;
				spectrum_mvc.model.setLinearScale(value);
				spectrum_mvc.gui.mca_panel.requestRepaint();
			}
		});
	}
}
