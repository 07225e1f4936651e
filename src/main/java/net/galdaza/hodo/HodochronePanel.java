/*
 * Draws a graph of travel time against epicentral distance for P and S waves, and for global
 * models a Rayleigh surface-wave curve, using a slowness model built from host parameters. It also
 * lets the user edit the model with spinners and read off values by pressing or dragging the
 * mouse. init sets the language and prints the banner. start calls layoutComponents, which sets
 * fonts and colours, builds the model through initSlownessModel(true) and adds an optional edit
 * panel. Spinner changes copy their values into the velocity fields and rebuild the model with
 * initSlownessModel(false), while reset and model selection rebuild everything from parameters.
 * The nested HodoPanel reads the outer fields directly and writes the pixel bounds that its
 * coordinate mapping methods share.
 */
package net.galdaza.hodo;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.galdaza.graphics3d.Vect3D;
import net.galdaza.swing.ApplicationJComp;
import net.galdaza.swing.JCompParent;
import net.galdaza.swing.SwingText;
import net.galdaza.text.GeneralText;
import net.galdaza.util.ApplicationProperties;
import net.galdaza.util.NumberFormat;
import net.galdaza.util.StringExt;
import net.galdaza.volume3d.ConstantSlownessModel;
import net.galdaza.volume3d.GradientHalfSpaceModel;
import net.galdaza.volume3d.SlownessModel;
import net.galdaza.volume3d.TauPSlownessModel;

/**
 * <p>Title: HodochronePanel </p>
 *
 * <p>Description: An applet/container to make graph of travel times (hodochrone)
 * for a layered velocity model vs. epicentral distance </p>
 */

public class HodochronePanel extends Panel implements ApplicationJComp, ActionListener, ChangeListener {

    /**
     * These version strings are joined into PROGRAM_NAME, which titles the banner and the warranty
     * line.
     */
    protected static final String VERSION = "2.0X01";
    protected static final String VERSION_YEAR = "2006";
    protected static final String VERSION_DATE = "08Feb" + VERSION_YEAR;
    protected static final String VERSION_CHAR = "10";
    protected static final String COPYRIGHT_YEAR = "2000-2003";
    protected static final String PROGRAM_NAME = "Hodochrone v" + VERSION;
    /**
     * init prints these lines and getAppletInfo joins them. setLocale overwrites element 2 with
     * the localized warranty text, so the warranty line must stay at index 2.
     */
    protected static final String[] BANNER = {
        PROGRAM_NAME + " (" + VERSION_DATE + ")",
        "Copyright © " + COPYRIGHT_YEAR + " Jane Doe (www.hodo-author.example), EDUSeis",
        "Hodochrone comes with ABSOLUTELY NO WARRANTY",
        "The development of the Hodochrone software is supported by:",
        "   EDUSeis - European Educational Project",
        "   Centre Internationale de Valbonne, 06560 Valbonne, France",
    };

    // model types
    protected static final int MOD_CONSTANT = 0;
    /**
     * initSlownessModel sets the model type from the vel_model parameter. MOD_GLOBAL also switches
     * the axes to degrees and minutes, and initEditPanel leaves out the reset button for it.
     */
    protected static final int MOD_GRAD_LAYER_HALFSPACE = 1;
    protected static final int MOD_GLOBAL = 2;

    // the default ratio of P velocity to S velocity
    protected static final double SP_RATIO = 1.78;

    /**
     * These unit labels appear after the last axis tick and in the mouse readouts.
     * initSlownessModel resets them to km and s on every call, and only the global branch changes
     * them.
     */
    protected static final String DISTANCE_UNITS_KM = "km";
    protected static final String DISTANCE_UNITS_DEG = "deg";
    protected static final String TIME_UNITS_SEC = "s";
    protected static final String TIME_UNITS_MIN = "min";

    /**
     * Phase names passed to the slowness model's getTravelTime by pTime and sTime.
     */
    protected static final String pWavetype = "P";
    protected static final String sWavetype = "S";

    /**
     * Supplies every parameter lookup and the applet context used for error messages, so it must
     * be non-null before init runs.
     */
    protected JCompParent parent = null;

    public String titleString = PROGRAM_NAME;
    /**
     * Built during field initialisation with this panel as owner. layoutComponents re-adds it to
     * the centre after removeAll.
     */
    protected HodoPanel hodoPanel = new HodoPanel(this);
    protected String distanceUnits = DISTANCE_UNITS_KM;
    protected String timeUnits = TIME_UNITS_SEC;
    /**
     * Every travel time from pTime, sTime, rayleighTime and loveTime is multiplied by this value:
     * 1 for seconds and 1/60 for minutes. For example, a model time of 600 s is plotted as 10 min.
     */
    protected double timeMultiplier = 1.0;
    /**
     * Pixel bounds of the plot, recomputed by setXYbounds on each paint and mouse update. yMax is
     * the top edge with the smaller pixel value, and yOrig is the distance axis at the bottom.
     */
    protected int xOrig, xMax, yMax, yOrig;
    /**
     * distanceMax is the right end of the distance axis. timeMax is the larger of the P and S
     * maxima sampled in initSlownessModel, and it sets the vertical scale.
     */
    protected double distanceMax, timeMax, timeMaxP, timeMaxS;

    // velocity model parameters
    protected int modelType = MOD_GRAD_LAYER_HALFSPACE;
    /**
     * Replaced on every initSlownessModel call. All travel-time methods query it from a source at
     * the origin.
     */
    protected SlownessModel slownessModel;
    /**
     * Curve labels drawn at the right edge. mohoString is assigned only in the gradient-layer
     * branch.
     */
    protected String pModelString = "";
    protected String sModelString = "";
    protected String mohoString = "";

