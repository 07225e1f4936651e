/*
 * Drives the rotation angle of the active three-component gather, either from a typed value or
 * from ±1 and ±10 degree steps. A collapsible panel derives a relative azimuth correction from a
 * true angle and adds it to the gather's north and east components. Widget events and text
 * commands set variant and the shared trueRotationAngle and relativeRotAngle fields, then call
 * apply. apply either logs and redraws a rotation, or notifies the frame and applies the
 * correction. setRotationAngleCorrection keeps the two angles consistent and rewrites the panel
 * fields, and updateComponents refreshes the widgets from the gather after each change.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;
import net.galdaza.timedom.TimeDomainException;
import net.galdaza.util.PhysicalUnits;

/**
 * Toolbar for manual rotation of North-East traces and azimuth correction of three-component gathers.
 */

public class RotateToolManager extends JToolManager {

    protected SeisGram2KFrame seisFrame = null;

    // degree sign, decimal 176, hex 0xB0
    protected static final char CHAR_DEG = '\u00B0';

    /**
     * Step buttons are created once and reused on every layout, unlike the correction panel, which
     * is recreated each time.
     */
    protected AJLJButton buttonBigIncreaseRotation = null;
    protected AJLJButton buttonBigDecreaseRotation = null;
    protected AJLJButton buttonIncreaseRotation = null;
    protected AJLJButton buttonDecreaseRotation = null;
    protected JTextField textFieldRotationAngle = null;

    /**
     * Its text and tooltip are kept so they can be restored when the panel closes and the button
     * stops showing "X".
     */
    protected AJLJButton buttonAzimuthCorrection = null;
    protected String buttonAzimuthCorrectionText = null;
    protected String buttonAzimuthCorrectionToolTipText = null;
    protected JPanel azimuthCorrectionPanel = null;
    protected JTextField textFieldTrueRotationAngle = null;
    protected JTextField textFieldRelativeRotationAngle = null;
    /**
     * NaN means no true angle has been entered; a value parsed from its field is stored through
     * angle0to360.
     */
    protected double trueRotationAngle = Double.NaN;
    /**
     * The correction that apply adds, either derived from the true angle or typed directly. NaN
     * disables the apply button, and the remove action sets it to the negated current correction.
     */
    protected double relativeRotAngle = Double.NaN;
    protected AJLJButton buttonApplyCorrection; // apply to n&e comps
    protected AJLJButton buttonRemoveCorrection; // remove from n&e comps

    public RotateToolManager(SeisGram2KFrame seisFrame) {
        this.seisFrame = seisFrame;
        updateLabel();
    }

    public void updateLabel() {

        label = SeisGramText.ROTATE;
        // seisFrame must be assigned before this line, which builds the open button with it.
        button = new AJLJButton(seisFrame, seisFrame, label + "...");
        setToolTipText(SeisGramText.OPEN + " " + label + " " + SeisGramText.TOOLBAR);
    }

    public boolean useButton() {
        // return false if we are in school mode and not expert mode
        // return true if we are not in school mode
        return (seisFrame.isSchool() == false || seisFrame.isSchoolExpert());
    }

    public void layoutComponents(JToolBar toolBar) {

        toolBar.add(new JLabel(label + ":"));
        toolBar.addSeparator();

        toolBar.add(new JLabel(SeisGramText.ANGLE + ":", SwingConstants.RIGHT));
        // Reads the active gather's angle, so an active gather must exist when the toolbar is laid
        // out.
        textFieldRotationAngle = SwingExt.newJTextField(this, this,
                String.valueOf(seisFrame.getActiveGather().getRotationAngle()), 6);
        toolBar.add(textFieldRotationAngle);

        toolBar.addSeparator();
        if (buttonBigDecreaseRotation == null) {
            buttonBigDecreaseRotation = new AJLJButton(this, this, "-10" + CHAR_DEG, true);
        }
        toolBar.add(buttonBigDecreaseRotation);
        if (buttonDecreaseRotation == null) {
            buttonDecreaseRotation = new AJLJButton(this, this, "-1" + CHAR_DEG, true);
        }
        toolBar.add(buttonDecreaseRotation);
        if (buttonIncreaseRotation == null) {
            buttonIncreaseRotation = new AJLJButton(this, this, "+1" + CHAR_DEG, true);
        }
        toolBar.add(buttonIncreaseRotation);
        if (buttonBigIncreaseRotation == null) {
            buttonBigIncreaseRotation = new AJLJButton(this, this, "+10" + CHAR_DEG, true);
        }
        toolBar.add(buttonBigIncreaseRotation);

        toolBar.addSeparator();

        // azimuth correction
        toolBar.addSeparator();

        // NOTE: button used to toggle azimuth correction panel (never do reallocation)
        if (buttonAzimuthCorrection == null) {
            buttonAzimuthCorrectionText = SeisGramText.AZIMUTH_CORRECTION + "...";
            buttonAzimuthCorrectionToolTipText = SeisGramText.AZIMUTH_CORRECTION_TOOLTIP;
            buttonAzimuthCorrection = new AJLJButton(this, this, buttonAzimuthCorrectionText);
            buttonAzimuthCorrection.setToolTipText(buttonAzimuthCorrectionToolTipText);
        }
        toolBar.add(buttonAzimuthCorrection);

        // A new empty panel is made on each layout, so the check below sees no components and
        // always lays the correction panel out closed.
        azimuthCorrectionPanel = new JPanel();
        toolBar.add(azimuthCorrectionPanel);

        toolBar.validate();

        layoutAzimuthCorrectionComponents(azimuthCorrectionPanelIsVisible());

    }

