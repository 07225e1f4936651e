/*
 * Manages a display-only time shift for the active seismogram of the active gather, and lets the
 * user commit it as a permanent time correction. The user can pick a shift from an editable combo
 * box of remembered values, type one in, or drag one out with a time zoom. The pending shift is
 * held in displayTimeShift and mirrored into the seismogram's display time correction. Committing
 * adds the shift through addTimeCorrection and then clears the display shift. The same commit runs
 * from the text command "timecorrection"/"tcorr" for every seismogram in the gather.
 * layoutComponents must run before updateComponents does anything, since the combo box and edit
 * buttons are created there.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JCommandException;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.util.NumberFormat;

public class TimeCorrectionToolManager extends JToolManager {

	protected SeisGram2KFrame seisFrame = null;

	protected AJLJButton buttonApplyCorrection;

	protected AJLJButton buttonRemoveCorrection;

	protected AJLJButton buttonRemoveTimeShift;

	protected AJLJButton buttonClearAllTimeShiftItems;

	protected JTextField textFieldName;

	protected JComboBox<String> timeShiftComboBox = null;

	protected JPopupMenu timeShiftPopup;

	/**
	 * Pending shift, not yet committed; zero means none, and nonzero is tested as an absolute
	 * value above Float.MIN_VALUE.
	 */
	protected double displayTimeShift = 0;

	/**
	 * Last pointer position over the display, set by mouseMovedDisplay; popup commands are ignored
	 * until it holds non-negative coordinates.
	 */
	protected Point lastXdisplay;

	protected static final int XXX = 1;

	public TimeCorrectionToolManager(SeisGram2KFrame seisFrame) {
		super();
		this.seisFrame = seisFrame;
		// Must follow the seisFrame assignment, because the button built in updateLabel is given
		// seisFrame.
		updateLabel();
		// The popup is built once, and its item reports back to actionPerformed through its action
		// command.
		timeShiftPopup = createTimeShiftPopup();
	}

	/**
	 * Each call replaces the label and builds a new toolbar button.
	 */
	public void updateLabel() {

		label = SeisGramText.TIME_CORRECTION;
		button = new AJLJButton(seisFrame, seisFrame, label + "...");
		setToolTipText(SeisGramText.OPEN + " " + label + " " + SeisGramText.TOOLBAR);

	}

	public void activate() {

		// The flag is set on GatherPanel itself, so it applies to gather panels in general, not to
		// one instance.
		GatherPanel.setShowTimeCorrection(true);
		return;

	}

	public void setAWTStates() {

		// The tool can only be opened while a gather is active.
		button.setEnabled(seisFrame.getActiveGather() != null);

	}

	public void layoutComponents(JToolBar bar) {

		JLabel label;

		bar.add(new JLabel(this.label + ":"));
		bar.addSeparator();
		bar.add(new JLabel(SeisGramText.EDIT + ":", SwingConstants.RIGHT));
		// Buttons are recreated on every layout with this manager as listener, so their clicks
		// reach actionPerformed.
		buttonRemoveTimeShift = new AJLJButton(this, this, SeisGramText.REMOVE_DISPLAYED_TIME_SHIFT);
		bar.add(buttonRemoveTimeShift);
		bar.addSeparator();
		// The combo box is created only once, so its remembered shifts survive closing and
		// reopening the toolbar.
		if (timeShiftComboBox == null) {
			timeShiftComboBox = new JComboBox<String>();
			timeShiftComboBox.setEditable(true);
			timeShiftComboBox.addItemListener(this);
			timeShiftComboBox.addActionListener(this);
		}
		label = new JLabel(SeisGramText.DISPLAYED_TIME_SHIFT + ":", SwingConstants.RIGHT);
		bar.add(label);
		label.setToolTipText(SeisGramText.DISPLAYED_TIME_SHIFT_TOOLTIP);
		bar.add(timeShiftComboBox);
		buttonClearAllTimeShiftItems = new AJLJButton(this, this, SeisGramText.CLEAR_ALL);
		bar.add(buttonClearAllTimeShiftItems);
		bar.addSeparator();
		bar.addSeparator();
		buttonApplyCorrection = new AJLJButton(this, this, SeisGramText.APPLY_TIME_CORRECTION);
		buttonApplyCorrection.setToolTipText(SeisGramText.APPLY_TIME_CORRECTION_TOOLTIP);
		bar.add(buttonApplyCorrection);
		buttonRemoveCorrection = new AJLJButton(this, this, SeisGramText.REMOVE_TIME_CORRECTION);
		buttonRemoveCorrection.setToolTipText(SeisGramText.REMOVE_TIME_CORRECTION_TOOLTIP);
		bar.add(buttonRemoveCorrection);
		bar.validate();

	}

	public void updateComponents() {

		if (timeShiftComboBox == null) {
			return;
		}
		Seismogram seisCurrent = seisFrame.getActiveGather().getActiveSeismogram();
		buttonRemoveTimeShift.setEnabled(timeShiftComboBox.getItemCount() > 0);
		buttonClearAllTimeShiftItems.setEnabled(timeShiftComboBox.getItemCount() > 0);
		// check if any existing items match current value
		double displayTimeCorrection = seisCurrent.getDisplayTimeCorrection();
		// Matching is by text formatted with the frame's decimal count, the same formatting used
		// when items are added, so a value matches only an item written identically.
		int iSelectCurrent = findItem(NumberFormat.decimalString(displayTimeCorrection, seisFrame.getNumDecimals()));
		// if an existing item matches, select it
		if (iSelectCurrent >= 0) {
			// Selection is changed only when it differs, because setSelectedIndex fires
			// itemStateChanged, which reapplies the correction and redraws.
			if (iSelectCurrent != timeShiftComboBox.getSelectedIndex()) {
				timeShiftComboBox.setSelectedIndex(iSelectCurrent);
			}
		}
		// set current value
		displayTimeShift = displayTimeCorrection;
		buttonApplyCorrection.setEnabled(Math.abs(displayTimeShift) > Float.MIN_VALUE);
		buttonRemoveCorrection.setEnabled(Math.abs(seisCurrent.getTimeCorrection()) > Float.MIN_VALUE);

	}

	public void newSeisSelected() {

		updateComponents();

	}

	public void close() {

		displayTimeShift = 0;
		// Hides correction drawing; reDrawGather then repaints and refreshes the button states.
		GatherPanel.setShowTimeCorrection(false);
		reDrawGather();
		return;

	}

	public void actionPerformed(ActionEvent event) {

		try {
			String cmd = event.getActionCommand();
			// The popup command is tried first and returns true only when the pointer position is
			// valid, so the button checks below run otherwise.
			if (performTimeShiftPopupAction(cmd)) {
				return;
			} else if (event.getSource().equals(buttonApplyCorrection)) {
				GatherPanel currentGather = seisFrame.getActiveGather();
				apply(currentGather, currentGather.getActiveSeismogram(), displayTimeShift);
				return;
			} else if (event.getSource().equals(buttonRemoveCorrection)) {
				Seismogram seisCurrent = seisFrame.getActiveGather().getActiveSeismogram();
				GatherPanel currentGather = seisFrame.getActiveGather();
				double previousCorrection = seisCurrent.getTimeCorrection();
				// Removal adds the negative of the current correction, e.g. 1.5 + (-1.5) = 0.
				apply(currentGather, currentGather.getActiveSeismogram(), -previousCorrection);
				return;
			} else if (event.getSource().equals(buttonRemoveTimeShift)) {
				removeTimeShift();
				return;
			} else if (event.getSource().equals(buttonClearAllTimeShiftItems)) {
				removeAllTimeShiftItems();
				return;
			}
		} catch (Exception e) {
		}

	}

	public void itemStateChanged(ItemEvent event) {

		try {
			if (!event.getSource().equals(timeShiftComboBox)) {
				return;
			}
			// set new value to selected item
			try {
				// A non-numeric entry throws NumberFormatException, leaving the old shift, which
				// is still applied below. A null selection, as set by removeTimeShift, throws a
				// different exception that the outer catch swallows, so nothing is reapplied.
				displayTimeShift = Double.valueOf((String) timeShiftComboBox.getSelectedItem()).doubleValue();
				// if no existing item matches, add item with current value
				String item = NumberFormat.decimalString(displayTimeShift, seisFrame.getNumDecimals());
				if (findItem(item) < 0) {
					// The listener is detached so that adding the item cannot re-enter this
					// method.
					timeShiftComboBox.removeItemListener(this);
					timeShiftComboBox.addItem(item);
					timeShiftComboBox.addItemListener(this);
				}
			} catch (NumberFormatException e) {
			}
			applyDisplayTimeCorrection();
			return;
		} catch (Exception e) {
		}

	}

	/**
	 * Linear search by exact string equality; returns -1 when nothing matches.
	 */
	protected int findItem(String item) {

		for (int i = 0; i < timeShiftComboBox.getItemCount(); i++) {
			if (item.equals(timeShiftComboBox.getItemAt(i))) {
				return i;
			}
		}

		return (-1);

	}

	public boolean processPopupTrigger(Component comp, int x, int y) {

		// Returning true tells the caller the popup trigger was used; with no pending shift, the
		// popup is not shown.
		if (Math.abs(displayTimeShift) > Float.MIN_VALUE) {
			showTimeShiftPopup(comp, x, y);
			return true;
		}
		return false;

	}

	protected boolean performTimeShiftPopupAction(String command) {
		if (lastXdisplay == null || lastXdisplay.x < 0 || lastXdisplay.y < 0) {
			return false;
		}
		if (command.equals("popup_remove_displayed_shift")) {
			removeTimeShift();
			return true;
		}
		return false;
	}

	protected JPopupMenu createTimeShiftPopup() {
		timeShiftPopup = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem(SeisGramText.REMOVE_DISPLAYED_TIME_SHIFT);
		menuItem.setActionCommand("popup_remove_displayed_shift");
		menuItem.addActionListener(this);
		timeShiftPopup.add(menuItem);
		return timeShiftPopup;
	}

	protected void showTimeShiftPopup(Component comp, int x, int y) {
		timeShiftPopup.show(comp, x, y);
	}

	/**
	 * Sample indices become times, and their difference is added to the current shift. E.g. shift
	 * 0.5, start at 2.0 and end at 2.3 gives item 0.8 after rounding to the frame's decimals. A
	 * right-to-left drag gives a negative difference. Selecting the new last item fires
	 * itemStateChanged, which applies it to the seismogram.
	 */
	protected void addDisplayTimeShift(int sampleStart, int sampleEnd) {

		Seismogram seisCurrent = seisFrame.getActiveGather().getActiveSeismogram();
		double timeStart = seisCurrent.timeAtSample(sampleStart);
		double timeEnd = seisCurrent.timeAtSample(sampleEnd);
		// add relative time shift to current value
		String item = NumberFormat.decimalString(displayTimeShift + (timeEnd - timeStart), seisFrame.getNumDecimals());
		timeShiftComboBox.addItem(item);
		timeShiftComboBox.setSelectedIndex(timeShiftComboBox.getItemCount() - 1);
		reDrawGather();

	}

	protected void reDrawGather() {
		// Repaints first, then updateComponents re-reads the seismogram so the buttons and the
		// combo selection match what is drawn.
		seisFrame.paintGather();
		updateComponents();
	}

	protected void removeTimeShift() {
		if (timeShiftComboBox != null) {
			// Clearing the selection fires itemStateChanged, where the null item throws and is
			// ignored, so the shift is not reapplied.
			timeShiftComboBox.setSelectedItem((String) null);
		}
		displayTimeShift = 0;
		seisFrame.getActiveGather().getActiveSeismogram().setDisplayTimeCorrection(0.0);
		reDrawGather();
	}

	protected void removeAllTimeShiftItems() {
		if (timeShiftComboBox != null) {
			timeShiftComboBox.removeAllItems();
		}
		displayTimeShift = 0;
		seisFrame.getActiveGather().getActiveSeismogram().setDisplayTimeCorrection(0.0);
		reDrawGather();
	}

	public boolean mouseMovedDisplay(MouseEvent event) {

		// Recorded for the popup check; both paths return false, so the event is never consumed
		// here.
		lastXdisplay = new Point(event.getX(), event.getY());
		if (seisFrame.getActiveGather().getSeisPanel().isInTimeZoom()) {
			return false;
		}
		return false;

	}

	public boolean mouseReleasedDisplay(MouseEvent event) {

		GatherPanel activeGather = seisFrame.getActiveGather();
		int timeZoomStart;
		// A non-negative zoom start means a drag was under way; the start and release x, both
		// taken at the release y, are mapped to sample indices.
		if ((timeZoomStart = activeGather.getSeisPanel().getTimeZoomStart()) >= 0) {
			addDisplayTimeShift(
					activeGather.gatherXYtoSeisSampleIndex(timeZoomStart, event.getY()),
					activeGather.gatherXYtoSeisSampleIndex(event.getX(), event.getY())
					);
			return true;
		}
		return false;

	}

	protected void applyDisplayTimeCorrection() throws JCommandException {

		// The frame is given the command string before the seismogram changes, the same call that
		// apply makes.
		seisFrame.seismogramModifyingProcessToBeApplied(getCommandString(), seisFrame.getActiveGather());
		seisFrame.getActiveGather().getActiveSeismogram().setDisplayTimeCorrection(displayTimeShift);
		reDrawGather();

	}


	protected void apply() throws JCommandException {

		// Kept as a local copy because each apply call below runs removeTimeShift, which zeroes
		// displayTimeShift; otherwise only the first seismogram would be shifted.
		double timeShift = displayTimeShift;
		GatherPanel activeGather = seisFrame.getActiveGather();
		Seismogram[] seis = activeGather.getSeismograms();
		for (Seismogram seismogram : seis) {
			apply(activeGather, seismogram, timeShift);
		}
		return;
	}

	
	protected void apply(
			GatherPanel gatherPanel,
			Seismogram seismogram,
			double timeShift
			) throws JCommandException {
		seisFrame.writeProcessingMessage(getCommandString());
		seisFrame.seismogramModifyingProcessToBeApplied(getCommandString(), gatherPanel);
		// Adds to any correction already present rather than replacing it.
		seismogram.addTimeCorrection(timeShift);
		// Time and amplitude ranges are recomputed because the time axis has moved.
		gatherPanel.setInitAndLastTimeRange();
		gatherPanel.setInitAndLastAmpRange();
		seisFrame.writeEndProcessingMessage();
		// Zeroes the pending shift and the drawn display correction, and refreshes the buttons
		// through reDrawGather.
		removeTimeShift();
		return;		
	}

	//
	// JToolManager command methods
	//

	protected String commandNames[] = {"timecorrection"};
	protected String commandNamesShort[] = {"tcorr"};

	protected int variant = 0;
	protected String argumentString = "";

	public boolean isCommandHandler(String line) {

		// check and save if this command is handled by this manager.

		String lineLC = line.trim().toLowerCase();
		// strip off arguments leaving just command name
		try {
			// With no space, indexOf returns -1 and substring throws; the exception is swallowed,
			// so the whole trimmed line counts as the name, e.g. "tcorr" alone.
			lineLC = lineLC.substring(0, lineLC.indexOf(' '));
		} catch (Exception e) {
		}
		// check for, and save, command name variant
		for (int i = 0; i < commandNames.length; i++) {
			if (lineLC.equals(commandNames[i]) || lineLC.equals(commandNamesShort[i])) {
				// Saved so getCommandString writes back the matching short name.
				variant = i;
				return (true);
			}
		}
		return (false);

	}

	public void applyCommand(String line) throws JToolManagerException {

		// parse and apply command

		if (!isCommandHandler(line)) {
			throw new JToolManagerException("Not command handler: " + line);
		}
		String tokenPattern = " ";
		argumentString = line;
		StringTokenizer token;
		token = new StringTokenizer(argumentString);
		try {
			// skip first token, the command name
			token.nextToken();
			// The second token is the shift, e.g. "tcorr -0.25" applies -0.25 to every seismogram
			// in the active gather. A missing token raises NoSuchElementException, which is caught
			// below.
			displayTimeShift = Double.valueOf(token.nextToken()).doubleValue();
			apply();
		} catch (NoSuchElementException e) {
			e.printStackTrace();
			throw new JToolManagerException("Parsing or applying command", line, tokenPattern);
		} catch (JToolManagerException e) {
			e.printStackTrace();
			throw (e);
		} catch (Exception e) {
			e.printStackTrace();
			// Covers, for example, a NumberFormatException from "tcorr abc".
			throw new JToolManagerException("Parsing or applying command: " + e.getMessage(), line, tokenPattern);
		}

	}

	public String getCommandString() {

		// return a command which corresponds to the current settings

		if (variant < 0) {
			return ("???");
		}
		String command =
				commandNamesShort[variant]
						+ " "
						+ (float) (displayTimeShift);
		return (command);

	}

}
