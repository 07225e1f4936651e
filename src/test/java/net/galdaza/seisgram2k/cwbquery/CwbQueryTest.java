/*
 * Builds a small miniSEED archive under a temporary home directory and points the query at it
 * through a query.prop file. It then checks that CwbQuery writes one file holding only the
 * requested channel and only the records that overlap the requested window. The home directory is
 * switched through the user.home system property and restored afterwards. A second test checks
 * that a negative duration comes back as a SeisGram2KException with the query's error text.
 */
package net.galdaza.seisgram2k.cwbquery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.sc.seis.seisFile.mseed.Blockette1000;
import edu.sc.seis.seisFile.mseed.Btime;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.DataRecord;
import edu.sc.seis.seisFile.mseed.SeedRecord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.galdaza.seisgram2k.SeisGram2KException;

import org.junit.Test;

/** CwbQuery running the query client stand-in over an archive of miniSEED records. */
public class CwbQueryTest {

    /**
     * Time in UTC milliseconds from which every record start time in the archive is derived.
     */
    static final long T0 = Date.UTC(124, 0, 5, 12, 30, 0);

    /** writes 10 records of 100 samples at 20 Hz (5 s each) from T0 */
    static void writeChannel(File file, String channel) throws Exception {
        // Record r starts at T0 + 5000 r ms, since 100 samples at 20 Hz last 5 s; 400 zero bytes
        // give 4 bytes per sample for encoding format 3, and record-length exponent 9 gives the
        // 512-byte records that the query test waits for.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        for (int r = 0; r < 10; r++) {
            DataHeader header = new DataHeader(r + 1, 'D', false);
            header.setNetworkCode("IU");
            header.setStationIdentifier("ANMO");
            header.setChannelIdentifier(channel);
            header.setLocationIdentifier("00");
            header.setStartBtime(new Btime(new Date(T0 + 5000L * r)));
            header.setNumSamples((short) 100);
            header.setSampleRate(20.0);
            DataRecord record = new DataRecord(header);
            Blockette1000 b1000 = new Blockette1000();
            b1000.setEncodingFormat((byte) 3);
            b1000.setWordOrder((byte) 1);
            b1000.setDataRecordLength((byte) 9);
            record.addBlockette(b1000);
            record.setData(new byte[400]);
            record.write(out);
        }
        out.close();
    }

    static Calendar time(long millis) {
        // A GMT calendar keeps the query time equal to the UTC milliseconds, whatever the local
        // time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(millis);
        return cal;
    }

    @Test
    public void queryReturnsChannelAndTimeSpan() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        File archive = new File(home, "archive/IU/ANMO");
        archive.mkdirs();
        writeChannel(new File(archive, "IU.ANMO.00.BHN.mseed"), "BHN");
        writeChannel(new File(archive, "IU.ANMO.00.BHZ.mseed"), "BHZ");
        // archive.getParentFile().getParent() is home/archive, two levels above IU/ANMO, and
        // query.prop names it as cwbip.
        Files.write(new File(home, "query.prop").toPath(), ("cwbip=" + archive.getParentFile().getParent()).getBytes());
        String userHome = System.getProperty("user.home");
        // Redirecting user.home makes the query read this query.prop; the finally block restores
        // it even if the query throws.
        System.setProperty("user.home", home.getPath());
        Path dir;
        File file;
        try {
            // The window runs from T0 + 12 s for 10 s, to T0 + 22 s; the records starting at 10,
            // 15 and 20 s overlap it, so three records are expected.
            dir = new CwbQuery("IUANMO BHZ00", time(T0 + 12000), 10.0).runCwbQueryInThisProcess("ms");
            // the query runs on its own thread: wait for its 3 records
            file = new File(dir.toFile(), "IUANMO_BHZ00.20240105.123012.ms");
            // Polls up to 100 times at 100 ms until the file holds three 512-byte records.
            for (int i = 0; i < 100 && file.length() < 3 * 512; i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setProperty("user.home", userHome);
        }
        // A single file in the output directory shows the BHN channel was not written.
        assertArrayEquals(new String[] {file.getName()}, dir.toFile().list());
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        // the records overlapping 12:30:12 to 12:30:22
        for (int sec = 10; sec <= 20; sec += 5) {
            DataRecord record = (DataRecord) SeedRecord.read(in);
            assertEquals("BHZ", record.getHeader().getChannelIdentifier());
            assertEquals(T0 + 1000 * sec, record.getStartBtime().convertToCalendar().getTimeInMillis());
        }
        // End of stream right after the third record: the record starting at T0 + 25 s lies
        // outside the window.
        assertEquals(-1, in.read());
        in.close();
    }

    @Test
    public void badTimeGivesErrorMessage() throws Exception {
        try {
            // The separate-process path must throw rather than return, so reaching fail() means
            // the bad duration was accepted.
            new CwbQuery("IUANMO BHZ00", time(T0), -10.0).runCwbQueryInSeparateProcess("ms");
            fail();
        } catch (SeisGram2KException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("ERROR: CWBQuery: bad duration (-d): -10"));
        }
    }
}
