package GarbeRen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class which is responsible for writing records of the actions
 * performed on the SBE56. The records include a time stamp,
 * the task, the serial number of the SBE56 being altered, and the
 * resulting status of that task.
 */
public abstract class CookieWriter
{
	private static String _theFolder = null;
	
	public static final int TASK_UPLOAD				    = 1;
	public static final int TASK_LOAD_COEFFICIENTS		= 4;
	
	public static final String TASK_UPLOAD_NAME				= "Upload";
	public static final String TASK_LOAD_COEFFICIENTS_NAME	= "Load Coefficients";
	
	/**
	 * Determines the cookie folder and creates it if needed.
	 */
	public static boolean staticInitialization() 
	{
		// Values are kept under the user profile folder. A trailing backslash is added when the
		// path lacks a separator, so the folder name can be appended directly.
		String profile = System.getenv("userprofile");
		System.out.println(profile);		

		int length = profile.length();
		if(length > 0)
		{
			char c = profile.charAt(length-1);
			if((c != '\\') && (c != '/'))
				profile += "\\";
		}
		
		// Create the folder that will contain the Cookie file for this particular program.
		_theFolder = profile + "Application Data\\Sea-Bird\\SBE56Calibration\\";
		File file = new File(_theFolder);
		
		// Check to see if the folder is valid; if it isn't, try to create it.
		if(file.exists())
		{
			System.out.println("The folder " + _theFolder + " exists.");
		}
			
		else
		{
			System.out.println("The folder " + _theFolder + " does NOT exist.");
			// The result of mkdirs is not used. Success is judged by rechecking that the folder
			// exists and is a directory.
			file.mkdirs();
		
			if(!file.exists() || !file.isDirectory())
				return false;
			else
				System.out.println("Vicrory!!!!!!!!!!!!!");
		}

		return true;
	}
	
	/**
	 * Creates path to the file used to contain the cookies.
	 * 
	 */	
	private static synchronized String getPath()
	{
		// Makes sure the folder is set up before building the path. If that fails, only an error
		// is logged and the path is still returned.
		SimpleDateFormat dateFormatter = new SimpleDateFormat ("yyyyMMdd");
		
		// Get the static initialization done; if it fails, results could be messy
		// later on.
		if( null == _theFolder)
		{
			boolean result = staticInitialization();			
			if(!result)
			{
				ErrorLog.recordError("Failed to get path for writing a cookie.");
			}
		}	
		
		// The file is named for the current local day, so a new day starts a new file.
		return _theFolder + "USB" + dateFormatter.format(new Date()) + ".XML";
	}

	/** 
	 * Method for writing cookies to an XML file for later reference.
	 * 
	 * @param task The task which was completed, ie. calibration or upload
	 * @param serialNumber The serial number of the SBE56 being altered
	 * @param status The success or failure code of the performed task
	 */
	public static synchronized boolean writeCookie( int task,
													String serialNumber,
													String status )
	{
		String sep = "\n";
		PrintWriter outputStream = null;
		SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");
		Date date = new Date();
		String timestamp = formatter.format(date);
		
		
		
		// Any task code other than TASK_UPLOAD gets the Load Coefficients name.
		String taskName = ( CookieWriter.TASK_UPLOAD == task ) ? CookieWriter.TASK_UPLOAD_NAME : 
											CookieWriter.TASK_LOAD_COEFFICIENTS_NAME;
											
		
		// Each call appends a separate Cookie element, so the daily file is a sequence of
		// fragments without a single root element.
		String cookie = "<Cookie>" + sep +
					 "	<CalEvent task='" + task + "' taskName='" + taskName + "'>" + sep +		
					 "	<Status>" + status + "</Status>" + sep + 
					 "	<SerialNumber>" + serialNumber + "</SerialNumber>" + sep +
					 "	<Time>" + timestamp + "</Time>" + sep +
                     "</CalEvent>" + sep + 
                     "</Cookie>" + sep;

		String path = null;
		
		try
		{
			path = getPath();
			
			File file = new File(path);
			
			if(file.exists())
			{
				// FileWriter opens in append mode in both branches, so earlier records are kept.
				outputStream = new PrintWriter(new FileWriter(path,true));
			}
			
			else
			{
				System.out.println(path);				
				FileWriter fw = new FileWriter(path,true);
				outputStream = new PrintWriter(fw);
			}
			
			outputStream.print(cookie);			
			outputStream.close();	
			return true;
        } 
		
        catch( IOException ex ) 
        {
        	System.out.println("Unable to write cookie.");
        	System.out.println(ex.toString());
			ErrorLog.recordError("Unable to write cookie: " + ex.toString() );
			return false;
        } 
        
        catch ( Throwable t ) 
        {
        	System.out.println("Unable to write cookie.");
        	System.out.println(t.toString());
			ErrorLog.recordError("Unnable to write cookie. " + t.toString() );
			return false;
        } 
	}
}
