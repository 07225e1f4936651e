/*
 * Reads one component of a CSV export that has a key-value header and a "Time" column line, and
 * turns it into the seismogram fields of SeisData. canRead checks the first two words of the
 * stream. read collects station and timing metadata from the header, the chosen column's values,
 * and the mean sample interval. convertToSeismogramFields copies these into the inherited time
 * series, start time, channel and event name. getBasicReading builds a pick from that inherited
 * start time, so after read the two must be called in that order.
 */
package net.galdaza.seis;

import java.util.ArrayList;

import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.util.PhysicalUnits;
import net.galdaza.util.TimeInstant;

import orfeus.srem.BasicReading;

import sdsu.io.ASCIIInputStream;

public class SeisDataQCNLiveCsv extends SeisData {

    /**
     * Column selector: values come from column index + 1, and read maps 0, 1 and 2 to X, Y and Z.
     */
    protected int index = 0;
    protected static boolean VERBOSE = false;
    protected String station_name;
    protected double latitude;
    protected double longitude;
    protected double elevation;
    protected int floor;
    protected String sensor;
    protected double start_time;
    protected String start_time_string;
    protected double end_time;
    protected float[] sample;
    protected double sampleRate;
    String component_name;
    TimeInstant timeInstantStart;
    protected double azimuth;
    protected double inclination;
    /**
     * The units are fixed: samples are stored unscaled and labelled as the time derivative of
     * nanometres.
     */
    protected String dataUnits = PhysicalUnits.timeDerivative("nm");
    private static final int ARRAY_INCREMENT = 1024;

    // constructor
    public SeisDataQCNLiveCsv(int index) {

        this.index = index;
    }

	public void read(ASCIIInputStream inStream) throws Exception {

        // read through header lines
        String inline;
        // The header ends at the first line starting with "Time", which is consumed here. Keys
        // must match exactly, including case, and unknown keys are ignored.
        while (!(inline = inStream.readLine()).startsWith("Time")) {
            String[] inlineSplit = inline.split(",");
            if (inlineSplit[0].equals("Station Name")) {
                station_name = inlineSplit[1].trim();
            } else if (inlineSplit[0].equals("Latitude")) {
                latitude = Double.parseDouble(inlineSplit[1].trim());
            } else if (inlineSplit[0].equals("Longitude")) {
                longitude = Double.parseDouble(inlineSplit[1].trim());
            } else if (inlineSplit[0].equals("Elevation")) {
                elevation = Double.parseDouble(inlineSplit[1].trim());
            } else if (inlineSplit[0].equals("Floor")) {
                floor = Integer.parseInt(inlineSplit[1].trim());
            } else if (inlineSplit[0].equals("Sensor")) {
                sensor = inlineSplit[1].trim();
            } else if (inlineSplit[0].equals("Start Time")) {
                // The Start Time row holds a date, a time and a numeric time in columns 1, 2 and
                // 3. Only the numeric value sets the start instant; the joined text later becomes
                // the event name.
                start_time = Double.parseDouble(inlineSplit[3].trim());
                start_time_string = inlineSplit[1].trim() + "_" + inlineSplit[2].trim();
            } else if (inlineSplit[0].equals("End Time")) {
                // end_time is only printed in verbose mode.
                end_time = Double.parseDouble(inlineSplit[3].trim());
            }
        }

        if (VERBOSE) {
            System.out.println("station_name " + station_name);
            System.out.println("latitude " + latitude);
            System.out.println("longitude " + longitude);
            System.out.println("elevation " + elevation);
            System.out.println("floor " + floor);
            System.out.println("sensor " + sensor);
            System.out.println("start_time " + start_time);
            System.out.println("start_time_string " + start_time_string);
            System.out.println("end_time " + end_time);
        }

        // Multiplying by 1000 builds the instant from milliseconds, matching getMillisecondTime in
        // getBasicReading. Unlike the semicolon-header reader, this start is not shifted by the
        // first row's time.
        timeInstantStart = new TimeInstant(start_time * 1000.0);

        // read data
        int dataCount = 0;
        float[] data = new float[ARRAY_INCREMENT];
        double timeSumDiff = 0.0;
        double previousTimeRead = 0.0;
        double timeRead = 0.0;
        while (!inStream.eof()) {

            // extend data array if necessary
            if (data.length <= dataCount) {
                float[] tmp = new float[data.length + ARRAY_INCREMENT];
                System.arraycopy(data, 0, tmp, 0, dataCount);
                data = tmp;
            }

            // read next point
            inline = inStream.readLine();
            String[] inlineSplit = inline.split(",");

            // previousTimeRead is meaningful only from the second row on, hence the dataCount
            // guard below.
            previousTimeRead = timeRead;
            // Every row after the header must have a numeric time and value; a non-numeric one
            // throws out of read.
            timeRead = Double.parseDouble(inlineSplit[0].trim());
            if (dataCount > 0) {
                // The differences telescope, so timeSumDiff equals the last time minus the first:
                // rows at 0.00, 0.02 and 0.04 sum to 0.04.
                timeSumDiff += (timeRead - previousTimeRead);
            }

            // data value for this component
            data[dataCount] = (float) Double.parseDouble(inlineSplit[index + 1].trim());

            dataCount++;

        }
        // create final data array
        sample = new float[dataCount];
        System.arraycopy(data, 0, sample, 0, dataCount);
        sampleRate = 1.0;
        if ((timeSumDiff > Double.MIN_VALUE) && (dataCount > 1)) {
            // The mean interval is taken over dataCount - 1 gaps: the three rows above give 0.02 s
            // and 50 Hz. Fewer than two rows, or a span not above zero, keeps 1.0.
            sampleRate = 1.0 / (timeSumDiff / (dataCount - 1));
        }
        if (VERBOSE) {
            System.out.println("sampleRate " + sampleRate);
        }

        // Any other index leaves component_name null and both angles at 0.
        if (index == 2) {
            this.component_name = "Z";
            this.azimuth = 0.0;
            this.inclination = 0.0;
        } else if (index == 1) {
            this.component_name = "Y";
            this.azimuth = 0.0;
            this.inclination = 90.0;
        } else if (index == 0) {
            this.component_name = "X";
            this.azimuth = 90.0;
            this.inclination = 90.0;
        }
        if (VERBOSE) {
            System.out.println("component_name " + component_name);
            System.out.println("azimuth " + azimuth);
            System.out.println("inclination " + inclination);
        }


    }

