/*
 * Reads small text seismograms held in strings in four formats: SG2K ASCII, INERIS, MEL data
 * logger CSV and QCN Live CSV. Each test runs canRead, which returns 1 on acceptance and -1 on
 * refusal, then read and convertToSeismogramFields. assertSeis then compares samples, sample
 * interval, start time, station and component. SG2K ASCII is checked as a round trip: two traces
 * written with ASCIIOutputStream are read back.
 */
package net.galdaza.seis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import net.galdaza.io.ASCIIOutputStream;
import net.galdaza.math.TimeSeriesFloat;

import orfeus.srem.BasicReading;

import org.junit.Test;

import sdsu.io.ASCIIInputStream;

/** The text seismogram readers on small files written here. */
public class SeisDataReadersTest {

    /**
     * Two-channel INERIS text starting at 31/12/2019 23:59:58; the reader built with index 1 takes
     * the second column of the last three rows, 10, 20 and 30.
     */
    static final String INERIS = "31/12/2019 - 23:59:58\n0.3 s\n10.0 Hz\n2\n1.0 2.0 3.0\nABCZ DEFN\n"
            + "1 1\n1 1\n1e-9 1e-9\n5 6\n7 8\n9 10\n0 30\n0 0\n1 2.5\n0 0\n0 0\n"
            + "1 10\n2 20\n3 30\n";
    /**
     * MEL text whose reader with index 2 takes the z column 3, 6, 9; rows 0.1 apart give the
     * interval, and SN12345 gives the station name.
     */
    static final String MEL = ";Title,MEL\n;Version,1,2,3,SN12345\n;Start_time,2020-02-03,04:05:06\n"
            + ";Gain,other\n;Headers,t,x,y,z\n1.5,1,2,3\n1.6,4,5,6\n1.7,7,8,9\n";
    /**
     * QCN text whose reader with index 0 takes the X column 1, 4, 7, at the 0.02 spacing of the
     * time column.
     */
    static final String QCN = "Station Name, QCN01\nSensor, JW\nStart Time, 2020-02-03, 04:05:06, 1580702706.0\n"
            + "Time,X,Y,Z\n0.00,1,2,3\n0.02,4,5,6\n0.04,7,8,9\n";

    /**
     * Builds a fresh stream on each call because reading consumes it, so canRead and read each get
     * their own copy.
     */
    static ASCIIInputStream in(String s) {
        return new ASCIIInputStream(new ByteArrayInputStream(s.getBytes()));
    }

    /**
     * Joins the year, day of year, hour and minute into one string, so a mismatch shows all four
     * at once.
     */
    static void assertSeis(SeisData sd, float[] samples, double sampleInt, int year, int jday, int hour,
            int min, double sec, String sta, String comp) {
        assertArrayEquals(samples, sd.timeSeries.getSampleAsFloat(), 1e-4f);
        assertEquals(sampleInt, sd.timeSeries.sampleInt, 1e-6);
        assertEquals(year + " " + jday + " " + hour + " " + min, sd.iyear + " " + sd.ijday + " " + sd.ihour + " " + sd.imin);
        assertEquals(sec, sd.sec, 1e-3);
        assertEquals(sta + " " + comp, sd.channel.staName + " " + sd.channel.compName);
    }

