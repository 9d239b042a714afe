/*
 * Checked exception with a message, thrown by XMLTools.save on any failure.
 */
package VELTEVO;

public class FileSaveException extends Exception {
	public FileSaveException(String s) {
		super(s);
	}
}
