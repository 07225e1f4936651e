/*
 * Replacement for the SeedLink client library's connection (the library is not served): a
 * SeedLink (protocol 3) client connection over TCP in uni-station mode. connect() sends HELLO,
 * then TIME (from a begin time) or DATA, after which the server sends 520 byte packets; collect()
 * returns them one by one. requestInfo() sends an INFO request, whose reply comes as INFO packets
 * holding the XML text that getInfoString() returns. close() sends BYE.
 */
package nl.knmi.orfeus.seedlink;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import edu.valrotra.Fissures.seed.container.Blockette;

public class SeedLinkConnection {

    /** connect time-out (ms) */
    public static final int TIMEOUT = 30000;

    protected String slAddress = null;
    protected String beginTime = null;
    protected SLLog sllog;
    protected SLState state = new SLState();
    protected Socket socket = null;
    protected DataInputStream in = null;
    protected OutputStream out = null;
    protected StringBuffer infoText = new StringBuffer();
    protected String infoString = "";

    public SeedLinkConnection(SLLog sllog) {
        this.sllog = sllog != null ? sllog : new SLLog(0, null, null, null, null);
    }

    /** address as host:port */
    public void setSLAddress(String slAddress) {
        this.slAddress = slAddress;
    }

    public String getSLAddress() {
        return slAddress;
    }

    /** begin time of the data as year,month,day,hour,minute,second, or null for new data only */
    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public SLState getState() {
        return state;
    }

    /** the text of the last complete INFO reply */
    public String getInfoString() {
        return infoString;
    }

    public boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    /**
     * Connects, sends HELLO and reads the two lines of its reply, then starts the data transfer.
     */
    public void connect() throws IOException {
        int index = slAddress.lastIndexOf(':');
        socket = new Socket();
        socket.connect(new InetSocketAddress(slAddress.substring(0, index), Integer.parseInt(slAddress.substring(index + 1))), TIMEOUT);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = socket.getOutputStream();
        send("HELLO");
        String id = readLine();
        sllog.log(false, 1, "[" + slAddress + "] connected to: " + id + " / " + readLine());
        if (!id.startsWith("SeedLink")) {
            close();
            throw new IOException("not a SeedLink server: " + slAddress + ": " + id);
        }
        send(beginTime != null ? "TIME " + beginTime : "DATA");
    }

    protected synchronized void send(String command) throws IOException {
        sllog.log(false, 2, "[" + slAddress + "] sending: " + command);
        out.write((command + "\r\n").getBytes());
        out.flush();
    }

    protected String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b < 0) {
            throw new IOException("connection closed by " + slAddress);
        }
        return line.toString();
    }

    /**
     * Waits for and returns the next packet, or null if the connection was closed.
     */
    public SLPacket collect() throws Exception {
        byte[] head = new byte[SLPacket.SLHEADSIZE];
        byte[] record = new byte[SLPacket.SLRECSIZE];
        try {
            in.readFully(head);
            if (!new String(head, 0, 2).equals("SL")) {
                throw new IOException("bad SeedLink packet header from " + slAddress + ": " + new String(head).trim());
            }
            in.readFully(record);
        } catch (IOException e) {
            // Any read error on a socket that is still open is thrown here, whereas the library's
            // collect reconnects after a network time-out.
            if (!isConnected()) {
                return null;
            }
            throw e;
        }
        SLPacket slpack = new SLPacket(head, record);
        if (slpack.getType() != SLPacket.TYPE_SLDATA) {
            // INFO text: number of samples characters from the beginning of data
            Blockette header = slpack.getBlockette();
            int begin = ((Integer) header.getFieldVal(17)).intValue();
            int length = ((Integer) header.getFieldVal(9)).intValue();
            infoText.append(new String(record, begin, Math.min(length, record.length - begin)));
            if (slpack.getType() == SLPacket.TYPE_SLINFT) {
                infoString = infoText.toString();
                infoText.setLength(0);
                state.expect_info = false;
            }
        }
        return slpack;
    }

    /** Requests INFO at the given level (e.g. ID, STATIONS, STREAMS). */
    public void requestInfo(String infoLevel) throws IOException {
        // A second request is sent even while one is pending; the library refuses a new INFO
        // request until the reply to the last one has ended.
        state.expect_info = true;
        send("INFO " + infoLevel);
    }

    /** Sends BYE and closes the connection. */
    public void close() {
        if (socket != null) {
            try {
                send("BYE");
            } catch (IOException e) {
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

}
