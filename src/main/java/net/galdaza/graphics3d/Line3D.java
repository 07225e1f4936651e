package net.galdaza.graphics3d;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A line through a series of 3D points.
*/

public class Line3D extends DrawableSet3D
{

    /**
     * Create a line from co-ordinate arrays. A null array gives zeros for that co-ordinate; the
     * line has as many points as the shortest array given.
     */
    public Line3D(float x[], float y[], float z[])
    {
        int n = Integer.MAX_VALUE;
        if (x != null) n = Math.min(n, x.length);
        if (y != null) n = Math.min(n, y.length);
        if (z != null) n = Math.min(n, z.length);
        // With all three arrays null the line has no points.
        if (n == Integer.MAX_VALUE) n = 0;
        points = new Vect3D[n];
        for (int i = 0; i < n; i++)
        {
            points[i] = new Vect3D(x == null ? 0. : x[i], y == null ? 0. : y[i], z == null ? 0. : z[i]);
        }
    }

    /** Create a line through points (the array is copied). */
    public Line3D(Vect3D points[], Color color)
    {
        // Only the array is copied; the Vect3D objects in it are shared with the caller.
        this.points = (Vect3D[]) points.clone();
        this.color = color;
    }

    /** Paint the line segments between samples first and last. */
    public void paint(Graphics g, int first, int last, Color drawColor)
    {
        checkTransform();
        g.setColor(drawColor != null ? drawColor : color);
        // last is clamped to the final point; segment i joins i to i + 1, so first == last draws
        // nothing.
        int end = Math.min(last, points.length - 1);
        for (int i = Math.max(first, 0); i < end; i++)
        {
            if (visible[i] && visible[i + 1])
                g.drawLine(xScreen[i], yScreen[i], xScreen[i + 1], yScreen[i + 1]);
        }
    }

    /** Paint a filled circle of a given radius in pixels at a sample. */
    public void paintSample(Graphics g, int sample, int radius, Color drawColor)
    {
        checkTransform();
        if (sample < 0 || sample >= points.length || !visible[sample])
            return;
        g.setColor(drawColor != null ? drawColor : color);
        // A diameter of 2 * radius + 1 centres the disc on the sample pixel, e.g. radius 3 spans x
        // - 3 to x + 3.
        g.fillOval(xScreen[sample] - radius, yScreen[sample] - radius, 2 * radius + 1, 2 * radius + 1);
    }

}
