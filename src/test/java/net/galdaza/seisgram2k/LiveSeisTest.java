/*
 * Writes Titan byte streams built in memory to temporary files and reads them through a running
 * SeisGram2K frame. It checks the data manager's readTitanVolume on a whole file, and
 * startLiveSeis following a dated folder of segment files. One frame is created on the Swing
 * thread before all tests and disposed after them. Both the writer and the checks take their
 * values from sample(), so expected data needs no stored copies. Failures of the live display are
 * checked through the text of the frame's message field.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.galdaza.seisgram2k.liveseis.LiveSeisDescriptor;
import net.galdaza.seisgram2k.liveseis.TitanLiveSeisManager;

/** Titan files read by the data manager, and Titan segment files followed by a LiveSeis display. */
public class LiveSeisTest {

    /**
     * A fixed start in epoch milliseconds keeps the expected times independent of the clock.
     */
    static final long START = 1700000000000L;

    static int sample(int ic, int k) {
        // Channel 0 is a sawtooth stepping by 5 from -40 to 140, for example sample(0, 38) = 1 × 5
        // - 40 = -35. Channel 1 falls by 7 per sample from 100000, which needs more than 16 bits.
        return ic == 0 ? (k % 37) * 5 - 40 : 100000 - 7 * k;
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so callers can pass shifted
     * values without masking.
     */
    static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    /**
     * Titan data as TitanToBin decodes it: an info record (number 16) naming the station, then
     * frames of 100 samples of each channel at 100 Hz (rate code 13, 16000 / (2^5 * 5)): a record
     * of the first sample, one of each difference (type 7), then the time record (0xa2) of the
     * time after the last sample.
     */
    static byte[] titan(long startMs, int first, int numSamples, int numChannels) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every record written here is 12 bytes, and its last byte gives the record type.
        write(out, 'A', 'B', 'C', 0, 0, 0, 0, 0, 0, 0, 16, 0xa4);
        for (int f = first; f < first + numSamples; f += 100) {
            for (int ic = 0; ic < numChannels; ic++) {
                for (int k = f; k < f + 100; k++) {
                    // The first sample of each frame is written whole and the rest as differences,
                    // big-endian in the first three bytes; a -7 difference becomes 0xFF 0xFF 0xF9.
                    // Byte 9 holds the channel and byte 10 the rate code shifted left by 3.
                    int v = k == f ? sample(ic, k) : sample(ic, k) - sample(ic, k - 1);
                    write(out, v >> 16, v >> 8, v, 0, 0, 0, 0, 0, 0, ic, 13 << 3, 0xa7);
                }
            }
            // For the first frame the end is startMs + 100 × 10 ms = startMs + 1000. It is written
            // as whole seconds in four bytes and milliseconds in two.
            long end = startMs + (f - first + 100) * 10L;
            int s = (int) (end / 1000);
            int ms = (int) (end % 1000);
            write(out, s >> 24, s >> 16, s >> 8, s, 0, 0, 0, 0, 0, ms >> 8, ms, 0xa2);
        }
        return out.toByteArray();
    }

