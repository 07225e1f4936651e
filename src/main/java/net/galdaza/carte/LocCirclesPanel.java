/*
 * Lets the user draw locus circles on the map: pressing the mouse on the map panel starts a circle
 * centred at that point, and dragging sets its radius to the distance from the centre, which is
 * shown scaled and with a unit in a label. Circles are kept in arcVector with the newest last.
 * Live drawing uses XOR mode, so painting the same circle twice erases it; this is how dragging
 * and Erase Last undraw a circle. paintAllArcs redraws every stored circle onto a supplied
 * Graphics for resize, scroll and hardcopy. In hardcopy mode XOR is skipped and mouse input is
 * ignored.
 */
package net.galdaza.carte;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Vector;

public class LocCirclesPanel extends ModeComponent {

    protected Label distanceLabel;
    /**
     * Circles in creation order; only the last element is resized by dragging or removed by Erase
     * Last.
     */
    protected Vector arcVector = new Vector();
    protected Color arcColor = Color.blue;
    /**
     * Partner colour for XOR drawing: drawing arcColor in XOR mode against this colour changes the
     * pixels, and a second identical draw restores them.
     */
    protected Color arcXORColor = Color.white;

    public LocCirclesPanel(CarteParent parentCarte, CartePanel parentCartePanel,
                           Font font, Color defaultBackgroundColor) {
        super(parentCarte, parentCartePanel, font, CarteLocaleText.LOC_CIRCLES, defaultBackgroundColor);

        // The info button will read LOC_CIRCLES.info relative to the document base.
        addInformationButton(parentCarte.getDocumentBase(), "LOC_CIRCLES");
        add(new Label(" "));

        Label label = new Label(CarteLocaleText.LOC_CIRCLES + ":");
        label.setFont(font);
        add(label);
        add(new Label(" "));

        distanceLabel = new Label(LOC_CIRCLES_BLANK);
        distanceLabel.setFont(font);
        add(distanceLabel);
        add(new Label(" "));

        // Erase all Locus Circles button
        Button b = new Button(CarteLocaleText.ERASE_ALL);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the stored list is emptied; circles already drawn disappear because the
                // whole applet is repainted right after.
                removeAllArcs();
                distanceLabel.setText(LOC_CIRCLES_BLANK);
                LocCirclesPanel.this.parentCarte.repaint();
            }
        });
        add(b);
        add(new Label(" "));

        // Erase Last Locus Circle button
        b = new Button(CarteLocaleText.ERASE_LAST);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Undraws the last circle by XOR-repainting it, so no full repaint is needed here.
                removeLastArc();
                distanceLabel.setText(LOC_CIRCLES_BLANK);
            }
        });
        add(b);
    }

    protected void addNewArc(int x, int y) {
        // A fresh Graphics is taken for each operation and disposed at the end, so the XOR mode
        // set here does not carry over into other drawing.
        Graphics g = parentCartePanel.getImageClipGraphics();
        g.setColor(arcColor);

        // flag for inverse Video XOR operation
        if (!parentCarte.isHardcopy()) {
            g.setXORMode(arcXORColor);
        }
        // The new circle starts with radius 0 at the press point; mouseDragged then grows it
        // through redrawCurrentArc.
        Arc arc = new Arc(x, y, 0.0);
        arcVector.addElement(arc);
        arc.paint(g);
        g.dispose();
        setDistanceLabelText(0.0);
    }

    protected void redrawCurrentArc(int x, int y) {
        // Nothing to resize until a press has added a circle.
        if (arcVector.size() < 1) {
            return;
        }
        Arc arc = (Arc) arcVector.elementAt(arcVector.size() - 1);

        Graphics g = parentCartePanel.getImageClipGraphics();
        g.setColor(arcColor);
        if (!parentCarte.isHardcopy()) {
            g.setXORMode(arcXORColor);
        }

        // undraw old arc
        arc.paint(g);

        // calc. new arc radius
        double r = CarteUtil.calcDistance(x, y, arc.ix, arc.iy);
        // The old outline must be XOR-painted with the previous radius before the radius changes,
        // otherwise it would stay on the map.
        arc.radius = r;

        // draw new arc
        arc.paint(g);

        g.dispose();

        // The raw pixel radius is converted to map units by setDistanceLabelText.
        setDistanceLabelText(r);
    }

    protected void removeLastArc() {
        if (arcVector.size() < 1) {
            return;
        }
        Arc arc = (Arc) arcVector.elementAt(arcVector.size() - 1);

        Graphics g = parentCartePanel.getImageClipGraphics();
        g.setColor(arcColor);

        // flag for inverse Video XOR operation
        if (!parentCarte.isHardcopy()) {
            g.setXORMode(arcXORColor);
        }

        // undraw old arc
        arc.paint(g);
        g.dispose();

        // Removed only after undrawing, because the erase needs this circle's centre and radius.
        arcVector.removeElementAt(arcVector.size() - 1);

        // A negative distance blanks the label.
        setDistanceLabelText(-1.0);
    }

    protected void removeAllArcs() {
        // Replaces the list instead of undrawing anything, so callers must repaint the map to
        // remove circles that are visible.
        arcVector = new Vector();
    }

    //-------------------------------------------------------------------------------------
    /**
     *  Clear any display accessories added to map image.
     */
    public void clearDisplay() {

        removeAllArcs();
    }

    /**
     *  Update map image so information can be redrawn quickly for resize without redraw of map itself.
     */
    public void updateDisplay(Graphics g) {

        paintAllArcs(g);
    }

    /**
     *  Set message displayed in parent applet.
     */
    public void updateMessage() {

        parentCarte.writeMessage(CarteLocaleText.LOC_CIRCLES_INST_1);
    }

    //-------------------------------------------------------------------------------------

    /**
     * 	Redraw all arcs (for use in resize, scroll, and hardcopy); XOR mode is used unless in hardcopy.
     */
    protected void paintAllArcs(Graphics g) {

        if (arcVector.size() > 0) {
            g.setColor(arcColor);
            if (!parentCarte.isHardcopy()) {
                g.setXORMode(arcXORColor);
            }

            for (int i = 0; i < arcVector.size(); ++i) {
                ((Arc) arcVector.elementAt(i)).paint(g);
            }
            // Back to paint mode so that later drawing with the same Graphics is not XORed.
            g.setPaintMode();
        }
        // Blanks the label because no circle is being dragged after a full redraw.
        setDistanceLabelText(-1.);
    }

    //-------------------------------------------------------------------------------------

    public void mouseDragged(MouseEvent e) {
        // ModeComponent installs this listener on the shared map panel, so the visibility check
        // keeps a hidden mode from drawing; hardcopy mode disables interactive drawing.
        if (isVisible() && !parentCarte.isHardcopy()) {
            redrawCurrentArc(e.getX(), e.getY());
        }
    }

    public void mousePressed(MouseEvent e) {
        if (isVisible() && !parentCarte.isHardcopy()) {
            addNewArc(e.getX(), e.getY());
        }
    }

    /**
     * Arc Class - Locus Circle drawn as graphic object on the map panel.
     *
     * <P>
     * <BR>	ix, iy - x,y pixel coordinates of center of arc
     *
     */
    class Arc {

        /**
         * Centre and radius in component pixels; radius is changed in place while dragging.
         */
        public int ix, iy;
        public double radius;
        public final double twoPi = 6.283185307179586;
        /**
         * Each circle is approximated by 36 segments of 10 degrees each (step = 2π/36).
         */
        protected final int nstep = 36;
        protected final double step = twoPi / nstep;
        /**
         * One extra slot holds a copy of the first point so the polyline closes; every paintCircle
         * call reuses these arrays.
         */
        protected int xpts[] = new int[nstep + 1];
        protected int ypts[] = new int[nstep + 1];

        public Arc(int ix, int iy, double radius) {
            this.ix = ix;
            this.iy = iy;
            this.radius = radius;
        }

        public void print(Graphics g) {
            paint(g);
        }

        // Intended for internal use ONLY!!
        // Assumes Graphics g is in correct color and XOR mode.
        public void paint(Graphics g) {
            // Two outlines 1.2 pixels apart give a thicker line, and in XOR mode painting both
            // again removes both. Example: radius 50 draws circles of radius 50.6 and 49.4.
            paintCircle(g, ix, iy, radius + 0.6);
            paintCircle(g, ix, iy, radius - 0.6);
        }

        public void paintCircle(Graphics g, int centerX, int centerY, double r) {
            double alpha = 0.0;
            // Angles run from 10 to 360 degrees. Adding 0.5 before the int cast rounds positive
            // offsets: r = 50.6 at 10 degrees gives 49.83 + 0.5, cast to 50.
            for (int i = 0; i < nstep; i++) {
                alpha += step;
                xpts[i] = centerX + (int) (0.5 + r * Math.cos(alpha));
                ypts[i] = centerY + (int) (0.5 + r * Math.sin(alpha));
            }
            // The closing point repeats the first one.
            xpts[nstep] = xpts[0];
            ypts[nstep] = ypts[0];
            g.drawPolyline(xpts, ypts, nstep + 1);
        }
    }

    //=====================================================================
    protected static final String LOC_CIRCLES_PREFIX = CarteLocaleText.RADIUS + "= ";
    /**
     * The trailing spaces give the blank label about the width of a value.
     */
    protected static final String LOC_CIRCLES_BLANK = LOC_CIRCLES_PREFIX + "                 ";

    public void setDistanceLabelText(double distance) {

        if (distance < 0.) {
            distanceLabel.setText(LOC_CIRCLES_BLANK);
            return;
        }

        // The pixel distance is multiplied by parentCarte.getEchelle() before formatting, and the
        // unit from getDistanceUnit() is appended.
        distance *= parentCarte.getEchelle();
        DecimalFormat numberFormat;
        // Larger values get fewer decimals: 150.6 prints as 151, 12.34 as 12.3, 5.678 as 5.68 and
        // 0.5 as 0.500. Exactly 99.9 falls into the one-decimal branch.
        if (distance > 99.9) {
            numberFormat = new DecimalFormat("0");
        } else if (distance > 9.9) {
            numberFormat = new DecimalFormat("0.0");
        } else if (distance > 0.9) {
            numberFormat = new DecimalFormat("0.00");
        } else {
            numberFormat = new DecimalFormat("0.000");
        }

        distanceLabel.setText(LOC_CIRCLES_PREFIX + numberFormat.format(distance)
                + parentCarte.getDistanceUnit());
    }
}
