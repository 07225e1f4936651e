package net.galdaza.message;

/**
 * HeartbeatFilePusherListener is notified when a HeartbeatFilePusher sends a "heartbeat" message.
 */

public interface HeartbeatFilePusherListener {
    /**
     * Called on the heartbeat thread after each successful write, with the exact text written.
     */
    public void heartbeatSent (Object source, String message);
}
