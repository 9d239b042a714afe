/*
 * Starts an external verification of a device. It reads the instrument's coefficient reply over
 * the connection and takes the serial number out of it. It then writes a temporary XML job file
 * describing the device, the calibration bath files and the latest matching upload. Finally it
 * launches Verify56.exe from a Sort56 folder under the working directory, passing that file's
 * path. Failures at each stage return false and leave a reason that GetExitMessage returns until
 * the next call, and listener operations are re-enabled on each exit path.
 */
package GarbeRen;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class Verify 
{
    private static final String sep = "\r\n";
    
    /**
     * Cleared at the start of each doVerify call and again on success, so a non-empty value
     * describes only the latest failure.
     */
    private static String exitMessage = "";
    public static String GetExitMessage()
    {
        return exitMessage;
    }

    public static boolean doVerify(Component parent,
            ConnectionListener connectionListener,
            ArrayList<String> bathFilesForSortOrVerify2,
            DeviceListEntry dle,
            ConnectionManager connectionManager,
            ProgramSettings programSettings,
            String calBath)
    {
        exitMessage = "";
        String coefficients = null;
        // Any exception while talking to the device is logged and leaves coefficients null, which
        // the check below turns into a failure. Busy is cleared in finally, even when a call
        // throws.
        try {
            connectionListener.enableOperations(false);
            connectionManager.setBusy(true);
            connectionManager.requestOpenConnection(dle);
            connectionManager.requestSendCommand(dle, "getcc\n\r", false);     
            connectionManager.waitForCommand();
            coefficients = dle.getDeviceReply().GetReplyText();
            connectionManager.requestDisconnect(dle);
            System.out.println(coefficients);
        } catch (Throwable t) {   
            ErrorLog.recordError("verifyCoefficients failed: " + t.toString());
        } finally {
            connectionManager.setBusy(false);
        }
        
        if(null == coefficients)
        {
            JOptionPane.showMessageDialog(parent,
                    "Failed to get coefficients from instrument.",
                    "Verify",
                    JOptionPane.INFORMATION_MESSAGE);
            connectionListener.enableOperations(true);
            exitMessage = "Verify failed to get coefficents from the instrument.";
            return false;
        }
        
        String target = "SerialNumber='";
        String serialNumber = null;
        if(coefficients.contains(target))
        {
            // Example: a reply containing SerialNumber='ABCDEFGH' puts start just past the quote
            // and yields the eight characters ABCDEFGH.
            int start = coefficients.indexOf(target) + target.length();
            // A reply with fewer than eight characters after the tag leaves serialNumber null.
            int end = start + 8; //serial number is eight characters
            if (end <= coefficients.length()) {
                serialNumber = coefficients.substring(start, end);
            }
        }
        
        if(null == serialNumber)
        {
            connectionListener.enableOperations(true);
            exitMessage = "Verify failed to parse the serial number.";
            return false;
        }
                
        File temp = null;
        BufferedWriter out = null;
        try 
        {
            // The job file is deleted when the JVM exits, so it only exists while this application
            // runs.
            temp = File.createTempFile("Verify", ".xml");
            temp.deleteOnExit();

            out = new BufferedWriter(new FileWriter(temp));
            out.write("<VerifyJob>" + sep);
            
            out.write("<SerialNumber>" + serialNumber + "</SerialNumber>" + sep);
            // The raw coefficient reply goes in as-is, between the serial number and the bath
            // section.
            out.write(coefficients + sep);
            writeBathFiles(out, programSettings, calBath, bathFilesForSortOrVerify2);
            writeXML_Files(out, programSettings, serialNumber);
            
            out.write("</VerifyJob>");
            out.close();
        }
        catch (IOException e) 
        {
            ErrorLog.recordError(e.toString());
            // a partial job file is not handed to the launcher
            temp = null;
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException ex) {
                ErrorLog.recordError(ex.toString());
            }
        }
        finally { connectionListener.enableOperations(true); }
        
        // The finally block has already re-enabled operations whether the write succeeded or not;
        // temp is null here only after a write failure.
        if(null == temp)
        {
            exitMessage = "Verify failed to create the temp job file.";
            return false;
        }
        
        String path = temp.getPath();
        
        String infoMessage = "Created job file for Verify56 at '" + path + "'.";
        ErrorLog.recordError(infoMessage); //record job file location in case of a problem
        
        String userdir = System.getProperty("user.dir");
        System.out.println(userdir);
        
        // A backslash is appended only when user.dir has no trailing separator, so a path ending
        // in / or \ is not doubled.
        String launchPath = userdir;
        if (!launchPath.endsWith("\\") && !launchPath.endsWith("/")) {
            launchPath += "\\";
        }
        launchPath += "Sort56\\Verify56.exe";
        
        List<String> myargs = new ArrayList<String>();
        // The executable path and the job file path become the command line. The process is
        // started and not waited for.
        myargs.add(launchPath);
        myargs.add(path);
        

        ProcessBuilder pb = new ProcessBuilder(myargs);
        try {
            if (null == pb.start()) {
                System.out.println("Failed to launch Verify56.exe.");
                exitMessage = "Verify failed to launch Verify.exe - try installing Sort56.";
                return false;
            }
        } catch (Throwable t) {
            String mess = "Failed to launch Verify56 - try installing Sort56. " + t.toString();
            ErrorLog.recordError(mess);
            exitMessage = "Verify failed to launch Verify.exe - see log for details - try installing Sort56.";
            return false;
        }
        
        exitMessage = "";
        return true;
    }
    
    /**
     * Writes a BathFiles section only when a bath extension, a non-empty folder for it and sort
     * options are all available; otherwise the job has no BathFiles element. A write error is
     * logged here rather than thrown, so doVerify carries on with the rest of the job.
     */
    private static void writeBathFiles(BufferedWriter out,
        ProgramSettings programSettings,
        String calBath,
        ArrayList<String> bathFilesForSortOrVerify2)
    {
        if(null == calBath)
        {
            return;
        }
        
        String bathFolder = programSettings.getBathPath(calBath);
        
        if(null == bathFolder || bathFolder.equals(""))
        {
            return;
        }
        
        SortOptions so = programSettings.getSortOptions();
        if(null == so)
        {
            return;
        }
        int ageDays = so.getHowFarBackDialogs();
        
        try 
        {
            out.write("<BathFiles>" + sep);
            
            out.write("<Folder>" + bathFolder + "</Folder>" + sep);
            // calBath serves both as the lookup key for the folder and as the file extension
            // recorded here.
            out.write("<fileExtension>" + calBath + "</fileExtension>" + sep);
            out.write("<ageDays>" + ageDays + "</ageDays>" + sep);
            
            if(null != bathFilesForSortOrVerify2)
            {
                int size = bathFilesForSortOrVerify2.size();
                for(int index = 0; index < size; index++)
                {
                    String file = bathFilesForSortOrVerify2.get(index);
                    out.write("<File>" + file + "</File>" + sep);
                }
            }
            
            out.write("</BathFiles>" + sep);
        }
        catch (IOException e) 
        {
            ErrorLog.recordError("Failed to write bath data file information for verify." + e.toString());
        }
    }

    /**
     * Emits a RecentlyUploadedFiles element holding at most one file: the last entry of the upload
     * list whose name contains the serial number. With entries a-X, b-Y, c-X and serial X, the
     * loop starts at c-X and stops there. A null list omits the element, and no match leaves it
     * empty.
     */
    private static void writeXML_Files(BufferedWriter out,
        ProgramSettings ps,
        String serialNumber)
    {
        String[] uploadedFiles = ps.getLastUploadFiles();
        if(null == uploadedFiles)
        {
            return;
        }
        
        String writeMe = "<RecentlyUploadedFiles>\r\n";
        int len = uploadedFiles.length;
        for(int i = len-1; i > -1; i--)
        {
            String file = uploadedFiles[i];
            if(null == file)
            {
                continue;
            }
            
            if(!file.contains(serialNumber))
            {
                continue;
            }
            
            writeMe += "<file>"+file+"</file>" + sep;
            break;
        }
        writeMe += "</RecentlyUploadedFiles>\r\n";
        
        try 
        {
            out.write(writeMe);
        }
        catch (IOException e) 
        {
            ErrorLog.recordError("Failed to write list of xml files for verify." + e.toString());
        }
    }
}
