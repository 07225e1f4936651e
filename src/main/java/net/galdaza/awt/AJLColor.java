package net.galdaza.awt;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.StringTokenizer;

import net.galdaza.swing.ApplicationJComp;

/**
 *  Useful Methods Dealing with Colors
 */
public class AJLColor {

    /**
     * Captured from SystemColor once, when the class loads. The fields are public and not final,
     * so callers may replace them.
     */
    public static Color control = SystemColor.control;
    public static Color controlText = SystemColor.controlText;
    public static Color controlHighlight = SystemColor.controlHighlight;
    public static Color controlLtHighlight = SystemColor.controlLtHighlight;
    public static Color controlShadow = SystemColor.controlShadow;
    public static Color menu = SystemColor.menu;
    public static Color menuText = SystemColor.menuText;
    public static Color text = SystemColor.text;
    public static Color textHighlight = SystemColor.textHighlight;
    public static Color textText = SystemColor.textText;
    public static Color textHighlightText = SystemColor.textHighlightText;

    protected static boolean invertGreyScaleOnly = false;

    /**
     *  Lightens the specified Color by adding 64 to each of the red, green, and blue components, limiting
     *  each component to at most 255.
     *
     * @param  color  AWT Color to be lightened
     * @return        AWT Color
     */
    public static Color lighter(Color color) {

        // Components are capped at 255 and never wrap. (200, 100, 0) becomes (255, 164, 64).
        int delta = 64;
        int maxvalue = 255;
        int red = color.getRed() + delta;

        if (red > maxvalue) {

            red = maxvalue;
        }
        int green = color.getGreen() + delta;

        if (green > maxvalue) {

            green = maxvalue;
        }
        int blue = color.getBlue() + delta;

        if (blue > maxvalue) {

            blue = maxvalue;
        }
        return new Color(red, green, blue);
    }

    /**
     *  Sets whether or not only greyscale color values are affected by invert(). If set to false then all
     *  color values are inverted.
     *
     * @param  flag  invertGreyScaleOnly
     */
    public static void setInvertGreyScaleOnly(boolean flag) {

        invertGreyScaleOnly = flag;
    }

    /**
     *  Gets the inverse of the specified AWT Color.
     *
     * @param  color  specified AWT Color
     * @return        AWT Color
     */
    public static Color invert(Color color) {

        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();

        // A colour counts as grey only when red, green and blue are all equal. With the flag set,
        // any other colour comes back unchanged as a new opaque Color.
        if (invertGreyScaleOnly && (red != green || green != blue)) {
            return new Color(red, green, blue);
        }
        else {
            // Each component is mirrored around 255, so (10, 200, 255) becomes (245, 55, 0).
            return new Color(255 - red, 255 - green, 255 - blue);
        }
    }

    /**
     *  Gets the greyscale of the specified AWT Color.
     *
     * @param  color  specified AWT Color
     * @return        AWT Color
     */
    public static Color greyscale(Color color) {

        // Plain integer mean that rounds down. (255, 0, 1) gives 256/3 = 85.
        int grey = (color.getRed() + color.getGreen() + color.getBlue()) / 3;
        return new Color(grey, grey, grey);
    }

    /**
     *  Gets an parameter value coded as a color from the parameters of the
     *  specified associated ApplicationJComp and creates an AWT Color for it.
     *  If the color could not be parsed returns the default AWT Color. If the
     *  parameter is not defined returns the defaults AWT Color.
     *
     * @param  ajc          specified associated ApplicationJComp
     * @param  name         name of parameter
     * @param  defaultcolor default AWT Color
     * @return              AWT Color
     */
    public static Color createColor(ApplicationJComp ajc, String name, Color defaultcolor) {

        try {
            String parameter = null;

            // An undefined parameter returns the default without writing any message.
            if ((parameter = ajc.getParameter(name)) == null) {
                return (defaultcolor);
            }
            else {
                return (createColor(parameter));
            }
        }
        catch (Exception e) {
            // A parse failure is reported together with the parameter name, and the default is
            // still returned.
            ajc.writeMessage(e.getMessage() + ": " + name);
            return (defaultcolor);
        }
    }

    /**
     *  Creates an AWT Color from a String coded as an integer triplet or as a Color name.
     *
     * @param  s            String
     * @return              AWT Color
     * @exception  Exception  if color can not be parsed
     */
    public static Color createColor(String s) throws Exception {

        Color color = null;

        try {
            // first try to parse as integer color values
            StringTokenizer tokens = new StringTokenizer(s, ",");
            int r = Integer.valueOf(tokens.nextToken()).intValue();
            int g = Integer.valueOf(tokens.nextToken()).intValue();
            int b = Integer.valueOf(tokens.nextToken()).intValue();

            // The exception thrown here is caught just below, so an out-of-range triplet is also
            // tried as a colour name before failing.
            if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
                throw (new Exception("AJLColor: ERROR: invalid color values in: " + s));
            }
            else {
                color = new Color(r, g, b);
            }
        }
        catch (Exception e1) {

            try {
                // try to parse as Color field name
                color = createColorFromName(s);

            }
            catch (Exception e2) {
                // The message carries both the numeric and the name failure.
                throw (new Exception("AJLColor: ERROR: parsing color: " + s + ": " + e1 + ": " + e2));
            }
        }

