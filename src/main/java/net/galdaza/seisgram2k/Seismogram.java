package net.galdaza.seisgram2k;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.seis.BasicChannel;
import net.galdaza.seis.BasicSeismogram;
import net.galdaza.util.TimeInstant;

/**
 * Seismogram
 * 
 * One trace of a gather: the samples, times and header of a BasicSeismogram, where the data came
 * from, and what is needed to draw it on a gather panel. Times are in seconds after the
 * reference time (iyear, ijday, ihour, imin, sec); sample i is at timeMin + i * sampleInt.
 */
public class Seismogram extends BasicSeismogram {

    public SeisGram2KFrame seisFrame;

    /** component code, the last letter of the component or channel name (e.g. "Z", "N", "E") */
    public String compCode = BasicChannel.UNDEF_STRING;

    /** color of the trace, set by setColors() */
    public Color color = Color.black;

    /** smallest and largest sample value */
    public double ampMin = 0.0;
    public double ampMax = 0.0;

    /** vertical pixel range, pixels per second and pixels per amplitude unit of the last paint */
    public int iymin, iymax;
    public double xscale, yscale;

    protected SeismogramURL seismogramURL = null;

    /**
     * A seismogram holding the samples and header values of the given one (not copied).
     */
    public Seismogram(SeisGram2KFrame seisFrame, BasicSeismogram seis, SeismogramURL seismogramURL) {
        this.seisFrame = seisFrame;
        this.seismogramURL = seismogramURL;
        // The timeSeries object is shared with seis, not copied.
        timeSeries = seis.timeSeries;
        channel = seis.channel;
        evtName = seis.evtName;
        hypocenter = seis.hypocenter;
        iyear = seis.iyear;
        ijday = seis.ijday;
        ihour = seis.ihour;
        imin = seis.imin;
        sec = seis.sec;
        timeMin = seis.timeMin;
        gain = seis.gain;
        gcarc = seis.gcarc;
        dist = seis.dist;
        az = seis.az;
        baz = seis.baz;
        // These read the channel and timeSeries, so they must come after the fields are taken from
        // seis.
        setComponent();
        updateStaInstID();
        calcAmpRange();
    }

    /**
     * Sets compCode from the component name, or from the channel name if the component is not
     * defined (e.g. channel "BHZ" gives "Z").
     */
    public void setComponent() {
        String name = channel.compName;
        // An undefined, empty or blank component name falls back to the channel name.
        if (name == null || name.trim().length() == 0 || name.equals(BasicChannel.UNDEF_STRING)) {
            name = channel.chanName;
        }
        name = name == null ? "" : name.trim();
        // With no usable name, compCode stays undefined rather than empty.
        compCode = name.length() == 0 ? BasicChannel.UNDEF_STRING : name.substring(name.length() - 1);
    }

    /**
     * Sets ampMin and ampMax to the smallest and largest sample value.
     */
    protected void calcAmpRange() {
        float[] sample = timeSeries.getSampleAsFloat();
        // An empty series gives the range 0 to 0.
        ampMin = ampMax = sample.length > 0 ? sample[0] : 0.0;
        for (int i = 1; i < sample.length; i++) {
            ampMin = Math.min(ampMin, sample[i]);
            ampMax = Math.max(ampMax, sample[i]);
        }
    }

    /**
     * Where the data of this seismogram came from.
     */
    public SeismogramURL getSeismogramURL() {
        return seismogramURL;
    }

    /**
     * The reference time (iyear, ijday, ihour, imin, sec).
     */
    public TimeInstant getRefTimeInstant() {
        return new TimeInstant(iyear, ijday, ihour, imin, sec);
    }

    /** time of the first sample (s after the reference time) */
    public double getTimeMin() {
        return timeMin;
    }

    /** time of the last sample (s after the reference time) */
    public double getTimeMax() {
        return timeAtSample(timeSeries.sampleLength() - 1);
    }

    public double timeAtSample(int isamp) {
        return timeMin + isamp * timeSeries.sampleInt;
    }

