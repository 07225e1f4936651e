package net.galdaza.graphics2d;

/**
 * Plot axes in screen pixels.
 */
public class Axes {

    public static final int MIN_TICK_LENGTH = 3;
    public static final int MAX_TICK_LENGTH = 8;

    /**
     * Returns the length in pixels of the tick marks drawn inward from an edge of a plot window
     * that spans the pixels from min to max across that edge: a fortieth of the span, kept
     * between MIN_TICK_LENGTH and MAX_TICK_LENGTH.
     */
    public static int getTickLength(int min, int max) {
        // Integer division: a 200 pixel span gives 5, 80 pixels gives 2 raised to 3, 400 pixels
        // gives 10 capped at 8.
        return (Math.max(MIN_TICK_LENGTH, Math.min(MAX_TICK_LENGTH, Math.abs(max - min) / 40)));
    }

}
