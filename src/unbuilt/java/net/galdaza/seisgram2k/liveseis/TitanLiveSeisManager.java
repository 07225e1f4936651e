/*
 * Reads a live stream of Titan Volume segment files, one locator per channel, into a GatherPanel
 * client. run first calls init, which finds each channel's newest file and steps back over up to
 * numSegmentsDisplay - 1 older minutes. It then calls loadSegments, which adds each channel's
 * first segment and appends the rest. After liveSeisInitFinished, run polls each channel for its
 * next segment, appends it once it exists and sleeps between passes until checkForStop asks it to
 * end. readSegment is static and synchronized, so reads by all managers of this class run one at a
 * time.
 */
package net.galdaza.seisgram2k.liveseis;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.IndicatorJPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;

/**
 * TitanLiveSeisManager reads and manages live stream of Titan segment data files (Volume format).
 * <p>
 * Notes:
 * <UL>
 * <LI>Titan data must be "Volume" format.
 * </UL>
 */

public class TitanLiveSeisManager extends LiveSeisManagerBase
{
    // constants
    protected final static boolean VERBOSE = false;

    /**
     * One segment locator per channel, created in init from the descriptor's templates.
     */
    protected TitanLiveSeisSegmentURL[] titanLiveSeisSegmentURL = null;
    /**
     * initialSegCount is scratch space reused for each channel in init; the per-channel results
     * are kept in initialSegCounts.
     */
    protected int initialSegCount = 0;
    // initialSegCount left by init() for each channel
    protected int[] initialSegCounts = null;

    public TitanLiveSeisManager(GatherPanel client, URL documentBase,
	    LiveSeisDescriptor liveSeisDescriptor)
    {
	super(client, documentBase, liveSeisDescriptor);
    }

    protected String formatMessage(String str)
    {
	return ("TitanLiveSeisManager(" + managerIndex + "): " + str);
    }

    /**
     * Returns numSegmentsDisplay once every channel is placed, or -1 when a stop is requested;
     * errors in locating the last file propagate to the caller.
     */
    public int init() throws Exception
    {
	initialized = false;
	titanLiveSeisSegmentURL = new TitanLiveSeisSegmentURL[numChannels];
	initialSegCounts = new int[numChannels];

	for (int k = 0; k < numChannels; k++)
	{
	    titanLiveSeisSegmentURL[k] = new TitanLiveSeisSegmentURL(this,
		    liveSeisDescriptor.segmentURLTemplate[k]);

	    try
	    {
		titanLiveSeisSegmentURL[k].setCurrentDataFileToLast();
		if (checkForStop())
		    return -1;
	    }
	    catch (Exception e)
	    {
		throw e;
	    }

	    String lastSegName = titanLiveSeisSegmentURL[k].generateURLNameMinute();
	    // Example: with 5 segments to display, 4 older minutes are wanted; if 4 consecutive older
	    // files exist, the count reaches 0 and the locator rests 4 minutes before the newest.
	    initialSegCount = liveSeisDescriptor.numSegmentsDisplay - 1;
	    boolean foundGood = false;

	    // step back from the last segment over existing files; up to 100 missing minutes are skipped
	    int n = 0;
	    while (initialSegCount > 0 && n < 100)
	    {
		titanLiveSeisSegmentURL[k].decrementMinute();
		long lastModified = titanLiveSeisSegmentURL[k].getLastModified();
		if (lastModified > 0)
		{
		    foundGood = true;
		    initialSegCount--;
		}
		else
		{
		    // A gap after at least one found file ends the walk, stepping forward so the locator
		    // stays on the oldest file of the unbroken run; misses before the first found file are
		    // not undone.
		    if (foundGood)
		    {
			titanLiveSeisSegmentURL[k].incrementMinute();
			break;
		    }
		    n++;
		}
	    }
	    // No older file was found, so return to the newest segment.
	    if (!foundGood)
		for (int i = 0; i < n; i++)
		    titanLiveSeisSegmentURL[k].incrementMinute();

	    // The leftover count tells loadSegments how many display slots have no file.
	    initialSegCounts[k] = initialSegCount;

	    if (initialSegCount > 0)
	    {
		String str = formatMessage("WARNING: Could not find all required data segment files.");
		client.writeMessage(str);
		System.out.println(str);
	    }

	    String str = formatMessage(
		    "first seg: " + titanLiveSeisSegmentURL[k].generateURLNameMinute()
			    + "  last seg: " + lastSegName);
	    client.writeMessage(str);
	    System.out.println(str);

	    if (checkForStop())
		return -1;

	}

	initialized = true;
	return liveSeisDescriptor.numSegmentsDisplay;
    }

