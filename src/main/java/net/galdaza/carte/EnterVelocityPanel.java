package net.galdaza.carte;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Enter velocity Panel commponent for Carte.
 *
 * This class creates the interface used to allow user to enter or draw a velocity vector, which is then displayed
 * as an array of vector arrows.
 *
 */
public class EnterVelocityPanel extends ModeComponent {

    /** Vector of VECTOR lines that are presently drawn on the screen(allows adding and deleting) */
    protected Vector vectorVector = new Vector();

    // Sub-components

    /** TextField for the VELOCITY EAST */
    protected TextField velocityEastTextField;
    /** TextField for the VELOCITY NORTH */
    protected TextField velocityNorthTextField;
    /** TextField for the the VELOCITY LABEL */
    protected TextField labelTextField;

    // points

    /** position of the first text added to the texteVector */
    protected int firstTexteVectorPosition = Integer.MAX_VALUE;
    /** position of the last text added to the texteVector */
    protected int lastTexteVectorPosition = -1;

    /** position of the first point selected for a new velocity vector origin */
    protected Point firstPoint = null;
    /** color of the velocity vector on the screen */
    protected Color vectorColor = Color.blue;
    /** colorXOR of the velocity vector on the screen */
    protected Color vectorXORColor = Color.white;
    /** scale from velocity units to map pixels */
    protected double vel2pixScale = -1.;
    /** diameter of origin marker */
    protected int originDiameter = -1;


