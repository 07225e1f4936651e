/*
 * Turns wave server packets into seismograms shown in gather panels. The constructor parses
 * '#'-separated parameters, then builds and initializes a WaveserverClient and registers it as the
 * runnable and monitor client. The client thread calls packetHandler, which posts a
 * ProcessTraceDataActionEvent; the event queue dispatches it to actionPerformed, so
 * processTraceData and all gather changes run on the event-dispatch thread, not on the polling
 * thread. processTraceData finds or creates the gather for the channel key, reads the packet bytes
 * via readChannel, and appends or adds the seismogram.
 */
package net.galdaza.seisgram2k.monitor.waveserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;

import net.galdaza.earthworm.WSPacket;
import net.galdaza.earthworm.WSSiteChanNet;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KException;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.SeismogramURL;
import net.galdaza.seisgram2k.monitor.MonitorManager;
import net.galdaza.seisgram2k.monitor.MonitorStatusPanel;
import net.galdaza.util.StringExt;

public class WaveserverManager extends MonitorManager implements ActionListener {

    protected WaveserverClient waveserverClient = null;

    /**
     * Segment period in seconds handed to the client, giving it a starting poll period of 2.5 s.
     */
    protected int initSegmentLength = 5;

    /*
     * -------------- Public Constructors ------------------------------------
     */

    public WaveserverManager(SeisGram2KFrame frame, String parameters, boolean groupMode, double[] limitArray)
			throws Exception {

	super(frame, groupMode, limitArray);

	// Provisional name for error messages raised before the client exists; replaced once the
	// address is known.
	className = CLASS_NAME + "[" + (numberManagers + 1) + "]";

	// Field 0 is the address, 1 the selectors, 2 the integer window length, and optional 3 to 6
	// the minimum and maximum peak-to-peak amplitude, title and multiplier.
	String[] fields = StringExt.parse(parameters, "#");
	if (fields == null) {
	    String errorMsg = "ERROR: " + className
				+ ": cannot parse waveserver parameters: " + parameters;
	    throw new SeisGram2KException(errorMsg);
	}

	// Fewer than three fields is rejected; a non-integer window makes parseInt throw
	// NumberFormatException.
	if (fields.length < 3) {
	    String errorMsg = "ERROR: " + className
						+ ": not at least 2 waveserver parameters: " + parameters;
	    throw new SeisGram2KException(errorMsg);
	}
	if (fields.length > 2) {
	    windowLength = Integer.parseInt(fields[2]);
	}

	// init waveserver
	String[] configString = new String[2];
	configString[0] = fields[0];
	configString[1] = fields[1];
	// The "waveserver.asciidata" parameter, false by default, switches requests to ASCII GETSCN.
	boolean asciiData = frame.getTrueFalseParameter(false, "waveserver.asciidata");
	int dataRequestType = WaveserverClient.DATA_REQUEST_TYPE_GETSCNRAW;
	if (asciiData) {
	    dataRequestType = WaveserverClient.DATA_REQUEST_TYPE_GETSCN;
	}
	waveserverClient = new WaveserverClient(this,
			configString, windowLength, this.initSegmentLength, dataRequestType);
	// init connects at once, so connection failures surface as constructor exceptions.
	waveserverClient.init();
	runnableClient = waveserverClient;
	monitorClient = waveserverClient;

	// init monitor parameters
	if (fields.length > 3) {
	    minPeakToPeakAmplitude = Double.parseDouble(fields[3]);
	}
	if (fields.length > 4) {
	    maxPeakToPeakAmplitude = Double.parseDouble(fields[4]);
	}
	if (fields.length > 5) {
	    title = fields[5];
	}
	if (fields.length > 6) {
	    multiplier = Double.parseDouble(fields[6]);
	}

	// Uses the count before it is incremented below, so the first manager is numbered 0 here.
	this.className = CLASS_NAME + "[" + numberManagers + ":" + waveserverClient.wsconn.getWSAddress() + "]";

	// instance number counter
	numberManagers++;
    }

    /*
     * -------------- Abstract Method Definitions ----------------------------
     */

    // entry point for WaveserverClient after a data packet is received
    public boolean packetHandler(WSPacket wspack) throws Exception {

	// spawn a new postEvent to process this trace data
	ProcessTraceDataActionEvent event = new ProcessTraceDataActionEvent(this,
				"processTraceData", wspack);
	// The boolean return is true in every case here, so the client schedules its next regular
	// update; processing happens later when the queue dispatches the event.
	seisFrame.getToolkit().getSystemEventQueue().postEvent(event);

	return true;

    }

