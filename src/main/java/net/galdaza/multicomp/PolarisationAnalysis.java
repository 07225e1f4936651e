package net.galdaza.multicomp;

import java.util.Arrays;

import org.apache.commons.math.complex.Complex;

import net.galdaza.freq.FFT;

/**
 * Polarisation analysis of three-component traces in a sliding window of windowWidth samples
 * centred on each sample. COVARIANCE: eigen-analysis of the covariance matrix of the samples,
 * giving the rectilinearity 1 - (l2 + l3) / (2 l1) and the direction of the principal axis.
 * COHERENCY: eigen-analysis of the coherency matrix of the analytic signals, giving the
 * polarisation strength 1 - (l2 + l3) / l1, the ellipticity (minor / major axis) and the
 * direction of the major axis. The direction is given as azimuth and incidence of the axis
 * pointing up.
 */
public class PolarisationAnalysis extends MultiCompProcess {

    /** Types, in the order of the polarisation tool's type names. */
    public static final int COVARIANCE = 0;
    public static final int COHERENCY = 1;

    /**
     * The index equals the type constant; setType(String) depends on this order.
     */
    protected static final String[] TYPE_NAMES = { "COVARIANCE", "COHERENCY" };

    /** Name of the locale the analysis was created for. */
    protected String localeName;

    protected int type;

    /** Window width, in samples. */
    protected int windowWidth;

    /**
     * Nothing is checked here; apply calls checkSettings first.
     */
    public PolarisationAnalysis(String localeName, int type, int windowWidth) {
        this.localeName = localeName;
        this.type = type;
        this.windowWidth = windowWidth;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) throws MultiCompException {
        if (type < COVARIANCE || type > COHERENCY)
            throw new MultiCompException("invalid polarisation type: " + type);
        this.type = type;
    }

    /**
     * Sets the type from its name, in any case.
     */
    public void setType(String name) throws MultiCompException {
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            // name must not be null. Blanks around it are ignored.
            if (TYPE_NAMES[i].equalsIgnoreCase(name.trim())) {
                type = i;
                return;
            }
        }
        throw new MultiCompException("invalid polarisation type: " + name);
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    /**
     * Sets the window width in samples; a value that is not a whole number of at least 2 is
     * rejected and the previous one kept.
     */
    public void setWindowWidth(String value) throws MultiCompException {
        int width;
        try {
            // Blanks around the number are ignored. A null value is rejected like any other
            // invalid one.
            width = Integer.parseInt(value.trim());
        } catch (Exception e) {
            throw new MultiCompException("invalid window width: " + value);
        }
        if (width < 2)
            throw new MultiCompException("window width must be at least 2 samples: " + value);
        windowWidth = width;
    }

    public void checkSettings() throws MultiCompException {
        if (type < COVARIANCE || type > COHERENCY)
            throw new MultiCompException("invalid polarisation type: " + type);
        if (windowWidth < 2)
            throw new MultiCompException("window width must be at least 2 samples: " + windowWidth);
    }

    public String[] getOutputNames() {
        if (type == COHERENCY)
            return new String[] { "POL", "ELL", "AZI", "INC" };
        return new String[] { "RECT", "AZI", "INC" };
    }

