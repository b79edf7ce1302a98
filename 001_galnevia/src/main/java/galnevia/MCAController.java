/*
 * Turns acquisition-control operations into short text commands for the device the model currently
 * holds, choosing per-device wording, scaling and fallbacks from the code in device_type. Setters
 * send a mnemonic with its arguments through issueCommand and mostly return its boolean. Getters
 * send the mnemonic with a question mark through issueQuery, cut the reply with strip and parse
 * it, falling back to a fixed value such as 0, -1, 0.0, 0.01 or 1000. setDeviceType must come
 * first, with a code matching the model's device object, because NO_DEVICE and unknown codes skip
 * every device branch.
 */
package galnevia;

/**
 * Methods marked synchronized hold this controller's lock for their whole command-and-reply
 * exchange, so two of them cannot interleave on the device. The unmarked ones take no lock of
 * their own: the passes, polarity setters, shaping, ROI width and amplitude, temperature and
 * stabilization methods. Where those call inRam or strip, only those inner calls lock.
 */
public class MCAController
{
	/**
	 * Every device call goes through spectrum_mvc.model.device, read again on each call. Swapping
	 * the model's device therefore takes effect on the next call without touching this controller.
	 * Only the constructor sets this field.
	 */
	SpectrumMVC spectrum_mvc;
	
	/**
	 * Codes compared against device_type in every method. NO_DEVICE, or any int not listed here,
	 * matches no branch, so methods return their default without sending anything to the device.
	 */
	static final int NO_DEVICE = -1;
	static final int PCI_CARD = 0;
	static final int CW100_CARD = 1;
	static final int UCS30 = 2;
	static final int UCS20 = 3;
	static final int MINIMCA = 4;
	
	/**
	 * The selected device code. It starts as NO_DEVICE and changes only through setDeviceType.
	 */
	int device_type;
	
	/**
	 * Debug switch: when true, most methods echo their name, the command text or the raw reply to
	 * standard output.
	 */
	boolean print = false;
	/**
	 * Raised by setROI; this class never reads or lowers it.
	 */
	boolean skip_read = false;
	
	/**
	 * Stores the owner of the model and starts with no device selected, so any call made before
	 * setDeviceType falls through to the defaults.
	 */
	public MCAController(SpectrumMVC mvc) 
	{
		spectrum_mvc = mvc;
		device_type = NO_DEVICE;
	}
	
	/**
	 * There is no range check: a code outside the constants is stored and then behaves like
	 * NO_DEVICE. The device object itself is not changed here. It must already sit in
	 * spectrum_mvc.model.device and agree with the code, since the PCI_CARD and CW100_CARD
	 * branches of loadOpCode and jumpToRam cast it to PCIComm.
	 */
	public void setDeviceType(int i)
	{
		device_type = i;
	}
	
	public int getDeviceType()
	{
		return device_type;
	}
	
	/**
	 * Every known type takes the same closeComm call. NO_DEVICE or an unknown code leaves the link
	 * as it is.
	 */
	public synchronized void closeDevice()
	{
		if(device_type == PCI_CARD)
		{
			spectrum_mvc.model.device.closeComm();
        }
        else if(device_type == CW100_CARD)
        {
        	spectrum_mvc.model.device.closeComm();
        }
        else if(device_type == UCS30)
        {
        	spectrum_mvc.model.device.closeComm();
        }
        else if(device_type == UCS20)
        {
        	spectrum_mvc.model.device.closeComm();
        }
        else if(device_type == MINIMCA)
        {
        	spectrum_mvc.model.device.closeComm();
        }
	}
	
	/**
	 * For any known type this returns the device's own isCommOpen answer. With no type selected it
	 * answers false without looking at the device, even if a link is in fact open.
	 */
	public synchronized boolean isConnected()
	{
		if(device_type == PCI_CARD)
        {
			return spectrum_mvc.model.device.isCommOpen();
        }
        else if(device_type == CW100_CARD)
        {
        	return spectrum_mvc.model.device.isCommOpen();
        }
        else if(device_type == UCS30)
        {
        	return spectrum_mvc.model.device.isCommOpen();
        }
        else if(device_type == UCS20)
        {
        	return spectrum_mvc.model.device.isCommOpen();
        }
        else if(device_type == MINIMCA)
        {
        	return spectrum_mvc.model.device.isCommOpen();
        }
		return false;
	}
	
	// Procedures for controlling the MCA:
	
