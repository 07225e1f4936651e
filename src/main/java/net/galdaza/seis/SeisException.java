package net.galdaza.seis;

/**
 * SeisException
 * 
 * Thrown when seismogram data cannot be read or is not of the expected format.
 */

public class SeisException extends Exception {

/**
 * Carries only a message; no constructor here takes a cause.
 */
public SeisException(String message) {
	super(message);
	}

}