    /**
     * Analyses comp (other is not used).
     */
    public float[][] apply(float[][] comp, float[][] other) throws MultiCompException {
        checkSettings();
        // other is ignored and does not limit the length.
        int length = commonLength(comp, null);
        // per sample products of the components, summed from the start: for COVARIANCE the 3
        // samples and the 6 products a_r a_s; for COHERENCY the 6 Re(u_r conj(u_s)) and the 3
        // Im(u_r conj(u_s)), r < s
        double[][] re = new double[3][length];
        double[][] im = new double[3][length];
        for (int c = 0; c < 3; c++) {
            if (type == COHERENCY) {
                // The transform covers the whole trace; only the first length values are used.
                Complex[] analytic = FFT.analyticSignal(comp[c]);
                for (int i = 0; i < length; i++) {
                    re[c][i] = analytic[i].getReal();
                    im[c][i] = analytic[i].getImaginary();
                }
            } else {
                // The imaginary parts stay zero for COVARIANCE, so the sums below reduce to plain
                // products.
                for (int i = 0; i < length; i++)
                    re[c][i] = comp[c][i];
            }
        }
        // Diagonal pairs come first. Pairs p >= 3 are the off-diagonal ones, the only ones with an
        // imaginary part.
        int[][] pairs = { { 0, 0 }, { 1, 1 }, { 2, 2 }, { 0, 1 }, { 0, 2 }, { 1, 2 } };
        // Prefix sums: sum[i] holds the totals over samples 0 to i - 1, so the total of any window
        // is one subtraction.
        double[][] sum = new double[length + 1][12];
        for (int i = 0; i < length; i++) {
            double[] s = sum[i + 1];
            System.arraycopy(sum[i], 0, s, 0, 12);
            for (int p = 0; p < 6; p++) {
                int r = pairs[p][0], q = pairs[p][1];
                s[p] += re[r][i] * re[q][i] + im[r][i] * im[q][i];
                // This adds zero for COVARIANCE, and zero for the diagonal (p < 3) in COHERENCY.
                // Only because of that can columns 9 to 11 hold the sample sums for one type and
                // the off-diagonal imaginary parts for the other.
                s[6 + p] += im[r][i] * re[q][i] - re[r][i] * im[q][i];
            }
            for (int c = 0; c < 3 && type == COVARIANCE; c++)
                s[9 + c] += re[c][i];
        }

        String[] names = getOutputNames();
        float[][] out = new float[names.length][length];
        for (int i = 0; i < length; i++) {
            // At the start the window slides forward to keep its width: width 5 at i = 0 covers
            // samples 0 to 4. At the end it is cut: length 10 at i = 9 covers samples 7 to 9,
            // count 3. count is never below 1.
            int first = Math.max(0, i - windowWidth / 2);
            int last = Math.min(length, first + windowWidth);
            int count = last - first;
            double[] w = new double[12];
            for (int k = 0; k < 12; k++)
                w[k] = (sum[last][k] - sum[first][k]) / count;
            double[][] a = new double[3][3];
            double[][] b = new double[3][3];
            for (int p = 0; p < 6; p++) {
                int r = pairs[p][0], q = pairs[p][1];
                // COVARIANCE uses the mean of the products less the product of the means.
                // COHERENCY uses the mean of Re(u_r conj(u_s)), with no mean removed.
                a[r][q] = a[q][r] = w[p] - (type == COVARIANCE ? w[9 + r] * w[9 + q] : 0.0);
                if (p >= 3) {
                    b[r][q] = w[6 + p];
                    // The imaginary part is antisymmetric because the matrix is Hermitian.
                    b[q][r] = -w[6 + p];
                }
            }
            double[] axis;
            if (type == COVARIANCE) {
                double[][] vectors = new double[3][3];
                double[] l = eigen(a, vectors);
                // Gives 1 for purely linear motion (l2 = l3 = 0) and 0 when all three eigenvalues
                // are equal. A window with no variation also gives 0.
                out[0][i] = l[0] > 0.0 ? (float) (1.0 - (l[1] + l[2]) / (2.0 * l[0])) : 0.0f;
                // Column 0 holds the eigenvector of the largest eigenvalue.
                axis = new double[] { vectors[0][0], vectors[1][0], vectors[2][0] };
            } else {
                // Hermitian a + i b as the real symmetric [[a, -b], [b, a]]: each eigenvalue
                // twice, eigenvector (x, y) for x + i y
                double[][] m = new double[6][6];
                for (int r = 0; r < 3; r++) {
                    for (int q = 0; q < 3; q++) {
                        m[r][q] = m[r + 3][q + 3] = a[r][q];
                        m[r + 3][q] = b[r][q];
                        m[r][q + 3] = -b[r][q];
                    }
                }
                double[][] vectors = new double[6][6];
                double[] l = eigen(m, vectors);
                // Each eigenvalue appears twice, so l[0], l[2] and l[4] are the three distinct
                // ones. Example: 2, 2, 1, 1, 0, 0 gives 1 - 1 / 2 = 0.5.
                out[0][i] = l[0] > 0.0 ? (float) (1.0 - (l[2] + l[4]) / l[0]) : 0.0f;
                // rotate the phase of x + i y to make the real part (major axis) longest
                double xx = 0.0, yy = 0.0, xy = 0.0;
                for (int r = 0; r < 3; r++) {
                    xx += vectors[r][0] * vectors[r][0];
                    yy += vectors[r + 3][0] * vectors[r + 3][0];
                    xy += vectors[r][0] * vectors[r + 3][0];
                }
                // This phase makes the real and imaginary parts orthogonal, with the real part the
                // longer.
                double phase = 0.5 * Math.atan2(-2.0 * xy, xx - yy);
                double cos = Math.cos(phase), sin = Math.sin(phase);
                axis = new double[3];
                double major = 0.0, minor = 0.0;
                for (int r = 0; r < 3; r++) {
                    axis[r] = vectors[r][0] * cos - vectors[r + 3][0] * sin;
                    double minorComp = vectors[r][0] * sin + vectors[r + 3][0] * cos;
                    major += axis[r] * axis[r];
                    minor += minorComp * minorComp;
                }
                // Ratio of the axis lengths: 0 for linear motion, 1 for circular motion.
                out[1][i] = major > 0.0 ? (float) Math.sqrt(minor / major) : 0.0f;
            }
            // Eigenvector signs are arbitrary. Flipping to a non-negative Z keeps the incidence at
            // most 90.
            if (axis[0] < 0.0)
                for (int r = 0; r < 3; r++)
                    axis[r] = -axis[r];
            // AZI and INC are the last two outputs for both types.
            out[names.length - 2][i] = (float) azimuth(axis[1], axis[2]);
            out[names.length - 1][i] = (float) incidence(axis[0], axis[1], axis[2]);
        }
        return out;
    }

