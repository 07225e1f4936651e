package net.galdaza.seisgram2k.calc;

import java.io.File;

import net.galdaza.io.LogFile;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.util.NumberFormat;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

/**
 * Durations and magnitudes from the P waves of the gathers: of the active gather, or averaged
 * over all gathers. In each gather the first trace with a pick named pIdString is used; its
 * samples are ground velocity v (m/s; the samples divided by the gain, if defined), less their
 * mean before the P pick.
 * <ul>
 * <li>duration T0 (dur_ad): time after P at which |v| falls for good below DURATION_LEVEL times
 * its largest value after P;</li>
 * <li>energy-duration magnitude Me (mag_ed): radiated energy over T0 (Boatwright and Choy, 1986)
 * Es = (1 + q) 4 pi rho alpha (r / Fp)^2 integral(v^2 dt), q = 15.6, and Me = 2/3 log10(Es) - 2.9
 * (Choy and Boatwright, 1995);</li>
 * <li>Mwp (mag_wp, Tsuboi et al., 1995): M0 = 4 pi rho alpha^3 r / Fp max|integral(u dt)| over T0
 * (u displacement), Mw = 2/3 (log10(M0) - 9.1);</li>
 * <li>duration-amplitude magnitude Mwpd (mag_da, Lomax and Michelini, 2009): as Mwp with
 * integral(|u| dt) over T0; mag_da_corr corrects it for large magnitudes as Whitmore et al.
 * (2002) do Mwp: (M - 1.03) / 0.843;</li>
 * <li>mB (mag_b, IASPEI): log10(Vmax / 2 pi) + Q(gcarc) - 3.0, Vmax the largest |v| over T0 in
 * nm/s, Q of Gutenberg and Richter (1956) for PZ at surface focus (approximate, 20 to 100 deg).</li>
 * </ul>
 * r is the epicentral distance gcarc (km over the earth surface), rho = 3400 kg/m3, alpha = 7900
 * m/s, Fp = 0.52; traces with undefined gcarc are skipped for magnitudes. The average is the
 * magPercentile percentile of the values of the gathers (50: median). Results go to the files
 * NAME.log (one line per trace and the result) and NAME.csv (NAME value number) under the I/O
 * path of the frame, NAME being e.g. mag_wp or ave_mag_wp.
 */
public class AmplitudeDurationMagnitudeCalculator implements Calculator {

    public static final double DEFAULT_MAG_PERCENTILE = 50.0;
    public static final String DEFAULT_P_ID_STRING = "P";

    /** calculation types */
    public static final int TYPE_ENERGY_DURATION = 0;
    public static final int TYPE_MAGNITUDE = 1;
    public static final int TYPE_DURATION = 2;

    /** magnitude types of TYPE_MAGNITUDE */
    public static final int MAG_DURATION_AMPLITUDE = 1;
    public static final int MAG_DURATION_AMPLITUDE_CORR = 2;
    public static final int MAG_WP = 3;
    public static final int MAG_B = 4;

    /** result names by magnitude type (0: energy-duration) */
    protected static final String[] MAG_NAMES = {"mag_ed", "mag_da", "mag_da_corr", "mag_wp", "mag_b"};

    public static double DURATION_LEVEL = 0.2;
    public static double DENSITY = 3400.0;
    public static double P_VELOCITY = 7900.0;
    public static double RADIATION_PATTERN_P = 0.52;
    public static double ENERGY_RATIO_S_TO_P = 15.6;
    public static final double EARTH_RADIUS = 6371000.0;

    /** Q of mB at gcarc 20, 30, ... 100 deg */
    protected static final double[] Q_PZ = {6.0, 6.5, 6.6, 6.7, 6.8, 6.9, 6.9, 7.0, 7.4};

    protected int average;
    protected int type;
    protected SeisGram2KFrame seisFrame;
    protected int magType;
    protected double magPercentile;
    protected String pIdString;

    public String name;
    public String logFileName;
    public String csvFileName;

    public AmplitudeDurationMagnitudeCalculator(int average, int type, SeisGram2KFrame seisFrame) {
        this(average, type, seisFrame, 0, DEFAULT_MAG_PERCENTILE, DEFAULT_P_ID_STRING);
    }

