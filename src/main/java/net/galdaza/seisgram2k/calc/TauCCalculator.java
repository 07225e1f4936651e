/*
 * Computes a TauC warning level from the frame's pick list and writes it as stepped time series,
 * pick markers, a log and a one-line CSV summary. The constructor derives every output file name
 * from the TauC pick name and the frame's IO path. calculate walks the picks in the active
 * gather's time window. A TauC pick is accepted when its gather also has a passing SNR pick (and
 * an Amax pick if USE_AMAX) and its station lies within the distance limits. Each accepted value
 * feeds a shared statistics set, and updateWarning extends the series up to that pick's warning
 * time. updateWarning also leaves the latest level and bounds in the lastWarning fields, which
 * calculate reads for its summary.
 */
package net.galdaza.seisgram2k.calc;

import java.io.File;

import net.galdaza.geog.GeographicDescriptiveStatistics;
import net.galdaza.io.LogFile;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.PhaseSet;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisPick;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.util.NumberFormat;

public class TauCCalculator implements Calculator
{

    // configurable settings
    public static String PICK_NAME = "P0";
    /**
     * Built once when the class is initialised, so assigning PICK_NAME later does not change this
     * name or AMAX_PICK_NAME.
     */
    public static String SNR_PICK_NAME = "snrBRB" + PICK_NAME;
    public static String AMAX_PICK_NAME = "Dmax_" + PICK_NAME;
    //
    public static boolean USE_AMAX = false;
    //
    public static double SIGNAL_TO_NOISE_RATIO_MIN = 3.0;
    public static int WARNING_MODULO = 1000;
    //    
    // epicentral distance limits 
    // stations at epicentral distance less than MIN_EPICENTRAL_DISTANCE_WARNING 
    // or greater than MAX_EPICENTRAL_DISTANCE_WARNING will not be used to 
    // determine the TauC warning
    public static double MIN_EPICENTRAL_DISTANCE_WARNING = 5.0;
    public static double MAX_EPICENTRAL_DISTANCE_WARNING = 40.0;
    //
    public static double DEFAULT_TRIM_PERCENTILE = 10.0;
    /**
     * Percent trimmed from each tail before statistics; with 10, only values between the 10th and
     * 90th percentiles are kept, and only when there are more than five values.
     */
    protected double trimPercentile = DEFAULT_TRIM_PERCENTILE;
    //
    protected double lastWarningCentralValue = -0.0001;
    protected double lastWarningUpperBound = 0.0;
    protected double lastWarningLowerBound = 0.0;
    protected String pickTauCName = null;
    /**
     * Added to each accepted pick's time to give the time from which its value enters the warning
     * series.
     */
    protected double warningDelay = 0.0;
    protected double timeLength = 600.0;
    protected SeisGram2KFrame seisFrame = null;
    protected boolean verbose = false;
    //
    public String logFileName = null;
    protected LogFile logFile = null;
    //
    public String csvFileName = null;
    protected LogFile csvFile = null;
    //
    public String pickFileName = null;
    protected LogFile pickFile = null;
    //
    public String warningCentralValueFileName = null;
    protected LogFile warningCentralValueFile = null;
    public String warningUpperBoundFileName = null;
    protected LogFile warningUpperBoundFile = null;
    public String warningLowerBoundFileName = null;
    protected LogFile warningLowerBoundFile = null;
    //
    public String warningHistogramFileName = null;
    protected LogFile warningHistogramFile = null;



