/*
 * Each test starts the program with its own parameters and builds one-trace gathers with a known
 * start, epicentral distance, origin time and depth. It then drives tools through applyCommand,
 * synthetic mouse events or the pick-phase popup, and reads the results back as feature times
 * through getOffsetToFeature. Picks are written and read again in NonLinLoc format. Travel times
 * are checked against TauP values computed in the test itself. The sendpicks command posts to a
 * local JDK HttpServer, and the received body is examined after the frame has been disposed.
 */
package net.galdaza.seisgram2k;

import static net.galdaza.timedom.TimeDomainProcessTest.burst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import edu.sc.seis.TauP.TauP_Time;

import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.seis.BasicSeismogram;
import net.galdaza.util.TimeInstant;

/** The picking, travel time and event tools joined to the main window, and pick files. */
public class PickingToolsTest {

    SeisGram2KFrame frame;

    /** a one-trace gather of station sta, samples 0.01 s apart from 2020-04-09 10:00:00 */
    GatherPanel gather(String sta, float[] samples) {
        // The start is day 100 of 2020 (a leap year, so April 9) at 10:00:00, with samples 0.01 s
        // apart.
        BasicSeismogram seis = new BasicSeismogram();
        seis.timeSeries = new TimeSeriesFloat(samples, 0.01, 0.0, "nm", "sec");
        seis.channel.staName = sta;
        seis.channel.chanName = "HHZ";
        seis.iyear = 2020;
        seis.ijday = 100;
        seis.ihour = 10;
        // Epicentral distance of 30 degrees, with the origin at 09:55:00, 300 s before the trace
        // start, and a depth of 100. The travel-time test feeds the same distance and depth to
        // TauP.
        seis.gcarc = 30.0;
        seis.hypocenter.otime = new TimeInstant(2020, 100, 9, 55, 0.0);
        seis.hypocenter.position.depth = 100.0;
        GatherPanel gather = frame.createEmptyGatherPanel();
        gather.addSeismogram(new Seismogram(frame, seis, null), 0);
        frame.addGather(gather, true, true, false);
        return gather;
    }

    /**
     * The test receives a null argument it ignores; the frame is disposed even when an assertion
     * throws.
     */
    void run(Consumer<String> test, String... args) throws Exception {
        SwingUtilities.invokeAndWait(() -> frame = new SeisGram2K(args).seisFrame);
        SwingUtilities.invokeAndWait(() -> {
            try {
                test.accept(null);
            } finally {
                frame.dispose();
            }
        });
    }

    void assertPick(GatherPanel gather, String name, double time) {
        // Reads the time of the named feature on trace 0. The 0.03 s tolerance is three samples at
        // 0.01 s.
        assertEquals(name, time, gather.getOffsetToFeature(0, name), 0.03);
    }

    @Test
    public void automaticPickersPickTheMadeSignals() throws Exception {
        run(x -> {
            GatherPanel bk = gather("BK", burst());
            // applyCommand returns true when a handler accepts the command; the picker must find
            // the burst onset at 10 s.
            assertTrue(frame.applyCommand("bkp ltw 2 thres1 10 thres2 20 tupevt 0.2 tdnmax 0.1"));
            assertPick(bk, "P0", 10.0);
            GatherPanel tp = gather("TP", burst());
            assertTrue(frame.applyCommand("filp meanw 2 thres1 10 thres2 10 ltw 0.05 tupevt 0.2"));
            assertPick(tp, "P0", 10.0);

            // a peak of 1 at 4 s and a trough of -0.5 at 4.2 s
            float[] peaks = new float[1000];
            for (int i = 0; i < peaks.length; i++) {
                // A Gaussian of width 5 samples centred on sample 400 (4 s), minus half a Gaussian
                // centred on sample 420 (4.2 s).
                peaks[i] = (float) (Math.exp(-Math.pow((i - 400) / 5., 2)) - 0.5 * Math.exp(-Math.pow((i - 420) / 5., 2)));
            }
            GatherPanel peakGather = gather("PK", peaks);
            assertTrue(frame.applyCommand("pkext np 5 ma 0.25 ndev 1.0"));
            assertTrue(frame.applyCommand("markz"));
            assertTrue(frame.applyCommand("markp wi 0.5"));
            // Peak extraction and amplitude marking must each place their features on the made
            // peak or trough.
            assertPick(peakGather, "Peak0", 4.0);
            assertPick(peakGather, "0-P_max", 4.0);
            assertPick(peakGather, "P-P_max", 4.0);
            assertPick(peakGather, "P-P_min", 4.2);

            float[] box = new float[1000];
            // Samples 100 to 299 are -1, so the box spans 1.00 to 2.99 s; with thres 0.5 the T0.5
            // feature is expected at 1.99 s.
            for (int i = 100; i < 300; i++) {
                box[i] = -1f;
            }
            GatherPanel boxGather = gather("CD", box);
            assertTrue(frame.applyCommand("cdur thres 0.5"));
            assertPick(boxGather, "T0.5", 1.99);
        });
    }

