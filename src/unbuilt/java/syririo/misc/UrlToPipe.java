/*
 * Copies bytes from a URL into an AgecPipedInputStream on its own thread. The constructor opens
 * the URL stream, run reads it in chunks of up to 16000 bytes and passes each to an
 * AgecPipedOutputStream over the same pipe, and kill stops the loop.
 */
package syririo.misc;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlToPipe extends Thread
{
	URL urlToRead;
	public InputStream urlPipeIn;
	public AgecPipedInputStream pipeIn;
	AgecRandomAccessFile accessFile;
	int isMore;
	byte[] dataLu = new byte[16000];
	AgecPipedOutputStream pipeOut;
	boolean boolKill = false;
	
	/**
	 * A plain method called by the constructor; if the URL cannot be opened it throws an
	 * IllegalArgumentException, as the constructor does for a malformed URL.
	 */
	void UrlToPipe (URL urlADecoder,AgecPipedInputStream pout)
	{
		urlToRead = urlADecoder;
		pipeIn = pout;
		
		try
		{
		urlPipeIn = urlToRead.openStream();
		}
		catch (Exception e)
		{
			System.out.println("catch " + e.getMessage());
			throw new IllegalArgumentException("cannot open " + urlADecoder, e);
		}
	}
	
	public UrlToPipe (String urlADecoder,AgecPipedInputStream pout)
	{
		try
		{
			UrlToPipe(new URL(urlADecoder),pout);
		}
		catch (MalformedURLException e) {System.out.println("catch " + e.getMessage()); throw new IllegalArgumentException("malformed URL " + urlADecoder, e);}
	}
	
	public void run()
	{
		try
		{
			pipeOut = new AgecPipedOutputStream(pipeIn);
			int totalByteUrl = 0;
			isMore=0;
			while (!boolKill)
			{
				isMore = urlPipeIn.read(dataLu);
				// End of stream does not end the loop; run calls Pause.pause(500) and reads again
				// until kill is called.
				if (isMore == -1) 
				{
					Pause.pause (500);
					continue;
				}
				totalByteUrl +=isMore;
				pipeOut.write(dataLu,0,isMore);
			}
		}
		catch (Exception pe)
		{
			System.out.println(pe.getMessage());
		}
	}
	
	/**
	 * run checks the flag only before each read, so a read or write in progress finishes first.
	 */
	public void kill ()
	{
		boolKill = true;
	}
}
