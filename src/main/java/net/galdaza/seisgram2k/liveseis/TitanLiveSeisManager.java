package net.galdaza.seisgram2k.liveseis;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.IndicatorJPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;

/**
 * Manages the live display of Titan seismogram data segment files.
 */
public class TitanLiveSeisManager extends LiveSeisManagerBase {

    protected final static boolean VERBOSE = false;

    /**
     * One entry per channel, in the same order as liveSeisDescriptor.segmentURLTemplate.
     */
    protected TitanLiveSeisSegmentURL[] titanLiveSeisSegmentURL = null;

    protected int initialSegCount = 0;

    /**
     * Value of initialSegCount left by init() for each channel.
     */
    private int[] initialSegCounts = null;

    public TitanLiveSeisManager(GatherPanel client, URL documentBase, LiveSeisDescriptor liveSeisDescriptor) {

        super(client, documentBase, liveSeisDescriptor);

    }

    /**
     * Formats messages issued by this object.
     * 
     * @param message
     *            the message.
     * @return the formatted message.
     */
    protected String formatMessage(String message) {
        return ("TitanLiveSeisManager(" + managerIndex + "): " + message);
    }

    /**
     * Initialise the segment URLs of each channel, starting from the last available data file and stepping back to
     * find the segments to display.
     * 
     * @return the number of segments to display, or -1 if stopped.
     */
    public int init() throws Exception {

        // Stays false until every channel is positioned; loadSegments() returns -1 meanwhile.
        initialized = false;

        // set up segment URLs for each channel, check for stop param
        titanLiveSeisSegmentURL = new TitanLiveSeisSegmentURL[numChannels];
        initialSegCounts = new int[numChannels];
        for (int ic = 0; ic < numChannels; ic++) {
            titanLiveSeisSegmentURL[ic] = (new TitanLiveSeisSegmentURL(this, liveSeisDescriptor.segmentURLTemplate[ic]));
            try {
                titanLiveSeisSegmentURL[ic].setCurrentDataFileToLast();
                if (checkForStop())
                    return -1;
            } catch (Exception ex) {
                throw ex;
            }
            // Captured before stepping back, for the message below.
            String lastSeg = titanLiveSeisSegmentURL[ic].generateURLNameMinute();
            // Reset for each channel; the value left for each channel is kept in initialSegCounts,
            // and loadSegments() uses that channel's value.
            initialSegCount = liveSeisDescriptor.numSegmentsDisplay - 1;
            boolean found = false;
            int nTimes = 0;
            // Steps back one minute at a time. nTimes counts only misses before the first existing
            // file, so the search gives up after 100 empty minutes. Once files have been found,
            // the first gap ends the search.
            while (initialSegCount > 0 && nTimes < 100) {
                titanLiveSeisSegmentURL[ic].decrementMinute();
                if (titanLiveSeisSegmentURL[ic].getLastModified() > 0) {
                    initialSegCount--;
                    found = true;
                } else if (found) {
                    // we went too far back, move forward
                    titanLiveSeisSegmentURL[ic].incrementMinute();
                    break;
                } else {
                    nTimes++;
                }
            }
            if (!found) {
                // no earlier file found, return to the last data file
                for (int k = 0; k < nTimes; k++)
                    titanLiveSeisSegmentURL[ic].incrementMinute();
            }
            initialSegCounts[ic] = initialSegCount;
            if (initialSegCount > 0) {
                // we failed to find file(s) needed, warn user
                String message = formatMessage("WARNING: Could not find all required data segment files.");
                client.writeMessage(message);
                System.out.println(message);
            }
            String message = formatMessage("first seg: " + titanLiveSeisSegmentURL[ic].generateURLNameMinute()
                    + "  last seg: " + lastSeg);
            client.writeMessage(message);
            System.out.println(message);
            if (checkForStop())
                return -1;
        }

        initialized = true;

        // Returns the requested count, even when fewer files were found.
        return liveSeisDescriptor.numSegmentsDisplay;

    }

