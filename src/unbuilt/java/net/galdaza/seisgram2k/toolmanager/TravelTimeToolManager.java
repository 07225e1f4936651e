/*
 * Builds and drives a toolbar tab that places TauP travel-time marks on the active gather, from an
 * origin time (hour, minute, second), an epicentral distance and a source depth. Outside an
 * applet, the constructor checks that the TauP classes load and picks a model name. activate()
 * then builds one shared TauP_Time calculator, sets its phase list and seeds every gather through
 * initTauPGather. Each arrow button or text field changes a value on the active gather, and
 * updateTauP recomputes its arrivals and refreshes the fields. Distance units, depth step and the
 * origin-time or first-arrival mode are static, so every instance shares them.
 */
package net.galdaza.seisgram2k.toolmanager;

import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TauP_Time;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.seisgram2k.TravelTimeDialog;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.LeftRightJButton;
import net.galdaza.swing.SwingExt;
import net.galdaza.util.TimeInstant;

/**
 * Travel time tool tab. 
 */
public class TravelTimeToolManager extends JToolManager {

    /**
     * Formats every distance, depth and seconds field to two decimals, so 7.5 is shown as "7.50".
     */
    protected DecimalFormat decFormat = new DecimalFormat("0.00");
    protected SeisGram2KFrame seisFrame = null;
    protected AJLJButton buttonOptionsTravelTime;
    protected AJLJButton buttonToPicks;

    /**
     * Converts kilometres to degrees, so 200 km becomes 200 * 0.009 = 1.8 degrees; the gather
     * distance is kept in degrees.
     */
    protected static final double DEG_PER_KM = 0.009;

    // static fields to define user settings
    protected static String travelTimeDistanceUnits;
    /**
     * Depth change in km for one arrow click: 1.0 in km mode and 5.0 in degree mode, times ten
     * while shift is held.
     */
    protected static double travelTimeDepthStep;
    /**
     * Degrees per displayed distance unit: 0.009 in km mode and 1.0 in degree mode. Fields show
     * gather distance divided by it, and arrow steps are multiplied by it.
     */
    protected static double travelTimeDistMultiplier;
    /**
     * The two mode flags are set only through their setters, which keep exactly one of them true.
     */
    protected static boolean travelTimeFixOtime;
    /**
     * Passed to every updateTauP call on a gather, so the recalculation knows which mode is
     * active.
     */
    protected static boolean travelTimeFixFirstArrival;

    /**
     * Toggled by the key listener on the toolbar; while true, every arrow step is ten times
     * larger.
     */
    public boolean shiftKeyDown = false;

    /**
     * Cached absolute origin time of the active gather; setTravelTimeOtimeFromText takes its year,
     * month and day when it rebuilds the time from the fields.
     */
    protected TimeInstant travelTimeOtime;

    protected LeftRightJButton buttonTravelTimeDist;
    protected JTextField textFieldTravelTimeDist;
    protected JLabel labelTravelTimeDistanceUnits;
    protected LeftRightJButton buttonTravelTimeDepth;
    protected JTextField textFieldTravelTimeDepth;
    protected LeftRightJButton buttonTravelTimeOtimeHour;
    protected JTextField textFieldTravelTimeOtimeHour;
    protected JTextField textFieldTravelTimeOtimeMin;
    protected LeftRightJButton buttonTravelTimeOtimeMin;
    protected JTextField textFieldTravelTimeOtimeSec;
    protected LeftRightJButton buttonTravelTimeOtimeSec;

    // TauP class time
    protected TauP_Time tauPtime = null;
    // TauP model file or other TauP_Time "model name" argument
    protected String tauPmodelName = null;
    // TauP phase list name
    protected String travelTimePhaseList = null;

