/*
 * Drives the frame from FrameFixture through typed commands, inside run. The synthetic test builds
 * impulse, sine, exponential decay and noise traces with fgen, checks their samples and the number
 * of gathers, and checks that a bad parameter only reports an error. The calculation test builds
 * pulse gathers with picks, runs the magnitude, warning and TauC commands with ioPath set to a
 * temporary directory, and reads the CSV files they write. The directory is emptied and deleted
 * after run.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.seis.BasicSeismogram;

/** The Calculate and Synthetic menus, through typed commands. */
public class CalculateSyntheticMenusTest extends FrameFixture {

    /**
     * Applies the command, checks the gather count, and returns the samples of the first
     * seismogram of the now-active gather.
     */
    float[] fgen(String command, int numGathers) {
        assertTrue(frame.applyCommand(command));
        assertEquals(numGathers, frame.getGatherListSize());
        return frame.getActiveGather().getSeismogram(0).timeSeries.getSampleAsFloat();
    }

    @Test
    public void syntheticTraces() throws Exception {
        run(() -> {
            // Impulse 5 sets sample 5 to 1 and leaves its neighbours at 0.
            float[] s = fgen("fgen Impulse 5 delta 0.5 npts 10", 1);
            assertEquals(10, s.length);
            assertEquals(0.5, frame.getActiveGatherSampleInt(), 0.0);
            assertEquals(1.0, s[5], 0.0);
            assertEquals(0.0, s[4], 0.0);
            // same sample interval and length: added to a copy of the active trace
            s = fgen("funcgen impulse 2 delta 0.5 npts 10", 2);
            assertEquals(1.0, s[2], 0.0);
            assertEquals(1.0, s[5], 0.0);
            // The first gather's trace has no impulse at 2, so the addition worked on a copy.
            assertEquals(0.0, frame.getGatherListElementAt(0).getSeismogram(0).timeSeries.getSampleAsFloat()[2], 0.0);

            // Frequency 2 with phase 90 gives sin 90 = 1 at t 0, and at sample 25 (t 0.25, half a
            // cycle later) sin 270 = -1.
            s = fgen("fgen Sine 2 90 delta 0.01 npts 100", 3);
            assertEquals(1.0, s[0], 1e-6);
            assertEquals(-1.0, s[25], 1e-6);
            // Zero before sample 3 and 1 at sample 3; sample 8 lies 0.5 later, and exp(-2.0 * 0.5)
            // = exp(-1).
            s = fgen("fgen ExpDecay 3 2.0 delta 0.1 npts 20", 4);
            assertEquals(0.0, s[2], 0.0);
            assertEquals(1.0, s[3], 1e-6);
            assertEquals(Math.exp(-1.0), s[8], 1e-6);
            // Noise starts at sample 10 with earlier samples 0; the RMS of the 9990 noise samples
            // must be 1 within 0.05.
            s = fgen("fgen GaussianNoise 10 delta 0.01 npts 10000", 5);
            assertEquals(0.0, s[9], 0.0);
            double sum2 = 0.0;
            for (int i = 10; i < s.length; i++) {
                sum2 += s[i] * s[i];
            }
            assertEquals(1.0, Math.sqrt(sum2 / (s.length - 10)), 0.05);

            // A bad number still returns true from applyCommand but adds no gather and puts an
            // error in the message field.
            assertTrue(frame.applyCommand("fgen Sine abc 0 delta 0.01 npts 100"));
            assertEquals(5, frame.getGatherListSize());
            assertTrue(frame.messageField.getText().startsWith("ERROR: Parsing or applying command"));
        });
    }

