package net.galdaza.graphics3d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DecimalFormat;

/**
 * 3D axes: the edges of the axes box and an axis through its centre parallel to each of x, y and
 * z, with a label beyond the positive end of each axis (the axis maximum unless set otherwise).
*/

public class Axes3D extends DrawableSet3D
{

    /** Axis ranges as given. */
    public double xmin0, xmax0, ymin0, ymax0, zmin0, zmax0;

    /** Axis ranges drawn. */
    public double xmin, xmax, ymin, ymax, zmin, zmax;

    /** Labels of the x, y and z axes (indices 0, 1, 2). */
    protected String labels[] = new String[3];

    protected Component parent;

    /** Points: 8 box corners (bit 1 x, bit 2 y, bit 4 z at maximum), 6 axis ends, 3 label places. */
    protected static final int AXIS_END = 8;

    /**
     * Labels follow the six axis ends (8 + 6), so the points array holds 8 + 6 + 3 = 17 entries.
     */
    protected static final int LABEL = 14;

    public Axes3D(double xmin, double xmax, double ymin, double ymax, double zmin, double zmax,
                  Component parent, Color color)
    {
        this.xmin0 = this.xmin = xmin;
        this.xmax0 = this.xmax = xmax;
        this.ymin0 = this.ymin = ymin;
        this.ymax0 = this.ymax = ymax;
        this.zmin0 = this.zmin = zmin;
        this.zmax0 = this.zmax = zmax;
        this.parent = parent;
        this.color = color;
        // By default each label shows the axis maximum, as it sits beyond the positive end.
        labels[0] = format(xmax);
        labels[1] = format(ymax);
        labels[2] = format(zmax);
        // With offset 0 the labels sit on the axis ends until createLabels moves them out.
        setPoints(0.);
    }

    protected static String format(double value)
    {
        double abs = Math.abs(value);
        // Plain decimals with up to three places for 0 and for 0.01 <= |value| < 100000,
        // scientific otherwise, e.g. 250000 gives "2.5E5".
        if (abs == 0. || (abs >= 0.01 && abs < 100000.))
            return new DecimalFormat("0.###").format(value);
        return new DecimalFormat("0.##E0").format(value);
    }

    /** Set the points, with the labels a distance labelOffset beyond the axis ends. */
    protected void setPoints(double labelOffset)
    {
        double xc = (xmin + xmax) / 2., yc = (ymin + ymax) / 2., zc = (zmin + zmax) / 2.;
        points = new Vect3D[17];
        for (int i = 0; i < 8; i++)
        {
            // Bit 1 picks x, bit 2 y, bit 4 z at maximum; e.g. i = 5 is (xmax, ymin, zmax).
            points[i] = new Vect3D((i & 1) == 0 ? xmin : xmax, (i & 2) == 0 ? ymin : ymax, (i & 4) == 0 ? zmin : zmax);
        }
        points[AXIS_END] = new Vect3D(xmin, yc, zc);
        points[AXIS_END + 1] = new Vect3D(xmax, yc, zc);
        points[AXIS_END + 2] = new Vect3D(xc, ymin, zc);
        points[AXIS_END + 3] = new Vect3D(xc, ymax, zc);
        points[AXIS_END + 4] = new Vect3D(xc, yc, zmin);
        points[AXIS_END + 5] = new Vect3D(xc, yc, zmax);
        points[LABEL] = new Vect3D(xmax + labelOffset, yc, zc);
        points[LABEL + 1] = new Vect3D(xc, ymax + labelOffset, zc);
        points[LABEL + 2] = new Vect3D(xc, yc, zmax + labelOffset);
        // The points were replaced, so -1 forces a new transform at the next paint.
        perspTransIndex = -1;
    }

    /**
     * Place the labels one text line beyond the axis ends.
     * @param pix2WorldScale world size of one pixel.
     */
    public void createLabels(double pix2WorldScale)
    {
        Font font = parent.getFont();
        // Without a font a line height of 12 pixels is assumed.
        int lineHeight = font == null ? 12 : parent.getFontMetrics(font).getHeight();
        setPoints(lineHeight * pix2WorldScale);
    }

    /** Overwrite the label of an axis (0 x, 1 y, 2 z). */
    public void setAxisLabelToValue(int axisIndex, String text)
    {
        // axisIndex must be 0, 1 or 2.
        labels[axisIndex] = text;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    /** Paint the whole axes; the sample range is not used. */
    public void paint(Graphics g, int first, int last, Color drawColor)
    {
        checkTransform();
        g.setColor(drawColor != null ? drawColor : color);
        for (int i = 0; i < 8; i++)
        {
            // Each box edge joins two corners differing in one bit and is drawn only from the
            // corner where that bit is clear, so each of the 12 edges is drawn once.
            for (int bit = 1; bit < 8; bit *= 2)
            {
                if ((i & bit) == 0)
                    drawLine(g, i, i | bit);
            }
        }
        // Pairs 8-9, 10-11 and 12-13 are the x, y and z axes.
        for (int i = AXIS_END; i < LABEL; i += 2)
            drawLine(g, i, i + 1);
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < 3; i++)
        {
            if (visible[LABEL + i] && labels[i] != null)
                g.drawString(labels[i], xScreen[LABEL + i] - fm.stringWidth(labels[i]) / 2,
                             yScreen[LABEL + i] + fm.getAscent() / 2);
        }
    }

    protected void drawLine(Graphics g, int i, int j)
    {
        // An edge is skipped when either end is not in front of the eye.
        if (visible[i] && visible[j])
            g.drawLine(xScreen[i], yScreen[i], xScreen[j], yScreen[j]);
    }

}
