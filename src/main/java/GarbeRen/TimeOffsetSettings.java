package GarbeRen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/*
This class stores the time offset settings used for date/time stamps
 */
public final class TimeOffsetSettings {


    /**
     * Holds one of three modes; offsetSecondsUTC is in seconds and is used as the zone offset in
     * timezone mode and as the shift from the current time in custom mode.
     */
    static final boolean showDebugInfo = false;
    public static final String TIME_ZONE_UNSPECIFIED = "Unspecified";
    private int offsetType;
    private long offsetSecondsUTC;
    private SimpleTimeZone stZone;
    private String timeZoneString;
    public static final int USE_LOCALTIME = 0;
    public static final int USE_TIMEZONE = 1;
    public static final int USE_CUSTOM_DATETIME = 2;

    public final int getOffsetType() {
        return offsetType;
    }

    public final long getOffset() {
        return offsetSecondsUTC;
    }

    public String getTimeZoneString() {
        if (null == timeZoneString) {
            return TIME_ZONE_UNSPECIFIED;
        }
        return timeZoneString;
    }
    /**
     *
     * @param type the offset type to use
     * @param oldType the previous offset type
     * @param offset the offset in seconds used for a custom date/time
     * @param strParam time zone display string ending in the offset,
     * for example "Eastern Standard Time -5:00".
     * This parameter can also be null in which case
     * the current time zone is used
     */
    public TimeOffsetSettings(int type, int oldType, long offset, String strParam) {
        // Timezone mode takes its offset from the text after the last space, for example "-5:00"
        // gives -18000 seconds.
        if (USE_TIMEZONE == type) {
            offsetType = USE_TIMEZONE;
            if (null == strParam) {
                strParam = TIME_ZONE_UNSPECIFIED;
            }
            this.timeZoneString = strParam;
            offsetSecondsUTC = getOffsetFromTimeZoneString(strParam);

            int number = (int) offsetSecondsUTC;
            String id = "MyTZ_p";
            // The id carries the offset with a p or n sign prefix, for example -18000 gives
            // "MyTZ_n18000_Custom".
            if (number < 0) {
                id = "MyTZ_n";
                number = -number;
            }

            stZone = new SimpleTimeZone((int) offsetSecondsUTC * 1000, id + number + "_Custom");
        } else if (USE_CUSTOM_DATETIME == type) {
            offsetType = USE_CUSTOM_DATETIME;
            stZone = null;
            timeZoneString = null;
            // Type 0 is USE_LOCALTIME, which stores no offset, so moving to custom mode starts
            // from the current zone's offset instead.
            if(0 == oldType) {//old was use_local time, offsetSecondsUTC will be 0 by default
                offsetSecondsUTC = getOffsetFromTimeZoneString(getCurrentTimeZoneString());
            }
            else
            {
                offsetSecondsUTC = offset;
            }
        } else { //local computer
            offsetType = USE_LOCALTIME;
            offsetSecondsUTC = 0L;
            stZone = null;
            timeZoneString = null;
        }
    }
    @Override
        public String toString()
        {
            String[] description =
		{
			"USE_LOCALTIME",
			"USE_TIMEZONE",
			"USE_CUSTOM_DATETIME"
		};

		String retVal = "TimeOffsetSettings[offsetType=";

		// offsetType is only ever set to 0, 1 or 2 by the constructors, so it always indexes this
		// array.
		retVal += description[offsetType];
		retVal += ", offsetSecondsUTC=" + offsetSecondsUTC + ", timeZoneSting=" + getTimeZoneString() + "]";
        return retVal;
        }

    private String getTimeString_Localtime( SimpleDateFormat f) {

        return f.format(Calendar.getInstance().getTime());
    }

    private String getTimeString_TimeZone(SimpleDateFormat f) {

        // Both the formatter and the calendar use the fixed zone, so the output is the current
        // instant in that zone, ignoring the computer's own zone.
        f.setTimeZone(stZone);
        return f.format(Calendar.getInstance(stZone).getTime());
    }

