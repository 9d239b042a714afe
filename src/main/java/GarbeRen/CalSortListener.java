package GarbeRen;

/**
 * Receives progress and completion events from a calibration sort.
 */
public interface CalSortListener
{
	/**
	 * Notification of sort progress. Passes progress (0 - 100) and a status string.
	 */
	public void sortProgress( int progress, String status );
	/**
	 * Sort complete.  When this method is called, the sort is complete.
	 * @param success If true, then the sort succeeded.  This will only be false if it fails in an
	 * unrecoverable way.
	 */
	public void sortComplete( boolean success );
}