    /**
     * Eigenvalues of the symmetric matrix a (destroyed), largest first, by Jacobi rotations;
     * the eigenvectors go into the columns of vectors in the same order.
     */
    protected static double[] eigen(double[][] a, double[][] vectors) {
        int n = a.length;
        for (int r = 0; r < n; r++)
            for (int q = 0; q < n; q++)
                vectors[r][q] = r == q ? 1.0 : 0.0;
        // At most 50 sweeps are made; the values after the last one are used as they stand.
        for (int sweep = 0; sweep < 50; sweep++) {
            double off = 0.0, diag = 0.0;
            for (int r = 0; r < n; r++) {
                diag += a[r][r] * a[r][r];
                for (int q = r + 1; q < n; q++)
                    off += a[r][q] * a[r][q];
            }
            // Stops once the off-diagonal sum of squares is at most 1e-30 of the diagonal's.
            if (off <= 1.0e-30 * diag || off == 0.0)
                break;
            for (int p = 0; p < n; p++) {
                for (int q = p + 1; q < n; q++) {
                    if (a[p][q] == 0.0)
                        continue;
                    // This angle zeroes a[p][q] after the column and row rotations below.
                    double theta = 0.5 * Math.atan2(2.0 * a[p][q], a[q][q] - a[p][p]);
                    double c = Math.cos(theta), s = Math.sin(theta);
                    // The column update followed by the row update gives R^T a R, so a stays
                    // symmetric.
                    for (int k = 0; k < n; k++) {
                        double akp = a[k][p], akq = a[k][q];
                        a[k][p] = c * akp - s * akq;
                        a[k][q] = s * akp + c * akq;
                    }
                    for (int k = 0; k < n; k++) {
                        double apk = a[p][k], aqk = a[q][k];
                        a[p][k] = c * apk - s * aqk;
                        a[q][k] = s * apk + c * aqk;
                        // Accumulates the rotations, so the columns of vectors end up as the
                        // eigenvectors.
                        double vkp = vectors[k][p], vkq = vectors[k][q];
                        vectors[k][p] = c * vkp - s * vkq;
                        vectors[k][q] = s * vkp + c * vkq;
                    }
                }
            }
        }
        // sort by eigenvalue, largest first
        double[] values = new double[n];
        // The indices are boxed so Arrays.sort accepts a comparator, which sorts them by
        // decreasing eigenvalue.
        Integer[] order = new Integer[n];
        for (int r = 0; r < n; r++) {
            values[r] = a[r][r];
            order[r] = r;
        }
        Arrays.sort(order, (x, y) -> Double.compare(values[y], values[x]));
        double[] sorted = new double[n];
        // A copy is needed because columns are moved within the same array.
        double[][] copy = new double[n][];
        for (int r = 0; r < n; r++)
            copy[r] = vectors[r].clone();
        for (int j = 0; j < n; j++) {
            sorted[j] = values[order[j]];
            for (int r = 0; r < n; r++)
                vectors[r][j] = copy[r][order[j]];
        }
        return sorted;
    }
}
