package net.galdaza.awt;

import java.awt.Color;
import java.util.Vector;

import net.galdaza.util.StringExt;

/**
 * A color map with red, green, and blue colors. A color map linearly interpolates color between a set
 * of color nodes.
 */
public class ColorMap {

    protected double[] nodeValues;
    protected Color[] nodeColors;


    /**
     *  Constructor 1. Both double data array and Color array must be of the
     *  same length and must be in ascending order.
     *
     * @param  nodeValues        Values of color nodes
     * @param  nodeColors        Colors of color nodes
     */
    public ColorMap(double[] nodeValues, Color[] nodeColors) {

        // The arrays are kept by reference, so later changes by the caller alter this map. colorAt
        // relies on the values being ascending.
        this.nodeValues = nodeValues;
        this.nodeColors = nodeColors;
    }

    /**
     *  Constructor 2. Parses a string of colours indexed by 0 to 1; "0,blue;
     *  0.5,cyan; 1,green". Colours may be r, g, b integers or WHITE, LIGHT_GRAY,
     *  DARK_GRAY, BLACK, BLUE, CYAN, GREEN, MAGENTA, ORANGE, PINK, RED, YELLOW.
     *
     * @param  colors           String
     * @exception  Exception  if string cannot be parsed
     */
    public ColorMap(String colors) throws Exception {

        Vector valVector = new Vector();
        Vector coVector = new Vector();
        String[] part = StringExt.parse(colors, ";");

        for (int i = 0; i < part.length; i++) {

            String[] part2 = StringExt.parse(part[i], ",");
            // A bad node value throws straight out of the constructor. Only colour parsing falls
            // back.
            valVector.addElement(Double.valueOf(part2[0]));
            Color color = null;

            try {
                // Too few fields or a component outside 0..255 makes this block throw. The second
                // field is then retried as a colour name, so "0.5,cyan" works.
                int r = Integer.parseInt(part2[1]);
                int g = Integer.parseInt(part2[2]);
                int b = Integer.parseInt(part2[3]);
                color = new Color(r, g, b);
                coVector.addElement(color);

            }
            catch (Exception e1) {

                try {
                    // try to parse as Color field name
                    color = AJLColor.createColorFromName(part2[1]);
                    coVector.addElement(color);

                }
                catch (Exception e2) {
                    // Both parse failures are joined into one message.
                    throw (new Exception(e1.getMessage() + ": " + e2.getMessage()));
                }
            }
        }

        double[] values = new double[valVector.size()];

        for (int i = 0; i < valVector.size(); i++) {
            values[i] = ((Double)valVector.elementAt(i)).doubleValue();
        }

        Color[] colors2 = new Color[coVector.size()];
        coVector.copyInto(colors2);
        nodeValues = values;
        nodeColors = colors2;
    }

    /**
     *  Get the color for a value of interest, using linear interpolation if
     *  inside known values range.
     *
     * @param  val            Value of interest.
     * @return                Color at value of interest.
     */
    public Color colorAt(double val) {

        int n = 0;

        // This stops at the first node whose value is at or above val.
        while (n < nodeValues.length && val > nodeValues[n]) {
            n++;
        }

        // Values at or below the first node take its colour. With no nodes, this index throws.
        if (n <= 0) {
            return nodeColors[0];
        }
        else if (n >= nodeValues.length) {
            return nodeColors[nodeValues.length - 1];
        }
        else {
            // Because the values ascend, nodeValues[n-1] < val <= nodeValues[n]. That keeps the
            // divisor positive and fr in (0, 1]. Halfway from blue (0,0,255) to green (0,255,0)
            // gives (0, 127, 128), because the cast truncates toward zero.
            double fr = (val - nodeValues[n - 1])/(nodeValues[n] - nodeValues[n - 1]);
            int r = nodeColors[n - 1].getRed() + (int)(fr*(nodeColors[n].getRed() - nodeColors[n - 1].getRed()));
            int g = nodeColors[n - 1].getGreen() + (int)(fr*(nodeColors[n].getGreen() - nodeColors[n - 1].getGreen()));
            int b = nodeColors[n - 1].getBlue() + (int)(fr*(nodeColors[n].getBlue() - nodeColors[n - 1].getBlue()));

            // Keeps each component inside the 0..255 range that Color accepts.
            if (r < 0) {
                r = 0;
            }
            else if (r > 255) {
                r = 255;
            }
            if (g < 0) {
                g = 0;
            }
            else if (g > 255) {
                g = 255;
            }
            if (b < 0) {
                b = 0;
            }
            else if (b > 255) {
                b = 255;
            }
            return (new Color(r, g, b));
        }
    }
}
