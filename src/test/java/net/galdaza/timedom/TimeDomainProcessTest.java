/*
 * Runs each time-domain process through apply on a TimeSeriesFloat sampled every 0.01 s from 5 s,
 * then checks the samples read back and the PickData the process collected. burst gives a
 * repeatable noisy signal with a known onset and end. onlyPickIndex asserts that exactly one pick
 * was made and returns its sample index. The last test checks that bad settings and bad parameters
 * raise TimeDomainException.
 */
package net.galdaza.timedom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import net.galdaza.math.TimeSeriesFloat;

import org.junit.Test;

public class TimeDomainProcessTest {

    static final double DT = 0.01;

    /**
     * The series starts at 5.0 s, so sample i lies at 5.0 + i DT; samples are read back after
     * apply, so a process may leave the input array in place or set new samples.
     */
    static float[] apply(TimeDomainProcess process, float[] sample, Object trace) throws TimeDomainException {
        TimeSeriesFloat ts = new TimeSeriesFloat(sample, DT, 5.0, "", "s");
        process.apply(ts, trace);
        return ts.getSampleAsFloat();
    }

    /** Noise of standard deviation 0.1 with a sine burst of amplitude 1 from sample 1000 to 1299. */
    public static float[] burst() {
        // The fixed seed 7 makes every call return the same samples, which lets later checks
        // compare against a fresh burst().
        Random random = new Random(7);
        float[] s = new float[2000];
        for (int i = 0; i < s.length; i++) {
            // The sine has a period of 20 samples, 0.2 s at DT.
            s[i] = (float) (0.1 * random.nextGaussian() + (i >= 1000 && i < 1300 ? Math.sin(2 * Math.PI * i / 20.) : 0));
        }
        return s;
    }

    static int onlyPickIndex(TimeDomainProcess picker) {
        assertEquals(1, picker.getPickData().size());
        return ((PickData) picker.getPickData().elementAt(0)).index;
    }

    @Test
    public void smoothsAStepWithEachWindow() throws Exception {
        float[] step = new float[20];
        for (int i = 10; i < 20; i++) {
            step[i] = 1f;
        }
        // For the first type, the window of sample 10 covers samples 8 to 12, three ones out of
        // five, giving 3/5; sample 7's window, samples 5 to 9, holds only zeros.
        Smoothing smoothing = new Smoothing("en", Smoothing.BOXCAR, 3); // reaches 2 samples
        float[] expected = {3f / 5f, 6f / 9f, 1f / 3f, 3f / 6f}; // value at the first sample of the step
        for (int type = 0; type < 4; type++) {
            // setType is given the lowercase form of each type name.
            smoothing.setType(Smoothing.TYPE_NAMES[type].toLowerCase());
            float[] s = apply(smoothing, step.clone(), null);
            assertEquals(Smoothing.TYPE_NAMES[type], expected[type], s[10], 1e-6);
            assertEquals(0f, s[7], 0f);
            // Sample 19 stays 1 only if the window cut at the end is averaged over the samples it
            // keeps.
            assertEquals(1f, s[19], 1e-6); // the window is cut at the end of the trace
        }
    }

    @Test
    public void baerKradolferPicksTheOnsetForwardAndTheEndBackward() throws Exception {
        BaerKradolferPicker picker = new BaerKradolferPicker("en", 2.0, 10, 20, 0.2, 0.1, 1);
        Object trace = new Object();
        picker.clearPickData();
        float[] in = burst();
        assertSame(in, apply(picker, in, trace)); // PICKS leaves the samples
        int index = onlyPickIndex(picker);
        assertTrue("onset " + index, Math.abs(index - 1000) <= 3);
        PickData pd = (PickData) picker.getPickData().elementAt(0);
        assertSame(trace, pd.trace);
        // A pick at index 1000 would give a time of 5.0 + 1000 x 0.01 = 15.0 s.
        assertEquals(5.0 + index * DT, pd.time, 1e-9);
        // The amplitude is the raw input sample at the pick, compared against a fresh burst() with
        // the same seed.
        assertEquals(burst()[index], pd.amplitude, 0);

        picker.clearPickData();
        // Searching backward finds the end of the burst near sample 1299 instead of its onset.
        picker.setDirection("BACKWARD");
        picker.setResultsType("TRIGGERS");
        float[] triggers = apply(picker, burst(), trace);
        index = onlyPickIndex(picker);
        assertTrue("end " + index, Math.abs(index - 1299) <= 3);
        // With TRIGGERS the output is 1 inside the triggered span, here at 1295, and 0 in quiet
        // noise, here at 500.
        assertEquals(1f, triggers[1295], 0f);
        assertEquals(0f, triggers[500], 0f);
    }

    @Test
    public void testPicker3PicksTheOnsetAndGivesItsCharacteristicFunction() throws Exception {
        TestPicker3 picker = new TestPicker3("en", 2.0, 10, 10, 0.05, 0.2, 1);
        picker.setResultsType("CHAR_FUNC");
        float[] cf = apply(picker, burst(), null);
        int index = onlyPickIndex(picker);
        assertTrue("onset " + index, Math.abs(index - 1000) <= 3);
        // The characteristic function rises past 10 between five samples before the pick and the
        // pick itself.
        assertTrue(cf[index] > 10 && cf[index - 5] < 10);
    }