    public final static TimeZone GMT = TimeZone.getTimeZone("GMT");
    
    public String getTimeString_CustomDateTime( SimpleDateFormat f) {
            
        long SECONDS_PER_DAY = 60 * 60 * 24;

        // Formatted in GMT so the stored offset alone decides the shown time; for example an
        // offset of -90000 gives days = -1 and seconds = -3600, moving now back 25 hours.
        f.setTimeZone(GMT);
        Calendar cal = Calendar.getInstance();

        int days;
        int seconds;

        // we may have to add or subtract days for this 
        // to cope with setting back more than 24 hours

        int sign = 1;

        long working = offsetSecondsUTC;
        // Splitting the magnitude and then restoring the sign keeps days and seconds the same
        // sign, since Java's % follows the dividend.
        if (offsetSecondsUTC < 0) {
            sign = -1;
            working *= sign;
        }


        days = sign * (int) (working / SECONDS_PER_DAY);
        seconds = sign * (int) (working % SECONDS_PER_DAY);

        // subtract if -ve, add if +ve
        cal.add(Calendar.SECOND, seconds);


        cal.add(Calendar.DATE, days);

        java.util.Date date = cal.getTime();

        return f.format(date);


    }

    /**
     * 
     * @param instrumentformat indicates whether the page is to be formatted for the instrument or the user
     * @return  the time
     */
    public String getTime( boolean instrumentformat ) {
        String formatString;
        // The instrument format is ISO 8601 without a zone; the readable one uses a month name
        // that depends on the default locale.
        if(instrumentformat) {
            formatString = "yyyy-MM-dd'T'HH:mm:ss";
        }
        else { //user needs a more readable format
            formatString = "dd-MMM-yyyy HH:mm:ss";
        }
        
        SimpleDateFormat f = new SimpleDateFormat(formatString);
        switch (offsetType) {
            case USE_LOCALTIME:
                return getTimeString_Localtime(f);
            case USE_TIMEZONE:
                return getTimeString_TimeZone(f);
            case USE_CUSTOM_DATETIME:
                return getTimeString_CustomDateTime(f);
            default:
                return "";
        }
    }

    /**
     * 
     * this constructs a TimeOffsetSettings object but
     * instead of using real present time, it fakes
     * the use of a particular date and time - called faked time
     * this method calculates this using the settings for real time
     * @param year the faked year
     * @param month the faked month
     * @param day the faked day
     * @param hour the faked hour
     * @param minute the faked minute
     * @param second the faked second  
     */
    public TimeOffsetSettings(int year, int month, int day, int hour, int minute, int second) {
        long dstCorrection = 0; //  tweak to ensure this one reconstructs date perfectly
        Calendar c0 = Calendar.getInstance();

        int dstOffset0 = c0.get(Calendar.DST_OFFSET);

        // Calendar months count from zero, so the month parameter here is 1 to 12.
        c0.set(year, month - 1, day, hour, minute, second);
        int dstOffset1 = c0.get(Calendar.DST_OFFSET);

        // Difference in DST offset, in milliseconds, between the faked date and now in the local
        // zone, added so the shown time matches the requested one when only one of them is in DST.
        dstCorrection = dstOffset1 - dstOffset0;
        System.out.println("DST offset difference, now - custom = " + dstCorrection);

        Calendar cal = Calendar.getInstance(GMT);
        java.util.Date now = cal.getTime();
        long nowMillis = now.getTime();

        // Fields are set in GMT, so the offset is the faked wall time, read as GMT, minus the real
        // time now, which fits getTimeString_CustomDateTime's GMT formatting.
        cal.set(year, month - 1, day, hour, minute, second);
        java.util.Date custom = cal.getTime();
        long customMillis = custom.getTime() + dstCorrection;


        offsetSecondsUTC = (customMillis - nowMillis) / 1000;
        offsetType = USE_CUSTOM_DATETIME;
        stZone = null;
        timeZoneString = null;
    }

