/*
 * Writes a two-trace ASCII file, serves it from local WaveServer and SeedLinkServer instances on
 * free ports, and starts the program with monitor parameters aimed at them. checkGathers then
 * polls the gather list from the test thread until the traces reach the wanted length or 20 s
 * pass, asserts the samples, and in every case closes each monitor manager and disposes the frame.
 * A refused-connection test covers the error path. A direct GatherPanel.appendSeismogram test
 * checks how appended traces are placed by time, how gaps are filled and how the window is
 * trimmed.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.seis.BasicSeismogram;
import net.galdaza.seisgram2k.monitor.MonitorManager;
import net.galdaza.seisgram2k.monitor.MonitorStatusPanel;

import servers.SeedLinkServer;
import servers.WaveServer;

/**
 * The wave server and SeedLink monitors started by the program's parameters against the server
 * stand-ins, and the appending of their data to gathers.
 */
public class MonitorTest {

    /**
     * Samples per served trace; longer expected traces are the file's samples repeated, so
     * expectations are built modulo this count.
     */
    static final int N = 300;

    /**
     * Gives the value of sample k of component comp (0 for Z, 1 for N), so the checks can rebuild
     * the file's data without reading it. For example, comp 1 and k 40 give (40 % 37) * 2 - 0.25 =
     * 5.75; the -0.25 * comp term keeps the channels apart even where k % 37 is 0.
     */
    static float sample(int comp, int k) {
        return (k % 37) * (comp + 1) - 0.25f * comp;
    }

