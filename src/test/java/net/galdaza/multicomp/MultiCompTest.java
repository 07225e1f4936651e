/*
 * Checks three-component processing on arrays ordered Z, N, E. MultiCompProcesses vector
 * operations are worked on single-sample components. PolarisationAnalysis is run on a linearly
 * polarised sine with both covariance and coherency. Rejected settings and wrong component counts
 * must throw MultiCompException and leave earlier settings unchanged. first and column gather one
 * sample from every output row.
 */
package net.galdaza.multicomp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MultiCompTest {

    /**
     * apply returns one row per output channel, and this keeps sample 0 of each.
     */
    static float[] first(MultiCompProcess process, float[][] v, float[][] w) throws MultiCompException {
        float[][] out = process.apply(v, w);
        float[] values = new float[out.length];
        for (int c = 0; c < out.length; c++)
            values[c] = out[c][0];
        return values;
    }

    @Test
    public void vectorOperations() throws Exception {
        float[][] v = { { 3 }, { 0 }, { 4 } };  // Z, N, E
        float[][] w = { { 1 }, { 2 }, { 3 } };
        // Magnitude sqrt(9 + 0 + 16) = 5; dot product 3*1 + 0*2 + 4*3 = 15; subtraction (3-1, 0-2,
        // 4-3); division (3/1, 0/2, 4/3).
        assertArrayEquals(new float[] { 5 }, first(new MultiCompProcesses(MultiCompProcesses.MAGNITUDE), v, null), 1e-6f);
        assertArrayEquals(new float[] { 15 }, first(new MultiCompProcesses(MultiCompProcesses.DOT_PRODUCT), v, w), 1e-6f);
        assertArrayEquals(new float[] { 2, -2, 1 }, first(new MultiCompProcesses(MultiCompProcesses.SUBTRACT), v, w), 1e-6f);
        assertArrayEquals(new float[] { 3, 0, 4 / 3f }, first(new MultiCompProcesses(MultiCompProcesses.DIVIDE), v, w), 1e-6f);
        // (E, N, Up) = (4, 0, 3) x (3, 2, 1) = (-6, 5, 8)
        assertArrayEquals(new float[] { 8, 5, -6 }, first(new MultiCompProcesses(MultiCompProcesses.CROSS_PRODUCT), v, w), 1e-6f);
        // azimuth east, incidence atan(4 / 3)
        assertArrayEquals(new float[] { 90, 53.130102f }, first(new MultiCompProcesses(MultiCompProcesses.ANGLES), v, null), 1e-4f);
    }

    @Test
    public void polarisationOfALinearSignal() throws Exception {
        // Azimuth 30 and incidence 60 degrees, projected onto Z with cos(inc), and onto N and E
        // with sin(inc) times cos(az) and sin(az).
        double az = Math.toRadians(30), inc = Math.toRadians(60);
        float[][] comp = new float[3][400];
        // Period of 20 samples, so the 400 samples hold 20 cycles.
        for (int i = 0; i < 400; i++) {
            double s = -Math.sin(2 * Math.PI * i / 20.0);
            comp[0][i] = (float) (Math.cos(inc) * s);
            comp[1][i] = (float) (Math.sin(inc) * Math.cos(az) * s);
            comp[2][i] = (float) (Math.sin(inc) * Math.sin(az) * s);
        }
        // A window of 40 samples spans two periods; at the middle sample 200 the covariance output
        // is 1 followed by the 30 and 60 the signal was built with.
        PolarisationAnalysis covariance = new PolarisationAnalysis("en", PolarisationAnalysis.COVARIANCE, 40);
        assertArrayEquals(new float[] { 1, 30, 60 }, column(covariance.apply(comp, null), 200), 1e-3f);
        // Coherency yields four rows, 1, 0, 30 and 60, at the same sample.
        PolarisationAnalysis coherency = new PolarisationAnalysis("en", PolarisationAnalysis.COHERENCY, 40);
        assertArrayEquals(new float[] { 1, 0, 30, 60 }, column(coherency.apply(comp, null), 200), 1e-3f);
    }

    static float[] column(float[][] out, int i) {
        float[] values = new float[out.length];
        for (int c = 0; c < out.length; c++)
            values[c] = out[c][i];
        return values;
    }

    @Test
    public void badSettingsThrowMultiCompException() throws Exception {
        PolarisationAnalysis polarisation = new PolarisationAnalysis("en", PolarisationAnalysis.COVARIANCE, 10);
        // Rejects a window of 1, a type given as the string SPECTRAL or the number 2, and a
        // magnitude over only two components.
        Setting[] bad = {
            () -> polarisation.setWindowWidth("1"),
            () -> polarisation.setType("SPECTRAL"),
            () -> polarisation.setType(2),
            () -> new MultiCompProcesses(MultiCompProcesses.ADD).apply(new float[3][5], null),  // no other station
            () -> new MultiCompProcesses(MultiCompProcesses.MAGNITUDE).apply(new float[2][5], null) };
        for (Setting setting : bad) {
            try {
                setting.run();
                fail("no MultiCompException");
            } catch (MultiCompException e) {
            }
        }
        // The rejected calls left the window at 10 and the type at COVARIANCE.
        assertEquals(10, polarisation.getWindowWidth());
        assertEquals(PolarisationAnalysis.COVARIANCE, polarisation.getType());
    }

    /**
     * Lets each lambda throw a checked exception such as MultiCompException.
     */
    interface Setting {
        void run() throws Exception;
    }
}
