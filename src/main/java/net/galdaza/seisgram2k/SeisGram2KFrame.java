package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.galdaza.freq.FilterException;
import net.galdaza.freq.FrequencyDomainProcess;
import net.galdaza.io.ASCIIOutputStream;
import net.galdaza.io.GeneralOutputStream;
import net.galdaza.multicomp.MultiCompException;
import net.galdaza.multicomp.MultiCompProcess;
import net.galdaza.seis.BasicChannel;
import net.galdaza.seisgram2k.calc.Calculator;
import net.galdaza.seisgram2k.calc.CalculatorException;
import net.galdaza.seisgram2k.calc.CalculatorText;
import net.galdaza.seisgram2k.commandmenu.CalculationCommandMenu;
import net.galdaza.seisgram2k.commandmenu.SyntheticCommandMenu;
import net.galdaza.seis.SeisData;
import net.galdaza.seisgram2k.cwbquery.CwbQuery;
import net.galdaza.seisgram2k.cwbquery.CwbQueryDialog;
import net.galdaza.seisgram2k.navigator.event.EarlyEstEventNavigator;
import net.galdaza.seisgram2k.toolmanager.BearKradolferToolManager;
import net.galdaza.seisgram2k.toolmanager.ButterworthFilterToolManager;
import net.galdaza.seisgram2k.toolmanager.ConvolveToolManager;
import net.galdaza.seisgram2k.toolmanager.CumulativeDurationToolManager;
import net.galdaza.seisgram2k.toolmanager.EventToolManager;
import net.galdaza.seisgram2k.toolmanager.MultiCompToolManager;
import net.galdaza.seisgram2k.toolmanager.PeakExtractorToolManager;
import net.galdaza.seisgram2k.toolmanager.RotateToolManager;
import net.galdaza.seisgram2k.toolmanager.SmoothingToolManager;
import net.galdaza.seisgram2k.toolmanager.SpectrogramToolManager;
import net.galdaza.seisgram2k.toolmanager.TestPicker3ToolManager_1;
import net.galdaza.seisgram2k.toolmanager.TimeCorrectionToolManager;
import net.galdaza.seisgram2k.toolmanager.TravelTimeToolManager;
import net.galdaza.swing.JCommandException;
import net.galdaza.swing.JCommandLineTool;
import net.galdaza.swing.JCommandMenu;
import net.galdaza.seisgram2k.monitor.MonitorManager;
import net.galdaza.seisgram2k.monitor.seedlink.SeedLinkManager;
import net.galdaza.seisgram2k.monitor.waveserver.WaveserverManager;
import net.galdaza.seisgram2k.monitor.waveserver.WaveserverManagerSCNL;
import net.galdaza.seisgram2k.liveseis.LiveSeisDescriptor;
import net.galdaza.seisgram2k.liveseis.LiveSeisDialog;
import net.galdaza.seisgram2k.liveseis.TitanLiveSeisManager;
import net.galdaza.swing.JCompParent;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;
import net.galdaza.swing.SwingText;
import net.galdaza.swing.URLChooser;
import net.galdaza.timedom.TimeDomainException;
import net.galdaza.timedom.TimeDomainProcess;
import net.galdaza.util.BinaryType;
import net.galdaza.util.Clock;
import net.galdaza.util.StringExt;
import net.galdaza.util.SystemClock;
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
public class SeisGram2KFrame extends JFrame implements ActionListener, KeyListener {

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
        fileMenu.add(createLiveSeisItem());
        fileMenu.addSeparator();
        fileMenu.add(saveAsItem = SwingExt.newJMenuItem(this, SeisGramText.SAVE_AS));
        fileMenu.add(saveAllAsItem = SwingExt.newJMenuItem(this, SeisGramText.SAVE_ALL_AS));
        fileMenu.add(saveSnapshotItem = SwingExt.newJMenuItem(this, SeisGramText.SAVE_SNAPSHOT_AS));
        addPickFileItems(fileMenu);
        fileMenu.addSeparator();
        fileMenu.add(exitItem = SwingExt.newJMenuItem(this, SeisGramText.EXIT));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(createEditMenu());
        setJMenuBar(menuBar);
        initializeTools();

