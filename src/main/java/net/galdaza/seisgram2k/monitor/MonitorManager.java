/*
 * Base for live-monitor managers. start() puts the manager on the frame's realtime timer and runs
 * runnableClient on its own thread. gatherTable maps station/channel names to gather panels. On
 * each timer tick the manager refreshes the latency panel of every open gather, can print a status
 * line, and sets the frame's connection indicator from monitorClient. Once every gather has
 * closed, it asks the frame to close the manager. close() undoes the timer registration, closes
 * the client and interrupts the thread. All managers share one clock and one static name field.
 */
package net.galdaza.seisgram2k.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.IndicatorJPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.util.Clock;
import net.galdaza.util.SystemClock;

/**
 * class to manage a MonitorClient, including adding new Seismograms and adding gathers to Viewer
 */
public abstract class MonitorManager implements ActionListener
{

    public static String CLASS_NAME = "MonitorManager";

    protected static String className = CLASS_NAME;

    /**
     * Sentinel stored in place of a gather that has closed, so its entry stays in gatherTable and
     * the timer can tell when every gather is gone.
     */
    protected static final GatherPanel CLOSED_GATHER = new GatherPanel (null);
    
    /**
     * Static and shared by all managers; only the first constructor creates it and hands it to its
     * frame, and later managers reuse it.
     */
    protected static Clock activeClock = null;

    /**
     * Read by the constructor to number a new manager; close() lowers it and keeps it from going
     * below zero.
     */
    protected static int numberManagers = 0;
    
    protected int numManager = 0;

    protected static final int READ_SEG = 0;
    protected static final int APPEND_SEG = 1;

    protected MonitorClient monitorClient = null;
    /**
     * Run on clientThread by start(), so it must be set before start() is called.
     */
    protected Runnable runnableClient = null;
    protected Thread clientThread = null;
    /**
     * String keys mapped to GatherPanel values, or to CLOSED_GATHER once that gather has closed.
     */
    protected Hashtable gatherTable = new Hashtable();
    
    protected SeisGram2KFrame seisFrame = null;
    
    protected boolean groupMode = true;
    protected int windowLength = 600;
    public boolean windowMode = false;
    public boolean closed = false;
 
    /**
     * A value of zero or less turns off the widening in doPreDisplay; the maximum defaults to the
     * largest double, so with the default only an infinite range would be narrowed.
     */
    protected double minPeakToPeakAmplitude = -1.0;
    protected double maxPeakToPeakAmplitude = Double.MAX_VALUE;
    /**
     * Double.MAX_VALUE marks no scaling; any other value multiplies each seismogram in
     * doPreProcessing.
     */
    public double multiplier = Double.MAX_VALUE;
    
    public String onReadCommands = null; 
    
    public String title = "";
    
    protected double[] latencyLimits = new double[0];
    protected int nStatusDec = 0;
    /**
     * Interval in seconds between status lines from dumpStatus; a negative value turns them off.
     */
    protected long dumpStatusInterval = -1L;

    
   //**********************************************************************************
 
	public MonitorManager(SeisGram2KFrame frame, boolean groupMode, double[] latencyLimits)
	throws Exception
    {
		this(frame, groupMode, latencyLimits, 0, -1);   
    }
    
    public MonitorManager(SeisGram2KFrame frame, boolean groupMode, double[] latencyLimits, int nStatusDec, long dumpStatusInterval)
    throws Exception
    {
		seisFrame = frame;
		// first manager, initialize activeClock
		if(activeClock == null)
		{
			activeClock = new SystemClock();
			frame.setClock(activeClock);
		}
		
		this.groupMode = groupMode;
		this.latencyLimits = latencyLimits;
		this.nStatusDec = nStatusDec;
		this.dumpStatusInterval = dumpStatusInterval;
		
		// className is static, so each new manager overwrites the name used in messages by all
		// managers.
		numManager = numberManagers+1;
		className = CLASS_NAME +  "[" + (numberManagers+1) + "]";
    }
    
