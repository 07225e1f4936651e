package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TauP_Time;

import net.galdaza.math.TimeSeries;
import net.galdaza.seis.BasicChannel;
import net.galdaza.seis.BasicHypocenter;
import net.galdaza.seisgram2k.toolmanager.ConvolveToolManager;
import net.galdaza.timedom.PickData;
import net.galdaza.util.NumberFormat;
import net.galdaza.util.TimeInstant;

/**
 * GatherPanel
 * 
 * A gather: a group of traces drawn one above the other against a common time axis, with a
 * common amplitude range and an active trace. Times of the gather are in seconds after its
 * reference time, the reference time of its first trace. The select panel at the right makes the
 * gather active.
 */
public class GatherPanel extends JPanel {

    public static final Color ACTIVE_GATHER_COLOR = new Color(255, 200, 0);

    public static final Color ACTIVE_SEISMOGRAM_COLOR = Color.red;

    public SeisGram2KFrame seisFrame;

    public SeisPanel seisPanel;

    public JPanel selectPanel;

    /**
     * Never null: an empty array until traces are added.
     */
    public Seismogram[] seismograms = new Seismogram[0];

    /** index of the active trace in seismograms */
    public int activeSeismogram = 0;

    /** displayed time range (s after the reference time) */
    public double timeMin = 0.0;
    public double timeMax = 1.0;

    /** displayed amplitude range, the smallest and largest sample of the traces */
    public double ampMin = 0.0;
    public double ampMax = 0.0;

    /**
     * Set from the first trace added. Until then it is time 0.
     */
    protected TimeInstant refTimeInstant = new TimeInstant(0.0);

    protected Component auxilliaryPanel = null;

    /** where the traces were last drawn, in pixels of seisPanel */
    protected Rectangle plotRectangle = new Rectangle(0, 0, 1, 1);