    /**
     * Reads the last space-separated token as [+|-]H[:MM]; for example "-5:30" gives -19800, since
     * the minutes take the sign of the hours.
     */
    public static int getOffsetFromTimeZoneString(String str) {
        int newOffset = 0;
        if (str.equals(TIME_ZONE_UNSPECIFIED)) {
            str = getCurrentTimeZoneString();
        }
        String[] splitTime = str.split(" ");
        String offset2 = splitTime[splitTime.length - 1].replace("+", "");
        int sign = 1;
        String[] split3 = offset2.split(":");
        if (split3.length > 0) {
            String hours = split3[0];


            try {
                int iHours = Integer.parseInt(hours);
                // "-0:30" parses the hours as 0, so the sign is taken from the text.
                if (iHours < 0 || hours.startsWith("-")) {
                    sign = -1;
                }

                newOffset += iHours * 3600;

                if (split3.length > 1) {
                    String minutes = split3[1];
                    int iMinutes = Integer.parseInt(minutes);
                    iMinutes = sign * iMinutes;
                    newOffset += iMinutes * 60;


                }

            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
        return newOffset;
    }

    /**
     * 
     * @param tz the time zone
     * @param daylightSavings   daylight savings or not
     * @return the long time zone name followed by its offset, e.g. "+1:00"
     */
    public static String timeZoneToDisplayString(TimeZone tz, boolean daylightSavings) {
        String displayTimeZone = null;


        String longName = tz.getDisplayName(daylightSavings, TimeZone.LONG);
        int rawOffset = tz.getRawOffset();
        if (daylightSavings) {
            rawOffset += tz.getDSTSavings();
        }
        boolean negativeOffset = rawOffset < 0;
        if (negativeOffset) {
            rawOffset = -rawOffset;
        }
        int hoursOffset = rawOffset / (60 * 60 * 1000);

        int minutesOffset = (rawOffset / (60 * 1000)) % 60;

        displayTimeZone = longName + " ";
        if (negativeOffset) {
            displayTimeZone += "-";
        } else {
            displayTimeZone += "+";
        }
        displayTimeZone += hoursOffset + ":";
        if (minutesOffset < 10) {
            {
                displayTimeZone += "0";
            }
        }
        displayTimeZone += minutesOffset;


        return displayTimeZone;
    }

    public static void processTimeZone(TimeZone tz, boolean daylightSavings, ArrayList<String> timeZoneNames) {
        String displayTimeZone = timeZoneToDisplayString(tz, daylightSavings);
        // Names containing "GMT" and repeats are skipped, so each display string appears once.
        if (displayTimeZone.contains("GMT") || timeZoneNames.contains(displayTimeZone)) {
            return;
        }
        timeZoneNames.add(displayTimeZone);
    }

    /**
     * get all the possible time zones
     * as sorted display strings without duplicates or GMT names
     */
    public static ArrayList<String> getTimeZones() {

        String[] zoneIDs = TimeZone.getAvailableIDs();
        ArrayList<String> timeZoneNames = new ArrayList<String>();


        for (String zid : zoneIDs) {
            TimeZone tz = TimeZone.getTimeZone(zid);

            String daylightName = tz.getDisplayName(true, TimeZone.LONG);
            String standardName = tz.getDisplayName(false, TimeZone.LONG);
            int dstSavings = tz.getDSTSavings();
            boolean useDST = tz.useDaylightTime();

            // A DST zone also gets its standard entry unless both names are the same or it saves
            // no time.
            boolean processWithoutDST = !useDST || (dstSavings != 0 && (!daylightName.equals(standardName)));
            if (processWithoutDST) {
                TimeOffsetSettings.processTimeZone(tz, false, timeZoneNames);
            }

            if (useDST) {
                TimeOffsetSettings.processTimeZone(tz, true, timeZoneNames);
            }
        }
        java.util.Collections.sort(timeZoneNames);

        return timeZoneNames;
    }

    public static String getCurrentTimeZoneString() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();

        TimeZone tz = cal.getTimeZone();
        boolean isDST = tz.inDaylightTime(date);
        return TimeOffsetSettings.timeZoneToDisplayString(tz, isDST);
    }
}
