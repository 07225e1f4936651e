package net.galdaza.carte;

/**
 * Distances and azimuths between points of the map image, in pixels and degrees.
 */
public class CarteUtil {

    /**
     * Direction to north in image pixel space, in degrees counter-clockwise from the image's up
     * direction (applet parameter azimuth_correction); added to image azimuths.
     */
    public static double azimuthCorrection = 0.0;

    /**
     * Returns the distance in pixels between two image points.
     */
    public static double calcDistance(int ix1, int iy1, int ix2, int iy2) {
        return (Math.hypot(ix2 - ix1, iy2 - iy1));
    }

    /**
     * Returns the azimuth of point 2 seen from point 1, in degrees clockwise from the image's up
     * direction (0 to 360).
     */
    public static double calcAzimuth(int ix1, int iy1, int ix2, int iy2) {
        // Image y grows downward, so iy1 - iy2 points up. A point directly to the right gives
        // atan2(dx, 0) = 90 degrees.
        double azimuth = Math.toDegrees(Math.atan2(ix2 - ix1, iy1 - iy2));
        return (azimuth < 0. ? azimuth + 360. : azimuth);
    }

    /**
     * Returns the azimuth of point 2 seen from point 1, in degrees clockwise from north (0 to
     * 360).
     */
    public static double calcAzimuthCorrected(int ix1, int iy1, int ix2, int iy2) {
        // Java's % keeps the sign of the dividend, so a negative sum stays negative until 360 is
        // added. For example, 10 + (-30) gives -20, which becomes 340.
        double azimuth = (calcAzimuth(ix1, iy1, ix2, iy2) + azimuthCorrection) % 360.;
        return (azimuth < 0. ? azimuth + 360. : azimuth);
    }

}