    public GatherPanel(SeisGram2KFrame seisFrame) {
        this.seisFrame = seisFrame;
        workingPick = new SeisPick(seisFrame, this);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createLineBorder(Color.gray));
        seisPanel = new SeisPanel(this);
        seisPanel.setBackground(Color.white);
        selectPanel = new JPanel();
        selectPanel.setPreferredSize(new Dimension(12, 12));
        selectPanel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                selectGather();
            }
        });
        add(seisPanel, BorderLayout.CENTER);
        // at the right, so a snapshot taken from the left leaves it out
        add(selectPanel, BorderLayout.EAST);
    }

    /**
     * Inserts a seismogram at the given index (at the end if beyond it).
     */
    public void addSeismogram(Seismogram seis, int index) {
        // The index is clamped: -3 gives 0, and 10 with 4 traces gives 4 (the end).
        index = Math.max(0, Math.min(index, seismograms.length));
        Seismogram[] newSeismograms = new Seismogram[seismograms.length + 1];
        System.arraycopy(seismograms, 0, newSeismograms, 0, index);
        newSeismograms[index] = seis;
        System.arraycopy(seismograms, index, newSeismograms, index + 1, seismograms.length - index);
        // The first trace resets the range, otherwise the initial 0..0 would join it. A trace of
        // 5..9 would then show 0..9.
        if (seismograms.length == 0) {
            refTimeInstant = seis.getRefTimeInstant();
            ampMin = seis.getAmpMin();
            ampMax = seis.getAmpMax();
        }
        seismograms = newSeismograms;
        // The range only grows with each trace added.
        ampMin = Math.min(ampMin, seis.getAmpMin());
        ampMax = Math.max(ampMax, seis.getAmpMax());
    }

    public Seismogram[] getSeismograms() {
        return seismograms;
    }

    public Seismogram getSeismogram(int index) {
        return seismograms[index];
    }

    public Seismogram getActiveSeismogram() {
        // Throws on a gather without traces.
        return seismograms[activeSeismogram];
    }

    public Component getAuxilliaryPanel() {
        return auxilliaryPanel;
    }

    /**
     * Makes this the active gather.
     */
    public void selectGather() {
        seisFrame.setActiveGather(this);
    }

    /**
     * Makes this the active gather and the trace drawn at the given pixel row of seisPanel its
     * active trace.
     */
    public void selectSeismogramAt(int iy) {
        if (seismograms.length > 0) {
            // Maps a pixel row to a trace band. Example: y 20, height 300, 3 traces, row 130 gives
            // 110 * 3 / 300 = 1. Rows outside the plot map to the first or last trace.
            int index = (iy - plotRectangle.y) * seismograms.length / Math.max(1, plotRectangle.height);
            activeSeismogram = Math.max(0, Math.min(seismograms.length - 1, index));
        }
        selectGather();
        seisPanel.repaint();
    }

    public TimeInstant getRefTimeInstant() {
        return refTimeInstant;
    }

    /**
     * Time of the gather (s after the reference time) of a time instant.
     */
    public double timeInstantToRefTime(TimeInstant timeInstant) {
        return (timeInstant.getMillisecondTime() - refTimeInstant.getMillisecondTime()) / 1000.0;
    }

    public TimeInstant refTimeToTimeInstant(double time) {
        return refTimeInstant.add(time);
    }

    /**
     * Horizontal pixel of a time of the gather.
     */
    public int timeToIx(double time) {
        // Example: times 0 to 10 s, x 4, width 500; time 2.5 gives 4 + 125 = 129. Equal timeMin
        // and timeMax divide by zero.
        return plotRectangle.x + (int) Math.round((time - timeMin) / (timeMax - timeMin) * plotRectangle.width);
    }

    /**
     * Paints the gather on seisPanel.
     * 
     * @param d the size of seisPanel
     * @param doSeismogram if true, the reference time, amplitude range and time axis are painted
     * @param doTraces if true, the traces are painted
     * @param multiColorTraces if true, each trace has the color of its component, else black
     */
    public void paintImp(Graphics g, Dimension d, boolean doSeismogram, boolean doTraces, boolean multiColorTraces) {

        g.setColor(seisPanel.getBackground());
        // Cleared first, so a gather without traces shows blank.
        g.fillRect(0, 0, d.width, d.height);
        if (seismograms.length == 0) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();
        // Recomputed on every paint. All pixel conversions use the rectangle of the last paint.
        // Example: 600x400 with line height 16 gives (4, 18, 592, 360), leaving one text line
        // above and the axis below.
        plotRectangle = new Rectangle(4, lineHeight + 2, Math.max(1, d.width - 8), Math.max(1, d.height - 2 * lineHeight - 8));
        int ixmax = plotRectangle.x + plotRectangle.width;
        int iybottom = plotRectangle.y + plotRectangle.height;

        if (doSeismogram) {
            g.setColor(Color.black);
            g.drawString(refTimeInstant.toString(0, 3, true), plotRectangle.x, fm.getAscent() + 1);
            // One unit label, taken from the first trace, stands for all traces.
            String ampRange = "[" + NumberFormat.doubleString(ampMin, 0, 3) + ", " + NumberFormat.doubleString(ampMax, 0, 3)
                    + "] " + seismograms[0].getAmpUnits();
            g.drawString(ampRange, ixmax - fm.stringWidth(ampRange), fm.getAscent() + 1);
            g.drawString(gatherTitle, (plotRectangle.x + ixmax - fm.stringWidth(gatherTitle)) / 2, fm.getAscent() + 1);
            paintTimeAxis(g, fm, iybottom);
        }

        if (doTraces) {
            for (int i = 0; i < seismograms.length; i++) {
                Seismogram seis = seismograms[i];
                // Equal bands by integer division, so the bands abut. Height 360 with 3 traces
                // gives 18-138, 138-258 and 258-378.
                int iymin = plotRectangle.y + i * plotRectangle.height / seismograms.length;
                int iymax = plotRectangle.y + (i + 1) * plotRectangle.height / seismograms.length;
                // the times of the trace are after its own reference time
                double offset = timeInstantToRefTime(seis.getRefTimeInstant()) + (showTimeCorrection ? seis.getDisplayTimeCorrection() : 0.0);
                // The active trace is always red. null lets each trace use its component color.
                Color color = i == activeSeismogram ? ACTIVE_SEISMOGRAM_COLOR : (multiColorTraces ? null : Color.black);
                // Falls back to the component code when the channel name is undefined.
                String chan = seis.channel.chanName.equals(BasicChannel.UNDEF_STRING) ? seis.compCode : seis.channel.chanName;
                seis.paint(g, plotRectangle.x, ixmax, iymin, iymax, plotRectangle.x, ixmax, timeMin - offset,
                        timeMax - offset, 0.0, 0.0, ampMin, ampMax, seis, seis.channel.staName + " " + chan, color, false, null);
            }
            // Drawn after the traces so they lie on top.
            paintPicks(g);
            paintCursorsVertical(g);
        }
    }

    /**
     * Paints the time axis below the traces, with ticks at round times of day labelled with the
     * time of day.
     */
    protected void paintTimeAxis(Graphics g, FontMetrics fm, int iy) {
        g.setColor(Color.black);
        g.drawLine(plotRectangle.x, iy, plotRectangle.x + plotRectangle.width, iy);
        // The negated test also stops on NaN times.
        if (!(timeMax > timeMin)) {
            return;
        }
        // about 6 ticks, 1, 2 or 5 times a power of 10 seconds apart
        double step = (timeMax - timeMin) / 6.0;
        // Example: a 47 s range gives a step of 7.83 and a norm of 7.83, so 10 s. A 3 s range
        // gives 0.5, a power of 0.1 and a norm of 5, so 0.5 s.
        double power = Math.pow(10.0, Math.floor(Math.log10(step)));
        double norm = step / power;
        step = (norm < 1.5 ? 1.0 : norm < 3.5 ? 2.0 : norm < 7.5 ? 5.0 : 10.0) * power;
        // A step of 0.5 gives 1 decimal, 0.01 gives 2. The 1e-9 keeps an exact power of ten from
        // getting an extra decimal.
        int numDecimals = step < 1.0 ? (int) Math.ceil(-Math.log10(step) - 1.0e-9) : 0;
        double refSec = refTimeInstant.getMillisecondTime() / 1000.0;
        // Ticks fall on multiples of the step in absolute seconds, so at round times of day,
        // converted back to gather time.
        for (double t = Math.ceil((refSec + timeMin) / step) * step - refSec; t <= timeMax; t += step) {
            int ix = timeToIx(t);
            g.drawLine(ix, iy, ix, iy + 4);
            // The label keeps the text after its first 11 characters.
            String label = refTimeToTimeInstant(t).toString(0, numDecimals, true).substring(11);
            int ixLabel = ix - fm.stringWidth(label) / 2;
            // A label that would cross the left edge, or end more than 4 px past the plot, is left
            // out; its tick is still drawn.
            if (ixLabel >= 0 && ixLabel + fm.stringWidth(label) <= plotRectangle.x + plotRectangle.width + 4) {
                g.drawString(label, ixLabel, iy + 4 + fm.getAscent());
            }
        }
    }

    // Processing tools

    /** if true, the traces are drawn shifted by their display time correction */
    protected static boolean showTimeCorrection = false;

    /** angle (degrees clockwise from north) of the direction shown by the N component */
    protected double rotationAngle = 0.0;

    /** correction (degrees) of the azimuth of the horizontal components applied to their samples */
    protected double azimuthCorrection = 0.0;

    public static void setShowTimeCorrection(boolean show) {
        showTimeCorrection = show;
    }

    public SeisPanel getSeisPanel() {
        return seisPanel;
    }

    /**
     * Is this the gather of a live-data monitor.
     */
    public boolean isMonitor() {
        return monitorManager != null;
    }

    /**
     * Does the gather hold spectrograms.
     */
    public boolean isSpectrogramGather() {
        for (int i = 0; i < seismograms.length; i++) {
            if (seismograms[i].getSeismogramType() == Seismogram.Type.SPECTROGRAM) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Z, N and E (or 1 and 2) component traces, the first of each, or null if one is missing.
     */
    public Seismogram[] getThreeComponents() {
        // Z, N and E match in either case, 1 and 2 exactly. Only the first matching trace of type
        // SEISMOGRAM counts for each component.
        String[][] codes = {{"Z", "Z"}, {"N", "1"}, {"E", "2"}};
        Seismogram[] comps = new Seismogram[3];
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < seismograms.length && comps[c] == null; i++) {
                String code = seismograms[i].compCode;
                if (seismograms[i].getSeismogramType() == Seismogram.Type.SEISMOGRAM
                        && (code.equalsIgnoreCase(codes[c][0]) || code.equals(codes[c][1]))) {
                    comps[c] = seismograms[i];
                }
            }
            if (comps[c] == null) {
                return null;
            }
        }
        return comps;
    }

    public boolean isThreeCompSet() {
        return getThreeComponents() != null;
    }

    public double getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Rotates the horizontal components so that the N component shows the direction at the given
     * angle (degrees clockwise from north) and the E component the direction 90 degrees further.
     * Returns 0, or -1 if the gather has no three components.
     */
    public int setRotationAngle(double angle) {
        if (!isThreeCompSet() || Double.isNaN(angle) || Double.isInfinite(angle)) {
            return -1;
        }
        // The sign is kept: 400 gives 40, and -30 stays -30.
        angle = angle % 360.0;
        // The samples already show the old angle, so only the difference is applied: going from 30
        // to 45 rotates by 15.
        rotateHorizontals(angle - rotationAngle);
        rotationAngle = angle;
        return 0;
    }

    /**
     * As setRotationAngle(double), from a text; returns -1 if it is not a number.
     */
    public int setRotationAngle(String angle) {
        try {
            return setRotationAngle(Double.parseDouble(angle.trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public double getAzimuthCorrection() {
        return azimuthCorrection;
    }

    /**
     * Corrects the samples of the horizontal components for a sensor turned by the given angle
     * (degrees clockwise): after it, the rotation angle shown is that angle less than before.
     */
    public void addAzimuthCorrection(double correction) {
        if (isThreeCompSet()) {
            // Turns the samples but leaves rotationAngle as it is. Corrections add up in
            // azimuthCorrection.
            rotateHorizontals(-correction);
            azimuthCorrection += correction;
        }
    }

    /**
     * Replaces the N and E samples by those of the directions turned by angle degrees clockwise.
     */
    protected void rotateHorizontals(double angle) {
        // The callers check isThreeCompSet first; comps is null without three components.
        Seismogram[] comps = getThreeComponents();
        float[] n = comps[1].timeSeries.getSampleAsFloat();
        float[] e = comps[2].timeSeries.getSampleAsFloat();
        double cos = Math.cos(Math.toRadians(angle));
        double sin = Math.sin(Math.toRadians(angle));
        // Both outputs take the shorter length: N 1000 and E 998 samples give 998 each.
        float[] newN = new float[Math.min(n.length, e.length)];
        float[] newE = new float[newN.length];
        for (int i = 0; i < newN.length; i++) {
            // Example: an angle of 90 gives newN = E and newE = -N.
            newN[i] = (float) (n[i] * cos + e[i] * sin);
            newE[i] = (float) (-n[i] * sin + e[i] * cos);
        }
        comps[1].timeSeries.setSampleFloat(newN);
        comps[2].timeSeries.setSampleFloat(newE);
        setInitAndLastAmpRange();
    }

    /**
     * Sets the amplitude ranges of the traces and the gather to the samples they now hold.
     */
    public void setInitAndLastAmpRange() {
        for (int i = 0; i < seismograms.length; i++) {
            seismograms[i].calcAmpRange();
        }
        if (seismograms.length > 0) {
            setAmpRangeOfTraces();
        }
    }

    /**
     * Sets the amplitude range of the gather to the union of the ranges of its traces.
     */
    protected void setAmpRangeOfTraces() {
        // With no traces the range stays MAX_VALUE..-MAX_VALUE. setInitAndLastAmpRange calls this
        // only when there are traces.
        ampMin = Double.MAX_VALUE;
        ampMax = -Double.MAX_VALUE;
        for (int i = 0; i < seismograms.length; i++) {
            ampMin = Math.min(ampMin, seismograms[i].getAmpMin());
            ampMax = Math.max(ampMax, seismograms[i].getAmpMax());
        }
    }

    /**
     * Sets the time window of all gathers to the time range of all traces, which the times of
     * the traces of this gather may have changed.
     */
    public void setInitAndLastTimeRange() {
        if (seisFrame != null) {
            seisFrame.resetTimeLimits();
        }
    }

    /**
     * Index of the trace drawn at the given pixel row of seisPanel.
     */
    protected int seismogramIndexAt(int iy) {
        int index = (iy - plotRectangle.y) * seismograms.length / Math.max(1, plotRectangle.height);
        return Math.max(0, Math.min(seismograms.length - 1, index));
    }

    /**
     * Sample index, in the trace drawn at pixel row iy, of the time drawn at pixel column ix.
     */
    public int gatherXYtoSeisSampleIndex(int ix, int iy) {
        Seismogram seis = seismograms[seismogramIndexAt(iy)];
        double time = timeMin + (ix - plotRectangle.x) * (timeMax - timeMin) / plotRectangle.width;
        // Applies the display time correction, as painting does.
        double offset = timeInstantToRefTime(seis.getRefTimeInstant()) + (showTimeCorrection ? seis.getDisplayTimeCorrection() : 0.0);
        // Not verified, so the index may lie outside the samples.
        return seis.sampAtTimeNoVerify(time - offset);
    }

    public TimeSeries[] getAllTimeSeries() {
        TimeSeries[] timeSeries = new TimeSeries[seismograms.length];
        for (int i = 0; i < seismograms.length; i++) {
            timeSeries[i] = seismograms[i].timeSeries;
        }
        return timeSeries;
    }

    /**
     * Time (s after the reference time of the gather) of a feature of a trace: the first pick of
     * that name on the trace (e.g. "P", "O", "0-P_max"), else the start
     * (ConvolveToolManager.REF_START) or centre (REF_CENTER) of the time window shown, or the
     * largest absolute sample (REF_ZERO_TO_PEAK_MAX); NaN if the trace or feature is not found.
     */
    public double getOffsetToFeature(int index, String featureName) {
        if (index < 0 || index >= seismograms.length) {
            return Double.NaN;
        }
        // A pick of that name wins over the keyword names.
        SeisPick pick = getPick(index, featureName);
        if (pick != null) {
            return pick.dateTimeToTime(this);
        }
        if (featureName.equalsIgnoreCase(ConvolveToolManager.REF_START)) {
            return timeMin;
        } else if (featureName.equalsIgnoreCase(ConvolveToolManager.REF_CENTER)) {
            return (timeMin + timeMax) / 2.0;
        } else if (featureName.equalsIgnoreCase(ConvolveToolManager.REF_ZERO_TO_PEAK_MAX)) {
            Seismogram seis = seismograms[index];
            float[] sample = seis.timeSeries.getSampleAsFloat();
            // Ties keep the earliest sample. An empty trace still uses sample 0.
            int iMax = 0;
            for (int i = 1; i < sample.length; i++) {
                if (Math.abs(sample[i]) > Math.abs(sample[iMax])) {
                    iMax = i;
                }
            }
            // Converted from trace time to gather time.
            return timeInstantToRefTime(seis.getRefTimeInstant()) + seis.timeAtSample(iMax);
        }
        return Double.NaN;
    }

    // Live data monitors

    /** the monitor that fills this gather, or null */
    protected net.galdaza.seisgram2k.monitor.MonitorManager monitorManager = null;

    protected String gatherTitle = "";

    /** time (ms, of the frame's clock) data was last added by a monitor, or -1 */
    protected long lastAppendTime = -1L;

    public void setMonitorManager(net.galdaza.seisgram2k.monitor.MonitorManager monitorManager) {
        this.monitorManager = monitorManager;
    }

    /** Sets the panel shown beside the gather (e.g. a monitor's status). */
    public void setAuxilliaryPanel(Component auxilliaryPanel) {
        this.auxilliaryPanel = auxilliaryPanel;
    }

    /** Sets the title drawn above the traces. */
    public void setGatherTitle(String gatherTitle) {
        this.gatherTitle = gatherTitle == null ? "" : gatherTitle;
    }

    public void setAmpRange(double ampMin, double ampMax) {
        this.ampMin = ampMin;
        this.ampMax = ampMax;
    }

    public int getNumberSeismograms() {
        return seismograms.length;
    }

    protected long currentTime() {
        // The frame's clock when there is a frame, else the system clock.
        return seisFrame != null ? seisFrame.clock.getTime() : System.currentTimeMillis();
    }

    /**
     * Time (s) from the end of the latest data to now, or NaN without data.
     */
    public double getDataLatency() {
        double end = -Double.MAX_VALUE;
        for (int i = 0; i < seismograms.length; i++) {
            // End of a trace in ms: a reference of 1,000,000 ms and timeMax 60 give 1,060,000.
            end = Math.max(end, seismograms[i].getRefTimeInstant().getMillisecondTime() + 1000.0 * seismograms[i].getTimeMax());
        }
        return seismograms.length == 0 ? Double.NaN : (currentTime() - end) / 1000.0;
    }

    /**
     * Time (s) since data was last added by a monitor, or NaN if none was.
     */
    public double getFeedLatency() {
        return lastAppendTime < 0L ? Double.NaN : (currentTime() - lastAppendTime) / 1000.0;
    }

    /**
     * Reads a seismogram from a reply of an Earthworm wave server (formats EW_TRACEBUF,
     * EW_TRACEBUF2, EW_ASCII, EW_ASCII_SCNL) or, in any other format, with the data manager; read
     * errors are thrown.
     */
    public Seismogram readSeismogramInputStream(java.io.InputStream inputStream, SeismogramURL seismogramURL, boolean writeMessages)
            throws Exception {
        // A null format, or one not starting with "EW_", goes to the data manager with no gathers
        // made and errors thrown.
        if (seismogramURL.formatName == null || !seismogramURL.formatName.startsWith("EW_")) {
            return seisFrame.getDataManager().readSeismogramInputStream(inputStream, seismogramURL, false, writeMessages, true);
        }
        net.galdaza.seis.SeisDataEarthworm sd = new net.galdaza.seis.SeisDataEarthworm();
        sd.read(inputStream, seismogramURL.formatName);
        sd.convertToSeismogramFields();
        return new Seismogram(seisFrame, sd, seismogramURL);
    }

    /**
     * Adds the samples of a seismogram to the trace of the same channel (or adds it as a new
     * trace), keeping the last windowLength seconds of the trace.
     * 
     * @param paint if true, the display follows the new data and is painted
     * @param contiguous if true, the samples follow the last sample of the trace, else they are
     *            placed by their time (replacing samples of the same time, a gap filled with the
     *            last sample value; a trace that would start before the old one, or after more
     *            than windowLength seconds, is replaced)
     */
    public void appendSeismogram(Seismogram seis, int windowLength, boolean paint, boolean contiguous) {
        // If several traces match, the last one is used.
        int itrace = seismograms.length;
        for (int i = 0; i < seismograms.length; i++) {
            BasicChannel c = seismograms[i].channel;
            if (c.network.equals(seis.channel.network) && c.staName.equals(seis.channel.staName)
                    && c.chanName.equals(seis.channel.chanName) && c.locName.equals(seis.channel.locName)) {
                itrace = i;
            }
        }
        if (itrace == seismograms.length) {
            // A new channel: the trace is seis itself, so no merge is done below.
            addSeismogram(seis, itrace);
        }
        Seismogram trace = seismograms[itrace];
        float[] sample = trace.timeSeries.getSampleAsFloat();
        float[] newSample = seis.timeSeries.getSampleAsFloat();
        double sampleInt = trace.timeSeries.sampleInt;
        // Index of the first new sample in the trace, on the trace's sample interval. Example:
        // refs 0 and 10,000 ms, equal timeMin, 0.01 s gives 1000. The interval of seis is not
        // checked.
        int index = (int) Math.round(((seis.getRefTimeInstant().getMillisecondTime() - trace.getRefTimeInstant().getMillisecondTime())
                / 1000.0 + seis.timeMin - trace.timeMin) / sampleInt);
        if (contiguous) {
            index = sample.length;
        }
        // Example: 1000 samples, index 7000, 0.01 s gives 60 s, which is more than a 30 s window,
        // so the trace is replaced.
        if (trace != seis && (index < 0 || (index - sample.length) * sampleInt > windowLength)) {
            seismograms[itrace] = trace = seis;
            sample = newSample;
        } else if (trace != seis) {
            // Covers both the old and the new samples. New samples overwrite those at the same
            // index.
            float[] merged = new float[Math.max(sample.length, index + newSample.length)];
            System.arraycopy(sample, 0, merged, 0, sample.length);
            for (int i = sample.length; i < index; i++) {
                merged[i] = sample[sample.length - 1];
            }
            System.arraycopy(newSample, 0, merged, index, newSample.length);
            sample = merged;
        }
        // Keeps ceil(window / interval) + 1 samples: 30 s at 0.01 s keeps 3001, dropped from the
        // front.
        int numRemoved = Math.max(0, sample.length - (int) Math.ceil(windowLength / sampleInt) - 1);
        // A merged trace always gets its new samples. A trace that is seis changes only when
        // trimmed.
        if (trace != seis || numRemoved > 0) {
            float[] kept = new float[sample.length - numRemoved];
            System.arraycopy(sample, numRemoved, kept, 0, kept.length);
            trace.timeSeries.setSampleFloat(kept);
            // Moves timeMin so the samples kept keep their times.
            trace.timeMin += numRemoved * sampleInt;
        }
        trace.calcAmpRange();
        // Recomputed from all traces, so the gather range can also shrink.
        setAmpRangeOfTraces();
        lastAppendTime = currentTime();
        if (paint) {
            monitorSeismogramAppended(false);
        }
    }

    /**
     * Shows the data a monitor added: the time window of the display is set to the time range of
     * all traces and the gathers are painted.
     * 
     * @param layoutChanged if true, the gathers are laid out again (e.g. for a new gather or
     *            status panel)
     */
    public void monitorSeismogramAppended(boolean layoutChanged) {
        lastAppendTime = currentTime();
        if (layoutChanged) {
            seisFrame.gatherDisplayManager.updateDisplay(true);
        }
        seisFrame.resetTimeLimits();
        seisFrame.paintGather();
    }

    // Picking tools

    /** the pick edited with the pick tool, at the time of the pick cursor */
    public SeisPick workingPick;

    /** the pick of the list that the working pick replaces when set, or null */
    protected SeisPick activePick = null;

    /** the pick whose label is under the mouse, or null */
    protected SeisPick highlightedPick = null;

    public Rectangle getPlotRectangle() {
        return plotRectangle;
    }

    /**
     * The color to draw with for the given color: its inverse if the frame shows inverted colors,
     * except for a hardcopy.
     */
    public Color requestColor(Color color, boolean isHardcopy) {
        if (isHardcopy || seisFrame == null || !seisFrame.isColorsAreInverted()) {
            return color;
        }
        // Example: red (255,0,0) becomes cyan (0,255,255).
        return new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
    }

    /**
     * Time of the gather drawn at a horizontal pixel.
     */
    public double ixToTime(int ix) {
        return timeMin + (ix - plotRectangle.x) * (timeMax - timeMin) / plotRectangle.width;
    }

    /**
     * Vertical pixel of the trace of the given index at a time of the gather, as last painted.
     */
    public int timeToIy(double time, int index) {
        // The index is clamped to the traces.
        Seismogram seis = seismograms[Math.max(0, Math.min(seismograms.length - 1, index))];
        double offset = timeInstantToRefTime(seis.getRefTimeInstant()) + (showTimeCorrection ? seis.getDisplayTimeCorrection() : 0.0);
        return seis.iyPlotIndexAtTime(time - offset);
    }

    /**
     * The picks of the frame that are not deleted and belong to a trace of this gather.
     */
    protected SeisPick[] getPicks() {
        Vector picks = new Vector();
        if (seisFrame != null) {
            PhaseSet pickList = seisFrame.getPickList();
            for (int i = 0; i < pickList.size(); i++) {
                SeisPick pick = pickList.elementAt(i);
                // belongsTo gives the index of the pick's trace in this gather, or a negative
                // value. A gather without a frame has no picks.
                if (pick.getStatus() != SeisPick.DELETED_STATUS && pick.belongsTo(this) >= 0) {
                    picks.addElement(pick);
                }
            }
        }
        SeisPick[] array = new SeisPick[picks.size()];
        picks.copyInto(array);
        return array;
    }

    /**
     * The first pick of the given name on the trace of the given index, or null.
     */
    public SeisPick getPick(int index, String name) {
        SeisPick[] picks = getPicks();
        for (int i = 0; i < picks.length; i++) {
            // Names match exactly and case-sensitively. index is not checked here.
            if (picks[i].name.equals(name) && picks[i].belongsToSeismogram(seismograms[index])) {
                return picks[i];
            }
        }
        return null;
    }

    /**
     * Paints the picks of the gather, then the working pick at the pick cursor with a line across
     * the active trace.
     */
    protected void paintPicks(Graphics g) {
        // Set before the picks are painted.
        seisPanel.ixMin = plotRectangle.x;
        seisPanel.ixMax = plotRectangle.x + plotRectangle.width;
        SeisPick.lastCrosshairPick = null;
        SeisPick[] picks = getPicks();
        for (int i = 0; i < picks.length; i++) {
            picks[i].paint(g, this, picks[i].belongsTo(this), picks[i] == highlightedPick, false);
        }
        for (int i = 0; i < arrivalPicks.length; i++) {
            // Arrival picks are drawn as on trace 0.
            arrivalPicks[i].paint(g, this, 0, false, false);
        }
        if (seisPanel.pickCursorShown) {
            workingPick.paintText(g, this, ACTIVE_SEISMOGRAM_COLOR, false, 0);
            g.setColor(requestColor(ACTIVE_SEISMOGRAM_COLOR, false));
            workingPick.drawPickCrosshair(g, this, seisPanel.prevx, timeToIy(ixToTime(seisPanel.prevx), activeSeismogram), true,
                    plotRectangle.x, plotRectangle.x + plotRectangle.width, SeisPick.topOfCrosshair,
                    plotRectangle.y + plotRectangle.height);
        }
    }

    /**
     * Shows the working pick, at the pixel column ix and row iy if ix is not negative, else at
     * the pick cursor.
     */
    public void displayPick(int ix, int iy) {
        if (ix >= 0) {
            seisPanel.updatePickCursor(ix, iy, timeToIy(ixToTime(ix), activeSeismogram), false);
        }
        seisPanel.repaint();
    }

    /**
     * Sets the time of the working pick to the time at the pick cursor.
     */
    protected void setWorkingPickTime(int ix) {
        workingPick.setDateTime(this, ixToTime(ix));
    }

    /**
     * Adds the working pick, at the pick cursor on the active trace, to the picks (in place of
     * the pick it was made from), and removes the pick cursor.
     */
    public void setPick() {
        if (!seisPanel.pickCursorShown || seismograms.length == 0) {
            return;
        }
        // A copy, so the working pick stays free to edit.
        SeisPick pick = new SeisPick(workingPick);
        pick.setStaInst(this, activeSeismogram);
        pick.setDateTime(this, ixToTime(seisPanel.prevx));
        pick.setAmplitude(this, activeSeismogram);
        pick.setSource(SeisPick.PICK_SOURCE);
        pick.setStatus(SeisPick.INSERTED_STATUS);
        if (activePick != null) {
            // The pick it was made from is deleted before the new one is added.
            seisFrame.getPickList().deleteElement(activePick);
            activePick = null;
        }
        seisFrame.getPickList().addElementCheckExists(pick, true);
        seisPanel.removePickCursor();
        // Warns when the new pick makes a duplicate P, S or coda.
        checkForSorPorCodaTimes(activeSeismogram);
    }

    /**
     * Adds a pick of the given name at a sample of the trace of the given index.
     */
    protected void addPick(int index, int isamp, double amplitude, String name) {
        Seismogram seis = seismograms[index];
        SeisPick pick = new SeisPick(seisFrame, this);
        pick.setStaInst(this, index);
        // Time from the sample of the trace, on the trace's own reference time.
        pick.setDateTime(seis.getRefTimeInstant(), seis.timeAtSample(isamp));
        pick.name = name;
        pick.amplitude = amplitude;
        pick.setSource(SeisPick.PICK_SOURCE);
        pick.setStatus(SeisPick.INSERTED_STATUS);
        seisFrame.getPickList().addElementCheckExists(pick, true);
        seisPanel.repaint();
    }

    /**
     * Adds a pick of the given name from a pick found by a time domain process on a trace of
     * this gather (pickData.trace).
     */
    public void setPickFromPickData(PickData pickData, String name) {
        for (int i = 0; i < seismograms.length; i++) {
            // Matched by identity. A trace not in the gather adds no pick.
            if (seismograms[i] == pickData.trace) {
                addPick(i, pickData.index, pickData.amplitude, name);
            }
        }
    }

    /** first and last sample of a trace in the time window shown */
    protected int[] displayedSamples(int index) {
        Seismogram seis = seismograms[index];
        double offset = timeInstantToRefTime(seis.getRefTimeInstant());
        // No display time correction, unlike gatherXYtoSeisSampleIndex.
        return new int[] {seis.sampAtTime(timeMin - offset), seis.sampAtTime(timeMax - offset)};
    }

    /**
     * Sets a pick SeisPick.ZERO_TO_PEAK_MAX_STRING on each trace at the largest absolute sample in
     * the time window shown, with that sample as amplitude.
     */
    public void setPickAutoAmpZeroToPeakMax() {
        for (int i = 0; i < seismograms.length; i++) {
            float[] sample = seismograms[i].timeSeries.getSampleAsFloat();
            int[] range = displayedSamples(i);
            int iMax = range[0];
            // Both ends are included. Ties keep the earliest sample.
            for (int j = range[0]; j <= range[1]; j++) {
                if (Math.abs(sample[j]) > Math.abs(sample[iMax])) {
                    iMax = j;
                }
            }
            addPick(i, iMax, sample[iMax], SeisPick.ZERO_TO_PEAK_MAX_STRING);
        }
    }

    /**
     * Sets picks SeisPick.PEAK_TO_PEAK_MIN_STRING and PEAK_TO_PEAK_MAX_STRING on each trace at the
     * smallest and largest sample of the window of the given width (s) in the time window shown
     * with the largest difference between them, with those samples as amplitudes.
     */
    public void setPickAutoAmpPeakToPeakMax(double windowWidth) {
        for (int i = 0; i < seismograms.length; i++) {
            float[] sample = seismograms[i].timeSeries.getSampleAsFloat();
            int[] range = displayedSamples(i);
            // Width in samples: 0.5 s at 0.01 s gives 50. Each window spans width + 1 samples,
            // clipped to the range.
            int width = (int) Math.round(windowWidth / seismograms[i].timeSeries.sampleInt);
            int iMin = range[0];
            int iMax = range[0];
            for (int j = range[0]; j <= range[1]; j++) {
                int jMin = j;
                int jMax = j;
                for (int k = j; k <= Math.min(range[1], j + width); k++) {
                    jMin = sample[k] < sample[jMin] ? k : jMin;
                    jMax = sample[k] > sample[jMax] ? k : jMax;
                }
                // Strictly greater, so the first window with the largest difference wins. The min
                // may lie after the max.
                if (sample[jMax] - sample[jMin] > sample[iMax] - sample[iMin]) {
                    iMin = jMin;
                    iMax = jMax;
                }
            }
            addPick(i, iMin, sample[iMin], SeisPick.PEAK_TO_PEAK_MIN_STRING);
            addPick(i, iMax, sample[iMax], SeisPick.PEAK_TO_PEAK_MAX_STRING);
        }
    }

    /**
     * Writes a warning if the trace of the given index has more than one P, S or coda pick.
     */
    public void checkForSorPorCodaTimes(int index) {
        if (index < 0 || index >= seismograms.length) {
            return;
        }
        String[] names = {"P", "S", SeisPick.CODA_STRING};
        SeisPick[] picks = getPicks();
        for (int n = 0; n < names.length; n++) {
            int count = 0;
            for (int i = 0; i < picks.length; i++) {
                if (picks[i].name.equals(names[n]) && picks[i].belongsToSeismogram(seismograms[index])) {
                    count++;
                }
            }
            if (count > 1) {
                // One message, even if several names are duplicated.
                seisFrame.writeMessage(SeisGramText.WARNING_MULTIPLE_PHASES_FOUND);
                return;
            }
        }
    }

    /**
     * Deletes the picks of the gather.
     */
    public void deleteAllPicks() {
        SeisPick[] picks = getPicks();
        for (int i = 0; i < picks.length; i++) {
            seisFrame.getPickList().deleteElement(picks[i]);
        }
        activePick = null;
    }

    /**
     * Resets the working pick; no pick is then replaced when it is set.
     */
    public void clearPick() {
        workingPick.init();
        activePick = null;
        seisPanel.repaint();
    }

    /**
     * Makes the pick whose label is at the given pixel the working pick, to be replaced when the
     * working pick is set, and its trace the active one.
     * 
     * @return the pixel column of the pick, or -1 if there is no label there
     */
    public int makeNearestPickActive(int ix, int iy) {
        SeisPick[] picks = getPicks();
        for (int i = 0; i < picks.length; i++) {
            if (picks[i].textIsUnder(ix, iy)) {
                activePick = picks[i];
                // A copy, so the list is unchanged until setPick replaces activePick.
                workingPick = new SeisPick(picks[i]);
                activeSeismogram = picks[i].belongsTo(this);
                return timeToIx(picks[i].dateTimeToTime(this));
            }
        }
        return -1;
    }

    /**
     * Highlights the label of the pick at the given pixel, if any.
     */
    public void highlightNearestPick(int ix, int iy) {
        SeisPick highlight = null;
        SeisPick[] picks = getPicks();
        for (int i = 0; i < picks.length && highlight == null; i++) {
            if (picks[i].textIsUnder(ix, iy)) {
                highlight = picks[i];
            }
        }
        // Repaints only when the highlighted pick changes.
        if (highlight != highlightedPick) {
            highlightedPick = highlight;
            seisPanel.repaint();
        }
    }

    public void removePickCursor() {
        seisPanel.removePickCursor();
    }

    public void setPickCursor() {
        seisPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    public void setDefaultCursor() {
        seisPanel.setCursor(Cursor.getDefaultCursor());
    }

    // Travel times

    /** source of the travel times: epicentral distance (degrees), depth (km), origin time (s after the reference time) */
    public double travelTimeDist = 0.0;
    public double travelTimeDepth = 0.0;
    public double travelTimeOtime = 0.0;
    public double travelTimeMaximumDepth = 6371.0;
    public boolean travelTimeInitlialized = false;

    /** the arrivals of the travel time tool, drawn as picks */
    protected Arrival[] arrivals = new Arrival[0];
    protected SeisPick[] arrivalPicks = new SeisPick[0];

    public double getTravelTimeDist() {
        return travelTimeDist;
    }

    public double getTravelTimeDepth() {
        return travelTimeDepth;
    }

    public double getTravelTimeOtime() {
        return travelTimeOtime;
    }

    /**
     * Sets the epicentral distance (0 to 180 degrees); returns -1, leaving it, for another value.
     */
    public int setTravelTimeDist(double dist) {
        // The negated test also rejects NaN.
        if (!(dist >= 0.0 && dist <= 180.0)) {
            return -1;
        }
        travelTimeDist = dist;
        return 0;
    }

    /**
     * Sets the epicentral distance from a text, in degrees after multiplying by multiplier.
     */
    public int setTravelTimeDist(String dist, double multiplier) {
        try {
            // Example: text "2" with multiplier 0.5 gives 1 degree.
            return setTravelTimeDist(Double.parseDouble(dist.trim()) * multiplier);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Sets the depth (0 to travelTimeMaximumDepth km); returns -1, leaving it, for another value.
     */
    public int setTravelTimeDepth(double depth) {
        // The upper bound is excluded: travelTimeMaximumDepth itself is rejected.
        if (!(depth >= 0.0 && depth < travelTimeMaximumDepth)) {
            return -1;
        }
        travelTimeDepth = depth;
        return 0;
    }

    public int setTravelTimeDepth(String depth) {
        try {
            return setTravelTimeDepth(Double.parseDouble(depth.trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int setTravelTimeOtime(double otime) {
        if (Double.isNaN(otime) || Double.isInfinite(otime)) {
            return -1;
        }
        travelTimeOtime = otime;
        return 0;
    }

    public int setTravelTimeOtime(TimeInstant otime) {
        // Converted to seconds after the gather reference time.
        return setTravelTimeOtime(timeInstantToRefTime(otime));
    }

    /**
     * The travel time source of the event of the traces, as read by
     * TravelTimeToolManager.setInitialTauP: "year,month,day,hour,minute,second,depth,distance,deg"
     * from the origin time, depth and distance of the first trace that has them; null if none has.
     */
    public String getTauPsource() {
        for (int i = 0; i < seismograms.length; i++) {
            Seismogram seis = seismograms[i];
            // An unset origin time is compared in ms. gcarc of MAX_VALUE means no distance.
            if (seis.hypocenter != null && seis.hypocenter.otime.getMillisecondTime() != BasicHypocenter.UNDEF_OTIME.getMillisecondTime()
                    && seis.gcarc != Double.MAX_VALUE) {
                TimeInstant t = seis.hypocenter.otime;
                return t.getYear() + "," + t.getMonth() + "," + t.getDate() + "," + t.getHours() + "," + t.getMinutes() + ","
                        + t.getSeconds() + "," + seis.hypocenter.position.depth + "," + seis.gcarc + ",deg";
            }
        }
        return null;
    }

    /**
     * Calculates the arrivals for the distance and depth of the gather; if fixFirstArrival, the
     * origin time is moved so that the first arrival keeps its time. The gather is repainted if
     * doUpdate. Returns -1 on error.
     */
    public int updateTauP(TauP_Time tauPtime, boolean fixFirstArrival, boolean doUpdate) {
        try {
            // The absolute time of the old first arrival, taken before recomputing. Example: otime
            // 0 and a first arrival at 100 s; a new first arrival at 95 s sets otime 5.
            double firstArrival = arrivals.length > 0 ? travelTimeOtime + arrivals[0].getTime() : Double.NaN;
            tauPtime.setSourceDepth(travelTimeDepth);
            tauPtime.calculate(travelTimeDist);
            arrivals = tauPtime.getArrivals().toArray(new Arrival[0]);
            if (fixFirstArrival && !Double.isNaN(firstArrival) && arrivals.length > 0) {
                travelTimeOtime = firstArrival - arrivals[0].getTime();
            }
        } catch (Exception e) {
            seisFrame.writeMessage(SeisGramText.ERROR + ": TauP: " + e);
            // The arrival picks are then left as they were.
            return -1;
        }
        arrivalPicks = new SeisPick[arrivals.length];
        for (int i = 0; i < arrivals.length; i++) {
            arrivalPicks[i] = new SeisPick(seisFrame, this, arrivals[i], travelTimeOtime);
        }
        if (doUpdate) {
            seisPanel.repaint();
        }
        return 0;
    }

    /**
     * Removes the arrivals; the gather is repainted if doUpdate.
     */
    public void closeTauP(boolean doUpdate) {
        arrivals = new Arrival[0];
        arrivalPicks = new SeisPick[0];
        if (doUpdate) {
            seisPanel.repaint();
        }
    }

    /**
     * Adds the arrivals to the picks (on the first trace); the gathers are repainted if doUpdate.
     */
    public void convertArrivalsToPicks(boolean doUpdate) {
        for (int i = 0; i < arrivalPicks.length; i++) {
            // Copies, so later TauP updates do not move these picks.
            SeisPick pick = new SeisPick(arrivalPicks[i]);
            pick.setStatus(SeisPick.INSERTED_STATUS);
            seisFrame.getPickList().addElementCheckExists(pick, true);
        }
        if (doUpdate) {
            seisFrame.paintGather();
        }
    }

    /**
     * Adds a gather with a synthetic trace on the times of the first trace: an impulse of
     * amplitude 1 at each arrival of a phase in the comma separated list (all phases if null).
     */
    public void convertArrivalsToSynthetic(String phaseList) {
        if (seismograms.length == 0) {
            return;
        }
        Vector phases = new Vector();
        if (phaseList != null) {
            String[] names = phaseList.split(",");
            for (int i = 0; i < names.length; i++) {
                phases.addElement(names[i].trim());
            }
        }
        Seismogram header = seismograms[0];
        float[] sample = new float[header.timeSeries.sampleLength()];
        double offset = timeInstantToRefTime(header.getRefTimeInstant());
        for (int i = 0; i < arrivals.length; i++) {
            // The arrival's gather time converted to a sample of the first trace.
            int isamp = header.sampAtTimeNoVerify(travelTimeOtime + arrivals[i].getTime() - offset);
            // Arrivals outside the trace are dropped. Names match the trimmed list entries
            // exactly. Two arrivals on one sample give 2.
            if ((phaseList == null || phases.contains(arrivals[i].getName())) && isamp >= 0 && isamp < sample.length) {
                sample[isamp] += 1.0f;
            }
        }
        GatherPanel gather = seisFrame.createEmptyGatherPanel();
        gather.addSeismogram(seisFrame.newProcessSeismogram(header, "SYN", sample), 0);
        // The title reads "null" when no list was given.
        seisFrame.addProcessGather(gather, SeisGramText.SYNTHETIC_TRACE + ": " + phaseList);
    }

    /**
     * Writes the arrivals of the phases of the list with their ray parameters and angles to the
     * messages.
     */
    public void displayRayInfo(String phaseList) {
        seisFrame.writeMessage(SeisGramText.RAY_INFO + ": " + SeisGramText.DISTANCE + " " + travelTimeDist + " " + SeisGramText.DEG + ", "
                + SeisGramText.DEPTH + " " + travelTimeDepth + " km, " + SeisGramText.PHASE_LIST + ": " + phaseList);
        seisFrame.writeMessage(" phase  time(s)  dist(deg)  p(s/deg)  takeoff(deg)  incident(deg)  purist");
        for (int i = 0; i < arrivals.length; i++) {
            Arrival a = arrivals[i];
            // Locale.US keeps a decimal point whatever the default locale.
            seisFrame.writeMessage(String.format(java.util.Locale.US, " %s  %.3f  %.3f  %.4f  %.2f  %.2f  %s", a.getName(), a.getTime(),
                    a.getDistDeg(), a.getRayParamDeg(), a.getTakeoffAngle(), a.getIncidentAngle(), a.getPuristName()));
        }
    }

    // LiveSeis

    /** the samples of each trace before removeMean, until unDoRemoveMean, or null */
    protected float[][] samplesWithMean = null;

    public DataManager getDataManager() {
        return seisFrame.getDataManager();
    }

    public void writeMessage(String message) {
        seisFrame.writeMessage(message);
    }

    public void setIndicator(int indicator) {
        seisFrame.setIndicator(indicator);
    }

    /**
     * Adds seismograms as new traces, after the others.
     */
    public void addSeismograms(Seismogram[] seis) {
        for (int i = 0; i < seis.length; i++) {
            addSeismogram(seis[i], seismograms.length);
        }
    }

    /**
     * Appends the first numSeis seismograms, segments of data, to the traces of their channels (or
     * adds them as new traces), keeping the last numSegments segments of the length of each.
     * 
     * @param contiguous if true, the samples follow the last sample of the trace, else they are
     *            placed by their time (see appendSeismogram)
     */
    public void appendSeismograms(Seismogram[] seis, int numSeis, int numSegments, boolean contiguous) {
        for (int i = 0; i < numSeis; i++) {
            double length = seis[i].timeSeries.sampleLength() * seis[i].timeSeries.sampleInt;
            appendSeismogram(seis[i], (int) Math.ceil(numSegments * length), false, contiguous);
        }
    }

    public void monitorSeismogramAppended() {
        monitorSeismogramAppended(false);
    }

    /**
     * Called when a LiveSeis manager has read its first segments: the gathers are laid out again
     * and painted.
     */
    public void liveSeisInitFinished() {
        monitorSeismogramAppended(true);
    }

    /**
     * Removes the mean of each trace, keeping its samples for unDoRemoveMean, and sets the
     * amplitude ranges.
     */
    public void removeMean() {
        // A second call before unDoRemoveMean saves the samples already without mean.
        samplesWithMean = new float[seismograms.length][];
        for (int i = 0; i < seismograms.length; i++) {
            samplesWithMean[i] = seismograms[i].timeSeries.getSampleAsFloat();
            // The series gets a clone, so the saved array is kept apart from it.
            seismograms[i].timeSeries.setSampleFloat(samplesWithMean[i].clone());
            seismograms[i].timeSeries.removeMean();
        }
        setInitAndLastAmpRange();
    }

    /**
     * Gives each trace back the samples it had before removeMean, if it was called.
     * 
     * @param paint if true, the gathers are painted
     */
    public void unDoRemoveMean(boolean paint) {
        if (samplesWithMean != null) {
            // Traces added since removeMean keep their current samples.
            for (int i = 0; i < Math.min(samplesWithMean.length, seismograms.length); i++) {
                seismograms[i].timeSeries.setSampleFloat(samplesWithMean[i]);
            }
            samplesWithMean = null;
            setInitAndLastAmpRange();
        }
        if (paint) {
            seisFrame.paintGather();
        }
    }

    // Particle motion

    /** number of decimals of the seconds of times written */
    public int numDecimals = 3;

    /** times (s after the reference time) of the vertical cursors, by their color */
    protected java.util.Hashtable cursorsVertical = new java.util.Hashtable();

    /**
     * The smallest and largest sample of the traces from time tmin to tmax (s after the
     * reference time).
     */
    public net.galdaza.math.RangeDouble getAmpRangeSeismograms(double tmin, double tmax) {
        net.galdaza.math.RangeDouble range = new net.galdaza.math.RangeDouble(Double.MAX_VALUE, -Double.MAX_VALUE);
        for (int i = 0; i < seismograms.length; i++) {
            double offset = timeInstantToRefTime(seismograms[i].getRefTimeInstant());
            float[] sample = seismograms[i].timeSeries.getSampleAsFloat();
            // Both ends are included. With no traces the range stays MAX_VALUE..-MAX_VALUE.
            for (int j = seismograms[i].sampAtTime(tmin - offset); j <= seismograms[i].sampAtTime(tmax - offset); j++) {
                range.min = Math.min(range.min, sample[j]);
                range.max = Math.max(range.max, sample[j]);
            }
        }
        return range;
    }

    /**
     * Draws a vertical cursor of the given color at a time (s after the reference time) across
     * the traces, in place of the cursor of that color, until removeCursorVertical.
     */
    public void drawCursorVertical(Color color, double time) {
        // Keyed by color, so each color has one cursor.
        cursorsVertical.put(color, Double.valueOf(time));
        seisPanel.repaint();
    }

    public void removeCursorVertical(Color color) {
        cursorsVertical.remove(color);
        seisPanel.repaint();
    }

    protected void paintCursorsVertical(Graphics g) {
        java.util.Enumeration colors = cursorsVertical.keys();
        // Hashtable order is unspecified, so overlapping cursors may paint in any order.
        while (colors.hasMoreElements()) {
            Color color = (Color) colors.nextElement();
            int ix = timeToIx(((Double) cursorsVertical.get(color)).doubleValue());
            g.setColor(requestColor(color, false));
            g.drawLine(ix, plotRectangle.y, ix, plotRectangle.y + plotRectangle.height);
        }
    }

    /**
     * A time (s after the reference time) as text: if absolute is 1, the date and time in a
     * TimeInstant.toString style, else the seconds after the reference time.
     */
    public String timeToString(double time, int style, int absolute, int numDecimals, boolean zeroPadSeconds) {
        // Any value other than 1 gives seconds after the reference time.
        if (absolute == 1) {
            return refTimeToTimeInstant(time).toString(style, numDecimals, zeroPadSeconds);
        }
        return NumberFormat.doubleString(time, 0, numDecimals);
    }

}
