/*
 * Gathers device names from up to four communication back ends, each enabled by a Main flag, and
 * drives the spectrum windows kept in the model's fixed slot array. updateDevices, run by the
 * monitor thread, compares a fresh name list with the model's known list and refreshes the
 * selection panels when it changes. openSpectrumDevice and setSpectrumVisible find a window by
 * name, reuse a window that has no device, or fill the first free slot. The multi-device methods
 * act on the names chosen in the selection panel.
 */
package galnevia;

public class MultiDeviceActionControl {
	MultiDeviceMVC md_mvc;

	public MultiDeviceActionControl(MultiDeviceMVC mvc) {
		md_mvc = mvc;
	}

	/**
	 * Concatenates the lists in a fixed order: UCS30, UCS20, PCI, then mini MCA. A disabled family
	 * or a null list adds nothing. For example, 2 UCS30 names and 1 PCI name give length 3, with
	 * the UCS30 names at 0 and 1 and the PCI name at 2. Always returns an array, which is empty
	 * when nothing is found.
	 */
	public synchronized String[] getAllDevices() {
		String[] ret_string, ucs30, ucs20, pci, mini;
		int length = 0, ret_index = 0;

		ucs30 = ucs20 = pci = mini = null;

		if (Main.allow_UCS30) {
			ucs30 = md_mvc.md_model.getUCS30Comm().getLocalDevices();
		}
		if (Main.allow_UCS20) {
			ucs20 = md_mvc.md_model.getUCS20Comm().getLocalDevices();
		}
		if (Main.allow_PCI) {
			pci = md_mvc.md_model.getPCIComm().getLocalDevices();
		}
		if (Main.allow_minimca) {
			mini = md_mvc.md_model.getMiniMCAComm().getLocalDevices();
		}

		if (ucs30 != null) {
			length += ucs30.length;
		}
		if (ucs20 != null) {
			length += ucs20.length;
		}
		if (pci != null) {
			length += pci.length;
		}
		if (mini != null) {
			length += mini.length;
		}

		ret_string = new String[length];

		if (ucs30 != null) {
			for (int i = 0; i < ucs30.length; i++, ret_index++) {
				ret_string[ret_index] = ucs30[i];
			}
		}

		if (ucs20 != null) {
			// Writes from ret_index onward while reading the source from 0, since i - ret_index
			// starts at 0 for each list. ret_index then moves past the copied block.
			for (int i = ret_index; i < (ucs20.length + ret_index); i++) {
				ret_string[i] = ucs20[i - ret_index];
			}
			ret_index += ucs20.length;
		}

		if (pci != null) {
			for (int i = ret_index; i < (pci.length + ret_index); i++) {
				ret_string[i] = pci[i - ret_index];
			}
			ret_index += pci.length;
		}

		if (mini != null) {
			for (int i = ret_index; i < (mini.length + ret_index); i++) {
				ret_string[i] = mini[i - ret_index];
			}
			ret_index += mini.length;
		}

		return ret_string;
	}

	/**
	 * Same concatenation as getAllDevices, but UCS30 and UCS20 are asked for updateDevices while
	 * PCI and mini MCA still give getLocalDevices. Always returns an array, never null.
	 */
	public String[] updateDeviceState() {
		String[] ret_string, ucs30, ucs20, pci, mini;
		int length = 0, ret_index = 0;
		ucs30 = ucs20 = pci = mini = ret_string = null;

		if (Main.allow_UCS30) {
			ucs30 = md_mvc.md_model.getUCS30Comm().updateDevices();
		}

		if (Main.allow_UCS20) {
			ucs20 = md_mvc.md_model.getUCS20Comm().updateDevices();
		}

		if (Main.allow_PCI) {
			pci = md_mvc.md_model.getPCIComm().getLocalDevices();
		}

		if (Main.allow_minimca) {
			mini = md_mvc.md_model.getMiniMCAComm().getLocalDevices();
		}

		if (ucs30 != null) {
			length += ucs30.length;
		}
		if (ucs20 != null) {
			length += ucs20.length;
		}
		if (pci != null) {
			length += pci.length;
		}
		if (mini != null) {
			length += mini.length;
		}

		ret_string = new String[length];

		if (ucs30 != null) {
			for (int i = 0; i < ucs30.length; i++, ret_index++) {
				ret_string[ret_index] = ucs30[i];
			}
		}

		if (ucs20 != null) {
			for (int i = ret_index; i < (ucs20.length + ret_index); i++) {
				ret_string[i] = ucs20[i - ret_index];
			}
			ret_index += ucs20.length;
		}

		if (pci != null) {
			for (int i = ret_index; i < (pci.length + ret_index); i++) {
				ret_string[i] = pci[i - ret_index];
			}
			ret_index += pci.length;
		}

		if (mini != null) {
			for (int i = ret_index; i < (mini.length + ret_index); i++) {
				ret_string[i] = mini[i - ret_index];
			}
		}

		return ret_string;
	}

