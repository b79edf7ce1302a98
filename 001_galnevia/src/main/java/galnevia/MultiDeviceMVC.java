/*
 * Builds the model first, then the dialog, action control, hidden frame and monitor thread, each
 * given this object, and reads all device names once. Several devices bring up a selection dialog,
 * one opens its window, and none opens an empty window. The monitor thread starts last.
 */
package galnevia;

public class MultiDeviceMVC {

	MultiDeviceGUI md_gui;
	MultiDeviceActionControl md_actions;
	MultiDeviceModel md_model;
	MultiDeviceDialogView md_dialog;
	MultiDeviceMonitorThread md_monitor;

	public MultiDeviceMVC() {
		md_model = new MultiDeviceModel(this);
		md_dialog = new MultiDeviceDialogView(this);
		md_actions = new MultiDeviceActionControl(this);
		md_gui = new MultiDeviceGUI(this, false);
		md_monitor = new MultiDeviceMonitorThread(this);

		String[] devices;

		devices = md_actions.getAllDevices();
		md_model.updateKnownDevices(devices);

		/* Spawn Selection Dialog and Immediately start up appropriate MVC's */
		if (devices.length > 1) {
			if (md_dialog.deviceSelectionDialog(devices, DeviceSelectionDialog.LAUNCH_MODE)) {
				md_gui.setVisible(true);
			}
		} else if (devices.length == 1) {
			md_actions.openSpectrumDevice(devices[0]);
		} else {
			System.out.println("No Device Open required");
			md_actions.openSpectrumDevice(null);
		}

		md_monitor.start();
	}
}
