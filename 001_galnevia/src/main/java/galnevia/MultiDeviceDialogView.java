/*
 * Runs a DeviceSelectionDialog over the given names and mode and returns its isCanceled result.
 */
package galnevia;

public class MultiDeviceDialogView {
	MultiDeviceMVC md_mvc;

	public MultiDeviceDialogView(MultiDeviceMVC mvc) {
		md_mvc = mvc;
	}

	public boolean deviceSelectionDialog(String[] devices, int mode) {
		DeviceSelectionDialog dsd = new DeviceSelectionDialog(md_mvc);
		dsd.getSelectionScreen(devices, mode);
		return dsd.isCanceled();
	}
}
