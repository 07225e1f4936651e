/*
 * Estimates a ground-shaking warning level over time from amplitude picks in the active gather and
 * writes it to a set of text files named after the warning. The constructor builds the output
 * paths and opens the files. calculate then walks the pick list once and filters picks by name,
 * signal-to-noise ratio and epicentral distance. It feeds the square root of each accepted
 * amplitude into a running DescriptiveStatistics and a 52-bin level histogram. After each accepted
 * pick it calls updateWarning, which advances a one-second time cursor up to the pick time and
 * writes a histogram row plus the median, 20th and 80th percentile for each step. The histogram
 * array, statistics and time cursor belong to calculate and are passed in, while the percentiles
 * come back through the lastWarning fields for the final summary.
 */
package net.galdaza.seisgram2k.calc;

import java.io.File;

import net.galdaza.io.LogFile;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.PhaseSet;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisPick;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.util.NumberFormat;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

/**
 * Most of the public static settings below are read during calculate, so changing them affects
 * later calls of every instance; DEFAULT_TRIM_PERCENTILE is copied only when an instance is
 * created.
 */
public class WarningCalculator implements Calculator {

   /**
    * the name of the pick to calulate warning from (gatherPanel reference).
    */
   static public String PICK_NAME = "P0";

   /**
    * the signal to noise ratio criterion
    */
   static public double SIGNAL_TO_NOISE_RATIO_MIN = 3.0;

   /**
    * modulo adjustment of warning grid histogram
    */
   static public int WARNING_MODULO = 1000;

   /**
    * minimum epicentral distance for usable channel
    */
   static public double MIN_EPICENTRAL_DISTANCE_WARNING = 10.0;

   /**
    * percentile for trimming far outlier level values
    * (applied at upper end)
    */
   static public double DEFAULT_TRIM_PERCENTILE = 0.0;

   /**
    * Percentile trimmed from the top of the level values before the median and bounds are taken; 0
    * or less disables trimming. Example: 10 drops every value above the 90th percentile.
    */
   protected double trimPercentile = DEFAULT_TRIM_PERCENTILE;

   /**
    * Median, 80th and 20th percentile from the latest updateWarning call, read back by calculate
    * for the summary; the central value starts just below zero, which would fall into the GREY
    * class if it were never replaced.
    */
   protected double lastWarningCentralValue = -0.0001;
   protected double lastWarningUpperBound = 0.0;
   protected double lastWarningLowerBound = 0.0;

   protected String warningName = null;
   /**
    * Seconds added to each warning pick time before it is compared with the window end and used as
    * the time up to which updateWarning advances.
    */
   protected double warningDelay = 0.0;
   /**
    * Length in seconds of the evaluated window after the origin time.
    */
   protected double timeLength = 600.0;
   protected SeisGram2KFrame seisFrame = null;
   /**
    * When true, each accepted pick is printed to standard output.
    */
   protected boolean verbose = false;

   public String logFileName = null;
   protected LogFile logFile = null;

   public String csvFileName = null;
   protected LogFile csvFile = null;

   public String warningGridFileName = null;
   protected LogFile warningGridFile = null;

   public String pickFileName = null;
   protected LogFile pickFile = null;

   public String warningCentralValueFileName = null;
   protected LogFile warningCentralValueFile = null;

   public String warningUpperBoundFileName = null;
   protected LogFile warningUpperBoundFile = null;

   public String warningLowerBoundFileName = null;
   protected LogFile warningLowerBoundFile = null;

   public String warningHistogramFileName = null;
   protected LogFile warningHistogramFile = null;

