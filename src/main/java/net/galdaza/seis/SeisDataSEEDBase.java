/*
 * Shared SEED support for subclasses. It turns a sequence of data records into one float sample
 * array, fills channel identity, sample rate and start time from a blockette, and converts a
 * TimeInstant into a Fissures Btime. setHeaderFields reads the blockette, computing sampleRate
 * through evaluateSampleRateSEED and normalizing the start time. getSampleArray then uses that
 * sampleRate to detect timing gaps between records, so the header must be set before samples are
 * assembled. Gaps are padded with the previous sample value, while overlaps are only reported.
 */
package net.galdaza.seis;

import edu.valrotra.Fissures.seed.container.Blockette;
import edu.valrotra.Fissures.seed.container.Btime;
import edu.valrotra.Fissures.seed.container.Waveform;
import edu.valrotra.Fissures.seed.exception.SeedException;
import edu.valrotra.Fissures.seed.exception.SeedInputException;
import edu.valrotra.Fissures.seed.util.Utility;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import net.galdaza.io.BinaryInputStream;
import net.galdaza.util.TimeInstant;

/**
 * Static information and functions common to SEED data reading.
 */
public abstract class SeisDataSEEDBase extends SeisData {
    // trace data members
    protected float[] sample;
    /**
     * Samples per second, set from the header; getSampleArray divides by it when checking record
     * timing.
     */
    protected double sampleRate;
    protected String dataUnits = "counts";
    protected int beginningOfData = 0;
    protected int totNumSamples = 0;

    /** Convert the net.galdaza.util.TimeInstant object to a Fissures Btime object. */
  static Btime convertToBtime(TimeInstant timeInstant) throws SeedInputException {
    Btime btime = new Btime();
    btime.setYear(timeInstant.getYear());
    btime.setDayOfYear(timeInstant.getDoY());
    btime.setHour(timeInstant.getHours());
    btime.setMinute(timeInstant.getMinutes());
    // Seconds are split into whole seconds and ten-thousandths by truncation: 12.34567 gives 12
    // and 3456.
    int sec = (int) timeInstant.getSeconds();
    btime.setSecond(sec);
    btime.setTenthMill((int) ((timeInstant.getSeconds() - sec) * 10000.0));
    return btime;
  }


    /**
     * Returns 0 before any samples are stored, otherwise the array length.
     */
    public int getNativeFormatNumberSamples() {
        if (sample == null) {
            return 0;
        } else {
            return sample.length;
        }
    }