    /**
     * Open or closed is encoded only by whether the panel has components, so the closed branch
     * must leave it empty for azimuthCorrectionPanelIsVisible to report false.
     */
    protected void layoutAzimuthCorrectionComponents(boolean open) {

        if (open) {

            // open azimuth correction panel
            buttonAzimuthCorrection.setText("X");
            buttonAzimuthCorrection.setToolTipText(SeisGramText.CLOSE);
            // Clearing first lets a reopen rebuild the contents without duplicate widgets. The two
            // angle fields are reused and keep their text, while the action buttons are rebuilt
            // each time.
            azimuthCorrectionPanel.removeAll();

            azimuthCorrectionPanel.add(new JLabel(SeisGramText.AZIMUTH_CORRECTION + ":"));
            azimuthCorrectionPanel.add(new JLabel(" ")); // spacer

            azimuthCorrectionPanel.add(new JLabel(SeisGramText.TRUE_ANGLE + ":", SwingConstants.RIGHT));
            if (textFieldTrueRotationAngle == null) {
                // do this first, so string has correct length for layout
                textFieldTrueRotationAngle = SwingExt.newJTextField(this, this, "     ", 6);
                // now set correct value
                textFieldTrueRotationAngle.setText(textFieldStringFor(trueRotationAngle));
            }
            azimuthCorrectionPanel.add(textFieldTrueRotationAngle);

            azimuthCorrectionPanel.add(new JLabel(SeisGramText.AZIMUTH_CORRECTION + ":", SwingConstants.RIGHT));
            if (textFieldRelativeRotationAngle == null) {
                // do this first, so string has correct length for layout
                textFieldRelativeRotationAngle = SwingExt.newJTextField(this, this, "     ", 6);
                // now set correct value
                textFieldRelativeRotationAngle.setText(textFieldStringFor(relativeRotAngle));
            }
            azimuthCorrectionPanel.add(textFieldRelativeRotationAngle);

            azimuthCorrectionPanel.add(new JLabel(" ")); // spacer

            buttonApplyCorrection = new AJLJButton(this, this, SeisGramText.APPLY_TIME_CORRECTION);
            buttonApplyCorrection.setToolTipText(SeisGramText.APPLY_TIME_CORRECTION_TOOLTIP);
            // The apply button starts disabled; setRotationAngleCorrection enables it once
            // relativeRotAngle holds a number.
            buttonApplyCorrection.setEnabled(false);
            azimuthCorrectionPanel.add(buttonApplyCorrection);

            buttonRemoveCorrection = new AJLJButton(this, this, SeisGramText.REMOVE_TIME_CORRECTION);
            buttonRemoveCorrection.setToolTipText(SeisGramText.REMOVE_TIME_CORRECTION_TOOLTIP);
            // Remove is enabled only while the gather's correction has a magnitude above
            // Float.MIN_VALUE, which in practice means any non-zero correction.
            buttonRemoveCorrection.setEnabled(
                    Math.abs(seisFrame.getActiveGather().getAzimuthCorrection()) > Float.MIN_VALUE);
            azimuthCorrectionPanel.add(buttonRemoveCorrection);

        } else {

            // close azimuth correction panel
            buttonAzimuthCorrection.setText(buttonAzimuthCorrectionText);
            buttonAzimuthCorrection.setToolTipText(buttonAzimuthCorrectionToolTipText);
            azimuthCorrectionPanel.removeAll();

        }

        azimuthCorrectionPanel.validate();

    }

