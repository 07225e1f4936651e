package net.galdaza.graphics3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import net.galdaza.math.RangeDouble;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class Graphics3DTest {

    static void assertVect(double x, double y, double z, Vect3D v) {
        assertArrayEquals(new double[] {x, y, z}, new double[] {v.x, v.y, v.z}, 1e-9);
    }

    @Test
    public void viewRotationsAndProjection() {
        // the view matrix of Animator3DFrame for its "East" button: east comes to the viewer
        // (view z into the screen), north to the right, up to the top
        Matrix3D view = new Matrix3D();
        // The three steps do not commute; changing their order moves the axes asserted below.
        view.scale(1., 1., -1.);
        view.xrot(-90.);
        view.yrot(90.);
        assertVect(0., 0., -1., new Vect3D(1, 0, 0).mult(view));
        assertVect(1., 0., 0., new Vect3D(0, 1, 0).mult(view));
        assertVect(0., 1., 0., new Vect3D(0, 0, 1).mult(view));
        Matrix3D inverse = new Matrix3D(view);
        // A reflection and two rotations make an orthogonal matrix, so rotInvert must give the
        // exact inverse and the product keeps (2, 3, 4).
        inverse.rotInvert();
        view.mult(inverse);
        assertVect(2., 3., 4., new Vect3D(2, 3, 4).mult(view));

        // screen: 10 pixels per unit, y down, origin at (100, 100)
        Matrix3D proj = new Matrix3D();
        proj.scale(10., -10., 10.);
        proj.translate(100, 100, 0.);
        Matrix3D.setPerspTrans(new Matrix3D(), -1., proj);
        // With -1 nothing shrinks: x = 2 * 10 + 100 = 120, y = 3 * -10 + 100 = 70.
        assertArrayEquals(new double[] {120., 70., 10.}, Matrix3D.perspTransform(new Vect3D(2, 3, 5)), 1e-9);
        // eye 10 in front: a point 5 behind the view plane shrinks by 10/15
        Matrix3D.setPerspTrans(new Matrix3D(), 10., proj);
        assertArrayEquals(new double[] {100. + 40. / 3., 80., 20. / 3.},
                          Matrix3D.perspTransform(new Vect3D(2, 3, 5)), 1e-9);
        // A point at z = -10, the eye's own depth, has no projection.
        assertNull(Matrix3D.perspTransform(new Vect3D(0, 0, -10)));
    }

    @Test
    public void animator3DFrameDrawsSets() throws Exception {
        Animator3DFrame frame = new Animator3DFrame(sample -> "", "test", null);
        try {
            Vect3D[] ends = {new Vect3D(-5, 0, 0), new Vect3D(5, 0, 0)};
            DrawableSet3D[][] sets = {{new Line3D(ends, Color.green)}};
            // as CrossSectionPanel: perspective view from above, label on axis 1, no animation
            frame.init(null, sets, null, new RangeDouble(-10., 10.), "", true, 0., 0., Color.orange,
                       new int[] {1}, "km", false, false);
            // 200 x 200 matches the size given to print.
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            // on the event thread, as the frame's own painting, which shares Matrix3D's projection
            SwingUtilities.invokeAndWait(() -> frame.print(g, new Dimension(200, 200)));
            g.dispose();
            // 0.7 * 200 / 20 = 7 pixels per unit: the line spans x 65 to 135 on the centre row
            assertEquals(Color.green.getRGB(), image.getRGB(130, 100));
            // the x axis (hardcopy gray) goes on to x 170, on a white background
            assertEquals(Color.gray.getRGB(), image.getRGB(140, 100));
            // A pixel off both the line and the axis.
            assertEquals(Color.white.getRGB(), image.getRGB(130, 130));
        } finally {
            // Disposed in finally, so the frame closes even when an assertion fails.
            frame.dispose();
        }
    }

}
