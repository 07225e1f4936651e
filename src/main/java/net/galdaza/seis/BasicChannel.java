package net.galdaza.seis;

import net.galdaza.geog.Position;

/**
 * BasicChannel
 * 
 * Identification, orientation and position of a seismogram channel. Names not known are
 * UNDEF_STRING.
 */

public class BasicChannel {

/** value of a name not known */
public static final String UNDEF_STRING = "?";

/**
 * Names start as UNDEF_STRING rather than null.
 */
public String network = UNDEF_STRING;
public String staName = UNDEF_STRING;
/** instrument name */
public String instName = UNDEF_STRING;
/** channel code, e.g. SEED channel BHZ */
public String chanName = UNDEF_STRING;
/** location code */
public String locName = UNDEF_STRING;
/** component name, e.g. Z */
public String compName = UNDEF_STRING;
/** component azimuth, degrees clockwise from north */
public double azimuth = 0.0;
/** component inclination, degrees from vertical up (0 = up, 90 = horizontal) */
public double inclination = 0.0;
/** station position */
public Position staPosition = new Position();

/**
 * The default azimuth 0 and inclination 0 describe a vertical-up component, so they do not mark an
 * unknown orientation.
 */
public BasicChannel() {
	}

}
