package net.galdaza.math;

/**
 * A regularly sampled series: sample interval, time of the first sample, and the units of
 * amplitude and time. Subclasses hold the samples.
 */
public abstract class TimeSeries {

    /** Sample interval, in timeUnits. */
    public double sampleInt;

    /** Time of the first sample, in timeUnits. */
    public double timeStart;

    public String ampUnits;

    public String timeUnits;

    protected TimeSeries(double sampleInt, double timeStart, String ampUnits, String timeUnits) {
        this.sampleInt = sampleInt;
        this.timeStart = timeStart;
        this.ampUnits = ampUnits;
        this.timeUnits = timeUnits;
    }

    /**
     * Number of samples held.
     */
    public abstract int sampleLength();

    /** The samples, as the series holds them (not a copy). */
    public abstract float[] getSampleAsFloat();

    /** Replaces the samples. */
    public abstract void setSampleFloat(float[] sample);

    /**
     * A copy of the samples from first to last, both included.
     */
    public float[] getSampleSubsetAsFloat(int first, int last) {
        // Both ends are included: first 2 and last 5 give 4 samples. last = first - 1 gives an
        // empty array. Bounds outside the samples throw.
        float[] subset = new float[last - first + 1];
        System.arraycopy(getSampleAsFloat(), first, subset, 0, subset.length);
        return subset;
    }

    /** Subtracts the mean of the samples from each sample. */
    public void removeMean() {
        // This is the held array itself, so the samples change in place.
        float[] sample = getSampleAsFloat();
        if (sample.length == 0)
            return;
        // The sum is kept in double so long float series lose less to rounding.
        double sum = 0.0;
        for (int i = 0; i < sample.length; i++)
            sum += sample[i];
        float mean = (float) (sum / sample.length);
        for (int i = 0; i < sample.length; i++)
            sample[i] -= mean;
    }
}
