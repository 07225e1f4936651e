package net.galdaza.multicomp;

/**
 * Thrown by the multi-component processes for a setting or an input that cannot be used.
 */
public class MultiCompException extends Exception {

    public MultiCompException(String msg) {
        // msg names the rejected setting or input.
        super(msg);
    }
}