    /**
     * Throws when the TauP classes or the default model resource cannot be found, so a manager is
     * never created without a usable model.
     */
    public TravelTimeToolManager(SeisGram2KFrame seisFrame) throws Exception {

        this.seisFrame = seisFrame;
        decFormat = new DecimalFormat("0.00");
        updateLabel();

        // initialize TauP Travel Time tool
        if (!seisFrame.getFrameParent().isApplet()) {
            // first make sure optional TauP classes are available
            try {
                // Loads a TauP class by name only to test that the library is present;
                // ClassNotFoundException is reported and rethrown.
                Class.forName("edu.sc.seis.TauP.TauPException");
                // These setters write static fields, so the degree units and first-arrival mode
                // also apply to any other instance.
                setTravelTimeDistanceUnits(SeisGramText.DEG);
                setTravelTimeFixFirstArrival();
            } catch (ClassNotFoundException e) {
                seisFrame.printOptionalClassesNotFoundMessage("TauP toolkit");
                throw (e);
            }
        }

        // get tauPmodelName
        tauPmodelName = seisFrame.getParameter("taup.model");
        if (tauPmodelName == null) {
            String file;
            try {
                // getResource returns null when the model is not on the classpath, so getFile then
                // throws and the catch below reports and rethrows.
                file = getClass().getResource("/edu/sc/seis/TauP/StdModels/iasp91.taup").getFile();
                new File(file);
                // TauP_Time is given only the short model name, not the resolved resource path.
                tauPmodelName = "iasp91.taup";
            } catch (Exception e) {
                String message = "ERROR: Locating TauP model file: " + e;
                System.out.println(message);
                seisFrame.writeMessage(message);
                throw (e);
            }

        }
        System.out.println("INFO: TauP model name: " + tauPmodelName);

    }

    /**
     * Rebuilds the tab button each call, so the text follows the current label string.
     */
    public void updateLabel() {
        label = SeisGramText.TRAVEL_TIME;
        button = new AJLJButton(seisFrame, seisFrame, label + "...");
    }

    /**
     * Failures during TauP setup are logged and swallowed, so activating the tab never throws.
     * NoClassDefFoundError is caught before Error because it is a subclass and gets its own
     * message.
     */
    public void activate() {
        try {
            initTauP();
        } catch (NoClassDefFoundError e) {
            String message = "ERROR: Initializing TauP: " + e;
            System.out.println(message);
            seisFrame.writeMessage(message);
            seisFrame.printOptionalClassesNotFoundMessage("TauP toolkit");
            return;
        } catch (Error e) {
            System.out.println(this.getClass().getName() + ": " + "CAUGHT: Error:");
            e.printStackTrace();
            return;
        } catch (Exception e) {
            System.out.println(this.getClass().getName() + ": " + "CAUGHT: Exception:");
            e.printStackTrace();
            return;
        }
    }

