package net.galdaza.timedom;

import java.util.Vector;

/**
 * Peak extractor: picks the largest peaks of each trace. Where the deviation of the trace from
 * its mean stays above a level, the largest deviation is a peak; the level is stdDevWidth
 * standard deviations of the trace, and at least minAmplitude (a fraction between 0 and 1) of
 * the largest deviation. At most maxNumberPeaks peaks are picked, largest first. The samples are
 * left unchanged.
 */
public class PeakExtractor extends TimeDomainProcess {

    /** Largest number of peaks picked on a trace. */
    public int maxNumberPeaks;

    /** Smallest peak amplitude, as a fraction of the largest deviation from the mean. */
    public double minAmplitude;

    /** Smallest peak amplitude, in standard deviations of the trace. */
    public double stdDevWidth;

    public PeakExtractor(String localeName, int maxNumberPeaks, double minAmplitude, double stdDevWidth) {
        super(localeName);
        this.maxNumberPeaks = maxNumberPeaks;
        this.minAmplitude = minAmplitude;
        this.stdDevWidth = stdDevWidth;
    }

    public void setMaxNumberPeaks(int maxNumberPeaks) throws TimeDomainException {
        // At least one peak must be allowed.
        check(maxNumberPeaks < 1, TimeDomainText.invalid_max_number_peaks_value, maxNumberPeaks);
        this.maxNumberPeaks = maxNumberPeaks;
    }

    public void setMaxNumberPeaks(String value) throws TimeDomainException {
        try {
            setMaxNumberPeaks(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            throw new TimeDomainException(TimeDomainText.invalid_max_number_peaks_value + ": " + value);
        }
    }

    public void setMinAmplitude(double minAmplitude) throws TimeDomainException {
        // Written negated so that a NaN value is rejected as well.
        check(!(minAmplitude >= 0.0 && minAmplitude <= 1.0), TimeDomainText.invalid_min_amplitude_value, minAmplitude);
        this.minAmplitude = minAmplitude;
    }

    public void setMinAmplitude(String value) throws TimeDomainException {
        setMinAmplitude(parseDouble(value, TimeDomainText.invalid_min_amplitude_value));
    }

    public void setDevWidth(double stdDevWidth) throws TimeDomainException {
        check(!(stdDevWidth >= 0.0), TimeDomainText.invalid_std_dev_width_value, stdDevWidth);
        this.stdDevWidth = stdDevWidth;
    }

    public void setDevWidth(String value) throws TimeDomainException {
        setDevWidth(parseDouble(value, TimeDomainText.invalid_std_dev_width_value));
    }

    /**
     * Going through the setters applies their range rules to values put in the fields directly.
     */
    public void checkSettings() throws TimeDomainException {
        setMaxNumberPeaks(maxNumberPeaks);
        setMinAmplitude(minAmplitude);
        setDevWidth(stdDevWidth);
    }

    protected float[] apply(float[] sample, double sampleInt) {
        int n = sample.length;
        double mean = 0.0;
        for (int i = 0; i < n; i++) {
            mean += sample[i];
        }
        // Math.max(n, 1) avoids dividing by zero on an empty trace; mean stays 0 and no peak is
        // found.
        mean /= Math.max(n, 1);
        double variance = 0.0;
        double maxDeviation = 0.0;
        for (int i = 0; i < n; i++) {
            double deviation = Math.abs(sample[i] - mean);
            variance += deviation * deviation;
            maxDeviation = Math.max(maxDeviation, deviation);
        }
        // The larger of the two limits wins. For example, a standard deviation of 2 with
        // stdDevWidth 3 gives 6, and a maximum deviation of 10 with minAmplitude 0.5 gives 5, so
        // the level is 6. A flat trace has level 0 and no sample above it.
        double level = Math.max(stdDevWidth * Math.sqrt(variance / Math.max(n, 1)), minAmplitude * maxDeviation);

        // one peak for each run of samples above the level: its largest deviation
        Vector peaks = new Vector();
        int peak = -1;
        // Running to i == n closes a run that reaches the end of the trace, so its peak is still
        // added.
        for (int i = 0; i <= n; i++) {
            double deviation = i < n ? Math.abs(sample[i] - mean) : 0.0;
            if (i < n && deviation > level) {
                // On equal deviations the earlier sample stays the peak.
                if (peak < 0 || deviation > Math.abs(sample[peak] - mean)) {
                    peak = i;
                }
            } else if (peak >= 0) {
                peaks.addElement(Integer.valueOf(peak));
                peak = -1;
            }
        }

        // largest first
        for (int np = 0; np < maxNumberPeaks && !peaks.isEmpty(); np++) {
            int largest = 0;
            for (int k = 1; k < peaks.size(); k++) {
                if (Math.abs(sample[((Integer) peaks.elementAt(k)).intValue()] - mean)
                        > Math.abs(sample[((Integer) peaks.elementAt(largest)).intValue()] - mean)) {
                    largest = k;
                }
            }
            addPick(((Integer) peaks.elementAt(largest)).intValue(), sample, sampleInt);
            peaks.removeElementAt(largest);
        }
        return sample;
    }
}
