package net.galdaza.graphics3d;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

/**
 * A set of 3D points drawn as one object (a line, a set of symbols, axes). The points are
 * transformed to screen co-ordinates with the perspective transformation of Matrix3D; a set
 * transforms itself again before painting when that transformation has changed.
 * Samples are the points in order; a sample range first..last includes both ends.
*/

public abstract class DrawableSet3D
{

    private static final Random random = new Random();

    /** If true the set is shown when its frame opens. */
    public boolean showInitially = true;

    protected String name = "";

    protected Color color = Color.white;

    /** Points in world co-ordinates. */
    protected Vect3D points[] = new Vect3D[0];

    protected int xScreen[] = new int[0];

    protected int yScreen[] = new int[0];

    /** Screen size of one world unit at each point. */
    protected double unitScreen[] = new double[0];

    /** False for points not in front of the eye. */
    protected boolean visible[] = new boolean[0];

    protected int lastTransformationIndex = 0;

    /** Matrix3D perspective transformation count of the last transform, -1 before any. */
    protected int perspTransIndex = -1;

    /**
     * Transform the points to screen co-ordinates with the current perspective transformation.
     * @param index identifies the transformation; see getRandomTransformationIndex.
     */
    public void transform(int index)
    {
        lastTransformationIndex = index;
        // Recording the count lets checkTransform detect a later setPerspTrans.
        perspTransIndex = Matrix3D.perspTransIndex;
        int n = points.length;
        // The arrays are reallocated to the current point count, so they match after points is
        // replaced.
        xScreen = new int[n];
        yScreen = new int[n];
        unitScreen = new double[n];
        visible = new boolean[n];
        for (int i = 0; i < n; i++)
        {
            double screen[] = Matrix3D.perspTransform(points[i]);
            visible[i] = screen != null;
            if (visible[i])
            {
                // Screen co-ordinates of points not visible stay 0, so visible must be checked
                // before using them.
                xScreen[i] = (int) Math.round(screen[0]);
                yScreen[i] = (int) Math.round(screen[1]);
                unitScreen[i] = screen[2];
            }
        }
    }

    /** Returns an index differing from the last transformation index. */
    public int getRandomTransformationIndex()
    {
        int index = random.nextInt();
        // A draw equal to the last index is raised by one, so the result always differs; MAX_VALUE
        // + 1 wraps to MIN_VALUE, which still differs.
        return index == lastTransformationIndex ? index + 1 : index;
    }

    public int getLastTransformationIndex()
    {
        return lastTransformationIndex;
    }

    /** Transform again if the perspective transformation changed since the last transform. */
    protected void checkTransform()
    {
        if (perspTransIndex != Matrix3D.perspTransIndex)
            transform(getRandomTransformationIndex());
    }

    /** Returns the number of samples. */
    public int size()
    {
        return points.length;
    }

    public String getName()
    {
        return name;
    }

    public Color getColor()
    {
        return color;
    }

    /** Returns the range of the points. */
    public Range3D bounds()
    {
        double inf = Double.POSITIVE_INFINITY;
        // The range starts inverted and infinite; with no points it is returned as is.
        Range3D range = new Range3D(inf, -inf, inf, -inf, inf, -inf);
        for (int i = 0; i < points.length; i++)
        {
            Vect3D p = points[i];
            range = range.union(new Range3D(p.x, p.x, p.y, p.y, p.z, p.z));
        }
        return range;
    }

    /** Paint all samples in the color of this set. */
    public void paint(Graphics g)
    {
        // With no points last is -1, so nothing is painted.
        paint(g, 0, size() - 1, null);
    }

    /** Paint all samples in a given color. */
    public void paint(Graphics g, Color drawColor)
    {
        paint(g, 0, size() - 1, drawColor);
    }

    /**
     * Paint samples first to last.
     * @param drawColor the color, or null for the color of this set.
     */
    public abstract void paint(Graphics g, int first, int last, Color drawColor);

}