        return (color);
    }

    /**
     *  Creates an AWT Color from strings WHITE, LIGHT_GRAY, DARK_GRAY, BLACK, BLUE, 
     *  CYAN, GREEN, MAGENTA, ORANGE, PINK, RED, or YELLOW.
     *
     * @param  name         color name
     * @return              AWT Color
     * @exception  Exception  if color can not be recognized
     */
    public static Color createColorFromName(String name) throws Exception {

        // Matching ignores case but needs the underscore spelling, so "light_gray" is accepted and
        // "lightGray" is not.
        if (name.equalsIgnoreCase("WHITE")) {
            return (Color.white);
        }
        else if (name.equalsIgnoreCase("LIGHT_GRAY")) {
            return (Color.lightGray);
        }
        else if (name.equalsIgnoreCase("DARK_GRAY")) {
            return (Color.darkGray);
        }
        else if (name.equalsIgnoreCase("BLACK")) {
            return (Color.black);
        }
        else if (name.equalsIgnoreCase("BLUE")) {
            return (Color.blue);
        }
        else if (name.equalsIgnoreCase("CYAN")) {
            return (Color.cyan);
        }
        else if (name.equalsIgnoreCase("GREEN")) {
            return (Color.green);
        }
        else if (name.equalsIgnoreCase("MAGENTA")) {
            return (Color.magenta);
        }
        else if (name.equalsIgnoreCase("ORANGE")) {
            return (Color.orange);
        }
        else if (name.equalsIgnoreCase("PINK")) {
            return (Color.pink);
        }
        else if (name.equalsIgnoreCase("RED")) {
            return (Color.red);
        }
        else if (name.equalsIgnoreCase("YELLOW")) {
            return (Color.yellow);
        }
        else {
            throw (new Exception("Unrecognized color name: " + name));
        }
    }

    /**
     *  Create a linear interpolation of colors between a start color and an end color.
     *  The start and end colors are at index n and index m, respectively. Indices outside
     *  of the arrays are skipped.
     *
     * @param  r       red values
     * @param  g       green values
     * @param  b       blue values
     * @param  n       start index
     * @param  m       end index
     * @param  tl      start color
     * @param  br      end color
     */
    public static void createLinearColorScale(int[] r, int[] g, int[] b, int n, int m,
        Color tl, Color br) {

        int rs = tl.getRed();
        int gs = tl.getGreen();
        int bs = tl.getBlue();
        int rd = br.getRed() - rs;
        int gd = br.getGreen() - gs;
        int bd = br.getBlue() - bs;
        // md is the divisor for every step, so m must differ from n. When m < n the loop does not
        // run.
        int md = m - n;

        // The end index m is included, so index m gets exactly the end colour. Each array is
        // bounds-checked on its own, so the arrays may differ in length.
        for (int i = n; i < m+1; i++) {
        
            int mi = i - n;
            if (i >= 0) {
                if (i < r.length) {
                    // Integer division truncates. Going from 0 to 255 over n=0, m=3 gives 0, 85,
                    // 170, 255.
                    r[i] = rs + rd*mi/md;
                }
                if (i < g.length) {
                    g[i] = gs + gd*mi/md;
                }
                if (i < b.length) {
                    b[i] = bs + bd*mi/md;
                }
            }
        }
    }

    public static void createLinearColorScale(byte[] r, byte[] g, byte[] b, int n, int m,
        Color tl, Color br) {

        int rs = tl.getRed();
        int gs = tl.getGreen();
        int bs = tl.getBlue();
        int rd = br.getRed() - rs;
        int gd = br.getGreen() - gs;
        int bd = br.getBlue() - bs;
        int md = m - n;

        for (int i = n; i < m+1; i++) {
        
            int mi = i - n;
            if (i >= 0) {
                if (i < r.length) {
                    // Values above 127 are stored as negative bytes. For example, 200 is stored as
                    // -56, so readers must mask with 0xFF.
                    r[i] = (byte)(rs + rd*mi/md);
                }
                if (i < g.length) {
                    g[i] = (byte)(gs + gd*mi/md);
                }
                if (i < b.length) {
                    b[i] = (byte)(bs + bd*mi/md);
                }
            }
        }
    }

    /**
     *  Color scales for values from 0 to 1, each a ColorMap from the low to the high end.
     */
    public enum ColorScale {

        RAINBOW(new double[] {0., 0.25, 0.5, 0.75, 1.},
                new Color[] {Color.blue, Color.cyan, Color.green, Color.yellow, Color.red}),
        GREYSCALE(new double[] {0., 1.}, new Color[] {Color.black, Color.white}),
        HOT(new double[] {0., 0.375, 0.75, 1.},
                new Color[] {Color.black, Color.red, Color.yellow, Color.white}),
        COOL(new double[] {0., 1.}, new Color[] {Color.cyan, Color.magenta}),
        GREEN(new double[] {0., 1.}, new Color[] {Color.black, Color.green});

        public final ColorMap colorMap;

        ColorScale(double[] nodeValues, Color[] nodeColors) {
            colorMap = new ColorMap(nodeValues, nodeColors);
        }
    }

    /**
     *  Gets the color of a value on a color scale. Values outside 0 to 1 take the end colors.
     *
     * @param  value     value from 0 (low end) to 1 (high end)
     * @param  scale     color scale
     * @param  inverted  if true, the scale is read from its high end, for inverted displays
     * @return           AWT Color
     */
    public static Color amp2color(double value, ColorScale scale, boolean inverted) {

        return (scale.colorMap.colorAt(inverted ? 1. - value : value));
    }

}
