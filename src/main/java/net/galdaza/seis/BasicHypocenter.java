package net.galdaza.seis;

import net.galdaza.geog.Position;
import net.galdaza.util.TimeInstant;

/**
 * BasicHypocenter
 * 
 * Origin time, position and magnitudes of an event.
 */

public class BasicHypocenter {

/** origin time of an event whose origin time is not known */
public static final TimeInstant UNDEF_OTIME = new TimeInstant(0.0);

/**
 * Starts as the shared UNDEF_OTIME object, so an identity test shows whether it was ever set.
 */
public TimeInstant otime = UNDEF_OTIME;
/** latitude, longitude, depth (km) and elevation (km) */
public Position position = new Position();
/** magnitude, and surface wave, body wave, moment, local magnitudes */
public double mag = 0.0;
/**
 * Magnitudes default to 0.0, so an unknown magnitude cannot be told from zero.
 */
public double ms = 0.0;
public double mb = 0.0;
public double mw = 0.0;
public double ml = 0.0;
/** seismic moment */
public double mo = 0.0;

public BasicHypocenter() {
	}

}
