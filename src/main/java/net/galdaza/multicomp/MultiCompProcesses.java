package net.galdaza.multicomp;

/**
 * Vector operations on three-component traces, sample by sample: magnitude and angles of one
 * station, and component-wise products, quotient, sum, difference, dot and cross products with
 * another station.
 */
public class MultiCompProcesses extends MultiCompProcess {

    /** |v|: one trace. */
    public static final int MAGNITUDE = 0;
    /** Component-wise v * w: Z, N, E. */
    public static final int MULTIPLY = 1;
    /** Component-wise v / w: Z, N, E. */
    public static final int DIVIDE = 2;
    /** v + w: Z, N, E. */
    public static final int ADD = 3;
    /** v - w: Z, N, E. */
    public static final int SUBTRACT = 4;
    /** v . w: one trace. */
    public static final int DOT_PRODUCT = 5;
    /** v x w in the right-handed east, north, up frame: Z, N, E. */
    public static final int CROSS_PRODUCT = 6;
    /** Azimuth (degrees from north towards east) and incidence (degrees from up) of v. */
    public static final int ANGLES = 7;

    /**
     * One of the constants above. Only apply checks the range.
     */
    protected int type;

    public MultiCompProcesses(int type) {
        this.type = type;
    }

    public boolean needsOther() {
        // An unknown type also reports true, but apply rejects it before other is used.
        return type != MAGNITUDE && type != ANGLES;
    }

    public String[] getOutputNames() {
        if (type == MAGNITUDE)
            return new String[] { "MAG" };
        if (type == DOT_PRODUCT)
            return new String[] { "DOT" };
        if (type == ANGLES)
            return new String[] { "AZI", "INC" };
        return new String[] { "Z", "N", "E" };
    }

    public float[][] apply(float[][] comp, float[][] other) throws MultiCompException {
        // This is checked before needsOther, so an unknown type gets this message and not "no
        // other station".
        if (type < MAGNITUDE || type > ANGLES)
            throw new MultiCompException("invalid multi-component process: " + type);
        if (needsOther() && other == null)
            throw new MultiCompException("no other station");
        // other limits the length only when it is used, so an unneeded other station cannot
        // shorten the output.
        int length = commonLength(comp, needsOther() ? other : null);
        float[][] out = new float[getOutputNames().length][length];
        for (int i = 0; i < length; i++) {
            float z = comp[0][i], n = comp[1][i], e = comp[2][i];
            // These stay zero for the one-station types.
            float oz = 0.0f, on = 0.0f, oe = 0.0f;
            if (needsOther()) {
                oz = other[0][i];
                on = other[1][i];
                oe = other[2][i];
            }
            switch (type) {
            case MAGNITUDE:
                out[0][i] = (float) Math.sqrt(z * z + n * n + e * e);
                break;
            case ANGLES:
                // A zero horizontal vector gives azimuth 0; a zero vector also gives incidence 0.
                out[0][i] = (float) azimuth(n, e);
                out[1][i] = (float) incidence(z, n, e);
                break;
            case DOT_PRODUCT:
                out[0][i] = z * oz + n * on + e * oe;
                break;
            case CROSS_PRODUCT:
                // (E, N, Z) x (oE, oN, oZ)
                out[2][i] = n * oz - z * on;
                out[1][i] = z * oe - e * oz;
                // Example: east times north is up. With e = 1 and on = 1, output Z is 1, as in a
                // right-handed east, north, up frame.
                out[0][i] = e * on - n * oe;
                break;
            default:
                // Only MULTIPLY, DIVIDE, ADD and SUBTRACT reach here. DIVIDE by a zero sample
                // gives infinity or NaN, not an exception.
                out[0][i] = combine(z, oz);
                out[1][i] = combine(n, on);
                out[2][i] = combine(e, oe);
            }
        }
        return out;
    }

    /**
     * Component-wise MULTIPLY, DIVIDE, ADD or SUBTRACT.
     */
    protected float combine(float a, float b) {
        if (type == MULTIPLY)
            return a * b;
        if (type == DIVIDE)
            return a / b;
        if (type == ADD)
            return a + b;
        // Only SUBTRACT gets here, because apply sends no other type.
        return a - b;
    }
}
