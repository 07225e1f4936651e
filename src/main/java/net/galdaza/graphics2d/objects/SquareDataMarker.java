/*
 * Draws a square data marker of the inherited size and colour, filled or outlined, centred on a
 * screen point.
 */
package net.galdaza.graphics2d.objects;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A square data marker.
 */
public class SquareDataMarker extends DataMarker {

    public SquareDataMarker(int size, boolean filled, Color color) {
        super(size, filled, color);
    }

    public void draw(Graphics g, Point p) {
        g.setColor(color);
        if (filled) {
            // Integer halving centres odd sizes exactly: size 5 at x 10 starts at 8 and spans 8 to
            // 12.
            g.fillRect(p.x - size / 2, p.y - size / 2, size, size);
        } else {
            g.drawRect(p.x - size / 2, p.y - size / 2, size, size);
        }
    }

}
