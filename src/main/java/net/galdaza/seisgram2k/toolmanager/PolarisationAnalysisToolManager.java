/*
 * Builds a toolbar that sets up a PolarisationAnalysis object and runs it on the active gather
 * through the frame. The analysis holds a window width and one of two analysis types. The
 * constructor loads startup parameters into the analysis, and layoutComponents shows its current
 * values. actionPerformed or applyCommand write edited values back before apply validates the
 * settings and hands the analysis to seisFrame.applyMultiCompProcess. The variant field, set by
 * actionPerformed or isCommandHandler, picks the command name that getCommandString puts in the
 * string passed along with the process.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.galdaza.multicomp.MultiCompException;
import net.galdaza.multicomp.PolarisationAnalysis;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;

/**
 * Toolbar to perform linear polarisation analysis on a multi-component set of gather traces.
 */

public class PolarisationAnalysisToolManager extends JToolManager {

    /**
     * Position in this array is the type index: layoutComponents selects entry getType(),
     * actionPerformed and applyCommand pass a chosen index to setType(int), and getCommandString
     * writes the name at getType(). The order must therefore match the indices the analysis uses.
     */
    protected String[] typeNames = new String[] {"COVARIANCE", "COHERENCY"};

    protected SeisGram2KFrame seisFrame = null;

    /**
     * Settings edited by the widgets and by commands are stored here, and the width field is
     * refreshed from it.
     */
    protected PolarisationAnalysis polarisationAnalysis;

    protected AJLJButton buttonApply;

    protected JTextField textFieldWindowWidth;

    protected JComboBox choiceType;

    public PolarisationAnalysisToolManager(SeisGram2KFrame seisFrame) {
        // seisFrame must be set before updateLabel, which builds the toolbar's open button with
        // it.
        this.seisFrame = seisFrame;
        updateLabel();
        // Create polarisationAnalysis object and read startup parameters from user properties.
        polarisationAnalysis = new PolarisationAnalysis(SeisGramText.getLocaleString(),
                PolarisationAnalysis.COVARIANCE, 10);

        String widthStr, typeStr;
        try {
            widthStr = null;
            typeStr = null;
            // Each startup parameter is read in its own try block, so a bad type value does not
            // stop the width from being read. A missing parameter (null) keeps the default set
            // above, and a rejected value is only reported.
            if ( (typeStr = seisFrame.getParameter("multicomp.polarisation.type")) != null) {
                polarisationAnalysis.setType(typeStr);
            }
        } catch (MultiCompException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }
        try {
            widthStr = null;
            typeStr = null;
            if ( (widthStr = seisFrame.getParameter("multicomp.polarisation.width")) != null) {
                polarisationAnalysis.setWindowWidth(widthStr);
            }
        } catch (MultiCompException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }

        // These assignments run after the field initialisers further down, which set both arrays
        // to empty, so they replace them; index 0 pairs "polarisation" with "pol".
        commandNames = new String[] {"polarisation"};
        commandNamesShort = new String[] {"pol"};

    }

    public void updateLabel() {
        label = SeisGramText.LINEAR_POLARISATION;
        button = new AJLJButton(seisFrame, seisFrame, label + "...");
        setToolTipText(SeisGramText.OPEN + " " + label + " " + SeisGramText.TOOLBAR);
    }

    public void layoutComponents(JToolBar toolBar) {

        toolBar.add(new JLabel(label + ":"));
        toolBar.addSeparator();

        buttonApply = new AJLJButton(this, this, SeisGramText.APPLY);
        toolBar.add(buttonApply);

        toolBar.addSeparator();

        toolBar.add(new JLabel(SeisGramText.WINDOW_WIDTH + ":", SwingConstants.RIGHT));
        // The width field and the type choice are filled from the analysis, so values read at
        // startup or set by a command appear when the toolbar is laid out.
        textFieldWindowWidth = SwingExt.newJTextField(this, this,
                String.valueOf(polarisationAnalysis.getWindowWidth()), 5);
        toolBar.add(textFieldWindowWidth);

        toolBar.addSeparator();

        toolBar.add(new JLabel(SeisGramText.TYPE + ":", SwingConstants.RIGHT));
        choiceType = SwingExt.newChoice(this, typeNames);
        choiceType.setSelectedIndex(polarisationAnalysis.getType());
        toolBar.add(choiceType);

        toolBar.addSeparator();

        toolBar.validate();
    }

    public void updateComponents() {
    }

    public void setAWTStates() {

        // The open button is enabled only when there is an active gather that is neither a monitor
        // nor a spectrogram gather.
        button.setEnabled(seisFrame.getActiveGather() != null && !seisFrame.getActiveGather().isMonitor()
                && !seisFrame.getActiveGather().isSpectrogramGather());
    }

