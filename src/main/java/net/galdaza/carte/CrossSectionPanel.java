/*
 * Lets the user drag out a rectangular cross-section band on the map and opens a 3D view of what
 * lies inside it. A mouse press starts a `Section` at the pixel pressed and each drag moves its
 * second endpoint. Each change erases the old outline by painting it again in XOR mode, then
 * paints the new one and updates the distance/azimuth label. The Show button builds a `GeogCoords`
 * centred on the band, then collects the displayed symbols inside the band's polygon, the band's
 * 3D outline and the map lines. It passes them to a reused `Animator3DFrame`. `section`,
 * `sectionWidth` and `geogCoords` are shared state, and `geogCoords` must be rebuilt before the 3D
 * helpers that project through it run.
 */
package net.galdaza.carte;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Vector;

import net.galdaza.geog.GeogCoords;
import net.galdaza.geog.MapLines;
import net.galdaza.geog.MapObjects;
import net.galdaza.graphics3d.Animator3DFrame;
import net.galdaza.graphics3d.Animator3DFrameParent;
import net.galdaza.graphics3d.DrawableSet3D;
import net.galdaza.graphics3d.Graphics3DText;
import net.galdaza.graphics3d.Image2D;
import net.galdaza.graphics3d.Line3D;
import net.galdaza.graphics3d.Range3D;
import net.galdaza.graphics3d.Symbol3D;
import net.galdaza.graphics3d.SymbolSet;
import net.galdaza.graphics3d.Vect3D;
import net.galdaza.math.RangeDouble;

public class CrossSectionPanel extends ModeComponent implements Animator3DFrameParent {

    // number of points in polygon between original poly verticies
    protected static final int SECTION_POLYGON_OVERSAMPLE = 25;

    // 3D cross section view
    protected Animator3DFrame animator3DFrame = null;

    /**
     * Rebuilt on every Show, centred on the section's lat/lon bounding box; getSectionLine3D and
     * convertToSymbolSet project through it, so they are only called after it is set.
     */
    protected GeogCoords geogCoords = null;

    /**
     * Upper-cased in the constructor; "GLOBAL", "SIMPLE" and "EQUIRECTANGULAR" each pick a
     * GeogCoords constructor, and any other value falls through to the WGS-84 form.
     */
    protected String projectionType = "LAMBERT";

    // profile image for cross section poject
    protected Image crossSectionImage = null;

    protected Label distanceLabel;

    protected TextField widthTextField;

    protected Section section = null;
    protected Color sectionColor = Color.red;
    protected Color sectionXORColor = Color.white;

    /**
     * Width in map distance units; a negative value means not yet set, and updateMessage then
     * fills a default. Dividing by getEchelle gives the pixel width stored in Section.
     */
    protected double sectionWidth = -1. ;
    /**
     * Empty defaults, kept when the constructor gets null, so MapLines.getMapLines always receives
     * arrays.
     */
    protected MapObjects[] mapLineSpecs = {};
    protected boolean[] mapLineShowInitially = {};

    /**
     * Cap on the initial half-height of the 3D z range; events deeper or higher than this can
     * still widen the range afterwards.
     */
    protected double sectionMaxDepth = 700.;

