package galnevia;

public class RunThread extends Thread
{
	SpectrumMVC spectrum_mvc;
	
	boolean run_alive = true;	// the run is on from the thread's start, until issueRun ends it
	/**
	 * Volatile so that a haltRun call from another thread is seen by the polling loop.
	 */
	volatile boolean halt_run = false;
	
	public RunThread( SpectrumMVC mvc )
	{
		spectrum_mvc = mvc;
	}
	
	public void run()
	{
		issueRun();
	}
	
	/* Issue the run command and keep the GUI up-to-date until the run ends
	 */
	protected void issueRun()
	{
		String s = spectrum_mvc.actions.getTime( ActionControl.MCS_TIME );
		spectrum_mvc.actions.mca_control.setAcquireState( true );
		run_alive = true;
		yield();

		//set the start time
		if( spectrum_mvc.model.getDeviceMode() == StateValues.MCS_INTERNAL 
		 || spectrum_mvc.model.getDeviceMode() == StateValues.MCS_EXTERNAL )
		 	spectrum_mvc.gui.complex_bar.sup_tool.mcs.setStartTime( s );
		
		// Refreshes the GUI every 150 ms until the device stops acquiring or haltRun is called.
		while( spectrum_mvc.actions.isAcquiring() && !halt_run )
		{
			spectrum_mvc.actions.updateGUIData();
			try { sleep( 150 ); } catch( Exception e ){}
			yield();
		}
		// Recorded before stopRun, so the end time is when polling stopped, not when the device
		// became idle.
		spectrum_mvc.model.setRunEndTime( spectrum_mvc.actions.getTime( ActionControl.SAVE_TIME ) );
		
		//the spectrum stopped
		spectrum_mvc.actions.stopRun();
		//we need to wait for the spectrum to be ready
		while( spectrum_mvc.actions.isAcquiring() )
		{
			try{ sleep( 10 ); }catch( Exception e ){}
		}
		//run has finished
		spectrum_mvc.actions.updateGUIData();
		// Cleared only after the final GUI update, so isRunAlive stays true until the last data is
		// shown.
		run_alive = false;
		
		spectrum_mvc.actions.setRunningOptions( true );	
	}
	
	public boolean isRunAlive(){
		return run_alive;
	}
	
	public void haltRun(){
		halt_run = true;
	}
}