    /**
     * Index of the sample nearest to the given time, which may lie outside the samples.
     */
    public int sampAtTimeNoVerify(double time) {
        // Math.round rounds halves up, e.g. timeMin 0, sampleInt 0.01 and time 0.025 give 2.5,
        // which becomes sample 3.
        return (int) Math.round((time - timeMin) / timeSeries.sampleInt);
    }

    /**
     * Index of the sample nearest to the given time, limited to the first and the last sample.
     */
    public int sampAtTime(double time) {
        return Math.max(0, Math.min(timeSeries.sampleLength() - 1, sampAtTimeNoVerify(time)));
    }

    /**
     * Horizontal pixel of a sample, for a plot starting at pixel ixmin and time tplotmin, with
     * xscale of the last paint.
     */
    public int getIx(int isamp, int ixmin, double tplotmin) {
        return ixmin + (int) Math.round((timeAtSample(isamp) - tplotmin) * xscale);
    }

    public double getAmpMin() {
        return ampMin;
    }

    public double getAmpMax() {
        return ampMax;
    }

    public String getAmpUnits() {
        return timeSeries.ampUnits;
    }

    /**
     * Sets color from the component: Z black, N or 1 blue, E or 2 dark green, others magenta.
     */
    public void setColors() {
        if (compCode.equalsIgnoreCase("Z")) {
            color = Color.black;
        } else if (compCode.equalsIgnoreCase("N") || compCode.equals("1")) {
            color = Color.blue;
        } else if (compCode.equalsIgnoreCase("E") || compCode.equals("2")) {
            // Dark green, where pure green is hard to see on a light background.
            color = new Color(0, 128, 0);
        } else {
            color = Color.magenta;
        }
    }

