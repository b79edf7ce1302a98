package tortaria;

/**
 *
 * Relies on the UCS30InterfaceJNI native library
 *
 */
public class Main {

    UCS30DeviceInfo[] all_devices = null;   // Current "set" of devices
    UCS30DeviceInfo open_device = null;     // The open device "handle"

    static {
	// Loading the library when the class initialises lets every native method below link; without
	// it the first native call throws UnsatisfiedLinkError.
	System.loadLibrary("UCS30InterfaceJNI");
    }

    
    /**
     * **************************************************************************
     * findUCS30 Lists the devices reported by the native library as
     * "path;serial" entries.
     *
     * @return List of all devices "that are available"
     */
    public synchronized String[] findUCS30() {
	String[] human_readable = null;
	String devices = findUCS30s();

	// The native list holds ":"-separated "path;serial" entries, and each call replaces
	// all_devices with a fresh array.
	String split[] = devices.split(":");
	all_devices = new UCS30DeviceInfo[split.length];
	human_readable = new String[split.length];

	for (int i = 0; i < split.length; i++) {
	    String device_info[] = split[i].split(";");
	    // A malformed entry stops the scan, so it and every later slot stay null in both returned
	    // arrays.
	    if (device_info.length != 2) {
		break;
	    }

	    // A serial that is not numeric throws NumberFormatException out of this method.
	    all_devices[i] = new UCS30DeviceInfo(device_info[0], new Integer(device_info[1]));
	    human_readable[i] = new String("UCS30 " + device_info[1]);
	}
	return human_readable;
    }

    /**
     * 
     * @return List of all available/accessible UCS-30 devices.
     */
    public synchronized String[] getAllUCS30s() {
	String[] human_readable = null;
	String s = updateUCS30List();
	String devices[] = s.split(":");
	
	if (all_devices == null) {
	    // First time this is called
	    all_devices = new UCS30DeviceInfo[devices.length];
	    human_readable = new String[devices.length];
	    // An empty native list splits to one empty string, so the loop is skipped and one-element
	    // arrays holding null are returned.
	    for(int i=0; i<devices.length && devices!=null && devices[0].length()!=0; i++) {
		int sn = getNewUCS30SN(devices[i]);
		all_devices[i] = new UCS30DeviceInfo(devices[i], sn);
		human_readable[i] = new String("UCS30 " + sn);
	    }
	}
	else {
	    // Already done at least once
	    UCS30DeviceInfo[] previous_devices = all_devices;
	    all_devices = new UCS30DeviceInfo[devices.length];
            human_readable = new String[devices.length];

	    for(int i=0; i<devices.length && devices!=null && devices[0].length()!=0; i++) {
		// Reusing the known entry keeps the handle and serial already stored in it, and the
		// library is asked only about new paths.
		UCS30DeviceInfo u = isKnown(devices[i], previous_devices);
		if (u == null) {
		    // New device - ask the library for its serial number
		    int sn = getNewUCS30SN(devices[i]);
		    all_devices[i] = new UCS30DeviceInfo(devices[i], sn);
		}
		else
		    all_devices[i] = u;
		human_readable[i] = new String("UCS30 " + all_devices[i].getSerialNumber());
	    }
	}

	return human_readable;
    }

    /**
     * **************************************************************************
     * isKnown Used to determine if a given device is already accounted for
     *
     * @param device_path Path of the device to look for
     * @param devices List of devices
     * @return the existing device, or null if it is not known
     */
    protected UCS30DeviceInfo isKnown(String device_path, UCS30DeviceInfo[] devices) {
	try {
	    // Find all but the \\?\ at start of the device path
	    // This is used because \\?\ may change to a C device path and back again
	    device_path = device_path.substring(4);
	    String dp[] = device_path.split("#");

	    for (UCS30DeviceInfo u: devices) {
		String path = u.getPath().substring(4);
		String cp[] = path.split("#");

		// Let's compare the path parts until something doesnt match
		if (cp.length == dp.length && cp[1].matches(dp[1]) && cp[2].matches(dp[2]))
		    return u;
	    }
	}
	catch (Exception e) {
	    return null;
	}

	return null;
    }

    /**
     * **************************************************************************
     * openMCA Setup a "method" to get access/handle to the specified device
     *
     * @param device Device name as returned by the listing, e.g. "UCS30 <serial>"
     * @return True when open succeeds
     */
    public boolean openMCA(String device) {
	int sn = 0;

	if (all_devices == null) {
	    // Did not run through findUCS30 first - Dont know what to open
	    return false;
	}

	// Get/Validate Serial Number
        int space_index = device.indexOf(" ");
        sn = new Integer(device.substring(space_index + 1));

	for (int i = 0; i < all_devices.length; i++) {
	    // Find the device per given serial number
	    if (all_devices[i] != null && sn == all_devices[i].getSerialNumber()) {
		closeMCA();	// a device still open here is closed first, so its handle is not lost
		open_device = all_devices[i];
		int handle = openUCS30(open_device.getPath());
		// Only a positive handle counts as open. On failure the previously open device stays
		// closed and nothing is open.
		if (handle > 0) {
		    // Successfully opened so remember the handle
		    open_device.setHandle(handle);
		    return true;
		}
		else {
		    // Clear the entry and return false
		    open_device = null;
		    return false;
		}
	    }
	}
	
	// Didn't find it
	return false;
    }

