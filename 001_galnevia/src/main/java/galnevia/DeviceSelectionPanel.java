/*
 * Builds the side panel of a spectrum window that lists the available devices as icon buttons,
 * with a narrow arrow button that collapses or expands the list. createPanel lays out the device
 * column, a vertical separator and the arrow column. devicePanel asks the controller's actions for
 * the device names and the model for the device in use, and builds one tile per name. A click on a
 * device goes to processSelect: if a multi-device controller exists, it raises that device's
 * spectrum; otherwise it may ask about a locked device and then launches a new SpectrumMVC.
 * toggleDevicePanel shows or hides the list and swaps the arrow icon.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class DeviceSelectionPanel extends JPanel {
	SpectrumMVC spectrum_mvc;
	Color bg_color = Color.LIGHT_GRAY;
	/**
	 * Visibility last applied by toggleDevicePanel; it starts true, matching the left arrow that
	 * expandPanel sets first.
	 */
	boolean open = true;	
	JButton expand_button;
	/**
	 * Parallel to the name array from getAllDevices: entry i belongs to devices[i]. Both arrays
	 * are replaced each time devicePanel runs.
	 */
	JButton[] device_buttons;
	JCheckBox[] device_checks;
	JPanel device_panel;
	JPanel expand_panel;
	JSeparator jsep;
	ImageIcon left_arrow;
	ImageIcon right_arrow;
	
	public DeviceSelectionPanel(SpectrumMVC mvc, Dimension d) {
		// Must be set before createPanel, because devicePanel reads actions, model and md_mvc
		// through it.
		spectrum_mvc = mvc;
		createPanel();
	}
	
	protected void createPanel() {
		//setting basic details
		this.setOpaque(true);
		this.setBackground(bg_color);
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		
		jsep = new JSeparator(SwingConstants.VERTICAL);
		// A 2 px maximum width keeps the line-axis BoxLayout from widening the separator, while
		// the large height lets it stretch to the panel's full height.
		jsep.setMaximumSize(new Dimension(2, 1000));
		device_panel = devicePanel();		
		expand_panel = expandPanel();
		
		
		// One-pixel struts give the columns a small gap from each other and from the etched
		// border.
		add(Box.createHorizontalStrut(1));
		add(device_panel);
		add(Box.createHorizontalStrut(1));
		add(jsep);
		add(Box.createHorizontalStrut(1));
		add(expand_panel);
		add(Box.createHorizontalStrut(1));
	}
	
	//panel with expand arrow
	protected JPanel expandPanel() {
		JPanel expand_panel = new JPanel();
		expand_panel.setLayout(new BoxLayout(expand_panel, BoxLayout.PAGE_AXIS));
		expand_panel.setBackground(bg_color);
		expand_panel.setOpaque(false);
		
		// Dev mode loads the arrow images from absolute paths; otherwise the lib paths resolve
		// against the working directory.
		if(Main.dev_mode) {
			left_arrow = new ImageIcon("C:/stdev/Pat/MCAX/left_arrow2.png");
			right_arrow = new ImageIcon("C:/stdev/Pat/MCAX/right_arrow2.png");
		} else {
			left_arrow = new ImageIcon("lib/left_arrow2.png");
			right_arrow = new ImageIcon("lib/right_arrow2.png");
		}
		expand_button = new JButton();
		expand_button.setIcon(left_arrow);
		// Min, preferred and max are all 14x50, so BoxLayout keeps the arrow column at a fixed
		// narrow width.
		expand_button.setMinimumSize(new Dimension(14, 50));
		expand_button.setPreferredSize(new Dimension(14, 50));
		expand_button.setMaximumSize(new Dimension(14, 50));
		expand_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing null makes toggleDevicePanel flip the current visibility instead of
				// forcing a state.
				toggleDevicePanel(null);
			}
		});
		
		expand_panel.add(Box.createVerticalGlue());
		expand_panel.add(expand_button);
		expand_panel.add(Box.createVerticalGlue());
		
		return expand_panel;
	}
	
	//panel with actual list of devices
	protected JPanel devicePanel() {
		JPanel p = new JPanel(); //main panel
		JPanel device_icon_panel = new JPanel(); //panel with buttons and icons
		p.setOpaque(false);
		p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
		device_icon_panel.setOpaque(true);
		device_icon_panel.setBackground(Color.LIGHT_GRAY);
		device_icon_panel.setLayout(new BoxLayout(device_icon_panel, BoxLayout.PAGE_AXIS));
		
		String[] devices = spectrum_mvc.actions.getAllDevices();
		String in_use = spectrum_mvc.model.getDeviceName();
		device_buttons = new JButton[devices.length];
		device_checks = new JCheckBox[devices.length];

		JLabel label = new JLabel("Select Device");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The two 2 px struts leave a 4 px gap above the multi-device button.
		p.add(Box.createVerticalStrut(2));
		p.add(Box.createVerticalStrut(2));
		
		JButton multi_control = new JButton("<html><center>Multi-Device"
				+ "<br>Control</center></html>"); //custome sizing to fit text
		multi_control.setMaximumSize(new Dimension(105, 40));
		multi_control.setPreferredSize(new Dimension(100, 40));
		multi_control.setMinimumSize(new Dimension(60, 40));
		multi_control.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// md_mvc is read at click time, so a controller attached after this panel was
				// built is still used; if it is null, the click does nothing.
				MultiDeviceMVC mvc = spectrum_mvc.md_mvc;
				if(mvc != null) {
					mvc.md_gui.setVisible(true);
				}
			}
		});
		
		JPanel multi_panel = new JPanel(); //centers multi_control horizontally
		multi_panel.setLayout(new BoxLayout(multi_panel, BoxLayout.LINE_AXIS));
		multi_panel.setOpaque(false);
		multi_panel.setMaximumSize(new Dimension(125, 40));
		multi_panel.setPreferredSize(new Dimension(125, 40));
		multi_panel.setMinimumSize(new Dimension(60, 40));
		multi_panel.add(Box.createHorizontalGlue());
		multi_panel.add(multi_control);
		multi_panel.add(Box.createHorizontalGlue());
		
		p.add(multi_panel);
		p.add(Box.createVerticalStrut(2));
		
		//buttons and checks, making the device in use green
		for(int i = 0; i < devices.length; i++) {
			device_buttons[i] = new JButton();
			device_buttons[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JButton b = (JButton) e.getSource();
					// The button's text is the full listed name that deviceTile set, including any
					// leading "*" that processSelect tests for.
					String device = b.getText();
					System.out.println(device);
					processSelect(device);
				}
			});
			
			device_checks[i] = new JCheckBox();
			
			//builds the little panel holding the device button
			device_icon_panel.add( deviceTile(devices[i], device_buttons[i], device_checks[i]) );
			device_icon_panel.add(Box.createVerticalStrut(5)); //gives the little panels some space
			if(in_use != null && devices[i]  != null) {
				// endsWith lets a listed name that carries a prefix such as "*" still match the
				// bare name the model reports.
				if(devices[i].endsWith(in_use)) {
					device_buttons[i].setBorder(BorderFactory.createLineBorder(Color.GREEN, 3));
				}
			}
		}
		
		//the scroll panel thingy for when there are more devices than will fit in given panel
		JScrollPane sp = new JScrollPane(device_icon_panel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		p.add(sp);
		return p;		
	}
	
	//the little panel holding a device's button with icon and label
	protected JPanel deviceTile(String device, JButton device_button, 
			JCheckBox device_check) {
		JPanel device_panel = new JPanel(); //the little panel
		device_panel.setLayout(new BoxLayout(device_panel, BoxLayout.LINE_AXIS));
		
		// The button (103x100) sits inside a 105x105 tile, and all three sizes are fixed so the
		// vertical BoxLayout never stretches a tile.
		Dimension button_size = new Dimension(103, 100);
		Dimension panel_size = new Dimension(105, 105);
		
		device_panel.setMinimumSize(panel_size);
		device_panel.setPreferredSize(panel_size);
		device_panel.setMaximumSize(panel_size);
		device_panel.setOpaque(false);
		
		//icons and text; UCS30 devices use the MCAx image
		ImageIcon button_icon;
		// The checks are substring tests in order, and the first match wins. A name that matches
		// none gets the same image as UCS30.
		if(Main.dev_mode) {
			if(device.contains("UCS30"))
				button_icon = new ImageIcon("C:/stdev/Pat/MCAX/MCAx.jpg");
			else if(device.contains("UCS20"))
				button_icon = new ImageIcon("C:/stdev/Pat/MCAX/UCS20.jpg");
			else if(device.contains("ICS") || device.contains("CW"))
				button_icon = new ImageIcon("C:/stdev/Pat/MCAX/ICSPCI.jpg");
			else
				button_icon = new ImageIcon("C:/stdev/Pat/MCAX/MCAx.jpg");
		}
		else {
			if(device.contains("UCS30"))
				button_icon = new ImageIcon("lib/MCAx.jpg");
			else if(device.contains("UCS20"))
				button_icon = new ImageIcon("lib/UCS20.jpg");
			else if(device.contains("ICS") || device.contains("CW"))
				button_icon = new ImageIcon("lib/ICSPCI.jpg");
			else
				button_icon = new ImageIcon("lib/MCAx.jpg");
		}
		
		// Places the device name centered under the icon.
		device_button.setVerticalTextPosition(SwingConstants.BOTTOM);
		device_button.setHorizontalTextPosition(SwingConstants.CENTER);
		device_button.setIcon(button_icon);
		device_button.setText(device);
		device_button.setMinimumSize(button_size);
		device_button.setPreferredSize(button_size);
		device_button.setMaximumSize(button_size);
		// The check box gets the same name text, but it is not added to the tile here.
		device_check.setText(device);
		
		device_panel.add(Box.createHorizontalGlue());
		device_panel.add(device_button);
		device_panel.add(Box.createHorizontalGlue());
		device_check.setOpaque(false);
		
		return device_panel;
	}
	
	/**
	 * Works in two modes: with a multi-device controller it only changes which spectrum is on top;
	 * without one it opens a new window for the device.
	 */
	protected void processSelect(String dev) {
		System.out.println("********** DeviceSelectionPanel::Process Select");
		MultiDeviceMVC mvc = spectrum_mvc.md_mvc;
		if(mvc != null) {
			//bring the clicked device to top in spectrum panel layers
			String dev_name = spectrum_mvc.model.getDeviceName();
			// contains means a clicked name that wraps the current name (for example with a "*"
			// prefix) counts as already on top.
			if(dev_name != null && dev.contains(dev_name)) {
				return; //don't change layers if already on top
			}
			else {
				mvc.md_actions.setSpectrumVisible(dev);
				return;
			}			
		}
		else if(dev != null) {
			// A leading "*" marks a locked device. The dialog returns FORCE_OPEN, FILE_MODE_OPEN
			// or SELECT_NEW_DEVICE.
			if (dev.startsWith("*")) {//device not available
				int answer = spectrum_mvc.dialogs.selectDifferentDeviceDialog();
				// FORCE_OPEN first removes all instances of the device and then falls through to
				// the launch below; the other two answers return without launching.
				if (answer == DialogView.FORCE_OPEN)
					spectrum_mvc.actions.removeAllInstancesOfDevice(dev);
				else if (answer == DialogView.FILE_MODE_OPEN) {
					//file mode is not supported here; only report it
					System.out.println("Open in File Mode!");
					//just bug out
					return;
				} else if (answer == DialogView.SELECT_NEW_DEVICE) {
					System.out.println("Select a different device!");
					return;
				}
			}
			// Also reached directly for names without "*". md_mvc is null on this path.
			new SpectrumMVC(dev, spectrum_mvc.md_mvc); //launch new mvc
		}
	}
	
	public void updateDeviceSelection(String[] devices) {
		// Rebuilds the device column from a fresh getAllDevices call, replacing both button
		// arrays. The existing separator and arrow panel, with its listener, are reused. These
		// struts are 2 px, not the 1 px used by createPanel.
		removeAll();

		device_panel = devicePanel();
		add(device_panel);
		add(Box.createHorizontalStrut(2));
		add(jsep);
		add(Box.createHorizontalStrut(2));
		add(expand_panel);
		// Needed after removeAll and add so the layout is recomputed with the new children.
		revalidate();
	}
	
	//what device should get the green border thing
	public void setDeviceInUse(String device) {
		// Every button first goes back to the look-and-feel default border, so the earlier device
		// loses its green outline.
		for(JButton j: device_buttons)	// the device in use before is no longer green
			j.setBorder(UIManager.getBorder("Button.border"));
		for(JButton j: device_buttons) {
			// Only the first button whose name ends with the given device is outlined; the break
			// stops any later match.
			if(j.getText().endsWith(device)) {
				j.setBorder(BorderFactory.createLineBorder(Color.GREEN, 3));
				break;
			}
		}
	}
	
	/**
	 * A Boolean lets null mean toggle, while true or false forces the list shown or hidden. The
	 * separator follows the list's visibility.
	 */
	protected void toggleDevicePanel(Boolean b) {
		if(b == null)
			b = !device_panel.isVisible();
		
		device_panel.setVisible(b);
		jsep.setVisible(b);
		open = b;
		
		if(b)
			expand_button.setIcon(left_arrow);
		else
			expand_button.setIcon(right_arrow);		
		
		// Gives keyboard focus back to the spectrum window after the button press.
		spectrum_mvc.gui.regainFocus();
	}
}