    @Test
    public void manualPickFromThePhasePopupAndPickFiles() throws Exception {
        File file = File.createTempFile("picks", ".txt");
        file.deleteOnExit();
        run(x -> {
            GatherPanel gather = gather("STA", burst());
            // Takes the first PickToolManager among the frame's tools; get() throws if there is
            // none.
            PickToolManager pickTool = (PickToolManager) frame.toolManagers.stream().filter(t -> t instanceof PickToolManager).findFirst().get();
            pickTool.button.doClick();
            // 396 pixels for 19.99 s: pixel 202 is at 9.995 s
            gather.paintImp(new BufferedImage(404, 200, BufferedImage.TYPE_INT_RGB).getGraphics(), new Dimension(404, 200),
                    true, true, true);
            // (202 - 4) / 396 * 19.99 s = 9.995 s. The left press sets the pick time there before
            // the popup is raised.
            gather.seisPanel.dispatchEvent(new MouseEvent(gather.seisPanel, MouseEvent.MOUSE_PRESSED, 0L,
                    MouseEvent.BUTTON1_DOWN_MASK, 202, 100, 1, false, MouseEvent.BUTTON1));
            // the popup trigger comes on the press here, and the release leaves the phase menu up
            frame.gatherDisplayManager.dispatchEvent(new MouseEvent(frame.gatherDisplayManager, MouseEvent.MOUSE_PRESSED,
                    0L, MouseEvent.BUTTON3_DOWN_MASK, 202, 100, 1, true, MouseEvent.BUTTON3));
            frame.gatherDisplayManager.dispatchEvent(new MouseEvent(frame.gatherDisplayManager, MouseEvent.MOUSE_RELEASED,
                    0L, 0, 202, 100, 1, false, MouseEvent.BUTTON3));
            assertTrue(pickTool.pickPhasePopup.isVisible());
            // The label joins the items of the pick.phases parameter before ';' and sets phase P
            // with onset e, first motion c and quality 1.
            assertTrue(pickTool.performPickPhasePopupAction("e P c 1 (Set)"));
            SeisPick pick = gather.getPick(0, "P");
            assertEquals(9.995, pick.dateTimeToTime(gather), 0.03);
            assertEquals("e c 1", pick.onset + " " + pick.firstMot + " " + pick.quality);
            // markz adds a second pick, so the export below holds two picks.
            assertTrue(frame.applyCommand("markz"));

            assertTrue(frame.exportPicks(file.getPath(), "NON_LIN_LOC"));
            // Cloned before clear() so that the picks read back can be compared with the
            // originals.
            PhaseSet picks = (PhaseSet) frame.getPickList().clone();
            frame.getPickList().clear();
            // readPicks returns the number of picks read and fills the pick list again in the same
            // order.
            assertEquals(2, frame.readPicks(file.getPath(), "NON_LIN_LOC"));
            for (int i = 0; i < 2; i++) {
                assertTrue(frame.getPickList().get(i).toStringDisplayFull("A", 3), frame.getPickList().get(i).isSameAs(picks.get(i)));
            }
            // An unknown format name returns -1 and puts an error in the message field.
            assertEquals(-1, frame.readPicks(file.getPath(), "NOT_A_FORMAT"));
            assertTrue(frame.messageField.getText(), frame.messageField.getText().startsWith("ERROR"));

            // the same pick made three times is shown once
            for (int i = 0; i < 3; i++) {
                // Three identical picks at sample 500 must collapse to one S pick.
                gather.addPick(0, 500, 0.0, "S");
            }
            assertEquals(1, Arrays.stream(gather.getPicks()).filter(p -> "S".equals(p.name)).count());
        }, "pick.phases=e,P,c,1,(Set);,S");
    }

    @Test
    public void markTravelTimesAsPicksAndSynthetics() throws Exception {
        // Uses the same model inputs as the gather: phase P, a 100 km source depth and a 30 degree
        // distance. The arrival time is counted from the origin.
        TauP_Time taup = new TauP_Time("iasp91");
        taup.setPhaseNames(new String[] {"P"});
        taup.setSourceDepth(100.0);
        taup.calculate(30.0);
        // origin 5 min before the start of the traces
        double pTime = -300.0 + taup.getArrivals().get(0).getTime();
        run(x -> {
            // 10000 zero samples at 0.01 s give 100 s of trace, which covers the P time after the
            // origin offset.
            GatherPanel gather = gather("TT", new float[10000]);
            assertTrue(frame.applyCommand("markt"));
            assertEquals(pTime, gather.getOffsetToFeature(0, "P"), 0.001);

            assertTrue(frame.applyCommand("tsynth ph P"));
            float[] synthetic = frame.getActiveGather().getSeismogram(0).timeSeries.getSampleAsFloat();
            // The synthetic carries 1.0 at the sample nearest the P time, for example sample
            // round(pTime / 0.01).
            assertEquals(1.0f, synthetic[(int) Math.round(pTime / 0.01)], 0f);
        }, "taup.phases=P");
    }

    @Test
    public void sendPicksPostsThePickReadings() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The server binds to a free loopback port, and its handler copies every request body into
        // received.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(received);
            }
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            run(x -> {
                gather("EV", burst());
                assertTrue(frame.applyCommand("markz"));
                assertTrue(frame.applyCommand("sendpicks"));
            }, "event.url=http://127.0.0.1:" + server.getAddress().getPort() + "/picks", "event.id=42");
        } finally {
            server.stop(0);
        }
        // Read only after the frame and the server are stopped, so the whole posted body is
        // present.
        String xml = received.toString("ISO-8859-1");
        assertTrue(xml, xml.contains("<Event id=\"42\">"));
        // The reading carries station EV, component Z, the 0-P_max pick from markz and the trace's
        // start date and hour, 20200409 1000.
        assertTrue(xml, xml.contains("<Reading status=inserted>EV ? Z ? 0-P_max ? 20200409 1000 "));
    }
}
