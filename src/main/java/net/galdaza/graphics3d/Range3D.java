package net.galdaza.graphics3d;

/**
 * A box in 3D: the range of x, y and z.
 */
public class Range3D
{

    /**
     * Public fields with no checks; nothing keeps a min at or below its max.
     */
    public double xmin, xmax;

    public double ymin, ymax;

    public double zmin, zmax;

    public Range3D(double xmin, double xmax, double ymin, double ymax, double zmin, double zmax)
    {
        this.xmin = xmin;
        this.xmax = xmax;
        this.ymin = ymin;
        this.ymax = ymax;
        this.zmin = zmin;
        this.zmax = zmax;
    }

    /** Returns the smallest range holding this range and another. */
    public Range3D union(Range3D range)
    {
        // Neither range is changed. Math.min and Math.max return NaN if either argument is NaN, so
        // a NaN bound carries into the union.
        return new Range3D(Math.min(xmin, range.xmin), Math.max(xmax, range.xmax),
                           Math.min(ymin, range.ymin), Math.max(ymax, range.ymax),
                           Math.min(zmin, range.zmin), Math.max(zmax, range.zmax));
    }

}
