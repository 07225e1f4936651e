package net.galdaza.geog;

import java.util.Locale;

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

	/**
	 * Returns the latitude and longitude, e.g. "lat=0.240 lon=-78.450" for 3 decimals.
	 */
	public String toStringGeog(int decimals) {
		// For 3 decimals this is "%.3f"; Locale.US keeps a dot as decimal separator whatever the
		// default locale.
		String format = "%." + decimals + "f";
		return ("lat=" + String.format(Locale.US, format, latitude) + " lon="
				+ String.format(Locale.US, format, longitude));
	}

}