    public void start() 
    throws Exception 
    {
	    // In window mode the manager is not put on the realtime timer, so the timer does not drive
	    // its status updates.
	    if (!windowMode) seisFrame.addRealtimeTimerActionListener(this);
	    clientThread = new Thread(runnableClient);
	    clientThread.start();
	}
    
    public void close(String errMsg)
    {
    	seisFrame.removeRealtimeActionListener(this);
    	if (errMsg != null) 
    	{
    	    System.out.println("ERROR: " + className + ": " + errMsg);
    		seisFrame.writeMessage("ERROR: " + errMsg);
    	}
    	try
    	{
    		monitorClient.close();
    	}
    	catch (Exception e)
    	{
    		if (SeisGram2KFrame.PRINT_IGNORED_EXCEPTIONS) e.printStackTrace();
    	}
    	// Thread.stop is deprecated and is not supported on recent Java runtimes, so the thread is interrupted.
    	if (clientThread != null) clientThread.interrupt();
    	closed = true;
		numberManagers--;
		if (numberManagers < 0) numberManagers = 0;
    }

    public double getNominalWindowLength()
    {
        return (windowLength);
    }
    
    public boolean isClosed()
    {
        return (closed);
    }
    
    public boolean isWindowMode() 
    {
    	return (windowMode);
    }
    
    protected synchronized void doPreDisplay(GatherPanel gp)
    {
        // Example: with minPeakToPeakAmplitude 10 and an amplitude range of -1 to 1, the centre is
        // 0 and the range widens to -5 to 5. The maximum check narrows a too-wide range about its
        // centre the same way.
        if (minPeakToPeakAmplitude > 0.
                 && gp.ampMax - gp.ampMin < minPeakToPeakAmplitude)
            {
                double amp = (gp.ampMin + gp.ampMax) / 2.;
                gp.setAmpRange(amp - minPeakToPeakAmplitude / 2., amp + minPeakToPeakAmplitude / 2.);
            }
        if (maxPeakToPeakAmplitude > 0.
                 && gp.ampMax - gp.ampMin > maxPeakToPeakAmplitude)
            {
                double amp = (gp.ampMin + gp.ampMax) / 2.;
                gp.setAmpRange(amp - maxPeakToPeakAmplitude / 2., amp + maxPeakToPeakAmplitude / 2.);
            }
        gp.setGatherTitle(title);
    }    
    
    protected synchronized void doPreProcessing(Seismogram seis)
    {
        if (multiplier != Double.MAX_VALUE) seis.multiply(multiplier);
    }
        
    public int getChannelIndex(String chan)
    {
    	// Matching ignores case and tests letter endings before digit endings. "BHZ" and "HH0"
    	// give 0, "BHN" and "HH1" give 1, and any other ending also falls back to 0.
    	if (chan.toUpperCase().endsWith("Z")) return(0);
    	if (chan.toUpperCase().endsWith("N")) return(1);
    	if (chan.toUpperCase().endsWith("E")) return(2);

    	if (chan.toUpperCase().endsWith("0")) return(0);
    	if (chan.toUpperCase().endsWith("1")) return(1);
    	if (chan.toUpperCase().endsWith("2")) return(2);

    	return(0);
   }
    
    public GatherPanel findRelatedGather(String staChan)
    {
        for (Enumeration e = gatherTable.keys () ; e.hasMoreElements () ;) 
        {
        	String key = (String)e.nextElement ();
        	// Keys match when all but their last character agree, so "STA.BHN" finds the gather
        	// keyed "STA.BHZ". The first match in the table's enumeration order is returned, which
        	// may be CLOSED_GATHER. A key or argument of length zero throws here.
        	if (key.substring(0, key.length()-1).equals(staChan.substring(0, staChan.length()-1)))
        	{
        		return ((GatherPanel)gatherTable.get(key));
        	}
       	
        }

    	return(null);
    }
    
    public void gatherClosing(GatherPanel gp)
    {
        for (Enumeration e = gatherTable.keys () ; e.hasMoreElements () ;) 
        {
        	String key = (String)e.nextElement ();
        	// The entry is replaced, not removed, so the timer still sees it and can detect that
        	// all gathers have closed.
        	if (gatherTable.get(key) == gp) gatherTable.put(key, CLOSED_GATHER);
        }
    }
    
