package net.galdaza.util;

/**
 * <p>SystemClock
 * <p>The clock of this computer.
 */
public class SystemClock extends Clock {

    public long getTime() {
        // Wall-clock time; it can jump when the system clock is reset.
        return (System.currentTimeMillis());
    }

}
