package net.galdaza.carte;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Vector;

import net.galdaza.geog.Position;
import net.galdaza.geog.SphericalTrig;

/**
 * The map: the map image drawn at its own size at the upper left corner, with the polylines,
 * symbol lists and text items on it, a scale bar and the drawings of the map modes.
 *
 * <P>
 * Projection: the image corners have given (lat, lon) co-ordinates; inside the image lat and lon
 * are interpolated bilinearly between the corners. A map convergence (the angle in degrees between
 * the meridians of the left and right image edges, positive for a cone with its apex to the
 * north) bends the parallels into circular arcs through the corners.
 */
public class CartePanel extends Panel {

    protected CarteApp carteApp;
    /** map image, null for none */
    protected Image image;
    /** (lat, lon) of the image corners: upper left, upper right, lower left, lower right */
    protected double[][] latLonVals;
    /** true if the corners are geographic co-ordinates */
    protected boolean validGeographicCoordinatePoints;
    /** image curvature (kept as given; 0 for the image forms read) */
    protected double curvature;
    protected double mapConvergence;
    protected Vector texteVector;
    protected Vector symbolListVector;
    protected Vector polylineListVector;
    protected boolean showScale;
    protected int imageWidth;
    protected int imageHeight;
    protected boolean printVersion = false;

    /** corner latitudes and longitudes, the longitudes unwrapped about the upper left one */
    protected double[] cornerLat = new double[4];
    protected double[] cornerLon = new double[4];

