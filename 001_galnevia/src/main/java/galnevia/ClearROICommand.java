/*
 * Undoable ROI clear: undo rebuilds the region over its stored channels and keeps its number for
 * redo to clear.
 */
package galnevia;

public class ClearROICommand extends Command
{
	int first_channel;
	int last_channel;
	int roi_number;
	
	public ClearROICommand( SpectrumMVC mvc, int first, int last )
	{
		spectrum_mvc = mvc;
		first_channel = first;
		last_channel  = last;
	}
	
	public void undoCommand(){
		System.out.println( "Undo ClearROICommand: " + first_channel + ", " + last_channel );
		// A first channel of -1 makes undo and redo do nothing.
		if( first_channel == -1 )
			return;
		Integer i = spectrum_mvc.actions.setNextROI( first_channel, last_channel, false );
		if( i!= null )
			roi_number = i.intValue();
	}
	
	public void redoCommand(){
		if( first_channel == -1 )
			return;
		// roi_number comes from the last undo.
		spectrum_mvc.actions.clearROI( roi_number, false );
	}
	
	public String getCommandDescription(){
		return "Clear ROI";
	}
}
