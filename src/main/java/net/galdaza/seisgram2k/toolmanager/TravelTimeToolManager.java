/*
 * Runs the TauP travel-time toolbar. It loads one TauP_Time calculator, lets the user set origin
 * time, epicentral distance and source depth for the active gather, and passes each change to
 * every gather so that predicted phase arrivals are recomputed. The static settings (distance
 * units, step sizes, and which of origin time or first arrival stays fixed) are shared by all
 * instances and are set by initializeTauP before the toolbar is built. Each gather is seeded once
 * by initTauPGather, either from a comma-separated source string or by a distance search. The two
 * script commands, marktimes and timetosynthetics, go through activate and then turn the arrivals
 * into picks or synthetics.
 */
package net.galdaza.seisgram2k.toolmanager;

import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TauP_Time;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.TravelTimeDialog;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.LeftRightJButton;
import net.galdaza.swing.SwingExt;
import net.galdaza.util.TimeInstant;

public class TravelTimeToolManager extends JToolManager {

    /**
     * Phase list used by initTauP when the "taup.phases" parameter is absent and the frame is not
     * the school version.
     */
    public static final String DEFAULT_PHASES = "p,s,P,S,Pn,Sn,PcP,ScS,Pdiff,Sdiff,PKP,SKS,pP,sS,sP,PP,SS,PPP,SSS";
    public static final String DEFAULT_PHASES_SCHOOL = "P,S,PmP,PcP,PP,SS,PKP,PKiKP,PKIKP,Lr";


    /**
     * All distance, depth and seconds text fields use this format, so 4.5 is shown as "4.50".
     */
    protected DecimalFormat decFormat = new DecimalFormat("0.00");

    protected SeisGram2KFrame seisFrame = null;

    // TravelTime GUI Components
    protected AJLJButton buttonOptionsTravelTime;
    protected AJLJButton buttonRayInfoTravelTime;
    protected AJLJButton buttonToPicks;
    protected AJLJButton buttonToSynth;
    /**
     * Multiplying kilometres by this gives degrees, so 500 km becomes 4.5 degrees; setInitialTauP
     * and setTravelTimeDistanceUnits depend on it.
     */
    protected static final double DEG_PER_KM = 0.009; // 360 / (40008 km)
    protected static String travelTimeDistanceUnits;
    /**
     * Depth arrow step in km: 1 in km mode and 5 in degree mode, and ten times that with shift
     * held.
     */
    protected static double travelTimeDepthStep;
    /**
     * Degrees per displayed distance unit. Gathers store distance in degrees, and the text field
     * shows the distance divided by this value, so 9 degrees shows as 1000.00 in km mode.
     */
    protected static double travelTimeDistMultiplier;
    /**
     * setTravelTimeFixOtime and setTravelTimeFixFirstArrival always leave these two flags opposite
     * to each other, and only travelTimeFixFirstArrival is passed on to the gathers.
     */
    protected static boolean travelTimeFixOtime;  // if true (i.e. origin time locked), then preferred arrival(s) are calculated
    protected static boolean travelTimeFixFirstArrival; // if true, calculate only earliest arrival ?
    /**
     * Set and cleared by the key listeners. While it is true, every arrow step is multiplied by
     * ten.
     */
    public boolean shiftKeyDown = false;
    /**
     * One-shot request. The next updateComponents converts arrivals to picks, closes TauP and
     * clears the flag.
     */
    protected boolean convertToPicksImmediately = false;
    /**
     * Cached origin time of the active gather. Only its year, month and date are reused when the
     * h/m/s text fields are parsed back.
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
    /**
     * Single calculator shared by all gathers. initTauP creates it lazily, and updateTauP hands
     * the same object to each gather.
     */
    protected TauP_Time tauPtime = null;
    protected String tauPmodelName = null;
    /**
     * Phase list exactly as accepted, including any Lr entry that setTravelTimePhaseList removes
     * before passing the list to TauP.
     */
    protected String travelTimePhaseList = null;
    /**
     * Set only by the timetosynthetics command. When it is null, synthetics fall back to
     * travelTimePhaseList.
     */
    protected String synthPhaseList = null;
    /**
     * Model file name resolved by initializeTauP and copied into each instance's tauPmodelName by
     * the constructor.
     */
    public static String tauPmodelNameStatic = null;

    /**
     * The label and buttons are built before TauP is checked. An exception from initializeTauP,
     * such as a missing TauP class, propagates and aborts construction.
     */
    public TravelTimeToolManager(SeisGram2KFrame frame) throws Exception {

        super();

        seisFrame = frame;

        decFormat = new DecimalFormat("0.00");

        updateLabel();

        initializeTauP(seisFrame);
        tauPmodelName = tauPmodelNameStatic;

    }

