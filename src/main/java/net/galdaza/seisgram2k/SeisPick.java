package net.galdaza.seisgram2k;

import edu.sc.seis.TauP.Arrival;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;

import net.galdaza.graphics2d.Axes;
import net.galdaza.io.ASCIIOutputStream;
import net.galdaza.util.NumberFormat;
import net.galdaza.util.TimeInstant;

import orfeus.srem.BasicReading;

import sdsu.io.ASCIIInputStream;

/**
 *A seismological point reading (pick): station, time (measurement, change point, other
 *event, etc.), etc. Used with SEISGRAM2K.
 *
 *@see SeisGram2KFrame 
 */

public class SeisPick extends BasicReading {

	// "HYPO71"
	public static final int HYPO71 = 0;
	// "NON_LIN_LOC"
	public static final int NON_LIN_LOC = 1;
	// "SAC_STD_OFFSET"
	public static final int SAC_STD_OFFSET = 2;
	// "EARTHWORM"
	public static final int EARTHWORM = 3;
	// "NON_LIN_LOC_PRED"
	public static final int NON_LIN_LOC_PRED = 4;
	// "XML_STANDARD"
	public static final int XML_STANDARD = 1000;

	private static int fileFormat = NON_LIN_LOC;
	private static String fileFormatString = "NON_LIN_LOC";

	public static String CODA_STRING = "_CODA";
	public static final String AMP_STRING = "_AMP";
	public static final String ZERO_TO_PEAK_MAX_STRING = "0-P_max";
	public static final String PEAK_TO_PEAK_MIN_STRING = "P-P_min";
	public static final String PEAK_TO_PEAK_MAX_STRING = "P-P_max";
	public static final String PICK_CMULATIVE_STRING = "Cumul";
	public static final String PICK_PIVOT_LINE_STRING = "Pivot";
	public static final String PICK_BOX_STRING = "Box";

	// pick source types
	public static final int UNKNOWN_SOURCE = 0;
	public static final int FILE_SOURCE = 1;
	public static final int PICK_SOURCE = 2;
	public static final int TAUP_SOURCE = 3;
	public static final int PREDICTED_PHASE_SOURCE = 4;

	/** source of pick */
	protected int sourceType = PICK_SOURCE;

	public static final Color FILE_SOURCE_COLOR = Color.lightGray;
	public static final Color PICK_SOURCE_COLOR = Color.orange;
	public static final Color PREDICTED_PHASE_SOURCE_COLOR = Color.blue;
	public static final Color HARDCOPY_COLOR = Color.darkGray;
	/** pick color */
	protected Color pickColor = PICK_SOURCE_COLOR;

	public static final int UNKNOWN_STATUS = 0;
	public static final int EXISTING_STATUS = 1;
	public static final int DELETED_STATUS = 2;
	public static final int INSERTED_STATUS = 3;
	/** status of pick */
	protected int statusType = UNKNOWN_STATUS;

	private static boolean uncGauss = false;
	/**
	 * The start y of the crosshair is shared through this static. paintText sets it, and
	 * paintLines reads it.
	 */
	protected static int topOfCrosshair = -1;
	/**
	 * Pixel bounds of the last label drawn in the active gather. A value of -1 means nothing has
	 * been drawn yet.
	 */
	protected int textXmin = -1;
	protected int textXmax = -1;
	protected int textYmin = -1;
	protected int textYmax = -1;

	protected SeisGram2KFrame seisFrame;

	protected boolean isSet = false;

	/** pick which last drew crosshair */
	protected static SeisPick lastCrosshairPick = null;
	/** x pixel location of last drawn crosshair */
	protected static int lastCrosshairIxdraw = -1;
	/** y pixel location of last drawn crosshair */
	protected static int lastIydrawCrosshair = -1;

	public static int setFileFormat(String format, boolean isCoda) {

		// An unrecognised name gives -1 and falls through to the final else, which resets the
		// format to NON_LIN_LOC and returns -1. XML_STANDARD also lands there.
		fileFormat = getFileFormatFor(format);
		// The Gaussian uncertainty display is turned on only for NonLinLoc and EARTHWORM formats,
		// and only when not in coda mode.
		uncGauss = false;
		SeisPick.fileFormatString = format;

		if (fileFormat == EARTHWORM) {

			if (!isCoda) {
				uncGauss = true;
			}

		} else if (fileFormat == NON_LIN_LOC) {

			if (!isCoda) {
				uncGauss = true;
			}

		} else if (fileFormat == SAC_STD_OFFSET) {

		} else if (fileFormat == NON_LIN_LOC_PRED) {

			if (!isCoda) {
				uncGauss = true;
			}

		} else if (fileFormat == HYPO71) {

		} else {

			fileFormat = NON_LIN_LOC;
			SeisPick.fileFormatString = "NON_LIN_LOC";
			if (!isCoda) {
				uncGauss = true;
			}
			return (-1);

		}

		if (isCoda) {
			// This changes the shared CODA_STRING for all picks. Nothing in this method changes it
			// back when isCoda is later false.
			CODA_STRING = SeisGramText.OTHER_PHASE;
		}

		return (0);

	}

