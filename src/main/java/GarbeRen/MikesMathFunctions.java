package GarbeRen;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JOptionPane;

public class MikesMathFunctions {
	public static final long SECONDS_PER_DAY = 60 * 60 * 24;
	public static final TimeZone GMT = TimeZone.getTimeZone("GMT");


		/**
		 * Digits for each 4-bit nibble, indexed 0..15; upper-case letters are used for A to F.
		 */
		static final byte[] binaryLookupTable = new byte[] {
		'0', '1', '2', '3', '4', '5', '6', '7', 
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		 /**
		  * Maps a character code to its hex value. Every entry starts at 16, so any non-hex
		  * character reads as 16, which is outside the valid 0..15 range.
		  */
		 int[] lookupTable = new int[256];
                 {
		  for (int j = 0; j < 256; j++) {
			  lookupTable[j] = 16;
		  }
		  lookupTable[(int)'0'] = 0;
		  lookupTable[(int)'1'] = 1;
		  lookupTable[(int)'2'] = 2;
		  lookupTable[(int)'3'] = 3;
		  lookupTable[(int)'4'] = 4;
		  lookupTable[(int)'5'] = 5;
		  lookupTable[(int)'6'] = 6;
		  lookupTable[(int)'7'] = 7;
		  lookupTable[(int)'8'] = 8;
		  lookupTable[(int)'9'] = 9;
		  lookupTable[(int)'A'] = 10;
		  lookupTable[(int)'B'] = 11;
		  lookupTable[(int)'C'] = 12;
		  lookupTable[(int)'D'] = 13;
		  lookupTable[(int)'E'] = 14;
		  lookupTable[(int)'F'] = 15;
		  lookupTable[(int)'a'] = 10;
		  lookupTable[(int)'b'] = 11;
		  lookupTable[(int)'c'] = 12;
		  lookupTable[(int)'d'] = 13;
		  lookupTable[(int)'e'] = 14;
		  lookupTable[(int)'f'] = 15;
                 }

		/**
		 * A byte above 127 is negative, so a non-ASCII byte throws ArrayIndexOutOfBoundsException
		 * instead of returning 16.
		 */
		public int hexToInt(byte c) {
			return lookupTable[c];
		}
		/**
		 * Chars at or above 256 go past the end of the table and throw.
		 */
		public int hexToInt(char c) {
			return lookupTable[c];
		}
	/**
	 * Writes 16 bytes per line as four 8-digit words. Each 4-byte group is emitted last byte
	 * first, so bytes 01 02 03 04 print as "04030201". The length must be a multiple of 16, or the
	 * read past the end throws.
	 */
	public static String binaryToHex(byte[] b) throws UnsupportedEncodingException {
		    byte[] hex = new byte[2 * b.length];
			byte[] hexWord = new byte[8];
			int index = 0;
			StringBuffer sb = new StringBuffer();
			String newline = System.getProperty("line.separator");
			 int currentByte = 0;

			for ( int i=0; i < b.length; i+=16 ) {
				for ( int j=0; j<16; j+=4) {
					index = 0;
					for ( int k=3; k>-1; k--) {
						currentByte = i+j+k;
						int v = b[currentByte] & 0xFF;
						hexWord[index++] = binaryLookupTable[v >>> 4];
						hexWord[index++] = binaryLookupTable[v & 0xF];
						// A word is appended only once all four of its bytes have been converted.
						if ( index == 8 ) sb.append(new String(hexWord,"ASCII"));
					}
				}
			sb.append(newline);
			}
		return sb.toString();
	  }
	
	/**
	 * Sample standard deviation (n-1 divisor) using a running-mean update, which avoids summing
	 * squares. For {2, 4}: avg goes to 3, sum = (4-2)*(4-3) = 2, result sqrt(2/1) ≈ 1.414.
	 */
	public static double standardDeviation(double[] data) {
	       int n = data.length;

	       // Fewer than two samples has no sample deviation.
	       if(n < 2)
	           return Double.NaN;

	       double avg = data[0];
	       double sum = 0;

	       for(int i = 1; i < data.length; i++) {
	           double newavg = avg + (data[i] - avg) / (i+1);
	           sum += (data[i] - avg) * (data[i] - newavg);
	           avg = newavg;
	       }
	       return Math.sqrt(sum/(n-1));
	   }
	
	/**
	 * An empty array gives 0/0, which is NaN.
	 */
	public static double findAverage(double[] data){
		double sumData = 0;
		double dataCount = 0.0;
		dataCount = data.length;
		for (int i = 0; i < data.length; i++){
			sumData = sumData + data[i];
		}
		return (sumData/dataCount);
	}
	
	//Parses the date with the formatter matching the given format name
	//(sbe56, calibration, or date only by default).  Returns the current
	//date if parsing fails.
	public static Date parseDate(String dateToParse, String format){
		// Starts as the current time, so a parse failure returns now rather than null.
		Date parsedDate = new Date();
		try{
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yy");
			if (format.equalsIgnoreCase("sbe56")) 
				formatter = new SimpleDateFormat("dd-MMM-yy hh:mm:ss a");
			else if (format.equalsIgnoreCase("calibration")) 
				formatter = new SimpleDateFormat("MM/dd/yy  HH:mm:ss");
			parsedDate=formatter.parse(dateToParse);
		}
		catch(ParseException ex){
			//this is doing nothing...
		}
		return parsedDate;
	}
	
	/* Action:    Return 1 if leap year, 0 if not                    */
	public static int leapyear(long y)
	{
		// Gregorian rule: every fourth year is a leap year, except centuries, unless the century
		// is divisible by 400.
		if (y % 4 !=0)
			return(0);
		if (y % 100 !=0)
			return(1);
		if (y % 400 !=0)
			return(0);
		return(1);
	}
	
	/*
	 * Action:         Find seconds since Yr2K from the date's fields
	 *  in the local time zone.
	 */
	public static long findSecondsSinceY2K(java.util.Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		long theDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		long theSeconds = cal.get(Calendar.SECOND);
		long theHours = cal.get(Calendar.HOUR_OF_DAY);
		long theMinutes= cal.get(Calendar.MINUTE);
		long theYear = cal.get(Calendar.YEAR);

		long total=0;
		long y = 2000;

		while (y< theYear)
		{
			// Adds 365 or 366 days for each whole year from 2000 up to the date's year.
			total += 365 + leapyear(y);
			y+=1;
		}

		// Days are scaled to seconds before the time of day is added. For 2001-01-02 00:00:10 the
		// total is (366+1)*86400+10.
		total += (theDayOfYear - 1);
		total *= MikesMathFunctions.SECONDS_PER_DAY;
		total += ( ((theHours * 60) + theMinutes) * 60 ) + theSeconds;
		return(total);
	}
	
	/*
	 * Action: Purpose:   	 Converts a GMT date/time
	 *               	 into a seconds since year 2000 timestamp
	 */
	public static long findSecondsGMT(Date dateGMT) {
		
		// Create calendar object
		Calendar cal = Calendar.getInstance();
		
		// set the timezone in the calendar object
		cal.setTimeZone(GMT);
		cal.setTime(dateGMT);

		long theDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		long theSeconds = cal.get(Calendar.SECOND);
		long theHours = cal.get(Calendar.HOUR_OF_DAY);
		long theMinutes= cal.get(Calendar.MINUTE);
		long theYear = cal.get(Calendar.YEAR);

		long total=0;
		long y = 2000;

		while (y< theYear)
		{
			total += 365 + leapyear(y);
			y+=1;
		}

		total += (theDayOfYear - 1);
		total *= MikesMathFunctions.SECONDS_PER_DAY;
		total += ( ((theHours * 60) + theMinutes) * 60 ) + theSeconds;
		return(total);
	}

	/*
	 * Action:           Find the GMT date/time from seconds since year 2000;
	 *                   a fraction over 250 ms adds half a second
	 */
	public static Date findTimeGMT(double dTimeInSeconds) {
		// Truncates toward zero. The fraction is handled separately at the end.
		long timeInSeconds = (long) dTimeInSeconds;
// Create calendar object
Calendar cal = Calendar.getInstance();
	
// set the timezone in the calendar object
cal.setTimeZone(GMT);

		 long timeRemaining = timeInSeconds;
		 long theDays = timeRemaining / MikesMathFunctions.SECONDS_PER_DAY;
		 timeRemaining = timeRemaining - ( theDays * MikesMathFunctions.SECONDS_PER_DAY);
		 long theHours = timeRemaining / 3600;
		 timeRemaining = timeRemaining - ( theHours * 3600);
		 long theMinutes = timeRemaining / 60;
		 timeRemaining = timeRemaining - ( theMinutes * 60);
		 long theSeconds = timeRemaining;
		 
		 //set the date back to year 2000 GMT
		cal.set(Calendar.MILLISECOND, 0);
		 // This set does not clear MILLISECOND, which is why it is zeroed just above. Otherwise
		 // the current milliseconds would leak into the result.
		 cal.set(2000,0,1,0,0,0);
	
		// Add days
		 cal.add(Calendar.DATE,(int) theDays);
		 // Reading the time forces the calendar to recompute its fields between adds.
		 cal.getTime();
		 
		 // Add the hours
		 cal.add(Calendar.HOUR,(int) theHours);
		 cal.getTime();
		 
		 // Add minutes
		 cal.add(Calendar.MINUTE,(int) theMinutes);
		 
		 // Add seconds
		 cal.add(Calendar.SECOND,(int) theSeconds);
		 
		 int milliseconds = (int) ((dTimeInSeconds - timeInSeconds) * 1000);
		 // Any fraction above 250 ms becomes exactly +500 ms. For 10.3 s that gives 10.5 s; 10.2 s
		 // stays at 10 s.
		 if (milliseconds > 250)  cal.add(Calendar.MILLISECOND, 500);
		 return cal.getTime();
	}
	
	
	/*
	 * Action:           Find the local date/time from seconds since year 2000
	 */
	public static Date findTime(long timeInSeconds, boolean dateOnly) {
		// Create calendar object
		 Calendar cal = Calendar.getInstance();
	
		 long timeRemaining = timeInSeconds;
		 long theDays = timeRemaining / MikesMathFunctions.SECONDS_PER_DAY;
		 timeRemaining = timeRemaining - ( theDays * MikesMathFunctions.SECONDS_PER_DAY);
		 long theHours = timeRemaining / 3600;
		 timeRemaining = timeRemaining - ( theHours * 3600);
		 long theMinutes = timeRemaining / 60;
		 timeRemaining = timeRemaining - ( theMinutes * 60);
		 long theSeconds = timeRemaining;
		 
		 //set the date back to year 2000
		 cal.set(2000,0,1,0,0,0);
		 cal.set(Calendar.MILLISECOND, 0);
		
		// Add days
		 cal.add(Calendar.DATE,(int) theDays);
		 
		 // A date only leaves out the time of day
		 if (!dateOnly) {
			 // Add the hours
			 cal.add(Calendar.HOUR,(int) theHours);
			 
			 // Add minutes
			 cal.add(Calendar.MINUTE,(int) theMinutes);
			 
			 // Add seconds
			 cal.add(Calendar.SECOND,(int) theSeconds);
		 }
		 
		 return cal.getTime();
	}
	
	/*
	 * Action:           Matching instrument date/time to cal data: true when the cal date
	 *                   falls within one sample interval after the offset sample time
	 */
	public static boolean compareToCalDate(Date sampleDate, Date calDate, int sampleInterval, int offsetInSeconds){
		 boolean withinLimits = false;
		 Long offsetInMilliseconds = (long) offsetInSeconds*1000;
		 Long calTime = calDate.getTime();
		 Long sampleTime = sampleDate.getTime();
		 //this gives the sampling interval in Milliseconds
		 Long samplePeriod = (long) sampleInterval*1000;
		 // Positive when the cal time is later than the sample time shifted by the offset.
		 Long timeDiff = calTime-sampleTime-offsetInMilliseconds;
		 // The window is half-open: a difference of exactly one sample period is excluded.
		 if ((timeDiff < samplePeriod)&&(timeDiff>= (long) 0)) withinLimits = true;
		 return(withinLimits);
	}

	/*
	 * Action:           Converts resistance ratio to temperature.  
	 */
	public static double convertTemperature(long rratio, double[] coefficients) {
		 double tempValue = 0.0;
		 try {
			 // All-zero coefficients are treated as unset and give 0.0.
			 if (( coefficients[0] == 0.0) && ( coefficients[1] == 0.0) && (coefficients[2] == 0.0) && (coefficients[3] == 0.0)) {
				 tempValue = 0.0;
			 }
			 else if ( (rratio != 1003343) && (rratio != 0)) {
				 tempValue = coefficients[0];
				 tempValue += coefficients[1] *  Math.log(rratio);
				 tempValue += coefficients[2] *  Math.pow(Math.log(rratio),2);
				 tempValue += coefficients[3] *  Math.pow(Math.log(rratio),3);
				 // The polynomial in ln(ratio) gives 1/T in kelvin. It is inverted here and then
				 // converted to Celsius.
				 tempValue = (1/tempValue);
				 tempValue -= 273.15;
			} 
			else { 
				tempValue = 0.0;
			}
		 }
		 catch (Exception ex) { 
			 tempValue = 0.0;
			 JOptionPane.showMessageDialog(null,"Unable to parse coefficients","Unable to parse coefficients",JOptionPane.WARNING_MESSAGE);
		 }
		 return (tempValue);
	}

	/*
	 * Action:           Converts resistance ratio to temperature.  
	 */
	public static double convertTemp(DataSample ds, InstrumentConfiguration ic) throws NullPointerException {
		// Without calibration coefficients the temperature is invalid, given as infinity.
		if (null == ic) return Double.POSITIVE_INFINITY;
		
		double rratio = ds.rRatio;
		 double tempValue = 0.0;
		 // Same special ratio values and formula as convertTemperature, using StrictMath so
		 // results are the same on every platform.
		 if ( (rratio != 1003343) && (rratio != 0)) {
			 tempValue = ic.t0;
			 tempValue += ic.t1 *  StrictMath.log(rratio);
			 tempValue += ic.t2 *  StrictMath.pow(StrictMath.log(rratio),2);
			 tempValue += ic.t3 *  StrictMath.pow(StrictMath.log(rratio),3);
			 tempValue = (1/tempValue);
			 tempValue -= 273.15;
		} 
		else { 
			tempValue = 0.0;
		}
		 return (tempValue);
	}
	
	public static double guessNumberOfPages(String path) {
		
		//estimates the number of pages from the file size
		double onepage = 1088.955;
			long headersize = 1448;
			  File f = new File(path);
			  if ( f.exists() ) {
				long space = f.length();
				if ( space < headersize) {
					return 0.0;
				}
				// A fractional page count after removing the fixed header. For a file of 2537
				// bytes: (2537-1448)/1088.955 ≈ 1.0.
				double pages = ( space - headersize) / onepage;
				return pages;
			  }
			  else {
				return 0.0;
			  }
	}
	public static int getComputerTimeGMT_SecondsY2K() {
		// Create calendar object
		Calendar cal = Calendar.getInstance();
	
		// set the timezone in the calendar object
		cal.setTimeZone(GMT);

		// Current computer time
		java.util.Date gmtDate = cal.getTime();

		// Return seconds since year 2000
		return (int)MikesMathFunctions.findSecondsGMT(gmtDate);
	}

}
