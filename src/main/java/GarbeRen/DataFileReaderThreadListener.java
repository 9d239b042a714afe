package GarbeRen;

/**
 * Callback interface for a reader thread. Each method's comment states whether throwing from it
 * aborts the thread or prevents it from starting.
 */
public interface DataFileReaderThreadListener {
    // - Invoked by the DataFileReaderThread to indicate that it has
    // completed uploading data from the instrument.
    public void OnReaderThreadExit(int nReason);

    // - Invoked by the DataFileReaderThread to deliver a sample value.
    // The data argument passed to this method is reused by
    // the reader thread to save time, so it cannot be retained.
    // If this method throws an error, the reader thread aborts.
    public void OnDataSample(DataSample data) throws Exception;

    // - Invoked by the DataFileReaderThread when it is about to
    // start listening for characters from the serial port.
    // If this method throws an error, the reader thread does
    // not start, and the thread terminates.
    public void OnThreadStarting() throws Exception;

    // - Invoked by the DataFileReaderThread when it reads a data page
    // header.
    // Invoked only for intelligent instruments, which do not use decimal
    // pages numbers as a system of clocks ticks.
    // If this method throws an error, the reader thread aborts.
    public void OnDataPageHeader(DataPageHeader dph) throws Exception;

    // - Invoked by the DataFileReaderThread after it issues the first
    // status (Ds) command to the instrument.
    // Invoked only for intelligent instruments.
    public void OnInstrumentConfiguration(InstrumentConfiguration dsCfg);

    // - Invoked by the DataFileReaderThread after it issues the second
    // status (Ds) command to the instrument. The nLogicalPages argument
    // will be zero for discrete instruments; non-zero for intelligent
    // instruments.
    public void OnMemorySummary(int nSamples, int nBytes, int nLogicalPages);
}
