/*
 * Polls a message file through a URL connection at a fixed interval and, when its last-modified
 * time rises, reads the whole file and hands the lines to the listener. The run loop opens a
 * connection with retries and takes the modification time from the connection or from a local file
 * with the same path. It then either reads and closes the connection or only closes it. The latest
 * read is kept in currentMessage for getCurrentMessage, and stopRunning or a null listener ends
 * the loop at its next check.
 */
package net.galdaza.message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Vector;

import net.galdaza.io.GeneralInputStream;
import net.galdaza.net.GeneralURLConnection;

/**
 * FileMessagePuller is a thread that listens for updates to a message file on a local or remote web server.
 */
public class FileMessagePuller extends Thread {

    /**
     * Set by stopRunning and polled by checkForStop between the steps of run, so the thread ends
     * at the next check rather than at once.
     */
    protected boolean stopRunning = false;

    /**
     * Receives each new file content; if it is null, checkForStop reports a stop and run returns
     * before its first poll.
     */
    protected FileMessagePullerListener listener;

    protected URL documentBase;

    protected String messageFileName;

    /**
     * The sleep between polls, and also the target period used to size the pause after a read or
     * an exception in run.
     */
    protected long waitMilliSec;

    /**
     * A value of zero or less turns off the slow-update warning in run.
     */
    protected long maxWaitMilliSec;

    /** The most recently read message file contents, preceded by the time of reading */
    protected String[] currentMessage = null;

    /**
     * Constructor.
     * 
     * @param listener the FileMessagePullerListener to receive message file updates
     * @param documentBase base URL used to access the message file
     * @param messageFileName name of file with messages
     * @param waitMilliSec interval in milliseconds to wait between checks for file updates
     * @param maxWaitMilliSec time in milliseconds without a file update after which a warning is printed
     */
    public FileMessagePuller (
            FileMessagePullerListener listener,
            URL documentBase,
            String messageFileName,
            long waitMilliSec,
            long maxWaitMilliSec) {
        this.listener = listener;
        this.documentBase = documentBase;
        this.messageFileName = messageFileName;
        this.waitMilliSec = waitMilliSec;
        this.maxWaitMilliSec = maxWaitMilliSec;
    }

    public void stopRunning() {
        stopRunning = true;
    }

    private boolean checkForStop() {
        boolean b = stopRunning;
        if (listener == null) {
            b = true;
        }
        return b;
    }

    /**
     * Returns the stored array itself, whose first element is the read time and the rest the file
     * lines; it is null until the first change has been read.
     */
    public String[] getCurrentMessage() {
        return (currentMessage);
    }

    protected synchronized URLConnection openMessageFileURL(URL documentBase, String messageFileName) throws Exception {
        URLConnection urlconn = null;
        boolean success = true;
        // Five attempts in all: the counter drops before each try, so the fifth failure finds it
        // at zero and rethrows, after at most four 100 ms pauses.
        int countDown = 5;
        do {
            success = true;
            countDown--;
            try {
                urlconn = GeneralURLConnection.openURLConnection(documentBase, messageFileName);
                // A null connection is turned into an exception so it is retried like any other
                // open failure.
                if (urlconn == null) {
                    throw new Exception(this.getClass().getName() + ": " + "Cannot open message pull file URL connection: " + messageFileName);
                }
            } catch (Exception e) {
                if (countDown <= 0) {
                    throw e;
                } else {
                    success = false;
                    sleep(100);
                }
            }
        } while (!success);
        // Caches are off so every poll asks the source for its current modification time and
        // content.
        urlconn.setUseCaches(false);
        return (urlconn);
    }

    protected synchronized void closeMessageFileURL(URLConnection urlconn) {
        try {
            InputStream inputStream = GeneralInputStream.getInputStream(urlconn);
            inputStream.close();
        } catch (Exception e) {
        }
        urlconn = null;
    }