	public static int getFileFormatFor(String format) {

		if (format.equalsIgnoreCase("SAC_STD_OFFSET")) {
			return SAC_STD_OFFSET;
		} else if (format.equalsIgnoreCase("NON_LIN_LOC")) {
			return NON_LIN_LOC;
		} else if (format.equalsIgnoreCase("NON_LIN_LOC_PRED")) {
			return NON_LIN_LOC_PRED;
		} else if (format.equalsIgnoreCase("EARTHWORM")) {
			return EARTHWORM;
		} else if (format.equalsIgnoreCase("HYPO71")) {
			return HYPO71;
		} else if (format.equalsIgnoreCase("XML_STANDARD")) {
			return XML_STANDARD;
		} else {
			return -1;
		}

	}

	public static int getFileFormat() {
		return (fileFormat);
	}

	public static String getFileFormatString() {
		return (fileFormatString);
	}

	public static boolean isUncGauss() {
		return (uncGauss);
	}

	/**
	 * SeisPick constructor creates an empty SeisPick.
	 */
	public SeisPick(SeisGram2KFrame seisFrame, GatherPanel gatherPanel) {

		this.seisFrame = seisFrame;
		uncertainty = 0.;
		TimeInstant ti = null;
		if (gatherPanel != null) {
			ti = gatherPanel.getRefTimeInstant();
		}
		// Without a gather reference time, the pick defaults to 2000-01-01 00:00 with 0 s.
		if (ti != null) {
			setDateTime(ti, 0.);
		} else {
			setDateTime(20000101, 0, 0.);

		}

	}

	/**
	 *Constructor creates a SeisPick from a SeisPick.
	 *@param sp the SeisPick to copy
	 */
	public SeisPick(SeisPick sp) {

		this(sp, sp.seisFrame);
		// uncGauss is static, so this assignment has no per-pick effect.
		uncGauss = sp.uncGauss;

		isSet = sp.isSet;
		sourceType = sp.sourceType;
		pickColor = sp.pickColor;
		statusType = sp.statusType;

	}

	/**
	 *Constructor creates a SeisPick from a basic reading.
	 *@param reading the reading to copy
	 */
	public SeisPick(BasicReading reading, SeisGram2KFrame seisFrame) {

		network = reading.network;
		staName = reading.staName;
		instName = reading.instName;
		compName = reading.compName;
		compCode = reading.compCode;
		azimuth = reading.azimuth;
		inclination = reading.inclination;

		iyear = reading.iyear;
		imonth = reading.imonth;
		idate = reading.idate;
		ihour = reading.ihour;
		imin = reading.imin;
		sec = reading.sec;

		onset = reading.onset;
		name = reading.name;
		firstMot = reading.firstMot;
		quality = reading.quality;
		uncertainty = reading.uncertainty;
		amplitude = reading.amplitude;
		uncertaintyType = reading.uncertaintyType;
		duration = reading.duration;
		period = reading.period;

		this.seisFrame = seisFrame;

	}

	/**
	 *Constructor creates a SeisPick from a TauP arrival and a time shift.
	 */
	public SeisPick(SeisGram2KFrame seisFrame, GatherPanel gatherPanel, Arrival arrival, double tshift) {

		this.seisFrame = seisFrame;
		setStaInst(gatherPanel, 0);
		setDateTime(gatherPanel.getRefTimeInstant(), arrival.getTime() + tshift);
		name = arrival.getName();
		uncertainty = 0.;
		String arrivalNameUC = name.toUpperCase();
		// The colour comes from whichever of P or S appears last in the phase name. For example,
		// "PcS" is red and "SKP" is green. A name with neither letter is red.
		int lastPindex = arrivalNameUC.lastIndexOf("P");
		int lastSindex = arrivalNameUC.lastIndexOf("S");
		pickColor = (lastPindex > lastSindex) ? Color.green : Color.red;
		sourceType = TAUP_SOURCE;

	}

	/**
	 * init SeisPick.
	 */
	public void init() {

		onset = "?";
		name = "?";
		firstMot = "?";
		// MAX_VALUE and "?" are the unset markers that the compare, display and write methods
		// check for.
		quality = Integer.MAX_VALUE;
		uncertainty = 0.;
		amplitude = Double.MAX_VALUE;
		int nphase = 0;

	}

	/**
	 * set source of pick.
	 */
	protected void setSource(int src) {
		sourceType = src;
		// Sources without a listed colour, such as TAUP_SOURCE, keep the current colour.
		if (sourceType == PICK_SOURCE) {
			pickColor = PICK_SOURCE_COLOR;
		} else if (sourceType == FILE_SOURCE) {
			pickColor = FILE_SOURCE_COLOR;
		} else if (sourceType == PREDICTED_PHASE_SOURCE) {
			pickColor = PREDICTED_PHASE_SOURCE_COLOR;
		}
	}

	/**
	 * return source of pick.
	 */
	public int getSource() {
		return (sourceType);
	}

	/**
	 * set status of pick.
	 */
	protected void setStatus(int status) {
		statusType = status;
	}

