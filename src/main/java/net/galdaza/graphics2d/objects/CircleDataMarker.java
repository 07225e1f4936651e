/*
 * Draws a circular marker centred on a screen point, filled or outlined in the marker's colour,
 * with size as its diameter in pixels.
 */
package net.galdaza.graphics2d.objects;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A circle data marker.
 */
public class CircleDataMarker extends DataMarker {

    public CircleDataMarker(int size, boolean filled, Color color) {
        super(size, filled, color);
    }

    public void draw(Graphics g, Point p) {
        g.setColor(color);
        if (filled) {
            // The offset of half the size centres the bounding box on p; with integer division,
            // size 7 starts the box 3 pixels left and above.
            g.fillOval(p.x - size / 2, p.y - size / 2, size, size);
        } else {
            g.drawOval(p.x - size / 2, p.y - size / 2, size, size);
        }
    }

}