    /**
     * Read initial segments.
     * 
     * @return the number of seismograms read from the first segment of each channel, or -1 if the manager is not
     *         initialized or stopped.
     */
    protected int loadSegments() throws Exception {

        if (!initialized)
            return (-1);

        int nSampTot = 0;
        for (int ic = 0; ic < numChannels; ic++) {
            // The first segment of each channel has no outer retry. If readSegment() throws here,
            // the exception ends loadSegments() and run() stops.
            nSampTot = nSampTot
                    + readSegment(0, documentBase, liveSeisDescriptor, titanLiveSeisSegmentURL[ic], client);
            // Moves to the file after the one just read.
            titanLiveSeisSegmentURL[ic].incrementSegment();
            if (checkForStop())
                return -1;
            // The loop reads the earlier segments found by init(). With numSegmentsDisplay 5 and
            // only two earlier files found, initialSegCount is 2, so i runs 1..2 and three
            // segments are read in all. If all four are found it is 0 and five are read.
            for (int i = 1; i < liveSeisDescriptor.numSegmentsDisplay - initialSegCounts[ic]; i++) {
                // try up to 4 times to load data
                int nTry = 0;
                // Up to four attempts, each of which also retries inside readSegment(). The URL
                // advances only on success, so after four failures the next iteration of i reads
                // the same file again.
                while (nTry++ < 4) {
                    if (checkForStop())
                        return -1;
                    try {
                        readSegment(1, documentBase, liveSeisDescriptor, titanLiveSeisSegmentURL[ic], client);
                        titanLiveSeisSegmentURL[ic].incrementSegment();
                        break;
                    } catch (Exception ex) {
                        String message = "WARNING: Trying again(" + nTry + "): ERROR: " + ex;
                        client.writeMessage(message);
                        System.out.println(message);
                        if (SeisGram2KFrame.PRINT_STACK_TRACES)
                            ex.printStackTrace();
                    }
                }
                if (checkForStop())
                    return -1;
            }
        }

        doPreDisplay();

        client.monitorSeismogramAppended();

        return (nSampTot);
    }

    /**
     * Static synchronized, so reads from all manager instances are serialised on the class lock.
     * iTryAppend 0 adds the seismograms as new traces; any other value appends them.
     */
    protected static synchronized int readSegment(int iTryAppend, URL documentBase, LiveSeisDescriptor liveSeisDescriptor,
            TitanLiveSeisSegmentURL titanLiveSeisSegmentURL, GatherPanel client) throws Exception {

        InputStream inputStream = null;
        int nTry = 0;
        Seismogram[] seis = null;

        while (true) {
            try {
                // remember data file name for display
                String dataFileName = titanLiveSeisSegmentURL.generateURLNameMinute();

                String message = "";
                if (iTryAppend == 0) {
                    message = "Reading: " + dataFileName;
                } else {
                    message = "Appending: " + dataFileName;
                }

                // inform user
                client.writeMessage(message);

                // read seismogram data
                Vector seisRead = new Vector();
                seisRead = client.getDataManager().readTitanVolume(titanLiveSeisSegmentURL.getSeismogramURL(), seisRead, false, false);
                // An empty volume gives a zero-length array and a return of 0, which run() reports
                // as a failed append.
                seis = new Seismogram[seisRead.size()]; // Vector to array
                if (seisRead.size() > 0)
                    seisRead.copyInto(seis);
                break;

            } catch (Exception ex) {

                // Five attempts in all: the first four failures retry, and the fifth rethrows to
                // the caller.
                if (nTry++ < 4) {
                    String message = "WARNING: Trying again(" + nTry + "): ERROR: " + ex;
                    client.writeMessage(message);
                    System.out.println(message);
                    if (SeisGram2KFrame.PRINT_STACK_TRACES)
                        ex.printStackTrace();
                } else {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        Runtime.getRuntime().gc();
                    } catch (Exception ex2) {
                    }
                    throw ex;
                }
            }
        } // while
        try {
            if (inputStream != null)
                inputStream.close();
            Runtime.getRuntime().gc();
        } catch (Exception ex2) {
        }

