/*
 * Stand-in for pciinterface.Main, the driver interface of the PCI bus MCA boards.
 * Those boards are switched off (galnevia.Main.allow_PCI is false): this stand-in
 * reports no device and opens nothing.
 */
package pciinterface;

public class Main
{
	public Main(boolean verbose)
	{
	}

	public String[] getPCIDevices()
	{
		return null;
	}

	public boolean openPCI(String info)
	{
		return false;
	}

	public void closePCI()
	{
	}

	public String sendPCICommand(String command, String value)
	{
		return "";
	}

	public String queryPCI(String command)
	{
		return null;
	}

	public String readChannels(int starting, int ending)
	{
		return "";
	}

	public int getProcessID()
	{
		return -1;
	}
}
