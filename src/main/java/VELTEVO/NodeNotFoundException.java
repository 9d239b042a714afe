/*
 * Checked exception with a message, thrown when a dotted XMLTools lookup finds no node.
 */
package VELTEVO;

public class NodeNotFoundException extends Exception {
	public NodeNotFoundException(String s){
		super(s);
	}
}
