package GarbeRen;

import org.w3c.dom.Node;

/**
 * Instrument configuration obtained from the SBE56.
 */
public class InstrumentConfiguration
{
    // Constants used to identify data not obtained from the instrument

    public static final String NOT_SET = "[Not set]";
    public static final int NOT_IMPLEMENTED_YET = -1;

    // Values returned by the instrument //
    public String serialNumber;
    public String firmwareVersion;
    public String calDate;       // calibration date

    /**
     * Defaults to 30 until the instrument reports a value.
     */
    public int sampleInterval;  // seconds per sample
    
    // Calibration coefficients
    public double OFFSET;
    public double t3;
    public double t2;
    public double t1;
    public double t0;
    
    /**
     * Constructs a configuration with default values
     */
    InstrumentConfiguration()
    {
        setDefault();
    }
    
    private void setDefault()
    {
        serialNumber = NOT_SET;
        firmwareVersion = NOT_SET; 
        calDate = NOT_SET;
        
        sampleInterval = 30; // seconds
        
        OFFSET = 0.0;
        t3 = 0.0;
        t2 = 0.0;
        t1 = 0.0;
        t0 = 0.0;
    }
    /**
     * Makes a copy of a configuration, or creates one with default values
     * @param rhs Optional configuration to be copied, or null
     */
    public InstrumentConfiguration(InstrumentConfiguration rhs)
    {
        if(null != rhs)
        {
            serialNumber = rhs.serialNumber;
            firmwareVersion = rhs.firmwareVersion;
            calDate = rhs.calDate;

            sampleInterval = rhs.sampleInterval;
            t0 = rhs.t0;
            t1 = rhs.t1;
            t2 = rhs.t2;
            t3 = rhs.t3;
            OFFSET = rhs.OFFSET;
        }
        else
        {
            setDefault();
        }
    }

    /**
     * Reads an instance from an XML node (not implemented)
     * @param node Node being read from
     * @return NOT_IMPLEMENTED_YET
     */
    public int ReadXML(Node node)
    {
        return NOT_IMPLEMENTED_YET;
    }
    
    /**
     * Writes an instance to an XML node (not implemented)
     * @param node Node being written to
     * @return NOT_IMPLEMENTED_YET
     */
    public int WriteXML(Node node)
    {
        return NOT_IMPLEMENTED_YET;
    }

    /**
     * Nice, human-readable copy of this configuration
     * @return String describing this configuration.
     */
    @Override
    public String toString()
    {
        String rv;
        rv = "InstrumentConfiguration: ";

        rv += " serialNumber: " + serialNumber;
        rv += " firmwareVersion: " + firmwareVersion;
        rv += ", calDate: " + calDate;

        rv += ", sampleInterval: " + sampleInterval;

        rv += ", t0: " + t0;
        rv += ", t1: " + t1;
        rv += ", t2: " + t2;
        rv += ", t3: " + t3;

        rv += ", OFFSET: " + OFFSET;

        return rv;
    }

}
