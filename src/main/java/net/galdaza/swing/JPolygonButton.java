/*
 * Turns line drawings into button icons. The static block defines stock shapes as arrays of
 * polygons in a 0–1000 square whose y axis points up. setPolygon stores a shape array and calls
 * setCustomPreferedSize. It then calls setPolygonImage, which scales every point to the preferred
 * size, flips y, and fills then outlines each polygon over the background color in a new image.
 * That image becomes the icon. Each color setter re-runs setPolygon so the icon is rebuilt, and
 * the stored array must be non-null because drawing reads its length.
 */
package net.galdaza.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;

/**
 * JPolygonButton.
 * Swing control class to display a line drawing as a button, based on an AJLJButton.
 * The polygon drawing is scaled to the preferred size of the button.
 *
 */
public class JPolygonButton extends AJLJButton {
    // static polygons
    public static final Polygon[] UP_ARROW = new Polygon[1];
    /**
     * Each shape is an array so one drawing can combine several polygons, each filled and outlined
     * in turn; these finals are assigned once in the static block below.
     */
    public static final Polygon[] DOWN_ARROW;
    public static final Polygon[] LEFT_ARROW;
    public static final Polygon[] RIGHT_ARROW;
    public static final Polygon[] UP_LEFT_ARROW;
    public static final Polygon[] DOWN_RIGHT_ARROW;
    public static final Polygon[] DOWN_LEFT_ARROW;
    public static final Polygon[] UP_RIGHT_ARROW;
    public static final Polygon[] CONVERGING_ARROWHEADS;
    public static final Polygon[] PLUS;
    public static final Polygon[] MINUS;
    public static final Polygon[] CIRCLE;
    public static final Polygon[] DIVERGING_ARROWS;
    public static final Polygon[] CIRCLE_ARROW_OUT;
    public static final Polygon[] CIRCLE_ARROW_IN;
    public static final Polygon[] UNDO_ARROW;

