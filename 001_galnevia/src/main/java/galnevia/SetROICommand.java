/*
 * An undoable command for one ROI's channel bounds: undo clears the ROI by number, and redo sets
 * it again through setNextROI.
 */
package galnevia;

public class SetROICommand extends Command
{
	int first_channel;
	int last_channel;
	int roi_number;
	
	public SetROICommand( SpectrumMVC mvc, int first, int last, int roi )
	{
		spectrum_mvc = mvc;
		first_channel = first;
		last_channel  = last;
		roi_number = roi;
	}
	
	public void undoCommand(){
		System.out.println( "Undo SetROICommand: " + first_channel + ", " + last_channel );
		spectrum_mvc.actions.clearROI( roi_number, false );
	}
	
	public void redoCommand(){
		Integer i = spectrum_mvc.actions.setNextROI( first_channel, last_channel, false );
		// A null result keeps the old roi_number, which a later undo then clears.
		if( i!= null )
			roi_number = i.intValue();
	}
	
	public String getCommandDescription(){
		return "Set ROI";
	}
}
