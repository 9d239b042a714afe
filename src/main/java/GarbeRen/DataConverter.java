/*
 * Decodes uploaded SBE56 memory pages into samples on a background thread and reports each one
 * through a DataConversionListener. requestConvertData builds a ConvertData, which parses the
 * coefficients into the shared coeff field, and then starts a thread that runs it. run fills the
 * per-sample arrays, tracks the minimum and maximum of each quantity in fields of this object, and
 * signals start and completion to the listener. The getters return those extremes. Until
 * ConversionComplete fires, they hold values that are still being updated.
 */
package GarbeRen;

import java.util.Date;

/**
 * Class that converts data sent up by the SBE56.
 *
 */
public class DataConverter {
  private long[] sampleNumber;
  private long[] timeSec;
  private long[] rratio;
  private Date[] timeValue;
  private double[] convertedTemp;
  private long[] batterySample;
  /**
   * This is shared by every run. It is replaced each time a new ConvertData is constructed.
   */
  private double[] coeff;
  
  DataConversionListener dcl;
  long maxSampleNumber = 0;
  long minSampleNumber = 0;
  long maxTimeSec = 0;
  /**
   * -1 marks that no sample has been seen yet. run checks this to seed all the extremes from the
   * first sample.
   */
  long minTimeSec = -1;
  long maxRRatio = 0;
  long minRRatio = 0;
  Date maxDate = null;
  Date minDate = null;
  double maxTemp = 0;
  double minTemp = 0;

  /** Creates a new instance of DataConverter */
  public DataConverter(DataConversionListener listener) {
    dcl = listener;
  }
  
  /**
   * The coefficients are parsed before the thread starts, so a non-numeric coefficient throws
   * NumberFormatException to the caller here, and no thread is started.
   */
  public void requestConvertData(int[] dataToConvert, String[] coefficients, boolean outputZeroValues) {
    Thread thread = new Thread(new ConvertData(dataToConvert, coefficients, outputZeroValues));
    thread.start();
  }

  private final class ConvertData implements Runnable {
    int[] uploadData;
    boolean zeroValues = false;

    private ConvertData(int[] dataToConvert, String[] coefficients, boolean outputZeroValues) {
      uploadData = dataToConvert;
      // A null coefficient becomes 0.
      coeff = new double[coefficients.length];
      for(int i = 0; i < coefficients.length; i++) {
        if(coefficients[i] != null){
          coeff[i] = Double.parseDouble(coefficients[i]);
        } else {
          coeff[i] = 0;
        }    
      }
      zeroValues = outputZeroValues;
    }
    
