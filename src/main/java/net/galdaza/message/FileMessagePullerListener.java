package net.galdaza.message;

/**
 * FileMessagePullerListener is a listener for FileMessagePuller new message file notification.
 */

public interface FileMessagePullerListener {
    /**
     * Called on the puller's thread. message[0] holds the read time, followed by the file's lines.
     */
    public void newPullMessageAvailable (Object source, String[] message);
}
