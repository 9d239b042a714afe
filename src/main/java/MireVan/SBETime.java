/*
 * Holds an hour, minute and second of a 24-hour day, validated on construction, and converts to
 * and from the zero-padded HH:MM:SS text, so toString output parses back with the HH_MM_SS format
 * code.
 */
package MireVan;

public class SBETime {
  private int hour;
  private int min;
  private int second;

  /**
   * Reads digits at fixed positions without checking the separators, so 13.05.00 also parses;
   * ranges are checked only by the constructor.
   */
  public static SBETime parseTime(String s, int format) {
	int h = -1;
	int m = -1;
	int sec = -1;

	switch(format) {
	  case SBEDateTime.HH_MM_SS:
	  s = s.trim();
	  try {
		h = Integer.parseInt(s.substring(0,2));
		m = Integer.parseInt(s.substring(3,5));
		sec = Integer.parseInt(s.substring(6,8));
	  } catch (NumberFormatException e) {
		throw new InvalidTimeException("String:" + s + " not in 24h format HH:MM:SS");
	  }
	  break;

	  default:
	  throw new IllegalArgumentException("format " + format + "not supported by SBETime");
	}

	return new SBETime(h, m, sec);
  }

  /**
   * On failure the fields are set to -1 before InvalidTimeException reports the rejected inputs.
   */
  public SBETime(int h, int m, int s) {
	hour=h;
	min=m;
	second=s;
	if (!isValid())
	  {
		hour = -1;
		min = -1;
		second = -1;
		throw new InvalidTimeException("H=" + h + " M=" + m + " S=" + s);
	  }
  }

  public int hour() {
	return hour;
  }

  public int min() {
	return min;
  }

  public int second() {
	return second;
  }

  public boolean isValid() {
	if (hour < 0 || hour > 23)
	  {
		return false;
	  }

	if (min < 0 || min > 59)
	  {
		return false;
	  }

	// Seconds stop at 59, so a time such as 23:59:60 is rejected.
	if (second < 0 || second > 59)
	  {
		return false;
	  }

	return true;
  }

  public String toString() {
	String s = "";
	if (hour < 10)
	  {
		s += "0" + hour;
	  } else
		{
		  s += hour;
		}

	s += ":";

	if (min < 10) {
	  s += "0" + min;
	} else {
	  s += min;
	}

	s += ":";

	if (second < 10) {
	  s += "0" + second;
	} else {
	  s += second;
	}

	return s;
  }
}
