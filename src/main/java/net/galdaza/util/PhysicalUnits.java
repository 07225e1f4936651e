package net.galdaza.util;

/**
 * <p>PhysicalUnits
 * <p>Angle ranges and unit names.
 */
public class PhysicalUnits {

    /**
     * Returns the angle in degrees brought into 0 (included) to 360 (excluded).
     */
    public static double angle0to360(double angle) {
        // Java's % keeps the sign of the dividend, so -30 stays -30 here and becomes 330 after the
        // addition.
        double a = angle % 360.0;
        if (a < 0.0) {
            a += 360.0;
        }
        // a tiny negative angle gives 360.0 after the addition
        if (a >= 360.0) {
            a -= 360.0;
        }
        return (a);
    }

    /**
     * Returns the angle in degrees brought into -180 (included) to 180 (excluded), e.g. 340 gives
     * -20.
     */
    public static double angleMinus180to180(double angle) {
        double a = angle0to360(angle);
        return (a >= 180.0 ? a - 360.0 : a);
    }

    /**
     * Returns the units of the time derivative of a quantity in the given units: "m" gives "m/s",
     * "m/s" gives "m/s2", "m/s2" gives "m/s3".
     */
    public static String timeDerivative(String units) {
        if (units.endsWith("/s")) {
            return (units + "2");
        }
        // For "m/s2" the number after the last "/s" is raised by one; a suffix that is not a
        // number, as in "m/sr", falls through and gives "m/sr/s".
        int i = units.lastIndexOf("/s");
        if (i >= 0) {
            try {
                return (units.substring(0, i + 2) + (Integer.parseInt(units.substring(i + 2)) + 1));
            } catch (NumberFormatException e) {
            }
        }
        return (units + "/s");
    }

}
