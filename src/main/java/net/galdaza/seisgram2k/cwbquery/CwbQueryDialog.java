/*
 * Holds the query switch, begin time and duration for a CWB query and hands them to a new CwbQuery
 * on request. The constructor first seeds time and duration from the active seismogram. Applet
 * parameters then override them when the dialog is first built. The user's accepted dialog entries
 * override them last.
 */
package net.galdaza.seisgram2k.cwbquery;

import edu.sc.seis.seisFile.QueryParams;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.JCompParent;
import net.galdaza.swing.preferencesdialog.PreferenceDescriptor;
import net.galdaza.swing.preferencesdialog.PreferencesDialog;
import net.galdaza.swing.preferencesdialog.PreferencesPane;
import net.galdaza.ws.fdsn.FdsnUtils;

/**
 * <p>
 * Title: SeisGram2K
 * </p>
 * <p>
 * Description: Seismogram Display and Analyzer
 * </p>
 * 
 */

public class CwbQueryDialog implements ActionListener {

	/**
	 * SeisGram2k Frame for access to messaging.
	 */
	protected SeisGram2KFrame seisFrame;

	/**
	 * Static and built only when still null, so the applet parameters are read just once for all
	 * instances.
	 */
	protected static PreferencesDialog prefDialog = null;

	protected static final String QUERY_SWITCH_KEY = "cwbquery.switch";
	protected String querySwitch = "";
	protected String[] querySwitchNames = { "NNSSSSSCCCLL", "IUANMO BHZ00", "IU[ABC]....BH.00" };
	protected static final String BEGIN_TIME_KEY = "cwbquery.begintime";
	protected Calendar beginTime = Calendar.getInstance(QueryParams.UTC);
	protected static final String DURATION_KEY = "cwbquery.duration";
	protected double duration = CwbQuery.DURATION_DEFAULT;
	protected int verbose = 1;

	/**
	 * Constructor.
	 * 
	 * @param seisFrame SeisGram2K Frame.
	 */
	public CwbQueryDialog(SeisGram2KFrame seisFrame) {
		this.seisFrame = seisFrame;
		// Replaces the field defaults for beginTime and duration with the active seismogram's
		// span, or with the current time and the default duration.
		setStartEndDates();
	}

	protected void initPreferenceDialog(JCompParent applet, Image icon) {

		PreferencesPane[] prefPanes = new PreferencesPane[1];
		PreferenceDescriptor[] descriptors = new PreferenceDescriptor[3];

		int i = 0;

		String key = QUERY_SWITCH_KEY;
		String obj = applet.getParameter(key);
		if (obj != null) {
			querySwitch = obj;
		}
		descriptors[i++] = new PreferenceDescriptor(key,
				PreferenceDescriptor.INDENT + "Query switch (-s)",
				PreferenceDescriptor.COMBO_BOX_EDITABLE, 20, new Object[] { querySwitch, querySwitchNames });
		descriptors[i - 1].setListener(this);

		key = BEGIN_TIME_KEY;
		obj = applet.getParameter(key);
		if (obj != null) {
			// The value is comma separated as yr,mo,dy with optional hr,mn,sc; the month is
			// 1-based and becomes Calendar's 0-based month by subtracting one.
			String[] parts = obj.split(",");
			try {
				beginTime.set(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1,
						Integer.valueOf(parts[2]));
			} catch (Exception e) {
				String msg = "ERROR: must specify at least yr,mo,dy in "
						+ "-" + BEGIN_TIME_KEY + " parameter value: " + obj;
				seisFrame.writeMessage(msg);
			}
			// The time of day is zeroed before the optional fields, so a three-part value gives
			// the start of that day. If a later part is missing, the fields set before it are kept
			// and the rest stay zero.
			beginTime.set(Calendar.HOUR_OF_DAY, 0);
			beginTime.set(Calendar.MINUTE, 0);
			beginTime.set(Calendar.SECOND, 0);
			try {
				beginTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(parts[3]));
				beginTime.set(Calendar.MINUTE, Integer.valueOf(parts[4]));
				beginTime.set(Calendar.SECOND, Integer.valueOf(parts[5]));
			} catch (Exception e) {
				// Ignored
			}
		}
		descriptors[i] = new PreferenceDescriptor(key,
				PreferenceDescriptor.INDENT + "Begin time (-b)",
				PreferenceDescriptor.DATE_TIME_PICKER, new Object[] { beginTime });
		descriptors[i].setListener(this);
		i++;

