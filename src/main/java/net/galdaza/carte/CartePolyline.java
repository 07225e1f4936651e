package net.galdaza.carte;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.net.URL;
import java.util.Vector;

import net.galdaza.geog.MapLines;

/**
 * Named set of map lines (e.g. plate boundaries) read from a file (see MapLines for the file
 * form) and drawn on the map.
 */
public class CartePolyline {

    /** Points given as "longitude latitude". */
    public static final int FORMAT_LONLAT = 0;

    /**
     * Name of the line set; not used by the drawing code here.
     */
    public String name;
    public int format;
    public String fileName;
    /** CarteSymbol type drawn at each point (NONE for lines only) */
    public int symbolType;
    public Color color;
    public URL documentBase;
    /** true while the lines are drawn on the map */
    public boolean displayed = true;

    /** segments of {lat, lon} points, null until read */
    protected Vector segments = null;
    /** image points of the segments */
    protected int[][] xPoints = new int[0][];
    protected int[][] yPoints = new int[0][];

    public CartePolyline(String name, int format, String fileName, int symbolType, Color color,
                         URL documentBase) {
        this.name = name;
        this.format = format;
        this.fileName = fileName;
        this.symbolType = symbolType;
        this.color = color;
        this.documentBase = documentBase;
    }

    /**
     * Reads the file (once) and sets the image points of the lines. A segment is broken where it
     * crosses the antimeridian of the map.
     */
    public void init(CartePanel cartePanel) {
        // The file is read only on the first call. Later calls only recompute the image points
        // from the stored segments, for example after the map view changes.
        if (segments == null) {
            try {
                segments = MapLines.readLines(documentBase, fileName);
            } catch (Exception e) {
                System.out.println("ERROR: reading polyline file: " + fileName);
                System.out.println(e);
                // An empty set after a failed read keeps segments non-null, so the file is not
                // read again and nothing is drawn.
                segments = new Vector();
            }
        }
        Vector xs = new Vector();
        Vector ys = new Vector();
        for (int n = 0; n < segments.size(); n++) {
            double[][] segment = (double[][]) segments.elementAt(n);
            int first = 0;
            // j runs up to segment.length so that the last run of points is also emitted. The j ==
            // length test comes first, so segment[j] is never read out of range.
            for (int j = 1; j <= segment.length; j++) {
                // A new piece starts where unwrapped neighbours differ by more than 180 degrees.
                // For example, 179 then -179 differ by 358, so the line is cut between them.
                if (j == segment.length || Math.abs(cartePanel.unwrapLongitude(segment[j][1])
                        - cartePanel.unwrapLongitude(segment[j - 1][1])) > 180.) {
                    int[] x = new int[j - first];
                    int[] y = new int[j - first];
                    for (int k = first; k < j; k++) {
                        Point p = cartePanel.latLonToComponentCoords(new GeogPoint(segment[k][0], segment[k][1]));
                        x[k - first] = p.x;
                        y[k - first] = p.y;
                    }
                    xs.addElement(x);
                    ys.addElement(y);
                    first = j;
                }
            }
        }
        // Both arrays are replaced whole and always have the same length, one entry per drawn
        // piece.
        xPoints = new int[xs.size()][];
        yPoints = new int[ys.size()][];
        xs.copyInto(xPoints);
        ys.copyInto(yPoints);
    }

    public void print(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (!displayed) return;
        g.setColor(color);
        for (int n = 0; n < xPoints.length; n++) {
            g.drawPolyline(xPoints[n], yPoints[n], xPoints[n].length);
            if (symbolType != CarteSymbol.NONE) {
                for (int k = 0; k < xPoints[n].length; k++) {
                    // Each point gets a filled 6-pixel symbol in the line color.
                    CarteSymbol symbol = new CarteSymbol(symbolType, 0., 0., 0., 0., color, 6., true);
                    symbol.setLocation(new Point(xPoints[n][k], yPoints[n][k]));
                    symbol.paint(g);
                }
            }
        }
    }

}
