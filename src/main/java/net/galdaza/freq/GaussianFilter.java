package net.galdaza.freq;

import org.apache.commons.math.complex.Complex;

/**
 * Zero-phase Gaussian band-pass filter, exp(-alpha ((f - centFreq) / centFreq)^2): a larger
 * alpha gives a narrower band around the centre frequency.
 */
public class GaussianFilter extends FrequencyDomainProcess {

    /** Centre frequency, in Hz. */
    public double centFreq;

    /** Width parameter, > 0. */
    public double alpha;

    public GaussianFilter(String localeName, double centFreq, double alpha) {
        super(localeName);
        this.centFreq = centFreq;
        this.alpha = alpha;
    }

    /**
     * Sets the centre frequency; a value that is not a positive number is rejected and the
     * previous one kept.
     */
    public void setCentFreq(String value) throws FilterException {
        centFreq = parsePositive(value, "centre frequency");
    }

    /**
     * Sets alpha; a value that is not a positive number is rejected and the previous one kept.
     */
    public void setAlpha(String value) throws FilterException {
        alpha = parsePositive(value, "alpha");
    }

    public void checkSettings() throws FilterException {
        // The negated tests reject NaN as well as zero and negative values.
        if (!(centFreq > 0.0))
            throw new FilterException("centre frequency must be > 0: " + centFreq);
        if (!(alpha > 0.0))
            throw new FilterException("alpha must be > 0: " + alpha);
    }

    /**
     * Gain of the filter at freq.
     */
    public static double gain(double freq, double centFreq, double alpha) {
        // Gain is 1 at centFreq and exp(-alpha) at both 0 Hz and 2 * centFreq. For example, alpha
        // = 1 gives about 0.37 there, so DC is not fully removed.
        double x = (freq - centFreq) / centFreq;
        return Math.exp(-alpha * x * x);
    }

    protected void processSpectrum(Complex[] spectrum, double sampleInt, Object[] args) throws FilterException {
        // Example: sampleInt = 0.004 s gives a Nyquist of 125 Hz, and centFreq must be below it.
        if (centFreq >= 0.5 / sampleInt)
            throw new FilterException("centre frequency " + centFreq + " not below Nyquist " + 0.5 / sampleInt);
        // Example: 1024 points at 0.01 s give df of about 0.098 Hz. The loop covers 0 Hz up to
        // Nyquist, and multiply fills the negative half; the gain is real, so the phase is
        // unchanged.
        double df = 1.0 / (spectrum.length * sampleInt);
        for (int k = 0; k <= spectrum.length / 2; k++)
            multiply(spectrum, k, new Complex(gain(k * df, centFreq, alpha), 0.0));
    }
}