    // teleseismic surface wave parameters
    protected boolean plotTeleseismicRayleighWave = false;
    /**
     * Only the global branch sets these flags (Rayleigh on, Love off). paint and drawValues check
     * them before computing surface-wave times.
     */
    protected boolean plotTeleseismicLoveWave = false;
    /**
     * These copy the P and S maxima at the end of initSlownessModel.
     */
    protected double timeMaxRayleigh, timeMaxLove;
    protected String rayleighModelString = "";
    protected String loveModelString = "";

    /**
     * Velocities in km/s and Moho depth in km. They are filled from parameters when readParameters
     * is true, or by the spinners, and initSlownessModel builds the model from them.
     */
    protected double velSurfaceP, velLowerCrustP, velMohoP;
    protected double velSurfaceS, velLowerCrustS, velMohoS;
    protected double mohoDepth;
    /**
     * initEditPanel creates only the spinners that suit the current model type. stateChanged
     * identifies which field to update by comparing the event source with each of them.
     */
    protected JSpinner spinner_velSurfaceP = null;
    protected JSpinner spinner_velLowerCrustP = null;
    protected JSpinner spinner_velSurfaceS = null;
    protected JSpinner spinner_velLowerCrustS = null;
    protected JSpinner spinner_mohoDepth = null;
    protected JSpinner spinner_velMohoP = null;
    protected JSpinner spinner_velMohoS = null;
    protected JComboBox modelComboBox = null;
    protected JButton resetButton = null;

    /**
     * Selects which element of every comma-separated list parameter is read. For example, index 1
     * picks 90 from a distmax value of "300,90".
     */
    protected int currentModelIndex = 0;

    /**
     * True while layoutComponents rebuilds the components. The listeners return at once during
     * that time, so setSelectedIndex on the combo box, which fires an ActionEvent, cannot start a
     * nested rebuild.
     */
    protected boolean inLayoutComponents = false;

    // graphics parameters
    protected int fontSize;
    /**
     * Decimal places for time tick labels and readouts, read from num_time_decimals with a default
     * of 1.
     */
    protected int numTimeDecimals;
    /**
     * Both fonts derive from the component font size in layoutComponents. emphasisFont is used
     * only for the mouse readouts.
     */
    protected Font normalFont;
    protected Font emphasisFont;
    protected Color valuesColor;
    protected Color travelTimeColorP;
    protected Color travelTimeColorS;
    protected Color travelTimeColorRayleigh;
    protected Color travelTimeColorLove;
    protected Color textColor;

    /**
     * Constructor
     *
     * @param parent JCompParent parent
     */
    public HodochronePanel(JCompParent parent) {

        // Only stores the parent. Components, fonts and the model are created later, in start.
        this.parent = parent;
    }

    /************ ApplicationJComp Interface Methods *************************/

    /**
     * Returns applet/application info.
     *
     * @return String The applet/application information.
     */
    public String getAppletInfo() {

        // Joins the banner lines, each ended with the platform line separator.
        String info = "";

        for (int i = 0; i < BANNER.length; i++) {
            info = info + BANNER[i] + System.getProperty("line.separator");
        }

        return (info);
    }


    /**
     * Initialize the Hodochrone.
     */
    public void init() {

        // The language falls back to "fr" when no locale parameter is given. It is set before
        // start, so every label built afterwards uses it.
        String s = parent.getParameter("locale");

        if (s != null) {
            setLocale(s);
        } else {
            setLocale("fr");
        }

        // print information messages
        for (int i = 0; i < BANNER.length; i++) {
            System.out.println(BANNER[i]);
        }

        // Logs the Java runtime version, class version and vendor to standard output.
        System.out.println(GeneralText.YOU_ARE_USING_JAVA_VERSION + " " +
                System.getProperty("java.version") + " " +
                "(" + System.getProperty("java.class.version") + ", " +
                System.getProperty("java.vendor") + ")");
    }


    /**
     * Start the Hodochrone.
     *
     */
    public void start() {

        // Builds the whole display and then shows it. Reset and model selection repeat the same
        // layout path.
        layoutComponents();
        setVisible(true);
    }


    /**
     * Layout all components prior to showing.
     *
     */
    public void layoutComponents()
    {

        inLayoutComponents = true;

        setBackground(Color.white);
        setForeground(Color.black);

        // removeAll lets repeated calls from reset or model changes replace the edit panel instead
        // of adding another one.
        removeAll();

        setLayout(new BorderLayout());
        add(hodoPanel, BorderLayout.CENTER);

        // set constants
        fontSize = getFont().getSize();
        normalFont = new Font("TimesNewRoman", Font.BOLD, fontSize);
        emphasisFont = new Font("TimesNewRoman", Font.BOLD, 3 * fontSize / 2);
        valuesColor = new Color(191, 0, 0);
        travelTimeColorP = new Color(0, 0, 191);
        travelTimeColorS = new Color(0, 127, 0);
        travelTimeColorRayleigh = new Color(127, 127, 127);
        travelTimeColorLove = new Color(127, 127, 127);
        textColor = new Color(0, 0, 0);

        // init slowness model
        initSlownessModel(true);

        // if allow edit of model
        if (ApplicationProperties.getTrueFalseParameter(this, false, "allow_edit")) {

            JPanel editPanel = initEditPanel();

            if (editPanel != null) {
                add(editPanel, BorderLayout.SOUTH);
            }
        }

        super.validate();

        inLayoutComponents = false;

        setVisible(true);
    }


