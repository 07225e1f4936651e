package net.galdaza.util;

import java.util.Locale;

/**
 * <p>NumberFormat
 * <p>Formats numbers as strings with a given number of decimals and an optional field width,
 * always with '.' as decimal point.
 */
public class NumberFormat {

    /**
     * Returns value with numDecimals digits after the decimal point.
     */
    public static String decimalString(double value, int numDecimals) {
        return (decimalString(value, -1, numDecimals, false));
    }

    /**
     * Returns value with numDecimals digits after the decimal point, padded on the left to width
     * characters (no padding for a width below 1), with zeros if zeroPad, else with blanks.
     */
    public static String decimalString(double value, int width, int numDecimals, boolean zeroPad) {
        // Locale.US keeps '.' as the decimal point whatever the default locale; a negative
        // numDecimals counts as 0.
        return (pad(String.format(Locale.US, "%." + Math.max(0, numDecimals) + "f", value), width, zeroPad));
    }

    /**
     * As doubleString(double, int, int, boolean) with blank padding.
     */
    public static String doubleString(double value, int width, int numDecimals) {
        return (doubleString(value, width, numDecimals, false));
    }

    /**
     * As decimalString(double, int, int, boolean), but in exponent form (e.g. "1.20000E-07") when
     * the decimal form would show no significant digit or the value is 1e7 or more in size.
     */
    public static String doubleString(double value, int width, int numDecimals, boolean zeroPad) {
        double abs = Math.abs(value);
        // Zero, NaN and infinities always take the decimal form. With 3 decimals, sizes below
        // 0.0005 would print as 0.000, so they switch to exponent form.
        if (abs != 0.0 && !Double.isNaN(value) && !Double.isInfinite(value)
                && (abs < 0.5 * Math.pow(10.0, -numDecimals) || abs >= 1.0e7)) {
            return (pad(String.format(Locale.US, "%." + Math.max(0, numDecimals) + "E", value), width, zeroPad));
        }
        return (decimalString(value, width, numDecimals, zeroPad));
    }

    /**
     * Returns value padded on the left with zeros to width digits (no padding for a width below 1),
     * e.g. intString(7, 3) gives "007".
     */
    public static String intString(int value, int width) {
        return (pad(String.valueOf(value), width, true));
    }

    protected static String pad(String s, int width, boolean zeroPad) {
        StringBuffer sb = new StringBuffer(s);
        // Zeros go after a leading minus sign, so -7 to width 4 gives "-007"; blanks go before the
        // sign.
        int start = (zeroPad && s.startsWith("-")) ? 1 : 0;
        // A string already width long or longer is returned unchanged.
        while (sb.length() < width) {
            sb.insert(start, zeroPad ? '0' : ' ');
        }
        return (sb.toString());
    }

}
