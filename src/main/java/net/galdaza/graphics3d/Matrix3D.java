package net.galdaza.graphics3d;

/**
 * A 3D affine transformation (3x3 matrix and offset).
 * Each operation (translate, scale, rotations, mult) is applied after the operations already in
 * the matrix, so a matrix built by calls a, b, c transforms a point by a, then b, then c.
 * <p>
 * Rotation angles are in degrees. Seen from the positive end of its axis looking to the origin,
 * yrot and zrot turn points counter-clockwise and xrot turns them clockwise; with the viewing
 * transformation of Animator3DFrame (z flipped, world x east, y north, z up) xrot(-90) views from
 * the south and a following yrot(90) views from the east.
 * <p>
 * The static perspective transformation set with setPerspTrans is the one used by all
 * DrawableSet3D objects to find their screen co-ordinates.
*/

public class Matrix3D
{

    protected static final double RPD = Math.PI / 180.0;

    /**
     * Rows of the transformation: x' = xx * x + xy * y + xz * z + xo, and likewise for y' and z'.
     */
    protected double xx, xy, xz, xo;
    protected double yx, yy, yz, yo;
    protected double zx, zy, zz, zo;

    /** View transformation of the current perspective transformation. */
    protected static Matrix3D perspViewMat = new Matrix3D();

    /** Eye distance of the current perspective transformation, orthographic if not positive. */
    protected static double perspDist = -1.;

    /** Projection to screen of the current perspective transformation. */
    protected static Matrix3D perspProjMat = new Matrix3D();

    /** Counts the perspective transformations set, so drawables know when to transform again. */
    protected static int perspTransIndex = 0;

    /** Create a unit matrix. */
    public Matrix3D()
    {
        unit();
    }

    /** Create a copy of a matrix. */
    public Matrix3D(Matrix3D mat)
    {
        xx = mat.xx; xy = mat.xy; xz = mat.xz; xo = mat.xo;
        yx = mat.yx; yy = mat.yy; yz = mat.yz; yo = mat.yo;
        zx = mat.zx; zy = mat.zy; zz = mat.zz; zo = mat.zo;
    }

    /** Reset to the unit matrix. */
    public void unit()
    {
        xx = 1.; xy = 0.; xz = 0.; xo = 0.;
        yx = 0.; yy = 1.; yz = 0.; yo = 0.;
        zx = 0.; zy = 0.; zz = 1.; zo = 0.;
    }

    public void translate(double x, double y, double z)
    {
        // A translation applied after the existing operations only adds to the offset.
        xo += x;
        yo += y;
        zo += z;
    }

    public void scale(double xs, double ys, double zs)
    {
        // A scale applied afterwards multiplies whole rows, offset included.
        xx *= xs; xy *= xs; xz *= xs; xo *= xs;
        yx *= ys; yy *= ys; yz *= ys; yo *= ys;
        zx *= zs; zy *= zs; zz *= zs; zo *= zs;
    }

    /** Rotate about the x axis: y' = y cos + z sin, z' = z cos - y sin. */
    public void xrot(double degrees)
    {
        double c = Math.cos(degrees * RPD);
        double s = Math.sin(degrees * RPD);
        // The new rows are computed from the old ones before either is overwritten, as each reads
        // the other.
        double nyx = yx * c + zx * s, nyy = yy * c + zy * s, nyz = yz * c + zz * s, nyo = yo * c + zo * s;
        double nzx = zx * c - yx * s, nzy = zy * c - yy * s, nzz = zz * c - yz * s, nzo = zo * c - yo * s;
        yx = nyx; yy = nyy; yz = nyz; yo = nyo;
        zx = nzx; zy = nzy; zz = nzz; zo = nzo;
    }

    /** Rotate about the y axis: x' = x cos + z sin, z' = z cos - x sin. */
    public void yrot(double degrees)
    {
        double c = Math.cos(degrees * RPD);
        double s = Math.sin(degrees * RPD);
        double nxx = xx * c + zx * s, nxy = xy * c + zy * s, nxz = xz * c + zz * s, nxo = xo * c + zo * s;
        double nzx = zx * c - xx * s, nzy = zy * c - xy * s, nzz = zz * c - xz * s, nzo = zo * c - xo * s;
        xx = nxx; xy = nxy; xz = nxz; xo = nxo;
        zx = nzx; zy = nzy; zz = nzz; zo = nzo;
    }

    /** Rotate about the z axis: x' = x cos - y sin, y' = y cos + x sin. */
    public void zrot(double degrees)
    {
        double c = Math.cos(degrees * RPD);
        double s = Math.sin(degrees * RPD);
        double nxx = xx * c - yx * s, nxy = xy * c - yy * s, nxz = xz * c - yz * s, nxo = xo * c - yo * s;
        double nyx = yx * c + xx * s, nyy = yy * c + xy * s, nyz = yz * c + xz * s, nyo = yo * c + xo * s;
        xx = nxx; xy = nxy; xz = nxz; xo = nxo;
        yx = nyx; yy = nyy; yz = nyz; yo = nyo;
    }