    @Test
    public void extractsTheLargestPeaksAndTheCumulativeDuration() throws Exception {
        float[] s = new float[1000];
        double[] centre = {200, 400, 600};
        double[] amplitude = {-0.5, 1.0, 0.1};
        for (int i = 0; i < s.length; i++) {
            for (int b = 0; b < 3; b++) {
                // Three Gaussian bumps 5 samples wide at 200, 400 and 600 with amplitudes -0.5,
                // 1.0 and 0.1; only the first two are picked, and the larger absolute amplitude
                // comes first.
                s[i] += amplitude[b] * Math.exp(-Math.pow((i - centre[b]) / 5, 2));
            }
        }
        PeakExtractor peaks = new PeakExtractor("en", 5, 0.25, 1.0);
        apply(peaks, s, null);
        Vector pd = peaks.getPickData();
        assertEquals(2, pd.size());
        assertEquals(400, ((PickData) pd.elementAt(0)).index);
        // 5.0 + 400 x 0.01 = 9.0 s.
        assertEquals(9.0, ((PickData) pd.elementAt(0)).time, 1e-9);
        assertEquals(200, ((PickData) pd.elementAt(1)).index);

        float[] box = new float[1000];
        for (int i = 100; i < 300; i++) {
            box[i] = -1f;
        }
        CumulativeDuration duration = new CumulativeDuration("en", 0.5);
        apply(duration, box, null);
        // Samples 100 to 199 are half of the 200 non-zero samples, and that is where the single
        // pick falls for the 0.5 level.
        assertEquals(199, onlyPickIndex(duration));
    }

    @Test
    public void generatesEachFunction() throws Exception {
        FunctionGenerator gen = new FunctionGenerator("en");
        gen.setType("impulse");
        gen.setParams(new double[] {10, 1});
        float[] s = apply(gen, new float[100], null);
        // An impulse at sample 10 with amplitude 1 and zeros on either side.
        assertEquals(1f, s[10], 0f);
        assertEquals(0f, s[9] + s[11], 0f);

        gen.setType(FunctionGenerator.NAME_SINE);
        // s[0] = 1 fits a 90-degree phase, and s[50] = -1 is half a period later, so the period is
        // 100 samples, 1 Hz at DT.
        gen.setParams(new double[] {1.0, 90});
        s = apply(gen, new float[100], null);
        assertEquals(1f, s[0], 1e-6);
        assertEquals(-1f, s[50], 1e-6);

        gen.setType(FunctionGenerator.NAME_EXP_DECAY);
        gen.setParams(new double[] {20, 2.0});
        float[] ones = new float[100];
        java.util.Arrays.fill(ones, 1f);
        s = apply(gen, ones, null);
        assertEquals(1f, s[19], 0f); // added to the samples there
        assertEquals(2f, s[20], 0f);
        // s[70] lies 0.5 s after the start at sample 20, and the added e^-1 equals exp(-2.0 x
        // 0.5).
        assertEquals(1 + Math.exp(-1), s[70], 1e-6);

        gen.setType(FunctionGenerator.NAME_GAUSSIAN_NOISE);
        gen.setParams(new double[] {100, 2.0});
        // Noise starts at sample 100; the mean and the RMS of the 40000 samples after it must be
        // within 0.05 of 0 and 2.
        s = apply(gen, new float[40100], null);
        double sum = 0, sum2 = 0;
        for (int i = 100; i < s.length; i++) {
            sum += s[i];
            sum2 += s[i] * s[i];
        }
        assertEquals(0f, s[99], 0f);
        assertEquals(0, sum / 40000, 0.05);
        assertEquals(2, Math.sqrt(sum2 / 40000), 0.05);
    }

    @Test
    public void refusesBadSettings() {
        Smoothing smoothing = new Smoothing("fr", Smoothing.BOXCAR, 2);
        TimeDomainException e = assertThrows(TimeDomainException.class, () -> smoothing.setWindowHalfWidth(0));
        // A French process gives its messages in French.
        assertTrue(e.getMessage().startsWith("Valeur invalide"));
        assertThrows(TimeDomainException.class, () -> smoothing.setType("GAUSS"));
        BaerKradolferPicker bk = new BaerKradolferPicker("en", 2.0, 10, 5, 0.2, 0.1, 1);
        // These settings differ from the working picker only in the fourth argument, 5 instead of
        // 20, and checkSettings rejects them.
        assertThrows(TimeDomainException.class, () -> bk.checkSettings());
        assertThrows(TimeDomainException.class, () -> bk.setLongTermWindow("-2"));
        assertThrows(TimeDomainException.class, () -> bk.setDirection("UP"));
        assertThrows(TimeDomainException.class, () -> bk.setResultsType("x"));
        TestPicker3 tp3 = new TestPicker3("en", 2.0, 10, 10, 0.05, 0.2, 1);
        assertThrows(TimeDomainException.class, () -> tp3.setMeanWindow("abc"));
        assertThrows(TimeDomainException.class, () -> new PeakExtractor("en", 5, 0.25, 1).setMaxNumberPeaks("0"));
        assertThrows(TimeDomainException.class, () -> new CumulativeDuration("en", 0.5).setThresholdLevel("1.5"));
        FunctionGenerator gen = new FunctionGenerator("en");
        assertThrows(TimeDomainException.class, () -> gen.setType("Square"));
        gen.setParams(new double[] {200, 1});
        // A start sample of 200 is past the end of a 100-sample trace, so apply throws.
        assertThrows(TimeDomainException.class, () -> apply(gen, new float[100], null));
    }
}
