package GarbeRen;

/**
 * Mutable, with all fields public. A listener receives the same instance again and again, so it
 * should copy any values it needs to keep.
 */
public class DataSample {

    // - R-ratio (26 bits, unsigned).
    //
    public long rRatio;

    // - Sample number (0, 1, 2, ...)
    //
    public long sampleNumber;

    // - Time stamp in seconds.
    //
    public double time;

    // - Address of the raw data in the instrument's memory.
    //
    public long address;

    // - Logical page number (0, 1, 2, ...) of the raw data.
    //
    public long logicalPage;

    @Override
    public String toString() {
        // Prints every field in declaration order for logging.
        String str = "DataSample: "
                + "rRatio = " + rRatio
                + ", sampleNumber = " + sampleNumber
                + ", time = " + time
                + ", address = " + address
                + ", logicalPage = " + logicalPage + ";";
        return str;
    }
}
