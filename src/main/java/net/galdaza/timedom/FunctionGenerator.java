package net.galdaza.timedom;

import java.util.Random;

/**
 * Function generator: adds a function to the samples of a trace (to a trace of zeros, it makes
 * the function). The parameters in params, by type:
 * <ul>
 * <li>IMPULSE: sample index of the impulse, amplitude;</li>
 * <li>SINE: frequency (Hz), phase (degrees) of a sine of amplitude 1;</li>
 * <li>EXP_DECAY: sample index where the decay starts at amplitude 1, decay constant (1/s):
 * exp(-decayConstant * (time since the start));</li>
 * <li>GAUSSIAN_NOISE: sample index where the noise starts, standard deviation.</li>
 * </ul>
 */
public class FunctionGenerator extends TimeDomainProcess {

    /**
     * The types are indices into NAMES, so the two must keep the same order.
     */
    public static final int TYPE_IMPULSE = 0;
    public static final int TYPE_SINE = 1;
    public static final int TYPE_EXP_DECAY = 2;
    public static final int TYPE_GAUSSIAN_NOISE = 3;

    public static final String NAME_IMPULSE = "Impulse";
    public static final String NAME_SINE = "Sine";
    public static final String NAME_EXP_DECAY = "ExpDecay";
    public static final String NAME_GAUSSIAN_NOISE = "GaussianNoise";
    /** Names of the types, indexed by type. */
    protected static final String[] NAMES = {NAME_IMPULSE, NAME_SINE, NAME_EXP_DECAY, NAME_GAUSSIAN_NOISE};

    /** Type of function. */
    public int type = TYPE_IMPULSE;

    /** Parameters of the function (see the class comment). */
    public double[] params = {0.0, 1.0};

    /**
     * Unseeded, so the noise differs from run to run.
     */
    protected Random random = new Random();

    public FunctionGenerator(String localeName) {
        super(localeName);
    }

    public int getType() {
        return type;
    }

    /** Sets the type from its name (case is ignored). */
    public void setType(String name) throws TimeDomainException {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name.trim())) {
                type = i;
                return;
            }
        }
        throw new TimeDomainException(TimeDomainText.invalid_function_type + ": " + name);
    }

    public void setParams(double[] params) {
        // Stored as given; checkSettings validates it before each apply on a TimeSeries.
        this.params = params;
    }

    public void checkSettings() throws TimeDomainException {
        check(type < 0 || type >= NAMES.length, TimeDomainText.invalid_function_type, type);
        // At least two parameters are needed. The start index must not be negative, except for
        // SINE, where params[0] is a frequency. The noise standard deviation must not be negative.
        if (params == null || params.length < 2 || (type != TYPE_SINE && params[0] < 0.0)
                || (type == TYPE_GAUSSIAN_NOISE && params[1] < 0.0)) {
            throw new TimeDomainException(TimeDomainText.invalid_function_parameters);
        }
    }

    protected float[] apply(float[] sample, double sampleInt) throws TimeDomainException {
        // Rounded to the nearest sample, for example 2.6 becomes 3.
        int index = (int) Math.round(params[0]);
        if (type != TYPE_SINE) {
            // Together with checkSettings, this keeps the index within 0..length-1 for the types
            // that use it. An empty trace throws for those types.
            check(index >= sample.length, TimeDomainText.index_outside_trace, index);
        }
        if (type == TYPE_IMPULSE) {
            // The compound assignment narrows the double sum back to float.
            sample[index] += params[1];
        } else if (type == TYPE_SINE) {
            double phase = Math.toRadians(params[1]);
            for (int i = 0; i < sample.length; i++) {
                // Sample i lies i * sampleInt after the first sample. For example, 5 Hz at 0.01 s
                // repeats every 20 samples.
                sample[i] += Math.sin(2.0 * Math.PI * params[0] * i * sampleInt + phase);
            }
        } else if (type == TYPE_EXP_DECAY) {
            for (int i = index; i < sample.length; i++) {
                // The value is 1 at index. For example, with a decay constant of 2 /s, 0.5 s later
                // it adds exp(-1), about 0.37.
                sample[i] += Math.exp(-params[1] * (i - index) * sampleInt);
            }
        } else {
            for (int i = index; i < sample.length; i++) {
                sample[i] += params[1] * random.nextGaussian();
            }
        }
        return sample;
    }
}
