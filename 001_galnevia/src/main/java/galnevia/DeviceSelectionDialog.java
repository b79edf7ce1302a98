/*
 * Builds and shows a modal device picker, then reports the user's choice through flags that
 * callers read afterwards through isCanceled, isMulti and getSelectedDevice. getSelectedDevice is
 * only filled in select-device mode. getSelectionScreen turns each raw device string into a
 * display label, keeping a leading "*" as the in-use mark, and fills a single-selection list. It
 * then blocks in setVisible until the dialog is disposed. Start or a double-click sets open and
 * sends the selection to processSelect when built with the single-device controller, or to
 * processMDSelect when built with the multi-device one. The three modes change the button labels,
 * whether the multi-device button appears, and what a plain close does.
 */
package galnevia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeviceSelectionDialog implements MouseListener {
   /**
    * Only one of the two controllers is set, by whichever constructor ran; the handlers test
    * spectrum_mvc first.
    */
   SpectrumMVC spectrum_mvc;
   MultiDeviceMVC md_mvc;
   JDialog device_select;
   JList list;
   Object[] data;
   int mode;
   /**
    * Set by Exit/Cancel, by the multi-device button, or when the dialog closes without an opened
    * selection.
    */
   boolean cancel = false;
   /**
    * Set by Start or a double-click; the check after the dialog closes uses it to tell a choice
    * from a plain close.
    */
   boolean open = false;
   boolean multi_control = false;
   JButton start_button;
   String selected_device = null;
    
   static final int LAUNCH_MODE = 1;
   static final int POST_LAUNCH_SELECT_MODE = 2;
   static final int SELECT_DEVICE_MODE = 3;
    
   public DeviceSelectionDialog(SpectrumMVC mvc) {
      spectrum_mvc = mvc;
      md_mvc = null;
      // Make the default button follow the focus
      UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
   }
    
   public DeviceSelectionDialog(MultiDeviceMVC mvc) {
       md_mvc = mvc;
       spectrum_mvc = null;
       UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
   }

   public JFrame getSelectionScreen(String[] items, int m) {
      mode = m;
      String[] cut;
      // Null entries in items leave null slots in data, which still appear as rows in the list.
      data = new Object[items.length];
      Dimension dialog_dim = new Dimension(300, 400);
      Dimension button_dim = new Dimension(100, 50);
      // make a JList of all available devices
      String message = new String();
      boolean in_use = false;
      JFrame f = null;
      for ( int i = 0; i < data.length; i++ ) {
         if ( items[i] != null ) {
            // build the display string for items[i]; a leading "*" marks a device in use
            cut = items[i].split(" ");
            in_use = false;
            // Strips every leading asterisk, so "**X ..." gives cut[0] "X" with in_use true.
            while ( cut[0].startsWith("*") ) {
               in_use = true;
               cut[0] = cut[0].substring(1);
            }
            // For this family and the next one, the label is a fixed prefix plus the second
            // space-separated token.
            if ( cut[0].startsWith("UCS30") ) {
               // UCS30 Model:1    Serial:1042      (FX2) (*)
               //[0]             [1]             [2]      [3] 
               message = "UCS30 - Serial: ";
               message = message.concat(cut[1]);
            }
            else if ( cut[0].startsWith("UCS20") ) {
               // UCS20 Model:1    Serial:26      (FX)
               //[0]               [1]          [2]
               message = "UCS20 - Serial: ";
               message = message.concat(cut[1]);
            }
            else if ( cut[0].startsWith("CW100") ) {
               // CW100 Ethernet (10.0.0.199)    Serial: MU12345    (NIOS II 0.18.3) 
               //[0]   [1]       [2]             [3]               [4]
               // USE ENTIRE STRING
               // MUST truncate any * character from front of string
               message = items[i];
               if ( message.startsWith("*") )
                  message = message.substring(1);
            }
            else if ( cut[0].startsWith("ICSPCI") ) {
               // ICSPCI3 Serial# 12345    Slot# 0  (0.0.3) Bus #2 Dev #1 Func #0
               //[0]     [1]             [2]      [3]    [4]      [5]  [6]    [7]
               // USE ENTIRE STRING
               // MUST truncate any * character from front of string
               message = items[i];
               if ( message.startsWith("*") )
                  message = message.substring(1);
            }
            else if ( cut[0].startsWith("MiniMCA") ) {
               // MUST truncate any * character from front of string
               message = items[i];
               if ( message.startsWith("*") )
                  message = message.substring(1);
            }
            else message = "Unknown Device";
            // The "*" prefix kept on the label is what processSelect later checks to ask for
            // confirmation.
            if ( in_use )
               message = "*" + message;
            data[i] = message;
            message = new String();
         }
      }
      // create the JList
      JScrollPane local_list = createJList(data);
      list.addMouseListener(this);
      // Start is enabled by the first non-null selection and is never disabled again.
      list.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            JList l = (JList) e.getSource();
            if ( l.getSelectedValue() != null )
                enableStart();
        }
      });
      // format this window
      // the top level panel consists of a label panel on top, the list
      // and a panel with two buttons below it
      JPanel dialog_panel = new JPanel();
      dialog_panel.setLayout(new BoxLayout(dialog_panel, BoxLayout.PAGE_AXIS));
      dialog_panel.setBackground(Color.BLUE);
      // create the label panel
      JPanel label_panel = new JPanel();
      label_panel.setLayout(new BoxLayout(label_panel, BoxLayout.LINE_AXIS));
      label_panel.setBackground(Color.BLUE);
      JLabel title = new JLabel("Select MCA Device");
      title.setForeground(Color.YELLOW);
      title.setFont(new Font("Serif", Font.BOLD, 30));
      label_panel.add(Box.createHorizontalGlue());
      label_panel.add(title);
      label_panel.add(Box.createHorizontalGlue());

      // create the list panel
      JPanel list_panel = new JPanel();
      list_panel.setLayout(new BoxLayout(list_panel, BoxLayout.LINE_AXIS));
      list_panel.setBackground(Color.BLUE);
      list_panel.add(Box.createHorizontalGlue());
      list_panel.add(local_list);
      list_panel.add(Box.createHorizontalGlue());
      // create the buttons in the dialog
      JPanel button_panel = new JPanel();
      button_panel.setLayout(new BoxLayout(button_panel, BoxLayout.LINE_AXIS));
      button_panel.setBackground(Color.BLUE);
      JButton start = new JButton("Start");
      if ( mode == POST_LAUNCH_SELECT_MODE ) {
         start.setText("Select");
      }
      start.setPreferredSize(button_dim);
      JButton exit = new JButton("Exit");
      if ( mode == POST_LAUNCH_SELECT_MODE ) {
         exit.setText("Cancel");
      }
      exit.setPreferredSize(button_dim);
      button_panel.add(Box.createHorizontalGlue());
      button_panel.add(start);
      button_panel.add(Box.createHorizontalGlue());
      button_panel.add(exit);
      button_panel.add(Box.createHorizontalGlue());
      // now fill the top level panel
      dialog_panel.add(Box.createVerticalStrut(5));
      dialog_panel.add(label_panel);
      dialog_panel.add(Box.createVerticalStrut(2));
      dialog_panel.add(list_panel);
      dialog_panel.add(Box.createVerticalGlue());
      dialog_panel.add(button_panel);
      dialog_panel.add(Box.createVerticalGlue());
      // Only launch mode offers the multi-device button; it marks both multi_control and cancel,
      // so the caller can tell that path apart from a plain cancel.
      if ( mode == LAUNCH_MODE ) {
          JPanel multi_panel = new JPanel();
          multi_panel.setLayout(new BoxLayout(multi_panel, BoxLayout.LINE_AXIS));
          multi_panel.setBackground(Color.BLUE);
          JButton multi_device = new JButton("Control Multiple Devices");
          multi_device.setPreferredSize(new Dimension(175, 50));
          multi_device.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 multi_control = true;
                 cancel = true;
                 device_select.dispose();
             }
          });
          multi_panel.add(Box.createHorizontalGlue());
          multi_panel.add(multi_device);
          multi_panel.add(Box.createHorizontalGlue());
          dialog_panel.add(multi_panel);
          dialog_panel.add(Box.createVerticalGlue());
      }
      // In launch mode, Exit quits the application; in the other modes it only disposes the
      // dialog.
      if ( mode == LAUNCH_MODE ) {
         exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if ( spectrum_mvc != null )
                    spectrum_mvc.actions.exitApplication();
               else if ( md_mvc != null )
                   md_mvc.md_actions.exitApplication();
               cancel = true;
            }
         });
      }
      else {
         exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               device_select.dispose();
               cancel = true;
            }
         });
      }
      start.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            open = true;
            if (spectrum_mvc != null)
                processSelect();
            else if (md_mvc != null)
                processMDSelect();
         }
      });
      // Disabled until a list selection arrives through enableStart.
      start.setEnabled(false);
      start_button = start;
      // get screen dimensions
      // here is how to get actual screen size
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gs = ge.getScreenDevices();
      DisplayMode dm = gs[0].getDisplayMode();
      int xLoc = ((dm.getWidth() / 2)-(dialog_dim.width/2));
      int yLoc = ((dm.getHeight() / 2)-(dialog_dim.height/2));

      // The dialog is modal with no owner frame, so setVisible blocks this thread until a handler
      // disposes the dialog.
      device_select = new JDialog(f, "Select USB Device", true );
      device_select.setMinimumSize(dialog_dim);
      device_select.setTitle("Select USB Device" );
      device_select.add( dialog_panel );
      device_select.setLocation( xLoc, yLoc);
      device_select.setVisible(true);
      device_select.addWindowListener( new WindowListener() {
         // runs once when the listener is created, after the modal dialog has closed
         {
            // Closing in launch mode without a choice exits the application, unless the
            // multi-device button set multi_control.
            if ( !open && mode == LAUNCH_MODE ) {
               if ( spectrum_mvc != null && !multi_control )
                    spectrum_mvc.actions.exitApplication();
               else if ( md_mvc != null && !multi_control)
                    md_mvc.md_actions.exitApplication();
               cancel = true;
            }
            // In the other two modes, a close without a choice only marks the dialog as cancelled.
            if ( mode == POST_LAUNCH_SELECT_MODE && !open )
               cancel = true;
            if ( mode == SELECT_DEVICE_MODE && !open )
               cancel = true;
         }
         @Override
         public void windowActivated(WindowEvent e) {
         }
         @Override
         public void windowClosed(WindowEvent e) {
         }
         @Override
         public void windowClosing(WindowEvent e) {
            if ( spectrum_mvc != null )
                spectrum_mvc.actions.exitApplication();
            else if ( md_mvc != null )
                md_mvc.md_actions.exitApplication();
         }
         @Override
         public void windowDeactivated(WindowEvent e) {
         }
         @Override
         public void windowDeiconified(WindowEvent e) {
         }
         @Override
         public void windowIconified(WindowEvent e) {
         }
         @Override
         public void windowOpened(WindowEvent e) {
         }
      });
      // Returns the same null frame that was passed as the dialog owner.
      return(f);
   }

   protected void processSelect() {
       System.out.println("*********  DeviceSelectionDialog::processSelect");
      // get the selected device string
      String dev = (String) list.getSelectedValue();
      // In select-device mode the label is only stored for getSelectedDevice and the dialog
      // closes, even when nothing is selected.
      if ( mode == SELECT_DEVICE_MODE ) {
         selected_device = dev;
         device_select.dispose();
         return;
      }
      if ( dev != null ) {
         device_select.dispose();
         // a device marked as in use needs confirmation before it is opened
         if ( dev.startsWith("*") ) {
            int answer = spectrum_mvc.dialogs.selectDifferentDeviceDialog();
            // FORCE_OPEN removes the other instances and falls through to open the device;
            // FILE_MODE_OPEN and SELECT_NEW_DEVICE return without opening; any other answer also
            // opens it.
            if ( answer == DialogView.FORCE_OPEN ) {
               spectrum_mvc.actions.removeAllInstancesOfDevice(dev);
            }
            else {
               if ( answer == DialogView.FILE_MODE_OPEN )
                  return;
               if ( answer == DialogView.SELECT_NEW_DEVICE )
                  return;
            }
         }
         spectrum_mvc.actions.openDevice(dev);
      }
   }
   
   protected void processMDSelect() {
       String dev = (String) list.getSelectedValue();
       // With no selection the dialog stays open.
       if ( dev != null) {
           device_select.dispose();
           md_mvc.md_actions.setSpectrumVisible(dev);
       }
   }
   /**
    * Right and centre alignment put glue before the component, and left and centre put glue after
    * it; any other value adds no glue.
    */
   protected JPanel createSimplePanel(JComponent radio, float alignment) {
      JPanel p = new JPanel();
      p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
      p.setOpaque(false);
      if ( alignment == Component.RIGHT_ALIGNMENT || alignment == Component.CENTER_ALIGNMENT )
         p.add(Box.createHorizontalGlue());
      p.add(radio);
      if ( alignment == Component.LEFT_ALIGNMENT || alignment == Component.CENTER_ALIGNMENT )
         p.add(Box.createHorizontalGlue());
      return p;
   }

   // select a device in the dialog
   // create a JList selection box
   protected JScrollPane createJList(Object[] data) {
      Dimension selection_dim = new Dimension(200, 250);
      // create a JList of the available USB port devices
      list = new JList<>(data);
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      list.setLayoutOrientation(JList.VERTICAL);
      // Five rows are visible at once; longer lists scroll inside the 200x250 scroller.
      list.setVisibleRowCount(5);
      JScrollPane listScroller = new JScrollPane(list);
      listScroller.setPreferredSize(selection_dim);
      return listScroller;
   }
   
   public boolean isCanceled() {
      return cancel;
   }
   
   public String getSelectedDevice() {
      return selected_device;
   }
    
   public boolean isMulti() {
       return multi_control;
   }

   public void mousePressed(MouseEvent e) {
   }
   public void mouseReleased(MouseEvent e) {
   }
   public void mouseEntered(MouseEvent e) {
   }
   public void mouseExited(MouseEvent e) {
   }
   /**
    * A double-click acts like Start; single clicks only change the selection through the selection
    * listener.
    */
   public void mouseClicked(MouseEvent e) {
      if ( e.getClickCount() == 2 ) {
         open = true;
         if (spectrum_mvc != null)
             processSelect();
         else if (md_mvc != null)
             processMDSelect();
      }
   }
   
   /**
    * Relies on getSelectionScreen having stored the Start button before any selection event
    * arrives.
    */
   protected void enableStart() {
       start_button.setEnabled(true);
   }
}