    protected int loadSegments() throws Exception
    {
	if (!initialized)
	    return -1;

	int segmentsRead = 0;

	// Per channel, the first segment is added and then numSegmentsDisplay - initialSegCounts[k] -
	// 1 are appended; with 5 to display and 1 missing, that is one read plus three appends.
	// segmentsRead sums only the seismogram counts of the first reads.
	for (int k = 0; k < numChannels; k++)
	{
	    segmentsRead += readSegment(0, documentBase, liveSeisDescriptor,
		    titanLiveSeisSegmentURL[k], client);
	    titanLiveSeisSegmentURL[k].incrementSegment();
	    if (checkForStop())
		return -1;

	    int segNum = 1;
	    // Reads only the segments that init located for this channel.
	    while (segNum < liveSeisDescriptor.numSegmentsDisplay - initialSegCounts[k])
	    {
		segNum++;
		// readSegment itself makes up to 5 attempts, so one segment may be tried up to 20 times
		// here.
		int tryCount = 0;
		// After four failures the segment is skipped and the position advanced, and the loop moves
		// on to the next segment number.
		while (tryCount++ < 4)
		{
		    if (checkForStop())
			return -1;
		    try
		    {
			readSegment(1, documentBase, liveSeisDescriptor,
				titanLiveSeisSegmentURL[k], client);
			titanLiveSeisSegmentURL[k].incrementSegment();
			break;
		    }
		    catch (Exception e)
		    {
			String str = "WARNING: Trying again(" + tryCount + "): ERROR: " + e;
			client.writeMessage(str);
			System.out.println(str);
			if (SeisGram2KFrame.PRINT_STACK_TRACES)
			    e.printStackTrace();
			continue;
		    }
		}
		// tryCount ends at 5 only when all four attempts failed; a success leaves it at 4 or less.
		if (tryCount > 4)
		    titanLiveSeisSegmentURL[k].incrementSegment();
		if (checkForStop())
		    return -1;
	    }
	}

	// The display is refreshed once, after all channels are loaded.
	doPreDisplay();
	client.monitorSeismogramAppended();

	return segmentsRead;
    }

    /**
     * Static method to read and display titan segment files
     */
    static protected synchronized int readSegment(int append, URL documentBase,
	    LiveSeisDescriptor liveSeisDescriptor, TitanLiveSeisSegmentURL tsu, GatherPanel client)
	    throws Exception
    {
	// Reads the locator's current Titan Volume file into seismograms. When append is 0 they are
	// added to the client; otherwise they are appended using the descriptor's display count and
	// contiguity. It returns the number of seismograms read, which can be 0.
	int status = -1;
	InputStream inStream = null;
	int tryCount = 0;
	while (true)
	{
	    Seismogram[] seisGram = null;
	    try
	    {
		String segmentName = tsu.generateURLNameMinute();
		String message = "";
		if (append == 0)
		    message = "Reading: " + segmentName;
		else
		    message = "Appending: " + segmentName;
		client.writeMessage(message);

		ArrayList info = new ArrayList();
		ArrayList seismogramList = client.getDataManager().readTitanVolume(
			tsu.getSeismogramURL(), info, false, false);
		seisGram = new Seismogram[seismogramList.size()];
		if (seismogramList.size() > 0)
		    seismogramList.toArray(seisGram);
	    }
	    catch (Exception e)
	    {
		// tryCount values 0 to 3 lead to a retry, so there are 5 attempts in all before the
		// exception is rethrown.
		if (tryCount++ < 4)
		{
		    String str = "WARNING: Trying again(" + tryCount + "): ERROR: " + e;
		    client.writeMessage(str);
		    System.out.println(str);
		    if (SeisGram2KFrame.PRINT_STACK_TRACES)
			e.printStackTrace();
		    continue;
		}
		else
		{
		    try
		    {
			if (inStream != null)
			    inStream.close();
			Runtime.getRuntime().gc();
		    }
		    catch (Exception e2)
		    {
		    }
		    throw e;
		}
	    }
	    try
	    {
		if (inStream != null)
		    inStream.close();
		Runtime.getRuntime().gc();
	    }
	    catch (Exception e)
	    {
	    }

	    if (seisGram == null)
		return -1;

	    if (append == 0)
		client.addSeismograms(seisGram);
	    else
	    {
		int numSegments = liveSeisDescriptor.numSegmentsDisplay;
		client.appendSeismograms(seisGram, seisGram.length, numSegments,
			liveSeisDescriptor.contiguous);
	    }
	    status = seisGram.length;
	    break;
	}
	return status;
    }

