package net.galdaza.freq;

import org.apache.commons.math.complex.Complex;

import net.galdaza.math.TimeSeries;

/**
 * Log10 spectral amplitudes of a time series on time and frequency bins. Time bin i is centred
 * on sample i * nsamp / nTimeBins; frequency bin j is the (j + 1)-th step from freqMin to
 * freqMax, on a linear or a logarithmic scale. Each bin is read from a tapered window of the
 * series (at most maxSizeFFT samples): the amplitude spectrum (AMPLITUDE), or the envelope at the
 * window centre after a narrow Gaussian or Butterworth band-pass filter one bin wide (the
 * multiple filter technique).
 */
public class Spectrogram {

    public enum MethodType {
        GAUSSIAN, BUTTERWORTH, AMPLITUDE
    }

    public enum FrequencyAxis {
        LINFREQ, LOGFREQ
    }

    /** Order of the band-pass filters of the BUTTERWORTH method. */
    protected static final int BUTTERWORTH_ORDER = 4;

    protected FrequencyAxis frequencyAxisType;
    protected MethodType methodType;
    protected int nTimeBins, nFreqBins;
    protected double freqMin, freqMax;
    protected double[] freqValues;

    /** [time bin][frequency bin] */
    protected double[][] logSpectraAmplitude;
    protected double minLogSpectraAmplitude, maxLogSpectraAmplitude;

