/*
 * Connects to a SeedLink server and turns incoming miniSEED data records into seismograms shown in
 * gather panels. The constructor parses a "#"-separated parameter string, chooses the clock, and
 * creates and initializes the SeedLinkClient. packetHandler receives each packet: it sets the
 * SeedLink clock from INFO packets, requests INFO at most once an hour, and posts data blockettes
 * to the AWT event queue. actionPerformed passes those events to processDataBlockette, which finds
 * or creates a gather for the channel, reads the record and adds or appends the seismogram. The
 * static clockType is shared by every manager, so the most recently constructed one decides clock
 * handling for all.
 */
package net.galdaza.seisgram2k.monitor.seedlink;

import edu.valrotra.Fissures.seed.container.Blockette;
import edu.valrotra.Fissures.seed.container.Btime;
import edu.valrotra.Fissures.seed.exception.SeedException;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import net.galdaza.seis.SampleRateSEEDException;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KException;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.SeismogramURL;
import net.galdaza.seisgram2k.monitor.MonitorManager;
import net.galdaza.seisgram2k.monitor.MonitorStatusPanel;
import net.galdaza.util.AJLGregorianCalendar;
import net.galdaza.util.StringExt;
import net.galdaza.util.SystemClock;

import nl.knmi.orfeus.seedlink.SLPacket;

/**
 * Class to handle SeedLink connection and build gathers.
 */
public class SeedLinkManager extends MonitorManager implements ActionListener {

    /**
     * Values for the clockType constructor argument: CLOCK_SYSTEM uses a SystemClock, and any
     * other value uses a SeedLinkClock.
     */
    public static final int CLOCK_SYSTEM = 0;
    public static final int CLOCK_SEEDLINK = 1;

    // Class name (for log/display messages).
    public static String CLASS_NAME = "SeedLinkManager";

    /**
     * Static, so every instance's checks in packetHandler and updateStatusPanel use the value from
     * the last constructor call.
     */
    private static int clockType = CLOCK_SEEDLINK;

    protected SeedLinkClient seedLinkClient = null;

    /**
     * @param parentFrame
     * @param parmString
     * @param groupSelectedChannels
     */
    public SeedLinkManager(SeisGram2KFrame parentFrame, String parmString, boolean groupSelectedChannels, double[] latencyLimits, int clockType, boolean requestBackFillDuringConnect)
            throws Exception {
        // invoke the super class constructor
        super(parentFrame, groupSelectedChannels, latencyLimits);
        // Overwrites the shared static for all existing managers, not just this one.
        SeedLinkManager.clockType = clockType;
        if (clockType == CLOCK_SYSTEM) {
            activeClock = new SystemClock();
            parentFrame.setClock(activeClock);
        } else {
            activeClock = new SeedLinkClock();
            parentFrame.setClock(activeClock);
        }
        className = CLASS_NAME + "[" + (numberManagers + 1) + "]";
        // extract parameters
        String[] parms = StringExt.parse(parmString, "#");
        // Parameters are host#port, optionally followed by window length, min and max peak-to-peak
        // amplitude, title, multiplier and on-read commands. At least host and port are required.
        if (parms == null) {
            String message = "ERROR: " + className + ": " + "cannot parse seedlink parameters: " + parmString;
            throw new SeisGram2KException(message);
        } else if (parms.length < 2) {
            String message = "ERROR: " + className + ": " + "not at least 2 seedlink parameters: " + parmString;
            throw new SeisGram2KException(message);
        }
        // Each optional field is read only when present. A malformed number throws
        // NumberFormatException out of the constructor.
        if (parms.length > 2)
            windowLength = Integer.parseInt(parms[2]);
        if (parms.length > 3)
            minPeakToPeakAmplitude = Double.parseDouble(parms[3]);
        if (parms.length > 4)
            maxPeakToPeakAmplitude = Double.parseDouble(parms[4]);
        if (parms.length > 5)
            title = parms[5];
        if (parms.length > 6)
            multiplier = Double.parseDouble(parms[6]);
        if (parms.length > 7)
            onReadCommands = parms[7];

        // connect, etc
        String host = parms[0];
        String port = parms[1];
        // null means no back-fill start time is passed to the client.
        String timeStamp = null;
        if (requestBackFillDuringConnect) {
            // Must come after parms[2] is parsed, because getBackFillTime uses windowLength.
            timeStamp = getBackFillTime();
        }
        // init() connects, so a failure here also aborts the constructor before numberManagers is
        // incremented.
        seedLinkClient = new SeedLinkClient(this, host, port, timeStamp);
        seedLinkClient.init();
        // superclass needs it:
        runnableClient = seedLinkClient;
        monitorClient = seedLinkClient;
        // Uses numberManagers before the increment, so the index is one lower than the provisional
        // name: for the first manager, "[1]" becomes "[0:address]".
        className = CLASS_NAME + "[" + (numberManagers) + ":" + seedLinkClient.slconn.getSLAddress() + "]";
        // keep track
        numberManagers++;
    }