        if (seis == null)
            return -1;
        if (iTryAppend == 0) {
            client.addSeismograms(seis);
        } else {
            int nSegDisplay = liveSeisDescriptor.numSegmentsDisplay;
            client.appendSeismograms(seis, seis.length, nSegDisplay,
                    liveSeisDescriptor.contiguous);
        }
        return seis.length;
    }

    /**
     * Append the current data segment file of a channel to the seismogram displays.
     * 
     * @return the number of seismograms appended, -1 if failed
     */
    protected synchronized int appendSegment(int iChannel) throws Exception {

        return readSegment(1, documentBase, liveSeisDescriptor, titanLiveSeisSegmentURL[iChannel], client);

    }

    /**
     * Reads the initial segments, then polls for and appends new segments until stopped.
     */
    @Override
    public void run() {

        double waitTime = liveSeisDescriptor.waitTime; // seconds
        // Derived from waitTime in seconds. With waitTime 60, the maximum is 57000 ms, the minimum
        // 3000 ms and cycleTimeLimit 114000 ms.
        long sleepTimeMax = (long) (950.0 * waitTime); // msecs
        long sleepTimeMin = (long) (50.0 * waitTime); // msecs
        long sleepTime = sleepTimeMin;
        // limit to: twice the maximum sleep time (in msecs)
        long cycleTimeLimit = 2L * sleepTimeMax;

        try {

            // inititalize and read from the first segment file(s)
            if (init() < 0) {
                return;
            }

            if (checkForStop())
                return;

            // read previous segments
            if (loadSegments() < 0) {
                return;
            }

            if (checkForStop())
                return;

            // inform parent we have finished this operation
            client.liveSeisInitFinished();

        } // try 
        catch (Exception ex) {
            String message = formatMessage("ERROR: " + ex);
            writeMessageWithDateStamp(message);
            System.out.println(message);
            if (SeisGram2KFrame.PRINT_STACK_TRACES)
                ex.printStackTrace();
            return;
        }

        int elapsedTime = 0;
        while (true) {

            long time1 = System.currentTimeMillis();

            // stays true only if a new segment was available for every channel
            boolean mustSleep = true;
            for (int ic = 0; ic < numChannels; ic++) {

                // check for stop signal every time through loop
                if (checkForStop())
                    return;

                // read new data
                try {

                    // A positive last-modified time means the next segment file exists. Otherwise
                    // this channel waits for a later cycle.
                    if (titanLiveSeisSegmentURL[ic].getLastModified() > 0) {

                        // undo mean removal
                        client.unDoRemoveMean(false);

                        // append a new segment
                        if (appendSegment(ic) < 1) {
                            String message = formatMessage("ERROR: Reading or appending segment: "
                                    + titanLiveSeisSegmentURL[ic].generateURLNameMinute());
                            writeMessageWithDateStamp(message);
                        }

                        // next segment file/URL for next loop
                        titanLiveSeisSegmentURL[ic].incrementSegment();
                        elapsedTime = 0;

                        doPreDisplay();

                        client.monitorSeismogramAppended();

                        // inform user
                        String message = formatMessage("Last successful segment update:");
                        writeMessageWithDateStamp(message);

                        if (checkForStop())
                            return;

                    } else {
                        // segment file not yet available
                        mustSleep = false;
                    }

                    // catch and ignore ALL errors and keep running
                } catch (Exception ex) {
                    // Errors for one channel are logged and the loop goes on to the next channel,
                    // leaving this channel's segment URL where it was.
                    System.out.println("TitanLiveSeisManager: (" + (new Date()).toString()
                            + ") caught and ignoring an exception:");
                    System.out.println(ex);
                    if (SeisGram2KFrame.PRINT_STACK_TRACES)
                        ex.printStackTrace();
                }

            } // loop through channels

            if (mustSleep) {

                sleepTime = sleepTimeMin;
                long time2 = System.currentTimeMillis();
                // Subtracts the time spent reading so a cycle lasts about sleepTimeMin. With 3000
                // ms and 1200 ms of reading it sleeps 1800 ms, and not at all if reading took
                // longer.
                long sleepTimeAdj = sleepTime - (time2 - time1);
                if (sleepTimeAdj > 0) {
                    try {
                        Thread.currentThread().sleep(sleepTimeAdj);
                    } catch (Exception ex) {
                    }
                    elapsedTime = (int) (elapsedTime + sleepTimeAdj);
                }
                // check for stop signal every time through loop
                if (checkForStop())
                    return;

            } else {

                // a segment was not yet available, increase the sleep time up to the maximum
                if (sleepTime < sleepTimeMax)
                    sleepTime = sleepTime + sleepTimeMin;
                try {
                    Thread.currentThread().sleep(sleepTimeMin);
                } catch (Exception ex) {
                }
                elapsedTime = (int) (elapsedTime + sleepTimeMin);

                // check for stop signal every time through loop
                if (checkForStop())
                    return;
            }

            if (elapsedTime > cycleTimeLimit) {
                String message = formatMessage("WARNING: Too much time before segment update.");
                writeMessageWithDateStamp(message);
                client.setIndicator(IndicatorJPanel.INDICATOR_ERROR);
            } else {
                client.setIndicator(IndicatorJPanel.INDICATOR_OFF);
            }

            // check for stop signal every time through loop
            if (checkForStop())
                return;

        } // while (true) ...
    }
}
