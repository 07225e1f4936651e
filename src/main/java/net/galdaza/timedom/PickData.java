package net.galdaza.timedom;

/**
 * A pick found by a time-domain process on one trace: the trace it belongs to, the sample and
 * the time of the pick, and the trace amplitude there.
 */
public class PickData {

    /** The trace the pick belongs to: the reference given with the trace to TimeDomainProcess.apply. */
    public Object trace;

    /** Index of the picked sample in the trace. */
    public int index;

    /** Time of the pick: time of the first sample plus index times the sample interval. */
    public double time;

    /** Amplitude of the trace (before processing) at the picked sample. */
    public double amplitude;

    /**
     * The values are stored as given. addPick sets time to timeStart + index * sampleInt and
     * amplitude to the sample value when addPick is called.
     */
    public PickData(Object trace, int index, double time, double amplitude) {
        this.trace = trace;
        this.index = index;
        this.time = time;
        this.amplitude = amplitude;
    }
}
