package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 *  The dialog that displays a print preview.
 *
**/
 public class PrintPreviewDialog extends MCADialog{
    SpectrumMVC spectrum_mvc;

    static final int COARSE_GAIN = 1;
    static final int FINE_GAIN = 2;

    Image preview[];            // images displayed in the print preview dialog
    Image display_image;
    JDialog print_preview_dialog;// the print preview dialog
    Dimension dialog_size;      // dimension of this print preview dialog
    Dimension dialog_pre_size;  // preferred dimension of this print preview dialog
    int previewWidth;           // width of the preview image
    int previewHeight;          // height of the preview image
    int current_page;           // current page
    JPanel image_panel;         // panel to display image in
    JPanel button_panel;        // panel for the buttons
    double zoom_level;          // multiplier used to create zoom effect
    JButton zoom_in;            // button to zoom in
    JButton zoom_out;           // button to zoom out
    JScrollPane zoom_scroll;    // component to scroll images and setup zoom
    boolean scaled = false;

    /**
     *  Construct the print preview dialog.
     *
     *  @param  mvc     the spectrum_mvc object for the this dialog.
     *  @param  i       the image to be displayed by this preview dialog.
     *  @param  w       the width desired for this dialog's image.
     *  @param  h       the height desired for this dialog's image.
    **/
    public PrintPreviewDialog(SpectrumMVC mvc, Image i, int w, int h){
        spectrum_mvc = mvc;
        current_page = 0;
        zoom_level = 1.0;
        int length = 260;
        previewWidth = w;
        previewHeight = h;
        // The 60 pixels over the image height leave room for the 30 pixel button row and the
        // borders.
        dialog_size = new Dimension(previewWidth, previewHeight + 60);
	dialog_pre_size = dialog_size;    
        preview = new Image[1];
        preview[0] = i;
	// Only the first screen device is checked. If the image is taller than that screen, the
	// preferred and minimum heights are halved. For example, h = 1100 on a 1080-high screen gives
	// 1160 > 1140, so the dialog opens 580 high and the image scrolls.
	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	GraphicsDevice gs[] = ge.getScreenDevices();
	DisplayMode dm = gs[0].getDisplayMode(); 
	if (dm.getHeight()+60 < dialog_size.height){
	  dialog_pre_size = new Dimension(previewWidth, (previewHeight+60)/2);
	}
        print_preview_dialog = new JDialog(spectrum_mvc.gui, "Print Preview");
        print_preview_dialog.setMaximumSize(dialog_size);
        print_preview_dialog.setPreferredSize(dialog_pre_size);
        print_preview_dialog.setMinimumSize(dialog_pre_size);
        print_preview_dialog.getContentPane().add(createPanel());
        // The dialog opens at the owner's left edge, 20 pixels below its top.
        print_preview_dialog.setLocation(spectrum_mvc.gui.getLocation().x, spectrum_mvc.gui.getLocation().y+20);
        print_preview_dialog.pack();
        print_preview_dialog.setVisible(true);
    } // constructor(Image)

    /**
     *  Construct the print preview dialog.
     *
     *  @param  mvc     the spectrum_mvc object for the this dialog.
     *  @param  i       the array of images to be displayed by this preview dialog.
     *  @param  w       the width desired for this dialog's image.
     *  @param  h       the height desired for this dialog's image.
    **/
    public PrintPreviewDialog(SpectrumMVC mvc, Image i[], int w, int h){
        spectrum_mvc = mvc;
        current_page = 0;
        zoom_level = 1.0;
        int length = 260;
        previewWidth = w;
        previewHeight = h;
        dialog_size = new Dimension(previewWidth, previewHeight + 60);
        preview = i;
	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	GraphicsDevice gs[] = ge.getScreenDevices();
	DisplayMode dm = gs[0].getDisplayMode(); 
	if (dm.getHeight()+60 < dialog_size.height){
	  dialog_pre_size = new Dimension(previewWidth, (previewHeight+60)/2);
	}
        print_preview_dialog = new JDialog(spectrum_mvc.gui, "Print Preview");
        print_preview_dialog.setMaximumSize(dialog_size);
        print_preview_dialog.setPreferredSize(dialog_pre_size);
        print_preview_dialog.setMinimumSize(dialog_pre_size);
        print_preview_dialog.getContentPane().add(createPanel());
        print_preview_dialog.setLocation(spectrum_mvc.gui.getLocation().x, spectrum_mvc.gui.getLocation().y+20);
        print_preview_dialog.pack();
        print_preview_dialog.setVisible(true);
    } // constructor(Image[])

    /**
     *  Create a panel to display to the user when the dialog is displayed.
     *
     *  @return     the panel to display the print preview dialog.
    **/
    protected JPanel createPanel(){
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
        p.setBackground(Color.LIGHT_GRAY);
        button_panel = createLayoutPanel(BoxLayout.LINE_AXIS, new Dimension(previewWidth + 15, 30));
        button_panel.setBorder(BorderFactory.createEtchedBorder());
        Dimension button_size = new Dimension(85, 30);
        JButton print = createButton("Print", button_size);
        print.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                print_preview_dialog.dispose();
                spectrum_mvc.gui.regainFocus();
                // printSpectrum gets true only when more than one page is previewed.
                if (preview.length == 1) spectrum_mvc.actions.printSpectrum(false); 
                else spectrum_mvc.actions.printSpectrum(true);
            } // actionPerformed
        }); // ActionListener
        if (preview.length == 1){
        }
        JButton next_page = createButton("Next", button_size);
        next_page.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                nextPage();
            } // actionPerformed
        }); // ActionListener
        JButton previous_page = createButton("Previous", button_size);
        previous_page.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                previousPage();
            } // actionPerformed
        }); // ActionListener
        // With a single image there is nothing to page through.
        if (preview.length == 1){
          next_page.setEnabled(false); 
          previous_page.setEnabled(false);
        } // if
        zoom_in = createButton("Zoom +", button_size);
        zoom_in.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                zoomIn();
            } // actionPerformed
        }); // ActionListener
        zoom_out = createButton("Zoom -", button_size);
        zoom_out.addActionListener(new ActionListener(){        // on Zoom-, zoom out
            public void actionPerformed(ActionEvent e){
                zoomOut();
            } // actionPerformed
        }); // ActionListener
        JButton cancel = createButton("Cancel", button_size); 
        cancel.addActionListener(new ActionListener(){          // on Cancel, discard input
            public void actionPerformed(ActionEvent e){         // and dispose of dialog
                print_preview_dialog.dispose();
                spectrum_mvc.gui.regainFocus();
            } // actionPerformed
        }); // ActionListener
        button_panel.add(Box.createHorizontalStrut(5));
        button_panel.add(print);    
        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(previous_page);    
        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(next_page);    
        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(zoom_in);    
        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(zoom_out);    

        button_panel.add(Box.createHorizontalGlue());
        button_panel.add(cancel);     
        button_panel.add(Box.createHorizontalStrut(5));
        // All pages are painted stacked top to bottom, each one previewHeight*zoom_level tall. A
        // line is drawn at each page's top edge as a separator. For example, h = 400 at zoom 1.25
        // puts page i=1 at y = 500, 500 pixels tall.
        image_panel = new JPanel(){
          public void paintComponent(Graphics g){
              for (int i=0; i<preview.length; i++){
                g.drawImage(preview[i], 0, 
                        (int) (i*previewHeight*zoom_level), 
                        (int) (zoom_level*previewWidth), 
                        (int) (zoom_level*previewHeight), null); 
	        g.drawLine(0, (int) (i*previewHeight*zoom_level), 
                (int) (zoom_level*previewWidth), 
                (int) (i*previewHeight*zoom_level));
              } // for
          } // paintComponent
          // The size covers the whole stack of pages, so the scroll pane scrolls through all of
          // them. Minimum and maximum return the same value so the layout cannot stretch or
          // squeeze the pages.
          public Dimension getPreferredSize() { 
              return new Dimension( (int) (zoom_level*previewWidth), 
                  (int) (zoom_level*previewHeight*preview.length));
          } // getPreferredSize
          public Dimension getMinimumSize() { return getPreferredSize(); }
          public Dimension getMaximumSize() { return getPreferredSize(); }
        }; // JPanel()
        // A vertical bar is always shown so the viewport width does not jump when pages overflow.
        zoom_scroll = new JScrollPane(image_panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The viewport starts one page high at zoom 1, so exactly one page is visible.
        zoom_scroll.setPreferredSize(new Dimension((int)(zoom_level*previewWidth), 
                    (int) (zoom_level*previewHeight)));
        p.setBorder(BorderFactory.createRaisedBevelBorder());
        p.add(button_panel);
        p.add(zoom_scroll);
        p.add(Box.createVerticalGlue());
        return p;
    } // createPanel

    /**
     *  Move to the next page of a multi page print out.
    **/
    protected void nextPage(){
       int size = preview.length;
       JViewport vp = zoom_scroll.getViewport();
       Point current = vp.getViewPosition();
       Dimension d = vp.getViewSize();
       // The jump is one page height at the current zoom. For example, 3 pages of 400 at zoom 1.25
       // give a 1500 view and a 500 jump.
       int jump = d.height/size;
       current.y+=jump;
       if (current.y > d.height) current.y = d.height;
       vp.setViewPosition(current);
    } // nextPage

    /**
     *  Move to the previous page of a multi page print out.
    **/
    protected void previousPage(){
       int size = preview.length;
       JViewport vp = zoom_scroll.getViewport();
       Point current = vp.getViewPosition();
       Dimension d = vp.getViewSize();
       int jump = d.height/size;
       current.y-=jump;
       // The position is floored at 0 so the first page stays reachable.
       if (current.y < 0) current.y = 0;
       vp.setViewPosition(current);
    } // previousPage

    /**
     *  Zoom into the images in the dialog. 
    **/
    protected void zoomIn(){
        // Zoom moves in 0.05 steps between 1.0 and 1.5, which is 10 clicks from end to end.
        // Clamping to the bound absorbs floating-point drift from the repeated additions. Reaching
        // a bound disables that button, and moving off it re-enables the other.
        zoom_level += 0.05;
        if (zoom_level >= 1.5) {
            zoom_in.setEnabled(false);
            zoom_level = 1.5;
        } else {
            zoom_out.setEnabled(true);
        } // if
        // The panel's getPreferredSize is overridden to compute from zoom_level, so revalidate is
        // what makes the scroll pane pick up the new zoom.
        Dimension d = new Dimension((int) (zoom_level*previewWidth), (int)(zoom_level*previewHeight));
        image_panel.setPreferredSize(d);
        image_panel.revalidate();
    } // zoomIn

    /**
     *  Zoom out of the images in the dialog. 
    **/
    protected void zoomOut(){
        // Zoom never goes below 1.0, the size the dialog was opened for.
        zoom_level -= 0.05;
        if (zoom_level <= 1.0) {
            zoom_out.setEnabled(false);
            zoom_level = 1.0;
        } else {
            zoom_in.setEnabled(true);
        } // if
        Dimension d = new Dimension((int) (zoom_level*previewWidth), (int)(zoom_level*previewHeight));
        image_panel.setPreferredSize(d);
        image_panel.revalidate();
    } // zoomOut
    
    /**
     *  Return the image in this print dialog. 
     *  @return the image in this dialog
    **/
    protected Image getImage(){
	// The page is scaled to the current zoom. For example, 600 by 400 at zoom 1.25 gives 750 by
	// 500.
	return preview[current_page].getScaledInstance((int)(zoom_level*previewWidth), 
	         (int)(zoom_level*previewHeight), Image.SCALE_SMOOTH);
    } // getImage    

} // PrintPreviewDialog