	/**
	 * return status of pick.
	 */
	public int getStatus() {
		return (statusType);
	}

	/**
	 * set color of pick.
	 */
	public void setColor(Color color) {
		pickColor = color;
	}

	/**
	 * return true if this pick is same as given pick
	 */
	public boolean isSameAs(SeisPick pick) {
		return (isSameAs(pick, -1.));
	}

	/**
	 * return true if this pick is same as given pick
	 */
	public boolean isSameAs(SeisPick pick, double precision) {
		if (precision < 0.) {
			// A negative precision means one unit in the last displayed decimal place. For
			// example, with numDecimals 3 the precision is 0.001 s.
			precision = Math.pow(10., -seisFrame.numDecimals);
		}
		// Time fields and ID/phase fields must both match. Unset fields on either pick are
		// ignored.
		if (compareTo(pick, precision) == 0) {
			if (compareIDFieldsTo(pick, precision) == 0) {
				return (true);
			}
		}
		return (false);
	}

	/**
	 * return result of comparison of given pick to this pick (time fields only)
	 */
	public int compareTo(SeisPick pick, double precision) {
		int cmp = 0;

		if ((cmp = compareFields(iyear, pick.iyear)) != 0)
			return cmp;
		if ((cmp = compareFields(imonth, pick.imonth)) != 0)
			return cmp;
		if ((cmp = compareFields(idate, pick.idate)) != 0)
			return cmp;
		if ((cmp = compareFields(ihour, pick.ihour)) != 0)
			return cmp;
		if ((cmp = compareFields(imin, pick.imin)) != 0)
			return cmp;
		if ((cmp = compareFields(sec, pick.sec, precision)) != 0)
			return cmp;

		return (0);
	}

	/**
	 * return result of comparison of given pick to this pick
	 */
	public int compareIDFieldsTo(SeisPick pick, double precision) {
		int cmp = 0;

		if ((cmp = compareFields(network, pick.network)) != 0)
			return cmp;
		if ((cmp = compareFields(staName, pick.staName)) != 0)
			return cmp;
		if ((cmp = compareFields(instName, pick.instName)) != 0)
			return cmp;
		if ((cmp = compareFields(compName, pick.compName)) != 0)
			return cmp;
		if ((cmp = compareFields(compCode, pick.compCode)) != 0)
			return cmp;

		if ((cmp = compareFields(azimuth, pick.azimuth, precision)) != 0)
			return cmp;
		if ((cmp = compareFields(inclination, pick.inclination, precision)) != 0)
			return cmp;

		if ((cmp = compareFields(onset, pick.onset)) != 0)
			return cmp;
		if ((cmp = compareFields(name, pick.name)) != 0)
			return cmp;
		if ((cmp = compareFields(firstMot, pick.firstMot)) != 0)
			return cmp;
		if ((cmp = compareFields(quality, pick.quality)) != 0)
			return cmp;
		if ((cmp = compareFields(uncertainty, pick.uncertainty, precision)) != 0)
			return cmp;
		if ((cmp = compareFields(amplitude, pick.amplitude, precision)) != 0)
			return cmp;

		return (0);
	}

	/**
	 * return result of comparison of two fields, 0 if either is unset ("?")
	 */
	public int compareFields(String s1, String s2) {
		// "?" acts as a wildcard: an unset field on either side counts as equal.
		if (s1.compareTo("?") == 0 || s2.compareTo("?") == 0) {
			return (0);
		} else {
			return (s1.compareTo(s2));
		}
	}

	/**
	 * return result of comparison of two fields, 0 if either is unset
	 */
	public int compareFields(int i1, int i2) {
		// Integer.MAX_VALUE marks an unset value and matches anything. The subtraction i1 - i2 can
		// overflow when the values are far apart with opposite signs.
		if (i1 == Integer.MAX_VALUE || i2 == Integer.MAX_VALUE) {
			return (0);
		} else if (i1 - i2 > 0) {
			return (1);
		} else if (i1 - i2 < 0) {
			return (-1);
		} else {
			return (0);
		}
	}

	/**
	 * return result of comparison of two fields within given precision, 0 if either is unset
	 */
	public int compareFields(double d1, double d2, double precision) {
		// Double.MAX_VALUE marks an unset value. Differences within ±precision compare as equal.
		if (d1 == Double.MAX_VALUE || d2 == Double.MAX_VALUE) {
			return (0);
		} else if (d1 - d2 > precision) {
			return (1);
		} else if (d1 - d2 < -precision) {
			return (-1);
		} else {
			return (0);
		}
	}

