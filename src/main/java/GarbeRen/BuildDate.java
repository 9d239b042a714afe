package GarbeRen;

/**
 * A class that serves only to store the build date for this instrument.
 */
public class BuildDate
{
	/**
	 * Fixed build time as separate fields plus matching short and long strings.
	 */
	public static final int YEAR = 2012;
	public static final int MONTH = 1;	// 1 to 12
	public static final int DAY = 11;	// day of month
	public static final int HOUR = 21;	// 24 hours
	public static final int MINUTE = 42;
	public static final int SECOND = 18;

	public static final String SHORT_STRING = "11-Jan-2012"; 
	public static final String LONG_STRING = "11-Jan-2012 21:42:18 UTC";
}
