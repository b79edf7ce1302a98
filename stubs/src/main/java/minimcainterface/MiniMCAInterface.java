/*
 * Stand-in for minimcainterface.MiniMCAInterface, the driver interface of the miniMCA.
 * That device is switched off (galnevia.Main.allow_minimca is false): this stand-in
 * reports no device and opens nothing.
 */
package minimcainterface;

public class MiniMCAInterface
{
	public String[] getAllMiniMCA()
	{
		return null;
	}

	public boolean openMCA(String name)
	{
		return false;
	}

	public void closeMCA()
	{
	}

	public boolean issueCommand(String command)
	{
		return false;
	}

	public String issueQuery(String command)
	{
		return null;
	}

	public long[] readChannels2(int type, int count)
	{
		return null;
	}

	public int getProcessID()
	{
		return -1;
	}
}
