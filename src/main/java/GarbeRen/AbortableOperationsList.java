package GarbeRen;

import java.util.Vector;

public class AbortableOperationsList {
    private Vector<AbortableOperation> vector = new Vector<AbortableOperation>();
    public synchronized void AbortAll() {
        // Each operation is aborted before it is removed, and the list ends empty; add blocks
        // until the loop finishes.
        while (0 < vector.size()) {
            AbortableOperation ao = vector.elementAt(0);
            ao.Abort();
            vector.removeElementAt(0);
        }
    }
    public synchronized void add(AbortableOperation ao) {
        vector.add(ao);
    }
}
