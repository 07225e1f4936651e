package net.galdaza.seisgram2k;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;

import net.galdaza.awt.AJLColor;
import net.galdaza.freq.Spectrogram;
import net.galdaza.math.TimeSeries;
import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.seisgram2k.toolmanager.SpectrogramToolManager;

/**
 * Handles display of Spectrogram.
 */
public class SpectrogramSeismogram extends Seismogram {

    // Color mode for spectrogram
	public AJLColor.ColorScale colorMode = AJLColor.ColorScale.RAINBOW;

    /**
     * Method for setting color mode for spectrogram
     *
     * @param colorMode
     */
	public void setColorMode(AJLColor.ColorScale colorMode) {
        this.colorMode = colorMode;
    }

    /**
     * Method for setting color mode for spectrogram from its name
     *
     * @param colorName
     */
    public void setColorMode(String colorName) {
        if (colorName != null) {
            try {
                // The index found in colorModeNames is used directly on ColorScale.values(), so
                // both lists must be in the same order. An unknown name or an out-of-range index
                // is caught and only printed, and colorMode keeps its previous value.
                colorMode = AJLColor.ColorScale.values()[SpectrogramToolManager.indexFor(colorName, SpectrogramToolManager.colorModeNames)];
            } catch (Exception eArg) {
                String sError = getClass().getName() + ": " + "ERROR: parsing command argument: \"freq.spectrogram.colors\": " + colorName;
                System.out.println(sError);
            }
        }
    }

    /**
     * Method for getting color mode of spectrogram
     *
     * @return
     */
    public AJLColor.ColorScale getColorMode() {
        return colorMode;
    }

    // frequency axis display type
    protected Spectrogram.FrequencyAxis frequencyAxisType = Spectrogram.FrequencyAxis.LINFREQ;

    /**
     * Method for getting frequency axis type of spectrogram
     *
     * @return
     */
    public Spectrogram.FrequencyAxis getFrequencyAxisType() {
        return frequencyAxisType;
    }

    /**
     * Method for setting frequency axis type of spectrogram
     *
     * @param frequencyAxisType
     */
	public void setFrequencyAxisType(Spectrogram.FrequencyAxis frequencyAxisType) {
        this.frequencyAxisType = frequencyAxisType;
    }

    /**
     * Method for setting frequency axis type of spectrogram from its name
     *
     * @param modeName
     */
    public void setFrequencyAxisType(String modeName) {
        if (modeName != null) {
            try {
                // The index from displayModeNames is used on FrequencyAxis.values(), so the two
                // must stay in the same order. On failure the current axis type is kept.
                frequencyAxisType = Spectrogram.FrequencyAxis.values()[SpectrogramToolManager.indexFor(modeName, SpectrogramToolManager.displayModeNames)];
            } catch (Exception eArg) {
                String sError = getClass().getName() + ": " + "ERROR: parsing command argument: \"freq.spectrogram.mode\": " + modeName;
                System.out.println(sError);
            }
        }
    }

    /**
     * Method for getting spectral method type of spectrogram
     *
     * @return
     */
    public Spectrogram.MethodType getMethodType() {
        return methodType;
    }

    /**
     * Method for setting spectral method type of spectrogram
     *
     * @param methodType
     */
    public void setMethodType(Spectrogram.MethodType methodType) {
        this.methodType = methodType;
    }

    /**
     * Method for setting spectral method type of spectrogram from its name
     *
     * @param methodName
     */
    public void setMethodType(String methodName) {
        if (methodName != null) {
            try {
                // The index from displayMethodNames is used on MethodType.values(), so the two
                // must stay in the same order. On failure the current method is kept.
                methodType = Spectrogram.MethodType.values()[SpectrogramToolManager.indexFor(methodName, SpectrogramToolManager.displayMethodNames)];
            } catch (Exception eArg) {
                String sError = getClass().getName() + ": " + "ERROR: parsing command argument: \"freq.spectrogram.method\": " + methodName;
                System.out.println(sError);
            }
        }
    }

