package net.galdaza.seis;

import net.galdaza.math.TimeSeries;

/**
 * SeisData
 * 
 * Base of the seismogram data readers and writers. A reader reads its format into its own
 * fields, then convertToSeismogramFields() fills the BasicSeismogram fields; a writer takes the
 * BasicSeismogram fields of a seismogram with convertFromSeismogramFields().
 */

public abstract class SeisData extends BasicSeismogram {



/**
 * Empty instance; fields are filled in by a reader.
 */
public SeisData() {
	}



/**
 * Instance holding the given samples and header values.
 */
public SeisData(TimeSeries timeSeries, BasicChannel channel,
		String evtName, BasicHypocenter hypocenter, double timeMin,
		double sec, double gain, double gcarc, int iyear,
		int ijday, int ihour, int imin, double dist, double az) {

	// The objects are stored by reference, so timeSeries, channel and hypocenter stay shared with
	// the caller; baz is not set here.
	this.timeSeries = timeSeries;
	this.channel = channel;
	this.evtName = evtName;
	this.hypocenter = hypocenter;
	this.timeMin = timeMin;
	this.sec = sec;
	this.gain = gain;
	this.gcarc = gcarc;
	this.iyear = iyear;
	this.ijday = ijday;
	this.ihour = ihour;
	this.imin = imin;
	this.dist = dist;
	this.az = az;
	}



/**
 * Fills the BasicSeismogram fields from the fields read.
 */
public abstract void convertToSeismogramFields();



/**
 * Takes the fields of the given seismogram that this format writes.
 */
public abstract void convertFromSeismogramFields(BasicSeismogram seismogram);



/**
 * Copies the header values (all but the samples) of the given seismogram into this.
 */
public void mergeMetaData(BasicSeismogram seismogram) {

	// Objects are shared with the given seismogram, not copied; timeSeries is left untouched, so
	// samples read earlier are kept.
	channel = seismogram.channel;
	evtName = seismogram.evtName;
	hypocenter = seismogram.hypocenter;
	iyear = seismogram.iyear;
	ijday = seismogram.ijday;
	ihour = seismogram.ihour;
	imin = seismogram.imin;
	sec = seismogram.sec;
	timeMin = seismogram.timeMin;
	gain = seismogram.gain;
	gcarc = seismogram.gcarc;
	dist = seismogram.dist;
	az = seismogram.az;
	// Copied here although the constructor takes no baz.
	baz = seismogram.baz;
	}


}
