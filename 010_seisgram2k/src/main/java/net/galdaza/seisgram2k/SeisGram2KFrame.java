package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.galdaza.seis.SeisData;
import net.galdaza.seisgram2k.cwbquery.CwbQuery;
import net.galdaza.seisgram2k.cwbquery.CwbQueryDialog;
import net.galdaza.seisgram2k.navigator.event.EarlyEstEventNavigator;
import net.galdaza.swing.JCompParent;
import net.galdaza.swing.SwingExt;
import net.galdaza.swing.SwingText;
import net.galdaza.swing.URLChooser;
import net.galdaza.util.StringExt;
import net.galdaza.util.TimeInstant;

/**
 * SeisGram2KFrame
 * 
 * The main window of SeisGram2K: a menu bar, a tool bar for the tool buttons, an interaction
 * tool bar for the controls of the active tool, the gather display with the indicator and the
 * time scroll bar, and a message area.
 * All gathers show the same time window, a part (set by the time scroll bar) of the time range
 * of all their traces.
 */
public class SeisGram2KFrame extends JFrame implements ActionListener {

    public static boolean PRINT_IGNORED_EXCEPTIONS = false;

    public static boolean PRINT_STACK_TRACES = false;

    /** values of getConfiguration(), set by the parameter configuration ("school" or 1) */
    public static final int CONFIGURATION_STANDARD = 0;
    public static final int CONFIGURATION_SCHOOL = 1;

    protected static final int MAX_NUMBER_GATHERS_VISIBLE = 4;

    protected JCompParent frameParent;

    protected int configuration = CONFIGURATION_STANDARD;

    protected boolean initialized = false;

    /** directory of the last file opened or saved */
    protected String ioPath = System.getProperty("user.dir");

    protected DataManager dataManager;

    protected GatherDisplayManager gatherDisplayManager;

    protected JToolBar toolBar = new JToolBar();

    protected JToolBar interactionToolBar = new JToolBar();

    protected JTextField messageField = new JTextField();

    protected JMenuItem openFileItem, openURLItem, saveAsItem, saveAllAsItem, saveSnapshotItem, exitItem;

    /** web locations entered */
    protected JComboBox urlComboBox = new JComboBox();

    protected GatherPanel activeGather = null;

    /** time range of all traces, or null if there is none */
    protected TimeInstant globalTimeMin = null;
    protected TimeInstant globalTimeMax = null;

    /** displayed time window (s after globalTimeMin) */
    protected double displayTimeMin = 0.0;
    protected double displayTimeMax = 1.0;

    /**
     * Creates and shows the window, then opens the seismograms named (comma separated) by the
     * parameter data.
     */
    public SeisGram2KFrame(JCompParent frameParent) {

        super(SeisGramText.SEISGRAM2K);
        this.frameParent = frameParent;
        String conf = getParameter("configuration");
        if ("school".equalsIgnoreCase(conf) || "1".equals(conf)) {
            configuration = CONFIGURATION_SCHOOL;
        }

        dataManager = new DataManager(this);
        gatherDisplayManager = new GatherDisplayManager(this, MAX_NUMBER_GATHERS_VISIBLE, false, false);

        JMenu fileMenu = new JMenu(SeisGramText.FILE);
        fileMenu.add(openFileItem = SwingExt.newJMenuItem(this, isSchool() ? SeisGramText.SELECT_FILE : SeisGramText.OPEN_FILE));
        openFileItem.setToolTipText(SeisGramText.OPEN_FILE_TOOLTIP);
        fileMenu.add(openURLItem = SwingExt.newJMenuItem(this, SeisGramText.OPEN_URL));
        openURLItem.setToolTipText(SeisGramText.OPEN_URL_TOOLTIP);
        fileMenu.addSeparator();
        fileMenu.add(saveAsItem = SwingExt.newJMenuItem(this, SeisGramText.SAVE_AS));
        fileMenu.add(saveAllAsItem = SwingExt.newJMenuItem(this, SeisGramText.SAVE_ALL_AS));
        fileMenu.add(saveSnapshotItem = SwingExt.newJMenuItem(this, SeisGramText.SAVE_SNAPSHOT_AS));
        fileMenu.addSeparator();
        fileMenu.add(exitItem = SwingExt.newJMenuItem(this, SeisGramText.EXIT));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        JPanel toolBars = new JPanel(new GridLayout(0, 1));
        toolBars.add(toolBar);
        toolBars.add(interactionToolBar);
        messageField.setEditable(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBars, BorderLayout.NORTH);
        getContentPane().add(gatherDisplayManager, BorderLayout.CENTER);
        getContentPane().add(messageField, BorderLayout.SOUTH);

        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        setSize(1000, 700);
        setLocationRelativeTo(null);
        writeMessage(SeisGramText.STARTUP_TEXT + "   " + (isSchool() ? SeisGramText.STARTUP_INFO_SCHOOL : SeisGramText.STARTUP_INFO));
        initialized = true;
        setVisible(true);

        String data = getParameter("data");
        if (data != null) {
            String[] names = StringExt.parse(data, ",");
            for (int i = 0; i < names.length; i++) {
                dataManager.readSeismogramURL(names[i].trim());
            }
        }
        initEarlyEstAndCwbQuery(fileMenu);
    }