    /**
     * Builds "year,month,day,hour,minute,second" in GMT for windowLength seconds before the
     * calendar's time, with no zero padding. For example, if that time is 12:05:00 and
     * windowLength is 600, the time fields read "11,55,0".
     */
    protected String getBackFillTime() {
        // used for SLOPT "TIME" when connection is established
        AJLGregorianCalendar gmt = new AJLGregorianCalendar(new SimpleTimeZone(0, "GMT"));
        gmt.setTimeInMillis(gmt.getTimeInMillis() - 1000L * windowLength);
        String backFillTime = "";
        backFillTime += "" + gmt.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added.
        backFillTime += "," + (gmt.get(Calendar.MONTH) + 1);
        backFillTime += "," + gmt.get(Calendar.DAY_OF_MONTH);
        backFillTime += "," + gmt.get(Calendar.HOUR_OF_DAY);
        backFillTime += "," + gmt.get(Calendar.MINUTE);
        backFillTime += "," + gmt.get(Calendar.SECOND);
        return backFillTime;
    }

    /**
     * -1 makes the first data packet trigger an INFO request, because the elapsed time exceeds the
     * interval.
     */
    protected long lastInfoRequestTime = -1;
    /**
     * 3,600,000 ms.
     */
    protected static final long INFO_REQUEST_INTERVAL = 1000 * 60 * 60; // 1 hour

