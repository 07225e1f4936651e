package net.galdaza.graphics3d;

/**
 * A point or vector in 3D.
 */
public class Vect3D
{

    public double x;

    public double y;

    public double z;

    /** The origin. */
    public Vect3D()
    {
    }

    public Vect3D(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Returns this point transformed by a matrix; this point is not changed.
     */
    public Vect3D mult(Matrix3D mat)
    {
        // Affine transform: the 3x3 part is applied first, then xo, yo and zo add the translation.
        return new Vect3D(
                   x * mat.xx + y * mat.xy + z * mat.xz + mat.xo,
                   x * mat.yx + y * mat.yy + z * mat.yz + mat.yo,
                   x * mat.zx + y * mat.zy + z * mat.zz + mat.zo);
    }

}
