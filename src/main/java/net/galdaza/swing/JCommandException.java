package net.galdaza.swing;

/**
 * Error in parsing or applying a typed command. Base of the exceptions of command line tools
 * (JToolManagerException) and command menus (JCommandMenuException).
 */
public class JCommandException extends Exception {

    public JCommandException() {
        super();
    }

    public JCommandException(String msg) {
        super("ERROR: " + msg);
    }

    /**
     * The message is followed by argLine and a line with a caret under tokString, placed as in
     * JToolManagerException.
     */
    public JCommandException(String msg, String argLine, String tokString) {
        // The result is "ERROR: msg:", then the argument line, then the caret line.
        super("ERROR: " + msg + ":\n" + argLine + caretLine(argLine, tokString));
    }

    /**
     * returns a new line with a caret under tokString in argLine, or "" if either is null
     */
    protected static String caretLine(String argLine, String tokString) {
        if (argLine == null || tokString == null) {
            return "";
        }
        // This is the same search as in JToolManagerException. The +1 steps past the leading space
        // onto the token: "set x 5" with "x" finds index 3, and the caret goes to 4.
        int charPos = argLine.indexOf(" " + tokString + " ") + 1;
        if (charPos < 1) {
            charPos = argLine.indexOf(" " + tokString) + 1;
        }
        if (charPos < 1) {
            // There is no leading space here, so no +1 is needed. A token at the very start gives
            // 0.
            charPos = argLine.indexOf(tokString + " ");
        }
        if (charPos < 0) {
            // When the token is not found, the caret is placed just past the end of the line.
            charPos = argLine.length();
        }
        StringBuilder sb = new StringBuilder("\n");
        for (int i = 0; i < charPos; i++) {
            sb.append(' ');
        }
        return sb.append('^').toString();
    }

}
