/*
 * Builds and runs an interactive map applet. init reads applet parameters, and createCartePanel
 * loads the map image, its corner coordinates and the text, symbol and polyline overlays into a
 * CartePanel. addModePanel then builds one tabbed card per enabled tool. Around the map it lays
 * out a coordinate readout with a hardcopy toggle, overlay toggle buttons and a tool area with a
 * message line, and addComponents switches between this full interactive layout and a print layout
 * holding only the map and the top row. The applet is also the CarteParent callback target: panels
 * and tools call back for coordinate text, messages, scale factors and document links, while
 * button and mouse events toggle overlays and show item comments. Shared state includes the active
 * tool, the hardcopy flag and a static azimuth correction that is handed to CarteUtil before the
 * map panel is built.
 */
package net.galdaza.carte;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Vector;

import net.galdaza.geog.MapObjects;
import net.galdaza.graphics3d.Vect2D;
import net.galdaza.io.GeneralInputStream;
import net.galdaza.util.StringExt;

/**
 * Carte - Java Carte Interactive Interface Class.
 */
public class CarteApp extends Applet implements CarteParent, ActionListener, MouseListener {

    /**
     * Coordinate readout modes: LAT_LON_MODE shows decimal latitude and longitude, and
     * NUM_ALPHA_MODE shows a grid reference built from alphaList. init picks one from the
     * coord_system parameter, and getScaleMultplier, getDistanceUnit and the coordinate conversion
     * methods branch on it.
     */
    protected final static int LAT_LON_MODE = 0;
    protected final static int NUM_ALPHA_MODE = 1;
    protected int coordinateMode = LAT_LON_MODE; // default

    // constants
    protected static final String ENDLINE = System.getProperty("line.separator");

    protected static final String VERSION = "2.3.0X06";
    protected static final String VERSION_YEAR = "2006";
    protected static final String VERSION_DATE = "07Mar2006";
    protected static final String VERSION_CHAR = "21";
    protected static final String COPYRIGHT_YEAR = "2000-2004";
    protected static final String PROGRAM_NAME = "Carte v" + VERSION;
    /**
     * Banner lines printed to the console in init and joined into one string by getAppletInfo.
     */
    protected static final String[] BANNER = {
        PROGRAM_NAME + " (" + VERSION_DATE + ")",
        "Copyright \u00A9 " + COPYRIGHT_YEAR + " Sample Author (www.carte-author.example), ExampleEdu",
        "Carte comes with ABSOLUTELY NO WARRANTY",
        "The development of the Carte software is supported by:",
        "   ExampleEdu - Sample Educational Project",
        "   Example Learning Centre, Exampletown",
        "   Example School, Sampleville"
    };

    // global coastline and plate boundary line data
    protected String globalCoastlineName = null;
    /**
     * Default coastline resource, looked up with getResource on the map panel's runtime class when
     * globalCoastlineName is null; a globalCoastlineName of NONE turns coast lines off instead of
     * using this default.
     */
    protected static String globalCoastlineNameDefault = "world.zip";
    protected String globalPlateBoundaryName = null;
    /**
     * Default plate boundary resource, resolved the same way and used both by the cross section
     * tool and by the plate boundary polyline added in createCartePanel.
     */
    protected static String globalPlateBoundaryNameDefault = "plates.lonlat.zip";
    protected static Color globalPlateBoundaryColor = Color.magenta;
    /**
     * Static, so the data credits printed at the end of addModePanel appear at most once for all
     * instances sharing this class, while the instance flag below only records whether this
     * instance used a bundled default line file.
     */
    protected static boolean givenGlobalLineCredits = false;
    protected boolean giveGlobalLineCredits = false;

    /** image scale */
    protected double echelle = 0.0;

    /** map panel object */
    protected CartePanel cartePanel;

    /**
     * The top row, the tool area and the overlay button column are kept as fields because
     * addComponents removes and re-adds them each time the hardcopy mode changes.
     */
    protected Panel upperPanel;
    protected Panel lowerPanel;
    protected Panel buttonPanel;
    protected TextePanel textePanel;
    protected SymbolListPanel symbolListPanel;
    protected PolylinePanel polylinePanel;
    protected Label latLonLabel;
    protected Button buttonHardcopy;
    /**
     * When true, labels use a font one and a half times the default size read in init.
     */
    protected boolean fontSizeLarge = true;

    /**
     * Default font size read in init; it stays -1 until then and is passed to each text item and
     * symbol list as its size reference through getRefSize.
     */
    protected int referenceSize = -1;

    /**
     * Highlight color for the selected tool tab and for the coordinate and message labels; the
     * applet background uses it too, because the default background is the same color.
     */
    protected final Color emphasisBackgroundColor = Color.lightGray.brighter();
    protected final Color defaultBackgroundColor = emphasisBackgroundColor;
    protected final Color buttonNotSelectedColor = Color.lightGray;
    protected final Color stationColor = new Color(239, 0, 0);
    protected final Color eventColor = new Color(255, 255, 0);

    /** Parameter command panel for client modules */
    protected Panel modePanel = new Panel();
    /**
     * Tool cards are keyed by their localized tab text, so a tab label's text and its card name
     * must stay identical for the click handlers to find the card.
     */
    protected CardLayout modePanelCardLayout;
    protected Label[] modeLabelButton = null;
    protected ModeComponent activeModeComponent = null;
    /**
     * Fixed-size slot arrays sized by MAX_NUM_MODE_COMPONENTS; slots for tools that are not
     * enabled stay null, and setModeButtonBackground and updateModeDisplay both skip them.
     */
    protected ModeComponent[] modeComponent = null;
    /**
     * Slot index each tool landed in. Slots are assigned in creation order among enabled tools
     * only, and the tab click handlers read these fields when clicked to find their component.
     */
    protected int indexLocCircles = 0;
    protected int indexLocBisectors = 0;
    protected int indexEnterPoint = 0;
    protected int indexEnterVelocity = 0;
    protected int indexCalcDistance = 0;
    protected int indexCrossSection = 0;

    protected Label messageLabel;

    /**
     * Set from display.latlon; when false, setLatLonText returns without touching the coordinate
     * label.
     */
    protected boolean displayLatLon = true;

    /**
     * Print layout flag flipped by the hardcopy button; it also swaps foreground and background
     * colors through the overridden getters and blanks the coordinate readout.
     */
    protected boolean isHardcopy = false;

    /**
     * Degrees from the azimuth_correction parameter; it stays 0.0 when the parameter is absent or
     * cannot be parsed.
     */
    protected double azimuthCorrection = 0.0;


    /**
     * Equal to the number of tool blocks in addModePanel, so even with every tool enabled the slot
     * index stays inside the arrays.
     */
    protected static final int MAX_NUM_MODE_COMPONENTS = 6;

    //------------------------------------------------------------

    protected static final int CARTE_IMAGE = 0;
    /**
     * Records which map parameter was used: carteimage gives four corner coordinates, while
     * carteimage_2pt or carteimage_excavation give two reference points from which the corners are
     * computed.
     */
    protected static final int EXCAVATION_IMAGE = 1;

    public boolean isHardcopy() {
        return (isHardcopy);
    }

