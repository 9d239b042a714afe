/*
 * Manages a USB instrument reached through the FTD2xx library: opening and closing the device,
 * sending text commands and collecting their replies, loading calibration coefficients, setting up
 * logging, verifying the device, and uploading logged memory to an XML file. Each operation runs
 * off the Swing event thread, in a plain Thread or a SwingWorker. Each drives the device through
 * requestSendCommand followed by waitForCommand, which polls the shared commandInProcess flag
 * until the SendCommand thread clears it. Replies collect in the DeviceListEntry's DeviceReply,
 * and each SendCommand clears that reply when it starts, so a reply must be read before the next
 * command is sent. Progress and results reach the GUI through ConnectionListener, posted with
 * SwingUtilities.invokeLater or SwingWorker publish, while busyCounter, abort and timedOut are
 * shared by all these threads.
 */
package GarbeRen;

import MireVan.SBEDateTime;

import VELTEVO.XMLTools;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConnectionManager {
    /**
     * Status text that LoadCoefficients reports when every coefficient it sent is read back with a
     * matching value; its done() passes the text to configurationEvent.
     */
    public final static String MESSAGE_FINISHED_LOADING_COEFFICIENTS = "Finished loading coefficients.";
    /**
     * Exact firmware string, compared with the GETHD reply, that makes LoadCoefficients rename TA
     * coefficients to T rather than to A.
     */
    public static final String ORIGINAL_BETA_FIRMWARE_VERSION = "SBE56 V0.7Nov  6 2009";
    
    /**
     * When true, SendCommand turns each received binary byte into data progress events; doUpload
     * clears it during a range search and sets it again for the block uploads.
     */
    private boolean sendCommandDisplaysUploadProgress = false;
    
    /**
     * Declare the connectionListener object
     */
    ConnectionListener connectionListener;
    
    /**
     * Runnable that carries one progress event to ConnectionListener.configurationEvent.
     * ConfigureDevice posts it with SwingUtilities.invokeLater and LoadCoefficients passes it
     * through publish and process, so the listener is called on the event thread either way.
     */
    private final class UpdateGUI implements Runnable
    {
        //Send message to GUI
        int the_percentComplete;
        String the_configPortion;
        ConnectionListener the_connectionListener;
        
        /**
         * Captures the values when the event is created, so later changes to the worker's counters
         * do not alter an event that is already queued.
         */
        UpdateGUI(int percentComplete, String configPortion, ConnectionListener connectionListener)
        {
            the_percentComplete = percentComplete;
            the_configPortion = configPortion;
            the_connectionListener = connectionListener;
        }

        public void run(){
            doUpdateGUI();
        }
   	   
        /**
         * Called directly by LoadCoefficients.process, which already runs on the event thread, and
         * through run when the event is posted with invokeLater.
         */
        public void doUpdateGUI()
        {
            the_connectionListener.configurationEvent(the_percentComplete,the_configPortion);
        }
    }
    
    /**
     * Declare the program settings object
     */
    ProgramSettings ps;
    
    /**
     * busyCounter keeps track of the number of threads trying to 
     * use the device.  Once a method has obtained access to the connection,
     * it should disconnect when it is done, and decrement the busy counter.
     */
    private volatile int busyCounter;
    /**
     * Discovery helper built around this manager; setBusy and VerifyDevice wait on it, so device
     * commands start only after a running discovery has finished.
     */
    USB_Discovery discovery;
    /**
     * timedOut is true if a command has exceeded the maximum timeout or
     * the intercharacter timeout.
     */
    boolean timedOut;

    /**
     * doCRC is a CRC flag, initially false.
     */
    boolean doCRC;
    /**
     * abort is true if the user has pressed the abort button
     */
    boolean abort;

    /**
     * commandInProcess is true if a command has been sent via the method
     * requestSendCommand(command) and no <Executed/> tag has been
     * received.
     */
    boolean commandInProcess;
    /** The thread of the command sent last; only it clears commandInProcess when it ends. */
    private volatile Thread lastCommandThread;
    /**
     * the intercharacter timeout in msec.
     */
    long timeoutICD;

    /**
     * updateOnTimeout is true if the call to timeOutIncrement needs to be passed up
     * to the GUI.
     */
    boolean updateOnTimeout;
    /**
     * updateCRC is a CRC flag, cleared during uploads.
     */
    boolean updateCRC;
    /**
     * CRCValue is the CRC of an upload block
     */
    Long CRCValue;
    /**
     * myCRC is a CRC calculator
     */
    CRC myCRC = new CRC();
    /**
     * uploadingData is true if currently uploading
     */
    boolean uploadingData;
    /**
     * uploadPortion is the description of what is being uploaded.
     */
    String uploadPortion;
    /** totalBytes is the total number of bytes to be uploaded.  */
    long totalBytes;
    /** bytesUploaded is the number uploaded so far  */
    long bytesUploaded;
    /** currentPercentage is the percent of the total that has been uploaded.
     *  It is updated when the value is different from previousPercentage.
     */
    int currentPercentage;
    /** previousPercentage is used to check if currentPercentage has changed.
     *  This way the upload status dialog will not be updated unless the
     *  percentage complete changes.
     */
    int previousPercentage;

    /**
     * uploadNote is a string that will be inserted in the .xml header with
     * a <UserHeaderInsert> tag.
     */
    String uploadNote;
    /**
     * calNote is a string that describes the calibration bath and time, it is
     * included with the <InstrumentRawData> tag.
     */
    String calBathNote;
    
    /**
     * Platform line separator, read once in the constructor; LoadCoefficients splits the GETCC
     * reply on it and SendCommand appends it after the <Data> tag.
     */
    String newline;
    
    /**
     * totalBytesToBeUploaded is the number of bytes expected in the current
     * upload, used to compute the progress percentage.
     */
    long totalBytesToBeUploaded = 0;

    /**
     * Resets the flags and counters, builds the discovery helper around the same listener, and
     * stores the listener and the program settings that all later requests use.
     */
    public ConnectionManager(ConnectionListener cl, ProgramSettings programSettings)
    {
      this.busyCounter = 0;
      this.timedOut = false;
      this.doCRC = false;
      this.abort = false;
      this.commandInProcess = false;
      this.timeoutICD = 0;
      this.updateOnTimeout = false;
      this.updateCRC = false;
      this.uploadingData = false;
      this.uploadPortion = "";
      this.totalBytes = 0;
      this.bytesUploaded = 0;
      this.currentPercentage = 0;
      this.previousPercentage = 0;
      this.uploadNote = "";
      this.calBathNote = "";
        
      discovery = new USB_Discovery(cl, this);
      newline = System.getProperty("line.separator");
      connectionListener = cl;
      ps = programSettings;
    }
    
    /**
     * openConnection() opens the connection if it isn't already opened
     * and marks the device reply as connected.
     * 
     * @param dle the device to connect to
     */
    private void openConnection(DeviceListEntry dle, ConnectionListener CL) 
    {
        // A null device leaves the connection state untouched. A fresh open purges any stale
        // received bytes before a command is sent, so the first bytes read belong to that command;
        // the latency timer and USB transfer parameters are set on each fresh open.
        Device dev = dle.getDevice();
        
        if (dev != null) {                       
            if(!dev.isOpen()) {
                try {
                    dev.open();
                    dev.purgeReceiveBuffer();
                    dev.setLatencyTimer((byte)10);
                    dev.setUSBParameters(0x1000, 1);
                    dle.getDeviceReply().setConnected(true);
                } catch (FTD2xxException ex){
	        	        ErrorLog.recordError("Unable to connect to device");
                    dle.getDeviceReply().setConnected(false);
	            } 
            } else {
                // An already open device is still marked connected, so the caller goes on with the
                // existing handle.
                ErrorLog.recordError("Device already open");
                    dle.getDeviceReply().setConnected(true);
            }
        }            
    }
    
    /**
     * disconnect closes the FTD2xx.jar connection to the device and marks
     * the device reply as not connected
     * @param dle the device to disconnect
     */
    private void disconnect(DeviceListEntry dle, ConnectionListener CL)
    {
        // The reply is marked disconnected even when close fails or the device was already closed,
        // so SendCommand will not write again until openConnection succeeds.
        Device dev = dle.getDevice();
        
        if (dev != null) {
            if(dev.isOpen()) {
                try {
                    dev.close();
                }
                catch (FTD2xxException ex){
	        	    ErrorLog.recordError("Unable to disconnect device");
	            } 
            } 
            dle.getDeviceReply().setConnected(false);
        }            
    }
       
    /**
     * requestDisconnect disconnects the given device.
     * @param dle the device to be disconnected.
     */
    public void requestDisconnect(DeviceListEntry dle) {
        // Runs on the caller's thread and takes no busy count.
        disconnect(dle, connectionListener);
    }

    /**
     * requestOpenConnection connects to the device.
     * @param dle the device that is going to be connected.
     */
    public void requestOpenConnection(DeviceListEntry dle) {
        openConnection(dle, connectionListener);
    }
    /**
     * setBusy lets the calling method increment or decrement the busyCounter
     * member variable.
     * @param newStatus true if the thread is busy trying to access the device
     * (to read data, write commands, etc.), and false if it is done with
     * the device.
     */
    public void setBusy(boolean newStatus)
    {
        // Incrementing also blocks the caller until any discovery scan finishes. The decrement
        // never takes the counter below 0. Example: two workers call setBusy(true) and then one
        // calls setBusy(false): busyCounter goes 0, 1, 2, 1 and isBusy stays true.
        if (newStatus)
        {
            busyCounter++;
            
            // since we are busy, wait for any running discovery to finish:
            discovery.waitForDiscovery();
        }
        else if (busyCounter > 0)
        {
            // only decrement while the counter is above 0.
            busyCounter--;
        }
    }

    /**
     * isBusy returns true if we are busy accessing the current device.
     * @return true if we are busy.
     */
    public boolean isBusy()
    {
      // True while at least one caller holds a busy count; a count of 0 means idle.
      boolean busyStatus = false;
      
      if (busyCounter > 0)
      {
        busyStatus = true;
      }
      return busyStatus;
    }
 
    
    
    
    /**
     * requestLoadCoefficients loads the coefficients for the SBE 56
     * and verifies them once loaded.
     * @param dle the device to which we are sending coefficients
     * @param coefficients A string array containing the coefficients
     */
    public void requestLoadCoefficients(DeviceListEntry dle, String coefficients[])
    {
        // Takes the busy count on the caller's thread, which may block while discovery finishes;
        // the worker's done() releases it and re-enables the GUI operations that are disabled
        // here.
        setBusy (true);
        LoadCoefficients thread = new LoadCoefficients(dle, coefficients);

        if (null != thread) {
            connectionListener.enableOperations(false);
            thread.execute();
        } else {
            setBusy(false);
        }
    }
    
     /**
      * Uses the Swing SwingWorker class to load device coefficients.
      */
    private final class LoadCoefficients extends SwingWorker<Integer,UpdateGUI> 
    {
        /**
         * coeffList holds "name=value" entries from index 2 on; entries 0 and 1 are never sent.
         * The array is rewritten in place as names and dates are converted, and the GETCC check
         * compares against the converted text.
         */
        DeviceListEntry the_dle;
        String coeffList[];
        /**
         * Final status for done(); it stays null when there are fewer than three entries, because
         * the send block is then skipped.
         */
        String exitMessage = null;
        boolean oldFirmware = false;
        String firmwareVersion = "";
     
        public LoadCoefficients(DeviceListEntry dle, String coefficients[])
        {
            the_dle = dle;
            coeffList = coefficients;
        }
     
        /**
        * Sends the coefficients to the device and verifies them with GETCC.
        */
        private void doLoadCoefficients()
        {
            // Steps run in order: read the firmware with GETHD, send each converted coefficient
            // with SET, then send SETOFFSET=0, and only when every send returned <Executed/> read
            // GETCC back and compare the values.
            int j;
            String coefficientCheck;
            String[] splitCoeffCheck;


            // this is the part that actually does the work.
            openConnection(the_dle, connectionListener);

            // Clears any abort left from an earlier request, so SendCommand's read loop runs.
            abort = false;

            DeviceReply devDR = the_dle.getDeviceReply();

            // Number of coefficients to send. Example: 12 entries give 10 items, and eachPercent
            // below becomes 100/10 + 1 = 11.
            int configItems = coeffList.length - 2;
            int eachPercent = 100;
            int percent_complete = 0;
            String statusMessage = "";
            int error_count = 0;
            int checkOK = 0;

            // publish queues the event for process(), which SwingWorker runs on the event thread.
            publish (new UpdateGUI(percent_complete,"Checking firmware version",connectionListener));
            devDR.ClearReply();

            // Load Coefficient procedure
            // 1. Get firmware to determine how exactly to load the coefficients.
            requestSendCommand(the_dle, "GETHD", false);
            // waitForCommand blocks this worker until the SendCommand thread ends the reply, so
            // the parsed firmware version is read only after it has arrived.
            waitForCommand();
            // Get the firmware version from the <HardwareData> string
            firmwareVersion = devDR.getParsedReply().firmwareVersion;
            System.out.println ("<FirmwareVersion>" + firmwareVersion + "</FirmwareVersion>");
            // Only an exact match selects the older coefficient naming.
            if (firmwareVersion.equals(ORIGINAL_BETA_FIRMWARE_VERSION))
                oldFirmware = true;
        // START send coefficients
            if (configItems > 0) {
                // Integer division rounds down, so one is added to each step.
                eachPercent = 100/configItems + 1;
                // 2. send the coefficients one by one, followed by the offset
                    publish (new UpdateGUI(0,"Sending Coefficients",connectionListener));
                // Runs once more than there are coefficients: indexes 2 to length-1 send
                // coefficients, and the final pass, where j equals length, sends the offset.
                for(j=2;j<(coeffList.length+1);j++){
                    String conv="";
                    if(j<coeffList.length){
                        // Old firmware takes TA names shortened to T, other firmware shortened to
                        // A; TCAL becomes CAL for both.
                        if (oldFirmware) {
                            coeffList[j]=coeffList[j].replace("TA","T");
                        } else {
                            coeffList[j]=coeffList[j].replace("TA","A");
                        }
                        coeffList[j]=coeffList[j].replace("TCAL","CAL");
                        // Rewrites a day-month-year date as yyyy-MM-dd. Example:
                        // "CALDATE=1-Jan-10" splits into day 1, month Jan and year 10, and becomes
                        // "CALDATE=2010-01-01"; the two-digit year is prefixed with 20.
                        if (coeffList[j].contains("CALDATE")) {
                            String dateOld [] = coeffList[j].split("=");

                            String dateNew [] = dateOld[1].split("-");
                            dateNew[0] = dateNew[0].trim();
                            // i.e., 1-Jan-10
                            if (true == dateNew[0].substring(1,1).equals("0")) {
                                dateNew[0] = dateNew[0].substring(2,1);
                            }
                            int dayOfMonth = Integer.parseInt(dateNew[0]);
                            // Starts from the current date and overrides day, year and month; only
                            // those three fields reach the formatted text.
                            Calendar cal = Calendar.getInstance();

                            cal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                            cal.set(Calendar.YEAR, Integer.parseInt("20" + dateNew[2].trim()));
                            int monthNumber = 0;
                            dateNew[1] = dateNew[1].trim();
                            // Month names match regardless of case; an unknown name keeps
                            // monthNumber 0, which is January.
                            if(dateNew[1].equalsIgnoreCase("jan"))      {monthNumber = 0;}
                            else if(dateNew[1].equalsIgnoreCase("feb")) {monthNumber = 1;}
                            else if(dateNew[1].equalsIgnoreCase("mar")) {monthNumber = 2;}
                            else if(dateNew[1].equalsIgnoreCase("apr")) {monthNumber = 3;}
                            else if(dateNew[1].equalsIgnoreCase("may")) {monthNumber = 4;}
                            else if(dateNew[1].equalsIgnoreCase("jun")) {monthNumber = 5;}
                            else if(dateNew[1].equalsIgnoreCase("jul")) {monthNumber = 6;}
                            else if(dateNew[1].equalsIgnoreCase("aug")) {monthNumber = 7;}
                            else if(dateNew[1].equalsIgnoreCase("sep")) {monthNumber = 8;}
                            else if(dateNew[1].equalsIgnoreCase("oct")) {monthNumber = 9;}
                            else if(dateNew[1].equalsIgnoreCase("nov")) {monthNumber = 10;}
                            else if(dateNew[1].equalsIgnoreCase("dec")) {monthNumber = 11;}
                            cal.set(Calendar.MONTH,monthNumber);
                            DateFormat calDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                            // The converted entry replaces the array element, so the later GETCC
                            // comparison sees the yyyy-MM-dd form.
                            coeffList [j] = "CALDATE=" + calDateFormatter.format(cal.getTime());
                        }
                        
                        // Spaces are removed before SET is added. Example with the A naming: "TA0
                        // = 1.5" becomes "A0 = 1.5" and is sent as "SETA0=1.5".
                        conv="SET" + coeffList[j].replace(" ","");
                    } else {
                        //This is the offset term you want to change
                        conv="SETOFFSET=" + 0;
                    }
                    // Clearing before each send keeps the replies to earlier coefficients out of
                    // the <Executed/> check.
                    devDR.ClearReply();
                System.out.println (conv);
                    requestSendCommand(the_dle, conv, false);
                    waitForCommand();
                    percent_complete = percent_complete + eachPercent;
                    // Each SET must answer <Executed/>. The first success sets the status text; a
                    // failure names the coefficient, or the offset on the last pass, and counts an
                    // error. Later successes leave the error text in place.
                    if (devDR.GetReplyText().contains ("<Executed/>")) {
                        if (statusMessage.equals(""))
                            statusMessage = "Sending Coefficients";
                    } else {
                        if (j < coeffList.length)
                            statusMessage = "Error sending coefficient: " + coeffList[j];
                        else
                            statusMessage = "Error sending offset";
                        error_count++;
                    }
                    publish (new UpdateGUI(percent_complete,statusMessage,connectionListener));

                }  // end for j=2 to count coeffs + 1
    // 3.  verify the coefficients VERIFY
                if (0 == error_count) {
                    devDR.ClearReply();
                    requestSendCommand(the_dle, "GETCC", false);
                    waitForCommand();
                    coefficientCheck = devDR.getParsedReply().getCalibrationCoefficients();
                    // Now, go through each of the coefficients that were displayed by the 
                    // instrument, get their value, and compare them to the values that were sent.
                    splitCoeffCheck = coefficientCheck.split(newline);
                    // Labelled so that a CALDATE match can jump straight to the next instrument
                    // line.
                    compCoeff:
                    for (j=0;j<(splitCoeffCheck.length - 1);j++) {
                        double retrievedCoeff = 0;
                        double storedCoeff = 0;
                        String[] splitItem;

                        String coeffType;
            
                        // Lines that mention Calibration or OFFSET are skipped. Other lines become
                        // space-separated words, name first and value second: "<A0>1.5</A0>"
                        // becomes "A0 1.5 /A0".
                        if (!(splitCoeffCheck[j].contains("Calibration")) && 
                            !(splitCoeffCheck[j].contains("OFFSET"))) {
                            splitCoeffCheck[j] = splitCoeffCheck[j].replace(">"," ");
                            splitCoeffCheck[j] = splitCoeffCheck[j].replace("<"," ");
                            splitCoeffCheck[j] = splitCoeffCheck[j].trim();

                            // split at the spaces, the first and second words are name and value
                            splitItem = splitCoeffCheck[j].split(" ");
            
                            
                            coeffType = splitItem[0];
                            // the calibration date is compared as a string.
                            if (coeffType.equalsIgnoreCase("caldate")) {
                                    for (int k=2;k<coeffList.length;k++) {
                                        if (coeffList[k].equalsIgnoreCase(splitItem[0] + "=" + splitItem[1])) {
                                            checkOK++;
                                            continue compCoeff;
                                        }
                                    }
                            } else {
                                // Numeric values are parsed as doubles and compared exactly
                                // against each stored entry whose name ends in the same digit, 0
                                // to 3, stopping at the first equal value; apart from that digit
                                // the names are not compared.
                                storedCoeff = Double.parseDouble (splitItem[1]);
                                System.out.println (coeffType);
                                for (int k=2;k<coeffList.length;k++) {
                                    System.out.println (coeffList[k]);
                                    // split the coefficient from the command that was sent
                                    String[] splitStored = coeffList[k].replace(" ","").split("=");
                                    if (true == sameIndex (coeffType,splitStored[0])) {
                                        retrievedCoeff = Double.parseDouble (splitStored[1]);
                                        if (retrievedCoeff == storedCoeff) {
                                            checkOK++;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Success needs one match per sent coefficient: 10 coefficients need checkOK
                    // equal to 10, and any miss reports an error.
                    if (checkOK == coeffList.length - 2) {
                        statusMessage = MESSAGE_FINISHED_LOADING_COEFFICIENTS;
                    } else {
                        statusMessage = "Error loading coefficients";
                    }
                }
                // When verification did not run or matched nothing, the status becomes a
                // completion message with the send error count. Example: two failed sends give
                // "Finished configuring device - 2 errors".
                if (0 == checkOK && !statusMessage.contains ("Finished")){
                    statusMessage = "Finished configuring device";
                    if (error_count > 0) {
                        statusMessage = statusMessage + " - " + error_count + " errors";
                    }
                
                }
            
                // Handed to done(), which shows it after the worker ends.
                exitMessage = statusMessage;
            }
        }
        
       /**
        * Runs on the event thread with the events that SwingWorker has batched; an exception from
        * the listener is logged rather than passed into Swing.
        */
       protected void process(List<UpdateGUI> chunks)
         {
                 try {
                int index;
                for (index=0; index< chunks.size(); index++) {
                    UpdateGUI msg = chunks.get(index);
                    msg.doUpdateGUI();
                }
                } catch (Throwable t) {
                    ErrorLog.recordError ("LoadCoefficients failed to update GUI --"+ t.toString());
                }
         }
        
        
        @Override
        protected void done()
        {
        	// Runs on the event thread after doInBackground returns. The final status is shown,
        	// the device is closed, and the finally block releases the busy count and re-enables
        	// operations; the return inside the catch still runs that finally block.
        	ConnectionManager.this.connectionListener.configurationEvent(0,this.exitMessage);
	    	try {
	    		ConnectionManager.this.disconnect(this.the_dle, ConnectionManager.this.connectionListener);
	        } catch (Throwable t) {
                   ErrorLog.recordError ("Error verifying coefficients - " + t.toString());
                   return;
        	}
        	finally {
        		ConnectionManager.this.setBusy(false);
        		ConnectionManager.this.connectionListener.enableOperations(true);
        	}
        }
            
        @Override
        protected Integer doInBackground() throws Exception 
        {
                // Errors from the load are logged and swallowed here, so the worker completes
                // normally and done() shows whatever exitMessage was reached.
                try {
                    try {
                        this.doLoadCoefficients();
                    }
                    catch (Throwable t) {
                    	ErrorLog.recordError("Error verifying coefficients - " + t.toString());
                    }
                    return(null);
                } catch (Throwable e) {
                    throw e;
                }
       }  //doInBackground()
        
    // sameIndex is true if s1 and s2 both end with the same digit
    // from 0 to 3; otherwise it is false.
        private Boolean sameIndex (String s1, String s2)
        {
                int i1,i2;
                char c1,c2;
                
                i1 = s1.length();
                i2 = s2.length();
                // Example: "A2" and "TA2" give true, "A2" and "A3" give false, and a name ending
                // in a letter gives false. An empty string makes charAt throw, which is caught and
                // gives false.
                try {
                 c1 = s1.charAt(i1-1);
                 if (c1 < '0' || c1 > '3')
                        return (false);
                 
                 c2 = s2.charAt(i2-1);
                 if (c2 < '0' || c2 > '3')
                        return (false);
                 // now both end with a number.  If they are the same number, they are
                 // the same index
                 return ( c1 == c2 );
                }
                catch (Throwable t) {
                        // can't treat string as character array
                        return (false);
                }
        }
     
    } //LoadCoefficients
    
    /**
     * Starts ConfigureDevice on a plain thread and returns at once; the busy count is taken inside
     * that thread, not here.
     */
    public void requestConfigureDevice(DeviceListEntry dle, ConfigureDeviceParams dp )
    {
    	Thread thread = new Thread(new ConfigureDevice(dle,dp,this.connectionListener));
    	thread.start();
    }
    
    /**
     * Copies the requested options from ConfigureDeviceParams. run holds the busy count around
     * doConfigureDevice, and its finally block disconnects the device and releases the count.
     */
    private final class ConfigureDevice implements Runnable
    {
        DeviceListEntry theDle;
        ConnectionListener cl;
        int interval;
        boolean timeSet;
        boolean memoryClear;
        boolean batteryDate;
        boolean eventsClear;
        int itemsToConfigure = 0;
        boolean startSamplingOnUSB_Disconnect;
	boolean setSampleInterval = false;
        SBEDateTime timeToStartSampling;
        ConfigureDeviceParams params;
        
        /**
         * The flags are copied when the task is built; params is kept as well for
         * setDelayedSampleDateSupported, which is read from it later.
         */
        private ConfigureDevice(DeviceListEntry dle, ConfigureDeviceParams params, ConnectionListener CL)
        {
		System.out.println(params.toString());
            this.theDle = dle;
            this.cl = CL;
            this.interval = params.sampleInterval;
            this.timeSet = params.setTime;
            this.memoryClear =  params.clearMemory;
            this.eventsClear =  params.clearEvents;
          
            this.batteryDate = params.setBatteryDate;
	    this.startSamplingOnUSB_Disconnect = params.startSamplingOnUSB_Disconnect;
	    this.timeToStartSampling = params.startSamplingAt;
	    this.setSampleInterval = params.setSampleInterval;
            this.params = params;
        }
        
        public void run()
        {
            try
            {
		// Taken inside the try, so the finally block releases it even when configuring throws.
		ConnectionManager.this.setBusy(true);

                doConfigureDevice();
            } catch (Throwable t) {
               ErrorLog.recordError ("Error configuring the device. " + t.toString());
               return;
            } finally {
                try {
                    // The device is closed before the busy count is released; a failure to close
                    // is only printed, so the count is still released.
                    ConnectionManager.this.disconnect(this.theDle, ConnectionManager.this.connectionListener);
                } catch (Throwable t) {
                    System.out.println (t.toString());
                }

                ConnectionManager.this.setBusy(false);
            }

        }

        /**
         * Sends the selected settings in a fixed order: sample period, time, memory
         * initialisation, event counter reset, battery date and delayed start date, then the reads
         * getsd, getcd and getec. Each step adds percentDiff and posts progress to the event
         * thread.
         */
        private void doConfigureDevice()
        {

          // this is the part that actually does the work.
            openConnection(theDle, connectionListener);

            abort = false;
            DeviceReply devDR = theDle.getDeviceReply();
            
            // Starts at 3 to count the three closing reads, and each selected option adds one.
            // Example: with sample interval and time selected and no delayed start support there
            // are 5 items, so percentDiff is 100/5 = 20.
            int configItems = 3;
            int percent_complete = 0;
            String statusMessage = "";
            int error_count = 0;
            
            // check for supported options.
            if (params.setDelayedSampleDateSupported) {
                configItems++;
            }
	    
	    if (setSampleInterval) {
		configItems++;
	    }
                        
            if (timeSet) {configItems++;}
            if (memoryClear) {configItems++;}
            if (eventsClear) {configItems++;}
            if (batteryDate) {configItems++;}

            if (configItems <= 0)
            {
              return;
            }
            
            percent_complete = 100/configItems;

            int percentage = 0;
            int percentDiff = percent_complete;
            // set the sample interval first
            if (setSampleInterval) {
		devDR.ClearReply();
                // Progress goes through invokeLater because this code runs on a plain thread, not
                // on a SwingWorker.
                SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,"Configuring device",cl));
                requestSendCommand(theDle, "SetSamplePeriod=" + interval, false);
                waitForCommand();
                percentage = percentage + percentDiff;

                // Only an <Executed/> reply counts as success; a failure is logged and counted,
                // and its text replaces the status message.
                if (devDR.GetReplyText().contains ("<Executed/>")) {
                    statusMessage = "Configuring device";
                } else {
                        statusMessage = "Error setting sample period";
                        ErrorLog.recordError (statusMessage);
                        error_count++;
                }
                
                SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,statusMessage,cl));

	    }

            // One time string serves both SetTime and setbatterydate, so both commands carry the
            // same value.
            String timeValue = ps.getTime(true);

            if (timeSet) {
                devDR.ClearReply();
                String timeCommand = "SetTime=" +timeValue;
	        System.out.println (timeValue);
                requestSendCommand(theDle, timeCommand, false);
                waitForCommand();
                percentage = percentage + percentDiff;
               
                // The status is only set while it is still empty, so an earlier error message
                // stays visible.
                if (devDR.GetReplyText().contains ("<Executed/>")) {
                    if (statusMessage.equals(""))
                        statusMessage = "Configuring device";
                } else {
                        statusMessage = "Error setting time";
                        ErrorLog.recordError (statusMessage);
                        error_count++;
                }
                SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,statusMessage,cl));
            }
            
            if (memoryClear) {
                devDR.ClearReply();
                
                // Memory initialisation is a two-step exchange: the first InitLogging must answer
                // <ConfirmationRequired/>, and only then is the same command sent again and
                // expected to answer <Executed/>.
                requestSendCommand(theDle, "InitLogging", false);
                waitForCommand();
                percentage = percentage + percentDiff;

                if (devDR.GetReplyText().contains ("<ConfirmationRequired/>")) {
                    if (statusMessage.equals(""))
                        statusMessage = "Configuring device";
                    SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,statusMessage,cl));
                    requestSendCommand(theDle, "InitLogging", false);
                    waitForCommand();
                    if (devDR.GetReplyText().contains ("<Executed/>")) {
                        if (statusMessage.equals(""))
                            statusMessage = "Configuring device";
                    } else {
                            statusMessage = "Error initializing memory, second entry";
                            ErrorLog.recordError (statusMessage);
                            error_count++;
                    }
                } else {
                        statusMessage = "Error initializing memory";
                        ErrorLog.recordError (statusMessage);
                        error_count++;
                }
                SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,statusMessage,cl));
            }
            
            if (eventsClear) {
                devDR.ClearReply();
                // resetec must answer <Executed/>; a failure is reported as failing to clear the
                // error counters.
                requestSendCommand(theDle, "resetec",false);
                waitForCommand();
                percentage = percentage + percentDiff;

                if (devDR.GetReplyText().contains ("<Executed/>")) {
                    if (statusMessage.equals(""))
                        statusMessage = "Configuring device";
                } else {
                        statusMessage = "Error clearing error counters";
                        ErrorLog.recordError(statusMessage);
                        error_count++;
                }
                
                SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,statusMessage,cl));

            }

            if (batteryDate) {
                devDR.ClearReply();
                
                String batteryCommand = "setbatterydate=" + timeValue;
              	System.out.println(batteryCommand);
                requestSendCommand(theDle, batteryCommand, false);
                waitForCommand();
                percentage = percentage + percentDiff;

                if (devDR.GetReplyText().contains ("<Executed/>")) {
                    if (statusMessage.equals(""))
                        statusMessage = "Configuring device";
                    
                } else {
                        statusMessage = "Error setting battery date";
                        ErrorLog.recordError (statusMessage);
                        error_count++;
                }
                SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,statusMessage,cl));

            }
	    // When sampling starts on USB disconnect, this constant is sent as the start time;
	    // otherwise the requested time is used if the device supports a delayed start and one was
	    // given, and the value is left empty if not.
	    String firstValidTime="2000-01-01T00:00:00";
	    String startTime="";
            if (startSamplingOnUSB_Disconnect) 
	    	startTime = firstValidTime;
	    else 
		if (params.setDelayedSampleDateSupported && null != timeToStartSampling) {
			startTime = timeToStartSampling.toString();
		} 

	// Sent only when the device supports a delayed start, whichever start time was chosen above.
	if (params.setDelayedSampleDateSupported) {
		String command = "setDelayedSampleDate=" + startTime;
		requestSendCommand(theDle, command, false);
		waitForCommand();
		percentage = percentage + percentDiff;

		if (devDR.GetReplyText().contains ("<Executed/>")) {
		    if (statusMessage.equals(""))
			statusMessage = "Configuring device";
		} else {
		        statusMessage = "Error setting start date";
		        ErrorLog.recordError (statusMessage);
		        error_count++;
		}
		SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,statusMessage,cl));

	}
            
            // Replies to the three reads are not checked; each read only advances progress under
            // "Verify configuration".
            requestSendCommand(theDle, "getsd", false);
            percentage = percentage + percentDiff;
            waitForCommand();
            SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,"Verify configuration",cl));
            requestSendCommand(theDle, "getcd", false);
            percentage = percentage + percentDiff;
            waitForCommand();
            SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,"Verify configuration",cl));
            requestSendCommand(theDle, "getec", false);
            percentage = percentage + percentDiff;
            waitForCommand();
            SwingUtilities.invokeLater(new ConnectionManager.UpdateGUI(percentage,"Verify configuration",cl));

            // Example: two failed steps give "Finished configuring device 2 errors", and no
            // failures give "Finished configuring device - Success".
            statusMessage = "Finished configuring device";
            if (error_count > 0) {
                statusMessage = statusMessage + " " + error_count + " errors";
            } else {
                statusMessage = statusMessage + " - Success";      
            }
            long id = Thread.currentThread().getId();

            String tmsg = "Run function in configureDevice: thread id = "+id;
            System.out.println (tmsg);

            // The verified event is posted with true whatever error_count is, so errors show only
            // in the final status text.
            SwingUtilities.invokeLater( new ConnectionManager.DeviceVerifiedMessage(
                    new Date(), true, theDle, cl ));

            
            // Posted after the verified event; invokeLater keeps that order on the event thread.
            SwingUtilities.invokeLater( new ConnectionManager.UpdateGUI(0, statusMessage,cl));
            
        }
       
    } //ConfigureDevice
   
    /**
     * requestVerifyDevice starts the thread
     * VerifyDevice, which verifies that the selected
     * device is indeed a SBE 56.
     */
    public void requestVerifyDevice(DeviceListEntry dle)
    {
    	// Runs on a plain thread; the result arrives later through deviceVerified on the event
    	// thread.
    	Thread thread = new Thread(new VerifyDevice(dle,this.connectionListener));
    	thread.start();
    }

    /**
     * Runnable posted with invokeLater, so deviceVerified runs on the event thread with the date,
     * outcome and device captured when the message was built.
     */
    private final class DeviceVerifiedMessage implements Runnable
    {
        //Send message to GUI
        Date the_date;
        DeviceListEntry the_dle;
        Boolean the_result;
        ConnectionListener the_listener;
        
        DeviceVerifiedMessage(Date date, Boolean result, DeviceListEntry dle, ConnectionListener listener)
        {
            the_date = date;
            the_dle = dle;
            the_result = result;
            the_listener = listener;
        }
        
        public void run(){
            the_listener.deviceVerified(the_date, the_result, the_dle);
        }
    }
    
    /**
     * Sends GETCD, GETSD, GETCC, GETHD and GETEC in turn, skipping the remaining commands once the
     * reply reads as disconnected, then judges the device by the shared flags and the last reply.
     */
    private final class VerifyDevice implements Runnable
    {
        DeviceListEntry the_dle;
        ConnectionListener cl;
        
        private VerifyDevice(DeviceListEntry dle, ConnectionListener CL)
        {
            the_dle = dle;
            cl = CL;
        }

        /**
         * Same busy and disconnect pattern as ConfigureDevice: the busy count is taken inside the
         * try and released in the finally block after the device is closed.
         */
        public void run() {
        	try {
              ConnectionManager.this.setBusy(true);
              doVerifyDevice();
        	} catch (Throwable t) {
            ErrorLog.recordError ("Error identifying device: " + t.toString()); 
            return;
        	} finally {
        	try {
        		ConnectionManager.this.disconnect(this.the_dle, ConnectionManager.this.connectionListener);
        	} catch (Throwable t) {
        		System.out.println(t.toString());
        	}
        	ConnectionManager.this.setBusy(false);
        	}
        }

        private void doVerifyDevice()
        {

          // Waits for discovery again, on top of the wait inside setBusy, before opening the
          // device.
          discovery.waitForDiscovery();
          // this is the part that actually does the work.
          openConnection(the_dle, connectionListener);

          abort = false;
          DeviceReply devDR = the_dle.getDeviceReply();
          
          // One start time serves all five commands, so the elapsed time passed to
          // timeOutIncrement grows across the whole verification.
          long startTime = System.currentTimeMillis();
          long currentTime = 0;
          
          if (the_dle != null) {

            devDR.ClearReply();
            
            // Set before the send, so the polling loop below cannot see a stale false before the
            // SendCommand thread has started.
            commandInProcess = true;

            requestSendCommand(the_dle, "GETCD", false);
            // Inline form of waitForCommand that also reports the intercharacter timeout and the
            // elapsed time to the listener every 10 ms.
            while (commandInProcess)
            {
              try {
                Thread.sleep (10);
                currentTime = System.currentTimeMillis() - startTime;
                cl.timeOutIncrement(timeoutICD, currentTime);
              } catch (InterruptedException ex) {
                ErrorLog.recordError("Sleep has been interrupted");
              }
            }
            
            // Each later command is sent only while the reply still reads as connected; a failed
            // write or read in SendCommand marks it disconnected.
            if (devDR.getConnected())
            {
                commandInProcess = true;

                requestSendCommand(the_dle, "GETSD", false);
                while (commandInProcess)
                {
                  try {
                    Thread.sleep (10);
                    currentTime = System.currentTimeMillis() - startTime;
                    cl.timeOutIncrement(timeoutICD, currentTime);
                  } catch (InterruptedException ex) {
                    ErrorLog.recordError("Sleep has been interrupted");
                  }
                }
            }
            
            if (devDR.getConnected())
            {
              commandInProcess = true;
              requestSendCommand(the_dle, "GETCC", false);
              while (commandInProcess)
              {
                try {
                  Thread.sleep (10);
                  currentTime = System.currentTimeMillis() - startTime;
                  cl.timeOutIncrement(timeoutICD, currentTime);
                } catch (InterruptedException ex) {
                  ErrorLog.recordError("Sleep has been interrupted");
                }
              }              
            }

            if (devDR.getConnected())
            {
              commandInProcess = true;
              requestSendCommand(the_dle, "GETHD", false);
              while (commandInProcess)
              {
                try {
                  Thread.sleep (10);
                  currentTime = System.currentTimeMillis() - startTime;
                  cl.timeOutIncrement(timeoutICD, currentTime);
                } catch (InterruptedException ex) {
                  ErrorLog.recordError("Sleep has been interrupted");
                }
            }
            }
            
            if (devDR.getConnected()) {
              commandInProcess = true;
              requestSendCommand(the_dle, "GETEC", false);
              while (commandInProcess) {
                try {
                  Thread.sleep (10);
                  currentTime = System.currentTimeMillis() - startTime;
                  cl.timeOutIncrement(timeoutICD, currentTime);
                } catch (InterruptedException ex) {
                  ErrorLog.recordError("Sleep has been interrupted");
                }
              }              
            }

            String tmsg = "";
            long id = Thread.currentThread().getId();
            tmsg = "VerifyDevice.run - thread id "+id;
            System.out.println (tmsg);
            
            // Because each SendCommand clears the reply text when it starts, the length test sees
            // only the reply to the last command sent. A timeout, disconnect, abort, empty reply
            // or parse error reports the device as not verified.
            if ( timedOut || !devDR.getConnected() || 
                 abort || devDR.GetReplyText().length() <= 0 || 
                 devDR.getParseErrors().length() != 0
               )
            {
                System.out.println (devDR.getParseErrors());
                SwingUtilities.invokeLater( new DeviceVerifiedMessage(new Date(), false, the_dle, cl));
            } else {
                
                SwingUtilities.invokeLater( new DeviceVerifiedMessage(new Date(), true, the_dle, cl));
            }
          }
        }
    }
    
    /**
     * requestSendCommandNoResponse starts SendCommand as a thread
     * to send a command to theDevice.  It sets
     * waitForResponse to false.
     * @param dle is the device to receive the command
     * @param command is the command to be sent
     * @param programmingMode is true if the command is
     * meant for programming mode, in which case only a carriage
     * return is sent with the command.
     */
    public void requestSendCommandNoResponse(DeviceListEntry dle, String command, boolean programmingMode) {

      // The flag is raised before the thread starts so that a waitForCommand call blocks. With
      // waitForResponse false the thread writes the command, skips the read loop, and its finally
      // block clears the flag.
      commandInProcess = true;
      Thread thread = new Thread(new SendCommand(dle, command, false, programmingMode));
      lastCommandThread = thread;
      thread.start();

    }

    /**
     * requestSendCommand starts SendCommand as a thread
     * to send a command to theDevice.
     * @param dle is the device to receive the command
     * @param command is the command to be sent
     * @param programmingMode is true if the command is
     * meant for programming mode, in which case only a carriage
     * return is sent with the command.
     */
    public void requestSendCommand(DeviceListEntry dle, String command, boolean programmingMode) {
      // Raised here, before start, so a waitForCommand called right after this method cannot
      // return before the thread has run.
      commandInProcess = true;
      Thread thread = new Thread(new SendCommand(dle, command, true, programmingMode));
      if (null == thread) {
          commandInProcess = false;
          ErrorLog.recordError("requestSendCommand failed to allocate memory.");
      } else {
          // Recorded before start, so the new thread's finally block recognises itself as the
          // latest command.
          lastCommandThread = thread;
          thread.start();
      }

    }

    /**
     * SendCommand sends a command to the instrument.
     */
    private final class SendCommand implements Runnable
    {
        /**
         * Each instance serves one command on its own thread; the reply, timedOut, timeoutICD and
         * commandInProcess it writes are shared with the thread that waits for it.
         */
        DeviceListEntry the_dle;
        String theCommand;
        boolean waitForResponse = true;
		boolean programmingMode = false;
    
        private SendCommand(DeviceListEntry dle, String command, boolean waitForResponse, boolean programmingMode)
        {
          the_dle = dle;
          theCommand = command;
          this.waitForResponse = waitForResponse;
		  this.programmingMode = programmingMode;
        }
    
        public void run()
        {
        	try {
            // Blocks until discovery finishes, then holds a busy count until the finally block.
            ConnectionManager.this.setBusy(true);
            
            long b = 0;
            int r = 0;
            StringBuffer sb = new StringBuffer(32);
            // d is the read buffer, filled with at most 128 bytes per read; d2 holds a binary
            // upload block and is only allocated for UPLOADDATA commands.
            byte[] d = new byte[1024];
            byte[] d2 = null;
            // Overall limit in milliseconds since the write; timeoutICD, set to 10000 ms, is the
            // allowed gap between reads that return data, and VerifyDevice also reads it.
            long timeoutMax = 1800000000L;
            ConnectionManager.this.timeoutICD = 10000;
            long startTime = 0;
            long lastCharTime = 0;
            DeviceReply devDR = null;
            int countByte = 0;
            boolean receivingBinary = false;
			int totalBytes = 0;
            ConnectionManager.this.timedOut = false;

            ConnectionManager.this.commandInProcess = true;

            devDR = the_dle.getDeviceReply();
            // Clears the previous reply, so every command starts with empty reply text.
            devDR.ClearReply ();

            // The test ignores case, so both "UPLOADDATA:0,512000" and a page read such as
            // "uploadData:1536,512" size d2 from the number after the comma: 512000 and 512 bytes.
            String upperCommand = theCommand.toUpperCase();
			if (upperCommand.contains("UPLOADDATA")) {
				int start = theCommand.indexOf(",") + 1;
				String numberString = theCommand.substring(start);
				totalBytes = Integer.parseInt(numberString);
				d2 = new byte[totalBytes];
			}
			
			String modifiedCommand;
			// Programming mode ends the command with a carriage return only; otherwise carriage
			// return and line feed are sent.
			if (programmingMode) {
				modifiedCommand = theCommand + "\r";
			} else {
				modifiedCommand = theCommand + "\r\n";
			}

			try 
			{
				// A reply marked disconnected stops the command before anything is written; the
				// flag is cleared at once and the finally block releases the busy count.
				if(devDR.getConnected())
				{
	            System.out.println("About to send "+modifiedCommand);
					the_dle.getDevice().write(modifiedCommand.getBytes());
				} 
				else 
				{
				    ErrorLog.recordError("Unable to send command - not connected");
					ConnectionManager.this.commandInProcess = false;
					return;
				}
			}
			catch (FTD2xxException ex)
			{
				// A failed write marks the device disconnected, which ends the caller's command
				// sequence at its next connected check.
				devDR.setConnected(false);
				ErrorLog.recordError("Unable to send command - device not ready or not present");
				System.out.println("Unable to send command - device not ready or not present");
				ConnectionManager.this.commandInProcess = false;
				return;
			}
			catch (Throwable t)
			{
				devDR.setConnected(false);
				ErrorLog.recordError("Unable to send command - " + t.toString());
				ConnectionManager.this.commandInProcess = false;
				return;
			}
            // Both timers start after the write, so a slow write does not count toward either
            // timeout.
            startTime = System.currentTimeMillis();
            lastCharTime = startTime;
            
            // Reads until the device disconnects, a timeout fires, the user aborts or a reply ends
            // the command; when no response is awaited the loop does not run at all.
            while (devDR.getConnected() && !ConnectionManager.this.timedOut && !abort 
            			&& commandInProcess && waitForResponse) {
              
              // The overall limit is checked first; either timeout sets the shared timedOut flag,
              // which ends this loop and is read by callers after waitForCommand returns.
              if (System.currentTimeMillis() - startTime > timeoutMax)
              {
                ConnectionManager.this.timedOut = true;
                ErrorLog.recordError("Timed out - Max timeout");
              } 
              else if ( (System.currentTimeMillis() - lastCharTime) > ConnectionManager.this.timeoutICD)
              {
                ConnectionManager.this.timedOut = true;
                ErrorLog.recordError("Timed Out - intercharacter timeout");                
              }
              try {
                // Sleeps 1 ms between polls of the receive queue.
                Thread.sleep(1);
              } catch (InterruptedException ex) {
                ErrorLog.recordError("Unable to sleep when requested");
              }
                try {
                          // Queue status is read only from an open device; a failed status read
                          // marks the reply disconnected, which ends the loop.
                          if (the_dle.getDevice().isOpen()) {
                             b = 0;
                              b = the_dle.getDevice().getReceiveQueueStatus();
                          }
                      else
                      {
                      ErrorLog.recordError("Send Command - Could not get receive queue status");}
                } catch (FTD2xxException ex){
                  ErrorLog.recordError("Send Command - device no longer connected while trying to get receive queue status");
                  devDR.setConnected(false);
                }
                // Data is read only while still connected and not timed out or aborted, and each
                // read that returns refreshes lastCharTime for the intercharacter timeout.
                if (devDR.getConnected() && b > 0 && !ConnectionManager.this.timedOut && !abort)
                {

                  // read at most 128 bytes at a time
                  if (b > 128)
                    b = 128;
                  try {
                    r = the_dle.getDevice().read(d, 0, (int) b);
                    lastCharTime = System.currentTimeMillis();
                  } catch (FTD2xxException ex) {
                    ErrorLog.recordError("Send Command - Waiting for reply - Device disconnected");
                    // A read failure closes the device and returns; the finally block still clears
                    // the flag and releases the busy count.
                    disconnect(the_dle, connectionListener);
                    return;
                  } 
                  
                  if(r > 0)
                  {
                    for (int i=0;i<r;i++) {

                      // Binary mode, entered after a <Data> tag, copies raw bytes into d2 until
                      // totalBytes have arrived, then adds the whole block to the reply as hex
                      // text.
                      if (receivingBinary) {
                          d2[countByte] = d[i];
                          countByte++;
                          ConnectionManager.this.bytesUploaded++;
                          ConnectionManager.this.previousPercentage = ConnectionManager.this.currentPercentage;
                          
                          if (sendCommandDisplaysUploadProgress) {
                                // Progress is the share of totalBytesToBeUploaded received so far:
                                // 256000 of 512000 bytes gives 50. The listener is called only
                                // when the whole percent rises.
                                ConnectionManager.this.currentPercentage = 
                                    (int)((double)ConnectionManager.this.bytesUploaded/ConnectionManager.this.totalBytesToBeUploaded*100.0);                        
    
                                if (ConnectionManager.this.currentPercentage > ConnectionManager.this.previousPercentage) {
                                    ConnectionManager.this.connectionListener.dataUploaded(ConnectionManager.this.currentPercentage, "data", null);
                                }
                          }
                          // After the last expected byte the reader returns to text mode, so the
                          // closing tags and the <Executed/> that follow are handled as text.
                          if (countByte >= totalBytes) {
                              receivingBinary = false;
                              if (sendCommandDisplaysUploadProgress) {
                                    ConnectionManager.this.connectionListener.dataUploaded(ConnectionManager.this.currentPercentage, "converting", null);
                              }
                              
                              try {
                                  // parseDataPage later decodes this hex text from the Data
                                  // element of the reply.
                                  devDR.AddReplyText(MikesMathFunctions.binaryToHex(d2));
                              } catch (UnsupportedEncodingException ex) {
                                  System.out.println ("Error converting binary to hex");
                              } catch (NullPointerException ex) {
                                  System.out.println (ex.toString());
                              }


                          }
                      } else {
                      
                        // Text mode turns each byte into a char. A carriage return, code 13, ends
                        // a line, which is added to the reply; a line that contains <Executed/>
                        // ends the command.
                        sb.append((char)d[i]);      
                        //end of a reply...
                        if (d[i] == 13)
                        {

                          String s;
                          s = sb.toString();
                          devDR.AddReplyText(s);

                          sb = new StringBuffer(32);
                          if (s.contains("<Executed/>")) {
                            ConnectionManager.this.commandInProcess = false; 
                          } 
                        }
                      else
                      if (d[i] == 62) //end of an XML tag, check for DATA
                        {
                          String s;
                          s = sb.toString();
                          if(s.endsWith("<Data>"))
                          {
                            devDR.AddReplyText(s);
                            devDR.AddReplyText(newline);
                            sb = new StringBuffer(32);
                    
                            //Binary mode received goes in here
                            receivingBinary = true;
                          }
                          else
                          {
                            /*In programming mode the end of a tag ends the reply*/
							if (programmingMode) {
								ConnectionManager.this.commandInProcess = false;
							}
                          }
                        }
                      }
                    }
                  }
                }
            }
            // The escape is sent only when an abort ended the loop while the command was still
            // unfinished; a failed write is only printed.
            if (abort && commandInProcess) {

          // tell the instrument to stop by sending an escape character.
                        int i = 0x1b;
                        char c = (char)i;
                        String s = Character.toString(c);
                        try {
                            the_dle.getDevice().write(s.getBytes());
                        } catch (FTD2xxException ex) {
                            System.out.println ("Could not convert escape character to bytes");
                        }
            }
            return;
            
        	} catch (Throwable t) {
                ErrorLog.recordError("Error sending a command: " + t.toString());
                return;
            } finally {
             // The finally block clears commandInProcess, so waitForCommand returns even when the
             // send or the read fails; a command started since then keeps its flag.
             if (Thread.currentThread() == lastCommandThread) {
                 ConnectionManager.this.commandInProcess = false;
             }
        	 // Released on every exit path, including the early returns above.
        	 ConnectionManager.this.setBusy(false);
        	}
        } //run()
       
        
    } //connectionManager.SendCommand
    
    /**
     * requestAbort sets the instance variable abort to true.
     * Tells the DeviceManager that the user requested to abort
     * an upload in progress
     */
    public void requestAbort() {
      // Read without locking by SendCommand's read loop, doBinarySearch, the upload loops and the
      // electrical test loop; the load, configure, verify and upload requests clear it again when
      // they start.
      abort = true;
    }


    /**
     * requestUploadDataAllDevices uploads data from each device in the list.
     */
    public void requestUploadDataAllDevices(ArrayList <UploadParameters> uploadParametersList)
    {
        try {
            // abort is cleared before the worker starts; GUI operations stay disabled until
            // UploadDataAllDevices.done() runs.
            abort = false;
            connectionListener.enableOperations(false);
            UploadDataAllDevices udad = new UploadDataAllDevices(uploadParametersList);

            if (null == udad) {
                ErrorLog.recordError("Not enough memory for upload.");
                connectionListener.enableOperations(true);
            } else {    
                System.out.println("Starting thread to do the upload all data from all devices.");
                udad.execute();
            }
        } catch (Throwable t) {
            ErrorLog.recordError(t.toString());
            System.out.println (t.toString());
        }
    }

    /**
     * requestUpload uploads data from the device given in params.
     */
    public void requestUpload(UploadParameters params)
    {
        try {
            abort = false;
            // The notes go into shared fields that buildUploadHeader reads when it writes the file
            // header.
            uploadNote = params.uploadNote;
            calBathNote = params.calNote;
            
            connectionListener.enableOperations(false);
            UploadData ud = new UploadData(params);

            if (null == ud) {
                ErrorLog.recordError("Not enough memory for upload.");
                connectionListener.enableOperations(true);
            } else {    
                System.out.println("Starting thread to do the upload.");
                ud.execute();
            }
        } catch (Throwable t) {
            ErrorLog.recordError(t.toString());
            System.out.println (t.toString());
        }
    }

    
    /**
     * requestElectricalTest launches UploadData.  The important difference between
     *              this UploadData and requestUpload's upload data is that this one
     *              pays attention to the dle member variable.  requestUpload can get
     *              the dle out of the uploadParams, but there is no way that can happen
     *              here.
     */
    public void requestElectricalTest(DeviceListEntry dle, String uploadPath, String fileNote, String calNote)
    {
        // The worker's doInBackground repeats doUpload while the program settings mark an
        // electrical test, adding each pass to the same file until the user aborts.
        abort = false;
        uploadNote = fileNote;
        calBathNote = calNote;
        
        connectionListener.enableOperations(false);
        // no range is used here, so the last two parameters are zero.
        UploadData ud = new UploadData(dle, uploadPath, false, 0, 0);

        if (null == ud) {
            ErrorLog.recordError("Not enough memory for upload.");
            connectionListener.enableOperations(true);
        } else {    
            System.out.println("Starting thread to do the upload.");
            ud.execute();
        }
    }


    /**
     * The number of the current electrical test upload.
     */
    private volatile int electricalTestUploadIteration=0;
    
    /**
     * Read by the GUI while the worker runs; the field is volatile so other threads see the
     * worker's pass number. Each UploadData constructor and doInBackground reset it to 0.
     */
    public int GetElectricalTestUploadIteration (){
        return electricalTestUploadIteration;
    }

    /**
     * the string UPLOAD_ALL_DATA_ALL_DEVICES_ALL_DONE is used to inform the GUI
     * that the cycle of uploading data from all devices has been completed.
     */
    public static final String UPLOAD_ALL_DATA_ALL_DEVICES_ALL_DONE = "UploadAllDataAllDevicesAllDone";

    /**
     * UploadDataAllDevices - uploads data from each device in turn.
     */

    private final class UploadDataAllDevices extends SwingWorker<Object,Object> 
    {
        /**
         * Processed in list order by doInBackground.
         */
        ArrayList <UploadParameters> paramList = null;
        UploadDataAllDevices(ArrayList<UploadParameters> uploadParameterList)
        {
            paramList = uploadParameterList;
        }

        /**
         * Runs on the worker thread and holds one busy count for the whole list. Devices are
         * uploaded in turn, and the loop stops at the first upload reported as failed or at an
         * abort, marking that entry failed.
         */
        protected Object doInBackground() throws Exception 
        {
            System.out.println("UploadDataAllDevices.doInBackground() starting.");
            try {
                ConnectionManager.this.setBusy(true);
                
                int index;
                int size;

                size = paramList.size();
                for (index=0; index<size; index++) {
                    UploadParameters up = paramList.get(index);
                    if (!doOneUpload(up) || abort) {
                        up.uploadSucceeded = false;
                        break;
                    }
                }
            } catch (Throwable t) {
               System.out.println(t.toString());
               ErrorLog.recordError (t.toString());
            }
            finally {
                ConnectionManager.this.setBusy(false);            
            }

            // Final event: abort when the user stopped, otherwise the all-done marker with 100
            // percent; listener errors here are ignored.
            try {
                if (abort) {
                    connectionListener.dataUploaded(0, "abort",null);
                } else {
                    connectionListener.dataUploaded(100,
                            UPLOAD_ALL_DATA_ALL_DEVICES_ALL_DONE,null);
                }
            } catch (Throwable t) {
            }

            return null;
        }
     
        /**
         * Runs UploadData.doUpload directly on this worker thread instead of starting a second
         * worker, and the finally block closes that device afterwards. Example: with three devices
         * and an abort during the second, the loop marks the second entry failed and the third is
         * not started.
         */
        boolean doOneUpload(UploadParameters params)
        {
            boolean retValue = true;
            // The shared notes are set first, since buildUploadHeader reads them while writing
            // this device's file.
            uploadNote = params.uploadNote;
            calBathNote = params.calNote;
                    
            try {
                UploadData ud = new UploadData(params);
                ud.doUpload(0);
            } catch (Throwable t) {
	        return retValue;
	    } finally {
                disconnect(params.dle, connectionListener);
            }

            return retValue;
        }

        @Override
        public void done()
        {
	    // Runs on the event thread after the whole list and re-enables the operations that
	    // requestUploadDataAllDevices disabled.
	    connectionListener.enableOperations(true);
        }

   
    }

    /**
     * UploadData - uploads data from a device.
     */

    private final class UploadData extends SwingWorker<Object,Object> {

        public static final boolean DO_TIMING_STATS=true;
        /**
         * Largest sample interval that keyInPage accepts from a page header; a larger value is
         * treated as a parse error.
         */
        public static final long MAX_SAMPLE_INTERVAL_FOR_SBE56 = 32400;
        /**
         * Bytes per memory page: 128 words of 4 bytes each.
         */
        public static final long BYTES_PER_PAGE = 512;
        /**
         * Bytes asked for by each UPLOADDATA command in doUpload, which is 1000 pages.
         */
        public static final long uploadBlockSize = 512000L;

        /**
         * Data pages read with uploaddata are 128 words of 4 bytes each:
         * word 0 is the sample interval, word 1 the logical page number,
         * word 2 the first sample number and word 4 the time of the first sample.
         * From word 5 on the words hold samples; a zero word ends the samples on the page.
         */
        DeviceListEntry dle;
        /**
         * startAt and endAt are byte addresses in device memory; for range uploads
         * findAddressRange fills them.
         */
        String uploadFileName;
        boolean uploadRange;
        long startAt;
        long endAt;
        UploadParameters uploadParams=null;
        /**
         * Byte count reported by the device; doUpload sets it before any range search.
         */
        long bytesInMemory=0;
        public static final int DATA_PAGE_WORDS=128;
        /**
         * Words of the page being parsed; allocated for the search and set back to null after it.
         */
        long dataPage [] = null;
        /**
         * Pages visited by the start address search, in visit order, each with its search bounds
         * and its result for the start key; findEndAddress replays them.
         */
        Vector <PageInfoForBinarySearch> pageVector;
        /*************** Electromagnetic Immunity Test *****************************************/
        private static final String ELECTRICAL_TEST_OUTER_TAG="ElectromagneticCompatibilityTest";
        
        
        /********************** newly formatted data upload in binary ***************************/
        static final short BEFORE = 1;
        /**
         * Results of keyInPage: BEFORE and AFTER mean the key lies before or after the page. The
         * two error codes are also returned in place of an address, and cannot be mistaken for
         * one, since page addresses are multiples of 512.
         */
        static final short YES_IN_THIS_BLOCK = 2 ;
        static final short AFTER = 3;
        static final short ERROR_PARSING_BLOCK = 4;
        static final short ERROR_FAILED_TO_GET_BLOCK = 5;

        /*****************************************************************************/
     
        private UploadData(UploadParameters up)
        {
            // Any range other than all data counts as a range upload; the addresses copied here
            // are replaced by findAddressRange.
            electricalTestUploadIteration=0;
            uploadParams = up;
            uploadFileName = up.path;
            dle = up.dle;
            uploadRange = UploadParameters.Range.UPLOAD_ALL_DATA != up.range;
            startAt = up.startAddress;
            endAt = up.endAddress;
        }

        private UploadData(DeviceListEntry dle, String uploadPath, boolean uploadByRange,
                           long startValue, long endValue)
        {
            electricalTestUploadIteration=0;
            // Builds default UploadParameters so that later code writing uploadSucceeded and
            // reading debug or range has an object to use.
            uploadParams = new UploadParameters();
            uploadFileName = uploadPath;
            this.dle = dle;
	    uploadRange = uploadByRange;
            startAt = startValue;
            endAt = endValue;

        }

        private void zeroDataPage()
        {
            int index;
            // Clears all 128 words, so words past the end of a short page read as zero.
            for (index=0; index < DATA_PAGE_WORDS; index++) {
                dataPage[index] = 0;
            }
        }
        
        /**
         * findAddressRange() fills startAt and endAt:
         *      (1) If range is UPLOAD_BY_ADDRESS_RANGE, it copies the addresses from uploadParams
         *          and returns true if startAt < endAt.
         *      (2) If there are 1024 bytes or less in memory, it uses 0 and bytesInMemory
         *          and returns true.
         *      (3) Otherwise it does a binary search, and returns true if it succeeds, and false otherwise.
         */
        boolean findAddressRange ()
        {
            // Address ranges need no device reads; an empty or reversed range fails.
            if (UploadParameters.Range.UPLOAD_BY_ADDRESS_RANGE == uploadParams.range) {
                startAt = uploadParams.startAddress;
                endAt = uploadParams.endAddress;
                return (startAt < endAt);
            }
            

             // 512 bytes per page, 128 words per page, 4 bytes per word.
            pageVector = new Vector <PageInfoForBinarySearch>();
            totalBytesToBeUploaded = 100 * uploadBlockSize;
            
            // Up to 1024 bytes, which is 2 pages, the whole memory is uploaded without searching.
            if (bytesInMemory <= 1024) {  // boundary condition, there might be 0 to 1 pages
                startAt = 0;
                endAt = bytesInMemory;
                ErrorLog.recordError("findAddressRangeFromDateTime() - bytesInMemory is <= 1024 - will upload all data.");
                return (true);
            }

            // dataPage is allocated here and set back to null on each exit below.
            uploadingData = true;
            bytesUploaded = 0;
            dataPage = new long [DATA_PAGE_WORDS];
            zeroDataPage ();
            

            // A final partial page counts only when it holds more than 6 bytes. Example: 5000
            // bytes are 9 full pages plus 392 bytes, so 10 pages with last index 9, and limit is 1
            // + ceil(log2 5000) = 14 iterations.
            long lastBlockSize = bytesInMemory % BYTES_PER_PAGE;
            long numberOfBlocks = (bytesInMemory/BYTES_PER_PAGE) + ((lastBlockSize > 6)?1:0);
            
            int first = 0;
            int last = (int) numberOfBlocks - 1;
            int limit = 1 + (int) StrictMath.ceil(StrictMath.log(bytesInMemory) / StrictMath.log(2));
            int start, end;
            
            // The start search also records every page it visits for the end search, so it must
            // run first.
            start = findStartAddress (first, last, limit);
            if ((ERROR_FAILED_TO_GET_BLOCK == start) 
                    || (ERROR_PARSING_BLOCK == start)) {
                dataPage = null;
                ErrorLog.recordError("findAddressRangeFromDateTime() failed.");
                return (false);
            }

            end = findEndAddress (limit);
            if ((ERROR_FAILED_TO_GET_BLOCK == end) 
                   || (ERROR_PARSING_BLOCK == end)) {
                dataPage = null;
                ErrorLog.recordError("findAddressRangeFromDateTime() failed.");
                return (false);
            }
            
            // start must lie below end; equal values mean no data falls in the range.
            if (start < end) {
                startAt = (long) start;
                endAt = (long) end;
                dataPage = null;
                if (uploadParams.debug) {
                    String msg = "findAddressRangeFromDateTime() succeeded - startAt = " + startAt
                        + ", endAt = " + endAt;
                    ErrorLog.recordError(msg);
                }
                return (true);
            } else {
                ErrorLog.recordError("There are no samples in the specified date range.");
                dataPage = null;
                return (false);
            }
        }

 
        
        /**
         * The key is the start date in GMT seconds for a date range, otherwise the start sample
         * number; the result is the byte address of the first page that holds the key or follows
         * it.
         */
        int findStartAddress (int first, int last, int limit) 
        {
            long searchTarget=0;

            if (UploadParameters.Range.UPLOAD_BY_DATE_RANGE == uploadParams.range) {
                searchTarget = MikesMathFunctions.findSecondsGMT (uploadParams.startDate);
                if (uploadParams.debug) {
                    SimpleDateFormat sdf = new SimpleDateFormat ("dd-MMM-yyyy HH:mm");
                    sdf.setTimeZone(MikesMathFunctions.GMT);
                    String date = sdf.format(uploadParams.startDate);
                    String msg = "Date range - startDate = " + date + ", searchTarget = " + searchTarget;
                    ErrorLog.recordError(msg);
                }
            } else {
                searchTarget = uploadParams.startSampleNumber;
                if (uploadParams.debug) {
                    SimpleDateFormat sdf = new SimpleDateFormat ("dd-MMM-yyyy HH:mm");
                    sdf.setTimeZone(MikesMathFunctions.GMT);
                    String msg = "Sample number range - searchTarget = " + searchTarget;
                    ErrorLog.recordError(msg);
                }
            }

            int result = doBinarySearch (searchTarget, true ,first, last, limit);
            
            if (uploadParams.debug) {
                String msg = "Upload by range - starting address = " + result;
                ErrorLog.recordError(msg);
            }

            return (result);

            }
        
        /**
         * Reuses the start search's pages instead of reading them again, testing each saved page
         * with the end key in the order the start search visited them. While the end key falls on
         * the same side as the start key did, the address follows that page; at the first page
         * where the two results differ, the binary search resumes inside that page's saved bounds.
         */
        int findEndAddress (int limit)
        {
            int middle;
            long searchTarget=0;
            
            if (UploadParameters.Range.UPLOAD_BY_DATE_RANGE == uploadParams.range) {
                searchTarget = MikesMathFunctions.findSecondsGMT (uploadParams.endDate);
                if (uploadParams.debug) {
                    SimpleDateFormat sdf = new SimpleDateFormat ("dd-MMM-yyyy HH:mm");
                    sdf.setTimeZone(MikesMathFunctions.GMT);
                    String date = sdf.format(uploadParams.endDate);
                    String msg = "Date range - endDate = " + date + ", searchTarget = " + searchTarget;
                    ErrorLog.recordError(msg);
                }
            } else {
                searchTarget = uploadParams.endSampleNumber;
                if (uploadParams.debug) {
                    String msg = "Sample number range - searchTarget = " + searchTarget;
                    ErrorLog.recordError(msg);
                }
            }

            int address = 0;
            int result=YES_IN_THIS_BLOCK;
            
            // limit drops once per replayed page, so a resumed search gets only the iterations
            // that are left.
            for (PageInfoForBinarySearch pi : pageVector) {
                limit--;
                result = keyInPage (pi, searchTarget);
                middle = pi.logicalPage;
                // A page that holds the end key ends the range just after itself: page 6 gives 7 *
                // 512 = 3584.
                if (YES_IN_THIS_BLOCK == result) {
                    //if we've found it, the end is the next address.
                    address =  (middle+1) * (int) BYTES_PER_PAGE;
                    break;
                } else if ( pi.keyInPage != result){
                    int first = pi.first;
                    int last = pi.last;
                    address = doBinarySearch (searchTarget, false, first, last, limit+1);
                    break;
                } else if ( BEFORE == result) {
                    address = middle * (int) BYTES_PER_PAGE;
                 } else if (AFTER == result){
                     address = (middle +1) * (int) BYTES_PER_PAGE;
                 } else if (ERROR_PARSING_BLOCK == result) {
                     address = ERROR_PARSING_BLOCK;
                     break;
                 } else {
                     address = ERROR_FAILED_TO_GET_BLOCK;
                     break;
                 }
            }
            
            // Addresses in or past the final partial page are clamped to the byte count: with 5000
            // bytes, any address of 4608 or more becomes 5000.
            if (address >= (((bytesInMemory / BYTES_PER_PAGE) * BYTES_PER_PAGE))) {
                address = (int) bytesInMemory;
            }
        System.out.println ("Uploading by range.  End address = "+address);
            if (uploadParams.debug) {
            String msg = "Upload by range - end address = " + address;
            ErrorLog.recordError(msg);
            }
            return (address);
        }
        /**
         *  reads the given logical page from the device and returns its
         *  number of samples, the number of the first sample, the logical
         *  page number, the sample interval, and time of first sample in GMT.
         * 
         * @param middle the logical page to read
         * @return the page information, or null if the page could not be
         * read or parsed, or has the wrong logical page number.
         */
        PageInfoForBinarySearch getPageInfo(int middle) {

            PageInfoForBinarySearch dph=null;

            try {
                // Page 3 is read with "uploadData:1536,512"; SendCommand turns the binary block
                // into hex reply text, which parseDataPage decodes.
                int address = middle * (int) BYTES_PER_PAGE;
                String uploadCommand = "uploadData:" + address + "," + BYTES_PER_PAGE;
                dle.getDeviceReply().ClearReply();
                System.out.println (uploadCommand);
                requestSendCommand(dle, uploadCommand, false);
                waitForCommand();

                String reply = dle.getDeviceReply().GetReplyText();

                dph = new PageInfoForBinarySearch();
                if (!parseDataPage (dph, reply)) {
                    ErrorLog.recordError("Failed to parse logical page " + middle);
                    dph = null;
                } else if ( dph.logicalPage != middle) {
                    ErrorLog.recordError("Incorrect logical page: expected "+ middle+" found "+dph.logicalPage+".");
                    dph = null;
                }

            } catch (Throwable t) {
                ErrorLog.recordError (t.toString());
                dph = null;
            } 

            return (dph);
        }    

        /**
         * For a date range the page spans timeOfFirstSample plus countSamples times sampleInterval
         * seconds, and a zero interval counts half a second per sample. Example: first time 1000,
         * 100 samples, interval 10: key 999 is BEFORE, 1500 is YES and 2000 is AFTER.
         */
        short keyInPage (PageInfoForBinarySearch pi, long key)
        {
             if (UploadParameters.Range.UPLOAD_BY_DATE_RANGE == uploadParams.range) {
                if (key < pi.timeOfFirstSample)  {
                    return (BEFORE);
                } 
                // reject a page with an implausible sample interval.
                if (pi.sampleInterval > MAX_SAMPLE_INTERVAL_FOR_SBE56) {
                        String mess = "Found incorrect sample interval at logical page = "+pi.logicalPage;
                        ErrorLog.recordError(mess);
                        return (ERROR_PARSING_BLOCK);
                }
                long timeInThisBlock = (pi.sampleInterval > 0) ?
                    (pi.countSamples * pi.sampleInterval) : (pi.countSamples/2);
                long upperLimit = pi.timeOfFirstSample + timeInThisBlock;
                if (key  >= upperLimit) {
                    return AFTER;
                } else { 
                    return YES_IN_THIS_BLOCK;
             }
             } 
             // then it is UPLOAD_BY_SAMPLE_NUMBER_RANGE
            if (key < pi.firstSampleNumber) {
                return BEFORE;
            }
   
            long upperLimit = pi.firstSampleNumber + pi.countSamples;
            if ( key >= upperLimit ) {
                return AFTER;
            } else {
                return YES_IN_THIS_BLOCK;
            }
        }
        
        /**
         * One parsed page header plus search state: first and last are the search bounds when the
         * page was read, and keyInPage is its result for the start key.
         */
        private class PageInfoForBinarySearch
        {
           long sampleInterval;
           int logicalPage;
           long firstSampleNumber;
           long timeOfFirstSample;
           long countSamples;
           short keyInPage;
           int first; int last;
           

           PageInfoForBinarySearch ()
           { 
               zero();
           }

            void zero()
            {
                countSamples = 0;
                timeOfFirstSample = 0;
                firstSampleNumber = 0;            
                sampleInterval = 0;
                first = last = 0;
                logicalPage = 0;
                // Holds the failure code until keyInPage stores a result.
                keyInPage = ERROR_FAILED_TO_GET_BLOCK;
            }
    
           public String toString ()
            {
                String rv = "PageInfoForBinarySearch: ";
                rv = rv + "sampleInterval = " + sampleInterval +
                    ", logicalPage = " + logicalPage +
                    ", firstSampleNumber = " + firstSampleNumber +
                    ", timeOfFirstSample = " + timeOfFirstSample +
                    ", countSamples = " + countSamples;
                
                switch (keyInPage) {
                    case BEFORE: { rv = rv + ", keyInPage = BEFORE;"; break; }
                    case YES_IN_THIS_BLOCK: { rv = rv + ", keyInPage = YES;"; break; }
                    case AFTER: { rv = rv + ", keyInPage = AFTER;"; break; }
                    default: { rv = rv + ", keyInPage = ERROR;";}
                }
                
                return (rv);
            }
        }
        
        /**
         * Wraps the reply in one root element so its several top-level tags parse as a single
         * document, then takes the hex text under SBEDataUpload and Data.
         */
        private boolean parseDataPage (PageInfoForBinarySearch dph, String reply)
        {            

            zeroDataPage();

            String parseMe = "<?xml version=\"1.0\"?><ParseMe>" + reply + "</ParseMe>";
            Document doc = XMLTools.makeDocFromString(parseMe);
            Element rootElement = doc.getDocumentElement();
            if (null == rootElement) {
                return (false);
            }
            Node dataUploadNode = XMLTools.getSubNode (rootElement, "SBEDataUpload");
            if (null == dataUploadNode) {
                return (false);
            }
            Node dataNode = XMLTools.getSubNode (dataUploadNode, "Data");
            Element dataElement = (Element) dataNode;
            if (null == dataElement) {
                return (false);
            }
            String hexData = XML.readText (dataElement);
            if (null == hexData) {
                return (false);
            } 

            // Every 8 hex digits form one 4-byte word, and other characters such as line breaks
            // are skipped. Words 0 to 4 are the header; from word 5 on, each nonzero word counts
            // as a sample and the first zero word ends the page.
            int working = 0;
            int xdigitCount = 0;
            int dataPageIndex = 0;
            int strlen = hexData.length();
            for (int i=0; i<strlen; i++) {
                Character c = hexData.charAt(i);
                int xdigit = Character.digit (c, 16); // -1 if not xdigit, else 0 to 15
                if (-1 != xdigit) {
                    working *= 16;
                    working += xdigit;
                    if (8 == ++xdigitCount) {
                        dataPage[dataPageIndex++] = (long) working;
                        if (dataPageIndex > 5) {
                            if (working == 0) { break; }
                            else { dph.countSamples++; }
                        }
                        working = 0;
                        xdigitCount = 0;
                        // Stops after 128 words, a full page.
                        if (dataPageIndex >= DATA_PAGE_WORDS) {
                            break;
                        }
                    }
                } 
            }

            // Fewer than 5 words cannot supply the header fields read below.
            if (dataPageIndex < 5) {
                    ErrorLog.recordError ("Incomplete data page header");
                    return (false);
            }

            // The header words map to fields as the class comment describes; word 3 is not read.
            dph.sampleInterval = (int) dataPage[0];
            dph.logicalPage =   (int) dataPage[1];
            dph.firstSampleNumber = (int) dataPage[2];
            dph.timeOfFirstSample = (int) dataPage[4];

            return (true);
        }
 
        /**
         * 
         * @param key key is what the user is searching for,
         *      either a sample number or a date in seconds since 2000.
         * @param findingStartAddress findingStartAddress is true if we are looking
         *      for the start address (if false, we are looking for end address).
         * @param firstPage first page to examine
         * @param lastPage last page to examine
         * @param limit the number of iterations left
         * @return the address found, or ERROR_PARSING_BLOCK or ERROR_FAILED_TO_GET_BLOCK
         */
        int doBinarySearch ( long key, Boolean findingStartAddress, int firstPage, int lastPage, int limit)
        {
           // Each pass reads the middle page and narrows first and last, and limit caps the number
           // of device reads. Example: pages 0 to 9 read page 4 at address 2048 first; AFTER moves
           // first to 5, and the next middle is 7.
           int first = firstPage;
           int last = lastPage;
           int middle;
           int iterations;

           short result;
           double percent;

           for (iterations=0; (!abort) && iterations < limit; iterations++)
           {
               middle = (first + last) / 2;
                if (uploadParams.debug) {
                    ErrorLog.recordError ( "doBinarySearch: firstPage = " + first +
                        ", middlePage = " + middle +
                        ", lastPage = " + last);
                    }
                // the start address search shows 0 to 50 percent, the end address search 50 to 100.
                percent = (50.0 * iterations) / limit;
                if (!findingStartAddress) {
                    percent = 50 + percent;
                }
                // Example: iteration 3 of limit 14 shows 10 percent in the start search and 60 in
                // the end search.
                connectionListener.dataUploaded((int) percent,"decoding range",uploadParams);

                PageInfoForBinarySearch pi = getPageInfo(middle);

               if (null == pi) {
                   return (ERROR_FAILED_TO_GET_BLOCK);
               } 
               pi.first = first; pi.last = last;

               result = (pi.keyInPage = keyInPage (pi, key));

               // save the page so findEndAddress can use it
               if (findingStartAddress) {
                    pageVector.add (pi);
               }

                if (uploadParams.debug) { ErrorLog.recordError (pi.toString());}

               switch (result) {
                   // A page that holds the key gives its own address for the start and the next
                   // page's address for the end.
                   case YES_IN_THIS_BLOCK: {
                       if (findingStartAddress) {
                            return (middle * (int) BYTES_PER_PAGE);
                        } else {
                            return ((middle+1) * (int) BYTES_PER_PAGE);
                        }
                   }
                   // When the bounds cross, the key falls between pages: BEFORE returns this
                   // page's address and AFTER the next page's, so the range starts or ends on a
                   // page boundary.
                   case BEFORE: { 
                       last = middle - 1;
                       if ( first > last) {
                            return(  middle * (int) BYTES_PER_PAGE);
                        }
                       break;
                   }

                   case AFTER: { first = middle + 1;
                            if (first > last) {
                                return( (middle + 1) * (int) BYTES_PER_PAGE );
                            }
                       break;
                   }
                   case ERROR_PARSING_BLOCK:{
                       return (ERROR_PARSING_BLOCK);
                   }
                   case ERROR_FAILED_TO_GET_BLOCK: {
                       return (ERROR_FAILED_TO_GET_BLOCK);

                   }
               }
           }

           // Running out of iterations, or an abort, is reported as a failed page read.
           return (ERROR_FAILED_TO_GET_BLOCK);
        }


        /**
         * Holds the busy count for the whole upload. An electrical test repeats doUpload with a
         * rising pass number until abort and then adds the closing outer tag; otherwise one pass
         * runs. The device is closed and the count released even after an error.
         */
        @Override
        public Object doInBackground() {
            System.out.println("UploadData.doInBackground() starting.");
            electricalTestUploadIteration = 0;
            try {
                System.out.println("Turning off the discovery.");
                ConnectionManager.this.setBusy(true);

                System.out.println("Starting the upload.");
                if (ps.electricalTestInProgress) {
                    // do repeatedly until user cancels operation
                    int count=0;
                    while ( !abort) {
                        electricalTestUploadIteration = count;
                        doUpload(count);
                        count++;
                    }
                    writeETestClosingTag ();
                } else {
                    doUpload (0);
                }
            } catch (Throwable t) {
               System.out.println(t.toString());
               ErrorLog.recordError (t.toString());
            } finally {

	        try {
                    disconnect(dle, connectionListener);
		} catch (Throwable t) {
		    System.out.println(t.toString());
		}

                ConnectionManager.this.setBusy(false);            
            }
            return (null);
        }

        /**
         * One pass: reads GETHD, GETCD, GETSD, GETEC and GETCC, whose parsed results
         * buildUploadHeader later writes, switches data output to binary with setformat=1, writes
         * the file header, then requests memory in blocks and adds each block to the file. Each
         * stage runs only while not aborted, still connected and not timed out.
         */
        public void doUpload(int count) {

            try {
                System.out.println("Opening the connection to the device.");
                openConnection(dle, connectionListener);
            } catch (Throwable t) {
               System.out.println(t.toString());
            }

            long bytesRemaining = 0;
            long startByte = 0;
            int retryUpload = 0;
            String uploadCommand = "";
    

          // The pass counts as failed until the final checks pass.
          uploadParams.uploadSucceeded = false;
            // the footer is written only after this pass has written its header
            boolean headerWritten = false;

            updateCRC = false;
            DeviceReply devDR = dle.getDeviceReply();

            if (uploadFileName != null) {
                
                System.out.println("Clear the device reply");

                devDR.ClearReply();
                System.out.println("Clear the parser");
                devDR.ClearParser();

                connectionListener.dataUploaded(0,"Hardware Data",uploadParams);

                requestSendCommand(dle, "GETHD", false);

                waitForCommand();

                if (!abort && devDR.getConnected() && !timedOut) {
                    connectionListener.dataUploaded(20,"Configuration Data",uploadParams);

                    requestSendCommand(dle, "GETCD", false);
                    waitForCommand();

                    if (!abort && devDR.getConnected() && !timedOut) {
                        // get the serial number of the instrument from the configuration data
                        String sn = devDR.getParsedReply().serialNumber;
                        // An eight-character serial number keeps its last five characters.
                        if (8 == sn.length()) { sn = sn.substring(3); }
                        uploadParams.serialNumber = sn;
                                                
                        connectionListener.dataUploaded(40,"Status Data",uploadParams);
                        
                        requestSendCommand(dle, "GETSD", false);
                        waitForCommand();                        
        
                        if (!abort && devDR.getConnected() && !timedOut) {
                            connectionListener.dataUploaded(60,"Error Counter",uploadParams);
                            
                            requestSendCommand(dle, "GETEC", false);
                            waitForCommand();                            
                        
                            if (!abort && devDR.getConnected() && !timedOut) {
                                connectionListener.dataUploaded(80,"Calibration Coefficients",uploadParams);
                                
                                requestSendCommand(dle, "GETCC", false);
                                waitForCommand();

                                // set the format first, to switch to binary.
                                requestSendCommand(dle, "setformat=1", false);                    
                                waitForCommand();
                         
                                // open the file, write the data upload header
                                if (!abort && devDR.getConnected() && !timedOut) {

                                    connectionListener.dataUploaded(0,"data",uploadParams);
                                    
                                    // A pass number above 0 appends to the file, so the passes of
                                    // an electrical test collect in one file.
                                    startDataFile(devDR, uploadFileName, count);
                                    headerWritten = true;

                                    // the number of bytes in memory is taken from the parsed reply;
                                    // bytesInMemory is also used by the binary search.
                                    bytesRemaining = Long.parseLong (devDR.getParsedReply().getBytesInMemory());
                                    // Also read by findAddressRange and the binary search, so it
                                    // is set before any range search.
                                    bytesInMemory = bytesRemaining;
                                    totalBytesToBeUploaded = bytesRemaining;
                
                                    // Data progress is switched off during the search so page
                                    // reads send no data progress. A failed search deletes the
                                    // file whose header was just written and ends the pass.
                                    if (null != uploadParams && uploadRange) {
                                        sendCommandDisplaysUploadProgress = false;
                                        if (!findAddressRange ()) {
                                            ErrorLog.recordError ("Failed to convert date range to address range."+
                                                "  Try uploading all data.");
                                            eraseDataFile (uploadFileName);
                                            uploadingData = false;
                                            connectionListener.dataUploaded(0,"failed to get range",uploadParams);
                                            uploadParams.uploadSucceeded = false;
                                            return;
                                        } else {
                                            startByte = startAt;
                                            // The upload then covers endAt minus startAt bytes,
                                            // starting at startAt.
                                            totalBytesToBeUploaded = bytesRemaining = endAt-startAt;
                                            //This is printed on the screen
                                            System.out.println ("Uploading by range: startAt = "+startAt+", endAt = "+endAt);
                                        }
                                    }
                                    
                                    sendCommandDisplaysUploadProgress = true;
                                    totalBytes = bytesRemaining;
                                    updateCRC = false;    
                                    uploadPortion = "data";
                                    uploadingData = true;
                                    bytesUploaded = 0;
                                    
                                    // Requests blocks of 512000 bytes. Example: 1200000 bytes are
                                    // asked for as 0,512000, then 512000,512000, then
                                    // 1024000,176000; bytesRemaining then drops below zero and the
                                    // loop ends.
                                    while (devDR.getConnected() && !timedOut && !abort && bytesRemaining > 0) {
                                    
                                        devDR.ClearReply();

                                        if (bytesRemaining < uploadBlockSize) {
                                            uploadCommand = "UPLOADDATA:" + startByte + "," + bytesRemaining;
                                        } else {
                                            uploadCommand = "UPLOADDATA:" + startByte + "," + uploadBlockSize;
                                        }

                                        CRCValue = myCRC.initCRC();
                                        ErrorLog.recordError ("About to send " + uploadCommand);
                                        requestSendCommand(dle, uploadCommand, false);
                                        waitForCommand();
                                        ErrorLog.recordError ("waitForCommand has returned.");

                                            // A block is saved and the position advanced only when
                                            // it completed; otherwise the loop condition ends the
                                            // upload on the same failure.
                                            if ( devDR.getConnected() &&
                                                 !timedOut &&
                                                 !abort
                                                   ) {
                                                retryUpload = 0;
                                                bytesRemaining -= uploadBlockSize;
                                                startByte += uploadBlockSize;
                                                saveUploadData(devDR, uploadFileName);
                                                ErrorLog.recordError ("saveUploadData has returned.");
                                            }
                                    }
                                }
                            }
                        }

                    }
                }
                updateCRC = false;
                uploadingData = false;
            } else {
                ErrorLog.recordError ("Upload cancelled by user");
                uploadParams.uploadSucceeded = false;
            } 

            // Checks abort first, then disconnect, then timeout, so only one reason is reported.
            if (abort) {
                uploadParams.uploadSucceeded = false;
                connectionListener.dataUploaded(0,"abort",uploadParams);
            } else if (!devDR.getConnected()) {
                uploadParams.uploadSucceeded = false;
                connectionListener.dataUploaded(0,"disconnect",uploadParams);
            } else if (timedOut) {
                uploadParams.uploadSucceeded = false;
                connectionListener.dataUploaded(0,"timeout",uploadParams);
            } else {
                uploadParams.uploadSucceeded = true;
                connectionListener.dataUploaded(0,"enddata",uploadParams);
            }
            
            // The closing tags are written only when this pass opened the file with a header.
            if (headerWritten) {
                endDataFile(uploadFileName);
            }

            // Sent after every pass, whatever the outcome.
            connectionListener.dataUploaded(0,"writecookie",uploadParams);
        }
       
        @Override 
        public void done()
        {
	    connectionListener.enableOperations(true);
        }
        
        /**
         * Builds the XML opening of one pass: the declaration and the electrical test outer tag
         * only for pass 0, program details, the five parsed replies, the optional user note, and
         * an open InstrumentRawData tag that endDataFile closes.
         */
        private String buildUploadHeader(DeviceReply d, int iteration) {

            // this is the header I use...
            StringBuffer fileHeader = new StringBuffer();
            if (0 == iteration) {
                fileHeader.append("<?xml version=\"1.0\"?>\r\n");
            }

            fileHeader.append("<!--DeviceManager-->\r\n");
            // The outer tag opens once, with the first pass, as writeETestClosingTag closes it once.
            if(ps.isElectricalTestInProgress() && 0 == iteration) {
                fileHeader.append("<"+ELECTRICAL_TEST_OUTER_TAG+">\r\n");
            }
            
            fileHeader.append("<SBEDataUploadFile>\r\n");
            fileHeader.append("<ApplicationData>\r\n");
            fileHeader.append("<DeviceInterfaceAppData>\r\n");
            fileHeader.append("<SoftwareVersion>" + ps.getProgramVersion()+ "</SoftwareVersion>\r\n");
            fileHeader.append("<BuildDate>" + BuildDate.LONG_STRING + "</BuildDate>\r\n");
            fileHeader.append("</DeviceInterfaceAppData>\r\n");
            fileHeader.append("</ApplicationData>\r\n");
            fileHeader.append("<InstrumentState>\r\n");
            fileHeader.append(d.getParsedReply().getStatusData());        
            fileHeader.append(d.getParsedReply().getHardwareData());        
            fileHeader.append(d.getParsedReply().getConfigurationData());        
            fileHeader.append(d.getParsedReply().getCalibrationCoefficients());        
            fileHeader.append(d.getParsedReply().getEventCounter());
            fileHeader.append("</InstrumentState>\r\n");
            // make a <UserHeaderInsert> section for the user-entered header.
            if (uploadNote != null && uploadNote.length() != 0) {
                fileHeader.append(makeUserHeaderInsert(uploadNote));
            }
            
              fileHeader.append("<InstrumentRawData");

            // Example: a note of "A&B" is written as CalBath='A&amp;B'.
            if (calBathNote.length() != 0) {
                // escape characters that would break the quoted attribute
                String calBath = calBathNote.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
                fileHeader.append(" CalBath='" + calBath +"'");
            }
                
            fileHeader.append(">\r\n");

            return fileHeader.toString();
        }

        /**
         * Adds the outer closing tag once, after the last pass, matching the opening tag written
         * with pass 0.
         */
        private void writeETestClosingTag ()
        {
            String footerString = new String("");
            footerString = footerString.concat("</" + ELECTRICAL_TEST_OUTER_TAG + ">");
            try{        
                FileWriter outputStream=null;

                outputStream = new FileWriter (uploadFileName, true);
                outputStream.write(footerString);
                outputStream.close();
            } catch (IOException ex) {
                    ErrorLog.recordError ("Unable to end the upload data file");
            }  
        }
        
        /**
         * Adds the tags that close InstrumentRawData and SBEDataUploadFile, both opened by the
         * header.
         */
        private void endDataFile(String uploadPath) {
            String footerString;
                footerString = new String("");
                footerString = footerString.concat("</InstrumentRawData>\r\n");
            footerString = footerString.concat("</SBEDataUploadFile>");
            try{        
                FileWriter outputStream=null;

                outputStream = new FileWriter (uploadPath, true);
                outputStream.write(footerString);

                outputStream.close();
            } catch (IOException ex) {
                    ErrorLog.recordError ("Unable to end the upload data file");
            }            
        }
 
        /**
         * Removes the file when the range search fails after its header was written; the result of
         * the delete is not checked.
         */
        private void eraseDataFile(String uploadPath) {
            File f = new File (uploadPath);
            if (f.exists()) {
                f.delete();
            }
        }
        
        /**
         * Pass 0 overwrites any existing file and later passes append. The header is written in
         * one call and the file closed before saveUploadData adds the blocks.
         */
        private void startDataFile(DeviceReply d, String uploadPath, int count)
        {
            try{        
                FileWriter outputStream=null;

                // append the output if this is the second or subsequent time...
                boolean append = !(0==count);
                outputStream = new FileWriter (uploadPath, append);
                outputStream.write(buildUploadHeader(d, count));
                
                outputStream.close();
		ErrorLog.recordError("Uploading data to '" + uploadPath +"'.");
            } catch (IOException ex) {
                    ErrorLog.recordError ("Unable to save upload data header");
            }            
        }

        // builds the user header insert, prefixing each line of the note with "** "
        private String makeUserHeaderInsert(String uploadNote) {

            String xmltag = "UserHeaderInsert";
            String sep = "\r\n";
            String line_begin = "** ";
            StringBuffer buffer = new StringBuffer();

            buffer.append ("<UserHeaderInsert>\r\n");
            buffer.append ("<![CDATA[\r\n");
            int start_index;
            int end_index;
            int length;
            length = uploadNote.length();
            start_index = 0;
            
            // Splits on "\n" only, so a carriage return before it stays in the line. Example:
            // "a\nb" gives "** a" and "** b", each followed by CRLF inside the CDATA section; a
            // trailing "\n" adds no empty line.
            do {
                String line=null;
                end_index = uploadNote.indexOf("\n",start_index);
                if (end_index == -1) {
                    line = uploadNote.substring(start_index);
                    start_index = length;
                } else {
                    line = uploadNote.substring(start_index,end_index);
                    start_index = end_index + 1; // we set start to char after the \n, or index of length
                }
                buffer.append(line_begin+line+sep);
            } while (start_index < length);

            buffer.append ("]]>\r\n");
            buffer.append ("</UserHeaderInsert>\r\n");

            return buffer.toString(); 
        }
 
    } //connectionManager.UploadData
    
    /**
     * Polls every 10 ms with no limit of its own and returns only when commandInProcess is false,
     * which the latest SendCommand thread sets in its finally block. Because it blocks, it is
     * called from worker threads.
     */
    public void waitForCommand()
    {
      while (commandInProcess)
      {
        try {
          Thread.sleep (10);
        } catch (InterruptedException ex) {
          ErrorLog.recordError("Sleep has been interrupted");
        }
      }
    }

    /**
     * saveUploadData - appends the uploaded data from the reply to a file
     * @param uploadPath is the name of the upload file.
     */
    private void saveUploadData(DeviceReply d, String uploadPath) {
      // Adds the parsed uploaded data of the latest block, opening and closing the file each time;
      // a write error is logged and the upload goes on.
      try {
            FileWriter outputStream=null;

            outputStream = new FileWriter (uploadPath, true);
            
            outputStream.write(d.getParsedReply().getUploadedData());               
            outputStream.close();

      } catch (IOException ex) {
        System.out.println(ex.toString());
        ErrorLog.recordError ("Unable to save uploaded data to file");
      } 
    }

    public void requestStartUSB_Discovery()
    {
        // Starts the discovery helper's timer; later setBusy callers wait for any discovery that
        // is running.
        discovery.startTimer();
    }
    
    
    /**
     * This is used to have an error code of type Throwable when we want
     * to log an error that has already been dealt with (logged and
     * dialog box shown to user) by someone else.
     */
    
    private class AlreadyLogged extends Exception
    {
        /**
         * Wraps a throwable already handled elsewhere; toString shows the wrapped throwable's
         * text.
         */
        Throwable alreadyLogged;
        public String errorMessage = "";
        
        AlreadyLogged (Throwable t)
        {
            alreadyLogged = t;
        }
        
        public String toString()
        {
            return ("AlreadyLogged: [" + alreadyLogged.toString() + "]");
        }
    }
    


    
    /*********************** InstrumentClock ************************************/
    
    public static class InstrumentRealTimeClock {
        
        /**
         * Static, so one instrument time is shared by all callers: the last time read from the
         * instrument and the computer clock reading taken when it arrived.
         */
        private static SBEDateTime lastInstrumentTime=null;
        private static int receivedLastDateTimeAt=0;
        
        public static void setDateTime (SBEDateTime dt)
        {
            lastInstrumentTime = dt;
            receivedLastDateTimeAt = MikesMathFunctions.getComputerTimeGMT_SecondsY2K();
        }
        
        /**
         * Instance method that returns the shared static time.
         */
        public SBEDateTime getLastInstrumentTime()
        {
            return (lastInstrumentTime);
        }
        
        /**
         * Estimates the current instrument time by adding the computer time that has passed since
         * setDateTime, and gives null until a time has been set. Example: 1000 recorded while the
         * computer read 5000, and a computer reading of 5030 now, give 1030.
         */
        public static Long secondsY2K()
        {
            if (null == lastInstrumentTime) {return (null);}
            
            
            return (new Long (lastInstrumentTime.secondsY2K() + 
                MikesMathFunctions.getComputerTimeGMT_SecondsY2K() - 
                receivedLastDateTimeAt));
        }

    }

} //connectionManager
