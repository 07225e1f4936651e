package net.galdaza.freq;

/**
 * Thrown by the frequency-domain processes for a setting that cannot be parsed or used.
 */
public class FilterException extends Exception {

    /**
     * Every message built in this package names the setting and repeats the rejected value.
     */
    public FilterException(String msg) {
        super(msg);
    }
}
