package GarbeRen;

import java.util.Date;
import java.util.Vector;

/**
 * Listener for device connection events.
 */
public interface ConnectionListener {

  /** Called when a device has been verified.
   * 
   */
  public void deviceVerified(Date deviceConfigTime, Boolean deviceOK,
                             DeviceListEntry device);

  /** Called when elapsed time for configuring a device has changed.
   * 
   */
  public void timeOutIncrement(long currentTimeOut, long maxTimeOut);
  
  /** Called when data upload is completed.
   * 
   */
  public void dataUploaded(int samples, String serialnumber, 
                           UploadParameters parameters);

  /** Called when a configuration task has been performed on a device.
   * 
   */
  public void configurationEvent(int task, String serialNumber);
  
  /** Called to enable or disable operations.
   * 
   */
  public void enableOperations(Boolean isEnabled);
  
  /** Called when the device list has changed.
   * 
   */
  public void deviceListChangedEx(Vector<DeviceListEntry> deviceList);

}
