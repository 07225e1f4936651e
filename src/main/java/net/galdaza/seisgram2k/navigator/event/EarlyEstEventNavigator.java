/*
 * A Swing navigator panel that lists events from an Early-est output root directory and loads
 * waveforms for a chosen event into the parent frame. The constructor reads the root, the Z-only
 * flag and later the maximum station count from frame parameters, then builds preference
 * components with this object as their listener. It then loads the event table from "hypolist.xml"
 * under the root. The listener methods keep the root, Z-only flag and station limit in fields;
 * changing the root reloads the table. A double-click, or readEarlyEstWaveformsLatest, passes the
 * root's "waveforms" subdirectory, the event id and these settings to the frame.
 */
package net.galdaza.seisgram2k.navigator.event;

import edu.sc.seis.seisFile.QueryParams;
import edu.sc.seis.seisFile.fdsnws.quakeml.Quakeml;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Calendar;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.preferencesdialog.PreferenceDescriptor;
import net.galdaza.swing.preferencesdialog.PreferencesPane;
import net.galdaza.ws.fdsn.FdsnUtils;

/**
 * Navigator panel for finding named directories with earlyest waveforms and reading them into a seisgram2k
 * frame, via a directory chooser for the named directory.
 *
 */
public class EarlyEstEventNavigator extends EventNavigator {

    /**
     * A relative path used when the frame has no "earlyest.outroot.url" parameter.
     */
    public static final String DEFAULT_EARLYEST_URL = "seedlink_out/iris";

    protected String earlyEstOutrootUrl = null;

    protected static final String Z_COMPONENT_ONLY_KEY = "earlyest.z_comp_only";
    /**
     * Updated by the check box listener and passed to the frame on every waveform read.
     */
    protected Boolean zComponentOnly;

    /**
     * Both calendars are in UTC and set when the object is built. They are passed as the time
     * bounds when the catalog is loaded, and nothing in this class changes them.
     */
    protected Calendar eventStartTime = Calendar.getInstance(QueryParams.UTC);
    protected Calendar eventEndTime = Calendar.getInstance(QueryParams.UTC);

    protected static final int NUM_STA_DEFAULT = 10;
    /**
     * This sentinel means the limit has not been read yet; the first call of initPreferencePane
     * replaces it.
     */
    protected static final int NUM_STA_INVALID = Integer.MIN_VALUE;
    protected int numStaMax = NUM_STA_INVALID;

    /**
     * The listener methods match component names against these keys.
     */
    public static String HOST_OR_FILE_KEY = "earlyest.outroot.url";
    public static String NUM_STA_MAX_KEY = "earlyest.maxnumsta";

    /**
     * Construct an EarlyEstEventNavigator instance.
     *
     */
    public EarlyEstEventNavigator(SeisGram2KFrame parent) {
        super(parent);

        // The literal string is the same as HOST_OR_FILE_KEY.
        earlyEstOutrootUrl = parent.getParameter("earlyest.outroot.url");
        if (earlyEstOutrootUrl == null) {
            earlyEstOutrootUrl = DEFAULT_EARLYEST_URL;
        }

        // The flag defaults to false when the parameter is absent.
        zComponentOnly = parent.getTrueFalseParameter(false, Z_COMPONENT_ONLY_KEY);

        // init and add preference selectors to menuPanel
        PreferencesPane optionsPane = initPreferencePane();
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        // One component is made per descriptor, stacked vertically in the menu panel.
        for (int i = 0; i < optionsPane.preferences.length; i++) {
            p.add(PreferenceDescriptor.createPreferenceComponent(optionsPane.preferences[i]));
        }
        menuPanel.add(p);

        // initialize the table
        displayEventTable();

        // pack to tell swing to lay things out.
        pack();

    }

    /*
     * creates options pane
     */
    protected PreferencesPane initPreferencePane() {

        int ipref = 0;

        // initialize preference options pane
        String optionsUrl = earlyEstOutrootUrl;

        // Four slots, filled in order: the separator, the root directory combo box, the Z-only
        // check box and the station-limit field.
        PreferenceDescriptor[] preferences = new PreferenceDescriptor[1 + 3];

        preferences[ipref++] = new PreferenceDescriptor("Early-est event list:", PreferenceDescriptor.SEPARATOR);
        preferences[ipref++] = new PreferenceDescriptor(HOST_OR_FILE_KEY,
                PreferenceDescriptor.INDENT + "Early-est output root directory",
                PreferenceDescriptor.COMBO_BOX_EDITABLE_W_DIRECTORY_CHOOSER, 50, new Object[]{earlyEstOutrootUrl, new String[]{earlyEstOutrootUrl}});

        // ipref has already been advanced, so ipref - 1 is the combo box just created.
        preferences[ipref - 1].setListener(this);

        preferences[ipref] = new PreferenceDescriptor(Z_COMPONENT_ONLY_KEY,
                SeisGramText.Z_COMPONENT_ONLY, PreferenceDescriptor.CHECK_BOX, new Object[]{zComponentOnly});
        preferences[ipref].setListener(this);

        ipref++;
        // The parameter is read only on the first call, so later calls keep any value the user
        // edited. A non-integer parameter leaves the default of 10.
        if (numStaMax == NUM_STA_INVALID) {
            // set default number station on first call
            numStaMax = NUM_STA_DEFAULT;
            String numStaStr = null;
            try {
                numStaStr = seisFrame.getParameter(NUM_STA_MAX_KEY);
                if (numStaStr != null) {
                    numStaMax = Integer.valueOf(numStaStr);
                }
            } catch (Exception exp) {
            }
        }
        int numCols = 3;
        preferences[ipref] = new PreferenceDescriptor(NUM_STA_MAX_KEY,
                PreferenceDescriptor.INDENT + SeisGramText.NUMBER_STATION_MAX,
                PreferenceDescriptor.FORMATTED_TEXT_FIELD_INTEGER, numCols, new Integer[]{new Integer(numStaMax)});
        preferences[ipref].setListener(this);

        ipref++;

        return new PreferencesPane(SeisGramText.OPEN_EARLYEST_DIR + SeisGramText.OPTIONS, preferences);
    }

