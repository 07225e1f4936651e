/*
 * Exercises the frequency tools on synthetic traces sampled every DT. Gaussian and Butterworth
 * filters are fed sine waves, and amplitude measures what passes. A smooth pulse is convolved with
 * a three-sample master and then deconvolved back. Spectrograms of a sine are built for every
 * method and axis pairing. Rejected settings must throw FilterException and leave the earlier
 * values in place.
 */
package net.galdaza.freq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import net.galdaza.math.TimeSeries;
import net.galdaza.math.TimeSeriesFloat;

public class FreqTest {

    /**
     * Sample interval shared by every trace and filter call; at 0.01 the Nyquist frequency is 50.
     */
    static final double DT = 0.01;

    /**
     * Unit-amplitude sine with sample i at time i * DT, so 4000 samples at frequency 1.0 hold 40
     * full cycles.
     */
    static float[] sine(double freq, int n) {
        float[] s = new float[n];
        for (int i = 0; i < n; i++)
            s[i] = (float) Math.sin(2 * Math.PI * freq * i * DT);
        return s;
    }

    /** Largest absolute sample of the middle half. */
    static double amplitude(float[] s) {
        // Starting at 0 gives 0 for a silent trace; for 4000 samples the loop reads indices 1000
        // to 2999, which keeps the filtered ends out of the measure.
        double max = 0;
        for (int i = s.length / 4; i < 3 * s.length / 4; i++)
            max = Math.max(max, Math.abs(s[i]));
        return max;
    }

    @Test
    public void filtersKeepTheBandAndAttenuateTheRest() throws Exception {
        GaussianFilter gaussian = new GaussianFilter("en", 1.0, 10.0);
        assertEquals(1.0, amplitude(gaussian.apply(sine(1.0, 4000), DT)), 0.01);
        assertTrue(amplitude(gaussian.apply(sine(3.0, 4000), DT)) < 0.01);

        // Band 0.5 to 2.0 with the last argument 4: 1.0 inside the band passes unchanged, while
        // 8.0 above and 0.1 below are both suppressed.
        ButterworthFilter butterworth = new ButterworthFilter("en", 0.5, 2.0, 4);
        assertEquals(1.0, amplitude(butterworth.apply(sine(1.0, 4000), DT)), 0.01);
        assertTrue(amplitude(butterworth.apply(sine(8.0, 4000), DT)) < 0.01);
        assertTrue(amplitude(butterworth.apply(sine(0.1, 4000), DT)) < 0.01);
    }

    @Test
    public void deconvolutionUndoesConvolution() throws Exception {
        // Gaussian pulse centred on sample 256 with a width of 10 samples, smooth enough for
        // deconvolution to recover it to 1e-4.
        float[] trace = new float[512];
        for (int i = 0; i < trace.length; i++)
            trace[i] = (float) Math.exp(-Math.pow((i - 256) / 10.0, 2));
        TimeSeries master = new TimeSeriesFloat(new float[] { 1.0f, 0.5f, 0.25f }, DT, 0.0, "", "s");
        Convolve convolve = new Convolve("en", null);
        convolve.setMasterTimeSeries(new TimeSeries[] { master });
        // Time of the master's third sample (index 2, value 0.25), used as the reference so the
        // output is not shifted.
        double refTime = 2 * DT;

        // Convolution takes the negated reference time, and the expected value is the DT-scaled
        // sum over the three master samples.
        float[] convolved = convolve.apply(trace, DT, new Object[] { -refTime, null });
        // the master's reference sample (0.25) lines up with the trace sample
        assertEquals(DT * (trace[258] + 0.5 * trace[257] + 0.25 * trace[256]), convolved[256], 1e-5);
        // The same instance keeps its master, so only the type changes, and the positive reference
        // time undoes the convolution's shift.
        convolve.setType("deconvolution");
        float[] back = convolve.apply(convolved, DT, new Object[] { refTime, null });
        for (int i = 0; i < trace.length; i++)
            assertEquals(trace[i], back[i], 1e-4);
    }

    @Test
    public void spectrogramOfASinePeaksAtItsFrequency() {
        TimeSeries ts = new TimeSeriesFloat(sine(5.0, 2000), DT, 0.0, "", "s");
        for (Spectrogram.MethodType method : Spectrogram.MethodType.values()) {
            for (Spectrogram.FrequencyAxis axis : Spectrogram.FrequencyAxis.values()) {
                // Trace of 2000 samples of a 5.0 sine; row 5 of the log amplitudes must peak at a
                // frequency within 0.6 of 5.0 and within 0.5 of the overall maximum.
                Spectrogram sp = new Spectrogram(ts, 25.0, 2048, 10, 50, axis, method, 0.5, 50.0);
                double[] spectrum = sp.getLogSpectraAmplitude()[5];
                int peak = 0;
                for (int j = 0; j < spectrum.length; j++)
                    if (spectrum[j] > spectrum[peak])
                        peak = j;
                assertEquals(method + " " + axis, 5.0, sp.getFreqValues()[peak], 0.6);
                assertEquals(sp.getMaxLogSpectraAmplitude(), spectrum[peak], 0.5);
            }
        }
    }

    @Test
    public void badSettingsThrowFilterException() throws Exception {
        GaussianFilter gaussian = new GaussianFilter("en", 1.0, 10.0);
        Convolve convolve = new Convolve("en", null);
        Setting[] bad = {
            () -> gaussian.setCentFreq("abc"),
            () -> gaussian.setAlpha("-1"),
            () -> gaussian.apply(new float[8], 1.0),  // centre above Nyquist
            () -> new ButterworthFilter("en", 5.0, 1.0, 2).checkSettings(),
            () -> convolve.setType("correlation"),
            () -> convolve.setWaterLevel(10.0),
            () -> convolve.checkSettings() };  // no master
        // fail throws AssertionError, which the FilterException catch does not take, so a setting
        // that does not throw fails the test.
        for (Setting setting : bad) {
            try {
                setting.run();
                fail("no FilterException");
            } catch (FilterException e) {
            }
        }
        // The rejected calls left the centre at 1.0, the type at CONVOLUTION and the water level
        // at its -40 default.
        assertEquals(1.0, gaussian.centFreq, 0.0);
        assertEquals(Convolve.CONVOLUTION, convolve.getType());
        assertEquals(-40.0, convolve.getWaterLevel(), 0.0);
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so the lambdas can call methods declaring
     * FilterException.
     */
    interface Setting {
        void run() throws Exception;
    }
}
