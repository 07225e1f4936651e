package net.galdaza.seis;

/**
 * SampleRateSEEDException
 * 
 * Thrown when the sample rate factor or multiplier of a SEED data header gives no sample rate.
 */

public class SampleRateSEEDException extends SeisException {

/**
 * The message is passed unchanged to SeisException.
 */
public SampleRateSEEDException(String message) {
	super(message);
	}

}
