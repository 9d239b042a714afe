/*
 * Parses a text firmware image and programs it into a device's flash as a background Swing task.
 * After finalConstruct supplies the file path and listener, doInBackground marks the connection
 * busy and runs loadFirmware. loadFirmware parses the file into address sections, merges them into
 * a 64K image of hex byte strings padded with "FF", and then erases and writes every 256-byte page
 * from 1100 to FFFF hex through the ConnectionManager. The outcome is kept in exitMessage and
 * success, which done() hands to the listener. Cancelling takes effect only while the file is
 * being read.
 */
package GarbeRen;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class FirmwareLoader extends SwingWorker<Object, Integer> implements AbortableOperation
{

    /**
     * Cleared once programming starts, so mayAbort reports false for the rest of the run.
     */
    private volatile boolean allow_cancel = true;

    String decimalPageCommand = null;
    String flashCommand = null;
    String bString = null;
    private char[] programMemory = new char[65536];
    private String[] programMemoryString;
    /**
     * Each section is kept twice. The decoded shorts only supply section lengths, while the raw
     * hex tokens are what get copied into the memory image and sent to the device.
     */
    private short[] P1100;
    private String[] P1100String;

    boolean hasPFFE0 = false;
    private short[] PFFE0;
    private String[] PFFE0String;

    boolean hasPFFEC = false;
    private short[] PFFEC;
    private String[] PFFECString;

    boolean hasPFFFC = false;
    private short[] PFFFC;
    private String[] PFFFCString;

    ConnectionManager cm;
    ProgramSettings ps;
    DeviceListEntry the_dle;
    
    String firmwareFile = null;
    
    FirmwareLoaderListener theGUI = null;
    /**
     * Written by the worker thread and read by done() to report the result.
     */
    String exitMessage = "";
    boolean success = true;

    /**
     * Set from another thread by Abort; loadFirmware checks it only once, right after readFile
     * returns.
     */
    volatile boolean abort = false;
    /**
     * Shared by both progress helpers so that repeated percentages are not sent again; it is reset
     * before each phase.
     */
    int lastPercentComplete = 0;

    public FirmwareLoader(ConnectionManager connectionManager,
            ProgramSettings programSettings, DeviceListEntry dle)
    {
        cm = connectionManager;
        ps = programSettings;
        the_dle = dle;
    }

    /**
     * Must be called before the worker is started, because loadFirmware reads the path and every
     * progress and result call goes to this listener.
     */
    public void finalConstruct(String path, FirmwareLoaderListener gui)
    {
        firmwareFile = path;
        theGUI = gui;
    }

    /**
     * Sleeps in 100 ms steps until the wall clock passes the target, so an interrupt only prints a
     * line and the wait continues. For example, 500 ms takes about five steps and can overshoot by
     * up to one step.
     */
    public static void sleepForSure(long milliseconds)
    {
        Calendar cal = Calendar.getInstance(MikesMathFunctions.GMT);
        long cur_time_in_millis = cal.getTimeInMillis();
        long target_time_in_millis = cur_time_in_millis + milliseconds;
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                System.out.println("--sleepForSure interrupted--");
            }
            cal = Calendar.getInstance(MikesMathFunctions.GMT);
            cur_time_in_millis = cal.getTimeInMillis();
        } while (cur_time_in_millis < target_time_in_millis);
    }

    /**
     * Run on the event thread through invokeAndWait, so the worker does not continue until the
     * listener has shown the start notice.
     */
    private final class TellGUI_LoaderStarted implements Runnable
    {
        /*
         * This simply tells the GUI that load firmware started.
         */
        TellGUI_LoaderStarted()
        {
        }

        public void run()
        {
            theGUI.firmwareLoaderStarted("Programming firmware. Do not close this application!");
        }
    }

    private void loadFirmware()
    {
        lastPercentComplete = 0;
        allow_cancel = true;
        
        if(readFile(firmwareFile))
        {
            // This is the only point where a cancel request is honoured; once allow_cancel is
            // cleared below, the device is committed to the erase and write.
            if (abort)
            {
                success = false;
                exitMessage = "Load firmware cancelled by user.";
                return;
            }
            allow_cancel = false;
            lastPercentComplete = 0;
            try
            {
                SwingUtilities.invokeAndWait(new TellGUI_LoaderStarted());
            }
            catch (InterruptedException ex)
            {
                exitMessage = "Load Firmware failed to get started - see Diagnostics log.";
                success = false;
                ErrorLog.recordError(ex.toString());
                return;
            }
            catch (InvocationTargetException ex)
            {
                exitMessage = "Load Firmware failed to get started --- see Diagnostics log.";
                success = false;
                ErrorLog.recordError(ex.toString());
                return;
            }
            // From here on, progress calls are made directly on the worker thread rather than
            // through the event queue.
            theGUI.firmwareLoaderProgress("Programming firmware", 0);
            lastPercentComplete = 0;

            if(programFirmware())
            {
                exitMessage = "Load Firmware succeeded.";
                success = true;
            }
            else
            {
                exitMessage = "Load Firmware failed.";
                success = false;
            }

        } 
        else
        {
            exitMessage = "Error reading firmware file";
            String message = "Error reading firmware file";
            ErrorLog.recordError(message);
            success = false;
        }
    }
    
    /**
     * Maps a position in two nested loops to a whole percentage. With outer_limit 4, outer 1,
     * inner 3 and inner_limit 6, each outer step is worth 25, so the result is 25 + 3*25/6 = 37.5,
     * reported as 37. Only increases are sent.
     */
    private void OnReadFilePercentComplete(int outer, int outer_limit, int inner, int inner_limit)
    {
        double dOuter = 100.0 / outer_limit;        // one outer loop
        // Split each outer step into inner steps, 
        // so that a run through each inner loop represents one outer step.
        double dPercent = ((dOuter * outer) + (inner * dOuter / inner_limit));
        int nPercent = (int)dPercent;
        if (nPercent > lastPercentComplete)
        {
            lastPercentComplete = nPercent;
            theGUI.firmwareLoaderProgress("", nPercent);
        }
    }
    
    private boolean readFile(String fileToRead)
    {
        boolean readSucceeded = false;

        String inputLine = "";
        StringBuffer fullInput = new StringBuffer();
        BufferedReader inputStream = null;
        String fixedString;

        try {
            // Open the file
            inputStream = new BufferedReader(new FileReader(fileToRead));

            // Read the file into one complete line
            while ((inputLine = inputStream.readLine()) != null) {
                // The added space keeps tokens from adjacent lines apart once all lines are joined
                // into one string.
                fullInput.append(inputLine + " ");
            }

            // Remove all occurrences of 'q' and trim the string
            fixedString = fullInput.toString();
            fixedString = fixedString.replace("q", "");

            fixedString = fixedString.trim();

            // Separate all the sections using the @ symbol
            String[] firmwareSections = fixedString.split("@");

            // Loop and assign to the main array
            for (int i = 1; i < firmwareSections.length; i++) {
                // Get the inner data
                String[] sectionItems = firmwareSections[i].split(" ");
                // Text before the first "@" is skipped because the loop starts at 1. In each
                // section the first token names the start address and the remaining tokens are hex
                // bytes; sections with any other label are split but their tokens are not decoded.
                if (sectionItems[0].equals("1100")) {
                    P1100 = new short[sectionItems.length - 1];
                    P1100String = new String[sectionItems.length - 1];
                } else if (sectionItems[0].equals("FFE0")) {
                    hasPFFE0 = true;
                    PFFE0 = new short[sectionItems.length - 1];
                    PFFE0String = new String[sectionItems.length - 1];
                } else if (sectionItems[0].equals("FFEC")) {
                    hasPFFEC = true;
                    PFFEC = new short[sectionItems.length - 1];
                    PFFECString = new String[sectionItems.length - 1];
                } else if (sectionItems[0].equals("FFFC")) {
                    hasPFFFC = true;
                    PFFFC = new short[sectionItems.length - 1];
                    PFFFCString = new String[sectionItems.length - 1];
                }
                // Iterate and assign the data into the single dimension array
                for (int j = 1; j < sectionItems.length; j++) {
                    if (sectionItems[0].equals("1100")) {
                        // Short.decode of "0x" plus the token turns "FF" into 255. A token that is
                        // not hex, or is empty because of repeated spaces, throws
                        // NumberFormatException and fails the whole read.
                        P1100[j - 1] = Short.decode("0x" + sectionItems[j]);
                        P1100String[j - 1] = sectionItems[j];
                    } else if (sectionItems[0].equals("FFE0")) {
                        PFFE0[j - 1] = Short.decode("0x" + sectionItems[j]);
                        PFFE0String[j - 1] = sectionItems[j];
                    } else if (sectionItems[0].equals("FFEC")) {
                        PFFEC[j - 1] = Short.decode("0x" + sectionItems[j]);
                        PFFECString[j - 1] = sectionItems[j];
                    } else if (sectionItems[0].equals("FFFC")) {
                        PFFFC[j - 1] = Short.decode("0x" + sectionItems[j]);
                        PFFFCString[j - 1] = sectionItems[j];
                    }
                    OnReadFilePercentComplete(i, firmwareSections.length, j, sectionItems.length);
                }
            }
            // Reached only if every token in every known section decoded.
            readSucceeded = true;
        } catch (IOException ex) {
            ErrorLog.recordError(ex.toString());
            readSucceeded = false;
        } catch (NumberFormatException nfe) {
            ErrorLog.recordError(nfe.toString());
            readSucceeded = false;
        } finally {
            // Closes the reader whether parsing succeeded or failed.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                ErrorLog.recordError(ex.toString());
            }
        }

        return readSucceeded;
    }

    private boolean programFirmware()
    {

        // Setup success flag
        boolean programSucceeded = true;

        // the current line
        String theLine = "";

        // Program memory address
        int progAddr = 0;

        // Data from USB Board
        String theReply = "";

        int verified = 0;

        int totalFailCount = 0;

        // Prepare the memory array
        loadProgramMemory();

        // Open the connection to the USB Board
        cm.requestOpenConnection(the_dle);

        // Enter Flash Programming mode
        cm.requestSendCommand(the_dle, "*FLASHPROGRAM", true);
        System.out.println("sent flash program");

        // Give the device time to prepare for programming.
        sleepForSure(500);

        // Reselect *FlashProgram
        cm.requestSendCommandNoResponse(the_dle, "*FLASHPROGRAM", true);
        System.out.println("sent flash program");

        // Second pause, after the repeated *FLASHPROGRAM, before the pipe is switched to binary
        // with "@".
        sleepForSure(500);

        // Configure pipe for binary data
        cm.requestSendCommand(the_dle, "@", true);

        int limit;
        int addr;
        
        // Erase all pages, increments of 256 bytes (100 hex), below 10000 hex

        int endAddr = Integer.parseInt("10000", 16);       // End Address of Flash Device
        int startAddr = Integer.parseInt("1100", 16);          // Start Address of program memory
        limit = endAddr;
        // Steps from 1100 to FF00 hex in 100 hex steps, which is 239 pages, each erased with a
        // command such as "Z1100". toHexString gives lowercase letters, hence the toUpperCase.
        for (addr = startAddr; addr < endAddr; addr += Integer.parseInt("100", 16)) {
            flashCommand = "Z" + Integer.toHexString(addr);
            // Erase page
            cm.requestSendCommand(the_dle, flashCommand.toUpperCase(), true);
            cm.waitForCommand();
            // A timeout or a lost connection marks the run as failed, but the loop still goes
            // through every page.
            programSucceeded &= !cm.timedOut && the_dle.getDeviceReply().getConnected();
            System.out.println("sent " + flashCommand.toUpperCase());
            // Because the index is the address and the limit is 10000 hex, progress starts at
            // about 6% for page 1100 hex rather than at 0.
            ReportPercentComplete("Initializing flash", addr, limit );
        }

        // Program each page
        limit =  Integer.parseInt("10000", 16);
        // Writes the same 239 pages that were just erased, 256 bytes each.
        for (int pageAddr = Integer.parseInt("1100", 16); pageAddr < Integer.parseInt("10000", 16);
                    pageAddr += Integer.parseInt("100", 16)) 
        {
            writePage(pageAddr, Integer.parseInt("100", 16));
            programSucceeded &= !cm.timedOut && the_dle.getDeviceReply().getConnected();
            ReportPercentComplete("Programming flash", pageAddr, limit);
        }
     
        // Configure pipe for default data
        cm.requestSendCommandNoResponse(the_dle, "$", true);
        // Switches the pipe back to default data and waits for that command, then allows the
        // device 2 s before reporting.
        cm.waitForCommand();
        sleepForSure(2000);
        
        // Return
        return programSucceeded;
    }

    private void ReportPercentComplete(String phase, int loopIndex, int loopLimit)
    {
        // Computes (1 + index) * 100 / limit; for index FF00 hex (65280) and limit 65536 this is
        // 99.6, shown as 99. A value is sent whenever it changes in either direction or the index
        // is 0, so the start of a new phase is always shown.
        double dPercent = (((1 + loopIndex) * 100.0) / loopLimit);
        int nPercent = (int)dPercent;
        if (0 == loopIndex || nPercent != lastPercentComplete)
        {
            theGUI.firmwareLoaderProgress(phase, nPercent);
            lastPercentComplete = nPercent;
        }
    }
    
    /**
     * Needs a 1100 section. Without one, P1100 stays null and the length line throws, which
     * doInBackground turns into a failed result.
     */
    private void loadProgramMemory() {

        // Setup the length of the memory
        int memoryLength = 0;
        // Length is set by the highest section present, because later checks overwrite earlier
        // ones, and reaches at least 10000 hex, since every page up to FFFF is written.
        memoryLength = 0x1100 + P1100.length;
        if (hasPFFE0) {
            memoryLength = Integer.parseInt("FFE0", 16) + PFFE0String.length;
        }
        if (hasPFFEC) {
            memoryLength = Integer.parseInt("FFEC", 16) + PFFECString.length;
        }
        if (hasPFFFC) {
            memoryLength = Integer.parseInt("FFFC", 16) + PFFFCString.length;
        }
        memoryLength = Math.max(memoryLength, 0x10000);

        // Instantiate the array
        programMemoryString = new String[memoryLength];

        // Default initialize the segment to FF
        for (int i = 0; i < memoryLength; i++) {
            // Any address that no section covers is sent as FF.
            programMemoryString[i] = "FF";
            ReportPercentComplete("Initializing memory", i, memoryLength);
        }

        // P1100 section
        for (int i = 0; i < P1100.length; i++) {
            programMemoryString[i + 0x1100] = P1100String[i];
            System.out.println(programMemoryString[i + 0x1100]);
            ReportPercentComplete("Loading P1100", i, P1100.length);
        }

        // PFFE0 section if used
        if (hasPFFE0) {
            for (int i = 0; i < PFFE0.length; i++) {
                programMemoryString[i + Integer.parseInt("FFE0", 16)] = PFFE0String[i];
                System.out.println(programMemoryString[i + Integer.parseInt("FFE0", 16)]);
                ReportPercentComplete("Loading PFFE0", i, PFFE0.length);
            }
        }

        // PFFEC section if used
        if (hasPFFEC) {
            for (int i = 0; i < PFFEC.length; i++) {
                programMemoryString[i + Integer.parseInt("FFEC", 16)] = PFFECString[i];
                System.out.println(programMemoryString[i + Integer.parseInt("FFEC", 16)]);
                ReportPercentComplete("Loading PFFEC", i, PFFEC.length);
            }
        }

        // PFFFC section if used
        if (hasPFFFC) {
            for (int i = 0; i < PFFFC.length; i++) {
                programMemoryString[i + Integer.parseInt("FFFC", 16)] = PFFFCString[i];
                System.out.println(programMemoryString[i + Integer.parseInt("FFFC", 16)]);
                ReportPercentComplete("Loading PFFFC", i, PFFFC.length);
            }
        }
        success = true;
        return;
    }

    /**
     * Builds one command: "P", then the hex page address, then numBytes memory tokens in address
     * order. For page 1100 hex with two-character tokens this gives "P1100" followed by 512 hex
     * digits, read from indexes pageAddr to pageAddr + numBytes - 1.
     */
    private void writePage(int pageAddr, int numBytes) {

        // Setup string to be programmed onto the page
        int len = 0;
        int n = numBytes;

        // Setup commands to be sent
        decimalPageCommand = null;
        flashCommand = null;

        // Page to be programmed
        if ((numBytes > 0x202) || (numBytes < 0)) {
            // should never get here...
        } else {
            // decimalPageCommand uses the decimal address but is not sent; only the hex form in
            // flashCommand goes to the device.
            decimalPageCommand = "P" + String.valueOf(pageAddr);

            flashCommand = "P" + Integer.toHexString(pageAddr);

            int curAddr;
            // Append the bytes of the page
            curAddr = pageAddr;
            while (n > 0) {
                flashCommand += programMemoryString[curAddr++];
                n--;
            }

            // Send the string to the USB Board
            cm.requestSendCommand(the_dle, flashCommand.toUpperCase(), true);

            // Wait for the end of the send command
            cm.waitForCommand();
            System.out.println("sent " + flashCommand.toUpperCase());
        }
    }

    /**
     * Any exception or error from the load, including runtime ones, is logged and turned into a
     * failed result. The busy flag is cleared in every case.
     */
    @Override
    protected Object doInBackground() throws Exception
    {
        try
        {
            cm.setBusy(true);
            loadFirmware();
        } 
        catch (Throwable t)
        {
            ErrorLog.recordError(t.toString());
            success = false;
            exitMessage = "Load firmware failed - see Diagnostics log.";
            return null;
        } 
        finally
        {
            cm.setBusy(false);
        }
        return null;
    }

    @Override
    protected void done()
    {
        // Called on the event thread after doInBackground ends, with the message and flag left by
        // the last step that ran.
        theGUI.firmwareLoaderFinished(exitMessage, success);
    }

    /**
     * True until the file has been read and programming is about to begin.
     */
    public boolean mayAbort()
    {
        return allow_cancel;
    }

    /**
     * Only records the request; it has an effect only if loadFirmware has not yet passed its abort
     * check.
     */
    public void Abort()
    {
        abort = true;
    }
}
