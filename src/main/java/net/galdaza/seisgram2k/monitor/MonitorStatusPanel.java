/*
 * Shows a manager's data and feed latencies as two stacked labels. Each label's text comes from
 * getLatencyText, and its colour depends on which latency limit the value falls under. The
 * constructor builds one colour per band, running from green through yellow to red, and sets both
 * labels to the unknown state. setDataLatency and setFeedLatency cache the last value and text, so
 * a repeated equal value skips the label update; both return the text shown. The first paint
 * switches both labels to a monospaced font.
 */
package net.galdaza.seisgram2k.monitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.util.NumberFormat;

/**
 * panel to provide display of Latency of an  MonitorClient 
 */
public class MonitorStatusPanel extends JPanel
{
    protected JLabel dataLatencyLabel = null;
    protected JLabel feedLatencyLabel = null;


    /**
     * Band bounds checked in order; a latency goes to the first limit it does not exceed.
     */
    protected double[] latencyLimits = new double[0];
    protected int nStatusDec = 0;
    protected Color[] latencyColors = new Color[0];
    protected Color nullLatencyColor = Color.gray;
    protected Color negativeLatencyColor = Color.white;
    protected Font fixedWidthFont = null;
    
    /**
     * Set below any real latency so the first setter call always updates its label. NaN never
     * equals itself, so a NaN latency rebuilds its text on every call.
     */
    protected double lastDataLatency = -Double.MAX_VALUE;
    protected double lastFeedLatency = -Double.MAX_VALUE;
    protected String lastDataLatencyLabelText = "";
    protected String lastDataFeedLabelText = "";
        
    //**********************************************************************************
            
    public MonitorStatusPanel(double[] latencyLimits, int nStatusDec)
    {    
    	super ();

    	this.latencyLimits = latencyLimits;
    	this.nStatusDec = nStatusDec;
       	
    	// create color table for latency numbers above level 0
    	
    	latencyColors = new Color[latencyLimits.length+1];
    	int rr = 0;
    	int gg = 255;
    	int bb = 0;
    	// Example with two limits: three colours and a step of 255, giving (0,255,0), (255,255,0)
    	// and (255,0,0). Red rises over the first half of the table and green falls over the
    	// second, each clamped to 0..255. At least one limit is needed, since an empty array makes
    	// this divisor zero.
    	int incr = 255 * 2 / (latencyColors.length - 1);
    	for (int i = 0; i < latencyLimits.length+1; i++)
    	{
    		latencyColors[i] = new Color(rr, gg, bb);
    		if (i < latencyColors.length / 2) 
    		{
    			rr += incr;
    			if (rr > 255) rr = 255;
    		}
    		if (i >= latencyColors.length / 2) 
    		{
    			gg -= incr;
    			if (gg < 0) gg = 0;
    		}
    	}
       	
      
        setLayout (new GridLayout (0, 1));
        
        dataLatencyLabel = new JLabel();
        // Called before the label is added, so it starts gray with the unknown-latency text.
        setDataLatency(Double.NaN);
        add(dataLatencyLabel);
        dataLatencyLabel.setBackground(nullLatencyColor);
        dataLatencyLabel.setOpaque(true);
        dataLatencyLabel.setToolTipText (SeisGramText.MONITOR_DATA_LATENCY_TOOL_TIP);        
        
        feedLatencyLabel = new JLabel();
        setFeedLatency(Double.NaN);
        add(feedLatencyLabel);
        feedLatencyLabel.setBackground(nullLatencyColor);
        feedLatencyLabel.setOpaque(true);
        feedLatencyLabel.setToolTipText (SeisGramText.MONITOR_FEED_LATENCY_TOOL_TIP);        

       
    }
    
    public String setDataLatency(double dl)
    {
    	if (dl == lastDataLatency) return lastDataLatencyLabelText; 
    	lastDataLatencyLabelText = null;
     	
    	if (Double.isNaN(dl)) 
    	{
    		dataLatencyLabel.setBackground(nullLatencyColor);
    	    lastDataLatencyLabelText = "Ld=" + getLatencyText(Double.NaN);
    	}
    	else if (dl < 0.)
    	{
    		dataLatencyLabel.setBackground(negativeLatencyColor);
    		lastDataLatencyLabelText = "Ld=" + getLatencyText(dl);
    	}
    	else
    	{
    		int col = 0;
    		// With limits {10, 60}, a latency of 5 gets colour 0 and 30 gets colour 1. A latency
    		// of 100 passes every limit and gets the last colour, index latencyLimits.length.
    		for(col = 0; col < latencyLimits.length && !(dl <= latencyLimits[col]); col++);
    		dataLatencyLabel.setBackground(latencyColors[col]);
    	    lastDataLatencyLabelText = "Ld=" + getLatencyText(dl);
    	}
    	dataLatencyLabel.setText(lastDataLatencyLabelText);
    	lastDataLatency = dl;
    	return lastDataLatencyLabelText;        		
    }
   
