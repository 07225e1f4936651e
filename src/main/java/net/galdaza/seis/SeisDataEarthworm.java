package net.galdaza.seis;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.util.StringExt;
import net.galdaza.util.TimeInstant;

/**
 * SeisDataEarthworm
 * 
 * Reads one channel from a data reply of an Earthworm wave server: its header line
 * "reqid pin site channel network [location] F datatype ..." followed, for the formats
 * EW_TRACEBUF (SCN) and EW_TRACEBUF2 (SCNL), by TRACEBUF messages, each a 64 byte header (pin,
 * number of samples, start time, end time, sample rate, names, data type) and its samples; for
 * EW_ASCII (SCN) and EW_ASCII_SCNL (SCNL) the line goes on with the start time, the sample rate
 * and the samples as text. Gaps between messages are filled with the last sample value.
 */
public class SeisDataEarthworm extends SeisData {

    protected float[] sample = new float[0];
    protected double sampleRate = 1.0;

    /** time of the first sample (s since 1970-01-01 UTC) */
    protected double startTime = 0.0;

    public void read(InputStream inStream, String formatName) throws Exception {
        byte[] bytes = inStream.readAllBytes();
        int lineEnd = 0;
        while (lineEnd < bytes.length && bytes[lineEnd] != '\n') {
            lineEnd++;
        }
        String line = new String(bytes, 0, lineEnd).trim();
        String[] tokens = StringExt.parse(line, " ");
        // EW_TRACEBUF2 ends in "2" and EW_ASCII_SCNL ends in "SCNL", and both carry a location
        // code. EW_TRACEBUF and EW_ASCII do not.
        boolean scnl = formatName.endsWith("2") || formatName.endsWith("SCNL");
        // index of the data type, after the flag
        int pos = scnl ? 7 : 6;
        // For SCN the flag is token 5 and the data type token 6. For SCNL each shifts by one. Any
        // flag other than "F" is treated as a reply without data.
        if (tokens.length < pos + 1 || !tokens[pos - 1].equals("F")) {
            throw new SeisException("ERROR: no data in wave server reply: " + line);
        }
        channel.staName = tokens[2];
        channel.chanName = tokens[3];
        channel.compName = channel.chanName;
        channel.network = tokens[4];
        if (scnl) {
            channel.locName = tokens[5];
        }

        // For the text formats the data type is followed by the start time, the sample rate and
        // then one token per sample.
        if (formatName.startsWith("EW_ASCII")) {
            startTime = Double.parseDouble(tokens[pos + 1]);
            sampleRate = Double.parseDouble(tokens[pos + 2]);
            sample = new float[tokens.length - pos - 3];
            for (int i = 0; i < sample.length; i++) {
                sample[i] = Float.parseFloat(tokens[pos + 3 + i]);
            }
        } else {
            // The binary messages start after the first '\n'. slice() makes that byte index 0, so
            // the offsets in readTraceBuf count from the first message.
            readTraceBuf(ByteBuffer.wrap(bytes, lineEnd + 1, Math.max(0, bytes.length - lineEnd - 1)).slice());
        }
        // startTime is in seconds and TimeInstant takes milliseconds; for example, 1.5 s becomes
        // 1500.0.
        TimeInstant time = new TimeInstant(startTime * 1000.0);
        iyear = time.getYear();
        ijday = time.getDoY();
        ihour = time.getHours();
        imin = time.getMinutes();
        sec = time.getSeconds();
    }

    /**
     * Reads the samples of the TRACEBUF messages, placed by their start time after that of the
     * first message.
     */
    protected void readTraceBuf(ByteBuffer data) throws SeisException {
        float[] all = new float[0];
        int numFilled = 0;
        // Trailing bytes too short for a 64 byte header are ignored.
        for (int offset = 0; offset + 64 <= data.limit();) {
            // data types: s or t big endian, i or f little endian; s, i integer, t, f float;
            // then the number of bytes of a sample
            char type = (char) data.get(offset + 57);
            // The size byte is an ASCII digit, so '4' gives 4 bytes per sample.
            int size = data.get(offset + 58) - '0';
            // The byte order is set from each message's type before its header numbers are read,
            // since they use the same order as its samples.
            data.order(type == 's' || type == 't' ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            int nsamp = data.getInt(offset + 4);
            double start = data.getDouble(offset + 8);
            // Only the first message sets startTime and sampleRate; the rates of later messages
            // are not read.
            if (offset == 0) {
                startTime = start;
                sampleRate = data.getDouble(offset + 24);
            }
            // The sample position comes from the offset to the first message's start. For example,
            // a start 2.0 s later at 100 Hz gives index 200.
            int index = (int) Math.round((start - startTime) * sampleRate);
            // Messages starting before the first one are rejected, along with unknown types and
            // sizes other than 2, 4 or 8.
            if (index < 0 || "sitf".indexOf(type) < 0 || (size != 2 && size != 4 && size != 8)) {
                throw new SeisException("ERROR: bad TRACEBUF message: data type " + type + size + ", start time " + start);
            }
            // The array grows to exactly the end of this message, copying only the filled part.
            if (index + nsamp > all.length) {
                float[] longer = new float[index + nsamp];
                System.arraycopy(all, 0, longer, 0, numFilled);
                all = longer;
            }
            // Only a gap before this message is filled. A message overlapping earlier data
            // overwrites it.
            for (int i = numFilled; i < index; i++) {
                all[i] = numFilled > 0 ? all[numFilled - 1] : 0.0f;
            }
            int p = offset + 64;
            for (int i = 0; i < nsamp; i++, p += size) {
                boolean integer = type == 's' || type == 'i';
                all[index + i] = size == 2 ? data.getShort(p) : size == 8 ? (integer ? data.getLong(p) : (float) data.getDouble(p))
                        : (integer ? data.getInt(p) : data.getFloat(p));
            }
            // The maximum keeps an overlapping message from shrinking the filled count.
            numFilled = Math.max(numFilled, index + nsamp);
            // The next message starts right after this one's samples, 64 + nsamp * size bytes on.
            offset = p;
        }
        sample = all;
    }

    public void convertToSeismogramFields() {
        // The interval is the reciprocal of the rate; for example, 100 Hz gives 0.01 s. The
        // samples stay raw counts.
        timeSeries = new TimeSeriesFloat(sample, 1.0 / sampleRate, 0.0, "counts", "sec");
        timeMin = 0.0;
    }

    /** Wave server replies are not written. */
    public void convertFromSeismogramFields(BasicSeismogram seismogram) {
    }

}
