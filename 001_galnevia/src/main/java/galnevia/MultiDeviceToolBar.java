/*
 * Provides a fixed-size strip of controls that act on several devices at once. The start, stop and
 * erase buttons forward straight to the matching md_mvc.md_actions multi-device calls. A preset
 * type combo and a number field set a preset on all of them: pressing Enter in the field calls
 * textInput, which parses the value and picks live time or real time by comparing the combo's
 * current item with the first two entries of StateValues.preset_items. Icons come from an absolute
 * folder in dev mode and from lib otherwise.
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MultiDeviceToolBar extends JPanel {
	JButton start, stop, erase;
    JComboBox preset_combo;
    JTextField preset_value;
	MultiDeviceMVC md_mvc;

	public MultiDeviceToolBar(MultiDeviceMVC mvc) {
		md_mvc = mvc;
        this.setOpaque(true);
        this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        this.setBackground(Color.LIGHT_GRAY);
        this.setMinimumSize(new Dimension(400, 26));
        this.setPreferredSize(new Dimension(400, 26));
        // Minimum, preferred and maximum are all 400 by 26, so a BoxLayout parent keeps the bar at
        // exactly that size.
        this.setMaximumSize(new Dimension(400, 26));
        
        //initialize the buttons
		ImageIcon start_icon;
		ImageIcon stop_icon;
		ImageIcon erase_icon;
		if(Main.dev_mode) {
			start_icon = new ImageIcon("C:/stdev/user/MCAX/greenStart24.png");
			stop_icon = new ImageIcon("C:/stdev/user/MCAX/redStop24.png");
			erase_icon = new ImageIcon("C:/stdev/user/MCAX/delete.gif");
		}
		else {
			start_icon = new ImageIcon("lib/greenStart24.png");
			stop_icon = new ImageIcon("lib/redStop24.png");
			erase_icon = new ImageIcon("lib/delete.gif");
		}
		
		// 26 by 26 matches the bar height, so each button fills it vertically. Only preferred and
		// maximum are set.
		Dimension b_size = new Dimension(26, 26);
		
		start = new JButton(start_icon);
		start.setBackground(Color.LIGHT_GRAY);
		start.setToolTipText("Start Counts - F1");
		start.setPreferredSize(b_size);
		start.setMaximumSize(b_size);
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				md_mvc.md_actions.startMultipleDevices();
			}
		});
		
		stop = new JButton(stop_icon);
		stop.setBackground(Color.LIGHT_GRAY);
		stop.setToolTipText("Stop Counts - F1");
		stop.setPreferredSize(b_size);
		stop.setMaximumSize(b_size);
		stop.setEnabled(true);
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				md_mvc.md_actions.stopMultipleDevices();
			}
		});
		
		erase = new JButton(erase_icon);
		erase.setBackground(Color.LIGHT_GRAY);
		erase.setToolTipText("Erase Spectrum - F2");
		erase.setPreferredSize(b_size);
		erase.setMaximumSize(b_size);
		erase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				md_mvc.md_actions.eraseMultipleDevices();
			}
		});
		
		this.add(Box.createHorizontalStrut(5));
		this.add(start);
		this.add(Box.createHorizontalStrut(2));
		this.add(stop);
		this.add(Box.createHorizontalStrut(2));
		this.add(erase);
				
        
        JLabel preset = new JLabel("Preset");
        // StateValues.preset_items must hold at least two entries, because textInput reads indexes
        // 0 and 1.
        preset_combo = new JComboBox(StateValues.preset_items);
        preset_combo.setMaximumSize(new Dimension(90, 20));
        preset_combo.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        	}
        });
        // JTextField fires its action listeners when the user presses Enter, so the preset is sent
        // only on Enter, not on each keystroke.
        preset_value = new JTextField("0");
        preset_value.setHorizontalAlignment(SwingConstants.RIGHT);
        preset_value.setMinimumSize(new Dimension(65, 20));
        preset_value.setPreferredSize(new Dimension(65, 20));
        preset_value.setMaximumSize(new Dimension(85, 20));
        preset_value.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        preset_value.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		textInput();
        	}
        });
        this.add(Box.createHorizontalStrut(2));
        this.add(preset);
        this.add(Box.createHorizontalStrut(5));
        this.add(preset_combo);
        this.add(Box.createHorizontalStrut(5));
        this.add(preset_value);
        this.add(Box.createHorizontalStrut(2));
	}
	
    /**
     * Reads preset_value and applies it to all devices as a live-time or real-time preset,
     * depending on the combo selection.
     */
    public void textInput() {
    	System.out.println("Handle input "+ preset_value.getText());
        Integer i;
    	try{
	    	// A value that is not a whole number in int range, such as "12.5" or an empty field,
	    	// resets the field to "0" and returns without calling any action.
	    	i = new Integer(preset_value.getText());
	    }catch(Exception e){
	    	preset_value.setText("0");
	    	return;
	    }
    	
    	// The selection is compared as a string with entries 0 and 1, and any other item leaves
    	// the value unsent. For example, "30" with item 0 selected calls
    	// setMultiplePresetLiveTime(30).
    	if(preset_combo.getSelectedItem().toString().compareTo(StateValues.preset_items[0]) == 0) {
    		System.out.println("Live Time Preset " + i);
    		md_mvc.md_actions.setMultiplePresetLiveTime(i);
    	}
    	else if(preset_combo.getSelectedItem().toString().compareTo(StateValues.preset_items[1]) == 0) {
    		System.out.println("Real Time Preset " + i);
    		md_mvc.md_actions.setMultiplePresetRealTime(i);
    	}
    }
}
