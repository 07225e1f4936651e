/*
 * Wraps a BaerKradolferPicker in a toolbar control and a text-command handler that run it on the
 * frame's active gather. The constructor derives the timing settings from the first seismogram's
 * sample interval and then lets frame parameters override each setting. The Apply button and
 * applyCommand both end in apply(), which checks the settings, hands the picker to the frame
 * together with getCommandString(), and, for results type 2, labels picks on the active gather.
 * The shared variant field, set by isCommandHandler or by Apply, picks the command name that
 * getCommandString writes.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;
import net.galdaza.timedom.BaerKradolferPicker;
import net.galdaza.timedom.TimeDomainException;

/**
 * Baer Kradolfer picker control.
 *
 */
public class BearKradolferToolManager extends JToolManager {

    /**
     * Direction choices for the combo box. A selected entry is passed as text to setDirection, and
     * getDirectionString selects the starting entry, so these strings must match the picker's
     * direction names. With a non-editable JComboBox, a string that is not in the list leaves the
     * selection unchanged.
     */
    protected String typeNames[]
            = {"FORWARD", "BACKWARD",};
    /**
     * Result choices; apply() treats the picker's results type 2 as the case that needs pick
     * labels.
     */
    protected String resultNames[]
            = {"TRIGGERS", "CHAR_FUNC", "PICKS",
            };

    /**
     * Must be assigned before updateLabel runs, because that method builds the button from it.
     */
    protected SeisGram2KFrame seisFrame = null;

    /** The Baer Kradolfer picker algorithm. */
    protected BaerKradolferPicker baerKradolferPicker;

    /** Apply button. */
    protected AJLJButton buttonApplyBaerKradolferPicker;
    /** Threshold 1 text field. */
    protected JTextField textFieldThreshold1;
    /** Threshold 2 text field. */
    protected JTextField textFieldThreshold2;
    /** TUpEvent text field. */
    protected JTextField textFieldTUpEvent;
    /** TDownMax text field. */
    protected JTextField textFieldTDownMax;
    /** Algorithm direction choice. */
    protected JComboBox choiceDirection;
    /** Results type choice. */
    protected JComboBox choiceResults;

    /**
     * Index into commandNames and commandNamesShort; with the single command defined in the
     * constructor, this is the only valid index.
     */
    static final protected int DEFAULT = 0;

