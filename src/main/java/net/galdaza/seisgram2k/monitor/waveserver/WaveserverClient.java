/*
 * Polls a wave server for each selected channel and hands usable packets to the manager. The
 * constructor stores the address, selectors and timing, and init must run next to connect and
 * build the channel list that run depends on. run first fetches a window-long initial segment per
 * channel, then loops, requesting each channel's next interval and adapting its sleep period.
 * requestDataFromWaveserver moves each channel's start and end times according to the reply flag,
 * so those times are state shared between run and each request. Only a reply flagged "F" reaches
 * the manager's packetHandler.
 */
package net.galdaza.seisgram2k.monitor.waveserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import net.galdaza.earthworm.WSPacket;
import net.galdaza.earthworm.WSSiteChanNet;
import net.galdaza.earthworm.WaveserverConnection;
import net.galdaza.earthworm.WaveserverException;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.monitor.MonitorClient;

import nl.knmi.orfeus.seedlink.SLLog;

public class WaveserverClient implements MonitorClient, Runnable {

    protected static final boolean VERBOSE = true;

    public static final int DATA_REQUEST_TYPE_GETSCNRAW = 0;
    public static final int DATA_REQUEST_TYPE_GETSCN = 1;
    /**
     * GETSCNRAW is the default; the manager reads its replies as EW_TRACEBUF, and GETSCN replies
     * as EW_ASCII.
     */
    public int dataRequestType = DATA_REQUEST_TYPE_GETSCNRAW;

    /* The WaveServerManager that uses this object */
    protected WaveserverManager manager = null;

    /* wsc_client object */
    public WaveserverConnection wsconn = null;

    /* verbosity */
    /* ========= */
    public int verbose = 0;

    /* Stream selectors */
    /* ================ */
    public String selectors = null;

    /* useable data stream */
    public WSSiteChanNet wsSiteChanNetList[] = null;

    /* Time window over which to request data */
    /* ====================================== */
    public double windowLength = -1.;
    /**
     * Segment period in seconds; run multiplies it by 1000 to derive its millisecond sleep limits.
     */
    public double initSegmentLength = -1.;

    public SLLog sllog = null;


    // per chan update lengths
    protected double nextReadLength[] = null;

    /**
     * Read through checkForStop between channels and after each pass; once true, run leaves its
     * loop and returns.
     */
    protected boolean stopRunning = false;


    /**
     * configFile must hold at least two entries: index 0 is the server address and index 1 the
     * stream selectors.
     */
    public WaveserverClient(WaveserverManager manager, String configFile[],
			double timeWindowLength, double initSegmentLength, int dataRequestType)
			throws Exception {

	wsconn = new WaveserverConnection((WaveserverConnection) null);

	this.manager = manager;

	// Level 1: Reading configuration (address, selectors)
	// ===================================================
	wsconn.setWSAddress(configFile[0]);
	selectors = configFile[1];

	windowLength = timeWindowLength;
	this.initSegmentLength = initSegmentLength;
	this.dataRequestType = dataRequestType;

	// NOTE WELL: verbose must be >0 for wsclient output to be written to GUI
	verbose++;
	
	// Level 1: Setting a keepalive connection to wave server
	// ======================================================
	wsconn.setKeepAlive(60);

    }

    /**
     * Must be called before run, which sizes its arrays from the channel list built here.
     */
    public void init() throws UnknownHostException, IOException,
			WaveserverException {
	if (wsconn.getWSAddress() == null) {
	    throw new WaveserverException("no Waverserver specified");
	}
	if (sllog == null) {
	    sllog = new SLLog(verbose, null, null, null, null);
	}
	wsconn.setLog(sllog);

	// An address given only as ":port" gets the local host's IP prepended, so ":16022" becomes
	// that IP followed by ":16022".
	if (wsconn.getWSAddress().startsWith(":")) {
	    wsconn.setWSAddress(InetAddress.getLocalHost().getHostAddress() + wsconn.getWSAddress());
	}

	// connect to the Waverserver
	wsconn.connect();

	// get list of channels
	if (selectors != null) {
	    wsSiteChanNetList = wsconn.parseStreamlist(selectors);
	}

	// selectors must have been set: otherwise the list stays null and this loop throws a
	// NullPointerException.
	for (int ich = 0; ich < wsSiteChanNetList.length; ich++) {
	    System.out.println(wsSiteChanNetList[ich].toStringPretty());
	}

    }

