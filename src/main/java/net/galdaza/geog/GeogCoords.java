package net.galdaza.geog;

import net.galdaza.graphics3d.Vect3D;

/**
 * A map projection from geographic co-ordinates (latitude, longitude in degrees, depth in km) to
 * local 3D co-ordinates in km: x east, y north (both turned by a rotation) and z up (-depth).
 */
public class GeogCoords
{

    protected static final double DE2RA = Math.PI / 180.0;

    /** Mean earth radius in km. */
    protected static final double EARTH_RADIUS = 6371.0;

    /**
     * About 111.19 km per degree of latitude, and of longitude at the equator.
     */
    protected static final double KM_PER_DEG = EARTH_RADIUS * DE2RA;

    protected double lat0;

    protected double lon0;

    /** Angle in degrees by which the x and y axes are turned counter-clockwise. */
    protected double rotation;

    /** True: the east distance of a degree of longitude is taken at the latitude of each point. */
    protected boolean simple;

    /** True for the Lambert conformal conic projection. */
    protected boolean lambert = false;

    // Lambert conformal conic constants: semi-major axis (km), eccentricity, cone constant,
    // a times F, radius of the origin parallel.
    protected double a, e, n, aF, rho0;

    /**
     * Equirectangular projection about latitude and longitude 0, not rotated.
     */
    public GeogCoords()
    {
        this(0., 0., 0., false);
    }

    /**
     * Flat projection about an origin on a sphere.
     *
     * @param simple if true the east distance of a degree of longitude is taken at the latitude of
     * each point, otherwise at the origin latitude (equirectangular projection).
     * @param rotation angle in degrees by which the x and y axes are turned counter-clockwise.
     */
    public GeogCoords(double lat0, double lon0, double rotation, boolean simple)
    {
        this.lat0 = lat0;
        this.lon0 = lon0;
        this.rotation = rotation;
        this.simple = simple;
    }

    /**
     * Lambert conformal conic projection on an ellipsoid, with standard parallels lat1 and lat2.
     *
     * @param ellipsoid "WGS-84"; any other name gives a sphere of the mean earth radius.
     * @param rotation angle in degrees by which the x and y axes are turned counter-clockwise.
     */
    public GeogCoords(String ellipsoid, double lat0, double lon0, double lat1, double lat2, double rotation)
    {
        this(lat0, lon0, rotation, false);
        a = EARTH_RADIUS;
        e = 0.;
        if ("WGS-84".equalsIgnoreCase(ellipsoid))
        {
            a = 6378.137;
            double f = 1. / 298.257223563;
            // Eccentricity from the flattening: e^2 = f (2 - f), about 0.0818 for WGS-84. With e =
            // 0, m and t reduce to the sphere forms cos(phi) and tan(pi/4 - phi/2).
            e = Math.sqrt(f * (2. - f));
        }
        double phi1 = lat1 * DE2RA, phi2 = lat2 * DE2RA;
        // Equal standard parallels describe a cone touching one parallel, and the cone constant is
        // then its sine.
        if (Math.abs(phi1 - phi2) < 1.e-10)
            n = Math.sin(phi1);
        else
            n = (Math.log(m(phi1)) - Math.log(m(phi2))) / (Math.log(t(phi1)) - Math.log(t(phi2)));
        // a cone with its apex at infinity is a cylinder: the flat projection is used instead
        lambert = Math.abs(n) > 1.e-10;
        // n is 0 when the parallels are symmetric about the equator: m(-phi) = m(phi) and t(-phi)
        // = 1 / t(phi), so the numerator vanishes.
        if (lambert)
        {
            aF = a * m(phi1) / (n * Math.pow(t(phi1), n));
            // rho0 is the radius at lat0, so that geog2xyz puts the origin at y = 0.
            rho0 = aF * Math.pow(t(lat0 * DE2RA), n);
        }
    }

    protected double m(double phi)
    {
        double es = e * Math.sin(phi);
        return Math.cos(phi) / Math.sqrt(1. - es * es);
    }

    protected double t(double phi)
    {
        double es = e * Math.sin(phi);
        return Math.tan(Math.PI / 4. - phi / 2.) / Math.pow((1. - es) / (1. + es), e / 2.);
    }

    /**
     * Returns the local co-ordinates (km) of a geographic point.
     */
    public Vect3D geog2xyz(double lat, double lon, double depth)
    {
        double dlon = lon - lon0;
        // Wraps the longitude difference into [-180, 180) so points across the 180 meridian stay
        // near the origin. Example: lon0 = 170 and lon = -175 give -345 + 360 = 15.
        dlon -= 360. * Math.floor((dlon + 180.) / 360.);
        double x, y;
        if (lambert)
        {
            double rho = aF * Math.pow(t(lat * DE2RA), n);
            double theta = n * dlon * DE2RA;
            x = rho * Math.sin(theta);
            y = rho0 - rho * Math.cos(theta);
        }
        else
        {
            // Example: at 60 degrees latitude one degree of longitude is about 55.6 km. simple
            // takes that width at each point's own latitude instead of lat0.
            x = dlon * KM_PER_DEG * Math.cos((simple ? lat : lat0) * DE2RA);
            y = (lat - lat0) * KM_PER_DEG;
        }
        double cosR = Math.cos(rotation * DE2RA);
        double sinR = Math.sin(rotation * DE2RA);
        // Turns points clockwise by rotation, which is the same as turning the axes
        // counter-clockwise. With rotation = 90, a point due east maps to (0, -1). Depth is
        // negated so deeper points have a lower z.
        return new Vect3D(x * cosR + y * sinR, -x * sinR + y * cosR, -depth);
    }

}
