/*
 * Builds gathers through FrameFixture on the event-dispatch thread and applies smoothing, filters,
 * convolution, component sums, rotation, time correction and polarization by typed commands. It
 * checks results against hand-worked samples or RMS levels. Commands act on the frame's active
 * gather; a gather made just before a command is the one it is expected to change, and
 * setActiveGather picks an earlier one. The last test uses a tool's button and mouse drags over a
 * painted gather, opens a spectrogram, and sends an unknown command through the command field.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.border.TitledBorder;

import org.junit.Test;

import net.galdaza.seisgram2k.toolmanager.SpectrogramToolManager;
import net.galdaza.seisgram2k.toolmanager.TimeCorrectionToolManager;
import net.galdaza.swing.JToolManager;

/** The processing tools joined to the main window, applied through typed commands, buttons and the mouse. */
public class ProcessingToolsTest extends FrameFixture {

    /**
     * Computes amp * sin(2 pi f t) at t = i * sampleInt, for n samples.
     */
    static float[] sine(double freq, double sampleInt, int n, double amp) {
        float[] s = new float[n];
        for (int i = 0; i < n; i++) {
            s[i] = (float) (amp * Math.sin(2.0 * Math.PI * freq * i * sampleInt));
        }
        return s;
    }

    /**
     * Takes the RMS over samples 500 to 1499 only. For a 1 Hz sine at 0.01 s that is ten whole
     * cycles, so a unit sine passed intact gives about 0.707.
     */
    static double rms(Seismogram seis) {
        float[] s = seis.timeSeries.getSampleAsFloat();
        double sum = 0.0;
        for (int i = 500; i < 1500; i++) {
            sum += s[i] * s[i];
        }
        return Math.sqrt(sum / 1000);
    }

    float[] samples(GatherPanel gather, int index) {
        return gather.getSeismogram(index).timeSeries.getSampleAsFloat();
    }

    @Test
    public void filterSmoothingAndConvolveCommands() throws Exception {
        run(() -> {
            // gather 0: the master of the convolution below
            gather(trace("HHZ", 1.0, new float[] {0, 0, 1, 1, 0, 0, 0, 0}));

            // boxcar of half width 1 s = 2 samples to each side: the step rises over 5 samples
            float[] step = new float[20];
            for (int i = 10; i < 20; i++) {
                step[i] = 1.0f;
            }
            GatherPanel smoothed = gather(trace("HHZ", 0.5, step));
            assertTrue(frame.applyCommand("smo type BOXCAR ha 1.0"));
            float[] s = samples(smoothed, 0);
            // A 5-sample average: at index 8 the window 6 to 10 holds one 1 (1/5), at 10 it holds
            // three (3/5), at 12 all five; at 7 it holds none.
            assertEquals(0.0, s[7], 1e-6);
            assertEquals(1.0 / 5.0, s[8], 1e-6);
            assertEquals(3.0 / 5.0, s[10], 1e-6);
            assertEquals(1.0, s[12], 1e-6);

            // band-pass 0.5-2 Hz keeps 1 Hz and removes 20 Hz; the Gaussian filter at 20 Hz the reverse
            GatherPanel bp = gather(trace("HHZ", 0.01, sine(1.0, 0.01, 2000, 1.0)), trace("HHN", 0.01, sine(20.0, 0.01, 2000, 1.0)));
            assertTrue(frame.applyCommand("bp bu co 0.5 2 np 4"));
            assertTrue(rms(bp.getSeismogram(0)) > 0.6);
            // The passband sine must keep RMS above 0.6 and the 20 Hz sine must fall below 0.01.
            assertTrue(rms(bp.getSeismogram(1)) < 0.01);
            GatherPanel gau = gather(trace("HHZ", 0.01, sine(1.0, 0.01, 2000, 1.0)), trace("HHN", 0.01, sine(20.0, 0.01, 2000, 1.0)));
            assertTrue(frame.applyCommand("gau fcent 20 alpha 50"));
            assertTrue(rms(gau.getSeismogram(0)) < 0.01);
            assertTrue(rms(gau.getSeismogram(1)) > 0.6);

            // convolution with the two spikes of the master, aligned on the first, largest one
            GatherPanel x = gather(trace("HHZ", 1.0, new float[] {1, 2, 3, 0, 0, 0, 0, 0}));
            assertTrue(frame.applyCommand("con master 0 type CONVOLUTION ref 0-P_max"));
            // The master's spikes at samples 2 and 3, aligned on the first, make y[n] = x[n] +
            // x[n-1]: 1, 1+2, 2+3, 3 gives 1, 3, 5, 3.
            assertArrayEquals(new float[] {1, 3, 5, 3, 0, 0, 0, 0}, samples(x, 0), 1e-4f);
        });
    }

