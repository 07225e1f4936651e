package net.galdaza.earthworm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import net.galdaza.util.StringExt;

import nl.knmi.orfeus.seedlink.SLLog;

/**
 * WaveserverConnection
 * 
 * A client connection to an Earthworm wave server over TCP. Requests are lines of text, e.g.
 * "GETSCNRAW: reqid site channel network starttime endtime\n" (times in s since 1970-01-01 UTC);
 * a reply is a header line starting with the request id, followed for GETSCNRAW by the number of
 * bytes of TRACEBUF messages it names. The stream list comes from a MENU request. If keep-alive
 * is set, a MENU request is sent after that many seconds without a request, so that the server
 * does not drop an idle connection. A request on a closed connection connects again.
 */
public class WaveserverConnection {

    /** connect and read time-out (ms) */
    public static final int TIMEOUT = 30000;

    protected String wsAddress = null;
    protected int keepAlive = 0;
    protected SLLog sllog = null;

    protected Socket socket = null;
    protected InputStream in = null;
    protected OutputStream out = null;
    protected Timer keepAliveTimer = null;
    protected long lastRequestTime = 0L;
    /**
     * Each request gets a distinct id, e.g. SG2K1 then SG2K2. A reply is accepted only if its
     * first token equals that id.
     */
    protected int requestCount = 0;

    /** number of name tokens of a stream in requests and replies: site, channel, network */
    protected int numNameTokens = 3;

    /**
     * A connection with the address, keep-alive and log of the given one, or with none if null.
     */
    public WaveserverConnection(WaveserverConnection wsconn) {
        // With null, no address is set, so setWSAddress must be called before any request.
        if (wsconn != null) {
            wsAddress = wsconn.wsAddress;
            keepAlive = wsconn.keepAlive;
            sllog = wsconn.sllog;
        }
    }

    /** address as host:port; the host may be given as name/address */
    public void setWSAddress(String wsAddress) {
        this.wsAddress = wsAddress;
    }

    public String getWSAddress() {
        return wsAddress;
    }

    /** seconds without a request before a keep-alive request, 0 for none */
    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setLog(SLLog sllog) {
        this.sllog = sllog;
    }

    protected void log(int verbosity, String message) {
        if (sllog != null) {
            sllog.log(false, verbosity, message);
        }
    }

    public synchronized void connect() throws UnknownHostException, IOException {
        // The old socket and timer are closed first, so a reconnect never leaves them running.
        close();
        // The port is taken after the last colon.
        int index = wsAddress.lastIndexOf(':');
        if (index < 0) {
            throw new UnknownHostException("no port in wave server address: " + wsAddress);
        }
        String host = wsAddress.substring(wsAddress.lastIndexOf('/', index) + 1, index);
        Socket newSocket = new Socket();
        // A non-numeric port throws NumberFormatException, not IOException.
        newSocket.connect(new InetSocketAddress(host, Integer.parseInt(wsAddress.substring(index + 1))), TIMEOUT);
        newSocket.setSoTimeout(TIMEOUT);
        // socket is assigned only after the connect succeeds, so a failed connect leaves
        // isConnected false.
        socket = newSocket;
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        // Resetting here counts the first keep-alive interval from the connect.
        lastRequestTime = System.currentTimeMillis();
        log(1, "connected to wave server " + wsAddress);
        if (keepAlive > 0) {
            // A daemon timer does not keep the JVM alive. Because it fires every keepAlive s and
            // checks the idle time, a MENU goes out between keepAlive and 2 × keepAlive s after
            // the last request.
            keepAliveTimer = new Timer(true);
            keepAliveTimer.schedule(new TimerTask() {
                public void run() {
                    sendKeepAlive();
                }
            }, 1000L * keepAlive, 1000L * keepAlive);
        }
    }

    /**
     * Synchronized on the connection, like request, so a keep-alive MENU never interleaves with
     * another request on the same stream.
     */
    protected synchronized void sendKeepAlive() {
        if (isConnected() && System.currentTimeMillis() - lastRequestTime >= 1000L * keepAlive) {
            try {
                // The reply is discarded. The request only serves to keep the connection in use.
                request(new WSPacket(WSPacket.TYPE_MENU), "MENU", numNameTokens > 3 ? "SCNL" : "", 2);
            } catch (IOException e) {
                close();
            }
        }
    }