    /*
    *  Constructor
    */
    public CrossSectionPanel(
            CarteParent parentCarte,
            CartePanel parentCartePanel,
            Font font,
            Color backgroundColor,
            MapObjects[] mapLineSpecs,
            boolean mapLineShowInitially[],
            Image crossSectionImage,
            String projectionType) {

        super(parentCarte, parentCartePanel, font, CarteLocaleText.CROSS_SECTION, backgroundColor);

        if (mapLineSpecs != null) {

            this.mapLineSpecs = mapLineSpecs;
        }

        if (mapLineShowInitially != null) {

            this.mapLineShowInitially = mapLineShowInitially;
        }

        this.crossSectionImage = crossSectionImage;

        if (projectionType != null) {

            // Upper-casing lets the compareTo tests in createCrossSectionView match whatever case
            // was passed.
            this.projectionType = projectionType.toUpperCase();
        }

        // information button
        addInformationButton(parentCarte.getDocumentBase(), "CROSS_SECTION");

        // add components
        Label label;

        //*****************
        add(new Label(" "));
        label = new Label(CarteLocaleText.CROSS_SECTION + ":");
        label.setFont(font);
        add(label);
        add(new Label(" "));
        distanceLabel = new Label(CROSS_SECTION_BLANK);
        distanceLabel.setFont(font);
        add(distanceLabel);

        add(new Label(" "));
        add(new Label(CarteLocaleText.CROSS_SECTION_WIDTH + " (" + parentCarte.getDistanceUnit() + ") :"));
        widthTextField = new TextField(6);
        add(widthTextField);
        widthTextField.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent event) {

                        try {

                            // If parsing throws, sectionWidth keeps its previous value and an
                            // error message is written; coordinates (-1, -1) tell
                            // redrawCurrentSection to keep the endpoint and only apply the new
                            // width.
                            sectionWidth = Double.valueOf(widthTextField.getText()).doubleValue();

                            redrawCurrentSection(-1, -1);

                        } catch (Exception e) {

                            CrossSectionPanel.this.parentCarte.writeMessage(CarteLocaleText.CROSS_SECTION_ERROR);
                            return;
                        }
                    }
                });

        // add show button
        add(new Label(" "));
        Button showPointButton = new Button(CarteLocaleText.SHOW_POINT);

        showPointButton.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent event) {

                        try {

                            // Show re-reads the width, redraws the band at that width, then builds
                            // the 3D view; with no section the redraw writes the empty-section
                            // message and createCrossSectionView returns at once.
                            sectionWidth = Double.valueOf(widthTextField.getText()).doubleValue();

                        } catch (NumberFormatException e) {

                            CrossSectionPanel.this.parentCarte.writeMessage(CarteLocaleText.CROSS_SECTION_ERROR);
                            return;
                        }
                        redrawCurrentSection(-1, -1);
                        createCrossSectionView();
                    }
                });

        add(showPointButton);

        // add clear button
        add(new Label(" "));
        Button clearButton = new Button(CarteLocaleText.CLEAR);

        clearButton.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent event) {

                        // Clear erases the XOR outline, blanks the label and drops the 3D frame,
                        // so the next Show creates a fresh frame.
                        removeLastSection();

                        distanceLabel.setText(CROSS_SECTION_BLANK);

                        if (animator3DFrame != null) {
                            animator3DFrame.setVisible(false);
                            animator3DFrame = null;
                        }

                        CrossSectionPanel.this.parentCarte.repaint();
                    }
                });

        add(clearButton);
    }

    /*
     *  createCrossSectionView
     */
    protected void createCrossSectionView() {

        // A zero-length or zero-pixel-wide band yields no view, so nothing is built.
        if (section == null || section.isDegenerate()) {

            return;
        }

        String profileText = CarteLocaleText.CROSS_SECTION;
        Image profileImage = null;

        // The frame is created once and reused; each Show replaces its contents through init.
        if (animator3DFrame == null) {

            animator3DFrame = new Animator3DFrame(this, profileText, profileImage);
            Graphics3DText.setLocale("fr_FR");
        }

        // create new local geographic coordinates for current point
        GeogPoint[] latLonPts = section.getLatLonLimits();
        // The centre is the midpoint of the two corners from getLatLonLimits, which come from the
        // bottom-left and top-right pixel corners of the polygon's bounds.
        double currentLatitude = (latLonPts[1].lat + latLonPts[0].lat) / 2.;
        double currentLongitude = (latLonPts[1].lon + latLonPts[0].lon) / 2.;

        if (projectionType.compareTo("GLOBAL") == 0) {

            geogCoords = new GeogCoords();

        } else if (projectionType.compareTo("SIMPLE") == 0) {

            geogCoords = new GeogCoords(currentLatitude, currentLongitude,
                    -parentCarte.getAzimuthCorrection(), true);

        } else if (projectionType.compareTo("EQUIRECTANGULAR") == 0) {

            geogCoords = new GeogCoords(currentLatitude, currentLongitude,
                    -parentCarte.getAzimuthCorrection(), false);

        } else {

            // latMin = latLonPts[0].lat, latMax = latLonPts[1].lat
            geogCoords = new GeogCoords("WGS-84",
                    currentLatitude, currentLongitude,
                    latLonPts[0].lat, latLonPts[1].lat,
                    -parentCarte.getAzimuthCorrection());
        }

        RangeDouble zRange;
        // cross section width reduced if wider than good depth or distance range for z axis
        double zWidth = sectionWidth;

        // The z half-range is the smaller of sectionWidth and sectionMaxDepth: a width of 100
        // gives [-100, 100], and a width of 1000 gives [-700, 700].
        if (zWidth > sectionMaxDepth) {

            zRange = new RangeDouble(-sectionMaxDepth, sectionMaxDepth);

        } else {

            zRange = new RangeDouble(-zWidth, zWidth);
        }

        // get events in cross section
        SymbolSet symbolSet = getEvents((zRange.max - zRange.min) / 500.);
        if (symbolSet == null) {

            parentCarte.writeMessage(CarteLocaleText.CROSS_SECTION_EMPTY);
            return;
        }

        // enlarge z range to include depth (or distance) of events
        double zMax = Math.max(0., symbolSet.maxZ);
        // Takes the larger of the deepest negative z and the highest positive z; with range [-100,
        // 100], minZ -20 and maxZ 350 give 350, which exceeds 100, so the range becomes [-350,
        // 350].
        double zWidthPrime = Math.max(Math.abs(Math.min(0., symbolSet.minZ)), Math.abs(zMax));
        if (zWidthPrime > (zRange.max - zRange.min) / 2.) {

            zRange = new RangeDouble(-zWidthPrime, zWidthPrime);
        }

        // get section line
        DrawableSet3D[] sectionLines3D = getSectionLine3D((zRange.max - zRange.min) / 2.);

        // get range
        Range3D range3D = sectionLines3D[0].bounds();
        // The union of the outline bounds is what MapLines receives as the region to fetch lines
        // for.
        for (int i = 1; i < sectionLines3D.length; i++) {

            range3D = range3D.union(sectionLines3D[i].bounds());
        }

        // get map lines
        DrawableSet3D[][] mapLines3D = MapLines.getMapLines(parentCarte.getDocumentBase(),
                mapLineSpecs, mapLineShowInitially, geogCoords, range3D);

        // create array of all line sets for map
        DrawableSet3D[][] drawableSets = new DrawableSet3D[1 + mapLines3D.length][];
        drawableSets[0] = sectionLines3D;
        System.arraycopy(mapLines3D, 0, drawableSets, 1, mapLines3D.length);

        // create Image2D
        Image2D image2D = null;
        if (crossSectionImage != null) {

            // Each row copies only the first two values of latLonVals; the second is shifted by
            // -360 whenever the section centre longitude is positive.
            double[][] zone2 = new double [parentCartePanel.latLonVals.length][];

            for (int i = 0; i < zone2.length; i++) {

                zone2 [i] = new double [parentCartePanel.latLonVals[i].length];
                zone2 [i][0] = parentCartePanel.latLonVals[i][0];
                zone2 [i][1] = parentCartePanel.latLonVals[i][1];
                // shift longitude by -360 when section center is east of 0
                if (currentLongitude > 0.) {

                        zone2 [i][1] -= 360.;
                }
            }

            try {
                image2D = new Image2D(crossSectionImage, zone2, geogCoords);
                // If Image2D construction throws, image2D stays null and the view is built without
                // the image.
                image2D.setScaleByHeightOnly(true);

            } catch (Exception e) {

                System.out.println("ERROR: initializing Image2D in cross section.");
                e.printStackTrace();
            }
        }

        String fileName = "";
        int[] cubeFlags = {1};

        animator3DFrame.init(image2D, drawableSets, symbolSet, zRange,
                fileName, true, 0., -parentCarte.getAzimuthCorrection(),
                Color.orange, cubeFlags, parentCarte.getDistanceUnit(), false, false);
    }

    /**
     * Starts a new band at the press point with both endpoints equal; Section.paint draws nothing
     * for zero length, so only the erase of the previous band shows until the first drag. A width
     * of 50 with echelle 0.5 becomes 100 pixels.
     */
    protected void addNewSection(int x, int y) {

        removeLastSection();

        Graphics graphics = parentCartePanel.getImageClipGraphics();

        graphics.setColor(sectionColor);

        if (!parentCarte.isHardcopy()) {

            graphics.setXORMode(sectionXORColor);
        }

        int width = (int) (sectionWidth / parentCarte.getEchelle());
        section = new Section(x, y, x, y, width);

        section.paint(graphics);

        graphics.dispose();

        setDistanceLabelText(0., 0.);
    }

    /**
     * Paints the current outline once in XOR to erase it, applies the new endpoint (kept when x or
     * y is negative) and pixel width, then paints again. The label shows the pixel distance
     * between the endpoints and the corrected azimuth from the first point to the second.
     */
    protected void redrawCurrentSection(int x, int y) {

        if (section == null) {

            parentCarte.writeMessage(CarteLocaleText.CROSS_SECTION_EMPTY);
            return;
        }

        Graphics graphics = parentCartePanel.getImageClipGraphics();

        graphics.setColor(sectionColor);

        if (!parentCarte.isHardcopy()) {

            graphics.setXORMode(sectionXORColor);
        }

        section.paint(graphics);

        if (x >= 0 && y >= 0) {

            section.setEndpoint(x, y);
        }
        section.setWidth((int) (sectionWidth / parentCarte.getEchelle()));

        section.paint(graphics);

        graphics.dispose();

        setDistanceLabelText(CarteUtil.calcDistance(section.ix2, section.iy2, section.ix1, section.iy1),
                CarteUtil.calcAzimuthCorrected(section.ix1, section.iy1, section.ix2, section.iy2));
    }

    /**
     * Painting the same outline again in XOR removes it; passing -1 as the distance blanks the
     * label.
     */
    protected void removeLastSection() {

        if (section == null) {

            return;
        }

        Graphics graphics = parentCartePanel.getImageClipGraphics();

        graphics.setColor(sectionColor);

        if (!parentCarte.isHardcopy()) {

            graphics.setXORMode(sectionXORColor);
        }

        section.paint(graphics);

        graphics.dispose();

        section = null;

        setDistanceLabelText(-1., 0.);
    }

    public void clearDisplay() {

        removeLastSection();
    }

    /**
     * Draws on the caller's Graphics, so it restores paint mode instead of disposing it.
     */
    public void updateDisplay(Graphics g) {

        if (section == null) {

            return;
        }

        Graphics graphics = g;

        graphics.setColor(sectionColor);

        if (!parentCarte.isHardcopy()) {

            graphics.setXORMode(sectionXORColor);
        }

        section.paint(graphics);

        graphics.setPaintMode();
    }

    /**
     * The default width is set only once: 10% of the image width converted to map units, e.g. 800
     * pixels × 0.5 = 40. The field shows the width truncated to an integer.
     */
    public void updateMessage() {

        parentCarte.writeMessage(CarteLocaleText.CROSS_SECTION_INST_1);

        if (sectionWidth < 0.) {

            sectionWidth = Math.round(0.1 * parentCartePanel.getImageWidth() * parentCarte.getEchelle());
        }

        widthTextField.setText("" + (int) sectionWidth);
    }

    /**
     * Drags while hidden or in hardcopy mode are ignored.
     */
    public void mouseDragged(MouseEvent event) {

        if (!isVisible()) {

            return;
        }

        if (!parentCarte.isHardcopy()) {

            redrawCurrentSection(event.getX(), event.getY());
        }
    }

    /**
     * Presses while hidden or in hardcopy mode start no section.
     */
    public void mousePressed(MouseEvent event) {

        if (!isVisible()) {

            return;
        }

        if (!parentCarte.isHardcopy()) {

            addNewSection(event.getX(), event.getY());
        }
    }

    public void mouseReleased(MouseEvent event) {
    }
    protected static final String CROSS_SECTION_BLANK = CarteLocaleText.DISTANCE + "=           "
            + CarteLocaleText.AZIMUTH + "=        ";

    /**
     * Converts a pixel distance to map units through echelle and picks decimals by size: 150.3
     * shows "150", 12.34 shows "12.3", 3.456 shows "3.46" and 0.5 shows "0.500". The azimuth is
     * rounded by adding 0.5 and truncating, so 44.6 shows 45.
     */
    public void setDistanceLabelText(double distance, double azimuth) {

        if (distance < 0.) {
            distanceLabel.setText(CROSS_SECTION_BLANK);
            return;
        }

        distance *= parentCarte.getEchelle();

        // display distance
        DecimalFormat distanceFormat;

        if (distance > 99.9) {

            distanceFormat = new DecimalFormat("0");

        } else if (distance > 9.9) {

            distanceFormat = new DecimalFormat("0.0");

        } else if (distance > 0.9) {

            distanceFormat = new DecimalFormat("0.00");

        } else {

            distanceFormat = new DecimalFormat("0.000");
        }

        distanceLabel.setText(CarteLocaleText.DISTANCE + "=" + distanceFormat.format(distance)
                + parentCarte.getDistanceUnit() + "  "
                + CarteLocaleText.AZIMUTH + "=" + (int) (azimuth + 0.5) + "\u00b0");
    }

    /**
     * Builds closed loops through the oversampled polygon at z = 0 and z = zHeight, plus one
     * vertical every SECTION_POLYGON_OVERSAMPLE points. With 100 points the array has 2 + 100 / 25
     * = 6 slots, filled by the two loops and four verticals.
     */
    protected DrawableSet3D[] getSectionLine3D(double zHeight) {

        GeogPoint[] polyPts = section.getLatLonPolygon();

        DrawableSet3D[] drawableSet3D = new DrawableSet3D[2 + polyPts.length / SECTION_POLYGON_OVERSAMPLE];
        int iDrawobjectCount = 0;

        Color color = Color.gray;

        Vect3D[] polygonVerts = new Vect3D[polyPts.length + 1];
        int iPoint;

        // bottom line
        for (int row = 0; row < polygonVerts.length; row++) {

            // The extra last row repeats point 0, which closes the loop.
            iPoint = row < polyPts.length ? row : 0;
            polygonVerts[row] = geogCoords.geog2xyz(polyPts[iPoint].lat, polyPts[iPoint].lon, (double) 0.);
        }
        drawableSet3D[iDrawobjectCount++] = new Line3D(polygonVerts, color);

        // top line
        for (int row = 0; row < polygonVerts.length; row++) {

            iPoint = row < polyPts.length ? row : 0;
            polygonVerts[row] = geogCoords.geog2xyz(polyPts[iPoint].lat, polyPts[iPoint].lon, zHeight);
        }
        drawableSet3D[iDrawobjectCount++] = new Line3D(polygonVerts, color);

        // verticals line
        int row;
        for (row = 0; row < polyPts.length; row += SECTION_POLYGON_OVERSAMPLE) {

            iPoint = row < polyPts.length ? row : 0;

            Vect3D[] verticalVerts = new Vect3D[2];
            verticalVerts[0] = geogCoords.geog2xyz(polyPts[iPoint].lat, polyPts[iPoint].lon, (double) 0.);
            verticalVerts[1] = geogCoords.geog2xyz(polyPts[iPoint].lat, polyPts[iPoint].lon, zHeight);

            drawableSet3D[iDrawobjectCount++] = new Line3D(verticalVerts, color);
        }

        return (drawableSet3D);
    }

    /*
     *  Displayed symbols inside the section as 3D symbols
     */
    protected SymbolSet getEvents(double symbolSizeFactor) {

        Vector symbolListList = parentCartePanel.getSymbolListVector();

        if (symbolListList == null || symbolListList.size() < 1) {

            return (null);
        }

        return (convertToSymbolSet(symbolListList, symbolSizeFactor));
    }

    protected SymbolSet convertToSymbolSet(Vector symbolListList, double symbolSizeFactor) {

        if (symbolListList == null) {
            return null;
        }

        // A first pass counts every displayed symbol as an upper bound for the array; the second
        // pass keeps only those whose screen location falls inside the section polygon, and the
        // result is trimmed to that count. This can be an empty set rather than null.
        int nPoints = 0;
        int nPointsConverted = 0;

        for (int i = 0; i < symbolListList.size(); i++) {

            SymbolList symbolList = (SymbolList) symbolListList.elementAt(i);
            if (symbolList.displayed) {
                nPoints += symbolList.symbols.length;
            }
        }

        if (nPoints < 1) {
            return null;
        }

        Symbol3D[] symbol3D = new Symbol3D[nPoints];

        String symbolType;
        Vect3D location;
        Color color;
        double size;

        Polygon polygonInternal = section.getPolygon();

        for (int i = 0; i < symbolListList.size(); i++) {

            SymbolList symbolList = (SymbolList) symbolListList.elementAt(i);

            if (!symbolList.displayed) {
                continue;
            }

            CarteSymbol[] carteSymbol = symbolList.symbols;

            if (carteSymbol == null || carteSymbol.length < 1) {
                continue;
            }

            // The 3D symbol type is taken from the first symbol of each list and applied to every
            // symbol in that list.
            symbolType = CarteSymbol.getSymbol3DTypeFor(carteSymbol[0].symbolType);

            for (int j = 0; j < carteSymbol.length; j++) {

                if (polygonInternal.contains(carteSymbol[j].location)) {

                    // z is depth minus elevation / 1000; for example, depth 10 and elevation 500
                    // give 9.5.
                    location = geogCoords.geog2xyz(carteSymbol[j].latitude, carteSymbol[j].longitude,
                            carteSymbol[j].depth - carteSymbol[j].elevation / 1000.);
                    color = carteSymbol[j].color;
                    size = symbolSizeFactor * carteSymbol[j].referenceSize;
                    symbol3D[nPointsConverted++] = Symbol3D.createSymbol(symbolType, location, size, color);
                }
            }
        }

        Symbol3D[] symbol3DTrimmed = new Symbol3D[nPointsConverted];
        System.arraycopy(symbol3D, 0, symbol3DTrimmed, 0, nPointsConverted);

        return (new SymbolSet(symbol3DTrimmed));
    }

    /**
     * Cross-section.
     */