	public synchronized boolean loadOpCode(String hex, String address,
                                           String size)
	{
		// Loads a block of hex text at an address. The two card types send the header "LDOC
		// size,address" and the hex as two separate PCIComm issueCommand calls. The other types
		// send one string holding the header line, a newline, then the hex; UCS20 uses LDFW where
		// the others use LDOC. The result is true only when every send for the chosen type
		// reported success; NO_DEVICE returns false.
		boolean ret_bool = false;
		
		if(print)
			System.out.println("Load Op Code");
		
		if(device_type == PCI_CARD)
        {
			// The cast needs the current device object to be a PCIComm. Any other GenericComm here
			// throws ClassCastException, which this method does not catch.
			PCIComm p = (PCIComm) spectrum_mvc.model.device;
            String command = new String("LDOC " + size + "," + address + "\n");
            
            if(print)
            {
            	System.out.print("LDOC " + size + "," + address + "\n");
            	System.out.println("hex = \t" + hex);
            }
            
            ret_bool = p.issueCommand("LDOC ", size + "," + address + "\n");
            
            // The hex call sits to the left of &&, so it is sent even when the header failed.
            // Swapping the operands would skip the hex after a failed header, because && stops
            // early.
            ret_bool = p.issueCommand(hex, "") && ret_bool;
        }
        else if(device_type == CW100_CARD)
        {
        	PCIComm p = (PCIComm) spectrum_mvc.model.device;
            String command = new String("LDOC " + size + "," + address + "\n");
            
            if(print)
            {
            	System.out.print("LDOC " + size + "," + address + "\n");
            	System.out.println("hex = \t" + hex);
            }
            
            ret_bool = p.issueCommand("LDOC ", size + "," + address + "\n");
            
            ret_bool = p.issueCommand(hex, "") && ret_bool;
        }
        else if(device_type == UCS30)
        {
        	// Header and payload travel in one issueCommand string. For example, size 16 and
        	// address 200 give "LDOC 16,200", a newline, then the hex text.
        	String command = new String("LDOC " + size + "," + address + "\n"
                    + hex);
        	ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	// Same framing as UCS30, but with the LDFW mnemonic.
        	String command = new String("LDFW " + size + "," + address + "\n"
                    + hex);
        	ret_bool =spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("LDOC " + size + "," + address + "\n"
                    + hex);
        	ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
			
		return ret_bool;
	}
	
	/**
	 * Sends JRAM. The card types use the two-argument PCIComm form with an empty second part; the
	 * other three use the single-string form and return its acknowledgement.
	 */
	public synchronized boolean jumpToRam()
	{
		boolean ret_bool = false;
		
		if(print)
			System.out.println("Jump to Ram");
		
		if(device_type == PCI_CARD)
        {
			if(print)
				System.out.println("Jump to RAM for ICSPCI");
            String command = new String("JRAM");
            PCIComm p = (PCIComm) spectrum_mvc.model.device;
            p.issueCommand("JRAM", "");
        }
        else if(device_type == CW100_CARD)
        {
        	if(print)
        		System.out.println("Jump to RAM for CW 100");
            String command = new String("JRAM");
            PCIComm p = (PCIComm) spectrum_mvc.model.device;
            p.issueCommand("JRAM", "");
        }
        else if(device_type == UCS30)
        {
        	String command = new String("JRAM");
        	ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command = new String("JRAM");
        	ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("JRAM");
        	ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
			
		return ret_bool;
	}
	
	/**
	 * Sends IRAM? and returns the parsed number. getTemperature and the stabilization methods
	 * treat a nonzero answer as the condition for talking to a UCS20 at all. A missing or
	 * non-integer reply, or NO_DEVICE, gives 0.
	 */
	public synchronized int inRam()
	{
		String command = null;
		String s = null;
		
		if(print)
			System.out.println("In Ram?");
		
		if(device_type == PCI_CARD)
        {
			command = new String("IRAM?");
			GenericComm g = spectrum_mvc.model.device;
			
			if(g == null)
				System.out.println("Comm = null");
			
			s = g.issueQuery(command);
			if(print)
				System.out.println("inRam = '" + s + "'");
			s = strip(s);
        }
        else if(device_type == CW100_CARD)
        {
        	command = new String("IRAM?");
			GenericComm g = spectrum_mvc.model.device;
			
			if(g == null)
				System.out.println("Comm = null");
			
			s = g.issueQuery(command);
			if(print)
				System.out.println("inRam = '" + s + "'");
			s = strip(s);
        }
        else if(device_type == UCS30)
        {
        	command = new String("IRAM?");
        	if(command != null)
				s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS20)
        {
        	command = new String("IRAM?");
			if(command != null)
				s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == MINIMCA)
        {
        	command = new String("IRAM?");
			if(command != null)
				s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
	
		// strip yields null for a missing or too-short reply, and new Integer(null) throws. This
		// catch therefore covers both a failed exchange and a non-numeric answer.
		try
		{
			Integer i = new Integer(s);
			return i.intValue();
		}
		catch(Exception e)
		{
			if(print)
				System.out.println("In Ram Exception!");
			return 0;
		}
	}
	
	/**
	 * Returns the stripped PARM? reply as raw text, without parsing. UCS20 and NO_DEVICE send
	 * nothing and return null, and so does any reply strip cannot cut.
	 */
	public synchronized String getParm()
	{
		String ret_string = null;
		
		if(print)
			System.out.println("Get Parm");
		
		if(device_type == PCI_CARD)
        {
            String command = new String("PARM?");
            if(command != null)
				ret_string = strip(spectrum_mvc.model.device.issueQuery(command));
            if(print)
	            System.out.println(ret_string);
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("PARM?");
			if(command != null)
				ret_string = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS30)
        {
        	String command = new String("PARM?");
			if(command != null)
				ret_string = strip(spectrum_mvc.model.device.issueQuery(command));
			if(print)
	            System.out.println(ret_string);
        }
        else if(device_type == UCS20)
        {
        	
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("PARM?");
			if(command != null)
				ret_string = strip(spectrum_mvc.model.device.issueQuery(command));
        }
		return ret_string;
	}
	
	/**
	 * Reads the raw DETV? count and scales it into caller units: times 1.25 for PCI_CARD, 1 for
	 * CW100_CARD, 2 for UCS30 and 10 for UCS20. MINIMCA answers 0 without asking. setVoltageValue
	 * divides by the same factors, so the two methods undo each other up to rounding.
	 */
	public synchronized int getVoltageValue()
	{
		String ret_value = null;
		
		double modifier = 1.0;
		
		if(print)
			System.out.println("Get Voltage Value");
		
		if(device_type == PCI_CARD)
        {
			modifier = 1.25;
            String command = new String("DETV?");
            if(command != null)
            {
				ret_value = strip(spectrum_mvc.model.device.issueQuery(command));
				if(print)
		            System.out.println(ret_value);
		    }
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("DETV?");
			if(command != null)
			{
				ret_value = strip(spectrum_mvc.model.device.issueQuery(command));
				if(print)
		            System.out.println(ret_value);
		    }
        }
        else if(device_type == UCS30)
        {
        	String command = new String("DETV?");
        	modifier = 2.0;
			if(command != null)
			{
				ret_value = strip(spectrum_mvc.model.device.issueQuery(command));
				if(print)
		            System.out.println(ret_value);
		    }
        }
        else if(device_type == UCS20)
        {
        	String command = new String("DETV?");
        	modifier = 10.0;
			if(command != null)
				ret_value = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == MINIMCA)
        {
			return 0;
        }
        
        try
        {
        	Integer i = new Integer(ret_value);
        	// Only the PCI factor can produce fractions, so only that branch rounds up. Raw 10
        	// gives 12.5, m is 0.5, the cast gives 12 and the increment gives 13. Raw 8 gives
        	// exactly 10.0, m is 0, and the result stays 10. A zero reading takes the else path
        	// and stays 0.
        	if(device_type == PCI_CARD && i.intValue() != 0)
        	{
        		// Round any fractional result up
        		Double d = i.intValue() * modifier;
        		double m = d % 1.0;
        		i = (int)(i.intValue() * modifier);
        		if(m != 0)
        		{
        			i++;
        		}
        	}
        	else
        	{
        		// The remaining factors are whole numbers, so the cast drops nothing; for example,
        		// raw 7 on UCS20 returns 70.
        		i = (int)(i.intValue() * modifier);
        	}
        	
	        return i.intValue();
	    }
	    catch(Exception e)
	    {
	    	// Also reached for NO_DEVICE, because ret_value is still null there.
	    	return 0;
	    }
	}
	
	/**
	 * Converts caller units back to raw counts with integer truncation. On PCI, 13 becomes 13 /
	 * 1.25 = 10.4, sent as "DETV 10", which getVoltageValue reports as 13 again. On UCS30, 25
	 * becomes 12 and reads back as 24; on UCS20, 75 becomes 7 and reads back as 70. CW100 sends
	 * the value unchanged. MINIMCA reports true without sending anything.
	 */
	public synchronized boolean setVoltageValue(int i)
	{
		String command = null;
		
		if(print)
			System.out.println("Set Voltage Value");
		
		if(device_type == PCI_CARD)
        {
        	// The double division followed by the cast truncates toward zero, so 14 / 1.25 = 11.2
        	// is sent as 11.
        	i = (int)(i / 1.25);
            command = new String("DETV " + Integer.toString(i));
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	command = new String("DETV " + Integer.toString(i));
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	i /= 2;
        	command = new String("DETV " + Integer.toString(i));
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	i /= 10;
        	command = new String("DETV " + Integer.toString(i));
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
			return true;
        }
			
		return false;
	}
	
	/**
	 * Returns the DETF? value without scaling. CW100 and NO_DEVICE never fill ret_value, so they
	 * return 0 through the parse failure; MINIMCA returns 0 directly.
	 */
	public synchronized int getFineVoltageValue()
	{
		String ret_value = null;
		
		if(print)
			System.out.println("Get Fine Voltage Value");
		
		if(device_type == PCI_CARD)
        {
            String command = new String("DETF?");
            if(command != null)
            {
				ret_value = strip(spectrum_mvc.model.device.issueQuery(command));
				if(print)
		            System.out.println(ret_value);
		    }
        }
        else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("DETF?");
			ret_value = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS20)
        {
        	String command = new String("DETF?");
			ret_value = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == MINIMCA)
        {
			return 0;
        }
        
        try
        {
        	Integer i = new Integer(ret_value);
	        return i.intValue();
	    }
	    catch(Exception e)
	    {
	    	return 0;
	    }
	}
	
	/**
	 * Sends "DETF value", unscaled, for PCI, UCS30 and UCS20. CW100 sends nothing, and MINIMCA
	 * returns true without sending.
	 */
	public synchronized boolean setFineVoltageValue(int i)
	{
		String command = null;
		
		if(print)
			System.out.println("Set Voltage Value");
		
		if(device_type == PCI_CARD)
        {
            command = new String("DETF " + Integer.toString(i));
            spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	command = new String("DETF " + Integer.toString(i));
            spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	command = new String("DETF " + Integer.toString(i));
            spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
			return true;
        }
			
		return false;
	}
	
	/**
	 * Maps the flag to "VOLT 1" or "VOLT 0" and returns the device's acknowledgement. MINIMCA
	 * reports success without sending, and NO_DEVICE reports false.
	 */
	public synchronized boolean setVoltage(boolean b)
	{
		if(print)
			System.out.println("Set Voltage");
		
		if(device_type == PCI_CARD)
        {
        	String command;
        	if(b)
        		command = "VOLT 1";
        	else
        		command = "VOLT 0";
        		
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	String command;
        	if(b)
        		command = "VOLT 1";
        	else
        		command = "VOLT 0";
        		
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	String command;
        	if(b)
        		command = "VOLT 1";
        	else
        		command = "VOLT 0";
        		
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command;
        	if(b)
        		command = "VOLT 1";
        	else
        		command = "VOLT 0";
        		
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
			return true;
        }
	
		return false;
	}
	
	/**
	 * True only for a VOLT? reply that parses to exactly 1. A reply of 0, any other number, an
	 * unreadable reply, MINIMCA and NO_DEVICE all give false.
	 */
	public synchronized boolean isVoltageOn()
	{
		String s = null;
	
		if(print)
			System.out.println("Is Voltage On");
		
		if(device_type == PCI_CARD)
		{
			s = spectrum_mvc.model.device.issueQuery("VOLT?");
			if(print)
				System.out.println("Voltage Return:  '" + s + "'");
			s = strip(s);
			if(print)
				System.out.println("Voltage Return:  '" + s + "'");
		}
		else if(device_type == CW100_CARD)
		{
			s = strip(spectrum_mvc.model.device.issueQuery("VOLT?"));
		}
		else if(device_type == UCS30)
		{
			s = strip(spectrum_mvc.model.device.issueQuery("VOLT?"));
			if(print)
				System.out.println(s);
		}
		else if(device_type == UCS20)
		{
			s = strip(spectrum_mvc.model.device.issueQuery("VOLT?"));
			if(print)
				System.out.println(s);
		}
		else
		{
			return false;
		}
		
		// Reached only by the four queried types; a null s from strip throws inside this try and
		// becomes false.
		try
		{
			Integer i = new Integer(s);
			if(i.intValue() == 1)
				return true;
		}
		catch(Exception e)
		{
			return false;
		}
			
		return false;
	}
	
	/**
	 * Every known type gets the same four commands in order: ERAS, then ELLT 0, ELRT 0 and EINT 0.
	 * Each acknowledgement is ignored, so a failed step does not stop the later ones, and the
	 * caller learns nothing about success. NO_DEVICE sends nothing.
	 */
	public synchronized void eraseData()
    {
    	String command = null;
    	
    	if(print)
			System.out.println("Erase Data");
    	
    	if(device_type == PCI_CARD)
        {
        	if(print)
				System.out.println("Erase!");
        	command = new String("ERAS");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("ELLT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("ELRT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("EINT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	if(print)
				System.out.println("Erase!");
        	command = new String("ERAS");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("ELLT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("ELRT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("EINT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	if(print)
				System.out.println("Erase!");
        	command = new String("ERAS");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("ELLT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("ELRT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("EINT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	if(print)
				System.out.println("Erase!");
        	command = new String("ERAS");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("ELLT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("ELRT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("EINT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	if(print)
				System.out.println("Erase!");
        	command = new String("ERAS");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("ELLT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("ELRT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        	command = new String("EINT 0");
        	spectrum_mvc.model.device.issueCommand(command);
        }
    }
	
	/**
	 * Hands the channel range straight to the device for every known type; NO_DEVICE returns null.
	 */
	public synchronized long[] readChannels(int start, int end)
    {
    	long[] channel_data = null;
	
		if(print)
			System.out.println("Read Channels");
    	
    	if(device_type == PCI_CARD)
        {
            channel_data = spectrum_mvc.model.device.readChannels(start, end);
        }
        else if(device_type == CW100_CARD)
        {
        	channel_data = spectrum_mvc.model.device.readChannels(start, end);
        }
        else if(device_type == UCS30)
        {
        	channel_data = spectrum_mvc.model.device.readChannels(start, end);
        }
        else if(device_type == UCS20)
        {
        	channel_data = spectrum_mvc.model.device.readChannels(start, end);
        }
        else if(device_type == MINIMCA)
        {
        	channel_data = spectrum_mvc.model.device.readChannels(start, end);
        }
        
        // Before returning, the entry two places from the end is overwritten with the entry four
        // places from the end. For example, in a 10-entry array index 8 takes the value of index
        // 6. Any non-null result must therefore hold at least four entries.
        if(channel_data != null)
       		channel_data[channel_data.length-2] = channel_data[channel_data.length-4];
		return channel_data;
    }
    
    /**
     * The device reports an index, not a gain, and the reply is looked up in the model's
     * conversion-gain table. UCS20 looks one entry higher (device_adjustment 1), which matches
     * setConversionGain lowering positive values by one for UCS20. NO_DEVICE returns -1 before any
     * lookup.
     */
    public synchronized int getConversionGain()
    {
    	String command = null;
    	String s = null;
    	int device_adjustment = 0;
    	
    	if(print)
			System.out.println("Get Conversion Gain");
    	
    	if(device_type == PCI_CARD)
        {
            command = new String("CVGN?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == CW100_CARD)
        {
        	command = new String("CVGN?");
			s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS30)
        {
        	command = new String("CVGN?");
			s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS20)
        {
        	command = new String("CVGN?");
			s = strip(spectrum_mvc.model.device.issueQuery(command));
			// This offset is added to the parsed index only when the table is read below.
			device_adjustment = 1;
        }
        else if(device_type == MINIMCA)
        {
			command = new String("CVGN?");
			s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else
        {
        	return -1;
        }
        
        try
        {
        	Integer i = new Integer(s);
        	Integer[] conversion_gain = spectrum_mvc.model.getConversionGainArray();
        	
	        // For example, a reply of "2" on UCS30 returns conversion_gain[2], and on UCS20 it
	        // returns conversion_gain[3]. An index at or past the table length gives -1 here. A
	        // negative index, an index that only runs past the end after the UCS20 offset, or an
	        // unparsable reply throws, and the catch turns that into -1.
	        if(i.intValue() < conversion_gain.length)
	        {
	        	i = conversion_gain[i.intValue() + device_adjustment];
	        }
	        else
	        {
	        	i = -1;
	        }
	        if(print)
	        	System.out.println("Returning CVGN of " + i);
	        return i.intValue();
	       }
	       catch(Exception e)
	       {
	       		// Unlike most failure paths in this class, this message prints whatever the print
	       		// flag says.
	       		System.out.println("\tConversion Gain failed!\n\t" + e.getMessage());
	       		return -1;
	       }
    }
    
    /**
     * Sends the value as given for every known type except UCS20, where a positive value is
     * lowered by one first. So 4 becomes "CVGN 3", while 0 stays "CVGN 0". NO_DEVICE returns
     * false.
     */
    public synchronized boolean setConversionGain(int value)
    {
    	// Built with a leading space so each branch only has to put the mnemonic in front. The
    	// UCS20 branch rebuilds it after changing value.
    	String command = (new String(" " + value));
    	
    	if(print)
			System.out.println("Set Conversion Gain");
    	
    	if(device_type == PCI_CARD)
        {
        	command = "CVGN" + command;
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	command = "CVGN" + command;
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	command = "CVGN" + command;
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	// Only positive values are lowered, so a zero is never turned into -1.
        	if(value > 0)
        	{
        		value--;
        		command = (new String(" " + value));
        	}
        	command = "CVGN" + command;
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
			command = "CVGN" + command;
            return spectrum_mvc.model.device.issueCommand(command);
        }
			
		return false;
    }
    
    /**
     * Starts acquisition with "ACQU 1" or stops it with "ACQU 0". Every known type uses the same
     * text and returns the device's acknowledgement; NO_DEVICE returns false.
     */
    public synchronized boolean setAcquireState(boolean b)
    {
    	if(print)
			System.out.println("Set Acquire State");
    	
    	String command;
    	
    	if(b)
    		command = (new String(" 1"));
    	else
    		command = (new String(" 0"));
    	
    	if(device_type == PCI_CARD)
        {
        	command = "ACQU" + command;
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	command = "ACQU" + command;
        	if(print)
        		System.out.println(command);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	command = "ACQU" + command;
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	command = "ACQU" + command;
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	command = "ACQU" + command;
            return spectrum_mvc.model.device.issueCommand(command);
        }
			
		return false;
    }
    
    /**
     * Only a reply that parses to 1 means data is being acquired. Any other number, an unreadable
     * reply or NO_DEVICE gives false.
     */
    public synchronized boolean isAcquiringData()
    {
    	String s = null;
    	
    	if(print)
			System.out.println("Is Acquiring Data");
    	
    	if(device_type == PCI_CARD)
        {
            s = strip(spectrum_mvc.model.device.issueQuery("ACQU?"));
        }
        else if(device_type == CW100_CARD)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("ACQU?"));
        }
        else if(device_type == UCS30)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("ACQU?"));
        }
        else if(device_type == UCS20)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("ACQU?"));
        }
        else if(device_type == MINIMCA)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("ACQU?"));
        }
        else
        {
        	return false;
        }
        
        try
        {
	        Integer i = new Integer(s);
	        if(i.intValue() != 1)
	        	return false;
	        else
	            return true;
		}
		catch(Exception e)
		{
			return false;
		}
    }
   
    /**
     * Returns the elapsed live time from ELLT? as a decimal number. NO_DEVICE and any reply that
     * does not parse give 0.0.
     */
    public synchronized double getLiveTime()
    {
    	String s = null;
    	
    	if(print)
			System.out.println("Get Live Time");
    	
    	if(device_type == PCI_CARD)
        {
            s = strip(spectrum_mvc.model.device.issueQuery("ELLT?"));
        }
        else if(device_type == CW100_CARD)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("ELLT?"));
        }
        else if(device_type == UCS30)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("ELLT?"));
        }
        else if(device_type == UCS20)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("ELLT?"));
        }
        else if(device_type == MINIMCA)
        {
	        s = strip(spectrum_mvc.model.device.issueQuery("ELLT?"));
        }
        else
        {
        	return 0.0;
        }
			
        try
        {
        	// Accepts a decimal comma, so "12,5" becomes "12.5" and parses to 12.5. A null s
        	// throws here and ends in the catch.
        	s = s.replace(",", ".");
        	Double d = new Double(s);
	        return d.doubleValue();
		}
		catch(Exception e)
		{
			return 0.0;
		}
    }
    
