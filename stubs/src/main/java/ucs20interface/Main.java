/*
 * Stand-in for ucs20interface.Main, the driver interface of the UCS-20 (placeholder, no device).
 */
package ucs20interface;

public class Main
{
	public static class Device
	{
		int serial_number;
		public int getSerialNumber() { return serial_number; }
	}

	Device open_device = null;

	public String[] findUCS20() { return new String[] { null }; }
	public String[] getAllUCS20s() { return new String[] { null }; }
	public boolean openUCS20Dev(String name) { return false; }
	public void closeUCS20Dev() { open_device = null; }
	public boolean issueCommand(String cmd) { return false; }
	public String issueQuery(String cmd) { return null; }
	public long[] readChannels2(int start, int end) { return null; }
	public int getProcessID() { return -1; }
	public Device getOpenDevice() { return open_device; }
}
