package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.galdaza.math.TimeSeries;
import net.galdaza.seis.BasicChannel;
import net.galdaza.seisgram2k.toolmanager.ConvolveToolManager;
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

    public Seismogram[] seismograms = new Seismogram[0];

    /** index of the active trace in seismograms */
    public int activeSeismogram = 0;

    /** displayed time range (s after the reference time) */
    public double timeMin = 0.0;
    public double timeMax = 1.0;

    /** displayed amplitude range, the smallest and largest sample of the traces */
    public double ampMin = 0.0;
    public double ampMax = 0.0;

    protected TimeInstant refTimeInstant = new TimeInstant(0.0);

    protected Component auxilliaryPanel = null;

    /** where the traces were last drawn, in pixels of seisPanel */
    protected Rectangle plotRectangle = new Rectangle(0, 0, 1, 1);

    public GatherPanel(SeisGram2KFrame seisFrame) {
        this.seisFrame = seisFrame;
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
        index = Math.max(0, Math.min(index, seismograms.length));
        Seismogram[] newSeismograms = new Seismogram[seismograms.length + 1];
        System.arraycopy(seismograms, 0, newSeismograms, 0, index);
        newSeismograms[index] = seis;
        System.arraycopy(seismograms, index, newSeismograms, index + 1, seismograms.length - index);
        if (seismograms.length == 0) {
            refTimeInstant = seis.getRefTimeInstant();
            ampMin = seis.getAmpMin();
            ampMax = seis.getAmpMax();
        }
        seismograms = newSeismograms;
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
        g.fillRect(0, 0, d.width, d.height);
        if (seismograms.length == 0) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();
        plotRectangle = new Rectangle(4, lineHeight + 2, Math.max(1, d.width - 8), Math.max(1, d.height - 2 * lineHeight - 8));
        int ixmax = plotRectangle.x + plotRectangle.width;
        int iybottom = plotRectangle.y + plotRectangle.height;

        if (doSeismogram) {
            g.setColor(Color.black);
            g.drawString(refTimeInstant.toString(0, 3, true), plotRectangle.x, fm.getAscent() + 1);
            String ampRange = "[" + NumberFormat.doubleString(ampMin, 0, 3) + ", " + NumberFormat.doubleString(ampMax, 0, 3)
                    + "] " + seismograms[0].getAmpUnits();
            g.drawString(ampRange, ixmax - fm.stringWidth(ampRange), fm.getAscent() + 1);
            g.drawString(gatherTitle, (plotRectangle.x + ixmax - fm.stringWidth(gatherTitle)) / 2, fm.getAscent() + 1);
            paintTimeAxis(g, fm, iybottom);
        }

        if (doTraces) {
            for (int i = 0; i < seismograms.length; i++) {
                Seismogram seis = seismograms[i];
                int iymin = plotRectangle.y + i * plotRectangle.height / seismograms.length;
                int iymax = plotRectangle.y + (i + 1) * plotRectangle.height / seismograms.length;
                // the times of the trace are after its own reference time
                double offset = timeInstantToRefTime(seis.getRefTimeInstant()) + (showTimeCorrection ? seis.getDisplayTimeCorrection() : 0.0);
                Color color = i == activeSeismogram ? ACTIVE_SEISMOGRAM_COLOR : (multiColorTraces ? null : Color.black);
                String chan = seis.channel.chanName.equals(BasicChannel.UNDEF_STRING) ? seis.compCode : seis.channel.chanName;
                seis.paint(g, plotRectangle.x, ixmax, iymin, iymax, plotRectangle.x, ixmax, timeMin - offset,
                        timeMax - offset, 0.0, 0.0, ampMin, ampMax, seis, seis.channel.staName + " " + chan, color, false, null);
            }
        }
    }

    /**
     * Paints the time axis below the traces, with ticks at round times of day labelled with the
     * time of day.
     */
    protected void paintTimeAxis(Graphics g, FontMetrics fm, int iy) {
        g.setColor(Color.black);
        g.drawLine(plotRectangle.x, iy, plotRectangle.x + plotRectangle.width, iy);
        if (!(timeMax > timeMin)) {
            return;
        }
        // about 6 ticks, 1, 2 or 5 times a power of 10 seconds apart
        double step = (timeMax - timeMin) / 6.0;
        double power = Math.pow(10.0, Math.floor(Math.log10(step)));
        double norm = step / power;
        step = (norm < 1.5 ? 1.0 : norm < 3.5 ? 2.0 : norm < 7.5 ? 5.0 : 10.0) * power;
        int numDecimals = step < 1.0 ? (int) Math.ceil(-Math.log10(step) - 1.0e-9) : 0;
        double refSec = refTimeInstant.getMillisecondTime() / 1000.0;
        for (double t = Math.ceil((refSec + timeMin) / step) * step - refSec; t <= timeMax; t += step) {
            int ix = timeToIx(t);
            g.drawLine(ix, iy, ix, iy + 4);
            String label = refTimeToTimeInstant(t).toString(0, numDecimals, true).substring(11);
            int ixLabel = ix - fm.stringWidth(label) / 2;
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
        angle = angle % 360.0;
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
            rotateHorizontals(-correction);
            azimuthCorrection += correction;
        }
    }

    /**
     * Replaces the N and E samples by those of the directions turned by angle degrees clockwise.
     */
    protected void rotateHorizontals(double angle) {
        Seismogram[] comps = getThreeComponents();
        float[] n = comps[1].timeSeries.getSampleAsFloat();
        float[] e = comps[2].timeSeries.getSampleAsFloat();
        double cos = Math.cos(Math.toRadians(angle));
        double sin = Math.sin(Math.toRadians(angle));
        float[] newN = new float[Math.min(n.length, e.length)];
        float[] newE = new float[newN.length];
        for (int i = 0; i < newN.length; i++) {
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
            ampMin = i == 0 ? seismograms[i].getAmpMin() : Math.min(ampMin, seismograms[i].getAmpMin());
            ampMax = i == 0 ? seismograms[i].getAmpMax() : Math.max(ampMax, seismograms[i].getAmpMax());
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
        double offset = timeInstantToRefTime(seis.getRefTimeInstant()) + (showTimeCorrection ? seis.getDisplayTimeCorrection() : 0.0);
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
     * Time (s after the reference time of the gather) of a feature of a trace: the start
     * (ConvolveToolManager.REF_START) or centre (REF_CENTER) of the time window shown, or the
     * largest absolute sample (REF_ZERO_TO_PEAK_MAX); NaN if the trace or feature is not found.
     */
    public double getOffsetToFeature(int index, String featureName) {
        if (index < 0 || index >= seismograms.length) {
            return Double.NaN;
        }
        if (featureName.equalsIgnoreCase(ConvolveToolManager.REF_START)) {
            return timeMin;
        } else if (featureName.equalsIgnoreCase(ConvolveToolManager.REF_CENTER)) {
            return (timeMin + timeMax) / 2.0;
        } else if (featureName.equalsIgnoreCase(ConvolveToolManager.REF_ZERO_TO_PEAK_MAX)) {
            Seismogram seis = seismograms[index];
            float[] sample = seis.timeSeries.getSampleAsFloat();
            int iMax = 0;
            for (int i = 1; i < sample.length; i++) {
                if (Math.abs(sample[i]) > Math.abs(sample[iMax])) {
                    iMax = i;
                }
            }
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
        return seisFrame != null ? seisFrame.clock.getTime() : System.currentTimeMillis();
    }

    /**
     * Time (s) from the end of the latest data to now, or NaN without data.
     */
    public double getDataLatency() {
        double end = -Double.MAX_VALUE;
        for (int i = 0; i < seismograms.length; i++) {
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
        int itrace = seismograms.length;
        for (int i = 0; i < seismograms.length; i++) {
            BasicChannel c = seismograms[i].channel;
            if (c.network.equals(seis.channel.network) && c.staName.equals(seis.channel.staName)
                    && c.chanName.equals(seis.channel.chanName) && c.locName.equals(seis.channel.locName)) {
                itrace = i;
            }
        }
        if (itrace == seismograms.length) {
            addSeismogram(seis, itrace);
        }
        Seismogram trace = seismograms[itrace];
        float[] sample = trace.timeSeries.getSampleAsFloat();
        float[] newSample = seis.timeSeries.getSampleAsFloat();
        double sampleInt = trace.timeSeries.sampleInt;
        int index = (int) Math.round(((seis.getRefTimeInstant().getMillisecondTime() - trace.getRefTimeInstant().getMillisecondTime())
                / 1000.0 + seis.timeMin - trace.timeMin) / sampleInt);
        if (contiguous) {
            index = sample.length;
        }
        if (trace != seis && (index < 0 || (index - sample.length) * sampleInt > windowLength)) {
            seismograms[itrace] = trace = seis;
            sample = newSample;
        } else if (trace != seis) {
            float[] merged = new float[Math.max(sample.length, index + newSample.length)];
            System.arraycopy(sample, 0, merged, 0, sample.length);
            for (int i = sample.length; i < index; i++) {
                merged[i] = sample[sample.length - 1];
            }
            System.arraycopy(newSample, 0, merged, index, newSample.length);
            sample = merged;
        }
        int numRemoved = Math.max(0, sample.length - (int) Math.ceil(windowLength / sampleInt) - 1);
        if (trace != seis || numRemoved > 0) {
            float[] kept = new float[sample.length - numRemoved];
            System.arraycopy(sample, numRemoved, kept, 0, kept.length);
            trace.timeSeries.setSampleFloat(kept);
            trace.timeMin += numRemoved * sampleInt;
        }
        trace.calcAmpRange();
        ampMin = Double.MAX_VALUE;
        ampMax = -Double.MAX_VALUE;
        for (int i = 0; i < seismograms.length; i++) {
            ampMin = Math.min(ampMin, seismograms[i].getAmpMin());
            ampMax = Math.max(ampMax, seismograms[i].getAmpMax());
        }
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
        samplesWithMean = new float[seismograms.length][];
        for (int i = 0; i < seismograms.length; i++) {
            samplesWithMean[i] = seismograms[i].timeSeries.getSampleAsFloat();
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

}
