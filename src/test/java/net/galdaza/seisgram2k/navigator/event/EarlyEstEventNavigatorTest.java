/*
 * Writes an event list and a waveform directory under a temporary root, then opens a frame whose
 * JCompParent answers getParameter from a Properties object. The outroot, Z-only and station-limit
 * parameters reach the frame only through that object. After the frame is built, everything else
 * runs in one event-thread task: opening the navigator from the File menu, checking the event
 * table rows, and double-clicking the first row to load waveforms. The frame is disposed in a
 * finally block inside that task.
 */
package net.galdaza.seisgram2k.navigator.event;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.JCompParent;

import org.junit.Test;

/** The Early-est navigator opened from the File menu: its event table and the reading of an event's waveforms. */
public class EarlyEstEventNavigatorTest {

    /**
     * One event element with one origin and one mb magnitude; longitude is always 13.4, and depth
     * is given in metres, e.g. 9800, which the table shows as 9.80 km.
     */
    static String event(String publicId, String time, String lat, String depth, String mag) {
        return "<event publicID=\"" + publicId + "\"><origin publicID=\"smi:o\"><time><value>" + time + "</value></time>"
                + "<latitude><value>" + lat + "</value></latitude><longitude><value>13.4</value></longitude><depth><value>" + depth
                + "</value></depth></origin><magnitude publicID=\"smi:m\"><mag><value>" + mag + "</value></mag><type>mb</type></magnitude></event>\n";
    }

    /**
     * Parent directories are created first so nested waveform directories can be written.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * One SG2K_ASCII block of two samples 0.5 s apart; only the station and channel change between
     * calls.
     */
    static String trace(String sta, String chan) {
        return "SG2K_ASCII sta=" + sta + " chan=" + chan + " year=2024 jday=7 hour=8 min=15 sec=0 sampleInt=0.5\n0 1\n0.5 2\nEND_SG2K_ASCII\n";
    }

    SeisGram2KFrame frame;

    @Test
    public void tableAndDoubleClickReadsWaveforms() throws Exception {
        File root = Files.createTempDirectory("earlyest").toFile();
        write(new File(root, "hypolist.xml"), "<?xml version=\"1.0\"?>\n<q:quakeml xmlns:q=\"http://quakeml.org/xmlns/quakeml/1.2\""
                + " xmlns=\"http://quakeml.org/xmlns/bed/1.2\"><eventParameters publicID=\"smi:list\">\n"
                + event("smi:ee/event?eventid=20240105123000", "2024-01-05T12:30:00.000Z", "38.12", "12500", "4.8")
                + event("smi:ee/events/20240107081500", "2024-01-07T08:15:00.000Z", "42.35", "9800", "3.9")
                + "</eventParameters></q:quakeml>\n");
        // Only the later event has waveforms, in a directory named by the id the table shows for
        // it.
        File dir = new File(root, "waveforms/20240107081500");
        // a.txt holds both BHZ and BHN for AAA, so the Z-only setting must drop BHN; c.txt adds a
        // third station for the two-station limit to leave out.
        write(new File(dir, "a.txt"), trace("AAA", "BHZ") + trace("AAA", "BHN"));
        write(new File(dir, "b.txt"), trace("BBB", "BHZ"));
        write(new File(dir, "c.txt"), trace("CCC", "BHZ"));
        Properties parameters = new Properties();
        parameters.setProperty("earlyest.outroot.url", root.getPath());
        parameters.setProperty("earlyest.z_comp_only", "true");
        parameters.setProperty("earlyest.maxnumsta", "2");
        // Setting the locale before the frame is built makes the menu texts match the English
        // constants compared below.
        SeisGramText.setLocale("en");
        // The parent answers parameters from the Properties, reports that it is not an applet, and
        // has no document base.
        SwingUtilities.invokeAndWait(() -> frame = new SeisGram2KFrame(new JCompParent() {
            public String getParameter(String name) {
                return parameters.getProperty(name);
            }

            public boolean isApplet() {
                return false;
            }

            public URL getDocumentBase() {
                return null;
            }
        }));
        SwingUtilities.invokeAndWait(() -> {
            try {
                JMenu fileMenu = frame.getJMenuBar().getMenu(0);
                for (int i = 0; i < fileMenu.getItemCount(); i++) {
                    // JMenu.getItem returns null for separators, hence the null check before
                    // reading the text.
                    if (fileMenu.getItem(i) != null && SeisGramText.OPEN_EARLYEST_DIR.equals(fileMenu.getItem(i).getText())) {
                        fileMenu.getItem(i).doClick();
                        break;
                    }
                }
                EarlyEstEventNavigator navigator = frame.openEarlyEstEventNavigator();
                // latest first: time, latitude, longitude, depth (km), region, magnitude, type, id
                String[] row = {"2024-01-07T08:15:00.000Z", "42.350", "13.400", "9.80", null, "3.90", "mb", "20240107081500"};
                for (int col = 0; col < row.length; col++) {
                    assertEquals(row[col], navigator.eventTable.getValueAt(0, col));
                }
                assertEquals("20240105123000", navigator.eventTable.getValueAt(1, 7));

                // a double click reads the Z traces of at most 2 stations into one gather
                navigator.eventTable.setRowSelectionInterval(0, 0);
                // Calls the navigator's listener directly with a click count of 2 at (5, 5) on the
                // table, acting as a double click on the selected row.
                navigator.mouseClicked(new MouseEvent(navigator.eventTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
                GatherPanel gather = frame.getActiveGather();
                // Two seismograms: the Z traces of AAA and BBB, with CCC left out by the
                // two-station limit.
                assertEquals(2, gather.getSeismograms().length);
                assertEquals("AAA BHZ", gather.getSeismogram(0).channel.staName + " " + gather.getSeismogram(0).channel.chanName);
                assertEquals("BBB BHZ", gather.getSeismogram(1).channel.staName + " " + gather.getSeismogram(1).channel.chanName);
                navigator.dispose();
            } finally {
                frame.dispose();
            }
        });
    }
}