    static {
        //#points=3

        int[] xPoints = {500, 800, 200};
        // In y-up coordinates the tip (500, 700) lies above the base at y 300; after the flip in
        // setPolygonImage a 20-pixel-high image puts the tip at (1000 - 700) * 20 / 1000 = 6, near
        // the top.
        int[] yPoints = {700, 300, 300};
        UP_ARROW[0] = new Polygon(xPoints, yPoints, xPoints.length);

        DOWN_ARROW = new Polygon[1];
        xPoints = new int[]{500, 800, 200};
        yPoints = new int[]{300, 700, 700};
        // Tip at y 300 lies below the base, so after the flip it points down.
        DOWN_ARROW[0] = new Polygon(xPoints, yPoints, xPoints.length);

        LEFT_ARROW = new Polygon[1];
        xPoints = new int[]{300, 700, 700};
        yPoints = new int[]{500, 800, 200};
        LEFT_ARROW[0] = new Polygon(xPoints, yPoints, xPoints.length);

        RIGHT_ARROW = new Polygon[1];
        xPoints = new int[]{300, 300, 700};
        yPoints = new int[]{200, 800, 500};
        RIGHT_ARROW[0] = new Polygon(xPoints, yPoints, xPoints.length);

        UP_LEFT_ARROW = new Polygon[1];
        // Diagonal arrows are single triangles; here the tip (300, 700) sits upper left of the
        // other two corners.
        xPoints = new int[]{300, 800, 400};
        yPoints = new int[]{700, 600, 200};
        UP_LEFT_ARROW[0] = new Polygon(xPoints, yPoints, xPoints.length);

        DOWN_RIGHT_ARROW = new Polygon[1];
        xPoints = new int[]{700, 200, 600};
        yPoints = new int[]{300, 400, 800};
        DOWN_RIGHT_ARROW[0] = new Polygon(xPoints, yPoints, xPoints.length);

        DOWN_LEFT_ARROW = new Polygon[1];
        xPoints = new int[]{300, 400, 800};
        yPoints = new int[]{300, 800, 400};
        DOWN_LEFT_ARROW[0] = new Polygon(xPoints, yPoints, xPoints.length);

        UP_RIGHT_ARROW = new Polygon[1];
        xPoints = new int[]{700, 200, 600};
        yPoints = new int[]{700, 600, 200};
        UP_RIGHT_ARROW[0] = new Polygon(xPoints, yPoints, xPoints.length);

        //#points=3
        //#poly=4
        CONVERGING_ARROWHEADS = new Polygon[4];

        // Four triangles, one per side, each with its base at the edge (150 or 850) and its tip at
        // 400 or 600, pointing toward the center (500, 500).
        int[] xPoints1 = {600, 850, 850};
        int[] yPoints1 = {500, 700, 300};
        int[] xPoints2 = {150, 150, 400};
        int[] yPoints2 = {300, 700, 500};
        int[] xPoints3 = {500, 700, 300};
        int[] yPoints3 = {600, 850, 850};
        int[] xPoints4 = {300, 700, 500};
        int[] yPoints4 = {150, 150, 400};

        CONVERGING_ARROWHEADS[0] = new Polygon(xPoints1, yPoints1, xPoints1.length);
        CONVERGING_ARROWHEADS[1] = new Polygon(xPoints2, yPoints2, xPoints2.length);
        CONVERGING_ARROWHEADS[2] = new Polygon(xPoints3, yPoints3, xPoints3.length);
        CONVERGING_ARROWHEADS[3] = new Polygon(xPoints4, yPoints4, xPoints4.length);

        //#points=4
        //#poly=2
        PLUS = new Polygon[2];

        // Two bars 100 units wide (450 to 550) and 600 long (200 to 800), crossing in the center
        // square; each is filled separately, so the overlap is painted twice.
        xPoints1 = new int[]{450, 550, 550, 450};
        yPoints1 = new int[]{200, 200, 800, 800};
        xPoints2 = new int[]{200, 200, 800, 800};
        yPoints2 = new int[]{450, 550, 550, 450};

        PLUS[0] = new Polygon(xPoints1, yPoints1, xPoints1.length);
        PLUS[1] = new Polygon(xPoints2, yPoints2, xPoints2.length);

        //#points=4
        //#poly=1
        MINUS = new Polygon[1];

        // Same rectangle as the horizontal bar of PLUS.
        xPoints1 = new int[]{200, 200, 800, 800};
        yPoints1 = new int[]{450, 550, 550, 450};

        MINUS[0] = new Polygon(xPoints1, yPoints1, xPoints1.length);

        //#points=32
        //#poly=1
        int nCircle = 32;
        CIRCLE = new Polygon[1];

        //	circle
        xPoints = new int[nCircle];
        yPoints = new int[nCircle];
        double angle = 0.;
        // 32 points spaced 2π/32 apart on radius 400 around (500, 500); the int cast truncates
        // toward zero, so at i = 4 (angle π/4) x = 500 + (int) 282.8 = 782.
        double angleIncrement = (2. * Math.PI) / (double) nCircle;
        for (int i = 0; i < nCircle; i++) {
            xPoints[i] = 500 + (int) (400 * Math.cos(angle));
            yPoints[i] = 500 + (int) (400 * Math.sin(angle));
            angle += angleIncrement;
        }

        CIRCLE[0] = new Polygon(xPoints, yPoints, xPoints.length);

        //#points=6
        //#poly=4
        DIVERGING_ARROWS = new Polygon[4];

        // Each arrow runs from a point near the center to the base of its head, out to one barb,
        // to the corner tip, to the other barb and back to the base, so the shaft has no width and
        // shows only through drawPolygon.
        xPoints1 = new int[]{550, 250, 200, 150, 400, 250};
        yPoints1 = new int[]{550, 250, 400, 150, 200, 250};
        xPoints2 = new int[]{550, 250, 400, 150, 200, 250};
        yPoints2 = new int[]{450, 750, 700, 850, 600, 750};
        xPoints3 = new int[]{450, 750, 700, 850, 600, 750};
        yPoints3 = new int[]{550, 250, 400, 150, 200, 250};
        xPoints4 = new int[]{450, 750, 800, 850, 600, 750};
        yPoints4 = new int[]{450, 750, 600, 850, 800, 750};

        DIVERGING_ARROWS[0] = new Polygon(xPoints1, yPoints1, xPoints1.length);
        DIVERGING_ARROWS[1] = new Polygon(xPoints2, yPoints2, xPoints2.length);
        DIVERGING_ARROWS[2] = new Polygon(xPoints3, yPoints3, xPoints3.length);
        DIVERGING_ARROWS[3] = new Polygon(xPoints4, yPoints4, xPoints4.length);

        //#points=48
        //#points=6
        //#poly=2
        CIRCLE_ARROW_OUT = new Polygon[2];

        //	arrowed circle
        nCircle = 2 * 24;
        xPoints = new int[nCircle];
        yPoints = new int[nCircle];
        angle = Math.PI;
        // The outer edge is walked forward on radius 330 and the inner edge backward on radius
        // 270, and angle is not reset between the loops. The 48 points therefore trace one closed
        // band about 60 units thick that starts at the left (angle π).
        angleIncrement = Math.PI / 16.;
        // left most 
        for (int i = 0; i < nCircle / 2; i++) {
            // At i = 0 the angle is π, giving x = 500 + (int) -330 = 170 and y = 500 + (int) (a
            // tiny positive sine term) = 500.
            xPoints[i] = 500 + (int) (330 * Math.cos(angle));
            yPoints[i] = 500 + (int) (330 * Math.sin(angle));
            angle += angleIncrement;
        }
        // back
        for (int i = nCircle / 2; i < nCircle; i++) {
            xPoints[i] = 500 + (int) (270 * Math.cos(angle));
            yPoints[i] = 500 + (int) (270 * Math.sin(angle));
            angle -= angleIncrement;
        }

        // Same outline as DIVERGING_ARROWS[1], an arrow from near the center out to the upper
        // left.
        int[] xPoints2a = {550, 250, 400, 150, 200, 250};
        int[] yPoints2a = {450, 750, 700, 850, 600, 750};

        CIRCLE_ARROW_OUT[0] = new Polygon(xPoints, yPoints, xPoints.length);
        CIRCLE_ARROW_OUT[1] = new Polygon(xPoints2a, yPoints2a, xPoints2a.length);

        //#points=48
        //#points=6
        //#poly=2
        CIRCLE_ARROW_IN = new Polygon[2];

        //	arrowed circle
        nCircle = 2 * 24;
        xPoints = new int[nCircle];
        yPoints = new int[nCircle];
        angle = Math.PI;
        angleIncrement = Math.PI / 16.;
        // left most 
        for (int i = 0; i < nCircle / 2; i++) {
            xPoints[i] = 500 + (int) (330 * Math.cos(angle));
            yPoints[i] = 500 + (int) (330 * Math.sin(angle));
            angle += angleIncrement;
        }
        // back
        for (int i = nCircle / 2; i < nCircle; i++) {
            xPoints[i] = 500 + (int) (270 * Math.cos(angle));
            yPoints[i] = 500 + (int) (270 * Math.sin(angle));
            angle -= angleIncrement;
        }

        // Arrow whose tail is near the upper-left corner (100, 900) and whose tip (600, 400) lies
        // just past the center, with the barbs at (350, 450) and (550, 650).
        int[] xPoints2b = {100, 450, 350, 600, 550, 450};
        int[] yPoints2b = {900, 550, 450, 400, 650, 550};

        CIRCLE_ARROW_IN[0] = new Polygon(xPoints, yPoints, xPoints.length);
        CIRCLE_ARROW_IN[1] = new Polygon(xPoints2b, yPoints2b, xPoints2b.length);

        //#points=48
        //#points=3
        //#poly=2
        UNDO_ARROW = new Polygon[2];

        //	arrowed circle
        nCircle = 2 * 24;
        xPoints = new int[nCircle];
        yPoints = new int[nCircle];
        // Starts at 1.5π, the bottom in y-up coordinates: i = 0 gives x = 500 + (int) (near-zero
        // cosine term) = 500 and y = 500 - 450 = 50. The outer radius 450 and inner radius 220
        // make a thicker band than the circle arrows.
        angle = (1.5 * Math.PI);
        angleIncrement = Math.PI / 16.;
        for (int i = 0; i < nCircle / 2; i++) {
            xPoints[i] = 500 + (int) (450 * Math.cos(angle));
            yPoints[i] = 500 + (int) (450 * Math.sin(angle));
            angle += angleIncrement;
        }
        for (int i = nCircle / 2; i < nCircle; i++) {
            xPoints[i] = 500 + (int) (220 * Math.cos(angle));
            yPoints[i] = 500 + (int) (220 * Math.sin(angle));
            angle -= angleIncrement;
        }
        // Triangle filling the left half of the upper half, with corners at (0, 500), (0, 1000)
        // and (500, 500), drawn as the arrowhead.
        int[] xPoints2c = {0, 0, 500};
        int[] yPoints2c = {500, 1000, 500};

        UNDO_ARROW[0] = new Polygon(xPoints, yPoints, xPoints.length);
        UNDO_ARROW[1] = new Polygon(xPoints2c, yPoints2c, xPoints2c.length);

    }