    /**
     * Creates a new BaerKradolferToolManager and initializes the component.
     * The component is not layed out.
     *
     * @param seisFrame on which aspects of the manager are applied
     * @param resultType type of results provided by this manager
     */
    public BearKradolferToolManager(SeisGram2KFrame seisFrame, String resultType) {

        // Assigned before updateLabel because the new button takes the frame as its owner and
        // listener.
        this.seisFrame = seisFrame;
        updateLabel();

        // create picker
        double threshold1 = 10.;
        // The thresholds stay at these values unless frame parameters change them; the starting
        // tUpEvent and tDownMax are replaced just below.
        double threshold2 = 20.;
        double tUpEvent = 0.5;
        double tDownMax = 0.25;
        // Fallback used when there is no active gather or seismogram; the exception from that
        // lookup is swallowed.
        double sampleInt = 0.05;
        try {
            sampleInt
                    = seisFrame.getActiveGather().getSeismogram(0).timeSeries.sampleInt;
        } catch (Exception e) {
        }
        // set tup_event as 10 * sampling interval, rounded to thousandths
        tUpEvent = sampleInt * 10.;
        // Rounds to whole milliseconds only when the result is more than 1 ms. Example: sampleInt
        // 0.01 gives 0.1 s, which is 100 ms and stays 0.1; sampleInt 0.00005 gives 0.0005 s, which
        // rounds to 1 ms and is kept unrounded.
        long tUpEventinMillisec = Math.round(tUpEvent * 1000.);
        if (tUpEventinMillisec > 1) {
            tUpEvent = tUpEventinMillisec / 1000.;
        }
        // set tdown_max as tup_event /2, rounded to thousandths
        tDownMax = tUpEvent * 0.5;
        // Same rule at half of tUpEvent: with the 0.05 fallback, tUpEvent is 0.5 and tDownMax
        // becomes 0.25.
        long tDownMaxInMillisec = Math.round(tDownMax * 1000.);
        if (tDownMaxInMillisec > 1) {
            tDownMax = tDownMaxInMillisec / 1000.;
        }
        baerKradolferPicker = new BaerKradolferPicker(SeisGramText.getLocaleString(), threshold1, threshold2, tUpEvent, tDownMax, 1);
        // If the results type passed in is rejected, the failure is ignored and the picker keeps
        // the type it already had.
        try {
            baerKradolferPicker.setResultsType(resultType);
        } catch (Exception e) {
        }
        // Each frame parameter below is tried separately and after the derived defaults, so a
        // parameter wins. A bad value only logs an error, and the parameters after it are still
        // applied.
        String setting = null;
        try {
            if ((setting = seisFrame.getParameter("timedom.bkpick.thres1")) != null) {
                baerKradolferPicker.setThreshold1(setting);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            if ((setting = seisFrame.getParameter("timedom.bkpick.thres2")) != null) {
                baerKradolferPicker.setThreshold2(setting);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            if ((setting = seisFrame.getParameter("timedom.bkpick.tupevt")) != null) {
                baerKradolferPicker.setTUpEvent(setting);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            if ((setting = seisFrame.getParameter("timedom.bkpick.tdnmax")) != null) {
                baerKradolferPicker.setTDownMax(setting);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            if ((setting = seisFrame.getParameter("timedom.bkpick.dir")) != null) {
                baerKradolferPicker.setDirection(setting);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }

        // These assignments replace the empty arrays from the field initializers, which run before
        // this constructor body.
        commandNames = new String[]{
            "bkpick",};
        commandNamesShort = new String[]{
            "bkp",};

    }

    /**
     * Updates label for this manager.
     */
    public void updateLabel() {

        label = SeisGramText.SHORT_LONG_TERM_AVE;
        // A new button is created on each call, so calling this again replaces the earlier button
        // object.
        button = new AJLJButton(seisFrame, seisFrame, label + "...");

    }

    /**
     * Updates manager components after all updatable components have been
     * updated (not needed here).
     */
    public void updateComponents() {
    }

    /**
     * Lays out the components for this BaerKradolferToolManager.
     *
     * @see net.galdaza.swing.JToolManager#layoutComponents
     */
    public void layoutComponents(JToolBar toolBar) {

        toolBar.add(new JLabel(label + ":"));
        toolBar.addSeparator();

        // This manager listens to the button; actionPerformed tells it apart by comparing the
        // event source.
        buttonApplyBaerKradolferPicker = new AJLJButton(this, this, SeisGramText.APPLY);
        toolBar.add(buttonApplyBaerKradolferPicker);
        toolBar.addSeparator();

        toolBar.add(new JLabel(SeisGramText.THRESHOLD1 + ":", SwingConstants.RIGHT));
        // The fields start from the picker's current values, so they show the settings made in the
        // constructor.
        textFieldThreshold1 = SwingExt.newJTextField(this, this, String.valueOf(baerKradolferPicker.threshold1), 5);
        toolBar.add(textFieldThreshold1);
        toolBar.addSeparator();

        toolBar.add(new JLabel(SeisGramText.THRESHOLD2 + ":", SwingConstants.RIGHT));
        textFieldThreshold2 = SwingExt.newJTextField(this, this, String.valueOf(baerKradolferPicker.threshold2), 5);
        toolBar.add(textFieldThreshold2);
        toolBar.addSeparator();

        toolBar.add(new JLabel(SeisGramText.TUPEVENT + ":", SwingConstants.RIGHT));
        textFieldTUpEvent = SwingExt.newJTextField(this, this, String.valueOf(baerKradolferPicker.tUpEvent), 5);
        toolBar.add(textFieldTUpEvent);
        toolBar.addSeparator();

        toolBar.add(new JLabel(SeisGramText.TDOWNMAX + ":", SwingConstants.RIGHT));
        textFieldTDownMax = SwingExt.newJTextField(this, this, String.valueOf(baerKradolferPicker.tDownMax), 5);
        toolBar.add(textFieldTDownMax);
        toolBar.addSeparator();

        toolBar.add(new JLabel(SeisGramText.DIRECTION + ":", SwingConstants.RIGHT));
        // Each combo box is selected from the picker's current state so the display matches the
        // picker.
        choiceDirection = SwingExt.newChoice(this, typeNames);
        choiceDirection.setSelectedItem(baerKradolferPicker.getDirectionString());
        toolBar.add(choiceDirection);
        toolBar.addSeparator();

        toolBar.add(new JLabel(SeisGramText.RESULT + ":", SwingConstants.RIGHT));
        choiceResults = SwingExt.newChoice(this, resultNames);
        choiceResults.setSelectedItem(baerKradolferPicker.getResultsTypeString());
        toolBar.add(choiceResults);
        toolBar.addSeparator();

        // Lays out the toolbar again after the components were added.
        toolBar.validate();

    }


    /**
     * Sets the AWT states for this BaerKradolferToolManager based upon the
     * active gather.
     *
     * @see net.galdaza.swing.JToolManager#setAWTStates
     */
    public void setAWTStates() {

        // Disabled when there is no active gather or when the active gather is a monitor.
        button.setEnabled((seisFrame.getActiveGather() != null) && !seisFrame.getActiveGather().isMonitor());

    }

    /**
     * Responds to user inputs.
     */
    public void actionPerformed(ActionEvent e) {
        // Collects failures so every field is parsed and echoed before deciding whether to run.
        boolean error = false;

        if (e.getSource().equals(buttonApplyBaerKradolferPicker)) {

            try {
                baerKradolferPicker.setThreshold1(textFieldThreshold1.getText());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
                error = true;
            }
            // Writes back the value the picker now holds, so rejected text is replaced in the
            // field.
            textFieldThreshold1.setText(String.valueOf(baerKradolferPicker.threshold1));

            try {
                baerKradolferPicker.setThreshold2(textFieldThreshold2.getText());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
                error = true;
            }
            textFieldThreshold2.setText(String.valueOf(baerKradolferPicker.threshold2));

            try {
                baerKradolferPicker.setTUpEvent(textFieldTUpEvent.getText());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
                error = true;
            }
            textFieldTUpEvent.setText(String.valueOf(baerKradolferPicker.tUpEvent));

            try {
                baerKradolferPicker.setTDownMax(textFieldTDownMax.getText());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
                error = true;
            }
            textFieldTDownMax.setText(String.valueOf(baerKradolferPicker.tDownMax));

            try {
                baerKradolferPicker.setDirection((String) choiceDirection.getSelectedItem());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
                error = true;
            }
            try {
                baerKradolferPicker.setResultsType((String) choiceResults.getSelectedItem());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
                error = true;
            }

            // Any rejected field stops the run after all fields have been tried.
            if (error) {
                return;
            }
            // do not apply parameters not correct
            try {
                // An invalid combination of values is reported here without reaching the frame.
                baerKradolferPicker.checkSettings();
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
                return;
            }
            // Resets the command index so the recorded command uses the bkp short name.
            variant = DEFAULT;
            try {
                // Failures are written to the frame, not thrown out of the listener.
                apply();
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
            }

        } else if (e.getSource().equals(textFieldThreshold1)) {
            // Editing a single field only updates the picker and echoes its value; nothing is run
            // until Apply or a command.
            try {
                baerKradolferPicker.setThreshold1(textFieldThreshold1.getText());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
            }
            textFieldThreshold1.setText(String.valueOf(baerKradolferPicker.threshold1));

        } else if (e.getSource().equals(textFieldThreshold2)) {
            try {
                baerKradolferPicker.setThreshold2(textFieldThreshold2.getText());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
            }
            textFieldThreshold2.setText(String.valueOf(baerKradolferPicker.threshold2));

        } else if (e.getSource().equals(textFieldTUpEvent)) {
            try {
                baerKradolferPicker.setTUpEvent(textFieldTUpEvent.getText());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
            }
            textFieldTUpEvent.setText(String.valueOf(baerKradolferPicker.tUpEvent));

        } else if (e.getSource().equals(textFieldTDownMax)) {
            try {
                baerKradolferPicker.setTDownMax(textFieldTDownMax.getText());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
            }
            textFieldTDownMax.setText(String.valueOf(baerKradolferPicker.tDownMax));

        } else if (e.getSource().equals(choiceDirection)) {
            try {
                baerKradolferPicker.setDirection((String) choiceDirection.getSelectedItem());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
            }

        } else if (e.getSource().equals(choiceResults)) {
            try {
                baerKradolferPicker.setResultsType((String) choiceResults.getSelectedItem());
            } catch (TimeDomainException ex) {
                seisFrame.writeMessage("ERROR: " + ex.toString());
            }

        }
    }

    /**
     * Sets pick labels using results from Baer Kradolfer picker.
     */
    protected void setPickBaerKradolferPicker() {
        String label;
        // Each entry holds the sample indices of one trigger and becomes one labelled pick.
        Vector<double[]> triggerIndices = baerKradolferPicker.getTriggerPickIndices();

        // A positive direction gives labels T0, T1, …; any other direction gives Tb0, Tb1, …, so
        // runs in the two directions do not share labels.
        if (baerKradolferPicker.getDirection() > 0) {
            label = "T";
        } else {
            label = "Tb";
        }
        for (int is = 0; is < triggerIndices.size(); is++) {
            double [] indices = (double[]) triggerIndices.elementAt(is);
            // Uses the active gather, which the frame has just processed in apply().
            seisFrame.getActiveGather().setPickFromIndices(indices, label + is);
        }

    }

    /**
     * Applies action specified by this tool.
     */
    protected void apply() throws TimeDomainException {
        // do not apply parameters not correct
        try {
            baerKradolferPicker.checkSettings();
        } catch (TimeDomainException ex) {
            // Passes the same exception on, so the frame never receives a picker that fails its
            // check.
            throw ex;
        }
        // The command string goes to the frame with the process, describing the settings used.
        seisFrame.applyTimeDomainProcess(baerKradolferPicker, getCommandString());
        // results type 2 is picks
        if (baerKradolferPicker.getResultsType() == 2) {
            setPickBaerKradolferPicker();
        }
    }

    /*
     * SeisGram2KCommandHandler metods
     */
    // command names
    protected String commandNames[] = new String[0];
    /**
     * Parallel to commandNames; isCommandHandler reads both arrays at the same index, so both need
     * the same length.
     */
    protected String commandNamesShort[] = new String[0];

    /**
     * Set by isCommandHandler to the index of the matching name; getCommandString reads it.
     */
    protected int variant = DEFAULT;
    protected String argumentString = "";

    /** Determines whether the command string text is handled by this handler. */
    public boolean isCommandHandler(String text) {

        // Keeps only the first word, in lower case. For example, "BKP thres1 5" gives "bkp". With
        // no space, indexOf returns -1 and substring throws, so the whole trimmed text is kept, as
        // with "bkpick".
        String argv = text.trim().toLowerCase();
        try {
            argv = argv.substring(0, argv.indexOf(' '));
        } catch (Exception e) {
        }

        for (int iname = 0; iname < commandNames.length; iname++) {
            if (argv.equals(commandNames[iname]) || argv.equals(commandNamesShort[iname])) {
                // Side effect: every successful check sets variant, which changes what
                // getCommandString writes.
                variant = iname;
                return true;
            }
        }

        return false;

    }

    /** Applies the command in the given string to this BaerKradolferToolManager. */
    public void applyCommand(String text) throws JToolManagerException {

        // This check also sets variant for the command being applied.
        if (!isCommandHandler(text)) {
            throw new JToolManagerException("Not command handler: " + text);
        }

        String argv = " ";
        argumentString = text;
        StringTokenizer st = new StringTokenizer(argumentString);

        try {
            // Skips the command name, which isCommandHandler has already matched.
            st.nextToken();

            if (variant >= 0) {
                // parse and set picker
                while (st.hasMoreTokens()) {
                    argv = st.nextToken();
                    // Keywords are matched by case-insensitive prefix, with aliases stw, ltw and
                    // ra, so "thres1x" also matches. Each keyword takes the next token as its
                    // value.
                    if (argv.toLowerCase().startsWith("thres1") || argv.toLowerCase().startsWith("stw")) {
                        baerKradolferPicker.setThreshold1(st.nextToken());
                    } else if (argv.toLowerCase().startsWith("thres2") || argv.toLowerCase().startsWith("ltw")) {
                        baerKradolferPicker.setThreshold2(st.nextToken());
                    } else if (argv.toLowerCase().startsWith("tupevt") || argv.toLowerCase().startsWith("ra")) {
                        baerKradolferPicker.setTUpEvent(st.nextToken());
                    } else if (argv.toLowerCase().startsWith("tdnmax")) {
                        baerKradolferPicker.setTDownMax(st.nextToken());
                    } else if (argv.toLowerCase().startsWith("dir")) {
                        baerKradolferPicker.setDirection(st.nextToken());
                    } else if (argv.toLowerCase().startsWith("res")) {
                        baerKradolferPicker.setResultsType(st.nextToken());
                    } else {
                        // An unknown keyword aborts parsing. Settings from earlier keywords are
                        // already in the picker and stay changed.
                        throw new JToolManagerException("Parsing or applying command",
                                argumentString, argv);
                    }
                }
                // Runs once, after every keyword has been applied.
                apply();
            }
        } catch (NoSuchElementException e) {
            // A keyword with no value ends here, and argv names the keyword that was last read.
            throw new JToolManagerException("Parsing or applying command",
                    argumentString, argv);
        } catch (TimeDomainException e) {
            throw new JToolManagerException("Parsing or applying command: ERROR: " + e.toString(),
                    argumentString, argv);
        }

    }

    /** Returns a string describing the command implemented by this handler. */
    public String getCommandString() {

        // No code here sets variant below zero; this check only guards indexing.
        if (variant < 0) {
            return "???";
        }

        // set initial segment of command line from saved command
        String command = commandNamesShort[variant];

        // add options
        command = command + " thres1 " + baerKradolferPicker.threshold1;
        // The options use the same keywords applyCommand parses, for example "bkp thres1 10.0
        // thres2 20.0 tupevt 0.5 tdnmax 0.25 dir …".
        command = command + " thres2 " + baerKradolferPicker.threshold2;
        command = command + " tupevt " + baerKradolferPicker.tUpEvent;
        command = command + " tdnmax " + baerKradolferPicker.tDownMax;
        command = command + " dir " + baerKradolferPicker.getDirectionString();
        // Every setting is written each time, including ones left at their defaults, so the string
        // lists the complete configuration.
        command = command + " res " + baerKradolferPicker.getResultsTypeString();

        return command;

    }

}
