package net.galdaza.carte;

/**
 * A geographic point.
 *
 */
class GeogPoint {

    /** Latitude of the point */
    public double lat;
    /** Longitude of the point */
    public double lon;
    /** depth of the point */
    public double depth;
    /** elevation of the point */
    public double elev;


    /** Constructor for a GeogPoint. */
    public GeogPoint(double lat, double lon) {
        // Depth and elevation default to 0.
        this(lat, lon, 0., 0.);
    }


    /** Constructor for a GeogPoint. */
    public GeogPoint(double lat, double lon, double elev) {
        // This form sets elevation only; depth stays 0.
        this(lat, lon, 0., elev);
    }


    /** Constructor for a GeogPoint. */
    public GeogPoint(double lat, double lon, double depth, double elev) {
        this.lat = lat;
        this.lon = lon;
        this.depth = depth;
        this.elev = elev;
    }


    /**
     * Returns the string representation of the object.
     *
     *@return    The string value
     */
    public String toString() {
        return ("(lat:" + lat + ", lon:" + lon + ", depth:" + depth + ", elev:" + elev + ")");
    }


} // end class GeogPoint
