package net.galdaza.seis;

import net.galdaza.math.TimeSeries;

/**
 * BasicSeismogram
 * 
 * One seismogram channel: the samples (with sample interval and units), the reference time,
 * the channel, and the event it records (name, hypocenter, distance and azimuths).
 * The time of sample i is the reference time iyear, ijday, ihour, imin, sec (UT) plus
 * timeMin + i * timeSeries.sampleInt seconds.
 * A gain, distance or azimuth not known is Double.MAX_VALUE.
 */

public class BasicSeismogram {

/**
 * Stays null until samples are attached.
 */
public TimeSeries timeSeries = null;
public BasicChannel channel = new BasicChannel();
public String evtName = BasicChannel.UNDEF_STRING;
public BasicHypocenter hypocenter = new BasicHypocenter();

/** reference time: year, day of year, hour, minute, second (UT) */
public int iyear = 1970;
/**
 * The default reference time is 1970, day 1, 00:00:00 UT.
 */
public int ijday = 1;
public int ihour = 0;
public int imin = 0;
/**
 * Example: with timeMin 2.0 and sampleInt 0.01, sample 100 lies 3.0 s after the reference time.
 */
public double sec = 0.0;
/** time of the first sample after the reference time (s) */
public double timeMin = 0.0;

/**
 * Double.MAX_VALUE marks an unknown gain.
 */
public double gain = Double.MAX_VALUE;
/** epicentral distance (degrees) */
public double gcarc = Double.MAX_VALUE;
/** epicentral distance (km) */
public double dist = Double.MAX_VALUE;
/** azimuth from event to station and back azimuth (degrees) */
public double az = Double.MAX_VALUE;
public double baz = Double.MAX_VALUE;

public BasicSeismogram() {
	}

}
