package net.galdaza.timedom;

/**
 * Smoothing by a moving window: each sample becomes the weighted mean of the samples in a window
 * around it (BOXCAR, TRIANGLE), or of the current and earlier samples only (CAUSAL_BOXCAR,
 * CAUSAL_TRIANGLE). The half width counts the current sample, so the window reaches
 * windowHalfWidth - 1 samples to each side (causal: back); the triangle weights fall from
 * windowHalfWidth at the current sample to 1 at the window ends.
 * Near the ends of the trace the mean is taken over the samples the window holds.
 */
public class Smoothing extends TimeDomainProcess {

    /**
     * The types are indices into TYPE_NAMES, so the two must keep the same order.
     */
    public static final int BOXCAR = 0;
    public static final int TRIANGLE = 1;
    public static final int CAUSAL_BOXCAR = 2;
    public static final int CAUSAL_TRIANGLE = 3;
    /** Names of the types, indexed by type. */
    public static final String[] TYPE_NAMES = {"BOXCAR", "TRIANGLE", "CAUSAL_BOXCAR", "CAUSAL_TRIANGLE"};

    /** Type of smoothing window. */
    public int type;

    /** Half width of the window in samples, the current sample included. */
    protected int windowHalfWidth;

    /**
     * @param localeName name of the locale of the messages
     * @param type type of smoothing window
     * @param windowHalfWidth half width of the window in samples, the current sample included
     */
    public Smoothing(String localeName, int type, int windowHalfWidth) {
        super(localeName);
        this.type = type;
        this.windowHalfWidth = windowHalfWidth;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) throws TimeDomainException {
        check(type < 0 || type >= TYPE_NAMES.length, TimeDomainText.invalid_smoothing_type, type);
        this.type = type;
    }

    /** Sets the type from its name (case is ignored). */
    public void setType(String typeName) throws TimeDomainException {
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equalsIgnoreCase(typeName.trim())) {
                type = i;
                return;
            }
        }
        throw new TimeDomainException(TimeDomainText.invalid_smoothing_type + ": " + typeName);
    }

    public void setWindowHalfWidth(int windowHalfWidth) throws TimeDomainException {
        check(windowHalfWidth < 1, TimeDomainText.invalid_smoothing_half_width_value, windowHalfWidth);
        this.windowHalfWidth = windowHalfWidth;
    }

    /**
     * Going through the setters rejects a half width below 1. That would make reach negative, the
     * window empty and weightSum 0.
     */
    public void checkSettings() throws TimeDomainException {
        setType(type);
        setWindowHalfWidth(windowHalfWidth);
    }

    protected float[] apply(float[] sample, double sampleInt) {
        boolean causal = type == CAUSAL_BOXCAR || type == CAUSAL_TRIANGLE;
        boolean triangle = type == TRIANGLE || type == CAUSAL_TRIANGLE;
        // Results go to a new array, so every mean reads unsmoothed input samples.
        float[] smoothed = new float[sample.length];
        // For example, half width 3 gives reach 2, a centred window of 5 samples.
        int reach = windowHalfWidth - 1;
        for (int i = 0; i < sample.length; i++) {
            // Causal windows end at the current sample.
            int last = causal ? i : Math.min(i + reach, sample.length - 1);
            double sum = 0.0;
            double weightSum = 0.0;
            for (int j = Math.max(i - reach, 0); j <= last; j++) {
                // For half width 3, the triangle weights are 1, 2, 3, 2, 1. At distance reach the
                // weight is 1, never 0.
                double weight = triangle ? windowHalfWidth - Math.abs(i - j) : 1.0;
                sum += weight * sample[j];
                weightSum += weight;
            }
            // weightSum always includes the current sample's weight of at least 1, so it is never
            // zero. At i = 0 a boxcar of half width 3 averages only samples 0..2.
            smoothed[i] = (float) (sum / weightSum);
        }
        return smoothed;
    }
}
