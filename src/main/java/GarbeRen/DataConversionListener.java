package GarbeRen;

import java.util.Date;

/**
 *
 * This specifies the listener interface for DataConverter class.
 */
public interface DataConversionListener {
  
  /** Called every time a sample has been converted.
   * 
   */
  public void SampleConverted(double sampleNumber, double timeSec, 
                       double rratio, double convertedTemp, Date displayTime, 
                       int percentComplete);
  
  /** Called when data conversion has completed.
   * 
   */
  public void ConversionComplete(Boolean success);

  /** Called when data conversion has started.
   * 
   */
  public void ConversionStarted(String message);

}
