/*
 * Stand-in for a SeedLink server (not part of the program), written from the SeedLink protocol
 * (version 3): serves the traces of an SG2K ASCII file as live data (see LiveServer) in packets
 * of 520 bytes, "SL" and a 6 digit hexadecimal sequence number followed by a 512 byte miniSEED
 * record (blockette 1000, FLOAT32 big endian, 112 samples), sent when its last sample is due.
 * Commands (lines): HELLO (two lines: server and organisation); STATION sta [net] (multi-station
 * mode), SELECT [LL]CCC[.T] with wildcards ?, DATA [seq] (new records, or after seq), TIME
 * year,month,day,hour,minute,second (records from then on; an end time is not used): answered
 * OK or ERROR, except that DATA and TIME start the transfer in uni-station mode (no STATION), END
 * in multi-station mode; INFO level (answered with the ID document in "SLINFO" packets, the
 * record start time being the server's time, at any level); BYE.
 * 
 * java servers.SeedLinkServer FILE [PORT]   (default port 18000)
 */
package servers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Vector;

import net.galdaza.util.TimeInstant;

public class SeedLinkServer extends LiveServer {

    /** samples of a record: (512 - 64) / 4 */
    public static final int RECORD_SAMPLES = 112;

    protected String started = new TimeInstant(System.currentTimeMillis()).toString(0, 4, true);

    public SeedLinkServer(String fileName, int port) throws Exception {
        super(fileName, port);
    }