		key = DURATION_KEY;
		// A missing parameter makes parseDouble throw, which is swallowed, so the duration from
		// the active seismogram or the default stays.
		try {
			obj = applet.getParameter(key);
			duration = Double.parseDouble(obj);
		} catch (Exception e) {
		}
		descriptors[i] = new PreferenceDescriptor(key,
				PreferenceDescriptor.INDENT + "Duration (-d)",
				PreferenceDescriptor.FORMATTED_TEXT_FIELD_DOUBLE, 3, new Double[] { duration });
		descriptors[i].setListener(this);
		i++;

		prefPanes[0] = new PreferencesPane("FDSN Web Service " + SeisGramText.OPTIONS, descriptors);

		prefDialog = new PreferencesDialog(
				seisFrame.getJFrame(), SeisGramText.OPEN_CWB_QUERY_TOOLTIP, true, prefPanes,
				SeisGramText.OPEN_CWB_QUERY, SeisGramText.CANCEL, icon);
	}

	public boolean displayPreferencesDialog(JCompParent applet, Image icon) {
		if (prefDialog == null) {
			initPreferenceDialog(applet, icon);
		}
		// A null result leaves every field unchanged and returns false.
		String[][] ret = prefDialog.showDialog();

		if (ret != null) {
			boolean ok = true;
			for (int i = 0; i < ret.length; i++) {
				String key = ret[i][0];
				String value = ret[i][1];
				if (key == null) {
					continue;
				}
				value = value.trim();
				if (key.equals(BEGIN_TIME_KEY)) {
					// The picker value must split on single spaces into six numbers, year month
					// day hour minute second, with a 1-based month; fewer parts throw out of this
					// method.
					String[] parts = value.split(" ");
					beginTime.set(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1,
							Integer.valueOf(parts[2]));
					beginTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(parts[3]));
					beginTime.set(Calendar.MINUTE, Integer.valueOf(parts[4]));
					beginTime.set(Calendar.SECOND, Integer.valueOf(parts[5]));
				} else if (key.equals(QUERY_SWITCH_KEY)) {
					querySwitch = value;
				} else if (key.equals(DURATION_KEY)) {
					duration = Double.parseDouble(value);
				}
			}
			// An empty switch becomes the pattern ".*".
			if (querySwitch.length() < 1) {
				querySwitch = ".*";
			}
			if (beginTime == null) {
				seisFrame.writeMessage("ERROR: must specify CwbQuery '" + BEGIN_TIME_KEY + "' value.");
				ok = false;
			}
			// Float.MIN_VALUE is the smallest positive float, so a zero or negative duration fails
			// the check, yet the entered value stays in the field.
			if (duration < Float.MIN_VALUE) {
				seisFrame.writeMessage("ERROR: must specify CwbQuery '" + DURATION_KEY + "' value.");
				ok = false;
			}
			return (ok);
		}

		return (false);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		try {
			if (((Component) evt.getSource()).getName().equals(BEGIN_TIME_KEY)) {
			}
		} catch (Exception e) {
			String msg = "ERROR: SeedLinkPreferencesDialog.actionPerformed: " + e;
			this.seisFrame.writeMessage(msg);
			e.printStackTrace();
		}
	}

	protected void setStartEndDates() {
		try {
			Seismogram seis = seisFrame.getActiveGather().getActiveSeismogram();
			Date start = FdsnUtils.getStartDate(seis);
			Calendar beginTimeCal = Calendar.getInstance(QueryParams.UTC);
			beginTimeCal.setTime(start);
			beginTime = beginTimeCal;
			Date end = FdsnUtils.getEndDate(seis);
			Calendar endTimeCal = Calendar.getInstance(QueryParams.UTC);
			endTimeCal.setTime(end);
			// The span is in seconds; for example, an end 90000 ms after the start gives 90.0.
			duration = (endTimeCal.getTimeInMillis() - beginTime.getTimeInMillis()) / 1000.;
		} catch (Exception ex) {
			// no usable active seismogram, use defaults
			beginTime = Calendar.getInstance(QueryParams.UTC);
			duration = CwbQuery.DURATION_DEFAULT;
		}
	}

	public CwbQuery createCwbQuery() {

		// The Calendar is passed by reference and CwbQuery stores it as is, so later edits through
		// displayPreferencesDialog also change an earlier query's begin time.
		return new CwbQuery(querySwitch, beginTime, duration);
	}

}
