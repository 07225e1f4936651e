package net.galdaza.geog;

import java.awt.Color;

/**
 * Description of a set of map lines (coastlines, plate boundaries) held in a file.
 */
public class MapObjects {

	public Color color;

	/** Format of the file; null for the only format read, lines of "longitude latitude". */
	public String format;

	/** Name (URL or file name, relative to the document base) of the file; null for none. */
	public String name;

	/** Title of the set of lines. */
	public String title;

	/**
	 * A null name makes getMapLines give no lines for this set.
	 */
	public MapObjects(Color color, String format, String name, String title) {
		this.color = color;
		this.format = format;
		this.name = name;
		this.title = title;
	}

}
