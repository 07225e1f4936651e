/*
 * Builds a toolbar panel for the Baer-Kradolfer picker and runs the picker on the frame's active
 * gather, either from the Apply button or from a command line. The constructor derives default
 * window lengths from the active gather's sample interval and then lets frame parameters override
 * them. The picker object holds every parameter: text fields, combo boxes and command tokens all
 * write into it through its string setters, and the fields are rewritten from it afterwards.
 * apply() validates the settings, hands the picker to the frame together with the command string,
 * and adds picks to the active gather when the results type is 0. The variant index, set by
 * isCommandHandler or reset on Apply, chooses the command name that getCommandString writes.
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
import net.galdaza.timedom.BaerKradolferPicker;
import net.galdaza.timedom.PickData;
import net.galdaza.timedom.TimeDomainException;

/**
 * Manages tool panel controls for the Baer-Kradolfer picker.
 *
 */

public class BearKradolferToolManager extends JToolManager {

    /**
     * Frame used to read parameters, report errors, reach the active gather and run the
     * time-domain process.
     */
    protected SeisGram2KFrame seisFrame;

    /**
     * Items for the direction combo box; the selected string goes straight to setDirection, and
     * getDirectionString preselects an entry, which only takes effect when that string is one of
     * these items.
     */
    protected String[] typeNames = {"FORWARD", "BACKWARD"};
    /**
     * Items for the results combo box; like the direction items, the selected string is passed
     * unchanged to setResultsType.
     */
    protected String[] resultNames = {"PICKS", "CHAR_FUNC", "TRIGGERS"};

    // BaerKradolferPicker
    protected BaerKradolferPicker baerKradolferPicker;
    protected AJLJButton buttonApplyBaerKradolferPicker;
    protected JTextField textFieldLongTermWindow;
    protected JTextField textFieldThreshold1;
    protected JTextField textFieldThreshold2;
    protected JTextField textFieldTUpEvent;
    protected JTextField textFieldTDownMax;
    protected JComboBox choiceDirection;
    protected JComboBox choiceResults;
    /**
     * Index of the first command name; variant is compared against it, and a negative variant
     * makes getCommandString return "???".
     */
    protected static final int DEFAULT = 0;

