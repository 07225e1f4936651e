package net.galdaza.util;

import java.time.LocalDate;
import java.util.regex.Pattern;

/**
 * <p>TimeInstant
 * <p>A date and time (UTC) to millisecond precision, held as milliseconds since
 * 1970-01-01 00:00:00. Times of day are lenient: 61.5 seconds or 25 hours roll over into the next
 * minute or day; an invalid date (e.g. month 13) throws a DateTimeException.
 */
public class TimeInstant {

    protected static final long MS_PER_DAY = 86400000L;

    /**
     * Separators of the toString styles: between the date fields, between date and time, between
     * hours and minutes, and between minutes and seconds.
     */
    protected static final String[][] STYLE_SEPARATORS = {
        {"-", " ", ":", ":"}, // 0: 2002-03-02 11:22:33.123
        {"/", " ", ":", ":"}, // 1: 2002/03/02 11:22:33.123
        {"", "", "", ""},     // 2: 20020302112233.123
        {"", " ", "", " "},   // 3: 20020302 1122 33.123 (pick files: YYYYMMDD HHMM SS)
    };

    /** milliseconds since 1970-01-01 00:00:00 UTC */
    protected long millis;

    protected int year, month, date, doy, hours, minutes;
    protected double seconds;


    /**
     * Creates a TimeInstant from milliseconds since 1970-01-01 00:00:00 UTC (rounded to the
     * millisecond).
     */
    public TimeInstant(double millisecondTime) {
        // Rounded to a whole millisecond; every field below derives from millis alone, so they
        // always agree.
        millis = Math.round(millisecondTime);
        // floorDiv and floorMod keep ms in 0 to 86399999 for times before 1970, e.g. -1 gives day
        // -1 and ms 86399999, which is 1969-12-31 23:59:59.999.
        long day = Math.floorDiv(millis, MS_PER_DAY);
        long ms = Math.floorMod(millis, MS_PER_DAY);
        LocalDate d = LocalDate.ofEpochDay(day);
        year = d.getYear();
        month = d.getMonthValue();
        date = d.getDayOfMonth();
        doy = d.getDayOfYear();
        hours = (int) (ms / 3600000L);
        minutes = (int) (ms / 60000L % 60L);
        // The fraction comes only from ms, so seconds stays below 60 and has at most three
        // decimals.
        seconds = (ms % 60000L) / 1000.0;
    }

    /**
     * Creates a TimeInstant at 00:00 of the given date (month 1-12, date 1-31).
     */
    public TimeInstant(int year, int month, int date) {
        this(year, month, date, 0, 0, 0.0);
    }

    /**
     * Creates a TimeInstant from year, day of year (1-366), hours, minutes and seconds.
     */
    public TimeInstant(int year, int doy, int hours, int minutes, double seconds) {
        // ofYearDay throws DateTimeException for doy 366 of a non-leap year or outside 1-366;
        // hours, minutes and seconds are not range-checked.
        this(toMillis(LocalDate.ofYearDay(year, doy), hours, minutes, seconds));
    }

    /**
     * Creates a TimeInstant from year, month (1-12), date (1-31), hours, minutes and seconds.
     */
    public TimeInstant(int year, int month, int date, int hours, int minutes, double seconds) {
        this(toMillis(LocalDate.of(year, month, date), hours, minutes, seconds));
    }

    protected static double toMillis(LocalDate d, int hours, int minutes, double seconds) {
        // Time fields just add, so hours 25 gives 90000000 ms and rolls into the next day; the
        // double sum is rounded by the constructor.
        return (d.toEpochDay() * MS_PER_DAY + hours * 3600000L + minutes * 60000L + seconds * 1000.0);
    }

    /**
     * Creates a TimeInstant from a string of year, month, date, hours, minutes and seconds split by
     * delimiter (e.g. "2002,3,2,11,22,33.5" for ","), as written by toDelimitedString. Missing
     * trailing time fields count as 0.
     */
    public static TimeInstant create(String timeString, String delimiter) {
        // Pattern.quote makes the delimiter literal, so "." or "|" split as plain characters.
        // Fewer than three fields throw ArrayIndexOutOfBoundsException; a non-number throws
        // NumberFormatException.
        return (create(timeString.split(Pattern.quote(delimiter))));
    }

    /**
     * Creates a TimeInstant from a date and a time split by dateTimeDelimiter, the date as year,
     * month and date split by dateDelimiter, the time as hours, minutes and seconds split by
     * timeDelimiter (e.g. "2012-03-04_12:34:56.5" for "-", "_", ":").
     */
    public static TimeInstant create(String timeString, String dateDelimiter, String dateTimeDelimiter, String timeDelimiter) {
        // Only the first dateTimeDelimiter splits; without one the time is 00:00:00.
        int i = timeString.indexOf(dateTimeDelimiter);
        String dateString = i < 0 ? timeString : timeString.substring(0, i);
        String[] d = dateString.split(Pattern.quote(dateDelimiter));
        String[] t = i < 0 ? new String[0] : timeString.substring(i + dateTimeDelimiter.length()).split(Pattern.quote(timeDelimiter));
        String[] fields = new String[d.length + t.length];
        System.arraycopy(d, 0, fields, 0, d.length);
        System.arraycopy(t, 0, fields, d.length, t.length);
        return (create(fields));
    }