    // spectral method
    protected Spectrogram.MethodType methodType = Spectrogram.MethodType.BUTTERWORTH;

    // instance of Spectrogram object
    protected Spectrogram spectrogram = null;
    protected double maxSpectraAmplitude, minSpectraAmplitude;
    protected int[] rowAtSpectralPeak = new int[0];

    // instance variables pertaining to spectrogram only
    protected double taperPercent = 25.0;

    protected int maxSizeFFT = 2048;
    
    // sample range used for the last computed spectrogram
    protected int lastNsampMin = -1;
    protected int lastNsampMax = -1;

    /**
     * Constructor 1: Constructs a Spectrogram Seismogram over the full time range of a Seismogram
     *
     * @param seisFrame frame reference
     * @param seisCopy reference to Seismogram from which this spectrogram is derived
     */
    public SpectrogramSeismogram(SeisGram2KFrame seisFrame, Seismogram seisCopy) throws Exception {
        this(seisFrame, seisCopy, seisCopy.getTimeMin(), seisCopy.getTimeMax());
	}

    /** Constructor 2: Constructs a Spectrogram Seismogram from a Seismogram
	  @param seisFrame frame reference used to read parameters
	  @param seisLive reference to Seismogram from which this spectrogram is derived
	 * @param tmin start time of time range to use
	 * @param tmax end time of time range to use
   */
    public SpectrogramSeismogram(SeisGram2KFrame seisFrame, Seismogram seisLive, double tmin, double tmax) throws Exception {
        super(seisLive.seisFrame, seisLive, tmin, tmax);
		seismogramType = Seismogram.Type.SPECTROGRAM;
		
		// set parmeters
	    methodType = Spectrogram.MethodType.GAUSSIAN;
		// GAUSSIAN is set first, so a missing or unparsable parameter leaves GAUSSIAN instead of
		// the field's BUTTERWORTH default.
		setMethodType(seisFrame.getParameter("freq.spectrogram.method"));
		frequencyAxisType = Spectrogram.FrequencyAxis.LINFREQ;		
		setFrequencyAxisType(seisFrame.getParameter("freq.spectrogram.mode"));
		colorMode = AJLColor.ColorScale.RAINBOW;		
		setColorMode(seisFrame.getParameter("freq.spectrogram.colors"));
		String tmpTaper = seisFrame.getParameter("freq.spectrogram.taper.percent");
		if (tmpTaper != null) {
			// A non-numeric taper value throws NumberFormatException out of the constructor.
			taperPercent = (new Double(tmpTaper)).doubleValue();
		}
		int tmpMFFT = maxSizeFFT;
		tmpTaper = seisFrame.getParameter("freq.spectrogram.maxsizefft");
		if (tmpTaper != null) {
			// The parameter is read into tmpMFFT and rounded below. A non-integer value throws out
			// of the constructor.
			tmpMFFT = (new Integer(tmpTaper)).intValue();
		}

		// round FFT size up to a power of two
		maxSizeFFT = 1;
		// Rounds up to the next power of two: 1000 becomes 1024, 2048 stays 2048, and a value of 1
		// or less gives 1.
		while(maxSizeFFT < tmpMFFT) {
			maxSizeFFT *= 2;
		}
    }