class Section {

    int ix1, iy1, ix2, iy2, iwidth;
    Polygon polygon;

    /**
     * Creates a new section object with the specified endpoints and given width.
     * @param x1 x/easting coordinate of the first point of the cross section.
     * @param y1 y/northing coordinate of the first point of the cross section.
     * @param x2 x/easting coordinate of the second point of the cross section.
     * @param y2 y/northing coordinate of the second point of the cross section.
     * @param width the width of the cross section (in appropriate units).
     */
    public Section(int x1, int y1, int x2, int y2, int width) {

        ix1 = x1;
        iy1 = y1;
        ix2 = x2;
        iy2 = y2;
        iwidth = width;
        updatePolygon();
    }

    /**
     * Returns true if this section object is 'degenerate' or meaningless.
     * A 'degenerate' object has equal first and second points and/or zero width.
     */
    public boolean isDegenerate() {

        // Equal endpoints or a width under one pixel give an empty band.
        if (ix1 == ix2 && iy1 == iy2) { 
            
            return true; 
            
        }
        
        if (iwidth < 1) {
        
            return true;
        }
        
        return false;
    }

    public void setEndpoint(int x2, int y2) {

        ix2 = x2;
        iy2 = y2;
        updatePolygon();
    }

    public void setWidth(int width) {

        iwidth = width;
        updatePolygon();
    }

