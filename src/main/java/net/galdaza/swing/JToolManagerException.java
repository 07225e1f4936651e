/*
 * Builds command error messages prefixed with "ERROR: ", optionally followed by the offending
 * argument line and a caret line pointing at a token; getMessage and toString return this stored
 * text.
 */
package net.galdaza.swing;

public class JToolManagerException extends JCommandException {

    String message = "";

    /**
     * Constructs an instance of <code>JToolManagerException</code> without
     * a detail message.
     */
    public JToolManagerException() {
        this.message = "ERROR: ";
    }

    public JToolManagerException(String msg) {
        this.message = "ERROR: " + msg;
    }

    public JToolManagerException(String msg, String argLine, String tokString) {
        // A charPos of -1 means no caret line is added, which is what happens when argLine or
        // tokString is null.
        int charPos = -1;
        String arrowString = "";
        if (argLine != null && tokString != null) {
            // The +1 skips the leading space to point at the token itself: for "set x 5" and "x",
            // " x " is found at 3, giving 4.
            charPos = argLine.indexOf(" " + tokString + " ") + 1;
            if (charPos < 1) {
                charPos = argLine.indexOf(" " + tokString) + 1;
            }
            if (charPos < 1) {
                // A token at the very start of the line matches with index 0, so no +1 is added;
                // if it is not found anywhere, the caret goes just past the line's end.
                charPos = argLine.indexOf(tokString + " ");
            }
            if (charPos < 0) {
                charPos = argLine.length();
            }
        }
        if (charPos >= 0) {
            arrowString = "\n";
            for (int i = 0; i < charPos; i++) {
                arrowString = arrowString + " ";
            }
            arrowString = arrowString + "^";
        }
        this.message = "ERROR: " + msg + ":\n" + argLine + arrowString;
    }

    public String getMessage() {
        return this.message;
    }

    public String toString() {
        String s = getClass().getName();
        return s + ": " + this.message;
    }

    public static final String NOT_COMMAND_HANDLER = "Not command handler";
    public static final String COMMAND_NOT_SUPPORTED = "Command not supported";
    public static final String PARSE_ERROR = "Parsing or applying command";
}