    /**
     * Outside an applet, this checks that the TauP classes load, sets degrees as the distance
     * unit, and fixes origin time for the school version or first arrival otherwise. A missing
     * class prints a notice and is rethrown. The model name comes from the "taup.model" parameter,
     * or defaults to "iasp91.taup".
     */
    public static void initializeTauP(SeisGram2KFrame frame) throws Exception {

        // check for TauP classes
        if (!frame.getFrameParent().isApplet()) {
            try {
                String className = "edu.sc.seis.TauP.TauPException";
                Class.forName(className);
                setTravelTimeDistanceUnits(SeisGramText.DEG);
                if (frame.isSchool()) {
                    setTravelTimeFixOtime();
                }
                else {
                    setTravelTimeFixFirstArrival();
                }
            } catch (ClassNotFoundException e) {
                frame.printOptionalClassesNotFoundMessage("TauP toolkit");
                throw e;
            }
        }

        // tauP model name
        tauPmodelNameStatic = frame.getParameter("taup.model");
        // A model name taken from the parameter is used as given. Only the default name goes
        // through the suffix check below.
        if (tauPmodelNameStatic == null) {
            try {
                tauPmodelNameStatic = "iasp91.taup";
            } catch (Exception e) {
                // should never get here
                String msg = "ERROR: Locating TauP model file: " + e;
                System.out.println(msg);
                frame.writeMessage(msg);
                throw e;
            }
            if (!tauPmodelNameStatic.endsWith(".taup")) {
                tauPmodelNameStatic = tauPmodelNameStatic + ".taup";
            }
        }
        System.out.println("INFO: TauP model name: " + tauPmodelNameStatic);

    }

    /**
     * A new text button is created on every call, but the icon button is created only once and
     * reused. If the image cannot be loaded, the icon button shows the phases text instead.
     */
    public void updateLabel() {
        label = SeisGramText.PHASES;
        button = new AJLJButton(seisFrame, seisFrame, label + "...");
        // Set Icons and button labels
        if (iconButton == null) {
            iconButton = new AJLJButton(seisFrame, seisFrame, null);
        }
        if (!SwingExt.setImage(seisFrame.getClass(), seisFrame.getJFrame(), iconButton, "TravelTime.gif")) {
            iconButton.setText(SeisGramText.PHASES);
        }
        iconButton.setToolTipText(SeisGramText.TRAVEL_TIME_TOOLTIP);
    }

    /**
     * The school version hides the text button.
     */
    public boolean useButton() {
        return (!seisFrame.isSchool());
    }

    public void activate() {
        activate(null, true);
    }

    /**
     * The school version always passes false as doUpdate, whatever force is. A null gather makes
     * initTauP seed every gather.
     */
    public void activate(GatherPanel gather, boolean force) {

        try {
            if (seisFrame.isSchool()) {
                initTauP(gather, false);
            } else {
                initTauP(gather, force);
            }

        } catch(NoClassDefFoundError ex) {
            // This catch must stay ahead of the Error catch. NoClassDefFoundError is a subclass of
            // Error and would otherwise be reported only as a generic error.
            String msg = "ERROR: Initializing TauP: " + ex;
            System.out.println(msg);
            seisFrame.writeMessage(msg);
            seisFrame.printOptionalClassesNotFoundMessage("TauP toolkit");

        } catch(Error ex) {
            System.out.println(getClass().getName() + ": " + "CAUGHT: Error:");
            ex.printStackTrace();

        } catch(Exception ex) {
            System.out.println(getClass().getName() + ": " + "CAUGHT: Exception:");
            ex.printStackTrace();

        }
    }

