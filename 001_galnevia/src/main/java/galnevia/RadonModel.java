/*
 * Holds the inputs of one radon canister measurement as package-visible fields, set once by the
 * constructor and never computed here.
 */
package galnevia;

public class RadonModel 
{
	double exposure_time;
	double time_until_count;
	double cannister_calibration_factor;
	double detector_efficiency;
	double net_cpm;
	String start_time;
	String end_time;
	String wait_time;
	
	/**
	 * Arguments take efficiency before the calibration factor, unlike the field order.
	 */
	public RadonModel( double cpm, double et, double de, double cf, double tuc, String st, String ent, String wait )
	{
		this.net_cpm = cpm;
		this.exposure_time = et;
		this.cannister_calibration_factor = cf;
		this.detector_efficiency = de;
		this.time_until_count = tuc;
		this.start_time = st;
		this.end_time = ent;
		this.wait_time = wait;
	}
}
