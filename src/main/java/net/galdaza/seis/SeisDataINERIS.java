/*
 * Reads one channel of a multi-channel INERIS text record and turns it into seismogram fields.
 * read parses a fixed header (date, time, duration, sample rate, channel count, source location),
 * then per-channel rows from which only column index is kept, then sample rows from which only
 * that column is kept and scaled. convertToSeismogramFields must follow read: it builds
 * timeSeries, splits the date and time, and fills channel and hypocenter. convertToBasicReadings
 * relies on the time and channel fields set there to turn the P, S and end times into readings.
 */
package net.galdaza.seis;

import java.io.IOException;
import java.util.ArrayList;

import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.util.PhysicalUnits;
import net.galdaza.util.StringExt;
import net.galdaza.util.TimeInstant;

import orfeus.srem.BasicReading;

import sdsu.io.ASCIIInputStream;

/**
 * SeisDataINERIS converts INERIS ASCII seismic data to BasicSeismogram data containers.
 * French INERIS ascii file format
 * 
 */

public class SeisDataINERIS extends SeisData {


/**
 * Static switch for printing each parsed value to standard output; it is shared by all instances.
 */
protected static boolean VERBOSE = false;

/**
 * Zero-based column of the channel this instance extracts; it is used in the per-channel header
 * rows and in every sample row.
 */
protected int index = 0;

/**
 * Raw header values as read; convertToSeismogramFields turns them into the inherited fields.
 */
protected String dateStr;
protected String timeStr;
protected double duration;
protected double sampleRate;
protected int numChannels;
protected double locX;
protected double locY;
protected double locZ;
protected String channelName;
protected double sensitivity;
protected double gain;
protected double sensitivityAcquis;
protected double staX;
protected double staY;
protected double staZ;
protected double azimuth;
protected double inclination;
protected double timeP;
protected double timeS;
protected double timeEnd;
/**
 * Scaled samples for the chosen channel, trimmed to the count actually read.
 */
protected float[] sample;

/**
 * Units of the scaled samples, derived from nanometres by PhysicalUnits.timeDerivative.
 */
protected String dataUnits = PhysicalUnits.timeDerivative("nm");

/**
 * index selects the column to read; 0 is the first channel.
 */
public SeisDataINERIS(int index) {
	this.index = index;
	}



/**
 * Reads INERIS ASCII format seismogram data from an ASCIIInputStream into this.channel and this.timeSeries
 * It is assumed that the ASCIIInputStream contains data for one channel only.
 * 
 */

public void read(ASCIIInputStream inStream) throws Exception {

	try {
		// The first line holds the date, a separator word that is skipped, and the time; canRead
		// checks the same three words.
		dateStr = inStream.readWord();
		if (VERBOSE) System.out.println("dateStr " + dateStr);
		inStream.readWord();
		timeStr = inStream.readWord();
		if (VERBOSE) System.out.println("timeStr " + timeStr);
		inStream.flushLine();
		
		// Each scalar header value sits on its own line, and flushLine passes over whatever
		// follows it.
		duration = inStream.readDouble();
		if (VERBOSE) System.out.println("duration " + duration);
		inStream.flushLine();
		sampleRate = inStream.readDouble();
		if (VERBOSE) System.out.println("sampleRate " + sampleRate);
		inStream.flushLine();
		numChannels = inStream.readInt();
		if (VERBOSE) System.out.println("numChannels " + numChannels);
		inStream.flushLine();
		locX = inStream.readDouble();
		locY = inStream.readDouble();
		locZ = inStream.readDouble();
		if (VERBOSE) System.out.println("locX locY locZ " + locX + " " + locY + " " + locZ);
		inStream.flushLine();
		
		// Each of the next twelve lines lists one value per channel, and entry index is taken. A
		// line with fewer entries throws ArrayIndexOutOfBoundsException, which is not caught here.
		channelName = StringExt.parse(inStream.readLine())[index];
		if (VERBOSE) System.out.println("channelName " + channelName);
		sensitivity = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("sensitivity " + sensitivity);
		gain = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("gain " + gain);
		sensitivityAcquis = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("sensitivityAcquis " + sensitivityAcquis);
		staX = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("staX " + staX);
		staY = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("staY " + staY);
		staZ = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("staZ " + staZ);
		azimuth = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("azimuth " + azimuth);
		inclination = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("inclination " + inclination);
		timeP = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("timeP " + timeP);
		timeS = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("timeS " + timeS);
		timeEnd = Double.parseDouble(StringExt.parse(inStream.readLine())[index]);
		if (VERBOSE) System.out.println("timeEnd " + timeEnd);
		
		// read data multiplexed across channels, one line per sample time step
		int nData = (int) (duration * sampleRate + 0.5);
		// nData is duration times sampleRate, rounded: 10.0 s at 100 Hz gives 1000. scale converts
		// raw values using the sensitivities and gain, and the 1.0E9 factor below brings them to
		// nanometres.
		double scale = sensitivityAcquis / ( sensitivity * gain);
		// The initial buffer holds min(nData, 1024) samples, and never a negative count.
		sample = new float[Math.max(0, Math.min(nData, 1024))];
		int id = 0;
		// Each row holds numChannels words; the loop stops after nData rows or at end of input.
		while (id < nData && !inStream.eof()) {
			// Skips the columns before this channel; for example, index 2 skips two words.
			for (int offset = 0; offset < index; offset++) {
				inStream.readWord();
			}
			if (sample.length <= id) {
				// Doubles the buffer, to at least 1024 and at most nData: for nData 3000 it goes
				// 1024, 2048, 3000. Long arithmetic keeps the doubling from overflowing int.
				int newLength = (int) Math.min((long) nData, Math.max(1024L, 2L * sample.length));
				float[] tmpSample = new float[newLength];
				System.arraycopy(sample, 0, tmpSample, 0, sample.length);
				sample = tmpSample;
			}
			// convert to nanometers
			sample[id] = inStream.readFloat() * (float) (scale * 1.0E9);
			id++;
			// samplesRead is updated for each stored sample, so the trim below knows how many are
			// valid even if an IOException cuts the loop short.
			samplesRead = id;
			// Skips the remaining columns so the next row starts at column 0; for example, index 2
			// of 4 channels skips one word.
			for (int ichan = index + 1; ichan < numChannels; ichan++) {
				inStream.readWord();
			}
		}		

		} catch (IOException e) {}

	// An IOException from the header or data is swallowed, so a truncated file keeps whatever was
	// read. The loop lowers nRead to min(sample.length, samplesRead); for example, 2048 slots with
	// 1500 samples read leave an array of 1500.
	if (sample != null) {
		int nRead = sample.length;
		while (nRead > 0 && nRead > samplesRead) {
			nRead--;
		}
		if (nRead != sample.length) {
			float[] tmpSample = new float[nRead];
			System.arraycopy(sample, 0, tmpSample, 0, nRead);
			sample = tmpSample;
		}
	}
	
	return;
	}

/**
 * Count of samples stored by read, used only for the final trim.
 */
private int samplesRead = 0;



/**************************************************************************
 * convertFromSeismogramFields - convert to internal fields from Seismogram
 * superclass fields.
 **************************************************************************
 */
public void convertFromSeismogramFields(BasicSeismogram seismogram) {

	// Nothing is converted in this direction.
	return;
	}

/**
 * If this data type supports only one channel per seismogram, then it needs to
 * fill the BasicSeismogram fields. If it supports multiple channels, then it needs
 * to fill the BasicSeismogram.channels, BasicSeismogram.reading, BasicSeismogram.hypocenter,
 * BasicSeismogram.distance, BasicSeismogram.azimuth, etc. arrays.
 * 
 */

public void convertToSeismogramFields() {

	// The sampling interval is the reciprocal of the rate, so 100 Hz gives 0.01 s.
	timeSeries = new TimeSeriesFloat(sample, 1.0 / sampleRate, 0.0, dataUnits, "sec");
	timeMin = 0.0; 

	// date is DD/MM/YYYY
	String dateStrParse = dateStr;
	if (VERBOSE) System.out.println("dateStrParse " + dateStrParse);
	// Splits DD/MM/YYYY at the slashes: day before the first slash, month before the second, year
	// after it.
	int iday = Integer.parseInt(dateStrParse.substring(0, dateStrParse.indexOf('/')).trim());
	dateStrParse = dateStrParse.substring(dateStrParse.indexOf('/') + 1);
	int imonth = Integer.parseInt(dateStrParse.substring(0, dateStrParse.indexOf('/')).trim());
	int iyear = Integer.parseInt(dateStrParse.substring(dateStrParse.indexOf('/') + 1));
	if (VERBOSE) System.out.println("iyear/imonth/iday " + iyear + "/" + imonth + "/" + iday);

	// time is HH:MM:SS
	String timeStrParse = timeStr;
	if (VERBOSE) System.out.println("dateStrParse " + timeStrParse);
	// HH:MM:SS is split the same way: 14:30:05.5 gives hour 14, minute 30 and seconds 5.5.
	int ihour = Integer.parseInt(timeStrParse.substring(0, timeStrParse.indexOf(':')).trim());
	timeStrParse = timeStrParse.substring(timeStrParse.indexOf(':') + 1);
	int imin = Integer.parseInt(timeStrParse.substring(0, timeStrParse.indexOf(':')).trim());
	double sec = Double.parseDouble(timeStrParse.substring(timeStrParse.indexOf(':') + 1));
	if (VERBOSE) System.out.println("ihour:imin:sec " + ihour + ":" + imin + ":" + sec);

	// The header gives month and day, but the inherited fields need the day of year, which
	// TimeInstant computes.
	int idoy = (new TimeInstant(iyear, imonth, iday)).getDoY();
	this.iyear = iyear;
	this.ijday = idoy;
	this.ihour = ihour;
	this.imin = imin;
	this.sec = sec;
	
	// Padding with four spaces keeps the substrings in range. The first three characters build
	// staName together with staZ and the integer gain, and the fourth is the component. "AB" pads
	// to "AB    ", whose fourth character is blank, so compName becomes UNDEF_STRING.
	String chanName = channelName + "    ";
	channel.staName = (chanName.substring(0, 3) + "_" + staZ + "_" + (int) gain).trim();
	channel.instName = "INERIS";
	channel.compName = chanName.substring(3, 4).trim();
	if (channel.compName.length() < 1) channel.compName = BasicChannel.UNDEF_STRING;
	// The event name joins the trimmed date and time with a dash.
	evtName = dateStr.trim() + "-" + timeStr.trim();

	double azim = azimuth;
	// The stored inclination is the file value plus 90.
	double incl = inclination + 90.0;
	channel.azimuth = azim;
	channel.inclination = incl;
	
	// Coordinates at or below -1.0e30 count as unset and leave the existing position values in
	// place. Z always goes to elevation, and depth is set to 0.0 only when Z is set.
	if (locY > -1.0e30) hypocenter.position.latitude = locY;
	if (locX > -1.0e30) hypocenter.position.longitude = locX;
	hypocenter.position.elevation = locZ;
	if (locZ > -1.0e30) hypocenter.position.depth = 0.0;
	
	// The station position follows the same rules as the source position above.
	if (staY > -1.0e30) channel.staPosition.latitude = staY;
	if (staX > -1.0e30) channel.staPosition.longitude = staX;
	channel.staPosition.elevation = staZ;
	if (staZ > -1.0e30) channel.staPosition.depth = 0.0;
	
	return;
}

/**
 * Determines whether the input stream is INERIS format seismogram data.
 * return-    1 if the stream is in INERIS format
 *               -1 if the stream is not in INERIS format
 */
public static int canRead(ASCIIInputStream inStream) {
	// Expects a first word containing '/', a second containing '-' and a third containing ':',
	// matching the date, separator and time at the top of a file. Any mismatch or exception gives
	// -1, and the words examined are consumed.
	int status = -1;

	try {
		String nextWord = inStream.readWord();
		if (nextWord.indexOf("/") < 0) { return status; }
		nextWord = inStream.readWord();
		if (nextWord.indexOf("-") < 0) { return status; }
		nextWord = inStream.readWord();
		if (nextWord.indexOf(":") >= 0) { status = 1; }
		} catch(Throwable t) {}
	return status;
}

/**
 * Converts the P, S and end times of this record to BasicReading objects.
 * 
 * @return ArrayList - Collection of BasicReading objects, or null if there are none.
 */
public ArrayList<BasicReading> convertToBasicReadings() {
    BasicReading basicReading;
	ArrayList<BasicReading> readerList = new ArrayList<BasicReading>();

	// getBasicReading skips each time at or below 0.0, and an empty list is returned as null.
	if ((basicReading = getBasicReading(timeP, "P")) != null) readerList.add(basicReading);
	if ((basicReading = getBasicReading(timeS, "S")) != null) readerList.add(basicReading);
	if ((basicReading = getBasicReading(timeEnd, "Tend")) != null) readerList.add(basicReading);
	
    if (readerList.size() > 0) return readerList; else return null;
}

public BasicReading getBasicReading(double secPastEventOrigin, String phase) {
    BasicReading basicReading;

	// A non-positive offset means there is no pick, so null is returned.
	if (secPastEventOrigin <= 0.0) return null;

    basicReading = new BasicReading();

	TimeInstant originTime;
	// The origin is built from fields set by convertToSeismogramFields, so that method must have
	// run first.
	originTime = new TimeInstant(iyear, ijday, ihour, imin, sec);

	TimeInstant timeReading;
	try {
		// The offset in seconds is added as milliseconds, so 2.5 s adds 2500 ms; if construction
		// throws, BasicHypocenter's undefined origin time is used instead.
		timeReading = new TimeInstant(originTime.getMillisecondTime() + secPastEventOrigin * 1000.0);
	} catch (Exception e) {
		timeReading = BasicHypocenter.UNDEF_OTIME;
	}
	basicReading.iyear = timeReading.getYear();
	basicReading.imonth = timeReading.getMonth();
	basicReading.idate = timeReading.getDate();
	basicReading.ihour = timeReading.getHours();
	basicReading.imin = timeReading.getMinutes();
	basicReading.sec = timeReading.getSeconds();
	basicReading.name = phase;
	basicReading.network = "INERIS";
	// Station and channel names come from this record; instName is fixed at "?" and uncertainty at
	// 0.0.
	basicReading.staName = channel.staName;
	basicReading.instName = "?";
	basicReading.chanName = channelName;
	basicReading.azimuth = channel.azimuth;
	basicReading.inclination = channel.inclination;
	basicReading.uncertainty = 0.0d;
	
	return basicReading;
}


}
