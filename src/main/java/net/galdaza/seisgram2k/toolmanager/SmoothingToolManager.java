/*
 * Builds the smoothing toolbar and applies a time-domain smoothing process to the active gather.
 * It works from a half width in seconds and a smoothing type. The constructor seeds both values
 * from frame parameters. The toolbar's Apply button and the text command handler
 * (isCommandHandler, then applyCommand) both update these settings. Both paths end in apply, which
 * turns the seconds into a sample count for the active gather's sample interval and hands the
 * Smoothing object to the frame. getCommandString records each run in a form that applyCommand can
 * parse back.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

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
import net.galdaza.timedom.Smoothing;
import net.galdaza.timedom.TimeDomainException;
import net.galdaza.timedom.TimeDomainText;

/**
 * A general purpose smoothing tool manager.
 */

public class SmoothingToolManager extends JToolManager {

    /**
     * The position of each name is the type index used by smoothing.setType(int), by the combo box
     * selection and by getCommandString, which indexes this array with smoothing.type. Command
     * type values are matched against these names ignoring case.
     */
    protected String[] typeNames = {"BOXCAR", "TRIANGLE", "CAUSAL_BOXCAR", "CAUSAL_TRIANGLE"};

    protected SeisGram2KFrame seisFrame = null;
    protected Smoothing smoothing;
    /**
     * Stored in seconds, not samples; apply converts it to a sample count only when smoothing is
     * run.
     */
    protected double windowHalfWidthTime = 1.0;
    /**
     * Double.MIN_VALUE is the smallest positive double, so the range check rejects zero and every
     * negative half width.
     */
    private static final double SMOOTHING_WINDOW_MIN = Double.MIN_VALUE;
    private static final double SMOOTHING_WINDOW_MAX = Double.MAX_VALUE;
    protected AJLJButton buttonApplySmoothing;
    protected JTextField textFieldWindowHalfWidthTime;
    protected JComboBox choiceType;

    protected static final int DEFAULT = 0;

