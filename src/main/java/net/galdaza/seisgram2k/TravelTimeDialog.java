/*
 * Builds a modal dialog whose controls start from the travel time tool's current settings and, on
 * OK, writes them back and recalculates the arrivals. The distance units and the fix choice are
 * read and written through static methods of TravelTimeToolManager, while the phase list is read
 * from and written to the given toolManager instance. Each pair of radio buttons is preset so one
 * is selected, then grouped by choicePanel. Any button press hides the dialog, but only OK changes
 * settings, so Cancel leaves everything as it was.
 */
package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.galdaza.seisgram2k.toolmanager.TravelTimeToolManager;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.SwingExt;

/**
 * TravelTimeDialog
 * 
 * The options of the travel time tool, in a modal dialog: the units of the distance shown
 * (degrees or km), what is kept when the distance changes (the origin time or the time of the
 * first arrival), and the TauP phase list. OK applies them and recalculates the arrivals.
 */
public class TravelTimeDialog extends JDialog implements ActionListener {

    protected TravelTimeToolManager toolManager;

    protected JRadioButton degButton, kmButton, fixOtimeButton, fixFirstArrivalButton;

    protected JTextField phaseListField;

    protected AJLJButton okButton, cancelButton;

    public TravelTimeDialog(TravelTimeToolManager toolManager, SeisGram2KFrame seisFrame) {

        super(seisFrame.getJFrame(), SeisGramText.TRAVEL_TIME_DIALOG_TITLE + " (" + toolManager.getModelName() + ")", true);
        this.toolManager = toolManager;

        // Degrees is selected unless the stored units compare equal to SeisGramText.KM, so any
        // other stored value, or a value differing only in case, is shown as degrees.
        degButton = new JRadioButton(SeisGramText.DEG,
                TravelTimeToolManager.getTravelTimeDistanceUnits().compareTo(SeisGramText.KM) != 0);
        // Each second button starts as the opposite of its first, so exactly one of each pair is
        // selected before they are grouped.
        kmButton = new JRadioButton(SeisGramText.KM, !degButton.isSelected());
        fixOtimeButton = new JRadioButton(SeisGramText.ORIGIN_TIME, TravelTimeToolManager.getTravelTimeFixOtime());
        fixFirstArrivalButton = new JRadioButton(SeisGramText.FIRST_ARRIVAL, !fixOtimeButton.isSelected());
        phaseListField = new JTextField(toolManager.getTravelTimePhaseList(), 30);

        JPanel options = new JPanel(new GridLayout(0, 1));
        options.add(choicePanel(SeisGramText.DISTANCE_UNITS, degButton, kmButton));
        options.add(choicePanel(SeisGramText.FIX, fixOtimeButton, fixFirstArrivalButton));
        JPanel phasePanel = new JPanel();
        phasePanel.add(new JLabel(SeisGramText.PHASE_LIST + ":"));
        phasePanel.add(phaseListField);
        options.add(phasePanel);

        JPanel buttons = new JPanel();
        buttons.add(okButton = new AJLJButton(this, null, SeisGramText.OK));
        buttons.add(cancelButton = new AJLJButton(this, null, SeisGramText.CANCEL));

        getContentPane().setLayout(new BorderLayout());
        options.setBorder(SwingExt.defaultEmptyBorder);
        getContentPane().add(options, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        // Placed after pack(), so the final size is known when the dialog is centred over the
        // frame.
        setLocationRelativeTo(seisFrame);
    }

    /** a labelled row of two choices of which one is selected */
    protected JPanel choicePanel(String label, JRadioButton first, JRadioButton second) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(label));
        // The group is not kept in a field; adding the buttons to it is enough for Swing to keep
        // only one of them selected.
        ButtonGroup group = new ButtonGroup();
        group.add(first);
        group.add(second);
        panel.add(first);
        panel.add(second);
        return panel;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            TravelTimeToolManager.setTravelTimeDistanceUnits(degButton.isSelected() ? SeisGramText.DEG : SeisGramText.KM);
            if (fixOtimeButton.isSelected()) {
                TravelTimeToolManager.setTravelTimeFixOtime();
            } else {
                TravelTimeToolManager.setTravelTimeFixFirstArrival();
            }
            toolManager.setTravelTimePhaseList(phaseListField.getText().trim());
            // Runs after the units, fix choice and phase list are stored, so the recalculation
            // uses the new values.
            toolManager.updateTauP(true);
        }
        // Reached for both buttons; hiding the modal dialog returns control to whoever made it
        // visible.
        setVisible(false);
    }

}
