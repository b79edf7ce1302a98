/*
 * Stand-in for ucs20interface.Main, the driver interface of the UCS-20: it drives the simulated analyser of
 * the native library UCS30InterfaceJNI (stubs/src/main/c, ucs20_jni.c over simulator.c). Which devices are
 * attached comes from the system property ucs.sim.devices (see README.md).
 */
package ucs20interface;

public class Main
{
	public static class Device
	{
		int serial_number;

		Device(int serial_number)
		{
			this.serial_number = serial_number;
		}

		public int getSerialNumber()
		{
			return serial_number;
		}
	}

	static
	{
		System.loadLibrary("UCS30InterfaceJNI");
	}

	Device open_device = null;
	int handle = 0;

	// the attached UCS-20s as "UCS20 <serial>", { null } for none
	public String[] findUCS20()
	{
		String devices = listUCS20s();
		return devices.isEmpty() ? new String[] { null } : devices.split(":");
	}

	public String[] getAllUCS20s()
	{
		return findUCS20();
	}

	public boolean openUCS20Dev(String name)
	{
		closeUCS20Dev();
		handle = openUCS20(name);
		if(handle > 0)
			open_device = new Device(Integer.parseInt(name.substring(name.indexOf(' ') + 1)));
		return handle > 0;
	}

	public void closeUCS20Dev()
	{
		if(handle > 0)
			closeUCS20(handle);
		handle = 0;
		open_device = null;
	}

	// true when the device answers with the command's first letter
	public boolean issueCommand(String cmd)
	{
		byte[] reply = command(cmd);
		return reply != null && reply.length > 0 && reply[0] == cmd.charAt(0);
	}

	// the reply "CODE value\n"; a 4-letter query without "?" is asked as one
	public String issueQuery(String cmd)
	{
		byte[] reply = command(cmd.length() == 4 ? cmd + "?" : cmd);
		return reply == null || reply.length == 0 ? null : new String(reply);
	}

	// counts and ROI numbers of the channels start..end, two entries a channel
	public long[] readChannels2(int start, int end)
	{
		byte[] reply = command("RDCH " + start + "," + end);
		if(reply == null || end < start)
			return null;
		long[] channels = new long[(end - start + 1) * 2];
		for(int i = 0; i + 3 < reply.length; i += 4)
		{
			channels[i / 2] = (reply[i] & 0xFF) | (reply[i + 1] & 0xFF) << 8 | (reply[i + 2] & 0xFF) << 16;
			channels[i / 2 + 1] = reply[i + 3] & 0xFF;
		}
		return channels;
	}

	public int getProcessID()
	{
		return getPID();
	}

	public Device getOpenDevice()
	{
		return open_device;
	}

	private byte[] command(String cmd)
	{
		return handle > 0 ? transact(handle, cmd) : null;
	}

	private static native String listUCS20s();

	private static native int openUCS20(String name);

	private static native void closeUCS20(int handle);

	private static native byte[] transact(int handle, String cmd);

	private static native int getPID();
}
