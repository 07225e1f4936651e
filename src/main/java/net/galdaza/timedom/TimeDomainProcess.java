package net.galdaza.timedom;

import java.util.Vector;

import net.galdaza.math.TimeSeries;

/**
 * A process applied to the traces of a gather, one trace at a time: it reads the samples and the
 * sample interval of a trace and gives the trace its new samples. Processes that pick collect
 * PickData: call clearPickData before a run over the traces, apply for each trace, then
 * getPickData holds the picks of the whole run.
 */
public abstract class TimeDomainProcess {

    /** Picks of the current run, in the order they were found. */
    protected Vector pickData = new Vector();

    /** The trace being processed, as given to apply; each PickData carries it. */
    protected Object trace = null;

    /** Time of the first sample of the trace being processed. */
    protected double timeStart = 0.0;

    /**
     * @param localeName name of the locale of the messages, e.g. "en" or "fr"
     */
    protected TimeDomainProcess(String localeName) {
        // The messages are static and shared, so the last process made sets the language for all
        // processes.
        TimeDomainText.setLocale(localeName);
    }

    /** Checks the settings against each other; throws if the process cannot be applied. */
    public abstract void checkSettings() throws TimeDomainException;

    /**
     * Applies the process to the samples of one trace.
     *
     * @return the samples the trace is to hold: a new array, or sample itself changed in place
     */
    protected abstract float[] apply(float[] sample, double sampleInt) throws TimeDomainException;

    /**
     * Applies the process to one trace and replaces its samples with the result.
     *
     * @param timeSeries the samples, sample interval and start time of the trace
     * @param trace reference of the caller to the trace (e.g. its seismogram), put in each PickData
     */
    public void apply(TimeSeries timeSeries, Object trace) throws TimeDomainException {
        // Checked on every trace, so a bad value put directly in a field throws before any sample
        // is changed.
        checkSettings();
        // trace and timeStart must be set before the call below, because addPick reads them.
        this.trace = trace;
        timeStart = timeSeries.timeStart;
        timeSeries.setSampleFloat(apply(timeSeries.getSampleAsFloat(), timeSeries.sampleInt));
    }

    /** Forgets the picks of the last run. */
    public void clearPickData() {
        // Replaces the Vector; one returned earlier by getPickData keeps the old picks.
        pickData = new Vector();
    }

    /** The picks (PickData) found since the last clearPickData. */
    public Vector getPickData() {
        // Returns the live Vector, which later picks keep growing.
        return pickData;
    }

    /** Adds a pick at the given sample of the trace being processed. */
    protected void addPick(int index, float[] sample, double sampleInt) {
        // index must be within 0..sample.length-1.
        pickData.addElement(new PickData(trace, index, timeStart + index * sampleInt, sample[index]));
    }

    /** Parses a double setting; a value that is not a number gives a TimeDomainException. */
    protected static double parseDouble(String value, String message) throws TimeDomainException {
        try {
            // Catching Exception also turns a null value, which fails in trim, into a
            // TimeDomainException.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            throw new TimeDomainException(message + ": " + value);
        }
    }

    /** Throws a TimeDomainException with the message and the value if bad is true. */
    protected static void check(boolean bad, String message, Object value) throws TimeDomainException {
        if (bad) {
            // The value is appended after ": ". For example, "Invalid threshold value: -1.0".
            throw new TimeDomainException(message + ": " + value);
        }
    }
}