    public void run() {

	// normal loop timing settings/variables
	long initialTime;
	long requestedWakeupTime;
	// With initSegmentLength 5 this starts at 2500 ms; it is later scaled by 5% per pass between
	// minSleep and maxSleep.
	long normalSleep = (long) (initSegmentLength * 1000. / 2.); // 2
								    // updates
								    // per
								    // segment
								    // period
	long sleepTime;
	long minSleep = 1 * 1000;
	// With initSegmentLength 5 the cap is 50000 ms.
	long maxSleep = (long) (initSegmentLength * 1000. * 10.); // at most 10 segment periods
	long channelNextUpdateTime[];

	// Waveserver exclusive settings/variables
	nextReadLength = new double[wsSiteChanNetList.length];
	channelNextUpdateTime = new long[wsSiteChanNetList.length];

	for (int ich = 0; ich < nextReadLength.length; ich++) {
	    // Read length in seconds is twice the sleep, so it starts at one segment period, 5 s for a
	    // 5 s segment.
	    nextReadLength[ich] = normalSleep * 2. / 1000.;
	    // A value of -1 makes the channel due at once, since the current time minus -1 is always
	    // positive.
	    channelNextUpdateTime[ich] = -1;
	}

	try {

	    // get initial segment for each channel
	    for (int ich = 0; ich < wsSiteChanNetList.length; ich++) {
		WSSiteChanNet siteChanNet;
		siteChanNet = wsSiteChanNetList[ich];
		// The initial window ends at the endtime already held by the list entry and reaches
		// windowLength seconds back.
		siteChanNet.starttime = siteChanNet.endtime - windowLength;
		requestDataFromWaveserver(ich);
	    }

	    // loop forever
	    // =================================
	    do {

		initialTime = System.currentTimeMillis();

		// The wakeup target starts one period ahead and is pulled earlier by any channel whose
		// next update comes sooner.
		requestedWakeupTime = initialTime + normalSleep;

		for (int ich = 0; ich < wsSiteChanNetList.length; ich++) {

		    if (checkForStop()) {
			break;
		    }

		    // Tracks the current adaptive period, so later reads grow or shrink along with
		    // normalSleep.
		    nextReadLength[ich] = normalSleep * 2. / 1000.;

		    if (System.currentTimeMillis() - channelNextUpdateTime[ich] >= 0) {

			long thisUpdateTime = System.currentTimeMillis();

			boolean updateSuccessful = false;

			// A failure on one channel is logged and counted as unsuccessful, so the remaining
			// channels are still polled this pass.
			try {
			    updateSuccessful = requestDataFromWaveserver(ich);
			} catch (Exception e) {
			    System.out
						.println("WaveserverClient: (" + (new Date()).toString() + ") "
									+ "caught and ignoring an exception:");
			    System.out.println(e);
			    if (SeisGram2KFrame.PRINT_STACK_TRACES) e.printStackTrace();
			}

			if (updateSuccessful) {
			    channelNextUpdateTime[ich] = thisUpdateTime
							+ normalSleep;
			} else {
			    // An unsuccessful channel is left due immediately and, being negative, is ignored
			    // when choosing the wakeup time.
			    channelNextUpdateTime[ich] = -1;
			}
		    }

		    if (channelNextUpdateTime[ich] > 0) {
			requestedWakeupTime = requestedWakeupTime < channelNextUpdateTime[ich] ? requestedWakeupTime
										: channelNextUpdateTime[ich];
		    }

		} // end of channel loop

		if (checkForStop()) {
		    break;
		}

		System.out.println("WaveserverClient:  normalSleep: " + normalSleep);

		// sleep some before getting more packets
		sleepTime = requestedWakeupTime - System.currentTimeMillis();

		if (sleepTime > 0) {

		    try {
			Thread.currentThread().sleep(sleepTime);
		    } catch (Exception e) {
		    }

		    // Time to spare: poll 5% more often, e.g. 2500 ms becomes 2380 ms, until the period is
		    // at or under one second.
		    if (normalSleep > minSleep) {
			normalSleep = (long) (normalSleep / 1.05);
		    }

		} else {
		    // No time to spare: poll 5% less often, e.g. 2500 ms becomes 2625 ms; once at the cap
		    // a warning is written on every overrunning pass.
		    if (normalSleep < maxSleep) {
			normalSleep = (long) (normalSleep * 1.05);
		    } else {
				writeMessage("WARNING: Too much time before segment updates.");
		    }
		}

	    } while (!checkForStop());
	    // =================================

	} catch (Exception e) {
	    // Any exception escaping the loop, including from the initial segment requests, ends this
	    // thread and closes the manager with its message.
	    System.err.println("ERROR: " + "WaveserverClient: " + e.getMessage());
        if (SeisGram2KFrame.PRINT_STACK_TRACES) e.printStackTrace();
	    manager.close(e.getMessage());
	}

	return;
    }