    @Test
    public void rotateTimeCorrectionAndMultiComponentCommands() throws Exception {
        run(() -> {
            GatherPanel a = gather(trace("HHZ", 1.0, new float[] {1, 2}), trace("HHN", 1.0, new float[] {3, 4}),
                    trace("HHE", 1.0, new float[] {5, 6}));
            gather(trace("HHZ", 1.0, new float[] {10, 20}), trace("HHN", 1.0, new float[] {30, 40}),
                    trace("HHE", 1.0, new float[] {50, 60}));
            frame.setActiveGather(a);
            // Adds gather 1 to the active gather trace by trace: 1+10 and 2+20 for Z, 5+50 and
            // 6+60 for E.
            assertTrue(frame.applyCommand("vadd other 1"));
            assertArrayEquals(new float[] {11, 22}, samples(a, 0), 0f);
            assertArrayEquals(new float[] {55, 66}, samples(a, 2), 0f);

            // rotated by 90 degrees, N shows east and E shows south
            assertTrue(frame.applyCommand("rot 90"));
            assertEquals(90.0, a.getRotationAngle(), 0.0);
            // After the sum, N holds the former E values (55, 66) and E holds the former N values
            // negated (-33, -44).
            assertArrayEquals(new float[] {55, 66}, samples(a, 1), 1e-5f);
            assertArrayEquals(new float[] {-33, -44}, samples(a, 2), 1e-5f);

            assertTrue(frame.applyCommand("tcorr 2"));
            for (int i = 0; i < 3; i++) {
                // Every trace's start moves to 2 s and the correction is recorded as 2 s.
                assertEquals(2.0, a.getSeismogram(i).getTimeMin(), 1e-9);
                assertEquals(2.0, a.getSeismogram(i).getTimeCorrection(), 1e-9);
            }

            // motion along the line up and north: rectilinear, azimuth 0, incidence 45 degrees
            float[] s = sine(0.1, 1.0, 50, 1.0);
            gather(trace("HHZ", 1.0, s), trace("HHN", 1.0, s), trace("HHE", 1.0, new float[50]));
            assertTrue(frame.applyCommand("pol type COVARIANCE width 10"));
            GatherPanel pol = frame.getActiveGather();
            // pol adds a fourth gather and makes it active; its traces are rectilinearity, azimuth
            // and incidence.
            assertEquals(4, frame.getGatherListSize());
            assertEquals("RECT", pol.getSeismogram(0).channel.chanName);
            // Sample 25 sits in the middle of the 50 samples, away from the ends of the 10-sample
            // windows.
            assertEquals(1.0, samples(pol, 0)[25], 1e-4);
            assertEquals(0.0, samples(pol, 1)[25], 1e-3);
            assertEquals(45.0, samples(pol, 2)[25], 1e-3);
        });
    }

    @Test
    public void toolButtonMouseSpectrogramAndUnknownCommand() throws Exception {
        run(() -> {
            GatherPanel gather = gather(trace("HHZ", 0.1, sine(1.0, 0.1, 100, 1.0)));
            JToolManager timeCorrection = tool(TimeCorrectionToolManager.class);
            timeCorrection.button.doClick();
            assertEquals(timeCorrection, frame.activeToolManager);
            // Activating the tool fills the interaction toolbar with its controls.
            assertTrue(frame.interactionToolBar.getComponentCount() > 0);

            // a drag over 1 s of the trace (40 of 396 pixels of 9.9 s) shifts its display by 1 s
            gather.paintImp(new BufferedImage(404, 200, BufferedImage.TYPE_INT_RGB).getGraphics(), new Dimension(404, 200),
                    true, true, true);
            // 100 samples at 0.1 s span 9.9 s over 396 pixels, so a drag from 4 to 44 is 40 / 396
            // * 9.9 = 1.0 s.
            mouse(gather, MouseEvent.MOUSE_PRESSED, 4);
            mouse(gather, MouseEvent.MOUSE_DRAGGED, 44);
            mouse(gather, MouseEvent.MOUSE_RELEASED, 44);
            assertEquals(1.0, gather.getSeismogram(0).getDisplayTimeCorrection(), 1e-9);

            frame.spectrogramItem.doClick();
            GatherPanel spectrogram = frame.getActiveGather();
            // The spectrogram item adds a spectrogram gather, makes it active and enables the
            // spectrogram tool.
            assertTrue(spectrogram.isSpectrogramGather());
            assertEquals(SeisGramText.SPECTROGRAM, ((TitledBorder) spectrogram.getBorder()).getTitle());
            assertTrue(tool(SpectrogramToolManager.class).button.isEnabled());

            frame.commandField.setText("xyz 1");
            // postActionEvent runs the command field's action as if Enter were pressed; an unknown
            // command gives an error message.
            frame.commandField.postActionEvent();
            assertTrue(frame.messageField.getText(), frame.messageField.getText().startsWith("ERROR: Not command handler"));
        });
    }

    /**
     * Returns the first registered tool manager of the given type, or null when none matches.
     */
    JToolManager tool(Class type) {
        for (Object tool : frame.toolManagers) {
            if (type.isInstance(tool)) {
                return (JToolManager) tool;
            }
        }
        return null;
    }

    /**
     * Sends a left-button event at x, y 100 to the gather's trace panel, which must be painted
     * first so that pixels map to times.
     */
    static void mouse(GatherPanel gather, int id, int x) {
        gather.seisPanel.dispatchEvent(new MouseEvent(gather.seisPanel, id, 0L, MouseEvent.BUTTON1_DOWN_MASK, x, 100, 1,
                false, MouseEvent.BUTTON1));
    }
}