    /**
     * With IO path "out" and name "Tc", files are out/Tc.pick.xy, out/Tc.log, out/Tc.csv,
     * out/Tc.value.xy, out/Tc.upper.xy, out/Tc.lower.xy and out/Tc.hist.
     */
    public TauCCalculator(String pickTauCName, double warningDelay, double timeLength,
            SeisGram2KFrame seisFrame)
    {

        this.pickTauCName = pickTauCName;
        this.warningDelay = warningDelay;
        this.timeLength = timeLength;
        this.seisFrame = seisFrame;

        // setup files
        String outPath = seisFrame.getIOPath();
        // A null IO path leaves names bare, e.g. "Tc.log", relative to the working directory.
        String usePath = (outPath == null ? "" : outPath + File.separator);
        pickFileName = usePath + pickTauCName + ".pick.xy";
        pickFile = new LogFile(pickFileName);
        logFileName = usePath + pickTauCName + ".log";
        logFile = new LogFile(logFileName);
        //
        csvFileName = usePath + pickTauCName + ".csv";
        csvFile = new LogFile(csvFileName);
        //
        warningCentralValueFileName = usePath + pickTauCName + ".value.xy";
        warningCentralValueFile = new LogFile(warningCentralValueFileName);
        warningUpperBoundFileName = usePath + pickTauCName + ".upper.xy";
        warningUpperBoundFile = new LogFile(warningUpperBoundFileName);
        warningLowerBoundFileName = usePath + pickTauCName + ".lower.xy";
        warningLowerBoundFile = new LogFile(warningLowerBoundFileName);
        //
        warningHistogramFileName = usePath + pickTauCName + ".hist";
        warningHistogramFile = new LogFile(warningHistogramFileName);
        //
        warningCentralValueFile.write(">", true); // delimits blocks of warning time series
        warningUpperBoundFile.write(">", true); 
        warningLowerBoundFile.write(">", true); 
    }


    /**
     * Clip range for the level and bounds written to the series and CSV, and the vertical extent
     * of the P pick markers.
     */
    double TAUC_PERIOD_MIN = 0.0;
    double TAUC_PERIOD_MAX = 9999.0;
    /**
     * Spacing of warning series samples, in the same reference time units as pick times.
     */
    double TIME_STEP = 1.0;


