/*
 * Builds a toolbar for a Gaussian frequency filter and keeps one GaussianFilter whose centre
 * frequency and alpha come from two text fields or from a text command. Button clicks and Enter in
 * either field arrive at actionPerformed. Each field's text is pushed into the filter, and the
 * field is then rewritten from the filter. Commands are matched by isCommandHandler and parsed by
 * applyCommand. The button path and the command path both end in apply, which checks the settings
 * and passes the filter, with its command string, to the frame.
 */
package net.galdaza.seisgram2k;

import java.awt.event.ActionEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.galdaza.freq.FilterException;
import net.galdaza.freq.GaussianFilter;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;

public class GaussianFilterToolManager extends JToolManager {

    protected SeisGram2KFrame seisFrame = null;

    protected GaussianFilter gaussianFilter;

    protected AJLJButton buttonApplyGaussianFilter;

    protected JTextField textFieldCenterFreq;

    protected JTextField textFieldAlpha;

    public GaussianFilterToolManager(SeisGram2KFrame seisFrame) {
        this.seisFrame = seisFrame;

        updateLabel();
        // The filter must exist before layoutComponents, which seeds both text fields from its
        // centFreq and alpha.
        gaussianFilter = new GaussianFilter(SeisGramText.getLocaleString(), 1.0, 10.0);
        // Index i in commandNames, commandNamesShort and commandVariant describes one command, so
        // the three arrays must stay the same length.
        commandNames = new String[1];
        commandNamesShort = new String[1];
        commandNames[0] = "gaussian";
        commandNamesShort[0] = "gau";
    }

    public void updateLabel() {
        label = SeisGramText.GAUSSIAN_FILTER;
        button = new AJLJButton(seisFrame, seisFrame, label + "...");
    }

    public void layoutComponents(JToolBar toolBar) {
        toolBar.add(new JLabel(label + ":"));
        toolBar.addSeparator();
        buttonApplyGaussianFilter = new AJLJButton(this, this, SeisGramText.APPLY);
        toolBar.add(buttonApplyGaussianFilter);

        toolBar.add(new JLabel(SeisGramText.CENT_FREQ + ":", SwingConstants.RIGHT));
        textFieldCenterFreq = SwingExt.newJTextField(this, this, String.valueOf(gaussianFilter.centFreq), 5);
        toolBar.add(textFieldCenterFreq);

        toolBar.add(new JLabel(SeisGramText.ALPHA + ":", SwingConstants.RIGHT));
        textFieldAlpha = SwingExt.newJTextField(this, this, String.valueOf(gaussianFilter.alpha), 5);
        toolBar.add(textFieldAlpha);

        toolBar.add(new JLabel(" "));

        toolBar.validate();
    }

    public void updateComponents() {

    }

    public void setAWTStates() {
        // The button is enabled only when an active gather exists and it is not a monitor.
        button.setEnabled(seisFrame.getActiveGather() != null && !seisFrame.getActiveGather().isMonitor());
    }

    public void actionPerformed(ActionEvent event) {
        if(event.getSource().equals(buttonApplyGaussianFilter)) {
            // Both setters run even if the first throws, so one click reports every bad field; the
            // fail flag then stops the filter from being applied.
            boolean fail = false;

            try {
                gaussianFilter.setCentFreq(textFieldCenterFreq.getText());
            } catch(FilterException e) {
                seisFrame.writeMessage(e.getMessage());
                fail = true;
            }

            try {
                gaussianFilter.setAlpha(textFieldAlpha.getText());
            } catch(FilterException e) {
                seisFrame.writeMessage(e.getMessage());
                fail = true;
            }

            // Writing the filter's values back replaces rejected text with the value the filter
            // still holds.
            textFieldCenterFreq.setText(String.valueOf(gaussianFilter.centFreq));
            textFieldAlpha.setText(String.valueOf(gaussianFilter.alpha));

            if(fail) return;

            try {
                gaussianFilter.checkSettings();
            } catch(FilterException e) {
                seisFrame.writeMessage(e.getMessage());
                return;
            }

            // DEFAULT selects index 0, so getCommandString produces the short name "gau".
            variant = DEFAULT;
            try {
                apply();
            } catch(FilterException e) {
                seisFrame.writeMessage(e.getMessage());
            }
        } else if(event.getSource().equals(textFieldCenterFreq)) {
            try {
                gaussianFilter.setCentFreq(textFieldCenterFreq.getText());
            } catch(FilterException e) {
                seisFrame.writeMessage(e.getMessage());
            }
            textFieldCenterFreq.setText(String.valueOf(gaussianFilter.centFreq));
        } else if(event.getSource().equals(textFieldAlpha)) {
            try {
                gaussianFilter.setAlpha(textFieldAlpha.getText());
            } catch(FilterException e) {
                seisFrame.writeMessage(e.getMessage());
            }
            textFieldAlpha.setText(String.valueOf(gaussianFilter.alpha));
        }
    }

