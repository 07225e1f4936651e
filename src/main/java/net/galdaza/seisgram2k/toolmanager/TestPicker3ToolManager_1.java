/*
 * Wraps a TestPicker3 picker as a SeisGram2K tool. The tool can be driven from toolbar controls or
 * from a "filterpick"/"filp" text command, and both paths feed the same picker. init() builds the
 * picker from the active gather's sample interval and then lets frame parameters override those
 * defaults. layoutComponents() shows the picker's current values in editable fields.
 * actionPerformed() writes edited values back and runs apply(). applyCommand() resets to defaults,
 * parses option tokens and also ends in apply(). apply() runs the picker through the frame with
 * getCommandString(), and stores picks on the active gather when the results type is picks.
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

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;
import net.galdaza.timedom.PickData;
import net.galdaza.timedom.TestPicker3;
import net.galdaza.timedom.TimeDomainException;

/**
 * Tool manager for TestPicker 1.
 */

public class TestPicker3ToolManager_1 extends JToolManager {

    /**
     * Option strings for the direction combo box; the selected item is passed unchanged to
     * testPicker3.setDirection.
     */
    protected String typeNames[] = {"FORWARD", "BACKWARD"};
    /**
     * Option strings for the results combo box; the selected item is passed to setResultsType, and
     * apply() treats results type 0 as picks.
     */
    protected String resultNames[] = {"PICKS", "CHAR_FUNC", "TRIGGERS"};

    protected SeisGram2KFrame seisFrame = null;
    protected TestPicker3 testPicker3;
    /**
     * Results type handed to the picker on every init(); a value the picker rejects is ignored and
     * the picker keeps its own default.
     */
    protected String defaultResultType = null;

    protected AJLJButton buttonApplyTestPicker;
    protected AJLJButton buttonReset;

    protected JTextField textFieldLongTermWindow;
    protected JTextField textFieldThreshold1;
    protected JTextField textFieldThreshold2;
    protected JTextField textFieldTUpEvent;
    protected JTextField textFieldMeanWindow;

    protected JComboBox choiceDirection;

    protected JComboBox choiceResults;

    /**
     * Holds the toolbar passed to layoutComponents; it stays null until then, and the Reset button
     * checks it.
     */
    protected JToolBar menuOptions = null;

    /**
     * Index into commandNames/commandNamesShort; both the toolbar Apply path and the command path
     * use it to pick the short name in getCommandString.
     */
    protected static final int DEFAULT = 0;

    public TestPicker3ToolManager_1(SeisGram2KFrame anSGTFrame, String defType) {

        super();

        // seisFrame must be assigned before updateLabel(), because the launcher button is built
        // with the frame as its owner.
        seisFrame = anSGTFrame;
        defaultResultType = defType;
        updateLabel();
        // These assignments run after the field initializers below have set both arrays to empty,
        // so they are what isCommandHandler actually matches against.
        commandNames = new String[]{"filterpick"};
        commandNamesShort = new String[]{"filp"};
        init();
    }

