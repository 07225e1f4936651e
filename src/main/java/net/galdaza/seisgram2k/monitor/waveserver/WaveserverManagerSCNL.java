package net.galdaza.seisgram2k.monitor.waveserver;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;

import net.galdaza.earthworm.WSPacketSCNL;
import net.galdaza.earthworm.WSSiteChanNetLoc;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KException;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.SeismogramURL;
import net.galdaza.seisgram2k.monitor.MonitorManager;
import net.galdaza.seisgram2k.monitor.MonitorStatusPanel;
import net.galdaza.util.StringExt;

/**
 * WaveserverManagerSCNL
 * 
 * Monitors the streams of an Earthworm wave server named by site, channel, network and location
 * (SCNL), as WaveserverManager does for SCN streams: one gather for each station (or channel if
 * not in group mode), with the data of the last window length seconds.
 */
public class WaveserverManagerSCNL extends MonitorManager {

    /**
     * Used with the instance count to build className.
     */
    public static String CLASS_NAME = "WaveserverManagerSCNL";

    protected WaveserverClientSCNL waveserverClient = null;

    /** target time between the requests of a stream (s) */
    protected double targetSleepTime = 2.0;

    /**
     * @param parameters fields separated by "#": address (host:port), selectors and window length
     *            (s); then optional minimum and maximum peak-to-peak amplitude, title and
     *            multiplier
     */
    public WaveserverManagerSCNL(SeisGram2KFrame frame, String parameters, boolean groupMode, double[] limitArray)
            throws Exception {

        super(frame, groupMode, limitArray);
        className = CLASS_NAME + "[" + (numberManagers + 1) + "]";

        String[] fields = StringExt.parse(parameters, "#");
        // A null parse or fewer than three fields is rejected before any connection is made.
        if (fields == null || fields.length < 3) {
            throw new SeisGram2KException("ERROR: " + className + ": not at least 3 waveserver parameters: " + parameters);
        }
        // Unlike WaveserverManager, all fields are parsed before connecting, so a bad number
        // throws before a connection is opened.
        windowLength = Integer.parseInt(fields[2]);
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

        int dataRequestType = WaveserverClientSCNL.DATA_REQUEST_TYPE_GETSCNLRAW;
        if (frame.getTrueFalseParameter(false, "waveserver.asciidata")) {
            dataRequestType = WaveserverClientSCNL.DATA_REQUEST_TYPE_GETSCNL;
        }
        waveserverClient = new WaveserverClientSCNL(this, new String[] {fields[0], fields[1]}, windowLength,
                targetSleepTime, dataRequestType);
        // init() connects, so construction fails if the server cannot be reached.
        waveserverClient.init();
        runnableClient = waveserverClient;
        monitorClient = waveserverClient;

        // The count is read before the increment, as in WaveserverManager: the first manager ends
        // up named "[0:address]".
        className = CLASS_NAME + "[" + numberManagers + ":" + waveserverClient.wsconn.getWSAddress() + "]";
        numberManagers++;
    }

    /**
     * Entry point of WaveserverClientSCNL for a data reply: its processing is handed to the
     * event-dispatch thread.
     */
    public boolean packetHandler(final WSPacketSCNL wspack) {
        // Runs on the client thread; processing is queued for the event-dispatch thread, and true
        // is returned before it runs, so read errors later do not count as missing data.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                processTraceData(wspack);
            }
        });
        return true;
    }

    /**
     * Adds the data of a reply to the gather of its stream, or to a new gather.
     */
    public void processTraceData(WSPacketSCNL wspack) {

        WSSiteChanNetLoc scnl = wspack.scnlList[0];
        // Packets with the same selector string go to the same gather.
        String chanInfoKey = scnl.toSelectorString();
        String sourceName = (waveserverClient.wsconn.getWSAddress() + ":" + chanInfoKey + ":" + scnl.toStringPretty()).trim()
                .replace(' ', '_');

        GatherPanel gatherPanel = (GatherPanel) gatherTable.get(chanInfoKey);
        boolean updateGather = gatherPanel != null;
        boolean appendGather = false;
        if (!updateGather) {
            // A new gather is created when not in group mode or when no related gather exists; a
            // reused related gather is still stored under this key.
            if (!groupMode || (gatherPanel = findRelatedGather(chanInfoKey)) == null) {
                gatherPanel = seisFrame.createWaveserverGather();
                gatherPanel.setMonitorManager(this);
                appendGather = true;
            }
            gatherTable.put(chanInfoKey, gatherPanel);
        }
        // A stream whose gather the user closed has CLOSED_GATHER in the table, so its packets are
        // dropped.
        if (gatherPanel == CLOSED_GATHER) {
            return;
        }

        Seismogram seis = null;
        try {
            SeismogramURL url = new SeismogramURL();
            url.URLname = sourceName;
            url.binaryTypeName = seisFrame.getBinaryTypeName();
            // An ASCII request is read as "EW_ASCII_SCNL"; any other type is read as
            // "EW_TRACEBUF2".
            url.formatName = waveserverClient.dataRequestType == WaveserverClientSCNL.DATA_REQUEST_TYPE_GETSCNL ? "EW_ASCII_SCNL"
                    : "EW_TRACEBUF2";
            // The reader expects the reply header followed by the trace data in one stream.
            byte[] b = new byte[wspack.reply.length + wspack.reply_data.length];
            System.arraycopy(wspack.reply, 0, b, 0, wspack.reply.length);
            System.arraycopy(wspack.reply_data, 0, b, wspack.reply.length, wspack.reply_data.length);
            seis = gatherPanel.readSeismogramInputStream(new ByteArrayInputStream(b), url, false);
            if (seis == null) {
                return;
            }
        } catch (Exception e) {
            // The client has already counted this packet as received, so a read error here does
            // not slow its requests.
            String errorMsg = "ERROR: " + className + ": " + e;
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
            System.out.println(errorMsg);
            seisFrame.writeMessage(errorMsg);
            return;
        }

        doPreProcessing(seis);
        if (updateGather) {
            gatherPanel.appendSeismogram(seis, windowLength, true, false);
            doPreDisplay(gatherPanel);
        } else {
            gatherPanel.addSeismogram(seis, getChannelIndex(chanInfoKey));
            doPreDisplay(gatherPanel);
            if (appendGather) {
                // Only new gathers get a status panel.
                gatherPanel.setAuxilliaryPanel(new MonitorStatusPanel(latencyLimits, nStatusDec));
                gatherPanel.monitorSeismogramAppended(true);
            }
        }
    }

    /** prefixes messages with this manager's name */
    public void writeMessage(String msg) {
        seisFrame.writeMessage(className + ": " + msg);
    }

}