	/**
	 * Returns while any file-view window is counted or any slot still holds a window. The JVM
	 * exits with status 0 only when every slot is null and the count is not above zero.
	 */
	public void exitApplication() {
		SpectrumMVC[] devices;
		devices = md_mvc.md_model.getSpectrumDevices();
		System.out.println("Deveices: " + devices.length);
		System.out.println("File Views Opened "
				+ md_mvc.md_model.file_view_mode_count);

		if (md_mvc.md_model.file_view_mode_count > 0) {
			return;
		}

		boolean allow_exit = true;

		for (SpectrumMVC d : devices) {
			if (d != null) {
				allow_exit = false;
			}
		}

		if (allow_exit) {
			System.exit(0);
		}
	}

	/**
	 * Walks the slots in order. A window whose model has no device name is reused to open the
	 * requested device. A window whose name matches toggles its visibility. Otherwise the first
	 * empty slot is remembered and a new SpectrumMVC fills it. The name is a regular expression
	 * for String.matches, so it must match the whole stored name. Returns null when the open is
	 * cancelled or all slots are full.
	 */
	public SpectrumMVC openSpectrumDevice(String device_name) {
		SpectrumMVC devices[], spec_mvc, spec;
		int first_opening;

		devices = md_mvc.md_model.getSpectrumDevices();
		first_opening = -1;

		for (int i = 0; i < devices.length; i++) {
			spec = devices[i];

			// A leading asterisk is dropped, so "*X" and "X" select the same window.
			if (device_name != null && device_name.startsWith("*")) {
				device_name = device_name.substring(1);
			}

			if (spec != null && spec.model.getDeviceName() == null) {
				System.out.println("Null Device, Fix me robin!");
				spec.actions.openDevice(device_name);
				spec.actions.postLaunchOpen();
				return spec;
			}

			if (spec != null && device_name != null
					&& spec.model.getDeviceName().matches(device_name)) {
				// Only showing marks the device as selected in the panel; hiding leaves the panel
				// as it is.
				if (spec.gui.isVisible()) {
					spec.gui.setVisible(false);
				} else {
					spec.gui.setVisible(true);
					md_mvc.md_gui.selection_panel.setSelectedDeviceState(
							device_name, true);
				}
				return spec;
			}

			if (spec == null && first_opening == -1) {
				first_opening = i;
			}
		}

		if (first_opening != -1) {
			spec_mvc = new SpectrumMVC(device_name, md_mvc);
			if (!spec_mvc.isOpenCanceled()) {
				devices[first_opening] = spec_mvc;
			} else {
				return null;
			}

			// The in-window device selector is shown only when more than one device is known.
			if (md_mvc.md_model.getKnownDeviceCount() > 1) {
				devices[first_opening].gui.device_panel.setVisible(true);
			}

			md_mvc.md_gui.selection_panel.setSelectedDeviceState(devices[first_opening].model.getDeviceName(),
					true);

			return devices[first_opening];
		}

		return null;
	}

	/**
	 * Works like openSpectrumDevice, except that a matching window is always made visible rather
	 * than toggled.
	 */
	public SpectrumMVC setSpectrumVisible(String device_name) {
		SpectrumMVC[] devices;
		SpectrumMVC spec, spec_mvc;

		devices = md_mvc.md_model.getSpectrumDevices();
		int first_opening = -1;

		/* Keep only the first and last word of the device name */
		String[] split = device_name.split(" ");
		// For example, "UCS30 Device 1" becomes "UCS30 1", and a one-word name "A" becomes "A A".
		device_name = split[0] + " " + split[(split.length - 1)];

		if (device_name != null && device_name.startsWith("*")) {
			device_name = device_name.substring(1);
		}

		System.out.println("Set Spectrum Visible");
		for (int i = 0; i < devices.length; i++) {
			spec = devices[i];

			if (spec != null) {
				System.out.println(device_name + " ?= "
						+ spec.model.getDeviceName());
			}

			if (spec != null && spec.model.getDeviceName() == null) {
				System.out.println("Null Device, Fix me robin!");
				spec.actions.openDevice(device_name);
				spec.actions.postLaunchOpen();

				return spec;
			}

			if (spec != null && device_name != null
					&& spec.model.getDeviceName().matches(device_name)) {
				spec.gui.setVisible(true);
				md_mvc.md_gui.selection_panel.setSelectedDeviceState(
						device_name, true);
				return spec;
			}

			if (spec == null && first_opening == -1) {
				first_opening = i;
			}
		}

		if (first_opening != -1) {
			spec_mvc = new SpectrumMVC(device_name, md_mvc);
			if (!spec_mvc.isOpenCanceled()) {
				devices[first_opening] = spec_mvc;
			} else {
				return null;
			}

			if (md_mvc.md_model.getKnownDeviceCount() > 1) {
				devices[first_opening].gui.device_panel.setVisible(true);
			}

			md_mvc.md_gui.selection_panel.setSelectedDeviceState(devices[first_opening].model.getDeviceName(),
					true);

			return devices[first_opening];
		}

		return null;
	}