	/**
	 * set station and instrument info.
	 */
	public void setStaInst(GatherPanel gatherPanel, int iseism) {

		// Blank channel fields are stored as "?", so belongsToSeismogram treats them as wildcards.
		network = ((Seismogram) gatherPanel.seismograms[iseism]).channel.network.trim().length() == 0 ? "?"
				: ((Seismogram) gatherPanel.seismograms[iseism]).channel.network.trim();
		staName = ((Seismogram) gatherPanel.seismograms[iseism]).channel.staName.trim().length() == 0 ? "?"
				: ((Seismogram) gatherPanel.seismograms[iseism]).channel.staName.trim();
		instName = ((Seismogram) gatherPanel.seismograms[iseism]).channel.instName.trim().length() == 0 ? "?"
				: ((Seismogram) gatherPanel.seismograms[iseism]).channel.instName.trim();
		compName = ((Seismogram) gatherPanel.seismograms[iseism]).channel.compName.trim().length() == 0 ? "?"
				: ((Seismogram) gatherPanel.seismograms[iseism]).channel.compName.trim();
		compCode = gatherPanel.seismograms[iseism].compCode.trim().length() == 0 ? "?"
				: gatherPanel.seismograms[iseism].compCode.trim();
		azimuth = ((Seismogram) gatherPanel.seismograms[iseism]).channel.azimuth;
		inclination = ((Seismogram) gatherPanel.seismograms[iseism]).channel.inclination;

	}

	/**
	 * set amplitude from seismogram at pick time.
	 */
	public void setAmplitude(GatherPanel gatherPanel, int iseism) {

		Seismogram seism = gatherPanel.getSeismogram(iseism);
		if (seism == null) {
			return;
		}
		amplitude = seism.ampAtTime(this.dateTimeToTime(gatherPanel));

	}

	/**
	 * set uncertainty of time measurement (s).
	 */
	public void setUncertainty(double unc) {
		uncertainty = unc;
	}

	/**
	 * set type of uncertainty of time measurement.
	 */
	public void setUncertaintyType(String uncType) {
		uncertaintyType = uncType;
	}

	/**
	 * return time as string.
	 */
	public String getTimeString() {

		TimeInstant tiPick = new TimeInstant(iyear, imonth, idate, ihour, imin, sec);
		return (tiPick.toString(3, seisFrame.numDecimals, false));

	}

	/**
	 * return time as inverted string for school display
	 */
	public String getTimeStringSchool() {

		TimeInstant tiPick = new TimeInstant(iyear, imonth, idate, ihour, imin, sec);
		return (tiPick.toStringInvert(0, seisFrame.numDecimals, true));

	}

	/**
	 * return pick as string in compact style for school display
	 */
	public String toStringSchool(String ampType) {

		String pickString = name + " = " + " " + getTimeStringSchool();
		if (amplitude != Double.MAX_VALUE) {
			pickString += "  " + ampType + ": "
					+ NumberFormat.doubleString(amplitude, 0, 3, false);
		}
		return (pickString);

	}

	/**
	 * return phase and time as string.
	 */
	public String toStringPhaseTime() {

		return (onset + " " + name + " " + firstMot + " "
				+ (quality == Integer.MAX_VALUE ? "?" : String.valueOf(quality)) + " " + getTimeString());

	}

	/**
	 * return phase and time as trimmed string, for display in log or list (e.g. "i P U 1 20020302112233.XXX").
	 */
	public String toStringPhaseTimeTrim() {

		return (toStringPhaseTime().trim());

	}

	/**
	 * return phase and time as string with given amplitude, for display in log or list only (e.g. "i P U 1 20020302112233.XXX +/- 0.123s  A: 0.234").
	 */
	public String toStringDisplay(String ampType, int uncertaintyDecimals) {

		String pickString = toStringPhaseTimeTrim();
		// The ± uncertainty appears only while the current file format enables the Gaussian
		// uncertainty display.
		if (uncGauss && uncertainty != Double.MAX_VALUE) {
			pickString += " +/- " + NumberFormat.doubleString(uncertainty, 0, uncertaintyDecimals, false) + "s";
		}
		if (duration != Double.MAX_VALUE) {
			pickString += "  D: " + NumberFormat.doubleString(duration, 0, 5, false) + "s";
		}
		if (amplitude != Double.MAX_VALUE) {
			pickString += "  " + ampType + ": " + NumberFormat.doubleString(amplitude, 0, 5, false);
		}
		if (period != Double.MAX_VALUE) {
			pickString += "  T: " + NumberFormat.doubleString(period, 0, 5, false) + "s";
		}
		return (pickString);

	}

	/**
	 * return station, component, network, instrument and component code followed by pick display string, for display only.
	 */
	public String toStringDisplayFull(String ampType, int uncertaintyDecimals) {

		String pickString = "";

		pickString += staName + " " + compName + " " + network + " " + instName + " " + compCode + " ";

		pickString += toStringDisplay(ampType, uncertaintyDecimals);

		return (pickString);

	}

	/** Test point against stored text area point, within pick text bounds? */
	public boolean textIsUnder(int x, int y) {

		return (x >= textXmin && x <= textXmax && y >= textYmin && y <= textYmax);

	}

	/** Paint pick on graphics, using given size rectangle, plot axes and color. */
	public void paint(Graphics g, GatherPanel gatherPanel, int textYOffset, boolean highlightText,
			boolean isHardcopy) {

		paint(g, gatherPanel, textYOffset, highlightText, highlightText, isHardcopy);

	}