    /**
     * Translates a vector of
     * edu.valrotra.Fissures.seed.container.Waveform objects into a float array.
     * Handles INT16, INT32, FLOAT32, FLOAT64, Steim1, Steim 2. Pads gaps with last
     * sample value.
     *
     */
    protected float[] getSampleArray(Vector waveformV, Vector btimeV) throws Exception {
        // count gap samples between consecutive waveforms
        int[] fillSamples = new int[waveformV.size()];
        int totNumSamps = 0;
        double timeDiff;
        int numSamples = 0;
        Btime lastBtime = null;
        Btime btime = null;
        // The first pass only sizes the output: fillSamples[j] counts the padding samples placed
        // before record j.
        for (int j = 0; j < waveformV.size(); j++) {
            fillSamples[j] = 0;
            // Without start times no gap is checked, and the records are simply concatenated.
            if (btimeV != null) {
                btime = (Btime) btimeV.elementAt(j);
                if (lastBtime != null) {
                    // numSamples still holds the previous record's count here, so the expected
                    // start is the previous start plus that record's duration. The Btime
                    // difference is divided by 10000 to get seconds. Example at 100 Hz: a previous
                    // start of 0 s with 100 samples and this start at 1.5 s give 0.5 s and 50 fill
                    // samples.
                    timeDiff = btime.diffSeconds(lastBtime) / 10000.0 - numSamples / sampleRate;
                    // Truncation drops gaps shorter than one sample interval. A negative value is
                    // an overlap, which is printed but leaves the overlapping samples in the
                    // output.
                    int sampleDiff = (int) (timeDiff * sampleRate);
                    if (sampleDiff > 0) {
                        fillSamples[j] = sampleDiff;
                        System.out.println("WARNING: gap in data of " + timeDiff + " seconds = " + sampleDiff
                                + " sample points, at " + btime + " : filled with constant value.");
                    } else if (sampleDiff < 0) {
                        System.out.println("ERROR: overlap in data of " + timeDiff + " seconds = " + sampleDiff
                                + " sample points, at " + btime + " : not corrected!");
                    }
                }
                lastBtime = btime;
            }
            numSamples = ((Waveform) waveformV.elementAt(j)).getNumSamples();
            totNumSamps += numSamples + fillSamples[j];
        }


        // Sized to all record samples plus all padding, so the second pass fills exactly
        // totNumSamps entries when each record decodes to getNumSamples values.
        float[] sampleArray = new float[totNumSamps];
        // Padding placed before any data has been written uses 0.
        float lastSample = (float) 0.0;
        int totSampleCount = 0;
        for (int j = 0; j < waveformV.size(); j++) {

            Waveform waveform = (Waveform) waveformV.elementAt(j);

            int[] seedData = null;
            float[] seedDataFloat = null;
            if (waveform.getEncoding().equals("INT16")) {
                byte[] seedEncodedData = waveform.getEncodedBytes();
                seedData = new int[waveform.getNumSamples()];
                // Each sample takes two consecutive bytes, combined in the byte order that
                // getSwapBytes gives.
                for (int i = 0; i < (2 * waveform.getNumSamples() - 1); i += 2) {
                    seedData[i / 2] = Utility.bytesToInt(seedEncodedData[i], seedEncodedData[i + 1], waveform.getSwapBytes());
                }
            } else if (waveform.getEncoding().equals("INT32")) {
                byte[] seedEncodedData = waveform.getEncodedBytes();
                seedData = new int[waveform.getNumSamples()];
                for (int i = 0; i < (4 * waveform.getNumSamples() - 3); i += 4) {
                    seedData[i / 4] = Utility.bytesToInt(seedEncodedData[i], seedEncodedData[i + 1], seedEncodedData[i + 2], seedEncodedData[i + 3], waveform.getSwapBytes());
                }
            } else if (waveform.getEncoding().equals("FLOAT32")) {
                byte[] seedEncodedData = waveform.getEncodedBytes();
                seedDataFloat = new float[waveform.getNumSamples()];
                // The last constructor argument picks the byte order: 1 when the record says its
                // bytes are swapped, otherwise 0.
                BinaryInputStream binIS = new BinaryInputStream(new ByteArrayInputStream(seedEncodedData), waveform.getSwapBytes() ? 1 : 0);
                for (int i = 0; i < waveform.getNumSamples(); i++) {
                    seedDataFloat[i] = binIS.readFloatB();
                }
            } else if (waveform.getEncoding().equals("FLOAT64")) {
                byte[] seedEncodedData = waveform.getEncodedBytes();
                seedDataFloat = new float[waveform.getNumSamples()];
                BinaryInputStream binIS = new BinaryInputStream(new ByteArrayInputStream(seedEncodedData), waveform.getSwapBytes() ? 1 : 0);
                for (int i = 0; i < waveform.getNumSamples(); i++) {
                    // FLOAT64 values are narrowed to float precision.
                    seedDataFloat[i] = (float) binIS.readDoubleB();
                }
            } else if (waveform.getEncoding().equals("Steim1") || waveform.getEncoding().equals("Steim2")) {
                // This integer array is the data that we will need for analysis.
                seedData = waveform.getDecodedIntegers();
            } else {
                // Any other encoding name stops the whole conversion.
                throw new SeisException("ERROR: data encoding (=" + waveform.getEncoding() + ") is not one of INT16, INT32, FLOAT32, Steim1, Steim2");
            }

            // Padding goes before this record's data and repeats the last value of the previous
            // record.
            if (fillSamples[j] > 0) {
                for (int k = 0; k < fillSamples[j]; k++) {
                    sampleArray[totSampleCount + k] = lastSample;
                }
                totSampleCount += fillSamples[j];
            }

            if (seedData != null) {
                for (int k = 0; k < seedData.length; k++) {
                    sampleArray[totSampleCount + k] = (float) seedData[k];
                }
                totSampleCount += seedData.length;
            } else if (seedDataFloat != null) {
                for (int k = 0; k < seedDataFloat.length; k++) {
                    sampleArray[totSampleCount + k] = (float) seedDataFloat[k];
                }
                totSampleCount += seedDataFloat.length;
            }

            // Remembers the latest value written, so that the next gap repeats it.
            if (totSampleCount > 0) {
                lastSample = (float) sampleArray[totSampleCount - 1];
            }

            // clean up
            waveformV.setElementAt(null, j);

        }

        // After this returns, every element of waveformV is null, so the caller cannot decode
        // those records again.
        return sampleArray;

    }

    /**
     * Get the channel information from a header blockette or a data-only SEED
     * blockette.
     */
    protected void setHeaderFields(Blockette bl) throws SeedException, SampleRateSEEDException {
        // Blockette fields 7, 6, 5 and 4 give the network, channel, location and station. The
        // component name copies the channel name, and the instrument name is left undefined.
        channel.network = (String) bl.getFieldVal(7);
        // Goes through the overridable getStationName, so a subclass can take the station name
        // from elsewhere.
        channel.staName = getStationName(bl);
        channel.instName = BasicChannel.UNDEF_STRING;
        channel.chanName = (String) bl.getFieldVal(6);
        channel.compName = channel.chanName;
        channel.locName = (String) bl.getFieldVal(5);

        // get sample rate information
        sampleRate = evaluateSampleRateSEED(bl);

        // channel start time
        setHeaderStartTime(bl);

    }

