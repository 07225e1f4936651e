package net.galdaza.math;

/**
 * A range of doubles from min to max.
 */
public class RangeDouble {

    public double min;

    public double max;

    /**
     * Nothing checks that min is at most max.
     */
    public RangeDouble(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
