package net.galdaza.swing;

/**
 * Error in parsing or applying a command typed to a JCommandMenu.
 */
public class JCommandMenuException extends JCommandException {

    /**
     * The "ERROR: " prefix is added by JCommandException.
     */
    public JCommandMenuException(String msg) {
        super(msg);
    }

    public JCommandMenuException(String msg, String argLine, String tokString) {
        super(msg, argLine, tokString);
    }

}
