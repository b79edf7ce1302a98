/*
 * Polls for device changes every 500 ms until endWatch is called, and runs the garbage collector
 * on every eleventh pass. Interrupts during the sleep are ignored.
 */
package galnevia;

public class MultiDeviceMonitorThread extends Thread {
	MultiDeviceMVC md_mvc;
	volatile boolean end_watch = false;

	public MultiDeviceMonitorThread(MultiDeviceMVC mvc) {
		md_mvc = mvc;
		end_watch = false;
	}

	@Override
	public void run() {
		int gc_counter = 0;
		do {
			try {
				sleep(500);
			} catch (Exception e) {
			}

			gc_counter++;
			if (gc_counter > 10) {
				gc_counter = 0;
				System.gc();
			}

			md_mvc.md_actions.updateDevices();

		} while (end_watch == false);
	}
	
	public void endWatch() {
		end_watch = true;
	}
}
