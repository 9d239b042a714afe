/*
 * Holds operations added from any thread and aborts them all in insertion order, emptying the list
 * as it goes.
 */
package GarbeRen;

import java.util.Vector;

public class AbortableOperationsList {
    private Vector<AbortableOperation> operations = new Vector<AbortableOperation>();
    public synchronized void AbortAll() {
        while (0 < operations.size()) {
            AbortableOperation ao = operations.elementAt(0);
            ao.Abort();
            // Removed only after Abort returns, so if Abort throws, that operation stays listed.
            operations.removeElementAt(0);
        }
    }
    public synchronized void add(AbortableOperation ao) {
        operations.add(ao);
    }
}