    public void layoutComponents(JToolBar toolBar) {

        // Removes before adding so that calling the layout again does not register the key
        // listener twice.
        toolBar.removeKeyListener(this);
        toolBar.addKeyListener(this);

        // for Travel Time
        toolBar.add(new JLabel(label + ":"));
        toolBar.addSeparator();
        toolBar.addSeparator();
        SwingExt.initPanelLabel(SeisGramText.OTIME + ":", 4, toolBar);
        toolBar.addSeparator();
        SwingExt.initPanelLabel("h", toolBar);
        textFieldTravelTimeOtimeHour = SwingExt.newJTextField(this, this, 3);
        toolBar.add(textFieldTravelTimeOtimeHour);
        buttonTravelTimeOtimeHour = SwingExt.initPanelLeftRightButton(toolBar, this, this);
        toolBar.addSeparator();
        SwingExt.initPanelLabel("m", toolBar);
        textFieldTravelTimeOtimeMin = SwingExt.newJTextField(this, this, 3);
        toolBar.add(textFieldTravelTimeOtimeMin);
        buttonTravelTimeOtimeMin = SwingExt.initPanelLeftRightButton(toolBar, this, this);
        toolBar.addSeparator();
        SwingExt.initPanelLabel("s", toolBar);
        textFieldTravelTimeOtimeSec = SwingExt.newJTextField(this, this, 5);
        toolBar.add(textFieldTravelTimeOtimeSec);
        buttonTravelTimeOtimeSec = SwingExt.initPanelLeftRightButton(toolBar, this, this);
        // Fills the three origin-time fields and refreshes the cached origin-time instant from the
        // active gather.
        setOtimeTextFields();
        toolBar.addSeparator();
        toolBar.addSeparator();
        SwingExt.initPanelLabel(SeisGramText.DISTANCE + ":", 4, toolBar);
        toolBar.addSeparator();
        labelTravelTimeDistanceUnits = SwingExt.initPanelLabel(travelTimeDistanceUnits, toolBar);
        // Shows the gather distance in current units, e.g. 1.8 degrees in km mode as 1.8 / 0.009 =
        // "200.00".
        textFieldTravelTimeDist = SwingExt.newJTextField(this, this,
                decFormat.format(seisFrame.getActiveGather().getTravelTimeDist() / travelTimeDistMultiplier), 5);
        toolBar.add(textFieldTravelTimeDist);
        buttonTravelTimeDist = SwingExt.initPanelLeftRightButton(toolBar, this, this);
        setDistanceTextFields();
        toolBar.addSeparator();
        toolBar.addSeparator();
        SwingExt.initPanelLabel(SeisGramText.DEPTH + ":", 4, toolBar);
        toolBar.addSeparator();
        SwingExt.initPanelLabel("km", toolBar);
        textFieldTravelTimeDepth = SwingExt.newJTextField(this, this,
                decFormat.format(seisFrame.getActiveGather().getTravelTimeDepth()), 5);
        toolBar.add(textFieldTravelTimeDepth);
        buttonTravelTimeDepth = SwingExt.initPanelLeftRightButton(toolBar, this, this);
        setDepthTextFields();
        toolBar.addSeparator();
        toolBar.addSeparator();
        buttonOptionsTravelTime = SwingExt.initPanelButton(SeisGramText.OPTIONS + "...", toolBar, this, this);
        buttonToPicks = SwingExt.initPanelButton(SeisGramText.TO_PICKS, toolBar, this, this);

        // Revalidates the toolbar so the added components are laid out.
        toolBar.validate();
    }

    /**
     * The field is null until layoutComponents has run, so a refresh before then does nothing.
     */
    void setDistanceTextFields() {
        if (textFieldTravelTimeDist != null) {
            textFieldTravelTimeDist.setText(decFormat.format(seisFrame.getActiveGather().getTravelTimeDist() / travelTimeDistMultiplier));
        }
    }

    void setDepthTextFields() {
        if (textFieldTravelTimeDepth != null) {
            textFieldTravelTimeDepth.setText(decFormat.format(seisFrame.getActiveGather().getTravelTimeDepth()));
        }
    }

    /**
     * Converts the gather's numeric origin time into a TimeInstant, stores it in travelTimeOtime
     * and splits it into the hour, minute and seconds fields. Seconds pass through float before
     * formatting.
     */
    void setOtimeTextFields() {
        travelTimeOtime = seisFrame.getActiveGather().refTimeToTimeInstant(
                seisFrame.getActiveGather().getTravelTimeOtime());
        if (textFieldTravelTimeOtimeHour != null) {
            textFieldTravelTimeOtimeHour.setText(String.valueOf(travelTimeOtime.getHours()));
        }
        if (textFieldTravelTimeOtimeMin != null) {
            textFieldTravelTimeOtimeMin.setText(String.valueOf(travelTimeOtime.getMinutes()));
        }
        if (textFieldTravelTimeOtimeSec != null) {
            textFieldTravelTimeOtimeSec.setText(decFormat.format((float) travelTimeOtime.getSeconds()));
        }
    }

