package net.galdaza.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * <p>AJLGregorianCalendar
 * <p>A GregorianCalendar set to the current time in a given time zone.
 */
public class AJLGregorianCalendar extends GregorianCalendar {

    public AJLGregorianCalendar(TimeZone zone) {
        // GregorianCalendar(TimeZone) starts at the current time in that zone, with the default
        // locale.
        super(zone);
    }

}
