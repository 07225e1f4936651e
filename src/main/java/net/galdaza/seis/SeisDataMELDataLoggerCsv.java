/*
 * Reads one component of a CSV export whose header lines begin with semicolons, and turns it into
 * the seismogram fields of SeisData, scaling counts by a gain factor when the gain is named "low"
 * or "high". canRead checks the first two header lines. read parses the header up to the
 * ";Headers" line, collects the chosen column from the data rows, and derives the sample rate and
 * start time. convertToSeismogramFields copies those results into the inherited time series, start
 * time and channel. getBasicReading builds a pick from the inherited start-time fields, so it
 * needs convertToSeismogramFields to have run first.
 */
package net.galdaza.seis;

import java.util.ArrayList;

import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.util.PhysicalUnits;
import net.galdaza.util.TimeInstant;

import orfeus.srem.BasicReading;

import sdsu.io.ASCIIInputStream;

public class SeisDataMELDataLoggerCsv extends SeisData {

    /**
     * Column selector: each data row's value comes from column index + 1, and read maps 0, 1 and 2
     * to X, Y and Z.
     */
    protected int index = 0;
    /**
     * Static, so turning on diagnostic printing affects every instance at once.
     */
    protected static boolean VERBOSE = false;
    protected String station_name = "MEL";
    protected double latitude;
    protected double longitude;
    protected double elevation;
    protected int floor;
    protected String sensor = "MEL";
    protected double start_time;
    protected String start_time_string;
    protected double end_time;
    protected float[] sample;
    protected double sampleRate;
    String component_name;
    TimeInstant timeInstantStart;
    protected double azimuth;
    protected double inclination;
    protected String dataUnits = "counts";
    /**
     * Growth step for the working buffer in read; the buffer gains this many floats whenever it
     * fills.
     */
    private static final int ARRAY_INCREMENT = 1024;

    // constructor
    public SeisDataMELDataLoggerCsv(int index) {

        this.index = index;
    }

