/*
 * Thread that copies the bytes of a URL into an AgecPipedInputStream through an
 * AgecPipedOutputStream. The constructor opens the URL stream, and run() then reads chunks of up
 * to 16000 bytes and writes each one to the pipe until kill() sets the stop flag.
 */
package syririo.misc;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlToPipe extends Thread {


URL urlToRead;
public AgecPipedInputStream pipeIn;
public InputStream urlPipeIn ;
byte[] dataLu= new byte[16000];
int isMore;
   AgecPipedOutputStream pipeOut;
boolean boolKill=false;


/**
 * If the stream cannot be opened, an IllegalArgumentException is thrown, as it is by the
 * constructor for a malformed URL.
 */
void UrlToPipe(URL u,AgecPipedInputStream pApipeIn) {
    urlToRead=u;
	pipeIn=pApipeIn;
	try { 
          	  urlPipeIn =u.openStream() ;  
	}
       catch  (Exception e) {
	 System.out.println ("catch "+e.getMessage() );
	 throw new IllegalArgumentException("cannot open " + u, e);
 }
}



public UrlToPipe (String _url, AgecPipedInputStream pApipeIn)  {

  try {
	// Calls the method named UrlToPipe, which opens the stream; a bad URL string or a failed open
	// becomes an IllegalArgumentException.
	UrlToPipe(new URL(_url), pApipeIn);
   }
       catch  (MalformedURLException e) {
	 System.out.println ("catch "+e.getMessage() );
	 throw new IllegalArgumentException("malformed URL " + _url, e);
 }
}



public void run() {

try{ 

pipeOut= new AgecPipedOutputStream(pipeIn);
    int fait=0;
   isMore=0;
    while (!boolKill){

              isMore = urlPipeIn.read(dataLu);    
		// At end of stream the loop does not stop; it waits 500 ms and tries again. Any exception
		// ends the thread after its message is printed.
		if (isMore==-1) Pause.pause(500); else {fait+=isMore; pipeOut.write(dataLu,0,isMore); }
	}

} catch  (Exception e) {   System.out.println (e.getMessage() );}
	}

/**
 * The flag is checked only between reads, so a read that is blocked finishes first.
 */
public void kill() { boolKill = true; }

}
