package net.galdaza.graphics3d;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A set of 3D symbols; each symbol is a sample.
*/

public class SymbolSet extends DrawableSet3D
{

    protected Symbol3D symbols[];

    /** Range of the symbol z co-ordinates (0 for an empty set). */
    public double minZ = 0., maxZ = 0.;

    public SymbolSet(Symbol3D symbols[])
    {
        this.symbols = symbols;
        // Each entry is the symbol's own location object, not a copy.
        points = new Vect3D[symbols.length];
        for (int i = 0; i < symbols.length; i++)
        {
            points[i] = symbols[i].location;
            // The i == 0 test seeds both bounds from the first point instead of the 0 defaults.
            if (i == 0 || points[i].z < minZ) minZ = points[i].z;
            if (i == 0 || points[i].z > maxZ) maxZ = points[i].z;
        }
    }

    /**
     * Paint symbols first to last.
     * @param drawColor the color, or null for the color of each symbol.
     */
    public void paint(Graphics g, int first, int last, Color drawColor)
    {
        checkTransform();
        // The bounds are clamped to the array, so a request partly outside paints only the
        // overlap, and one wholly outside paints nothing.
        int end = Math.min(last, symbols.length - 1);
        for (int i = Math.max(first, 0); i <= end; i++)
        {
            if (visible[i])
                symbols[i].paint(g, xScreen[i], yScreen[i], symbols[i].size * unitScreen[i],
                                 drawColor != null ? drawColor : symbols[i].color);
        }
    }

}