	public void read(ASCIIInputStream inStream) throws Exception {

        // read through header lines
        String inline;
        // The loop stops only at a line starting with ";Headers". That line is consumed here, so
        // the data loop begins at the row after it.
        while (!(inline = inStream.readLine()).startsWith(";Headers")) {
            String[] inlineSplit = inline.split(",");
            if (inlineSplit[0].equals(";Version")) {
				// Keeps the last five characters of the fifth field as the station name; a shorter
				// field leaves the default "MEL".
				if (inlineSplit[4].length() >= 5) station_name = inlineSplit[4].substring(inlineSplit[4].length() - 5);
            } else if (inlineSplit[0].equals(";Start_time")) {
                // Joins date and time with "_", the same separator passed to TimeInstant.create
                // below.
                start_time_string = inlineSplit[1].trim() + "_" + inlineSplit[2].trim();
            } else if (inlineSplit[0].equals(";Gain")) {
                // The gain text decides the scale factor below; only "low" and "high", in any
                // case, change it.
                sensor = inlineSplit[1].trim();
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

        //NOTE: start_time_string is date format, need time offset to create start time
        timeInstantStart = TimeInstant.create(start_time_string, "-", "_", ":");

        // sensor gain
        double m_s2_per_count = 1.0;
        // Low gain uses twice the high-gain factor per count. Any other sensor text keeps a factor
        // of 1.0 and the "counts" units.
        final double high_m_s2_per_count = 0.0007481423558132438;
        final double low_m_s2_per_count = 2.0 * high_m_s2_per_count;
        if (sensor.equalsIgnoreCase("low")) {
            m_s2_per_count = low_m_s2_per_count;
            dataUnits = PhysicalUnits.timeDerivative(PhysicalUnits.timeDerivative("m"));

        } else if (sensor.equalsIgnoreCase("high")) {
            m_s2_per_count = high_m_s2_per_count;
            dataUnits = PhysicalUnits.timeDerivative(PhysicalUnits.timeDerivative("m"));

        }
        // read data
        int dataCount = 0;
        float[] data = new float[ARRAY_INCREMENT];
        double firstTimeRead = 0.0;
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

            // Parsing stops at the first row whose time column is not numeric, so trailing text
            // ends the data without an error.
            try {
                timeRead = Double.parseDouble(inlineSplit[0].trim());
            } catch (NumberFormatException e) {
                // stop at first line whose time is not a number
                break;
            }
            // The first row's time is kept so that the span and the start offset can be computed
            // after the loop.
            if (dataCount == 0) {
                firstTimeRead = timeRead;
            }

            // data value for this component
            data[dataCount] = (float) (m_s2_per_count * Double.parseDouble(inlineSplit[index + 1].trim()));

            dataCount++;

        }
        // create final data array
        sample = new float[dataCount];
        System.arraycopy(data, 0, sample, 0, dataCount);
        sampleRate = 1.0;
        // timeRead still holds the last numeric time, because a failed parse never assigns it.
        double totalTime = timeRead - firstTimeRead;
        // The mean interval is the span over dataCount - 1 gaps: 101 rows from 0.0 to 1.0 give
        // 0.01 s and 100 Hz. With fewer than two rows, or a span not above zero, the rate stays
        // 1.0.
        if ((totalTime > Double.MIN_VALUE) && (dataCount > 1)) {
            sampleRate = 1.0 / (totalTime / (dataCount - 1));
        }
        if (VERBOSE) {
            System.out.println("sampleRate " + sampleRate);
        }

        // first time
        timeInstantStart = timeInstantStart.add(firstTimeRead);

        // Any index other than 0, 1 or 2 leaves component_name null and both angles at 0.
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
        channel.instName = "MEL-" + sensor;
        channel.compName = component_name;
        channel.azimuth = azimuth;
        channel.inclination = inclination;

    }

	public static int canRead(ASCIIInputStream inStream) {
		try {
			// read hdr lines to validate
			String tmp = inStream.readLine().trim();
			// Each readLine advances the stream, so after this check the stream is two lines
			// further on.
			if (!tmp.startsWith(";Title"))
				return -1;
			tmp = inStream.readLine().trim();
			if (!tmp.startsWith(";Version"))
				return -1;

		} catch (Throwable ex) {
			// Any exception or error while reading, such as a stream with fewer lines, counts as
			// not readable.
			return -1;
		}


		// Melodics Data Logger CSV presumed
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

        // Zero, negative and NaN pick times all fail this test and give null.
        if (!(time > 0.0)) {
            return null;
        }

        BasicReading sdr = new BasicReading();


        // seismogram start time
        TimeInstant timeInstOrig = new TimeInstant(iyear, ijday, ihour, imin, sec);


        TimeInstant timeInstPhase = BasicHypocenter.UNDEF_OTIME;
        // If the shifted instant cannot be built, the reading keeps the UNDEF_OTIME fallback.
        // Example: a start of 10:00:00.0 and a time of 2.5 give 10:00:02.5.
        try {
            timeInstPhase = new TimeInstant(timeInstOrig.getMillisecondTime() + time * 1000.0);
        } catch (Exception e) {
            // invalid time
        }

        // The reading stores month and day of month, while the seismogram keeps day of year.
        sdr.iyear = timeInstPhase.getYear();
        sdr.imonth = timeInstPhase.getMonth();
        sdr.idate = timeInstPhase.getDate();
        sdr.ihour = timeInstPhase.getHours();
        sdr.imin = timeInstPhase.getMinutes();
        sdr.sec = timeInstPhase.getSeconds();


        sdr.name = name;
        sdr.network = "MELDataLogger";
        sdr.staName = channel.staName;
        sdr.instName = "?";
        // don't have component from external source, so set based on azimuth+inclination of internal SeisDataMELDataLoggerCsv component
        sdr.azimuth = channel.azimuth;
        sdr.inclination = channel.inclination;
        sdr.uncertainty = 0.0;

        return sdr;
    }
}