    protected boolean azimuthCorrectionPanelIsVisible() {
        // The toggle needs no flag of its own; before the first layout the panel is null and
        // counts as closed.
        return (azimuthCorrectionPanel != null && azimuthCorrectionPanel.getComponentCount() > 0);
    }

    public void updateComponents() {
        if (textFieldRotationAngle != null) {
            textFieldRotationAngle.setText(String.valueOf(seisFrame.getActiveGather().getRotationAngle()));

            // Both correction angles are discarded on every refresh, so after a rotation or a
            // correction a new true or relative angle must be entered. With trueRotationAngle NaN,
            // the call below leaves relativeRotAngle NaN and the apply button disabled.
            trueRotationAngle = Double.NaN;
            relativeRotAngle = Double.NaN;
            if (azimuthCorrectionPanelIsVisible()) {
                setRotationAngleCorrection(null); // fill correction angle panel entries
                // disable azimuth correction action buttons if needed
                GatherPanel gather = seisFrame.getActiveGather();
                buttonApplyCorrection.setEnabled(!Double.isNaN(relativeRotAngle));
                buttonRemoveCorrection.setEnabled(Math.abs(gather.getAzimuthCorrection()) > Float.MIN_VALUE);
            }
        }
    }

    public void setAWTStates() {

        // The open button is enabled only for an active three-component gather that is not a
        // spectrogram gather.
        button.setEnabled(seisFrame.getActiveGather() != null && seisFrame.getActiveGather().isThreeCompSet()
                && !seisFrame.getActiveGather().isSpectrogramGather());
    }

    public void keyReleased(KeyEvent e) {

        if (e.getSource().equals(textFieldTrueRotationAngle) || e.getSource().equals(textFieldRelativeRotationAngle)) {
            JTextField field = (JTextField) e.getSource();
            String typedText = field.getText();
            // setRotationAngleCorrection rewrites the field with its formatted stored value, so
            // the typed text and caret are saved first and restored afterwards. The angles update
            // on each keystroke while the text stays as typed, and Math.min keeps the caret inside
            // the restored text.
            int caret = field.getCaretPosition();
            setRotationAngleCorrection(field);
            field.setText(typedText);
            field.setCaretPosition(Math.min(caret, typedText.length()));
        }

    }

    public void actionPerformed(ActionEvent e) {

        GatherPanel gather = seisFrame.getActiveGather();

        // Set before dispatch so the rotation paths reach apply as ROTATE. The correction buttons
        // overwrite it, and the other branches return early.
        variant = ROTATE;
        if (e.getSource().equals(buttonBigIncreaseRotation)) {
            // For example, an angle of 30 becomes 40 with the +10 button, and apply then logs "rot
            // to 40.0".
            gather.setRotationAngle(gather.getRotationAngle() + 10.);
        } else if (e.getSource().equals(buttonBigDecreaseRotation)) {
            gather.setRotationAngle(gather.getRotationAngle() - 10.);
        } else if (e.getSource().equals(buttonIncreaseRotation)) {
            gather.setRotationAngle(gather.getRotationAngle() + 1.);
        } else if (e.getSource().equals(buttonDecreaseRotation)) {
            gather.setRotationAngle(gather.getRotationAngle() - 1.);
        } else if (e.getSource().equals(textFieldRotationAngle)) {
            // A non-zero return from the text setter is treated as a rejection: the field shows
            // the gather's current angle again and apply is skipped.
            if (gather.setRotationAngle(textFieldRotationAngle.getText()) != 0) {
                textFieldRotationAngle.setText(String.valueOf(gather.getRotationAngle()));
                // error
                return;
            }
        }

        else if (e.getSource().equals(buttonAzimuthCorrection)) {

            // Toggles the panel without touching the gather or calling apply.
            layoutAzimuthCorrectionComponents(!azimuthCorrectionPanelIsVisible());
            return;

        } else if (e.getSource().equals(textFieldTrueRotationAngle)
                || e.getSource().equals(textFieldRelativeRotationAngle)) {

            // An action from a correction field only recomputes and redisplays the angles.
            setRotationAngleCorrection(e.getSource());
            return;

        } else if (e.getSource().equals(buttonApplyCorrection)) {

            // Uses relativeRotAngle as already computed; this button is enabled only while it is
            // not NaN.
            variant = AZCORR;

        } else if (e.getSource().equals(buttonRemoveCorrection)) {

            // The amount to add is the opposite of the current correction, e.g. -12.5 for a gather
            // corrected by 12.5.
            relativeRotAngle = -gather.getAzimuthCorrection();
            variant = AZCORR;

        } else {
            return;
        }

        apply();
    }