    static SeisGram2KFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        // invokeAndWait returns only once the frame exists, so each test can use it.
        SwingUtilities.invokeAndWait(() -> frame = new SeisGram2K(new String[0]).seisFrame);
    }

    @AfterClass
    public static void stop() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /** Checks a trace of channel ic: samples first.. (less a constant), start time, interval. */
    static void assertTrace(Seismogram seis, int ic, int first, int numSamples, long startMs) {
        assertEquals("ABC", seis.channel.staName);
        assertEquals(String.valueOf(ic), seis.channel.chanName);
        assertEquals(0.01, seis.timeSeries.sampleInt, 1e-9);
        // timeMin counts seconds from the reference time; the start must match within half a
        // millisecond.
        assertEquals(startMs, seis.getRefTimeInstant().getMillisecondTime() + 1000.0 * seis.timeMin, 0.5);
        float[] s = seis.timeSeries.getSampleAsFloat();
        assertEquals(numSamples, s.length);
        for (int k = 0; k < numSamples; k++) {
            // Only differences from the first sample are compared, so a constant offset in the
            // trace passes.
            assertEquals(sample(ic, first + k) - sample(ic, first), s[k] - s[0], 1e-2);
        }
    }

    /**
     * The timeout stops a hung read from blocking the suite.
     */
    @Test(timeout = 20000)
    public void titanVolumeGivesWrittenSamples() throws Exception {
        File file = File.createTempFile("titan", ".tit");
        file.deleteOnExit();
        Files.write(file.toPath(), titan(START, 0, 300, 2));
        SeismogramURL url = new SeismogramURL();
        url.URLname = file.getPath();
        Vector seis = frame.getDataManager().readTitanVolume(url, new Vector(), false, false);
        assertEquals(2, seis.size());
        for (int ic = 0; ic < 2; ic++) {
            assertTrace((Seismogram) seis.elementAt(ic), ic, 0, 300, START);
            // For a whole file the first sample must also match exactly, so no offset is allowed
            // here.
            assertEquals(sample(ic, 0), ((Seismogram) seis.elementAt(ic)).timeSeries.getSampleAsFloat()[0], 0f);
        }
        // A path that does not exist must raise an exception.
        url.URLname = file.getPath() + ".missing";
        try {
            frame.getDataManager().readTitanVolume(url, new Vector(), false, false);
            fail();
        } catch (Exception e) {
        }
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 100 ms for up to 20 s and returns either way, so callers assert the
        // condition afterwards.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    @Test
    public void liveSeisAppendsSegmentsAndReportsMissingFolder() throws Exception {
        // two segments of today, the second one second of data after the first
        File base = Files.createTempDirectory("liveseis").toFile();
        Calendar now = new GregorianCalendar();
        // The folder is named after today's date as yyyy.MM.dd; Calendar.MONTH counts from 0,
        // hence the +1.
        File day = new File(base, String.format("%04d.%02d.%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)));
        day.mkdir();
        Files.write(new File(day, "23.56.a.tit").toPath(), titan(START, 0, 100, 1));
        // The second segment continues the first: samples 100 to 199, starting 1000 ms later.
        Files.write(new File(day, "23.58.a.tit").toPath(), titan(START + 1000, 100, 100, 1));
        LiveSeisDescriptor desc = new LiveSeisDescriptor(1, 1);
        desc.segmentURLTemplate[0].URLname = base.getPath();
        desc.numSegmentsDisplay = 2;
        desc.waitTime = 1.0;

        TitanLiveSeisManager manager = frame.startLiveSeis(desc);
        // The live display is looked up as the last gather in the frame's list.
        GatherPanel gather = frame.getGatherListElementAt(frame.getGatherListSize() - 1);
        // Waits until both segments are joined into one trace of 200 samples.
        waitFor(() -> gather.getNumberSeismograms() == 1 && gather.getSeismogram(0).timeSeries.sampleLength() == 200);
        manager.stopManager();
        assertEquals(1, gather.getNumberSeismograms());
        assertTrace(gather.getSeismogram(0), 0, 0, 200, START);

        // A folder that does not exist must produce an error message naming TitanLiveSeisManager.
        desc.segmentURLTemplate[0].URLname = new File(base, "missing").getPath();
        frame.startLiveSeis(desc);
        waitFor(() -> frame.messageField.getText().contains("ERROR"));
        String message = frame.messageField.getText();
        assertTrue(message, message.contains("ERROR: java.lang.Exception: TitanLiveSeisManager(")
                && message.contains("Cannot open or find last data date directory URL: "));

        // a date folder holding no segment file
        for (File f : day.listFiles()) {
            f.delete();
        }
        // The date folder exists but is empty, so a different message, about the date/hour/minute
        // file URL, is expected.
        desc.segmentURLTemplate[0].URLname = base.getPath();
        frame.startLiveSeis(desc);
        waitFor(() -> frame.messageField.getText().contains("date/hour/minute file URL: "));
        assertTrue(frame.messageField.getText(), frame.messageField.getText().contains("date/hour/minute file URL: "));
    }
}