    public void convertFromSeismogramFields(BasicSeismogram bS) {

		return;
    }

    public void convertToSeismogramFields() {

        // convert SeisData time series
        timeSeries = new TimeSeriesFloat(sample, 1.0 / sampleRate, 0.0, dataUnits, "sec");
        timeMin = 0.0;
		iyear = timeInstantStart.getYear();
		ijday = timeInstantStart.getDoY();
		ihour = timeInstantStart.getHours();
		imin = timeInstantStart.getMinutes();
		sec = timeInstantStart.getSeconds();


        // set channel info
        channel.staName = station_name;
        channel.instName = "QCNLive";
        channel.compName = component_name;
        channel.azimuth = azimuth;
        channel.inclination = inclination;
        // The date and time text joined from the header becomes the event name.
        evtName = start_time_string;

    }

	public static int canRead(ASCIIInputStream inStream) {
		try {
			// read first token to validate
			String tmp = inStream.readWord();
			if (!tmp.equals("Station")) {
				return -1;
			} else {
				tmp = inStream.readWord();
				if (!tmp.equals("Name,")) {
					return -1;
				}
			}

		} catch (Throwable ex) {
			// Any exception or error while reading, such as an empty stream, gives -1.
			return -1;
		}


		// QCNLive CSV presumed
		return 1;

	}

    /**
     * convert to BasicReading's
     *
     * @return a list of BasicReading objects, or null if there are none.
     */
    public ArrayList<BasicReading> convertToBasicReadings() {
        ArrayList<BasicReading> brArray = new ArrayList<BasicReading>();

        if (brArray.size() > 0) {
            return brArray;
        } else {
            return null;
        }
    }

    /**
     * Get the phase reading for this seismogram
     *
     * @param time The pick time in seconds offset from start of this seismogram
     * @param name The pick label name (usually a phase name)
     * @return The reading
     */
    public BasicReading getBasicReading(double time, String name) {

        // Zero, negative or NaN pick times return null.
        if (!(time > 0.0)) {
            return null;
        }

        BasicReading sdr = new BasicReading();


        // seismogram start time
        TimeInstant timeInstOrig = new TimeInstant(iyear, ijday, ihour, imin, sec);


        // This is the fallback if building the shifted instant throws; the reading then carries
        // UNDEF_OTIME's date and time fields.
        TimeInstant timeInstPhase = BasicHypocenter.UNDEF_OTIME;
        try {
            // The pick time in seconds becomes milliseconds: a start of 08:15:00.0 plus 1.25 s
            // gives 08:15:01.25.
            timeInstPhase = new TimeInstant(timeInstOrig.getMillisecondTime() + time * 1000.0);
        } catch (Exception e) {
            // invalid time
        }

        // Converted to month and day of month for the reading, while the seismogram stores day of
        // year.
        sdr.iyear = timeInstPhase.getYear();
        sdr.imonth = timeInstPhase.getMonth();
        sdr.idate = timeInstPhase.getDate();
        sdr.ihour = timeInstPhase.getHours();
        sdr.imin = timeInstPhase.getMinutes();
        sdr.sec = timeInstPhase.getSeconds();


        sdr.name = name;
        sdr.network = "QCNLive";
        sdr.staName = channel.staName;
        sdr.instName = "?";
        // don't have component from external source, so set based on azimuth+inclination of internal SeisDataQCNLiveCsv component
        sdr.azimuth = channel.azimuth;
        sdr.inclination = channel.inclination;
        sdr.uncertainty = 0.0;

        return sdr;
    }
}
