package GarbeRen;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Methods for creating an SBE Error Log.
 *
 */
abstract public class ErrorLog {

    // Default file name title.
    public static final String ERROR_LOG_DEFAULT_FILE_TITLE = "SeatermUSB_ErrorLog.txt";

    // settings:
    // _thePath is the file and path to the Error Log file
    // should the log be kept at all?
    private static String _thePath = ERROR_LOG_DEFAULT_FILE_TITLE; //SBE's path to error log file (or chosen by user)
    /**
     * Logging is off by default, so recordError writes nothing until SetParameters turns it on.
     */
    private static Boolean _keepLog = false; //true, keep error log; false, don't

    /**
     * Getters and setters.  All synchronized to keep them safe
     *
     * @return
     */
    public static synchronized String getPath()
    {
        return _thePath;
    }
    public static synchronized Boolean getKeepLogFlag()
    {
        return _keepLog;
    }

    /**
     *
     * Get settings from application and set the module variables
     *
     * @param path
     * @param keepLog
     */
    public static synchronized void SetParameters(String path, Boolean keepLog)
    {
        // Both values are set under one lock, so readers never see a new path with an old flag.
        _thePath = path;
        _keepLog = keepLog;
    }


    /**
     *
     * Write the error to the error log file.
     * 
     * @param ErrorMessage
     */
    public static synchronized void recordError(String ErrorMessage)
    {
        PrintWriter outputStream = null;
        // A new formatter is made on each call; SimpleDateFormat is not thread-safe, so a local
        // one avoids sharing it.
        SimpleDateFormat dateFormatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Unboxes _keepLog, so a null flag passed to SetParameters would throw here.
        if(_keepLog)
        {
            try //open and close the error log file for each message
            {
                // The file is opened in append mode, which adds one timestamped line per call and
                // keeps earlier entries.
                outputStream = new PrintWriter(new FileWriter(_thePath, true));
                outputStream.println(dateFormatter.format(new Date()) + " - " + ErrorMessage);
                // Close is only reached on success; if println throws, the writer is not closed.
                outputStream.close(); //close the error log file
            }
            catch(IOException ex)
            {
                System.out.println("Unable to save to error log");
                System.out.println(ex.toString());
            }
            catch(Throwable t)
            {
                System.out.println("Unable to save to error log");
                System.out.println(t.toString());
            }
        }
    }
}
