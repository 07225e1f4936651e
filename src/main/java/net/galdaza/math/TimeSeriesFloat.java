/*
 * Stores a series' samples as a float array held directly: the getter returns and the setter keeps
 * the caller's array itself, so both sides share it.
 */
package net.galdaza.math;

/**
 * A time series of float samples.
 */
public class TimeSeriesFloat extends TimeSeries {

    protected float[] sample;

    public TimeSeriesFloat(float[] sample, double sampleInt, double timeStart, String ampUnits, String timeUnits) {
        super(sampleInt, timeStart, ampUnits, timeUnits);
        this.sample = sample;
    }

    /** A copy with its own samples. */
    public TimeSeriesFloat(TimeSeriesFloat timeSeries) {
        // Cloning the samples keeps the copy independent, so removeMean on one series leaves the
        // other's samples unchanged.
        this((float[]) timeSeries.sample.clone(), timeSeries.sampleInt, timeSeries.timeStart, timeSeries.ampUnits,
                timeSeries.timeUnits);
    }

    public int sampleLength() {
        return sample.length;
    }

    public float[] getSampleAsFloat() {
        return sample;
    }

    public void setSampleFloat(float[] sample) {
        this.sample = sample;
    }
}
