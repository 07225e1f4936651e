package net.galdaza.freq;

import org.apache.commons.math.complex.Complex;

import net.galdaza.math.TimeSeries;

/**
 * Convolution of a trace with a master time series, or deconvolution of the master from it by
 * spectral division with a water level.
 */
public class Convolve extends FrequencyDomainProcess {

    public static final String CONVOLUTION = "CONVOLUTION";
    /**
     * processSpectrum compares type with ==, so setType stores these constants themselves.
     */
    public static final String DECONVOLUTION = "DECONVOLUTION";

    /** CONVOLUTION or DECONVOLUTION (the constants themselves). */
    protected String type = CONVOLUTION;

    /**
     * Water level for deconvolution, in dB relative to the peak amplitude of the master spectrum
     * (<= 0): smaller master amplitudes are raised to it before dividing.
     */
    protected double waterLevel = -40.0;

    protected TimeSeries[] masterTimeSeries;

    public Convolve(String localeName, TimeSeries[] masterTimeSeries) {
        super(localeName);
        this.masterTimeSeries = masterTimeSeries;
    }

    public String getType() {
        return type;
    }

    /**
     * Sets the type from its name, in any case.
     */
    public void setType(String name) throws FilterException {
        if (CONVOLUTION.equalsIgnoreCase(name.trim()))
            type = CONVOLUTION;
        else if (DECONVOLUTION.equalsIgnoreCase(name.trim()))
            type = DECONVOLUTION;
        else
            throw new FilterException("invalid convolve type: " + name);
    }

    public double getWaterLevel() {
        return waterLevel;
    }

    /**
     * Sets the water level in dB; a level above 0 dB or not a number is rejected and the
     * previous one kept.
     */
    public void setWaterLevel(double waterLevel) throws FilterException {
        // The negated test rejects NaN and positive levels. -Infinity is rejected separately.
        if (!(waterLevel <= 0.0) || Double.isInfinite(waterLevel))
            throw new FilterException("water level must be a number of dB <= 0: " + waterLevel);
        this.waterLevel = waterLevel;
    }

    public void setMasterTimeSeries(TimeSeries[] masterTimeSeries) {
        this.masterTimeSeries = masterTimeSeries;
    }

    public void checkSettings() throws FilterException {
        // Only the first master must exist, because missing or null entries fall back to it.
        if (masterTimeSeries == null || masterTimeSeries.length == 0 || masterTimeSeries[0] == null)
            throw new FilterException("no master time series");
    }

    /**
     * The master time series for the arguments: args[1] as an Integer index, the first one when
     * args[1] is missing or past the end (a single master serves every trace).
     */
    protected TimeSeries master(Object[] args) {
        if (args != null && args.length > 1 && args[1] instanceof Integer) {
            int index = ((Integer) args[1]).intValue();
            if (index >= 0 && index < masterTimeSeries.length && masterTimeSeries[index] != null)
                return masterTimeSeries[index];
        }
        return masterTimeSeries[0];
    }

    protected int paddedLength(int nsamp, Object[] args) {
        // Twice the summed lengths keeps the linear result (nsamp + m - 1 samples) from wrapping
        // around, e.g. 1000 and 200 give 2400.
        return 2 * (nsamp + master(args).sampleLength());
    }

    /**
     * args[0]: a Number, the time shift of the result in seconds (result(t) = raw(t - shift)),
     * so a master reference time t gives -t for convolution and t for deconvolution; args[1]: see
     * master.
     */
    protected void processSpectrum(Complex[] spectrum, double sampleInt, Object[] args) throws FilterException {
        TimeSeries master = master(args);
        // The relative tolerance is 1e-6 of the trace's sample interval.
        if (Math.abs(master.sampleInt - sampleInt) > 1.0e-6 * sampleInt)
            throw new FilterException("master sample interval " + master.sampleInt + " differs from " + sampleInt);
        int n = spectrum.length;
        double[] data = new double[n];
        float[] masterSample = master.getSampleAsFloat();
        // The master is zero-padded to the spectrum length, which FFT.forward needs to be a power
        // of two.
        for (int i = 0; i < masterSample.length; i++)
            data[i] = masterSample[i];
        Complex[] masterSpectrum = FFT.forward(data);
        double floor = 0.0;
        for (int k = 0; k < n; k++)
            floor = Math.max(floor, masterSpectrum[k].abs());
        // floor = peak × 10^(waterLevel/20), e.g. -40 dB gives 1 % of the peak amplitude.
        floor *= Math.pow(10.0, waterLevel / 20.0);
        double shift = (args != null && args.length > 0 && args[0] instanceof Number) ? ((Number) args[0]).doubleValue() : 0.0;
        for (int k = 0; k < n; k++) {
            Complex h;
            if (type == CONVOLUTION) {
                // Multiplying by sampleInt makes the discrete sum approximate the convolution
                // integral.
                h = masterSpectrum[k].multiply(new Complex(sampleInt, 0.0));
            } else {
                double amp = Math.max(masterSpectrum[k].abs(), floor);
                // conj(M) / (max(|M|, floor)² · dt) equals 1 / (M · dt) wherever |M| ≥ floor.
                // Below the floor, the gain is bounded instead of growing.
                h = masterSpectrum[k].conjugate().multiply(new Complex(1.0 / (amp * amp * sampleInt), 0.0));
            }
            // Bins above n/2 are negative frequencies, so the phase ramp stays conjugate-symmetric
            // and the result stays real.
            double omega = 2.0 * Math.PI * (k <= n / 2 ? k : k - n) / (n * sampleInt);
            // The factor exp(-iω·shift) delays the result by shift.
            spectrum[k] = spectrum[k].multiply(h).multiply(new Complex(Math.cos(omega * shift), -Math.sin(omega * shift)));
        }
    }
}