	/**
	 * Paint pick on graphics, using given size rectangle, plot axes and color.
	 */
	public void paint(Graphics g, GatherPanel gatherPanel, int textYOffset, boolean highlightText,
			boolean highlightLines, boolean isHardcopy) {

		// set color
		Color color = pickColor;
		if (isHardcopy) {
			color = HARDCOPY_COLOR;
		}

		// draw text
		paintText(g, gatherPanel, color, highlightText, 0);

		// draw lines
		paintLines(g, gatherPanel, color, textYOffset, highlightLines);

	}

	/** Paint pick text on graphics, using given size rectangle, plot axes and color. */
	public void paintText(Graphics g, GatherPanel gatherPanel, Color textColor, boolean highlightText, int textYOffset) {

		paintText(g, gatherPanel, textColor, null, highlightText, textYOffset);

	}

	/** Paint pick text on graphics, using given size rectangle, plot axes and color. */
	public void paintText(Graphics g, GatherPanel gatherPanel, Color textColor, Color textColorBG, boolean highlightText, int textYOffset) {

		// calc pixels of pick
		double tsec = dateTimeToTime(gatherPanel);
		int ixPick = gatherPanel.timeToIx(tsec);

		// limit to rectangle
		Rectangle r = gatherPanel.getPlotRectangle();
		int ixWinMin = r.x;
		int ixWinMax = r.x + r.width;
		int iyWinMin = r.y;
		int iyWinMax = r.y + r.height;

		// A pick outside the horizontal plot range draws nothing, and the stored text bounds are
		// left unchanged.
		if (ixPick < ixWinMin || ixPick > ixWinMax) {
			return;
		}

		// draw text with label
		if (highlightText) {
			g.setXORMode(Color.black);
		} else {
			g.setPaintMode();
		}

		// draw one text label below initial time axis
		FontMetrics fm = g.getFontMetrics();
		int textHeight = fm.getMaxAscent();
		// The text baseline is placed below the top tick marks and one text height down. This
		// position becomes the start of the crosshair in paintLines, so paintText must run first.
		topOfCrosshair = iyWinMin + Axes.getTickLength(iyWinMin, iyWinMax) + textHeight + 2 + textYOffset;
		// TauP and predicted-phase labels drop one more line so they do not overlap labels of
		// observed picks at the same time.
		if (sourceType == TAUP_SOURCE || sourceType == PREDICTED_PHASE_SOURCE) {
			topOfCrosshair += textHeight;
		}
		String text = "";
		if (onset.compareTo("?") != 0) {
			text += onset + " ";
		}
		if (name.compareTo("?") != 0) {
			text += name + " ";
		}
		if (firstMot.compareTo("?") != 0) {
			text += firstMot + " ";
		}
		if (quality != Integer.MAX_VALUE) {
			text += String.valueOf(quality) + " ";
		}
		int textWidth = fm.stringWidth(text);
		// Empty text still gets a one-space-wide area, so the pick stays clickable through
		// textIsUnder.
		if (textWidth < 1) {
			textWidth = fm.stringWidth(" ");
		}
		int textBoxHeight = fm.getHeight();

		// paint background, if given color
		if (textColorBG != null) {
			g.setColor(textColorBG);
			g.fillRect(ixPick, topOfCrosshair - textBoxHeight + fm.getMaxDescent(), textWidth, textBoxHeight);
		}

		// paint text
		if (textColor == null) {
			textColor = pickColor;
		}
		g.setColor(gatherPanel.requestColor(textColor, false));
		g.drawString(text, ixPick, topOfCrosshair);

		// save text rectangle if for active panel
		if (gatherPanel == seisFrame.getActiveGather()) {
			textXmin = ixPick;
			textXmax = ixPick + textWidth;
			textYmin = topOfCrosshair - textBoxHeight + fm.getMaxDescent();
			textYmax = topOfCrosshair + fm.getMaxDescent();
		}

		g.setPaintMode();
		// The crosshair starts just below the text descent, so the line does not overwrite the
		// label.
		topOfCrosshair += fm.getMaxDescent() + 1;

	}

	/** Paint pick on graphics, using given size rectangle, plot axes and color. */
	public void paintLines(Graphics g, GatherPanel gatherPanel, Color lineColor, int textYOffset,
			boolean highlightLines) {

		// calc pixels of pick
		double tsec = dateTimeToTime(gatherPanel);
		int ixPick = gatherPanel.timeToIx(tsec);

		// limit to rectangle
		Rectangle r = gatherPanel.getPlotRectangle();
		int ixWinMin = r.x;
		int ixWinMax = r.x + r.width;
		int iyWinMin = r.y;
		int iyWinMax = r.y + r.height;

		if (ixPick < ixWinMin || ixPick > ixWinMax) {
			return;
		}

		// plot pick crosshair
		if (lineColor == null) {
			lineColor = pickColor;
		}
		Color color = gatherPanel.requestColor(lineColor, false);
		g.setColor(color);
		if (highlightLines) {
			// XOR against black would leave black unchanged, so black lines use white as the XOR
			// colour to stay visible.
			if (color.equals(Color.BLACK)) {
				g.setXORMode(Color.WHITE);
			} else {
				g.setXORMode(Color.BLACK);
			}
		} else {
			g.setPaintMode();
		}
		drawPickCrosshair(g, gatherPanel, ixPick, gatherPanel.timeToIy(gatherPanel.ixToTime(ixPick), textYOffset),
				false, ixWinMin, ixWinMax, topOfCrosshair, iyWinMax);
		g.setPaintMode();

	}

