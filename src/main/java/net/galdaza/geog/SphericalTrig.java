package net.galdaza.geog;

/**
 * Spherical trigonometry on the earth taken as a sphere: great circle distance and azimuth
 * between two positions.
 */
public class SphericalTrig {

	protected static final double DE2RA = Math.PI / 180.0;

	/**
	 * Great circle distance and azimuth from a first to a second position.
	 */
	public static class DistAz {

		/** Great circle distance in degrees (0 to 180). */
		public double distance;

		/** Azimuth of the second position seen from the first, in degrees clockwise from north (0 to 360). */
		public double azimuth;

	}

	/**
	 * Returns the great circle distance and the azimuth from one position to another.
	 * 
	 * @param from
	 *            the first position (latitude and longitude in degrees)
	 * @param to
	 *            the second position
	 * @return distance in degrees and azimuth in degrees clockwise from north at from.
	 */
	public static DistAz distAz(Position from, Position to) {
		double lat1 = from.latitude * DE2RA;
		double lat2 = to.latitude * DE2RA;
		double dlon = (to.longitude - from.longitude) * DE2RA;
		// haversine formula: accurate for small distances as well
		double sLat = Math.sin((lat2 - lat1) / 2.);
		double sLon = Math.sin(dlon / 2.);
		double a = sLat * sLat + Math.cos(lat1) * Math.cos(lat2) * sLon * sLon;
		DistAz distAz = new DistAz();
		// The max with 0 keeps rounding from making 1 - a slightly negative, which would turn sqrt
		// into NaN near antipodal points.
		distAz.distance = 2. * Math.atan2(Math.sqrt(a), Math.sqrt(Math.max(0., 1. - a))) / DE2RA;
		double azimuth = Math.atan2(Math.sin(dlon) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dlon)) / DE2RA;
		// atan2 gives -180 to 180; negative azimuths are shifted into 0 to 360, e.g. -90 (west)
		// becomes 270.
		distAz.azimuth = azimuth < 0. ? azimuth + 360. : azimuth;
		return (distAz);
	}

}
