/*
 * Holds the settings for one upload from a device: where results go, which slice of data to fetch
 * (all, by date, by sample number or by address), notes, the device entry and status flags. The
 * constructor seeds a default window covering the last 24 hours. copy transfers one set of
 * settings onto another, and toString reports only the bounds that match the chosen range.
 */
package GarbeRen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UploadParameters
{
    String uploadNote = "";
    /**
     * Selects which pair of bounds applies; toString prints dates only for UPLOAD_BY_DATE_RANGE,
     * sample numbers only for the sample range and addresses only for the address range.
     */
    enum Range { 
        UPLOAD_ALL_DATA,
        UPLOAD_BY_DATE_RANGE,
        UPLOAD_BY_SAMPLE_NUMBER_RANGE,
        UPLOAD_BY_ADDRESS_RANGE
    };
    
    String path;
    String folder;
    Date startDate;
    Date endDate;
    Range range;
    DeviceListEntry dle = null;
    String calNote = "";
    
    long startAddress = 0;
    long endAddress = 0;
    long startSampleNumber = 0;
    long endSampleNumber = 0;
    
    boolean debug = false;
    boolean proofOfConcept = false;
    boolean uploadSucceeded = false;
    String serialNumber = "";
    
    UploadParameters()
    {
        // Builds the current time in GMT with seconds and milliseconds cleared. At 14:37:52.310
        // GMT, endDate becomes 14:37:00.000 and startDate the same minute one day earlier.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(MikesMathFunctions.GMT);
        int year  = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day   = cal.get(Calendar.DAY_OF_MONTH);
        int hour  = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        cal.set(year, month, day, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);
        
        endDate = cal.getTime();
        cal.add(Calendar.HOUR, -24);
        startDate = cal.getTime();
            
        path = "";
        folder = "";
        
        range = Range.UPLOAD_ALL_DATA;
        startAddress = 0;
        endAddress = 0;
        startSampleNumber = 0;
        endSampleNumber = 0;
        
        uploadSucceeded = false;
    }
    
    /**
     * Assigns field by field, so the Date objects and the device entry end up shared with rhs
     * rather than duplicated; serialNumber is not among the copied fields.
     */
    void copy(UploadParameters rhs)
    {
        path = rhs.path;
        folder = rhs.folder;
        startDate = rhs.startDate;
        endDate = rhs.endDate;
        this.range = rhs.range;
        uploadNote = rhs.uploadNote;
        calNote = rhs.calNote;
        dle = rhs.dle;
        
        startAddress = rhs.startAddress;
        endAddress = rhs.endAddress; 
        startSampleNumber = rhs.startSampleNumber;
        endSampleNumber = rhs.endSampleNumber; 
        debug = rhs.debug; 
        proofOfConcept = rhs.proofOfConcept;
        uploadSucceeded = rhs.uploadSucceeded;
    }
    
    @Override
    public String toString()
    {
        String rv = "UploadParameters: path = '" + path + "'; folder = '" + folder + "'; range = " + range.toString() + ";";
        if (Range.UPLOAD_BY_DATE_RANGE == range)
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            df.setTimeZone(MikesMathFunctions.GMT);
            rv += " startDate = '" + df.format(startDate)  + "'; endDate = '" + df.format(endDate) + "';";
        }
        else if (Range.UPLOAD_BY_SAMPLE_NUMBER_RANGE == range)
        {
            rv += " startSampleNumber = " + startSampleNumber + ";";
            rv += " endSampleNumber = "   + endSampleNumber   + ";";
        }
        else if (Range.UPLOAD_BY_ADDRESS_RANGE == range)
        {
            rv += " startAddress = " + startAddress + ";";
            rv += " endAddress = "   + endAddress   + ";";
        }
        rv += " Note = '" + uploadNote.toString() + "';";
        return rv;
    }
}