    @Test
    public void twoTracesWrittenAndReadBackAsSG2KASCII() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ASCIIOutputStream out = new ASCIIOutputStream(bytes);
        for (int i = 0; i < 2; i++) {
            BasicChannel channel = new BasicChannel();
            channel.staName = "STA" + i;
            channel.compName = i == 0 ? "Z" : "N";
            // The read-back values show which arguments land where: 12.5 as seconds, 2.0 as gain,
            // 10.0 as gcarc, 1111.0 as distance and 30.0 as azimuth.
            new SeisDataASCII(new TimeSeriesFloat(new float[] {i, 2.5f, -3e-5f}, 0.01 * (i + 1), 0.0, "nm", "sec"),
                    channel, "my event", new BasicHypocenter(), 0.0, 12.5, 2.0, 10.0, 2021, 45, 6, 7, 1111.0, 30.0)
                    .write(out);
        }
        // Both traces come from this one stream, so the second read continues where the first
        // stopped.
        ASCIIInputStream in = in(bytes.toString());
        assertEquals(1, SeisDataASCII.canRead(in(bytes.toString())));
        for (int i = 0; i < 2; i++) {
            SeisDataASCII sd = new SeisDataASCII();
            sd.read(in);
            sd.convertToSeismogramFields();
            assertSeis(sd, new float[] {i, 2.5f, -3e-5f}, 0.01 * (i + 1), 2021, 45, 6, 7, 12.5, "STA" + i, i == 0 ? "Z" : "N");
            // The space in the event name comes back as an underscore.
            assertEquals("my_event 2.0 10.0 1111.0 30.0", sd.evtName + " " + sd.gain + " " + sd.gcarc + " " + sd.dist + " " + sd.az);
        }
    }

    @Test
    public void headerValueHoldingENDKeepsTheSamples() throws Exception {
        SeisDataASCII sd = new SeisDataASCII();
        // The station name contains END, yet both sample lines before the closing marker are still
        // read.
        sd.read(in("SG2K_ASCII sta=KENDAL sampleInt=0.5\n0 1.5\n0.5 2.5\nEND_SG2K_ASCII\n"));
        assertEquals("KENDAL", sd.channel.staName);
        assertArrayEquals(new float[] {1.5f, 2.5f}, sd.timeSeries.getSampleAsFloat(), 0f);
    }

    @Test
    public void inerisSecondChannelAndItsPicks() throws Exception {
        assertEquals(1, SeisDataINERIS.canRead(in(INERIS)));
        SeisDataINERIS sd = new SeisDataINERIS(1);
        sd.read(in(INERIS));
        sd.convertToSeismogramFields();
        // Day 365 is 31 December in 2019, which is not a leap year.
        assertSeis(sd, new float[] {10, 20, 30}, 0.1, 2019, 365, 23, 59, 58.0, "DEF_10.0_1", "N");
        assertEquals(30.0, sd.channel.azimuth, 0.0);
        // A single P reading is expected; 2.5 seconds after the 23:59:58 start rolls the time over
        // to 2020-01-01 00:00 at 0.5 seconds.
        ArrayList<BasicReading> readings = sd.convertToBasicReadings();
        assertEquals(1, readings.size());
        BasicReading p = readings.get(0);
        assertEquals("P 2020 1 1 0 0 DEF_10.0_1", p.name + " " + p.iyear + " " + p.imonth + " " + p.idate + " "
                + p.ihour + " " + p.imin + " " + p.staName);
        assertEquals(0.5, p.sec, 1e-6);
    }

    @Test
    public void melAndQcnLiveCsvComponents() throws Exception {
        assertEquals(1, SeisDataMELDataLoggerCsv.canRead(in(MEL)));
        SeisDataMELDataLoggerCsv mel = new SeisDataMELDataLoggerCsv(2);
        mel.read(in(MEL));
        mel.convertToSeismogramFields();
        // Day 34 is 3 February (31 + 3); the seconds 7.5 are the 06 of the start time plus the 1.5
        // of the first row.
        assertSeis(mel, new float[] {3, 6, 9}, 0.1, 2020, 34, 4, 5, 7.5, "12345", "Z");

        assertEquals(1, SeisDataQCNLiveCsv.canRead(in(QCN)));
        SeisDataQCNLiveCsv qcn = new SeisDataQCNLiveCsv(0);
        qcn.read(in(QCN));
        qcn.convertToSeismogramFields();
        // The X component is expected with azimuth 90, and the seconds come straight from the
        // start time since its first row is at 0.00.
        assertSeis(qcn, new float[] {1, 4, 7}, 0.02, 2020, 34, 4, 5, 6.0, "QCN01", "X");
        assertEquals(90.0, qcn.channel.azimuth, 0.0);
    }

    @Test
    public void canReadRefusesOtherFormats() {
        // Each reader is handed another format's text and must refuse it.
        assertEquals(-1, SeisDataASCII.canRead(in(QCN)));
        assertEquals(-1, SeisDataINERIS.canRead(in(MEL)));
        assertEquals(-1, SeisDataMELDataLoggerCsv.canRead(in(INERIS)));
        assertEquals(-1, SeisDataQCNLiveCsv.canRead(in(MEL)));
    }
}