    /**
     * @param latLonVals (lat, lon) of the image corners: upper left, upper right, lower left, lower
     * right.
     * @param width, height size of the map area when there is no image.
     */
    public CartePanel(CarteApp carteApp, Image image, double[][] latLonVals,
                      boolean validGeographicCoordinatePoints, double curvature, double mapConvergence,
                      Vector texteVector, Vector symbolListVector, Vector polylineListVector,
                      boolean showScale, int width, int height) {

        this.carteApp = carteApp;
        this.image = image;
        this.latLonVals = latLonVals;
        this.validGeographicCoordinatePoints = validGeographicCoordinatePoints;
        this.curvature = curvature;
        this.mapConvergence = mapConvergence;
        this.texteVector = texteVector;
        this.symbolListVector = symbolListVector;
        this.polylineListVector = polylineListVector;
        this.showScale = showScale;

        // The size is fixed here. An image whose size is not yet known (getWidth returns -1) gets
        // the given width and height instead.
        imageWidth = image != null && image.getWidth(null) > 0 ? image.getWidth(null) : width;
        imageHeight = image != null && image.getHeight(null) > 0 ? image.getHeight(null) : height;

        // latLonVals needs at least four rows of (lat, lon).
        for (int i = 0; i < 4; i++) {
            cornerLat[i] = latLonVals[i][0];
            cornerLon[i] = latLonVals[i][1];
            // Whether longitudes are unwrapped is decided once, from the coordinate mode in effect
            // at construction.
            if (isGeographic()) {
                // This removes the jump at the date line. With an upper left corner at 170 and an
                // upper right one at -170, the latter becomes 170 + wrap(-340) = 190, so
                // interpolation runs through 180.
                cornerLon[i] = cornerLon[0] + wrap(cornerLon[i] - cornerLon[0]);
            }
        }

        // Text locations depend on the corners and the image size, so they are placed only after
        // both are set.
        for (int i = 0; i < texteVector.size(); i++) {
            CarteTexte ct = (CarteTexte) texteVector.elementAt(i);
            ct.setLocation(latLonToComponentCoords(new GeogPoint(ct.symbol.latitude, ct.symbol.longitude)));
        }

        setBackground(carteApp.getBackground());

        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                GeogPoint p = componentCoordsToLatLon(e.getX(), e.getY(), true);
                if (p == null) {
                    // Outside the image, the same -999 pair is sent as when the mouse leaves the
                    // panel.
                    CartePanel.this.carteApp.setLatLonText(-999., -999.);
                } else {
                    CartePanel.this.carteApp.setLatLonText(p.lat, p.lon);
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                CartePanel.this.carteApp.setLatLonText(-999., -999.);
            }

            public void mouseClicked(MouseEvent e) {
                showLink(e.getX(), e.getY());
            }
        });
    }

    /** True if the corners are latitudes and longitudes. */
    protected boolean isGeographic() {
        return (validGeographicCoordinatePoints && carteApp.coordinateMode == CarteApp.LAT_LON_MODE);
    }

    /** Returns an angle in degrees brought to -180 (included) to 180. */
    protected static double wrap(double degrees) {
        // For example, 190 gives -170, 180 gives -180, and -180 stays -180.
        return (degrees - 360. * Math.floor((degrees + 180.) / 360.));
    }

    /**
     * Returns the longitude brought to within 180 degrees of the longitude of the image centre.
     */
    public double unwrapLongitude(double lon) {
        if (!isGeographic()) return (lon);
        // At (0.5, 0.5) this is the mean of the four corner longitudes.
        double center = bilinear(cornerLon, 0.5, 0.5);
        return (center + wrap(lon - center));
    }

    protected static double bilinear(double[] c, double u, double v) {
        // Corner order: upper left, upper right, lower left, lower right. u runs from 0 at the
        // left edge to 1 at the right edge, and v from 0 at the top to 1 at the bottom.
        return ((1. - u) * (1. - v) * c[0] + u * (1. - v) * c[1] + (1. - u) * v * c[2] + u * v * c[3]);
    }

    /**
     * Returns the downward shift in pixels of a parallel at image x, relative to the straight
     * line between its ends at the image edges.
     */
    protected double parallelSag(double x) {
        double gamma = Math.toRadians(Math.abs(mapConvergence));
        // A near-zero convergence gives straight parallels and avoids dividing by sin(0).
        if (gamma < 1.e-9) return (0.);
        double halfWidth = imageWidth / 2.;
        // This is the radius of an arc that meets both image edges and turns through the
        // convergence angle. Width 200 and convergence 60 give radius 200 and a centre sag of 200
        // - 200*cos(30°), about 26.8 px, with 0 at the edges.
        double radius = halfWidth / Math.sin(gamma / 2.);
        // Capping dx at the radius keeps the square root real for x far outside the image.
        double dx = Math.min(Math.abs(x - halfWidth), radius);
        double sag = Math.sqrt(radius * radius - dx * dx) - radius * Math.cos(gamma / 2.);
        return (mapConvergence > 0. ? sag : -sag);
    }

    /**
     * Returns the geographic point at a component point.
     *
     * @param insideImageOnly if true, null is returned for a point outside the image.
     */
    public GeogPoint componentCoordsToLatLon(double x, double y, boolean insideImageOnly) {
        // The image edges count as inside, so x == imageWidth is accepted.
        if (insideImageOnly && (x < 0 || y < 0 || x > imageWidth || y > imageHeight)) return (null);
        double u = x / imageWidth;
        // The sag is taken off before scaling, so v is 0 all along the curved top parallel.
        double v = (y - parallelSag(x)) / imageHeight;
        double lon = bilinear(cornerLon, u, v);
        // The corner longitudes may be unwrapped past 180, so the result is wrapped back into -180
        // to 180.
        return (new GeogPoint(bilinear(cornerLat, u, v), isGeographic() ? wrap(lon) : lon));
    }

    public GeogPoint componentCoordsToLatLon(Point point, boolean insideImageOnly) {
        return (componentCoordsToLatLon(point.x, point.y, insideImageOnly));
    }

    /**
     * Returns the component point of a geographic point (inverse of the bilinear interpolation
     * by Newton iteration).
     */
    public Point latLonToComponentCoords(GeogPoint point) {
        double lon = unwrapLongitude(point.lon);
        double u = 0.5;
        double v = 0.5;
        // Newton's method on the two bilinear equations, with at most 20 steps. Corners that form
        // a parallelogram make the map linear, so one step solves it. A zero determinant, for
        // example with all corners equal, stops the search at the current u and v.
        for (int iter = 0; iter < 20; iter++) {
            double fLat = bilinear(cornerLat, u, v) - point.lat;
            double fLon = bilinear(cornerLon, u, v) - lon;
            // These are the partial derivatives of bilinear() with respect to u and v.
            double latU = (1. - v) * (cornerLat[1] - cornerLat[0]) + v * (cornerLat[3] - cornerLat[2]);
            double latV = (1. - u) * (cornerLat[2] - cornerLat[0]) + u * (cornerLat[3] - cornerLat[1]);
            double lonU = (1. - v) * (cornerLon[1] - cornerLon[0]) + v * (cornerLon[3] - cornerLon[2]);
            double lonV = (1. - u) * (cornerLon[2] - cornerLon[0]) + u * (cornerLon[3] - cornerLon[1]);
            double det = latU * lonV - latV * lonU;
            if (det == 0.) break;
            // This solves the 2x2 linear system by Cramer's rule.
            double du = (fLat * lonV - fLon * latV) / det;
            double dv = (fLon * latU - fLat * lonU) / det;
            u -= du;
            v -= dv;
            if (Math.abs(du) + Math.abs(dv) < 1.e-9) break;
        }
        double x = u * imageWidth;
        // The sag is added back at the solved x, which reverses the step in
        // componentCoordsToLatLon. Points off the image give co-ordinates outside it and are not
        // clamped. Rounding to pixels makes a round trip accurate to half a pixel.
        return (new Point((int) Math.round(x), (int) Math.round(v * imageHeight + parallelSag(x))));
    }

    /**
     * Returns the map scale: distance units (km, or m for alpha-numeric co-ordinates) per image
     * pixel, measured along the vertical through the image centre.
     */
    public double getScale() {
        // Both points lie on the centre vertical, where the sag is largest.
        // componentCoordsToLatLon takes the sag off, so the measure runs from the top parallel to
        // the bottom one.
        GeogPoint top = componentCoordsToLatLon(imageWidth / 2., 0., false);
        GeogPoint bottom = componentCoordsToLatLon(imageWidth / 2., imageHeight, false);
        double distance;
        if (isGeographic()) {
            distance = SphericalTrig.distAz(new Position(top.lat, top.lon),
                    new Position(bottom.lat, bottom.lon)).distance;
        } else {
            distance = Math.hypot(bottom.lat - top.lat, bottom.lon - top.lon);
        }
        // For example, 100 km over a 500 px image with a multiplier of 1 gives 0.2 km per pixel.
        return (distance * carteApp.getScaleMultplier() / imageHeight);
    }

    public Image getImage() {
        return (image);
    }

    public int getImageWidth() {
        return (imageWidth);
    }

    public Vector getTexteVector() {
        return (texteVector);
    }

    public Vector getSymbolListVector() {
        return (symbolListVector);
    }

    public Vector getPolylineListVector() {
        return (polylineListVector);
    }

    /**
     * Adds a text item at its location.
     *
     * @return its index in the text vector, or -1 if it lies outside the image (not added).
     */
    public int addTexteVectorElement(CarteTexte carteTexte) {
        Point p = latLonToComponentCoords(new GeogPoint(carteTexte.symbol.latitude, carteTexte.symbol.longitude));
        // The bounds test matches componentCoordsToLatLon: the image edges count as inside.
        if (p.x < 0 || p.y < 0 || p.x > imageWidth || p.y > imageHeight) return (-1);
        carteTexte.setLocation(p);
        texteVector.addElement(carteTexte);
        return (texteVector.size() - 1);
    }

    /** Sets the printable (hardcopy) layout: a white margin around the image. */
    public void preparePrintVersion(boolean printVersion) {
        this.printVersion = printVersion;
        repaint();
    }

    /** Returns a graphics context for drawing on the screen, clipped to the image. */
    public Graphics getImageClipGraphics() {
        // getGraphics returns null until the panel is displayable. The caller owns the returned
        // context and disposes it.
        Graphics g = getGraphics();
        g.clipRect(0, 0, imageWidth, imageHeight);
        return (g);
    }

    public Dimension getPreferredSize() {
        return (new Dimension(imageWidth, imageHeight));
    }

    /** Shows the document linked to a displayed text item at a clicked point. */
    protected void showLink(int x, int y) {
        if (!carteApp.allowActiveLinks()) return;
        // The search runs from last to first, so the item painted on top wins. Only the first hit
        // within referenceSize in both x and y is followed.
        for (int i = texteVector.size() - 1; i >= 0; i--) {
            CarteTexte ct = (CarteTexte) texteVector.elementAt(i);
            Point p = ct.getLocation();
            if (ct.displayed && ct.link != null && p != null
                    && Math.abs(p.x - x) <= ct.referenceSize && Math.abs(p.y - y) <= ct.referenceSize) {
                try {
                    // a relative link stays relative in a file URL: showDocument resolves it
                    // against the code base
                    carteApp.showDocument(new URL(new URL("file:"), ct.link));
                } catch (Exception e) {
                    System.out.println("ERROR: link: " + ct.link + ": " + e);
                }
                return;
            }
        }
    }

    /**
     * paint fills the whole panel itself, so the default background clear done by update is
     * skipped.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void print(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension size = getSize();
        // In the print version, the area outside the image is white rather than the panel
        // background.
        g.setColor(printVersion ? Color.white : getBackground());
        g.fillRect(0, 0, size.width, size.height);
        // A clipped copy keeps map items from drawing into the margin, and leaves g unchanged for
        // the caller.
        Graphics clipG = g.create();
        clipG.clipRect(0, 0, imageWidth, imageHeight);
        if (image != null) {
            clipG.drawImage(image, 0, 0, this);
        } else {
            clipG.setColor(Color.white);
            clipG.fillRect(0, 0, imageWidth, imageHeight);
        }
        // Paint order sets what is on top: polylines, then symbols, then texts, then the scale,
        // then the mode drawings.
        for (int i = 0; i < polylineListVector.size(); i++) {
            ((CartePolyline) polylineListVector.elementAt(i)).paint(clipG);
        }
        for (int i = 0; i < symbolListVector.size(); i++) {
            ((SymbolList) symbolListVector.elementAt(i)).paint(clipG);
        }
        for (int i = 0; i < texteVector.size(); i++) {
            ((CarteTexte) texteVector.elementAt(i)).paint(clipG);
        }
        if (showScale) paintScale(clipG);
        carteApp.updateModeDisplay(clipG);
        clipG.dispose();
    }

    /**
     * Paints a scale bar of a round length (1, 2 or 5 times a power of 10) near a fifth of the
     * image width, at the lower left of the image.
     */
    protected void paintScale(Graphics g) {
        double scale = getScale();
        // The negated test also rejects NaN, for example from a zero image height, as well as a
        // zero scale.
        if (!(scale > 0.) || Double.isInfinite(scale)) return;
        double target = imageWidth / 5. * scale;
        double length = Math.pow(10., Math.floor(Math.log10(target)));
        // Image width 500 at 0.2 km/px gives a target of 100 km and a power of 100. 5*100 and
        // 2*100 exceed the target, so the bar is 100 km over 500 px. With a target of 20 km, the
        // bar becomes 20 km over 100 px.
        if (5. * length <= target) length *= 5.;
        else if (2. * length <= target) length *= 2.;
        int pixels = (int) Math.round(length / scale);
        String text = new DecimalFormat("0.###").format(length) + " " + carteApp.getDistanceUnit();
        int x = 10;
        int y = imageHeight - 12;
        g.setColor(Color.white);
        // The white box spans 16 px above the bar down to 4 px below it, behind both the label and
        // the bar.
        g.fillRect(x - 4, y - 16, pixels + 8, 24);
        g.setColor(Color.black);
        g.fillRect(x, y, pixels, 4);
        g.drawString(text, x, y - 3);
    }

}