    /**
     * Builds origin-time, distance and depth fields with left/right step buttons, followed by the
     * option buttons. All of these share this object as their action and key listener.
     */
    public void layoutComponents(JToolBar toolBar) {

        // Removing the listener before adding it keeps repeated layouts from registering it twice,
        // which would deliver each shift key event more than once.
        toolBar.removeKeyListener(this);
        toolBar.addKeyListener(this);

        toolBar.add(new JLabel(label + ":"));
        toolBar.addSeparator();

        // create otime components
        toolBar.addSeparator();
        SwingExt.initPanelLabel(SeisGramText.OTIME + ":", 4, toolBar);

        toolBar.addSeparator();
        SwingExt.initPanelLabel("h", toolBar);
        textFieldTravelTimeOtimeHour  = SwingExt.newJTextField(this, this, 3);
        toolBar.add(textFieldTravelTimeOtimeHour);
        buttonTravelTimeOtimeHour = SwingExt.initPanelLeftRightButton(toolBar, this, this);

        toolBar.addSeparator();
        SwingExt.initPanelLabel("m", toolBar);
        textFieldTravelTimeOtimeMin  = SwingExt.newJTextField(this, this, 3);
        toolBar.add(textFieldTravelTimeOtimeMin);
        buttonTravelTimeOtimeMin = SwingExt.initPanelLeftRightButton(toolBar, this, this);

        toolBar.addSeparator();
        SwingExt.initPanelLabel("s", toolBar);
        textFieldTravelTimeOtimeSec  = SwingExt.newJTextField(this, this, 5);
        toolBar.add(textFieldTravelTimeOtimeSec);
        buttonTravelTimeOtimeSec = SwingExt.initPanelLeftRightButton(toolBar, this, this);

        // Called only after all three time fields exist. The setters skip null fields, so calling
        // earlier would leave fields blank.
        setOtimeTextFields();

        // create distance components
        toolBar.addSeparator();
        toolBar.addSeparator();
        SwingExt.initPanelLabel(SeisGramText.DISTANCE + ":", 4, toolBar);

        toolBar.addSeparator();
        labelTravelTimeDistanceUnits = SwingExt.initPanelLabel(travelTimeDistanceUnits, toolBar);

        // Shows the stored degrees in the current unit: 9 degrees divided by a 0.009 multiplier
        // displays as 1000.00.
        textFieldTravelTimeDist  = SwingExt.newJTextField(this, this, decFormat.format(seisFrame.getActiveGather().getTravelTimeDist() / travelTimeDistMultiplier), 5);
        toolBar.add(textFieldTravelTimeDist);
        buttonTravelTimeDist = SwingExt.initPanelLeftRightButton(toolBar, this, this);

        setDistanceTextFields();

        // create depth components
        toolBar.addSeparator();
        toolBar.addSeparator();
        SwingExt.initPanelLabel(SeisGramText.DEPTH + ":", 4, toolBar);

        toolBar.addSeparator();
        SwingExt.initPanelLabel("km", toolBar);

        textFieldTravelTimeDepth  = SwingExt.newJTextField(this, this, decFormat.format(seisFrame.getActiveGather().getTravelTimeDepth()), 5);
        toolBar.add(textFieldTravelTimeDepth);
        buttonTravelTimeDepth = SwingExt.initPanelLeftRightButton(toolBar, this, this);

        setDepthTextFields();

        // Options etc.
        toolBar.addSeparator();
        toolBar.addSeparator();
        buttonOptionsTravelTime = SwingExt.initPanelButton(SeisGramText.OPTIONS + "...", toolBar, this, this);

        buttonToPicks = SwingExt.initPanelButton(SeisGramText.TO_PICKS, toolBar, this, this);
        // In the school version buttonToSynth stays null, so its branch in actionPerformed can
        // never match.
        if (!seisFrame.isSchool()) {
            buttonToSynth = SwingExt.initPanelButton(SeisGramText.TO_SYNTHETIC, toolBar, this, this);
        }

        buttonRayInfoTravelTime = SwingExt.initPanelButton(SeisGramText.RAY_INFO, toolBar, this, this);

        toolBar.validate();

        // calculate travel times immediately in school version
        if (seisFrame.isSchool() ) {
            // The school version opens the options dialog at once and then computes arrivals,
            // without waiting for the user to press a button.
            doTravelTimeDialog();
            updateTauP(true);
        }

    }

    /**
     * The null check lets updateTauP and the dialog refresh fields before layoutComponents has
     * created them.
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
     * Re-reads the origin time from the active gather and overwrites travelTimeOtime on every
     * call. Hours and minutes are shown as integers and seconds with two decimals.
     */
    void setOtimeTextFields() {
        travelTimeOtime = seisFrame.getActiveGather().refTimeToTimeInstant(seisFrame.getActiveGather().getTravelTimeOtime());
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
     * Returns -1 if any of the three fields is not a number, and leaves the gather untouched in
     * that case. Otherwise it builds a new instant on the cached date and returns the gather's own
     * accept or reject result.
     */
    int setTravelTimeOtimeFromText() {
        // set otime text fields and internal class otime values
        double sec = 0.;
        try {
            sec = (Double.valueOf(textFieldTravelTimeOtimeSec.getText())).doubleValue();
        } catch (NumberFormatException e) {
            return -1;
        }
        int min = 0;
        try {
            min = (Integer.valueOf(textFieldTravelTimeOtimeMin.getText())).intValue();
        } catch (NumberFormatException e) {
            return -1;
        }
        int hour = 0;
        try {
            hour = (Integer.valueOf(textFieldTravelTimeOtimeHour.getText())).intValue();
        } catch (NumberFormatException e) {
            return -1;
        }
        // The date comes from the cached instant, so the text fields can change only the hour,
        // minute and second of the same day.
        TimeInstant t = new TimeInstant(travelTimeOtime.getYear(), travelTimeOtime.getMonth(),
                travelTimeOtime.getDate(), hour, min, sec);
        // If the gather rejects the time, the fields are refilled from the gather's current value,
        // so invalid text disappears.
        if (seisFrame.getActiveGather().setTravelTimeOtime(t) < 0) {
            setOtimeTextFields();
            return -1;
        } else {
            // setOtimeTextFields reassigns travelTimeOtime from the gather, and the next line then
            // replaces it with the parsed instant.
            setOtimeTextFields();
            travelTimeOtime = t;
            return 0;
        }
    }

    /**
     * Handles a pending convert-to-picks request before refreshing the fields. This means the
     * fields are refreshed even after close has run.
     */
    public void updateComponents() {

        if (convertToPicksImmediately) {
            seisFrame.getActiveGather().convertArrivalsToPicks(true);
            convertToPicksImmediately = false;
            this.close();
            seisFrame.clearMenuOptions();
        }
        setOtimeTextFields();
        setDistanceTextFields();
        setDepthTextFields();
    }

    /**
     * Enables the icon button only when every seismogram's gcarc lies in [min, 360). The minimum
     * is 0 by default, 30 in the school version when its toolbar is disabled, and is overridden by
     * "taup.dist.min". For example, in the school version a trace at 25 degrees disables the
     * button.
     */
    public void setAWTStates() {
        // check distance
        boolean enable = true;
        double dist = 0.;
        if (seisFrame.isSchool()) {
            if (!seisFrame.enableTraveltimeToolbar) {
                dist = 30.;
            }
        }
        // A value that cannot be parsed is ignored, so the default minimum from above still
        // applies.
        String dist_str = seisFrame.getParameter("taup.dist.min");
        if (dist_str != null) {
            try {
                dist = Double.parseDouble(dist_str);
            } catch (Exception e) {
            }
        }
        GatherPanel gather = seisFrame.getActiveGather();
        if (gather != null) {
            Seismogram seis[] = gather.getSeismograms();
            for (int i = 0; i < seis.length; i++) {
                if ((seis[i].gcarc < dist) || (seis[i].gcarc >= 360.)) {
                    enable = false;
                }
            }
        }
        this.iconButton.setEnabled(enable);
        // The text button depends only on whether there is an active gather, not on the distance
        // check.
        button.setEnabled(gather != null);
    }

    /**
     * Closes TauP on every gather, not just the active one.
     */
    public void close() {
        // close TauP for all gather panels
        for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
            seisFrame.getGatherListElementAt(i).closeTauP(true);
        }
    }