    /**
     * Paints this Seismogram on a gather panel: the samples from time tplotmin at pixel ixmin to
     * tplotmax at ixmax, amplitude yMin at pixel iymax to yMax at iymin, clipped to the pixels
     * clipxmin to clipxmax and iymin to iymax, and the label at the upper left.
     * 
     * @param xMin, xMax the horizontal value range of displays that are not against time (the
     *            frequencies of a spectrogram); not used for a trace
     * @param seis the seismogram of the gather that is painted (this, or the one it is made from)
     * @param selectOverrideColor the color to paint with, or null for the color of setColors()
     * @param drawingLabelOnly if true, only the label is painted
     * @param stroke the stroke of the trace line, or null for the default
     * @return true if samples were painted
     */
    public boolean paint(Graphics g, int ixmin, int ixmax, int iymin, int iymax, int clipxmin, int clipxmax,
            double tplotmin, double tplotmax, double xMin, double xMax, double yMin, double yMax, Seismogram seis,
            String label, Color selectOverrideColor, boolean drawingLabelOnly, BasicStroke stroke) {

        Color paintColor = selectOverrideColor;
        if (paintColor == null) {
            // Recomputed on every paint so that a changed compCode changes the color.
            setColors();
            paintColor = color;
        }
        g.setColor(paintColor);
        // Stored even when no samples are painted, because iyPlotIndexAtTime() reads iymax.
        this.iymin = iymin;
        this.iymax = iymax;
        if (label != null) {
            // The baseline is one ascent below iymin, so the top of the text lines up with the top
            // of the panel.
            g.drawString(label, ixmin + 2, iymin + g.getFontMetrics().getAscent());
        }
        // The label is already drawn, so a label-only paint or an empty trace still shows it.
        if (drawingLabelOnly || timeSeries.sampleLength() < 1) {
            return false;
        }

        // a flat trace is drawn in the middle
        if (yMax <= yMin) {
            // Widening a zero or inverted range by 1 on each side keeps yscale finite and puts a
            // constant trace mid-panel, e.g. yMin = yMax = 5 gives 4 to 6.
            yMin -= 1.0;
            yMax += 1.0;
        }
        // Pixels per second across the plot width, e.g. 800 pixels for a 40 s window gives 20
        // px/s.
        xscale = (ixmax - ixmin) / (tplotmax - tplotmin);
        // Pixels per amplitude unit, e.g. 100 pixels for the range -1 to 1 gives 50 px per unit.
        yscale = (iymax - iymin) / (yMax - yMin);
        // Kept with yscale and iymax so that iyPlotIndexAtTime() maps amplitudes as this paint
        // did.
        plotAmpMin = yMin;

        // The clip and stroke are set on a copy, so the caller's Graphics keeps its own; the copy
        // is disposed after drawing.
        Graphics gc = g.create();
        // One is added to the width and height so that clipxmax and iymax are included.
        gc.clipRect(clipxmin, iymin, clipxmax - clipxmin + 1, iymax - iymin + 1);
        if (stroke != null) {
            ((Graphics2D) gc).setStroke(stroke);
        }
        float[] sample = timeSeries.getSampleAsFloat();
        // one sample beyond each end of the plot, so the line reaches the edges
        int nsampmin = Math.max(0, sampAtTime(tplotmin) - 1);
        int nsampmax = Math.min(sample.length - 1, sampAtTime(tplotmax) + 1);
        // samples falling on one pixel column are drawn as one vertical line from their lowest
        // to their highest value, joined to the last sample of the previous column
        int ixPrev = getIx(nsampmin, ixmin, tplotmin);
        // Screen y grows downward, so larger amplitudes get smaller pixels, e.g. iymax 200, yMin
        // -1, yscale 50 and sample 0 give pixel 150.
        int iyPrev = iymax - (int) Math.round((sample[nsampmin] - yMin) * yscale);
        int iyLow = iyPrev;
        int iyHigh = iyPrev;
        for (int i = nsampmin + 1; i <= nsampmax; i++) {
            int ix = getIx(i, ixmin, tplotmin);
            int iy = iymax - (int) Math.round((sample[i] - yMin) * yscale);
            if (ix == ixPrev) {
                iyLow = Math.min(iyLow, iy);
                iyHigh = Math.max(iyHigh, iy);
            } else {
                // The finished column's vertical span is drawn before the line to the new column.
                gc.drawLine(ixPrev, iyLow, ixPrev, iyHigh);
                gc.drawLine(ixPrev, iyPrev, ix, iy);
                ixPrev = ix;
                iyLow = iyHigh = iy;
            }
            // Tracks the last sample of the current column, where the joining line to the next
            // column starts.
            iyPrev = iy;
        }
        // The last column is never closed inside the loop, so its span is drawn here.
        gc.drawLine(ixPrev, iyLow, ixPrev, iyHigh);
        gc.dispose();

        return true;
    }

    // Header editor

    /** station and instrument id, network.station.instrument (e.g. "IV.ARCI.HH") */
    public String staInstID = BasicChannel.UNDEF_STRING;

    /**
     * Sets staInstID from the network, station and instrument names of the channel, after they
     * were changed.
     */
    public void updateStaInstID() {
        staInstID = channel.network + "." + channel.staName + "." + channel.instName;
    }

    // Processing tools

    /** kinds of seismogram: a trace, or a spectrogram (SpectrogramSeismogram) */
    public enum Type {
        SEISMOGRAM, SPECTROGRAM
    }

    public Type seismogramType = Type.SEISMOGRAM;

    /** time correction applied to the times (s), and the shift of the trace on the display (s) */
    protected double timeCorrection = 0.0;
    protected double displayTimeCorrection = 0.0;

    /** amplitude at the bottom (iymax) of the last paint */
    protected double plotAmpMin = 0.0;

    /**
     * A seismogram with the header of the given one and a copy of its samples from time tmin to
     * tmax (s after the reference time).
     */
    public Seismogram(SeisGram2KFrame seisFrame, Seismogram seis, double tmin, double tmax) {
        // This shares the samples of seis; they are replaced by a copy below, and the range is
        // then recomputed for that subset.
        this(seisFrame, seis, seis.getSeismogramURL());
        // The copy starts on a sample of seis, not at tmin, e.g. timeMin 0, sampleInt 0.5 and tmin
        // 1.2 give sample 2 at 1.0 s.
        int first = seis.sampAtTime(tmin);
        timeSeries = new TimeSeriesFloat(seis.timeSeries.getSampleSubsetAsFloat(first, seis.sampAtTime(tmax)),
                seis.timeSeries.sampleInt, seis.timeSeries.timeStart, seis.timeSeries.ampUnits, seis.timeSeries.timeUnits);
        timeMin = seis.timeAtSample(first);
        // timeMin already includes the correction of seis, so the total is carried over with it.
        timeCorrection = seis.timeCorrection;
        calcAmpRange();
    }