	/** draw pick crosshair */
	public void drawPickCrosshair(Graphics g, GatherPanel gatherPanel, int ixdraw, int iydraw,
			boolean isSelectedPick, int ixWinMin, int ixWinMax, int iyWinMin, int iyWinMax) {

		// draw vertical line, shifted by one pixel if another pick was just drawn at same position
		int ixdrawActual = ixdraw;
		// When a different pick has just drawn at the same x, the line is offset by one pixel so
		// both stay visible. The offset goes left at the right edge so that it stays inside the
		// window.
		if (lastCrosshairPick != null && lastCrosshairPick != this) {
			if (ixdraw == lastCrosshairIxdraw) {
				if (ixdraw < ixWinMax) {
					ixdrawActual = ixdraw + 1;
				} else {
					ixdrawActual = ixdraw - 1;
				}
			}
		}
		g.drawLine(ixdrawActual, iyWinMin, ixdrawActual, iyWinMax);
		// The unshifted x is stored, so a third pick at the same x compares against the original
		// position.
		lastCrosshairIxdraw = ixdraw;
		lastCrosshairPick = this;

		// draw horizontal line
		if (isSelectedPick && (iydraw >= iyWinMin && iydraw <= iyWinMax)) {
			g.drawLine(ixWinMin, iydraw, ixWinMax, iydraw);
		}

		// draw uncertainty
		if (isUncGauss()) {
			drawUncertainty(g, gatherPanel, ixdraw, iydraw);
		}

	}

	/** draw Gaussian uncertainty on pick crosshair */
	public void drawUncertainty(Graphics g, GatherPanel gatherPanel, int ixdraw, int iydraw) {

		// An unset uncertainty is drawn as zero width.
		double unc = uncertainty == Double.MAX_VALUE ? 0. : uncertainty;
		// The error-bar end ticks are 1/25 of the plot height on each side. For example, a
		// 500-pixel plot gives ticks of ±20 pixels.
		int halfAxis = gatherPanel.getPlotRectangle().height / 25;
		double ptime = dateTimeToTime(gatherPanel);
		int uxmin = gatherPanel.timeToIx(ptime - unc);
		int uxmax = gatherPanel.timeToIx(ptime + unc);

		g.drawLine(uxmin, iydraw + halfAxis, uxmin, iydraw - halfAxis);
		g.drawLine(uxmin, iydraw, uxmax, iydraw);
		g.drawLine(uxmax, iydraw + halfAxis, uxmax, iydraw - halfAxis);

	}

	/** Write pick to output stream in selected format. */
	public void write(ASCIIOutputStream out) {

		write(out, null, System.getProperty("line.separator"));

	}

	/** Write pick to output stream using selected format, with optional line start and line end strings. */
	public void write(ASCIIOutputStream out, String lineStart, String lineEnd) {

		if (lineStart != null) {
			out.writeWord(lineStart);
		}

		// Every format, whether or not it is listed in a branch, is written through writeNLLoc.
		// Only the format argument changes the layout.
		if (fileFormat == NON_LIN_LOC) {

			writeNLLoc(out, fileFormat);

		} else if (fileFormat == EARTHWORM) {

			writeNLLoc(out, fileFormat);

		} else {

			writeNLLoc(out, fileFormat);

		}

		if (lineEnd != null) {
			out.writeWord(lineEnd);
		}

	}

	/**
	 * Write pick to output stream in NonLinLoc pick format as space separated fields:
	 * station, (EARTHWORM: component, network), instrument, component code, onset, phase,
	 * first motion, time, uncertainty type and value (HYPO71: quality), duration, amplitude, period.
	 */
	public void writeNLLoc(ASCIIOutputStream out, int format) {

		out.writeWord(staName);
		out.writeWord(" ");
		// The EARTHWORM component and network go between station and instrument.
		if (format == EARTHWORM) {
			out.writeWord(compName);
			out.writeWord(" ");
			out.writeWord(network);
			out.writeWord(" ");
		}
		out.writeWord(instName);
		out.writeWord(" ");
		out.writeWord(compCode);
		out.writeWord(" ");

		// An empty or blank string is written as "?" so that the field still forms one token and
		// the reader's field order is kept.
		out.writeWord(onset.trim().length() == 0 ? "?" : onset.trim());
		out.writeWord(" ");
		out.writeWord(name.trim().length() == 0 ? "?" : name.trim());
		out.writeWord(" ");
		out.writeWord(firstMot.trim().length() == 0 ? "?" : firstMot.trim());
		out.writeWord(" ");
		out.writeWord(getTimeString());
		out.writeWord(" ");
		// For HYPO71, the integer quality is written in place of the uncertainty value. readNLLoc
		// recognises this case from the UNC_TYPE_QUALITY_INT tag.
		if (format == HYPO71) {

			out.writeWord(UNC_TYPE_QUALITY_INT);
			out.writeWord(" ");
			out.writeWord(quality == Integer.MAX_VALUE ? "?" : String.valueOf(quality));
			out.writeWord(" ");

		} else {

			out.writeWord(uncertaintyType);
			out.writeWord(" ");
			// Unset numeric fields are written as 0, so when the file is read back they become 0
			// rather than unset.
			out.writeFloat((float) (uncertainty == Double.MAX_VALUE ? 0. : uncertainty));
			out.writeWord(" ");

		}

		out.writeFloat((float) (duration == Double.MAX_VALUE ? 0. : duration));
		out.writeWord(" ");
		out.writeFloat((float) (amplitude == Double.MAX_VALUE ? 0. : amplitude));
		out.writeWord(" ");
		out.writeFloat((float) (period == Double.MAX_VALUE ? 0. : period));

	}