    /**
     * A gather of one trace at 30 deg: a displacement pulse U sin^2(pi t / 30 s) made as velocity
     * from P at 20 s, with picks P, P0 and those of the warning and TauC calculators.
     */
    GatherPanel pulseGather(String sta, double u) {
        // 4000 samples at 0.05 span 200 s; samples 400 to 999 cover 20 s to 50 s, and
        // u*pi/30*sin(2 pi t/30) is the time derivative of u*sin^2(pi t/30).
        float[] s = new float[4000];
        for (int i = 400; i < 1000; i++) {
            s[i] = (float) (u * Math.PI / 30.0 * Math.sin(2.0 * Math.PI * (i - 400) * 0.05 / 30.0));
        }
        BasicSeismogram seis = new BasicSeismogram();
        seis.timeSeries = new TimeSeriesFloat(s, 0.05, 0.0, "m/s", "sec");
        seis.channel.staName = sta;
        seis.channel.chanName = "HHZ";
        seis.gcarc = 30.0;
        GatherPanel gather = frame.createEmptyGatherPanel();
        gather.addSeismogram(new Seismogram(frame, seis, null), 0);
        frame.addGather(gather, true, true, false);
        // Every pick sits on sample 400, the pulse onset, with the amplitude at the same index in
        // amps.
        String[] names = {"P", "P0", "snrHF", "snrT50", "snrT100", "snrT150", "snrBRBP0", "Tauc_P0"};
        double[] amps = {0, 0, 10, 4, 4, 4, 10, 2.5};
        for (int i = 0; i < names.length; i++) {
            gather.addPick(0, 400, amps[i], names[i]);
        }
        return gather;
    }

    /**
     * Turns a read failure into an AssertionError, so callers inside the lambda need no checked
     * exception.
     */
    String read(File dir, String name) {
        try {
            return new String(Files.readAllBytes(new File(dir, name).toPath())).trim();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    double magnitude(File dir, String name) {
        // Second space-separated field of the first line of name.csv.
        return Double.parseDouble(read(dir, name + ".csv").split(" ")[1]);
    }

    @Test
    public void calculations() throws Exception {
        File dir = Files.createTempDirectory("calc").toFile();
        run(() -> {
            frame.ioPath = dir.getPath();
            assertTrue(frame.applyCommand("fgen impulse 1 delta 0.05 npts 100"));
            // An fgen trace carries no picks, so mag_ed must report that no P picks were found.
            frame.getActiveGather().getSeismogram(0).channel.staName = "N";
            assertTrue(frame.applyCommand("mag_ed"));
            assertTrue(frame.messageField.getText().startsWith("ERROR: mag_ed: No P picks found"));

            pulseGather("A", 1e-4);
            assertTrue(frame.applyCommand("med"));
            double m1 = magnitude(dir, "mag_ed");
            assertTrue(frame.messageField.getText(), frame.messageField.getText().startsWith("mag_ed: "));
            assertTrue(read(dir, "mag_ed.log").startsWith("?.A.?.Z "));
            pulseGather("B", 1e-3);
            assertTrue(frame.applyCommand("med"));
            // energy 100 times larger
            assertEquals(m1 + 4.0 / 3.0, magnitude(dir, "mag_ed"), 0.011);
            assertTrue(frame.applyCommand("amb"));
            // With the number between the name and the last field removed, the line must read as
            // the name followed by 2.
            assertEquals("ave_mag_b 2", read(dir, "ave_mag_b.csv").replaceAll(" [-0-9.]+ ", " "));

            assertTrue(frame.applyCommand("dwarn"));
            assertTrue(read(dir, "snrT150.csv"), read(dir, "snrT150.csv").startsWith("snrT150 30.0 600.0 "));
            assertTrue(read(dir, "snrT150.csv"), read(dir, "snrT150.csv").contains(" 2.00 2.00 2.00 RED 2 2"));
            assertTrue(frame.applyCommand("atauc"));
            assertTrue(read(dir, "Tauc_P0.csv"), read(dir, "Tauc_P0.csv").contains(" 2.50 2.50 2.50 2 2"));
        });
        // Runs after run returns; dir.delete succeeds only once every file has gone.
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
    }

}
