/*
 * Checked exception with a message, thrown by XMLTools.readFile on any failure.
 */
package VELTEVO;

public class FileReadException extends Exception {
	public FileReadException(String s) {
		super(s);
	}
}
