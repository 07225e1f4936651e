package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Calculate and Synthetic menus, through typed commands. */
public class CalculateSyntheticMenusTest {

    SeisGram2KFrame frame;

    void run(Runnable test) throws Exception {
        SwingUtilities.invokeAndWait(() -> frame = new SeisGram2K(new String[0]).seisFrame);
        SwingUtilities.invokeAndWait(() -> {
            try {
                test.run();
            } finally {
                frame.dispose();
            }
        });
    }

    float[] fgen(String command, int numGathers) {
        assertTrue(frame.applyCommand(command));
        assertEquals(numGathers, frame.getGatherListSize());
        return frame.getActiveGather().getSeismogram(0).timeSeries.getSampleAsFloat();
    }

    @Test
    public void syntheticTraces() throws Exception {
        run(() -> {
            float[] s = fgen("fgen Impulse 5 delta 0.5 npts 10", 1);
            assertEquals(10, s.length);
            assertEquals(0.5, frame.getActiveGatherSampleInt(), 0.0);
            assertEquals(1.0, s[5], 0.0);
            assertEquals(0.0, s[4], 0.0);
            // same sample interval and length: added to a copy of the active trace
            s = fgen("funcgen impulse 2 delta 0.5 npts 10", 2);
            assertEquals(1.0, s[2], 0.0);
            assertEquals(1.0, s[5], 0.0);
            assertEquals(0.0, frame.getGatherListElementAt(0).getSeismogram(0).timeSeries.getSampleAsFloat()[2], 0.0);

            s = fgen("fgen Sine 2 90 delta 0.01 npts 100", 3);
            assertEquals(1.0, s[0], 1e-6);
            assertEquals(-1.0, s[25], 1e-6);
            s = fgen("fgen ExpDecay 3 2.0 delta 0.1 npts 20", 4);
            assertEquals(0.0, s[2], 0.0);
            assertEquals(1.0, s[3], 1e-6);
            assertEquals(Math.exp(-1.0), s[8], 1e-6);
            s = fgen("fgen GaussianNoise 10 delta 0.01 npts 10000", 5);
            assertEquals(0.0, s[9], 0.0);
            double sum2 = 0.0;
            for (int i = 10; i < s.length; i++) {
                sum2 += s[i] * s[i];
            }
            assertEquals(1.0, Math.sqrt(sum2 / (s.length - 10)), 0.05);

            assertTrue(frame.applyCommand("fgen Sine abc 0 delta 0.01 npts 100"));
            assertEquals(5, frame.getGatherListSize());
            assertTrue(frame.messageField.getText().startsWith("ERROR: Parsing or applying command"));
        });
    }

}