    /**
     * Appends the current segment of channel n and advances nothing; the caller increments the
     * locator.
     */
    protected synchronized int appendSegment(int n) throws Exception
    {
	return (readSegment(1, documentBase, liveSeisDescriptor, titanLiveSeisSegmentURL[n], client));
    }

    public void run()
    {
	long minLoopTimeWarn = 0;
	// Times are in milliseconds derived from waitTime: with waitTime 60, dt is 3000, minLoopTime
	// is 57000 and maxLoopTimeWarn is 114000.
	long minLoopTime = (long) (950 * liveSeisDescriptor.waitTime);
	long dt = (long) (50 * liveSeisDescriptor.waitTime);
	long optLoopTime = dt;
	long maxLoopTimeWarn = 2 * minLoopTime;

	String str = null;

	try
	{
	    // A stop or a failure during setup ends run before polling begins; exceptions are reported
	    // with a date stamp.
	    if (init() < 0)
	    {
		return;
	    }
	    if (checkForStop())
		return;
	    if (loadSegments() < 0)
		return;
	    if (checkForStop())
		return;
	    client.liveSeisInitFinished();
	}
	catch (Exception e)
	{
	    str = formatMessage("ERROR: " + e);
	    writeMessageWithDateStamp(str);
	    System.out.println(str);
	    if (SeisGram2KFrame.PRINT_STACK_TRACES)
		e.printStackTrace();
	    return;
	}

	while (true)
	{
	    long time0 = 0;
	    int totalLoopTime = 0;
	    boolean updated = true;
	    time0 = System.currentTimeMillis();
	    for (int k = 0; k < numChannels; k++)
	    {
		if (checkForStop())
		    return;
		try
		{
		    // A positive last-modified time means the channel's next file exists; otherwise this
		    // pass counts as not updated.
		    long lastMod = titanLiveSeisSegmentURL[k].getLastModified();
		    int result = -1;
		    if (lastMod > 0)
		    {
			client.unDoRemoveMean();
			result = appendSegment(k);
			// A read that yields no seismograms is reported, but the locator still advances, so
			// that file is not read again.
			if (result < 1)
			{
			    str = formatMessage(
				    "ERROR: Reading or appending segment: "
					    + titanLiveSeisSegmentURL[k].generateURLNameMinute());
			    writeMessageWithDateStamp(str);
			}
			titanLiveSeisSegmentURL[k].incrementSegment();
			doPreDisplay();
			client.monitorSeismogramAppended();
			writeMessageWithDateStamp(formatMessage("Last successful segment update:"));
			if (checkForStop())
			    return;
		    }
		    else
		    {
			updated = false;
		    }
		}
		catch (Exception e)
		{
		    // An exception skips incrementSegment, so the same segment is tried again on the next
		    // pass.
		    System.out
			    .println("TitanLiveSeisManager: (" + new Date().toString() + ") "
				    + "caught and ignoring an exception:");
		    System.out.println(e);
		    if (SeisGram2KFrame.PRINT_STACK_TRACES)
			e.printStackTrace();
		}
	    }

	    if (updated)
	    {
		optLoopTime = dt;
		// When every channel was updated, the pass sleeps only what is left of dt after the work;
		// for example, dt 3000 with 1200 ms of work sleeps 1800 ms.
		long sleepTime = optLoopTime - (System.currentTimeMillis() - time0);
		if (sleepTime > 0)
		{
		    // sleep
		    try
		    {
			Thread.currentThread();
			Thread.sleep(sleepTime);

		    }
		    catch (Exception e)
		    {
		    }

		    totalLoopTime += sleepTime;
		}
		if (checkForStop())
		    return;
	    }
	    else
	    {
		if (optLoopTime < minLoopTime)
		{
		    optLoopTime += dt;
		}

		// sleep
		try
		{
		    Thread.currentThread();
		    // If any channel had no new file, the full dt is slept before polling again.
		    Thread.sleep(dt);
		}
		catch (Exception e)
		{
		}

		totalLoopTime += dt;
		if (checkForStop())
		    return;
	    }

	    // if time slept this iteration is greater than allowed, notify user
	    if (totalLoopTime > maxLoopTimeWarn)
	    {
		writeMessageWithDateStamp(formatMessage("WARNING: Too much time before segment update."));
		client.setIndicator(IndicatorJPanel.INDICATOR_ERROR);
		minLoopTimeWarn = 0;
	    }
	    else
	    {
		client.setIndicator(IndicatorJPanel.INDICATOR_OFF);
	    }

	    if (checkForStop())
		return;
	}
    }

}