    protected void apply() throws FilterException {
        try {
            gaussianFilter.checkSettings();
        } catch(FilterException e) {
            throw e;
        }
        // The command string passed here has the same form that applyCommand parses.
        seisFrame.applyFreqProcess(gaussianFilter, getCommandString());

    }

    /* Constants for variants of command */

    protected static final int DEFAULT = 0;

    protected static final int[] commandVariant = { DEFAULT };

    protected String[] commandNames = new String[0];

    protected String[] commandNamesShort = new String[0];

    /* Common variables */

    protected int variant = DEFAULT;

    protected String argumentString = "";

    public boolean isCommandHandler(String commandArg) {
        // Matching is by prefix after trimming and lowercasing, so "  GAU alpha 5" matches.
        // Because "gaussian" starts with "gau", only the short-name test matters for the first
        // entry.
        String command = commandArg.trim().toLowerCase();
        for(int i = 0; i < commandNames.length; i++) {
            if(command.startsWith(commandNames[i]) || command.startsWith(commandNamesShort[i])) {
                variant = commandVariant[i];
                return true;
            }
        }
        return false;
    }

    public void applyCommand(String commandArg) throws JToolManagerException {
        if(!isCommandHandler(commandArg)) { throw new JToolManagerException("Not command handler: " + commandArg);
        }

        String token = " ";

        this.argumentString = commandArg;

        StringTokenizer command = new StringTokenizer(argumentString);
        try {
            // The first token is the command name itself and is skipped.
            command.nextToken();

            if(variant >= 0) {
                while(command.hasMoreTokens()) {
                    token = command.nextToken();
                    // Arguments are keyword-value pairs, and keywords also match by prefix, so
                    // "fcentre 2" sets the centre frequency. A keyword with no value after it
                    // raises NoSuchElementException, which is reported with that keyword as the
                    // token.
                    if(token.toLowerCase().startsWith("fcent")) {
                        gaussianFilter.setCentFreq(command.nextToken());
                    } else if(token.toLowerCase().startsWith("alpha")) {
                        gaussianFilter.setAlpha(command.nextToken());
                    } else {
                        // An unknown keyword stops parsing before apply runs. Values set by
                        // earlier pairs remain in the filter.
                        throw (new JToolManagerException("Parsing command", argumentString, token));
                    }
                }
                // apply runs only after every pair has been parsed, and it checks the combined
                // settings once.
                apply();
            }
        } catch(NoSuchElementException e) {
            throw (new JToolManagerException("Parsing command", argumentString, token));
        } catch(FilterException e) {
            throw (new JToolManagerException("Parsing command: " + e.getMessage(), argumentString, token));
        }

    }

    public String getCommandString() {
        String name = "???";
        if(variant < 0) return name;
        name = commandNamesShort[variant];
        // With centFreq 2.5 and alpha 8.0 this gives "gau fcent 2.5 alpha 8.0", which applyCommand
        // can parse back.
        name += " fcent " + gaussianFilter.centFreq + " alpha " + gaussianFilter.alpha;
        return name;
    }

}
