package galnevia;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

import javax.swing.JPanel;

/** Panel that draws the spectrum, discriminators, marks and ROIs.
 *
 */
public class MCAPanel extends JPanel
			 implements MouseMotionListener, MouseListener {

	SpectrumMVC spectrum_mvc;

	int x_start;	// y location of the top of the plot area
	int x_end;	// y location of the bottom of the plot area
	int x_level;	// y location of the x axis
	int y_start;	// x location of the left edge of the plot area
	int y_end;	// x location of the right edge of the plot area
	int y_level;	// x location of the y axis
	int y_size;	// distance between the top and bottom of the y-axis
	double x_offset;	// pixels per channel along the x axis
	double y_offset;	// pixels per count along the y axis
	int y_max_read = 250;		// count importance scale
		// this is used to set the max y value

	int roi_start;	// used for ROI selection with a drag
	int roi_end;	// used for ROI selection

	int max_channel;

	Font label_font;
	Color label_color;

	Color bg_color;

	long[] spectrum_data;	// the points of the spectrum, each 2 longs apply to 1 channel where
		// the first is the number of counts, and the second is the ROI of the channel

	int channels;
	int spectrum_size;	// number of channels in the spectrum
	int lldr_value;			// panel positions of the discriminators, multiplied by
	int uldr_value;		// discriminator_mod to get the physical discriminator value
	boolean lldr_grabbed;	// is the lldr or uldr being dragged
	boolean uldr_grabbed;		// is the lldr or uldr being dragged
	boolean draw_channel_rect;  // set while a click selects a channel

	Polygon lldr_triangle;	// polygons for the discriminators
	Polygon uldr_triangle;	// user can drag to change them

	Point drag_start;	// used for ROI drawing or any drag
	Rectangle channel_rect;	// click here to read off an energy location

	boolean was_dragged; 	// set while the mouse is being dragged

	boolean allow_roi;
	boolean channel_drag;	// set when a channel is locked onto via a drag
	boolean spectrum_cleared = true;

		// visible channel range, changed when zooming
	int start_channel;
	int end_channel;
	int draw_range;

	int highlight = -1;	// an ROI to highlight
	int mark1 = -1;	// marks, stored by channel, -1 means no mark
	int mark2 = -1;
	int mark3 = -1;
	String eng1 = null;	// marks energy touples, stored as strings
	String eng2 = null;
	String eng3 = null;
	double discriminator_mod = 0.9765625; // scales discriminator values to panel positions

	boolean draw_ROI_popup;
	int ROI_popup;
	Point ROI_point;

	int line_offset = 10;	// # of pixels, used for line offsets

	static final DecimalFormat df = new DecimalFormat(",###");

	/** Constructor for the panel.
	 */
	public MCAPanel(SpectrumMVC mvc) {
		spectrum_mvc = mvc;
		label_font = new Font("Serif", Font.BOLD, 18);
		label_color = Color.YELLOW;
		bg_color = Color.BLUE;
		spectrum_data = null;
		spectrum_size = spectrum_mvc.model.getCurrentConversionGain();
		System.out.println("mvc only constructor " + spectrum_size);
		uldr_value = spectrum_size;
		lldr_value = 0;	// default discriminator positions
		lldr_grabbed = false;
		addMouseListener(this);
		addMouseMotionListener(this); 	// repaint while discriminators are dragged
		clearSpectrum();
		allow_roi = false;	// dragging across will not select an ROI
		channel_drag = false;
		y_max_read = spectrum_mvc.model.getLinearScale(); 	// count importance
		start_channel = 0;	// zooming feature cuts out these channel values
		end_channel = spectrum_size;
		draw_range = end_channel - start_channel;
	}

	/** Constructor for MCAPanel.
	 * @param init_lldr initial lldr value
	 * @param init_uldr initial uldr value
	 */
	public MCAPanel(int init_lldr, int init_uldr, SpectrumMVC mvc) {
		spectrum_mvc = mvc;
		label_font = new Font("Serif", Font.BOLD, 15);
		label_color = Color.YELLOW;
		bg_color = Color.BLUE;
		spectrum_data = null;
		spectrum_size = spectrum_mvc.model.getCurrentConversionGain();
		// Unlike updateLLDR and updateULDR, these values are stored as panel positions without
		// scaling by discriminator_mod.
		uldr_value = init_uldr;
		lldr_value = init_lldr;
		lldr_grabbed = false;
		addMouseListener(this);
		addMouseMotionListener(this);
		start_channel = 0;	// zooming feature cuts out these channel values
		end_channel = spectrum_size;
		draw_range = end_channel - start_channel;
		// y_max_read keeps its default of 250 here until drawDots reads the linear scale from the
		// model.
		clearSpectrum();
	}

	/** Draws the spectrum on panel.
	 * @param g graphics to draw with
	 */
	@Override
	public void paint(Graphics g) {
		super.paintComponent(g);

		// drawAxis must run first: it fills the whole panel and sets x_start, x_end, x_level,
		// y_start and y_end, which every later draw call here reads.
		drawAxis(g, false, null, null);
		if ( ((spectrum_mvc.model.getDeviceMode() == StateValues.PHA_PREAMP)
				||(spectrum_mvc.model.getDeviceMode() == StateValues.PHA_DIRECT)
				|| (spectrum_mvc.model.getDeviceMode() == StateValues.PHA_AMP))
				&& (!spectrum_mvc.model.getSavedSpectrumState()) )
			drawDiscriminators(g);

		if(spectrum_mvc.model.isShowingMainSpectrum())
			drawDots(g, highlight, false, false); // draw in dots

		if (spectrum_mvc.model.getSpectrumName() != null)
			drawSpectrumLabel(g);

		drawMarks(g);	// always attempt to draw any marks present

		if (spectrum_mvc.spectrum_model.isShowingPeaks())
			drawPeaks(g, false); 	// sets spectrum_cleared to false

		if (spectrum_mvc.model.isDisplayingIsotopes())
			drawIsotopes(g, false);

		if(spectrum_mvc.model.isBackgroundSpectrumLoaded()
				&& spectrum_mvc.model.isShowingBackground()) {
			// The field is pointed at the background array only while that one drawDots call runs.
			// It is restored on the next line, so the marks, peaks and mouse handlers drawn or
			// handled after this paint see the main spectrum again.
			spectrum_data = spectrum_mvc.model.getBackgroundSpectrum();
			drawDots(g, highlight, true, false);	// display the background
			spectrum_data = spectrum_mvc.model.getSpectrum();
		}

		int preset_integral = spectrum_mvc.actions.getPresetIntegral();
		if (preset_integral > 0)
			drawIntegral(g, preset_integral);

		if (draw_ROI_popup &&
				spectrum_mvc.spectrum_model.isShowingROIPopups())
			drawROIPopup(g);
	}

	/** Draws the axis of the spectrum.
	 * @param g the graphics to draw with
	 * @param print true if printing
 	 * @return x_level
	 */
	public int drawAxis(Graphics g, boolean print,
			Integer axis_width, Integer axis_height) {
		String[] yLabels = spectrum_mvc.actions.getYAxisLabels();
		// The tick length is 1.25% of the height, for example 5 px at a height of 400.
		int tick_length = (int)(getHeight()*.0125);

		double x0 = start_channel;
		// Integer division is used, so with draw_range 1023 the first quarter tick is labelled
		// start_channel + 255.
		double x1 = start_channel + draw_range/4;
		double x2 = start_channel + 2*draw_range/4;
		double x3 = start_channel + 3*draw_range/4;
		double x4 = end_channel;

		if (spectrum_mvc.spectrum_model.getCalibrationState() != SpectrumModel.NOT_CALIBRATE) {
			x0 = spectrum_mvc.spectrum_model.getChannelValue((int)x0);
			x1 = spectrum_mvc.spectrum_model.getChannelValue((int)x1);
			x2 = spectrum_mvc.spectrum_model.getChannelValue((int)x2);
			x3 = spectrum_mvc.spectrum_model.getChannelValue((int)x3);
			x4 = spectrum_mvc.spectrum_model.getChannelValue((int)x4);
		}


		// When printing, the given size is stretched to 1.6 times its width and 0.75 times its
		// height before the plot bounds are derived.
		if (axis_width == null) axis_width = getWidth();
		else axis_width = (int)(axis_width*1.6);
		if (axis_height == null) axis_height = getHeight();
		else axis_height = (int)(axis_height*.75);

		x_start = (int)(0.05*axis_height);
		x_end = (int)(0.925*axis_height);
		x_level = (int)(0.925*axis_height);
		y_start = (int)(0.05*axis_width);
		y_end = (int)(0.95*axis_width);
		y_level = (int)(0.05*axis_width);

		if (!print) g.setColor(Color.DARK_GRAY);
		else g.setColor(Color.WHITE);
		g.fillRect(0,0, getWidth(), getHeight());

		if (!print) g.setColor(spectrum_mvc.spectrum_model.getBackgroundColor());
		else g.setColor(Color.WHITE);
		g.fillRect(3,3, getWidth()-6, getHeight()-6);

		g.setFont(label_font);
		FontMetrics fm = g.getFontMetrics();
		int font_height = fm.getHeight();

		if (!print) g.setColor(spectrum_mvc.spectrum_model.getAxisColor()); 	// color for the axis
		else g.setColor(Color.BLACK);

		g.drawLine(y_start,x_level, y_end,x_level); 	// x axis
		g.drawLine(y_start,x_level-1, y_end,x_level-1); // thicken the axis by one pixel
		if (print) g.drawLine(y_start, x_start, y_end, x_start);
		
		// With the grid on, the tick lines start at the top of the plot instead of the axis, so
		// they span the whole height.
		int x_line_start = x_level;
		if ( spectrum_mvc.model.draw_grid )
			x_line_start += x_start - x_end;
		 g.drawLine(y_start, x_level, y_start, x_level+tick_length); // start tick
		String x_label = ActionControl.trimDoubleToSize(x0, 3);
		int font_width = fm.stringWidth( x_label );
		g.drawString( x_label, y_start - font_width/2,
				x_level+tick_length + 2*font_height/3 );
		g.drawLine( (int)(y_start+(y_end-y_start)*.25),x_line_start,
			(int)(y_start+(y_end-y_start)*.25), x_level+tick_length );
		x_label = ActionControl.trimDoubleToSize(x1, 3);
		font_width = fm.stringWidth( x_label );
		g.drawString( x_label,
				(int)(y_start+(y_end-y_start)*.25) - font_width/2,
			x_level + tick_length + 2*font_height/3);
		g.drawLine( (int)(y_start+(y_end-y_start)*.5),x_line_start,
			(int)(y_start+(y_end-y_start)*.5),x_level+tick_length );
		x_label = ActionControl.trimDoubleToSize(x2, 3);
		font_width = fm.stringWidth( x_label );
		g.drawString( x_label,
			(int)(y_start+(y_end-y_start)*.5) - font_width/2,
			x_level+tick_length + 2*font_height/3 );
		g.drawLine( (int)(y_start+(y_end-y_start)*.75),x_line_start,
			(int)(y_start+(y_end-y_start)*.75),x_level+tick_length );
		x_label = ActionControl.trimDoubleToSize(x3, 3);
		font_width = fm.stringWidth( x_label );
		g.drawString( x_label,
			(int)(y_start+(y_end-y_start)*.75) - font_width/2,
			x_level+tick_length + 2*font_height/3 );
		g.drawLine( y_end, x_line_start, y_end, x_level+tick_length );
		x_label = ActionControl.trimDoubleToSize(x4, 3);
		font_width = fm.stringWidth( x_label );
		g.drawString( x_label, y_end - font_width/2,
				x_level + tick_length + 2*font_height/3);
			// tick marks at the quarter points of the x axis, labelled
			// with the channel (or calibrated) values

		g.drawLine(y_level, x_start, y_level, x_end);
		g.drawLine(y_level-1, x_start, y_level-1, x_end); // thicken the axis by one pixel
		if (print) g.drawLine(y_end, x_start, y_end, x_end);

		if (yLabels == null) System.out.println("????");
		// yLabels needs at least two entries. Index 0 is the bottom label and the last index is
		// the top one, and both are drawn after the loop. The loop walks down from the top, so it
		// reads the labels in reverse.
		Double y_offset = (double)(x_end-x_start)/(yLabels.length-1);
		int y_line_start = y_level;
		if ( spectrum_mvc.model.draw_grid )
			y_line_start += y_end - y_start;
		for (int i=1;i<yLabels.length-1;i++) {
			g.drawLine( y_line_start,
				(int)(y_offset*i + x_start),
				y_level - tick_length,
				(int)(y_offset*i + x_start));
			font_width = fm.stringWidth( yLabels[yLabels.length-1-i] );
			g.drawString( yLabels[yLabels.length-1-i],
				y_level - tick_length - font_width - 2,
				(int)(y_offset*i + x_start) + font_height/4);
		}
		String units = new String("Channels");
		if ( spectrum_mvc.spectrum_model.isShowingCalibration() )
			units = spectrum_mvc.spectrum_model.getCalibrationUnits();

		font_width = fm.stringWidth( units );
		g.drawString( units, (int)(y_start+(y_end-y_start)*.5) - font_width/2,
			x_end + tick_length + 4*font_height/3 );
		g.drawLine(y_line_start, x_start,
				y_level - tick_length, x_start);
		font_width = fm.stringWidth( yLabels[yLabels.length-1] );
		g.drawString( yLabels[yLabels.length-1],
			y_level - tick_length - font_width - 2,
			x_start + font_height/4);
		g.drawLine(y_level, x_end, y_level - tick_length, x_end);
		font_width = fm.stringWidth( yLabels[0] );
		g.drawString( yLabels[0],
			y_level - tick_length - font_width - 2,
			x_end + font_height/4);

		return x_level;
	}

	/** Draws the labels for the spectrum if there is a label.
	 * @param g the graphics to draw with
	 */
	public void drawSpectrumLabel(Graphics g) {
		String label = spectrum_mvc.model.getSpectrumName();
		g.setFont(label_font);
		g.setColor(spectrum_mvc.spectrum_model.getAxisColor());
		FontMetrics fm = g.getFontMetrics();
		int font_height = fm.getHeight();
		int font_width = fm.stringWidth(label);

		// center the text in the panel
		int x_location = (this.getWidth()/2) - (font_width/2);
		// The baseline is at one font height, which keeps the text inside the top edge.
		g.drawString(label, x_location, font_height);
	}

	/** Draws the data points and ROIs.
	* @param g the graphics to draw with
	* @param roi_select the ROI to draw in a different color
	* @param print is true when printing
	* @param bg is true when drawing the background
	*/
	public void drawDots(Graphics g, int roi_select, boolean bg, boolean print) {
		int start_x = -1;
		int start_y = -1;
		int end_x = -1;
		int end_y = -1;
		Double max_log = Math.log10(Math.pow(2,24)); 	// log of the # possible reads
		y_max_read = spectrum_mvc.model.getLinearScale(); 	// count importance
		boolean show_roi = spectrum_mvc.spectrum_model.isShowingROIs();
		spectrum_mvc.model.getIntegralROI();

// pixels per channel and pixels per count for the current view
		x_offset = -((double)(y_start-y_end)/draw_range);
		// Pixels per count. It is negative because screen y grows downward. For example, a height
		// of 400 gives x_start 20 and x_end 370, so with a scale of 250 it is -1.4, and a count of
		// 100 lands at 370 - 140 = 230.
		y_offset = -((double)(x_end-x_start)/y_max_read);
		y_size = x_end-x_start;

		// The ROI drag preview reads the counts at roi_start and roi_end before the length check
		// below. It only fixes the pixel span that gets a yellow fill.
		if (allow_roi && was_dragged && spectrum_mvc.spectrum_model.isShowingROIs()) {
			long reading = spectrum_data[roi_start*2];
			start_x = (int)(x_offset*(roi_start-start_channel) + y_start);
			start_y = (int)(y_offset*(reading) + x_end);
			reading = spectrum_data[roi_end*2];
			end_x = (int)(x_offset*(roi_end-start_channel) + y_start);
			end_y = (int)(y_offset*(reading) + x_end);
			if (start_x > end_x) {
				int t = start_x;
				start_x = end_x;
				end_x = t;
			}
		}

		// If the data holds fewer channels than the visible range, nothing is drawn. This can
		// happen right after updateConversionGain, which does not resize spectrum_data.
		if(spectrum_data.length/2 < end_channel)
			return;

		Color dot_color;
		if (print) dot_color = Color.BLACK;
		else if (bg) dot_color = Color.YELLOW;
		else dot_color = spectrum_mvc.spectrum_model.getSpectrumColor();

		g.setColor(dot_color);

			// draws one point per channel
		for (int i=start_channel*2; i<end_channel*2; i+=2) {
			long reading = spectrum_data[i];
			// In linear mode a count above the scale is drawn as its remainder (300 on a scale of
			// 250 plots at 50). The last channel of the conversion gain is the only one left
			// unwrapped.
			if ( (spectrum_mvc.model.log == false) && (reading > y_max_read) ) {
				if ((i/2) != spectrum_mvc.model.getCurrentConversionGain()-1)
					reading = reading % y_max_read;
			}

			int xDot;
			int yDot;
			if (!spectrum_mvc.model.getLog()) { 		// LINEAR
				xDot = (int)(x_offset*((i/2)-start_channel) + y_start);
				yDot = (int)(y_offset*(reading) + x_end);
			} else { 	// LOGARITHMIC
				Double percent;
				// In log mode the height is a fraction of log10(2^24), which is about 7.22. A
				// count of 1000 gives 3 / 7.22 ≈ 0.415 of y_size. Counts of 0 and 1 both sit on
				// the axis.
				if (reading != 0)
					percent = Math.log10(reading)
						/ Math.log10(Math.pow(2,24));
						// This is correct
				else
					percent = 0.0;

				xDot = (int)(x_offset*((i/2)-start_channel) + y_start);
				yDot = (int)(-y_size*percent + x_end);
			}

			int pixel_size = spectrum_mvc.model.getPixelSize();
			// A 3-pixel dot is shifted by one pixel so it is centred on the point.
			if (pixel_size == 3) {
				xDot--;
				yDot--;
			}
			g.setColor(dot_color);
			g.fillRect(xDot, yDot, pixel_size, pixel_size);
			// Odd entries hold the ROI number of the channel, and 0 means the channel is in no
			// ROI.
			if(spectrum_data[i+1] != 0) {
				if (show_roi) {
					Color roi_color = spectrum_mvc.spectrum_model.getROIColor((int)spectrum_data[i+1]);
					// With roi_select at -1 every ROI gets its own colour. Otherwise the selected
					// ROI is drawn yellow and all others light gray.
					if (roi_select == -1) {
						if (roi_color != null) {
							g.setColor(roi_color);
							g.drawLine(xDot, yDot+2, xDot, x_end-2);
							g.drawLine(xDot +1, yDot+2, xDot +1, x_end-2);
						}
					} else if (spectrum_data[i+1] == roi_select) {
						if (roi_color != null) {
							roi_color = Color.YELLOW;
							g.setColor(roi_color);
							g.drawLine(xDot, yDot+2, xDot, x_end);
							g.drawLine(xDot +1, yDot+2, xDot +1, x_end);
						}
					} else {
						if (roi_color != null) {
							roi_color = Color.LIGHT_GRAY;
							g.setColor(roi_color);
							g.drawLine(xDot, yDot+2, xDot, x_end);
							g.drawLine(xDot +1, yDot+2, xDot +1, x_end);
						}
					}
					g.setColor(Color.WHITE);
				}
			}

			// With no ROI drag both bounds stay -1, so no dot inside the plot matches.
			if ((xDot >= start_x) && (xDot <= end_x)) {
				g.setColor(Color.YELLOW);
				g.drawLine(xDot, yDot, xDot, x_level);
				g.setColor(Color.WHITE);
			}
		}

// Here we draw the user requested channel,
// but only do it if we are not drawing the background
		int mark = spectrum_mvc.actions.getSelectedChannel();
		// The selected channel is drawn on the main spectrum, or on the background only when the
		// main spectrum is hidden, so it never appears twice.
		if ( (mark != -1) && ( (bg == false) ||
				( bg && (spectrum_mvc.model.isShowingMainSpectrum() == false) ) ) ) {

			// This scrolls the zoom window to bring the selected channel into view and keeps its
			// width. With a view of 0..512 and a selection at 600, the view becomes 88..600.
			if ( mark > end_channel ) {
				end_channel = mark;
				start_channel = end_channel - draw_range;
				repaint();
			} else if ( mark < start_channel ) {
				start_channel = mark;
				end_channel = start_channel + draw_range;
				repaint();
			}

			long reading  = spectrum_data[mark*2];
			int yDot;

			if ( !spectrum_mvc.model.getLog() ) { 		// LINEAR
				if ( (spectrum_mvc.model.log == false) && (reading > y_max_read) )
					reading = reading % y_max_read;
				yDot = (int)(y_offset*(reading) + x_end);
			} else {
				Double percent;
				if (reading != 0)
					percent = Math.log10(reading)
						/ Math.log10(Math.pow(2,24));
						// This is correct
				else
					percent = 0.0;

				yDot = (int)(-y_size*percent + x_end);
			}
			int xDot = (int)(x_offset*(mark-start_channel) + y_start);
			g.setColor(Color.WHITE);

			g.drawLine(xDot, yDot, xDot, yDot-20);
			g.drawLine(xDot+1, yDot, xDot+1, yDot-20);
		}
	}

	/** Draws the three user marks onscreen.
	 * @param g graphics to draw on
	 */
	protected void drawMarks(Graphics g) {
		Double max_log = Math.log10(Math.pow(2,24)); 	// log of the # possible reads

		g.setFont(label_font);
		FontMetrics fm = g.getFontMetrics();
		int font_height = fm.getHeight();
		g.setColor(spectrum_mvc.spectrum_model.getAxisColor());

		// The triangle sits 20..40 px above the point and the energy text 45 px above it. Each
		// mark channel must be a valid index into spectrum_data.
		if (mark1 != -1) {
			long reading = spectrum_data[mark1*2];
			int yDot;

// draw in mark 1
			if (!spectrum_mvc.model.getLog()) { 		// LINEAR
				yDot = (int)(y_offset*(reading) + x_end);
			} else { 	// LOGARITHMIC
				Double percent;
				if (reading != 0)
					percent = Math.log10(reading)/max_log;
				else
					percent = 0.0;

				yDot = (int)(-y_size*percent + x_end);
			}

			int xDot = (int)(x_offset*(mark1-start_channel) + y_start);
			Point p1 = new Point(xDot, yDot-20);
			Point p2 = new Point(xDot+10, yDot-40);
			Point p3 = new Point(xDot-10, yDot-40);
			int[] xs = { p1.x, p2.x, p3.x };
			int[] ys = { p1.y, p2.y, p3.y };
			Polygon m1 = new Polygon(xs, ys, xs.length);
			g.fillPolygon(m1);

			g.drawLine(xDot, yDot, xDot, yDot-20);

			if (eng1 != null) {
				int font_width = fm.stringWidth(eng1);
				g.drawString(eng1, xDot -font_width/2, yDot-45 );
			}
		}

		if (mark2 != -1) {
			long reading = spectrum_data[mark2*2];
			int yDot;

// draw in mark 2
			if (!spectrum_mvc.model.getLog()) {
				yDot = (int)(y_offset*(reading) + x_end);
			} else {
				Double percent;
				if (reading != 0)
					percent = Math.log10(reading)/max_log;
				else
					percent = 0.0;

				yDot = (int)(-y_size*percent + x_end);
			}

			int xDot = (int)(x_offset*(mark2-start_channel) + y_start);
			Point p1 = new Point(xDot, yDot-20);
			Point p2 = new Point(xDot+10, yDot-40);
			Point p3 = new Point(xDot-10, yDot-40);
			int[] xs = { p1.x, p2.x, p3.x };
			int[] ys = { p1.y, p2.y, p3.y };
			Polygon m2 = new Polygon(xs, ys, xs.length);
			g.fillPolygon(m2);

			g.drawLine(xDot, yDot, xDot, yDot-20);

			if (eng2 != null) {
				int font_width = fm.stringWidth(eng2);
				g.drawString(eng2, xDot -font_width/2, yDot-45 );
			}
		}

		if (mark3 != -1) {
			long reading = spectrum_data[mark3*2];
			int yDot;

// draw in mark 3
			if (!spectrum_mvc.model.getLog()) {
				yDot = (int)(y_offset*(reading) + x_end);
			} else {
				Double percent;
				if (reading != 0)
					percent = Math.log10(reading)/max_log;
				else
					percent = 0.0;

				yDot = (int)(-y_size*percent + x_end);
			}

			int xDot = (int)(x_offset*(mark3-start_channel) + y_start);
			Point p1 = new Point(xDot, yDot-20);
			Point p2 = new Point(xDot+10, yDot-40);
			Point p3 = new Point(xDot-10, yDot-40);
			int[] xs = { p1.x, p2.x, p3.x };
			int[] ys = { p1.y, p2.y, p3.y };
			Polygon m3 = new Polygon(xs, ys, xs.length);
			g.fillPolygon(m3);

			g.drawLine(xDot, yDot, xDot, yDot-20);

			if (eng3 != null) {
				int font_width = fm.stringWidth(eng3);
				g.drawString(eng3, xDot -font_width/2, yDot-45 );
			}
		}
	}

	/** Draws any peaks onscreen.
	 * @param g graphics to draw on
	 * @param print is true when printing
	 */
	protected void drawPeaks(Graphics g, boolean print) {
		int back = 0;
		int farChannel;

		Color peak_color = Color.ORANGE;
		if (print) peak_color = Color.BLACK;

		do {
			// back counts channels from the top end of the spectrum. A peak at channel 900 with
			// 1024 channels gives back = 123. The loop alternates between a peak search and a
			// local-minimum search and stops when either one returns -1.
			farChannel = spectrum_mvc.actions.getFarPeak(spectrum_data, back);
			if (farChannel != -1) {
				drawChannelLine(g, farChannel, peak_color);

				back = spectrum_size - 1 - farChannel;
				farChannel = spectrum_mvc.actions.findLocalMin(spectrum_data, back);
			}
			if (farChannel != -1) {
				back = spectrum_size - 1 - farChannel;
			}
		} while (farChannel != -1);
		if (spectrum_cleared) spectrum_cleared = false;
	}

	/** Draws a vertical line at a channel.
	 * @param g the graphics to draw with
	 * @param channel indicates the channel to draw the line at
	 * @param c indicates the color of the line
	 */
	protected void drawChannelLine(Graphics g, int channel, Color c) {
		// The count is read before the visible-range check, so the channel must still be a valid
		// index.
		long reading = spectrum_data[channel * 2];
		Double max_log = Math.log10(Math.pow(2,24)); 	// log of the # possible reads

		FontMetrics fm = g.getFontMetrics();

		if ( ( start_channel > channel ) || ( end_channel < channel) )
			return;
		if ( (spectrum_mvc.model.log == false) && (reading > y_max_read) ) {
			reading = reading % y_max_read;
		}
		int yDot;
		if (!spectrum_mvc.model.getLog()) { 		// LINEAR
			yDot = (int)(y_offset*(reading) + x_end);
		} else { 	// LOGARITHMIC
			Double percent;
			if (reading != 0)
				percent = Math.log10(reading)
					/ Math.log10(Math.pow(2,24));
					// This is correct
			else
				percent = 0.0;

			yDot = (int)(-y_size*percent + x_end);
		}

		int xDot = (int)(x_offset*(channel-start_channel) + y_start);

		g.setColor(c);
		g.drawLine(xDot, yDot, xDot, x_end);

		g.setColor(c);
		g.drawLine(xDot, yDot-line_offset, xDot, yDot);
		g.drawLine( xDot-20, yDot-line_offset,xDot+20, yDot-line_offset );
		String s;
		if ( spectrum_mvc.spectrum_model.getCalibrationState() != SpectrumModel.NOT_CALIBRATE ) {
			Double energy = spectrum_mvc.spectrum_model.getChannelValue( channel );
			s = spectrum_mvc.actions.trimDouble(energy, 2);
		} else
			s = Integer.toString( channel );
		int font_width = fm.stringWidth(s);
		g.drawString( s, xDot -font_width/2 + 2, yDot - line_offset );
	}

	/** Draws the discriminator lines and handles.
	 * @param g the graphics to draw with
	 */
	protected void drawDiscriminators(Graphics g) {
		// Discriminators are always placed on a fixed 1024-position scale across the full plot
		// width, whatever the zoom. These locals shadow the fields.
		double x_offset = -((y_start-y_end)/(1024.0));
		double y_offset = -((double)(x_end-x_start)/y_max_read);
		// The handle sits 40 px below the axis. The shift is reduced one pixel at a time, down to
		// 20, until the handle stays 5 px above the bottom edge.
		int down_shift = 40;

		int xDot = (int)(x_offset*(lldr_value) + y_start);
		int yDot = x_end;

		// make sure they arrows show up !
		while ( (yDot+down_shift > (getHeight()-5)) && (down_shift > 20) ) down_shift--;

		// The LLDR handle points left of its line and the ULDR handle points right. Both polygons
		// are kept for hit testing in mousePressed.
		Point p1 = new Point(xDot, yDot+(down_shift-20));
		Point p2 = new Point(xDot, yDot+down_shift);
		Point p3 = new Point(xDot-20, yDot+down_shift);
		int[] xs = { p1.x, p2.x, p3.x };
		int[] ys = { p1.y, p2.y, p3.y };
		lldr_triangle = new Polygon(xs, ys, xs.length);

		// A grabbed handle is filled, gets a full-height line, and is labelled with its energy.
		if (lldr_grabbed) {
			g.setColor(spectrum_mvc.spectrum_model.getSpectrumColor());
			g.fillPolygon(lldr_triangle);
			g.drawPolygon(lldr_triangle);
			g.drawLine(xDot, x_start, xDot, x_end);

			FontMetrics fm = g.getFontMetrics();
			int val = (int)spectrum_mvc.spectrum_model.getDiscriminatorEnergy(lldr_value);
			String s = Integer.toString(val);
			int font_width = fm.stringWidth( s );
			g.drawString(s, xDot + 5, yDot + down_shift);

		} else {
			g.setColor(spectrum_mvc.spectrum_model.getAxisColor());
			g.drawPolygon(lldr_triangle);
		}
		g.drawLine(xDot, yDot, xDot, yDot+20);

		xDot = (int)(x_offset*(uldr_value) + y_start);

		p1 = new Point(xDot, yDot+(down_shift-20));
		p2 = new Point(xDot, yDot+down_shift);
		p3 = new Point(xDot+20, yDot+down_shift);
		int[] uxs = { p1.x, p2.x, p3.x };
		int[] uys = { p1.y, p2.y, p3.y };
		uldr_triangle = new Polygon(uxs, uys, uxs.length);

		if (uldr_grabbed) {
			g.setColor(spectrum_mvc.spectrum_model.getSpectrumColor());
			g.fillPolygon(uldr_triangle);
			g.drawPolygon(uldr_triangle);
			g.drawLine(xDot, x_start, xDot, x_end);

			FontMetrics fm = g.getFontMetrics();
			int val = (int)spectrum_mvc.spectrum_model.getDiscriminatorEnergy(uldr_value);
			String s = Integer.toString(val);
			int font_width = fm.stringWidth( s );
			g.drawString(s, xDot - (font_width+5), yDot + down_shift);
		} else {
			g.setColor(spectrum_mvc.spectrum_model.getAxisColor());
			g.drawPolygon(uldr_triangle);
		}
		g.drawLine(xDot, yDot, xDot, yDot+20);
	}

	/** Draws all isotopes currently selected.
	 * @param g graphics to draw on
	 * @param print is true if printing
	 */
	public void drawIsotopes(Graphics g, boolean print) {
		int y_bump = 0;
		int channel;
		Double max_log = Math.log10(Math.pow(2,24)); 	// log of the # possible reads
		y_max_read = spectrum_mvc.model.getLinearScale(); 	// count importance

		// When peaks are shown, isotope labels are raised 10 px so they clear the peak labels.
		if ( spectrum_mvc.spectrum_model.isShowingPeaks() )
			y_bump = 10;

		x_offset = -((double)(y_start-y_end)/draw_range);
		y_offset = -((double)(x_end-x_start)/y_max_read);
		y_size = x_end-x_start;
		IsotopeData[] iso = spectrum_mvc.model.getIsotopeLibrary();
		int iso_count = iso.length;

		if (!print) g.setColor(spectrum_mvc.spectrum_model.getAxisColor());
		else g.setColor (Color.BLACK);

		for (int i=0;i<iso_count;i++) {
			if ( iso[i].isSelected() == true ) {	// selected isotope - display
				int peaks = iso[i].getNumberOfPeaks();
				for (int j=0;j<peaks;j++) {
					channel = spectrum_mvc.spectrum_model.energyToChannel( iso[i].getEnergyOfPeak(j) );
					if ( (start_channel <= channel) && (end_channel >= channel) ) { 	// if channel in display range
						// Isotope peaks that map beyond the loaded data are skipped.
						if (channel*2 < spectrum_data.length) {
							long reading = spectrum_data[channel*2]; 	// count value
							if ( (spectrum_mvc.model.log == false) && (reading > y_max_read) )
								reading = reading % y_max_read;
							int yDot;
							int xDot;
							if (!spectrum_mvc.model.getLog()) { 		// LINEAR
								xDot = (int)(x_offset*(channel-start_channel) + y_start);
								yDot = (int)(y_offset*(reading) + x_end);
							} else { 	// LOGARITHMIC
								Double percent;
								if (spectrum_data[channel*2] != 0)
									percent = Math.log10(spectrum_data[channel*2])
										/ Math.log10(Math.pow(2,24));
										// This is correct
								else
									percent = 0.0;

								xDot = (int)(x_offset*(channel-start_channel) + y_start);
								yDot = (int)(-y_size*percent + x_end);
							}
							g.drawLine(xDot, yDot+2,xDot, x_end);
							g.drawLine(xDot+1, yDot+2,xDot+1, x_end);
							drawAngledText( g, iso[i].getName(), xDot, yDot - y_bump - line_offset, -45 );
						}
					}
				}
			}
		}
	}

	/** Draws text at a co-ordinate and angle.
	 * @param g graphics to draw on
	 * @param text text to draw
	 * @param x x co-ordinate to start text at
	 * @param y y co-ordinate to start text at
	 * @param angle angle the text should go at when drawn
	 */
	protected void drawAngledText(Graphics g, String text, int x, int y, double angle) {
		Graphics2D g2d = (Graphics2D)g;
		AffineTransform old_at = ((Graphics2D)g).getTransform();
		AffineTransform at = new AffineTransform(old_at);

		at.translate(x, y);
		// The angle is in degrees and is converted to radians. Because screen y points down, -45
		// tilts the text up to the right.
		at.rotate((angle/360)*Math.PI*2);

		g2d.setTransform(at);
		g2d.drawString(text, 0,0);
		// The old transform is restored so that later drawing is not rotated.
		g2d.setTransform(old_at);
		return;
	}

	/** Draws the preset integral label above the integral ROI.
	* @param g the graphics to draw on
	* @param preset_integral is the count that is being drawn in
	*/
	protected void drawIntegral(Graphics g, int preset_integral) {
		int y_bump = 10;
		Double max_log = Math.log10(Math.pow(2,24)); 	// log of the # possible reads

		// This uses x_offset, y_offset and y_size as left by the most recent drawDots or
		// drawIsotopes call.
		int roi = spectrum_mvc.model.getIntegralROI();
		ROIData rd = spectrum_mvc.actions.getROIData(roi);
		if ( (rd == null) || (rd.gross == 0) )
			return;
		int channel = spectrum_mvc.spectrum_model.energyToChannel(rd.centroid);

// Make sure we get drawn on screen
		if(end_channel < channel) {
			// If the centroid is off screen but the ROI reaches into the visible range, the label
			// is pinned to the nearest visible edge. Otherwise it is skipped.
			if (end_channel > rd.start_channel)
				channel = end_channel;
			else return;
		} else if (start_channel > channel) {
			if (start_channel <= rd.end_channel)
				channel = start_channel;
			else return;
		}

		if (channel*2 >= spectrum_data.length) return;

		long reading = spectrum_data[channel*2]; 	// count value
		if ( (spectrum_mvc.model.log == false) && (reading > y_max_read) )
			reading = reading % y_max_read;
		int xDot;
		int yDot;

		if (!spectrum_mvc.model.getLog()) { 		// LINEAR
			xDot = (int)(x_offset*(channel-start_channel) + y_start);
			yDot = (int)(y_offset*(reading) + x_end);
		} else { 	// LOGARITHMIC
			Double percent;
			if (spectrum_data[channel*2] != 0)
				percent = Math.log10(spectrum_data[channel*2])
					/ Math.log10(Math.pow(2,24));
						// This is correct
			else
				percent = 0.0;

			xDot = (int)(x_offset*(channel-start_channel) + y_start);
			yDot = (int)(-y_size*percent + x_end);
		}

// Actually draw the label...
		FontMetrics fm = g.getFontMetrics();
		DecimalFormat df = new DecimalFormat(",###");
		String integral_label = "Preset Integral";
		String integral_count = df.format( preset_integral );
		String integral_count_label = " Gross Counts";
		int label_length = fm.stringWidth( integral_label );
		int count_length = fm.stringWidth( integral_count + integral_count_label );
		int integral_label_position = xDot - label_length/2;
		int integral_count_position = xDot - count_length/2;

		if ( spectrum_mvc.spectrum_model.isShowingPeaks() ) {
			System.out.println("Bump Y");
			y_bump += fm.getAscent();
		}
// Make sure label within plot area of screen (may get truncated!)
		if (integral_label_position < y_start+10)
			integral_label_position = y_start+10;
		// The right clamp runs after the left one, so a label wider than the plot ends up
		// right-aligned at y_end.
		if (integral_count_position < y_start+10)
			integral_count_position = y_start+10;
		if ( (integral_label_position + label_length) > y_end )
			integral_label_position = y_end - label_length;
		if ( (integral_count_position + count_length) > y_end )
			integral_count_position = y_end - count_length;

// Draw the label onscreen...
		g.setColor(spectrum_mvc.spectrum_model.getSpectrumColor());
		g.drawString(integral_label, integral_label_position, yDot-y_bump-fm.getHeight());
		g.drawString(integral_count_label,
			integral_count_position + fm.stringWidth(integral_count), yDot-y_bump);
		g.setColor(spectrum_mvc.spectrum_model.getROIColor(roi));
		g.drawString(integral_count, integral_count_position, yDot-y_bump);
	}

	/** Draws a small information box when user hovers over an ROI.
	 * @param g graphics to draw box onto
	 */
	protected void drawROIPopup(Graphics g) {
		final int corner_curve = 15;
		Graphics old = g;
		Font f = g.getFont();
		String name = f.getName();
		Font font = f;
		// The popup text uses the current font, plain and 2 points smaller.
		f = new Font( name, Font.PLAIN, f.getSize()-2 );
		g.setFont( f );

		FontMetrics fm = g.getFontMetrics();
		ROIData roi_data = spectrum_mvc.actions.getROIData(ROI_popup);
		if (roi_data == null) return; // no net counts

		String net_counts = "Net Counts: " + df.format( roi_data.net );
		String gross_counts = "Gross Counts: " + df.format( roi_data.gross );
		
		String fwhm;
		String cent;

		if( spectrum_mvc.spectrum_model.isShowingCalibration() ) {
			Point2D.Double fwhm_point = new Point2D.Double(roi_data.fwhm_high, roi_data.fwhm_low);
			double d = spectrum_mvc.spectrum_model.getPerciseFWHMValue(fwhm_point);
			fwhm = "FWHM: " + spectrum_mvc.actions.trimDouble(d, 3);
			if (d == 0) fwhm = "FWHM: --";
			double c =
				spectrum_mvc.spectrum_model.getPerciseChannelValue(roi_data.raw_centroid);
			cent = "Centroid: " + spectrum_mvc.actions.trimDouble(c, 3);
		} else {
			fwhm = "FWHM: " + roi_data.fwhm;
			cent = "Centroid: " + roi_data.centroid;
			if (roi_data.fwhm == 0) fwhm = "FWHM: --";
		}

		int str_width1 = fm.stringWidth( net_counts );
		int str_width2 = fm.stringWidth( gross_counts );
		int font_height = fm.getHeight();
		int pop_width = 20;
		int second_start;

		// The left column holds the count lines. The right column starts 15 px past the wider of
		// the two, and pop_width is 20 plus both column widths.
		if ( str_width1 > str_width2 ) {
			pop_width += str_width1;
			second_start = str_width1;
		} else {
			pop_width += str_width2;
			second_start = str_width2;
		}

		str_width1 = fm.stringWidth( cent );
		str_width2 = fm.stringWidth( fwhm );
		if ( str_width1 > str_width2 ) {
			pop_width += str_width1;
		} else {
			pop_width += str_width2;
		}

		int pop_x_start = ROI_point.x + 15;
		int pop_height = font_height*2 + 10;
		int pop_y_start = ROI_point.y;

		// The box is kept above the x axis and flipped to the left of the cursor if it would pass
		// y_end.
		if (pop_y_start + pop_height > x_level)
			pop_y_start = x_level - pop_height;
		if (pop_x_start + pop_width > y_end)
			pop_x_start -= pop_width + 20;

		// Offset black outlines form a shadow, then the box is filled and outlined three times for
		// thickness.
		g.setColor( Color.BLACK );
// Now draw the box for the info labels
		g.drawRoundRect( pop_x_start, pop_y_start+2,
			pop_width, pop_height, corner_curve, corner_curve );
		g.drawRoundRect( pop_x_start+2, pop_y_start,
			pop_width, pop_height, corner_curve, corner_curve );
		g.drawRoundRect( pop_x_start, pop_y_start+3,
			pop_width, pop_height, corner_curve, corner_curve );
		g.drawRoundRect( pop_x_start+3, pop_y_start,
			pop_width, pop_height, corner_curve, corner_curve );
		g.setColor ( spectrum_mvc.spectrum_model.getBackgroundColor() );
		g.fillRoundRect( pop_x_start, pop_y_start, pop_width,
			pop_height, corner_curve, corner_curve );
		g.setColor( spectrum_mvc.spectrum_model.getAxisColor() );
		g.drawRoundRect( pop_x_start, pop_y_start, pop_width,
			pop_height, corner_curve, corner_curve );
		g.drawRoundRect( pop_x_start+1, pop_y_start, pop_width,
			pop_height, corner_curve, corner_curve );
		g.drawRoundRect( pop_x_start, pop_y_start+1, pop_width,
			pop_height, corner_curve, corner_curve );
		g.drawString( net_counts, pop_x_start + 5, pop_y_start + font_height );
		g.drawString( gross_counts, pop_x_start + 5, pop_y_start + font_height*2 );
		g.drawString( fwhm, pop_x_start + 15 + second_start, pop_y_start + font_height );
		g.drawString( cent, pop_x_start + 15 + second_start, pop_y_start + font_height*2 );
		g = old;
	}

	/** Draws points corresponding to counts at those channels; repaints panel w/ modifications.
	 * @param spec long array consisting of count and roi values of spectrum
	 */
	public void updateScreen(long[] spec) {
		spectrum_data = spec;
		repaint();
	}

	/** Repaints discriminators w/ modifications.
	 * @param i new value for LLDR
	 */
	public void updateLLDR(int i) {
		// This converts a physical value to a panel position. For example, 100 / 0.9765625 =
		// 102.4, which truncates to 102.
		lldr_value = (int)(i/discriminator_mod);
		repaint();
	}

	/** Repaints discriminators w/ modifications.
	 * @param i new value for ULDR
	 */
	public void updateULDR(int i) {
		// Values of 1023 and above are pinned to 1000. That maps to panel position 1000 /
		// 0.9765625 = 1024, the right edge of the discriminator scale.
		if (i>=1023) i = 1000;
		uldr_value = (int)(i/discriminator_mod);
		repaint();
	}

	/** Makes 0's entire local spectrum. */
	public void clearSpectrum() {
		if (spectrum_size < 0) return;
		// A spectrum_size of 0 gives an empty array. A negative size leaves the data unchanged.
		spectrum_data = new long[2*spectrum_size]; 	// long used to hold a count value
		for (int i=0;i<spectrum_size*2;i++)
			spectrum_data[i] = 0; 	// set all counts to 0
		spectrum_cleared = true;
		repaint(); 	// when setup spectrum, we want it to go away when we clear it.
	}

	/** Sets the selected channel to the one at an x-location. */
	protected void setChannelToPixelX(int x) {
		double x_offset = -((double)(y_start-y_end)/draw_range);
		// This is the inverse of the xDot formula. At x = 500 with y_start 50 and 0.879 px per
		// channel it gives 511.9, which truncates to 511, then start_channel is added. Because of
		// truncation, pixels up to one channel left of y_start also map to start_channel.
		int channel = (int)( (x-y_start)/x_offset );
		channel += start_channel;						// offset by the first visible channel
		spectrum_mvc.actions.setSelectedChannel(channel);	// and set it here

		if ( spectrum_mvc.model.getEnergyCalibrationMode() ) {
			spectrum_mvc.dialogs.setEnergyCalChannel(channel);
		}
	}

	/** Returns channel represented at a pixels x - location.
	 * @param x pixels x - location
	 */
	protected int getChannelAtPixelX(int x) {
		double x_off = -((double)(y_start-y_end)/draw_range);
		int channel = (int)( (x-y_start)/x_off );
		channel += start_channel;						// offset by the first visible channel
		return channel;
	}

	/** Returns the height of a count on the screen.
	 * @param count is the count to calculate the height of
	 */
	protected int getCountHeight(long count) {
		// This matches the height math in drawDots without the linear wrap. It is used for hit
		// testing against the plotted point.
		int y_height;
		if (!spectrum_mvc.model.getLog()) { 		// LINEAR
			double y_offset = -((double)(x_end-x_start)/(y_max_read));
			y_height = (int)(y_offset*(count) + x_end);
		} else { 	// LOGARITHMIC
			Double max_log = Math.log10(Math.pow(2,24)); 	// log of the # possible reads
			Double percent;
			if (count != 0)
				percent = Math.log10(count) / max_log;
			else
				percent = 0.0;

			y_height = (int)(percent * -y_size + x_end);
		}
		return y_height;
	}

// Mouse listener methods
	public void mouseMoved(MouseEvent e) {
		int channel = getChannelAtPixelX(e.getX());
		// The channel range is checked before spectrum_data is indexed.
		if ((channel < start_channel) || ( channel >= end_channel)) return;
		int roi = spectrum_mvc.spectrum_model.getROIOfChannel(channel);
		// The popup shows only when the cursor is inside an ROI and between the plotted count and
		// the axis, meaning under the curve.
		if ( (roi != 0) && (e.getY() >= getCountHeight(spectrum_data[channel*2])) && (e.getY() <= x_level) ) {
			draw_ROI_popup = true;
			ROI_point = new Point( e.getX(), e.getY() );
			ROI_popup = roi;
			repaint();
		} else {
			draw_ROI_popup = false;
			// A repaint happens only when a popup was showing, so moving the mouse off an ROI does
			// not repaint on every event.
			if (ROI_popup != 0) {
				ROI_popup = 0;
				repaint();
			}
		}
	}

	/** Called while dragging; moves the discriminators, the ROI end or the selected channel. */
	public void mouseDragged(MouseEvent e) {
		was_dragged = true;
		if (lldr_grabbed) {
			x_offset = -((y_start-y_end)/(1024.0));
			lldr_value = (int)((e.getX()-y_start)/x_offset);
			// The LLDR is held to 13..767. The upper bound is checked before the ULDR, so a value
			// above 767 is set to 767 even if the ULDR is lower.
			if (lldr_value<13)
				lldr_value = 13;
			else if (lldr_value>767)
				lldr_value = 767;
			else if (lldr_value>uldr_value)
				lldr_value = uldr_value;
			repaint();
		} else if (uldr_grabbed) {
			x_offset = -((y_start-y_end)/(1024.0));
			uldr_value = (int)((e.getX()-y_start)/x_offset);
			// The ULDR is capped at 1024 and never placed below the LLDR.
			if (uldr_value>1024)
				uldr_value = 1024;
			else if (uldr_value<lldr_value)
				uldr_value = lldr_value;
			repaint();
		} else if (allow_roi) {
			roi_end = getChannelAtPixelX(e.getX());
			if (roi_end < start_channel)	// the ROI ends at the edge of the plot
				roi_end = start_channel;
			else if (roi_end > end_channel-1)
				roi_end = end_channel-1;
			repaint();
		} else if (channel_drag) {
			int channel = getChannelAtPixelX(e.getX());
			int max_channel = spectrum_mvc.model.getCurrentConversionGain();
			if ((channel>=0) && (channel<=spectrum_mvc.model.getCurrentConversionGain()-1)) {
				spectrum_mvc.actions.setSelectedChannel(channel);
				if ( spectrum_mvc.model.getEnergyCalibrationMode() ) {
					spectrum_mvc.dialogs.setEnergyCalChannel(channel);
				}
			}
			if (channel > max_channel) {
				channel = max_channel-1;
				spectrum_mvc.actions.setSelectedChannel(channel);
				if ( spectrum_mvc.model.getEnergyCalibrationMode() ) {
					spectrum_mvc.dialogs.setEnergyCalChannel(channel);
				}
			}
			if (channel < 0) {
				channel = 0;
				spectrum_mvc.actions.setSelectedChannel(channel);
				if ( spectrum_mvc.model.getEnergyCalibrationMode() ) {
					spectrum_mvc.dialogs.setEnergyCalChannel(channel);
				}
			}
		}
	}

	public void requestRepaint() {
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			int channel = getChannelAtPixelX(e.getX());
			try {
				// This reads the count only to test the index. An out-of-range channel throws, and
				// the menu is shown either way.
				getCountHeight(spectrum_data[channel*2]);
				spectrum_mvc.gui.popup_menu.show(e.getComponent(), e.getX(), e.getY());
			} catch(Exception e1) {
				spectrum_mvc.gui.popup_menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		// The hit rectangle is rebuilt from the current size on every press. It covers 5%..95% of
		// the width and 5%..92.5% of the height, matching the plot area set by drawAxis.
		int rec_y_start = (int)(this.getHeight() * .05);
		int rec_x_start = (int)(this.getWidth() * .05);
		int x_length = (int)(this.getWidth() * .9);
		int y_length = (int)(this.getHeight() * .875);
		channel_rect = new Rectangle(rec_x_start, rec_y_start,
			x_length, y_length);

		// The rectangle is updated even for a right click so that mouseReleased can test it.
		if (e.getButton() == MouseEvent.BUTTON3) return; // do popup

		// The triangles are null until drawDiscriminators has run once.
		if ( (lldr_triangle != null) && (lldr_triangle.contains( e.getPoint() )) ) {
			lldr_grabbed = true; 	// true if we are dragging the discriminators
			drag_start = e.getPoint();
			if (lldr_value<13)
				lldr_value = 13;
			repaint();
		} else if ( (uldr_triangle != null) && (uldr_triangle.contains( e.getPoint() )) ) {
			uldr_grabbed = true; 	// true if we are dragging the discriminators
			drag_start = e.getPoint();	// catch start
			repaint();
		} else if ( channel_rect.contains( e.getPoint() ) ) {

			// A press above the plotted count, unless a menu ROI request is pending, or on a
			// channel already in an ROI, starts a channel drag. Any other press starts a new ROI.
			// The menu request is used up in both cases.
			int channel = this.getChannelAtPixelX(e.getX());
			// above the data point or inside an existing ROI a channel is selected,
			// otherwise a new ROI is started
			if ( ((e.getY() < getCountHeight(spectrum_data[channel*2])) && menu_allow_roi_request == false)
					|| (spectrum_data[channel*2+1] != 0) ) {
				menu_allow_roi_request = false;
				channel_drag = true;
			}
			else {
				allow_roi = true;
				drag_start = e.getPoint();
				roi_start = channel;
				menu_allow_roi_request = false;
			}
		}
	}

	boolean menu_allow_roi_request = false;

	public void mouseReleased(MouseEvent e) {
		// A right-button release returns early and leaves all drag flags as they were.
		if (e.getButton() == MouseEvent.BUTTON3) return; // do popup

		if (lldr_grabbed) {
			lldr_grabbed = false;
			// This converts a panel position back to a physical value. 1024 gives 1000, and 13
			// gives 12.69, which truncates to 12.
			int value = (int)(lldr_value*discriminator_mod);
System.out.println("MCAPanel Mouse Released LLDR: " +value );
			spectrum_mvc.actions.setLLDR(value);
		} else if (uldr_grabbed) {
			uldr_grabbed = false;
			int value = (int)(uldr_value*discriminator_mod);
			spectrum_mvc.actions.setULDR(value);
		} else if ( channel_rect.contains( e.getPoint() ) && !was_dragged ) {	// clicked in the box
// Here we draw the user requested channel
			draw_channel_rect = true;
			setChannelToPixelX(e.getX());
			repaint();
		} else if (was_dragged && allow_roi && spectrum_mvc.spectrum_model.isShowingROIs() ) {
System.out.println("Set ROI");
			// The ROI is created in ascending order. A drag that starts and ends on the same
			// channel creates no ROI.
			if ( roi_start > roi_end )
				spectrum_mvc.actions.setNextROI(roi_end, roi_start, true);
			else if (roi_start < roi_end)
				spectrum_mvc.actions.setNextROI(roi_start, roi_end, true);
		}
		repaint();
		// All drag state is cleared after every left or middle release, so the next press starts
		// fresh.
		draw_channel_rect = false;	// reset
		was_dragged = false;
		allow_roi = false;
		channel_drag = false;
	}

	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}

	public void updateConversionGain(int size) {
		// This resets the zoom to the full range but does not resize spectrum_data.
		spectrum_size = size; 	// have spectrum_size available
		start_channel = 0;
		end_channel = size;
		draw_range = end_channel - start_channel;
		repaint();
	}

	/** Sets the ROI to highlight.
	 * @param roi
	 */
	public void highlightROI(int roi) {
		highlight = roi;
	}

	/** Sets the visible channel range and repaints accordingly.
	 * @param start new start channel
	 * @param end new end channel
	 */
	public void setDrawRange(int start, int end) {
		start_channel = start;
		end_channel = end;
		draw_range = end_channel - start_channel;
		repaint();
	}

	/** Uses mark 1, 2, or 3 and takes a channel and a string energy to write to GUI.
	 * @param number can be 1, 2, or 3
	 * @param channel sets respective channel to a new value
	 * @param energy sets respective energy to a new value
	 */
	public void setMark(int number, int channel, String energy) {
		if (number == 1) {
			mark1 = channel;
			eng1 = energy;
			repaint();
		} else if (number == 2) {
			mark2 = channel;
			eng2 = energy;
			repaint();
		} else if (number == 3) {
			mark3 = channel;
			eng3 = energy;
			repaint();
		}
	}

	/** Takes three channels and adds marks at those channels.
	 * @param m1 channel to mark
	 * @param m2 channel to mark
	 * @param m3 channel to mark
	 */
	public void setMarks(int m1, int m2, int m3) {
		mark1 = m1;
		// Unlike setMark, this does not repaint.
		mark2 = m2;
		mark3 = m3;
	}

	/** Takes three strings and writes them down as energy values for the three marks.
	 * @param s1 string to set first energy to
	 * @param s2 string to set second energy to
	 * @param s3 string to set third energy to
	 */
	public void setEnergey(String s1, String s2, String s3) {
		eng1 = s1;
		eng2 = s2;
		eng3 = s3;
		repaint();
	}

	/** Repaints all the marks w/ new value -1.
	 */
	public void clearMarks() {
		mark3 = mark2 = mark1 = -1;
		eng3 = eng2 = eng1 = null;
		repaint();
	}

	/** Allows for ROIs to be drawn by menu
	 */
	public void menuROIDraw() {
		// This makes the next press in the plot start an ROI even when it is above the curve.
		menu_allow_roi_request = true;
	}

}
