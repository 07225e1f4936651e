/*
 * Builds the URL name of one live segment file by putting the segment number in place of the
 * wild-character run in a template. It reads that file's last-modified time, or an input stream
 * over it, each time through a fresh connection with caching turned off, resolved against
 * documentBase. The constructor already queries the time, so it throws when no connection can be
 * opened.
 */
package net.galdaza.seisgram2k.liveseis;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.galdaza.io.GeneralInputStream;
import net.galdaza.net.GeneralURLConnection;
import net.galdaza.util.NumberFormat;

/**
 * URL of a live segment file, built from a name template in which a run of wild characters is
 * replaced by the zero-padded segment number.
 */

public class LiveSeisSegmentURL
{
    public final static char WILD_CHAR_0 = '%';
    public final static char WILD_CHAR_1 = '&';

    protected long lastModified = -1;
    public String URLname = null;
    public URL documentBase = null;

    public LiveSeisSegmentURL(int segNum, URL documentBase, String segmentNameTemplate) throws Exception
    {
	char wildChar = WILD_CHAR_0; //'%';
	// The run spans from the first to the last wild character, so "a%x%b" gives a count of 3 and
	// replaces "%x%". '%' is used unless it is absent or at index 0, and '&' is then tried under
	// the same rule.
	int wildCount = segmentNameTemplate.lastIndexOf(wildChar)
		- segmentNameTemplate.indexOf(wildChar) + 1;
	if (segmentNameTemplate.indexOf(wildChar) < 1 || wildCount < 1)
	{
	    wildChar = WILD_CHAR_1; // '&';
	    wildCount = segmentNameTemplate.lastIndexOf(wildChar)
		    - segmentNameTemplate.indexOf(wildChar) + 1;
	    if (segmentNameTemplate.indexOf(wildChar) < 1 || wildCount < 1)
	    {
		throw new Exception(getClass().getName()
			+ ": Cannot create valid segment file name for template: " + segmentNameTemplate
			+ ": (wild character is \"" + WILD_CHAR_0 + "\" or \"" + WILD_CHAR_1 + "\")");
	    }
	}
	this.documentBase = documentBase;
	// Example: "seg%%%.dat" with segment 7 gives "seg" + intString(7, 3) + ".dat".
	URLname = segmentNameTemplate.substring(0, segmentNameTemplate.indexOf(wildChar))
		+ NumberFormat.intString(segNum, wildCount)
		+ segmentNameTemplate.substring(segmentNameTemplate.lastIndexOf(wildChar) + 1);
	updateLastModified();
    }

    public void updateLastModified() throws Exception
    {
	// lastModified starts at -1 and takes whatever the connection reports, which is 0 when the
	// time is unknown.
	URLConnection urlDataFile = GeneralURLConnection.openURLConnection(documentBase, URLname);
	if (urlDataFile == null)
	    throw new Exception(getClass().getName() + ": Cannot open URL connection: " + URLname);
	urlDataFile.setUseCaches(false);
	lastModified = urlDataFile.getLastModified();
	urlDataFile = null;
    }

    public long getLastModified()
    {
	return lastModified;
    }

    public InputStream getInputStream() throws Exception
    {
	URLConnection urlDataFile = GeneralURLConnection.openURLConnection(documentBase, URLname);
	if (urlDataFile == null)
	    throw new Exception(getClass().getName() + ": Cannot open URL connection: " + URLname);
	urlDataFile.setUseCaches(false);
	return GeneralInputStream.getInputStream(urlDataFile);
    }

}
