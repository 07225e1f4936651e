package net.galdaza.geog;

/**
 * A geographic position: latitude and longitude in degrees, depth and elevation in km.
 */
public class Position {

	public double latitude = 0.0;
	public double longitude = 0.0;
	public double depth = 0.0;
	public double elevation = 0.0;

	public Position() {
	}

	public Position(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

}
