/*
 * Stand-in for MikeWidgets.MHintFormattedTextField, an outside widget library that cannot be had.
 * A JFormattedTextField that paints a grey hint while it is empty; the hint is never its text.
 */
package MikeWidgets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.Format;
import javax.swing.JFormattedTextField;

public class MHintFormattedTextField extends JFormattedTextField
{
	String hint;

	public MHintFormattedTextField(Format f, String hint)
	{
		super(f);
		this.hint = hint;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if(getText().length()==0 && hint!=null)
		{
			Insets insets = getInsets();
			g.setColor(Color.GRAY);
			g.drawString(hint, insets.left, insets.top + g.getFontMetrics().getAscent());
		}
	}
}