    public void run() {
        dcl.ConversionStarted("");
        double sampleInterval = 1;
        // Each 256-word page has a 10-word header followed by 123 two-word samples, since (256 −
        // 10) / 2 = 123. For example, 512 words give 2 pages and 246 samples. The length is
        // expected to be a multiple of 256.
        int sampleValues = (uploadData.length / 256) * 123;
        long pageStartTime = 0;
        long pageStartSample = 0;
        int percentComplete = 0;
        long pageBatterySample = 0;

        sampleNumber = new long[sampleValues];
        timeSec = new long[sampleValues];
        timeValue = new Date[sampleValues];
        batterySample = new long[sampleValues];
        rratio = new long[sampleValues];
        convertedTemp = new double[sampleValues];
        boolean outputOK = false;
        // A new conversion starts its min and max afresh.
        minTimeSec = -1;

        int sampleCounter = 0;
        for(int dataCounter = 0; dataCounter < uploadData.length; dataCounter += 256){
          // Each header value is two 16-bit words: high × 65536 + low, so a high word of 1 and a
          // low word of 5 give 65541. Words 0–1 give the interval, 4–5 the first sample number,
          // 6–7 the battery sample, and 8–9 the start time. Words 2–3 are not read.
          sampleInterval = (uploadData[dataCounter]) * 65536L + 
                  (uploadData[dataCounter + 1]);
          pageStartSample = (uploadData[dataCounter + 4]) * 65536L + 
                  (uploadData[dataCounter + 5]);
          pageBatterySample = (uploadData[dataCounter + 6]) * 65536L +
                  (uploadData[dataCounter + 7]);
          pageStartTime = (uploadData[dataCounter + 8]) * 65536L + 
                  (uploadData[dataCounter + 9]);
          for(int blockCounter = dataCounter + 10; 
                  blockCounter < (dataCounter + 256); blockCounter += 2){
            // The raw ratio uses the same high/low word combination and is converted to
            // temperature with the parsed coefficients.
            rratio[sampleCounter] = uploadData[blockCounter] * 65536L +
                      uploadData[blockCounter + 1];
            convertedTemp[sampleCounter] = 
                  MikesMathFunctions.convertTemperature(rratio[sampleCounter], coeff);
            sampleNumber[sampleCounter] = pageStartSample;
            timeSec[sampleCounter] = pageStartTime;
            timeValue[sampleCounter] = MikesMathFunctions.findTime(timeSec[sampleCounter], false);
            batterySample[sampleCounter] = pageBatterySample;
            // The percentage is taken before the counter advances, so it runs from 0 up to 99. For
            // example, sample 123 of 246 reports 50.
            percentComplete = (int)((sampleCounter / (double)sampleValues) * 100);
            
            if (minTimeSec == -1) {//set defaults for first sample
              minSampleNumber = sampleNumber[sampleCounter];
              maxSampleNumber = sampleNumber[sampleCounter];
              minTimeSec = timeSec[sampleCounter];
              maxTimeSec = timeSec[sampleCounter];
              minRRatio = rratio[sampleCounter];
              maxRRatio = rratio[sampleCounter];
              minDate = timeValue[sampleCounter];
              maxDate = timeValue[sampleCounter];
              minTemp = convertedTemp[sampleCounter];
              maxTemp = convertedTemp[sampleCounter];
            } else {                              
              if (convertedTemp[sampleCounter] < minTemp)
                  minTemp = convertedTemp[sampleCounter];
              if (convertedTemp[sampleCounter] > maxTemp)
                  maxTemp = convertedTemp[sampleCounter];
              if (timeValue[sampleCounter].before(minDate))
                  minDate = timeValue[sampleCounter];
              if (timeValue[sampleCounter].after(maxDate))
                  maxDate = timeValue[sampleCounter];
              if (sampleNumber[sampleCounter] < minSampleNumber)
                  minSampleNumber = sampleNumber[sampleCounter];
              if (sampleNumber[sampleCounter] > maxSampleNumber)
                  maxSampleNumber = sampleNumber[sampleCounter];
              if (timeSec[sampleCounter] < minTimeSec)
                  minTimeSec = timeSec[sampleCounter];
              if (timeSec[sampleCounter] > maxTimeSec)
                  maxTimeSec = timeSec[sampleCounter];
              if (rratio[sampleCounter] < minRRatio)
                  minRRatio = rratio[sampleCounter];
              if (rratio[sampleCounter] > maxRRatio)
                  maxRRatio = rratio[sampleCounter];
            }
            // Samples with a ratio of zero or less are reported only when zero values were
            // requested. The extremes above include every sample either way.
            outputOK = false;
            if(rratio[sampleCounter] > 0){
              outputOK = true;
            } else {
              if(zeroValues)
                outputOK = true;
            }
            if(outputOK){
              dcl.SampleConverted(sampleNumber[sampleCounter], 
                      timeSec[sampleCounter], 
                      rratio[sampleCounter], 
                      convertedTemp[sampleCounter], 
                      timeValue[sampleCounter],
                      percentComplete);
            }
            sampleCounter++;
            // Within a page, the sample number and battery sample each go up by one, and time
            // advances by the page's interval. The next page resets all three from its own header.
            pageStartSample++;
            pageStartTime += sampleInterval;
            pageBatterySample++;
          }
        }
      // Success is always reported once every page has been walked.
      dcl.ConversionComplete(true);
    }
    
  }
  
  public long getMinSampleNumber() {
    return minSampleNumber;
  }

  public long getMaxSampleNumber() {
    return maxSampleNumber;
  }
  
  public long getMinTimeSec() {
    return minTimeSec;
  }
  
  public long getMaxTimeSec() {
    return maxTimeSec;
  }
  
  public long getMinRRatio() {
    return minRRatio;
  }
  
  public long getMaxRRatio() {
    return maxRRatio;
  }
  
  public Date getMinSampleTime() {
    return minDate;
  }
  
  public Date getMaxSampleTime() {
    return maxDate;
  }
  
  public double getMinTemp() {
    return minTemp;
  }
  
  public double getMaxTemp() {
    return maxTemp;
  }
}