    protected static TimeInstant create(String[] f) {
        // Fields beyond the sixth are ignored.
        return (new TimeInstant(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()),
                f.length > 3 ? Integer.parseInt(f[3].trim()) : 0,
                f.length > 4 ? Integer.parseInt(f[4].trim()) : 0,
                f.length > 5 ? Double.parseDouble(f[5].trim()) : 0.0));
    }

    /**
     * Returns a new TimeInstant the given number of seconds later.
     */
    public TimeInstant add(double secondsToAdd) {
        // The sum is in milliseconds and is rounded to the millisecond again.
        return (new TimeInstant(millis + secondsToAdd * 1000.0));
    }

    /** milliseconds since 1970-01-01 00:00:00 UTC */
    public double getMillisecondTime() {
        return (millis);
    }

    public int getYear() {
        return (year);
    }

    /** month 1-12 */
    public int getMonth() {
        return (month);
    }

    /** day of month 1-31 */
    public int getDate() {
        return (date);
    }

    /** day of year 1-366 */
    public int getDoY() {
        return (doy);
    }

    public int getHours() {
        return (hours);
    }

    public int getMinutes() {
        return (minutes);
    }

    /** seconds with the milliseconds as fraction */
    public double getSeconds() {
        return (seconds);
    }

    /**
     * Returns this time rounded to numDecimals decimals of the seconds, so that no printed field
     * shows 60 seconds.
     */
    protected TimeInstant rounded(int numDecimals) {
        // Three decimals is the stored precision, so no rounding is needed.
        if (numDecimals >= 3) {
            return (this);
        }
        double unit = Math.pow(10.0, 3 - Math.max(0, numDecimals));
        // The whole time is rounded, not just the seconds: with 1 decimal the unit is 100 ms, and
        // 11:22:59.96 becomes 11:23:00.0 rather than 11:22:60.0.
        return (new TimeInstant(Math.round(millis / unit) * unit));
    }

    protected String secondsString(int numDecimals, boolean zeroPadSeconds) {
        // With zero padding the width counts two integer digits, the point and the decimals, so
        // 5.5 with 1 decimal gives "05.5"; without it nothing is padded.
        int width = zeroPadSeconds ? (numDecimals > 0 ? 3 + numDecimals : 2) : -1;
        // Called on the rounded copy, so numDecimals must be the same one passed to rounded.
        return (NumberFormat.decimalString(seconds, width, Math.max(0, numDecimals), true));
    }

    /**
     * Returns year, month, date, hours, minutes and seconds split by delimiter, seconds with 3
     * decimals (e.g. "2002,03,02,11,22,33.500"), as read by create(String, String).
     */
    public String toDelimitedString(String delimiter) {
        return (toDelimitedString(delimiter, 3));
    }

    /**
     * Returns year, month, date, hours, minutes and seconds split by delimiter, seconds with
     * numDecimals decimals.
     */
    public String toDelimitedString(String delimiter, int numDecimals) {
        TimeInstant t = rounded(numDecimals);
        // The year is not padded here, unlike in toString.
        return (t.year + delimiter + NumberFormat.intString(t.month, 2) + delimiter + NumberFormat.intString(t.date, 2) + delimiter
                + NumberFormat.intString(t.hours, 2) + delimiter + NumberFormat.intString(t.minutes, 2) + delimiter
                + t.secondsString(numDecimals, false));
    }

    /**
     * Returns year, month, date, hours, minutes and seconds split by delimiter, seconds with the
     * maximum number of fraction digits of secondsFormat.
     */
    public String toDelimitedString(String delimiter, java.text.NumberFormat secondsFormat) {
        // Only the number of fraction digits of secondsFormat is used; its other settings are
        // ignored.
        return (toDelimitedString(delimiter, secondsFormat.getMaximumFractionDigits()));
    }

    /**
     * Returns date and time in a style of STYLE_SEPARATORS (e.g. 0 gives "2002-03-02 11:22:33.123",
     * 3 gives "20020302 1122 33.123"), seconds with numDecimals decimals and, if zeroPadSeconds,
     * two digits before the decimal point.
     */
    public String toString(int style, int numDecimals, boolean zeroPadSeconds) {
        // style must be 0 to 3, else ArrayIndexOutOfBoundsException.
        String[] sep = STYLE_SEPARATORS[style];
        // All fields are read from the rounded copy t, so a carry out of the seconds reaches
        // minutes, hours and the date.
        TimeInstant t = rounded(numDecimals);
        return (NumberFormat.intString(t.year, 4) + sep[0] + NumberFormat.intString(t.month, 2) + sep[0] + NumberFormat.intString(t.date, 2)
                + sep[1] + t.timeString(sep, numDecimals, zeroPadSeconds));
    }

    /**
     * Like toString(int, int, boolean), with the date in inverted order, date of month first
     * (e.g. style 0 gives "02-03-2002 11:22:33.123").
     */
    public String toStringInvert(int style, int numDecimals, boolean zeroPadSeconds) {
        String[] sep = STYLE_SEPARATORS[style];
        TimeInstant t = rounded(numDecimals);
        return (NumberFormat.intString(t.date, 2) + sep[0] + NumberFormat.intString(t.month, 2) + sep[0] + NumberFormat.intString(t.year, 4)
                + sep[1] + t.timeString(sep, numDecimals, zeroPadSeconds));
    }

    protected String timeString(String[] sep, int numDecimals, boolean zeroPadSeconds) {
        return (NumberFormat.intString(hours, 2) + sep[2] + NumberFormat.intString(minutes, 2) + sep[3]
                + secondsString(numDecimals, zeroPadSeconds));
    }

    /**
     * Returns a time in seconds since 1970-01-01 00:00:00 UTC as "yyyy-MM-dd hh:mm:ss.sss".
     */
    public static String toString(double secondTime) {
        // secondTime is in seconds; printed to the millisecond with two-digit seconds.
        return (new TimeInstant(secondTime * 1000.0).toString(0, 3, true));
    }

}