    public void init() {

        double longTermWin, meanWin, tUpEvent;
        final double defltLtw = 20., defltThres1 = 10., defltThres2 = 10., defltMeanw = 1., defltTupevt = 2.;

        // set defaults
        // generic parameters
        double sampleInt = .05;
        try {
            // Any failure to read the sample interval, for example when there is no active gather,
            // leaves the 0.05 s fallback in place.
            sampleInt = seisFrame.getActiveGatherSampleInt();
        } catch (Exception e) {
        }
        // filter window defaults to 500 samples
        meanWin = 500 * sampleInt;
        // Rounds to whole milliseconds so the text fields and command string show clean numbers.
        // With 0.05 s samples this gives 25.0 s. Values of 1 ms or less are left unrounded so they
        // never collapse to zero.
        long xl2 = Math.round(meanWin * 1000.);
        if (xl2 > 1) meanWin = xl2 / 1000.;
        // long term window defaults to 15 samples
        longTermWin = 15 * sampleInt;
        xl2 = Math.round(longTermWin * 1000.);
        if (xl2 > 1) longTermWin = xl2 / 1000.;
        // tUpEvent window defaults to 100 samples
        tUpEvent = 100 * sampleInt;
        xl2 = Math.round(tUpEvent * 1000.);
        if (xl2 > 1) tUpEvent = xl2 / 1000.;

        // create testPicker
        testPicker3 = new TestPicker3(SeisGramText.getLocaleString(), meanWin, defltThres1, defltThres2,
                longTermWin, tUpEvent, 1);
        // Applied right after construction, so a results type from the parameters cannot be
        // overwritten; a null or unknown default is swallowed silently.
        try {
            testPicker3.setResultsType(this.defaultResultType);
        } catch (Exception e) {
        }
        // obtain parameters
        try {
            String prop = null;
            // Each frame parameter has its own try block, so one malformed value is reported but
            // does not stop the later overrides; a rejected value leaves the computed default in
            // place.
            if ((prop = seisFrame.getParameter("timedom.filterpick.meanw")) != null) testPicker3.setMeanWindow(prop);
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String prop = null;
            if ((prop = seisFrame.getParameter("timedom.filterpick.ltw")) != null) {
                testPicker3.setLongTermWindow(prop);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String prop = null;
            if ((prop = seisFrame.getParameter("timedom.filterpick.thres1")) != null) testPicker3.setThreshold1(prop);
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String prop = null;
            if ((prop = seisFrame.getParameter("timedom.filterpick.thres2")) != null) testPicker3.setThreshold2(prop);
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String prop = null;
            if ((prop = seisFrame.getParameter("timedom.filterpick.thres2")) != null) testPicker3.setThreshold2(prop);
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String prop = null;
            if ((prop = seisFrame.getParameter("timedom.filterpick.tupevt")) != null) testPicker3.setTUpEvent(prop);
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String prop = null;
            if ((prop = seisFrame.getParameter("timedom.filterpick.dir")) != null) testPicker3.setDirection(prop);
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
    }

    public void updateLabel() {

        label = SeisGramText.TEST_PICKER3;
        // A new launcher button is created each time this is called, labelled with the tool name
        // and an ellipsis.
        button = new AJLJButton(seisFrame, seisFrame, label + "...");
    }

    public void layoutComponents(JToolBar toolbar) {

        // Stored so the Reset branch of actionPerformed knows the panel has been laid out.
        menuOptions = toolbar;

        toolbar.add(new JLabel(label + ":"));
        toolbar.addSeparator();

        buttonApplyTestPicker = new AJLJButton(this, this, SeisGramText.APPLY);
        toolbar.add(buttonApplyTestPicker);
        toolbar.addSeparator();

        toolbar.add(new JLabel(SeisGramText.FILTER_WINDOW + ":", JLabel.RIGHT));
        // Each field is filled from the picker's current value, so it shows the init() defaults
        // plus any parameter overrides.
        textFieldMeanWindow = SwingExt.newJTextField(this, this, String.valueOf(testPicker3.filterWindow), 5);
        toolbar.add(textFieldMeanWindow);
        toolbar.addSeparator();

        toolbar.add(new JLabel(SeisGramText.LONG_TERM_WINDOW + ":", JLabel.RIGHT));
        textFieldLongTermWindow = SwingExt.newJTextField(this, this, String.valueOf(testPicker3.longTermWindow), 5);
        toolbar.add(textFieldLongTermWindow);
        toolbar.addSeparator();

        toolbar.add(new JLabel(SeisGramText.THRESHOLD1 + ":", JLabel.RIGHT));
        textFieldThreshold1 = SwingExt.newJTextField(this, this, String.valueOf(testPicker3.threshold1), 5);
        toolbar.add(textFieldThreshold1);
        toolbar.addSeparator();

        toolbar.add(new JLabel(SeisGramText.THRESHOLD2 + ":", JLabel.RIGHT));
        textFieldThreshold2 = SwingExt.newJTextField(this, this, String.valueOf(testPicker3.threshold2), 5);
        toolbar.add(textFieldThreshold2);
        toolbar.addSeparator();

        toolbar.add(new JLabel(SeisGramText.TUPEVENT + ":", JLabel.RIGHT));
        textFieldTUpEvent = SwingExt.newJTextField(this, this, String.valueOf(testPicker3.tUpEvent), 5);
        toolbar.add(textFieldTUpEvent);
        toolbar.addSeparator();

        toolbar.add(new JLabel(SeisGramText.DIRECTION + ":", JLabel.RIGHT));
        choiceDirection = SwingExt.newChoice(this, typeNames);
        // Selects the entry matching the picker's direction; this relies on getDirectionString
        // returning one of typeNames.
        choiceDirection.setSelectedItem((String) testPicker3.getDirectionString());
        toolbar.add(choiceDirection);
        toolbar.addSeparator();

        toolbar.add(new JLabel(SeisGramText.RESULT + ":", JLabel.RIGHT));
        choiceResults = SwingExt.newChoice(this, resultNames);
        choiceResults.setSelectedItem((String) testPicker3.getResultsTypeString());
        toolbar.add(choiceResults);
        toolbar.addSeparator();

        buttonReset = new AJLJButton(this, this, SeisGramText.DEFAULTS);
        toolbar.add(buttonReset);

        // Revalidates so the toolbar lays out the components added above.
        toolbar.validate();
    }

    public void updateComponents() {
    }

    public void setAWTStates() {

        // set button as active if we have an active gather and it is not monitor
        button.setEnabled(seisFrame.getActiveGather() != null && seisFrame.getActiveGather().isMonitor() == false);
    }

    public void actionPerformed(ActionEvent evt) {

        // Every field and both combo boxes are pushed into the picker before anything runs. Each
        // setter failure is reported and flagged, but the remaining values are still set.
        if (evt.getSource().equals(buttonApplyTestPicker)) {
            boolean error = false;

            try {
                testPicker3.setLongTermWindow(textFieldLongTermWindow.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                error = true;
            }
            // Rewrites the field with the value the picker actually holds, so rejected text
            // reverts to the last accepted value instead of lingering.
            textFieldLongTermWindow.setText(String.valueOf(testPicker3.longTermWindow));
            try {
                testPicker3.setThreshold1(textFieldThreshold1.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                error = true;
            }
            textFieldThreshold1.setText(String.valueOf(testPicker3.threshold1));
            try {
                testPicker3.setThreshold2(textFieldThreshold2.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                error = true;
            }
            textFieldThreshold2.setText(String.valueOf(testPicker3.threshold2));
            try {
                testPicker3.setTUpEvent(textFieldTUpEvent.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                error = true;
            }
            textFieldTUpEvent.setText(String.valueOf(testPicker3.tUpEvent));
            try {
                testPicker3.setMeanWindow(textFieldMeanWindow.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                error = true;
            }
            textFieldMeanWindow.setText(String.valueOf(testPicker3.filterWindow));

            try {
                testPicker3.setDirection((String) choiceDirection.getSelectedItem());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                error = true;
            }
            try {
                testPicker3.setResultsType((String) choiceResults.getSelectedItem());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                error = true;
            }

            // Nothing runs if any single value was rejected, so the picker never processes a
            // half-applied set of edits.
            if (error) return;

            try {
                // Checked here as well as inside apply(), so a failure is reported and the method
                // returns before variant is changed.
                testPicker3.checkSettings();
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                return;
            }

            // Marks the run as the standard "filp" variant, so the command string recorded by
            // apply() starts with that name.
            variant = TestPicker3ToolManager_1.DEFAULT;
            try {
                apply();
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
        }
        else if (evt.getSource().equals(textFieldLongTermWindow)) {
            // Pressing Enter in a single field commits only that parameter, and the field is
            // rewritten with the value the picker kept.
            try {
                testPicker3.setLongTermWindow(textFieldLongTermWindow.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            textFieldLongTermWindow.setText(String.valueOf(testPicker3.longTermWindow));
        }
        else if (evt.getSource().equals(textFieldThreshold1)) {
            try {
                testPicker3.setThreshold1(textFieldThreshold1.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            textFieldThreshold1.setText(String.valueOf(testPicker3.threshold1));
        }
        else if (evt.getSource().equals(textFieldThreshold2)) {
            try {
                testPicker3.setThreshold2(textFieldThreshold2.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            textFieldThreshold2.setText(String.valueOf(testPicker3.threshold2));
        }
        else if (evt.getSource().equals(textFieldTUpEvent)) {
            try {
                testPicker3.setTUpEvent(textFieldTUpEvent.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            textFieldTUpEvent.setText(String.valueOf(testPicker3.tUpEvent));
        }
        else if (evt.getSource().equals(choiceDirection)) {
            try {
                testPicker3.setDirection((String) choiceDirection.getSelectedItem());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
        }
        else if (evt.getSource().equals(choiceResults)) {
            try {
                testPicker3.setResultsType((String) choiceResults.getSelectedItem());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
        }
        else if (evt.getSource().equals(buttonReset)) {
            // Reset does nothing until the toolbar exists. init() replaces testPicker3 with a
            // fresh picker, using the current sample interval and parameters. This manager is then
            // handed back to the frame's interaction panel setup, so the fields can show the new
            // picker's values.
            if (menuOptions != null) {
                init();
                seisFrame.initializeInteractionPanel(this);
            }
        }
    }

    /**
     * Stores picks obtained from <code>testPicker3</code> on the active gather.
     */

    protected void setPickTestPicker() {
        // Each PickData becomes a pick named by the direction prefix plus its index. A forward run
        // gives P0, P1, P2; any direction value of zero or less gives Pb0, Pb1, and so on.
        Vector pd = testPicker3.getPickData();
        // what phase names to use:
        // if picking direction is forward, use P, Pb = P backward
        String pref = "Pb";
        if (testPicker3.getDirection() > 0) pref = "P";
        for (int i = 0; i < pd.size(); i++) {
            PickData pdt = (PickData) pd.elementAt(i);
            String pName = pref + i;
            // Picks go on whichever gather is active at this moment.
            seisFrame.getActiveGather().setPickFromPickData(pdt, pName);
        }
    }

    /**
     * Applies pick to seismogram. Also adds Pick to pick list used in app
     * by <code>setPickTestPicker</code>.
     */

    protected void apply() throws TimeDomainException {

        // check settings
        try {
            // Any setting error is passed to the caller before the frame is asked to process
            // anything.
            testPicker3.checkSettings();
        } catch (TimeDomainException e) {
            throw e;
        }

        // apply this time domain process
        seisFrame.applyTimeDomainProcess(testPicker3, getCommandString());

        // store event markers as picks (results type 0 is picks)
        if (testPicker3.getResultsType() == 0) {
            // Only the picks result (type 0) is turned into gather picks; the characteristic
            // function and trigger results are left as the output of the processing step.
            setPickTestPicker();
        }
    }

    //== command handling =================================

    protected String[] commandNames = {};
    protected String[] commandNamesShort = {};
    protected int variant = TestPicker3ToolManager_1.DEFAULT;
    protected String argumentString = "";

    /**
     * Tells caller (e.g. a command exec method) whether or not <code>command</code> is handled by this manager.
     */

    public boolean isCommandHandler(String commandString) {

        // is command
        String command = commandString.trim().toLowerCase();
        // if first token is command string
        try {
            // A command with no space gives indexOf -1, and substring then throws, so the whole
            // trimmed, lowercased string is kept as the command. For example, "FILP meanw 2"
            // becomes "filp", which matches short name 0 and sets variant to 0.
            command = command.substring(0, command.indexOf(' '));
        } catch (Exception e) {
        }
        for (int v = 0; v < commandNames.length; v++) {
            if (command.equals(commandNames[v]) || command.equals(commandNamesShort[v])) {
                // Recording the matched index is a side effect callers rely on: applyCommand and
                // getCommandString both read variant afterwards.
                variant = v;
                return true;
            }
        }
        return false;
    }

    /**
     * Applies parsed command.
     */

    public void applyCommand(String commandString) throws JToolManagerException {

        if (!isCommandHandler(commandString)) {
            throw new JToolManagerException("Not command handler: " + commandString);
        }

        // Resets the picker first, so options missing from the command take the computed defaults
        // and parameters, not values left over from the toolbar.
        init();

        // parameter string (first token is command name)
        String command = " ";
        argumentString = commandString;
        StringTokenizer stringTokenizer = new StringTokenizer(argumentString);
        try {
            // Skips the command name itself; the remaining tokens are option/value pairs.
            stringTokenizer.nextToken();
            // variant is command string index
            if (variant >= TestPicker3ToolManager_1.DEFAULT) {
                // match next token to options compare should be case insensitive
                while (stringTokenizer.hasMoreTokens()) {
                    // Options match by case-insensitive prefix, so "ltw" and "LTWindow" both work.
                    // "thres2" must be tested before "thres", because "thres1" and plain "thres"
                    // would otherwise also start with "thres" and reach threshold1. For example,
                    // "filp ltw 1.5 dir BACKWARD" sets those two values and keeps defaults for the
                    // rest.
                    command = stringTokenizer.nextToken();
                    // mean window
                    if (command.toLowerCase().startsWith("meanw"))
                        testPicker3.setMeanWindow(stringTokenizer.nextToken());
                    else if (command.toLowerCase().startsWith("ltw"))
                        testPicker3.setLongTermWindow(stringTokenizer.nextToken());
                    else if (command.toLowerCase().startsWith("thres2"))
                        testPicker3.setThreshold2(stringTokenizer.nextToken());
                    else if (command.toLowerCase().startsWith("thres"))
                        testPicker3.setThreshold1(stringTokenizer.nextToken());
                    else if (command.toLowerCase().startsWith("tupevt"))
                        testPicker3.setTUpEvent(stringTokenizer.nextToken());
                    else if (command.toLowerCase().startsWith("dir"))
                        testPicker3.setDirection(stringTokenizer.nextToken());
                    else if (command.toLowerCase().startsWith("res"))
                        testPicker3.setResultsType(stringTokenizer.nextToken());
                    else throw new JToolManagerException("Parsing or applying command", argumentString, command);
                }

                // Runs once, after all options have been parsed, so a bad token later in the
                // command stops the whole command before any processing.
                apply();
            }

        } catch (NoSuchElementException e) {
            // Raised when an option has no value token after it, for example a trailing "ltw"; it
            // is reported with the last option read.
            throw new JToolManagerException("Parsing or applying command", argumentString, command);
        } catch (TimeDomainException e) {
            throw new JToolManagerException("Parsing or applying command: ERROR: " + e.toString(), argumentString, command);
        }
    }

    /**
     * Gets String representing command suitable for execution by <code>applyCommand()</code>.
     */

    public String getCommandString() {

        // The check relies on variant never going below DEFAULT, and isCommandHandler only ever
        // sets it to a valid index.
        if (variant < TestPicker3ToolManager_1.DEFAULT) return "???";

        // Builds a string that applyCommand can parse back in. With a 0.05 s interval and no
        // parameters it begins "filp meanw 25.0 ltw 0.75 thres1 10.0 thres2 10.0 tupevt 5.0",
        // followed by the direction and results names.
        String retVal = commandNamesShort[variant];

        retVal += " meanw " + testPicker3.filterWindow;
        retVal += " ltw " + testPicker3.longTermWindow;
        retVal += " thres1 " + testPicker3.threshold1;
        retVal += " thres2 " + testPicker3.threshold2;
        retVal += " tupevt " + testPicker3.tUpEvent;
        retVal += " dir " + testPicker3.getDirectionString();
        retVal += " res " + testPicker3.getResultsTypeString();

        return retVal;
    }

}
