/*
 * Pairs an SBEDate with an SBETime and converts that pair to and from a count of seconds since
 * 2000-01-01 00:00:00, using a table of cumulative month lengths and four-year cycles of 1461
 * days. The count is cached in secondsSinceY2K, set either by the seconds constructor or by the
 * first secondsY2K call. The integer constants are the format codes that SBEDate.parseDate and
 * SBETime.parseTime switch on.
 */
package MireVan;

public class SBEDateTime {
  public static final int HH_MM_SS = 1;
  public static final int MM_DD_YY = 1;
  public static final int YYYY_MM_DD = 2;
  public static final int YY_MMM_DD = 3;
  public static final int DD_MMM_YYYY = 4;

  // days before the start of each month (index 1-12) in a non-leap year
  final int[] CUM_MONTH_DAYS = {
	  0,
			0,
			31,
			59,
			90,
			120,
			151,
			181,
			212,
			243,
			273,
			304,
			334};

    /**
     * Returned by secondsY2K when the date or the time fails validation.
     */
    final int INVALID_DATE_TIME = 0;

    SBEDate date;
    SBETime time;

  /**
     calculated value of seconds since Y2K
     @see #secondsY2K()
  */
  long secondsSinceY2K = -1;

  public SBEDateTime(SBEDate d, SBETime t) {
    date=d;
    time=t;
    secondsSinceY2K = -1;
  }

  /**
   * Expects the toString layout yyyy-mm-ddThh:mm:ss: the first ten characters are the date, the
   * eleventh is skipped and the rest is the time. secondsSinceY2K keeps its initial -1 until
   * secondsY2K computes it.
   */
  public SBEDateTime(String s) {
    if (null == s)
      throw new NullPointerException();
    date = SBEDate.parseDate(s.substring(0,10), YYYY_MM_DD);
    time = SBETime.parseTime(s.substring(11), HH_MM_SS);
  }

  /**
  Create a SBEDateTime from a number of seconds since January 1, 2000.
  @param s number of seconds since January 1, 2000
  @throws IllegalArgumentException if s is < 0
  */
  public SBEDateTime(long s) {
    if (s < 0)
      throw new IllegalArgumentException("s cannot be < 0" + s);
    int second = (int) (s % 60);
    int minute = (int) (s/60 % 60);
    int hour = (int) (s/3600 % 24);
    int d = (int) (s / (24*60*60));
    int month;
    int year;

    // Each 1461-day block holds four years, starting with a leap year; after its first 366 days,
    // the remaining years have 365 days each. For example, day 366 gives year 2001 with d = 0.
    year = 2000 + (4*(d/1461));
    d = d % 1461;
    if (d >= 366) {
      year += 1 + ((d-366)/365);
      d = (d-366)%365;
    }

    // m is a first guess at the month, raised by one below when d passes the next CUM_MONTH_DAYS
    // entry; both branches make d 1-based.
    int m = d/31 + 1;

    if (0 != (year % 4)) {
      d++;
      if (d > 59 && d <= 341) {
      	if (d > CUM_MONTH_DAYS[m+1]) {
      		m++;
      	}
      }
    } else {
      if (d > 59 && m < 12) {
      	if (d > CUM_MONTH_DAYS[m+1]) {
      		m++;
      	}
      }
      d += 1;
    }

    month = m;
    // Trace for day 60: year 2000, first guess m = 2, 60 > 59 raises it to 3, d becomes 61, 61 -
    // 59 gives 2, and the leap-year step gives March 1.
    int day = d - CUM_MONTH_DAYS[month];
    if ((0 == (year % 4)) && (month>2)) {
      day--;
    }

    date = new SBEDate(month, day, year);
    time = new SBETime(hour, minute, second);
    secondsSinceY2K = s;
  }

  /** The reverse of SBEDateTime(long).
      @return seconds since January 1, 2000 or INVALID_DATE_TIME if the
      date or time is invalid
    */
  public long secondsY2K() {
    // A cached value of 0 or -1 is recomputed on every call.
    if (secondsSinceY2K > 0)
        return secondsSinceY2K;

    if (date.isValid() && time.isValid()) {
        long s;
      // Counts days before the date: 365 per year, the months before it, the days before it, one
      // per earlier leap year (one for 2000, then one per four years from 2001), and one for
      // February 29 of this year when past February. For example, 2001-01-01 gives 365 + 1 = 366.
      int d = 365*(date.year()-2000);
      d += CUM_MONTH_DAYS[date.month()] + date.day() - 1;
      if (date.year() > 2000) {
        d += ((date.year()-2001)/4) + 1;
      }
      if ((0 == (date.year() % 4)) && (date.month()>2)) {
        d += 1;
      }
      // The 24L literal makes the product long before it can overflow int.
      s = 24L*60*60*d;
      s += 60*60*time.hour();
      s += 60*time.min();
      s += time.second();
      secondsSinceY2K = s;
      return s;
    } else {
      return INVALID_DATE_TIME;
    }
  }

  public boolean isValid() {
    return date.isValid() && time.isValid();
  }

  public String toString() {
    return date.toString() + "T" + time.toString();
  }

  public String formatForDisplay() {
    return date.formatForDisplay() + " " + time.toString();
  }

  public SBEDate date() {
    return date;
  }

  /**
   * Prints one converted value for a manual check; its name keeps it from being a JVM entry point.
   */
  public static void main_test(String[] args) {
    int d = 234854500;
    SBEDateTime dt = new SBEDateTime(d);
    System.out.println(dt.toString());
  }

  /**
   * Takes the last eight characters as the HH:MM:SS time and everything before them as the date,
   * so 14-Oct-2009 13:05:00 with DD_MMM_YYYY splits just after the space, which parseDate trims.
   */
  public static SBEDateTime parseDateTime(String s, int format) {
    s = s.trim();
    int len = s.length();
    String timeStr = s.substring(len-8, len);
    String dateStr = s.substring(0, len-8);
    SBEDate date = SBEDate.parseDate(dateStr, format);
    SBETime time = SBETime.parseTime(timeStr, HH_MM_SS);

    return new SBEDateTime(date, time);
  }
}