    public void actionPerformed(ActionEvent e) {
        boolean parsingError = false;
        // On Apply both widgets are read even if the first fails, so each error is reported, but
        // nothing runs when either failed.
        if (e.getSource().equals(buttonApply)) {

            try {
                polarisationAnalysis.setWindowWidth(textFieldWindowWidth.getText());
            } catch (MultiCompException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
                parsingError = true;
            }
            // The field is rewritten with the width the analysis now holds, so rejected text is
            // replaced by the stored value.
            textFieldWindowWidth.setText(String.valueOf(polarisationAnalysis.getWindowWidth()));

            try {
                polarisationAnalysis.setType(choiceType.getSelectedIndex());
            } catch (MultiCompException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
                parsingError = true;
            }

            if (parsingError) {
                return;
            }

            try {
                polarisationAnalysis.checkSettings();
            } catch (MultiCompException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
                return;
            }

            // variant is set to DEFAULT (index 0) so getCommandString picks "pol".
            variant = DEFAULT;
            try {
                apply();
            } catch (MultiCompException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
                return;
            }

        } else if (e.getSource().equals(textFieldWindowWidth)) {

            // An action from the width field only stores the width and redisplays the stored
            // value, without running the analysis.
            try {
                polarisationAnalysis.setWindowWidth(textFieldWindowWidth.getText());
            } catch (MultiCompException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
            }
            textFieldWindowWidth.setText(String.valueOf(polarisationAnalysis.getWindowWidth()));

        } else if (e.getSource().equals(choiceType)) {

            try {
                // A change of the type choice is stored at once; the analysis runs only from Apply
                // or a command.
                polarisationAnalysis.setType(choiceType.getSelectedIndex());
            } catch (MultiCompException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
            }

        }

    }

    /**
     * The settings are validated here as well, so commands, which bypass actionPerformed's check,
     * are checked too; any failure is rethrown unchanged before anything is applied.
     */
    protected void apply() throws MultiCompException {
        try {
            polarisationAnalysis.checkSettings();
        } catch (MultiCompException exception) {
            throw exception;
        }
        // Passes the configured analysis and the command string built from its current settings to
        // the frame.
        seisFrame.applyMultiCompProcess(polarisationAnalysis, getCommandString(), null);
    }

    //
    // remote command access methods
    //

    protected String[] commandNames = new String[0];

    protected String[] commandNamesShort = new String[0];

    protected static final int DEFAULT = 0;

    protected int variant = DEFAULT;

    protected String argumentString = "";

    /**
     * Return true if this manager handles the given command.
     */
    public boolean isCommandHandler(String commandString) {

        // The command is lower-cased and cut at its first space. With no space, indexOf returns
        // -1, substring throws, and the whole trimmed string is kept. For "POL type coherency" the
        // word checked is "pol".
        commandString = commandString.trim().toLowerCase();
        try {
            commandString = commandString.substring(0, commandString.indexOf(' '));
        } catch (Exception e) {
            // assume error means no space and no args
        }

        for (int i = 0; i < commandNames.length; i++) {
            if (commandString.equals(commandNames[i]) || commandString.equals(commandNamesShort[i])) {
                // variant is set as a side effect, which applyCommand and getCommandString rely
                // on.
                variant = i;
                return true;
            }
        }

        return false;
    }

    /**
     * Apply command string.
     */
    public void applyCommand(String commandString) throws JToolManagerException {

        // This call also sets variant, so it must come before parsing.
        if (isCommandHandler(commandString) == false) {
            throw new JToolManagerException("Not command handler: " + commandString);
        }

        String token = " ";
        this.argumentString = commandString;
        StringTokenizer tokens = new StringTokenizer(argumentString);
        try {

            tokens.nextToken(); // skip command name
            if (variant >= DEFAULT) {
                while (tokens.hasMoreTokens()) {
                    token = tokens.nextToken();

                    // Keywords are matched by prefix ("ty", "wi") and take the next token as their
                    // value. For "pol ty coherency wi 20" the type becomes index 1, the text "20"
                    // goes to setWindowWidth, and then apply runs. A type name not found in
                    // typeNames leaves the type as it was.
                    if (token.toLowerCase().startsWith("ty")) {
                        token = tokens.nextToken();

                        for (int i = 0; i < typeNames.length; i++) {
                            if (token.equalsIgnoreCase(typeNames[i])) {
                                polarisationAnalysis.setType(i);
                                break;
                            }
                        }

                    } else if (token.toLowerCase().startsWith("wi")) {
                        polarisationAnalysis.setWindowWidth(tokens.nextToken());
                    } else {
                        // Any other keyword aborts before apply, but settings parsed earlier in
                        // the same command stay set.
                        throw new JToolManagerException("Parsing or applying command", commandString, token);
                    }
                }

                apply();
            }

        } catch (NoSuchElementException e) {
            // A keyword with no following value ends up here; the exception reports the last token
            // read.
            throw new JToolManagerException("Parsing or applying command", commandString, token);
        } catch (MultiCompException e) {
            throw new JToolManagerException("Parsing or applying command: ERROR: " + e.toString(), commandString, token);
        }
    }

    /**
     * Return current command string for current values.
     */
    public String getCommandString() {

        if (variant < DEFAULT) {
            return "???";
        }

        String commandString;
        String commandNameShort = commandNamesShort[variant];

        // For type index 1 this gives "pol type COHERENCY width " followed by the stored width, a
        // form applyCommand parses back.
        commandString = commandNameShort + " type " + typeNames[polarisationAnalysis.getType()];
        commandString += " width " + polarisationAnalysis.getWindowWidth();

        return commandString;
    }
}
