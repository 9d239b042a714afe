/*
 * Declares an operation that can be stopped through Abort, plus a boolean mayAbort query.
 */
package GarbeRen;

public interface AbortableOperation {
    void Abort();
    boolean mayAbort();
}
