package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.galdaza.freq.ButterworthFilter;
import net.galdaza.freq.FilterException;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;

/**
 * Control for a band-pass, high-pass or low-pass filter. Extending classes set seisFrame, the
 * label and button (updateLabel), the filter and the command names.
 * The command variant (index in commandNames, commandNamesShort) is the filter type:
 * ButterworthFilter.BANDPASS, HIGHPASS, LOWPASS.
 * Command: name [type] [co fmin fmax | co f] [np order], e.g. "bp bu co 0.05 5.0 np 2",
 * "hp bu co 0.05", "lp co 5.0"; type is one of typeNames.
 */
public abstract class BandpassFilterToolManager extends JToolManager {

    /**
     * Set by the extending class before updateLabel and layoutComponents are used.
     */
    protected SeisGram2KFrame seisFrame = null;

    protected ButterworthFilter bandpassFilter;

    protected AJLJButton buttonApply;

    protected JComboBox choiceVariant;

    protected JTextField textFieldLowFreq;

    protected JTextField textFieldHighFreq;

    protected JTextField textFieldOrder;

    /**
     * The label and button are made by updateLabel of the extending class, once seisFrame is set.
     */
    protected BandpassFilterToolManager() {
    }

    public void layoutComponents(JToolBar toolBar) {
        toolBar.add(new JLabel(label + ":"));
        toolBar.addSeparator();
        buttonApply = new AJLJButton(this, this, SeisGramText.APPLY);
        toolBar.add(buttonApply);

        toolBar.add(new JLabel(SeisGramText.TYPE + ":", SwingConstants.RIGHT));
        choiceVariant = SwingExt.newChoice(null, commandNames);
        // The combo index is taken as the filter type, so commandNames must follow the order of
        // the ButterworthFilter type values.
        choiceVariant.setSelectedIndex(variant);
        // The listener is added after the initial selection, so that selection does not trigger
        // actionPerformed.
        choiceVariant.addActionListener(this);
        toolBar.add(choiceVariant);

        toolBar.add(new JLabel(SeisGramText.LOW_FREQ + ":", SwingConstants.RIGHT));
        textFieldLowFreq = SwingExt.newJTextField(this, this, String.valueOf(bandpassFilter.lowFreq), 5);
        toolBar.add(textFieldLowFreq);

        toolBar.add(new JLabel(SeisGramText.HIGH_FREQ + ":", SwingConstants.RIGHT));
        textFieldHighFreq = SwingExt.newJTextField(this, this, String.valueOf(bandpassFilter.highFreq), 5);
        toolBar.add(textFieldHighFreq);

        toolBar.add(new JLabel(SeisGramText.NUM_POLES + ":", SwingConstants.RIGHT));
        textFieldOrder = SwingExt.newJTextField(this, this, String.valueOf(bandpassFilter.order), 3);
        toolBar.add(textFieldOrder);

        toolBar.add(new JLabel(" "));
        // Runs only once every field exists, because updateComponents tests the text fields for
        // null.
        updateComponents();

        toolBar.validate();
    }

    /**
     * Shows the filter settings, and enables the corner frequency fields that the type uses.
     */
    public void updateComponents() {
        // The fields are null until layoutComponents runs. Before then, only the filter holds the
        // settings.
        if (textFieldLowFreq != null) {
            // Selecting an index fires an action event back into actionPerformed, so it is done
            // only when the selection differs.
            if (choiceVariant.getSelectedIndex() != variant) {
                choiceVariant.setSelectedIndex(variant);
            }
            textFieldLowFreq.setText(String.valueOf(bandpassFilter.lowFreq));
            textFieldHighFreq.setText(String.valueOf(bandpassFilter.highFreq));
            textFieldOrder.setText(String.valueOf(bandpassFilter.order));
            // Low-pass uses only the high corner, and high-pass uses only the low corner. The
            // unused field is disabled.
            textFieldLowFreq.setEnabled(variant != ButterworthFilter.LOWPASS);
            textFieldHighFreq.setEnabled(variant != ButterworthFilter.HIGHPASS);
        }
    }