    /**
     * Initialize the edit panel.
     *
     */
    protected JPanel initEditPanel()
    {
        // Builds up to three rows: velocity spinners in the north row, Moho depth and mantle
        // velocities in the centre row for the gradient model, and model selection plus reset in
        // the south row. Velocity spinners accept 0.01 to 10 in steps of 0.1, and depth accepts
        // 0.01 to 100.
        JPanel bottomPanel = new JPanel(new BorderLayout());

        if (modelType == MOD_CONSTANT) {

            JPanel rowPanel = new JPanel(new FlowLayout());

            rowPanel.add(new JLabel("Vp:"));
            spinner_velSurfaceP = new JSpinner(new SpinnerNumberModel(
                    velSurfaceP, 0.01, 10.0, 0.1));
            spinner_velSurfaceP.addChangeListener(this);
            rowPanel.add(spinner_velSurfaceP);

            rowPanel.add(new JLabel("   "));

            rowPanel.add(new JLabel("Vs:"));
            spinner_velSurfaceS = new JSpinner(new SpinnerNumberModel(
                    velSurfaceS, 0.01, 10.0, 0.1));
            spinner_velSurfaceS.addChangeListener(this);
            rowPanel.add(spinner_velSurfaceS);

            bottomPanel.add(rowPanel, BorderLayout.NORTH);

        }
        else if (modelType == MOD_GRAD_LAYER_HALFSPACE) {

            // The gradient model needs surface and lower-crust velocities for both phases, plus
            // the Moho depth and mantle velocities.
            JPanel rowPanel = new JPanel(new FlowLayout());

            rowPanel.add(new JLabel("Vp " + HodochroneText.SURFACE + ":"));
            spinner_velSurfaceP = new JSpinner(new SpinnerNumberModel(
                    velSurfaceP, 0.01, 10.0, 0.1));
            spinner_velSurfaceP.addChangeListener(this);
            rowPanel.add(spinner_velSurfaceP);

            rowPanel.add(new JLabel("   "));

            rowPanel.add(new JLabel("Vp " + HodochroneText.BASE_CRUST + ":"));
            spinner_velLowerCrustP = new JSpinner(new SpinnerNumberModel(
                    velLowerCrustP, 0.01, 10.0, 0.1));
            spinner_velLowerCrustP.addChangeListener(this);
            rowPanel.add(spinner_velLowerCrustP);

            rowPanel.add(new JLabel("   "));

            rowPanel.add(new JLabel("Vs " + HodochroneText.SURFACE + ":"));
            spinner_velSurfaceS = new JSpinner(new SpinnerNumberModel(
                    velSurfaceS, 0.01, 10.0, 0.1));
            spinner_velSurfaceS.addChangeListener(this);
            rowPanel.add(spinner_velSurfaceS);

            rowPanel.add(new JLabel("   "));

            rowPanel.add(new JLabel("Vs " + HodochroneText.BASE_CRUST + ":"));
            spinner_velLowerCrustS = new JSpinner(new SpinnerNumberModel(
                    velLowerCrustS, 0.01, 10.0, 0.1));
            spinner_velLowerCrustS.addChangeListener(this);
            rowPanel.add(spinner_velLowerCrustS);

            bottomPanel.add(rowPanel, BorderLayout.NORTH);

            rowPanel = new JPanel(new FlowLayout());

            rowPanel.add(new JLabel("   "));
            rowPanel.add(new JLabel(HodochroneText.MOHO_DEPTH + ":"));
            spinner_mohoDepth = new JSpinner(new SpinnerNumberModel(mohoDepth,
                    0.01, 100.0, 0.1));
            spinner_mohoDepth.addChangeListener(this);
            rowPanel.add(spinner_mohoDepth);

            rowPanel.add(new JLabel("   "));

            rowPanel.add(new JLabel("Vp " + HodochroneText.MANTLE + ":"));
            spinner_velMohoP = new JSpinner(new SpinnerNumberModel(velMohoP,
                    0.01, 10.0, 0.1));
            spinner_velMohoP.addChangeListener(this);
            rowPanel.add(spinner_velMohoP);

            rowPanel.add(new JLabel("   "));

            rowPanel.add(new JLabel("Vs " + HodochroneText.MANTLE + ":"));
            spinner_velMohoS = new JSpinner(new SpinnerNumberModel(velMohoS,
                    0.01, 10.0, 0.1));
            spinner_velMohoS.addChangeListener(this);
            rowPanel.add(spinner_velMohoS);

            bottomPanel.add(rowPanel, BorderLayout.CENTER);

        }

        JPanel rowPanel = new JPanel(new FlowLayout());

        try {

            // vel_model_name is split on commas. Two or more names give a selector, one name gives
            // a plain label, and a missing parameter adds nothing. Any exception is only logged.
            String s1 = getParameter("vel_model_name");

            if (s1 != null) {
                String[] s2 = StringExt.parse(s1, ",");
                if (s2.length > 1) {
                    modelComboBox = new JComboBox(s2);
                    modelComboBox.addActionListener(this);
                    // This fires an action event, which actionPerformed ignores because
                    // inLayoutComponents is still true.
                    modelComboBox.setSelectedIndex(currentModelIndex);
                    rowPanel.add(new JLabel(HodochroneText.SELECT_MODEL + ":"));
                    rowPanel.add(modelComboBox);
                    rowPanel.add(new JLabel("  "));
                }
                else if (s2.length == 1) {
                    rowPanel.add(new JLabel(HodochroneText.MODEL + ": " + s2[0]));
                }
            }
        }
        catch (Exception e) {
            System.out.println("ERRROR: parsing vel_model_name parameter: " + e.getMessage());
        }

        // The global model has no editable values, so it gets no reset button.
        if (modelType != MOD_GLOBAL) {
            resetButton = new JButton(HodochroneText.RESET);
            resetButton.addActionListener(this);
            rowPanel.add(resetButton);
        }

        bottomPanel.add(rowPanel, BorderLayout.SOUTH);

        return (bottomPanel);
    }