    /** traces HHZ and HHN of XX.ABC, N samples at 100 Hz */
    static File data() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int comp = 0; comp < 2; comp++) {
            // One header per component: HHZ for comp 0 and HHN for comp 1, with samples 0.01 s
            // apart.
            text.append("SG2K_ASCII network=XX sta=ABC chan=HH" + "ZN".charAt(comp) + " sampleInt=0.01\n");
            for (int k = 0; k < N; k++) {
                text.append(k * 0.01 + " " + sample(comp, k) + "\n");
            }
            text.append("END_SG2K_ASCII\n");
        }
        // The temporary file is removed when the JVM exits.
        File file = File.createTempFile("live", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.toString().getBytes());
        return file;
    }

    SeisGram2KFrame frame;

    /**
     * Builds the program on the event-dispatch thread with the given parameters; the later checks
     * read the frame stored here.
     */
    void start(String... args) throws Exception {
        SwingUtilities.invokeAndWait(() -> frame = new SeisGram2K(args).seisFrame);
    }

    /**
     * Waits for the gathers to hold numSamples samples of the served traces (the file's N samples
     * again and again), checks them, stops.
     */
    void checkGathers(int numGathers, int numTraces, int numSamples) throws Exception {
        // The 20 s deadline stops the loop from hanging; if it passes, the assertions below fail
        // on whatever state was reached.
        long end = System.currentTimeMillis() + 20000;
        // A one-element array lets the lambda run on the event-dispatch thread set a flag that
        // this polling thread reads.
        boolean[] full = {false};
        while (!full[0] && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> {
                full[0] = frame.getGatherListSize() == numGathers;
                for (int i = 0; i < frame.getGatherListSize(); i++) {
                    Seismogram[] seis = frame.getGatherListElementAt(i).getSeismograms();
                    // Only the last trace's length is tested. The && makes the index run only when
                    // the gather already holds numTraces traces, so a gather that is still short
                    // cannot go out of range.
                    full[0] &= seis.length == numTraces && seis[numTraces - 1].timeSeries.sampleLength() >= numSamples;
                }
            });
        }
        SwingUtilities.invokeAndWait(() -> {
            try {
                assertEquals(numGathers, frame.getGatherListSize());
                for (int i = 0; i < numGathers; i++) {
                    GatherPanel gather = frame.getGatherListElementAt(i);
                    // Each monitored gather must carry a MonitorStatusPanel as its auxiliary
                    // panel.
                    assertTrue(gather.getAuxilliaryPanel() instanceof MonitorStatusPanel);
                    for (int comp = 0; comp < numTraces; comp++) {
                        Seismogram seis = gather.getSeismogram(comp);
                        assertEquals("HH" + "ZN".charAt(comp), seis.channel.chanName);
                        assertEquals(0.01, seis.timeSeries.sampleInt, 1e-9);
                        float[] expected = new float[numSamples];
                        for (int k = 0; k < numSamples; k++) {
                            // The servers repeat the file, so gather sample k equals file sample k
                            // mod N; with N + 250 samples, index 300 expects sample(comp, 0).
                            expected[k] = sample(comp, k % N);
                        }
                        // copyOf cuts each trace to numSamples, because the monitors may append
                        // more data between the wait and this check.
                        assertArrayEquals(expected, Arrays.copyOf(seis.timeSeries.getSampleAsFloat(), numSamples), 0f);
                    }
                }
            } finally {
                // The loop ends only as closeMonitorManager removes each manager from the list;
                // closing them before dispose stops the monitors reading into a disposed frame.
                while (frame.monitorManagers.size() > 0) {
                    frame.closeMonitorManager((MonitorManager) frame.monitorManagers.elementAt(0));
                }
                frame.dispose();
            }
        });
    }

    @Test
    public void waveserverAndSeedLinkMonitorsFillGathers() throws Exception {
        File data = data();
        // Port 0 lets each server take a free port, which is read back with getPort().
        try (WaveServer waveServer = new WaveServer(data.getPath(), 0);
                SeedLinkServer seedLinkServer = new SeedLinkServer(data.getPath(), 0)) {
            waveServer.start();
            seedLinkServer.start();
            // TRACEBUF replies to GETSCNRAW; miniSEED records from a SeedLink TIME request
            start("waveserver=127.0.0.1:" + waveServer.getPort() + "#XX_ABC:HH?#600",
                    "seedlink=127.0.0.1#" + seedLinkServer.getPort());
            // Two gathers, one per monitor, each with HHZ and HHN holding at least N samples.
            checkGathers(2, 2, N);
        }
    }

    @Test
    public void asciiMonitorsFillGathersWithoutLossAtTheJoins() throws Exception {
        try (WaveServer waveServer = new WaveServer(data().getPath(), 0)) {
            waveServer.start();
            // text replies to GETSCN and GETSCNL, the tank growing by 1 s messages while followed
            start("waveserver=127.0.0.1:" + waveServer.getPort() + "#XX_ABC:HHZ#600",
                    "waveserver.scnl=127.0.0.1:" + waveServer.getPort() + "#XX_ABC_--:HHZ#600", "waveserver.asciidata=true");
            // N + 250 samples is more than one copy of the file, so the check crosses the point
            // where the served data wraps and fails on any lost or repeated sample.
            checkGathers(2, 1, N + 250);
        }
    }

    @Test
    public void refusedConnectionGivesErrorAndNoGather() throws Exception {
        // Opening and closing a ServerSocket yields a local port with no listener, so both
        // monitors get a refused connection.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        start("waveserver=127.0.0.1:" + closed.getLocalPort() + "#*#600", "seedlink=127.0.0.1#" + closed.getLocalPort());
        SwingUtilities.invokeAndWait(() -> {
            String message = frame.messageField.getText();
            // The message shown must start with the error prefix and the seedlink parameter, and
            // mention the refusal.
            assertTrue(message, message.startsWith(SeisGramText.ERROR + ": seedlink=") && message.contains("refused"));
            // A failed connection must leave no registered monitor manager and no gather.
            assertEquals(0, frame.monitorManagers.size());
            assertEquals(0, frame.getGatherListSize());
            frame.dispose();
        });
    }

    /**
     * Builds an HHZ trace starting at sec, with samples 0.5 s apart and no frame, for appending
     * tests that need no window.
     */
    static Seismogram trace(double sec, float... samples) {
        BasicSeismogram seis = new BasicSeismogram();
        seis.channel.chanName = "HHZ";
        seis.sec = sec;
        seis.timeSeries = new TimeSeriesFloat(samples, 0.5, 0.0, "counts", "sec");
        return new Seismogram(null, seis, null);
    }

    @Test
    public void appendPlacesByTimeFillsGapsAndKeepsTheWindow() {
        GatherPanel gather = new GatherPanel(null);
        gather.addSeismogram(trace(10.0, 1, 2, 3), 0);
        // overlapping the last sample, then after a gap of one sample
        gather.appendSeismogram(trace(11.0, 9, 4), 10, false, false);
        // Traced: 1, 2, 3 sit at 10.0, 10.5 and 11.0 s. The second trace starts at 11.0, so 9
        // replaces 3 and 4 lands at 11.5. The third starts at 12.5, which leaves 12.0 empty; it is
        // filled with the last value 4, giving 1, 2, 9, 4, 4, 6.
        gather.appendSeismogram(trace(12.5, 6), 10, false, false);
        assertArrayEquals(new float[] {1, 2, 9, 4, 4, 6}, gather.getSeismogram(0).timeSeries.getSampleAsFloat(), 0f);
        // The amplitude limits follow the appended data: replacing 3 with 9 raises the maximum to
        // 9.
        assertEquals(1.0, gather.ampMin, 0.0);
        assertEquals(9.0, gather.ampMax, 0.0);
        // contiguous samples follow the last one; a 2 s window keeps 5 samples
        gather.appendSeismogram(trace(0.0, 7, 8), 2, false, true);
        assertArrayEquals(new float[] {4, 4, 6, 7, 8}, gather.getSeismogram(0).timeSeries.getSampleAsFloat(), 0f);
        // With the final flag true, the 0.0 start is ignored, so 7 and 8 go at 13.0 and 13.5 s.
        // The 2 s window back from 13.5 reaches 11.5, which keeps 4, 4, 6, 7, 8; that first kept
        // time shows as 1.5, 11.5 less the 10 s first start.
        assertEquals(1.5, gather.getSeismogram(0).getTimeMin(), 1e-9);
    }
}