    /**
     * Reads with the platform default character encoding, one array element per line, with line
     * terminators removed by readLine.
     */
    protected synchronized String[] readMessageFileURL(URLConnection urlconn) throws Exception {
        BufferedReader in = null;
        try {
            InputStream inputStream = GeneralInputStream.getInputStream(urlconn);
            in = new BufferedReader(new InputStreamReader(inputStream));
        } catch (Exception e) {
            try {
                in.close();
            } catch (Exception ee) {
            }
        }
        if (urlconn == null || in == null) {
            throw new Exception(this.getClass().getName() + ": " + "ERROR: Opening message pull file: " + messageFileName);
        }
        String line = null;
        Vector v = new Vector();
        // The first element is the local time of the read, so a file of n lines yields an array of
        // n plus one elements.
        v.addElement(new Date().toString());
        try {
            line = in.readLine();
            while (line != null) {
                v.addElement(line);
                line = in.readLine();
            }
        } catch (Exception e) {
            throw new Exception(this.getClass().getName() + ": " + "ERROR: Reading message pull file: " + messageFileName + ": " + e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
            in = null;
        }
        String[] message = new String[v.size()];
        v.copyInto(message);
        return (message);
    }

    /**
     * Starts at the limit so that after a success the second failure in a row prints the warning;
     * the counter then restarts at zero, so the warning recurs only once it passes the limit
     * again, on every 22nd failure.
     */
    private int failCount = 20;

    private static final int FAIL_COUNT_LIMIT = 20;

    /**
     * Get last modified time of URL connection.
     */
    public long getLastModified(URLConnection urlconn) {

        long t = urlconn.getLastModified();

        // fall back to the modification time of a local file with the URL's path
        if (t <= 0) {
            File file = new File(urlconn.getURL().getFile());
            t = file.lastModified();
        }

        if (t <= 0) {
            if (failCount++ > FAIL_COUNT_LIMIT) {
                System.out.println(this.getClass().getName() + ": " + "WARNING: Failed to get file last modified time " + "(connection may have been lost): "
                        + urlconn);
                failCount = 0;
            }
        } else {
            // A usable time rearms the warning for the next streak of failures.
            failCount = FAIL_COUNT_LIMIT;
        }

        return (t);
    }

    private static final int EXCEPTION_COUNT_LIMIT = 20;

    /**
     * Works like failCount: the second exception after a success is printed, then every 22nd one.
     */
    private int exceptCount = EXCEPTION_COUNT_LIMIT;

    /**
     * Thread execution method.
     */
    public void run() {

        long waitMilliSec = this.waitMilliSec;
        long maxWaitMilliSec = this.maxWaitMilliSec;
        URLConnection urlconn = null;
        // Starting at the largest value means the first poll never counts as a change, so it only
        // records the time and the first read happens after the file is next modified.
        long lastModified = Long.MAX_VALUE;
        long thisModified = 0;
        long startTimeMillis = System.currentTimeMillis();

        do {

            if (checkForStop()) {
                return;
            }

            // The label lets a completed read leave the whole try block with break pull and go on
            // to the timed pause below instead of continuing the inner loop.
            pull:
            try {

                // Counts polling time without a change for the slow-update warning; it is reset
                // only by that warning or by leaving through break pull.
                int elapsedMilliSec = 0;
                do {

                    sleep(waitMilliSec);
                    elapsedMilliSec += waitMilliSec;

                    if (checkForStop()) {
                        return;
                    }

                    startTimeMillis = System.currentTimeMillis();
                    urlconn = openMessageFileURL(documentBase, messageFileName);
                    thisModified = getLastModified(urlconn);
                    // Only a time strictly newer than the last one seen counts as an update; an
                    // equal or older time just replaces the stored value.
                    if (thisModified > lastModified) {
                        lastModified = thisModified;
                        startTimeMillis = System.currentTimeMillis();
                        try {
                            currentMessage = readMessageFileURL(urlconn);
                        } catch (Exception e) {
                            throw e;
                        } finally {
                            // The connection is closed whether or not the read succeeded; a read
                            // failure then reaches the catch below.
                            closeMessageFileURL(urlconn);
                        }
                        listener.newPullMessageAvailable(this, currentMessage);
                        if (checkForStop()) {
                            return;
                        }
                        // A full read rearms the exception log so the next streak of failures
                        // starts fresh.
                        exceptCount = EXCEPTION_COUNT_LIMIT;
                        break pull;
                    } else {
                        closeMessageFileURL(urlconn);
                        lastModified = thisModified;
                    }

                    if (checkForStop()) {
                        return;
                    }

                    // Example: with a 1000 ms wait and a 5000 ms maximum, the warning prints on
                    // the sixth unchanged poll, when elapsed reaches 6000, and the count starts
                    // over.
                    if (maxWaitMilliSec > 0 && elapsedMilliSec > maxWaitMilliSec) {
                        String s = this.getClass().getName() + ": " + "WARNING: Too much time before message file update.";
                        System.out.println(s);
                        elapsedMilliSec = 0;
                    }

                } while (!checkForStop());
                // The inner loop only ends here when a stop was requested.
                return;

            } catch (Exception e) {
                if (exceptCount++ > EXCEPTION_COUNT_LIMIT) {
                    System.out.println("FileMessagePuller: (" + (new Date()).toString() + ") caught and ignoring an exception:");
                    System.out.println(e.getMessage());
                    exceptCount = 0;
                }
            } catch (Throwable t) {
                if (exceptCount++ > EXCEPTION_COUNT_LIMIT) {
                    System.out.println("FileMessagePuller: (" + (new Date()).toString() + ") caught and ignoring a throwable:");
                    System.out.println(t.getMessage());
                    exceptCount = 0;
                }
            }

            // startTimeMillis was taken just before the open or the read, so the pause is the
            // interval less the time spent since; e.g. a 1000 ms interval with 300 ms spent
            // reading and notifying gives a 700 ms pause, and none if the work took longer. The
            // inner loop then sleeps its own full interval again.
            long endTimeMillis = System.currentTimeMillis();
            long elapsedTimeMillis = endTimeMillis - startTimeMillis;
            long timeTillNextTimeMillis = waitMilliSec - elapsedTimeMillis;
            if (timeTillNextTimeMillis > 0) {
                try {
                    sleep(timeTillNextTimeMillis);
                } catch (Exception e) {
                }
            }

        } while (!checkForStop());

    }

}