    public static void main(String[] args) throws Exception {
        new SeedLinkServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 18000).run();
    }

    protected void serve(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        OutputStream out = socket.getOutputStream();
        // next record of each trace, -1 if not selected
        long[] next = new long[samples.length];
        java.util.Arrays.fill(next, -1L);
        Vector current = new Vector();
        for (int i = 0; i < samples.length; i++) {
            current.addElement(Integer.valueOf(i));
        }
        Vector selectors = new Vector();
        boolean multiStation = false;
        boolean streaming = false;
        while (true) {
            if (streaming && !in.ready()) {
                for (int i = 0; i < samples.length; i++) {
                    for (; next[i] >= 0 && numSamples(i, now()) >= (next[i] + 1) * RECORD_SAMPLES; next[i]++) {
                        out.write(dataPacket(i, next[i]));
                    }
                }
                out.flush();
                Thread.sleep(100);
                continue;
            }
            String line = in.readLine();
            if (line == null) {
                return;
            }
            String[] tokens = line.trim().split("\\s+");
            String command = tokens[0].toUpperCase();
            String reply = "OK";
            if (command.equals("HELLO")) {
                reply = "SeedLink v3.1 (SeisGram2K stand-in server) :: SLPROTO:3.1\r\nstand-in server for " + samples.length + " traces";
            } else if (command.equals("STATION") && tokens.length > 1) {
                multiStation = true;
                current.clear();
                selectors.clear();
                for (int i = 0; i < samples.length; i++) {
                    if (station[i].equals(tokens[1]) && (tokens.length < 3 || network[i].equals(tokens[2]))) {
                        current.addElement(Integer.valueOf(i));
                    }
                }
                reply = current.size() > 0 ? "OK" : "ERROR";
            } else if (command.equals("SELECT")) {
                if (tokens.length > 1) {
                    selectors.addElement(tokens[1]);
                }
            } else if ((command.equals("DATA") || command.equals("TIME")) && current.size() > 0) {
                for (int j = 0; j < current.size(); j++) {
                    int i = ((Integer) current.elementAt(j)).intValue();
                    if (selected(i, selectors)) {
                        next[i] = firstRecord(i, command, tokens);
                    }
                }
                streaming = !multiStation;
                if (streaming) {
                    continue;
                }
            } else if (command.equals("END")) {
                streaming = true;
                continue;
            } else if (command.equals("INFO")) {
                out.write(infoPacket());
                out.flush();
                continue;
            } else if (command.equals("BYE")) {
                return;
            } else {
                reply = "ERROR";
            }
            out.write((reply + "\r\n").getBytes());
            out.flush();
        }
    }

    /** Does trace i match one of the selectors [LL]CCC[.T] (all if none)? */
    protected boolean selected(int i, Vector selectors) {
        String name = (location[i] + "  ").substring(0, 2) + channel[i];
        for (int j = 0; j < selectors.size(); j++) {
            // The record type after the dot is dropped, so every type matches, whereas a SeedLink
            // server uses it to choose which kinds of records to send.
            String selector = ((String) selectors.elementAt(j)).split("\\.")[0];
            if (selector.length() <= 3) {
                selector = "??" + selector;
            }
            if (name.replace(' ', '-').matches(selector.replace(' ', '-').replace("?", "."))) {
                return true;
            }
        }
        return selectors.size() == 0;
    }

    /** the first record of trace i to send after a DATA or TIME command */
    protected long firstRecord(int i, String command, String[] tokens) {
        if (command.equals("TIME") && tokens.length > 1) {
            String[] f = tokens[1].split(",");
            double begin = new TimeInstant(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                    Integer.parseInt(f[4]), Double.parseDouble(f[5])).getMillisecondTime() / 1000.0;
            // the first record ending at or after the begin time
            return Math.max(0, (long) Math.ceil(((begin - time0[i]) / sampleInt[i] + 1) / RECORD_SAMPLES - 1));
        } else if (command.equals("DATA") && tokens.length > 1) {
            return Long.parseLong(tokens[1], 16) + 1;
        }
        return numSamples(i, now()) / RECORD_SAMPLES;
    }

    protected byte[] dataPacket(int i, long record) {
        int factor = sampleInt[i] <= 1.0 ? (int) Math.round(1.0 / sampleInt[i]) : -(int) Math.round(sampleInt[i]);
        ByteBuffer data = ByteBuffer.allocate(4 * RECORD_SAMPLES);
        for (long k = record * RECORD_SAMPLES; k < (record + 1) * RECORD_SAMPLES; k++) {
            data.putFloat(sample(i, k));
        }
        String head = String.format("SL%06X", record & 0xFFFFFF);
        return packet(head, String.format("%06d", record % 1000000), i, sampleTime(i, record * RECORD_SAMPLES), RECORD_SAMPLES,
                factor, 4, data.array());
    }

    protected byte[] infoPacket() {
        String xml = "<?xml version=\"1.0\"?>\n<seedlink software=\"SeisGram2K stand-in SeedLink server\" organization=\"stand-in\" started=\""
                + started + "\"/>\n";
        // The reply is always a single last packet ("SLINFO  ") with its text cut at 448 bytes,
        // whereas a SeedLink server spreads a longer reply over packets headed "SLINFO *".
        return packet("SLINFO  ", "000000", -1, now(), xml.length(), 0, 0, xml.getBytes());
    }

    /**
     * A packet: header and miniSEED record of trace i (-1 for an INFO record) with the data from
     * byte 64.
     */
    protected byte[] packet(String head, String sequence, int i, double start, int numSamples, int rateFactor, int encoding,
            byte[] data) {
        ByteBuffer packet = ByteBuffer.allocate(520);
        packet.put(head.getBytes());
        packet.put((sequence + "D ").getBytes());
        packet.put(field(i < 0 ? "INFO" : station[i], 5)).put(field(i < 0 ? "" : location[i], 2));
        packet.put(field(i < 0 ? "INF" : channel[i], 3)).put(field(i < 0 ? "SL" : network[i], 2));
        long tenthMillis = Math.round(start * 10000.0);
        TimeInstant time = new TimeInstant(tenthMillis / 10000 * 1000.0);
        packet.putShort((short) time.getYear()).putShort((short) time.getDoY()).put((byte) time.getHours())
                .put((byte) time.getMinutes()).put((byte) Math.round(time.getSeconds())).put((byte) 0)
                .putShort((short) (tenthMillis % 10000));
        packet.putShort((short) numSamples).putShort((short) rateFactor).putShort((short) (rateFactor == 0 ? 0 : 1));
        packet.put(new byte[] {0, 0, 0, 1}).putInt(0).putShort((short) 64).putShort((short) 48);
        // blockette 1000: encoding, big endian, record length 2^9
        packet.putShort((short) 1000).putShort((short) 0).put((byte) encoding).put((byte) 1).put((byte) 9).put((byte) 0);
        packet.position(8 + 64);
        packet.put(data, 0, Math.min(data.length, 448));
        return packet.array();
    }

    /** text in a field of the given length, padded with spaces */
    protected static byte[] field(String text, int length) {
        return String.format("%-" + length + "s", text).substring(0, length).getBytes();
    }

}
