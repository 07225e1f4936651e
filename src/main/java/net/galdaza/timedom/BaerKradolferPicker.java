package net.galdaza.timedom;

import java.util.Vector;

/**
 * The picker of Baer and Kradolfer (1987). The envelope E = y^2 + C y'^2 of the trace y, with C
 * the ratio of the sums of y^2 and of y'^2 so far, is raised to the fourth power and normalized
 * by its running mean and standard deviation over longTermWindow: CF = (E^4 - mean) / sigma. The
 * first longTermWindow of the trace only builds these statistics. CF above threshold1 triggers;
 * the trigger stays on while CF drops below threshold1 for no longer than tDownMax. The event is
 * confirmed, with its onset at the triggering sample, once CF has been above threshold1 for
 * tUpEvent and has reached threshold2. The statistics are held from the trigger until the
 * confirmation (or the end of a trigger that is not confirmed), so that the event does not raise
 * them before it is confirmed; afterwards they follow the event, and the trigger ends.
 */
public class BaerKradolferPicker extends CharFuncPicker {

    /** Longest drop of CF below threshold1 within an event, in seconds. */
    public double tDownMax;

    public BaerKradolferPicker(String localeName, double longTermWindow, double threshold1, double threshold2,
            double tUpEvent, double tDownMax, int direction) {
        super(localeName, longTermWindow, threshold1, threshold2, tUpEvent, direction);
        this.tDownMax = tDownMax;
    }

    public void setTDownMax(String value) throws TimeDomainException {
        double d = parseDouble(value, TimeDomainText.invalid_tdown_max_value);
        // Written as !(d >= 0.0), so NaN is rejected as well as negative values.
        check(!(d >= 0.0), TimeDomainText.invalid_tdown_max_value, d);
        tDownMax = d;
    }

    public void checkSettings() throws TimeDomainException {
        super.checkSettings();
        check(!(tDownMax >= 0.0), TimeDomainText.invalid_tdown_max_value, tDownMax);
        // threshold2 equal to threshold1 is allowed.
        check(threshold2 < threshold1, TimeDomainText.threshold2_less_than_threshold1, threshold2);
    }

    protected void pick(float[] sample, double sampleInt, float[] charFunc, float[] trigger, Vector onsets) {
        int nLongTerm = samples(longTermWindow, sampleInt);
        int nUpEvent = samples(tUpEvent, sampleInt);
        // Rounded to the nearest sample: 0.5 s at 0.01 s sampling gives 50.
        int nDownMax = (int) Math.round(tDownMax / sampleInt);
        double sumY2 = 0.0;
        double sumDy2 = 0.0;
        double mean = 0.0;
        double variance = 0.0;
        boolean on = false;
        boolean confirmed = false;
        boolean reached2 = false;
        int onset = 0;
        int nUp = 0;
        int nDown = 0;
        for (int i = 0; i < sample.length; i++) {
            double y = sample[i];
            // The first sample has no predecessor, so its derivative is taken as 0.
            double dy = i > 0 ? y - sample[i - 1] : 0.0;
            sumY2 += y * y;
            sumDy2 += dy * dy;
            // C is 0 until some derivative energy has accumulated. Example: y = 2, dy = 1, C = 4
            // gives E = 4 + 4 = 8 and e4 = 64.
            double envelope = y * y + (sumDy2 > 0.0 ? sumY2 / sumDy2 : 0.0) * dy * dy;
            double e4 = envelope * envelope;
            // CF is 0 during the first window and while variance is 0, so nothing triggers there
            // unless threshold1 is negative.
            double cf = i >= nLongTerm && variance > 0.0 ? (e4 - mean) / Math.sqrt(variance) : 0.0;
            charFunc[i] = (float) cf;

            if (!on) {
                if (cf > threshold1) {
                    on = true;
                    confirmed = false;
                    reached2 = false;
                    onset = i;
                    nUp = 0;
                    nDown = 0;
                }
            }
            if (on) {
                if (cf > threshold1) {
                    nUp++;
                    nDown = 0;
                } else if (++nDown > nDownMax) {
                    on = false;
                }
                // This flag is kept for the whole trigger, so threshold2 may be reached before
                // tUpEvent has passed.
                reached2 |= cf >= threshold2;
                // nUp is not reset by drops, so tUpEvent counts all samples above threshold1 since
                // the trigger. The on test keeps the sample that ended the trigger from confirming
                // it.
                if (on && !confirmed && nUp >= nUpEvent && reached2) {
                    confirmed = true;
                    onsets.addElement(Integer.valueOf(onset));
                }
            }
            trigger[i] = on ? 1.0f : 0.0f;

            // running statistics: cumulative over the first window, then with weight 1/window
            if (!on || confirmed) {
                // With nLongTerm 100: at i = 0 the weight is 1, giving mean = e4 and variance 0;
                // at i = 9 the weight is 1/10; from i = 99 on it stays at 1/100.
                double weight = 1.0 / Math.min(i + 1, nLongTerm);
                double deviation = e4 - mean;
                mean += weight * deviation;
                variance = (1.0 - weight) * (variance + weight * deviation * deviation);
            }
        }
    }
}
