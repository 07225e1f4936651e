package net.galdaza.graphics3d;

/**
 * A point or vector in 2D.
 */
public class Vect2D
{

    public double x;

    public double y;

    /**
     * Plain holder; the values are stored as given.
     */
    public Vect2D(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

}
