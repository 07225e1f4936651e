package net.galdaza.timedom;

import java.util.Vector;

/**
 * A filter-bank picker. The trace goes through a bank of band-pass filters (a one-pole high-pass
 * and a one-pole low-pass) centred on periods of 2, 4, 8, ... samples, up to filterWindow. In each
 * band the squared output, averaged over longTermWindow, is normalized by its running mean and
 * standard deviation over filterWindow; the characteristic function CF is the largest of these
 * over the bands. The first filterWindow of the trace only builds the statistics, which are held
 * while the trigger is on. CF above threshold1 triggers, with the onset at the triggering sample;
 * the event is confirmed if the mean of CF over tUpEvent from the onset reaches threshold2. The
 * trigger goes off at the first sample after tUpEvent where CF is not above threshold1.
 */
public class TestPicker3 extends CharFuncPicker {

    /** Longest period of the filter bank and window of the running statistics, in seconds. */
    public double filterWindow;

    public TestPicker3(String localeName, double filterWindow, double threshold1, double threshold2,
            double longTermWindow, double tUpEvent, int direction) {
        super(localeName, longTermWindow, threshold1, threshold2, tUpEvent, direction);
        this.filterWindow = filterWindow;
    }

    /** Sets filterWindow, the window of the running mean (and of the filter bank). */
    public void setMeanWindow(String value) throws TimeDomainException {
        filterWindow = parsePositive(value, TimeDomainText.invalid_filter_window_value);
    }

    public void checkSettings() throws TimeDomainException {
        super.checkSettings();
        check(!(filterWindow > 0.0), TimeDomainText.invalid_filter_window_value, filterWindow);
    }

    protected void pick(float[] sample, double sampleInt, float[] charFunc, float[] trigger, Vector onsets) {
        // Window lengths in samples, each at least 1.
        int nFilter = samples(filterWindow, sampleInt);
        int nUpEvent = samples(tUpEvent, sampleInt);
        int nBands = 1;
        // The bands have periods 2, 4, ..., up to 2^nBands <= nFilter, with at least one band. For
        // example, nFilter 20 gives periods 2, 4, 8, 16, so nBands is 4.
        while (Math.pow(2.0, nBands + 1) <= nFilter) {
            nBands++;
        }
        // Weight of the exponential envelope average. For example, 1 s at 0.01 s gives 1/100.
        double average = 1.0 / samples(longTermWindow, sampleInt);
        double[] highPass = new double[nBands];
        double[] lowPass = new double[nBands];
        double[] envelope = new double[nBands];
        double[] mean = new double[nBands];
        double[] variance = new double[nBands];
        boolean on = false;
        int onset = 0;
        double cfSum = 0.0;
        for (int i = 0; i < sample.length; i++) {
            double cf = 0.0;
            for (int k = 0; k < nBands; k++) {
                // Time constant in samples for band k, whose period is 2^(k+1) samples.
                double tau = Math.pow(2.0, k + 1) / (2.0 * Math.PI);
                // The first sample has no difference, so the high-pass starts from zero.
                double dx = i > 0 ? sample[i] - sample[i - 1] : 0.0;
                highPass[k] = tau / (tau + 1.0) * (highPass[k] + dx);
                lowPass[k] += (highPass[k] - lowPass[k]) / (tau + 1.0);
                envelope[k] += average * (lowPass[k] * lowPass[k] - envelope[k]);
                // CF stays 0 during the first nFilter samples, and for a band whose variance is
                // still 0.
                if (i >= nFilter && variance[k] > 0.0) {
                    cf = Math.max(cf, (envelope[k] - mean[k]) / Math.sqrt(variance[k]));
                }
            }
            charFunc[i] = (float) cf;

            if (!on && cf > threshold1) {
                on = true;
                onset = i;
                cfSum = 0.0;
            }
            if (on) {
                if (i - onset < nUpEvent) {
                    cfSum += cf;
                    // The event is confirmed only at the last sample of the tUpEvent window, when
                    // the mean CF there reaches threshold2. For example, nUpEvent 5 with
                    // threshold2 3 needs a sum of 15. A trigger fewer than nUpEvent samples before
                    // the end of the trace is never confirmed.
                    if (i - onset == nUpEvent - 1 && cfSum >= threshold2 * nUpEvent) {
                        onsets.addElement(Integer.valueOf(onset));
                    }
                } else if (cf <= threshold1) {
                    on = false;
                }
            }
            trigger[i] = on ? 1.0f : 0.0f;

            // running statistics: cumulative over the first window, then with weight 1/window
            double weight = 1.0 / Math.min(i + 1, nFilter);
            // Frozen while the trigger is on, so the event's own envelope does not enter the
            // statistics it is measured against.
            for (int k = 0; k < nBands && !on; k++) {
                double deviation = envelope[k] - mean[k];
                mean[k] += weight * deviation;
                variance[k] = (1.0 - weight) * (variance[k] + weight * deviation * deviation);
            }
        }
    }
}
