/*
 * Date and time helpers built on SimpleDateFormat, Calendar and Android's DateUtils. Strings in
 * the fixed UTC pattern are parsed by parseUTCDate, which the display helpers call first; those
 * helpers return an empty string when parsing fails, while parseDate returns null. Other methods
 * format dates in the device locale and zone, check four-digit years, compare calendar days, and
 * produce elapsed or minute-and-second times.
 */
package us.jalvadex.live.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper class for Date And Time methods
 *
 * For Default Locale
 */
public class DateUtils {

    private static final String UTC_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * One formatter shared by every parseUTCDate call, using the device's default locale.
     */
    private static SimpleDateFormat defaultUTCFormatter = new SimpleDateFormat(UTC_DATETIME_FORMAT, Locale.getDefault());

    /**
     * Parse Date With Optional Timezone
     *
     * @param format date pattern used for parsing
     * @param timeZone sample [GMT, asia/seoul], default timezone if null
     * @param date date string matching the given format
     *
     * @return date success NULL fail
     */
    public static Date parseDate(String format, TimeZone timeZone, String date) {
        Date result = null;
        // A null zone falls back to the device's default zone.
        TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(zone);

        try {
            // On a ParseException the stack trace is printed and null is returned.
            result = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 2013-09-20T03:32:45.000Z
     */
    public static Date parseUTCDate(String str) {
        Date result = null;
        // The pattern quotes Z as a literal, so no offset is read from the text; fixing the
        // formatter to UTC makes the parsed fields count as UTC. The zone is set again on each
        // call because the formatter is shared.
        defaultUTCFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            result = defaultUTCFormatter.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param strDate UTC date string, e.g. 2013-09-20T03:32:45.000Z
     */
    public static String getDefaultDisplayDateFormat (String strDate) {
        return getDefaultDisplayDateFormat(parseUTCDate(strDate));
    }

    public static String getDefaultDisplayDateFormat (Date date) {
        String result = "";

        if (date != null) {
            // Builds a phrase relative to now in the device locale with names abbreviated; a
            // minResolution of 0 lets it go down to seconds.
            result =
                    android.text.format.DateUtils.getRelativeTimeSpanString(
                            date.getTime()
                            , System.currentTimeMillis()
                            , 0L
                            , android.text.format.DateUtils.FORMAT_ABBREV_ALL).toString();
        }

        return result;
    }

    /**
     * Null, empty or non-numeric text is invalid; otherwise the parsed int is checked. Leading
     * zeros are lost in parsing, so "0999" becomes 999 and fails the length check.
     */
    public static boolean isValidYear (String strYear) {
        boolean valid = false;

        if (strYear != null && !strYear.equals("")) {
            try{
                valid = isValidYear(Integer.parseInt(strYear));
            } catch (NumberFormatException ignored) {}
        }

        return valid;
    }

    public static boolean isValidYear (int year) {
        boolean valid = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String temp = "" + year;
        // Only four-character numbers pass, matching the length of "yyyy": 1234 passes, while 999
        // and 10000 do not.
        if (temp.length() == dateFormat.toPattern().length()) {
            // Strict parsing
            dateFormat.setLenient(false);
            try {
                dateFormat.parse(temp);
                valid = true;
            } catch (ParseException ignored) {}
        }
        return valid;
    }

    public static long getUTCTime() {
        // Epoch milliseconds do not depend on a zone, so the device clock is returned as is.
        return System.currentTimeMillis();
    }

    public static String getUTCTimeServerFormat (Date date) {
        // Locale.US keeps ASCII digits, which the server reads, whatever the device locale.
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat(UTC_DATETIME_FORMAT, Locale.US);
        // GMT agrees with the literal Z that the pattern writes.
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormatGmt.format(date);
    }

    public static String getDateOnly(Date date) {
        // Short date style of the device locale, in the device's default zone.
        DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault());
        return df.format(date);
    }

    /**
     * Parses a UTC string and shows its short date in the device's locale and zone; returns ""
     * when parsing fails.
     */
    public static String getUTCDateOnly(String strDate) {
        String result;
        Date date = parseUTCDate(strDate);

        if (date != null) {
            DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault());
            result = df.format(date);
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Like getUTCDateOnly, but with the short time style.
     */
    public static String getUTCTimeOnly (String strDate) {
        String result;
        Date date = parseUTCDate(strDate);

        if (date != null) {
            DateFormat df = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault());
            result = df.format(date);
        } else {
            result = "";
        }

        return result;
    }

    public static String getUTCTimeOnly (Date date) {
        String result;

        // A null date gives "".
        if (date != null) {
            DateFormat df = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault());
            result = df.format(date);
        } else {
            result = "";
        }

        return result;
    }

    public static String getShortDateTime (Date date) {
        String result;

        if (date != null) {
            // Medium date style with short time, in the device's locale and zone.
            DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, Locale.getDefault());
            result = df.format(date);
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Splits milliseconds into minutes and seconds: 125000 gives 125 s, then 2 min and 125 − 120 =
     * 5 s, so "02:05". Minutes are not capped, so 6000000 ms gives "100:00".
     */
    public static String getMinuteTimeFormat(long time) {
        int min = (int)Math.floor(time / 1000 / 60);
        int sec = (int)(time / 1000) - min * 60;
        return String.format("%02d:%02d", min, sec);
    }

    public static String getTodayString() {
        // Eight digits, year then month then day, for the current moment in the device's zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return df.format(System.currentTimeMillis());
    }


    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Both dates go into Calendars of the default zone and locale, so a day ends at local
        // midnight.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    /**
     * <p>Checks if two calendars represent the same day ignoring time.</p>
     *
     * @param cal1  the first calendar, not altered, not null
     * @param cal2  the second calendar, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either calendar is <code>null</code>
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Day of year is meaningful only within one year, so the year and era are compared as
        // well.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    public static boolean isToday(Date date) {
        // A null date throws IllegalArgumentException through isSameDay.
        return isSameDay(date, Calendar.getInstance().getTime());
    }

    /**
     * Positive for past dates and negative for future ones, in milliseconds.
     */
    public static long getElapsedTimeFromNow(Date date) {
        java.util.Date now = new java.util.Date();

        //in milliseconds
        return now.getTime() - date.getTime();
    }
}
