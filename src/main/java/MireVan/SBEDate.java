/*
 * Holds a month, day and year, checks them against fixed ranges when constructed, and converts
 * between the object and several fixed-width text layouts. parseDate reads numbers from character
 * positions chosen by a format code from SBEDateTime, fills the shared three-letter month list on
 * first use, and passes the numbers to the constructor, which throws InvalidDateException when
 * isValid rejects them. Equality and hashing both go through the yyyy-mm-dd text, and ordering
 * compares year, then month, then day.
 */
package MireVan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A calendar date (month, day, year) limited to the years 2000 to 2100.
 */
public class SBEDate implements Comparable {

    public static final String[] MONTHS3 = {"Jan", "Feb", "Mar", "Apr",
		     "May", "Jun", "Jul", "Aug",
		     "Sep", "Oct", "Nov", "Dec"};
    /**
     * Filled from MONTHS3 by parseDate on the first call that finds it empty, so that indexOf can
     * turn an abbreviation into a 0-based month index.
     */
    public static final List<String> MONTHS3L = new ArrayList<String>();


    private int month;  //valid 1-12
    private int day;    //valid 1-31
    private int year;   //valid 2000-2100

    /**
     * The fields are assigned first because isValid reads them; on failure they are set to -1, and
     * the exception carries the rejected inputs.
     */
    public SBEDate(int m, int d, int y) {
    month=m;
    day=d;
    year=y;
  	if (!isValid())
	  {
    	month=-1;
    	day=-1;
    	year=-1;
  		throw new InvalidDateException("M=" + m + " D=" + d + " Y=" + y);
	  }
    }

    public int month() {
    return month;
    }

    public int day() {
    return day;
    }

    public int year() {
    return year;
    }

    /**
     * Checks run from the widest ranges to the month-specific limits; a year divisible by 4 allows
     * 29 February days, so 2004-02-29 passes and 2001-02-29 fails.
     */
    public boolean isValid() {
    if (year < 2000 || year > 2100) {
    	return false;
    }

    if (month < 1 || month > 12) {
    	return false;
    }

    if (day < 1 || day > 31) {
    	return false;
    }

    if (day > 30
    		&& (4 == month || 6==month || 9==month || 11==month)) {
    	return false;
    }

    if (2 == month) {
    	int daysInFeb = (0 == (year % 4)) ? 29 : 28;
    	if (day > daysInFeb) {
    		return false;
    	}
    }
return true;
    }

    /**
     * printable concisely as yyyy-mm-dd.
     */
    public String toString() {
    // Month and day are zero-padded to two digits, so May 3, 2009 prints as 2009-05-03; a valid
    // year always has four digits.
    String s = year + "-";
	
    if (month < 10) {
		s += "0" + month;
	} else {
		s += month;
	}

    s += "-";

    if (day < 10) {
    	s += "0" + day;
    } else {
    	s += day;
    }

    return s;
    }

