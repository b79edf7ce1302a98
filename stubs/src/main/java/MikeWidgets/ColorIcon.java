/*
 * Stand-in for MikeWidgets.ColorIcon, an outside widget library that cannot be had.
 * An Icon that paints a square of its current colour, as used on the colour buttons
 * of ColorDialog, ROIDialog and SpectrumColorDialog.
 */
package MikeWidgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class ColorIcon implements Icon
{
	static final int size = 14;
	Color color;

	public ColorIcon(Color c)
	{
		color = c;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color c)
	{
		color = c;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.setColor(color);
		g.fillRect(x, y, size, size);
		g.setColor(Color.BLACK);
		g.drawRect(x, y, size-1, size-1);
	}

	public int getIconWidth()
	{
		return size;
	}

	public int getIconHeight()
	{
		return size;
	}
}