    public void setAWTStates() {
        // Disabled when there is no active gather or when the active gather is a monitor.
        button.setEnabled(seisFrame.getActiveGather() != null && !seisFrame.getActiveGather().isMonitor());
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(choiceVariant)) {
            variant = choiceVariant.getSelectedIndex();
            updateComponents();
        } else if (event.getSource().equals(buttonApply)) {
            // every field is read before stopping, so each invalid field reports its own message
            boolean fail = !readField(textFieldLowFreq) | !readField(textFieldHighFreq) | !readField(textFieldOrder);
            if (fail) {
                return;
            }
            // The type is taken from the combo again, in case it changed without an action event.
            variant = choiceVariant.getSelectedIndex();
            try {
                apply();
            } catch (FilterException e) {
                seisFrame.writeMessage(e.getMessage());
            }
        } else {
            // Any other source is one of the text fields, for example after Enter is pressed.
            readField(event.getSource());
        }
    }

    /**
     * Sets the filter value of a text field, writes a message if it is invalid, and shows the
     * value in effect in the field. Returns false if the value is invalid.
     */
    protected boolean readField(Object field) {
        boolean ok = true;
        try {
            if (field == textFieldLowFreq) {
                bandpassFilter.setLowFreq(textFieldLowFreq.getText());
            } else if (field == textFieldHighFreq) {
                bandpassFilter.setHighFreq(textFieldHighFreq.getText());
            } else {
                bandpassFilter.setOrder(textFieldOrder.getText());
            }
        } catch (FilterException e) {
            seisFrame.writeMessage(e.getMessage());
            ok = false;
        }
        ((JTextField) field).setText(field == textFieldLowFreq ? String.valueOf(bandpassFilter.lowFreq)
                : field == textFieldHighFreq ? String.valueOf(bandpassFilter.highFreq) : String.valueOf(bandpassFilter.order));
        return ok;
    }

    protected void apply() throws FilterException {
        // The type is set right before checking, so the checks run against the selected variant.
        bandpassFilter.setType(variant);
        bandpassFilter.checkSettings();
        seisFrame.applyFreqProcess(bandpassFilter, getCommandString());
    }

    /* Command names, variant = filter type; the extending class fills them in */

    protected String[] commandNames = new String[0];

    protected String[] commandNamesShort = new String[0];

    /** names of the filter types (e.g. "bu" for Butterworth) */
    protected String[] typeNames = new String[0];

    /**
     * Index into typeNames. getCommandString leaves the type out when this index is out of range.
     */
    protected int typeIndex = 0;

    protected int variant = ButterworthFilter.BANDPASS;

    protected String argumentString = "";

    public boolean isCommandHandler(String commandArg) {
        // Matching ignores case and uses only the first word of the command.
        String command = commandArg.trim().toLowerCase();
        int space = command.indexOf(' ');
        if (space >= 0) {
            command = command.substring(0, space);
        }
        for (int i = 0; i < commandNames.length; i++) {
            if (command.equals(commandNames[i]) || command.equals(commandNamesShort[i])) {
                // This sets variant as a side effect, so "hp" selects high-pass before the
                // arguments are parsed.
                variant = i;
                return true;
            }
        }
        return false;
    }

    public void applyCommand(String commandArg) throws JToolManagerException {
        if (!isCommandHandler(commandArg)) {
            throw new JToolManagerException("Not command handler: " + commandArg);
        }
        String token = " ";
        argumentString = commandArg;
        StringTokenizer command = new StringTokenizer(argumentString);
        try {
            // Skips the command name, which was already matched.
            command.nextToken();
            while (command.hasMoreTokens()) {
                token = command.nextToken();
                String lower = token.toLowerCase();
                // Type names are tested before the keywords, so a type name starting with "co" or
                // "np" is taken as a type.
                int type = indexOf(lower, typeNames);
                if (type >= 0) {
                    typeIndex = type;
                } else if (lower.startsWith("co")) {
                    // the low corner, then the high one; one corner for high-pass and low-pass
                    if (variant != ButterworthFilter.LOWPASS) {
                        // Assigning to token keeps the last token read for the error message.
                        bandpassFilter.setLowFreq(token = command.nextToken());
                    }
                    if (variant != ButterworthFilter.HIGHPASS) {
                        bandpassFilter.setHighFreq(token = command.nextToken());
                    }
                } else if (lower.startsWith("np")) {
                    bandpassFilter.setOrder(token = command.nextToken());
                } else {
                    throw new JToolManagerException(JToolManagerException.PARSE_ERROR, argumentString, token);
                }
            }
            // Frequencies and order set while parsing remain on the filter even if apply then
            // fails.
            apply();
        } catch (NoSuchElementException e) {
            // Thrown when co or np is given without enough values after it.
            throw new JToolManagerException(JToolManagerException.PARSE_ERROR, argumentString, token);
        } catch (FilterException e) {
            throw new JToolManagerException(JToolManagerException.PARSE_ERROR + ": " + e.getMessage(), argumentString, token);
        }
    }

    protected static int indexOf(String name, String[] names) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getCommandString() {
        // Returns "???" for a variant with no short name.
        if (variant < 0 || variant >= commandNamesShort.length) {
            return "???";
        }
        String name = commandNamesShort[variant];
        if (typeIndex < typeNames.length) {
            name += " " + typeNames[typeIndex];
        }
        // in the form applyCommand parses, so the command can be replayed
        name += " co";
        if (variant != ButterworthFilter.LOWPASS) {
            name += " " + bandpassFilter.lowFreq;
        }
        if (variant != ButterworthFilter.HIGHPASS) {
            name += " " + bandpassFilter.highFreq;
        }
        // For example, "bp", "bu", corners 0.05 and 5.0 and order 2 give "bp bu co 0.05 5.0 np 2".
        // Low-pass with "lp" gives "lp bu co 5.0 np 2".
        return name + " np " + bandpassFilter.order;
    }

}