    /**
     * Positions are fixed for each format and separators are never checked. A string shorter than
     * the layout raises StringIndexOutOfBoundsException from substring, not InvalidDateException.
     * Ranges are checked only by the constructor call at the end.
     */
    public static SBEDate parseDate(String s, int format) {
        int m = -1;
        int d = -1;
        int y = -1;
        
        if (0 == MONTHS3L.size())
        {
            for (int i = 0 ; i < 12 ; i++)
            {
                String str = MONTHS3[i];
                MONTHS3L.add(str);
            }
        }
        
        switch(format) {
	    case SBEDateTime.MM_DD_YY:
		s = s.trim();
		try {
		    m = Integer.parseInt(s.substring(0,2));
		    d = Integer.parseInt(s.substring(3,5));
		    // The two-digit year is always read as 20yy, so 10/14/09 gives 2009-10-14.
		    y = 2000+Integer.parseInt(s.substring(6,8));
		} catch (NumberFormatException e) {
		    throw new InvalidDateException("String:" + s + " not in format mm/dd/yy");
		}
		break;
	    case SBEDateTime.YYYY_MM_DD:
		s = s.trim();
		try {
		    y = Integer.parseInt(s.substring(0,4));
		    m = Integer.parseInt(s.substring(5,7));
		    d = Integer.parseInt(s.substring(8,10));
		} catch (NumberFormatException e) {
		    throw new InvalidDateException("String:" + s + " not in format mm/dd/yy");
		}
		break;
	    case SBEDateTime.YY_MMM_DD:
		// parsed as dd-MMM-yy
		s = s.trim();
		try {
		    d = Integer.parseInt(s.substring(0,2));
		    y = Integer.parseInt(s.substring(7,9));
		    // Years below 80 map to 20yy and the rest to 19yy, so 14-Oct-85 reaches the
		    // constructor as 1985 and is rejected there.
		    if (y < 80) {
		    	y += 2000;
		    } else {
		    	y += 1900;
		    }
		    
		    String mon = s.substring(3,6);
		    
		    // An unknown abbreviation makes indexOf return -1, so m becomes 0 and the constructor
		    // rejects it.
		    m = MONTHS3L.indexOf(mon) + 1;
		} catch (NumberFormatException e) {
		    throw new InvalidDateException("String:" + s + " not in format mm/dd/yy");
		}
		break;
        case SBEDateTime.DD_MMM_YYYY:
            // 14-Oct-2009
            s = s.trim();
            try {
                String daystr = s.substring(0,2);
                d = Integer.parseInt(daystr);
                
                String yearstr = s.substring(7,11);
                y = Integer.parseInt(yearstr);
                
                String mon = s.substring(3,6);
                
                m = MONTHS3L.indexOf(mon) + 1;
                
                // not an English abbreviation: try the default locale's month names
                if (0 == m)
                {
                    // Formats the 7th of each month of 2010 with the default locale's short month
                    // pattern and compares it case-sensitively with the text; if nothing matches,
                    // m stays 0 and the constructor throws.
                    SimpleDateFormat simpleDF = new SimpleDateFormat("MMM");
                    Calendar cal = Calendar.getInstance();
                    int cal_month;
                    for (cal_month = 0 ; cal_month <= 11 ; cal_month++)
                    {
                        cal.set(2010, cal_month, 7);
                        Date date = cal.getTime();
                        
                        String monLocal = simpleDF.format(date);
                        if (monLocal.equals(mon))
                        {
                            m = cal_month + 1;
                            break;
                        }
                    }
                }
            } catch (NumberFormatException e) 
            {
                throw new InvalidDateException("String:" + s + " not in format dd-MMM-yyyy");
            }
            break;

	    default:
		throw new IllegalArgumentException("format " + format + "not supported by SBEDate");
        }
        SBEDate result = new SBEDate(m, d, y);
        return result;
    }

    /**
     * Produces dd-Mon-yyyy, e.g. 14-Oct-2009, which the DD_MMM_YYYY case of parseDate reads back;
     * month - 1 is the index into MONTHS3.
     */
    public String formatForDisplay() {
    String s = "";

    if (day < 10) {
    	s += "0" + day;
    } else {
    	s += day;
    }

    s += "-" + MONTHS3[month-1] + "-" + year;
    return s;
    }

    public boolean equals(Object o) {
    if (!(o instanceof SBEDate)) {
    	return false;
    }
    // Comparing the padded yyyy-mm-dd text gives the same result as comparing all three fields.
    if (((SBEDate) o).toString().equals(toString())) {
    	return true;
    }

    return false;
    }

    /**
     * Hashes the same text that equals compares, so equal dates get equal hashes.
     */
    public int hashCode() {
    return toString().hashCode();
    }

    /**
     * Returns a field difference rather than -1, 0 or 1: 2009-10-14 against 2010-01-01 gives -1
     * from the years. An argument that is not an SBEDate causes ClassCastException.
     */
    public int compareTo(Object o) {
    SBEDate d = (SBEDate) o;
    int i = year - d.year();
    if (i != 0)
     {
		return i;
      }
    i = month - d.month();

    if (i != 0)
     {
		return i;
      }

    i = day - d.day();

    return i;
    }
}