	/**
	 * Read one pick from input stream.
	 */
	public int read(ASCIIInputStream in, int fileFormat, boolean isDistMiles) {

		try {
			// Returns -1 at end of input or on an I/O error, so a caller loop can stop on any
			// negative result.
			if (in.eof())
				return (-1);
		} catch (IOException ioe) {
			return (-1);
		}

		if (fileFormat == NON_LIN_LOC) {

			return (readNLLoc(in, fileFormat, isDistMiles));

		} else if (fileFormat == NON_LIN_LOC_PRED) {

			return (readNLLoc(in, fileFormat, isDistMiles));

		} else if (fileFormat == EARTHWORM) {

			return (readNLLoc(in, fileFormat, isDistMiles));

		} else if (fileFormat == HYPO71) {

			return (readNLLoc(in, fileFormat, isDistMiles));

		} else {

			// XML_STANDARD and unknown formats are not readable here and report -1.
			return (-1);

		}

	}

	/**
	 * Try to read one pick from input stream in NonLinLoc pick format, with the fields
	 * in the order written by writeNLLoc.
	 */
	public int readNLLoc(ASCIIInputStream in, int fileFormat, boolean isDistMiles) {

		try {
			// Fields must be read in the same order that writeNLLoc writes them. Only EARTHWORM
			// carries component and network, and in that format they come between the station and
			// the instrument.
			staName = in.readWord();
			if (fileFormat == EARTHWORM) {
				compName = in.readWord();
				network = in.readWord();
			}
			instName = in.readWord();
			compCode = in.readWord();

			onset = in.readWord();
			name = in.readWord();
			firstMot = in.readWord();
			// The time is read as three tokens: YYYYMMDD as int, HHMM as int, and seconds as
			// double.
			setDateTime(in.readInt(), in.readInt(), in.readDouble());
			String uncType = in.readWord();
			// The word after the time selects what follows it. For the quality-type tag, the next
			// word is an integer quality. For any other tag, it is a numeric uncertainty. A value
			// that fails to parse leaves the field unset (MAX_VALUE) rather than aborting the
			// pick.
			if (uncType.equals(UNC_TYPE_QUALITY_INT)) {
				try {
					quality = Integer.parseInt(in.readWord());
				} catch (Exception e) {
					quality = Integer.MAX_VALUE;
				}
			} else {
				try {
					uncertainty = Double.parseDouble(in.readWord());
				} catch (Exception e) {
					uncertainty = Double.MAX_VALUE;
				}
			}
			duration = in.readDouble();
			amplitude = in.readDouble();
			period = in.readDouble();

			// for predicted phase, read additional fields and shift time back by travel time
			if (fileFormat == NON_LIN_LOC_PRED) {
				onset = "?";
				firstMot = "?";
				// These extra fields are only present in NON_LIN_LOC_PRED files. Reading them in
				// any other format would take words from the next pick.
				in.readWord();
				in.readDouble();
				double tt = in.readDouble();
				// The time read from a predicted-phase file is shifted back by the travel time,
				// which is the last of the extra fields. The two fields before it are consumed and
				// discarded so that the stream stays aligned.
				setDateTime(new TimeInstant(iyear, imonth, idate, ihour, imin, sec), -tt);
			}

			return (1);

		} catch (IOException ioe) {
			String errorString = "ERROR: " + SeisGramText.READING_PICK_FILE;
			System.out.println(this.getClass().getName() + ": " + errorString);
			return (-1);
		} catch (NumberFormatException numbere) {
			System.out.println(this.getClass().getName() + ": " + "ERROR: parsing number in pick file");
			numbere.printStackTrace();
			return (-1);
		}

	}

	/**
	 * return pick time in seconds relative to gather reference time
	 */
	public double dateTimeToTime(GatherPanel gatherPanel) {

		return (dateTimeToTime(iyear, imonth, idate, ihour, imin, sec, gatherPanel));

	}

	/**
	 * return pick time in seconds relative to gather reference time given yyyymmdd and hhmm
	 */
	public double dateTimeToTime(int predYearMonthDay, int predHourMin, double predSec, GatherPanel gatherPanel) {

		// This uses the same packing as setDateTime(int, int, double). For example, 19991231 gives
		// year 1999, month 12 and day 31, and 2359 gives hour 23 and minute 59.
		int year = predYearMonthDay / 10000;
		int month = (predYearMonthDay % 10000) / 100;
		int day = (predYearMonthDay % 10000) % 100;
		int hour = predHourMin / 100;
		int min = predHourMin % 100;

		return (dateTimeToTime(year, month, day, hour, min, predSec, gatherPanel));

	}