    /**
     * The timer is cancelled before the socket closes. in and out are not cleared, so callers go
     * through isConnected.
     */
    public synchronized void close() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
    }

    public boolean isConnected() {
        // isClosed reports only a local close. A close by the server shows up when a read returns
        // -1.
        return socket != null && !socket.isClosed();
    }

    /**
     * Sends a request "COMMAND: reqid arguments" and reads its reply into the packet.
     * 
     * @return the packet, WSPacket.WSNOPACKET if the server closed the connection, or null if the
     *         reply does not answer the request
     */
    protected synchronized WSPacket request(WSPacket packet, String command, String arguments, int verbose)
            throws IOException {
        if (!isConnected()) {
            connect();
        }
        String requestId = "SG2K" + (++requestCount);
        String line = command + ": " + requestId + (arguments.length() > 0 ? " " + arguments : "");
        log(verbose, "request: " + line);
        // Set before sending, so a keep-alive is not sent while this request is in progress.
        lastRequestTime = System.currentTimeMillis();
        try {
            out.write((line + "\n").getBytes());
            out.flush();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int b;
            // The header line is read byte by byte. in is buffered, so each read does not reach
            // the socket.
            while ((b = in.read()) >= 0 && b != '\n') {
                reply.write(b);
            }
            // End of stream before a newline means the server closed the connection. Any partial
            // line is dropped.
            if (b < 0) {
                close();
                return WSPacket.WSNOPACKET;
            }
            reply.write('\n');
            packet.reply = reply.toByteArray();
            String[] tokens = StringExt.parse(new String(packet.reply).trim(), " ");
            // A reply whose first token is not this request's id is not used, and null is
            // returned.
            if (tokens.length < 1 || !tokens[0].equals(requestId)) {
                return null;
            }
            if (packet.type == WSPacket.TYPE_MENU) {
                packet.scnList = parseMenu(tokens);
                return packet;
            }
            // A stream header needs the id, pin, names and flag, i.e. numNameTokens + 3 tokens: 6
            // for SCN, 7 for SCNL.
            if (tokens.length < numNameTokens + 3) {
                return null;
            }
            // The names start at index 2, after the request id and the pin.
            WSSiteChanNet scn = newSiteChanNet(tokens, 2);
            scn.pin = Integer.parseInt(tokens[1]);
            // Index of the flag, e.g. 5 with three names. The data type after it is optional.
            int pos = numNameTokens + 2;
            scn.flag = tokens[pos++];
            if (pos < tokens.length) {
                scn.datatype = tokens[pos++];
            }
            packet.scnList = new WSSiteChanNet[] {scn};
            if (scn.flag.equals("F") && packet.type == WSPacket.TYPE_GETSCNRAW) {
                // starttime endtime bytes, then the TRACEBUF messages
                scn.starttime = Double.parseDouble(tokens[pos]);
                scn.endtime = Double.parseDouble(tokens[pos + 1]);
                // The byte count is the third token after the data type. readFully blocks until
                // all bytes arrive, or throws EOFException, which closes the connection below.
                packet.reply_data = new byte[Integer.parseInt(tokens[pos + 2])];
                new DataInputStream(in).readFully(packet.reply_data);
                // Only the first message's sample rate is used. Byte 57 is the first character of
                // its data type, and the rate is the double at offset 24.
                if (packet.reply_data.length >= 64) {
                    // sample rate of the first message; 's' and 't' data are big endian
                    char order = (char) packet.reply_data[57];
                    ByteBuffer header = ByteBuffer.wrap(packet.reply_data, 0, 64);
                    header.order(order == 's' || order == 't' ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
                    scn.sampleRate = header.getDouble(24);
                }
            } else if (scn.flag.equals("F")) {
                // starttime samplerate samples...
                scn.starttime = Double.parseDouble(tokens[pos]);
                scn.sampleRate = Double.parseDouble(tokens[pos + 1]);
                // The samples start at pos + 2. endtime is the time of the last sample, e.g. 100
                // samples at 20 Hz end 4.95 s after starttime.
                scn.endtime = scn.starttime + (tokens.length - pos - 3) / scn.sampleRate;
            } else if (scn.flag.equals("FL") && pos < tokens.length) {
                // the oldest time in the tank
                scn.starttime = Double.parseDouble(tokens[pos]);
            } else if (scn.flag.equals("FR") && pos < tokens.length) {
                // the youngest time in the tank
                scn.endtime = Double.parseDouble(tokens[pos]);
            }
            // Other flags, e.g. "FG", leave the interval at 0.
            return packet;
        } catch (IOException e) {
            // After any I/O error the position in the stream is unknown, so the connection is
            // closed and the next request reconnects.
            close();
            throw e;
        }
    }

    /**
     * The streams of a MENU reply: after the request id, for each stream its pin, names, start
     * time, end time and data type.
     */
    protected WSSiteChanNet[] parseMenu(String[] tokens) {
        // Each stream takes pin, names, start, end and data type: 7 tokens for SCN, 8 for SCNL.
        int n = numNameTokens + 4;
        // For example, 15 tokens give (15 - 1) / 7 = 2 streams. A trailing incomplete group is
        // dropped.
        WSSiteChanNet[] list = newSiteChanNetArray((tokens.length - 1) / n);
        for (int i = 0; i < list.length; i++) {
            int pos = 1 + i * n;
            list[i] = newSiteChanNet(tokens, pos + 1);
            list[i].pin = Integer.parseInt(tokens[pos]);
            list[i].starttime = Double.parseDouble(tokens[pos + numNameTokens + 1]);
            list[i].endtime = Double.parseDouble(tokens[pos + numNameTokens + 2]);
            list[i].datatype = tokens[pos + numNameTokens + 3];
        }
        return list;
    }

    /**
     * Overridden by the SCNL subclass, so request and parseMenu build streams with a location.
     */
    protected WSSiteChanNet newSiteChanNet(String[] tokens, int pos) {
        return new WSSiteChanNet(tokens[pos], tokens[pos + 1], tokens[pos + 2]);
    }

    protected WSSiteChanNet[] newSiteChanNetArray(int length) {
        return new WSSiteChanNet[length];
    }

    /**
     * The streams of the server that match the selectors: patterns separated by commas or spaces,
     * with wildcards * and ?, matched against the names NET_STA:CHAN of the streams (e.g.
     * "IU_ANMO:BH?,GE_*:BHZ"). The streams hold the time interval of their data in the server.
     */
    public WSSiteChanNet[] parseStreamlist(String selectors) throws IOException, WaveserverException {
        // The MENU request carries "SCNL" only when the names include a location.
        WSPacket menu = request(new WSPacket(WSPacket.TYPE_MENU), "MENU", numNameTokens > 3 ? "SCNL" : "", 1);
        if (menu == null || menu == WSPacket.WSNOPACKET) {
            throw new WaveserverException("no stream list from wave server " + wsAddress);
        }
        String[] patterns = StringExt.parse(selectors, ", ");
        Vector list = new Vector();
        for (int i = 0; i < menu.scnList.length; i++) {
            for (int j = 0; j < patterns.length; j++) {
                // The dots are escaped before '*' becomes ".*", so that replacement is not escaped
                // again. No other regex characters are escaped, and matches requires the whole
                // name to match.
                String regex = patterns[j].replace(".", "\\.").replace("*", ".*").replace("?", ".");
                if (menu.scnList[i].toSelectorString().matches(regex)) {
                    list.addElement(menu.scnList[i]);
                    // Stopping at the first matching pattern lists each stream only once.
                    break;
                }
            }
        }
        if (list.size() == 0) {
            throw new WaveserverException("no stream of wave server " + wsAddress + " matches " + selectors);
        }
        // The factory array is WSSiteChanNetLoc[] in the SCNL subclass, which its cast of the
        // result needs.
        WSSiteChanNet[] streams = newSiteChanNetArray(list.size());
        list.copyInto(streams);
        return streams;
    }

    /** times of a request: starttime endtime */
    protected static String times(WSSiteChanNet scn) {
        // Locale.US keeps '.' as the decimal separator in the request. 4 decimals resolve 0.1 ms.
        return String.format(java.util.Locale.US, "%.4f %.4f", scn.starttime, scn.endtime);
    }

    /**
     * Requests the TRACEBUF messages of a stream in its time interval.
     */
    public WSPacket sendRequest_GETSCNRAW(WSSiteChanNet scn, int verbose) throws IOException {
        WSPacket packet = request(new WSPacket(WSPacket.TYPE_GETSCNRAW), "GETSCNRAW", scn.toSCNString() + " " + times(scn), verbose);
        // A reply with another id becomes WSERROR. WSNOPACKET is passed through as is.
        return packet == null ? WSPacket.WSERROR : packet;
    }

    /**
     * Requests the samples of a stream in its time interval as text (gaps filled with 0).
     */
    public WSPacket sendRequest_GETSCN(WSSiteChanNet scn, int verbose) throws IOException {
        // The trailing " 0" is the fill value for gaps.
        WSPacket packet = request(new WSPacket(WSPacket.TYPE_GETSCN), "GETSCN", scn.toSCNString() + " " + times(scn) + " 0", verbose);
        return packet == null ? WSPacket.WSERROR : packet;
    }

}
