package net.galdaza.timedom;

/**
 * An invalid setting of a time-domain process, or a failure while applying one.
 */
public class TimeDomainException extends Exception {

    /**
     * The message is text from TimeDomainText, usually followed by ": " and the offending value.
     */
    public TimeDomainException(String message) {
        super(message);
    }
}
