/*
 * Writes SG2K ASCII data and properties files to temporary files and starts the program with
 * properties, locale and data parameters. On the event-dispatch thread it checks the menu text,
 * one gather per station, the reference time and the time window the gathers share. It also writes
 * the active gather and reads it back through the data manager, and checks the error messages for
 * unreadable and missing files. The frame is disposed in a finally block, so a failing check does
 * not leave the window open.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The program started through SeisGram2K with parameters, opening and saving SG2K ASCII files. */
public class SeisGram2KTest {

    /**
     * Builds one SG2K ASCII trace: station sta, channel HH plus comp, start 2021 day 100 (April
     * 10) at 12:30 and sec seconds, samples 0.5 s apart. Each sample line holds a time and a
     * value.
     */
    static String trace(String sta, String comp, double sec, String samples) {
        return "SG2K_ASCII sta=" + sta + " chan=HH" + comp + " year=2021 jday=100 hour=12 min=30 sec=" + sec
                + " sampleInt=0.5 ampUnits=nm\n" + samples + "END_SG2K_ASCII\n";
    }

    /**
     * Writes the text to a temporary file that is removed when the JVM exits.
     */
    static File file(String text) throws Exception {
        File file = File.createTempFile("sg2k", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    static void assertTrace(Seismogram seis, String chan, float[] samples) {
        assertEquals(chan, seis.channel.chanName);
        assertArrayEquals(samples, seis.timeSeries.getSampleAsFloat(), 0f);
        assertEquals(0.5, seis.timeSeries.sampleInt, 1e-9);
    }

    SeisGram2KFrame frame;

    @Test
    public void startOpenSaveAndReadBack() throws Exception {
        File data = file(trace("ABC", "Z", 15.0, "0 1\n0.5 -2\n1 3\n") + trace("ABC", "N", 15.0, "0 4\n0.5 5\n1 6\n")
                + trace("DEF", "Z", 16.0, "0 7\n0.5 8\n"));
        // The file asks for locale fr, but the locale=en argument given on start must win.
        File props = file("configuration=school\nlocale=fr\n");
        File saved = File.createTempFile("sg2k", ".txt");
        saved.deleteOnExit();
        File bad = file("this is no seismogram\n");
        SwingUtilities.invokeAndWait(() -> frame = new SeisGram2K(new String[] {"properties=" + props.getPath(), "locale=en",
                "data=" + data.getPath()}).seisFrame);
        SwingUtilities.invokeAndWait(() -> {
            try {
                // the properties file sets the configuration, the argument wins for the locale
                assertEquals("Select File", frame.openFileItem.getText());

                // one gather for each station, with its traces, samples and times
                assertEquals(2, frame.getGatherListSize());
                GatherPanel abc = frame.getGatherListElementAt(0);
                GatherPanel def = frame.getGatherListElementAt(1);
                assertEquals(2, abc.getSeismograms().length);
                assertTrace(abc.getSeismogram(0), "HHZ", new float[] {1, -2, 3});
                assertTrace(abc.getSeismogram(1), "HHN", new float[] {4, 5, 6});
                assertTrace(def.getSeismogram(0), "HHZ", new float[] {7, 8});
                // ABC's reference is its own start, 12:30:15.000 on day 100 of 2021.
                assertEquals("2021-04-10 12:30:15.000", abc.getRefTimeInstant().toString(0, 3, true));
                // both show the time window of all traces: 12:30:15 to 12:30:16.5
                assertEquals(0.0, abc.timeMin, 1e-6);
                assertEquals(1.5, abc.timeMax, 1e-6);
                // DEF starts at 12:30:16, so the shared window beginning at 12:30:15 shows as -1.0
                // on its time axis.
                assertEquals(-1.0, def.timeMin, 1e-6);
                assertEquals(abc, frame.getActiveGather());

                // the active gather saved and read back
                frame.writeSeismograms(frame.getActiveGather().getSeismograms(), saved.getPath());
                frame.getDataManager().readSeismogramURL(saved.getPath());
                assertEquals(3, frame.getGatherListSize());
                GatherPanel back = frame.getGatherListElementAt(2);
                assertTrace(back.getSeismogram(0), "HHZ", new float[] {1, -2, 3});
                assertTrace(back.getSeismogram(1), "HHN", new float[] {4, 5, 6});
                assertEquals(abc.getRefTimeInstant().toString(0, 3, true), back.getRefTimeInstant().toString(0, 3, true));

                // unreadable and missing files give an error message and no gather
                frame.getDataManager().readSeismogramURL(bad.getPath());
                // An unreadable file gives the error prefix, and a missing file gives the opening
                // error; neither adds a gather, so the count stays 3.
                assertTrue(frame.messageField.getText(), frame.messageField.getText().startsWith(SeisGramText.ERROR + ": "));
                frame.getDataManager().readSeismogramURL(bad.getPath() + ".missing");
                assertTrue(frame.messageField.getText().startsWith(SeisGramText.ERROR_OPENING_INPUT_FILE));
                assertEquals(3, frame.getGatherListSize());
            } finally {
                frame.dispose();
            }
        });
    }
}
