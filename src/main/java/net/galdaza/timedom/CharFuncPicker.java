package net.galdaza.timedom;

import java.util.Vector;

/**
 * A picker working on a characteristic function of the trace: the subclass computes the
 * characteristic function, the trigger state and the onsets of the events it confirms. The trace
 * is read forward in time, or backward (the picks then mark where events end). The result put in
 * the trace is its own samples with the picks (PICKS), the characteristic function (CHAR_FUNC) or
 * the trigger state, 1 while the trigger is on, 0 otherwise (TRIGGERS).
 */
public abstract class CharFuncPicker extends TimeDomainProcess {

    /**
     * Any positive int given to the constructor becomes FORWARD and any other becomes BACKWARD, so
     * direction only ever holds these two values and apply tests for FORWARD alone.
     */
    public static final int FORWARD = 1;
    public static final int BACKWARD = -1;

    /**
     * The results types are indices into RESULTS_NAMES, so the constants and the names must keep
     * the same order.
     */
    public static final int PICKS = 0;
    public static final int CHAR_FUNC = 1;
    public static final int TRIGGERS = 2;
    /** Names of the results types, indexed by results type. */
    public static final String[] RESULTS_NAMES = {"PICKS", "CHAR_FUNC", "TRIGGERS"};

    /** Window of the running mean and variance (or averaging) of the picker, in seconds. */
    public double longTermWindow;

    /** Level of the characteristic function that triggers. */
    public double threshold1;

    /** Second level of the characteristic function (see the subclass). */
    public double threshold2;

    /** Time the characteristic function must stay high to confirm an event, in seconds. */
    public double tUpEvent;

    protected int direction;

    protected int resultsType = PICKS;

    /**
     * @param direction FORWARD if positive, BACKWARD otherwise
     */
    protected CharFuncPicker(String localeName, double longTermWindow, double threshold1, double threshold2,
            double tUpEvent, int direction) {
        super(localeName);
        this.longTermWindow = longTermWindow;
        this.threshold1 = threshold1;
        this.threshold2 = threshold2;
        this.tUpEvent = tUpEvent;
        this.direction = direction > 0 ? FORWARD : BACKWARD;
    }

    /**
     * Computes for the samples, read in the picking direction, the characteristic function and
     * the trigger state, and adds to onsets the index (Integer) of the onset of each confirmed
     * event.
     */
    protected abstract void pick(float[] sample, double sampleInt, float[] charFunc, float[] trigger,
            Vector onsets);

    public int getDirection() {
        return direction;
    }

    public String getDirectionString() {
        return direction == FORWARD ? "FORWARD" : "BACKWARD";
    }

    /** Sets the direction from "FORWARD" or "BACKWARD" (case is ignored). */
    public void setDirection(String name) throws TimeDomainException {
        if ("FORWARD".equalsIgnoreCase(name.trim())) {
            direction = FORWARD;
        } else if ("BACKWARD".equalsIgnoreCase(name.trim())) {
            direction = BACKWARD;
        } else {
            throw new TimeDomainException(TimeDomainText.invalid_direction + ": " + name);
        }
    }

    public int getResultsType() {
        return resultsType;
    }

    public String getResultsTypeString() {
        return RESULTS_NAMES[resultsType];
    }

    /** Sets the results type from its name (case is ignored). */
    public void setResultsType(String name) throws TimeDomainException {
        // The matched index becomes resultsType, which getResultsTypeString uses directly as an
        // index into RESULTS_NAMES.
        for (int i = 0; i < RESULTS_NAMES.length; i++) {
            if (RESULTS_NAMES[i].equalsIgnoreCase(name.trim())) {
                resultsType = i;
                return;
            }
        }
        throw new TimeDomainException(TimeDomainText.invalid_results_type + ": " + name);
    }

    public void setLongTermWindow(String value) throws TimeDomainException {
        longTermWindow = parsePositive(value, TimeDomainText.invalid_long_term_window_value);
    }

    public void setThreshold1(String value) throws TimeDomainException {
        threshold1 = parsePositive(value, TimeDomainText.invalid_threshold_value);
    }

    public void setThreshold2(String value) throws TimeDomainException {
        threshold2 = parsePositive(value, TimeDomainText.invalid_threshold_value);
    }

    public void setTUpEvent(String value) throws TimeDomainException {
        tUpEvent = parsePositive(value, TimeDomainText.invalid_tup_event_value);
    }

    public void checkSettings() throws TimeDomainException {
        // Each test is written as !(x > 0.0) so that a NaN setting is rejected too; x <= 0.0 would
        // let NaN through.
        check(!(longTermWindow > 0.0), TimeDomainText.invalid_long_term_window_value, longTermWindow);
        check(!(threshold1 > 0.0), TimeDomainText.invalid_threshold_value, threshold1);
        check(!(threshold2 > 0.0), TimeDomainText.invalid_threshold_value, threshold2);
        check(!(tUpEvent > 0.0), TimeDomainText.invalid_tup_event_value, tUpEvent);
    }

    protected static double parsePositive(String value, String message) throws TimeDomainException {
        double d = parseDouble(value, message);
        check(!(d > 0.0), message, d);
        return d;
    }

    /** Number of samples in a time, at least one. */
    protected static int samples(double time, double sampleInt) {
        // For example, 0.5 s at 0.01 s gives 50 samples, while 0.004 s at 0.01 s rounds to 0 and
        // is raised to 1. A window is never empty, and 1 / samples never divides by zero.
        return Math.max(1, (int) Math.round(time / sampleInt));
    }

    protected float[] apply(float[] sample, double sampleInt) {
        int n = sample.length;
        float[] charFunc = new float[n];
        float[] trigger = new float[n];
        Vector onsets = new Vector();
        // pick always reads samples in picking direction: BACKWARD passes a reversed copy, so the
        // onsets it returns index that copy.
        pick(direction == FORWARD ? sample : reverse(sample), sampleInt, charFunc, trigger, onsets);
        for (int i = 0; i < onsets.size(); i++) {
            int onset = ((Integer) onsets.elementAt(i)).intValue();
            // Onsets are mapped back to trace indices. For example, with n = 100 a backward onset
            // of 10 is sample 89; the pick amplitude is read from the unreversed samples at that
            // index.
            addPick(direction == FORWARD ? onset : n - 1 - onset, sample, sampleInt);
        }
        // CHAR_FUNC and TRIGGERS are reversed back so that entry i lines up with sample i of the
        // trace. PICKS returns the input samples unchanged.
        if (resultsType == CHAR_FUNC) {
            return direction == FORWARD ? charFunc : reverse(charFunc);
        } else if (resultsType == TRIGGERS) {
            return direction == FORWARD ? trigger : reverse(trigger);
        }
        return sample;
    }

    /**
     * Returns a new array and leaves the input as it is.
     */
    protected static float[] reverse(float[] sample) {
        float[] reversed = new float[sample.length];
        for (int i = 0; i < sample.length; i++) {
            reversed[i] = sample[sample.length - 1 - i];
        }
        return reversed;
    }
}