    public JCompParent getFrameParent() {
        return frameParent;
    }

    public String getParameter(String name) {
        return frameParent.getParameter(name);
    }

    /**
     * Value of a parameter taken as true or false (e.g. "yes", "true", "on" or "no", "false",
     * "off"), or defaultValue if it is not given or neither.
     */
    public boolean getTrueFalseParameter(boolean defaultValue, String name) {
        String value = getParameter(name);
        return value == null ? defaultValue : SwingExt.evaluateTrueFalseParameter(name, value, defaultValue);
    }

    public int getConfiguration() {
        return configuration;
    }

    public boolean isSchool() {
        return configuration == CONFIGURATION_SCHOOL;
    }

    /**
     * Is this the school configuration with the tools for experts (parameter school.expert).
     */
    public boolean isSchoolExpert() {
        return isSchool() && getTrueFalseParameter(false, "school.expert");
    }

    public URL getDocumentBase() {
        return frameParent.getDocumentBase();
    }

    public String getIOPath() {
        return ioPath;
    }

    public JFrame getJFrame() {
        return this;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * Writes a message to the message area; "_READY" instead ends the busy state.
     */
    public void writeMessage(String message) {
        if (message.equals("_READY")) {
            readingData(false);
            return;
        }
        messageField.setText(message);
        System.out.println(message);
    }

    /**
     * Shows, with the indicator and the cursor, that data is being read, or that the program is
     * ready.
     */
    public void readingData(boolean reading) {
        gatherDisplayManager.setIndicator(reading ? IndicatorJPanel.INDICATOR_READING : IndicatorJPanel.INDICATOR_OFF);
        setCursor(Cursor.getPredefinedCursor(reading ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    public GatherPanel getActiveGather() {
        return activeGather;
    }

    public void setActiveGather(GatherPanel gather) {
        if (activeGather != null) {
            activeGather.selectPanel.setBackground(null);
        }
        activeGather = gather;
        if (gather != null) {
            gather.selectPanel.setBackground(GatherPanel.ACTIVE_GATHER_COLOR);
        }
    }

    public int getGatherListSize() {
        return gatherDisplayManager.getGatherListSize();
    }

    public GatherPanel getGatherListElementAt(int index) {
        return gatherDisplayManager.getGatherListElementAt(index);
    }

    public GatherPanel createEmptyGatherPanel() {
        return new GatherPanel(this);
    }

    /**
     * Adds a gather to the display.
     * 
     * @param makeActive if true, the gather becomes the active one, scrolled into view
     * @param resetTimeLimits if true, the time window is set to the time range of all traces,
     *            else the gather shows the current time window
     * @param paint if true, the gathers are painted
     */
    public void addGather(GatherPanel gather, boolean makeActive, boolean resetTimeLimits, boolean paint) {
        gatherDisplayManager.add(gather);
        if (makeActive) {
            setActiveGather(gather);
            gatherDisplayManager.checkVisible(gather);
        }
        if (resetTimeLimits || globalTimeMin == null) {
            resetTimeLimits();
        } else {
            setGatherTimeLimits(gather);
        }
        if (paint) {
            paintGather();
        }
    }

    public void paintGather() {
        gatherDisplayManager.repaint();
        gatherDisplayManager.repaintAllGathers();
    }

    /**
     * Sets the time window to the time range of all traces.
     */
    protected void resetTimeLimits() {
        double msMin = Double.MAX_VALUE;
        double msMax = -Double.MAX_VALUE;
        for (int i = 0; i < getGatherListSize(); i++) {
            Seismogram[] seismograms = getGatherListElementAt(i).getSeismograms();
            for (int j = 0; j < seismograms.length; j++) {
                double msRef = seismograms[j].getRefTimeInstant().getMillisecondTime();
                msMin = Math.min(msMin, msRef + 1000.0 * seismograms[j].getTimeMin());
                msMax = Math.max(msMax, msRef + 1000.0 * seismograms[j].getTimeMax());
            }
        }
        if (msMin > msMax) {
            return;
        }
        globalTimeMin = new TimeInstant(msMin);
        // at least 1 s, for a trace of one sample
        globalTimeMax = new TimeInstant(Math.max(msMax, msMin + 1000.0));
        displayTimeMin = 0.0;
        displayTimeMax = getGlobalTimeSpan();
        for (int i = 0; i < getGatherListSize(); i++) {
            setGatherTimeLimits(getGatherListElementAt(i));
        }
        setTimeScrollBarPosition();
    }

    protected double getGlobalTimeSpan() {
        return (globalTimeMax.getMillisecondTime() - globalTimeMin.getMillisecondTime()) / 1000.0;
    }

    /**
     * Sets the displayed time range of a gather to the time window.
     */
    protected void setGatherTimeLimits(GatherPanel gather) {
        double offset = gather.timeInstantToRefTime(globalTimeMin);
        gather.timeMin = offset + displayTimeMin;
        gather.timeMax = offset + displayTimeMax;
    }

    /**
     * Sets the time window to a part of the time range of all traces, from fraction percentMin to
     * fraction percentMax (0 to 1) of it.
     */
    public void changeGatherTimeLimits(double percentMin, double percentMax) {
        if (globalTimeMin == null) {
            return;
        }
        displayTimeMin = percentMin * getGlobalTimeSpan();
        displayTimeMax = percentMax * getGlobalTimeSpan();
        for (int i = 0; i < getGatherListSize(); i++) {
            setGatherTimeLimits(getGatherListElementAt(i));
        }
        paintGather();
    }

    /**
     * Sets the time scroll bar to show the time window within the time range of all traces.
     */
    public void setTimeScrollBarPosition() {
        if (globalTimeMin != null) {
            gatherDisplayManager.setTimeScrollBarPosition(displayTimeMin, displayTimeMax, 0.0, getGlobalTimeSpan());
        }
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == openFileItem) {
            String[] names = URLChooser.doFileChooser(this, SeisGramText.OPEN_FILE, null, null, ioPath, false, true, true);
            if (names != null) {
                ioPath = new File(names[0]).getParent();
                for (int i = 0; i < names.length; i++) {
                    dataManager.readSeismogramURL(names[i]);
                }
            }
        } else if (source == openURLItem) {
            URLChooser chooser = new URLChooser(urlComboBox, null, SeisGramText.OPEN_URL, SeisGramText.ENTER_DB_URL,
                    SeisGramText.CHOOSE_FILE, SeisGramText.OPEN, SwingText.CANCEL, true, false);
            if (chooser.showURLDialog(this) == URLChooser.OPEN_OPTION) {
                dataManager.readSeismogramURL(chooser.getSelectedURL().trim());
            }
        } else if (source == saveAsItem) {
            saveActiveAs();
        } else if (source == saveAllAsItem) {
            saveAllAs();
        } else if (source == saveSnapshotItem) {
            saveSnapshotAs();
        } else if (source == exitItem) {
            exit();
        }
    }

    /**
     * Writes the traces of the active gather to a file chosen by the user.
     */
    protected void saveActiveAs() {
        if (activeGather == null) {
            return;
        }
        String[] names = URLChooser.doFileChooser(this, SeisGramText.SAVE_AS, null, null, ioPath, false, false, false);
        if (names != null) {
            ioPath = new File(names[0]).getParent();
            writeSeismograms(activeGather.getSeismograms(), names[0]);
        }
    }

    /**
     * Writes the traces of all gathers to a directory chosen by the user, the traces of each data
     * file to a file of the same name.
     */
    protected void saveAllAs() {
        String[] dir = URLChooser.doFileChooser(this, SeisGramText.SAVE_ALL_AS_PROMPT, null, null, ioPath, true, false, false);
        if (dir == null) {
            return;
        }
        ioPath = dir[0];
        Vector fileNames = new Vector();
        Vector fileSeismograms = new Vector();
        for (int i = 0; i < getGatherListSize(); i++) {
            Seismogram[] seismograms = getGatherListElementAt(i).getSeismograms();
            for (int j = 0; j < seismograms.length; j++) {
                SeismogramURL url = seismograms[j].getSeismogramURL();
                String name = url == null || url.URLname == null ? SeisGramText.SEISGRAM2K_SHORT : new File(url.URLname).getName();
                int index = fileNames.indexOf(name);
                if (index < 0) {
                    index = fileNames.size();
                    fileNames.addElement(name);
                    fileSeismograms.addElement(new Vector());
                }
                ((Vector) fileSeismograms.elementAt(index)).addElement(seismograms[j]);
            }
        }
        for (int i = 0; i < fileNames.size(); i++) {
            if (new File(dir[0], (String) fileNames.elementAt(i)).exists()) {
                if (JOptionPane.showConfirmDialog(this, SeisGramText.SAVE_ALL_AS_OVERWRITE_WARNING, SeisGramText.SAVE_ALL_AS,
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                break;
            }
        }
        for (int i = 0; i < fileNames.size(); i++) {
            Vector seismograms = (Vector) fileSeismograms.elementAt(i);
            Seismogram[] seisArray = new Seismogram[seismograms.size()];
            seismograms.copyInto(seisArray);
            writeSeismograms(seisArray, new File(dir[0], (String) fileNames.elementAt(i)).getPath());
        }
    }

    protected void writeSeismograms(Seismogram[] seismograms, String name) {
        try {
            dataManager.writeSeismograms(seismograms, name);
            writeMessage(SeisGramText.SAVE + ": " + name);
        } catch (Exception e) {
            if (PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
            writeMessage(SeisGramText.ERROR_OPENING_OUTPUT_FILE + name + ": " + e);
        }
    }

    /**
     * Writes an image of the gather display to a file chosen by the user, in JPEG format for a
     * name ending in .jpg or .jpeg, else in PNG format.
     */
    protected void saveSnapshotAs() {
        String[] names = URLChooser.doFileChooser(this, SeisGramText.SAVE_SNAPSHOT_AS, null, null, ioPath, false, false, false);
        if (names == null) {
            return;
        }
        ioPath = new File(names[0]).getParent();
        String lowerName = names[0].toLowerCase();
        String format = lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") ? "jpg" : "png";
        try {
            BufferedImage image = gatherDisplayManager.paintSnapshot(BufferedImage.TYPE_INT_RGB);
            if (!ImageIO.write(image, format, new File(names[0]))) {
                throw new SeisGram2KException(format);
            }
            writeMessage(SeisGramText.SNAPSHOT_SUCCEDED + names[0]);
        } catch (Exception e) {
            writeMessage(SeisGramText.ERROR_OPENING_OUTPUT_FILE + names[0] + ": " + e);
        }
    }

    protected void exit() {
        dispose();
        System.exit(0);
    }

    // Early-est event navigator and CWB query

    protected JMenuItem openEarlyEstItem, openCwbQueryItem;

    protected EarlyEstEventNavigator earlyEstEventNavigator = null;

    /**
     * Adds the items that open the Early-est event navigator and the CWB query to the file menu,
     * after the open items; with the parameter earlyest.latest true, opens the navigator and
     * reads the latest event.
     */
    protected void initEarlyEstAndCwbQuery(JMenu fileMenu) {
        openEarlyEstItem = new JMenuItem(SeisGramText.OPEN_EARLYEST_DIR);
        openEarlyEstItem.addActionListener(e -> openEarlyEstEventNavigator());
        fileMenu.insert(openEarlyEstItem, 2);
        openCwbQueryItem = new JMenuItem(SeisGramText.OPEN_CWB_QUERY);
        openCwbQueryItem.setToolTipText(SeisGramText.OPEN_CWB_QUERY_TOOLTIP);
        openCwbQueryItem.addActionListener(e -> openCwbQuery());
        fileMenu.insert(openCwbQueryItem, 3);
        if (getTrueFalseParameter(false, "earlyest.latest")) {
            readEarlyEstWaveformsLatest();
        }
    }

    /**
     * Shows the Early-est event navigator, made at the first call.
     */
    public EarlyEstEventNavigator openEarlyEstEventNavigator() {
        if (earlyEstEventNavigator == null) {
            earlyEstEventNavigator = new EarlyEstEventNavigator(this);
        }
        earlyEstEventNavigator.setVisible(true);
        return earlyEstEventNavigator;
    }

    /**
     * Shows the Early-est event navigator and reads the waveforms of its latest event.
     */
    public void readEarlyEstWaveformsLatest() {
        try {
            openEarlyEstEventNavigator().readEarlyEstWaveformsLatest();
        } catch (Exception e) {
            writeMessage(SeisGramText.ERROR + ": " + SeisGramText.OPEN_EARLYEST_DIR + ": " + e);
        }
    }

    /**
     * Reads the waveform files of an event, in the folder inputDir/eventId, into one gather, in
     * the order of the file names.
     *
     * @param zComponentOnly if true, only the traces of Z components are read
     * @param maxLoad the largest number of stations read
     */
    public void readEarlyEstWaveforms(String inputDir, String eventId, Boolean zComponentOnly, int maxLoad) {
        File dir = new File(inputDir, String.valueOf(eventId));
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            writeMessage(SeisGramText.ERROR_OPENING_INPUT_FILE + dir);
            return;
        }
        Arrays.sort(files);
        Vector seismograms = readSeismogramFiles(files);
        GatherPanel gather = createEmptyGatherPanel();
        Vector stations = new Vector();
        for (int i = 0; i < seismograms.size(); i++) {
            Seismogram seis = (Seismogram) seismograms.elementAt(i);
            String station = seis.channel.network + "." + seis.channel.staName;
            if ((zComponentOnly && !seis.compCode.equalsIgnoreCase("Z"))
                    || (!stations.contains(station) && stations.size() >= maxLoad)) {
                continue;
            }
            if (!stations.contains(station)) {
                stations.addElement(station);
            }
            gather.addSeismogram(seis, gather.seismograms.length);
        }
        if (gather.seismograms.length > 0) {
            addGather(gather, true, true, true);
        }
        writeMessage(SeisGramText.EVENT + " " + eventId + ": " + gather.seismograms.length);
    }

    /**
     * Asks for a CWB query and reads the seismograms it returns.
     */
    protected void openCwbQuery() {
        CwbQueryDialog dialog = new CwbQueryDialog(this);
        if (dialog.displayPreferencesDialog(frameParent, getIconImage())) {
            readCwbQuery(dialog.createCwbQuery());
        }
    }

    /**
     * Runs a CWB query in a separate process and reads the miniSEED files it returns into
     * gathers, one for each station; errors are written as messages.
     */
    public void readCwbQuery(CwbQuery query) {
        try {
            File dir = query.runCwbQueryInSeparateProcess("ms").toFile();
            File[] files = dir.listFiles();
            Arrays.sort(files);
            dataManager.makeGathers(readSeismogramFiles(files));
            writeMessage(SeisGramText.OPEN_CWB_QUERY + " " + query.getLastArguments() + ": " + files.length);
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
            dir.delete();
        } catch (Exception e) {
            if (PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
            writeMessage(SeisGramText.ERROR + ": " + SeisGramText.OPEN_CWB_QUERY + ": " + e.getMessage());
        }
    }

    /**
     * Reads the seismograms of files; a file that cannot be read gives a message.
     */
    protected Vector readSeismogramFiles(File[] files) {
        Vector seismograms = new Vector();
        readingData(true);
        for (int i = 0; i < files.length; i++) {
            SeismogramURL seismogramURL = new SeismogramURL();
            seismogramURL.URLname = files[i].getPath();
            try {
                Vector seisData = dataManager.readSeisData(Files.readAllBytes(files[i].toPath()), seismogramURL);
                for (int j = 0; j < seisData.size(); j++) {
                    SeisData sd = (SeisData) seisData.elementAt(j);
                    sd.convertToSeismogramFields();
                    seismograms.addElement(new Seismogram(this, sd, seismogramURL));
                }
            } catch (Exception e) {
                writeMessage(SeisGramText.ERROR + ": " + SeisGramText.READING_SEISMOGRAM + " " + seismogramURL.URLname + ": " + e.getMessage());
            }
        }
        readingData(false);
        return seismograms;
    }

}
