/*
 * Builds SEED records byte by byte in memory and reads them through SeisDataSEED, either as a
 * plain stream of data records or through a SEEDVolumeParser and its blockette 74. Every record
 * shares station XYZ, location 00, network XX and the time 2021 day 100 12:30, so assertSeis can
 * check the same header values each time. The cases cover records in two encodings with a gap
 * between them, time corrections, station and channel metadata read from a volume, and input that
 * is not SEED.
 */
package net.galdaza.seis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.iris.dmc.seedcodec.Steim2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;

/** SEED data records and a SEED volume, built here, read through SeisDataSEED and SEEDVolumeParser. */
public class SeisDataSEEDTest {

    /** A 512 byte data record of station XYZ, channel BHZ, 20 samples/s, INT32 (3) or Steim2 (11) data. */
    static byte[] dataRecord(int seq, int sec, int tenthMill, int encoding, int[] samples) throws Exception {
        // The first 20 bytes are the sequence number (6), the quality letter, a reserved blank,
        // the station (5), the location (2), the channel (3) and the network (2).
        ByteBuffer b = ByteBuffer.allocate(512);
        b.put(String.format("%06dD XYZ  00BHZXX", seq).getBytes());
        // The start time is year, day of year, hour, minute, second, an unused byte, then
        // ten-thousandths of a second, so 15 s with 2500 gives 15.25 s.
        b.putShort((short) 2021).putShort((short) 100).put((byte) 12).put((byte) 30).put((byte) sec).put((byte) 0)
                .putShort((short) tenthMill);
        // Sample count, then a rate factor of 20 and a multiplier of 1, giving 20 samples/s;
        // assertSeis checks the matching 0.05 s interval.
        b.putShort((short) samples.length).putShort((short) 20).putShort((short) 1);
        // putInt(1) writes bytes 0,0,0,1 at offsets 36 to 39: activity, I/O and quality flags of 0
        // and one blockette. The time correction at offset 40 is 0, data begin at 64, and the
        // first blockette is at 48. The other tests overwrite offsets 36 and 40.
        b.putInt(1).putInt(0).putShort((short) 64).putShort((short) 48);
        // Blockette 1000: type, next blockette 0 (none), encoding, word order 1 (big-endian) and
        // record length exponent 9, that is 2^9 = 512 bytes.
        b.putShort((short) 1000).putShort((short) 0).put((byte) encoding).put((byte) 1).put((byte) 9).put((byte) 0);
        b.position(64);
        if (encoding == 3) {
            for (int s : samples) {
                b.putInt(s);
            }
        } else {
            // At most 7 Steim2 frames of 64 bytes each, 448 bytes, which exactly fills the space
            // from offset 64 to 512.
            b.put(Steim2.encode(samples, 7).getEncodedData());
        }
        return b.array();
    }