   /**
    * create a WarningCalculator
    * 
    * @param warningName
    * @param warningDelay
    * @param timeLength
    * @param seisFrame
    */
   public WarningCalculator(String warningName, double warningDelay, double timeLength, SeisGram2KFrame seisFrame) {

      this.warningName = warningName;
      this.warningDelay = warningDelay;
      this.timeLength = timeLength;
      this.seisFrame = seisFrame;

      // An unset IO path makes every output file relative to the working directory; otherwise the
      // separator is appended so names join directly, e.g. path out and name W give out/W.log on
      // Unix-like systems.
      String basePath = seisFrame.getIOPath();
      if (basePath == null) {
         basePath = "";
      } else {
         basePath += File.separator;
      }

      pickFileName = basePath + warningName + ".pick.xy";
      pickFile = new LogFile(pickFileName);

      logFileName = basePath + warningName + ".log";
      logFile = new LogFile(logFileName);

      csvFileName = basePath + warningName + ".csv";
      csvFile = new LogFile(csvFileName);

      warningGridFileName = basePath + warningName + ".asc";
      warningGridFile = new LogFile(warningGridFileName);

      warningCentralValueFileName = basePath + warningName + ".value.xy";
      warningCentralValueFile = new LogFile(warningCentralValueFileName);

      warningUpperBoundFileName = basePath + warningName + ".upper.xy";
      warningUpperBoundFile = new LogFile(warningUpperBoundFileName);

      warningLowerBoundFileName = basePath + warningName + ".lower.xy";
      warningLowerBoundFile = new LogFile(warningLowerBoundFileName);

      warningHistogramFileName = basePath + warningName + ".hist";
      warningHistogramFile = new LogFile(warningHistogramFileName);

      // start a new segment in each xy file
      warningCentralValueFile.write(">", true);
      warningUpperBoundFile.write(">", true);
      warningLowerBoundFile.write(">", true);
   }

   /**
    * Level range and resolution of the histogram and of the clipping applied to output values; 0
    * to 5.1 in steps of 0.1 gives 52 bins, and TIME_STEP is the spacing in seconds of the rows
    * written by updateWarning.
    */
   double WARNING_LEVEL_MIN = 0.0;
   double WARNING_LEVEL_MAX = 5.1;
   double WARNING_LEVEL_STEP = 0.1;
   double TIME_STEP = 1.0;

