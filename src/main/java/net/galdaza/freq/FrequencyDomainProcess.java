package net.galdaza.freq;

import org.apache.commons.math.complex.Complex;

/**
 * A process applied to the spectrum of a trace: the samples are padded with zeros to a power
 * of two, transformed, changed by processSpectrum and transformed back. The frame applies every
 * process of this package through apply.
 */
public abstract class FrequencyDomainProcess {

    /** Name of the locale the process was created for. */
    protected String localeName;

    /**
     * Only stored here; nothing in this class reads it.
     */
    protected FrequencyDomainProcess(String localeName) {
        this.localeName = localeName;
    }

    /**
     * Throws a FilterException if the settings cannot be applied.
     */
    public abstract void checkSettings() throws FilterException;

    /**
     * Changes in place the spectrum of the padded trace (index k is frequency k / (n * sampleInt)
     * up to n / 2, the rest are the negative frequencies).
     */
    protected abstract void processSpectrum(Complex[] spectrum, double sampleInt, Object[] args)
            throws FilterException;

    /**
     * Returns the least padded length for a trace of nsamp samples: twice the trace, so the
     * response does not wrap round onto it.
     */
    protected int paddedLength(int nsamp, Object[] args) throws FilterException {
        return 2 * nsamp;
    }

    /**
     * Applies the process to a trace.
     *
     * @param sample the samples, left unchanged
     * @param sampleInt sample interval, in seconds
     * @return the processed samples, as many as given
     */
    public float[] apply(float[] sample, double sampleInt) throws FilterException {
        return apply(sample, sampleInt, null);
    }

    /**
     * Applies the process to a trace with arguments of the process (see the subclass).
     */
    public float[] apply(float[] sample, double sampleInt, Object[] args) throws FilterException {
        // Settings are checked before any array is allocated or transformed, so a bad setting
        // throws before any work is done.
        checkSettings();
        // Java zero-fills the new array, so every entry past sample.length is the zero padding.
        double[] data = new double[FFT.nextPowerOf2(paddedLength(sample.length, args))];
        for (int i = 0; i < sample.length; i++)
            data[i] = sample[i];
        Complex[] spectrum = FFT.forward(data);
        processSpectrum(spectrum, sampleInt, args);
        Complex[] result = FFT.inverse(spectrum);
        // Only the first sample.length values of the inverse are kept. The padded tail holds the
        // part of the response that would otherwise wrap round, and the imaginary part is dropped.
        float[] processed = new float[sample.length];
        for (int i = 0; i < sample.length; i++)
            processed[i] = (float) result[i].getReal();
        return processed;
    }

    /**
     * Multiplies spectrum[k] by the response h of a real filter, and the mirrored negative
     * frequency by its conjugate.
     */
    protected static void multiply(Complex[] spectrum, int k, Complex h) {
        spectrum[k] = spectrum[k].multiply(h);
        // Example with n = 8: k = 3 also changes index 5. k = 0 (DC) has no mirror, and k = 4
        // (Nyquist) is its own mirror, so each is multiplied only once.
        int mirror = spectrum.length - k;
        if (k > 0 && mirror != k)
            spectrum[mirror] = spectrum[mirror].multiply(h.conjugate());
    }

    /**
     * Parses a value that must be a positive number.
     */
    protected static double parsePositive(String value, String name) throws FilterException {
        double d;
        try {
            // Surrounding spaces are allowed. A null value fails in trim, and the catch turns that
            // into a FilterException as well.
            d = Double.parseDouble(value.trim());
        } catch (Exception e) {
            throw new FilterException("invalid " + name + ": " + value);
        }
        // The negated test also rejects NaN. "Infinity" parses, so it is excluded separately.
        if (!(d > 0.0) || Double.isInfinite(d))
            throw new FilterException(name + " must be > 0: " + value);
        return d;
    }
}