    /**
     * ActionListener interface requirement.
     *
     * @param evt ActionEvent
     */
    public void actionPerformed(ActionEvent evt)
    {
        // Ignores the events that components fire while layoutComponents is building them.
        if (inLayoutComponents) {
            return;
        }

        // Reset rebuilds from the parameters of the current model. The selector first stores the
        // new index, so the rebuild reads that model's list elements.
        if (evt.getSource().equals(resetButton)) {
            layoutComponents();
            repaint();
        }
        else if (evt.getSource().equals(modelComboBox)) {
            currentModelIndex = modelComboBox.getSelectedIndex();
            layoutComponents();
            repaint();
        }
    }


    /**
     * ChangeListener interface requirement.
     *
     * @param evt ChangeEvent
     */
    public void stateChanged(ChangeEvent evt)
    {
        // Copies the changed spinner's value into its field. Events from unknown sources return
        // before the model is rebuilt.
        if (inLayoutComponents) {
            return;
        }

        if (evt.getSource().equals(spinner_velSurfaceP)) {
            velSurfaceP = ((Number) spinner_velSurfaceP.getValue()).doubleValue();
        }
        else if  (evt.getSource().equals(spinner_velLowerCrustP)) {
            velLowerCrustP = ((Number) spinner_velLowerCrustP.getValue()).doubleValue();
        }
        else if  (evt.getSource().equals(spinner_velSurfaceS)) {
            velSurfaceS = ((Number) spinner_velSurfaceS.getValue()).doubleValue();
        }
        else if  (evt.getSource().equals(spinner_velLowerCrustS)) {
            velLowerCrustS = ((Number) spinner_velLowerCrustS.getValue()).doubleValue();
        }
        else if  (evt.getSource().equals(spinner_mohoDepth)) {
            mohoDepth = ((Number) spinner_mohoDepth.getValue()).doubleValue();
        }
        else if  (evt.getSource().equals(spinner_velMohoP)) {
            velMohoP = ((Number) spinner_velMohoP.getValue()).doubleValue();
        }
        else if  (evt.getSource().equals(spinner_velMohoS)) {
            velMohoS = ((Number) spinner_velMohoS.getValue()).doubleValue();
        }
        else {
            return;
        }

        // init slowness model
        initSlownessModel(false);
        repaint();
    }


