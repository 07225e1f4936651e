package net.galdaza.util;

/**
 * <p>Clock
 * <p>A source of the current time.
 */
public abstract class Clock {

    /**
     * Returns the current time in milliseconds since 1970-01-01 00:00:00 UTC.
     */
    public abstract long getTime();

    /**
     * Returns the current time as "yyyy-MM-dd hh:mm:ss.sss UTC".
     */
    public String getTimeUTCString() {
        // getTime is in milliseconds and TimeInstant.toString takes seconds, hence the division by
        // 1000.
        return (TimeInstant.toString(getTime() / 1000.0) + " UTC");
    }

}