    public Type getSeismogramType() {
        return seismogramType;
    }

    /**
     * Shifts the times of the samples by timeShift (s) and adds it to the time correction.
     */
    public void addTimeCorrection(double timeShift) {
        // Both are changed together so getTimeCorrection() stays the total shift contained in
        // timeMin.
        timeMin += timeShift;
        timeCorrection += timeShift;
    }

    public double getTimeCorrection() {
        return timeCorrection;
    }

    /** shift (s) of the trace on the display, shown while GatherPanel.setShowTimeCorrection(true) */
    public double getDisplayTimeCorrection() {
        return displayTimeCorrection;
    }

    public void setDisplayTimeCorrection(double displayTimeCorrection) {
        this.displayTimeCorrection = displayTimeCorrection;
    }

    /**
     * Amplitude shown at the given time: the sample nearest to it.
     */
    public double ampAtTimeVector(double time) {
        return timeSeries.getSampleAsFloat()[sampAtTime(time)];
    }

    /**
     * Vertical pixel of the amplitude shown at the given time, with the scale of the last paint.
     */
    public int iyPlotIndexAtTime(double time) {
        // Before the first paint yscale is 0, so this gives iymax.
        return iymax - (int) Math.round((ampAtTimeVector(time) - plotAmpMin) * yscale);
    }

    // Live data monitors

    /**
     * Multiplies the samples by a factor.
     */
    public void multiply(double factor) {
        float[] sample = timeSeries.getSampleAsFloat();
        for (int i = 0; i < sample.length; i++) {
            sample[i] *= factor;
        }
        timeSeries.setSampleFloat(sample);
        // Recomputed because a negative factor swaps the smallest and largest values.
        calcAmpRange();
    }

    /**
     * Station and instrument of the trace, as staInstID.
     */
    public String getStaInstID() {
        return staInstID;
    }

    // Calculate and Synthetic menus

    /**
     * A copy of the given seismogram, with its own samples.
     */
    public Seismogram(Seismogram seis) {
        // The full time range of seis, so every sample is copied.
        this(seis.seisFrame, seis, seis.getTimeMin(), seis.getTimeMax());
    }

    /**
     * A seismogram of numberPoints zero samples at interval sampleInt, starting at the start of
     * the time range of all traces of the frame (if any).
     */
    public Seismogram(SeisGram2KFrame seisFrame, double sampleInt, int numberPoints) {
        this.seisFrame = seisFrame;
        seismogramURL = new SeismogramURL();
        timeSeries = new TimeSeriesFloat(new float[numberPoints], sampleInt, 0.0, "?", "sec");
        TimeInstant start = seisFrame.getGlobalTimeMin();
        // With no traces in the frame, the reference time keeps its default values.
        if (start != null) {
            iyear = start.getYear();
            ijday = start.getDoY();
            ihour = start.getHours();
            imin = start.getMinutes();
            sec = start.getSeconds();
        }
        setComponent();
        updateStaInstID();
        calcAmpRange();
    }

    // Picking tools

    /**
     * Sample value at the given time (s after the reference time): the sample nearest to it.
     */
    public double ampAtTime(double time) {
        return timeSeries.getSampleAsFloat()[sampAtTime(time)];
    }

    // LiveSeis and time scrolling

    /** names of the data formats of channels read from segment URLs (SeismogramURL.formatName) */
    public static final String[] channelFormatsRead = {DataManager.FORMAT_TITAN};

    public net.galdaza.math.TimeSeries getTimeSeries() {
        return timeSeries;
    }

}
