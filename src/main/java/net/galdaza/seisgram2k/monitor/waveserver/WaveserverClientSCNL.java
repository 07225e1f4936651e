/*
 * Polls an Earthworm Waveserver for a list of station/channel/network/location streams and hands
 * each new data packet to the owning manager. The constructor stores the server address, selector
 * string, window length, target sleep time and request type. init() must run before run(): it
 * opens the connection and parses the selectors into the stream list that run() indexes. run()
 * requests every stream once, then loops about once per second. It re-requests each stream when
 * its own timer expires, shortening that stream's sleep after a packet and lengthening it after a
 * miss. requestDataFromWaveserver advances each stream's start and end times so that successive
 * requests cover new data only.
 */
package net.galdaza.seisgram2k.monitor.waveserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import net.galdaza.earthworm.WSPacketSCNL;
import net.galdaza.earthworm.WSSiteChanNetLoc;
import net.galdaza.earthworm.WaveserverConnectionSCNL;
import net.galdaza.earthworm.WaveserverException;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.monitor.MonitorClient;
import net.galdaza.util.TimeInstant;

import nl.knmi.orfeus.seedlink.SLLog;

/**
 * Fetches waveforms from an Earthworm Waveserver.
 *
 */
public class WaveserverClientSCNL implements MonitorClient, Runnable {

  //requestDataFromWaveserver datatype
  public static final int DATA_REQUEST_TYPE_GETSCNLRAW = 0;
  /**
   * GETSCNLRAW replies are accepted only with packet type 5; GETSCNL (ASCII) replies are accepted
   * only with type 4.
   */
  public static final int DATA_REQUEST_TYPE_GETSCNL = 1;
  /**
   * Chooses which request command requestDataFromWaveserver sends; the constructor overwrites this
   * default.
   */
  public int dataRequestType = DATA_REQUEST_TYPE_GETSCNLRAW;

  protected WaveserverManagerSCNL manager = null;
  public WaveserverConnectionSCNL wsconn = null;
  public int verbose = 1;
  public String selectors = null;
  /**
   * Filled by init(); run() builds its per-stream timer arrays parallel to this list, so index i
   * means the same stream everywhere.
   */
  public WSSiteChanNetLoc[] wsSiteChanNetLocList = null;
  /**
   * Seconds. Requests cover times in seconds (System.currentTimeMillis() / 1000), and the start of
   * a request is never more than this far before its end.
   */
  public double windowLength = -1.;
  /**
   * Seconds; run() converts it to milliseconds to set the initial, minimum and maximum per-stream
   * sleep.
   */
  public double targetSleepTime = -1.;
  public SLLog sllog = null;

  /**
   * Read through checkForStop(); once true, run() returns at its next check.
   */
  protected boolean stopRunning = false;

  /**
   * Create a WaveserverClientSCNL instance
   *
   */
  public WaveserverClientSCNL(WaveserverManagerSCNL manager, String[] params, double windowLength,
          double targetSleepTime, int dataRequestType) throws Exception {
    wsconn = new WaveserverConnectionSCNL(null);
    this.manager = manager;
    // params must hold at least two elements: index 0 is the server address and index 1 is the
    // selector string.
    wsconn.setWSAddress(params[0]);
    selectors = params[1];
    this.windowLength = windowLength;
    this.targetSleepTime = targetSleepTime;
    this.dataRequestType = dataRequestType;

    // verbose if DEBUG
    if (WaveserverConnectionSCNL.DEBUG) {
      // Raises verbose from 1 to 100 in debug builds.
      verbose += 99;
    }
    wsconn.setKeepAlive(60);
  }

  /**
   * Initialize the WaveserverConnection.
   *
   * @throws java.net.UnknownHostException
   * @throws java.io.IOException
   */
  public void init() throws UnknownHostException, IOException, WaveserverException {

    // init() cannot continue without an address.
    if (wsconn.getWSAddress() == null) {
      throw (new WaveserverException("no Waverserver specified"));
    }

    // A default log is created only if the caller has not assigned one before init().
    if (sllog == null) {
      sllog = new SLLog(1, null, null, null, null);
    }
    wsconn.setLog(sllog);

    // Check connection address: ":port"
    if (wsconn.getWSAddress().startsWith(":")) {
      // An address given as only a port, such as ":16022", becomes the local host's IP address
      // followed by ":16022".
      wsconn.setWSAddress(InetAddress.getLocalHost().getHostAddress() + wsconn.getWSAddress());
    }

    wsconn.connect();

    // generate station list if specified
    if (selectors != null) {
      wsSiteChanNetLocList = wsconn.parseStreamlist(selectors);
    }
    // Prints every parsed stream so the selection can be checked on the console.
    for (int i = 0; i < wsSiteChanNetLocList.length; i++) {
      System.out.println(wsSiteChanNetLocList[i].toStringPretty());
    }
  }