   /**
    * evaluate warning, time in seconds from origin time
    * 
    * @exception CalculatorException
    */
   @Override
   public void calculate() throws CalculatorException {

      // Summary fields are appended in order: name, delay, length, first P time, clipped central
      // value, lower, upper, colour, accepted count and P count. The line is written to the csv
      // only when at least one pick is accepted.
      String infoString = "" + warningName + " " + warningDelay + " " + timeLength + " ";

      // warning is relative to origin time
      GatherPanel gather = seisFrame.getActiveGather();
      // Feature O is looked up on trace 0 of the active gather; all later times are on that
      // gather's reference time axis so they can be measured against this value.
      double warningOriginTime = gather.getOffsetToFeature(0, "O");
      if (Double.isNaN(warningOriginTime)) {
         // no origin time defined, reference to global start time
         warningOriginTime = gather.timeInstantToRefTime(seisFrame.getGlobalTimeMin());
      }
      // start time and end time are relative to origin time
      double timeLim = gather.timeInstantToRefTime(seisFrame.getGlobalTimeMax());

      // Warning picks later than this, after adding the delay, end the pick loop.
      double endTime = warningOriginTime + timeLength;

      // histogram of warning (ground shaking) levels
      int nLevels = 1 + (int) Math.round((WARNING_LEVEL_MAX - WARNING_LEVEL_MIN) / WARNING_LEVEL_STEP);
      int warningLevels[] = new int[nLevels];
      for (int i = 0; i < warningLevels.length; i++) {
         warningLevels[i] = 0;
      }
      double warningLevelsAmplitudeSumMax = 0;

      // level values to compute warning level
      double warningTime = warningOriginTime;
      DescriptiveStatistics warningLevelValues = DescriptiveStatistics.newInstance();

      // loop over picks and compute warning
      PhaseSet pickList = seisFrame.getPickList();
      // The current sort setting is saved and restored after the loop; sort type 1 sets the order
      // in which picks are walked, which matters because a late warning pick breaks out of the
      // loop.
      int oldSort = pickList.getSortType();
      pickList.setSortType(1);
      int nWarnings = 0;
      int nPPicks = 0;
      String channelsAll = "";
      String channelsSkippedSnr = "";
      String channelsSkippedLowDist = "";
      String channelsUsed = "";
      // Set to 0 once the first P pick has written the summary header.
      int first = 1;
      for (int j = 0; j < pickList.size(); j++) {

         SeisPick pickw = (SeisPick) pickList.elementAt(j);
         if (pickw.getStatus() == SeisPick.DELETED_STATUS) {
            // ignore pick marked for deletion
            continue;
         }

         // A pick equal (isSameAs) to any earlier non-deleted pick is skipped, so each distinct
         // pick is used once; the scan over earlier entries makes this quadratic in list size.
         int dupPick = 0;
         for (int k = 0; k < j; k++) {
            SeisPick pickwk = (SeisPick) pickList.elementAt(k);
            if (pickwk.getStatus() == SeisPick.DELETED_STATUS) {
               // ignore pick marked for deletion
               continue;
            }
            if (pickw.isSameAs(pickwk)) {
               dupPick = 1;
               break;
            }
         }
         if (dupPick == 1) {
            continue;
         }

         // compute warning level
         if (pickw.name.equals(warningName) == true) {

            // warning level sample is square root of pick amplitude
            double warningLevelSample = Math.sqrt(pickw.amplitude);
            double pickTime = pickw.dateTimeToTime(gather) + warningDelay;

            // This stops the whole loop, so no later entry in list order, P picks included, is
            // processed.
            if (pickTime > endTime) {
               break;
            }

            // use SNR criterion to reject poor quality picks
            // default: signal to noise ratio high freq >= SIGNAL_TO_NOISE_RATIO_MIN
            GatherPanel pickGather = pickw.gatherFor();
            double snrLFMin = -1.;
            int snrLFMinFound = 0;
            for (int h = 0; h < pickList.size(); h++) {
               SeisPick snrPick = (SeisPick) pickList.elementAt(h);
               if (snrPick.getStatus() == 2) { // ignore pick
                  continue;
               }
               if (snrPick.belongsTo(pickGather) >= 0) {
                  if (snrPick.name.equals("snrHF") == true) {
                     snrLFMin = snrPick.amplitude / SIGNAL_TO_NOISE_RATIO_MIN;
                     snrLFMinFound = 1;
                     break;
                  }
               }
            }

            // ignore signals with low signal to noise ratios
            if (snrLFMin < 1. || snrLFMinFound == 0) {
               channelsSkippedSnr += pickw.toStringConcise() + " (" + (float) snrLFMin + "), ";
               continue;
            }

            // discard records with gcarc < MIN_EPICENTRAL_DISTANCE_WARNING
            Seismogram seismogram = pickw.seismogramFor();
            // MAX_VALUE marks a channel without a seismogram; such channels are reported on the
            // frame, in the log and on standard output instead of only being listed.
            double gcarc = Double.MAX_VALUE;
            if (seismogram != null) {
               double az = seismogram.az;
               gcarc = seismogram.gcarc;
               timeLim = seismogram.getTimeMax();
            }

            if (gcarc == Double.MAX_VALUE) {
               String msg = "WARNING: skipping channel with undefined gcarc distance: "
                     + pickw.toStringConcise();
               seisFrame.writeMessage(msg);
               logFile.write(msg);
               System.out.println(msg);
               continue;
            } else if (gcarc < MIN_EPICENTRAL_DISTANCE_WARNING) {
               channelsSkippedLowDist += pickw.toStringConcise() + ", ";
               continue;
            }

            // if passed above criteria, use this pick for warning
            // add warning level value
            warningLevelValues.addValue(warningLevelSample + STATS_LEVEL_OFFSET);

            // update warning
            warningTime = updateWarning(warningTime, pickTime, warningOriginTime, warningLevels, warningLevelValues);

            // add to histogram of warning (ground shaking) levels
            int iLevel = 0;
            if (warningLevelSample >= WARNING_LEVEL_MAX) {
               iLevel = warningLevels.length - 1;
            } else if (warningLevelSample <= WARNING_LEVEL_MIN) {
               iLevel = 0;
            } else {
               iLevel = (int) ((warningLevelSample - WARNING_LEVEL_MIN) / WARNING_LEVEL_STEP);
            }
            // Bin values encode the class in their sign and offset. Samples of 1.0 or more add
            // WARNING_MODULO the first time their bin is below 1, then count up, so the first hit
            // gives 1001. Samples from 0.7 count up plainly, and weaker samples count down: two
            // samples of 0.4 leave bin 4 at -2. updateWarning takes the absolute value modulo
            // WARNING_MODULO to recover the count.
            if (warningLevelSample >= 1.0) {
               if (warningLevels[iLevel] < 1) {
                  warningLevels[iLevel] += WARNING_MODULO;
               }
               warningLevels[iLevel] += 1;
            } else if (warningLevelSample >= 0.7) {
               warningLevels[iLevel] += 1;
            } else {
               warningLevels[iLevel] -= 1;
            }

            if (Math.abs(warningLevels[iLevel]) > warningLevelsAmplitudeSumMax) {
               warningLevelsAmplitudeSumMax = Math.abs(warningLevels[iLevel]);
            }

            channelsUsed += pickw.toStringConcise() + ", ";
            if (verbose) {
               System.out.println("accepted pick: " + pickw.toStringConcise());
            }
            nWarnings++;

            // display pick
         } else if (pickw.name.equals(PICK_NAME) == true) {

            String pickTimeString = pickw.getTimeStringSeparated(".", ".", ".");
            if (first == 1) {
               logFile.write("To exceedance warning summary:");
               logFile.write("event: " + pickTimeString);
               logFile.write("type: " + warningName);
               infoString += "" + pickTimeString + " ";
               first = 0;
            }

            // time of P pick is relative to origin time
            double pickTime = pickw.dateTimeToTime(gather);
            // Made relative to origin time like the x values of the level files, then drawn from
            // the lowest to the highest level so the mark spans the plot.
            pickTime -= warningOriginTime;
            pickFile.write(">", true);
            pickFile.write(" " + (float) pickTime + " " + (float) WARNING_LEVEL_MIN, true);
            pickFile.write(" " + (float) pickTime + " " + (float) WARNING_LEVEL_MAX, true);

            nPPicks++;
         }
      }

      // update warning time to final warning time (to end time)
      updateWarning(warningTime, endTime + TIME_STEP / 2., warningOriginTime, warningLevels, warningLevelValues);

      // warning value, clip at min and max warning levels - use central value
      double warningCentralValue = lastWarningCentralValue;

      // The csv gets the central value clipped to the level range, while the log line and the
      // colour choice use the unclipped value.
      double warningCentralValueClip = warningCentralValue;
      warningCentralValueClip = warningCentralValueClip > WARNING_LEVEL_MAX ? WARNING_LEVEL_MAX : warningCentralValueClip;
      warningCentralValueClip = warningCentralValueClip < WARNING_LEVEL_MIN ? WARNING_LEVEL_MIN : warningCentralValueClip;
      double lastWarningUpperBoundClip = lastWarningUpperBound;
      lastWarningUpperBoundClip = lastWarningUpperBoundClip > WARNING_LEVEL_MAX ? WARNING_LEVEL_MAX : lastWarningUpperBoundClip;
      lastWarningUpperBoundClip = lastWarningUpperBoundClip < WARNING_LEVEL_MIN ? WARNING_LEVEL_MIN : lastWarningUpperBoundClip;
      double lastWarningLowerBoundClip = lastWarningLowerBound;
      lastWarningLowerBoundClip = lastWarningLowerBoundClip > WARNING_LEVEL_MAX ? WARNING_LEVEL_MAX : lastWarningLowerBoundClip;
      lastWarningLowerBoundClip = lastWarningLowerBoundClip < WARNING_LEVEL_MIN ? WARNING_LEVEL_MIN : lastWarningLowerBoundClip;
      // csv value and limits clipped to warning level range, regardless of warning color
      logFile.write("final_warning_level: " + NumberFormat.decimalString(lastWarningCentralValue, 2)
            + " (" + NumberFormat.decimalString(lastWarningLowerBoundClip, 2)
            + "->" + NumberFormat.decimalString(lastWarningUpperBoundClip, 2) + ")");
      infoString += "" + NumberFormat.decimalString(warningCentralValueClip, 2)
            + " " + NumberFormat.decimalString(lastWarningLowerBoundClip, 2)
            + " " + NumberFormat.decimalString(lastWarningUpperBoundClip, 2) + " ";
      // Colour class from the unclipped central value: 0.95 and above is RED, 0.65 and above is
      // YELLOW, non-negative is GREEN and anything else is GREY.
      if (lastWarningCentralValue >= 0.95) {
         infoString += "" + "RED" + " ";
      } else if (lastWarningCentralValue >= 0.65) {
         infoString += "" + "YELLOW" + " ";
      } else if (lastWarningCentralValue >= 0.) {
         infoString += "" + "GREEN" + " ";
      } else {
         infoString += "" + "GREY" + " ";
      }

      logFile.write("number_warning_levels: " + nWarnings);
      infoString += "" + nWarnings + " ";
      logFile.write("number_P_picks: " + nPPicks);
      infoString += "" + nPPicks + " ";

      // Restored before the early exit below, so the shared pick list keeps its previous order in
      // both outcomes.
      pickList.setSortType(oldSort);

      if (channelsUsed.length() > 0) {
         String msg = "channels_used: " + channelsUsed;
         seisFrame.writeMessage(msg);
         System.out.println(msg);
      }
      if (channelsSkippedSnr.length() > 0) {
         String msg = "channels_skipped_snr: " + channelsSkippedSnr;
         seisFrame.writeMessage(msg);
         System.out.println(msg);
      }
      if (channelsSkippedLowDist.length() > 0) {
         String msg = "channels_skipped_distance: " + channelsSkippedLowDist;
         seisFrame.writeMessage(msg);
         System.out.println(msg);
      }

      // With no accepted warning pick no summary line is written; the error text goes to the csv
      // and the log, and the calculation fails with an exception.
      if (nWarnings < 1) {
         csvFile.write("ERROR: " + CalculatorText.no_duration_warning_picks_found);
         logFile.write("ERROR: " + CalculatorText.no_duration_warning_picks_found);
         logFile.close();
         csvFile.close();
         warningGridFile.close();
         pickFile.close();
         warningCentralValueFile.close();
         throw new CalculatorException("WarningCalculator: "
               + CalculatorText.no_duration_warning_picks_found);
      }

      csvFile.write(infoString);

      logFile.close();
      csvFile.close();
      warningGridFile.close();
      pickFile.close();
      warningCentralValueFile.close();
      warningUpperBoundFile.close();
      warningLowerBoundFile.close();
      warningHistogramFile.close();
   }