    /**
     * Each step button changes the active gather's value, refreshes its field and recomputes all
     * gathers. Each text field is applied on Enter, and rejected input only restores the field,
     * with no recomputation.
     */
    public void actionPerformed(ActionEvent event) {

        // A distance step is one display unit converted to degrees: 0.009 degrees in km mode (1
        // km), or 10 km with shift held.
        if (event.getSource().equals(buttonTravelTimeDist.right)) {
            double distmult = 1.;
            if (shiftKeyDown) {
                distmult = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeDist(seisFrame.getActiveGather().getTravelTimeDist() +
                    distmult * travelTimeDistMultiplier);
            setDistanceTextFields();
            updateTauP(true);
            return;
        } else if (event.getSource().equals(buttonTravelTimeDist.left)) {
            double distmult = 1.;
            if (shiftKeyDown) {
                distmult = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeDist(seisFrame.getActiveGather().getTravelTimeDist() - distmult * travelTimeDistMultiplier);
            setDistanceTextFields();
            updateTauP(true);
            return;
        } else if (event.getSource().equals(textFieldTravelTimeDist)) {
            // The gather parses the text itself and scales it by the multiplier. A negative return
            // means the text was rejected.
            if (seisFrame.getActiveGather().setTravelTimeDist(textFieldTravelTimeDist.getText(),
                travelTimeDistMultiplier) < 0) {
                setDistanceTextFields();
                return;
            } else {
                 setDistanceTextFields();
                 updateTauP(true);
                return;
            }

        } else if (event.getSource().equals(buttonTravelTimeDepth.right)) {
            // Depth steps use travelTimeDepthStep in km: with degrees as the unit, a click is 5 km
            // and a shift-click is 50 km.
            double delta = travelTimeDepthStep;
            if (shiftKeyDown) {
                delta *= 10.;
            }
            seisFrame.getActiveGather().setTravelTimeDepth(seisFrame.getActiveGather().getTravelTimeDepth() + delta);
            setDepthTextFields();
            updateTauP(true);
            return;
        } else if (event.getSource().equals(buttonTravelTimeDepth.left)) {
            double delta = travelTimeDepthStep;
            if (shiftKeyDown) {
                delta *= 10.;
            }
            seisFrame.getActiveGather().setTravelTimeDepth(seisFrame.getActiveGather().getTravelTimeDepth() - delta);
            setDepthTextFields();
            updateTauP(true);
            return;
        } else if (event.getSource().equals(textFieldTravelTimeDepth)) {
            if (seisFrame.getActiveGather().setTravelTimeDepth(textFieldTravelTimeDepth.getText()) < 0) {
                setDepthTextFields();
                return;
            } else {
                setDepthTextFields();
                updateTauP(true);
                return;
            }

        } else if (event.getSource().equals(buttonTravelTimeOtimeSec.right)) {
            double distmult = 1.;
            if (shiftKeyDown) {
                distmult = 10.;
            }
            // Origin time is held in seconds, so the seconds arrows move it by 1 s, or 10 s with
            // shift held.
            seisFrame.getActiveGather().setTravelTimeOtime(seisFrame.getActiveGather().getTravelTimeOtime() + distmult);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (event.getSource().equals(buttonTravelTimeOtimeSec.left)) {
            double distmult = 1.;
            if (shiftKeyDown) {
                distmult = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(seisFrame.getActiveGather().getTravelTimeOtime() - distmult);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (event.getSource().equals(textFieldTravelTimeOtimeSec)) {
            // All three time fields are parsed together, so pressing Enter in any one of them
            // applies all three.
            if (setTravelTimeOtimeFromText() < 0) {
                return;
            } else {
                updateTauP(true);
                return;
            }

        } else if (event.getSource().equals(buttonTravelTimeOtimeMin.right)) {
            // The minutes arrows move the time by 60 s, or 600 s with shift held. Carrying into
            // the hour is left to the gather's time arithmetic.
            double distmult = 60.;
            if (shiftKeyDown) {
                distmult = 600.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(seisFrame.getActiveGather().getTravelTimeOtime() + distmult);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (event.getSource().equals(buttonTravelTimeOtimeMin.left)) {
            double distmult = 60.;
            if (shiftKeyDown) {
                distmult = 600.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(seisFrame.getActiveGather().getTravelTimeOtime() - distmult);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (event.getSource().equals(textFieldTravelTimeOtimeMin)) {
            if (setTravelTimeOtimeFromText() < 0) {
                return;
            } else {
                updateTauP(true);
                return;
            }

        } else if (event.getSource().equals(buttonTravelTimeOtimeHour.right)) {
            // The hours arrows move the time by 3600 s, or 36000 s with shift held.
            double distmult = 3600.;
            if (shiftKeyDown) {
                distmult = 36000.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(seisFrame.getActiveGather().getTravelTimeOtime() + distmult);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (event.getSource().equals(buttonTravelTimeOtimeHour.left)) {
            double distmult = 3600.;
            if (shiftKeyDown) {
                distmult = 36000.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(seisFrame.getActiveGather().getTravelTimeOtime() - distmult);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (event.getSource().equals(textFieldTravelTimeOtimeHour)) { // hours
            if (setTravelTimeOtimeFromText() < 0) {
                return;
            } else {
                updateTauP(true);
                return;
            }

        } else if (event.getSource().equals(buttonOptionsTravelTime)) {
            doTravelTimeDialog();
        } else if (event.getSource().equals(buttonRayInfoTravelTime)) {
            displayRayInfo();
        } else if (event.getSource().equals(buttonToPicks)) {
            // Converts arrivals for the active gather only; other gathers keep their arrivals.
            seisFrame.getActiveGather().convertArrivalsToPicks(true);
        } else if (event.getSource().equals(buttonToSynth)) {
            // Uses the phase list from the last timetosynthetics command if there is one,
            // otherwise the toolbar's phase list.
            seisFrame.getActiveGather().convertArrivalsToSynthetic(synthPhaseList != null ? synthPhaseList : travelTimePhaseList);

        }
    }

    /**
     * Recomputes arrivals on every gather with the shared calculator, then refreshes the fields
     * from the active gather. The gathers may have changed the stored values.
     */
    public void updateTauP(boolean doUpdate) {

        for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
            seisFrame.getGatherListElementAt(i).updateTauP(tauPtime, travelTimeFixFirstArrival, doUpdate);
        }
        setOtimeTextFields();
        setDistanceTextFields();
        setDepthTextFields();

    }

    public static String getTravelTimeDistanceUnits() {
        return travelTimeDistanceUnits;
    }

    /**
     * Any value other than KM is treated as degrees. Because these settings are static, the change
     * applies to all gathers and instances at once.
     */
    public static void setTravelTimeDistanceUnits(String travelTimeDistanceUnits) {
        TravelTimeToolManager.travelTimeDistanceUnits = travelTimeDistanceUnits;
        if (travelTimeDistanceUnits.compareTo(SeisGramText.KM) == 0) {
            travelTimeDistMultiplier = DEG_PER_KM;
            travelTimeDepthStep = 1.;
        } else { // DEG
            travelTimeDistMultiplier = 1.;
            travelTimeDepthStep = 5.;
        }
    }

    public static boolean getTravelTimeFixOtime() {
        return travelTimeFixOtime;
    }

    /**
     * Fixing origin time always clears the first-arrival flag.
     */
    public static void setTravelTimeFixOtime() {
        travelTimeFixOtime = true;
        travelTimeFixFirstArrival = false;
    }

    public static boolean getTravelTimeFixFirstArrival() {
        return travelTimeFixFirstArrival;
    }

    /**
     * Fixing the first arrival always clears the origin-time flag.
     */
    public static void setTravelTimeFixFirstArrival() {
        travelTimeFixFirstArrival = true;
        travelTimeFixOtime = false;
    }

    /**
     * layoutComponents must have run first, because the units label is written to after the dialog
     * is disposed.
     */
    void doTravelTimeDialog() {
        TravelTimeDialog dialog = new TravelTimeDialog(this, seisFrame);
        dialog.setVisible(true);
        dialog.dispose();

        // update components and bounds
        labelTravelTimeDistanceUnits.setText(travelTimeDistanceUnits);
        // The distance field is reformatted because the stored degrees may now need a different
        // multiplier.
        setDistanceTextFields();
    }

    void displayRayInfo() {
        // The message window is opened first, so the ray information printed by the gather can be
        // seen.
        seisFrame.setMessageWindowShown(true);
        seisFrame.getActiveGather().displayRayInfo(travelTimePhaseList);
    }

    /**
     * Only the shift key is tracked here. Other keys pass through without effect.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftKeyDown = true;
        }

    }

    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftKeyDown = false;
        }

    }

    public void keyTyped(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftKeyDown = false;
        }

    }

    /**
     * The calculator is created only once. Failure writes a message and returns before any gather
     * is touched. The source string is read only on that first creation, so later calls seed new
     * gathers from their own source or by a distance search.
     */
    protected void initTauP(GatherPanel gather, boolean doUpdate)
            throws NoClassDefFoundError {

        String source = null;
        try {

            if (tauPtime == null) {
                seisFrame.writeMessage("Initializing travel time tables (" + tauPmodelName + ")...");
                if (tauPtime == null) {
                    tauPtime = new TauP_Time (tauPmodelName);
                    tauPtime.init();
                    // School version without "taup.phases" uses "$" as the list; otherwise
                    // DEFAULT_PHASES is used.
                    String phaseList = seisFrame.getParameter("taup.phases");
                    if (phaseList == null) {
                        if (seisFrame.isSchool()) {
                            phaseList = "$";
                        }
                        else {
                            phaseList = DEFAULT_PHASES;
                        }
                    }
                    setTravelTimePhaseList(phaseList);
                    source = seisFrame.getParameter("taup.source");
                }
                seisFrame.writeMessage("_READY");
            }

        } catch (Exception ex) {
            // "_READY" is written on failure too, so the status line does not stay on the
            // initializing message.
            seisFrame.writeMessage("_READY");
            String msg = "ERROR: Initializing TauP: " + ex;
            System.out.println(msg);
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
            seisFrame.writeMessage(msg);
            return;
        }

        // (re)calculate gathers
        if (gather == null) {
            // A null gather means every gather in the list is seeded or updated, using "," as the
            // separator for the source string.
            for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
                initTauPGather(seisFrame.getGatherListElementAt(i), tauPtime, source, ",", travelTimeFixFirstArrival, doUpdate);
            }
        } else {
            initTauPGather(gather, tauPtime, source, ",", travelTimeFixFirstArrival, doUpdate);
        }
    }

    public String getTravelTimePhaseList() {
        return travelTimePhaseList;
    }

    /**
     * Removes the ".taup" suffix. If there is no suffix, lastIndexOf returns -1, substring throws,
     * and the full name is returned.
     */
    public String getModelName() {
        String name = tauPmodelName;
        try {
         name = name.substring(0, name.lastIndexOf(".taup"));
        } catch (Exception ex) {
        }
        return name;
    }

    /**
     * Returns -1 when the calculator is not loaded or the model lookup fails.
     */
    public double getMohoDepth() {
        double depth = -1.;
        try {
        depth = tauPtime.getTauModel().getMohoDepth();
        } catch (Exception ex) {
        }
        return depth;
    }

    /**
     * Does nothing until the calculator exists. Lr and LR are removed before TauP parses the list,
     * but the stored list keeps them. A parse error keeps the previous stored list.
     */
    public void setTravelTimePhaseList(String phaseList) {
        if (tauPtime != null) {
            try {
                String phaseList2 = phaseList.replaceAll("Lr", "");
                phaseList2 = phaseList2.replaceAll("LR", "");
                // Clearing first makes the new list replace the old phases instead of adding to
                // them.
                tauPtime.clearPhaseNames();
                tauPtime.parsePhaseList(phaseList2);
            } catch (Exception ex) {
                String msg = "ERROR: Initializing TauP: " + ex;
                if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                    ex.printStackTrace();
                }
                System.out.println(msg);
                seisFrame.writeMessage(msg);
                return;
            }
            travelTimePhaseList = new String(phaseList);
        }
    }

    public void setConvertToPicksImmediately(boolean convertToPicksImmediately) {
        this.convertToPicksImmediately = convertToPicksImmediately;
    }

    /**
     * Seeds a gather only on its first call: the gather's own source string is tried first, then
     * the init argument, then the distance search. The initialized flag is set only on success, so
     * a failed gather is seeded again next time. Arrivals are then updated in every case.
     */
    public int initTauPGather(GatherPanel gather, TauP_Time tauPtime, String init, String token,
            boolean travelTimeFixFirstArrival, boolean doUpdate) {

        if (!gather.travelTimeInitlialized) {
            try {
                // The maximum depth is taken from the model's Earth radius.
                gather.travelTimeMaximumDepth = tauPtime.getTauModel().getRadiusOfEarth();
                String tauPSource = gather.getTauPsource();
                if (tauPSource == null) {
                    tauPSource = init;
                }
                if (tauPSource != null) {
                    if (setInitialTauP(gather, tauPSource, token) < 0) {
                        return -1;
                    }
                } else {
                    if (setOptimalInitialTauP(gather, tauPtime) < 0) {
                        return -1;
                    }
                }
                gather.travelTimeInitlialized = true;

            } catch (Exception ex) {
                String msg = "ERROR: TauP: " + ex;
                System.out.println(msg);
                if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                    ex.printStackTrace();
                }
                seisFrame.writeMessage(msg);
                return -1;
            }
        }

        // update components
        if (gather.updateTauP(tauPtime, travelTimeFixFirstArrival, doUpdate) < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Expects nine tokens: year, month, day, hour, minute, second, depth, distance and units. With
     * fewer tokens it returns -1. A token that is not a number throws, and initTauPGather turns
     * that into -1. Tokens after the ninth are ignored.
     */
    public int setInitialTauP(GatherPanel gather, String init, String token) {


        StringTokenizer s = new StringTokenizer(init, token);

        if (!s.hasMoreTokens()) {
            return -1;
        }
        int year = Integer.valueOf(s.nextToken()).intValue();
        if (!s.hasMoreTokens()) {
            return -1;
        }
        int month = Integer.valueOf(s.nextToken()).intValue();
        if (!s.hasMoreTokens()) {
            return -1;
        }
        int day = Integer.valueOf(s.nextToken()).intValue();
        if (!s.hasMoreTokens()) {
            return -1;
        }
        int hour = Integer.valueOf(s.nextToken()).intValue();
        if (!s.hasMoreTokens()) {
            return -1;
        }
        int minute = Integer.valueOf(s.nextToken()).intValue();
        if (!s.hasMoreTokens()) {
            return -1;
        }
        double second = Double.valueOf(s.nextToken()).doubleValue();
        if (!s.hasMoreTokens()) {
            return -1;
        }
        double dep = Double.valueOf(s.nextToken()).doubleValue();
        if (!s.hasMoreTokens()) {
            return -1;
        }
        double dst = Double.valueOf(s.nextToken()).doubleValue();
        if (!s.hasMoreTokens()) {
            return -1;
        }
        // Units other than km, in any letter case, select degrees. Setting the units also changes
        // the static step sizes.
        String units = s.nextToken();

        gather.setTravelTimeOtime(new TimeInstant(year, month, day, hour, minute, second));
        gather.travelTimeDepth = dep;
        gather.travelTimeDist = dst;
        // The distance is converted to degrees for storage: a value of 500 in km becomes 4.5
        // degrees.
        if (units.equalsIgnoreCase("km")) {
            setTravelTimeDistanceUnits(SeisGramText.KM);
            gather.travelTimeDist *= DEG_PER_KM;
        } else {
            setTravelTimeDistanceUnits(SeisGramText.DEG);
        }
        return 0;
    }

    /**
     * Picks a starting distance at which the first P, Pdiff or PKP arrival falls just before a
     * quarter of the gather's time window. The calculator's phase names are saved and put back
     * afterwards.
     */
    public int setOptimalInitialTauP(GatherPanel gather, TauP_Time tauPtime) {

        // save initial state
        String[] phases = tauPtime.getPhaseNames();

        // calculate tt

        try {

            String initialPhases [] = {"P", "Pdiff", "PKP"};
            tauPtime.setPhaseNames(initialPhases);
            // The origin time is set to the window start rounded to the nearest second, so 12.6
            // becomes 13.
            gather.travelTimeOtime = Math.floor(gather.timeMin + .5);
            gather.travelTimeDepth = 33.;
            tauPtime.setSourceDepth(gather.travelTimeDepth);

            // step forward in distance, halving the step each time the first arrival is too late
            double step = 32.;
            // The search stops refining once the step falls to or below window/222.2. A 1600 s
            // window gives a limit of about 7.2 degrees, so steps of 32, 16 and 8 are tried.
            double minStep = 8. * (gather.timeMax - gather.timeMin) / 16. / 111.1;
            gather.travelTimeDist = 0;
            // In each pass the distance rises by step until the first arrival time is no longer
            // below window/4 (400 s in a 1600 s window), 180 degrees is reached, or no arrival
            // exists. The last step is then undone and the step is halved.
            while (step > minStep) {
                while (true) {
                    gather.travelTimeDist += step;
                    if (gather.travelTimeDist > 180.) {
                        gather.travelTimeDist = 180.;
                    }
                    tauPtime.calculate(gather.travelTimeDist);
                    Arrival [] arrivals =  tauPtime.getArrivals().toArray(new Arrival[0]);
                    // The 180-degree clamp plus this test ensure the inner loop always ends.
                    if (arrivals.length <= 0 || gather.travelTimeDist >= 180. || !(arrivals[0].getTime() < (gather.timeMax - gather.timeMin) / 4.)) {
                        break;
                    }
                }
                gather.travelTimeDist -= step;
                step /= 2.;
            }
            // After the loop, step is the first value that was too small to try, such as 4 for a
            // 1600 s window. Removing it puts the distance slightly short of the found value.
            gather.travelTimeDist -= step; // back off a bit to insure first P

        } catch (Exception ex) {
            String msg = "ERROR: TauP: " + ex;
            System.out.println(msg);
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
            seisFrame.writeMessage(msg);
            return -1;
        }

        // A failure while restoring the phases also returns -1, even though the distance was
        // already set.
        try {
            // restore the saved phases
            tauPtime.setPhaseNames(phases);

        } catch (Exception ex) {
            String msg = "ERROR: TauP: " + ex;
            System.out.println(msg);
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
            seisFrame.writeMessage(msg);
            return -1;
        }

        return 0;
    }

    /**
     * Forces TauP to be initialized on the active gather, converts arrivals to picks or
     * synthetics, then closes TauP on that gather. The end message is written for every variant.
     */
    protected void apply() {
        if (variant == MARKTIMES) {
            seisFrame.writeProcessingMessage(getCommandString());
            activate(seisFrame.getActiveGather(), true);
            seisFrame.getActiveGather().convertArrivalsToPicks(false);
            seisFrame.getActiveGather().closeTauP(true);
        } else if (variant == CREATE_SYNTHETICS) {
            seisFrame.writeProcessingMessage(getCommandString());
            activate(seisFrame.getActiveGather(), true);
            seisFrame.getActiveGather().convertArrivalsToSynthetic(synthPhaseList != null ? synthPhaseList : travelTimePhaseList);
            seisFrame.getActiveGather().closeTauP(true);
        }
        seisFrame.writeEndProcessingMessage();
    }

    // @devdoc list of commands handled by this class
    protected String[] commandNames = {
        "marktimes",
        "timetosynthetics",
     };

    /**
     * Indexes match commandNames and the MARKTIMES and CREATE_SYNTHETICS constants.
     * isCommandHandler stores the matching index as variant.
     */
    protected String[] commandNamesShort = {
        "markt",
        "tsynth",
     };

    // @devdoc Index of selected command variation
    protected int variant = MARKTIMES;

    /**
     * Holds the full command text of the last applyCommand call.
     */
    protected String argumentString = "";

    static protected final int MARKTIMES = 0;
    static protected final int CREATE_SYNTHETICS = 1;


    // @devdoc Test if this object handles a command
    public boolean isCommandHandler(String command) {
        // Only the first word is compared, without regard to case. With no space, indexOf returns
        // -1, substring throws, and the whole trimmed string is used. For example, "TSYNTH ph P,S"
        // matches index 1.
        String testString = command.trim().toLowerCase();
        try {
            testString = testString.substring(0, testString.indexOf(' '));
        } catch (Exception ex) {
        }
        for (int i = 0; i < commandNames.length; i++) {
            if (testString.equals(commandNames[i]) || testString.equals(commandNamesShort[i])) {
                // Setting variant here is a side effect that applyCommand and getCommandString
                // rely on.
                variant = i;
                return true;
            }
        }
        return false;
    }

    // @devdoc Parse and apply command
    public void applyCommand(String command) throws JToolManagerException {

        // This call also selects variant, which the branches below test.
        if (!isCommandHandler(command)) {
            throw new JToolManagerException("Not command handler: " + command);
        }

        String token = " ";
        argumentString = command;
        StringTokenizer s1 = new StringTokenizer(argumentString);
        try {
            // Skips the command word itself.
            s1.nextToken();

            if (variant == MARKTIMES) {
                while (s1.hasMoreTokens()) {
                    token = s1.nextToken();
                    // marktimes takes no real arguments: any token that does not start with "xxx"
                    // is rejected.
                    if (!token.toLowerCase().startsWith("xxx")) {
                        throw new JToolManagerException("Parsing or applying command", command, token);
                    }
                }
                apply();
            }

            if (variant == CREATE_SYNTHETICS) {
                // Reset on each call, so a command without ph falls back to the toolbar's phase
                // list.
                synthPhaseList = null;
                while (s1.hasMoreTokens()) {
                    token = s1.nextToken();
                    if (token.toLowerCase().startsWith("ph")) {
                        // The token after ph is the phase list. If ph is the last token, nextToken
                        // throws NoSuchElementException and the catch below reports it as a parse
                        // error on "ph".
                        synthPhaseList = s1.nextToken();
                    } else {
                        throw new JToolManagerException("Parsing or applying command", command, token);
                    }
                }
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>> phases: " + synthPhaseList);
                apply();
            }

        } catch (NoSuchElementException e) {
            e.printStackTrace();
            throw new JToolManagerException("Parsing or applying command", command, token);

        } catch (JToolManagerException e) {
            e.printStackTrace();
            throw e;

        } catch (Exception e) {
            e.printStackTrace();
            throw new JToolManagerException("Parsing or applying command: " + e.getMessage(), command, token);
        }
    }

    // @devdoc Return the current command that this object is handling
    public String getCommandString() {
        // Builds the short form that apply writes to the processing log. For example, with
        // synthPhaseList "P,S" this gives "tsynth ph P,S".
        if (variant < 0) {
            return "???";
        }
        String command = commandNamesShort[variant];
        if (variant == CREATE_SYNTHETICS) {
            command += " ph " + (synthPhaseList != null ? synthPhaseList : travelTimePhaseList);
        }
        return command;
    }

}
