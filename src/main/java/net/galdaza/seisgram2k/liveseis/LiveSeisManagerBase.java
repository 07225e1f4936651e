package net.galdaza.seisgram2k.liveseis;

import java.net.URL;
import java.util.Date;

import net.galdaza.seisgram2k.GatherPanel;

/**
 * Base of the managers of a live display of seismogram segment files: a thread (run() in the
 * subclass) that reads the segments of each channel, one segment URL template each, into the
 * traces of its gather, the client.
 */
public abstract class LiveSeisManagerBase extends Thread {

    protected static int numberManagers = 0;

    /** number of this manager, for its messages */
    protected int managerIndex;

    protected GatherPanel client;

    protected URL documentBase;

    protected LiveSeisDescriptor liveSeisDescriptor;

    /** number of segment URL templates */
    protected int numChannels;

    /** true once the segments of each channel are found */
    protected boolean initialized = false;

    protected boolean stopRequested = false;

    public LiveSeisManagerBase(GatherPanel client, URL documentBase, LiveSeisDescriptor liveSeisDescriptor) {
        this.client = client;
        this.documentBase = documentBase;
        this.liveSeisDescriptor = liveSeisDescriptor;
        numChannels = liveSeisDescriptor.segmentURLTemplate.length;
        // The counter is pre-incremented, so the first manager is number 1.
        managerIndex = ++numberManagers;
        // As a daemon, a running manager does not keep the JVM alive. This must be set before
        // start().
        setDaemon(true);
    }

    /**
     * Asks the thread to stop at its next check.
     */
    public void stopManager() {
        // This only sets a flag. The thread ends when run() next calls checkForStop().
        stopRequested = true;
    }

    protected boolean checkForStop() {
        return stopRequested;
    }

    /**
     * Prepares the gather for display after segments were read: the mean of each trace is removed
     * (put back by GatherPanel.unDoRemoveMean before the next segment is appended) and the
     * amplitude range widened to at least the minimum peak to peak amplitude, about its centre.
     */
    protected synchronized void doPreDisplay() {
        client.removeMean();
        double minPeakToPeak = liveSeisDescriptor.minPeakToPeakAmplitude;
        // With ampMin -2, ampMax 4 and a minimum of 10, the centre is 1 and the range becomes -4
        // to 6.
        if (minPeakToPeak > 0.0 && client.ampMax - client.ampMin < minPeakToPeak) {
            double amp = (client.ampMin + client.ampMax) / 2.0;
            client.setAmpRange(amp - minPeakToPeak / 2.0, amp + minPeakToPeak / 2.0);
        }
    }

    protected void writeMessageWithDateStamp(String message) {
        client.writeMessage(message + " " + new Date());
    }

}