	/**
	 * return pick time in seconds relative to gather reference time given yy mm dd hh mm ss
	 */
	public double dateTimeToTime(int year, int month, int day, int hour, int minute, double second, GatherPanel gatherPanel) {

		return (gatherPanel.timeInstantToRefTime(new TimeInstant(year, month, day, hour, minute, second)));

	}

	/**
	 * set pick absolute time given pick reference time and time difference in seconds
	 */
	public void setDateTime(GatherPanel gatherPanel, double timeDiffSecs) {

		setDateTime(gatherPanel.getRefTimeInstant(), timeDiffSecs);

	}

	/**
	 * set pick absolute time given pick reference time and time difference in seconds
	 */
	public void setDateTime(TimeInstant ti, double timeDiffSecs) {

		// calculate as TimeInstant
		TimeInstant tiPick = null;
		try {
			// TimeInstant takes milliseconds, so the offset is scaled by 1000. For example, an
			// offset of 1.5 s adds 1500 ms to the reference time.
			tiPick = new TimeInstant(ti.getMillisecondTime() + timeDiffSecs * 1000.);
		} catch (Exception e) {
		}

		// set date and time variable
		iyear = tiPick.getYear();
		imonth = tiPick.getMonth();
		idate = tiPick.getDate();
		ihour = tiPick.getHours();
		imin = tiPick.getMinutes();
		sec = tiPick.getSeconds();

	}

	/**
	 * set pick absolute time given YYYYMMDD HHMM SS
	 */
	public void setDateTime(int predYearMonthDay, int predHourMin, double predSec) {

		// The date is packed as YYYYMMDD and the time as HHMM. For example, 20020302 and 1122 give
		// year 2002, month 3, day 2, hour 11 and minute 22.
		iyear = predYearMonthDay / 10000;
		imonth = (predYearMonthDay % 10000) / 100;
		idate = (predYearMonthDay % 10000) % 100;
		ihour = predHourMin / 100;
		imin = predHourMin % 100;
		sec = predSec;

	}

	/**
	 * return index of first seismogram in given gather panel to which this pick belongs, -1 if none
	 */
	public int belongsTo(GatherPanel gatherPanel) {
		// Returns the first match in array order, so when several seismograms match, the earlier
		// one wins.
		for (int i = 0; i < gatherPanel.seismograms.length; i++) {
			if (belongsToSeismogram(gatherPanel.seismograms[i])) {
				return (i);
			}
		}
		return (-1);

	}

	/**
	 * return true if this pick belongs to given seismogram
	 */
	public boolean belongsToSeismogram(Seismogram seismogram) {

		// The tolerance is the smallest positive double scale, so azimuth and inclination must
		// match almost exactly. compareFields treats Double.MAX_VALUE on either side as a match.
		double precision = 5e-323;
		// Each pick field that is not "?" must equal the seismogram's trimmed channel field. An
		// unset pick field matches any channel.
		if (network.compareTo("?") != 0 && compareFields(network, seismogram.channel.network.trim()) != 0) {
			return (false);
		}
		if (staName.compareTo("?") != 0 && compareFields(staName, seismogram.channel.staName.trim()) != 0) {
			return (false);
		}
		if (instName.compareTo("?") != 0 && compareFields(instName, seismogram.channel.instName.trim()) != 0) {
			return (false);
		}
		if (compName.compareTo("?") != 0 && compareFields(compName, seismogram.channel.compName.trim()) != 0) {
			return (false);
		}
		if (compCode.compareTo("?") != 0 && compareFields(compCode, seismogram.compCode.trim()) != 0) {
			return (false);
		}
		if (azimuth != Double.MAX_VALUE
				&& compareFields(azimuth, seismogram.channel.azimuth, precision) != 0) {
			return (false);
		}
		if (inclination != Double.MAX_VALUE
				&& compareFields(inclination, seismogram.channel.inclination, precision) != 0) {
			return (false);
		}
		return (true);

	}

	/**
	 * return first seismogram in all gather panels to which this pick belongs
	 */
	public Seismogram seismogramFor() {

		Seismogram seism = null;

		for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
			GatherPanel gatherPanel = seisFrame.getGatherListElementAt(i);
			int iseism;
			if ((iseism = belongsTo(gatherPanel)) >= 0) {
				seism = gatherPanel.getSeismogram(iseism);
				break;
			}
		}

		return (seism);

	}

	/**
	 * return first gather panel to which this pick belongs
	 * NULL if not belong to any
	 */
	public GatherPanel gatherFor() {

		GatherPanel gatherPanel = null;
		for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
			GatherPanel candidate = seisFrame.getGatherListElementAt(i);
			int iseism;
			if ((iseism = belongsTo(candidate)) >= 0) {
				gatherPanel = candidate;
				break;
			}
		}

		return (gatherPanel);

	}

}
