package net.galdaza.seisgram2k.monitor.seedlink;

import edu.valrotra.Fissures.seed.container.Btime;

import net.galdaza.util.Clock;
import net.galdaza.util.TimeInstant;

/**
 * SeedLinkClock
 * 
 * The time of a SeedLink server: the time stamp of its last INFO reply, advanced by the clock of
 * this computer since it came. Until then it is the time of this computer.
 */
public class SeedLinkClock extends Clock {

    /** true once the time was set from a SeedLink time stamp */
    public boolean hasBtime = false;

    /** server time minus the time of this computer (ms) */
    protected long offset = 0L;

    public long getTime() {
        return System.currentTimeMillis() + offset;
    }

    public void setTime(Btime btime) {
        // Tenths of milliseconds become fractional seconds, e.g. 5000 adds 0.5 s.
        TimeInstant time = new TimeInstant(btime.getYear(), btime.getDayOfYear(), btime.getHour(), btime.getMinute(),
                btime.getSecond() + btime.getTenthMill() / 10000.0);
        // The offset is fixed when the reply is handled; drift of this computer's clock is not
        // corrected until the next setTime.
        offset = (long) time.getMillisecondTime() - System.currentTimeMillis();
        hasBtime = true;
    }

}
