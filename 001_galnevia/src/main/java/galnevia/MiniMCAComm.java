package galnevia;

import minimcainterface.MiniMCAInterface;

/**
 * GenericComm implementation for the miniMCA. Every operation delegates to MiniMCAInterface.
 */
public class MiniMCAComm extends GenericComm
{
	MiniMCAInterface mini_comm = new MiniMCAInterface();

	public MiniMCAComm()
	{
		device_name = null;
	}

	public String[] getLocalDevices()
	{
		String[] dev = mini_comm.getAllMiniMCA();
		// A null list and a one-entry list holding null both mean no device, and both are returned
		// as null.
		if(dev==null || (dev.length==1 && dev[0]==null))
			return null;
		return dev;
	}
	
	//---open the miniMCA device with the given name
	public boolean openComm(String name)
	{
		System.out.println("Open Mini Comm:  "+name);
		String[] device = mini_comm.getAllMiniMCA();
		if(device==null)
			return false;
		for(int i=0;i<device.length;i++)
		{
			// The name must match a currently listed device. A null name throws
			// NullPointerException here.
			if(name.equals(device[i]))
			{
				// device_name is recorded before the open, so it stays set even when openMCA
				// returns false.
				device_name = name;
				System.out.println("Returning the Opening Attempt");
				return mini_comm.openMCA(device[i]);
			}
		}
		System.out.println("Returning False");
		return false;
	}

	//---close the device
	public void closeComm()
	{
		mini_comm.closeMCA();
	}
	
	//---send a string command to the device
	public boolean issueCommand(String command)
	{
		return mini_comm.issueCommand(command);
	}
	
	//---send a string command and wait for a response
	public String issueQuery(String command)
	{
		return mini_comm.issueQuery(command);
	}

	public long[] readChannels(int starting_channel, int ending_channel)
	{
		return mini_comm.readChannels2(starting_channel, ending_channel);
	}

	//---get the device name
	public String getDeviceName()
	{
		return device_name;
	}

	public String getUsageDescription()
	{
		return getDeviceName()+" "+mini_comm.getProcessID();
	}

	public boolean isCommOpen()
	{
		// Always true, whatever openComm returned.
		return true;
	}

	public int getDeviceID()
	{
		return -1;
	}
}