        // the tool buttons wrap onto as many rows as they need
        toolBar.setLayout(new GridLayout(0, 8));
        JPanel toolBars = new JPanel(new BorderLayout());
        toolBars.add(toolBar, BorderLayout.NORTH);
        toolBars.add(interactionToolBar, BorderLayout.SOUTH);
        messageField.setEditable(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBars, BorderLayout.NORTH);
        getContentPane().add(gatherDisplayManager, BorderLayout.CENTER);
        getContentPane().add(createCommandPanel(), BorderLayout.SOUTH);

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
        startMonitors();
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
        messageArea.append(message + "\n");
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
        updateToolStates();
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
        } else if (source == headerEditorItem) {
            editHeaders();
        } else if (source == openPicksItem || source == exportPicksItem) {
            doPickFileDialog(source == openPicksItem);
        } else if (source == particleMotionItem) {
            openParticleMotion();
        } else {
            processToolAction(source);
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

    // Header editor

    protected JMenuItem headerEditorItem;

    /**
     * The Edit menu, with the header editor.
     */
    protected JMenu createEditMenu() {
        JMenu editMenu = new JMenu(SeisGramText.EDIT);
        editMenu.add(headerEditorItem = SwingExt.newJMenuItem(this, SeisGramText.HEADER_EDITOR));
        return editMenu;
    }

    /**
     * Opens the header editor on the active trace of the active gather and paints the gathers
     * with the saved headers. All fields are edited except in the school configuration without
     * the expert tools.
     */
    public void editHeaders() {
        if (activeGather == null || activeGather.getSeismograms().length == 0) {
            return;
        }
        new SeisInfoEditor(activeGather, activeGather.activeSeismogram, this, !isSchool() || isSchoolExpert()).doEdit();
        paintGather();
    }

    // Processing tools

    /** the tool managers, in the order of their buttons on the tool bar */
    protected Vector toolManagers = new Vector();

    /** the tools that take typed commands (JCommandLineTool: tool managers, command menus), asked in order */
    protected Vector commandLineTools = new Vector();

    /** the tool whose controls are in the interaction tool bar, or null */
    protected JToolManager activeToolManager = null;

    /** the typed command entry */
    protected JTextField commandField = new JTextField(16);

    protected JMenuItem spectrogramItem;

    /** number of decimals of the seconds of times written */
    protected int numDecimals = 3;

    protected boolean colorsAreInverted = false;

    /**
     * Creates the tools, one line each: a tool manager with addToolManager (its button goes on
     * the tool bar, its commands to the command entry), a command menu with addCommandMenu.
     */
    protected void initializeTools() {
        JMenu processMenu = new JMenu(SeisGramText.PROCESS);
        processMenu.add(spectrogramItem = SwingExt.newJMenuItem(this, SeisGramText.SPECTROGRAM));
        addParticleMotionItem(processMenu);
        getJMenuBar().add(processMenu);
        addToolManager(new GaussianFilterToolManager(this));
        addToolManager(new ButterworthFilterToolManager(this));
        addToolManager(new ConvolveToolManager(this));
        addToolManager(new SmoothingToolManager(this));
        addToolManager(new RotateToolManager(this));
        addToolManager(new TimeCorrectionToolManager(this));
        addToolManager(new MultiCompToolManager(this));
        addToolManager(new SpectrogramToolManager(this));
        addCommandMenu(new CalculationCommandMenu(this));
        addCommandMenu(new SyntheticCommandMenu(this));
        initializePickTools();
        updateToolStates();
    }

    /**
     * Registers a tool manager: its button on the tool bar (if it uses one), its commands.
     */
    public void addToolManager(JToolManager tool) {
        toolManagers.addElement(tool);
        commandLineTools.addElement(tool);
        if (tool.useButton()) {
            toolBar.add(tool.button);
        } else if (tool.getIconButton() != null) {
            toolBar.add(tool.getIconButton());
        }
    }

    /**
     * Registers a command menu: on the menu bar, its commands.
     */
    public void addCommandMenu(JCommandMenu menu) {
        getJMenuBar().add(menu);
        commandLineTools.addElement(menu);
    }

    /**
     * The command entry, left of the message area.
     */
    protected JPanel createCommandPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel commandPanel = new JPanel(new BorderLayout());
        commandPanel.add(new JLabel(" " + SeisGramText.PRESETS + ": "), BorderLayout.WEST);
        commandPanel.add(commandField, BorderLayout.CENTER);
        commandField.addActionListener(this);
        panel.add(commandPanel, BorderLayout.WEST);
        panel.add(messageField, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Actions of the tool buttons, the command entry and the Process menu.
     */
    protected void processToolAction(Object source) {
        if (source == commandField) {
            applyCommand(commandField.getText());
            commandField.selectAll();
        } else if (source == spectrogramItem) {
            makeSpectrogramGather();
        }
        for (int i = 0; i < toolManagers.size(); i++) {
            JToolManager tool = (JToolManager) toolManagers.elementAt(i);
            if (source == tool.button || source == tool.getIconButton()) {
                initializeInteractionPanel(tool);
            }
        }
    }

    /**
     * Applies a typed command with the first tool whose isCommandHandler takes it; writes the
     * error message of the tool, or an error message if no tool takes it.
     * 
     * @return true if a tool took the command
     */
    public boolean applyCommand(String command) {
        command = command.trim();
        if (command.length() == 0) {
            return false;
        }
        for (int i = 0; i < commandLineTools.size(); i++) {
            JCommandLineTool tool = (JCommandLineTool) commandLineTools.elementAt(i);
            if (tool.isCommandHandler(command)) {
                try {
                    tool.applyCommand(command);
                    if (tool == activeToolManager) {
                        activeToolManager.updateComponents();
                    }
                } catch (JCommandException e) {
                    writeMessage(e.getMessage());
                    writeEndProcessingMessage();
                }
                return true;
            }
        }
        writeMessage(new JToolManagerException(JToolManagerException.NOT_COMMAND_HANDLER, command, null).getMessage());
        return false;
    }

    /**
     * Makes a tool the active one: the previous one is closed, the controls of this one are laid
     * out in the interaction tool bar (none for null).
     */
    public void initializeInteractionPanel(JToolManager tool) {
        if (activeToolManager != null && activeToolManager != tool) {
            activeToolManager.close();
        }
        activeToolManager = tool;
        interactionToolBar.removeAll();
        if (tool != null) {
            tool.activate();
            tool.layoutComponents(interactionToolBar);
            tool.updateComponents();
        }
        interactionToolBar.revalidate();
        interactionToolBar.repaint();
    }

    /**
     * Enables the tool buttons for the active gather; the active tool shows the active gather, or
     * is closed if it does not apply to it.
     */
    protected void updateToolStates() {
        for (int i = 0; i < toolManagers.size(); i++) {
            ((JToolManager) toolManagers.elementAt(i)).setAWTStates();
        }
        if (activeToolManager != null) {
            activeToolManager.setAWTStates();
            if (activeToolManager.button.isEnabled()) {
                activeToolManager.updateComponents();
            } else {
                initializeInteractionPanel(null);
            }
        }
    }

    /**
     * Hands a mouse event on the traces of a gather to the active tool.
     * 
     * @return true if the tool took it
     */
    public boolean processDisplayMouseEvent(MouseEvent evt) {
        JToolManager tool = activeToolManager;
        if (tool == null) {
            return false;
        }
        if (evt.isPopupTrigger() && tool.processPopupTrigger(evt.getComponent(), evt.getX(), evt.getY())) {
            return true;
        }
        switch (evt.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            return tool.mousePressedDisplay(evt);
        case MouseEvent.MOUSE_RELEASED:
            return tool.mouseReleasedDisplay(evt);
        case MouseEvent.MOUSE_DRAGGED:
            return tool.mouseDraggedDisplay(evt);
        case MouseEvent.MOUSE_MOVED:
            return tool.mouseMovedDisplay(evt);
        default:
            return false;
        }
    }

    // keys on the tool buttons go to the active tool
    public void keyPressed(KeyEvent evt) {
        if (activeToolManager != null) {
            activeToolManager.keyPressed(evt);
        }
    }

    public void keyReleased(KeyEvent evt) {
        if (activeToolManager != null) {
            activeToolManager.keyReleased(evt);
        }
    }

    public void keyTyped(KeyEvent evt) {
        if (activeToolManager != null) {
            activeToolManager.keyTyped(evt);
        }
    }

    /**
     * Writes the command of a process and shows the busy state, until writeEndProcessingMessage.
     */
    public void writeProcessingMessage(String command) {
        startProcessing(SeisGramText.PROCESS + ": " + command);
    }

    protected void startProcessing(String message) {
        gatherDisplayManager.setIndicator(IndicatorJPanel.INDICATOR_CALCULATING);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        writeMessage(message);
    }

    /**
     * Ends the busy state of a process.
     */
    public void writeEndProcessingMessage() {
        writeMessage("_READY");
    }

    /**
     * Called before a process changes the samples or times of traces of a gather: the gather is
     * made the active one, so the tools show the gather that changes.
     */
    public void seismogramModifyingProcessToBeApplied(String command, GatherPanel gather) {
        if (gather != null && gather != activeGather) {
            setActiveGather(gather);
            gatherDisplayManager.checkVisible(gather);
        }
    }

    /**
     * Applies a time domain process to each trace of the active gather (replacing its samples)
     * and repaints; the picks of the process are then in process.getPickData().
     */
    public void applyTimeDomainProcess(TimeDomainProcess process, String command) {
        applyTimeDomainProcess(process, command, true, false);
    }

    public void applyFreqProcess(FrequencyDomainProcess process, String command) {
        applyFreqProcess(process, null, command);
    }

    /**
     * Applies a frequency domain process to each trace of the active gather (replacing its
     * samples) and repaints.
     * 
     * @param args arguments of the process; args[1] is set to the index of each trace
     */
    public void applyFreqProcess(FrequencyDomainProcess process, Object[] args, String command) {
        GatherPanel gather = activeGather;
        if (gather == null) {
            return;
        }
        startProcessing(SeisGramText.APPLYING_FREQUNCY_DOMAIN_PROCESSING + ": " + command);
        try {
            Seismogram[] seismograms = gather.getSeismograms();
            for (int i = 0; i < seismograms.length; i++) {
                if (args != null && args.length > 1) {
                    args[1] = Integer.valueOf(i);
                }
                float[] sample = process.apply(seismograms[i].timeSeries.getSampleAsFloat(), seismograms[i].timeSeries.sampleInt, args);
                seismograms[i].timeSeries.setSampleFloat(sample);
            }
        } catch (FilterException e) {
            writeMessage(SeisGramText.ERROR + ": " + e.getMessage());
        }
        endProcessing(gather);
    }

    /**
     * Applies a multi-component process to the Z, N, E traces of the active gather, with those
     * of the other gather if the process needs them (sample by sample, from the first sample).
     * Outputs Z, N, E replace the samples of the traces of the active gather; other outputs (e.g.
     * MAG, or AZI and INC) are the traces of a new gather. A process that needs another gather,
     * given none, adds up the traces of all three-component gathers into a new gather.
     */
    public void applyMultiCompProcess(MultiCompProcess process, String command, GatherPanel other) {
        GatherPanel gather = activeGather;
        if (gather == null) {
            return;
        }
        startProcessing(SeisGramText.APPLYING_MULTI_COMPONENT_PROCESSING + ": " + command);
        try {
            Seismogram[] comps = threeComponentsOf(gather);
            String[] names = process.getOutputNames();
            float[][] result;
            boolean sumAll = process.needsOther() && other == null;
            if (sumAll) {
                result = samplesOf(comps);
                for (int i = 0; i < getGatherListSize(); i++) {
                    GatherPanel next = getGatherListElementAt(i);
                    if (next != gather && next.isThreeCompSet()) {
                        result = process.apply(result, samplesOf(next.getThreeComponents()));
                    }
                }
            } else {
                result = process.apply(samplesOf(comps), process.needsOther() ? samplesOf(threeComponentsOf(other)) : null);
            }
            if (!sumAll && names.length == 3 && names[0].equals("Z") && names[1].equals("N") && names[2].equals("E")) {
                for (int c = 0; c < 3; c++) {
                    comps[c].timeSeries.setSampleFloat(result[c]);
                }
                gather.setInitAndLastAmpRange();
                paintGather();
            } else {
                GatherPanel newGather = createEmptyGatherPanel();
                for (int i = 0; i < names.length; i++) {
                    newGather.addSeismogram(newProcessSeismogram(comps[0], names[i], result[i]), i);
                }
                addProcessGather(newGather, command);
            }
        } catch (MultiCompException e) {
            writeMessage(SeisGramText.ERROR + ": " + e.getMessage());
        }
        writeEndProcessingMessage();
    }

    protected Seismogram[] threeComponentsOf(GatherPanel gather) throws MultiCompException {
        Seismogram[] comps = gather.getThreeComponents();
        if (comps == null) {
            throw new MultiCompException("three components needed (Z, N, E)");
        }
        return comps;
    }

    protected static float[][] samplesOf(Seismogram[] comps) {
        float[][] sample = new float[comps.length][];
        for (int c = 0; c < comps.length; c++) {
            sample[c] = comps[c].timeSeries.getSampleAsFloat();
        }
        return sample;
    }

    /**
     * A trace of a process output: the header and times of the given trace, its own channel of
     * the given component name, the given samples.
     */
    protected Seismogram newProcessSeismogram(Seismogram header, String name, float[] sample) {
        Seismogram seis = new Seismogram(this, header, header.getTimeMin(), header.getTimeMax());
        BasicChannel channel = new BasicChannel();
        channel.network = header.channel.network;
        channel.staName = header.channel.staName;
        channel.instName = header.channel.instName;
        channel.locName = header.channel.locName;
        channel.staPosition = header.channel.staPosition;
        channel.chanName = channel.compName = name;
        seis.channel = channel;
        seis.timeSeries.setSampleFloat(sample);
        seis.setComponent();
        seis.calcAmpRange();
        return seis;
    }

    /**
     * Adds a gather made by a process, labelled with the given title, as the active gather.
     */
    protected void addProcessGather(GatherPanel gather, String title) {
        gather.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray), title));
        addGather(gather, true, false, true);
    }

    protected void endProcessing(GatherPanel gather) {
        gather.setInitAndLastAmpRange();
        paintGather();
        writeEndProcessingMessage();
    }

    /**
     * Adds a gather of the spectrograms of the traces of the active gather.
     */
    public void makeSpectrogramGather() {
        if (activeGather == null || activeGather.isSpectrogramGather()) {
            return;
        }
        GatherPanel gather = createEmptyGatherPanel();
        Seismogram[] seismograms = activeGather.getSeismograms();
        try {
            for (int i = 0; i < seismograms.length; i++) {
                SpectrogramSeismogram spectrogram = new SpectrogramSeismogram(this, seismograms[i]);
                // the frequency range shown, 0 to Nyquist (its amplitude range)
                spectrogram.ampMin = 0.0;
                spectrogram.ampMax = 0.5 / spectrogram.timeSeries.sampleInt;
                gather.addSeismogram(spectrogram, i);
            }
        } catch (Exception e) {
            writeMessage(SeisGramText.ERROR + ": " + SeisGramText.SPECTROGRAM + ": " + e);
            return;
        }
        addProcessGather(gather, SeisGramText.SPECTROGRAM);
    }

    /** sample interval of the active trace of the active gather */
    public double getActiveGatherSampleInt() {
        return activeGather.getActiveSeismogram().timeSeries.sampleInt;
    }

    public GatherPanel getGatherContaining(Seismogram seis) {
        for (int i = 0; i < getGatherListSize(); i++) {
            GatherPanel gather = getGatherListElementAt(i);
            for (int j = 0; j < gather.getSeismograms().length; j++) {
                if (gather.getSeismogram(j) == seis) {
                    return gather;
                }
            }
        }
        return null;
    }

    public int getNumDecimals() {
        return numDecimals;
    }

    public boolean isColorsAreInverted() {
        return colorsAreInverted;
    }

    // Live data monitors

    /**
     * Parameters that start a monitor: waveserver (Earthworm wave server, SCN streams),
     * waveserver.scnl (SCNL streams) and seedlink (SeedLink server).
     */
    protected static final String[] MONITOR_PARAMETERS = {"waveserver", "waveserver.scnl", "seedlink"};

    /** latencies (s) at which the colour of a monitor status changes */
    protected static final double[] LATENCY_LIMITS = {10.0, 60.0, 600.0};

    protected Vector monitorManagers = new Vector();

    /** ticks every second while a monitor runs */
    protected javax.swing.Timer realtimeTimer = new javax.swing.Timer(1000, null);

    /** the clock of the monitors */
    protected Clock clock = new SystemClock();

    /**
     * Starts a monitor for each monitor parameter given, with its monitor's parameter string:
     * waveserver=host:port#selectors#windowLength[#minAmp#maxAmp#title#multiplier] (selectors
     * e.g. NET_STA:CHAN with wildcards, NET_STA_LOC:CHAN for waveserver.scnl; data as text if
     * waveserver.asciidata=true), seedlink=host#port[#windowLength#minAmp#maxAmp#title#multiplier].
     */
    protected void startMonitors() {
        for (int i = 0; i < MONITOR_PARAMETERS.length; i++) {
            String value = getParameter(MONITOR_PARAMETERS[i]);
            if (value == null) {
                continue;
            }
            try {
                MonitorManager manager;
                if (i == 0) {
                    manager = new WaveserverManager(this, value, true, LATENCY_LIMITS);
                } else if (i == 1) {
                    manager = new WaveserverManagerSCNL(this, value, true, LATENCY_LIMITS);
                } else {
                    manager = new SeedLinkManager(this, value, true, LATENCY_LIMITS, SeedLinkManager.CLOCK_SEEDLINK, true);
                }
                manager.start();
                monitorManagers.addElement(manager);
            } catch (Exception e) {
                if (PRINT_STACK_TRACES) {
                    e.printStackTrace();
                }
                writeMessage(SeisGramText.ERROR + ": " + MONITOR_PARAMETERS[i] + "=" + value + ": " + e);
            }
        }
    }

    /** A new gather for a wave server monitor, shown with a status panel. */
    public GatherPanel createWaveserverGather() {
        return createMonitorGather();
    }

    /** A new gather for a SeedLink monitor, shown with a status panel. */
    public GatherPanel createSeedLinkGather() {
        return createMonitorGather();
    }

    protected GatherPanel createMonitorGather() {
        GatherPanel gather = new GatherPanel(this);
        gatherDisplayManager.setShowAuxillaryPanel(true);
        addGather(gather, activeGather == null, false, true);
        return gather;
    }

    public void addRealtimeTimerActionListener(ActionListener listener) {
        realtimeTimer.addActionListener(listener);
        realtimeTimer.start();
    }

    public void removeRealtimeActionListener(ActionListener listener) {
        realtimeTimer.removeActionListener(listener);
        if (realtimeTimer.getActionListeners().length == 0) {
            realtimeTimer.stop();
        }
    }

    public javax.swing.Timer getRealtimeTimer() {
        return realtimeTimer;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Stops a monitor. */
    public void closeMonitorManager(MonitorManager manager) {
        manager.close(null);
        monitorManagers.removeElement(manager);
    }

    /** name of the byte order of binary data (see BinaryType) */
    public String getBinaryTypeName() {
        return BinaryType.binaryTypes[BinaryType.BINARY_BE];
    }

    public void setIndicator(int indicator) {
        gatherDisplayManager.setIndicator(indicator);
    }

    // Calculate and Synthetic menus

    /** start of the time range of all traces, or null if there is none */
    public TimeInstant getGlobalTimeMin() {
        return globalTimeMin;
    }

    /** end of the time range of all traces, or null if there is none */
    public TimeInstant getGlobalTimeMax() {
        return globalTimeMax;
    }

    /**
     * Applies a calculator (it works on the active gather, or on all gathers); its results are
     * written to files under the I/O path.
     */
    public void applyCalculatorProcess(Calculator calculator, String command) throws CalculatorException {
        if (activeGather == null) {
            return;
        }
        CalculatorText.setLocale(SeisGramText.getLocaleString());
        startProcessing(SeisGramText.CALCULATE + ": " + command);
        try {
            calculator.calculate();
        } finally {
            writeEndProcessingMessage();
        }
    }

    /**
     * Applies a time domain process to each trace of the active gather, as
     * applyTimeDomainProcess(process, command).
     * 
     * @param paint if false, the gathers are not painted
     * @param seismogramModifying if true, the process changes traces already shown
     *            (seismogramModifyingProcessToBeApplied is called first); false for new traces
     */
    public void applyTimeDomainProcess(TimeDomainProcess process, String command, boolean paint,
            boolean seismogramModifying) {
        if (seismogramModifying) {
            seismogramModifyingProcessToBeApplied(command, activeGather);
        }
        GatherPanel gather = activeGather;
        if (gather == null) {
            return;
        }
        startProcessing(SeisGramText.APPLYING_TIME_DOMAIN_PROCESSING + ": " + command);
        try {
            process.clearPickData();
            Seismogram[] seismograms = gather.getSeismograms();
            for (int i = 0; i < seismograms.length; i++) {
                process.apply(seismograms[i].timeSeries, seismograms[i]);
            }
        } catch (TimeDomainException e) {
            writeMessage(SeisGramText.ERROR + ": " + e.getMessage());
        }
        gather.setInitAndLastAmpRange();
        if (paint) {
            paintGather();
        }
        writeEndProcessingMessage();
    }

    // Picking tools

    /** the picks drawn on the gathers */
    protected PhaseSet pickList = new PhaseSet(this);

    /** pick file formats read and written */
    protected static final String[] PICK_FILE_FORMATS = {"NON_LIN_LOC", "HYPO71", "EARTHWORM", "NON_LIN_LOC_PRED", "XML_STANDARD"};

    protected JMenuItem openPicksItem, exportPicksItem;

    /** the messages written, shown in the message window */
    protected JTextArea messageArea = new JTextArea(20, 80);

    protected JFrame messageWindow = null;

    /** in the school configuration, the travel time tool is used at all distances (for the expert tools) */
    public boolean enableTraveltimeToolbar = false;

    /**
     * Creates the picking, travel time and event tools; the pick file format is that of the
     * parameter pick.format (SeisPick format name, default NON_LIN_LOC).
     */
    protected void initializePickTools() {
        String format = getParameter("pick.format");
        if (format != null && SeisPick.setFileFormat(format, false) < 0) {
            writeMessage(SeisGramText.ERROR + ": pick.format: " + format);
        }
        enableTraveltimeToolbar = isSchoolExpert();
        addToolManager(new PickToolManager(this));
        addToolManager(new BearKradolferToolManager(this, "PICKS"));
        addToolManager(new TestPicker3ToolManager_1(this, "PICKS"));
        addToolManager(new PeakExtractorToolManager(this));
        addToolManager(new CumulativeDurationToolManager(this));
        addToolManager(new EventToolManager(this));
        try {
            addToolManager(new TravelTimeToolManager(this));
        } catch (Exception e) {
            writeMessage(SeisGramText.ERROR + ": " + SeisGramText.TRAVEL_TIME + ": " + e);
        }
    }

    public PhaseSet getPickList() {
        return pickList;
    }

    /**
     * Repaints the gathers a pick belongs to, after it was deleted.
     */
    public void removePickFromGatherDisplays(SeisPick pick) {
        for (int i = 0; i < getGatherListSize(); i++) {
            if (pick.belongsTo(getGatherListElementAt(i)) >= 0) {
                getGatherListElementAt(i).seisPanel.repaint();
            }
        }
    }

    protected void addPickFileItems(JMenu fileMenu) {
        fileMenu.addSeparator();
        fileMenu.add(openPicksItem = SwingExt.newJMenuItem(this, SeisGramText.OPEN + " " + SeisGramText.PICK));
        fileMenu.add(exportPicksItem = SwingExt.newJMenuItem(this, SeisGramText.EXPORT_PICKS));
    }

    /**
     * Asks for a pick file and its format, then reads or exports the picks.
     */
    protected void doPickFileDialog(boolean read) {
        String title = read ? SeisGramText.OPEN + " " + SeisGramText.PICK : SeisGramText.EXPORT_PICKS;
        String[] names = URLChooser.doFileChooser(this, title, null, null, ioPath, false, false, read);
        if (names == null) {
            return;
        }
        Object format = JOptionPane.showInputDialog(this, SeisGramText.FORMAT, title, JOptionPane.QUESTION_MESSAGE, null,
                PICK_FILE_FORMATS, SeisPick.getFileFormatString());
        if (format == null) {
            return;
        }
        ioPath = new File(names[0]).getParent();
        if (read) {
            readPicks(names[0], (String) format);
        } else {
            exportPicks(names[0], (String) format);
        }
    }

    /**
     * Reads the picks of a pick file of the given format (a SeisPick format name) into the picks
     * and paints them.
     * 
     * @return the number of picks, or -1 on error
     */
    public int readPicks(String name, String format) {
        int fileFormat = SeisPick.getFileFormatFor(format);
        if (fileFormat < 0) {
            writeMessage(SeisGramText.ERROR + ": " + SeisGramText.READING_PICK_FILE + ": " + SeisGramText.FORMAT + " ? " + format);
            return -1;
        }
        int n = pickList.read(name, fileFormat, SeisPick.FILE_SOURCE);
        paintGather();
        return n;
    }

    /**
     * Writes the picks, not deleted, to a file in the given format (a SeisPick format name other
     * than XML_STANDARD), which becomes the pick file format.
     * 
     * @return true if written
     */
    public boolean exportPicks(String name, String format) {
        if (SeisPick.setFileFormat(format, false) < 0) {
            writeMessage(SeisGramText.ERROR + ": " + SeisGramText.EXPORT_PICKS + ": " + SeisGramText.FORMAT + " ? " + format);
            return false;
        }
        try {
            ASCIIOutputStream out = new ASCIIOutputStream(GeneralOutputStream.openStream(getDocumentBase(), name));
            pickList.write(out, null, System.getProperty("line.separator"), false);
            out.close();
            writeMessage(SeisGramText.EXPORT_PICKS + ": " + name);
            return true;
        } catch (Exception e) {
            writeMessage(SeisGramText.ERROR_OPENING_OUTPUT_FILE + name + ": " + e);
            return false;
        }
    }

    /**
     * Shows or hides the message window, which lists the messages written.
     */
    public void setMessageWindowShown(boolean show) {
        if (messageWindow == null) {
            messageWindow = new JFrame(SeisGramText.MESSAGE_WINDOW);
            messageArea.setEditable(false);
            messageWindow.getContentPane().add(new JScrollPane(messageArea));
            messageWindow.pack();
        }
        messageWindow.setVisible(show);
    }

    /**
     * Empties the interaction tool bar of a tool that closed itself.
     */
    public void clearMenuOptions() {
        activeToolManager = null;
        interactionToolBar.removeAll();
        interactionToolBar.revalidate();
        interactionToolBar.repaint();
    }

    public void printOptionalClassesNotFoundMessage(String classes) {
        writeMessage(SeisGramText.ERROR + ": " + classes + ": classes not found");
    }

    // LiveSeis

    /** number of segment URL templates (channels) of a LiveSeis display */
    protected static final int LIVESEIS_NUM_URL_MAX = 3;

    protected JMenuItem liveSeisItem;

    protected JMenuItem createLiveSeisItem() {
        liveSeisItem = new JMenuItem(SeisGramText.LIVESEIS_DIALOG_TITLE + "...");
        liveSeisItem.addActionListener(e -> openLiveSeisDialog());
        return liveSeisItem;
    }

    /**
     * Opens the LiveSeis dialog with the parameters last opened; on Open, starts a LiveSeis
     * display with the parameters chosen.
     */
    public void openLiveSeisDialog() {
        LiveSeisDescriptor last = LiveSeisDialog.currentLiveSeisDesc;
        LiveSeisDialog dialog = new LiveSeisDialog(this, LIVESEIS_NUM_URL_MAX, getGatherListSize(),
                Seismogram.channelFormatsRead, DataManager.FORMAT_TITAN, BinaryType.binaryTypes, getBinaryTypeName(), last);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        LiveSeisDescriptor liveSeisDesc = dialog.getLiveSeisDescriptor();
        dialog.dispose();
        // Open gives a new descriptor, Cancel null and the window button the one it started with
        if (liveSeisDesc != null && liveSeisDesc != last) {
            startLiveSeis(liveSeisDesc);
        }
    }

    /**
     * Starts a LiveSeis display in a new gather: the Titan segment files under the base URL or
     * folder of each segment URL template (folders YYYY.MM.DD holding files HH.MM.a.tit, one every
     * two minutes), the last ones found first, then each new one as it comes.
     */
    public TitanLiveSeisManager startLiveSeis(LiveSeisDescriptor liveSeisDesc) {
        GatherPanel gather = createEmptyGatherPanel();
        String title = "";
        for (int i = 0; i < liveSeisDesc.segmentURLTemplate.length; i++) {
            title += (i > 0 ? ", " : "") + liveSeisDesc.segmentURLTemplate[i].URLname;
        }
        gather.setGatherTitle(title);
        addGather(gather, true, false, true);
        TitanLiveSeisManager manager = new TitanLiveSeisManager(gather, getDocumentBase(), liveSeisDesc);
        manager.start();
        return manager;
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

    // Particle motion

    protected JMenuItem particleMotionItem;

    protected void addParticleMotionItem(JMenu menu) {
        menu.add(particleMotionItem = SwingExt.newJMenuItem(this, SeisGramText.PARTICLE_MOTION));
    }

    /**
     * Opens a particle motion window on the E, N and Z traces of the active gather (as x, y and
     * z, the horizontals turned back by the rotation angle of the gather to east and north) in
     * the time window shown, limited to the times all three traces have.
     * 
     * @return the window, or null if the active gather has no three components or no common time
     */
    public ParticleMotionFrame openParticleMotion() {
        Seismogram[] comps = activeGather == null ? null : activeGather.getThreeComponents();
        if (comps == null) {
            writeMessage(SeisGramText.ERROR + ": " + SeisGramText.PARTICLE_MOTION + ": three components needed (Z, N, E)");
            return null;
        }
        double tmin = activeGather.timeMin;
        double tmax = activeGather.timeMax;
        for (int c = 0; c < 3; c++) {
            double offset = activeGather.timeInstantToRefTime(comps[c].getRefTimeInstant());
            tmin = Math.max(tmin, offset + comps[c].getTimeMin());
            tmax = Math.min(tmax, offset + comps[c].getTimeMax());
        }
        if (!(tmax > tmin)) {
            writeMessage(SeisGramText.ERROR + ": " + SeisGramText.PARTICLE_MOTION + ": no common time in the time window");
            return null;
        }
        ParticleMotionFrame frame = new ParticleMotionFrame(activeGather, comps[2], comps[1], comps[0], activeGather.getRotationAngle(),
                new net.galdaza.math.RangeDouble(tmin, tmax), comps[0].getStaInstID(), getIconImage());
        frame.init(700, 550);
        return frame;
    }

}
