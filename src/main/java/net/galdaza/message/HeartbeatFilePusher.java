package net.galdaza.message;

import java.net.URL;
import java.util.Date;

/**
 * HeartbeatFilePusher is a thread that periodically writes "heartbeat" messages to a file on a local or remote server.
 */
public class HeartbeatFilePusher extends Thread {

    protected boolean stopRunning = false;

    protected HeartbeatFilePusherListener listener;

    protected URL documentBase;

    protected String messageFileName;

    protected long waitMilliSec;

    /** Message text sent with each heartbeat */
    protected String heartbeatMessage = null;

    /**
     * Holds -1 until the first heartbeat. It is pre-incremented, so the first message carries
     * count 0, and a failed write still uses up its number.
     */
    protected int heartbeatCount = -1;

    protected FileMessagePusher fileMessagePusher = null;

    /**
     * Constructor.
     * 
     * @param listener the HeartbeatFilePusherListener to notify when a heartbeat is sent
     * @param documentBase base URL used to access the message file
     * @param messageFileName name of file to write heartbeat messages to
     * @param waitMilliSec interval in milliseconds to wait between heartbeat messages
     * @param heartbeatMessage heartbeat message string to send
     */
    public HeartbeatFilePusher (
            HeartbeatFilePusherListener listener,
            URL documentBase,
            String messageFileName,
            long waitMilliSec,
            String heartbeatMessage) {
        this.listener = listener;
        this.documentBase = documentBase;
        this.messageFileName = messageFileName;
        this.waitMilliSec = waitMilliSec;
        this.heartbeatMessage = heartbeatMessage;
    }

    public void stopRunning() {
        stopRunning = true;
    }

    public int getCount() {
        return (heartbeatCount);
    }

    private boolean checkForStop() {
        boolean b = stopRunning;
        return (b);
    }

    private static final int EXCEPTION_COUNT_LIMIT = 20;

    /**
     * Starts at the limit and is tested with >=, so the first exception is printed, then every
     * 21st. A successful heartbeat restores the limit.
     */
    private int exceptCount = EXCEPTION_COUNT_LIMIT;

    /**
     * Thread execution method.
     */
    public void run() {

        long waitMilliSec = this.waitMilliSec;

        // Writes run synchronously on this thread, so a slow or retried write delays the next
        // beat.
        fileMessagePusher = new FileMessagePusher(documentBase, messageFileName);

        do {

            if (checkForStop()) {
                return;
            }

            try {

                // Sleeping first means the first heartbeat goes out one interval after start. The
                // actual period is waitMilliSec plus the write time.
                sleep(waitMilliSec);

                if (checkForStop()) {
                    return;
                }

                String[] message = new String[1];
                // A single element carrying the message text as given, the count, and the current
                // time in GMT.
                message[0] = "<heartbeat " + "message=\"" + heartbeatMessage + "\" " + "count=\"" + (++heartbeatCount) + "\" " + "time=\""
                        + (new Date()).toGMTString() + "\"" + "/>";
                fileMessagePusher.write(message);

                // Called only after the write succeeded.
                listener.heartbeatSent(this, message[0]);
                if (checkForStop()) {
                    return;
                }
                exceptCount = EXCEPTION_COUNT_LIMIT;

            } catch (Exception e) {
                // Interrupts from sleep are caught here too, so only stopRunning() ends the
                // thread.
                if (exceptCount++ >= EXCEPTION_COUNT_LIMIT) {
                    System.out.println("HeartbeatFilePusher: (" + (new Date()).toString() + ") caught and ignoring an exception:");
                    System.out.println(e.getMessage());
                    exceptCount = 0;
                }
            } catch (Throwable t) {
                if (exceptCount++ >= EXCEPTION_COUNT_LIMIT) {
                    System.out.println("HeartbeatFilePusher: (" + (new Date()).toString() + ") caught and ignoring a throwable:");
                    System.out.println(t.getMessage());
                    exceptCount = 0;
                }
            }

        } while (!checkForStop());

    }
}