    /**
     * Returns true only for an INFO packet when the client's infolevel is set. Every other packet,
     * including null, no-packet and error markers, returns false.
     */
    public boolean packetHandler(int SLType, SLPacket slpack) throws Exception {
        if (slpack == null || slpack == SLPacket.SLNOPACKET || slpack == SLPacket.SLERROR) {
            return false;
        }
        int slpackPacketType = slpack.getType();
        // terminate packet
        if (slpackPacketType == -102) {
            return false;
        } else
            // INFO packet
            if (slpackPacketType == -101) {
                System.out.println("INFO: " + className + ": received INFO packet:\n" + seedLinkClient.slconn.getInfoString());
                if (clockType == CLOCK_SEEDLINK) {
                    // extract the timestamp and set the time
                    byte[] msBTime = new byte[10];
                    // Copies the 10-byte BTIME record start time, which sits at byte 20 of the
                    // miniSEED fixed header.
                    System.arraycopy(slpack.msrecord, 20, msBTime, 0, 10);
                    try {
                        Btime timestamp = new Btime(msBTime);
                        // An out-of-range year is thrown and caught below, so the clock keeps its
                        // previous time and only an error is logged.
                        if (timestamp.getYear() >= 1000 && timestamp.getYear() <= 3000) {
                            // good time
                            ((SeedLinkClock) activeClock).setTime(timestamp);
                            System.out.println("INFO: " + className + ": SeedLinkClock: current GMT time set to " + ((SeedLinkClock) activeClock).getTimeUTCString());
                        } else {
                            // bad time
                            throw new Exception("bad time: year not in range 1000-3000");
                        }
                    } catch (Exception ex) {
                        System.out.println("ERROR: " + className + ": setting SeedLinkClock using timestamp from INFO packet : " + ex);
                    }
                }

                if (seedLinkClient.infolevel != null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // send an INFO request at most once per interval

                long currentTime = System.currentTimeMillis();
                // lastInfoRequestTime is updated only when a request is actually sent. If an INFO
                // reply is still expected, the check repeats on the next data packet.
                if ((currentTime - lastInfoRequestTime) > INFO_REQUEST_INTERVAL) {
                    if (!seedLinkClient.slconn.getState().expect_info) {
                        System.out.println("INFO: " + className + ": " + new Date(currentTime) + ": requesting INFO level ID");
                        seedLinkClient.slconn.requestInfo("ID");
                        lastInfoRequestTime = currentTime;
                    }
                }
                // A SeedException from getBlockette propagates out of packetHandler.
                Blockette blockette = slpack.getBlockette();
                // Only blockette type 999 is handled; packets with any other blockette are
                // dropped.
                if (blockette.getType() == 999) {
                    // post event to AWT dispatcher, so updates to GUI happen
                    // properly
                    ProcessDataBlocketteActionEvent event = new ProcessDataBlocketteActionEvent(this, "processDataBlockette", blockette, slpack);
                    // Posting instead of processing here defers the work to the event dispatch
                    // thread.
                    Toolkit toolkit = seisFrame.getToolkit();
                    EventQueue eventQueue = toolkit.getSystemEventQueue();
                    // tell the dispatcher to post the event
                    eventQueue.postEvent(event);
                }
            }

        return false;
    }

    /**
     * Keys each packet by channel. For channel BHZ, network IU, station ANMO and location 00,
     * channelIndexKey is "BHZ_IU.ANMO:00". channelKey adds the server address in front and the
     * record start time at the end.
     */
    public void processDataBlockette(Blockette blockette, SLPacket slpack) {
        boolean bNewName = true;
        boolean bNewGather = false;
        String channelKey = null;
        String channelIndexKey = null;
        // extract the networkStationLocationChannel information from the
        // blockette
        try {
            String channelCode = (String) blockette.getFieldVal(7);
            String networkStationCode = ((String) blockette.getFieldVal(4) + "." + (String) blockette.getFieldVal(5));
            String locationCode = (String) blockette.getFieldVal(6);
            String s_timestamp = ((Btime) blockette.getFieldVal(8)).toString();
            channelIndexKey = channelCode + "_" + networkStationCode + ":" + locationCode;
            channelKey = seedLinkClient.slconn.getSLAddress() + ":" + channelIndexKey + ":" + s_timestamp;
            // Spaces, for example from the Btime string, become underscores so the key has no
            // blanks.
            channelKey = channelKey.trim().replace(' ', '_');

        } catch (SeedException ex) {
            if (SeisGram2KFrame.PRINT_IGNORED_EXCEPTIONS)
                ex.printStackTrace();
            System.out.println("INFO: " + className + ": " + "processDataBlockette(): Exception ignored: " + ex);
            return;
        }

        // check the table of gathers to see if this gather has been
        // received before
        GatherPanel gatherPanel = null;
        // if gather exists!
        gatherPanel = (GatherPanel) gatherTable.get(channelIndexKey);
        // gatherTable is keyed without the timestamp, so later packets of the same channel find
        // the same gather.
        if (gatherPanel != null) {
            // set new gather name flag to false
            bNewName = false;
        } else {
            // if this is grouped mode, check for related gathers by name
            if (groupMode) {
                // new gather (maybe)
                gatherPanel = findRelatedGather(channelIndexKey);
                // not found, create new
                if (gatherPanel == null) {
                    gatherPanel = seisFrame.createSeedLinkGather();
                    gatherPanel.setMonitorManager(this);
                    bNewGather = true;
                }
                // Stored even when a related gather was found, so the next packet for this channel
                // hits the table directly.
                gatherTable.put(channelIndexKey, gatherPanel);
            } else {
                // not grouped, create new
                gatherPanel = seisFrame.createSeedLinkGather();
                gatherPanel.setMonitorManager(this);
                bNewGather = true;
                gatherTable.put(channelIndexKey, gatherPanel);
            }
        }
        // skip channels of closed gathers
        if (gatherPanel == CLOSED_GATHER) {
            return;
        }

        // Read in channel
        Seismogram seismo = null;
        try {
            seismo = readChannel(slpack, channelKey, gatherPanel, getChannelIndex(channelIndexKey));
            // null means the record was skipped for an unacceptable sample rate.
            if (seismo == null) {
                return;
            }
        } catch (Exception ex) {
            String errorMessage = "ERROR: " + className + ": " + ex;
            System.out.println(errorMessage);
            seisFrame.writeMessage(errorMessage);
            return;
        }
        doPreProcessing(seismo);
        // The first packet of a channel adds a seismogram at its channel index; later packets are
        // appended using windowLength.
        if (bNewName) {
            gatherPanel.addSeismogram(seismo, getChannelIndex(channelIndexKey));
            doPreDisplay(gatherPanel);
            if (bNewGather) {
                // Only newly created gathers get a status panel. A channel joining a related
                // gather uses that gather's existing panel.
                MonitorStatusPanel sgMonitorStatusPanel = new MonitorStatusPanel(latencyLimits, nStatusDec);
                gatherPanel.setAuxilliaryPanel(sgMonitorStatusPanel);
                gatherPanel.monitorSeismogramAppended(true);
            }

        } else {
            gatherPanel.appendSeismogram(seismo, windowLength, true, false);
            doPreDisplay(gatherPanel);
            gatherPanel.monitorSeismogramAppended(false);

        }
    }

    /**
     * Reads one packet's miniSEED record as a Seismogram, carrying over URL settings from the
     * seismogram already at iChan if there is one.
     */
    protected Seismogram readChannel(SLPacket slpack, String channelKey, GatherPanel gSeis, int iChan) throws Exception {
        SeismogramURL url = new SeismogramURL();
        // copy previous url info
        try {
            // Fails for a gather that has no seismogram at iChan yet; the exception is swallowed
            // and the fresh URL is kept.
            SeismogramURL old = gSeis.seismograms[iChan].getSeismogramURL();
            url = new SeismogramURL(old);

        } catch (Exception ex) {

        }
        url.URLname = channelKey;
        url.formatName = "MINI_SEED";
        url.binaryTypeName = "SUN_UNIX";
        try {
            // The whole record is parsed from memory as big-endian MINI_SEED.
            Seismogram seismo = seisFrame.getDataManager().readSeismogramInputStream(new ByteArrayInputStream(slpack.msrecord), url, false, false, true);
            return seismo;
        } catch (SampleRateSEEDException ex) {
            // skip packets with an unacceptable sample rate
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing, so processDataBlockette logs the error and drops the
            // packet.
            throw e;
        }
    }

    /**
     * Does nothing for empty gathers or gathers without a status panel, and returns silently on
     * any exception.
     */
    protected void updateStatusPanel(GatherPanel gSeis) {
        if (gSeis.getNumberSeismograms() < 1)
            return;
        MonitorStatusPanel monitorStatusPanel = null;
        try {
            monitorStatusPanel = (MonitorStatusPanel) gSeis.getAuxilliaryPanel();
            if (monitorStatusPanel == null)
                return;
            // Until the SeedLink clock has received a timestamp, both latencies are shown as NaN.
            if (clockType == CLOCK_SEEDLINK && ((SeedLinkClock) activeClock).hasBtime == false) {
                monitorStatusPanel.setDataLatency(Double.NaN);
                monitorStatusPanel.setFeedLatency(Double.NaN);
            } else {
                monitorStatusPanel.setDataLatency(gSeis.getDataLatency());
                monitorStatusPanel.setFeedLatency(gSeis.getFeedLatency());
            }
        } catch (Exception ex) {
            return;
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e instanceof ProcessDataBlocketteActionEvent) {
            ProcessDataBlocketteActionEvent pdbe = (ProcessDataBlocketteActionEvent) e;
            // Only events created by this manager are processed.
            if (pdbe.seedLinkManager == this) {
                processDataBlockette(pdbe.blockette, pdbe.slpack);
            }
        }
        // if it's the realtime timer, update the gather panel status panels
        else if (e.getSource() == seisFrame.getRealtimeTimer()) {
            // The superclass handles the realtime timer; other events are ignored.
            super.actionPerformed(e);
        }
    }

}