 /**
     * Extract the header start time. Tries to guess between offset and
     * absolute. Time is guessed to be offset if the activity flag tested with
     * mask (1 << 1), time correction applied, is set. The correction value is ignored in this
     * case.
     */
    protected void setHeaderStartTime(Blockette bl) throws SeedException {

        // Field 8 is the record start time; its tenth-millisecond part is folded into fractional
        // seconds below.
        Btime hdrBtime = (Btime) bl.getFieldVal(8);

        int hdrYear = hdrBtime.getYear();
        int hdrDay = hdrBtime.getDayOfYear();
        int hdrHour = hdrBtime.getHour();
        int hdrMin = hdrBtime.getMinute();
        double hdrSec = (double) hdrBtime.getSecond()
                + ((double) hdrBtime.getTenthMill()) / 10000.;

        String actHdrStartAttributes = (String) bl.getFieldVal(12);
        // Only the first character of field 12 is used as the flag byte.
        char attributes = actHdrStartAttributes.charAt(0);
        for (int i = 0; i < 8; i++) {
            int bit = attributes & (1 << (7 - i));
            int val = bit >> (7 - i);
        }
        // Bit 1 of the activity flags means the time correction is already applied, so field 16 is
        // added only when that bit is clear.
        int offset = (attributes & (1 << (1))) >> (1);
        // Field 16 is added in ten-thousandths of a second: a value of 5000 adds 0.5 s.
        if (offset != 1) {
            hdrSec += ((Long) bl.getFieldVal(16)).doubleValue() / 10000.;  //TIME CORRECTION
        }

        // adjust header start time using 24 hour time logic
        while (hdrSec < 0.0) {
            // adjust for negative seconds
            hdrSec += 60.0;
            // Borrows run before carries so that a negative correction lands in range: 10:00:00
            // minus 0.5 s gives 09:59:59.5.
            hdrMin--;
        }
        while (hdrMin < 0) {
            hdrMin += 60;
            hdrHour--;
        }
        while (hdrHour < 0) {
            hdrHour += 24;
            hdrDay--;
        }
        // Carries then handle a positive overflow the same way, stepping from seconds up through
        // hours to the day.
        while (hdrSec >= 60.0) {
            // adjust for seconds >= 60
            hdrSec -= 60.0;
            hdrMin++;
        }
        while (hdrMin > 59) {
            hdrMin -= 60;
            hdrHour++;
        }
        while (hdrHour > 23) {
            hdrHour -= 24;
            // Only hdrDay changes at this step; hdrYear stays as read from the blockette.
            hdrDay++;
        }

        // set the header fields
        iyear = hdrYear;
        ijday = hdrDay;
        ihour = hdrHour;
        imin = hdrMin;
        sec = hdrSec;

    }

    //-----------------------------------------------------------------------------------
    /**
     * evaluate sampleRate from info in Blockette (version independant)
     */
    public double evaluateSampleRateSEED(Blockette bl) throws SeedException, SampleRateSEEDException {

        // Field 10 is the factor and field 11 the multiplier; each pair of signs selects one
        // formula.
        int sampleRateFactor = (Integer) bl.getFieldVal(10);
        int sampleRateMultiplier = (Integer) bl.getFieldVal(11);

        //Calculate the sample rate.
        double sampleRate = 0.0;
        if (sampleRateFactor > 0 && sampleRateMultiplier > 0) {
            // Both positive: the product, so 20 and 5 give 100 Hz.
            sampleRate = (double) sampleRateFactor * (double) sampleRateMultiplier;
        } else if (sampleRateFactor > 0 && sampleRateMultiplier < 0) {
            // Factor positive and multiplier negative: the factor divided by the multiplier's
            // magnitude, so 100 and -10 give 10 Hz.
            sampleRate = (double) (-1 * sampleRateFactor) / (double) sampleRateMultiplier;
        } else if (sampleRateFactor < 0 && sampleRateMultiplier > 0) {
            // Factor negative and multiplier positive: the multiplier over the factor's magnitude,
            // so -10 and 1 give 0.1 Hz.
            sampleRate = (double) (-1 * sampleRateMultiplier) / (double) sampleRateFactor;
        } else if (sampleRateFactor < 0 && sampleRateMultiplier < 0) {
            // Both negative: the reciprocal of the product, so -10 and -2 give 0.05 Hz.
            sampleRate = 1.0 / ((double) sampleRateFactor * (double) sampleRateMultiplier);
        } else {
            // A zero factor or multiplier gives no rate and is reported with both values.
            throw new SampleRateSEEDException("ERROR: evaluating SEED sample rate in blockette: "
                    + bl.toString() + ": sampleRateFactor: " + sampleRateFactor
                    + " sampleRateMultiplier: " + sampleRateMultiplier);
        }

        // Returns the local value; the caller decides whether to store it in the sampleRate field.
        return sampleRate;

    }

    public String getStationName(Blockette bl) throws SeedException {
        // Field 4 of the blockette; a subclass may override this method to take the name from
        // elsewhere.
        return (String) bl.getFieldVal(4);
    }

}
