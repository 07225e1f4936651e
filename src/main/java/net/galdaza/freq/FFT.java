package net.galdaza.freq;

import org.apache.commons.math.MathException;
import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.transform.FastFourierTransformer;

/**
 * Fast Fourier transforms of power-of-two length, handed on to the commons-math transformer.
 * The forward transform is X[k] = sum x[j] exp(-2 pi i j k / n); the inverse divides by n.
 */
public class FFT {

    /**
     * Returns the smallest power of two not less than n (1 for n below 2).
     */
    public static int nextPowerOf2(int n) {
        int size = 1;
        // For example, 1000 gives 1024, and 0 or a negative n gives 1.
        while (size < n)
            size *= 2;
        return size;
    }

    /**
     * Forward transform of real data whose length is a power of two.
     */
    public static Complex[] forward(double[] data) {
        try {
            return new FastFourierTransformer().transform(data);
        } catch (MathException e) {
            // commons-math throws a checked MathException, e.g. for a length that is not a power
            // of two. It is rethrown unchecked here.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Inverse transform of a spectrum whose length is a power of two.
     */
    public static Complex[] inverse(Complex[] spectrum) {
        try {
            return new FastFourierTransformer().inversetransform(spectrum);
        } catch (MathException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Returns the analytic signal of the samples (the samples plus i times their Hilbert
     * transform), computed on twice the next power of two and cut back to the sample length.
     */
    public static Complex[] analyticSignal(float[] sample) {
        // Twice the length keeps the circular transform from wrapping the ends into each other,
        // e.g. 300 samples use 1024 points.
        int n = nextPowerOf2(2 * sample.length);
        double[] data = new double[n];
        for (int i = 0; i < sample.length; i++)
            data[i] = sample[i];
        Complex[] spectrum = forward(data);
        // positive frequencies doubled, negative ones zeroed, DC and Nyquist kept
        for (int k = 1; k < n / 2; k++) {
            spectrum[k] = spectrum[k].multiply(new Complex(2.0, 0.0));
            spectrum[n - k] = Complex.ZERO;
        }
        Complex[] analytic = new Complex[sample.length];
        // The zero padding is cut off, leaving one value per input sample.
        System.arraycopy(inverse(spectrum), 0, analytic, 0, sample.length);
        return analytic;
    }
}
