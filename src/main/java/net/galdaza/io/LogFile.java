package net.galdaza.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

/**
 * <p>LogFile
 * <p>creates and writes a log file, replacing any previously existing file with the same name
 * unless persistent; enters message via 'write' or 'writeWithTimeStamp' and then 'close'.
 * 
 */
public class LogFile {

    protected String logFileName = "log.txt";
    protected ASCIIFileOutputStream afos = null;
    protected boolean persistent = false;


    /**
     * Create a non-persistent LogFile object.
     */
    public LogFile(String logFileName) {
        this(logFileName, false);
    }

    /**
     * Create a LogFile object.
     * @param persistent: if true, keep the contents of an existing log file.
     */
    public LogFile(String logFileName, boolean persistent) {
        this.logFileName = logFileName;
        this.persistent = persistent;
    }

    /**
     * Get the full path and name of the log file.
     */
    public String getName() {
        return (logFileName);
    }

    /**
     * Write a string to the log file followed by end of line.
     */
    public int write(String str) {
        return write(str, true);
    }

    /**
     * Write a string to the log file.
     * Optional end of line.
     */
    public int write(String str, boolean endOfLine) {

        // if needed open log file
        if (afos == null) {

            // The file is opened lazily on the first write. If opening fails, -1 is returned and
            // afos stays null, so the next write tries again.
            try {

                File tempFile = null;
                File logFile = null;
                if (persistent && (logFile = new File(logFileName)).exists()) {
                    // if exist, rename old file
                    tempFile = new File(logFileName + ".tmp");
                    // The old log is moved aside and copied byte by byte into the new file, so new
                    // messages follow the old content.
                    logFile.renameTo(tempFile);
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tempFile));

                    // copy old log file to new log file
                    afos = new ASCIIFileOutputStream(logFileName);
                    int c = 0;
                    while ((c = bis.read()) >= 0)
                        afos.write(c);

                    bis.close();
                    tempFile.delete();
                }
                else {
                    try {
                        // getParentFile returns null for a bare file name. That
                        // NullPointerException is caught and ignored.
                        new File(logFileName).getParentFile().mkdirs();
                    }
                    catch (NullPointerException e) {
                    } // no parent directory
                    afos = new ASCIIFileOutputStream(logFileName);
                }
            }
            catch (Exception e) {
                System.err.println("ERROR: Opening log file: " + logFileName + ": " + e);
                e.printStackTrace();
                return (-1);
            }

        }

        // send message to logfile
        try {
            afos.writeWord(str);
            if (endOfLine)
                afos.writeWord("\n");
            // Each message is flushed immediately, so the log stays current even if close is never
            // called.
            afos.flush();
        }
        catch (Exception e) {
            System.err.println("ERROR: Writing to log file: " + logFileName + ": " + e);
            e.printStackTrace();
            return (-1);
        }

        return (0);

    }

    /**
     * Write a string to the log file preceded with time stamp.
     */
    public int writeWithTimeStamp(String str) {
        return (write("[" + (new Date()).toString() + "] " + str));
    }

    /**
     * Closed a log file and cleanup.
     */
    public int close() {

        if (afos != null) {
            try {
                afos.close();
            }
            catch (Exception e) {
                System.err.println("ERROR: Closing log file: " + logFileName + ": " + e);
                return (-1);
            }
        }
        // Clearing afos makes a later write open the file again.
        afos = null;
        return (0);

    }

}
