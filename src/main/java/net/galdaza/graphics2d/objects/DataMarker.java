package net.galdaza.graphics2d.objects;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A symbol marking a data point on a graph.
 */
public abstract class DataMarker {

    /** Width and height in pixels. */
    protected int size;
    protected boolean filled;
    protected Color color;

    /**
     * Size is the marker's width and height in pixels; subclasses take half of it each way from
     * the point.
     */
    public DataMarker(int size, boolean filled, Color color) {
        this.size = size;
        this.filled = filled;
        this.color = color;
    }

    /**
     * Draws the marker centred on the screen point p.
     */
    public abstract void draw(Graphics g, Point p);

}