    @Override
    public void calculate()
            throws CalculatorException
    {

        // find and write P peak data
        String outString = null;
        String outStringCsv = "";

        // get time limits (move to time stamps relative to O)
        GatherPanel gatherPanel = seisFrame.getActiveGather();
        // The origin feature "O" on trace 0 sets the start; NaN means no origin, so the global
        // time minimum is used instead.
        double timeStart = gatherPanel.getOffsetToFeature(0, "O");
        if (Double.isNaN(timeStart))
        {
            timeStart = gatherPanel.timeInstantToRefTime(seisFrame.getGlobalTimeMin());
        }
        double timeMax = gatherPanel.timeInstantToRefTime(seisFrame.getGlobalTimeMax());

        // Cursor carried through every updateWarning call; each call returns the next unwritten
        // sample time, so samples are never repeated.
        double warningTimeStart = timeStart;

        // calculate Tau-C for all TauC picks which have a corresponding SNR pick (and Amax pick if USE_AMAX)
        SeisPick p0Pick;
        GatherPanel pickGatherPanel;
        double peakTime;
        double peakAmp;
        double warningTime;
        double snrP = -1.0;
        boolean pickStaLtaExists = false;
        boolean pickAmaxExists = false;
        Seismogram seisPE;
        double channelGcarc;
        GeographicDescriptiveStatistics warningStats = GeographicDescriptiveStatistics.newInstance();
        String badStaLtaChannels = "";
        String badChannels = "";
        String goodChannels = "";
        PhaseSet phaseSet = seisFrame.getPickList();
        int oldSort = phaseSet.getSortType();
        // The pick list sort type is switched for this loop and restored before the summary
        // messages and any thrown exception.
        phaseSet.setSortType(1);
        int tauCCount = 0;
        int streamCount = 0;
        boolean wroteHeader = false;
        for (int ipd = 0; ipd < phaseSet.size(); ipd++)
        {
            p0Pick = phaseSet.get(ipd);
            if (p0Pick.getStatus() == SeisPick.DELETED_STATUS)
                continue;
            // check for duplicate pick (two or more picks on same stream)
            int ipdd;
            // Only earlier picks are compared, so of several equal picks just the first
            // non-deleted one is processed; the loop ending with ipdd == ipd means none matched.
            for (ipdd = 0; ipdd < ipd; ipdd++)
            {
                SeisPick pdpCompare = phaseSet.get(ipdd);
                if (pdpCompare.getStatus() == SeisPick.DELETED_STATUS)
                    continue;
                if (p0Pick.isSameAs(pdpCompare))
                {
                    break;
                }
            }
            if (ipdd >= ipd)
            {
                // no duplicate found
            } else
            {
                continue;
            }
            // get gather pick belongs to
            pickGatherPanel = p0Pick.gatherFor();
            // Picks that belong to no gather are ignored for both TauC and P handling.
            if (pickGatherPanel != null)
            {
                // check pick time range
                peakTime = p0Pick.dateTimeToTime(gatherPanel);
                if (peakTime < timeStart || peakTime > timeMax)
                {
                    continue;
                }
                if (p0Pick.name.equals(pickTauCName))
                {
                    // check for SNR pick and Amax pick
                    peakAmp = p0Pick.amplitude;
                    warningTime = peakTime + warningDelay;

                    // Reset per TauC pick so a previous pick's SNR or Amax result cannot carry
                    // over.
                    snrP = -1.0;
                    pickStaLtaExists = false;
                    pickAmaxExists = false;
                    // Searches the whole list for companion picks in the same gather and stops as
                    // soon as the required ones are found.
                    for (int ips2 = 0; ips2 < phaseSet.size(); ips2++)
                    {
                        SeisPick ps2Pick = phaseSet.get(ips2);
                        if (ps2Pick.getStatus() == SeisPick.DELETED_STATUS)
                            continue;
                        if (ps2Pick.belongsTo(pickGatherPanel) < 0)
                        {
                            continue;
                        }
                        if (ps2Pick.name.equals(SNR_PICK_NAME))
                        {
                            pickStaLtaExists = true;
                            // signal to noise relative to threshold
                            snrP = ps2Pick.amplitude / SIGNAL_TO_NOISE_RATIO_MIN;
                        }
                        if (USE_AMAX && ps2Pick.name.equals(AMAX_PICK_NAME))
                        {
                            pickAmaxExists = true;
                            peakAmp *= ps2Pick.amplitude;
                        }
                        if (pickStaLtaExists && (!USE_AMAX || pickAmaxExists))
                            break;
                    }

                    // use pick only if a SNR pick exists and signal to noise is not below threshold
                    if (snrP < 1.0 || !pickStaLtaExists)
                    {
                        // signal to noise too small
                        badStaLtaChannels += p0Pick.toStringConcise() +
                        " (" + (float) snrP + "), ";
                        // Skipped picks are listed with their SNR ratio, which stays -1 when no
                        // SNR pick was found.
                        continue;
                    }

                    // MAX_VALUE marks a pick with no seismogram, so no distance is known.
                    channelGcarc = Double.MAX_VALUE;
                    seisPE = p0Pick.seismogramFor();
                    if (seisPE != null)
                    {
                        channelGcarc = seisPE.gcarc;
                        seisPE.getTimeMax();
                        System.out.println(p0Pick.toStringConcise() + "  dist " + seisPE.gcarc + "  az " + seisPE.az + "  Tc " + peakAmp);
                    }
                    if (channelGcarc == Double.MAX_VALUE)
                    {                       
                        String msg = "WARNING: skipping channel with undefined gcarc distance: " + 
                        p0Pick.toStringConcise();
                        seisFrame.writeMessage(msg);
                        logFile.write(msg);
                        System.out.println(msg);
                        continue;
                    }
                    // e.g. a station at 3.2 degrees is below the minimum of 5, so it is listed as
                    // distance-skipped and left out of the statistics.
                    if (channelGcarc < MIN_EPICENTRAL_DISTANCE_WARNING
                            || channelGcarc > MAX_EPICENTRAL_DISTANCE_WARNING)
                    {
                        badChannels += p0Pick.toStringConcise() + ", ";
                        continue;
                    }

                    // seisPE is non-null here because a real gcarc came from it; the offset added
                    // to the value is subtracted again from the median in updateWarning.
                    warningStats.addValue(peakAmp + STATS_LEVEL_OFFSET, seisPE.channel.staPosition);
                    // Writes samples from the cursor up to this pick's warning time using all
                    // values accepted so far; e.g. cursor 100, warning time 103.5, step 1 writes
                    // 100, 101, 102, 103 and returns 104.
                    warningTimeStart = updateWarning(warningTimeStart, warningTime, timeStart, warningStats, false);
                    goodChannels += p0Pick.toStringConcise() + ", ";

                    if (verbose)
                    {
                        System.out.println("accepted pick: " + p0Pick.toStringConcise());
                    }                    

                    tauCCount++;

                } // TauC pick
                else if (p0Pick.name.equals(PICK_NAME))
                {
                    // The first P pick's time string labels the log and starts the CSV row.
                    String pString = p0Pick.getTimeStringSeparated(".", ".", ".");
                    if (!wroteHeader)
                    {
                        logFile.write("TauC summary:");
                        logFile.write("event: " + pString);
                        logFile.write("type: " + pickTauCName);
                        outStringCsv += "" + pString + " ";
                        wroteHeader = true;
                    }
                    // Drawn as a vertical segment from TAUC_PERIOD_MIN to TAUC_PERIOD_MAX at the
                    // time after start, preceded by a block separator.
                    double timePE = peakTime - timeStart; 

                    pickFile.write(">", true);
                    pickFile.write(" " + (float)timePE + " " + (float)TAUC_PERIOD_MIN, true);
                    pickFile.write(" " + (float)timePE + " " + (float)TAUC_PERIOD_MAX, true);

                    streamCount++;
                }  // P pick

            }


        }

        // write final warning time series
        updateWarning(warningTimeStart, timeMax + TIME_STEP / 2.0, timeStart, warningStats, true);

        // write log	
        double wval = lastWarningCentralValue;
        // The final updateWarning call runs to timeMax plus half a step so a sample at timeMax is
        // still written; its results are clamped here into copies for the CSV.
        if (wval > TAUC_PERIOD_MAX)
            wval = TAUC_PERIOD_MAX;
        if (wval < TAUC_PERIOD_MIN)
            wval = TAUC_PERIOD_MIN;
        double wval1 = lastWarningUpperBound;
        if (wval1 > TAUC_PERIOD_MAX)
            wval1 = TAUC_PERIOD_MAX;
        if (wval1 < TAUC_PERIOD_MIN)
            wval1 = TAUC_PERIOD_MIN;
        double wval2 = lastWarningLowerBound;
        if (wval2 > TAUC_PERIOD_MAX)
            wval2 = TAUC_PERIOD_MAX;
        if (wval2 < TAUC_PERIOD_MIN)
            wval2 = TAUC_PERIOD_MIN;
        // The log shows the unclamped central value, while its bounds were already clipped inside
        // updateWarning.
        outString = "final_warning_level: " + NumberFormat.decimalString(
                lastWarningCentralValue, 2) +
                " (" + NumberFormat.decimalString(wval2, 2) + "->" + NumberFormat.decimalString(wval1, 2) + ")";
        logFile.write(outString);
        // CSV row order: event time, level, lower bound, upper bound, TauC pick count, P pick
        // count.
        outStringCsv += "" + NumberFormat.decimalString(wval, 2) + " " +
                NumberFormat.decimalString(wval2, 2) + " " + NumberFormat.decimalString(wval1, 2) + " ";

        outString = "number_TauC_picks: " + tauCCount;
        logFile.write(outString);
        outStringCsv += "" + tauCCount + " ";

        outString = "number_P_picks: " + streamCount;
        logFile.write(outString);
        outStringCsv += "" + streamCount + " ";

        phaseSet.setSortType(oldSort);

        if (goodChannels.length() > 0) {
            String msg = "channels_used: " + goodChannels;
            seisFrame.writeMessage(msg);
            System.out.println(msg);
        }
        if (badStaLtaChannels.length() > 0) {
            String msg = "channels_skipped_snr: " + badStaLtaChannels;
            seisFrame.writeMessage(msg);
            System.out.println(msg);
        }
        if (badChannels.length() > 0) {
            String msg = "channels_skipped_distance: " + badChannels;
            seisFrame.writeMessage(msg);
            System.out.println(msg);
        }


        // With no accepted TauC pick, only the error text reaches the CSV, and the exception ends
        // the run after some files are closed.
        if (tauCCount < 1)
        {
            csvFile.write("ERROR: " + CalculatorText.no_tauc_picks_found);
            logFile.write("ERROR: " + CalculatorText.no_tauc_picks_found);
            logFile.close();
            csvFile.close();
            pickFile.close();
            warningCentralValueFile.close();
            throw new CalculatorException("TauCCalculator: " + CalculatorText.no_tauc_picks_found);
        } else
        {
            csvFile.write(outStringCsv);
        }

        logFile.close();
        csvFile.close();
        pickFile.close();
        warningCentralValueFile.close();
        warningUpperBoundFile.close();
        warningLowerBoundFile.close();
        warningHistogramFile.close();

    }



