/*
 * Converts single-channel seismograms between in-memory fields and a plain-text layout. The layout
 * is one line of space-separated name=value header words led by an SG2K_ASCII marker, then one
 * "time amplitude" line per sample, then an END_SG2K_ASCII footer. canRead sniffs the first few
 * words for the marker. read fills the inherited header fields, channel, hypocenter and timeSeries
 * from such a stream, and write emits the same layout from those fields, so a written record can
 * be read back. Spaces in text values become underscores on output because read splits its input
 * into words.
 */
package net.galdaza.seis;

import java.io.IOException;

import net.galdaza.io.ASCIIOutputStream;
import net.galdaza.math.TimeSeries;
import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.util.StringExt;
import net.galdaza.util.TimeInstant;

import sdsu.io.ASCIIInputStream;

/**
 * SeisDataASCII
 * 
 * class for handling ASCII encoded seismogram data to and from internal data containers.
 * Compatible with the sg2k ASCII seismogram data format.
 * 
 */

public class SeisDataASCII extends SeisData {



/**
 * Creates an empty record whose fields are filled later by read.
 */
public SeisDataASCII() {
	}



/**
 * Hands every value straight to the SeisData constructor; this class declares no instance state of
 * its own.
 */
public SeisDataASCII(TimeSeries timeSeries, BasicChannel channel,
		String evtName, BasicHypocenter hypocenter, double timeMin,
		double sec, double gain, double gcarc, int iyear,
		int ijday, int ihour, int imin, double dist, double az) {

	super(timeSeries, channel, evtName, hypocenter, timeMin, sec, gain,
			gcarc, iyear, ijday, ihour, imin, dist, az);
	}



/**
 * Reads ASCII format seismogram data from an ASCIIInputStream into this.channel and this.timeSeries
 * It is assumed that the ASCIIInputStream contains data for one channel only.
 * 
 */

public void read(ASCIIInputStream inStream) throws Exception {

	// The values -1 and -1.0 mark nPoints and sampleInt as absent from the header. While sampleInt
	// stays negative, the time column is used to derive it.
	int nPoints = -1;
	// Starts empty and grows in steps of 1024 as samples arrive; index counts the samples actually
	// stored, and the surplus is trimmed after the loop.
	float[] sample = new float[0];
	int index = 0;
	double sampleInt = -1.0;
	String ampUnits = "?";
	String timeUnits = "?";
	// prevTime, firstTime and totalSamplePeriod accumulate the spacing of the time column, so a
	// sampling interval can be derived when the header gives none.
	double prevTime = 0.0;
	boolean firstTime = true;
	double totalSamplePeriod = 0.0;
	boolean hasFooter = false;

	// read the file to end
	while (!inStream.eof() && !inStream.hadEof()) {
		try {
			// Each word is classified in turn as a comment marker, an end marker, the header
			// marker, a name=value header entry, or else the time half of a time/amplitude pair.
			String nextWord = inStream.readWord();
			if (nextWord.startsWith("#")
					|| nextWord.startsWith("!")
					|| nextWord.startsWith("*")) {
				// Words beginning with #, ! or * start a comment; flushLine is called so the rest
				// of that line is not parsed as data.
				inStream.flushLine();
				continue;
			}
			// Any word without '=' containing END stops reading, including the END_SG2K_ASCII
			// footer written by write(). Header name=value words containing END do not end the
			// data.
			if (nextWord.indexOf('=') < 0 && nextWord.indexOf("END") >= 0) {
				hasFooter = true;
				break;
			}
			// The SG2K_ASCII word carries no value and is skipped; the END test above runs first,
			// so END_SG2K_ASCII stops reading rather than being skipped here.
			if (nextWord.indexOf("SG2K_ASCII") >= 0) {
				// header marker
				continue;
			}
			if (nextWord.indexOf('=') >= 0) {
				// Handles "name= value": when '=' is the last character the next word is appended,
				// so "sta=" followed by "ABC" becomes "sta=ABC".
				if (nextWord.indexOf('=') == (nextWord.length() - 1))
					// add next word in case there was a space after "="
					nextWord += inStream.readWord();
				String[] words = StringExt.parse(nextWord, "=");
				// Entries that do not split into exactly one name and one value are ignored rather
				// than treated as errors.
				if (words.length != 2)
					continue;
				String name = words[0];
				String value = words[1];
				// Names are matched case-insensitively; a name matching no branch falls through
				// and its value is dropped.
				if (name.equalsIgnoreCase("event")) {
					evtName = new String(value);
				} else if (name.equalsIgnoreCase("year")) {
					iyear = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("jday")) {
					ijday = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("hour")) {
					ihour = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("min")) {
					imin = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("sec")) {
					sec = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("begTime")) {
					timeMin = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("network")) {
					channel.network = new String(value);
				} else if (name.equalsIgnoreCase("sta")) {
					channel.staName = new String(value);
				} else if (name.equalsIgnoreCase("inst")) {
					channel.instName = new String(value);
				} else if (name.equalsIgnoreCase("chan")) {
					channel.chanName = new String(value);
				} else if (name.equalsIgnoreCase("loc")) {
					channel.locName = new String(value);
				} else if (name.equalsIgnoreCase("comp.az")) {
					channel.azimuth = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("comp.inc")) {
					channel.inclination = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("comp")) {
					channel.compName = new String(value);
				} else if (name.equalsIgnoreCase("sta.lat")) {
					channel.staPosition.latitude = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("sta.lon")) {
					channel.staPosition.longitude = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("sta.depth")) {
					channel.staPosition.depth = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("sta.elev")) {
					channel.staPosition.elevation = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("gain")) {
					gain = Double.parseDouble(value);
					// A negative gain is stored as Double.MAX_VALUE; write turns MAX_VALUE back
					// into -1.0, so this marker survives a round trip.
					if (gain < 0)
						gain = Double.MAX_VALUE;
				} else if (name.equalsIgnoreCase("nPoints")) {
					nPoints = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("sampleInt")) {
					sampleInt = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("ampUnits")) {
					ampUnits = new String(value);
				} else if (name.equalsIgnoreCase("timeUnits")) {
					timeUnits = new String(value);
				} else if (name.equalsIgnoreCase("hypo.lat")) {
					hypocenter.position.latitude = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("hypo.lon")) {
					hypocenter.position.longitude = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("hypo.depth")) {
					hypocenter.position.depth = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("hypo.otime")) {
					// The origin time is rebuilt by TimeInstant from comma-delimited fields,
					// matching the toDelimitedString(",") call in write.
					hypocenter.otime = TimeInstant.create(value, ",");
				} else if (name.equalsIgnoreCase("hypo.ms")) {
					hypocenter.ms = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("hypo.mb")) {
					hypocenter.mb = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("hypo.mw")) {
					hypocenter.mw = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("hypo.ml")) {
					hypocenter.ml = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("hypo.mo")) {
					hypocenter.mo = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("hypo.mag")) {
					hypocenter.mag = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("gcarc")) {
					gcarc = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("dist")) {
					dist = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("az")) {
					az = Double.parseDouble(value);
				} else if (name.equalsIgnoreCase("baz")) {
					baz = Double.parseDouble(value);
				}
			} else {  // must be time, amplitude pair
				// Time values are used only while no sampleInt header has been seen: the first one
				// sets prevTime, and each later one adds its gap from the previous time to
				// totalSamplePeriod.
				if (sampleInt < 0.0) {
					if (firstTime) {
						prevTime = Double.parseDouble(nextWord);
						firstTime = false;
					} else {
						double time = Double.parseDouble(nextWord);
						totalSamplePeriod += time - prevTime;
						prevTime = time;
					}
				}
				if (sample.length <= index) {
					// Grows the buffer by 1024 slots and copies the old contents across.
					float[] tmpSample = new float[sample.length + 1024];
					System.arraycopy(sample, 0, tmpSample, 0, sample.length);
					sample = tmpSample;
				}
				// The amplitude is the word after the time; it is parsed as a double and narrowed
				// to float.
				sample[index++] = (float) Double.parseDouble(inStream.readWord());
			}
		} catch (IOException e) {
			// An IOException at end of input just ends the loop, so a file without a footer still
			// yields its samples; anywhere else it propagates. Number-format errors are not
			// IOExceptions and leave the method.
			if (!inStream.eof() && !inStream.hadEof()) {
				throw e;
			}
			break;
		}
	} // while (!inStream.eof() && !inStream.hadEof())
	// After the footer, the rest of its line is flushed so the stream is left at the next line.
	if (!inStream.eof() && !inStream.hadEof())
		inStream.flushLine();
	if (sample.length < 1 && !hasFooter) {
	}
	// Trims the buffer to the index samples stored; for example, 1030 samples in a 2048-slot
	// buffer leave an array of 1030.
	if (sample.length != index) {
		float[] tmpSample = new float[index];
		System.arraycopy(sample, 0, tmpSample, 0, index);
		sample = tmpSample;
	}
	// A mismatch with the header's nPoints only prints a warning and the samples read are kept;
	// there is no warning when nPoints is absent or nothing was read.
	if (nPoints >= 0 && sample.length != 0 && sample.length != nPoints) {
		System.out.println("WARNING: nominal number of samples (nPoints=" + nPoints
			+ ") not equal to number of points read: " + sample.length);
	}
	// Derives sampleInt as the mean time step: times 0.0, 0.01 and 0.02 give totalSamplePeriod
	// 0.02 over 2 gaps, so 0.01. With fewer than two samples or no time values, it falls back to
	// 1.0 with a warning.
	if (sampleInt < 0.0) {
		if (!firstTime && sample.length > 1) {
			sampleInt = totalSamplePeriod / (sample.length - 1);
		} else {
			System.out.println("WARNING: unable to determine sampling interval (sampleInt),  using sampleInt=1.0");
			sampleInt = 1.0;
		}
	}
	// Replaces timeSeries with the trimmed samples and the interval; ampUnits and timeUnits keep
	// "?" when the header omits them.
	timeSeries = new TimeSeriesFloat(sample, sampleInt, 0.0, ampUnits, timeUnits);

	return;
	}



/**
 * Determines wether the input stream is ASCII format seismogram data.
 * return-    1 if the stream is in ASCII format
 *               -1 if the stream is not in ASCII format
 */
public static int canRead(ASCIIInputStream inStream) {
	// Scans at most the first five words for the SG2K_ASCII marker; any Throwable, such as running
	// out of input, leaves -1. The words examined are consumed from the stream.
	int status = -1;
	try {
		int count = 0;
		while (count++ < 5) {
			String nextWord = inStream.readWord();
			if (nextWord.indexOf("SG2K_ASCII") >= 0) {
				status = 1;
				break;
				}
			}
		} catch(Throwable t) {}
	return status;
	}



/**************************************************************************
 * convertToSeismogramFields - convert from internal fields to superclass
 * Seismogram fields.
 **************************************************************************
 */
public void convertToSeismogramFields() {
	
	// Nothing to convert here: read stores directly into the inherited fields.
	return;
	}

/**************************************************************************
 * convertFromSeismogramFields - convert to internal fields from Seismogram
 * superclass fields.
 **************************************************************************
 */
public void convertFromSeismogramFields(BasicSeismogram seismogram) {

	// Metadata copying is left entirely to mergeMetaData, which is not defined in this class.
	mergeMetaData(seismogram);
	
	return;
	}

/**************************************************************************
 * writeFloat- write float to stream, using EXPONENT_CHARACTER as the
 * exponent character.
 *
 **************************************************************************
 */
public static char EXPONENT_CHARACTER = 'e';

/**
 * String.valueOf gives forms like 1.0E-5 for small or large values; the E is swapped for
 * EXPONENT_CHARACTER, giving 1.0e-5 by default. The field is public, static and mutable, so
 * changing it affects every writer. Double.parseDouble in read accepts either case.
 */
protected void writeFloat(ASCIIOutputStream outputStream, float f) {
	outputStream.writeWord(String.valueOf(f).replace('E', EXPONENT_CHARACTER));
}
	


/**
 * Write ASCII text format seismogram data from this.timeSeries and this.channel to ASCIIOutputStream.
 * 
 */