    protected void updateStatusPanel(GatherPanel gp)
    {	
        if (gp.getNumberSeismograms() < 1) return;
        
    	String dataCheck = null;
    	String feedCheck = null;
    	
	    double dataLatency = gp.getDataLatency();	    
	    double feedLatency = gp.getFeedLatency();	    
	    
	    try 
	    {
	    	// A missing panel returns early. A panel of another type throws on the cast and, like
	    	// any other exception here, returns without dumping status.
	    	MonitorStatusPanel monitorStatusPanel = (MonitorStatusPanel)gp.getAuxilliaryPanel();
		    if (monitorStatusPanel == null) return;
		    dataCheck = monitorStatusPanel.setDataLatency(dataLatency);
		    feedCheck = monitorStatusPanel.setFeedLatency(feedLatency);
	    }
	    catch (Exception e)
	    {
	    	return;
	    }
	    
	    dumpStatus(gp, dataLatency, feedLatency);	    
    }
    
    
    /**
     * Starting far in the past makes the first dumpStatus call print at once.
     */
    protected long lastDumpStatusTime = Integer.MIN_VALUE + 1L;
    
    /**
     * auto dump of station status to stdout
     * @param gp
     */
    protected void dumpStatus(GatherPanel gp, double dl, double fl)
    {
        if (dumpStatusInterval < 0L) return;
 
    	long at = 0;
    	try
    	{ 
    	    at = activeClock.getTime();
    	    // Clock time is in milliseconds and the interval is in seconds. If the clock throws,
    	    // at stays 0, the line is still printed, and 0 is recorded as the last dump time.
    	    if ((at - lastDumpStatusTime) / 1000L < dumpStatusInterval) return;
    	}
    	catch (Exception e)
    	{
    	}
    	
    	String chan = null;
    	try { chan = gp.getSeismogram(0).getStaInstID(); } catch (Exception e) {} 	
    	String dt = null;
    	try { dt = activeClock.getTimeUTCString(); } catch (Exception e) {} 	

    	// Prints the first seismogram's station/instrument id, the UTC time, the clock millis, and
    	// the data and feed latencies; any part that could not be read prints as null.
    	String us = chan + "  " + dt + "  " + at + "   " + "Ld " + (float)dl + "  Lf " + (float)fl;	 
    	System.out.println(us);
  	    	   	
    	lastDumpStatusTime = at;
     }   

    
	/*********************************************************
	 * ActionListener implementation for seisFrame realtime timer
	 ********************************************************/

	public void actionPerformed (ActionEvent e)
	{
		if (e.getSource() == seisFrame.getRealtimeTimer())
		{
		    // every real time tick  
			try 
			{
				// Starts false for an empty table, so a manager with no gathers yet is not closed;
				// any open gather clears it.
				boolean allClosed = gatherTable.size() > 0;
				for (Enumeration g = gatherTable.elements () ; g.hasMoreElements () ;) 
				{
				    GatherPanel gp = (GatherPanel)g.nextElement();
				    if (gp != CLOSED_GATHER)
				    {
					    updateStatusPanel(gp);
						allClosed = false;
				    }
				}
				if (allClosed) seisFrame.closeMonitorManager(this);
			    
				// A connected or absent client turns the indicator off; only a disconnected client
				// shows the error state.
				if ( (monitorClient != null) && !monitorClient.isConnected())
				{
					seisFrame.setIndicator(IndicatorJPanel.INDICATOR_ERROR);
				}
				else
				{
					seisFrame.setIndicator(IndicatorJPanel.INDICATOR_OFF);					
				}
				
			 }
			catch (Exception emgr) 
			{ 
				if (SeisGram2KFrame.PRINT_IGNORED_EXCEPTIONS)  emgr.printStackTrace();
				System.out.println("INFO: " + className + ": actionPerformed(): Exception ignored: " + emgr);
			}		
			    		
		}
	}
    
}
