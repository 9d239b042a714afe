/*
 * A plain holder of requested device changes, with public mutable fields that callers set one by
 * one. The boolean flags start false, sampleInterval starts at -1, and startSamplingAt starts
 * null. toString writes every field on one line for logging.
 */
package GarbeRen;

import MireVan.SBEDateTime;

// ----------------------------------------------------------------------------
/**
 * A simple class that holds the configuration parameters to be changed in the
 * device.
 * <p>
 * Sets all of the parameters to "off" when created.
**/
public class ConfigureDeviceParams
{

	// --------------------------------------------------------------------
	public ConfigureDeviceParams( )
	{
	}

	// --------------------------------------------------------------------
	@Override
	public String toString()
	{
		// The fields are listed in declaration order, each as "name = value". A null
		// startSamplingAt prints as "null".
		String val = "ConfigureDeviceParams";
		val += " sampleInterval = " + sampleInterval;
		val += ", setSampleInterval = " + setSampleInterval;
		val += ", setTime = " + setTime;
		val += ", clearMemory = " + clearMemory;
		val += ", setBatteryDate = " + setBatteryDate;
		val += ", clearEvents = " + clearEvents;
		val += ", startSamplingOnUSB_Disconnect = " + startSamplingOnUSB_Disconnect;
		val += ", setDelayedSampleDateSupported = " + setDelayedSampleDateSupported;
		val += ", startSamplingAt = " + startSamplingAt;

		return val;
	}

	// --------------------------------------------------------------------

	public int sampleInterval = -1;
	public boolean setSampleInterval = false;
	
	public boolean setTime = false;
	public boolean clearMemory = false;
	public boolean setBatteryDate = false;
	public boolean clearEvents = false;
	public boolean startSamplingOnUSB_Disconnect = false;
	public boolean setDelayedSampleDateSupported = false;
	/**
	 * Unlike the other fields, this one has package access, so only classes in GarbeRen can read
	 * or set it.
	 */
	SBEDateTime startSamplingAt = null;
}
