package galnevia;

public class UCS20Comm extends GenericComm {
	
	ucs20interface.Main ucs20_comm;	// instantiate an UCS20 object
	
	public UCS20Comm() {

		ucs20_comm = new ucs20interface.Main();
		device_name = null;
	}
	
	// return a list with all the available UCS20 devices, or NULL if none
	@Override
	public synchronized String[] getLocalDevices() {
		String dev[] = ucs20_comm.findUCS20();
		if ( dev.length == 1 && dev[0] == null ) return null;
		return dev;
	}
	
	// get all the devices 
	public synchronized String[] updateDevices() {
		String dev[] = ucs20_comm.getAllUCS20s();
		if ( dev.length == 1 && (dev[0] == null || dev[0].isEmpty()))
			{
				return null;
			}
		return dev;
	}
	
	// open the communication port 
	@Override
	public boolean openComm( String dev_name ) {
		String device[] = ucs20_comm.findUCS20();
		if ( device == null ) {
			return false;
		}
		for ( int i=0; i < device.length; i++ ) {
			if ( dev_name.equals(device[i])) {
				device_name = dev_name;
				return ucs20_comm.openUCS20Dev(device[i]);
			}
		}
		return false;
	}
	
	// close the communication port
	@Override
	public void closeComm() {
		ucs20_comm.closeUCS20Dev();
	}
	
	// issue a command and return true if successful
	@Override
	public synchronized boolean issueCommand( String command ) {
		return ucs20_comm.issueCommand(command);
	}
	
	// issue a query and return the response if successful
	@Override
	public synchronized String issueQuery( String command ) {
		return ucs20_comm.issueQuery(command);
	}
	
	// get range of channels starting_channel - ending_channel
	@Override
	public synchronized long[] readChannels( int starting_channel, int ending_channel ) {
		return ucs20_comm.readChannels2(starting_channel, ending_channel);
	}
	
	@Override
	public String getDeviceName() {
		return device_name;
	}
	
	// check to see if the device is still connected
	@Override
	public synchronized boolean isCommOpen() {
		String resp;
		try {
			resp = issueQuery("CVGN").substring(5);
			resp = resp.trim();
			Integer c = new Integer(resp);
			if ( c.intValue() >= 0 ) {
				return true;
			}
		} catch( Exception e ) {
			// kick off a second CVGN commands
			System.out.println("USC20Comm::IsCommOpen - " + e.getMessage());
			try {
				System.out.println("Second Chance!");
				resp = issueQuery("CVGN").substring(5);
				resp = resp.trim();
				Integer c = new Integer(resp);
				if ( c.intValue() >= 0 ) {
					return true;
				}
			} catch( Exception e2 ) {
				System.out.println("\tUSC20Comm::IsCommOpen - " + e2.getMessage());
				return false;
			}
		}
		System.out.println("UCS20::isCommOpen - returning false");
		return false;
	}
	
	// return the id of the device just to adhere to interface
	@Override
	public int getDeviceID() {return -1;}
	
	// return a string with descriptive information about the device name and process ID
	@Override
	public String getUsageDescription() {
		return getDeviceName() + " " + ucs20_comm.getProcessID();
	}

	// return true if the process ID is in use, false if not
	public static boolean isPIDInUse(int pid) {
		return tortaria.Main.isProcessActive(pid);
	}
}