    public void print(Graphics graphics) {

        paint(graphics);
    }

    /**
     * Draws nothing when the endpoints coincide. Otherwise it draws the centre line plus two
     * copies shifted one pixel along y for mostly horizontal lines (or along x otherwise), giving
     * a three-pixel stroke, and then the polygon outline.
     */
    public void paint(Graphics graphics) {

        if (iy2 == iy1 && ix2 == ix1) {
            return;
        }

        int offset, offset2;
        if (Math.abs(ix2 - ix1) > Math.abs(iy2 - iy1)) {
            offset = 0;
            offset2 = 1;
        } else {
            offset = 1;
            offset2 = 0;
        }

        // draw line and polygon
        graphics.drawLine(ix1 + offset, iy1 + offset2, ix2 + offset, iy2 + offset2);
        graphics.drawLine(ix1 - offset, iy1 - offset2, ix2 - offset, iy2 - offset2);
        graphics.drawLine(ix1, iy1, ix2, iy2);
        graphics.drawPolygon(getPolygon());
    }

    /**
     * Each endpoint gets two corners shifted by ±(deltaX, deltaY), each half the width projected
     * through the azimuth's cosine and sine. For a width of 100 and an azimuth of 0 that is ±50 in
     * x and 0 in y. Corners 0 to 3 run around the line in order, so the polygon is a closed band.
     */
    protected void updatePolygon() {

        int[] xPoly = new int[4];
        int[] yPoly = new int[4];
        int nPolyPoints = 4;

        // calculate azimuth and distance for section line
        double distance = CarteUtil.calcDistance(ix1, iy1, ix2, iy2);
        double azimuth = CarteUtil.calcAzimuth(ix1, iy1, ix2, iy2);

        double azimuthRad = azimuth * Math.PI / 180.;

        int deltaX = (int) Math.round((double) iwidth / 2. * Math.cos(azimuthRad));
        int deltaY = (int) Math.round((double) iwidth / 2. * Math.sin(azimuthRad));

        xPoly[0] = ix1 - deltaX;
        yPoly[0] = iy1 - deltaY;
        xPoly[1] = ix1 + deltaX;
        yPoly[1] = iy1 + deltaY;
        xPoly[2] = ix2 + deltaX;
        yPoly[2] = iy2 + deltaY;
        xPoly[3] = ix2 - deltaX;
        yPoly[3] = iy2 - deltaY;

        polygon = new Polygon(xPoly, yPoly, nPolyPoints);
    }