    /**
     * Joins the records in order into one stream, the way SeisDataSEED.read consumes them.
     */
    static DataInputStream in(byte[]... records) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] r : records) {
            out.write(r);
        }
        return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /** A blank padded 512 byte control header record. */
    static byte[] controlRecord(String s) {
        // Left-justifies the text and pads it with blanks to 512 chars; the texts used here are
        // all shorter than that.
        return String.format("%-512s", s).getBytes();
    }

    static String blockette(String type, String body) {
        // The length field counts the 3 type chars, its own 4 chars and the body, hence the +7; a
        // 10-char body gives "0017".
        return type + String.format("%04d", body.length() + 7) + body;
    }

    static void assertSeis(SeisDataSEED sd, float[] samples, String chan) {
        // The fields checked below are only read after this conversion.
        sd.convertToSeismogramFields();
        assertArrayEquals(samples, sd.timeSeries.getSampleAsFloat(), 0f);
        assertEquals(0.05, sd.timeSeries.sampleInt, 1e-9);
        assertEquals("2021 100 12 30", sd.iyear + " " + sd.ijday + " " + sd.ihour + " " + sd.imin);
        assertEquals(15.25, sd.sec, 1e-9);
        assertEquals("XX XYZ 00 " + chan, sd.channel.network + " " + sd.channel.staName + " " + sd.channel.locName + " "
                + sd.channel.chanName);
    }

    @Test
    public void dataRecordsWithGap() throws Exception {
        SeisDataSEED sd = new SeisDataSEED();
        // 5 samples from 15.25 s, then a gap of 0.5 s (10 samples) before the next record
        sd.read(in(dataRecord(1, 15, 2500, 3, new int[] {1, -2, 300000, 4, 5}),
                dataRecord(2, 16, 0, 11, new int[] {7, 8, -9, 10, 11})));
        // The first record ends at 15.25 + 5 × 0.05 = 15.5 s and the second starts at 16.0 s, so
        // 0.5 s at 20/s leaves 10 samples missing. 300000 needs more than 16 bits, and the second
        // record uses Steim2 rather than INT32.
        float[] expected = new float[20];
        System.arraycopy(new float[] {1, -2, 300000, 4, 5}, 0, expected, 0, 5);
        // Positions 5 to 14 are expected to repeat 5, the last sample before the gap.
        java.util.Arrays.fill(expected, 5, 15, 5f);
        System.arraycopy(new float[] {7, 8, -9, 10, 11}, 0, expected, 15, 5);
        assertSeis(sd, expected, "BHZ");
    }

    @Test
    public void timeCorrectionUnlessMarkedAppliedAndEmptyFirstRecord() throws Exception {
        // a correction of 0.5 s is added to 14.75 s: activity bit 6 (event in progress) is not bit 1
        byte[] empty = dataRecord(1, 14, 7500, 3, new int[0]);
        // Activity byte 0x40 sets bit 6, and the correction is 5000 ten-thousandths of a second,
        // 0.5 s. This record carries no samples, yet the expected start is 14.75 + 0.5 = 15.25 s,
        // while the samples come only from the second record.
        ByteBuffer.wrap(empty).put(36, (byte) 0x40).putInt(40, 5000);
        SeisDataSEED sd = new SeisDataSEED();
        sd.read(in(empty, dataRecord(2, 14, 7500, 3, new int[] {1, 2, 3})));
        assertSeis(sd, new float[] {1, 2, 3}, "BHZ");

        // bit 1: the correction is applied already
        byte[] applied = dataRecord(1, 15, 2500, 3, new int[] {4, 5});
        // With bit 1 (0x02) set, the 0.5 s is not added, so the stated 15.25 s is kept.
        ByteBuffer.wrap(applied).put(36, (byte) 0x02).putInt(40, 5000);
        sd = new SeisDataSEED();
        sd.read(in(applied));
        assertSeis(sd, new float[] {4, 5}, "BHZ");
    }

    @Test
    public void volumeSeriesWithStationAndChannel() throws Exception {
        // Latitude, longitude and elevation in fixed-width fields, shared by blockettes 50 and 52.
        // The final check expects the 1000.0 elevation as 1.0 and the 5.0 depth as 0.005, which is
        // metres divided by 1000.
        String coords = "+45.000000+007.500000 1000.0";
        File file = File.createTempFile("volume", ".seed");
        file.deleteOnExit();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A volume header record ('V') with blockette 10, whose "09" gives 512-byte records.
        out.write(controlRecord("000001V " + blockette("010", "02.409" + "2021,100,12:30:15.2500~2021,100,12:31~2021,101~ORG~LABEL~")));
        // A station record ('S') holding blockette 50 for station XYZ and blockette 52 for channel
        // BHE with depth 5.0, azimuth 90.0 and dip 0.0. The final check expects that dip to come
        // out as an inclination of 90.0.
        out.write(controlRecord("000002S " + blockette("050", "XYZ  " + coords + "0001000Site~0003210102021,001~~NXX")
                + blockette("052", "00BHE0000000~000000" + coords + "  5.0 90.0  0.000000092.0000E+010.0000E+000000CG~2021,001~~N")));
        // A time span record ('T') whose blockette 74 covers XYZ BHE and names record 4,
        // sub-record 01, as both its start and its end.
        out.write(controlRecord("000003T " + blockette("074", "XYZ  00BHE2021,100,12:30:15.2500~000004012021,100,12:30:16~00000401000XX")));
        byte[] data = dataRecord(4, 15, 2500, 11, new int[] {7, 8, -9, 10, 11});
        // Offset 15 is the channel field, so the data record becomes BHE to match blockettes 52
        // and 74.
        System.arraycopy("BHE".getBytes(), 0, data, 15, 3);
        out.write(data);
        Files.write(file.toPath(), out.toByteArray());

        SEEDVolumeParser parser = new SEEDVolumeParser(null, file.getPath(), false);
        parser.readHeaders(false, false);
        SeisDataSEED sd = new SeisDataSEED();
        // The series is located through the first blockette 74 the parser collected.
        sd.read(parser, parser.getBlockettes(74)[0]);
        assertSeis(sd, new float[] {7, 8, -9, 10, 11}, "BHE");
        assertEquals("45.0 7.5 1.0 0.005 90.0 90.0", sd.channel.staPosition.latitude + " " + sd.channel.staPosition.longitude
                + " " + sd.channel.staPosition.elevation + " " + sd.channel.staPosition.depth + " " + sd.channel.azimuth
                + " " + sd.channel.inclination);
    }

    @Test
    public void otherFormatsRefused() throws Exception {
        try {
            // fail throws an AssertionError, which these catch blocks do not take, so each case
            // passes only if a SeisException is thrown.
            new SEEDVolumeParser(in(dataRecord(1, 15, 2500, 3, new int[] {1})));
            fail("data record taken for a SEED volume");
        } catch (SeisException ex) {
        }
        try {
            new SeisDataSEED().read(in("Station Name, QCN01\n".getBytes()));
            fail("text taken for SEED data records");
        } catch (SeisException ex) {
        }
    }
}
