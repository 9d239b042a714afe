package MireVan;

/**
 * InvalidDateException is thrown when the validity checks on a date
 * in SBEDate fail.  The fields of the date are then set to -1.
 */
public class InvalidDateException extends RuntimeException {
    /**
     * Unchecked, so callers building or parsing dates need not declare it.
     */
    public InvalidDateException(String message) {
	super(message);
    }
}