    /**
     * **************************************************************************
     * closeMCA Close a previously opened MCA - All done with it
     *
     */
    public void closeMCA() {
	if (open_device != null) {
	    System.out.println("Closing handle " + open_device.getHandle());
	    closeUCS30(open_device.getHandle());
	    open_device = null;
	}
    }

    /**
     * **************************************************************************
     * issueQuery Issue a command that should result in data returned. The
     * command /must/ end in a question
     *
     * @param cmd Command string
     * @return String data returned from the MCA
     */
    public String issueQuery(String cmd) {
	String ret_string = null;
	String query_ret = null;

	if (open_device == null) {
	    // Didn't open a device - Fail
	    return null;
	}

	// A 5-character command must end in "?". A 4-character one gets "?" appended, and other
	// lengths are sent unchanged.
	if ((cmd.length() == 5 && (!cmd.endsWith("?")))) {
	    // Not Valid
	    return null;
	}

	if (cmd.length() == 4) {
	    // Can append "?" to commands
	    cmd = cmd + "?";
	}

	int handle = open_device.getHandle();
	if (writeMCA(handle, cmd)) {
	    ret_string = readMCA(handle, 64);
	}

	if (ret_string == null) {
	    // Write or read failed
	    return null;
	}
	query_ret = new String(ret_string);

	// Cleanup - Release the memory now
	ret_string = null;

	return query_ret;
    }

    /**
     * **************************************************************************
     * issueCommand Issue a command as "a question" - simple read-back verify
     * that a command >might< have worked.
     *
     * @param cmd Command string
     * @return Did the MCA understand the command
     */
    public boolean issueCommand(String cmd) {
	if (open_device == null) {
	    // Fail - never opened
	    return false;
	}

	if (cmd.length() < 4) {
	    // Fail - Not a valid command - too short
	    return false;
	}

	int handle = open_device.getHandle();
	if (writeMCA(handle, cmd)) {
	    String s = readMCA(handle, 1);
	    // The command counts as understood only if the one-unit reply starts with the command's
	    // first character.
	    if (s != null && s.startsWith(cmd.substring(0, 1))) {
		return true;
	    }
	}

	// Everything above failed so return fail
	return false;
    }

    /**
     * **************************************************************************
     * readChannels Read data for the given "channel range" inclusive of all
     * channel data
     *
     * @param starting_channel From what channel
     * @param ending_channel To what channel
     * @return List of all channel data
     */
    public long[] readChannels(int starting_channel, int ending_channel) {
	long channels[] = null;
	// Range is inclusive, so channels 0 to 1023 give 1024 channels and a 2048-entry result.
	int channel_count = ending_channel - starting_channel + 1;
	int channel_index = 0;

	if (open_device == null) {
	    // ### Didn't open first
	    return null;
	}

	if (starting_channel < 0) {
	    // Starting must be >= 0
	    return null;
	}

	if (ending_channel < 0) {
	    // Ending must be >= 0
	    return null;
	}

	if (channel_count <= 0) {
	    // 0 (or lesser) count not allowed
	    return null;
	}

	// The array is filled in before the write, so a failed write returns all zeros, not null.
	String cmd = "RDCH " + starting_channel + "," + ending_channel;

	// Allocate for *all* channels requested
	channels = new long[channel_count * 2];

	int handle = open_device.getHandle();
	if (writeMCA(handle, cmd)) {
	    byte[] read_return;
	    do {
		int size;
		// Each channel takes 4 bytes and each read covers at most 16 channels (64 bytes). With 20
		// channels the reads are 64 then 16 bytes.
		if (channel_count < 16) {
		    // 4 Bytes per Channel
		    size = channel_count * 4;
		}
		else
		    size = 64;

		// Read chunk of bytes as described by expected size 
		read_return = readMCA_Channels(handle, size);

		// ### In case of a short read from the MCA
		if (read_return.length != size) {
		    System.out.println("Error:  Return length not long enough");
		    read_return = null;
		    return null;
		}

		// For all readable
		for (int i = 0; i < size; i += 4) {
		    // Decode chunk 0, 1, 2 into 1 value
		    long channel_value = decodeChannelData(read_return[i + 2], read_return[i + 1], read_return[i]);

		    // Add it to the return lists
		    channels[channel_index] = channel_value;
		    // The fourth byte of each channel is stored as the second entry, from 0 to 255.
		    channels[channel_index + 1] = unsignedByteToInt(read_return[i + 3]);

		    // Two entries per channel - ready for next data chunk 0, 1, 2
		    channel_index += 2;
		}

		// "dealt with" or "skipped" this many this "round"
		channel_count -= 16;
	    } while (channel_count > 0);

	    // Cleanup - Release the memory now
	    read_return = null;
	}

	return channels;
    }