    public String setFeedLatency(double fl)
    {
    	if (fl == lastFeedLatency) return lastDataFeedLabelText; 
    	lastDataFeedLabelText = null;
    	
    	if (Double.isNaN(fl)) 
    	{
    		feedLatencyLabel.setBackground(nullLatencyColor);
    	    lastDataFeedLabelText = "Lf=" + getLatencyText(Double.NaN);
    	}
    	else if (fl < 0.)
    	{
    		feedLatencyLabel.setBackground(negativeLatencyColor);
    		lastDataFeedLabelText = "Lf=" + getLatencyText(fl);
    	}
    	else
    	{
    		int col = 0;
    		for(col = 0; col < latencyLimits.length && !(fl <= latencyLimits[col]); col++);
    		feedLatencyLabel.setBackground(latencyColors[col]);
    	    lastDataFeedLabelText = "Lf=" + getLatencyText(fl);
    	}
    	feedLatencyLabel.setText(lastDataFeedLabelText);
    	lastFeedLatency = fl;
    	return lastDataFeedLabelText;            		
    }

    protected String nullString = "?????";
    
    public String getLatencyText(double latency) 
    {
        String text = null;
        
        // NaN shows as the placeholder string. Otherwise the sign is kept as a prefix, and the
        // magnitude is split into days, hours, minutes and seconds by repeated subtraction.
        if (Double.isNaN(latency)) return nullString;
        
        double seconds = latency;
        String prefix = "";
        if (seconds < 0.0d)
        {
        	prefix = "-";
        	seconds *= -1.0d;
        } 		
        
        int minutes = 0;
        int hours = 0;
        int days = 0;
        
        while (seconds >= 60.)
        {
        	seconds -= 60.;
        	++minutes;
        }
        if (seconds == -0.) seconds = 0.;
        while (seconds < 0.)
        {
        	seconds += 60.;
        	--minutes;
        }
        while (minutes >= 60)
        {
        	minutes -= 60;
        	++hours;
        }
        while (minutes < 0)
        {
        	minutes += 60;
        	--hours;
        }
        while (hours >= 24)
        {
        	hours -= 24;
        	++days;
        }
        while (hours < 0)
        {
        	hours += 24;
        	--days;
        }

      	// Only the two largest units are shown. For example, 90000 s is 1 day and 1 hour and shows
      	// only days and hours, and 3725.5 s is 1 hour and 2 minutes and drops its seconds.
      	if (days > 0)
      	{
       		text = new String(prefix + NumberFormat.intString(days, 3) + "d" + NumberFormat.intString(hours, 2) + "h");
      	}
       	else if (hours > 0)
      	{
     		text = new String(prefix + NumberFormat.intString(hours, 2) + "h" + NumberFormat.intString(minutes, 2) + "m");
     	}
       	else
       	{
       	    String secsText = "";
       	    // Below an hour, seconds show nStatusDec decimals, or are truncated to a whole number
       	    // when nStatusDec is zero. Minutes are added in front only when there is at least one.
       	    if (nStatusDec > 0) 
       	        secsText =  NumberFormat.decimalString(seconds, 3 + nStatusDec, nStatusDec, true) + "s";
       	    else
       	        secsText = NumberFormat.intString((int)seconds, 2) + "s";
       	    
       	    if (minutes > 0)
       	        text = new String(prefix + NumberFormat.intString(minutes, 2) + "m" + secsText);
       	    else
       	        text = new String(prefix + secsText);
       	}
            
        return text;
     }
    
    public void paint(Graphics g)
    {
    	try
    	{
		    // The monospaced font copies the style and size of the graphics context's font and is
		    // made once, on the first paint; validate() lays the labels out again for it. Errors
		    // here and in painting are ignored.
		    if (fixedWidthFont == null)
		    {
		        try
		        {
		            Font font = g.getFont();
		            fixedWidthFont = new Font("Monospaced", font.getStyle(), font.getSize());
		            dataLatencyLabel.setFont (fixedWidthFont);
		            feedLatencyLabel.setFont (fixedWidthFont);
		            validate();
		        }
		        catch (Exception esfw)
		        {
				}
		    }
			super.paint(g);
    	}
		catch (Exception emp)
		{
			// painting errors are ignored
		}
	}

}