    /**
	 * Paints this Seismogram on a gather panel.
	 @return boolean
     */
	@Override
	public boolean paint(Graphics g, int ixmin, int ixmax, int iymin, int iymax, int clipxmin, int clipxmax, double tplotmin, double tplotmax, double xMin, double xMax, double yMin, double yMax, Seismogram seis, String label, Color selectOverrideColor, boolean drawingLabelOnly, BasicStroke stroke) {
		   
		// get paint color
		Color paintColor = selectOverrideColor;
		if (paintColor == null) {
			setColors();
			paintColor = color;
		}
	    g.setColor(paintColor);
		
		xscale = (ixmax - ixmin) / (tplotmax - tplotmin);
		this.iymin = iymin;
		this.iymax = iymax;
		int nsampmin = sampAtTime(tplotmin);
		// The sample range is widened by one sample on each side so the plot edges are covered. It
		// is clamped to 0 and to the last sample.
		if (nsampmin > 0) {
			nsampmin--;
		}
		int nsampmax = sampAtTime(tplotmax);
		if (nsampmax > timeSeries.sampleLength() - 1) {
			nsampmax = timeSeries.sampleLength() - 1;
		} else if (nsampmax < timeSeries.sampleLength() - 1) {
			nsampmax++;
		}
		
		// if new source data range or new freq min/max, create all new spectagram and process
		double fracsamp = (double) (nsampmax - nsampmin) / (sampAtTimeNoVerify(tplotmax) - sampAtTimeNoVerify(tplotmin));
		fracsamp = Math.min(fracsamp, 1.0);
		// Uses about one bin per 5 pixels: a 500 px wide panel gives 100 time bins, never fewer
		// than 3. The frequency bins use the same density vertically, so 300 px of height gives
		// 60.
		double panelScale = (ixmax - ixmin) / 5.0;
		int nTimeBins = (int) (panelScale * fracsamp);
		nTimeBins = Math.max(nTimeBins, 3);
		int nFreqBins = (int) (panelScale * ((double) (iymax - iymin) / (ixmax - ixmin)));
		// The spectrogram is rebuilt only when one of its inputs changes. Otherwise the cached one
		// is reused across repaints.
		if (spectrogram == null || spectrogram.getFrequencyAxisType() != frequencyAxisType || spectrogram.getMethodType() != methodType
				|| spectrogram.getNTimeBins() != nTimeBins || spectrogram.getNFreqBins() != nFreqBins || lastNsampMin != nsampmin || lastNsampMax != nsampmax
				|| spectrogram.getFreqMin() != xMin || spectrogram.getFreqMax() != xMax) {
	
			// update data subset
			TimeSeries ts = new TimeSeriesFloat((TimeSeriesFloat) timeSeries);
			float[] tempUnsort = ts.getSampleSubsetAsFloat(nsampmin, nsampmax);
			ts.setSampleFloat(tempUnsort);
			ts.removeMean();
	
			spectrogram = new Spectrogram(ts, taperPercent, maxSizeFFT, nTimeBins, nFreqBins, frequencyAxisType, methodType, xMin, xMax);
			maxSpectraAmplitude = spectrogram.getMaxLogSpectraAmplitude();
			minSpectraAmplitude = spectrogram.getMinLogSpectraAmplitude();
			// For this seismogram the "amplitude" range is the frequency axis. It drives yscale,
			// getAmpMin and getAmpMax.
			ampMin = spectrogram.getFreqMin();
			ampMax = spectrogram.getFreqMax();
			lastNsampMin = nsampmin;
			lastNsampMax = nsampmax;
		}
		yscale = (iymax - iymin) / (ampMax - ampMin);
		
	    // calc scaled x and y coords of spectragram elements for this gather
		double[][] power = spectrogram.getLogSpectraAmplitude();
		// This is refilled on every paint. iyPlotIndexAtTime and ampAtTimeVector read it, so their
		// results follow the last paint.
		rowAtSpectralPeak = new int[power.length];
		
	    // plot the spectrogram, one rectangle for each time,freq sample
	    int spectrogramTimeDecimationFactor = 1;
		int sizeTime = power.length; // keep full resolution for time
	    
	    int nsamp_xmin = getIx(nsampmin, ixmin, tplotmin);
		int nsamp_xmax = getIx(nsampmax, ixmin, tplotmin);
	    double dx = (double) (nsamp_xmax - nsamp_xmin) / sizeTime;
	    double x = nsamp_xmin;
	    // Shifting by half a bin centres each rectangle on its time sample.
	    x -= dx / 2.;
	    double dy, y;
	    double[] freqValue;
	    for (int i = 0; i < sizeTime; i += spectrogramTimeDecimationFactor) {

	    	freqValue = power[i];
	    	double peakValue = -Float.MAX_VALUE;

	      // plot the frequency values for this time sample
	      	dy = (double) (iymax - iymin) / freqValue.length;
	      	y = iymin;
	      	y -= dy / 2.;	// center the rectangle on the yvalue
	      	// The highest frequency index is drawn first, so it lands at the top (iymin). Each
	      	// rectangle is one pixel wider and taller to hide gaps left by int truncation.
	      	for (int iFreq = freqValue.length - 1; iFreq >= 0; iFreq--) {
				g.setColor(amp2col(freqValue[iFreq]));
				g.fillRect((int) x, (int) y, (int) dx + 1, (int) dy + 1);
				y += dy;
				// record the row (freq index) where the spectral peak occurs
				if (freqValue[iFreq] > peakValue) {
					peakValue = freqValue[iFreq];
					rowAtSpectralPeak[i] = iFreq;
				}
	      	}
			x += dx / spectrogramTimeDecimationFactor;
	    }
	
            if (!hasBeenPaintedFlag) {
                hasBeenPaintedFlag = true;
			// on first paint, re-activate the containing gather if it is the active one
				if (seisFrame.getActiveGather() == seisFrame.getGatherContaining(this)) {
					seisFrame.setActiveGather(seisFrame.getActiveGather());
				}
            }

		return true;
	}

