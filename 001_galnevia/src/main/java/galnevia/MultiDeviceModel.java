/*
 * Holds a communication object for each device family, created only when Main enables that family,
 * and a fixed array of spectrum window slots in which null marks a free slot. It also keeps the
 * last device name list seen and a count of open file-view windows, which the action control
 * checks before exiting.
 */
package galnevia;

public class MultiDeviceModel {
	MultiDeviceMVC md_mvc;

	/* Comm State for MCA Devices */
	protected UCS30Comm ucs30;
	protected UCS20Comm ucs20;
	protected PCIComm pci_comm;
	protected MiniMCAComm mini_comm;

	SpectrumMVC devices[];
	SpectrumMVC no_device_spectrum;
	String[] known_devices;

	static String[] preset_items = { "Live Time", "Real Time" };

	int file_view_mode_count = 0;

	public MultiDeviceModel(MultiDeviceMVC mvc) {
		md_mvc = mvc;

		if (Main.allow_UCS30) {
			ucs30 = new UCS30Comm();
		} else {
			ucs30 = null;
		}

		if (Main.allow_UCS20) {
			ucs20 = new UCS20Comm();
		} else {
			ucs20 = null;
		}

		if (Main.allow_PCI) {
			pci_comm = new PCIComm();
		} else {
			pci_comm = null;
		}

		if (Main.allow_minimca) {
			mini_comm = new MiniMCAComm();
		} else {
			mini_comm = null;
		}

		// Sixteen slots cap how many device windows can be open; openSpectrumDevice returns null
		// once all are filled.
		devices = new SpectrumMVC[16]; /* Limit number of Devices */
		no_device_spectrum = null;
	}

	public UCS30Comm getUCS30Comm() {
		return ucs30;
	}

	public UCS20Comm getUCS20Comm() {
		return ucs20;
	}

	public PCIComm getPCIComm() {
		return pci_comm;
	}

	public MiniMCAComm getMiniMCAComm() {
		return mini_comm;
	}

	public void updateKnownDevices(String[] d) {
		known_devices = d;
	}

	public String[] getKnownDevices() {
		return known_devices;
	}

	public SpectrumMVC[] getSpectrumDevices() {
		return devices;
	}

	/**
	 * Clears only the first slot whose device name contains dev as a substring. A null name does
	 * nothing.
	 */
	public void removeDevice(String dev) {
		if (dev == null) {
			return;
		}

		for (int i = 0; i < devices.length; i++) {
			if (devices[i] != null && devices[i].model.getDeviceName().contains(dev)) {
				devices[i] = null;
				break;
			}
		}
	}

	/**
	 * Returns one entry per selected name, or null when the selection is a single empty string.
	 * Each name is matched as a regular expression against the open windows. A name with no window
	 * is opened through openSpectrumDevice, so its entry is still null if that open is cancelled
	 * or no slot is free.
	 */
	public SpectrumMVC[] getSpectrumDevices(String[] selected_devices) {
		SpectrumMVC mvc[];

		System.out.println("Selected Devices");
		for (int i = 0; i < selected_devices.length; i++) {
			System.out.println("\t" + selected_devices[i]);
		}

		if (selected_devices.length == 1 && selected_devices[0].isEmpty()) {
			System.out.println("No Devices Selected!");
			return null;
		}

		mvc = new SpectrumMVC[selected_devices.length];

		for (int i = 0; i < selected_devices.length; i++) {
			for (int j = 0; j < devices.length; j++) {
				if (devices[j] != null && devices[j].model.getDeviceName().matches(selected_devices[i])) {
					mvc[i] = devices[j];
					break;
				}
			}

			if (mvc[i] == null) {
				System.out.println(i + ". " + selected_devices[i] + " has not be activated");
				mvc[i] = md_mvc.md_actions.openSpectrumDevice(selected_devices[i]);
			}
		}

		return mvc;
	}

	public int getKnownDeviceCount() {
		if (known_devices == null) {
			return 0;
		}

		return known_devices.length;
	}

	public void addFileViewSpectrum() {
		file_view_mode_count++;
	}

	public void removeFileViewSpectrum() {
		file_view_mode_count--;
	}

	public int getActiveSpectrums() {
		int active_count = 0;

		for (SpectrumMVC mvc : devices) {
			if (mvc != null && mvc.actions.isDeviceConnected()) {
				active_count++;
			}
		}

		return active_count;
	}
}