    /**
     * @param average 1: average over all gathers, 0: the active gather
     * @param type TYPE_ENERGY_DURATION, TYPE_MAGNITUDE or TYPE_DURATION
     * @param magType the magnitude of TYPE_MAGNITUDE (MAG_DURATION_AMPLITUDE ... MAG_B)
     * @param magPercentile percentile of the gather values taken as average
     * @param pIdString name of the P picks
     */
    public AmplitudeDurationMagnitudeCalculator(int average, int type, SeisGram2KFrame seisFrame, int magType,
            double magPercentile, String pIdString) {
        this.average = average;
        this.type = type;
        this.seisFrame = seisFrame;
        // Types other than TYPE_MAGNITUDE use magType 0, so energy-duration is named mag_ed. A
        // magType outside 0 to 4 makes MAG_NAMES below throw ArrayIndexOutOfBoundsException.
        this.magType = type == TYPE_MAGNITUDE ? magType : 0;
        this.magPercentile = magPercentile;
        this.pIdString = pIdString;

        // For example, average 1, TYPE_MAGNITUDE and MAG_WP give ave_mag_wp, written to
        // ave_mag_wp.log and ave_mag_wp.csv.
        name = (average == 1 ? "ave_" : "") + (type == TYPE_DURATION ? "dur_ad" : MAG_NAMES[this.magType]);
        String outPath = seisFrame.getIOPath();
        String usePath = (outPath == null ? "" : outPath + File.separator);
        logFileName = usePath + name + ".log";
        csvFileName = usePath + name + ".csv";
    }

    public void calculate() throws CalculatorException {

        LogFile logFile = new LogFile(logFileName);
        LogFile csvFile = new LogFile(csvFileName);
        DescriptiveStatistics values = DescriptiveStatistics.newInstance();
        // Any average other than 1 uses only the active gather.
        int nGathers = average == 1 ? seisFrame.getGatherListSize() : 1;
        for (int n = 0; n < nGathers; n++) {
            GatherPanel gather = average == 1 ? seisFrame.getGatherListElementAt(n) : seisFrame.getActiveGather();
            for (int i = 0; i < gather.getSeismograms().length; i++) {
                double pTime = gather.getOffsetToFeature(i, pIdString);
                if (Double.isNaN(pTime)) {
                    continue;
                }
                Seismogram seis = gather.getSeismogram(i);
                String id = seis.staInstID + "." + seis.compCode;
                // Double.MAX_VALUE marks an undefined gcarc. The trace is logged and the search
                // goes on with the next trace of the gather.
                if (type != TYPE_DURATION && seis.gcarc == Double.MAX_VALUE) {
                    logFile.write("WARNING: " + id + ": " + CalculatorText.undefined_distance);
                    continue;
                }
                // Turns the gather offset of the pick into a time relative to this seismogram's
                // reference time.
                double value = traceValue(seis, pTime - gather.timeInstantToRefTime(seis.getRefTimeInstant()));
                logFile.write(id + " " + NumberFormat.decimalString(value, 2));
                values.addValue(value);
                // Stops at the first trace that gives a value, so each gather adds at most one
                // value.
                break;
            }
        }

        // Both files are closed before throwing, so the error lines are written.
        if (values.getN() < 1) {
            csvFile.write("ERROR: " + CalculatorText.no_p_picks_found);
            logFile.write("ERROR: " + CalculatorText.no_p_picks_found);
            logFile.close();
            csvFile.close();
            throw new CalculatorException(name + ": " + CalculatorText.no_p_picks_found);
        }
        // With one gather the single value is used as is. With the median (50), values 7.1, 7.3
        // and 7.8 give 7.3.
        double result = average == 1 ? values.getPercentile(magPercentile) : values.getElement(0);
        String outString = name + ": " + NumberFormat.decimalString(result, 2) + " (" + values.getN() + ")";
        logFile.write(outString);
        csvFile.write(name + " " + NumberFormat.decimalString(result, 2) + " " + values.getN());
        logFile.close();
        csvFile.close();
        seisFrame.writeMessage(outString);
    }

