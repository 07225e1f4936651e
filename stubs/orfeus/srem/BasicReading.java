/*
 * Replacement for the ORFEUS reading record (the library is not served): one phase reading
 * (pick) of a station channel, with its time, phase, quality, uncertainty and measured values.
 * Unset text fields are "?", unset numbers Double.MAX_VALUE (quality Integer.MAX_VALUE).
 */
package orfeus.srem;

import java.util.Locale;

public class BasicReading {

    /**
     * Uncertainty type written in phase files in place of uncertaintyType when the integer
     * quality (as for HYPO71) is given instead of an uncertainty value; one word, unlike the
     * Gaussian type "GAU".
     */
    public static final String UNC_TYPE_QUALITY_INT = "QUAL";

    public String network = "?";
    public String staName = "?";
    public String instName = "?";
    public String chanName = "?";
    public String compName = "?";
    public String compCode = "?";
    /** component azimuth and inclination (degrees) */
    public double azimuth = Double.MAX_VALUE;
    public double inclination = Double.MAX_VALUE;

    /** reading time (UT) */
    public int iyear = 0;
    public int imonth = 0;
    public int idate = 0;
    public int ihour = 0;
    public int imin = 0;
    public double sec = 0.0;

    public String onset = "?";
    /** phase name */
    public String name = "?";
    public String firstMot = "?";
    public int quality = Integer.MAX_VALUE;
    /** time uncertainty (s) and its type */
    public double uncertainty = Double.MAX_VALUE;
    public String uncertaintyType = "GAU";
    public double duration = Double.MAX_VALUE;
    public double amplitude = Double.MAX_VALUE;
    public double period = Double.MAX_VALUE;

    public BasicReading() {
    }

    /**
     * Time as year, month, day, hour, minute and seconds to the millisecond, with dateSep between
     * the date fields, dateTimeSep before the hour and timeSep between the time fields.
     */
    public String getTimeStringSeparated(String dateSep, String dateTimeSep, String timeSep) {
        return String.format(Locale.US, "%04d%s%02d%s%02d%s%02d%s%02d%s%06.3f", iyear, dateSep, imonth, dateSep,
                idate, dateTimeSep, ihour, timeSep, imin, timeSep, sec);
    }

    /** Station, component, phase and time on one line, e.g. "NET.STA.Z P 2010-01-31T10:20:30.500". */
    public String toStringConcise() {
        return network + "." + staName + "." + compName + " " + name + " " + getTimeStringSeparated("-", "T", ":");
    }
}