    // colors for drawing polygon
    protected Color polygonFillColor = Color.black;
    /**
     * Both start black, but the constructor replaces them with getForeground(); a null color makes
     * setPolygonImage skip that fill or outline pass.
     */
    protected Color polygonLineColor = polygonFillColor;
    /**
     * Holds the array exactly as passed, so a button built from a static shape shares its Polygon
     * objects with every other button using it.
     */
    protected Polygon[] polygon = null;

    /**
     * Construct a JPolygonButton class.
     * Display a custom polygon icon.
     *
     * @param p               polygons to draw, with points computed for 1000x1000 area
     * @param label           Text label to display in the button.
     * @param actionListener  ActionListener to provide button control.
     * @param keyListener     KeyListener to provide button control.
     * @param enableButtonNow boolean true = button enabled initially. See AJLJButton.
     */
    public JPolygonButton(Polygon[] p, String label, ActionListener actionListener,
            KeyListener keyListener, boolean enableButtonNow) {
        super(actionListener, keyListener, label, enableButtonNow);
        // Read after the superclass constructor so the drawing takes the foreground color in
        // effect once AJLJButton is set up.
        polygonFillColor = getForeground();
        polygonLineColor = getForeground();
        // p must be non-null, since setPolygonImage loops over polygon.length.
        setPolygon(p);
        setOpaque(true);
        setBorder(new EmptyBorder(0, 0, 0, 0));

    }