    public SmoothingToolManager(SeisGram2KFrame seisFrame) {

        this.seisFrame = seisFrame;

        updateLabel();

        smoothing = new Smoothing(SeisGramText.getLocaleString(), 1, 999);

        // A bad startup parameter is reported in the frame's message area and the default setting
        // is kept.
        try {
            String typeString = null;
            if ((typeString = seisFrame.getParameter("timedom.smooth.type")) != null) {
                smoothing.setType(typeString);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }

        try {
            String windowHalfWidthTimeString = null;
            if ((windowHalfWidthTimeString = seisFrame.getParameter("timedom.smooth.halfwidth")) != null) {
                setWindowHalfWidthTime(windowHalfWidthTimeString);
            }
        } catch (TimeDomainException e) {
            seisFrame.writeMessage("ERROR: " + e.toString());
        }

        commandNames = new String[]{"smooth"};
        commandNamesShort = new String[]{"smo"};

    }

    public void updateLabel() {
        label = SeisGramText.SMOOTHING;
        button = new AJLJButton(seisFrame, seisFrame, label + "...");
    }

    public void setWindowHalfWidthTime(double windowHalfWidthTimeIn) throws TimeDomainException {

        if (windowHalfWidthTimeIn < SMOOTHING_WINDOW_MIN
                || windowHalfWidthTimeIn > SMOOTHING_WINDOW_MAX) {
            throw new TimeDomainException(
                    TimeDomainText.invalid_smoothing_half_width_value + ":"
                    + " " + windowHalfWidthTimeIn);
        }

        windowHalfWidthTime = windowHalfWidthTimeIn;
    }

    /**
     * Non-numeric text such as "abc" raises the same TimeDomainException as an out-of-range
     * number, and the message carries the raw text.
     */
    public void setWindowHalfWidthTime(String windowHalfWidthTimeIn) throws TimeDomainException {

        double smoothingWindow = 0.;

        try {
            smoothingWindow = Double.parseDouble(windowHalfWidthTimeIn);
        } catch (NumberFormatException e) {
            throw new TimeDomainException(
                    TimeDomainText.invalid_smoothing_half_width_value + ":"
                    + " " + windowHalfWidthTimeIn);
        }

        setWindowHalfWidthTime(smoothingWindow);
    }

    public void layoutComponents(JToolBar toolBar) {

        toolBar.add(new JLabel(label + ":"));
        toolBar.addSeparator();
        // Passing this manager for the button and the text field lets their events reach
        // actionPerformed, which tells them apart by source.
        buttonApplySmoothing = new AJLJButton(this, this, SeisGramText.APPLY);
        toolBar.add(buttonApplySmoothing);
        toolBar.addSeparator();

        // The 4 is the Swing RIGHT alignment constant, so the label text is right-aligned.
        toolBar.add(new JLabel(SeisGramText.HALF_WIDTH + " " + SeisGramText.SEC + ":", 4));
        textFieldWindowHalfWidthTime = SwingExt.newJTextField(this, this, String.valueOf(windowHalfWidthTime), 5);
        toolBar.add(textFieldWindowHalfWidthTime);
        toolBar.addSeparator();

        toolBar.add(new JLabel(SeisGramText.TYPE + ":", 4));
        choiceType = SwingExt.newChoice(this, typeNames);
        // The combo starts at smoothing's current type index, which only lines up if type indices
        // follow typeNames order.
        choiceType.setSelectedIndex(smoothing.getType());
        toolBar.add(choiceType);
        toolBar.addSeparator();

        toolBar.validate();
    }

    public void updateComponents() {
    }

    /**
     * The tool button is enabled only when there is an active gather that is neither a monitor nor
     * a spectrogram gather.
     */
    public void setAWTStates() {
        button.setEnabled(
                seisFrame.getActiveGather() != null
                && !seisFrame.getActiveGather().isMonitor()
                && !seisFrame.getActiveGather().isSpectrogramGather());
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(buttonApplySmoothing)) {

            // The flag lets both the width and the type be checked and reported before the method
            // gives up.
            boolean error = false;

            try {
                setWindowHalfWidthTime(textFieldWindowHalfWidthTime.getText());
            } catch (TimeDomainException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
                error = true;
            }
            // Rewriting the field with the stored value reverts a rejected entry. For example,
            // typing -2 leaves the last valid width, such as 1.0, on display.
            textFieldWindowHalfWidthTime.setText(String.valueOf(windowHalfWidthTime));

            try {
                smoothing.setType(choiceType.getSelectedIndex());
            } catch (TimeDomainException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
                error = true;
            }

            if (error) {
                return;
            }

            try {
                smoothing.checkSettings();
            } catch (TimeDomainException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
                return;
            }

            // DEFAULT selects commandNamesShort[0], "smo", as the word that getCommandString
            // writes for this run.
            variant = DEFAULT;
            try {
                apply();
            } catch (TimeDomainException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
            }

        } else if (e.getSource().equals(textFieldWindowHalfWidthTime)) {
            // Pressing Enter in the field only stores the width; it does not run smoothing.
            try {
                setWindowHalfWidthTime(textFieldWindowHalfWidthTime.getText());
            } catch (TimeDomainException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
            }
            textFieldWindowHalfWidthTime.setText(String.valueOf(windowHalfWidthTime));

        } else if (e.getSource().equals(textFieldWindowHalfWidthTime)) {
            try {
                smoothing.setType(choiceType.getSelectedIndex());
            } catch (TimeDomainException exception) {
                seisFrame.writeMessage("ERROR: " + exception.toString());
            }
        }
    }

