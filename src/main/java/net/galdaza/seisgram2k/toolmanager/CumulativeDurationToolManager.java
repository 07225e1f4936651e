package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;
import net.galdaza.timedom.CumulativeDuration;
import net.galdaza.timedom.PickData;
import net.galdaza.timedom.TimeDomainException;

/**
 * Manages tool panel controls for the cumulative duration pick tool.
 *
 */
public class CumulativeDurationToolManager extends JToolManager {

    /**
     * Owning frame; supplies properties, messages, the active gather and the process runner.
     */
    protected SeisGram2KFrame seisFrame;

    // CumulativeDuration
    protected CumulativeDuration cumulativeDuration;
    protected AJLJButton buttonApplyCumulativeDuration;
    protected JTextField textFieldThresholdLevel;
    protected static final int DEFAULT = 0;

    /** Constructor for tool control panel for cumulative duration pick tool */
    public CumulativeDurationToolManager(SeisGram2KFrame seisFrame) {
        this.seisFrame = seisFrame;
        updateLabel();

        // CumulativeDuration 
        cumulativeDuration = new CumulativeDuration(SeisGramText.getLocaleString(),
                0.5);
        // set parameters from properties if available, init command line patterns and aliases
        try {
            String propertyString;
            if ((propertyString = seisFrame.getParameter("pick.cumdur.threshold")) != null) {
                cumulativeDuration.setThresholdLevel(propertyString);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }


        // CumulativeDuration command patterns/alias for command line
        commandNames = new String[]{"cumdur"};
        commandNamesShort = new String[]{"cdur"};
    }
    /** Update tool label to home window */
    public void updateLabel() {
        label = SeisGramText.CUMULATIVE_DURATION;
        button = new AJLJButton(seisFrame, seisFrame, label + "...");
    }
    /** Lay out the components on the Tool Panel toolbar instance  */
    public void layoutComponents(JToolBar bar) {
        // CumulativeDuration 
        bar.add(new JLabel(label + ":"));
        bar.addSeparator();
        buttonApplyCumulativeDuration = new AJLJButton(this, this, SeisGramText.APPLY);
        bar.add(buttonApplyCumulativeDuration);

        bar.addSeparator();
        bar.add(new JLabel(SeisGramText.MIN_AMPLITUDE + ":", JLabel.RIGHT));
        textFieldThresholdLevel = SwingExt.newJTextField(this, this, String.valueOf(cumulativeDuration.thresholdLevel), 5);
        bar.add(textFieldThresholdLevel);
        bar.addSeparator();

        bar.validate();
    }
    /** Update the components on the Tool Panel toolbar */
    public void updateComponents() {
    }
    /** Set AWT controls states */
    public void setAWTStates() {
        button.setEnabled(seisFrame.getActiveGather() != null && !seisFrame.getActiveGather().isMonitor());
    }

    // Listeners
    /** Handle action events.  */
    public void actionPerformed(ActionEvent event) {
        // On Apply, the threshold text is parsed and the field reset to the stored value. Nothing
        // is applied if parsing fails or checkSettings rejects the value.
        if (event.getSource().equals(buttonApplyCumulativeDuration)) {

            // check for good parameter values
            int errorFlag = 0;
            try {
                cumulativeDuration.setThresholdLevel(textFieldThresholdLevel.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                errorFlag = 1; // values not good, cannot apply
            }
            textFieldThresholdLevel.setText(String.valueOf(cumulativeDuration.thresholdLevel)); // show good values

            if (errorFlag != 0) {
                return; // values not good, cannot apply
            }

            try {
                cumulativeDuration.checkSettings();
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
                return;
            }

            // apply changes
            variant = DEFAULT;
            try {
                apply();
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }

            return;
        } else if (event.getSource().equals(textFieldThresholdLevel)) {
            try {
                cumulativeDuration.setThresholdLevel(textFieldThresholdLevel.getText());
            } catch (TimeDomainException e) {
                seisFrame.writeMessage("ERROR: " + e.toString());
            }
            textFieldThresholdLevel.setText(String.valueOf(cumulativeDuration.thresholdLevel)); // show good values
            return;
        }

    }

    /** Set current picks generated by this tool */
    protected void setPicks() {
        Vector pickData;
        PickData pd;
        pickData = cumulativeDuration.getPickData();
        // Every pick shares one name built from the threshold. For example, 0.5 gives "T0.5" for
        // all of them.
        String name = "T" + String.valueOf(cumulativeDuration.thresholdLevel);
        for (int i = 0; i < pickData.size(); i++) {
            pd = (PickData) pickData.elementAt(i);
            seisFrame.getActiveGather().setPickFromPickData(pd, name);
        }
    }

    /** Apply current tool settings to a process */
    protected void apply() throws TimeDomainException {
        // text fields events should have updated text values to true values
        try {
            // Repeated here because applyCommand reaches apply() without the GUI's check.
            cumulativeDuration.checkSettings();
        } catch (TimeDomainException e) {
            throw e;
        }
        seisFrame.applyTimeDomainProcess(cumulativeDuration, getCommandString());

        // Unlike the Baer-Kradolfer tool, picks are always set, whatever the process produces.
        setPicks();
    }
// commands

    protected String[] commandNames = new String[0];
    protected String[] commandNamesShort = new String[0];
    protected int variant = DEFAULT;

    protected String argumentString = "";

    /** Check if given command string starts a command recognized by this command line handler */
    public boolean isCommandHandler(String line) {
        String command; // first word
        line = line.trim();
        command = line.toLowerCase();
        try {
            // Only a space ends the first word. With no space, substring throws and the whole line
            // is taken as the command.
            command = command.substring(0, command.indexOf(' '));
        } catch (Exception e) {
        }
        // names
        for (int i = 0; i < commandNames.length; i++) {
            if (command.equals(commandNames[i]) || command.equals(commandNamesShort[i])) {
                // Side effect: a match selects the variant used by getCommandString.
                variant = i;
                return true;
            }
        }
        return false;
    }

    /** Parse and apply given command string to tool and process */
    public void applyCommand(String inputString) throws JToolManagerException {
        if (!isCommandHandler(inputString)) {
            throw new JToolManagerException("Not command handler: " + inputString);
        }
        String token = " ";
        argumentString = inputString;
        StringTokenizer st = new StringTokenizer(argumentString);
        try {
            st.nextToken(); // command name
            if (variant >= DEFAULT) {
                while (st.hasMoreTokens()) {
                    token = st.nextToken();
                    // Any key starting with "th" sets the threshold, so "thres" written by
                    // getCommandString is read back. A missing value is reported through
                    // NoSuchElementException.
                    if (token.toLowerCase().startsWith("th")) {
                        cumulativeDuration.setThresholdLevel(st.nextToken());    // threshold level
                    } else {
                        // Propagates directly. A threshold set earlier in the line stays set, but
                        // apply() is skipped.
                        throw new JToolManagerException("Parsing or applying command", argumentString, token);
                    }
                }
                apply(); // apply all args to tool
            }
        } catch (NoSuchElementException e) {
            throw new JToolManagerException("Parsing or applying command", argumentString, token);
        } catch (TimeDomainException e) {
            throw new JToolManagerException("Parsing or applying command: ERROR: " + e.toString(), argumentString, token);
        }
    }

    /** Get current tool settings as a command string */
    public String getCommandString() {
        if (variant < DEFAULT) {
            return "???";
        }
        String commandString = commandNamesShort[variant];
        // The key "thres" matches the "th" prefix in applyCommand, so recorded commands replay.
        commandString += " thres " + String.valueOf(cumulativeDuration.thresholdLevel);
        return commandString;
    }
}
