/*
 * Shows a modal dialog for choosing the spectrum line, background and axis colors. Each row pairs
 * a label with a button whose ColorIcon mirrors the current model color; clicking opens a
 * JColorChooser and, if a color is picked, writes it to both the icon and spectrum_model. Defaults
 * resets all three to fixed colors, and Exit disposes the dialog.
 */
package galnevia;

import MikeWidgets.ColorIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class SpectrumColorDialog extends MCADialog
{
	ColorIcon spectrum_line_color;
	ColorIcon background_color;
	ColorIcon axis_color;
	
	JButton spectrum_button;
	JButton background_button;
	JButton axis_button;
	
	SpectrumMVC spectrum_mvc;
	JDialog dialog;
	/**
	 * Row size shared by every color row and the button row; assigned in createPanel.
	 */
	Dimension line;
	
	/**
	 * Dialog width; rows are 10 pixels narrower (205) and the separator uses the full width.
	 */
	int length = 215;
	
	public SpectrumColorDialog( final SpectrumMVC mvc )
	{
		spectrum_mvc = mvc;
		// Modal, and owned by the main window.
		dialog = new JDialog( spectrum_mvc.gui, "Spectrum Colors", true );
		dialog.setMinimumSize( new Dimension( length, 160 ) );
		dialog.setPreferredSize( new Dimension( length, 160 ) );
		dialog.setLocationRelativeTo( spectrum_mvc.gui );		
		dialog.getContentPane().add( createPanel() );
		dialog.pack();
		// For a modal dialog setVisible blocks, so the constructor returns only after the dialog
		// is closed.
		dialog.setVisible( true );
	}
	
	protected JPanel createPanel()
	{
		//parent panel
		JPanel p = new JPanel();
		p.setBackground( Color.LIGHT_GRAY );
		p.setLayout( new BoxLayout( p, BoxLayout.PAGE_AXIS ) );

		// Must be set before createPanelLine and createLayoutPanel below, which size their rows
		// with it.
		line = new Dimension( length-10, 28 );	

		// The icons start from the model's current colors, so the dialog opens showing the colors
		// in use.
		spectrum_line_color = new ColorIcon( spectrum_mvc.spectrum_model.getSpectrumColor() );
		background_color = new ColorIcon( spectrum_mvc.spectrum_model.getBackgroundColor() );
		axis_color = new ColorIcon( spectrum_mvc.spectrum_model.getAxisColor() );
	
		spectrum_button = createColorButton( spectrum_line_color );
		spectrum_button.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e ){ spectrumColorSelection(); }
		} );
		final JPanel line_color_panel = createPanelLine( "Spectrum Color:", spectrum_button );

		background_button = createColorButton( background_color );
		background_button.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e ){ backgroundColorSelection(); }
		} );
		final JPanel background_color_panel = createPanelLine( "Background Color:", background_button );
		
		axis_button = createColorButton( axis_color );
		axis_button.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e ){ axisColorSelection(); }
		} );
		final JPanel axis_color_panel = createPanelLine( "Axis Color:", axis_button );
		
		
		final Dimension button_size = new Dimension( 90, 28 );
		final JButton reset_colors = createButton( "Defaults", button_size );
		reset_colors.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ) { factorySettings(); }
		} );
		
		final JButton exit = createButton( "Exit", button_size );
		exit.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ){ dialog.dispose(); }
		} );

		final JPanel button_panel = createLayoutPanel( BoxLayout.LINE_AXIS, line );
		button_panel.add( Box.createHorizontalGlue() );
		button_panel.add( reset_colors );
		button_panel.add( Box.createHorizontalGlue() );
		button_panel.add( exit );
		button_panel.add( Box.createHorizontalGlue() );
		
		JSeparator hsep = new JSeparator();
		hsep.setMaximumSize( new Dimension( length, 2 ) );
		
		//finish adding components
		p.add( Box.createVerticalGlue() );
		// Rows are stacked background, spectrum, axis, which differs from the order they were
		// built in; the vertical glue between them spreads any leftover height.
		p.add( background_color_panel );
		p.add( Box.createVerticalGlue() );
		p.add( line_color_panel );
		p.add( Box.createVerticalGlue() );
		p.add( axis_color_panel );
		p.add( Box.createVerticalGlue() );
		p.add( hsep );
		p.add( Box.createVerticalGlue() );
		p.add( button_panel );
		p.add( Box.createVerticalGlue() );
		p.setBorder( BorderFactory.createRaisedBevelBorder() );
		return p;
	}
	
	protected JButton createColorButton( ColorIcon ci )
	{
		final Dimension size = new Dimension( 25, 25 );
		final JButton set = new JButton( ci );
		set.setBackground( Color.LIGHT_GRAY );
		set.setMaximumSize( size );
		set.setMinimumSize( size );
		set.setPreferredSize( size );
		return set;
	}
	
	protected void backgroundColorSelection()
	{
		// JColorChooser.showDialog returns null when the chooser is cancelled, so the icon and the
		// model then keep their colors.
		final Color new_color = JColorChooser.showDialog(
			spectrum_mvc.gui, "Background Color",
			background_color.getColor() );
		if( new_color != null  )
		{
			background_color.setColor( new_color );
			spectrum_mvc.spectrum_model.setBackgroundColor( new_color );
		}
	}
	
	protected void spectrumColorSelection()
	{
		// Same pattern as backgroundColorSelection: both the icon and the model change only when a
		// color was chosen.
		final Color new_color = JColorChooser.showDialog(
			spectrum_mvc.gui, "Spectrum Color",
			spectrum_line_color.getColor() );
		if( new_color != null )
		{
			spectrum_line_color.setColor( new_color );	
			spectrum_mvc.spectrum_model.setSpectrumColor( new_color );
		}
	}
	
	protected void axisColorSelection()
	{
		// Same pattern again, for the axis color.
		final Color new_color = JColorChooser.showDialog(
			spectrum_mvc.gui, "Axis Color",
			axis_color.getColor() );
		if( new_color != null )
		{
			axis_color.setColor( new_color );
			spectrum_mvc.spectrum_model.setAxisColor( new_color );
		}
	}
	
	protected JPanel createPanelLine( String line_label, JButton color )
	{
		// Fixed widths decide the layout: in a 205-pixel row, 5 + 130 + 25 + 5 = 165 pixels are
		// fixed, so the glue pushes the color button right by the remaining 40.
		final JLabel label = new JLabel( line_label );
		label.setMaximumSize( new Dimension( 130, 28 ) );
		label.setMinimumSize( new Dimension( 130, 28 ) );
		label.setPreferredSize( new Dimension( 130, 28 ) );
				
		JPanel p = new JPanel();
		p.setLayout( new BoxLayout( p, BoxLayout.LINE_AXIS ) );
		// Not opaque, so the parent panel's light gray shows through.
		p.setOpaque( false );
		p.setMaximumSize( line );	
		p.setPreferredSize( line );
		p.setMinimumSize( line );	
		p.add( Box.createHorizontalStrut( 5 ) );
		p.add( label );
		p.add( Box.createHorizontalGlue() );
		p.add( color );
		p.add( Box.createHorizontalStrut( 5 ) );
		return p;
	}
	
	/**
	 * Writes the defaults to the model and to the icons, then repaints the buttons so the changed
	 * icons show at once.
	 */
	protected void factorySettings()
	{
		spectrum_mvc.spectrum_model.setAxisColor( Color.YELLOW );
		spectrum_mvc.spectrum_model.setBackgroundColor( Color.BLUE );
		spectrum_mvc.spectrum_model.setSpectrumColor( Color.WHITE );
		
		axis_color.setColor( Color.YELLOW );
		background_color.setColor( Color.BLUE );
		spectrum_line_color.setColor( Color.WHITE );
		
		spectrum_button.repaint();
		background_button.repaint();
		axis_button.repaint(); 
	}
}
