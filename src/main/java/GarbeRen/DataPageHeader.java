package GarbeRen;

/**
 * Holds one page header's values. Every field is public and starts at zero, so an unset value
 * cannot be told apart from a real zero.
 */
public class DataPageHeader {

    // - Interval between two samples in seconds.
    // - 0.0 if this attribute has not been set.
    //
    public double sampleInterval;

    // - Logical page number (0, 1, 2, ...) of the first data sample in
    // this page.
    //
    public int logicalPage;

    // - Sample number (0, 1, 2, ...) of the first data sample in this
    // page.
    //
    public int firstSampleNumber;

    // - Battery number as reported by the battery sensor.
    // - Decoding formula: (code / 2^B) * V, where V is the reference
    // voltage of the ADC (usually 5.0 volts) and B is the number of bits
    // in the ADC (usually 12 in series 30/50 instruments, 10 in SBE 56).
    //
    public int batteryNumber;

    // - Code for time of first data sample in this page.
    // - Must be provided externally, code cannot be decoded.
    //
    public int timeOfFirstSample;

    /**
     * Constructs with default values.
     */
    DataPageHeader() {
        // Zero marks an interval that has not been set, as the field comment states.
        sampleInterval = 0.0;
        logicalPage = 0;
        firstSampleNumber = 0;
        batteryNumber = 0;
        timeOfFirstSample = 0;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, ending with ";", for logging.
        String rv = "DataPageHeader: "
                + "sampleInterval = " + sampleInterval
                + ", logicalPage = " + logicalPage
                + ", firstSampleNumber = " + firstSampleNumber
                + ", batteryNumber = " + batteryNumber
                + ", timeOfFirstSample = " + timeOfFirstSample + ";";
        return rv;
    }
}
