package net.galdaza.seisgram2k.monitor.seedlink;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.monitor.MonitorClient;

import nl.knmi.orfeus.seedlink.SLLog;
import nl.knmi.orfeus.seedlink.SLPacket;
import nl.knmi.orfeus.seedlink.SeedLinkConnection;

/**
 * SeedLinkClient
 * 
 * Receives the data packets of a SeedLink server and hands them to its SeedLinkManager. With an
 * INFO level set, the server is asked for INFO at that level, and the collection ends when the
 * manager returns true for a packet.
 */
public class SeedLinkClient implements MonitorClient, Runnable {

    protected SeedLinkManager manager = null;

    public SeedLinkConnection slconn = null;

    /** INFO level to request at start, or null */
    public String infolevel = null;

    /**
     * Log verbosity 1, passed to the connection built in the constructor.
     */
    public SLLog sllog = new SLLog(1, null, null, null, null);

    protected boolean stopRunning = false;

    /**
     * @param timeStamp begin time of the data as year,month,day,hour,minute,second, or null for
     *            new data only
     */
    public SeedLinkClient(SeedLinkManager manager, String host, String port, String timeStamp) {
        this.manager = manager;
        slconn = new SeedLinkConnection(sllog);
        slconn.setSLAddress(host + ":" + port);
        slconn.setBeginTime(timeStamp);
    }

    /**
     * Connects to the server and starts the data transfer.
     */
    public void init() throws Exception {
        slconn.connect();
        if (infolevel != null) {
            slconn.requestInfo(infolevel);
        }
    }

    public void run() {
        try {
            SLPacket slpack;
            // The loop ends on close(), when collect() returns null, or when the manager returns
            // true for a packet.
            while (!stopRunning && (slpack = slconn.collect()) != null) {
                if (manager.packetHandler(slpack.getType(), slpack)) {
                    break;
                }
            }
        } catch (Exception e) {
            System.err.println("ERROR: SeedLinkClient: " + e);
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
            // After close() a failure of the connection is expected, so the manager is not closed
            // again from here.
            if (!stopRunning) {
                manager.close(e.toString());
            }
        }
    }

    public void close() {
        // The flag is set before the connection is closed so that run() sees it when collect()
        // fails.
        stopRunning = true;
        slconn.close();
    }

    public boolean isConnected() {
        return slconn.isConnected();
    }

}