  /**
   * Add a seisgram packet to the PacketHandler.
   *
   * @see java.lang.Runnable#run
   */
  @Override
  public void run() {

    // Example: a targetSleepTime of 2 s gives maxSleepTime 20000 ms, minSleepTime 1000 ms and an
    // initial per-stream sleep of 2000 ms.
    long maxSleepTime = (long) (1000 * targetSleepTime * 10.);
    long minSleepTime = (long) (1000 * targetSleepTime / 2.);
    // Each pass over all streams lasts at least this long; the sleep below fills whatever time is
    // left.
    long loopPeriod = 1000;

    // -1 makes every stream due on the first pass, since now minus -1 is always positive.
    long[] nextRequestTimes = new long[wsSiteChanNetLocList.length];
    long[] sleepTimes = new long[wsSiteChanNetLocList.length];
    for (int i = 0; i < nextRequestTimes.length; i++) {
      nextRequestTimes[i] = -1L;
      sleepTimes[i] = (long) (1000 * targetSleepTime);
    }

    try {
      for (int i = 0; i < wsSiteChanNetLocList.length; i++) {
        WSSiteChanNetLoc site = wsSiteChanNetLocList[i];
        // Start is set windowLength before the stream's current endtime; requestDataFromWaveserver
        // then moves endtime to now. Exceptions in this first pass are not caught per stream, so
        // they end run() through the outer catch.
        site.starttime = site.endtime - windowLength;
        requestDataFromWaveserver(i);
      }

      long currentTime;
      int iloop = 0;
      do {
        // Target end time of this pass, used to work out the sleep after all streams are handled.
        long startTime = System.currentTimeMillis() + loopPeriod;
        for (int iStation = 0; iStation < wsSiteChanNetLocList.length; iStation++) {
          if (checkForStop()) {
            return;
          }
          // The comparison is written as a difference (now - next >= 0) rather than as now >=
          // next.
          if (System.currentTimeMillis() - nextRequestTimes[iStation] >= 0) {
            iloop = 0;
            if (WaveserverConnectionSCNL.DEBUG) {
              System.out.println("");
            }
            currentTime = System.currentTimeMillis();
            boolean gotPacket = false;
            // A failed request is logged and counted as "no packet", so polling of this and the
            // other streams goes on.
            try {
              gotPacket = requestDataFromWaveserver(iStation);
            } catch (Exception ex) {
              System.out.println("WaveserverClient: (" + new Date().toString()
                      + ") caught and ignoring an exception:");
              System.out.println(ex);
              if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
              }
            }
            if (gotPacket) {
              if (sleepTimes[iStation] > minSleepTime) {
                // After a packet the sleep shrinks by a factor of 100/105, floored at
                // minSleepTime; for example, 2000 ms becomes 1904 ms.
                sleepTimes[iStation] = Math.max(minSleepTime, 100 * sleepTimes[iStation] / 105);
              }
              nextRequestTimes[iStation] = currentTime + sleepTimes[iStation];
              if (WaveserverConnectionSCNL.DEBUG) {
                System.out.println("WaveserverClient: " + wsSiteChanNetLocList[iStation] + ": scnlSleep: "
                        + sleepTimes[iStation] + "(" + minSleepTime + "," + maxSleepTime + ") "
                        + " --------------------------------");
              }
            } else {
              if (sleepTimes[iStation] < maxSleepTime) {
                // After a miss the sleep grows by 10%, capped at maxSleepTime; for example, 2000
                // ms becomes 2200 ms.
                sleepTimes[iStation] = Math.min(maxSleepTime, 110 * sleepTimes[iStation] / 100);
              }
              // A miss is retried after only a fifth of the sleep (2200 ms gives 440 ms). The 1 s
              // pass still limits how often the stream is checked.
              nextRequestTimes[iStation] = currentTime + sleepTimes[iStation] / 5;
            }
          }
        }

        if (checkForStop()) {
          return;
        }
        // If the requests took longer than loopPeriod, sleepTime is zero or negative and the next
        // pass starts at once.
        long sleepTime = startTime - System.currentTimeMillis();
        if (sleepTime > 0) {
          try {
            Thread currentThread = Thread.currentThread();
            currentThread.sleep(sleepTime);
          } catch (Exception ex) {
          }
        }
        if (WaveserverConnectionSCNL.DEBUG) {
          if (iloop == 0) {
            System.out.println("WaveserverClient:" + " loop:");
          }
          System.out.print(" " + iloop++);
        }
      } while (!checkForStop());

    } catch (Exception e) {
      // Any exception that escapes the loop, including one from the first pass, is reported, and
      // the manager is closed with its message.
      System.err.println("ERROR: WaveserverClient: " + e.getMessage());
      if (SeisGram2KFrame.PRINT_STACK_TRACES) {
        e.printStackTrace();
      }
      manager.close(e.getMessage());
    }

  }

  /**
   * Requests one stream from its starttime to now. It returns true only when a reply flagged "F"
   * carries a new end time and manager.packetHandler accepts it. As side effects it updates the
   * stream's starttime, endtime, lastStarttime and lastEndtime, which the next call depends on.
   */
  public boolean requestDataFromWaveserver(int iStation) throws Exception {

    WSSiteChanNetLoc scnl = wsSiteChanNetLocList[iStation];
    // process all data from starttime to now
    scnl.endtime = System.currentTimeMillis() / 1000.d;
    // The request is sent on a copy holding the current window, so the stream's own times change
    // only through the logic below.
    WSSiteChanNetLoc wsCSNL = new WSSiteChanNetLoc(scnl, scnl.starttime, scnl.endtime);

    WSPacketSCNL wspack = null;

    if (dataRequestType == DATA_REQUEST_TYPE_GETSCNLRAW) {

      // request available packets 
      wspack = wsconn.sendRequest_GETSCNLRAW(wsCSNL, 2);
      if (WaveserverConnectionSCNL.DEBUG) {
        System.out.println("DEBUG: requestDataFromWaveserver GETSCNLRAW: <" + wspack + ">");
      }

      // accept only raw data packets
      if (wspack.type != 5) {
        // A reply of the wrong type counts as a miss, so run() lengthens this stream's sleep.
        return false;
      }

    } else if (dataRequestType == DATA_REQUEST_TYPE_GETSCNL) {

      wspack = wsconn.sendRequest_GETSCNL(wsCSNL, 2);
      // Printed on every ASCII request, whether or not DEBUG is set.
      System.out.println("requestDataFromWaveserver GETSCNL (ASCII)");

      // ASCII replies are accepted only with type 4.
      if (wspack.type != 4) {
        return false;
      }

    }

    // The no-packet and error sentinels, and null, all return false. wspack is also still null
    // when dataRequestType matches neither constant.
    if (wspack != WSPacketSCNL.WSNOPACKET && wspack != WSPacketSCNL.WSERROR && wspack != null) {

      // check the response flag of the first SCNL in the packet
      if (wspack.scnlList[0].flag.equals("F")) {
        // success: got data for the requested interval

        if (WaveserverConnectionSCNL.DEBUG) {
          System.out.println("wspack.scnlList[0].starttime: " + wspack.scnlList[0].starttime
                  + "  == scnl.lastStarttime: " + scnl.lastStarttime
                  + "  && wspack.scnlList[0].endtime: " + wspack.scnlList[0].endtime
                  + "  == scnl.lastEndtime: " + scnl.lastEndtime);
          System.out.println(" sampleRate: " + wspack.scnlList[0].sampleRate);
          System.out.print(" start/end: "
                  + TimeInstant.toString(scnl.starttime) + "/"
                  + TimeInstant.toString(scnl.endtime) + ",d=" + (scnl.endtime - scnl.starttime));
        }
        // An end time equal to the last accepted one means the server returned the same data
        // again. endtime moves to now but starttime stays, so the next request still starts after
        // the last accepted sample.
        if (wspack.scnlList[0].endtime == scnl.lastEndtime) {
          if (WaveserverConnectionSCNL.DEBUG) {
            System.out.println("\nIDENTICAL PACKET, IGNORE");
          }
          scnl.endtime = System.currentTimeMillis() / 1000.d; // fast forward if identical packets
          return false;
        } else {
          // These values are used to detect a repeated reply on the next call.
          scnl.lastStarttime = wspack.scnlList[0].starttime;
          scnl.lastEndtime = wspack.scnlList[0].endtime;
          // The next request starts one sample after the last one received; for example, an end of
          // 1000.00 s at 100 samples/s gives a start of 1000.01 s.
          scnl.starttime = wspack.scnlList[0].endtime + 1. / wspack.scnlList[0].sampleRate;
          scnl.endtime = System.currentTimeMillis() / 1000.d;
          if (WaveserverConnectionSCNL.DEBUG) {
            System.out.println(" -> "
                    + TimeInstant.toString(scnl.starttime) + "/"
                    + TimeInstant.toString(scnl.endtime) + ",d=" + (scnl.endtime - scnl.starttime));
          }
          // This caps the backlog: after a long outage with a windowLength of 600, only the last
          // 600 s are requested.
          if (scnl.endtime - scnl.starttime > windowLength) {
            scnl.starttime = scnl.endtime - windowLength;
          }
        }

        // packet handling
        boolean rval = manager.packetHandler(wspack);
        if (WaveserverConnectionSCNL.DEBUG) {
          System.out.println(" sampleRate: " + wspack.scnlList[0].sampleRate);
        }
        // The handler's result decides whether run() shortens or lengthens this stream's sleep.
        return rval;

      } else if (wspack.scnlList[0].flag.equals("FL")) {
        // requested interval is older than anything in the tank, no data

        String message = "WARNING: Requested time interval is older than anything in the tank: " + scnl.toSCNLString();
        // writeMessage drops the message if it repeats the previous one, so a stream stuck in this
        // state does not flood the log.
        writeMessage(message);
        // Only endtime is moved; starttime is kept, so the next request still begins where data
        // was last received.
        scnl.endtime = System.currentTimeMillis() / 1000.d; // fast forward if no luck finding new packets
        return false;

      } else if (wspack.scnlList[0].flag.equals("FR")) {
        // requested interval is younger than anything in the tank, no data

        String message = "WARNING: Requested time interval is younger than anything in the tank: " + scnl.toSCNLString();
        // Same handling as the "FL" case: a deduplicated warning, and endtime moved to now.
        writeMessage(message);
        scnl.endtime = System.currentTimeMillis() / 1000.d; // fast forward if no luck finding new packets
        return false;

      } else if (wspack.scnlList[0].flag.equals("FG")) {
        // requested interval falls completely within a data gap, no data

        String message = "WARNING: Requested time interval falls completely within a data gap: " + scnl.toSCNLString();
        // Same handling as the "FL" case, for a gap that covers the whole requested interval.
        writeMessage(message);
        scnl.endtime = System.currentTimeMillis() / 1000.d; // fast forward if no luck finding new packets
        return false;

      } else {
        // unknown flag
        String message = "ERROR: Unrecognized response flag: " + wspack.scnlList[0].flag + ": " + scnl.toSCNLString();
        // Any other flag is reported as an error, and the stream is treated as having no data.
        writeMessage(message);
        scnl.endtime = System.currentTimeMillis() / 1000.d; // fast forward if no luck finding new packets
        return false;
      }

    }
    // Reached only when no usable packet came back.
    return false;

  }

  /**
   * Used by run().
   *
   * @return True if run() should stop and return.
   */
  protected boolean checkForStop() {
    // The stop flag is the only condition checked here.
    return false || stopRunning;
  }

  /**
   * @see java.io.Closeable#close()
   */
  @Override
  public void close() {
    // Closes the Waveserver connection held by this client.
    wsconn.close();
  }

  /**
   * Return the connection status of this <i>WaveserverClient</i>.
   *
   * @return true if connected, false otherwise.
   */
  @Override
  public boolean isConnected() {
    return wsconn.isConnected();
  }

  protected void writeMessage(String message) {
    // Only a message that differs from the previous one is forwarded. The comparison uses the text
    // before the timestamp is appended, so timestamps do not defeat the check.
    if (!message.equals(lastMessage)) {
      manager.writeMessage(message+"  ["+(new Date()).toString()+"]");
      lastMessage = message;
    }
  }
  /**
   * Holds the text of the last forwarded message, without its timestamp.
   */
  private String lastMessage = "XXX";
}
