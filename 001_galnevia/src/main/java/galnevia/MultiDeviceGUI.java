/*
 * Builds the multi-device control frame, a toolbar above a selection panel, at once in the
 * constructor. Packing, showing and close handling are queued to the Swing event thread. Closing
 * the window asks the action control to exit, which ends the process only when no spectrum window
 * remains.
 */
package galnevia;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class MultiDeviceGUI extends JFrame {
	MultiDeviceToolBar tool_bar;
	MultiDeviceSelectionPanel selection_panel;

	MultiDeviceMVC md_mvc;

	boolean initial_show;

	public MultiDeviceGUI(MultiDeviceMVC mvc, boolean show_gui) {
		md_mvc = mvc;
		initial_show = show_gui;
		createGUI();

		// pack and setVisible run later on the event thread, after the constructor has returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}

	protected void createGUI() {
		setTitle("Multiple Device Control");
		setLayout(new BorderLayout());

		tool_bar = new MultiDeviceToolBar(md_mvc);
		tool_bar.setBorder(BorderFactory.createEtchedBorder());
		selection_panel = new MultiDeviceSelectionPanel(md_mvc);

		add(tool_bar, BorderLayout.NORTH);
		add(selection_panel, BorderLayout.CENTER);
	}

	protected void createAndShowGUI() {
		pack();
		setVisible(initial_show);
		// Disposing closes only this frame; the windowClosing handler decides whether the
		// application exits.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		if (initial_show) {
			regainFocus();
		}

		addWindowListener(new WindowListener() {
			@Override
			public void windowActivated(WindowEvent e) {
			}

			@Override
			public void windowClosed(WindowEvent e) {

			}

			@Override
			public void windowClosing(WindowEvent e) {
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
	}

	public void regainFocus() {
		this.requestFocus();
	}
}
