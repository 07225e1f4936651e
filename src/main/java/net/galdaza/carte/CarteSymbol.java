package net.galdaza.carte;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A map symbol (station, event, point) at a geographic location, drawn at its image point.
 */
public class CarteSymbol {

    /** Symbol types. */
    public static final int NONE = 0;
    public static final int TRIANGLE = 1;
    public static final int SQUARE = 2;
    public static final int DIAMOND = 3;
    public static final int CROSS = 4;
    public static final int CIRCLE = 5;
    public static final int STAR = 6;

    /** Names of the symbol types, indexed by type. */
    protected static final String[] TYPE_NAMES = {"NONE", "TRIANGLE", "SQUARE", "DIAMOND", "CROSS", "CIRCLE", "STAR"};

    public int symbolType;
    public double latitude;
    public double longitude;
    /** depth in km */
    public double depth;
    /** elevation in m */
    public double elevation;
    public Color color;
    /** symbol width in pixels */
    public double referenceSize;
    /** filled symbol (with a dark outline), else outline only */
    public boolean filled;
    /** image point (component co-ordinates), null until set */
    public Point location = null;

    public CarteSymbol(int symbolType, double latitude, double longitude, double depth, double elevation,
                       Color color, double referenceSize, boolean filled) {
        this.symbolType = symbolType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.depth = depth;
        this.elevation = elevation;
        this.color = color;
        this.referenceSize = referenceSize;
        this.filled = filled;
    }

    /**
     * Returns the symbol type for a name (any case), e.g. "TRIANGLE" gives TRIANGLE.
     *
     * @throws IllegalArgumentException for an unknown name.
     */
    public static int getTypeFor(String name) {
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            // The name test is made on the constant, so a null name matches nothing and ends in
            // the exception.
            if (TYPE_NAMES[i].equalsIgnoreCase(name)) return (i);
        }
        throw new IllegalArgumentException("unknown symbol type: " + name);
    }

    /**
     * Returns the Symbol3D type for a symbol type; a star is drawn as a circle.
     */
    public static String getSymbol3DTypeFor(int symbolType) {
        // NONE, STAR and any value outside the known range map to "CIRCLE". The index into
        // TYPE_NAMES therefore stays in bounds.
        if (symbolType <= NONE || symbolType >= STAR) return ("CIRCLE");
        return (TYPE_NAMES[symbolType]);
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public void print(Graphics g) {
        paint(g);
    }

    /**
     * Paints the symbol centred on its image point in its color.
     */
    public void paint(Graphics g) {
        if (location == null || symbolType == NONE) return;
        // r is half the reference size, rounded, and at least 1. For example, 6 gives 3, and 1 or
        // 0 both give 1.
        int r = Math.max(1, (int) (referenceSize / 2. + 0.5));
        int x = location.x;
        int y = location.y;
        int[] xp;
        int[] yp;
        if (symbolType == TRIANGLE) {
            xp = new int[]{x - r, x + r, x};
            yp = new int[]{y + r, y + r, y - r};
        } else if (symbolType == SQUARE) {
            xp = new int[]{x - r, x + r, x + r, x - r};
            yp = new int[]{y - r, y - r, y + r, y + r};
        } else if (symbolType == DIAMOND) {
            xp = new int[]{x - r, x, x + r, x};
            yp = new int[]{y, y - r, y, y + r};
        } else if (symbolType == STAR) {
            xp = new int[10];
            yp = new int[10];
            // The 10 vertices alternate between radius r and 0.4r, 36 degrees apart, starting
            // straight up. For example, with r = 5, i = 0 gives (x, y - 5).
            for (int i = 0; i < 10; i++) {
                double radius = i % 2 == 0 ? r : r * 0.4;
                double angle = Math.PI * i / 5.;
                xp[i] = x + (int) Math.round(radius * Math.sin(angle));
                yp[i] = y - (int) Math.round(radius * Math.cos(angle));
            }
        } else if (symbolType == CROSS) {
            g.setColor(color);
            g.drawLine(x - r, y, x + r, y);
            g.drawLine(x, y - r, x, y + r);
            return;
        } else {
            g.setColor(color);
            if (filled) g.fillOval(x - r, y - r, 2 * r, 2 * r);
            g.setColor(filled ? Color.black : color);
            g.drawOval(x - r, y - r, 2 * r, 2 * r);
            return;
        }
        g.setColor(color);
        if (filled) g.fillPolygon(xp, yp, xp.length);
        // Filled shapes get a black outline; unfilled ones are outlined in their own color.
        g.setColor(filled ? Color.black : color);
        g.drawPolygon(xp, yp, xp.length);
    }

}