 public void write(ASCIIOutputStream outStream) throws Exception {
 
 	String lineSep = System.getProperty("line.separator");
 	// Samples are fetched as floats once, before writing; the nPoints header value comes
 	// separately from timeSeries.sampleLength().
 	float[] sample = timeSeries.getSampleAsFloat();

	try {
		// The whole header goes on one line: each name= word is followed by its value and padding
		// spaces, which read's word splitting tolerates. The marker comes first so canRead finds
		// it within its five-word scan.
		outStream.writeWord("SG2K_ASCII ");
		outStream.writeWord(" event=");
		// Spaces in text values become underscores so each value stays a single word when read
		// back.
		outStream.writeWord(evtName.replace(' ', '_'));
		outStream.writeWord(" year=");
		outStream.writeInt(iyear);
		outStream.writeWord(" jday=");
		outStream.writeInt(ijday);
		outStream.writeWord(" hour=");
		outStream.writeInt(ihour);
		outStream.writeWord(" min=");
		outStream.writeInt(imin);
		outStream.writeWord(" sec=");
		writeFloat(outStream, (float)sec);
		outStream.writeWord(" ");
		
		outStream.writeWord(" begTime=");
		writeFloat(outStream, (float)timeMin);
		outStream.writeWord(" ");
		
		outStream.writeWord(" network=");
		outStream.writeWord(channel.network.replace(' ', '_'));
		outStream.writeWord(" sta=");
		outStream.writeWord(channel.staName.replace(' ', '_'));
		outStream.writeWord(" inst=");
		outStream.writeWord(channel.instName.replace(' ', '_'));
		outStream.writeWord(" chan=");
		outStream.writeWord(channel.chanName.replace(' ', '_'));
		outStream.writeWord(" loc=");
		outStream.writeWord(channel.locName.replace(' ', '_'));
		outStream.writeWord(" comp=");
		outStream.writeWord(channel.compName.replace(' ', '_'));
		outStream.writeWord(" comp.az=");
		writeFloat(outStream, (float)channel.azimuth);
		outStream.writeWord(" ");
		outStream.writeWord(" comp.inc=");
		writeFloat(outStream, (float)channel.inclination);
		outStream.writeWord(" ");
		
		outStream.writeWord(" sta.lat=");
		writeFloat(outStream, (float)channel.staPosition.latitude);
		outStream.writeWord(" ");
		outStream.writeWord(" sta.lon=");
		writeFloat(outStream, (float)channel.staPosition.longitude);
		outStream.writeWord(" ");
		outStream.writeWord(" sta.depth=");
		writeFloat(outStream, (float)channel.staPosition.depth);
		outStream.writeWord(" ");
		outStream.writeWord(" sta.elev=");
		writeFloat(outStream, (float)channel.staPosition.elevation);
		outStream.writeWord(" ");
		
		outStream.writeWord(" gain=");
		// Converts the MAX_VALUE marker set by read back to -1.0.
		writeFloat(outStream, (float)(gain == Double.MAX_VALUE ? -1.0 : gain));
		
		outStream.writeWord(" nPoints=");
		outStream.writeInt(timeSeries.sampleLength());
		outStream.writeWord(" sampleInt=");
		writeFloat(outStream, (float)timeSeries.sampleInt);
		outStream.writeWord(" ");
		
		outStream.writeWord(" ampUnits=");
		outStream.writeWord(timeSeries.ampUnits.replace(' ', '_'));
		outStream.writeWord(" timeUnits=");
		outStream.writeWord(timeSeries.timeUnits.replace(' ', '_'));
		
		outStream.writeWord(" hypo.lat=");
		writeFloat(outStream, (float)hypocenter.position.latitude);
		outStream.writeWord(" hypo.lon=");
		writeFloat(outStream, (float)hypocenter.position.longitude);
		outStream.writeWord(" hypo.depth=");
		writeFloat(outStream, (float)hypocenter.position.depth);
		
		outStream.writeWord(" hypo.otime=");
		// The origin time is written comma-delimited so read can rebuild it with
		// TimeInstant.create(value, ",").
		outStream.writeWord(hypocenter.otime.toDelimitedString(","));
		
		outStream.writeWord(" hypo.ms=");
		writeFloat(outStream, (float)hypocenter.ms);
		outStream.writeWord(" hypo.mb=");
		writeFloat(outStream, (float)hypocenter.mb);
		outStream.writeWord(" hypo.mw=");
		writeFloat(outStream, (float)hypocenter.mw);
		outStream.writeWord(" hypo.ml=");
		writeFloat(outStream, (float)hypocenter.ml);
		outStream.writeWord(" hypo.mo=");
		writeFloat(outStream, (float)hypocenter.mo);
		outStream.writeWord(" hypo.mag=");
		writeFloat(outStream, (float)hypocenter.mag);
		
		outStream.writeWord(" gcarc=");
		writeFloat(outStream, (float)gcarc);
		outStream.writeWord(" dist=");
		writeFloat(outStream, (float)dist);
		outStream.writeWord(" az=");
		writeFloat(outStream, (float)az);
		outStream.writeWord(" baz=");
		writeFloat(outStream, (float)baz);

		// Ends the header line; samples follow, one per line.
		outStream.writeWord(lineSep);

		// The time column is generated from 0.0 in steps of sampleInt, for example 0.0, 0.01, 0.02
		// for sampleInt 0.01; the record start is carried by begTime instead. Because sampleInt is
		// also in the header, read ignores this column.
		double timeSample = 0.0;
		for (int ip = 0; ip < sample.length; ip++) {
			writeFloat(outStream, (float)timeSample);
			outStream.writeWord(" ");
			timeSample += timeSeries.sampleInt;
			writeFloat(outStream, sample[ip]);
			outStream.writeWord(lineSep);
			}

		// This footer word passes read's END test, so reading stops here.
		outStream.writeWord("END_SG2K_ASCII");
		outStream.writeWord(lineSep);

		// Flushed so all output reaches the underlying stream before returning.
		outStream.flush();
	} catch(Exception e) {
		throw e;
	}

		
	return;
	}


}