    /**
     * Returns the applet parameter info
     *
     * @return applet parameter info
     */
    public String[][] getParameterInfo() {
        // Each row is name, type and description; in the descriptions an asterisk marks the value
        // used when the parameter is absent.
        String[][] info = {
            {"carteimage", "String", "Map gif description (gif file URL; lat_ul, long_ul; lat_ur, long_ur; lat_ll, long_ll; lat_lr, long_lr; curvature)"},
            {"carteimage_2pt", "String", "2 point gif description, pixel origin is at upper left (gif file URL; point_1_x, point_1_y; point_1_ix, point_1_iy; point_2_x, point_2_y; point_2_ix, point_2_iy)"},

            {"display.latlon", "String", "Display pointer coordinates"},
            {"azimuth_correction", "String", "Direction to North in image pixel space in degrees (0.0*)"},

            {"coord_system", "String", "Coordinate system type (LAT_LON*, NUM_ALPHA)"},
            {"coord_system_alpha_list", "String", "Ordered list of alpha characters (ABCDEFGHIJKLMNOPQRSTUVWXYZ*)"},

            // client modules

            {"xxx", "String", "xxx"},

            // stations and items panel

            {"items", "String", "Symbol/text filename (file URL)"},

            // modes

            {"activate.enter_point", "String", "Activate enter point tool (YES*, NO)"},
            {"activate.calc_distance", "String", "Activate calculate distance tool (YES*, NO)"},
            {"activate.loc_circles", "String", "Activate location by circles tool (YES, NO*)"},
            {"activate.loc_bisectors", "String", "Activate location by bisectors tool (YES, NO*)"},
            {"activate.cross_section", "String", "Activate cross section tool (YES, NO*)"},
            {"activate.enter_velocity", "String", "Activate velocity vector tool (YES, NO*)"},

            {"cross_section.display.coast", "String", "Display coast lines on cross section view  (YES*, NO)"},
            {"cross_section.display.plates", "String", "Display plate boundary lines on cross section view  (YES*, NO)"},
            {"cross_section.display.carteimage", "String", "Display carteimage on cross section view  (YES, NO*)"},
            {"cross_section.projection", "String", "Carteimage projection (EQUIRECTANGULAR, SIMPLE, LAMBERT*, GLOBAL)"},

        };
        return (info);
    }

    /**
     * Returns the applet info
     * @return applet info
     */
    public String getAppletInfo() {
        // Each banner line is followed by the platform line separator, including the last one, so
        // the result ends with a separator.
        String line = "";
        for (int i = 0; i < BANNER.length; i++) {
            line = line + BANNER[i] + System.getProperty("line.separator");
        }
        return (line);
    }