    /** Constructor for the EnterVelocityPanel Class. */
    public EnterVelocityPanel(CarteParent parentCarte, CartePanel parentCartePanel, Font font, Color backgroundColorMode) {

        // call super
        super(parentCarte, parentCartePanel, font, CarteLocaleText.ENTER_VELOCITY, backgroundColorMode);

        // add Information button
        addInformationButton(parentCarte.getDocumentBase(), "ENTER_VELOCITY");


        // TITLE
        add(new Label(" "));
        Label titleLabel = new Label(CarteLocaleText.ENTER_VELOCITY + ":");
        titleLabel.setFont(font);
        add(titleLabel);
        add(new Label(" "));

        // VELOCITY NORTH
        add(new Label(CarteLocaleText.VEL_NORTH + ":"));
        velocityNorthTextField = new TextField(4);
        add(velocityNorthTextField);
        add(new Label(" "));

        // VELOCITY EAST
        add(new Label(CarteLocaleText.VEL_EAST + ":"));
        velocityEastTextField = new TextField(4);
        add(velocityEastTextField);
        add(new Label(" "));

        // "Show Velocity" button
        Button showPointButton = new Button(CarteLocaleText.SHOW_VELOCITY);
        showPointButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                double velocityNorth;
                double velocityEast;

                parentCarte.writeMessage(null);
                // A velocity needs an origin chosen by clicking on the map first.
                if (firstPoint == null) {
                    parentCarte.writeMessage(CarteLocaleText.ENTER_VELOCITY_NO_ORIGIN);
                    return;
                }

                try {
                    // Empty or non-numeric text throws; the error message is shown and no vector
                    // is drawn.
                    velocityNorth = Double.valueOf(velocityNorthTextField.getText()).doubleValue();
                    velocityEast = Double.valueOf(velocityEastTextField.getText()).doubleValue();
                }
                catch (Exception exc) {
                    parentCarte.writeMessage(CarteLocaleText.ENTER_VELOCITY_ERROR);
                    return;
                }

                // Copies the origin because removeLastVector below sets firstPoint to null.
                Point p1 = new Point(firstPoint);
                // Replaces the zero-length marker vector drawn at the clicked origin with the real
                // arrow.
                removeLastVector();
                addNewVector(p1, velocityEast, velocityNorth);

                parentCarte.repaint();
            }
        });
        add(showPointButton);
        add(new Label(" "));


        // RESET buttons for velocity vector

        // "Erase All" button
        Button eraseAllButton = new Button(CarteLocaleText.ERASE_ALL);
        eraseAllButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only the list is emptied; the repaint clears the XOR drawings from the screen.
                removeAllVectors();
                parentCarte.repaint();
            }
        });
        add(eraseAllButton);
        add(new Label(" "));

        // "Erase Last" button
        Button eraseLastButton = new Button(CarteLocaleText.ERASE_LAST);
        eraseLastButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Un-draws by XOR painting in removeLastVector, so no repaint is needed here.
                removeLastVector();
            }
        });
        add(eraseLastButton);

    }


    /** 
     *  Clear the display and associated data.
     */
    public void clearDisplay() {
        parentCarte.writeMessage(null);
    }



    /** 
     *  Update the display and associated data.
     * @param g The graphics context to update
     */
    public void updateDisplay(Graphics g) {
        paintAllVectors(g);
    }


    /** 
     *  Update the map Message depending on whether an origin point is selected.
     */
    public void updateMessage() {
        if (firstPoint == null) {
            parentCarte.writeMessage(CarteLocaleText.ENTER_VELOCITY_INST_1);
        }
        else {
            parentCarte.writeMessage(CarteLocaleText.ENTER_VELOCITY_INST_2);
        }
    }


    /**
     * Called when the mouse is clicked on the canvas. Overrides the ModeComponent method.
     *
     * @param e The MouseEvent responsible for triggering the method
     */
    public void mouseClicked(MouseEvent e) {

        // Clicks reach every mode component; only the visible one reacts.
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
     * Called when a point is selected by a mouse click.
     *
     * @param xPix The x pixel coordinate of the selected point
     * @param yPix The y pixel coordinate of the selected point
     */
    protected void newPointSelected(int xPix, int yPix) {

        // create a new vector
        if (firstPoint != null) {
            // A new click replaces the pending origin marker, which is still the last vector.
            removeLastVector();
        }
        firstPoint = new Point(xPix, yPix);
        // A zero-length vector draws only the origin dot until a velocity is given.
        addNewVector(firstPoint, firstPoint);

        // write message
        updateMessage();

    }


    /** 
     *  Draw a new velocity vector.
     */
    protected void addNewVector(Point p1, double velocityEast, double velocityNorth) {

        // determine pixel coordinates
        if (vel2pixScale < Double.MIN_VALUE) {
            Dimension panelSize = parentCartePanel.getSize();
            double hypotVel = Math.sqrt(velocityEast * velocityEast + velocityNorth * velocityNorth);
            // A zero first speed leaves the scale at 0, which is then kept for every later vector.
            if (hypotVel < Double.MIN_VALUE) {
                vel2pixScale = 0.;
            }
            else {
                vel2pixScale = (panelSize.height / 10.) / hypotVel;
            }
        }

        // North is subtracted because screen y grows downward.
        Point p2 = new Point(p1.x + (int) (velocityEast * vel2pixScale), p1.y - (int) (velocityNorth * vel2pixScale));

        // draw vector on screen
        addNewVector(p1, p2);
    }


    /** 
     *  Draw a new velocity vector.
     */
    protected void addNewVector(Point p1, Point p2) {

        Graphics g = parentCartePanel.getImageClipGraphics();

        // set color
        g.setColor(vectorColor);
        if (!parentCarte.isHardcopy()) {
            // XOR mode lets painting the same vector again erase it; hardcopy output uses normal
            // paint mode.
            g.setXORMode(vectorXORColor);
        }

        // draw vector
        CarteVector vector = new CarteVector(p1, p2);
        vectorVector.addElement(vector);
        vector.paint(g);
        g.dispose();

    }


    /**
     * Remove the last velocity vector previously drawn on the screen (eg in case of mistake).
     */
    protected void removeLastVector() {
        // Empty list: nothing to un-draw.
        if (vectorVector.size() < 1) {
            return;
        }

        // get the last velocity vector line
        CarteVector vector = (CarteVector) vectorVector.elementAt(vectorVector.size() - 1);

        // un-draw vector
        Graphics g = parentCartePanel.getImageClipGraphics();
        // set color
        g.setColor(vectorColor);
        if (!parentCarte.isHardcopy()) {
            g.setXORMode(vectorXORColor);
        }
        // Painting again in XOR mode restores the pixels beneath, erasing the vector.
        vector.paint(g);
        g.dispose();

        // remove from vector vector
        vectorVector.removeElementAt(vectorVector.size() - 1);
        firstPoint = null;

        // update message
        updateMessage();
    }


    /**
     * Remove all the velocity vectors previously drawn on the screen (eg in case of mistake).
     */
    protected void removeAllVectors() {
        // Drops all vectors without un-drawing; callers repaint afterwards.
        vectorVector = new Vector();
        firstPoint = null;

        // update message
        updateMessage();
    }


    /**
     * Paint ("redraw") all the velocity vector arrows.
     */
    protected void paintAllVectors(Graphics g) {

        if (vectorVector.size() > 0) {
            g.setColor(vectorColor);
            if (!parentCarte.isHardcopy()) {
                g.setXORMode(vectorXORColor);
            }
            for (int i = 0; i < vectorVector.size(); i++) {
                CarteVector vector = (CarteVector) (vectorVector.elementAt(i));
                vector.paint(g);
            }
            // Restores normal paint mode so later drawing with this context is not XORed.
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
     * A Class for storing and drawing a velocity vector.
     *
     */
    class CarteVector {

        /** Starting point of the velocity vector */
        protected int ix1;
        /** Starting point of the velocity vector */
        protected int iy1;
        /** End point of the velocity vector */
        protected int ix2;
        /** End point of the velocity vector */
        protected int iy2;
        /** Length of the velocity vector in pixels */
        protected double vlength;
        /** Slope of the velocity vector */
        protected double cos = 0.;
        /** Slope of the velocity vector */
        protected double sin = 0.;
        /** arrow points */
        protected int[] xpts; 
        /** arrow points */
        protected int[] ypts;


        /**
         * Constructor for the Velocity Vector object.
         *
         * @param point1 The first point on the velocity vector
         * @param point2 The last point on the velocity vector
         */
        public CarteVector(Point point1, Point point2) {

            ix1 = point1.x;
            iy1 = point1.y;
            ix2 = point2.x;
            iy2 = point2.y;

            double xl = point2.x - point1.x;
            double yl = point2.y - point1.y;
            vlength = Math.sqrt(xl * xl + yl * yl);
            // A zero-length vector keeps cos and sin at 0, and paint then draws only the origin
            // dot.
            if (vlength > Double.MIN_VALUE) {
                cos = xl / vlength;
                sin = yl / vlength;
            }

        }


        /**
         * Print the velocity vector arrow (not necessary in XOR mode).
         *
         * @param g   Graphics context for the arrow
         */
        public void print(Graphics g) {
            paint(g);
        }


        /**
         * Paint the given velocity vector onto the screen.
         *
         * @param g   Graphics context for the arrow
         */
        public void paint(Graphics g) {

            // The marker size is computed once from the panel height, e.g. 500 px gives 10;
            // rounding up to even keeps the dot centred on the origin at diameter/2.
            if (originDiameter < 0) {
                Dimension panelSize = parentCartePanel.getSize();
                originDiameter = panelSize.height / 50;
                if (originDiameter <= 0) {
                    originDiameter = 10;
                }
                // make even number
                originDiameter = 2 * ((originDiameter + 1) / 2);
            }
            g.fillOval(ix1 - originDiameter / 2, iy1 - originDiameter / 2, originDiameter, originDiameter);

            if (vlength > Double.MIN_VALUE) {
                double triangleLength = originDiameter * 1.5;
                double triangleWidth = triangleLength / 3.;
                // The arrowhead points are computed once and reused, so later paints match
                // exactly, which XOR erasing relies on.
                if (xpts == null) {
                    xpts = new int[3];
                    ypts = new int[3];
                    xpts[0] = ix2;
                    ypts[0] = iy2;
                    // Base corners sit triangleLength back along the shaft and triangleWidth to
                    // each side, perpendicular via (sin, -cos).
                    xpts[1] = (int) (ix2 - cos * triangleLength + sin * triangleWidth);
                    ypts[1] = (int) (iy2 - sin * triangleLength - cos * triangleWidth);
                    xpts[2] = (int) (ix2 - cos * triangleLength - sin * triangleWidth);
                    ypts[2] = (int) (iy2 - sin * triangleLength + cos * triangleWidth);
                }
                g.fillPolygon(xpts, ypts, 3);

                int xNudge;
                int yNudge;
                // The shaft runs from the edge of the origin dot to the base of the arrowhead.
                int x1 = (int) (ix1 + cos * originDiameter / 2.);
                int y1 = (int) (iy1 + sin * originDiameter / 2.);
                int x2 = (int) (ix2 - cos * triangleLength);
                int y2 = (int) (iy2 - sin * triangleLength);
                // Two parallel lines offset by one pixel across the shaft make it three pixels
                // thick; the offset is vertical for mostly horizontal arrows and horizontal
                // otherwise.
                if (Math.abs(ix2 - ix1) > Math.abs(iy2 - iy1)) {
                    xNudge = 0;
                    yNudge = 1;
                }
                else {
                    xNudge = 1;
                    yNudge = 0;
                }
                g.drawLine(x1 + xNudge, y1 + yNudge, x2 + xNudge, y2 + yNudge);
                g.drawLine(x1 - xNudge, y1 - yNudge, x2 - xNudge, y2 - yNudge);
                g.drawLine(x1, y1, x2, y2);
            }
        }

    } // end class CarteVector


} // end of class EnterVelocityPanel
