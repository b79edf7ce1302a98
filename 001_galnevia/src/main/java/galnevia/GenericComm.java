package galnevia;

/**
 * Base for the card communication drivers; a subclass implements every abstract method below.
 */
public abstract class GenericComm {

    /**
     * This field and the method openComm share a name; Java keeps field and method names apart.
     */
    boolean openComm;
    String device_name;

    // --------------------- Functions that must be implemented by the subclass ---------------------------------

    /**
        Takes as an argument the name of the driver file/port that you want to open
        Returns true if everything works fine, or false if there is some error opening the driver
    */
    public abstract boolean openComm (String device_name);

    /**
        close all communication drivers and files
    */
    public abstract void closeComm();

    /**
        Takes in the String representation of the command name from the ICSPCICommands class.
        It should look up the command and then send it to the card
        Return 'true' if everything works fine.
    */
    public abstract boolean issueCommand (String command);

    /**
        Works like 'issueCommand', but now must return a String.
    */
    public abstract String issueQuery (String query);

    /**
        Takes as its two arguments an integer offset from the start of memory to read from,
        and an integer number of channels.
        Returns a long array with the specified range of data
    */
    public abstract long[] readChannels (int start_channel, int number_of_channels);

    /**
        Returns String representation of the driver name
    */
    public abstract String getDeviceName();

    /**
        Returns a String that explains how to use the driver
    */
    public abstract String getUsageDescription();

    /**
        Return the status of the communication driver
    */
    public abstract boolean isCommOpen();

    /**
        Returns the ID of the detected device.
    */
    public abstract int getDeviceID();

    /**
        Returns an array of words that represent the device available on the system
    */
    public abstract String[] getLocalDevices();

    // --------------------- Implemented Functions ---------------------------------------------

    /**
        Sets the device name
    */
    public void setDeviceName (String name) {
	// Only stores the name; nothing is opened. getDeviceName is left to the subclass.
	device_name = name;
    }

}
