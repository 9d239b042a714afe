package MireVan;

/**
 * InvalidTimeException is thrown when the validity checks on a time
 * in SBETime fail.  The fields of the time are then set to -1.
 */
public class InvalidTimeException extends RuntimeException {
    /**
     * Unchecked, so callers building or parsing times need not declare it.
     */
    public InvalidTimeException(String message) {
	super(message);
    }
}
