package net.galdaza.seisgram2k.monitor;

/**
 * MonitorClient
 * 
 * A connection to a source of live data run by a MonitorManager.
 */
public interface MonitorClient {

    /** Closes the connection. */
    public void close();

    /**
     * Polled on every realtime tick; false sets the error indicator.
     */
    public boolean isConnected();

}
