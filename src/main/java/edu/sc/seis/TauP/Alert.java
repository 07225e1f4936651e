/*
 * Static helpers print info messages to standard output, and warnings and errors to standard error
 * with a "Warning: " or "Error: " prefix and the description on the next line; the GUI flag from
 * setGUI picks a branch, but both branches print alike.
 */
package edu.sc.seis.TauP;

/**
 * A simple class for reporting warnings, info, and errors.
 */
public class Alert
{
    /**
     * The platform line separator, which puts the description on its own line.
     */
    static String nl = System.getProperty("line.separator");

    private static boolean GUI = false;

    private Alert() {}

    public static void info(String message) {
	if (GUI) {
	    System.out.println(message);
	} else {
	    System.out.println(message);
	}
    }

    public static void warning(String warning, String description) {
	if (GUI) {
	    System.err.println("Warning: "+warning+nl+description);
	} else {
	    System.err.println("Warning: "+warning+nl+description);
	}
    }

    public static void error(String error, String description) {
	if (GUI) {
	    System.err.println("Error: "+error+nl+description);
	} else {
	    System.err.println("Error: "+error+nl+description);
	}
    }

    public static void setGUI(boolean b) {
	GUI = b;
    }

} // Alert