   /**
    * Added to each level before it enters the statistics and subtracted from the median; 0 by
    * default, which leaves levels unchanged.
    */
   public static double STATS_LEVEL_OFFSET = 0.0;

   /**
    * Recomputes the median and the 20th and 80th percentiles of the accepted values into the
    * lastWarning fields, then writes one step per TIME_STEP from warningTime while it stays below
    * curTime. It returns the first time not written, which callers pass as the next warningTime so
    * steps are neither repeated nor skipped.
    */
   protected double updateWarning(double warningTime, double curTime,
         double warningOriginTime, int[] warningLevels,
         DescriptiveStatistics warningLevelValues) {

      // The histogram file is closed at the start of every call, before this call writes any
      // histogram values.
      warningHistogramFile.close();

      DescriptiveStatistics warningTrimmed = null;

      // A positive trimPercentile builds a copy holding only values at or below the (100 -
      // trimPercentile) percentile; otherwise the statistics are used as they are.
      if (trimPercentile > 0.0) {
         double warningPercentileMin = warningLevelValues.getPercentile(trimPercentile);
         double warningPercentileMax = warningLevelValues.getPercentile(100 - trimPercentile);

         // only values above the upper percentile are trimmed
         warningTrimmed = DescriptiveStatistics.newInstance();
         for (int i = 0; i < warningLevelValues.getN(); i++) {
            double level = warningLevelValues.getElement(i);
            if (level <= warningPercentileMax) {
               warningTrimmed.addValue(level);
            }
         }
      } else {
         warningTrimmed = warningLevelValues;
      }
      // Only the median has STATS_LEVEL_OFFSET removed. The bounds are percentiles of the stored
      // values, clipped to the level range in place, while the field keeps the unclipped central
      // value and the clipped copy is used for the xy output.
      lastWarningCentralValue = warningTrimmed.getPercentile(50) - STATS_LEVEL_OFFSET;
      // clip central value at min and max warning levels for output
      double lastWarningCentralValueClip = lastWarningCentralValue;
      lastWarningCentralValueClip = lastWarningCentralValueClip > WARNING_LEVEL_MAX ? WARNING_LEVEL_MAX : lastWarningCentralValueClip;
      lastWarningCentralValueClip = lastWarningCentralValueClip < WARNING_LEVEL_MIN ? WARNING_LEVEL_MIN : lastWarningCentralValueClip;
      lastWarningUpperBound = warningTrimmed.getPercentile(80);
      lastWarningUpperBound = lastWarningUpperBound > WARNING_LEVEL_MAX ? WARNING_LEVEL_MAX : lastWarningUpperBound;
      lastWarningUpperBound = lastWarningUpperBound < WARNING_LEVEL_MIN ? WARNING_LEVEL_MIN : lastWarningUpperBound;
      lastWarningLowerBound = warningTrimmed.getPercentile(20);
      lastWarningLowerBound = lastWarningLowerBound > WARNING_LEVEL_MAX ? WARNING_LEVEL_MAX : lastWarningLowerBound;
      lastWarningLowerBound = lastWarningLowerBound < WARNING_LEVEL_MIN ? WARNING_LEVEL_MIN : lastWarningLowerBound;

      while (warningTime < curTime) {

         // aiWarn tracks the lower edge of each bin, 0, 0.1, 0.2 and so on, as the bin index
         // advances.
         double aiWarn = WARNING_LEVEL_MIN;
         int warningLevelCountAll = 0;
         for (int i = 0; i < warningLevels.length; i++) {
            // The grid receives the raw bin values with sign and modulo offset, one row per time
            // step.
            warningGridFile.write(" " + warningLevels[i], true);
            int warningLevelCount = Math.abs(warningLevels[i]);
            // remove modulo offset from count
            warningLevelCount = warningLevelCount % WARNING_MODULO;
            // write histogram only for the last time step
            if (warningTime + TIME_STEP > curTime) {
               // Each bin contributes as many values as its count, e.g. bin 12 holding 1001 writes
               // one value of about 1.201.
               for (int j = 0; j < warningLevelCount; j++) {
                  // add 1/1000 so value falls inside its level bin
                  warningHistogramFile.write(" " + (float) (aiWarn + 0.001), true);
               }
            }
            aiWarn += WARNING_LEVEL_STEP;
            warningLevelCountAll += warningLevelCount;
         }

         // write value, upper and lower bounds
         if (warningLevelCountAll > 2) {
            warningCentralValueFile.write(" " + (float) (warningTime - warningOriginTime) + " " + (float) lastWarningCentralValueClip, true);
            warningUpperBoundFile.write(" " + (float) (warningTime - warningOriginTime) + " " + (float) lastWarningUpperBound, true);
            warningLowerBoundFile.write(" " + (float) (warningTime - warningOriginTime) + " " + (float) lastWarningLowerBound, true);
         }

         // increment time
         warningTime += TIME_STEP;
      }

      // The result is the first step at or after curTime, e.g. from 0.0 to 3.2 rows are written at
      // 0, 1, 2 and 3, and 4.0 is returned.
      return (warningTime);
   }
}