    /** Constructor for tool control panel for Baer-Kradolfer picker */
    public BearKradolferToolManager(SeisGram2KFrame seisFrame, String resultsType) {
        this.seisFrame = seisFrame;
        updateLabel();

        // BaerKradolferPicker 
        double defLongTermWindow = 20.0;
        double defThreshold1 = 10.0;
        double defThreshold2 = 20.0;
        double defTUpEvent = 1.0;
        double defTDownMax = 0.5;
        // Fallback sample interval, kept when getActiveGatherSampleInt throws; the exception is
        // ignored so construction still succeeds.
        double deltaT = 0.05;
        try {
            deltaT = seisFrame.getActiveGatherSampleInt();
        } catch (Exception e) {
        }
        // window lengths scaled by sample interval, rounded to 0.001
        defLongTermWindow = 500.0 * deltaT;
        long tempLong = Math.round(defLongTermWindow * 1000.);
        if (tempLong > 1) {
            defLongTermWindow = tempLong / 1000.;
        }
        // With deltaT 0.05 the up-event time is 20 * 0.05 = 1.0, replacing the literal set
        // earlier; only the two thresholds keep their literal defaults.
        defTUpEvent = 20.0 * deltaT;
        tempLong = Math.round(defTUpEvent * 1000.);
        if (tempLong > 1) {
            defTUpEvent = tempLong / 1000.;
        }
        // Down time is half the rounded up-event time, 0.5 for deltaT 0.05, and is rounded the
        // same way.
        defTDownMax = 0.5 * defTUpEvent;
        tempLong = Math.round(defTDownMax * 1000.);
        if (tempLong > 1) {
            defTDownMax = tempLong / 1000.;
        }
        baerKradolferPicker = new BaerKradolferPicker(SeisGramText.getLocaleString(),
                defLongTermWindow, defThreshold1, defThreshold2, defTUpEvent, defTDownMax, 1);
        try {
            // Results type comes from the caller; if it is rejected, the exception is dropped and
            // the picker keeps whatever results type it was built with.
            baerKradolferPicker.setResultsType(resultsType);
        } catch (Exception e) {
        }
        // set parameters from properties if available, init command line patterns and aliases
        try {
            String propertyString;
            // Each parameter is read in its own try block, so a bad property value reports an
            // error and skips only that parameter, while the rest are still applied.
            if ((propertyString = seisFrame.getParameter("timedom.bkpick.ltw")) != null) {
                baerKradolferPicker.setLongTermWindow(propertyString);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String propertyString;
            if ((propertyString = seisFrame.getParameter("timedom.bkpick.thres1")) != null) {
                baerKradolferPicker.setThreshold1(propertyString);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String propertyString;
            if ((propertyString = seisFrame.getParameter("timedom.bkpick.thres2")) != null) {
                baerKradolferPicker.setThreshold2(propertyString);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String propertyString;
            if ((propertyString = seisFrame.getParameter("timedom.bkpick.tupevt")) != null) {
                baerKradolferPicker.setTUpEvent(propertyString);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String propertyString;
            if ((propertyString = seisFrame.getParameter("timedom.bkpick.tdnmax")) != null) {
                baerKradolferPicker.setTDownMax(propertyString);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            String propertyString;
            if ((propertyString = seisFrame.getParameter("timedom.bkpick.dir")) != null) {
                baerKradolferPicker.setDirection(propertyString);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        // BaerKradolferPicker command patterns/alias for command line
        commandNames = new String[]{"bkpick"};
        // Both arrays are indexed with the same i in isCommandHandler and with variant in
        // getCommandString, so they must stay the same length. These assignments run after the
        // field initializers further down, so they replace the empty arrays.
        commandNamesShort = new String[]{"bkp"};
    }
    /** Update tool label to home window */
    public void updateLabel() {
        // Each call creates a new home-window button that reports to the frame, not to this
        // manager.
        label = SeisGramText.BAER_KRADOLFER_PICKER;
        button = new AJLJButton(seisFrame, seisFrame, label + "...");
    }
    /** Lay out the components on the Tool Panel toolbar instance  */
    public void layoutComponents(JToolBar bar) {
        // Baer-Kradolfer picker
        bar.add(new JLabel(label + ":"));
        bar.addSeparator();
        // This manager is the listener, so clicks on Apply arrive in actionPerformed.
        buttonApplyBaerKradolferPicker = new AJLJButton(this, this, SeisGramText.APPLY);
        bar.add(buttonApplyBaerKradolferPicker);
        bar.addSeparator();
        bar.add(new JLabel(SeisGramText.LONG_TERM_WINDOW + ":", JLabel.RIGHT));
        // Each field starts from the picker's current value, so it shows the sample-interval
        // defaults or any property override, in a field five columns wide.
        textFieldLongTermWindow = SwingExt.newJTextField(this, this, String.valueOf(baerKradolferPicker.longTermWindow), 5);
        bar.add(textFieldLongTermWindow);
        bar.addSeparator();
        bar.add(new JLabel(SeisGramText.THRESHOLD1 + ":", JLabel.RIGHT));
        textFieldThreshold1 = SwingExt.newJTextField(this, this, String.valueOf(baerKradolferPicker.threshold1), 5);
        bar.add(textFieldThreshold1);
        bar.addSeparator();
        bar.add(new JLabel(SeisGramText.THRESHOLD2 + ":", JLabel.RIGHT));
        textFieldThreshold2 = SwingExt.newJTextField(this, this, String.valueOf(baerKradolferPicker.threshold2), 5);
        bar.add(textFieldThreshold2);
        bar.addSeparator();
        bar.add(new JLabel(SeisGramText.TUPEVENT + ":", JLabel.RIGHT));
        textFieldTUpEvent = SwingExt.newJTextField(this, this, String.valueOf(baerKradolferPicker.tUpEvent), 5);
        bar.add(textFieldTUpEvent);
        bar.addSeparator();
        bar.add(new JLabel(SeisGramText.TDOWNMAX + ":", JLabel.RIGHT));
        textFieldTDownMax = SwingExt.newJTextField(this, this, String.valueOf(baerKradolferPicker.tDownMax), 5);
        bar.add(textFieldTDownMax);
        bar.addSeparator();
        bar.add(new JLabel(SeisGramText.DIRECTION + ":", JLabel.RIGHT));
        choiceDirection = SwingExt.newChoice(this, typeNames);
        // Preselects the direction the picker already holds.
        choiceDirection.setSelectedItem(baerKradolferPicker.getDirectionString());
        bar.add(choiceDirection);
        bar.addSeparator();
        bar.add(new JLabel(SeisGramText.RESULT + ":", JLabel.RIGHT));
        choiceResults = SwingExt.newChoice(this, resultNames);
        choiceResults.setSelectedItem(baerKradolferPicker.getResultsTypeString());
        bar.add(choiceResults);
        bar.addSeparator();
        // Revalidates the toolbar so the components just added are laid out.
        bar.validate();
    }
    /** Update the components on the Tool Panel toolbar */
    public void updateComponents() {
    }
    /** Set AWT controls states */
    public void setAWTStates() {
        // The home-window button is enabled only when there is an active gather and it is not a
        // monitor gather.
        button.setEnabled(seisFrame.getActiveGather() != null && !seisFrame.getActiveGather().isMonitor());
    }

    // Listeners
    /** Handle action events.  */
    public void actionPerformed(ActionEvent event) {
        // Apply parses every control even after a failure, so each bad value is reported in one
        // pass. Each field is then rewritten with whatever value the picker now holds.
        if (event.getSource().equals(buttonApplyBaerKradolferPicker)) {

            // check for good parameter values
            int errorFlag = 0;
            try {
                baerKradolferPicker.setLongTermWindow(textFieldLongTermWindow.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                errorFlag = 1; // values not good, cannot apply
            }
            textFieldLongTermWindow.setText(String.valueOf(baerKradolferPicker.longTermWindow)); // show good values

            try {
                baerKradolferPicker.setThreshold1(textFieldThreshold1.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                errorFlag = 1; // values not good, cannot apply
            }
            textFieldThreshold1.setText(String.valueOf(baerKradolferPicker.threshold1)); // show good values

            try {
                baerKradolferPicker.setThreshold2(textFieldThreshold2.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                errorFlag = 1; // values not good, cannot apply
            }
            textFieldThreshold2.setText(String.valueOf(baerKradolferPicker.threshold2)); // show good values

            try {
                baerKradolferPicker.setTUpEvent(textFieldTUpEvent.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                errorFlag = 1; // values not good, cannot apply
            }
            textFieldTUpEvent.setText(String.valueOf(baerKradolferPicker.tUpEvent)); // show good values

            try {
                baerKradolferPicker.setTDownMax(textFieldTDownMax.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                errorFlag = 1; // values not good, cannot apply
            }
            textFieldTDownMax.setText(String.valueOf(baerKradolferPicker.tDownMax)); // show good values

            try {
                baerKradolferPicker.setDirection(
                        (String) choiceDirection.getSelectedItem());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                errorFlag = 1; // values not good, cannot apply
            }

            try {
                baerKradolferPicker.setResultsType(
                        (String) choiceResults.getSelectedItem());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                errorFlag = 1; // values not good, cannot apply
            }
            // Any rejected value stops the run here, before checkSettings or apply.
            if (errorFlag != 0) {
                return; // values not good, cannot apply
            }

            try {
                // checkSettings runs here, and apply() runs it again so that command-line calls
                // are checked too.
                baerKradolferPicker.checkSettings();
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                return;
            }

            // apply changes
            variant = DEFAULT;
            try {
                // Failures from the run are reported as a message and not rethrown, because an
                // event handler has no caller to pass them to.
                apply();
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }

            return;
        } else if (event.getSource().equals(textFieldLongTermWindow)) {
            // Pressing Enter in a field stores just that parameter and normalizes the text;
            // nothing is run.
            try {
                baerKradolferPicker.setLongTermWindow(textFieldLongTermWindow.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            textFieldLongTermWindow.setText(String.valueOf(baerKradolferPicker.longTermWindow)); // show good values
            return;
        } else if (event.getSource().equals(textFieldThreshold1)) {
            try {
                baerKradolferPicker.setThreshold1(textFieldThreshold1.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            textFieldThreshold1.setText(String.valueOf(baerKradolferPicker.threshold1)); // show good values
            return;
        } else if (event.getSource().equals(textFieldThreshold2)) {
            try {
                baerKradolferPicker.setThreshold2(textFieldThreshold2.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            textFieldThreshold2.setText(String.valueOf(baerKradolferPicker.threshold2)); // show good values
            return;
        } else if (event.getSource().equals(textFieldTUpEvent)) {
            try {
                baerKradolferPicker.setTUpEvent(textFieldTUpEvent.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            textFieldTUpEvent.setText(String.valueOf(baerKradolferPicker.tUpEvent)); // show good values
            return;
        } else if (event.getSource().equals(choiceDirection)) {
            // A combo-box change updates the picker at once; the picker only runs on Apply or a
            // command.
            try {
                baerKradolferPicker.setDirection(
                        (String) choiceDirection.getSelectedItem());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            return;
        } else if (event.getSource().equals(choiceResults)) {
            try {
                baerKradolferPicker.setResultsType(
                        (String) choiceResults.getSelectedItem());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            return;
        }

    }

    /** Set current picks generated by this tool */
    protected void setPickBaerKradolferPicker() {
        Vector pickData;
        PickData pd;
        // Pick names get a running index: a positive direction with three picks gives P0, P1, P2,
        // and any other direction gives Pb0, Pb1, Pb2.
        pickData = baerKradolferPicker.getPickData();
        String name;
        if (baerKradolferPicker.getDirection() > 0) {
            name = "P";
        } else {
            name = "Pb";
        }
        for (int i = 0; i < pickData.size(); i++) {
            pd = (PickData) pickData.elementAt(i);
            String name2 = name + i;
            // Each pick is written to the active gather under its own name, so the picks of one
            // run do not share a name.
            seisFrame.getActiveGather().setPickFromPickData(pd, name2);
        }
    }

    /** Apply current tool settings to a process */
    protected void apply() throws TimeDomainException {
        // text fields events should have updated text values to true values
        try {
            baerKradolferPicker.checkSettings();
        } catch (TimeDomainException e) {
            // Rethrows so both callers can report the error: actionPerformed as a message and
            // applyCommand as a JToolManagerException.
            throw e;
        }
        // The command string goes to the frame with the process, so the run can be described in
        // the same syntax that applyCommand parses.
        seisFrame.applyTimeDomainProcess(baerKradolferPicker, getCommandString());

        // results type 0: picks
        if (baerKradolferPicker.getResultsType() == 0) {
            // Pick markers are created only for results type 0; other result types leave the
            // gather's picks alone.
            setPickBaerKradolferPicker();
        }
    }
    // command line

    protected String[] commandNames = new String[0];
    protected String[] commandNamesShort = new String[0];
    /**
     * Index into commandNames and commandNamesShort; isCommandHandler sets it, and
     * getCommandString reads it.
     */
    protected int variant = DEFAULT;

    /**
     * Holds the most recent input of applyCommand and is used in its error messages.
     */
    protected String argumentString = "";

    /** Check if given command string starts a command recognized by this command line handler */
    public boolean isCommandHandler(String line) {
        String command; // first word
        line = line.trim();
        command = line.toLowerCase();
        try {
            // Cuts the lowercased line at the first space. A line with no space makes indexOf
            // return -1, substring throws, and the whole line becomes the command, so "BKP ltw 10"
            // gives "bkp" and "bkpick" gives "bkpick". Only a space separates words here, not a
            // tab.
            command = command.substring(0, command.indexOf(' '));
        } catch (Exception e) {
        }
        // names
        for (int i = 0; i < commandNames.length; i++) {
            // Accepts either the long or the short name and records the matching index in variant.
            if (command.equals(commandNames[i]) || command.equals(commandNamesShort[i])) {
                variant = i;
                return true;
            }
        }
        return false;
    }

    /** Parse and apply given command string to tool and process */
    public void applyCommand(String inputString) throws JToolManagerException {
        // Besides checking the command name, this call sets variant, which the loop below and
        // getCommandString depend on.
        if (!isCommandHandler(inputString)) {
            throw new JToolManagerException("Not command handler: " + inputString);
        }
        String token = " ";
        argumentString = inputString;
        StringTokenizer st = new StringTokenizer(argumentString);
        try {
            st.nextToken(); // command name
            // isCommandHandler only sets variant to a non-negative index, so this branch runs
            // whenever the method gets this far.
            if (variant >= DEFAULT) {
                while (st.hasMoreTokens()) {
                    token = st.nextToken();
                    // Keywords are lowercased and matched by prefix, with the value in the next
                    // token, so "LTW 25" and "ltwindow 25" both set the long-term window. Setters
                    // run one by one, so values before a failing token stay set even though
                    // apply() is never reached.
                    if (token.toLowerCase().startsWith("ltw")) {
                        baerKradolferPicker.setLongTermWindow(st.nextToken());    // parameter value
                    } else if (token.toLowerCase().startsWith("thres1")) {
                        baerKradolferPicker.setThreshold1(st.nextToken());    // parameter value
                    } else if (token.toLowerCase().startsWith("thres2")) {
                        baerKradolferPicker.setThreshold2(st.nextToken());    // parameter value
                    } else if (token.toLowerCase().startsWith("tupevt")) {
                        baerKradolferPicker.setTUpEvent(st.nextToken());    // parameter value
                    } else if (token.toLowerCase().startsWith("tdnmax")) {
                        baerKradolferPicker.setTDownMax(st.nextToken());    // parameter value
                    } else if (token.toLowerCase().startsWith("dir")) {
                        baerKradolferPicker.setDirection(st.nextToken());    // parameter value
                    } else if (token.toLowerCase().startsWith("res")) {
                        baerKradolferPicker.setResultsType(st.nextToken());   // parameter value
                    } else {
                        // An unrecognized keyword aborts the command, and apply() is not called.
                        throw new JToolManagerException("Parsing or applying command", argumentString, token);
                    }
                }
                apply(); // apply all args to tool
            }
        } catch (NoSuchElementException e) {
            // A keyword with no value makes nextToken throw; it is reported with the last keyword
            // read.
            throw new JToolManagerException("Parsing or applying command", argumentString, token);
        } catch (TimeDomainException e) {
            throw new JToolManagerException("Parsing or applying command: ERROR: " + e.toString(), argumentString, token);
        }
    }

    /** Get current tool settings as a command string */
    public String getCommandString() {
        // A negative variant returns "???" instead of indexing the name array.
        if (variant < DEFAULT) {
            return "???";
        }
        // Builds a command that applyCommand can parse back: the short name, then each keyword and
        // value, such as "bkp ltw 25.0 thres1 10.0 ...". Numbers are printed with String.valueOf,
        // so 25 appears as 25.0.
        String commandString = commandNamesShort[variant];
        commandString += " ltw " + String.valueOf(baerKradolferPicker.longTermWindow);
        commandString += " thres1 " + String.valueOf(baerKradolferPicker.threshold1);
        commandString += " thres2 " + String.valueOf(baerKradolferPicker.threshold2);
        commandString += " tupevt " + String.valueOf(baerKradolferPicker.tUpEvent);
        commandString += " tdnmax " + String.valueOf(baerKradolferPicker.tDownMax);
        commandString += " dir " + String.valueOf(baerKradolferPicker.getDirectionString());
        commandString += " res " + String.valueOf(baerKradolferPicker.getResultsTypeString());
        return commandString;
    }
}
