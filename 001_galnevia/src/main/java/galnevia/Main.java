package galnevia;

/**
 * Entry point. The static flags switch optional features and device families on or off. The window
 * counters are shared by all open windows.
 */
public class Main
{
	static boolean dev_mode                      = false,          //development mode flag
	               allow_UCS30                   = true ,          //indicates if UCS30 module are allowed
	               allow_UCS20                   = true,           //indicates if UCS20 modules are allowed
	               allow_PCI                     = false,          //indicates if PCI bus modules are allowed
	               allow_radon                   = false,          //indicates is the Version 2 Radon analysis extensions are allowed
	               allow_minimca                 = false,          //indicates is the miniMCA is allowed
	               allow_isotope_subtraction     = false,          //allows the menu for subtracting isotope signatures
	               allow_temperature_stabilization = false;        //allows the temperature stabilized option menu and power settings
	static int active_window_count               = 0,              //the number of windows open
	           total_windows_opened              = 0;              //indicates the total number since the start of the program
	static final String version                  = " - version 1.1.07 USB",   //version text for the application title
	                    release_date             = "June 26th, 2012";         //day of the last update
	SpectrumMVC open_devices[];                    //array of open device MVC windows
//-------------------------------------------------------------------------------------------------------------------
/*
constructor : Main
	input   : none
	output  : none
	action  : creates a single MVC window with an empty data model on Mac, otherwise a multi device window
*/
	public Main()
	{
		// On Mac a single empty spectrum window opens. On other systems a multi-device window
		// opens instead.
		if(System.getProperty("os.name").startsWith("Mac"))
		{
			new SpectrumMVC(true,true,null,null);             //new empty MVC with no data file
		}
		else
		{
			new MultiDeviceMVC();
		}
	}
	public Main(String spu_file)
	{
		// The window is created first, and the file is then opened into it with NEW_SPECTRUM_MVC.
		SpectrumMVC spectrum_mvc = new SpectrumMVC(null);
	    spectrum_mvc.actions.openSpectrum(ActionControl.NEW_SPECTRUM_MVC,spu_file);
	}
//-------------------------------------------------------------------------------------------------------------------
/*
main :
	input   : command line arguments, the first may be a spectrum file to open
	output  : none
	action  : opens the given spectrum file or starts with an empty data model
*/
	public static void main(String[] args)
	{
		// Every argument is printed, but only the first is opened. The .spu check only prints the
		// name, so a file with any other extension is still passed to Main(String).
		if(args.length>0)
		{
			for(String arg: args)
			{
				System.out.println(arg);
			}
			if(args[0].endsWith(".spu"))
				System.out.println(args[0]);
			new Main(args[0]);
		}
		else
			new Main();
	}
}
