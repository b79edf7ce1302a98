package galnevia;

/**
 * This class adds onto the abstract GenericComm class.
 * It is a simplification of the actual communication
 * interface, designed to interact easily with a PCI board.
 * 
 * @see GenericComm
 */
public class PCIComm extends GenericComm {
    /**
     * All device calls go through this object. The synchronized methods keep calls from several
     * threads from overlapping.
     */
    pciinterface.Main pci_comm;

    /** the serial number as a number */
    int serial_number = -1;

    /** the serial number as given in the open string */
    String explicit_serial_number;

    /**
     * the constructor.
     */
    public PCIComm() {
        System.out.println("new PCIComm");
        device_name = null;
        pci_comm = new pciinterface.Main(true);
    }

    /** 
     * Opens the PCI device. The info string holds the device name
     * and the serial number, separated by a space.
     */
    public boolean openComm(String info) {
        // info must hold a name, a space and an integer serial number; otherwise the split or the
        // parse below throws.
        if (pci_comm.openPCI(info)) {
            String[] split = info.split(" ");
            device_name = split[0];
            explicit_serial_number = split[1];
            serial_number = (new Integer(split[1])).intValue();
            return true;
        } else {
            return false;
        }
    }

    /**
     * closes the PCI communication
     */
    public synchronized void closeComm() {
        pci_comm.closePCI();
    }

    /** 	
     * Used to send a command with no output
     * @param command the command, in all of its PCI/PLX glory
     */
    public synchronized boolean issueCommand(String command) {
        if (pci_comm == null)
            return false;

        // Success is signalled only by one exact response string, and any other reply returns
        // false.
        String response = pci_comm.sendPCICommand(command, null);
        /* a pseudo boolean */
        if (response.equals("test"))
            return true;
        else {
            System.out.println("PCIComm::issueCommand - Returning False");
            return false;
        }
    }

    /** 	
     * Used to send a command with a value and no output
     * @param command the command, in all of its PCI/PLX glory
     */
    public synchronized boolean issueCommand(String command, String value) {
        if (pci_comm == null)
            return false;

        String response = pci_comm.sendPCICommand(command, value);
        /* a pseudo boolean */
        if (response.equals("test"))
            return true;
        else {
            System.out.println("PCIComm::issueCommand - Returning False");
            return false;
        }
    }

    /** 	
     * Used to send a command with an output
     * @param command the command, in all of its PCI/PLX glory
     */
    public synchronized String issueQuery(String command) {
        return pci_comm.queryPCI(command);
    }

    /** 
     * read targeted array of channels. 
     * The response is a ':'-separated list of ','-separated pairs,
     * each pair giving two channel values.
     * 
     * @param starting the starting channel we want data from
     * @param ending the ending channel we are acquiring from
     * 
     * @return an array of longs full of spectral data
     */
    public synchronized long[] readChannels(int starting, int ending) {
        long[] data;
        String raw = pci_comm.readChannels(starting, ending);
        String[] channels = raw.split(":");
        String[] split;

        // Each pair yields two values, e.g. "5,7:9,11" gives {5, 7, 9, 11}. A missing or
        // non-numeric value throws.
        data = new long[channels.length * 2];
        for (int i = 0; i < channels.length; i++) {
            split = channels[i].split(",");
            data[i * 2] = (new Long(split[0])).longValue();
            data[(i * 2) + 1] = (new Long(split[1])).longValue();
        }

        return data;
    }

    /**
     * returns the name of the opened device
     */
    public String getDeviceName() {
        return device_name;
    }

    /** 	
     * Always reports the communication as open
     * @return true
     */
    public boolean isCommOpen() {
        return true;
    }

    /** 
     * No device ID is available; always returns -1
     */
    public int getDeviceID() {
        System.out.println("Get Device ID");
        return -1;
    }

    /** 
     * Returns the PCI device names, or null if there are none
     */
    public synchronized String[] getLocalDevices() {
        String[] devices = pci_comm.getPCIDevices();
        // A one-element array holding null is treated the same as having no devices.
        if (devices == null || (devices.length == 1 && devices[0] == null)) {
            return null;
        }

        return devices;
    }

    /** device name, serial number and process id */
    public String getUsageDescription() {
        // Before openComm succeeds, the name and serial number print as "null".
        return getDeviceName() + " " + explicit_serial_number + " " + pci_comm.getProcessID();
    }
}