    protected void apply() throws TimeDomainException {

        try {
            // Any exception from reading the interval or setting the width is rethrown as a
            // TimeDomainException prefixed with the smoothing label.
            double sampleInt = seisFrame.getActiveGatherSampleInt();
            // convert half width from seconds to a sample count
            int nSmoothingWindowHalfWidth = 1 + (int) (windowHalfWidthTime / sampleInt);
            // The count is 1 plus the truncated ratio. For example, 0.5 s at a 0.125 s interval
            // gives 1 + 4 = 5 samples, and a width shorter than one sample still gives 1.
            smoothing.setWindowHalfWidth(nSmoothingWindowHalfWidth);
        } catch (Exception e) {
            throw new TimeDomainException(SeisGramText.SMOOTHING + ": " + e);
        }

        try {
            smoothing.checkSettings();
        } catch (TimeDomainException exception) {
            throw exception;
        }
        // The command string passed along describes the current variant, type and width, so the
        // same step can be replayed through applyCommand.
        seisFrame.applyTimeDomainProcess(smoothing, getCommandString());

    }

    // methods for CommandHandler interface -----------------------------
    protected String[] commandNames = new String[0];
    // these must be in the same order as commandNames
    protected String[] commandNamesShort = new String[0];

    /**
     * Index into commandNames chosen by isCommandHandler; getCommandString returns "???" when it
     * is negative.
     */
    protected int variant = DEFAULT;

    protected String argumentString = "";

    /**
     * Only the first word, lowercased, is compared. With no space, indexOf gives -1, substring
     * throws, and the caught exception leaves the whole trimmed string as that word. So "SMO ha 2"
     * and "smooth" both match index 0. A match also sets variant as a side effect.
     */
    public boolean isCommandHandler(String commandString) {
        String cs = commandString.trim().toLowerCase();
        try {
            cs = cs.substring(0, cs.indexOf(' '));
        } catch (Exception e) {
        };
        for (int i = 0; i < commandNames.length; i++) {
            if (cs.equals(commandNames[i]) || cs.equals(commandNamesShort[i])) {
                variant = i;
                return true;
            }
        }
        return false;
    }

    public void applyCommand(String commandString) throws JToolManagerException {

        if (!isCommandHandler(commandString)) {
            throw new JToolManagerException("Not command handler: "
                    + commandString);
        }

        try {
            // Checks the stored width against the valid range again before any command options are
            // read.
            setWindowHalfWidthTime(windowHalfWidthTime);
        } catch (Exception e) {
            throw new JToolManagerException(e.getMessage());
        }

        String token = " ";
        argumentString = commandString;
        StringTokenizer st = new StringTokenizer(argumentString);
        try {
            // Skips the command word itself; the remaining tokens are keyword and value pairs.
            st.nextToken();
            if (variant >= 0) {
                while (st.hasMoreTokens()) {
                    token = st.nextToken();
                    // Keywords match by prefix, so "ty" and "type" both set the type. A name that
                    // matches no entry in typeNames leaves the type unchanged without an error.
                    if (token.toLowerCase().startsWith("ty")) {
                        token = st.nextToken();
                        for (int i = 0; i < typeNames.length; i++) {
                            if (token.equalsIgnoreCase(typeNames[i])) {
                                smoothing.setType(i);
                                break;
                            }
                        }
                    } else if (token.toLowerCase().startsWith("ha")) {
                        // Any token starting with "ha" takes the next token as the half width in
                        // seconds.
                        setWindowHalfWidthTime(st.nextToken());
                    } else {
                        throw new JToolManagerException("Parsing or applying command",
                                commandString, token);
                    }
                }
                // Smoothing runs once, after all options are parsed. For "smo ty triangle ha 0.5",
                // type 1 and a width of 0.5 s are both set before apply.
                apply();
            }
        } catch (NoSuchElementException ex) {
            // Reached when a keyword is the last token and has no value, for example "smo ha". The
            // error names the last token read.
            throw new JToolManagerException("Parsing or applying command",
                    commandString, token);
        } catch (TimeDomainException ex) {
            throw new JToolManagerException("Parsing or applying command"
                    + ": ERROR: " + ex.toString(), commandString, token);
        }

    }

    /**
     * Produces text such as "smo type TRIANGLE ha 0.5", which applyCommand parses back because
     * "type" starts with "ty".
     */
    public String getCommandString() {

        if (variant < 0) {
            return "???";
        }
        String cs = commandNamesShort[variant];

        cs += " type " + typeNames[smoothing.type];

        cs += " ha " + windowHalfWidthTime;

        return cs;
    }

}