    // called when a new packet is received from the waveserver
    public void processTraceData(WSPacket wspack) {

	WSSiteChanNet scn = wspack.scnList[0];

	String fileName = scn.network;
	String channelName = scn.site;
	String timeChannel = scn.channel;
	String siteChanNetString = scn.toStringPretty();

	// Key built as network_site:channel, e.g. "XX_ABC:HHZ"; it indexes gatherTable and the channel
	// index.
	String chanInfoKey = fileName + "_" + channelName + ":" + timeChannel;
	String sourceName = waveserverClient.wsconn.getWSAddress() + ":" + chanInfoKey + ":" + siteChanNetString;
	sourceName = sourceName.trim();
	// Spaces become underscores so the source name is a single token.
	sourceName = sourceName.replace(' ', '_');

	// create channel name
	boolean updateGather = false;
	boolean appendGather = false;

	// if channel is not new, update its data panel
	GatherPanel gatherPanel;
	gatherPanel = (GatherPanel) (gatherTable.get(chanInfoKey));
	if (gatherPanel != null) {
	    updateGather = true;
	}

	if (!updateGather) {
	    // In group mode a related gather may be reused; otherwise a new gather is created and
	    // marked for a status panel.
	    if (groupMode && (gatherPanel = findRelatedGather(chanInfoKey)) != null) {
		// do nothing
	    } else {
		gatherPanel = seisFrame.createWaveserverGather();
		gatherPanel.setMonitorManager(this);
		appendGather = true;
	    }
            // Recording the gather under the key sends later packets for this channel down the
            // update path.
            gatherTable.put(chanInfoKey, gatherPanel);
	}

	// if this gather has previously been "closed" by the user
	if (gatherTable.get(chanInfoKey) == CLOSED_GATHER) {
	    return;
	}

	Seismogram seis = null;

	try {
	    seis = readChannel(wspack, sourceName, gatherPanel);

	    if (seis == null) {
		return;
	    }

	} catch (Exception e) {
	    String errorMsg = "ERROR: " + className + ": " + e;
	    if (SeisGram2KFrame.PRINT_STACK_TRACES) e.printStackTrace();
	    System.out.println(errorMsg);
	    seisFrame.writeMessage(errorMsg);
	    return;
	}

	// do any processing
	doPreProcessing(seis);

	// update or append data to the gather
	if (updateGather) {
	    // Known channel: the new samples are appended, passing windowLength.
	    gatherPanel.appendSeismogram(seis, windowLength, true, false);
	    doPreDisplay(gatherPanel);
	} else {
	    // New channel: added at the index getChannelIndex gives for its key.
	    int channelNumber = getChannelIndex(chanInfoKey);
	    gatherPanel.addSeismogram(seis, channelNumber);
	    doPreDisplay(gatherPanel);
	    // Only newly created gathers get a status panel; a reused related gather keeps its own.
	    if (appendGather) {
		// use the regular status panel for Waveserver manager
		gatherPanel.setAuxilliaryPanel(new MonitorStatusPanel(latencyLimits, nStatusDec));
		gatherPanel.monitorSeismogramAppended(true);
	    }
	}

    }

    protected Seismogram readChannel(WSPacket wspack, String sourceName, GatherPanel gatherPanel)
				throws Exception {

	Seismogram seis = null;
	SeismogramURL url = new SeismogramURL();
	url.URLname = sourceName;
	url.binaryTypeName = seisFrame.getBinaryTypeName();

	if (waveserverClient.dataRequestType == WaveserverClient.DATA_REQUEST_TYPE_GETSCNRAW) {
	    url.formatName =  "EW_TRACEBUF";
	} else 	if (waveserverClient.dataRequestType == WaveserverClient.DATA_REQUEST_TYPE_GETSCN) {
	    url.formatName =  "EW_ASCII";
	}
	
	// Reply header and data bytes are joined into one stream so the reader sees the whole reply.
	byte b[] = new byte[wspack.reply.length + wspack.reply_data.length];
	System.arraycopy(wspack.reply, 0, b, 0, wspack.reply.length);
	System.arraycopy(wspack.reply_data, 0, b, wspack.reply.length, wspack.reply_data.length);
	ByteArrayInputStream bais = new ByteArrayInputStream(b);
	
	try {
		seis = gatherPanel.readSeismogramInputStream(bais, url, false);
	} catch (Exception e) {
        if (SeisGram2KFrame.PRINT_STACK_TRACES) e.printStackTrace();
		throw(e);
	}
        return seis;

    }

    protected void updateStatusPanel(GatherPanel gatherPanel) {
	super.updateStatusPanel(gatherPanel);
    }

    // prefixes messages with this manager's name
    public void writeMessage(String msg) {
	seisFrame.writeMessage(className + ": " + msg);
    }

    public void actionPerformed(ActionEvent event) {

	if (event instanceof ProcessTraceDataActionEvent) {
	    ProcessTraceDataActionEvent processTraceDataActionEvent = (ProcessTraceDataActionEvent) event;
	    // Only packets posted by this manager are processed.
	    if (processTraceDataActionEvent.waveserverManager == this) {
		processTraceData(processTraceDataActionEvent.wspack);
	    }
	} else if (event.getSource() == seisFrame.getRealtimeTimer()) {
	    super.actionPerformed(event);
	}

    }

}