    /**
     * Construct a JPolygonButton class.
     * Display a custom polygon icon.
     *
     * @param p               polygons to draw, with points computed for 1000x1000 area
     * @param actionListener  ActionListener to provide button control.
     * @param keyListener     KeyListener to provide button control.
     * @param enableButtonNow boolean true = button enabled initially. See AJLJButton.
     */
    public JPolygonButton(Polygon[] p, ActionListener actionListener,
            KeyListener keyListener, boolean enableButtonNow) {
        // Same as the labeled constructor with an empty label.
        this(p, "", actionListener, keyListener, enableButtonNow);
    }

    /**
     * set polygon line and fill colors
     */
    public void setPolygonColors(Color lineColor, Color fillColor, Color backgroundColor) {
        polygonLineColor = lineColor;
        polygonFillColor = fillColor;
        setBackground(backgroundColor);
        // The background is set first because setPolygonImage paints it into the image; re-running
        // setPolygon with the current array redraws the icon with all three colors.
        setPolygon(polygon);
        return;
    }

    /**
     * set polygon line color
     */
    public void setPolygonLineColor(Color lineColor) {
        polygonLineColor = lineColor;
        // Redraws the current shape so the new line color shows.
        setPolygon(polygon);
        return;
    }

    /**
     * set polygon fill color
     */
    public void setPolygonFillColor(Color fillColor) {
        polygonFillColor = fillColor;
        // Redraws the current shape so the new fill color shows.
        setPolygon(polygon);
        return;
    }

    /**
     * draw new polygon icon
     *
     * @param p polygons to draw, with points computed for 1000x1000 area
     */
    public void setPolygon(Polygon[] p) {
        polygon = p;

        // Must run before setPolygonImage, which sizes the image from getPreferredSize().
        setCustomPreferedSize();

        // A scale of 1 makes the image exactly the preferred size.
        setPolygonImage(1.);

        return;

    }

    /**
     * create polygon icon image
     *
     * @param scale Image size relative to preferred size
     */
    public void setPolygonImage(double scale) {
        // compute preferred size in pixels
        int w, h;
        // Both sizes are truncated to int; a zero or negative result makes the BufferedImage
        // constructor throw IllegalArgumentException.
        w = (int) (scale * getPreferredSize().width);
        h = (int) (scale * getPreferredSize().height);

        Graphics g = null;
        // TYPE_INT_RGB has no alpha channel, so every pixel not covered by a polygon keeps the
        // background fill.
        Image image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        g = image.getGraphics();

        // draw background
        g.setColor(getBackground());
        g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));

        // draw polygons
        try {
            ((Graphics2D) g).setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        } catch (Exception e) {

        }
        Polygon p;
        int xPoints[], yPoints[];
        for (int iPoly = 0; iPoly < polygon.length; iPoly++) {
            xPoints = new int[polygon[iPoly].npoints];
            yPoints = new int[polygon[iPoly].npoints];
            for (int iPoint = 0; iPoint < polygon[iPoly].npoints; iPoint++) {
                // Multiplying before dividing keeps integer precision: with w = 24, x = 500 maps
                // to 500 * 24 / 1000 = 12, the middle column.
                xPoints[iPoint] = polygon[iPoly].xpoints[iPoint] * (w - 0) / 1000;
                // y axis points up in polygon coordinates
                yPoints[iPoint] = (1000 - polygon[iPoly].ypoints[iPoint]) * (h - 0) / 1000;
            }
            // A new Polygon per pass leaves the shared source points untouched.
            p = new Polygon(xPoints, yPoints, xPoints.length);

            // Fill comes before the outline, so the line color is drawn on top of the fill.
            if (polygonFillColor != null) {
                g.setColor(polygonFillColor);
                g.fillPolygon(p);
            }
            if (polygonLineColor != null) {
                g.setColor(polygonLineColor);
                g.drawPolygon(p);
            }
        }

        // The graphics context is released only after every polygon is drawn; each call installs a
        // fresh ImageIcon, replacing the previous icon.
        g.dispose();
        setIcon(new ImageIcon(image));

        return;
    }

}
