/*
 * Stand-in for an Earthworm wave server (not part of the program), written from the wave server
 * protocol: serves the traces of an SG2K ASCII file as live data (see LiveServer) in TRACEBUF
 * messages of about 1 s, the data of complete messages forming the tank. Requests (one line
 * each, times in s since 1970-01-01 UTC):
 *   MENU: reqid [SCNL]                    -> reqid pin s c n [l] start end datatype ...
 *   GETSCNRAW: reqid s c n start end       -> reqid pin s c n F datatype start end bytes, messages
 *   GETSCNLRAW: reqid s c n l start end    -> the same with l, TRACEBUF2 messages
 *   GETSCN: reqid s c n start end fill     -> reqid pin s c n F datatype start samprate samples
 *   GETSCNL: reqid s c n l start end fill  -> the same with l
 * An interval before the tank gives flag FL and the tank start, after it FR and the tank end, in a
 * gap FG; an unknown stream FN. The data type is t4 (big endian float). A blank location is "--".
 * 
 * java servers.WaveServer FILE [PORT]   (default port 16022)
 */
package servers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Locale;

public class WaveServer extends LiveServer {

    public WaveServer(String fileName, int port) throws Exception {
        super(fileName, port);
    }

    public static void main(String[] args) throws Exception {
        new WaveServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 16022).run();
    }

    /** samples of a message of trace i */
    protected int messageLength(int i) {
        return (int) Math.max(1, Math.round(1.0 / sampleInt[i]));
    }

    protected String loc(int i) {
        return location[i].length() == 0 ? "--" : location[i];
    }

    protected static String time(double t) {
        return String.format(Locale.US, "%.4f", t);
    }

    protected void serve(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        OutputStream out = socket.getOutputStream();
        String line;
        while ((line = in.readLine()) != null) {
            String[] tokens = line.trim().split("\\s+");
            if (tokens.length < 2) {
                continue;
            }
            String command = tokens[0].replace(":", "");
            boolean scnl = command.startsWith("GETSCNL") || (command.equals("MENU") && tokens.length > 2 && tokens[2].equals("SCNL"));
            if (command.equals("MENU")) {
                StringBuffer reply = new StringBuffer(tokens[1]);
                for (int i = 0; i < samples.length; i++) {
                    reply.append(" " + i + " " + station[i] + " " + channel[i] + " " + network[i] + (scnl ? " " + loc(i) : "") + " "
                            + time(time0[i]) + " " + time(tankEnd(i)) + " t4 ");
                }
                out.write((reply + "\n").getBytes());
            } else if (command.startsWith("GETSCN")) {
                int nNames = scnl ? 4 : 3;
                int i = 0;
                while (i < samples.length && !(station[i].equals(tokens[2]) && channel[i].equals(tokens[3])
                        && network[i].equals(tokens[4]) && (!scnl || loc(i).equals(tokens[5])))) {
                    i++;
                }
                StringBuffer head = new StringBuffer(tokens[1] + " " + i);
                for (int j = 2; j < 2 + nNames; j++) {
                    head.append(" " + tokens[j]);
                }
                double start = Double.parseDouble(tokens[2 + nNames]);
                double end = Double.parseDouble(tokens[3 + nNames]);
                if (i == samples.length) {
                    out.write((head + " FN\n").getBytes());
                } else if (end < time0[i]) {
                    out.write((head + " FL t4 " + time(time0[i]) + "\n").getBytes());
                } else if (start > tankEnd(i)) {
                    out.write((head + " FR t4 " + time(tankEnd(i)) + "\n").getBytes());
                } else if (command.endsWith("RAW")) {
                    writeMessages(out, head.toString(), i, start, end, scnl);
                } else {
                    // The fill value token is never read, whereas a wave server puts it in place
                    // of missing samples; these traces have no gaps, so it would not change the
                    // reply.
                    long k1 = Math.max(0, (long) Math.ceil((start - time0[i]) / sampleInt[i] - 1.0e-6));
                    long k2 = Math.min(numMessages(i) * messageLength(i), numSamples(i, end));
                    if (k1 >= k2) {
                        out.write((head + " FG t4\n").getBytes());
                        out.flush();
                        continue;
                    }
                    StringBuffer reply = new StringBuffer(head + " F t4 " + time(sampleTime(i, k1)) + " " + (1.0 / sampleInt[i]));
                    for (long k = k1; k < k2; k++) {
                        reply.append(" " + sample(i, k));
                    }
                    out.write((reply + "\n").getBytes());
                }
            }
            out.flush();
        }
    }

    /** number of complete messages of trace i now */
    protected long numMessages(int i) {
        return numSamples(i, now()) / messageLength(i);
    }

    protected double tankEnd(int i) {
        return sampleTime(i, numMessages(i) * messageLength(i) - 1);
    }

    /**
     * Writes the reply header and the messages of trace i that overlap the interval.
     */
    protected void writeMessages(OutputStream out, String head, int i, double start, double end, boolean version2) throws Exception {
        int length = messageLength(i);
        long numMessages = numMessages(i);
        long first = Math.max(0, (long) Math.floor((start - time0[i]) / sampleInt[i] / length) - 1);
        while (first < numMessages && sampleTime(i, (first + 1) * length - 1) < start) {
            first++;
        }
        long last = first;
        while (last < numMessages && sampleTime(i, last * length) <= end) {
            last++;
        }
        if (first >= last) {
            out.write((head + " FG t4\n").getBytes());
            return;
        }
        ByteBuffer data = ByteBuffer.allocate((int) (last - first) * (64 + 4 * length));
        for (long m = first; m < last; m++) {
            data.putInt(i).putInt(length).putDouble(sampleTime(i, m * length)).putDouble(sampleTime(i, (m + 1) * length - 1))
                    .putDouble(1.0 / sampleInt[i]);
            putName(data, station[i], 7);
            putName(data, network[i], 9);
            if (version2) {
                putName(data, channel[i], 4);
                putName(data, loc(i), 3);
                data.put((byte) '2').put((byte) '0');
            } else {
                putName(data, channel[i], 9);
            }
            putName(data, "t4", 3);
            data.put(new byte[4]);
            for (long k = m * length; k < (m + 1) * length; k++) {
                data.putFloat(sample(i, k));
            }
        }
        out.write((head + " F t4 " + time(sampleTime(i, first * length)) + " " + time(sampleTime(i, last * length - 1)) + " "
                + data.capacity() + "\n").getBytes());
        out.write(data.array());
    }

    /** a name in a field of the given length, ended and padded with zero bytes */
    protected static void putName(ByteBuffer data, String name, int length) {
        byte[] field = new byte[length];
        byte[] bytes = name.getBytes();
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, length - 1));
        data.put(field);
    }

}