    /**
     * Duration or magnitude of a trace with P at time pTime (s after its reference time).
     */
    protected double traceValue(Seismogram seis, double pTime) {

        float[] sample = seis.timeSeries.getSampleAsFloat();
        double dt = seis.timeSeries.sampleInt;
        // A gain of Double.MAX_VALUE or 0 counts as undefined, and the samples are used unscaled.
        double scale = (seis.gain == Double.MAX_VALUE || seis.gain == 0.0) ? 1.0 : 1.0 / seis.gain;
        int iP = seis.sampAtTime(pTime);
        double mean = 0.0;
        // With P at sample 0 the loop does not run and the mean stays 0, so there is no division
        // by zero.
        for (int k = 0; k < iP; k++) {
            mean += sample[k] / iP;
        }
        // Requires iP to be at most sample.length; a larger iP gives a negative size and
        // NegativeArraySizeException.
        double[] v = new double[sample.length - iP];
        double vMax = 0.0;
        for (int k = 0; k < v.length; k++) {
            v[k] = (sample[iP + k] - mean) * scale;
            vMax = Math.max(vMax, Math.abs(v[k]));
        }
        int nDur = v.length;
        // Drops trailing samples quieter than the level. For example, with vMax 10 and level 0.2,
        // everything after the last |v| of 2 or more is cut. At least one sample is kept unless v
        // is empty.
        while (nDur > 1 && Math.abs(v[nDur - 1]) < DURATION_LEVEL * vMax) {
            nDur--;
        }
        if (type == TYPE_DURATION) {
            // For example, 600 samples at dt 0.05 s give 30 s.
            return nDur * dt;
        }

        // over the duration: energy, displacement and its integrals, peak velocity
        double energy = 0.0, disp = 0.0, dispInt = 0.0, dispIntMax = 0.0, dispAbsInt = 0.0;
        for (int k = 0; k < nDur; k++) {
            energy += v[k] * v[k] * dt;
            // Rectangle-rule integrals: disp is displacement, and dispInt is the integral of
            // displacement.
            disp += v[k] * dt;
            dispInt += disp * dt;
            dispIntMax = Math.max(dispIntMax, Math.abs(dispInt));
            dispAbsInt += Math.abs(disp) * dt;
        }
        // Metres along the surface; 30 deg gives about 3,335,848 m.
        double r = Math.toRadians(seis.gcarc) * EARTH_RADIUS;
        double momentFactor = 4.0 * Math.PI * DENSITY * Math.pow(P_VELOCITY, 3.0) * r / RADIATION_PATTERN_P;
        if (type == TYPE_ENERGY_DURATION) {
            double es = (1.0 + ENERGY_RATIO_S_TO_P) * 4.0 * Math.PI * DENSITY * P_VELOCITY
                    * Math.pow(r / RADIATION_PATTERN_P, 2.0) * energy;
            // A flat trace gives zero energy and so negative infinity.
            return 2.0 / 3.0 * Math.log10(es) - 2.9;
        } else if (magType == MAG_WP) {
            return momentMagnitude(momentFactor * dispIntMax);
        } else if (magType == MAG_B) {
            // vMax is converted from m/s to nm/s by the factor 1e9.
            return Math.log10(vMax * 1.0e9 / (2.0 * Math.PI)) + qPZ(seis.gcarc) - 3.0;
        }
        double mag = momentMagnitude(momentFactor * dispAbsInt);
        // For example, a Mwpd of 8.0 becomes (8.0 - 1.03) / 0.843 = 8.27.
        return magType == MAG_DURATION_AMPLITUDE_CORR ? (mag - 1.03) / 0.843 : mag;
    }

    protected static double momentMagnitude(double moment) {
        // For example, M0 = 1e21 gives 2/3 x (21 - 9.1) = 7.93.
        return 2.0 / 3.0 * (Math.log10(moment) - 9.1);
    }

    /** Q of mB, linear between the values of Q_PZ, constant beyond them */
    protected static double qPZ(double gcarc) {
        // Table position, clamped to 0 to 8. For example, gcarc 45 gives x 2.5 and Q = 6.6 + 0.5 x
        // (6.7 - 6.6) = 6.65. Below 20 deg the result is 6.0.
        double x = Math.max(0.0, Math.min(Q_PZ.length - 1, (gcarc - 20.0) / 10.0));
        // Capping at length - 2 keeps i + 1 in range. At 100 deg or more, x - i is 1 and the
        // result is 7.4.
        int i = Math.min((int) x, Q_PZ.length - 2);
        return Q_PZ[i] + (x - i) * (Q_PZ[i + 1] - Q_PZ[i]);
    }

}
