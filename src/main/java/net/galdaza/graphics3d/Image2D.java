package net.galdaza.graphics3d;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

import net.galdaza.geog.GeogCoords;

/**
 * A map image lying in the plane z = 0 of a 3D view, placed by the geographic co-ordinates of
 * its corners. It is drawn as a flat image, so it fits only views from directly above.
*/

public class Image2D
{

    protected Image image;

    /** Corners in world co-ordinates: upper left, upper right, lower left, lower right. */
    protected Vect3D corners[] = new Vect3D[4];

    protected boolean scaleByHeightOnly = false;

    /**
     * @param zone latitude and longitude ([i][0], [i][1]) of the image corners: upper left,
     * upper right, lower left, lower right.
     * @param geogCoords the geographic to world transformation.
     */
    public Image2D(Image image, double zone[][], GeogCoords geogCoords)
    {
        this.image = image;
        for (int i = 0; i < 4; i++)
            corners[i] = geogCoords.geog2xyz(zone[i][0], zone[i][1], 0.);
    }

    /** If true the image keeps its aspect ratio and is scaled by its height alone. */
    public void setScaleByHeightOnly(boolean scaleByHeightOnly)
    {
        this.scaleByHeightOnly = scaleByHeightOnly;
    }

    /**
     * Paint the image with the current perspective transformation of Matrix3D.
     * @param rotation screen rotation of the image in degrees (clockwise), the view rotation
     * about z with its sign changed.
     */
    public void paint(Graphics g, double rotation, ImageObserver observer)
    {
        double screen[][] = new double[4][];
        for (int i = 0; i < 4; i++)
        {
            screen[i] = Matrix3D.perspTransform(corners[i]);
            // If any corner is not in front of the eye the whole image is skipped.
            if (screen[i] == null)
                return;
        }
        // The image centre is the mean of the four screen corners.
        double xCenter = (screen[0][0] + screen[1][0] + screen[2][0] + screen[3][0]) / 4.;
        double yCenter = (screen[0][1] + screen[1][1] + screen[2][1] + screen[3][1]) / 4.;
        // Height is the distance between the midpoints of the top and bottom edges; width below
        // uses the left and right edges.
        double height = Math.hypot((screen[2][0] + screen[3][0] - screen[0][0] - screen[1][0]) / 2.,
                                   (screen[2][1] + screen[3][1] - screen[0][1] - screen[1][1]) / 2.);
        double width = Math.hypot((screen[1][0] + screen[3][0] - screen[0][0] - screen[2][0]) / 2.,
                                  (screen[1][1] + screen[3][1] - screen[0][1] - screen[2][1]) / 2.);
        int imageWidth = image.getWidth(observer);
        int imageHeight = image.getHeight(observer);
        // Width and height are -1 while the image is still loading; nothing is drawn then.
        if (imageWidth <= 0 || imageHeight <= 0)
            return;
        if (scaleByHeightOnly)
            width = height * imageWidth / imageHeight;
        // Working on a copy keeps the translation and rotation off the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(xCenter, yCenter);
        g2.rotate(Math.toRadians(rotation));
        // The image is drawn centred on the translated origin, so the rotation turns it about its
        // centre.
        g2.drawImage(image, (int) Math.round(-width / 2.), (int) Math.round(-height / 2.),
                     (int) Math.round(width), (int) Math.round(height), observer);
        g2.dispose();
    }

}
