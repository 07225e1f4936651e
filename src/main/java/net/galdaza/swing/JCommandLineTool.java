package net.galdaza.swing;

/**
 * JCommandLineTool.
 * A tool that handles typed commands: the application hands a command line to the first tool
 * whose isCommandHandler accepts it. Implemented by JToolManager and JCommandMenu.
 */
public interface JCommandLineTool {

    /**
     * does tool handle this command
     * @param command command line to check
     */
    public boolean isCommandHandler(String command);

    /**
     * apply command
     * @param command command line to apply
     * @exception JCommandException if not handled or error
     */
    public void applyCommand(String command) throws JCommandException;

    /**
     * get command string of the last command handled, to repeat it
     */
    public String getCommandString();

    /**
     * text field string for a value: empty for NaN or beyond JToolManager.LARGE_DISPLAY_DOUBLE,
     * "0" below JToolManager.SMALL_DISPLAY_DOUBLE, else the value to float precision
     */
    public default String textFieldStringFor(double value) {
        // Math.abs(NaN) compares false with everything, so NaN needs its own test.
        if (Double.isNaN(value) || Math.abs(value) >= JToolManager.LARGE_DISPLAY_DOUBLE) {
            return "";
        }
        if (Math.abs(value) < JToolManager.SMALL_DISPLAY_DOUBLE) {
            return "0";
        }
        // The float cast limits the digits shown, so 1.0/3 displays as "0.33333334".
        return String.valueOf((float) value);
    }

    /**
     * value of a text field string: NaN for an empty field
     * @exception NumberFormatException if not a number
     */
    public default double valueForTextFieldString(String s) {
        // A null or blank field maps to NaN, and textFieldStringFor maps NaN back to "", so an
        // empty field round-trips.
        if (s == null || s.trim().length() == 0) {
            return Double.NaN;
        }
        // Words such as "NaN" and "Infinity" also parse. Any other non-numeric text throws.
        return Double.parseDouble(s.trim());
    }

}
