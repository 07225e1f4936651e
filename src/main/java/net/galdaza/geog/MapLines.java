package net.galdaza.geog;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import net.galdaza.graphics3d.DrawableSet3D;
import net.galdaza.graphics3d.Line3D;
import net.galdaza.graphics3d.Range3D;
import net.galdaza.graphics3d.Vect3D;
import net.galdaza.io.GeneralInputStream;
import net.galdaza.util.StringExt;

/**
 * Reads map lines (coastlines, plate boundaries) and turns them into 3D lines.
 * 
 * <p>
 * File format: one point a line, "longitude latitude" in degrees; a line starting with "&gt;"
 * starts a new segment, a line starting with "#" is a comment. A file whose name ends in ".zip"
 * is read from the first entry of the zip archive.
 */
public class MapLines {

	/** A 3D line with the title of its set as name. */
	protected static class MapLine3D extends Line3D {
		public MapLine3D(Vect3D points[], Color color, String title, boolean showInitially) {
			super(points, color);
			this.name = title;
			this.showInitially = showInitially;
		}
	}

	/**
	 * Reads a map line file.
	 * 
	 * @return the segments, each a double[n][2] of {latitude, longitude} points.
	 */
	public static Vector readLines(URL documentBase, String name) throws Exception {
		InputStream in = GeneralInputStream.openStream(documentBase, name, true);
		if (name.toLowerCase().endsWith(".zip")) {
			ZipInputStream zin = new ZipInputStream(in);
			// Only the first entry of the archive is read; the zip stream yields no data until
			// getNextEntry has positioned it on an entry.
			zin.getNextEntry();
			in = zin;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		Vector segments = new Vector();
		Vector points = new Vector();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#")) continue;
			String[] tokens = StringExt.parse(line);
			// A line starting with ">" or holding fewer than two tokens, such as a blank line,
			// closes the current segment.
			if (line.startsWith(">") || tokens.length < 2) {
				addSegment(segments, points);
				continue;
			}
			// The file gives longitude first, so the pair is swapped into {latitude, longitude};
			// extra tokens are ignored and a non-number throws.
			points.addElement(new double[] {Double.parseDouble(tokens[1]), Double.parseDouble(tokens[0])});
		}
		// The last segment is flushed here, since the file need not end with ">".
		addSegment(segments, points);
		reader.close();
		return (segments);
	}

	protected static void addSegment(Vector segments, Vector points) {
		// Segments of fewer than two points are dropped; the points vector is emptied either way
		// so it can collect the next segment.
		if (points.size() > 1) {
			double[][] segment = new double[points.size()][];
			points.copyInto(segment);
			segments.addElement(segment);
		}
		points.removeAllElements();
	}

	/**
	 * Returns the map lines as 3D lines in the plane z = 0, keeping the parts inside the x and y
	 * range.
	 * 
	 * @param mapLineSpecs the line sets.
	 * @param showInitially for each line set, whether it is shown when the view opens.
	 * @return for each line set, its lines (none for a set without file or a file that cannot be
	 *         read).
	 */
	public static DrawableSet3D[][] getMapLines(URL documentBase, MapObjects[] mapLineSpecs,
			boolean[] showInitially, GeogCoords geogCoords, Range3D range) {
		DrawableSet3D[][] mapLines = new DrawableSet3D[mapLineSpecs.length][];
		for (int i = 0; i < mapLineSpecs.length; i++) {
			MapObjects spec = mapLineSpecs[i];
			Vector lines = new Vector();
			if (spec != null && spec.name != null) {
				try {
					Vector segments = readLines(documentBase, spec.name);
					Vector part = new Vector();
					for (int n = 0; n < segments.size(); n++) {
						double[][] segment = (double[][]) segments.elementAt(n);
						for (int j = 0; j < segment.length; j++) {
							Vect3D p = geogCoords.geog2xyz(segment[j][0], segment[j][1], 0.);
							// Only x and y are tested, since every point lies at z = 0.
							if (p.x >= range.xmin && p.x <= range.xmax && p.y >= range.ymin
									&& p.y <= range.ymax) {
								part.addElement(p);
							} else {
								// A point outside the range ends the current line and is itself
								// dropped, so a line that leaves and re-enters the range becomes
								// two lines.
								addLine(lines, part, spec, showInitially[i]);
							}
						}
						// Each segment closes its part, so lines from different segments are never
						// joined; showInitially needs an entry for every spec.
						addLine(lines, part, spec, showInitially[i]);
					}
				} catch (Exception e) {
					System.out.println("ERROR: reading map lines: " + spec.name);
					System.out.println(e);
				}
			}
			mapLines[i] = new DrawableSet3D[lines.size()];
			lines.copyInto(mapLines[i]);
		}
		return (mapLines);
	}

	protected static void addLine(Vector lines, Vector part, MapObjects spec, boolean showInitially) {
		if (part.size() > 1) {
			Vect3D[] points = new Vect3D[part.size()];
			part.copyInto(points);
			lines.addElement(new MapLine3D(points, spec.color, spec.title, showInitially));
		}
		part.removeAllElements();
	}

}
