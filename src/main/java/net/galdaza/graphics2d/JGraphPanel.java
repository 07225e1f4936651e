/*
 * Abstract Swing panel that leaves the mapping between screen points and data coordinates, and the
 * data bounds, to subclasses. When cursor display is switched on, the panel listens to its own
 * mouse motion and shows the data coordinates under the pointer as a tooltip, only while they lie
 * inside the bounds. It also offers two shared red filled markers for plotting points.
 */
package net.galdaza.graphics2d;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

import net.galdaza.graphics2d.objects.CircleDataMarker;
import net.galdaza.graphics2d.objects.DataMarker;
import net.galdaza.graphics2d.objects.SquareDataMarker;

/**
 * JGraphPanel is an abstract class to support a panel suitable for drawing
 * graphics in data units.
 *
 * <p> This class also provides the static reference graphic symbols
 * FILLED_SQUARE and FILLED_CIRCLE for use in drawing data value points on the
 * data grid.
 *
 */

public abstract class JGraphPanel extends JPanel implements MouseMotionListener {

    public static final DataMarker FILLED_SQUARE = new SquareDataMarker(10, true, Color.RED);
    public static final DataMarker FILLED_CIRCLE = new CircleDataMarker(10, true, Color.RED);
    protected boolean displayCursorPosition = false;

    abstract public double getXMinimum();

    abstract public double getXMaximum();

    abstract public double getYMinimum();

    abstract public double getYMaximum();

    abstract public Point dataToScreen(double x, double y);

    abstract public Point2D.Double screenToData(Point p);

    abstract public String dataToString(Point2D.Double p);

    /**
     * The flag and the listener registration change together, so motion events arrive only while
     * display is on.
     */
    public final void setDisplayCursorPosition(boolean displayCursorPosition) {
        this.displayCursorPosition = displayCursorPosition;
        if (displayCursorPosition) {
            this.addMouseMotionListener(this);
        } else {
            this.removeMouseMotionListener(this);
        }
    }

    /**
     * Dragging clears the tooltip so no earlier coordinates stay on screen.
     */
    public void mouseDragged(MouseEvent event) {
        this.setToolTipText(null);
    }

    public void mouseMoved(MouseEvent event) {
        if (!displayCursorPosition) {
            return;
        }
        Point p = new Point(event.getX(), event.getY());
        String s = "";
        try {
            Point2D.Double data = screenToData(p);
            // Bounds are inclusive, so a pointer exactly on an edge still gets a tooltip.
            if (data.x >= getXMinimum() && data.x <= getXMaximum() && data.y >= getYMinimum() && data.y <= getYMaximum()) {
                this.setToolTipText(dataToString(screenToData(p)));
            } else {
                this.setToolTipText(null);
            }
        } catch (Exception e) {
            this.setToolTipText(null);
        }
    }

}