    protected Polygon getPolygon() {

        return (polygon);
    }

    /**
     * Converts the bottom-left and top-right pixel corners of the polygon's bounding rectangle,
     * returned in that order.
     */
    protected GeogPoint[] getLatLonLimits() {

        GeogPoint[] latLon = new GeogPoint[2];

        Rectangle rectangle = polygon.getBounds();

        latLon[0] = parentCartePanel.componentCoordsToLatLon(new Point(rectangle.x, rectangle.y + rectangle.height), false);
        latLon[1] = parentCartePanel.componentCoordsToLatLon(new Point(rectangle.x + rectangle.width, rectangle.y), false);

        return (latLon);
    }

    /**
     * Samples each edge at j/25 of the way from corner i to the next, for j from 0 to 24. Each
     * corner is included once, and the edge from the last corner wraps to corner 0. An edge from x
     * = 0 to x = 50 yields x = 0, 2, 4, …, 48, and four edges give 100 points.
     */
    protected GeogPoint[] getLatLonPolygon() {

        GeogPoint[] returnLatLon = new GeogPoint[polygon.npoints * SECTION_POLYGON_OVERSAMPLE];
        int nLatLon = 0;

        int[] xPoly = polygon.xpoints;
        int[] yPoly = polygon.ypoints;

        for (int i = 0; i < xPoly.length; i++) {

            for (int j = 0; j < SECTION_POLYGON_OVERSAMPLE; j++) {

                int nextPoint = (i + 1) % xPoly.length;

                double xp = xPoly[i] + (double) (j * (xPoly[nextPoint] - xPoly[i])) / (double) SECTION_POLYGON_OVERSAMPLE;
                double yp = yPoly[i] + (double) (j * (yPoly[nextPoint] - yPoly[i])) / (double) SECTION_POLYGON_OVERSAMPLE;

                returnLatLon[nLatLon++] = parentCartePanel.componentCoordsToLatLon(xp, yp, false);
            }
        }

        return (returnLatLon);
    }
}

    /*
     * Returns a sample text item.
     */
    public String getSampleText(int item) {

        return "";
    }
}