    /**
     * **************************************************************************
     * readChannels2 *Experimental* The idea here is when you know you have
     * enough channels you only need to call readMCA_All_Channels() one time and
     * get everything
     *
     * @param starting_channel From what channel
     * @param ending_channel To what channel
     * @return List of all channel data
     */
    public long[] readChannels2(int starting_channel, int ending_channel) {
	long channels[] = null;
	int channel_count = ending_channel - starting_channel + 1;
	int channel_index = 0;

	if (open_device == null) {
	    // ### Didn't open first
	    return null;
	}

	if (starting_channel < 0) {
	    // Starting must be >= 0
	    return null;
	}

	if (ending_channel < 0) {
	    // Ending must be >= 0
	    return null;
	}

	if (channel_count <= 0) {
	    // 0 (or lesser) count not allowed
	    return null;
	}

	String cmd = "RDCH " + starting_channel + "," + ending_channel;

	// Allocate for *all* channels requested
	channels = new long[channel_count * 2];

	int handle = open_device.getHandle();
	if (writeMCA(handle, cmd)) {
	    // A single read covers the whole range, 4 bytes per channel, so 1024 channels ask for 4096
	    // bytes.
	    int size = channel_count * 4;
	    byte[] read_return = readMCA_All_Channels(handle, size);

	    // ### In case of a short read from the MCA
	    if (read_return == null || read_return.length != size) {
		System.out.println("Error:  Return length not long enough");
		return null;
	    }

	    // For each chunk received
	    for (int i = 0; i < size; i += 4) {
		long channel_value = decodeChannelData(read_return[i + 2], read_return[i + 1], read_return[i]);
		channels[channel_index] = channel_value;
		channels[channel_index + 1] = unsignedByteToInt(read_return[i + 3]);
		channel_index += 2;
	    }
	}

	return channels;
    }

    /**
     * **************************************************************************
     * decodeChannelData Combine 3 unsigned bytes into a 24-bit value
     *
     * @param h_byte High byte
     * @param m_byte Middle byte
     * @param l_byte Low byte
     * @return Combined value as a long
     */
    protected long decodeChannelData(Byte h_byte, Byte m_byte, Byte l_byte) {
	// The result always lies between 0 and 16777215.
	long value = 0;

	// In Java, bytes are signed so we need to "cast" unsigned values
	value += unsignedByteToInt(l_byte);

	// Masked byte shifted into the middle position
	value += (unsignedByteToInt(m_byte) << 8);

	// Masked byte shifted into the high position
	value += (unsignedByteToInt(h_byte) << 16);

	return value;
    }

    /**
     * **************************************************************************
     * unsignedByteToInt Convert java's "sometimes" signed byte to unsigned
     * representation
     *
     * @param b Byte to cast
     * @return Unsigned int representation of the given byte
     */
    protected int unsignedByteToInt(byte b) {
	// Masking keeps the low 8 bits, so byte -1 becomes 255.
	return b & 0xFF;
    }


    /**
     * **************************************************************************
     * isConnected Is the open device still connected? Asks the native library
     * using the device handle and serial number
     *
     * @return true if it is still connected
     */
    public boolean isConnected() {
	if (open_device == null) {
	    // Never opened or already closed
	    return false;
	}
	int handle = open_device.getHandle();
	int serial = open_device.getSerialNumber();
	// The library is given both the handle and the serial so it can check the device behind that
	// handle.
	return isMCAConnected(handle, serial);
    }

    /**
     * **************************************************************************
     * getProcessID Simply return's the process id for this instance
     *
     * @return Process ID for this instance run time
     */
    public int getProcessID() {
	return getPID();
    }

    /**
     * **************************************************************************
     * isProcessActive Is the given process still running?
     *
     * @param pid Process ID to check
     * @return true if the process is active
     */
    public static boolean isProcessActive(int pid) {
	return isPIDActive(pid);
    }

    public static void main(String args[]) {
	// Constructing Main only initialises the class, which loads the library; no device is touched.
	new Main();
    }

    private synchronized native String findUCS30s();

    private native int openUCS30(String path);

    private native void closeUCS30(int handle);

    private native boolean writeMCA(int handle, String cmd);

    private native String readMCA(int handle, int count);

    private native byte[] readMCA_Channels(int handle, int size);

    private native byte[] readMCA_All_Channels(int handle, int size);

    private native boolean isMCAConnected(int handle, int serial);

    private native int getPID();

    private static native boolean isPIDActive(int pid);

    private native static String updateUCS30List();

    private native static int getNewUCS30SN(String device_path);
}