	public void startMultipleDevices() {
		SpectrumMVC[] device_mvc;
		String[] devices;
		int dev_length;

		// getSpectrumDevices may open windows for selected names that have none yet. It returns
		// null when nothing is selected.
		devices = md_mvc.md_gui.selection_panel.getSelectedDevices();
		device_mvc = md_mvc.md_model.getSpectrumDevices(devices);

		if (device_mvc == null) {
			return;
		}

		dev_length = devices.length;

		// a device whose opening was cancelled has no window (null) and is left out
		for (int i = 0; i < dev_length; i++) {
			// Every setup pass finishes before the first run thread starts. Devices already
			// acquiring are skipped in both passes.
			if (device_mvc[i] != null && !device_mvc[i].actions.isAcquiring()) {
				device_mvc[i].actions.setupRun();
			}
		}

		for (int i = 0; i < dev_length; i++) {
			if (device_mvc[i] != null && !device_mvc[i].actions.isAcquiring()) {
				device_mvc[i].model.run.start();
			}
		}
	}

	public void eraseMultipleDevices() {
		SpectrumMVC[] device_mvc;
		String[] devices;
		int dev_length;
		devices = md_mvc.md_gui.selection_panel.getSelectedDevices();
		device_mvc = md_mvc.md_model.getSpectrumDevices(devices);

		if (device_mvc == null) {
			return;
		}

		dev_length = devices.length;

		for (int i = 0; i < dev_length; i++) {
			if (device_mvc[i] != null) {
				device_mvc[i].actions.erase();
			}
		}
	}

	public void stopMultipleDevices() {
		SpectrumMVC[] device_mvc;
		String[] devices;
		int dev_length;
		devices = md_mvc.md_gui.selection_panel.getSelectedDevices();
		device_mvc = md_mvc.md_model.getSpectrumDevices(devices);

		if (device_mvc == null) {
			return;
		}

		dev_length = devices.length;

		for (int i = 0; i < dev_length; i++) {
			if (device_mvc[i] != null) {
				device_mvc[i].actions.stopRun();
			}
		}
	}

	/**
	 * Sets the live time and clears the real-time preset to 0 on each selected device, so only one
	 * preset stays set. setMultiplePresetRealTime does the reverse.
	 */
	public void setMultiplePresetLiveTime(int time) {
		SpectrumMVC[] device_mvc;
		String[] devices;
		int dev_length;
		devices = md_mvc.md_gui.selection_panel.getSelectedDevices();
		device_mvc = md_mvc.md_model.getSpectrumDevices(devices);

		if (device_mvc == null) {
			return;
		}

		dev_length = devices.length;

		for (int i = 0; i < dev_length; i++) {
			if (device_mvc[i] != null) {
				device_mvc[i].actions.setPresetLiveTime(time);
				device_mvc[i].actions.setPresetRealTime(0);
			}
		}
	}

	public void setMultiplePresetRealTime(int time) {
		SpectrumMVC[] device_mvc;
		String[] devices;
		int dev_length;
		devices = md_mvc.md_gui.selection_panel.getSelectedDevices();
		device_mvc = md_mvc.md_model.getSpectrumDevices(devices);

		if (device_mvc == null) {
			return;
		}

		dev_length = devices.length;

		for (int i = 0; i < dev_length; i++) {
			if (device_mvc[i] != null) {
				device_mvc[i].actions.setPresetLiveTime(0);
				device_mvc[i].actions.setPresetRealTime(time);
			}
		}
	}

	/**
	 * Only counts are compared. A null known list, or a length that differs from the new list,
	 * triggers a refresh. A new list of equal length with different names is treated as unchanged.
	 */
	public void updateDevices() {
		boolean update = false;
		String[] updated_devices, known_devices;
		SpectrumMVC[] spec;

		updated_devices = updateDeviceState();
		known_devices = md_mvc.md_model.getKnownDevices();

		if (known_devices == null && updated_devices == null) {
			return;
		}

		if (known_devices == null && updated_devices != null) {
			System.out
					.println("!!!!!!!!!!!!!!!!!!!!!!! A New Device where previously there was none");
			update = true;
		} else if (updated_devices == null && known_devices != null) {
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!! No Devices");
			update = true;
		} else if (updated_devices.length != known_devices.length) {
			System.out
					.println("!!!!!!!!!!!!!!!!!!!!!!! Updated for new devices != known_devices");
			update = true;
		}

		// The panel and model take the new list first, so getKnownDeviceCount below gives the new
		// count when each window decides whether to show its selector.
		if (update == true) {
			md_mvc.md_gui.selection_panel
					.updateDeviceSelection(updated_devices);
			md_mvc.md_model.updateKnownDevices(updated_devices);

			spec = md_mvc.md_model.getSpectrumDevices();
			System.out.println("Spec Length = " + spec.length);
			int devices = md_mvc.md_model.getKnownDeviceCount();

			for (SpectrumMVC s : spec) {
				if (s != null) {
					if (devices > 1) {
						s.gui.device_panel.setVisible(true);
					} else {
						s.gui.device_panel.setVisible(false);
					}

					s.gui.device_panel.updateDeviceSelection(updated_devices);
					s.gui.menu.loadDeviceSubMenu();
				}
			}
		}
	}

}