    /**
     * Builds the slowness model and its labels for the current model type, then samples the P and
     * S curves to set the vertical scale. Every parameter read falls back to its default when the
     * parameter is missing, the list is too short (getListParameter returns null) or the number
     * does not parse, because each exception is swallowed.
     */
    protected void initSlownessModel(boolean readParameters) {

        // init graphics parameters
        numTimeDecimals = 1;
        try {
            numTimeDecimals = (new Integer(getListParameter("num_time_decimals",
                    currentModelIndex))).intValue();
        }
        catch (Exception e) {
        }

        // max distance displayed in graph
        distanceMax = 300.0;
        try {
            distanceMax = (new Double(getListParameter("distmax",
                    currentModelIndex))).doubleValue();
        }
        catch (Exception e) {
        }

        // velocity model parameters
        if (readParameters) {

            try {
                String modelTypeString = getListParameter("vel_model",
                        currentModelIndex);

                // Only these three strings change modelType; any other value or a missing parameter
                // leaves the current type.
                if (modelTypeString.equals("CONSTANT")) {
                    modelType = MOD_CONSTANT;
                }
                else if (modelTypeString.equals("GRAD_LAYER_HALFSPACE")) {
                    modelType = MOD_GRAD_LAYER_HALFSPACE;
                }
                else if (modelTypeString.equals("GLOBAL")) {
                    modelType = MOD_GLOBAL;
                }
            }
            catch (Exception e) {
            }

            // Defaults are 5.0 km/s for P and 2.8 km/s for S.
            velSurfaceP = 5.0;
            try {
                velSurfaceP = (new Double(getListParameter("vel_p",
                        currentModelIndex))).doubleValue();
            }
            catch (Exception e) {
            }

            velSurfaceS = 2.8;
            try {
                velSurfaceS = (new Double(getListParameter("vel_s",
                        currentModelIndex))).doubleValue();
            }
            catch (Exception e) {
            }
        }

        // Units and the multiplier return to km and seconds on each call, so leaving the global
        // model restores them.
        timeUnits = TIME_UNITS_SEC;
        distanceUnits = DISTANCE_UNITS_KM;
        timeMultiplier = 1;

        if (modelType == MOD_GLOBAL) {
            try {
                // Requests the P and S phases of the global model. A failure only prints a stack
                // trace.
                slownessModel = new TauPSlownessModel("P,S");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            pModelString = HodochroneText.P_TELESEISMIC;
            sModelString = HodochroneText.S_TELESEISMIC;
            distanceUnits = DISTANCE_UNITS_DEG;
            // Degree distances above 180 are replaced by 95. For example, the default of 300
            // becomes 95, while 120 is kept.
            if (distanceMax > 180) {
                distanceMax = 95;
            }
            timeUnits = TIME_UNITS_MIN;
            timeMultiplier = 1. / 60;    // convert seconds to minutes
            plotTeleseismicRayleighWave = true;
            plotTeleseismicLoveWave = false;
            rayleighModelString = HodochroneText.RAYLEIGH_TELESEISMIC;
            loveModelString = HodochroneText.LOVE_TELESEISMIC;
        }
        else if (modelType == MOD_CONSTANT) {

            // The constant model takes slownesses, the reciprocals of the velocities. For example,
            // 5.0 km/s gives 0.2 s/km.
            slownessModel = new ConstantSlownessModel(1 / velSurfaceP, "P",
                    1 / velSurfaceS, "S",
                    null, null, null);
            pModelString = HodochroneText.P_WAVE + " (Vp=" +
                    NumberFormat.decimalString(velSurfaceP, 2) + "km/s)";
            sModelString = HodochroneText.S_WAVE + " (Vs=" +
                    NumberFormat.decimalString(velSurfaceS, 2) + "km/s)";

        }
        else if (modelType == MOD_GRAD_LAYER_HALFSPACE) {

            // The crust and mantle values are re-read only on a full reload. Their defaults are
            // 6.8 and 8.0 km/s for P, 3.8 and 4.5 km/s for S, and a Moho depth of 35 km.
            if (readParameters) {

                velLowerCrustP = 6.8;
                try {
                    velLowerCrustP = (new Double(getListParameter("vel_p_lower_crust",
                            currentModelIndex))).doubleValue();
                }
                catch (Exception e) {
                }

                velMohoP = 8.0;
                try {
                    velMohoP = (new Double(getListParameter("vel_p_mantle",
                            currentModelIndex))).doubleValue();
                }
                catch (Exception e) {
                }

                velLowerCrustS = 3.8;
                try {
                    velLowerCrustS = (new Double(getListParameter("vel_s_lower_crust",
                            currentModelIndex))).doubleValue();
                }
                catch (Exception e) {
                }

                velMohoS = 4.5;
                try {
                    velMohoS = (new Double(getListParameter("vel_s_mantle",
                            currentModelIndex))).doubleValue();
                }
                catch (Exception e) {
                }

                mohoDepth = 35.0;
                try {
                    mohoDepth = (new Double(getListParameter("moho_depth",
                            currentModelIndex))).doubleValue();
                }
                catch (Exception e) {
                }

            }

            // Each crustal gradient is the velocity increase divided by the Moho depth. With the
            // defaults, P gives (6.8 - 5.0) / 35 ≈ 0.0514 per km and S gives (3.8 - 2.8) / 35 ≈
            // 0.0286 per km.
            slownessModel = new GradientHalfSpaceModel(
                    velSurfaceP, (velLowerCrustP - velSurfaceP) / mohoDepth,
                    velMohoP, "P",
                    velSurfaceS, (velLowerCrustS - velSurfaceS) / mohoDepth,
                    velMohoS, "S",
                    mohoDepth, 0,
                    null, null, null);

            // Each label shows the crustal velocity range from surface to base, followed by the
            // mantle velocity.
            pModelString = HodochroneText.P_WAVE + " (V=[" +
                    NumberFormat.decimalString(velSurfaceP, -1, 2,
                    false) + "->" +
                    NumberFormat.decimalString(velLowerCrustP, -1, 2,
                    false) + "] / " +
                    NumberFormat.decimalString(velMohoP, -1, 2, false) +
                    " km/s)";
            sModelString = HodochroneText.S_WAVE + " (V=[" +
                    NumberFormat.decimalString(velSurfaceS, -1, 2,
                    false) + "->" +
                    NumberFormat.decimalString(velLowerCrustS, -1, 2,
                    false) + "] /" +
                    NumberFormat.decimalString(velMohoS, -1, 2, false) +
                    " km/s)";

            mohoString = "(Moho h=" +
                    NumberFormat.decimalString(mohoDepth, -1, 1, false) +
                    "km)";
        }

        // calculate maximum vertical travel-times
        timeMaxP = 0;
        for (int j = 0; j < 101; j++) {
            timeMaxP = Math.max(pTime(distanceMax * (j / 100.)), timeMaxP);
        }
        timeMaxS = 0;
        for (int j = 0; j < 101; j++) {
            timeMaxS = Math.max(sTime(distanceMax * (j / 100.)), timeMaxS);
        }
        // The larger maximum fixes the vertical scale for both curves. The surface-wave curves are
        // cut where they reach it.
        timeMax = Math.max(timeMaxP, timeMaxS);

        timeMaxRayleigh = timeMaxP;
        timeMaxLove = timeMaxS;
    }


    /************ Accessor Methods *****************************************/

    public String getTitleString() {

        // A null title is returned as a single space.
        if (titleString != null) {
            return (titleString);
        } else {
            return (" ");
        }
    }


    public String getProgramName() {

        return (PROGRAM_NAME);
    }


    /************ Convenience **********************************************/

    public String getParameter (String name) {

        // first try exact name
        String value = parent.getParameter(name);

        // then try name without dots
        if (value == null) {
            value = parent.getParameter(StringExt.replace(name, ".", ""));
        }

        // remove leading/trailing blanks in value
        if (value != null) {
            value = value.trim();
        }

        return (value);
    }


    /**
     * Uses the same lookup as getParameter, then splits the value on commas and returns element
     * listIndex. For example, "5.0,6.0" gives "6.0" for index 1 and null for index 2. Callers wrap
     * it in try/catch.
     */
    public String getListParameter (String name, int listIndex) {

        // first try exact name
        String value = parent.getParameter(name);

        // then try name without dots
        if (value == null) {
            value = parent.getParameter(StringExt.replace(name, ".", ""));
        }

        // remove leading/trailing blanks in value
        if (value != null) {
            value = value.trim();
        }

        String[] values = StringExt.parse(value, ",");

        if (values.length <= listIndex) {
            return (null);

        } else {
            return (values[listIndex]);
        }
    }


    /**
     * Does nothing. writeAppletSecurityMessage still passes each message through it.
     */
    public void writeMessage(String message) {

    }


    public String[][] getParameterInfo() {

        return (new String[0][0]);
    }


    /**
     * Set language for strings.
     *
     * @param language String: language code.
     */
    protected void setLocale(String language) {

        // Switches both text classes to the language, then rebuilds the banner's warranty line
        // from the localized text.
        GeneralText.setLocale(language);
        HodochroneText.setLocale(language);

        // update the localized warranty line of the banner
        BANNER[2] = PROGRAM_NAME + GeneralText.NO_WARRANTY;
    }


    public void writeAppletSecurityMessage(String action, Throwable e) {

        // Always logs the action and error. In an applet it also names the host of the document
        // base, or "localhost" when that host is empty, and shows an error dialog.
        String message = ("ERROR: ") + action + ": " + e;
        System.out.println(message);
        writeMessage(message);

        if (parent.isApplet()) {
            String doc = parent.getDocumentBase().getHost();
            if (doc == null || doc.length() < 1) {
                doc = "localhost";
            }

            message = ("ERROR: " + SwingText.ERROR_APPLET_SECURITY_1 + ": <" +
                    doc + "> " + SwingText.ERROR_APPLET_SECURITY_2);
            System.out.println(message);
            writeMessage(message);

            JOptionPane.showMessageDialog(this,
                    message,
                    SwingText.ERROR_APPLET_SECURITY_TITLE + " - " + action,
                    JOptionPane.ERROR_MESSAGE);
        }
    }


    public void stop()
    {}


    public void run()
    {}


    public void cleanUp()
    {}


    public void dispose()
    {}


    public void print(Graphics g) {
    }


    // velocity model calculation methods
    protected static final Vect3D origin = new Vect3D(0., 0., 0.);

    /**
     * The result is the model time for phase P, scaled to the current time units.
     */
    public double pTime(double distance) {
        return (timeMultiplier *
                slownessModel.getTravelTime(origin, new Vect3D(0., distance, 0.),
                pWavetype));
    }


    public double sTime(double distance) {
        return (timeMultiplier *
                slownessModel.getTravelTime(origin, new Vect3D(0., distance, 0.),
                sWavetype));
    }


    /**
     * "Lr" and "Lq" are the phase names that rayleighTime and loveTime pass to the model for the
     * two surface-wave curves.
     */
    public double rayleighTime(double distance) {
        return (timeMultiplier *
                slownessModel.getTravelTime(origin, new Vect3D(0., distance, 0.),
                "Lr"));
    }


    public double loveTime(double distance) {
        return (timeMultiplier *
                slownessModel.getTravelTime(origin, new Vect3D(0., distance, 0.),
                "Lq"));
    }


    /* inner class HodoPanel */

    public static class HodoPanel extends JPanel implements MouseListener, MouseMotionListener {

        /**
         * A 2-pixel stroke that is applied only to a copy of the Graphics, so it widens the curves
         * but not the axes.
         */
        protected BasicStroke basicStroke;

        /**
         * The x pixel of the marker currently shown, or -1 when there is none. update erases the
         * marker at this position before drawing the next one.
         */
        private int lastx;
        private final HodochronePanel owner;

        /**
         * Registers itself for mouse presses and drags, which draw the distance marker and
         * readouts.
         */
        public HodoPanel(HodochronePanel owner) {

            super();
            this.owner = owner;
            basicStroke = new BasicStroke(2);

            lastx = -1;
            addMouseListener(this);
            addMouseMotionListener(this);
            setBackground(Color.white);
            setForeground(Color.black);
            setDoubleBuffered(false);
        }


        public void paint(Graphics g) {

            // super.paint clears the panel. setXYbounds then recomputes the plot bounds from the
            // current size before any mapping is done.
            super.paint(g);

            setXYbounds();

            // horizontal
            g.drawLine(owner.xOrig, owner.yOrig, owner.xMax, owner.yOrig);

            // vertical
            g.drawLine(owner.xOrig, owner.yOrig, owner.xOrig, owner.yMax);

            // axies labels
            g.setFont(owner.normalFont);
            FontMetrics fontMetrics = g.getFontMetrics();
            int t = 3;
            // units
            int x = 0;
            // Picks the tick spacing from thresholds. For example, a distanceMax of 300 gives 50,
            // 95 gives 10 and 1000 gives 100. Ticks start at one step, so 0 has no label.
            double distinc = 100.;
            distinc = owner.distanceMax <= 500 ? 50 : distinc;
            distinc = owner.distanceMax <= 200 ? 20 : distinc;
            distinc = owner.distanceMax <= 100 ? 10 : distinc;
            distinc = owner.distanceMax <= 50 ? 5 : distinc;
            distinc = owner.distanceMax <= 20 ? 2 : distinc;
            for (double d = distinc; d <= owner.distanceMax; d += distinc) {
                x = dist2x(d);
                g.setColor(Color.black);
                g.drawLine(x, owner.yOrig - t, x, owner.yOrig + t);
                g.setColor(owner.textColor);
                String tempString = NumberFormat.intString((int) (0.5 + d), -1);
                g.drawString(tempString, x - fontMetrics.stringWidth(tempString) / 2,
                        owner.yOrig + t * 2 + fontMetrics.getAscent());
            }
            g.setColor(owner.textColor);
            // The unit label follows the last tick position, or starts at x = 0 when no tick was
            // drawn.
            g.drawString("(" + owner.distanceUnits + ")", x + 1 * fontMetrics.getMaxAdvance(),
                    owner.yOrig + t * 2 + fontMetrics.getAscent());

            // ordinate
            int y = 0;
            // Uses the same thresholds for time ticks. For example, a timeMax of 60 gives ticks
            // every 10.
            distinc = 100.;
            distinc = owner.timeMax <= 500 ? 50 : distinc;
            distinc = owner.timeMax <= 200 ? 20 : distinc;
            distinc = owner.timeMax <= 100 ? 10 : distinc;
            distinc = owner.timeMax <= 50 ? 5 : distinc;
            distinc = owner.timeMax <= 20 ? 2 : distinc;
            for (double d = distinc; d <= owner.timeMax; d += distinc) {
                y = sec2y(d);
                g.setColor(Color.black);
                g.drawLine(owner.xOrig - t, y, owner.xOrig + t, y);
                g.setColor(owner.textColor);
                String tempString = NumberFormat.decimalString(d, -1, owner.numTimeDecimals, false);
                g.drawString(tempString, owner.xOrig - fontMetrics.stringWidth(tempString) - t * 2,
                        y + fontMetrics.getAscent() / 2);
            }
            g.setColor(owner.textColor);
            String yAxisString = "(" + owner.timeUnits + ")  ";
            g.drawString(yAxisString, owner.xOrig - fontMetrics.stringWidth(yAxisString),
                    sec2y(owner.timeMax) - fontMetrics.getAscent());

            // graph
            int s = 500;
            double distStepTravel = owner.distanceMax / (double) s;
            int oldPY, oldSY, oldRayleighY, oldLoveY;
            oldPY = sec2y(owner.pTime(0.));
            oldSY = sec2y(owner.sTime(0.));
            oldRayleighY = sec2y(owner.rayleighTime(0.));
            oldLoveY = sec2y(owner.loveTime(0.));
            int oldX = dist2x(0.);
            int rayleighX = 0;
            int rayleighY = 0;
            int loveX = 0;
            int loveY = 0;
            // travel-time curves
            Graphics g1 = g.create();
            if (basicStroke != null) {
                try {
                    ((Graphics2D) g1).setStroke(basicStroke);
                }
                catch (Exception e) {
                }     // keep default stroke if not a Graphics2D
            }
            for (double distTravel = distStepTravel; distTravel <= owner.distanceMax;
                    distTravel += distStepTravel) {
                x = dist2x(distTravel);
                y = sec2y(owner.pTime(distTravel));
                g1.setColor(owner.travelTimeColorP);
                g1.drawLine(oldX, oldPY, x, y);
                oldPY = y;
                y = sec2y(owner.sTime(distTravel));
                g1.setColor(owner.travelTimeColorS);
                g1.drawLine(oldX, oldSY, x, y);
                oldSY = y;
                // Surface-wave segments are drawn only while their time is below timeMax, so the
                // curve stops at the top of the plot. The last drawn point is kept for placing its
                // label.
                if (owner.plotTeleseismicRayleighWave) {
                    double rayleighTime = owner.rayleighTime(distTravel);
                    if (rayleighTime < owner.timeMax) {
                        y = sec2y(rayleighTime);
                        g1.setColor(owner.travelTimeColorRayleigh);
                        g1.drawLine(oldX, oldRayleighY, x, y);
                        oldRayleighY = y;
                        rayleighX = x;
                        rayleighY = y;
                    }
                }
                if (owner.plotTeleseismicLoveWave) {
                    double loveTime = owner.loveTime(distTravel);
                    if (loveTime < owner.timeMax) {
                        y = sec2y(loveTime);
                        g1.setColor(owner.travelTimeColorLove);
                        g1.drawLine(oldX, oldLoveY, x, y);
                        oldLoveY = y;
                        loveX = x;
                        loveY = y;
                    }
                }
                oldX = x;
            }
            g1.dispose();

            // labels
            lastx = -1;
            g.setColor(owner.travelTimeColorP);
            // The P and S labels are right-aligned at xMax, at the height of each curve's maximum.
            // The Moho label sits just above the time-zero axis.
            g.drawString(owner.pModelString, owner.xMax - fontMetrics.stringWidth(owner.pModelString),
                    sec2y(owner.timeMaxP) - fontMetrics.getAscent() / 4);
            g.setColor(owner.travelTimeColorS);
            g.drawString(owner.sModelString, owner.xMax - fontMetrics.stringWidth(owner.sModelString),
                    sec2y(owner.timeMaxS) - fontMetrics.getAscent() / 4);
            g.setColor(owner.textColor);
            g.drawString(owner.mohoString, owner.xMax - fontMetrics.stringWidth(owner.mohoString),
                    sec2y(0.) - fontMetrics.getAscent());
            int dashWidth = fontMetrics.stringWidth("-");
            // The surface-wave label starts one dash-width to the right of the last point drawn on
            // that curve.
            if (owner.plotTeleseismicRayleighWave) {
                g.setColor(owner.travelTimeColorRayleigh);
                g.drawString(owner.rayleighModelString, rayleighX + dashWidth,
                        rayleighY + fontMetrics.getAscent());
            }
            if (owner.plotTeleseismicLoveWave) {
                g.setColor(owner.travelTimeColorLove);
                g.drawString(owner.loveModelString, loveX + dashWidth,
                        loveY + fontMetrics.getAscent());
            }
        }


        /**
         * Draws straight onto the screen outside paint. It ignores x positions outside 0 to
         * distanceMax, erases the previous marker and readout, and draws the new ones. Always
         * returns true.
         */
        protected synchronized boolean update(int x, int y) {

            Graphics g = getGraphics();
            g.setFont(owner.emphasisFont);
            setXYbounds();

            // find travel-time
            double distance = x2dist(x);
            if (distance < 0. || distance > owner.distanceMax) {
                return (true);
            }

            // previous point
            if (lastx > -1) {
                double temp = x2dist(lastx);
                // lines
                if (lastx != owner.xOrig) {
                    drawLines(g, lastx, temp);
                }
                // values
                g.setPaintMode();
                // Erases the old readout by drawing it in the background colour at offsets of -1,
                // 0 and +1 pixels.
                g.setColor(getBackground());
                drawValues(g, lastx, x2dist(lastx), 0);
                drawValues(g, lastx, x2dist(lastx), -1);
                drawValues(g, lastx, x2dist(lastx), 1);
            }

            // current point
            if (x != owner.xOrig) {
                drawLines(g, x, distance);
            }
            // values
            g.setPaintMode();
            g.setColor(owner.valuesColor);
            drawValues(g, x, distance, 0);

            g.dispose();
            this.lastx = x;
            return (true);
        }


        /**
         * In XOR mode, drawing the same marker twice restores the background, which is what update
         * relies on. Gray lines run from the top to the P time and from the S time to the axis,
         * and a 5-pixel bar spans the S–P interval.
         */
        protected void drawLines(Graphics g, int x, double distance) {

            g.setXORMode(getBackground());
            int sY = sec2y(owner.sTime(distance));
            int pY = sec2y(owner.pTime(distance));
            g.setColor(Color.gray);
            g.drawLine(x, owner.yMax, x, pY);
            g.drawLine(x, sY, x, owner.yOrig);
            g.setColor(owner.valuesColor);
            g.fillRect(x - 2, sY, 5, pY - sY);
        }


        /**
         * The distance is rounded half up (47.6 becomes 48). When the units are not seconds, the
         * time differences also appear in seconds (2.5 min shows as 150 s). The Rayleigh line is
         * drawn only when that curve is enabled.
         */
        protected void drawValues(Graphics g, int x, double distance, int xDisp) {

            g.drawString("dist= " + (int) (0.5 + distance) + " " + owner.distanceUnits, x + xDisp, owner.yOrig + owner.fontSize * 4);
            double tempDouble = owner.sTime(distance) - owner.pTime(distance);
            String tempString = "Ts-Tp= " +
                    NumberFormat.decimalString(tempDouble, -1, owner.numTimeDecimals, true) +
                    " " + owner.timeUnits;
            if (owner.timeMultiplier != 1.0) {
                tempString += " (" +
                        NumberFormat.decimalString(tempDouble / owner.timeMultiplier, -1, owner.numTimeDecimals, true) +
                        " s)";
            }
            g.drawString(tempString, owner.xOrig + owner.fontSize * 2 + xDisp, owner.yMax - owner.fontSize);
            if (owner.plotTeleseismicRayleighWave) {
                tempDouble = owner.rayleighTime(distance) - owner.pTime(distance);
                tempString = "Lr-Tp= " +
                        NumberFormat.decimalString(tempDouble, -1, owner.numTimeDecimals, true) +
                        " " + owner.timeUnits;
                if (owner.timeMultiplier != 1.0) {
                    tempString += " (" +
                            NumberFormat.decimalString(tempDouble / owner.timeMultiplier, -1, owner.numTimeDecimals, true) +
                            " s)";
                }
                g.drawString(tempString, owner.xOrig + owner.fontSize * 2 + xDisp, owner.yMax + owner.fontSize);
            }
        }


        /**
         * Sets margins from the font size. For example, with a fontSize of 12 and a 600×400 panel,
         * xOrig = 48, xMax = 504, yMax = 36 and yOrig = 340.
         */
        protected void setXYbounds() {

            owner.xOrig = owner.fontSize * 4;
            owner.xMax = getSize().width - owner.xOrig * 2;
            owner.yMax = owner.fontSize * 3;
            owner.yOrig = (getSize().height - owner.yMax) - owner.fontSize * 2;
        }


        /**
         * Maps distance linearly onto xOrig to xMax. With the bounds above and a distanceMax of
         * 300, a distance of 150 maps to 48 + 150·456/300 = 276.
         */
        public int dist2x(double distance) {

            int x = owner.xOrig + (int) ((distance * (owner.xMax - owner.xOrig)) / owner.distanceMax);
            return (x);
        }


        /**
         * Time 0 maps to yOrig and timeMax maps to yMax. With the bounds above and a timeMax of
         * 60, a time of 15 maps to 36 + 45·304/60 = 264.
         */
        public int sec2y(double time) {

            int y = owner.yMax + (int) (((owner.timeMax - time) * (owner.yOrig - owner.yMax)) / owner.timeMax);
            return (y);
        }


        /**
         * Inverse of dist2x. For example, x = 276 gives 300·228/456 = 150.
         */
        public double x2dist(int x) {

            double distance = (double) owner.distanceMax * (x - owner.xOrig) / (double) (owner.xMax - owner.xOrig);
            return (distance);
        }


        /**
         * Measures from the top edge, so y = yMax gives 0 and y = yOrig gives timeMax.
         */
        public double y2sec(int y) {

            double time = (double) owner.timeMax * (y - owner.yMax) / (double) (owner.yOrig - owner.yMax);
            return (time);
        }


        /********** Mouse Listener methods **********************/

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * Pressing or dragging the mouse moves the marker to the pointer's x position, and the
         * pointer's y position has no effect.
         */
        public void mousePressed(MouseEvent e) {
            owner.hodoPanel.update(e.getX(), e.getY());
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseDragged(MouseEvent e) {
            owner.hodoPanel.update(e.getX(), e.getY());
        }

        public void mouseMoved(MouseEvent e) {
        }
    }

}