    /**
     * Initialize the applet
     */
    public void init() {

        // print mesages
        for (int i = 0; i < BANNER.length; i++) {
            System.out.println(BANNER[i]);
        }
        System.out.println("You are using Java version " + System.getProperty("java.version") + " (" + System.getProperty("java.class.version") + ", " + System.getProperty("java.vendor") + ")");

        // set coordinate system
        String cs = getParameter("coord_system");
        // A missing coord_system keeps the lat/lon default; an unrecognized value also keeps it
        // and only prints an error.
        if (cs != null) {

            if (cs.equalsIgnoreCase("LAT_LON")) {
                coordinateMode = LAT_LON_MODE;
            } else if (cs.equalsIgnoreCase("NUM_ALPHA")) {
                coordinateMode = NUM_ALPHA_MODE;
                // The alpha list is read only in NUM_ALPHA mode; without it the full uppercase
                // alphabet is used, so A stands for row index 0.
                String alist = getParameter("coord_system_alpha_list");
                if (alist != null) alphaList = alist;
            } else {
                System.out.println("ERROR: unrecognized value for applet parameter \"coord_system\"");
            }

        }

        // set lat/lon display
        displayLatLon = getTrueFalseParameter(true, "display.latlon");

        // A value that does not parse as a number is reported and leaves the correction at 0.0.
        String azcString = getParameter("azimuth_correction");
        if (azcString != null) {
            try {
                azimuthCorrection = Double.valueOf(azcString).doubleValue();
            } catch (Exception e) {
                System.out.println("ERROR: in applet parameter \"azimuth_correction\"");
            }
        }
        // Copied into a static on CarteUtil before the map panel is built, so code using that
        // class during construction already sees the correction; a later instance overwrites the
        // value.
        CarteUtil.azimuthCorrection = azimuthCorrection;

        setBackground(defaultBackgroundColor);

        // get standard font size
        Graphics g = getGraphics();
        // The label font is derived from the default font. With the large flag set, size 12
        // becomes 12*3/2 = 18, and size 13 becomes 19 by integer division.
        Font font = g.getFont();
        int size = font.getSize();
        referenceSize = size;
        if (fontSizeLarge) {
            size = size * 3 / 2;
        }
        Font labelFont = new Font(font.getName(), Font.PLAIN, size);
        // The graphics object came from getGraphics and is disposed as soon as the font has been
        // read.
        g.dispose();

        setLayout(new BorderLayout());

        // create cartePanel
        cartePanel = createCartePanel();
        // On any fatal map parameter error createCartePanel returns null, and init stops here,
        // leaving the applet without components.
        if (cartePanel == null) return;

        // create map coordinate line

        latLonLabel = new Label();
        latLonLabel.setAlignment(Label.CENTER);
        latLonLabel.setFont(labelFont);
        latLonLabel.setBackground(emphasisBackgroundColor);
        // Gives the label its initial text before the first pointer move.
        setLatLonText(0.0, 0.0);

        // create hardcopy button

        buttonHardcopy = new Button(CarteLocaleText.HARDCOPY_VERSION);
        // Colors are copied once from the overridden getters; isHardcopy is still false here, so
        // the button gets the normal colors.
        buttonHardcopy.setBackground(getBackground());
        buttonHardcopy.setForeground(getForeground());
        buttonHardcopy.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Toggle sequence: flip the flag, rebuild the layout for the new mode,
                        // relabel the button, blank the coordinate readout when entering print
                        // mode, then validate and repaint.
                        isHardcopy = !isHardcopy;
                        addComponents(isHardcopy);
                        buttonHardcopy.setLabel(isHardcopy ? CarteLocaleText.CLOSE_HARDCOPY_VERSION : CarteLocaleText.HARDCOPY_VERSION);
                        if (isHardcopy) setLatLonText(0.0, 0.0);
                        validate();
                        repaint();
                    }
                }
        );

        // create upper pane with latLonLabel and hardcopy button
        upperPanel = new Panel(new BorderLayout());
        upperPanel.add("West", buttonHardcopy);
        upperPanel.add("Center", latLonLabel);

        // create layered panel with coords, stations and symbols

        Vector texteVector = cartePanel.getTexteVector();
        // The overlay lists come from the panel built by createCartePanel. Each list gets its
        // toggle panel only when it is non-empty, so the matching panel field may stay null, which
        // actionPerformed checks.
        Vector symbolListVector = cartePanel.getSymbolListVector();
        Vector polylineListVector = cartePanel.getPolylineListVector();

        buttonPanel = new Panel(new BorderLayout());

        // text, symbols title row /////////////////////////

        Panel titlePanel = new Panel(new BorderLayout());

        Label textTitleLabel = new Label(" " + CarteLocaleText.DISPLAY + ": ");
        textTitleLabel.setFont(labelFont);
        textTitleLabel.setAlignment(Label.CENTER);
        textTitleLabel.setBackground(defaultBackgroundColor);
        titlePanel.add(textTitleLabel, "North");

        // The polyline panel, when present, sits under the display title and is laid out with 2
        // rows.
        if (polylineListVector.size() > 0) {
            boolean titlesOnly = false;
            boolean titleAboveUserTitlesOnly = false;
            polylinePanel = new PolylinePanel(polylineListVector, this, this, labelFont,
                    buttonNotSelectedColor, defaultBackgroundColor, titlesOnly,
                    titleAboveUserTitlesOnly, 2);
            titlePanel.add(polylinePanel, "Center");
        }

        buttonPanel.add(titlePanel, "North");

        // text, symbols button row /////////////////////////

        int nrow = Math.max(texteVector.size(), symbolListVector.size());

        // The text and symbol columns both get nrow, the larger of the two list sizes, so they are
        // laid out with the same row count side by side.
        Panel dataPanel = new Panel(new BorderLayout());

        if (texteVector.size() > 0) {
            boolean titlesOnly = true;
            boolean titleAboveUserTitlesOnly = true;
            textePanel = new TextePanel(texteVector, this, this, labelFont,
                    buttonNotSelectedColor, defaultBackgroundColor, titlesOnly,
                    titleAboveUserTitlesOnly, nrow);
            dataPanel.add(textePanel, "West");
        }

        if (symbolListVector.size() > 0) {
            boolean titlesOnly = true;
            boolean titleAboveUserTitlesOnly = true;
            symbolListPanel = new SymbolListPanel(symbolListVector, this, this, labelFont,
                    buttonNotSelectedColor, defaultBackgroundColor, titlesOnly,
                    titleAboveUserTitlesOnly, nrow);
            dataPanel.add(symbolListPanel, "East");
        }

        buttonPanel.add(dataPanel, "Center");

        // create message panel
        lowerPanel = new Panel(new BorderLayout());

        // create layered panel with parameter command panels
        Panel modeMainPanel = new Panel(new BorderLayout());
        // Fills modeMainPanel with the tab strip and cards for the enabled tools and selects the
        // first enabled tool.
        addModePanel(modeMainPanel, labelFont);
        lowerPanel.add("Center", modeMainPanel);

        messageLabel = new Label();
        messageLabel.setAlignment(Label.CENTER);
        messageLabel.setFont(labelFont);
        messageLabel.setBackground(emphasisBackgroundColor);
        lowerPanel.add("South", messageLabel);

        // The first layout is always the interactive one.
        addComponents(false);

        // The scale is read only once, after the panel exists, and getEchelle returns this stored
        // value.
        echelle = cartePanel.getScale();

    }

    /**
     * Rebuilds the applet content from scratch on each call. removeAll drops the old layout, the
     * map panel is told whether to prepare for printing, the map and the top row are always added,
     * and the overlay buttons and tool area are added only in interactive mode. The parameter
     * shadows the field, so callers pass the mode to lay out.
     */
    protected void addComponents(boolean isHardcopy) {

        removeAll();

        // hardcopy
        cartePanel.preparePrintVersion(isHardcopy);
        add("Center", cartePanel);

        add("North", upperPanel);

        // interactive only
        if (isHardcopy) {

            validate();

        } else {
            add("West", buttonPanel);
            add("South", lowerPanel);
            validate();
        }

    }

    /**
     * In hardcopy mode the two colors are swapped, so any component that reads them gets inverted
     * colors.
     */
    public Color getForeground() {
        if (isHardcopy) return (super.getBackground());
        else return (super.getForeground());
    }

    public Color getBackground() {
        if (isHardcopy) return (super.getForeground());
        else return (super.getBackground());
    }

    public double getAzimuthCorrection() {
        return (azimuthCorrection);
    }

    public double getEchelle() {
        return (echelle);
    }

    public int getRefSize() {
        return (referenceSize);
    }

    /**
     * Factor handed to callers that convert distances: 111.11111111111111 in lat/lon mode and 1.0
     * in grid mode; the final return covers any other mode value.
     */
    public double getScaleMultplier() {
        if (coordinateMode == LAT_LON_MODE) {
            return (111.11111111111111);
        } else if (coordinateMode == NUM_ALPHA_MODE) {
            return (1.0);
        }

        return (1.0);
    }

    public ModeComponent getActiveModeComponent() {
        return (activeModeComponent);
    }

    /**
     * Lets the active tool decide whether links on the map may be followed; with no tools enabled,
     * links are always allowed.
     */
    public boolean allowActiveLinks() {

        if (activeModeComponent != null) {

            return (activeModeComponent.allowActiveLinks());

        }

        return (true);
    }

    /**
     * Reset the mode panel button colors.
     */
    protected void setModeButtonBackground() {

        // Resets every created tab to the unselected color; the caller then highlights the chosen
        // tab.
        for (int i = 0; i < modeLabelButton.length; i++) {

            if (modeLabelButton[i] != null) {
                modeLabelButton[i].setBackground(buttonNotSelectedColor);
            }

        }

    }

    /**
     * Adds the mode panel for client modules to the given parent container.
     *
     * @param parent the parent container
     * @param labelFont the font for the mode labels
     */
    protected void addModePanel(Panel parent, Font labelFont) {

        // Tabs flow left to right with no vertical gap on a gray strip, and the gray spacer label
        // sits above them.
        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.LEFT);
        fl.setVgap(0);
        final Panel tabsPanel = new Panel(fl);
        tabsPanel.setBackground(Color.gray);
        Label spaceLabel = new Label("");
        spaceLabel.setForeground(Color.gray);
        spaceLabel.setBackground(Color.gray);

        modePanelCardLayout = new CardLayout();
        // Replaces the panel created at field initialization with one that uses the card layout.
        modePanel = new Panel(modePanelCardLayout);

        modeLabelButton = new Label[MAX_NUM_MODE_COMPONENTS];
        modeComponent = new ModeComponent[MAX_NUM_MODE_COMPONENTS];

        for (int i = 0; i < modeComponent.length; i++) {
            modeComponent[i] = null;
        }

        // imode is the next free slot. Each enabled tool takes it and increments it, so slot 0 is
        // the first enabled tool in the fixed order enter point, calc distance, loc circles, loc
        // bisectors, cross section, enter velocity. With only the default tools, enter point gets
        // 0 and calc distance gets 1.
        int imode = 0;
        if (getTrueFalseParameter(true, "activate.enter_point")) {

            indexEnterPoint = imode;
            // Every tool panel gets the applet as its parent, the map panel, the label font and
            // the highlight color.
            modeComponent[imode] = new EnterPointPanel(this, cartePanel, labelFont,
                    emphasisBackgroundColor);
            modePanel.add(modeComponent[imode], CarteLocaleText.ENTER_POINT);
            modeLabelButton[imode] = new Label(CarteLocaleText.ENTER_POINT, Label.CENTER);
            // Click handler shared in shape by every tool: it shows the card named by the clicked
            // label, makes the tool active through its stored slot index, highlights only this
            // tab, lets the tool refresh its message and repaints the map.
            modeLabelButton[imode].addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    Label b = (Label) e.getSource();
                    modePanelCardLayout.show(modePanel, b.getText());
                    activeModeComponent = modeComponent[indexEnterPoint];
                    setModeButtonBackground();
                    b.setBackground(emphasisBackgroundColor);
                    activeModeComponent.updateMessage();
                    repaint();
                }
            });
            tabsPanel.add(modeLabelButton[imode]);
            imode++;

        }

        // On by default like enter point; the four tools after it are off unless their parameter
        // is given as a true value.
        if (getTrueFalseParameter(true, "activate.calc_distance")) {

            indexCalcDistance = imode;
            modeComponent[imode] = new CalcDistancePanel(this, cartePanel, labelFont,
                    emphasisBackgroundColor);
            modePanel.add(modeComponent[imode], CarteLocaleText.CALC_DISTANCE);
            modeLabelButton[imode] = new Label(CarteLocaleText.CALC_DISTANCE, Label.CENTER);
            modeLabelButton[imode].addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    Label b = (Label) e.getSource();
                    modePanelCardLayout.show(modePanel, b.getText());
                    activeModeComponent = modeComponent[indexCalcDistance];
                    setModeButtonBackground();
                    b.setBackground(emphasisBackgroundColor);
                    activeModeComponent.updateMessage();
                    repaint();
                }
            });
            tabsPanel.add(modeLabelButton[imode]);
            imode++;

        }

        if (getTrueFalseParameter(false, "activate.loc_circles")) {

            indexLocCircles = imode;
            modeComponent[imode] = new LocCirclesPanel(this, cartePanel, labelFont,
                    emphasisBackgroundColor);
            modePanel.add(modeComponent[imode], CarteLocaleText.LOC_CIRCLES);
            modeLabelButton[imode] = new Label(CarteLocaleText.LOC_CIRCLES, Label.CENTER);
            modeLabelButton[imode].addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    Label b = (Label) e.getSource();
                    modePanelCardLayout.show(modePanel, b.getText());
                    activeModeComponent = modeComponent[indexLocCircles];
                    setModeButtonBackground();
                    b.setBackground(emphasisBackgroundColor);
                    activeModeComponent.updateMessage();
                    repaint();
                }
            });
            tabsPanel.add(modeLabelButton[imode]);
            imode++;

        }

        if (getTrueFalseParameter(false, "activate.loc_bisectors")) {

            indexLocBisectors = imode;
            modeComponent[imode] = new LocBisectorsPanel(this, cartePanel, labelFont,
                    emphasisBackgroundColor);
            modePanel.add(modeComponent[imode], CarteLocaleText.LOC_BISECTORS);
            modeLabelButton[imode] = new Label(CarteLocaleText.LOC_BISECTORS, Label.CENTER);
            modeLabelButton[imode].addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    Label b = (Label) e.getSource();
                    modePanelCardLayout.show(modePanel, b.getText());
                    activeModeComponent = modeComponent[indexLocBisectors];
                    setModeButtonBackground();
                    b.setBackground(emphasisBackgroundColor);
                    activeModeComponent.updateMessage();
                    repaint();
                }
            });
            tabsPanel.add(modeLabelButton[imode]);
            imode++;

        }

        if (getTrueFalseParameter(false, "activate.cross_section")) {

            // construct section lines mapobject array

            int nLines = 0;
            // The requested line layers are counted first so the arrays are exactly sized. The
            // same parameters are read again below with the same result, so iplot never exceeds
            // nLines.
            if (getTrueFalseParameter(true, "cross_section.display.coast")) nLines++;
            if (getTrueFalseParameter(true, "cross_section.display.plates")) nLines++;

            MapObjects[] lineList = new MapObjects[nLines];
            boolean[] isCoastLineList = new boolean[nLines];

            String lineName = null;
            Color lineColor = null;
            String lineFormat = null;
            String title = null;
            int iplot = 0;
            // Coast lines: an explicit globalCoastlineName is used unless it is NONE. With no
            // name, the bundled default resource is looked up beside the map panel's class; if
            // getResource returns null, toString throws, and the catch leaves no file name.
            if (getTrueFalseParameter(true, "cross_section.display.coast")) {
                lineColor = Color.green.darker();
                title = CarteLocaleText.COAST_LINES;
                if (globalCoastlineName != null) {
                    if (!globalCoastlineName.equalsIgnoreCase("NONE"))
                        lineName = globalCoastlineName;
                } else {
                    try {
                        lineName = cartePanel.getClass().getResource(globalCoastlineNameDefault).toString();
                        // Marks that bundled data was used, so the credits at the end of this
                        // method get printed.
                        giveGlobalLineCredits = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        lineName = null;
                    }
                }
                // lineFormat stays null for both entries, and the parallel boolean array tells the
                // cross section which entries are coast lines.
                lineList[iplot] = new MapObjects(lineColor, lineFormat, lineName, title);
                isCoastLineList[iplot] = true;
                iplot++;
            }
            // Plate boundaries follow the same name rules, with their own color and default
            // resource.
            if (getTrueFalseParameter(true, "cross_section.display.plates")) {
                lineColor = globalPlateBoundaryColor;
                title = CarteLocaleText.PLATE_BOUNDARIES;
                if (globalPlateBoundaryName != null) {
                    if (!globalPlateBoundaryName.equalsIgnoreCase("NONE"))
                        lineName = globalPlateBoundaryName;
                } else {
                    try {
                        lineName = cartePanel.getClass().getResource(globalPlateBoundaryNameDefault).toString();
                        giveGlobalLineCredits = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        lineName = null;
                    }
                }
                lineList[iplot] = new MapObjects(lineColor, lineFormat, lineName, title);
                isCoastLineList[iplot] = false; // plates
                iplot++;
            }

            // Passed on as given, which may be null when the parameter is absent.
            String projType = getParameter("cross_section.projection");

            // get carteimage image
            Image mapImage = null;
            // The map image is handed over only when it is requested; this is off by default.
            if (getTrueFalseParameter(false, "cross_section.display.carteimage"))
                mapImage = cartePanel.getImage();

            indexCrossSection = imode;
            // Besides the common arguments, the cross section tool receives the line layers, their
            // coast flags, the optional map image and the projection name.
            modeComponent[imode] = new CrossSectionPanel(this, cartePanel, labelFont,
                    emphasisBackgroundColor, lineList, isCoastLineList, mapImage, projType);
            modePanel.add(modeComponent[imode], CarteLocaleText.CROSS_SECTION);
            modeLabelButton[imode] = new Label(CarteLocaleText.CROSS_SECTION, Label.CENTER);
            modeLabelButton[imode].addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    Label b = (Label) e.getSource();
                    modePanelCardLayout.show(modePanel, b.getText());
                    activeModeComponent = modeComponent[indexCrossSection];
                    setModeButtonBackground();
                    b.setBackground(emphasisBackgroundColor);
                    activeModeComponent.updateMessage();
                    repaint();
                }
            });
            tabsPanel.add(modeLabelButton[imode]);
            imode++;

        }

        if (getTrueFalseParameter(false, "activate.enter_velocity")) {

            indexEnterVelocity = imode;
            modeComponent[imode] = new EnterVelocityPanel(this, cartePanel, labelFont,
                    emphasisBackgroundColor);
            modePanel.add(modeComponent[imode], CarteLocaleText.ENTER_VELOCITY);
            modeLabelButton[imode] = new Label(CarteLocaleText.ENTER_VELOCITY, Label.CENTER);
            modeLabelButton[imode].addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    Label b = (Label) e.getSource();
                    modePanelCardLayout.show(modePanel, b.getText());
                    activeModeComponent = modeComponent[indexEnterVelocity];
                    setModeButtonBackground();
                    b.setBackground(emphasisBackgroundColor);
                    activeModeComponent.updateMessage();
                    repaint();
                }
            });
            tabsPanel.add(modeLabelButton[imode]);
            imode++;

        }

        // With at least one tool, the first slot is selected and shown, and the tab strip and
        // cards are added. With none, nothing is added to parent and activeModeComponent stays
        // null.
        if (imode > 0) {
            setModeButtonBackground();
            modeLabelButton[0].setBackground(emphasisBackgroundColor);
            modePanelCardLayout.show(modePanel, modeLabelButton[0].getText());
            activeModeComponent = modeComponent[0];
            parent.add("North", spaceLabel);
            parent.add("Center", tabsPanel);
            parent.add("South", modePanel);
        }

        // Prints the data source credits once, and only when a bundled default line file was used.
        if (giveGlobalLineCredits && !givenGlobalLineCredits) {
            System.out.println("Coastlines from:");
            System.out.println("   Paul Wessel and Walter H. F. Smith, GMT - The Generic Mapping Tool");
            System.out.println("   http://gmt.soest.hawaii.edu/");
            System.out.println("Plate boundaries from:");
            System.out.println("   Coffin, M.F., Gahagan, L.M., and Lawver, L.A., 1998,");
            System.out.println("   Present-day Plate Boundary Digital Data Compilation. ");
            System.out.println("   University of Texas Institute for Geophysics Technical Report No. 174, pp. 5.");
            givenGlobalLineCredits = true;
        }

    }

    /**
     * Evaluates true/false applet parameters.
     *
     * @param defaultTFParam default applet parameter value.
     * @param paramName applet parameter name for true/false parameter
     * @return the parameter setting, given by the defaultTFParamValue or the
     * applet parameter.
     */
    public boolean getTrueFalseParameter(boolean defaultTFParam, String paramName) {

        // An absent parameter yields the default, but a value that is present and unrecognized
        // yields false rather than the default.
        String paramValueString = getParameter(paramName);
        if (paramValueString != null) {
            return (evaluateTrueFalseParameter(paramValueString, paramName));
        }

        return (defaultTFParam);
    }

    /**
     * Evaluates true/false applet parameters.
     *
     * @param isTrueParamValue applet parameter value.
     * @return true if the value denotes true, otherwise false
     */
    public boolean evaluateTrueFalseParameter(String isTrueParamValue) {
        // Same evaluation without a parameter name.
        return (evaluateTrueFalseParameter(isTrueParamValue, null)); // no param name
    }

    /**
     * Evaluates true/false applet parameters.
     *
     * @param isTrueParamValue applet parameter value.
     * @param paramName name of param for output messages (that can be null)
     * @return true if the value denotes true, otherwise false
     */
    public boolean evaluateTrueFalseParameter(String isTrueParamValue, String paramName) {

        // Tests run on the upper-cased value in a fixed order, true words first, using substring
        // matching except for the exact single letters Y and N. So "Yes" and "on" give true, "off"
        // fails every true test and then gives false through OFF, and a value containing both
        // kinds of word, such as "YES/NO", gives true. Null or any other value gives false.
        if (isTrueParamValue != null) {
            if (isTrueParamValue.toUpperCase().indexOf("YES") >= 0) {
                return (true);
            } else if (isTrueParamValue.toUpperCase().equals("Y")) {
                return (true);
            } else if (isTrueParamValue.toUpperCase().indexOf("TRUE") >= 0) {
                return (true);
            } else if (isTrueParamValue.toUpperCase().indexOf("ON") >= 0) {
                return (true);
            } else if (isTrueParamValue.toUpperCase().indexOf("NO") >= 0) {
                return (false);
            } else if (isTrueParamValue.toUpperCase().equals("N")) {
                return (false);
            } else if (isTrueParamValue.toUpperCase().indexOf("FALSE") >= 0) {
                return (false);
            } else if (isTrueParamValue.toUpperCase().indexOf("OFF") >= 0) {
                return (false);
            }
        }

        return (false);
    }

    /**
     * Creates the cartePanel map image panel.
     *
     * @return the cartePanel.
     */
    protected CartePanel createCartePanel() {

        // Builds the map panel from the parameters. It prints an error and returns null when no
        // map parameter is given, a map parameter has too few fields, or a coordinate fails to
        // parse.
        CartePanel cp = null;

        int inputImageType = -1;

        // get image information
        String imageParamStringList[] = null;
        // carteimage takes precedence; carteimage_2pt is read only when it is missing, and
        // carteimage_excavation only when both are missing.
        String carteimageParam = getParameter("carteimage");
        if (carteimageParam != null) {
            inputImageType = CARTE_IMAGE;
            // Fields are separated by semicolons: the image name, four comma-separated corner
            // pairs, and an optional sixth field read as map convergence.
            imageParamStringList = StringExt.parse(carteimageParam, ";");
            if (imageParamStringList.length < 5) {
                System.out.println("ERROR: applet parameter \"carteimage\" does not have 5 elements.");
                return (null);
            }
        } else {
            String carteimage2PtParam = getParameter("carteimage_2pt");
            if (carteimage2PtParam == null) carteimage2PtParam = getParameter("carteimage_excavation");
            if (carteimage2PtParam != null) {
                inputImageType = EXCAVATION_IMAGE;
                imageParamStringList = StringExt.parse(carteimage2PtParam, ";");
                if (imageParamStringList.length < 4) {
                    System.out.println("ERROR: applet parameter \"carteimage_2pt\" does not have 4 elements.");
                    return (null);
                }
            } else {
                System.out.println("ERROR: missing applet parameter \"carteimage\" or \"carteimage_2pt\".");
                return (null);
            }
        }
        String imageName = imageParamStringList[0];

        // get carteimage image
        Image image = null;
        // NONE means no image is loaded and image stays null.
        if (!imageName.equalsIgnoreCase("NONE")) {
            image = getImage(getCodeBase(), imageName);
            long nr = 0;
            // wait for the image size to become available
            while (nr < 500L && (image.getWidth(null) < 0 || image.getHeight(null) < 0)) {
                try {
                    Thread.currentThread();
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                nr++;
            }
        }

        // get image corner lat lon coordinates or other corner coordinates
        double height[][] = new double[4][2];
        double curvature = 0.0;
        double mapConvergence = 0.0;
        boolean validGeographicCoordinatePoints = false;
        if (inputImageType == CARTE_IMAGE) {
            String[][] pts = new String[4][2];
            // Each corner field is split on commas; a missing or non-numeric value returns null,
            // with the corner index in the message.
            pts[0] = StringExt.parse(imageParamStringList[1], ",");
            pts[1] = StringExt.parse(imageParamStringList[2], ",");
            pts[2] = StringExt.parse(imageParamStringList[3], ",");
            pts[3] = StringExt.parse(imageParamStringList[4], ",");
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 2; j++) {
                    try {
                        height[i][j] = Double.valueOf(pts[i][j]).doubleValue();
                    } catch (Exception e) {
                        System.out.println("ERROR: in applet parameter \"carteimage\": lat/lon " + i);
                        return (null);
                    }
                }
            }
            validGeographicCoordinatePoints = true;

            // get map convergence (optional)
            if (imageParamStringList.length > 5) {
                try {
                    // A convergence that does not parse is reported but is not fatal, and leaves
                    // 0.0.
                    mapConvergence = Double.valueOf(imageParamStringList[5]).doubleValue();
                } catch (Exception e) {
                    System.out.println("ERROR: in applet parameter \"carteimage\": convergence");
                }
            }

        } else if (inputImageType == EXCAVATION_IMAGE) {

            // Fields are the image name, the first point, its pixel position, the second point and
            // its pixel position.
            String[][] pts = new String[2][2];
            String[][] imgPts = new String[2][2];
            pts[0] = StringExt.parse(imageParamStringList[1], ",");
            imgPts[0] = StringExt.parse(imageParamStringList[2], ",");
            pts[1] = StringExt.parse(imageParamStringList[3], ",");
            imgPts[1] = StringExt.parse(imageParamStringList[4], ",");

            // get Points
            double[][] p = new double[2][2];
            double[][] ip = new double[2][2];
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    try {
                        p[i][j] = Double.valueOf(pts[i][j]).doubleValue();
                        ip[i][j] = Double.valueOf(imgPts[i][j]).doubleValue();
                    } catch (Exception e) {
                        System.out.println("ERROR: in applet parameter \"carteimage_2pt\"");
                        return (null);
                    }
                }
            }
            int imgWidth = image.getWidth(null);
            int imgHeight = image.getHeight(null);
            // Linear scale per pixel on each axis, taken from the two reference points, with the
            // pixel origin at the upper left. Example: point (10, 20) at pixel (0, 0) and point
            // (30, 0) at pixel (200, 100) give xScale 0.1 and yScale -0.2. A 200 by 100 image then
            // gets a top row y of 20, a bottom row y of 0, a left column x of 10 and a right
            // column x of 30.
            double xScale = (p[1][0] - p[0][0]) / (ip[1][0] - ip[0][0]);
            double yScale = (p[1][1] - p[0][1]) / (ip[1][1] - ip[0][1]);
            // Corners are filled in the carteimage order, with the y value in the first column and
            // the x value in the second, and curvature and convergence stay zero.
            height[0][0] = height[1][0] = p[0][1] - yScale * ip[0][1];
            height[2][0] = height[3][0] = height[0][0] + yScale * imgHeight;
            height[0][1] = height[2][1] = p[0][0] - xScale * ip[0][0];
            height[1][1] = height[3][1] = height[0][1] + xScale * imgWidth;
            curvature = 0.0;
            mapConvergence = 0.0;
        }

        // create texte object list

        Vector texteVector = new Vector();

        String itemsFileName = getParameter("items");
        String stationsFileName = getParameter("stations");
        String eventsFileName = getParameter("events");
        // stations and events exclude each other. items, when present, takes precedence over both,
        // and each source sets its own symbol type, color and label parameter.
        if (stationsFileName != null && eventsFileName != null) {
            System.out.println("ERROR: both stations and events file specified");
        } else if (itemsFileName != null || stationsFileName != null || eventsFileName != null) {

            final String ERROR1_MESSAGE = "ERROR: reading stations file: ";

            // open labels file
            String itemsFilePath = null;
            int symbolType = 0;
            Color symbolColor = null;
            boolean displayLabel = false;
            if (itemsFileName != null) {
                itemsFilePath = itemsFileName;
                // Labels are shown if either items.text or stations.text is true; both default to
                // true, so both must evaluate false to hide them.
                displayLabel = getTrueFalseParameter(true, "items.text") || getTrueFalseParameter(true, "stations.text");
            } else if (stationsFileName != null) {
                itemsFilePath = stationsFileName;
                symbolType = 1; // station symbol type
                symbolColor = stationColor;
                displayLabel = getTrueFalseParameter(true, "stations.text");
            } else {
                itemsFilePath = eventsFileName;
                symbolType = 6; // event symbol type
                symbolColor = eventColor;
                displayLabel = getTrueFalseParameter(true, "events.text");
            }
            boolean displayTitle = false;
            boolean verbose = true;

            try {
                // read labels file
                InputStream txtFileStream = GeneralInputStream.openStream(getDocumentBase(), itemsFilePath, verbose);
                BufferedReader txtFileInput = new BufferedReader(new InputStreamReader(txtFileStream));
                String line = null;
                while ((line = txtFileInput.readLine()) != null) {
                    // skip comment and blank lines
                    if (line.startsWith("#") || line.trim().length() == 0) continue;
                    if (itemsFileName != null) {

                        texteVector.addElement(new CarteTexte(line, "SansSerif", Font.BOLD, displayTitle, getRefSize(), displayLabel));

                    } else {
                        texteVector.addElement(new CarteTexte(line, symbolType, symbolColor,
                                "SansSerif", Font.BOLD, displayTitle, getRefSize(), displayLabel));
                    }
                }
                txtFileInput.close();

            } catch (Exception e) {
                // Any read failure prints the error and keeps the entries already read.
                System.out.println(ERROR1_MESSAGE + stationsFileName);
                System.out.println(e);
            }

        } else {
            System.out.println("INFO: no stations or events file specified");
        }

        // create symbolListVector

        Vector symbolListVector = new Vector();
        String symbolListParamName = "symbols.indexfile";
        String symbolListIndexfile = getParameter(symbolListParamName);
        // The index file lists one symbol list file per line, with the same rules for blank and
        // comment lines.
        if (symbolListIndexfile != null) {

            final String ERROR1_MESSAGE = "ERROR: reading stations file: ";

            try {

                InputStream slFileStream = GeneralInputStream.openStream(getDocumentBase(), symbolListIndexfile, true);
                BufferedReader slFileInput = new BufferedReader(new InputStreamReader(slFileStream));

                String slFileName = null;
                while ((slFileName = slFileInput.readLine()) != null) {
                    // skip comment and blank lines
                    if (slFileName.startsWith("#") || slFileName.trim().length() == 0) continue;
                    SymbolList sl = null;
                    try {
                        // A list that fails to load is dropped silently, and the remaining lists
                        // still load.
                        sl = new SymbolList(slFileName, getRefSize(), getDocumentBase());
                        symbolListVector.addElement(sl);
                    } catch (Exception e) {
                        // skip symbol lists that cannot be loaded
                    }

                }
                slFileInput.close();

            } catch (Exception e) {
                System.out.println(ERROR1_MESSAGE + stationsFileName);
                System.out.println(e);
            }

        } else {
            System.out.println("INFO: no station file specified");
        }

        // The scale bar is on by default.
        boolean showScale = getTrueFalseParameter(true, "scalebar");

        // Created empty and passed to the panel; in this method only the plate boundary line below
        // can be added to it.
        Vector polylineListVector = new Vector();

        // The applet's current size is passed as the panel size.
        cp = new CartePanel(this, image, height, validGeographicCoordinatePoints, curvature,
                mapConvergence, texteVector, symbolListVector, polylineListVector,
                showScale, getSize().width, getSize().height);

        // add plate boundaries polyline
        if ((inputImageType == CARTE_IMAGE) && getTrueFalseParameter(true, "display.plates")) {

            // Only a four-corner map gets the plate boundary overlay, which is on by default
            // through display.plates. The file name is chosen as in addModePanel. The line starts
            // hidden, so it appears only after its toggle button is used, and any failure is
            // printed and skips the line.
            String plateBoundariesName = null;
            try {
                if (globalPlateBoundaryName != null) {
                    if (!globalPlateBoundaryName.equalsIgnoreCase("NONE"))
                        plateBoundariesName = globalPlateBoundaryName;
                } else {
                    plateBoundariesName = cp.getClass().getResource(globalPlateBoundaryNameDefault).toString();
                    giveGlobalLineCredits = true;
                }
                CartePolyline smmPolyline = new CartePolyline(CarteLocaleText.PLATE_BOUNDARIES,
                        CartePolyline.FORMAT_LONLAT,
                        plateBoundariesName, 0,
                        globalPlateBoundaryColor, getDocumentBase());
                smmPolyline.displayed = false;
                polylineListVector.add(smmPolyline);

            } catch (Exception e) {
                e.printStackTrace();
                plateBoundariesName = null;
            }

        }

        // initialize polylines

        for (int i = 0; i < polylineListVector.size(); i++) {
            // Each polyline is initialized against the finished panel, which is why this loop runs
            // only after the panel is constructed.
            CartePolyline cartePolyline = ((CartePolyline) polylineListVector.elementAt(i));
            cartePolyline.init(cp);
        }

        return (cp);
    }

    /**
     * Printing draws the same content as the screen.
     */
    public void print(Graphics g) {

        paint(g);

    }

    /**
     * Painting is delegated to the map panel.
     */
    public void paint(Graphics g) {
        cartePanel.paint(g);
    }

    /**
     * Overrides the applet repaint, so every repaint call in this class, including those in the
     * tab and button handlers, refreshes only the map panel.
     */
    public void repaint() {
        cartePanel.repaint();
    }

    /**
     * Lets every created tool draw on the given graphics, not just the active one; the active
     * tool's message is refreshed only outside hardcopy mode.
     */
    public void updateModeDisplay(Graphics g) {

        for (int i = 0; i < modeComponent.length; i++) {
            if (modeComponent[i] != null) modeComponent[i].updateDisplay(g);
        }

        if (!isHardcopy) {
            if (activeModeComponent != null)
                activeModeComponent.updateMessage();
        }

    }

    /**
     * Shows document at URL in new window.
     *
     * @param url document URL.
     */
    public void showDocument(URL url) {

        // The URL is printed to the console before and after resolution.
        System.out.println("url.getProtocol() <" + url.getProtocol() + "> url.getFile() <" + url.getFile() + ">");

        // resolve local file URLs against the applet code base
        if (url.getProtocol().startsWith("file")) {

            try {
                // A file URL is rebuilt as the code base followed by its file path, so a file path
                // such as /docs/a.html is opened under the applet's code base; if the rebuild
                // throws, the original URL is kept.
                url = new URL(getCodeBase() + url.getFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("-> url.getProtocol() <" + url.getProtocol() + "> url.getFile() <" + url.getFile() + ">");

        try {
            // Opens the document in a new browser window through the applet context; failures are
            // only printed.
            getAppletContext().showDocument(url, "_blank");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized, so a message being set is not interleaved with another call. A null message
     * hands the line back to the active tool, which writes its own message. Otherwise the color is
     * chosen by searching the upper-cased message for the localized error word and then the
     * warning word, and only errors beep.
     */
    synchronized public void writeMessage(String message) {

        if (message == null) {
            if (activeModeComponent != null) activeModeComponent.updateMessage();
            return;
        }

        boolean beepOnWarning = false;
        boolean beepOnError = true;

        if (message.toUpperCase().indexOf(CarteLocaleText.ERROR) >= 0) {
            messageLabel.setForeground(new Color(191, 31, 31));
            if (beepOnError) getToolkit().beep();
        } else if (message.toUpperCase().indexOf(CarteLocaleText.WARNING) >= 0) {
            messageLabel.setForeground(new Color(191, 15, 15));
            if (beepOnWarning) getToolkit().beep();
        } else {
            messageLabel.setForeground(new Color(15, 15, 191));
        }

        if (messageLabel != null) messageLabel.setText(message);

    }

    protected static final String LATLON_PREFIX = CarteLocaleText.LATLON_CURSOR + ":  ";
    protected static final String NUM_ALPHA_PREFIX = CarteLocaleText.LATLON_CURSOR + ":  ";

    /**
     * Updates the pointer readout. A latitude below -100 marks that there is no position, and the
     * field names are shown without values; in hardcopy mode the label is blanked.
     */
    public void setLatLonText(double lat, double lon) {

        if (!displayLatLon) return;

        if (isHardcopy) {
            latLonLabel.setText("");
        } else if (lat < -100.0) { // this indicates this label is not used
            latLonLabel.setText(LATLON_PREFIX
                    + CarteLocaleText.LAT + "=      "
                    + CarteLocaleText.LON + "=");

        } else if (coordinateMode == NUM_ALPHA_MODE) {

            // In grid mode the readout is the grid reference from latlon2alphanum.
            String alphaStr = latlon2alphanum(lat, lon);
            DecimalFormat commaFormat = new DecimalFormat("0.000");

            latLonLabel.setText(NUM_ALPHA_PREFIX + alphaStr);

        } else {

            // Lat/lon mode shows two decimals; for example, 45.678 and -73.5 become 45.68 and
            // -73.50.
            DecimalFormat commaFormat = new DecimalFormat("0.00");
            latLonLabel.setText(LATLON_PREFIX
                    + CarteLocaleText.LAT + "= " + commaFormat.format(lat) + " "
                    + CarteLocaleText.LON + "= " + commaFormat.format(lon));

        }

    }

    // alpha numeric coords
    protected String alphaList = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Grid formats: the row fraction is printed without a leading zero, and the column number with
     * two decimals.
     */
    protected static final DecimalFormat decFormatAlpha = new DecimalFormat(".00");
    protected static final DecimalFormat decFormatNum = new DecimalFormat("0.00");

    /**
     * Converts a grid position to its reference. The integer part of lat picks a letter from
     * alphaList, the fraction follows the letter, and lon follows after a space. Example: lat 2.37
     * and lon 5.126 with the default list give "C.37 5.13". The fraction is capped at 0.99 so that
     * 0.996 prints as .99 instead of rounding to 1.00. Outside grid mode, or when the index falls
     * outside the list, the result is null.
     */
    String latlon2alphanum(double lat, double lon) {

        if (coordinateMode == NUM_ALPHA_MODE) {

            try {
                String sl = alphaList.substring((int) lat, (int) lat + 1);
                double dlat = lat - (int) lat;
                if (dlat > 0.99) dlat = 0.99;
                return ("" + sl + "" + decFormatAlpha.format(dlat) + " " + decFormatNum.format(lon));

            } catch (Exception e) {
                return (null);
            }

        }

        return (null);
    }

    /**
     * Works in the other direction from entered parts. The first character of alpha is looked up
     * in alphaList, the rest is parsed as an integer column, and dlat and dlon are added as
     * hundredths. Example: "C12" with 37 and 50 gives lat 2.37 and lon 12.5. Outside grid mode, or
     * when alpha is empty or its tail is not an integer, the result is null.
     */
    public Vect2D alphanum2latlon(String alpha, double dlat, double dlon) {

        if (coordinateMode == NUM_ALPHA_MODE) {

            try {

                String sl = alpha.substring(0, 1);
                double lat = alphaList.indexOf(sl) + (dlat / 100.0);
                double lon = Integer.parseInt(alpha.substring(1)) + (dlon / 100.0);

                return (new Vect2D(lat, lon));

            } catch (Exception e) {
                return (null);
            }

        }

        return (null);
    }

    /**
     * Unit text for distances, following the same mode branches as getScaleMultplier.
     */
    public String getDistanceUnit() {
        if (coordinateMode == LAT_LON_MODE) {
            return ("km");
        } else if (coordinateMode == NUM_ALPHA_MODE) {
            return ("m");
        }

        return ("??");
    }

    /**
     * Handles events from the front panel buttons.
     *
     * @param e action event.
     */
    public void actionPerformed(ActionEvent e) {

        // An overlay toggle button flips one item, while the control buttons set every item of one
        // panel at once.
        Object source = e.getSource();

        // texte buttons

        if (source instanceof TexteCarteButton) {

            TexteCarteButton tcb = (TexteCarteButton) source;
            CarteTexte ct = tcb.getCarteTexte();
            // Turning an item off needs a full map repaint to erase it. Turning it on only paints
            // that item over the current map through the clip graphics, which is disposed right
            // after.
            ct.displayed = !ct.displayed;
            tcb.setLook();
            if (!ct.displayed) {
                cartePanel.repaint();
            } else {
                Graphics g = cartePanel.getImageClipGraphics();
                ct.paint(g);
                g.dispose();
            }

            // symbol list buttons

        } else if (source instanceof SymbolListCarteButton) {

            SymbolListCarteButton slcb = (SymbolListCarteButton) source;
            SymbolList sl = slcb.getSymbolList();
            // Symbol lists and polylines are initialized against the map panel before each toggle.
            sl.init(cartePanel, this);
            sl.displayed = !sl.displayed;
            slcb.setLook();
            if (!sl.displayed) {
                cartePanel.repaint();
            } else {
                Graphics g = cartePanel.getImageClipGraphics();
                sl.paint(g);
                g.dispose();
            }

            // polyline buttons

        } else if (source instanceof PolylineCarteButton) {

            PolylineCarteButton plcb = (PolylineCarteButton) source;
            CartePolyline pl = plcb.getPolyline();
            pl.init(cartePanel);
            pl.displayed = !pl.displayed;
            plcb.setLook();
            if (!pl.displayed) {
                cartePanel.repaint();
            } else {
                Graphics g = cartePanel.getImageClipGraphics();
                pl.paint(g);
                g.dispose();
            }

            // text, symbol label, display, clear and other "control" buttons

        } else if (source instanceof Button) {

            Button button = (Button) source;

            // texte display all/remove all buttons

            if (textePanel != null
                    && (button.equals(textePanel.displayAllButton)
                    || button.equals(textePanel.removeAllButton))) {

                // state is true for the display-all button and false for remove-all. The clip
                // graphics is fetched in both cases and disposed after the loop, and remove-all
                // requests a repaint once per item.
                boolean state = button.equals(textePanel.displayAllButton);
                TexteCarteButton[] tcbList = textePanel.getTexteCarteButtons();
                Graphics g = cartePanel.getImageClipGraphics();
                for (int i = 0; i < tcbList.length; i++) {
                    CarteTexte ct = tcbList[i].getCarteTexte();
                    ct.displayed = state;
                    // optimized repainting
                    if (state) {
                        ct.paint(g);
                    } else {
                        cartePanel.repaint();
                    }
                    tcbList[i].setLook();
                }
                g.dispose();

                // symbol list display all/remove all buttons

            } else if (symbolListPanel != null
                    && (button.equals(symbolListPanel.displayAllButton)
                    || button.equals(symbolListPanel.removeAllButton))) {

                // Same scheme for symbol lists, each initialized before its state is set.
                boolean state = button.equals(symbolListPanel.displayAllButton);
                SymbolListCarteButton[] slcbList = symbolListPanel.getSymbolListCarteButtons();
                Graphics g = cartePanel.getImageClipGraphics();
                for (int i = 0; i < slcbList.length; i++) {
                    SymbolList sl = slcbList[i].getSymbolList();
                    sl.init(cartePanel, this);
                    sl.displayed = state;
                    // optimized repainting
                    if (state) {
                        sl.paint(g);
                    } else {
                        cartePanel.repaint();
                    }
                    slcbList[i].setLook();
                }
                g.dispose();

                // polyline list display all/remove all buttons

            } else if (polylinePanel != null
                    && (button.equals(polylinePanel.displayAllButton)
                    || button.equals(polylinePanel.removeAllButton))) {

                // Same scheme for polylines, each initialized before its state is set.
                boolean state = button.equals(polylinePanel.displayAllButton);
                PolylineCarteButton[] plcbList = polylinePanel.getPolylineCarteButtons();
                Graphics g = cartePanel.getImageClipGraphics();
                for (int i = 0; i < plcbList.length; i++) {
                    CartePolyline pl = plcbList[i].getPolyline();
                    pl.init(cartePanel);
                    pl.displayed = state;
                    // optimized repainting
                    if (state) {
                        pl.paint(g);
                    } else {
                        cartePanel.repaint();
                    }
                    plcbList[i].setLook();
                }
                g.dispose();

            } // end general control buttons

        } // end buttons

    }

    /**
     * Mouse click event receiver.
     *
     * @param e mouse event.
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Mouse press event receiver.
     *
     * @param e mouse event.
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * Mouse release event receiver.
     *
     * @param e mouse event.
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Mouse enter event receiver.
     *
     * @param e mouse event.
     */
    public void mouseEntered(MouseEvent e) {

        // Hovering over a text toggle button shows that item's comment in the message line; other
        // sources are ignored.
        Object source = e.getSource();

        if (source instanceof TexteCarteButton) {

            TexteCarteButton tcb = (TexteCarteButton) source;
            CarteTexte ct = tcb.getCarteTexte();
            writeMessage(ct.comment);
        }

    }

    /**
     * Mouse exit event receiver.
     *
     * @param e mouse event.
     */
    public void mouseExited(MouseEvent e) {

        Object source = e.getSource();

        if (source instanceof TexteCarteButton) {
            // Leaving the button hands the message line back to the active tool's message.
            writeMessage(null);
        }

    }

}
