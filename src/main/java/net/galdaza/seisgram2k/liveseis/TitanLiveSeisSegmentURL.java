package net.galdaza.seisgram2k.liveseis;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.galdaza.io.GeneralInputStream;
import net.galdaza.net.GeneralURLConnection;
import net.galdaza.seisgram2k.SeismogramURL;
import net.galdaza.util.NumberFormat;

/**
 * class to generate URLs for liveseismic segment files for sta/inst id based on a base time and the current time.
 */
public class TitanLiveSeisSegmentURL
{

	/**
	 * Keeps the manager for message formatting and the seismogram URL whose URLname is the base of
	 * every generated segment name.
	 */
	public TitanLiveSeisSegmentURL(TitanLiveSeisManager titanLiveSeisManager, SeismogramURL seismogramURL)
	{
		this.titanLiveSeisManager = titanLiveSeisManager;
		this.seismogramURL = seismogramURL;
	}
	
    
    protected static final boolean VERBOSE = false;

    protected int currentYear = -1;
    protected int currentMonth = -1;
    protected int currentDay = -1;
    protected int currentHour = -1;
    protected int currentMinute = -1;

    protected boolean useHourDirectories = false;
    protected String filenameTermination = ".a.tit";
    
	protected TitanLiveSeisManager titanLiveSeisManager = null;
    protected SeismogramURL seismogramURL = null;
    

    /**
     * Returns urlName as a URL string if it parses; otherwise retries with a "file:" prefix so a
     * bare local path works. If both fail, the first exception is rethrown, not the second.
     */
    protected String generateURLName(String urlName)
        throws java.net.MalformedURLException
    {
        java.net.URL url = null;

        try
        {
            url = new java.net.URL(urlName);
        }
        catch (java.net.MalformedURLException e)
        {
            try
            {
                // treat as local file
                url = new java.net.URL("file:" + urlName);
            }
            catch (java.net.MalformedURLException ee)
            {
                throw e;
            }
        }

        return url.toString();
    }

    protected String generateURLNameDate()
        throws java.net.MalformedURLException
    {
        return (generateURLName(seismogramURL.URLname + "/" + NumberFormat.intString(currentYear, 4) + "." +
            NumberFormat.intString(currentMonth, 2) + "." + NumberFormat.intString(currentDay, 2)));
    }

    protected String generateURLNameHour()
        throws java.net.MalformedURLException
    {
        // Gives the hour directory, e.g. base "/data", 2024-03-07 hour 5 gives
        // "/data/2024.03.07/05".
        return (generateURLName(seismogramURL.URLname + "/" + NumberFormat.intString(currentYear, 4) + "." +
            NumberFormat.intString(currentMonth, 2) + "." + NumberFormat.intString(currentDay, 2) + "/" +
            NumberFormat.intString(currentHour, 2)));
    }

    protected String generateURLNameMinute()
        throws java.net.MalformedURLException
    {
        // Segment name, e.g. 2024-03-07 05:08 gives ".../2024.03.07/05/08.a.tit" with hour
        // directories, otherwise ".../2024.03.07/05.08.a.tit".
        StringBuffer sbMinutes = new StringBuffer();
        sbMinutes.append(seismogramURL.URLname);
        sbMinutes.append("/");
        sbMinutes.append(NumberFormat.intString(currentYear, 4));
        sbMinutes.append(".");
        sbMinutes.append(NumberFormat.intString(currentMonth, 2));
        sbMinutes.append(".");
        sbMinutes.append(NumberFormat.intString(currentDay, 2));
        sbMinutes.append("/");
        sbMinutes.append(NumberFormat.intString(currentHour, 2));
        if (useHourDirectories)
            sbMinutes.append("/");
        else
        	sbMinutes.append(".");
        sbMinutes.append(NumberFormat.intString(currentMinute, 2));
        sbMinutes.append(filenameTermination);

        return (generateURLName(sbMinutes.toString()));
    }

    /**
     * set current date, hour and minute to the last data file that can be found
     *
     * @return last modified time of the data file found
     *
     * @throws Exception if no date directory, hour directory or minute file can be found
     */
    protected long setCurrentDataFileToLast()
        throws Exception
    {
        // Starts from the local date of the default time zone; the search below walks back from
        // there.
        Calendar calendar = new GregorianCalendar();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1; // jan = 0 convert to jan = 1
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int limit = 0;

        // get last date dir that can be read
        long lastModTime = -1;
        String urlName = "";

        // start one day ahead of today, in case we are near midnight roll-over.
    	incrementDay();
    	// Two increments then one decrement before the first probe, so the first date tried is
    	// tomorrow. Day stepping treats every month as 31 days, so some probes name dates that do
    	// not exist and simply miss.
    	incrementDay();
        // Walks back at most 100 day steps; a date counts as found once it reports a positive
        // modification time.
        while ((lastModTime <= 0) && (limit++ < 100))
        {
        	decrementDay();
            urlName = generateURLNameDate();
            lastModTime = getLastModified(urlName);
        }

        if (lastModTime <= 0)
        {
            throw new Exception(titanLiveSeisManager.formatMessage("Cannot open or find last data date directory URL: " + urlName));
        }

        // get last hour dir that can be read
        currentHour = 24;
        if (useHourDirectories)
        {
            lastModTime = -1;

            // The loop stops on a hit or after hour 00, so it stays within the date found above.
            while ((lastModTime <= 0) && (currentHour > 0))
            {
                decrementHour();
                urlName = generateURLNameHour();
                lastModTime = getLastModified(urlName);
            }

            if (lastModTime <= 0)
            {
                throw new Exception(titanLiveSeisManager.formatMessage("Cannot open or find last data date/hour directory URL: " + urlName));
            }
        }

        // get last minute file that can be read
        currentMinute = 60;
        lastModTime = -1;
        int day = currentDay;

        // An underflow wraps to 58 of the previous hour, so the search walks back through the hours
        // of the date found above; it ends on a hit or once it has stepped past that date.
        while ((lastModTime <= 0) && (currentDay == day))
        {
            decrementMinute();
            urlName = generateURLNameMinute();
            lastModTime = getLastModified(urlName);
        }

        if (lastModTime <= 0)
        {
            throw new Exception(titanLiveSeisManager.formatMessage("Cannot open or find last data date/hour/minute file URL: " + urlName));
        }

        return (lastModTime);
    }

