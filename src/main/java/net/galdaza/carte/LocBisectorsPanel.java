package net.galdaza.carte;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Location Bisectors Panel commponent for Carte.
 *
 * This class displays bisector lines between pairs of points selected on the map.
 *
 */
public class LocBisectorsPanel extends ModeComponent {

    /** Vector of bisector lines that are presently drawn on the screen(allows adding and deleting) */
    protected Vector bisectorVector = new Vector();

    // distance sub-components

    /** Label for the distance along the bisector broadcasted to user */
    protected Label distanceLabel;
    /** color of the bisector on the screen */
    protected Color bisectorColor = Color.blue;
    /** colorXOR of the bisector on the screen */
    protected Color bisectorXORColor = Color.white;
    /** position of the first point selected to define a bisector */
    protected Point firstPoint = null;
    /** position of the second point selected to define a bisector */
    protected Point secondPoint = null;


    /** Constructor for the LocBisectorsPanel Class. */
    public LocBisectorsPanel(CarteParent parentCarte, CartePanel parentCartePanel, Font font, Color backgroundColorMode) {

        // call super
        super(parentCarte, parentCartePanel, font, CarteLocaleText.LOC_BISECTORS, backgroundColorMode);

        // add Information button
        addInformationButton(parentCarte.getDocumentBase(), "LOC_BISECTORS");


        // TITLE
        add(new Label(" "));
        Label titleLabel = new Label(CarteLocaleText.LOC_BISECTORS + ":");
        titleLabel.setFont(font);
        add(titleLabel);
        add(new Label(" "));


        // RESET buttons for bisectors

        // "Erase All" button
        Button eraseAllButton = new Button(CarteLocaleText.ERASE_ALL);
        eraseAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeAllBisectors();
                parentCarte.repaint();
            }
        });
        add(eraseAllButton);
        add(new Label(" "));

        // "Erase Last" bisector button
        Button eraseLastButton = new Button(CarteLocaleText.ERASE_LAST);
        eraseLastButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeLastBisector();
            }
        });
        add(eraseLastButton);

    }


    /**
     * Called when a point is selected by a mouse click.
     *
     * @param xPix The x pixel coordinate of the selected point
     * @param yPix The y pixel coordinate of the selected point
     */
    protected void newPointSelected(int xPix, int yPix) {
        // Clicks alternate: the first sets the pending point, the second completes a bisector with
        // it.
        if (firstPoint == null) {
            firstPoint = new Point(xPix, yPix);
        }
        else {
            secondPoint = new Point(xPix, yPix);
            addNewBisector(firstPoint, secondPoint);
        }

        // write message
        updateMessage();

    }


    /** 
     *  Update the map Message depending on whether a first point is selected.
     */
    public void updateMessage() {
        if (firstPoint == null) {
            parentCarte.writeMessage(CarteLocaleText.LOC_BISECTORS_INST_1);
        }
        else {
            parentCarte.writeMessage(CarteLocaleText.LOC_BISECTORS_INST_2);
        }
    }


    /** 
     *  Draw a new bisector line between the two-selected points.
     */
    protected void addNewBisector(Point point1, Point point2) {
        // draw bisector on screen
        Graphics g = parentCartePanel.getImageClipGraphics();
        g.setColor(bisectorColor);
        if (!parentCarte.isHardcopy()) {
            g.setXORMode(bisectorXORColor);
        }
        // Drawn in XOR mode so removeLastBisector can erase it by painting it again.
        Bisector bisector = new Bisector(point1, point2);;
        bisectorVector.addElement(bisector);
        bisector.paint(g);
        g.dispose();
        // Clears the pending point so the next click starts a new pair.
        firstPoint = null;
    }


    /** 
     *  Draw the most recently added bisector line.
     */
    protected void drawCurrentBisector() {
        if (bisectorVector.size() < 1) {
            return;
        }
        Bisector bisector = (Bisector) bisectorVector.elementAt(bisectorVector.size() - 1);

        // draw bisector on screen
        Graphics g = parentCartePanel.getGraphics();
        g.setColor(bisectorColor);
        if (!parentCarte.isHardcopy()) {
            g.setXORMode(bisectorXORColor);
        }
        bisector.paint(g);
        g.dispose();

        // write message
        updateMessage();
    }


    /**
     * Remove the last bisector line previously drawn on the screen (eg in case of mistake).
     */
    protected void removeLastBisector() {
        if (bisectorVector.size() < 1) {
            return;
        }
        Bisector bisector = (Bisector) bisectorVector.elementAt(bisectorVector.size() - 1);

        // un-draw bisector
        Graphics g = parentCartePanel.getImageClipGraphics();
        // set color
        g.setColor(bisectorColor);
        if (!parentCarte.isHardcopy()) {
            g.setXORMode(bisectorXORColor);
        }
        // Repainting in XOR mode erases the line from the screen before it is dropped from the
        // list.
        bisector.paint(g);
        g.dispose();

        // remove from vector vector
        bisectorVector.removeElementAt(bisectorVector.size() - 1);
        // Also discards any half-selected pair.
        firstPoint = null;

        // write message
        updateMessage();
    }


    /**
     * Remove all the bisector lines previously drawn on the screen (eg in case of mistake).
     */
    protected void removeAllBisectors() {
        // Only the list is replaced; the Erase All handler repaints to clear the screen.
        bisectorVector = new Vector();
        firstPoint = null;

        // write message
        updateMessage();
    }


    /** 
     *  Clear the display and associated data.
     */
    public void clearDisplay() {
        removeAllBisectors();
    }



    /** 
     *  Update the display and associated data.
     * @param g The graphics context to update
     */
    public void updateDisplay(Graphics g) {
        paintAllBisectors(g);
    }


    /**
     * Paint ("redraw") all the bisector lines.
     */
    protected void paintAllBisectors(Graphics g) {
        if (bisectorVector.size() > 0) {
            g.setColor(bisectorColor);
            if (!parentCarte.isHardcopy()) {
                g.setXORMode(bisectorXORColor);
            }
            for (int i = 0; i < bisectorVector.size(); i++) {
                Bisector bisector = (Bisector) (bisectorVector.elementAt(i));
                bisector.paint(g);
            }
            // Leaves the context in normal paint mode for later drawing.
            g.setPaintMode();
        }
    }


    /**
     * Indicates whether or not active web links should be enable in this panel.
     *
     * @return    True if active links are to be used, otherwise false
     */
    public boolean allowActiveLinks() {
        return (false);
    }


    /**
     * Called when the mouse is clicked on the canvas. Overrides the ModeComponent method.
     *
     * @param e The MouseEvent responsible for triggering the method
     */
    public void mouseClicked(MouseEvent e) {

        /* do nothing if this mode component not visible */
        if (!isVisible()) {
            return;
        }

        /* do nothing if hardcopy */
        if (parentCarte.isHardcopy()) {
            return;
        }

        /* get mouse position within map */
        int x = e.getX();
        int y = e.getY();

        newPointSelected(x, y);
    }


    /**
     * A Class for storing and drawing a single location bisector.
     *
     */
    class Bisector {

        /** Starting point of the bisector segment */
        int ix1, iy1;
        /** End point of the bisector segment */
        int ix2, iy2;
        /** distance between points in pixels */
        double distance;
        int lineLength;


        /**
         * Constructor for the Bisector object.
         *
         * @param p1 The first selected point
         * @param p2 The second selected point
         */
        public Bisector(Point p1, Point p2) {
            // calc distance between points in pixels
            int dx = p1.x - p2.x;
            int dy = p1.y - p2.y;
            // Identical points give a distance of 0, making rd below infinite.
            double d = Math.pow(Math.pow((double) (dx), 2.0) + Math.pow((double) (dy), 2.0), 0.5);
            distance = d;
            // calc location of mid point of segment
            Point pMid = new Point((int) ((p1.x + p2.x)) / 2, (int) ((p1.y + p2.y)) / 2);
            // create point on either side of point at specified radius along line perpendicular to original segment
            lineLength = lineLength = parentCartePanel.image.getWidth(null) + parentCartePanel.image.getWidth(null);
            // Half the line extends lineLength along the perpendicular (dy, -dx) scaled to unit
            // length, e.g. width 400 gives 800 px each side of the midpoint, so the line crosses
            // the whole image.
            double rd = lineLength / d;
            ix1 = pMid.x + (int) (dy * rd);
            ix2 = pMid.x - (int) (dy * rd);
            iy1 = pMid.y - (int) (dx * rd);
            iy2 = pMid.y + (int) (dx * rd);
        }


        /**
         * Print the bisector line (not necessary in XOR mode).
         */
        public void print(Graphics g) {
            paint(g);
        }


        /**
         * Paint the given bisector onto the screen in the specified color.
         */
        public void paint(Graphics g) {
            int xNudge;
            int yNudge;
            // Chooses a nudge across the main direction; the values are computed but not used for
            // drawing here.
            if (Math.abs(ix2 - ix1) > Math.abs(iy2 - iy1)) {
                xNudge = 0;
                yNudge = 1;
            }
            else {
                xNudge = 1;
                yNudge = 0;
            }
            g.drawLine(ix1, iy1, ix2, iy2);
            int pixelsPerTick = 4;
            int pixelsPerMiniTick = 20;
            // Steps pixelsPerTick along the line per tick, giving lineLength / 4 ticks in total.
            double dxt = ((double) (pixelsPerTick) * (ix2 - ix1)) / ((double) (lineLength));
            double dyt = ((double) (pixelsPerTick) * (iy2 - iy1)) / ((double) (lineLength));
            // Each tick is drawn pixelsPerMiniTick long, perpendicular to the line.
            double dxmt = ((double) (pixelsPerMiniTick) * (iy2 - iy1)) / ((double) (lineLength));
            double dymt = ((double) (pixelsPerMiniTick) * (ix2 - ix1)) / ((double) (lineLength));
            double x = (double) (ix1);
            double y = (double) (iy1);
            for (int i = 0; i < lineLength; i += pixelsPerTick) {
                g.drawLine((int) (x), (int) (y), (int) (x) - (int) (dxmt), (int) (y) + (int) (dymt));
                x += dxt;
                y += dyt;
            }
        }

    } // end class Bisector


    // distance

    /** Prefix for distance label message */
    protected static final String LOC_BISECTORS_PREFIX =
            CarteLocaleText.DISTANCE + "= ";
    /** Blank distance label message */
    protected static final String LOC_BISECTORS_BLANK = LOC_BISECTORS_PREFIX + "                 ";


    /**
     * Set the distance label text.
     *
     * @param distance The distance between the two bisector points selected by the user
     */
    public void setDistanceLabelText(double distance) {
        // A negative distance shows a blank value of fixed width.
        if (distance < 0.) {
            distanceLabel.setText(LOC_BISECTORS_BLANK);
        }
        else {
            // Distance times the map scale, rounded to the nearest whole kilometre by adding 0.5
            // before truncation.
            distanceLabel.setText(LOC_BISECTORS_PREFIX +
                    (int) (distance * parentCarte.getEchelle() + 0.5) +
                    " Km");
        }
    }


} // end of class LocBisectorsPanel