    /**
     * Requests the channel's current interval and returns true only for an "F" reply that
     * packetHandler accepts; every other reply moves the interval and returns false so run retries
     * the channel on its next pass.
     */
    public boolean requestDataFromWaveserver(int ich) throws Exception {

	WSPacket wspack = null;

	WSSiteChanNet siteChanNet;
	siteChanNet = wsSiteChanNetList[ich];

	// The request is built from a separate WSSiteChanNet carrying the channel's current start and
	// end.
	WSSiteChanNet siteChanNet1 = new WSSiteChanNet(siteChanNet,
		siteChanNet.starttime, siteChanNet.endtime);

	if (dataRequestType == DATA_REQUEST_TYPE_GETSCNRAW) {
	    wspack = wsconn.sendRequest_GETSCNRAW(siteChanNet1, verbose);
	    System.out.println("requestDataFromWaveserver GETSCNRAW: <" + wspack + ">");
	    // expect a GETSCNRAW reply
	    if (wspack.type != 5) {
		return false;
	    }
	} else if (dataRequestType == DATA_REQUEST_TYPE_GETSCN) {
	    wspack = wsconn.sendRequest_GETSCN(siteChanNet1, verbose);
	    System.out.println("requestDataFromWaveserver GETSCN (ASCII)");
	    // expect a GETSCN reply
	    if (wspack.type != 4) {
		return false;
	    }
	}

	// The WSNOPACKET and WSERROR sentinels mean there is no usable data.
	if (wspack == null || wspack == WSPacket.WSNOPACKET || wspack == WSPacket.WSERROR) {
	    return false;
	}

	// Next interval starts where the returned data ended; e.g. data ending at 1000.0 with read
	// length 5 gives 1000.0 to 1005.0.
	if (wspack.scnList[0].flag.equals("F")) {
	    System.out.print(" start/end: " + siteChanNet.starttime + "/" + siteChanNet.endtime);
	    siteChanNet.starttime = wspack.scnList[0].endtime;
	    siteChanNet.endtime = wspack.scnList[0].endtime + nextReadLength[ich];
	    System.out.println(" -> " + siteChanNet.starttime + "/" + siteChanNet.endtime + "  nextReadLength[]:" + nextReadLength[ich]);

	    return manager.packetHandler(wspack);

	} else if (wspack.scnList[0].flag.equals("FL")) {
	    writeMessage("WARNING: "
								+ "Requested time interval is older than anything in the tank: "
								+ siteChanNet.toSCNString());
	    // Jump forward to the oldest data the server reports.
	    siteChanNet.starttime = wspack.scnList[0].starttime;
	    siteChanNet.endtime = wspack.scnList[0].starttime + nextReadLength[ich];

	} else if (wspack.scnList[0].flag.equals("FR")) {
	    writeMessage("WARNING: "
			+ "Requested time interval is younger than anything in the tank: "
			+ siteChanNet.toSCNString());
	    // Pull back to the newest data the server reports, reading one read length before it.
	    siteChanNet.endtime = wspack.scnList[0].endtime;
	    siteChanNet.starttime = wspack.scnList[0].endtime - nextReadLength[ich];

	} else if (wspack.scnList[0].flag.equals("FG")) {
	    writeMessage("WARNING: "
			+ "Requested time interval falls completely within a data gap: "
			+ siteChanNet.toSCNString());
	    // Only the end moves, widening the window each retry until it reaches data beyond the gap.
	    siteChanNet.endtime += nextReadLength[ich];

	} else {
	    writeMessage("ERROR: " + "Unrecognized response flag: "
								+ wspack.scnList[0].flag + ": "
								+ siteChanNet.toSCNString());
	    // Both ends of the reported interval are shifted forward by one read length.
	    siteChanNet.starttime = wspack.scnList[0].starttime + nextReadLength[ich];
	    siteChanNet.endtime = wspack.scnList[0].endtime + nextReadLength[ich];
	}

	return false;
    }

    protected boolean checkForStop() {
	return stopRunning;
    }

    public void close() {
	wsconn.close();
    }

    public boolean isConnected() {
	return wsconn.isConnected();
    }


    /**
     * The timestamp is appended here; the manager adds its own name as a prefix.
     */
    protected void writeMessage(String message) {
		manager.writeMessage(message + "  [" + new Date().toString() + "]");
    }
}