    /**
     * Read the quakeml catalog and build table
     */
    public int displayEventTable() {
        // With the default root, the catalog is read from "seedlink_out/iris/hypolist.xml".
        String eventXmlUrl = earlyEstOutrootUrl + "/hypolist.xml";
        String debugString = null;
        int numEvents = -1;
        try {
            Quakeml catalog = FdsnUtils.loadQuakemlEventXML(eventXmlUrl, eventStartTime.getTime(), eventEndTime.getTime());
            EventTableModel eventTableModel = new EarlyEstEventTableModel(catalog);
            // Returns the number of events displayed, or -1 if loading failed. A failure is also
            // shown in the frame's message area.
            numEvents = displayEventTable(eventTableModel);
        } catch (Exception e) {
            debugString = "ERROR: EarlyEstEventNavigator: Loading events XML at: " + eventXmlUrl + ": " + e;
            System.out.println(debugString);
            seisFrame.writeMessage(debugString);
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        return numEvents;
    }

    /**
     * Read the event.
     */
    protected void readEarlyEstWaveforms() {
        readEarlyEstWaveforms(getSelectedEventId());
    }

    public void readEarlyEstWaveforms(String eventId) {
        String inputDir = earlyEstOutrootUrl + "/waveforms";
        // A limit of zero or less is replaced by 100 stations.
        int maxLoad = (numStaMax > 0 ? numStaMax : 100);
        seisFrame.readEarlyEstWaveforms(inputDir, eventId, zComponentOnly, maxLoad);
    }

    public void readEarlyEstWaveformsLatest() {
        // Uses the event id in table row 0 and then selects that row; the table needs at least one
        // row.
        int col = EventTableModel.getColForName("eventid");
        String eventId = (String) eventTable.getValueAt(0, col);
        readEarlyEstWaveforms(eventId);
        eventTable.setRowSelectionInterval(0, 0);
    }

    public void mouseClicked(MouseEvent evt) {
        // Consuming the event makes sure a double-click triggers only one read.
        if (evt.getClickCount() == 2 && !evt.isConsumed()) {
            evt.consume();
            readEarlyEstWaveforms();
        }
    }

    public void itemStateChanged(ItemEvent evt) {

        try {
            Component comp = ((Component) evt.getSource());
            if (comp.getName().equals(Z_COMPONENT_ONLY_KEY)) {
                // The new check box state is used on the next waveform read.
                zComponentOnly = (Boolean) ( ((JCheckBox) comp).isSelected());
            }

        } catch (Exception exp) {
            String debugString = "ERROR: EarlyEstEventNavigator.itemStateChanged: " + exp;
            seisFrame.writeMessage(debugString);
            exp.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent evt) {

        try {
            Component comp = ((Component) evt.getSource());

            if (comp.getName().equals(HOST_OR_FILE_KEY)) {

                // A blank or empty entry is ignored; any other entry replaces the root and reloads
                // the event table.
                String host = ( (String) ( ((JComboBox) comp).getSelectedItem()));
                if (host != null && host.trim().length() > 0) {
                    earlyEstOutrootUrl = host;
                    displayEventTable();
                }

            } else if (comp.getName().equals(NUM_STA_MAX_KEY)) {
                // Here the field value is cast to Long, while propertyChange accepts any Number.
                numStaMax = ( (Long) ( ((JFormattedTextField) comp).getValue())).intValue();
            }

        } catch (Exception exp) {
            String debugString = "ERROR: EarlyEstEventNavigator.actionPerformed: " + exp;
            seisFrame.writeMessage(debugString);
            exp.printStackTrace();
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {

        try {
            Component comp = ((Component) evt.getSource());
            // Events from unnamed sources are ignored.
            if (comp == null || comp.getName() == null) {
                return;
            }

            if (comp.getName().equals(NUM_STA_MAX_KEY)) {
                numStaMax = ((Number) ( ((JFormattedTextField) comp).getValue())).intValue();
            }

        } catch (Exception exp) {
            String debugString = "ERROR: EarlyEstEventNavigator.propertyChange: " + exp;
            seisFrame.writeMessage(debugString);
            exp.printStackTrace();
        }
    }
}
