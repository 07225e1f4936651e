package net.galdaza.multicomp;

/**
 * A process applied to the three component traces of a station, samples in the order Z, N, E
 * (vertical up, north, east), and for some processes to the three components of another
 * station. The frame applies every process of this package through apply.
 */
public abstract class MultiCompProcess {

    /**
     * Applies the process.
     *
     * @param comp samples of the Z, N and E components, left unchanged
     * @param other samples of the Z, N and E components of the other station, or null
     * @return the output traces, named by getOutputNames, as long as the shortest input
     */
    public abstract float[][] apply(float[][] comp, float[][] other) throws MultiCompException;

    /**
     * Returns the names of the output traces of apply, in order.
     */
    public abstract String[] getOutputNames();

    /**
     * Returns true if apply needs the other station.
     */
    public boolean needsOther() {
        // By default a process uses one station only.
        return false;
    }

    /**
     * Returns the length of the shortest of the first three traces of each set; throws if a set
     * has fewer than three.
     */
    protected static int commonLength(float[][] comp, float[][] other) throws MultiCompException {
        // When both sets are null no trace limits the length, and Integer.MAX_VALUE is returned.
        int length = Integer.MAX_VALUE;
        for (float[][] set : new float[][][] { comp, other }) {
            // A null other is allowed. A null comp is skipped the same way.
            if (set == null)
                continue;
            // Traces past the third are ignored and do not limit the length.
            if (set.length < 3 || set[0] == null || set[1] == null || set[2] == null)
                throw new MultiCompException("three components needed (Z, N, E)");
            for (int c = 0; c < 3; c++)
                length = Math.min(length, set[c].length);
        }
        return length;
    }

    /**
     * Azimuth, degrees clockwise from north in [0, 360), of the horizontal vector (n, e).
     */
    protected static double azimuth(double n, double e) {
        // atan2(e, n) measures from north towards east: (n, e) = (0, -1) gives -90, which is
        // shifted to 270.
        double azimuth = Math.toDegrees(Math.atan2(e, n));
        return azimuth < 0.0 ? azimuth + 360.0 : azimuth;
    }

    /**
     * Incidence, degrees from the upward vertical, of the vector (z, n, e).
     */
    protected static double incidence(double z, double n, double e) {
        // The result runs from 0 (straight up) through 90 (horizontal) to 180 (straight down),
        // never negative.
        return Math.toDegrees(Math.atan2(Math.sqrt(n * n + e * e), z));
    }
}