    /**
     * get last modified time of current data file
     *
     * @return last modified time, 1 for a readable local file, or a non-positive value if unknown
     *
     * @throws Exception if the URL cannot be opened
     */
    protected synchronized long getLastModified()
        throws Exception
    {
        String urlName = "";

        // generate URL

        urlName = generateURLNameMinute();

        // get last modified time
        return (getLastModified(urlName));
    }

    /**
     * get last modified time of the given data file URL
     *
     * @param urlName URL or local file name
     * @return last modified time, 1 for a readable local file, or a non-positive value if unknown
     *
     * @throws Exception if the URL cannot be opened
     */
    protected synchronized long getLastModified(String urlName)
        throws Exception
    {

        long lastModTime = -1;

        // test for file
        String fileName = urlName;
        // Removes everything up to and including the first "file:" so the rest can be tried as a
        // local path.
        int posCa = urlName.indexOf("file:");

        if (posCa >= 0)
        {
            fileName = urlName.substring(posCa + 5);
        }

        // A readable local file returns 1 instead of its real timestamp, which is still positive
        // and so counts as found.
        if ((new File(fileName)).canRead())
        {
            return (1);
        }
        
        // test for remote URL
        int numberAttempts = 5;

        while (numberAttempts > 0)
        {
            numberAttempts--;
            
            try
            {
                URL url = new URL(urlName);

                java.net.URLConnection urlConnection = GeneralURLConnection.openURLConnection(url);
                if (urlConnection == null)
                {
                    throw new Exception(titanLiveSeisManager.formatMessage("Cannot open data file URL connection: " + urlName));
                }

                // URLConnection returns 0 when the server gives no header; that ends the retries
                // but callers treat it as not found.
                lastModTime = urlConnection.getLastModified();

                urlConnection = null;

                if (lastModTime >= 0)
                {
                    break;
                }
            }
            catch (Exception e)
            {
                if (numberAttempts <= 0)
                {
                    throw e;
                }
                else
                {
                    try { Thread.currentThread().sleep(100); } catch (Exception ee) { }
                }
            }
        }

        return (lastModTime);
    }

    public InputStream getInputStream(String urlName)
        throws Exception
    {

        // get InputStream
        URL url = new URL(urlName);

        java.net.URLConnection urlConnection = GeneralURLConnection.openURLConnection(url);
        if (urlConnection == null)
        {
            throw new Exception(getClass().getName() + ": " + "Cannot open URL connection: " + urlName);
        }

        InputStream inputStream = GeneralInputStream.getInputStream(urlConnection);

        return (inputStream);
    }

    public SeismogramURL getSeismogramURL()
        throws MalformedURLException
    {
        // Returns a copy pointed at the current segment, so the manager's base URL is left
        // unchanged.
        SeismogramURL seisURL = new SeismogramURL(seismogramURL);
        seisURL.URLname = generateURLNameMinute();
        return (seisURL);
    }

    
    public void incrementSegment()
    {
        incrementMinute();
    }

    public void incrementMinute()
    {
        // Segments are two minutes long, so minutes step by 2 through the even values 0 to 58. An
        // odd minute would wrap at 59 to 0.
        currentMinute += 2;

        if (currentMinute > 58)
        {
            currentMinute = 0;
            incrementHour();
        }
    }

    public void decrementMinute()
    {
        currentMinute -= 2;

        if (currentMinute < 0)
        {
            currentMinute = 58;
            decrementHour();
        }
    }

    public void incrementHour()
    {
        currentHour++;

        if (currentHour > 23)
        {
            currentHour = 0;
            incrementDay();
        }
    }

    public void decrementHour()
    {
        currentHour--;

        if (currentHour < 0)
        {
            currentHour = 23;
            decrementDay();
        }
    }

    public void incrementDay()
    {
        currentDay++;

        // Every month is treated as 31 days. Stepping forward from the 28th of February goes
        // through 29 to 31 before the month rolls over.
        if (currentDay > 31)
        {
            currentDay = 1;
            incrementMonth();
        }
    }

    public void decrementDay()
    {
        currentDay--;

        if (currentDay < 1)
        {
            // Rolling back always lands on day 31, whatever the length of the previous month.
            currentDay = 31;
            decrementMonth();
        }
    }

    public void incrementMonth()
    {
        currentMonth++;

        if (currentMonth > 12)
        {
            currentMonth = 1;
            currentYear++;
        }
    }

    public void decrementMonth()
    {
        currentMonth--;

        if (currentMonth < 1)
        {
            currentMonth = 12;
            currentYear--;
        }
    }

}
