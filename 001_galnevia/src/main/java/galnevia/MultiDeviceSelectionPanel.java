/*
 * Builds a grid of device tiles from the names that md_mvc.md_actions.getAllDevices returns, four
 * tiles to a row, each tile holding an icon button and a checkbox labelled with the device name.
 * Clicking a button passes its text to openSpectrumDevice. createPanelRow fills device_buttons and
 * device_checks, indexed by each device's position in the name list, and getSelectedDevices and
 * setSelectedDeviceState read the checkboxes through them. updateDeviceSelection rebuilds all rows
 * for a new name list, then re-checks any previously checked names that still exist.
 */
package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MultiDeviceSelectionPanel extends JPanel {
	MultiDeviceMVC md_mvc;
	/**
	 * Parallel to device_checks: entry n belongs to the nth device name and is created in
	 * createPanelRow.
	 */
	JButton[] device_buttons;
	JCheckBox[] device_checks;
	
	JPanel[] device_panels;
	
	public MultiDeviceSelectionPanel(MultiDeviceMVC mvc) {
		md_mvc = mvc;
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setBackground(Color.darkGray);
		this.setOpaque(false);
		
		String[] devices = md_mvc.md_actions.getAllDevices();
		
		device_panels = new JPanel[devices.length];
		device_buttons = new JButton[devices.length];
		device_checks = new JCheckBox[devices.length];
		
		// One row per four names, starting at indexes 0, 4, 8 and so on; for example 10 devices
		// give rows starting at 0, 4 and 8, and the last row holds two tiles.
		for(int i=0; i<devices.length; i+=4) {
			this.add(createPanelRow(i, devices));
		}	
	}
	
	//creat the device panels
	protected JPanel createPanelRow(int device_index, String[] devices) {
		//device rows are comprised of  four device panels
		JPanel device_row = new JPanel();
		// Four 105-wide tiles, each preceded by a 5-pixel strut, take 4 * 110 = 440 of the 445
		// width. Minimum, preferred and maximum are all the same, so BoxLayout never stretches the
		// row.
		Dimension row_size = new Dimension(445, 135);
		device_row.setLayout(new BoxLayout(device_row, BoxLayout.LINE_AXIS));
		device_row.setMinimumSize(row_size);
		device_row.setPreferredSize(row_size);
		device_row.setMaximumSize(row_size);
		device_row.setBackground(Color.darkGray);
		device_row.setOpaque(false);
		
		// Stops after four tiles or at the end of the list, whichever comes first, so a partial
		// last row never indexes past devices.
		for(int i = 0; i < 4 && devices.length > i+device_index; i++) {
			int dev_number = i+device_index;
			device_row.add(Box.createHorizontalStrut(5));
			device_buttons[dev_number] = new JButton();
			device_checks[dev_number] = new JCheckBox();
			device_row.add(devicePanel(devices[dev_number], device_buttons[dev_number], device_checks[dev_number]));
			device_buttons[dev_number].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The device name comes from the clicked button's text, which devicePanel sets
					// to the name, so the listener needs no captured index.
					JButton b = (JButton)e.getSource();
					String device = b.getText();
					System.out.println(device);
					md_mvc.md_actions.openSpectrumDevice(device);
				}
			});
		}
		
		device_row.add(Box.createHorizontalGlue());
		return device_row;
	}
	
	//create the panels for each device in the row
	protected JPanel devicePanel(String device, JButton device_button, JCheckBox device_check) {
		JPanel device_panel = new JPanel();
		device_panel.setLayout(new BoxLayout(device_panel, BoxLayout.PAGE_AXIS));
		Dimension button_size = new Dimension(105, 100);
	    Dimension panel_size = new Dimension(105, 125);
	    device_panel.setMinimumSize(panel_size);
		device_panel.setPreferredSize(panel_size);
		device_panel.setMaximumSize(panel_size);
		device_panel.setOpaque(false);
		//construct the image occording to the device
		ImageIcon button_icon;
		// In dev mode icons load from an absolute development folder, otherwise from lib relative
		// to the working directory. UCS30 names and unrecognised names both get the MCAx image.
		if(Main.dev_mode) {
			if(device.startsWith("UCS30")) {
				button_icon = new ImageIcon("C:/stdev/user/MCAX/MCAx.jpg");
			}
			else if(device.startsWith("UCS20")) {
				button_icon = new ImageIcon("C:/stdev/user/MCAX/UCS20.jpg");
			}
			else if(device.startsWith("ICS") || device.startsWith("CW")) {
				button_icon = new ImageIcon("C:/stdev/user/MCAX/ICSPCI.jpg");
			}
			else {
				button_icon = new ImageIcon("C:/stdev/user/MCAX/MCAx.jpg");
			}
		}
		else {
			if(device.startsWith("UCS30")) {
				button_icon = new ImageIcon("lib/MCAx.jpg");
			}
			else if(device.startsWith("UCS20")) {
				button_icon = new ImageIcon("lib/UCS20.jpg");
			}
			else if(device.startsWith("ICS") || device.startsWith("CW")) {
				button_icon = new ImageIcon("lib/ICSPCI.jpg");
			}
			else {
				button_icon = new ImageIcon("lib/MCAx.jpg");
			}
		}
	    device_button.setVerticalTextPosition(SwingConstants.BOTTOM);
	    device_button.setHorizontalTextPosition(SwingConstants.CENTER);
	    device_button.setIcon(button_icon);
	    device_button.setText(device);
	    device_button.setMinimumSize(button_size);
	    device_button.setPreferredSize(button_size);
	    device_button.setMaximumSize(button_size);
	    
	    device_check.setText(device);
	    
	    device_panel.add(Box.createVerticalGlue());
	    device_panel.add(device_button);
	    device_panel.add(Box.createVerticalStrut(5));
	    device_panel.add(device_check);
	    device_panel.add(Box.createVerticalGlue());
		
		return device_panel;
	}
	
	//return the currently selected devices
	public String[] getSelectedDevices() {
		// Checked names are joined with ";" and then split back into an array. With nothing
		// checked the string stays empty, and split returns a one-element array holding an empty
		// string, not an empty array.
		String devices = new String();
		for(int i=0; i<device_checks.length; i++) {
			if(device_checks[i].isSelected()) {
				devices = devices + device_checks[i].getText() + ";";
			}
		}
		String[] selected_devices = devices.split(";");
		return selected_devices;
	}
	
	//set the selected state of a device
	public void setSelectedDeviceState(String device_name, boolean select) {
		try {
			for(JCheckBox c: device_checks) {
				// device_name is used as a regular expression that must match the whole checkbox
				// text. Any exception thrown in the loop is swallowed, and the remaining boxes are
				// left unchanged.
				if(c.getText().matches(device_name)) {
					c.setSelected(select);
				}
			}
		}
		catch (Exception e) {
			
		}
	}
	
	//update the device selection when the user manually loads the devices
	//we try to keep the previously selected devices
	public void updateDeviceSelection(String[] devices) {
		if(devices == null || devices.length == 0) return;
		// A first name that is empty, as splitting an empty ";"-joined string yields, counts as
		// nothing to load, and the current tiles stay in place.
		if(devices[0].length() == 0) {
			//no devices to load
			return;
		}
		
		// The selection must be read before removeAll and the array reallocation, because
		// afterwards the old checkboxes are gone.
		String[] current_selected = this.getSelectedDevices();
		
		this.removeAll();
		//update the device panels
		device_panels = new JPanel[devices.length];
		device_buttons = new JButton[devices.length];
		device_checks = new JCheckBox[devices.length];
		
		for(int i=0; i<devices.length; i+=4) {
			this.add(createPanelRow(i, devices));
		}	
		
		// Names missing from the new list match no checkbox and are dropped. An empty entry left
		// by an empty selection matches only a checkbox whose text is empty.
		for(String s: current_selected) {
			this.setSelectedDeviceState(s, true);
		}
		
		// revalidate makes the layout pick up the replaced rows.
		this.revalidate();
	}

}
