package net.galdaza.geog;

import static org.junit.Assert.assertEquals;

import net.galdaza.graphics3d.Vect3D;

import org.junit.Test;

public class GeogCoordsTest {

    @Test
    public void lambertOnWgs84() {
        // standard parallel 45: a degree of longitude there is 78.85 km on WGS-84, a degree of
        // latitude about 111.13 km
        GeogCoords coords = new GeogCoords("WGS-84", 45., 10., 45., 45., 0.);
        // The third value, 7, comes back negated as z.
        Vect3D p = coords.geog2xyz(45., 11., 7.);
        assertEquals(78.85, p.x, 0.01);
        assertEquals(-7., p.z, 0.);
        assertEquals(111.13, coords.geog2xyz(46., 10., 0.).y, 0.05);
        // axes turned 90 degrees counter-clockwise: east becomes -y
        Vect3D q = new GeogCoords("WGS-84", 45., 10., 45., 45., 90.).geog2xyz(45., 11., 0.);
        assertEquals(-78.85, q.y, 0.01);
    }

}