    /**
     * Reads all three origin-time fields together, whichever one fired. Returns -1 and leaves the
     * text as typed if any field fails to parse, or returns -1 after restoring the fields if the
     * gather rejects the new time; returns 0 on success.
     */
    int setTravelTimeOtimeFromText() {
        double newSeconds;
        int newMinutes;
        int newHours;
        try {
            newSeconds = Double.valueOf(textFieldTravelTimeOtimeSec.getText()).doubleValue();
        } catch (NumberFormatException e) {
            return (-1);
        }
        try {
            newMinutes = Integer.valueOf(textFieldTravelTimeOtimeMin.getText()).intValue();
        } catch (NumberFormatException e) {
            return (-1);
        }
        try {
            newHours = Integer.valueOf(textFieldTravelTimeOtimeHour.getText()).intValue();
        } catch (NumberFormatException e) {
            return (-1);
        }
        // Keeps year, month and day from the cached origin time, so only hour, minute and seconds
        // can be edited here.
        TimeInstant newOtime = new TimeInstant(
                travelTimeOtime.getYear(),
                travelTimeOtime.getMonth(),
                travelTimeOtime.getDate(),
                newHours, newMinutes, newSeconds);
        if (seisFrame.getActiveGather().setTravelTimeOtime(newOtime) < 0) {
            // Rewrites the fields from the gather's unchanged value, so the typed text is dropped.
            setOtimeTextFields();
            return (-1);
        } else {
            setOtimeTextFields();
            // Runs after the refresh, which already recomputed travelTimeOtime from the gather,
            // and replaces it with the typed instant.
            travelTimeOtime = newOtime;
            return(0);
        }
    }

    public void updateComponents() {
        setOtimeTextFields();
        setDistanceTextFields();
        setDepthTextFields();
    }

    /**
     * The tab button is enabled only while a gather is active.
     */
    public void setAWTStates() {
        button.setEnabled(seisFrame.getActiveGather() != null);
    }