    /**
     * source selects what changed. null recomputes the relative angle from a stored true angle
     * after the gather's rotation has moved, while a field source parses that field. In every case
     * the finally block rewrites both fields and the button states while the panel is open, which
     * also replaces unparseable text with the stored values.
     */
    protected void setRotationAngleCorrection(Object source) {
        try {
            if (source == null) {
                // update azimuth correction panel entries
                if (!Double.isNaN(trueRotationAngle)) {
                    // Relative angle is the true angle minus the current rotation, passed through
                    // angleMinus180to180; e.g. a true angle of 40 with rotation 10 gives 30.
                    relativeRotAngle = PhysicalUnits.angleMinus180to180(
                            trueRotationAngle - seisFrame.getActiveGather().getRotationAngle());
                }
            } else if (source.equals(textFieldTrueRotationAngle)) {
                double trueAngle = PhysicalUnits
                        .angle0to360(valueForTextFieldString(textFieldTrueRotationAngle.getText()));
                if (!Double.isNaN(trueAngle)) {
                    // true rot angle changed
                    if (Double.isNaN(trueRotationAngle) || Math.abs(trueRotationAngle - trueAngle) > Float.MIN_VALUE) {
                        trueRotationAngle = trueAngle;
                        relativeRotAngle = PhysicalUnits.angleMinus180to180(
                                trueRotationAngle - seisFrame.getActiveGather().getRotationAngle());
                    }
                } else {
                    // A value that parses to NaN clears both angles, which disables the apply
                    // button.
                    trueRotationAngle = Double.NaN;
                    relativeRotAngle = Double.NaN;
                }
            } else if (source.equals(textFieldRelativeRotationAngle)) {
                double relAngle = PhysicalUnits
                        .angleMinus180to180(valueForTextFieldString(textFieldRelativeRotationAngle.getText()));
                if (!Double.isNaN(relAngle)) {
                    // rel rot angle changed
                    if (Double.isNaN(relativeRotAngle)
                            || Math.abs(relativeRotAngle - relAngle) > Float.MIN_VALUE) {
                        relativeRotAngle = relAngle;
                        // A typed relative angle no longer matches any true angle, so the true
                        // angle is cleared.
                        trueRotationAngle = Double.NaN;
                    }
                } else {
                    trueRotationAngle = Double.NaN;
                    relativeRotAngle = Double.NaN;
                }
            }
        } catch (NumberFormatException e) {
        } finally {
            // Parse failures are swallowed above. The visibility check ensures the fields and
            // buttons exist, since opening the panel creates them.
            if (azimuthCorrectionPanelIsVisible()) {
                textFieldTrueRotationAngle.setText(textFieldStringFor(trueRotationAngle));
                textFieldRelativeRotationAngle.setText(textFieldStringFor(relativeRotAngle));
                // update azimuth correction action buttons
                buttonApplyCorrection.setEnabled(!Double.isNaN(relativeRotAngle));
                buttonRemoveCorrection.setEnabled(
                        Math.abs(seisFrame.getActiveGather().getAzimuthCorrection()) > Float.MIN_VALUE);
            }
        }
    }

    protected void reDrawGather() {
        // Repaints first, then refreshes the widgets from the gather.
        seisFrame.paintGather();
        updateComponents();
    }

    protected void apply() {

        // variant comes from actionPerformed or isCommandHandler and decides whether the gather's
        // angle or its azimuth correction is applied.
        if (variant == ROTATE) {

            // update interface
            if (textFieldRotationAngle != null) {
                textFieldRotationAngle.setText(String.valueOf(seisFrame.getActiveGather().getRotationAngle()));

                // should set azimuth correction if opened
                setRotationAngleCorrection(null);
            }

            // Unlike the correction branch, rotation does not call
            // seismogramModifyingProcessToBeApplied.
            seisFrame.writeProcessingMessage(getCommandString());

            seisFrame.writeEndProcessingMessage();

            // The redraw also clears the correction angles through updateComponents.
            reDrawGather();

        } else if (variant == AZCORR) {

            // relativeRotAngle is added as is, so callers set it before calling apply. The frame
            // is notified before the gather is changed.
            GatherPanel gather = seisFrame.getActiveGather();

            // log command in process history
            seisFrame.writeProcessingMessage(getCommandString());

            // notify others that NS and EW channels will be modified
            seisFrame.seismogramModifyingProcessToBeApplied(getCommandString(), gather);

            // apply azimuth correction to both NS and EW components
            gather.addAzimuthCorrection(relativeRotAngle);

            // reset amplitude range
            gather.setInitAndLastAmpRange();

            // reset component panel entries
            updateComponents();

            seisFrame.writeEndProcessingMessage();

        }
    }

