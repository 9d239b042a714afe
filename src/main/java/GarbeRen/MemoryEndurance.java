package GarbeRen;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class MemoryEndurance {

    //  Total number of bytes in memory
    int bytesInMemory;

    //  Number of samples in memory
    int samplesInMemory;
    
    // Bytes remaining in memory
    int bytesRemaining;
    
    // Sample interval in seconds
    double samplePeriod;

    // Seconds remaining
    double secondsRemaining;

    // Minutes remaining
    double minutesRemaining;

    // Hours remaining
    double hoursRemaining;

    // Days remaining
    double daysRemaining;

    // Weeks remaining
    double weeksRemaining;

    // Months remaining
    double monthsRemaining;

    // Years remaining
    double yearsRemaining;
    
    // Percent memory remaining
    double percentMemoryRemaining;
    
    /**
     * All results are calculated once here; the getters only format the stored values.
     */
    public MemoryEndurance(int bytesUsed, int samplesUsed, int remainingBytes, double sampleInterval, boolean useMikesAlgortithm) {
        
        bytesInMemory = bytesUsed;
        samplesInMemory = samplesUsed;
        bytesRemaining = remainingBytes;
        samplePeriod = sampleInterval;
        
        calculateMemory(useMikesAlgortithm);

    }

    /**
     * Calculates the memory endurance of the instrument based on the average size of a sample from RAM and the bytes remaining.
     * If useMikesAlgorithm is set to false a default sample size of about 4.16 bytes will be used.
     *
     * @param useMikesAlgorithm Use the current consumption rate of sample size to estimate endurance
     */
    private void calculateMemory(boolean useMikesAlgorithm) {
        double bytesPerSample = 4.162601626016261d;
        
        // Default sample size if useMikesAlgorithm is false or there are no samples in memory
        if (!useMikesAlgorithm || (0 == bytesInMemory || 0 == samplesInMemory)) {
            bytesPerSample = 4.162601626016261d;
        } else {
            // Calculate Memory Remaining based on the bytes and samples in memory
            bytesPerSample = (double) bytesInMemory / (double) samplesInMemory;
        }


        // Calculate the remaining samples which are available
        double samplesRemaining = (double) bytesRemaining / bytesPerSample;

        // Calculate all the various times 
        secondsRemaining = samplePeriod * samplesRemaining;
        minutesRemaining = secondsRemaining / 60.0d;
        hoursRemaining = minutesRemaining / 60.0d;
        daysRemaining = hoursRemaining / 24.0d;
        weeksRemaining = daysRemaining / 7.0d;
        // Months assume 30 days and years 360 days, so years here run about 1.4% shorter than
        // calendar years.
        monthsRemaining = daysRemaining / 30.0d;            // The same amount of days in each month
        yearsRemaining = monthsRemaining / 12.0d;           // 12 months in a year
        
        // Display the amount of Memory Remaining.
        double totalBytes = (double) bytesInMemory + bytesRemaining;
        // If both used and remaining bytes are zero, this is 0/0 and gives NaN.
        percentMemoryRemaining = 100.0d * bytesRemaining / totalBytes;
        System.out.println("Memory Remaining = " + percentMemoryRemaining);
    }

    /**
     * Gets the percent memory available on the MCU 
     * @return the percentMemoryRemaining
     */
    public int getPercentMemoryRemaining()
    {
        // Create a string version of the percentMemoryRemaining
        int percentReply;
        // The pattern "###" has no decimals, so parsing reads only the integer part, truncating
        // toward zero (for example, 87.9 gives 87). NaN or scientific notation can make parsing
        // fail, and the result is then reported as 0.
        String percentRemaining = Double.toString(percentMemoryRemaining);

        // Create a new number parser and strip off the decimals
        NumberFormat formatter = new DecimalFormat("###");
        try
        {
            // Parse the Double.toString(percentMemoryRemaining)
            Number percentToDisplay = formatter.parse(percentRemaining);
            percentReply = percentToDisplay.intValue();
        } 
        catch (ParseException ex)
        {
            // Error parsing the percentage, report zero
            ErrorLog.recordError(ex.toString());
            percentReply = 0;
        }
        
        // Reply with the value
        return percentReply;
    }

    /**
     * Get a string representation of how long memory will last
     * @return A string formatted time
     */
    public String getMemoryEndurance() {

        // String to hold the time to return
        String memoryTime = null;

        // Create a new number format with 2 decimal places
        NumberFormat remainingFormat = new DecimalFormat("#######.00");

        // Format the output in the proper format
        if (yearsRemaining > 2.0d) {
            memoryTime = remainingFormat.format(yearsRemaining) + " years";
        } else if (monthsRemaining > 2.0d) {
            memoryTime = remainingFormat.format(monthsRemaining) + " months";
        } else if (weeksRemaining > 2.0d) {
            memoryTime = remainingFormat.format(weeksRemaining) + " weeks";
        } else if (daysRemaining > 2.0d) {
            memoryTime = remainingFormat.format(daysRemaining) + " days";
        } else if (hoursRemaining > 2.0d) {
            memoryTime = remainingFormat.format(hoursRemaining) + " hours";
        } else if (minutesRemaining > 2.0d) {
            memoryTime = remainingFormat.format(minutesRemaining) + " minutes";
        } else {
            memoryTime = remainingFormat.format(secondsRemaining) + " seconds";
        }

        // return the string
        return memoryTime;
    }
}
