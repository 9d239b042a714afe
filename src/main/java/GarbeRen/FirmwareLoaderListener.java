/*
 * Callbacks through which a firmware load reports its start, progress and final outcome.
 */
package GarbeRen;

public interface FirmwareLoaderListener
{
    void firmwareLoaderStarted(String message);
    void firmwareLoaderFinished(String message, boolean wasSuccessful);
    void firmwareLoaderProgress(String phase, int percentCompleted);
}