    /** Apply the transformation mat after this one. */
    public void mult(Matrix3D mat)
    {
        // The result is mat times this: this matrix's offset passes through mat's 3x3 part before
        // mat's offset is added.
        double nxx = mat.xx * xx + mat.xy * yx + mat.xz * zx;
        double nxy = mat.xx * xy + mat.xy * yy + mat.xz * zy;
        double nxz = mat.xx * xz + mat.xy * yz + mat.xz * zz;
        double nxo = mat.xx * xo + mat.xy * yo + mat.xz * zo + mat.xo;
        double nyx = mat.yx * xx + mat.yy * yx + mat.yz * zx;
        double nyy = mat.yx * xy + mat.yy * yy + mat.yz * zy;
        double nyz = mat.yx * xz + mat.yy * yz + mat.yz * zz;
        double nyo = mat.yx * xo + mat.yy * yo + mat.yz * zo + mat.yo;
        double nzx = mat.zx * xx + mat.zy * yx + mat.zz * zx;
        double nzy = mat.zx * xy + mat.zy * yy + mat.zz * zy;
        double nzz = mat.zx * xz + mat.zy * yz + mat.zz * zz;
        double nzo = mat.zx * xo + mat.zy * yo + mat.zz * zo + mat.zo;
        xx = nxx; xy = nxy; xz = nxz; xo = nxo;
        yx = nyx; yy = nyy; yz = nyz; yo = nyo;
        zx = nzx; zy = nzy; zz = nzz; zo = nzo;
    }

    /** Invert a rotation (and offset): the 3x3 matrix is transposed. */
    public void rotInvert()
    {
        // Transposing inverts the 3x3 part only when it is a pure rotation; the offset is then
        // done with the transposed entries.
        double t;
        t = xy; xy = yx; yx = t;
        t = xz; xz = zx; zx = t;
        t = yz; yz = zy; zy = t;
        // The new offset is minus the transposed matrix times the old offset.
        double nxo = -(xx * xo + xy * yo + xz * zo);
        double nyo = -(yx * xo + yy * yo + yz * zo);
        double nzo = -(zx * xo + zy * yo + zz * zo);
        xo = nxo;
        yo = nyo;
        zo = nzo;
    }

    /** Invert a translation: the offset changes sign. */
    public void transInvert()
    {
        // This inverts the matrix only when its 3x3 part is the unit matrix.
        xo = -xo;
        yo = -yo;
        zo = -zo;
    }

    /**
     * Set the perspective transformation used to draw all 3D objects: a world point is
     * transformed by viewMat to view co-ordinates (x right, y up, z into the screen), its x and y
     * are multiplied by perspDist / (perspDist + z) (the eye is at perspDist in front of the view
     * origin), then it is transformed by projMat to screen co-ordinates.
     *
     * @param perspDist the eye distance; if not positive the projection is orthographic.
     */
    public static synchronized void setPerspTrans(Matrix3D viewMat, double perspDist, Matrix3D projMat)
    {
        // The matrices are copied, so later changes to the caller's matrices have no effect until
        // the next call.
        perspViewMat = new Matrix3D(viewMat);
        Matrix3D.perspDist = perspDist;
        perspProjMat = new Matrix3D(projMat);
        // Raising the count makes every DrawableSet3D transform again at its next paint.
        perspTransIndex++;
    }

    /**
     * Transform a world point with the current perspective transformation.
     *
     * @return screen x, screen y and the screen size of one world unit at the point, or null if
     * the point is not in front of the eye.
     */
    public static synchronized double[] perspTransform(Vect3D point)
    {
        // Both static methods are synchronized, so a transform never mixes view, distance and
        // projection from different settings.
        Vect3D view = point.mult(perspViewMat);
        double factor = 1.;
        // Orthographic when perspDist is not positive: factor stays 1.
        if (perspDist > 0.)
        {
            // Points closer than 1% of perspDist to the eye, or behind it, are not drawn; this
            // also avoids division by zero and mirrored images. E.g. perspDist 100 rejects view.z
            // < -99.
            if (perspDist + view.z < 0.01 * perspDist)
                return null;
            // E.g. perspDist 100 and view.z 100 give factor 0.5: twice as far from the eye, half
            // the size.
            factor = perspDist / (perspDist + view.z);
        }
        // Only x and y are scaled; z is passed on unchanged.
        Vect3D screen = new Vect3D(view.x * factor, view.y * factor, view.z).mult(perspProjMat);
        // One world unit at the point is the factor times the length of projMat's first column,
        // the image of a unit x step.
        double unitSize = factor * Math.sqrt(perspProjMat.xx * perspProjMat.xx
                                             + perspProjMat.yx * perspProjMat.yx + perspProjMat.zx * perspProjMat.zx);
        return new double[] {screen.x, screen.y, unitSize};
    }

}
