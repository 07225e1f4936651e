package net.galdaza.freq;

import org.apache.commons.math.complex.Complex;

/**
 * Causal Butterworth filter: the analog transfer function of the given order, band-pass
 * between lowFreq and highFreq, high-pass above lowFreq or low-pass below highFreq.
 */
public class ButterworthFilter extends FrequencyDomainProcess {

    /** Filter types, in the order of the band-pass tool commands. */
    public static final int BANDPASS = 0;
    /**
     * The values run from 0 to 2 in this order, as setType checks a range.
     */
    public static final int HIGHPASS = 1;
    public static final int LOWPASS = 2;

    /** Low (high-pass) corner frequency, in Hz. */
    public double lowFreq;

    /** High (low-pass) corner frequency, in Hz. */
    public double highFreq;

    /** Number of poles of each of the low-pass and high-pass parts. */
    public int order;

    /** One of BANDPASS, HIGHPASS, LOWPASS. */
    public int type = BANDPASS;

    public ButterworthFilter(String localeName, double lowFreq, double highFreq, int order) {
        super(localeName);
        this.lowFreq = lowFreq;
        this.highFreq = highFreq;
        this.order = order;
    }

    public void setLowFreq(String value) throws FilterException {
        lowFreq = parsePositive(value, "low frequency");
    }

    public void setHighFreq(String value) throws FilterException {
        highFreq = parsePositive(value, "high frequency");
    }

    public void setOrder(String value) throws FilterException {
        int n;
        try {
            n = Integer.parseInt(value.trim());
        } catch (Exception e) {
            throw new FilterException("invalid order: " + value);
        }
        // Order 0 would skip the pole loop and pass every frequency unchanged.
        if (n < 1)
            throw new FilterException("order must be > 0: " + value);
        order = n;
    }

    public void setType(int type) throws FilterException {
        if (type < BANDPASS || type > LOWPASS)
            throw new FilterException("invalid filter type: " + type);
        this.type = type;
    }

    public void checkSettings() throws FilterException {
        // The negated comparisons reject NaN as well as values of 0 or below.
        if (!(lowFreq > 0.0) || !(highFreq > 0.0))
            throw new FilterException("corner frequencies must be > 0: " + lowFreq + ", " + highFreq);
        if (order < 1)
            throw new FilterException("order must be > 0: " + order);
        // Both corners must be positive for every type. Only band-pass also needs low below high.
        if (type == BANDPASS && lowFreq >= highFreq)
            throw new FilterException("low frequency " + lowFreq + " not below high frequency " + highFreq);
    }

    /**
     * Response at freq of the filter of the given corners, order and type.
     */
    public static Complex response(double freq, double lowFreq, double highFreq, int order, int type) {
        Complex h = Complex.ONE;
        // At freq 0, s is infinite, so the high-pass part, and with it the response, is 0 there.
        if (type != LOWPASS)    // high-pass: s = lowFreq / (i freq)
            h = h.multiply(lowPass(freq == 0.0 ? null : new Complex(0.0, -lowFreq / freq), order));
        if (type != HIGHPASS)   // low-pass: s = i freq / highFreq
            h = h.multiply(lowPass(new Complex(0.0, freq / highFreq), order));
        return h;
    }

    /**
     * Normalized Butterworth low-pass 1 / prod(s - p_k), p_k = exp(i pi (2k + n + 1) / 2n);
     * 0 for s at infinity (null).
     */
    protected static Complex lowPass(Complex s, int order) {
        if (s == null)
            return Complex.ZERO;
        Complex denominator = Complex.ONE;
        for (int k = 0; k < order; k++) {
            // The poles lie on the left half of the unit circle, e.g. order 2 gives -0.707 ±
            // 0.707i. At the corner the gain is 1/√2 (-3 dB).
            double angle = Math.PI * (2 * k + order + 1) / (2 * order);
            denominator = denominator.multiply(s.subtract(new Complex(Math.cos(angle), Math.sin(angle))));
        }
        return Complex.ONE.divide(denominator);
    }

    protected void processSpectrum(Complex[] spectrum, double sampleInt, Object[] args) throws FilterException {
        // With sampleInt 0.01 s, Nyquist is 50 Hz, so lowFreq must be below that.
        if (type != LOWPASS && lowFreq >= 0.5 / sampleInt)
            throw new FilterException("low frequency " + lowFreq + " not below Nyquist " + 0.5 / sampleInt);
        // For example, 1024 points at 0.01 s give df = 0.09765625 Hz.
        double df = 1.0 / (spectrum.length * sampleInt);
        for (int k = 0; k <= spectrum.length / 2; k++)
            multiply(spectrum, k, response(k * df, lowFreq, highFreq, order, type));
    }
}