    /**
     * Asks each gather in the list to close its TauP state.
     */
    public void close() {
        for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
            seisFrame.getGatherListElementAt(i).closeTauP();
        }
    }

    /**
     * Finds the control by its event source. Each arrow click changes one active-gather value,
     * refreshes that field and recomputes arrivals. A rejected text entry only restores its field
     * and skips the recompute.
     */
    public void actionPerformed(ActionEvent event) {

        // One distance step is one displayed unit in degrees: 1 * 0.009 = 0.009 degrees in km
        // mode, or 0.09 with shift.
        if (event.getSource().equals(buttonTravelTimeDist.right)) {
            double step = 1.;
            if (shiftKeyDown) {
                step = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeDist(
                    seisFrame.getActiveGather().getTravelTimeDist() + step * travelTimeDistMultiplier);
            setDistanceTextFields();
            updateTauP();
        } else if (event.getSource().equals(buttonTravelTimeDist.left)) {
            double step = 1.;
            if (shiftKeyDown) {
                step = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeDist(
                    seisFrame.getActiveGather().getTravelTimeDist() - step * travelTimeDistMultiplier);
            setDistanceTextFields();
            updateTauP();
        } else if (event.getSource().equals(textFieldTravelTimeDist)) {
            // The gather parses the text and converts it with the multiplier; a negative result
            // means it was rejected.
            if (seisFrame.getActiveGather().setTravelTimeDist(
                    textFieldTravelTimeDist.getText(), travelTimeDistMultiplier) < 0) {
                setDistanceTextFields();
            } else {
                setDistanceTextFields();
                updateTauP();
            }
        } else if (event.getSource().equals(buttonTravelTimeDepth.right)) {
            // Depth steps are in km whatever the distance units are: 5 km in degree mode, or 50 km
            // with shift.
            double step = travelTimeDepthStep;
            if (shiftKeyDown) {
                step *= 10.0;
            }
            seisFrame.getActiveGather().setTravelTimeDepth(
                    seisFrame.getActiveGather().getTravelTimeDepth() + step);
            setDepthTextFields();
            updateTauP();
        } else if (event.getSource().equals(buttonTravelTimeDepth.left)) {
            double step = travelTimeDepthStep;
            if (shiftKeyDown) {
                step *= 10.0;
            }
            seisFrame.getActiveGather().setTravelTimeDepth(
                    seisFrame.getActiveGather().getTravelTimeDepth() - step);
            setDepthTextFields();
            updateTauP();
        } else if (event.getSource().equals(textFieldTravelTimeDepth)) {
            if (seisFrame.getActiveGather().setTravelTimeDepth(
                    textFieldTravelTimeDepth.getText()) < 0) {
                setDepthTextFields();
            } else {
                setDepthTextFields();
                updateTauP();
            }
        } else if (event.getSource().equals(buttonTravelTimeOtimeSec.right)) {
            // The origin time is a count of seconds, so this adds 1 s, or 10 s with shift. The
            // minute and hour buttons below add 60 or 600 s and 3600 or 36000 s.
            double step = 1.;
            if (shiftKeyDown) {
                step = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() + step);
            setOtimeTextFields();
            updateTauP();
        } else if (event.getSource().equals(buttonTravelTimeOtimeSec.left)) {
            double step = 1.;
            if (shiftKeyDown) {
                step = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() - step);
            setOtimeTextFields();
            updateTauP();
        } else if (event.getSource().equals(textFieldTravelTimeOtimeSec)) {
            // Returns without recomputing when the three origin-time fields cannot be parsed or
            // the gather rejects the time.
            if (setTravelTimeOtimeFromText() < 0) {
                return;
            } else {
                updateTauP();
            }
        } else if (event.getSource().equals(buttonTravelTimeOtimeMin.right)) {
            double step = 60.;
            if (shiftKeyDown) {
                step = 10. * 60.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() + step);
            setOtimeTextFields();
            updateTauP();
        } else if (event.getSource().equals(buttonTravelTimeOtimeMin.left)) {
            double step = 60.;
            if (shiftKeyDown) {
                step = 10. * 60.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() - step);
            setOtimeTextFields();
            updateTauP();
        } else if (event.getSource().equals(textFieldTravelTimeOtimeMin)) {
            if (setTravelTimeOtimeFromText() < 0) {
                return;
            } else {
                updateTauP();
            }
        } else if (event.getSource().equals(buttonTravelTimeOtimeHour.right)) {
            double step = 60. * 60.;
            if (shiftKeyDown) {
                step = 10. * 60. * 60.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() + step);
            setOtimeTextFields();
            updateTauP();
        } else if (event.getSource().equals(buttonTravelTimeOtimeHour.left)) {
            double step = 60. * 60.;
            if (shiftKeyDown) {
                step = 10. * 60. * 60.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() - step);
            setOtimeTextFields();
            updateTauP();
        } else if (event.getSource().equals(textFieldTravelTimeOtimeHour)) {
            if (setTravelTimeOtimeFromText() < 0) {
                return;
            } else {
                updateTauP();
            }
        } else if (event.getSource().equals(buttonOptionsTravelTime)) {
            doTravelTimeDialog();
        } else if (event.getSource().equals(buttonToPicks)) {
            // Hands the active gather's computed arrivals over to its pick list.
            seisFrame.getActiveGather().convertArrivalsToPicks();
        }
    } //  end actionPerformed()

    /**
     * Reuses the existing tauPtime calculator, then reloads all three field groups from the gather
     * so they show the values it holds after the recalculation.
     */
    public void updateTauP() {
        // currently not updating TauP class if model or phase list has changed
        seisFrame.getActiveGather().updateTauP(tauPtime, travelTimeFixFirstArrival);
        setOtimeTextFields();
        setDistanceTextFields();
        setDepthTextFields();
    }

    public static String getTravelTimeDistanceUnits() {
        return (travelTimeDistanceUnits);
    }

    /**
     * Any unit string other than SeisGramText.KM selects degree mode, so the multiplier and depth
     * step always change together with the units.
     */
    public static void setTravelTimeDistanceUnits(String units) {
        travelTimeDistanceUnits = units;
        if (travelTimeDistanceUnits.compareTo(SeisGramText.KM) == 0) {
            travelTimeDistMultiplier = DEG_PER_KM;
            travelTimeDepthStep = 1.0;
        } else {
            travelTimeDistMultiplier = 1.0;
            travelTimeDepthStep = 5.0;
        }
    }

    public static boolean getTravelTimeFixOtime() {
        return (travelTimeFixOtime);
    }

    /**
     * Turning on fixed origin time turns off the fixed first arrival.
     */
    public static void setTravelTimeFixOtime() {
        travelTimeFixOtime = true;
        travelTimeFixFirstArrival = !travelTimeFixOtime;
    }

    public static boolean getTravelTimeFixFirstArrival() {
        return (travelTimeFixFirstArrival);
    }

    /**
     * Turning on fixed first arrival turns off the fixed origin time.
     */
    public static void setTravelTimeFixFirstArrival() {
        travelTimeFixFirstArrival = true;
        travelTimeFixOtime = !travelTimeFixFirstArrival;
    }

    void doTravelTimeDialog() {
        TravelTimeDialog travelTimeDialog = new TravelTimeDialog(this, seisFrame);
        // The label and distance fields are refreshed only after show() returns, reading the
        // static units the dialog may have changed.
        travelTimeDialog.show();
        travelTimeDialog.dispose();
        // update distance units label and text boxes in case they were changed in options dialog
        labelTravelTimeDistanceUnits.setText(travelTimeDistanceUnits);
        setDistanceTextFields();
    }

    /**
     * Listen to key events: for travel time controls - keep track of shift key when it is pressed.
     */
    public void keyPressed(KeyEvent e) {
        // Only the shift key is tracked; every other key is ignored.
        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftKeyDown = true;
        }
    }

    /**
     * Listen to key events: for travel time controls - keep track of shift key when it is pressed.
     */
    public void keyReleased(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftKeyDown = false;
        }
    }

    /**
     * Listen to key events: for travel time controls - keep track of shift key when it is pressed.
     */
    public void keyTyped(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftKeyDown = false;
        }
    }

    /** initializes travel time tables using TauP */
    protected void initTauP()
            throws NoClassDefFoundError {

        // Read only while the calculator is first built; on later calls it stays null, so gathers
        // not yet seeded fall back to their own source or the distance search.
        String tauPsourceParam = null;
        try {
            // create once, no need to do again
            if (tauPtime == null) {
                seisFrame.writeMessage("Initializing travel time tables (" + tauPmodelName + ") ...");
                if (tauPtime == null) {
                    tauPtime = new TauP_Time(tauPmodelName);
                    // init() runs once, right after construction; later activations reuse this
                    // calculator.
                    tauPtime.init();
                    // set default phase list initially
                    String defaultPhaseList = seisFrame.getParameter("taup.phases");
                    if (defaultPhaseList == null) {
                        defaultPhaseList = "p,s,P,S,Pn,Sn,PcP,ScS,Pdiff,Sdiff,PKP,SKS,pP,sS,sP,PP,SS,PPP,SSS";
                    }
                    // Must come after tauPtime is assigned, because setTravelTimePhaseList does
                    // nothing while tauPtime is null.
                    setTravelTimePhaseList(defaultPhaseList);
                    tauPsourceParam = seisFrame.getParameter("taup.source");
                }
                // Ends the "Initializing" status message on success; the catch below also sends it
                // before reporting the error.
                seisFrame.writeMessage("_READY");
            }
        } catch (Exception e) {
            seisFrame.writeMessage("_READY");
            String message = "ERROR: Initializing TauP: " + e;
            System.out.println(message);
            seisFrame.writeMessage(message);
            // If the calculator cannot be built, no gather is seeded or recomputed.
            return;
        }
        // Every gather in the list is seeded or recomputed, and any source string is split on
        // commas.
        for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
            initTauPGather(seisFrame.getGatherListElementAt(i),
                    tauPtime, tauPsourceParam, ",", travelTimeFixFirstArrival);
        }

    }

    /**
     * Get the current phase list used in TauP, comma delimited.
     */
    public String getTravelTimePhaseList() {
        return (travelTimePhaseList);
    }

    /**
     * Set the phase list used in TauP to the given comma delimited list of TauP phase names.
     */
    public void setTravelTimePhaseList(String phaseList) {
        // No-op before the calculator exists. The saved list changes only after TauP parses it, so
        // on a parse error getTravelTimePhaseList still returns the previous list.
        if (tauPtime != null) {
            try {
                tauPtime.clearPhaseNames();
                tauPtime.parsePhaseList(phaseList);
            } catch (Exception e) {
                String message = "ERROR: Initializing TauP: " + e;
                System.out.println(message);
                seisFrame.writeMessage(message);
                return;
            }
            // save phase list for display
            travelTimePhaseList = new String(phaseList);
        }
    }

    /** creates/recreates TauP travel time tables using TauP Toolkit */
    public int initTauPGather(GatherPanel g,
            TauP_Time t,
            String tauPsourceParam,
            String arg,
            boolean travelTimeFixFirstArrival) {

        // Seeding runs once per gather; the flag is set only after a seed succeeds, so a failed
        // gather is tried again on the next activation.
        if (!g.travelTimeInitlialized) {
            try {
                // set travel time table max depth
                g.travelTimeMaximumDepth = t.getTauModel().getRadiusOfEarth();

                // set initial tau_p source params based on tauPsourceParam,
                // or optimum for initial display of travel times of interest for given (and typical) station distance
                String tauPsource = g.getTauPsource();
                // A source string stored on the gather takes precedence over the "taup.source"
                // parameter.
                if (tauPsource == null) {
                    tauPsource = tauPsourceParam;
                }
                if (tauPsource != null) {

                    // tauPsourceParam may have actual initial Travel Time params
                    if (setInitialTauP(g, tauPsource, arg) < 0) {
                        return (-1);
                    }

                } else {

                    // set optimal (hopefully) initial Travel Time params to optimize initial display of pick travel time arrivals
                    if (setOptimalInitialTauP(g, t) < 0) {
                        return (-1);
                    }

                }


                g.travelTimeInitlialized = true;

            } catch (Exception e) {
                String message = "ERROR: TauP: " + e;
                System.out.println(message);
                seisFrame.writeMessage(message);
                return (-1);
            }
        }

        // create/recreate travel time tables
        if (g.updateTauP(t, travelTimeFixFirstArrival) < 0) {
            return (-1);
        }

        return (0);

    }

    /** sets active Travel Time parameters (TauP source) for given Gather from given String delimiter source parameters (travelTimeOtime travelTimeDepth travelTimeDist) */
    public int setInitialTauP(GatherPanel g,
            String tauPsource,
            String delimiter) {

        System.out.println("tauPsource: " + tauPsource);

        // Expects nine tokens in order: year, month, day, hour, minute, seconds, depth in km,
        // distance, units. Fewer than nine returns -1 and leaves the gather unchanged. Extra
        // tokens are ignored. A non-numeric token throws NumberFormatException, which
        // initTauPGather catches.
        StringTokenizer st = new StringTokenizer(tauPsource, delimiter);
        if (st.hasMoreTokens()) {
            int year = Integer.valueOf(st.nextToken()).intValue();
            if (st.hasMoreTokens()) {
                int mon = Integer.valueOf(st.nextToken()).intValue();
                if (st.hasMoreTokens()) {
                    int day = Integer.valueOf(st.nextToken()).intValue();
                    if (st.hasMoreTokens()) {
                        int hour = Integer.valueOf(st.nextToken()).intValue();
                        if (st.hasMoreTokens()) {
                            int min = Integer.valueOf(st.nextToken()).intValue();
                            if (st.hasMoreTokens()) {
                                double sec = Double.valueOf(st.nextToken()).doubleValue();
                                if (st.hasMoreTokens()) {
                                    double src_depth = Double.valueOf(st.nextToken()).doubleValue();
                                    if (st.hasMoreTokens()) {
                                        double distToArrival1 = Double.valueOf(st.nextToken()).doubleValue();
                                        if (st.hasMoreTokens()) {
                                            String distUnits = st.nextToken();
                                            TimeInstant ti = new TimeInstant(year, mon, day, hour, min, sec);
                                            g.setTravelTimeOtime(ti);
                                            g.travelTimeDepth = src_depth;
                                            g.travelTimeDist = distToArrival1;
                                            // The unit token matches "km" in any case; for
                                            // example, 200 km is stored as 1.8 degrees and
                                            // switches the shared units to km. Any other token
                                            // means the distance is already in degrees.
                                            if (distUnits.equalsIgnoreCase("km")) {
                                                setTravelTimeDistanceUnits(SeisGramText.KM);
                                                g.travelTimeDist *= DEG_PER_KM;
                                            } else {
                                                setTravelTimeDistanceUnits(SeisGramText.DEG);
                                            }
                                            return (0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return (-1);

    }

    /** sets active Travel Time parameters (TauP source) for given Gather for optimized initial display of Travel Time marks */
    public int setOptimalInitialTauP(GatherPanel g,
            TauP_Time t) {

        // optimize source location for phases of most interest for given station (and taking into account typical station distance)
        String[] savePhaseNames = t.getPhaseNames();
        // Limits the search to P, Pdiff and PKP, saving the current phase list so it can be
        // restored once the search succeeds.
        String[] newPhaseNames = {"P", "Pdiff", "PKP"};
        try {
            t.setPhaseNames(newPhaseNames);
            // Rounds the gather start time to the nearest second: 12.4 becomes 12 and 12.6 becomes
            // 13.
            g.travelTimeOtime = Math.floor(g.timeMin + 0.5);

            // Every search uses a fixed source depth of 33 km.
            g.travelTimeDepth = 33.;
            t.setSourceDepth(g.travelTimeDepth);

            // step station distance outward, halving the step, until the first P, Pdiff or PKP arrival
            // reaches the first quarter of the gather
            double minDist = 0.;
            double distIncrementFree = 32.;
            double distIncrement = distIncrementFree;
            // Search resolution in degrees: half the window length divided by 111.1. For a 600 s
            // window, 300 / 111.1 is about 2.70.
            double minIncrement = (8. * (g.timeMax - g.timeMin)) / 16. / 111.1;
            g.travelTimeDist = minDist;
            // The inner loop steps outward while the first listed arrival falls before a quarter
            // of the window. It then steps back one increment and halves the increment, until the
            // increment is no longer above minIncrement. For a 600 s window, passes run with 32,
            // 16, 8 and 4 degrees and stop when the increment reaches 2.
            while (distIncrement > minIncrement) {
                while (true) {
                    g.travelTimeDist += distIncrement;
                    // Distance is clamped at 180 degrees. Reaching 180 is treated like an
                    // overshoot below, so the step still shrinks.
                    if (g.travelTimeDist > 180.) {
                        g.travelTimeDist = 180.;
                    }
                    t.calculate(g.travelTimeDist);
                    Arrival[] arrivals = t.getArrivals();
                    // Stops the current pass when there are no arrivals, the first listed arrival
                    // is not before a quarter of the window, or the distance has reached 180.
                    if ((arrivals.length <= 0) || !(arrivals[0].getTime() < (g.timeMax - g.timeMin) / 4.)
                            || g.travelTimeDist >= 180.) {
                        g.travelTimeDist -= distIncrement;
                        distIncrement /= 2.;
                        break;
                    }
                }
            }
            // Steps back one more time by the final halved increment: 2 degrees in the 600 s
            // example.
            g.travelTimeDist -= distIncrement;

            // Puts back the full phase list saved before the search.
            t.setPhaseNames(savePhaseNames);

            return (0);

        } catch (Exception e) {
            String message = "ERROR: TauP: " + e;
            System.out.println(message);
            seisFrame.writeMessage(message);
            return (-1);
        }

    }

} // end of class TravelTimeToolManager