    /**
     * Returns the CSGN? value. MINIMCA reports 0 without a query, while NO_DEVICE and failures
     * report -1, so the two cases return different values.
     */
    public synchronized int getCoarseGain()
    {
    	String s = null;
    	
    	if(print)
			System.out.println("Get Coarse Gain");
    	
    	if(device_type == PCI_CARD)
        {
            s = strip(spectrum_mvc.model.device.issueQuery("CSGN?"));
        }
        else if(device_type == CW100_CARD)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("CSGN?"));
        }
        else if(device_type == UCS30)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("CSGN?"));
        }
        else if(device_type == UCS20)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("CSGN?"));
        }
        else if(device_type == MINIMCA)
        {
	        return 0;
        }
        else
        {
        	return -1;
        }
        
        try
        {
        	s = s.replace(",", ".");
        	Integer i = new Integer(s);
	        return i.intValue();
		}
		catch(Exception e)
		{
			return -1;
		}
    }
    
    /**
     * Sends "CSGN value" for the four types that use it. MINIMCA and NO_DEVICE both return false
     * without sending.
     */
    public synchronized boolean setCoarseGain(int i)
    {
    	if(print)
			System.out.println("Set Coarse Gain");
		
		if(device_type == PCI_CARD)
        {
            String command = new String("CSGN " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("CSGN " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	String command = new String("CSGN " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command = new String("CSGN " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        
		return false;
    } 
    
    /**
     * Follows the same conventions as getCoarseGain, but queries FNGN?. MINIMCA gives 0; NO_DEVICE
     * and failures give -1.
     */
    public synchronized int getFineGain()
    {
    	String s = null;
    	
    	if(print)
			System.out.println("Get Fine Gain");
    	
    	if(device_type == PCI_CARD)
        {
            s = strip(spectrum_mvc.model.device.issueQuery("FNGN?"));
        }
        else if(device_type == CW100_CARD)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("FNGN?"));
        }
        else if(device_type == UCS30)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("FNGN?"));
        }
        else if(device_type == UCS20)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("FNGN?"));
        }
        else if(device_type == MINIMCA)
        {
	        return 0;
        }
        else
        {
        	return -1;
        }
        
        try
        {
        	s = s.replace(",", ".");
        	Integer i = new Integer(s);
	        return i.intValue();
		}
		catch(Exception e)
		{
			return -1;
		}
    }
    
    /**
     * Sends "FNGN value" for all types except MINIMCA, which, like NO_DEVICE, returns false.
     */
    public synchronized boolean setFineGain(int i)
    {
    	if(print)
			System.out.println("Set Fine Gain");
		
		if(device_type == PCI_CARD)
        {
            String command = new String("FNGN " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("FNGN " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	String command = new String("FNGN " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command = new String("FNGN " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        
		return false;
    } 
    
    /**
     * The ELRT? counterpart of getLiveTime, with the same comma handling and the same 0.0
     * fallback.
     */
    public synchronized double getRealTime()
	{
		String s = null;
		
		if(print)
			System.out.println("Get Real Time");
		
		if(device_type == PCI_CARD)
        {
            s = strip(spectrum_mvc.model.device.issueQuery("ELRT?"));
        }
        else if(device_type == CW100_CARD)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("ELRT?"));
        }
        else if(device_type == UCS30)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("ELRT?"));
        }
        else if(device_type == UCS20)
        {
        	s = strip(spectrum_mvc.model.device.issueQuery("ELRT?"));
        }
        else if(device_type == MINIMCA)
        {
	        s = strip(spectrum_mvc.model.device.issueQuery("ELRT?"));
        }
        else
        {
        	return 0.0;
        }
			
        try
        {
        	s = s.replace(",", ".");
        	Double d = new Double(s);
	        return d.doubleValue();
		}
		catch(Exception e)
		{
			return 0.0;
		}
	}
	
	/**
	 * Passes the upper level through without clamping, unlike setLLDR. Every known type sends the
	 * same "ULDR value".
	 */
	public synchronized boolean setULDR(int i)
	{
		if(print)
				System.out.println("Set ULDR");
			
		if(device_type == PCI_CARD)
        {
            String command = new String("ULDR " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("ULDR " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	String command = new String("ULDR " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command = new String("ULDR " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("ULDR " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
			
		return false;
	}
	
	/**
	 * Returns -1 when there is no device, no reply or a reply that is not an integer.
	 */
	public synchronized int getULDR()
	{
		String s = null;
		
		if(print)
			System.out.println("Get ULDR");
		
		if(device_type == PCI_CARD)
        {
        	String command = new String("ULDR?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("ULDR?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS30)
        {
        	String command = new String("ULDR?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS20)
        {
        	String command = new String("ULDR?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("ULDR?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
			
		try
		{
			Integer i = new Integer(s);
	        return i.intValue();
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Clamps the value before sending: anything above 767 becomes 767, and anything below 13
	 * becomes 13, except on UCS20, which keeps low values. For example, 900 is sent as "LLDR 767",
	 * 5 on UCS30 as "LLDR 13", and 5 on UCS20 as "LLDR 5". Clamping also runs for NO_DEVICE, which
	 * then returns false.
	 */
	public synchronized boolean setLLDR(int i)
	{
		if(i > 767)
			i = 767;
		else if(i < 13 && device_type != UCS20)
			i = 13;
		
		if(print)
				System.out.println("Set LLDR");
			
		if(device_type == PCI_CARD)
        {
            String command = new String("LLDR " + i);
            if(print)
				System.out.println("Set LLDR:  " + command);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("LLDR " + i);
			if(print)
				System.out.println("Set LLDR:  " + command);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	String command = new String("LLDR " + i);
			if(print)
				System.out.println("Set LLDR:  " + command);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command = new String("LLDR " + i);
			if(!print)
				System.out.println("Set LLDR:  " + command);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("LLDR " + i);
			if(!print)
				System.out.println("Set LLDR:  " + command);
            return spectrum_mvc.model.device.issueCommand(command);
        }
			
		return false;
	}
	
	/**
	 * Returns the level the device holds, which after setLLDR's clamping can differ from the value
	 * the caller passed in. Failures give -1.
	 */
	public synchronized int getLLDR()
	{
		String s = null;
		
		if(print)
			System.out.println("Get LLDR");
		
		if(device_type == PCI_CARD)
        {
        	String command = new String("LLDR?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("LLDR?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS30)
        {
        	String command = new String("LLDR?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS20)
        {
        	String command = new String("LLDR?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("LLDR?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
			
		try
		{
			Integer i = new Integer(s);
	        return i.intValue();
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Returns PSRT? as an integer, or -1 on a failed reply or with no device selected.
	 */
	public synchronized int getPresetRealTime()
	{
		String s = null;
		
		if(print)
			System.out.println("Get Real Time");
		
		if(device_type == PCI_CARD)
        {
        	String command = new String("PSRT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("PSRT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS30)
        {
        	String command = new String("PSRT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS20)
        {
        	String command = new String("PSRT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("PSRT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
			
		try
		{
			Integer i = new Integer(s);
	        return i.intValue();
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Sent unchanged for every known type; NO_DEVICE returns false.
	 */
	public synchronized boolean setPresetRealTime(int i)
	{
		if(print)
			System.out.println("Set Real Time!");
		
		if(device_type == PCI_CARD)
        {
        	String command = new String("PSRT " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("PSRT " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	String command = new String("PSRT " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command = new String("PSRT " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("PSRT " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        
		return false;
	}
	
	/**
	 * Returns PSLT? as an integer, with the same -1 fallback as getPresetRealTime.
	 */
	public synchronized int getPresetLiveTime()
	{
		String s = null;
		
		if(print)
			System.out.println("Get Live Time");
		
		if(device_type == PCI_CARD)
        {
        	String command = new String("PSLT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("PSLT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS30)
        {
        	String command = new String("PSLT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS20)
        {
        	String command = new String("PSLT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("PSLT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
			
		try
		{
			Integer i = new Integer(s);
	        return i.intValue();
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Sent unchanged for every known type; NO_DEVICE returns false.
	 */
	public synchronized boolean setPresetLiveTime(int i)
	{
		if(print)
			System.out.println("Set Live Time!");
		
		if(device_type == PCI_CARD)
        {
        	String command = new String("PSLT " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("PSLT " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	String command = new String("PSLT " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command = new String("PSLT " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("PSLT " + i);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        
		return false;
	}
	
	/**
	 * Joins both arguments as "PINT roi,value"; for example, roi 1 and value 5000 are sent as
	 * "PINT 1,5000".
	 */
	public synchronized boolean setPresetIntegral(int roi, int value)
	{
		if(print)
			System.out.println("Set Integral");
		
		if(device_type == PCI_CARD)
        {
        	String command = new String("PINT " + roi + "," + value);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("PINT " + roi + "," + value);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	String command = new String("PINT " + roi + "," + value);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command = new String("PINT " + roi + "," + value);
            return spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("PINT " + roi + "," + value);
            return spectrum_mvc.model.device.issueCommand(command);
        }
			
		return false;
	}
	
	/**
	 * Sends PINT? without a region argument. The reply must strip to a single integer, otherwise
	 * the result is -1.
	 */
	public synchronized int getPresetIntegral()
	{
		String s = null;
		
		if(print)
			System.out.println("Get Integral");
		
		if(device_type == PCI_CARD)
        {
        	String command = new String("PINT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("PINT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS30)
        {
        	String command = new String("PINT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == UCS20)
        {
        	String command = new String("PINT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
        else if(device_type == MINIMCA)
        {
        	String command = new String("PINT?");
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
			
		try
		{
			Integer i = new Integer(s);
	        return i.intValue();
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Sends "SROI start,end,value"; for example, 100, 200 and 1 become "SROI 100,200,1". PCI,
	 * CW100, UCS30 and UCS20 return the acknowledgement.
	 */
	public synchronized boolean setROI(int start, int end, int value)
	{
		String s = null;
		boolean ret_bool = false;
		
		if(print)
			System.out.println("Set ROI");
		
		if(device_type == PCI_CARD)
        {
        	String command = new String("SROI " + start + "," + end + "," + value);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	String command = new String("SROI " + start + "," + end + "," + value);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS30)
        {
        	String command = new String("SROI " + start + "," + end + "," + value);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
            String command = new String("SROI " + start + "," + end + "," + value);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
			String command = new String("SROI " + start + "," + end + "," + value);
            // MINIMCA sends the same text through issueQuery, and the stripped reply is kept only
            // in the local s.
            s = strip(spectrum_mvc.model.device.issueQuery(command));
        }
		
		// Set on every call, whatever the device type or the outcome of the send.
		skip_read = true;
			
		return ret_bool;
	}   
	
	/**
	 * Returns the parsed MODE? value for PCI, UCS30 and UCS20, or -1 if the reply does not parse.
	 * CW100 and MINIMCA return 0 without asking.
	 */
	public synchronized int getAcquisitionMode()
	{
		int type = 0;
		String s = null;
		
		if(print)
			System.out.println("Set ROI");
		
		if(device_type == PCI_CARD)
		{
			String command = new String("MODE?");
			s = strip(spectrum_mvc.model.device.issueQuery(command));
			
			try
			{
				if(print)
					System.out.println(s);
				type = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				type = -1;
			}
		}
		else if(device_type == CW100_CARD)
        {
        		
        }
	    else if(device_type == UCS30)
        {
        	String command = new String("MODE?");
        	s = strip(spectrum_mvc.model.device.issueQuery(command));
			
			try
			{
				if(print)
					System.out.println(s);
				type = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				type = -1;
			}
        }
        else if(device_type == UCS20)
        {
            String command = new String("MODE?");
        	s = strip(spectrum_mvc.model.device.issueQuery(command));
			
			try
			{
				if(print)
					System.out.println(s);
				type = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				type = -1;
			}
        }
        else if(device_type == MINIMCA)
        {
        	
        }
        else
        {
			// NO_DEVICE prints this notice whatever print says, and then also returns 0.
			System.out.println("No Device Connected");
		}
		return type;	
	}
	
	/**
	 * Sends "MODE value" for PCI, UCS30 and UCS20. CW100, MINIMCA and NO_DEVICE return false
	 * without sending.
	 */
	public synchronized boolean setAcquisitionMode(int mode)
	{
		String s = null;
		boolean ret_bool = false;
		
		if(print)
			System.out.println("Set Mode");
		
		if(device_type == PCI_CARD)
		{
			if(print)
				System.out.println("Set Mode");
			String command = new String("MODE " + mode);
			
			ret_bool = spectrum_mvc.model.device.issueCommand(command);
		}
		else if(device_type == CW100_CARD)
        {
        		
        }
	    else if(device_type == UCS30)
        {
        	if(print)
				System.out.println("Set Mode");
        	String command = new String("MODE " + mode);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
            if(print)
				System.out.println("Set Mode");
        	String command = new String("MODE " + mode);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	
        }
			
		return ret_bool;		
	}
	
	/**
	 * Sends "DWLL value" for PCI, UCS30 and UCS20. The other cases return false without sending.
	 */
	public synchronized boolean setDwellTime(int i)
	{
		String s = null;
		boolean ret_bool = false;
		
		if(device_type == PCI_CARD)
		{
			if(print)
				System.out.println("Set Dwell Time: DWLL " + i);
			String command = new String("DWLL " + i);
			
			ret_bool = spectrum_mvc.model.device.issueCommand(command);
		}
		else if(device_type == CW100_CARD)
        {
        		
        }
	    else if(device_type == UCS30)
        {
        	if(print)
				System.out.println("Set Dwell Time");
        	String command = new String("DWLL " + i);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
            if(print)
				System.out.println("Set Dwell Time");
        	String command = new String("DWLL " + i);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	
        }
			
		return ret_bool;		
	}
	
	/**
	 * Queries DWLL? for the same three types and returns -1 when the reply does not parse. The
	 * types that are not asked return 0.
	 */
	public synchronized int getDwellTime()
	{
		int dwell = 0;
		String s = null;
		
		if(print)
			System.out.println("Set Mode");
		
		if(device_type == PCI_CARD)
		{
			if(print)
				System.out.println("Set Mode");
			String command = new String("DWLL?");
			
			s = spectrum_mvc.model.device.issueQuery(command);
			
			if(print)
				System.out.println(s);
			s = strip(s);
			
			try
			{
				dwell = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				dwell = -1;
			}
		}
		else if(device_type == CW100_CARD)
        {
        		
        }
	    else if(device_type == UCS30)
        {
        	if(print)
				System.out.println("Set Mode");
        	String command = new String("DWLL?");
        	s = spectrum_mvc.model.device.issueQuery(command);
        	
        	if(print)
				System.out.println(s);
			s = strip(s);
			
			try
			{
				dwell = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				dwell = -1;
			}
        }
        else if(device_type == UCS20)
        {
            if(print)
				System.out.println("Set Mode");
        	String command = new String("DWLL?");
        	s = spectrum_mvc.model.device.issueQuery(command);
        	
        	if(print)
				System.out.println(s);
			s = strip(s);
			
			try
			{
				dwell = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				dwell = -1;
			}
        }
        else if(device_type == MINIMCA)
        {
        	
        }
			
		return dwell;
	}
	
	/**
	 * The value 1000 stands for "no reading". It is returned when
	 * Main.allow_temperature_stabilization is off, when the type has no GTMP? branch, when a UCS20
	 * reports zero from inRam, and when the reply does not parse.
	 */
	public int getTemperature()
	{
		int temp = 1000;
				
		// Checked before any device access, so with the flag off even a connected device is not
		// queried.
		if(!Main.allow_temperature_stabilization)
			return temp;
			
		String s = null;
		
		if(print)
			System.out.println("MCA get Temp!");
		
		if(device_type == PCI_CARD)
        {
            String command = new String("GTMP?");
            s = spectrum_mvc.model.device.issueQuery(command);
            if(print)
				System.out.println(s);
			s = strip(s);
			
			try
			{
				temp = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				temp = 1000;
			}
        }
        else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("GTMP?");
            s = spectrum_mvc.model.device.issueQuery(command);
			s = strip(s);
			
			try
			{
				temp = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				System.out.println("Get Temperature Failed:  " + e.getMessage());
				temp = 1000;
			}
        }
        else if(device_type == UCS20)
        {
        	// Each UCS20 call costs an extra IRAM? round trip, and GTMP? is sent only when that
        	// answer is nonzero.
        	if(inRam() != 0)
        	{
	        	String command = new String("GTMP?");
		        s = spectrum_mvc.model.device.issueQuery(command);
				s = strip(s);
				
				try
				{
					temp = new Integer(s).intValue();
				}
				catch(Exception e)
				{
					System.out.println("Get Temperature Failed:  " + e.getMessage());
					temp = 1000;
				}
			}
        }
        else if(device_type == MINIMCA)
        {
        	
        }
        
        return temp;
	}
	
	/**
	 * Sends "PPAS value" for PCI, UCS30 and UCS20; the other cases return false.
	 */
	public boolean setPresetPasses(int passes)
	{
		if(print)
			System.out.println("Set Preset Passes");
		
		boolean ret_bool = false;
		
		if(device_type == PCI_CARD)
        {
        	String command = new String("PPAS " + passes);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("PPAS " + passes);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command = new String("PPAS " + passes);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	
        }
		
		return ret_bool;
	}
	
	/**
	 * Unlike most getters here, a failed parse gives 0 rather than -1, so zero passes and a failed
	 * read return the same value. CW100, MINIMCA and NO_DEVICE also give 0.
	 */
	public int getPresetPasses()
	{
		int pass = 0;
		String s = null;
		
		if(device_type == PCI_CARD)
		{
			String command = new String("PPAS?");
			s = spectrum_mvc.model.device.issueQuery(command);
			if(print)
				System.out.println(s);
			s = strip(s);
			
			try
			{
				pass = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				pass = 0;
			}
		}
		else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("PPAS?");
			s = spectrum_mvc.model.device.issueQuery(command);
			if(print)
				System.out.println(s);
			s = strip(s);
			
			try
			{
				pass = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				pass = 0;
			}
        }
        else if(device_type == UCS20)
        {
        	String command = new String("PPAS?");
			s = spectrum_mvc.model.device.issueQuery(command);
			if(print)
				System.out.println(s);
			s = strip(s);
			
			try
			{
				pass = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				pass = 0;
			}
        }
        else if(device_type == MINIMCA)
        {
        	
        }
		
		return pass;
	}
	
	/**
	 * Sends "EPAS value" unchanged for PCI, UCS30 and UCS20; the other cases return false.
	 */
	public boolean setElapsedPasses(int passes)
	{
		boolean ret_bool = false;
		
		if(device_type == PCI_CARD)
		{
			String command = new String("EPAS " + passes);
			ret_bool = spectrum_mvc.model.device.issueCommand(command);
		}
		else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("EPAS " + passes);
			ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	String command = new String("EPAS " + passes);
			ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == MINIMCA)
        {
        	
        }
        

		
		return ret_bool;
	}
	
	/**
	 * Uses the same 0 fallback as getPresetPasses, for both unsupported types and unreadable
	 * replies.
	 */
	public int getElapsedPasses()
	{
		int pass = 0;
		
		String s = null;
		
		if(device_type == PCI_CARD)
		{
			String command = new String("EPAS?");
			s = spectrum_mvc.model.device.issueQuery(command);
			if(print)
				System.out.println(s);
			s = strip(s);
			
			try
			{
				pass = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				pass = 0;
			}
		}
		else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("EPAS?");
			s = spectrum_mvc.model.device.issueQuery(command);
			if(print)
					System.out.println(s);
			s = strip(s);
			
			try
			{
				pass = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				pass = 0;
			}
        }
        else if(device_type == UCS20)
        {
        	String command = new String("EPAS?");
			s = spectrum_mvc.model.device.issueQuery(command);
			if(print)
					System.out.println(s);
			s = strip(s);
			
			try
			{
				pass = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				pass = 0;
			}
        }
        else if(device_type == MINIMCA)
        {
        	
        }
		
		return pass;
	}
	
	/**
	 * Only UCS30 is asked, with VPOL?. PCI, CW100 and MINIMCA report a fixed 1. UCS20, NO_DEVICE
	 * and an unparsable UCS30 reply give -1.
	 */
	public synchronized int getVoltagePolarity()
	{
		int pol = -1;
		
		String s = null;
		
		if(device_type == PCI_CARD)
        {
            return 1;
        }
        else if(device_type == CW100_CARD)
        {
        	return 1;
        }
        else if(device_type == UCS30)
        {
        	String command = new String("VPOL?");
            s = spectrum_mvc.model.device.issueQuery(command);
            s = strip(s);
			
			try
			{
				pol = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				pol = -1;
			}
        }
        else if(device_type == UCS20)
        {
        	
        }
        else if(device_type == MINIMCA)
        {
        		return 1;
        }
		
		return pol;
	}
	
	/**
	 * Rejects any value other than 0 or 1 before the type is checked. After that, only UCS30 sends
	 * "VPOL pol"; every other type returns false.
	 */
	public boolean setVoltagePolarity(int pol)
	{
		if(pol < 0 || pol > 1)
			return false;
		
		boolean ret_bool = false;
		
		if(device_type == PCI_CARD)
        {
        	
        }
        else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("VPOL " + pol);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	
        }
        else if(device_type == MINIMCA)
        {
        		
        }
		
		return ret_bool;
	}
	
	/**
	 * Follows the same pattern as getVoltagePolarity, but with IPOL?: fixed 1 for the cards and
	 * MINIMCA, a query for UCS30 only, and -1 otherwise.
	 */
	public synchronized int getInputVoltagePolarity()
	{
		int pol = -1;
		
		String s = null;
		
		if(device_type == PCI_CARD)
        {
            return 1;
        }
        else if(device_type == CW100_CARD)
        {
        	return 1;
        }
        else if(device_type == UCS30)
        {
        	String command = new String("IPOL?");
            s = spectrum_mvc.model.device.issueQuery(command);
            s = strip(s);
			
			try
			{
				pol = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				pol = -1;
			}
        }
        else if(device_type == UCS20)
        {
        	
        }
        else if(device_type == MINIMCA)
        {
        		return 1;
        }
		
		return pol;
	}
	
	/**
	 * Accepts only 0 or 1, and only UCS30 then sends "IPOL pol".
	 */
	public boolean setInputVoltagePolarity(int pol)
	{		
		if(pol < 0 || pol > 1)
			return false;
		
		boolean ret_bool = false;
		
		if(device_type == PCI_CARD)
        {
        	
        }
        else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("IPOL " + pol);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	
        }
        else if(device_type == MINIMCA)
        {
        		
        }

		return ret_bool;
	}
	
	/**
	 * Sends "SHAP value" only for UCS30; every other type returns false.
	 */
	public boolean setPeakTimeShaping(int i)
	{
		boolean ret_bool = false;
		
		if(device_type == PCI_CARD)
		{
			
		}
		else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("SHAP " + i);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	
        }
        else if(device_type == MINIMCA)
        {
        		
        }
		
		return ret_bool;
	}
	
	/**
	 * The cards report 0 without asking, and UCS30 parses its SHAP? reply. UCS20, MINIMCA,
	 * NO_DEVICE and a UCS30 parse failure give -1.
	 */
	public int getPeakTimeShaping()
	{
		int pts = -1;
		String s = null;
		
		if(device_type == PCI_CARD)
		{
			return 0;
		}
		else if(device_type == CW100_CARD)
        {
        	return 0;
        }
        else if(device_type == UCS30)
        {
        	String command = new String("SHAP?");
			s = spectrum_mvc.model.device.issueQuery(command);
			s = strip(s);
			
			try
			{
				pts = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				pts = -1;
			}
        }
        else if(device_type == UCS20)
        {
        	
        }
        else if(device_type == MINIMCA)
        {
        	
        }
        
		return pts;
	}
	
	/**
	 * Sends "ROIW value" only for UCS30; every other type returns false.
	 */
	public boolean setROIWidth(int i)
	{
		boolean ret_bool = false;
		
		if(device_type == PCI_CARD)
		{
			
		}
		else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("ROIW " + i);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	
        }
        else if(device_type == MINIMCA)
        {
        		
        }
		
		return ret_bool;
	}
	
	/**
	 * Every known type except UCS30 reports a fixed 80. UCS30 parses its ROIW? reply, with -1 on
	 * failure, and NO_DEVICE also gives -1.
	 */
	public int getROIWidth()
	{
		int roi_width = -1;
		String s = null;
		
		if(device_type == PCI_CARD)
		{
			return 80;
		}
		else if(device_type == CW100_CARD)
        {
        	return 80;
        }
        else if(device_type == UCS30)
        {
        	String command = new String("ROIW?");
			s = spectrum_mvc.model.device.issueQuery(command);
			s = strip(s);
			
			try
			{
				roi_width = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				roi_width = -1;
			}
        }
        else if(device_type == UCS20)
        {
        	return 80;
        }
        else if(device_type == MINIMCA)
        {
        	return 80;
        }
        
		return roi_width;
	}
	
	/**
	 * Sends "ROIA value" only for UCS30; every other type returns false.
	 */
	public boolean setROIAMP(int i)
	{
		boolean ret_bool = false;
		
		if(device_type == PCI_CARD)
		{
			
		}
		else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("ROIA " + i);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	
        }
        else if(device_type == MINIMCA)
        {
        		
        }
		
		return ret_bool;
	}
	
	/**
	 * Follows the same split as getROIWidth: a fixed 80 for the other known types, ROIA? for
	 * UCS30, and -1 for NO_DEVICE or a failed parse.
	 */
	public int getROIAmp()
	{
		int roi_amp = -1;
		String s = null;
		
		if(device_type == PCI_CARD)
		{
			return 80;
		}
		else if(device_type == CW100_CARD)
        {
        	return 80;
        }
        else if(device_type == UCS30)
        {
        	String command = new String("ROIA?");
			s = spectrum_mvc.model.device.issueQuery(command);
			s = strip(s);
			
			try
			{
				roi_amp = new Integer(s).intValue();
			}
			catch(Exception e)
			{
				roi_amp = -1;
			}
        }
        else if(device_type == UCS20)
        {
        	return 80;
        }
        else if(device_type == MINIMCA)
        {
        	return 80;
        }
        
		return roi_amp;
	}
	
	/**
	 * Any nonzero STAB? reply counts as set. UCS20 is asked only after a nonzero inRam(). Parse
	 * failures are swallowed and fall through to false, as do the cards, MINIMCA and NO_DEVICE.
	 */
	public boolean isTemperatureStabilizationSet()
	{
		String s = null;
		
		if(device_type == PCI_CARD)
		{
			return false;
		}
		else if(device_type == CW100_CARD)
        {
        	return false;
        }
        else if(device_type == UCS30)
        {
        	String command = new String("STAB?");
			s = spectrum_mvc.model.device.issueQuery(command);
			s = strip(s);
			
			try
			{
				Integer i = new Integer(s);
				if(i.intValue() != 0)
				{
					return true;
				}
			}
			catch(Exception e)
			{
				
			}
			
        }
        else if(device_type == UCS20)
        {
        	if(inRam() != 0)
        	{
	        	String command = new String("STAB?");
				s = spectrum_mvc.model.device.issueQuery(command);
				s = strip(s);
				
				try
				{
					Integer i = new Integer(s);
					if(i.intValue() != 0)
					{
						return true;
					}
				}
				catch(Exception e)
				{
					
				}
			}
        }
        else if(device_type == MINIMCA)
        {
        	
        }
		
		return false;
	}
	
	/**
	 * Sends "STAB 1" or "STAB 0" for UCS30, and for UCS20 only when inRam() is nonzero. The other
	 * cases return false without sending.
	 */
	public boolean setStabilizationMode(boolean b)
	{
		boolean ret_bool = false;
		int i;
		
		if(b)
			i = 1;
		else
			i = 0;
		
		if(device_type == PCI_CARD)
		{
			
		}
		else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("STAB " + i);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	if(inRam() != 0)
        	{
	        	String command = new String("STAB " + i);
	            ret_bool = spectrum_mvc.model.device.issueCommand(command);
	        }
        }
        else if(device_type == MINIMCA)
        {
        		
        }
		
		return ret_bool;
	}
	
	/**
	 * The device holds the factor in hundredths, so a reply of 25 returns 0.25. The fallback 0.01
	 * covers the cards, MINIMCA, NO_DEVICE, a zero inRam on UCS20, and any parse failure.
	 */
	public double getStabilizationFactor()
	{
		String s = null;
		
		if(device_type == PCI_CARD)
			return 0.01;
		else if(device_type == CW100_CARD)
        {
        	return 0.01;
        }
        else if(device_type == UCS30)
        {
        	String command = new String("SFAC?");
			s = spectrum_mvc.model.device.issueQuery(command);
			s = strip(s);
			
			try
			{
				if(print)
					System.out.println("Get Stabilization Factor: " + s);
				// Dividing by 100.0 undoes the scaling in setStabilizationFactor, so 0.25 sent as
				// 25 reads back as 0.25.
				Double d = (new Double(s)) / 100.0;
				return d.doubleValue();
			}
			catch(Exception e)
			{
				return 0.01;
			}
        }
        else if(device_type == UCS20)
        {
        	if(inRam() != 0)
        	{
	        	String command = new String("SFAC?");
				s = spectrum_mvc.model.device.issueQuery(command);
				s = strip(s);
				
				try
				{
					if(print)
						System.out.println("Get Stabilization Factor: " + s);
					Double d = (new Double(s)) / 100.0;
					return d.doubleValue();
				}
				catch(Exception e)
				{
					
				}
			}
        }
        else if(device_type == MINIMCA)
        {
        	
        }
        
		return 0.01;
	}
	
	/**
	 * Drops the sign, then truncates the value to whole hundredths, which must fall between 1 and
	 * 255. For example, 0.25 and -0.25 both send "SFAC 25", 0.009 gives 0 and is refused, and 2.56
	 * gives 256 and is refused. Only UCS30, and UCS20 after a nonzero inRam(), actually send.
	 */
	public boolean setStabilizationFactor(double d)
	{
		boolean ret_bool = false;
		
		d = Math.abs(d);
		
		// The range check below runs before the device type is looked at, so an out-of-range
		// factor is refused even for NO_DEVICE.
		int i = (int)(d * 100);
		
		if(i < 1 || i > 255)
		{
			if(!print)
				System.out.println("Invalid Factor = " + i);
			return false;
		}
		else
		{
			if(print)
				System.out.println("Set Stabilization Factor: " + i);
		}
		
		if(device_type == PCI_CARD)
		{
			
		}
		else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("SFAC " + i);
        	if(print)
        		System.out.println(command);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	if(inRam() != 0)
        	{
	        	String command = new String("SFAC " + i);
	            if(print)
        			System.out.println(command);
	            ret_bool = spectrum_mvc.model.device.issueCommand(command);
	        }
        }
        else if(device_type == MINIMCA)
        {
        	
        }
        
		return ret_bool;
	}
	
	/**
	 * The reply is a code from 0 to 255 in tenths, and codes above 127 are read as negative by
	 * subtracting 255. So 15 gives 1.5, and 240 gives -15, which is -1.5. The result is a boxed
	 * Double. It is 0.0 for unsupported types, a zero inRam on UCS20, or a failure, which also
	 * prints "Failed!".
	 */
	public Double getStabilizationCoefficient()
	{
		String s = null;
		
		if(device_type == PCI_CARD)
		{
			
		}
		else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("SCOE?");
			s = spectrum_mvc.model.device.issueQuery(command);
			s = strip(s);
			
			try
			{
				if(print)
					System.out.println(s);
				Integer i = new Integer(s);
				// This is the inverse of the +255 shift in setStabilizationCoefficient, so values
				// written there come back with their sign.
				if(i.intValue() > 127)
					i = i.intValue() - 255;
				Double d = i.intValue() / 10.0;
				return d.doubleValue();
			}
			catch(Exception e)
			{
				System.out.println("Failed!");
			}
        }
        else if(device_type == UCS20)
        {
        	if(inRam() != 0)
        	{
	        	String command = new String("SCOE?");
				s = spectrum_mvc.model.device.issueQuery(command);
				s = strip(s);
				
				try
				{
					if(print)
						System.out.println(s);
					Integer i = new Integer(s);
					if(i.intValue() > 127)
						i = i.intValue() - 255;
					Double d = i.intValue() / 10.0;
					return d.doubleValue();
				}
				catch(Exception e)
				{
					System.out.println("Failed!");
				}
			}
        }
        else if(device_type == MINIMCA)
        {
        	
        }
        
		return 0.0;
	}
	
	/**
	 * Scales the value to tenths, truncating toward zero, and shifts negatives up by 255. So 1.5
	 * is sent as 15, and -1.5 becomes -15 and then 240, which the getter turns back into -1.5.
	 * Results outside 0 to 255 are refused: 26.0 gives 260, and -26.0 gives -260 + 255 = -5.
	 */
	public boolean setStabilizationCoefficient(double d)
	{
		boolean ret_bool = false;
		
		int i = (int)(d * 10);
		
		// Runs before the range test, so only negatives no lower than -255 tenths can pass after
		// the shift.
		if(i < 0)
			i += 255;
		
		if(i < 0 || i > 255)
		{
			if(print)
				System.out.println("Invalid Coefficient = " + i);
			return ret_bool;
		}
		else
		{
			if(print)
				System.out.println("Set Stabilization Coefficient: " + i);
		}
		
		if(device_type == PCI_CARD)
		{
			
		}
		else if(device_type == CW100_CARD)
        {
        	
        }
        else if(device_type == UCS30)
        {
        	String command = new String("SCOE " + i);
            ret_bool = spectrum_mvc.model.device.issueCommand(command);
        }
        else if(device_type == UCS20)
        {
        	if(inRam() != 0)
        	{
	        	String command = new String("SCOE " + i);
	            ret_bool = spectrum_mvc.model.device.issueCommand(command);
	        }
        }
        else if(device_type == MINIMCA)
        {
        	
        }
        
		return ret_bool;
	}
	
	// Drops the 5-character reply prefix and a trailing newline; null on failure
	public synchronized String strip(String s)
	{
		if(print)
			System.out.println("Stripping:  " + s);
		// For example, "ABCD 42\n" is 8 characters and gives substring(5, 7), which is "42"; "ABCD
		// 42" without the newline also gives "42". A null input, or one shorter than five
		// characters, throws inside the try. That null is what the getters then fail to parse into
		// their fallback values.
		try
		{
			if(s.endsWith("\n"))
				return s.substring(5, s.length()-1);
			else
				return s.substring(5, s.length());
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
