/*
 * Replacement for the SEED record library's BTIME (the library is not served): a SEED time of
 * year, day of year, hour, minute, second and ten-thousandths of a second, read from and written
 * to the 10 bytes of the SEED binary time.
 */
package edu.valrotra.Fissures.seed.container;

import edu.valrotra.Fissures.seed.util.Utility;

import java.time.LocalDate;

public class Btime {

    protected int year = 1970;
    protected int dayOfYear = 1;
    protected int hour = 0;
    protected int minute = 0;
    protected int second = 0;
    protected int tenthMill = 0;
    /** true if the binary time is little endian */
    protected boolean swapFlag = false;

    /** 1970,001,00:00:00.0000 */
    public Btime() {
    }

    /**
     * From the 10 bytes of a SEED binary time. The byte order is taken to be big endian if that
     * gives a year from 1900 to 2500 and a day from 1 to 366, else little endian.
     */
    public Btime(byte[] b) {
        int y = Utility.uBytesToInt(b[0], b[1], false);
        int d = Utility.uBytesToInt(b[2], b[3], false);
        swapFlag = !(y >= 1900 && y <= 2500 && d >= 1 && d <= 366);
        year = Utility.uBytesToInt(b[0], b[1], swapFlag);
        dayOfYear = Utility.uBytesToInt(b[2], b[3], swapFlag);
        hour = b[4] & 0xff;
        minute = b[5] & 0xff;
        second = b[6] & 0xff;
        tenthMill = Utility.uBytesToInt(b[8], b[9], swapFlag);
    }

    /** The 10 bytes of the SEED binary time, in the byte order of getSwapFlag(). */
    public byte[] getByteTime() {
        byte[] b = new byte[10];
        putWord(b, 0, year);
        putWord(b, 2, dayOfYear);
        b[4] = (byte) hour;
        b[5] = (byte) minute;
        b[6] = (byte) second;
        putWord(b, 8, tenthMill);
        return b;
    }

    private void putWord(byte[] b, int pos, int value) {
        b[pos + (swapFlag ? 1 : 0)] = (byte) (value >> 8);
        b[pos + (swapFlag ? 0 : 1)] = (byte) value;
    }

    /** true if the time was read little endian */
    public boolean getSwapFlag() {
        return swapFlag;
    }

    /** This time minus the given time, in ten-thousandths of a second. */
    public double diffSeconds(Btime btime) {
        return (double) (getTenthMillTotal() - btime.getTenthMillTotal());
    }

    private long getTenthMillTotal() {
        long days = LocalDate.ofYearDay(year, 1).toEpochDay() + dayOfYear - 1;
        return (((days * 24 + hour) * 60 + minute) * 60 + second) * 10000L + tenthMill;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getDayOfYear() {
        return dayOfYear;
    }

    public void setDayOfYear(int dayOfYear) {
        this.dayOfYear = dayOfYear;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getTenthMill() {
        return tenthMill;
    }

    public void setTenthMill(int tenthMill) {
        this.tenthMill = tenthMill;
    }

    /** As yyyy,ddd,hh:mm:ss.ffff */
    public String toString() {
        return String.format("%04d,%03d,%02d:%02d:%02d.%04d", year, dayOfYear, hour, minute, second, tenthMill);
    }
}
