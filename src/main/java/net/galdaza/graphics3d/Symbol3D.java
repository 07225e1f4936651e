package net.galdaza.graphics3d;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A symbol of a given world size drawn at a 3D location, facing the viewer.
*/

public class Symbol3D
{

    protected String type;

    protected Vect3D location;

    /** Width of the symbol in world units. */
    protected double size;

    protected Color color;

    /**
     * Stores the type as given. Paint calls type.equals, so the type must not be null here.
     */
    protected Symbol3D(String type, Vect3D location, double size, Color color)
    {
        this.type = type;
        this.location = location;
        this.size = size;
        this.color = color;
    }

    /**
     * Create a symbol.
     * @param type "SQUARE", "TRIANGLE", "DIAMOND", "CROSS" or "CIRCLE" (any case); any other type
     * gives a circle.
     */
    public static Symbol3D createSymbol(String type, Vect3D location, double size, Color color)
    {
        // Paint compares case-sensitively against upper-case names, so the type is upper-cased
        // once here.
        return new Symbol3D(type == null ? "CIRCLE" : type.toUpperCase(), location, size, color);
    }

    /**
     * Paint the symbol centred at a screen point.
     * @param width the symbol width in pixels.
     */
    protected void paint(Graphics g, int x, int y, double width, Color drawColor)
    {
        // The half-width is rounded and kept at 1 or more, so a zero or tiny width still shows.
        // For example, width 7 gives r = 4 and a square 9 pixels across.
        int r = Math.max(1, (int) Math.round(width / 2.));
        g.setColor(drawColor);
        if (type.equals("SQUARE"))
        {
            // The +1 makes the box span x-r to x+r inclusive, centred on (x, y).
            g.fillRect(x - r, y - r, 2 * r + 1, 2 * r + 1);
        }
        else if (type.equals("TRIANGLE"))
        {
            // Screen y grows downward, so y - r is the apex at the top.
            g.fillPolygon(new int[] {x - r, x + r, x}, new int[] {y + r, y + r, y - r}, 3);
        }
        else if (type.equals("DIAMOND"))
        {
            g.fillPolygon(new int[] {x - r, x, x + r, x}, new int[] {y, y - r, y, y + r}, 4);
        }
        else if (type.equals("CROSS"))
        {
            g.drawLine(x - r, y, x + r, y);
            g.drawLine(x, y - r, x, y + r);
        }
        else
        {
            g.fillOval(x - r, y - r, 2 * r + 1, 2 * r + 1);
        }
    }

}