    private boolean hasBeenPaintedFlag = false;

    public boolean hasBeenPainted() {

        return hasBeenPaintedFlag;
    }

    protected Color amp2col(double amp) {
        // scale log amplitude to 0. - 1. for minSpectraAmplitude to maxSpectraAmplitude
        double amp_value = (amp - minSpectraAmplitude) / (maxSpectraAmplitude - minSpectraAmplitude);
        return AJLColor.amp2color(amp_value, colorMode, seisFrame.isColorsAreInverted());
    }

    @Override
    public String getAmpUnits() {
        if (spectrogram != null) {
            return spectrogram.getFreqUnits();
        } else {
            return null;
        }
    }

    @Override
    public double getAmpMin() {
        return ampMin;
    }

    @Override
    public double getAmpMax() {
        return ampMax;
    }

    /**
     * The spectrogram time bin at a time, within the painted sample range. For example, sample 500
     * of a 1000-sample range starting at 0 with 100 bins gives bin 50; times outside the range
     * give the first or last bin.
     */
    protected int timeBinAtTime(double time) {
        int timeIndex = (int) ((double) (sampAtTime(time) - lastNsampMin) * (double) spectrogram.getNTimeBins() / (double) (lastNsampMax - lastNsampMin + 1));
        return Math.max(0, Math.min(timeIndex, rowAtSpectralPeak.length - 1));
    }

    @Override
    public int iyPlotIndexAtTime(double time) {
        if (spectrogram != null) {
			int timeIndex = timeBinAtTime(time);
			int sizeFreq = spectrogram.getNFreqBins();
			double dy = (double) (iymax - iymin) / sizeFreq;
			// Row 0 is at the bottom, so the row is measured down from the top as sizeFreq minus
			// the peak row.
			int iy = iymin + (int) ((sizeFreq - rowAtSpectralPeak[timeIndex]) * dy);
			return iy;
		} else {
			return ((iymax - iymin) / 2);
		}
	}

    @Override
    public double ampAtTimeVector(double time) {
        if (spectrogram != null) {
            int timeIndex = timeBinAtTime(time);
            // Returns the frequency of the spectral peak at that time, not an amplitude.
            return spectrogram.getFreqValues()[rowAtSpectralPeak[timeIndex]];
        } else {
            return 0.;
        }
    }
}