    /**
     * Added to each value before it is stored and removed from the median, so it shifts the values
     * being trimmed and weighted without changing the reported level.
     */
    public static double STATS_LEVEL_OFFSET = 0.0;


    /**
     * Recomputes the level from all stored values on each call, writes samples from
     * warningTimeStart while below warningTime, and returns the next sample time.
     */
    protected double updateWarning(double warningTimeStart, double warningTime,
            double timeStart, GeographicDescriptiveStatistics warningStats, boolean doFinal)
    {

        double currentTime = warningTimeStart;


        // histogram file is not written; make sure it is closed
        warningHistogramFile.close();

        // trim stats to limit outliers
        GeographicDescriptiveStatistics warningStatsUse = null;
        // With ten values and a 10 percent trim, values outside the 10th to 90th percentile range
        // are dropped; with five or fewer, the full set is used.
        if (trimPercentile > 0.0 && warningStats.getN() > 5)
        {
            double limitLow = warningStats.getPercentile(trimPercentile);
            double limitHigh = warningStats.getPercentile(100.0 - trimPercentile);
            warningStatsUse = GeographicDescriptiveStatistics.newInstance();
            for (int i = 0; i < warningStats.getN(); i++)
            {
                double val = warningStats.getElement(i);
                if (val >= limitLow && val <= limitHigh)
                {
                    warningStatsUse.addValue(val, warningStats.getPosition(i));
                }
            }
        } else
        {
            warningStatsUse = warningStats;
        }


        // calculate warning central value (median), upper, lower limits
        if (doFinal)
        {
            // The final level uses percentiles weighted by station positions, while intermediate
            // updates use plain percentiles of the values.
            lastWarningCentralValue = warningStatsUse.getPercentileDistributionWeighted(50.0) - STATS_LEVEL_OFFSET;
            lastWarningUpperBound = warningStatsUse.getPercentileDistributionWeighted(80.0);
            lastWarningLowerBound = warningStatsUse.getPercentileDistributionWeighted(20.0);
        } else
        {
            lastWarningCentralValue = warningStatsUse.getPercentile(50.0) - STATS_LEVEL_OFFSET;
            lastWarningUpperBound = warningStatsUse.getPercentile(80.0);
            lastWarningLowerBound = warningStatsUse.getPercentile(20.0);
        }

        // limits (central value is clipped only for output)
        double warningValue = lastWarningCentralValue;
        // The central value is clipped only in this local copy, but the bounds are clipped in
        // place, so calculate later sees clipped bounds and an unclipped level.
        if (warningValue > TAUC_PERIOD_MAX)
            warningValue = TAUC_PERIOD_MAX;
        if (warningValue < TAUC_PERIOD_MIN)
            warningValue = TAUC_PERIOD_MIN;
        if (lastWarningUpperBound > TAUC_PERIOD_MAX)
            lastWarningUpperBound = TAUC_PERIOD_MAX;
        if (lastWarningUpperBound < TAUC_PERIOD_MIN)
            lastWarningUpperBound = TAUC_PERIOD_MIN;
        if (lastWarningLowerBound > TAUC_PERIOD_MAX)
            lastWarningLowerBound = TAUC_PERIOD_MAX;
        if (lastWarningLowerBound < TAUC_PERIOD_MIN)
            lastWarningLowerBound = TAUC_PERIOD_MIN;


        // write warning time series
        for (; currentTime < warningTime; currentTime += TIME_STEP)
        {
            // Each line holds time after timeStart and the value, and all samples in one call
            // share the same level and bounds.
            warningCentralValueFile.write(" " + ((float)currentTime - timeStart) + " " +
                    (float)warningValue, true);
            warningUpperBoundFile.write(" " + (float)(currentTime - timeStart) + " " +
                    (float)lastWarningUpperBound, true);
            warningLowerBoundFile.write(" " + (float)(currentTime - timeStart) + " " +
                    (float)lastWarningLowerBound, true);
        }

        // When warningTime is not after the cursor, nothing is written and the cursor comes back
        // unchanged.
        return (currentTime);

    }

}
