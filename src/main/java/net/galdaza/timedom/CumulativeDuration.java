package net.galdaza.timedom;

/**
 * Cumulative duration: picks, on each trace, the first sample at which the cumulative sum of
 * the squared amplitude reaches thresholdLevel (a fraction between 0 and 1) of its total over the
 * trace. The samples are left unchanged.
 */
public class CumulativeDuration extends TimeDomainProcess {

    /** Fraction of the total squared amplitude at which the pick is set. */
    public double thresholdLevel;

    public CumulativeDuration(String localeName, double thresholdLevel) {
        super(localeName);
        this.thresholdLevel = thresholdLevel;
    }

    public void setThresholdLevel(double thresholdLevel) throws TimeDomainException {
        check(!(thresholdLevel > 0.0 && thresholdLevel <= 1.0), TimeDomainText.invalid_threshold_level_value,
                thresholdLevel);
        this.thresholdLevel = thresholdLevel;
    }

    public void setThresholdLevel(String value) throws TimeDomainException {
        setThresholdLevel(parseDouble(value, TimeDomainText.invalid_threshold_level_value));
    }

    /**
     * Going through the setter applies the (0, 1] rule also to a value put in the field directly.
     */
    public void checkSettings() throws TimeDomainException {
        setThresholdLevel(thresholdLevel);
    }

    protected float[] apply(float[] sample, double sampleInt) {
        double total = 0.0;
        for (int i = 0; i < sample.length; i++) {
            total += (double) sample[i] * sample[i];
        }
        // An empty or all-zero trace has no energy to reach, so it gets no pick.
        if (total <= 0.0) {
            return sample;
        }
        double cumulative = 0.0;
        // cumulative is summed in the same order as total, so even at thresholdLevel 1 it reaches
        // the level by the last sample and one pick is always set. For example, samples 1, 2, 2
        // give squares 1, 4, 4 and total 9; level 0.5 needs 4.5, first reached at index 1
        // (cumulative 5).
        for (int i = 0; i < sample.length; i++) {
            cumulative += (double) sample[i] * sample[i];
            if (cumulative >= thresholdLevel * total) {
                addPick(i, sample, sampleInt);
                break;
            }
        }
        return sample;
    }
}