    //
    // remote command access methods
    //

    protected String[] commandNames = new String[] {"rotate", "azimuthcorrection"};

    /**
     * Parallel to commandNames; position i equals the variant constant, ROTATE 0 and AZCORR 1.
     */
    protected String[] commandNamesShort = new String[] {"rot", "azcorr"};

    protected static final int ROTATE = 0;

    protected static final int AZCORR = 1;

    /**
     * variant also picks the command name in getCommandString.
     */
    protected int variant = ROTATE;

    protected String argumentString = "";

    /**
     * Return true if this manager handles the given command.
     */
    public boolean isCommandHandler(String commandString) {
        // The command is lower-cased and cut at its first space. With no space, substring throws
        // on the -1 index and the whole string is checked, so "AZCORR remove" matches "azcorr".
        commandString = commandString.trim().toLowerCase();
        try {
            commandString = commandString.substring(0, commandString.indexOf(' '));
        } catch (Exception e) {
            // assume error means no space and no args
        }
        for (int i = 0; i < commandNames.length; i++) {
            if (commandString.equals(commandNames[i]) || commandString.equals(commandNamesShort[i])) {
                // Sets variant as a side effect for applyCommand and getCommandString.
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
        // Must run first: it sets variant, which chooses the parsing branch.
        if (isCommandHandler(commandString) == false) {
            throw new JToolManagerException("Not command handler: " + commandString);
        }
        String token = " ";
        this.argumentString = commandString;
        StringTokenizer tokens = new StringTokenizer(argumentString);
        try {
            tokens.nextToken(); // skip command name
            if (variant == ROTATE) {
                // Every token is read and an optional "to" keyword is skipped, so the last token
                // is the angle: "rot to 45" and "rot 45" both pass "45". With no argument, token
                // keeps its initial " ".
                while (tokens.hasMoreTokens()) {
                    token = tokens.nextToken();
                    if (token.toLowerCase().startsWith("to")) {
                        token = tokens.nextToken();
                    }
                }
                // Here only a negative return is treated as invalid, whereas actionPerformed
                // rejects any non-zero return.
                if (seisFrame.getActiveGather().setRotationAngle(token) < 0) {
                    throw new TimeDomainException("Invalid rotation angle: " + token);
                }
                apply();
            } else if (variant == AZCORR) {
                // An empty argument list is turned into the same parse error as a missing value.
                if (!tokens.hasMoreTokens()) {
                    throw new NoSuchElementException();
                }
                while (tokens.hasMoreTokens()) {
                    token = tokens.nextToken();
                    // Each token replaces relativeRotAngle, so the last one wins: "azcorr 15" adds
                    // 15, and "azcorr remove" adds the negated current correction.
                    if (token.toLowerCase().startsWith("rem")) {
                        relativeRotAngle = -seisFrame.getActiveGather().getAzimuthCorrection();
                    } else {
                        relativeRotAngle = Double.valueOf(token);
                    }
                }
                // A command with no argument is rejected above.
                apply();
            }
        } catch (NoSuchElementException e) {
            // Reports the last token read.
            throw new JToolManagerException("Parsing or applying command", commandString, token);
        } catch (TimeDomainException e) {
            throw new JToolManagerException("Parsing or applying command: ERROR: " + e.toString(),
                    commandString, token);
        }
    }

    /**
     * Return current command string for current values.
     */
    public String getCommandString() {

        if (variant < 0) {
            return "???";
        }
        String commandString;
        commandString = commandNamesShort[variant];

        if (variant == ROTATE) {
            // Gives e.g. "rot to 45.0"; the correction form is "azcorr " plus the amount, such as
            // "azcorr -12.5". applyCommand accepts both forms.
            commandString += " to " + String.valueOf(seisFrame.getActiveGather().getRotationAngle());
        } else if (variant == AZCORR) {
            commandString += " " + relativeRotAngle;
        }

        return commandString;

    }
}