    /**
     * @param timeSeries series, in seconds
     * @param taperPercent percent of each window tapered with a cosine at each end (up to 50)
     * @param maxSizeFFT largest window, a power of two
     * @param freqMin lowest frequency; raised to 0 (linear) or the lowest resolved frequency
     *            (logarithmic)
     * @param freqMax highest frequency; lowered to Nyquist (both reset to the whole range when
     *            they leave no band)
     */
    public Spectrogram(TimeSeries timeSeries, double taperPercent, int maxSizeFFT, int nTimeBins, int nFreqBins,
            FrequencyAxis frequencyAxisType, MethodType methodType, double freqMin, double freqMax) {
        this.frequencyAxisType = frequencyAxisType;
        this.methodType = methodType;
        this.nTimeBins = nTimeBins;
        this.nFreqBins = nFreqBins;
        float[] sample = timeSeries.getSampleAsFloat();
        int nsamp = sample.length;
        double dt = timeSeries.sampleInt;
        // AMPLITUDE windows span about two time bins; max(nTimeBins, 1) avoids dividing by zero.
        // The filter methods start from the whole series.
        int window = methodType == MethodType.AMPLITUDE ? 2 * nsamp / Math.max(nTimeBins, 1) : nsamp;
        // Capped by maxSizeFFT but kept at least 2, so nfft / 2 - 1 below is never negative.
        int nfft = Math.max(2, Math.min(FFT.nextPowerOf2(window), maxSizeFFT));
        double df = 1.0 / (nfft * dt);

        // A logarithmic axis cannot start at 0, since freqMax / freqMin is raised to a power, so
        // its floor is one FFT step.
        double lowest = frequencyAxisType == FrequencyAxis.LOGFREQ ? df : 0.0;
        freqMin = Math.max(freqMin, lowest);
        freqMax = Math.min(freqMax, 0.5 / dt);
        // The negated test also catches NaN limits. Any range that leaves no band falls back to
        // the full lowest-to-Nyquist range.
        if (!(freqMin < freqMax)) {
            freqMin = lowest;
            freqMax = 0.5 / dt;
        }
        this.freqMin = freqMin;
        this.freqMax = freqMax;

        // frequencies and, for the filter methods, the filter gains at the FFT frequencies
        int nFreq = Math.max(nFreqBins, 0);
        freqValues = new double[nFreq];
        double[][] gain = new double[nFreq][nfft / 2 + 1];
        double previous = freqMin;
        for (int j = 0; j < nFreq; j++) {
            // Bin j is step j + 1, so freqMin itself is never a bin and the last bin is freqMax.
            // Example: a linear axis from 0 to 50 with 5 bins gives 10, 20, 30, 40, 50; a log axis
            // from 1 to 100 with 2 bins gives 10 and 100.
            double f = frequencyAxisType == FrequencyAxis.LOGFREQ
                    ? freqMin * Math.pow(freqMax / freqMin, (j + 1.0) / nFreq)
                    : freqMin + (j + 1.0) * (freqMax - freqMin) / nFreq;
            freqValues[j] = f;
            // The band width is the spacing to the previous bin, but at least two FFT steps, so
            // even a narrow band covers more than one FFT frequency.
            double width = Math.max(f - previous, 2.0 * df);
            previous = f;
            // For AMPLITUDE the loop body never runs, and the gains stay zero and unused.
            for (int k = 0; methodType != MethodType.AMPLITUDE && k <= nfft / 2; k++) {
                // Gaussian alpha = ln2 (2f / width)^2 makes the gain exactly 0.5 at f +- width /
                // 2. The Butterworth frequencies f^2 / (f + width / 2) and f + width / 2 have
                // geometric mean f; for example, f = 10 and width = 4 give 8.33 and 12.
                if (methodType == MethodType.GAUSSIAN)
                    gain[j][k] = GaussianFilter.gain(k * df, f, Math.log(2.0) * Math.pow(2.0 * f / width, 2));
                else
                    gain[j][k] = ButterworthFilter.response(k * df, f * f / (f + width / 2), f + width / 2,
                            BUTTERWORTH_ORDER, ButterworthFilter.BANDPASS).abs();
            }
        }

        double[][] amplitude = new double[Math.max(nTimeBins, 0)][nFreq];
        double maxAmplitude = 0.0;
        for (int i = 0; i < amplitude.length; i++) {
            // tapered window of nfft samples centred on the bin, zero outside the series
            int start = (int) Math.round((double) i * nsamp / nTimeBins) - nfft / 2;
            int first = Math.max(start, 0);
            int last = Math.min(start + nfft, nsamp);
            // Taper length is taken from the part of the window inside the series and capped at
            // half of it, so the two ramps never overlap.
            int taper = (int) ((last - first) * Math.min(taperPercent, 50.0) / 100.0);
            double[] data = new double[nfft];
            for (int m = first; m < last; m++) {
                int edge = Math.min(m - first, last - 1 - m);
                // The half-sample offset keeps the outermost weight above zero. Example with taper
                // = 4: edge 0 gets about 0.038 and edge 3 about 0.962. With taper = 0 no edge is
                // below it, so nothing is divided by zero.
                double weight = edge < taper ? 0.5 * (1.0 - Math.cos(Math.PI * (edge + 0.5) / taper)) : 1.0;
                // Indexing from start leaves zeros where the window runs past either end of the
                // series and puts the centre sample at index nfft / 2.
                data[m - start] = sample[m] * weight;
            }
            Complex[] spectrum = FFT.forward(data);
            for (int j = 0; j < nFreq; j++) {
                if (methodType == MethodType.AMPLITUDE) {
                    double k = freqValues[j] / df;
                    // k0 is capped so k0 + 1 is at most nfft / 2, which matters when the bin
                    // frequency is exactly Nyquist. Example: k = 2.5 averages bins 2 and 3
                    // equally.
                    int k0 = Math.min((int) k, nfft / 2 - 1);
                    double frac = k - k0;
                    // Multiplying by dt turns the summed FFT amplitude into amplitude per hertz.
                    amplitude[i][j] = ((1.0 - frac) * spectrum[k0].abs() + frac * spectrum[k0 + 1].abs()) * dt;
                } else {
                    // analytic signal of the filtered window at its centre, where exp(i pi k) = +-1
                    double re = 0.0, im = 0.0;
                    for (int k = 0; k <= nfft / 2; k++) {
                        // DC and Nyquist are counted once and the other positive frequencies
                        // twice. Together with dropping the negative half, this builds the
                        // analytic signal, so its magnitude is the envelope.
                        double w = (k == 0 || k == nfft / 2 ? 1.0 : 2.0) * gain[j][k] * (k % 2 == 0 ? 1.0 : -1.0);
                        re += w * spectrum[k].getReal();
                        im += w * spectrum[k].getImaginary();
                    }
                    // Dividing by nfft is the inverse-transform scaling, applied at this single
                    // point.
                    amplitude[i][j] = Math.sqrt(re * re + im * im) / nfft;
                }
                maxAmplitude = Math.max(maxAmplitude, amplitude[i][j]);
            }
        }

        // log10, with amplitudes more than 200 dB below the peak raised to that level
        double floor = maxAmplitude > 0.0 ? maxAmplitude * 1.0e-10 : Double.MIN_VALUE;
        logSpectraAmplitude = new double[amplitude.length][nFreq];
        // With no time or frequency bins, these stay at MAX_VALUE and -MAX_VALUE.
        minLogSpectraAmplitude = Double.MAX_VALUE;
        maxLogSpectraAmplitude = -Double.MAX_VALUE;
        for (int i = 0; i < amplitude.length; i++) {
            for (int j = 0; j < nFreq; j++) {
                double log = Math.log10(Math.max(amplitude[i][j], floor));
                logSpectraAmplitude[i][j] = log;
                minLogSpectraAmplitude = Math.min(minLogSpectraAmplitude, log);
                maxLogSpectraAmplitude = Math.max(maxLogSpectraAmplitude, log);
            }
        }
    }

    public FrequencyAxis getFrequencyAxisType() {
        return frequencyAxisType;
    }

    public MethodType getMethodType() {
        return methodType;
    }

    public int getNTimeBins() {
        return nTimeBins;
    }

    public int getNFreqBins() {
        return nFreqBins;
    }

    public double getFreqMin() {
        return freqMin;
    }

    public double getFreqMax() {
        return freqMax;
    }

    public String getFreqUnits() {
        return "Hz";
    }

    /** Frequency of each frequency bin. */
    public double[] getFreqValues() {
        // Returns the array itself, so any change made by the caller shows in this object.
        return freqValues;
    }

    /** Log10 amplitude, [time bin][frequency bin]. */
    public double[][] getLogSpectraAmplitude() {
        // Returns the array itself, so any change made by the caller shows in this object.
        return logSpectraAmplitude;
    }

    public double getMinLogSpectraAmplitude() {
        return minLogSpectraAmplitude;
    }

    public double getMaxLogSpectraAmplitude() {
        return maxLogSpectraAmplitude;
    }
}
