/*
 * Lets the user view and edit the header values of one seismogram in a gather, covering station,
 * instrument, channel, component, event, hypocenter, distances, azimuths and magnitude, through a
 * form dialog, and writes the confirmed values back either to that trace or to every trace. The
 * constructor only stores its inputs and picks the decimal precision. doEdit then builds the
 * dialog, calls intializeSeisInfoEditorFields to add one keyed entry and one "apply to all traces"
 * checkbox per value, shows it, and on Save calls updateSeisInfoFields. The entry keys and the
 * checkbox fields are the state shared by those two methods, so the fields must be built before
 * any value is read back.
 */
package net.galdaza.seisgram2k;

import java.text.NumberFormat;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

import net.galdaza.geog.Position;
import net.galdaza.seis.BasicHypocenter;
import net.galdaza.swing.FormattedTextFieldsEditor;
import net.galdaza.util.TimeInstant;

/**
 * Display Editor for Seismogram Info.
 */
public class SeisInfoEditor {

    /**
     * Column width passed to addEntry for every text entry, including the origin-time string.
     */
    protected static final int MAX_TEXT_COLS = 25;

    /**
     * Column width passed to addEntry for every numeric entry.
     */
    protected static final int MAX_DOUBLE_COLS = 12;

    /**
     * Used to render the origin time for editing and again by TimeInstant.create to parse it back,
     * so both directions always agree on the separator.
     */
    protected static final String TEXT_DELIMITER = ",";

    /**
     * Reduced-precision formatter used when technical is false; its digit limits are set in the
     * initializer block below.
     */
    protected static final NumberFormat NUMBER_FORMAT_FRACT_3 = NumberFormat.getNumberInstance();

    /**
     * Full-precision formatter used when technical is true.
     */
    protected static final NumberFormat NUMBER_FORMAT_FRACT_6 = NumberFormat.getNumberInstance();

    /**
     * Format handed to every numeric entry and to the origin-time string; being static, it holds
     * whichever precision the most recently constructed editor selected.
     */
    protected static NumberFormat NUMBER_FORMAT_FRACT = NUMBER_FORMAT_FRACT_6;

    // number formatters
    {
        // This is an instance initializer, so it runs on every construction, before the
        // constructor body, and re-applies the same limits to the shared static formatters. With
        // one to three fraction digits, 5 shows as "5.0" and 12.3456789 as "12.346"; the six-digit
        // format gives "12.345679".
        NUMBER_FORMAT_FRACT_3.setMinimumFractionDigits(1);
        NUMBER_FORMAT_FRACT_3.setMaximumFractionDigits(3);
        NUMBER_FORMAT_FRACT_6.setMinimumFractionDigits(1);
        NUMBER_FORMAT_FRACT_6.setMaximumFractionDigits(6);
    }

    /**
     * Source of the traces: getSeismogram(nseis) gives the one being edited, and getSeismograms
     * gives all of them for apply-to-all writes.
     */
    protected GatherPanel gather = null;

    /**
     * Index of the edited trace within gather, used by both the build and the update step so they
     * address the same seismogram.
     */
    protected int nseis = -1;

    protected JFrame parentFrame = null;

    /**
     * Selects the precision, and whether the station depth and hypocenter elevation entries are
     * built.
     */
    protected boolean technical = false;

    /**
     * Dialog created anew by each doEdit call; its entries are read back by key in
     * updateSeisInfoFields.
     */
    protected FormattedTextFieldsEditor seisInfoEditor = null;

    /**
     * Each checkbox below is created next to its entry in intializeSeisInfoEditorFields and read
     * in updateSeisInfoFields: selected writes the value to every trace in the gather, cleared
     * writes only to trace nseis. The station depth and hypocenter elevation checkboxes are
     * created only in technical mode and otherwise stay null.
     */
    protected JCheckBox checkBox_NETWORK = null;

    protected JCheckBox checkBox_STATION = null;

    protected JCheckBox checkBox_STATION_LATITUDE = null;

    protected JCheckBox checkBox_STATION_LONGITUDE = null;

    protected JCheckBox checkBox_STATION_ELEVATION = null;

    protected JCheckBox checkBox_STATION_DEPTH_KM = null;

    protected JCheckBox checkBox_INSTRUMENT = null;

    protected JCheckBox checkBox_CHANNEL = null;

    protected JCheckBox checkBox_COMPONENT = null;

    protected JCheckBox checkBox_COMPONENT_AZ = null;

    protected JCheckBox checkBox_COMPONENT_INC = null;

    protected JCheckBox checkBox_EVENT_NAME = null;

    protected JCheckBox checkBox_HYPOCENTER_LATITUDE = null;

    protected JCheckBox checkBox_HYPOCENTER_LONGITUDE = null;

    protected JCheckBox checkBox_HYPOCENTER_ORIGIN_TIME = null;

    protected JCheckBox checkBox_HYPOCENTER_ELEVATION = null;

    protected JCheckBox checkBox_HYPOCENTER_DEPTH_KM = null;

    protected JCheckBox checkBox_DISTANCE_KM = null;

    protected JCheckBox checkBox_DISTANCE_DEG = null;

    protected JCheckBox checkBox_AZIMUTH = null;

    protected JCheckBox checkBox_BACK_AZIMUTH = null;

    protected JCheckBox checkBox_MAGNITUDE = null;

    protected JCheckBox xxx = null;

    /**
     * Builds no widgets; the dialog exists only once doEdit runs. Because the chosen format is
     * static, constructing a second editor changes the precision seen by any editor built earlier.
     */
    public SeisInfoEditor(final GatherPanel gather, int nseis, final JFrame parentFrame, boolean technical) {

        this.gather = gather;
        this.nseis = nseis;
        this.parentFrame = parentFrame;
        this.technical = technical;
        // The format is static and shared by every editor instance, so each instance sets the
        // precision it needs.
        if (!technical) {
            // reduce precision
            NUMBER_FORMAT_FRACT = NUMBER_FORMAT_FRACT_3;
        } else {
            // Technical mode keeps up to six fraction digits, so 0.1234567 shows as 0.123457
            // instead of 0.123.
            NUMBER_FORMAT_FRACT = NUMBER_FORMAT_FRACT_6;
        }
    }

    /**
     * Show Seismogram Info Editor
     */
    public void doEdit() {

        // Open up the editor, and wait for user confirmation.
        seisInfoEditor =
                new FormattedTextFieldsEditor(parentFrame, SeisGramText.HEADER_EDITOR, SeisGramText.SAVE,
                        SeisGramText.CANCEL);
        // Must run after the dialog is created and before show: it fills the dialog and also
        // creates the checkboxes that updateSeisInfoFields later dereferences.
        intializeSeisInfoEditorFields();
        seisInfoEditor.show();

        // Cancel returns before any trace is touched; only Save leads to values being written.
        if (seisInfoEditor.wasCancelled()) {
            return;
        }

        // Reads every entry back and applies it to one trace or to all traces, as each checkbox
        // says.
        updateSeisInfoFields();
    }

    /**
     * Setup entry fields in Seismogram Info Editor.
     */
    public void intializeSeisInfoEditorFields() {

        // Initial values come only from trace nseis, even though the checkboxes may later spread
        // the edits to every trace.
        final Seismogram seismogram = gather.getSeismogram(nseis);

        // Each key string here must match exactly the key passed to getValue in
        // updateSeisInfoFields, and addAfter places the checkbox beside the entry with the same
        // key.
        seisInfoEditor.addEntry("NETWORK",
                SeisGramText.NETWORK,
                seismogram.channel.network,
                MAX_TEXT_COLS);
        checkBox_NETWORK = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("NETWORK", checkBox_NETWORK);

        seisInfoEditor.addEntry("STATION",
                SeisGramText.STATION,
                seismogram.channel.staName,
                MAX_TEXT_COLS);
        checkBox_STATION = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("STATION", checkBox_STATION);

        // station
        Position staPosition = seismogram.channel.staPosition;
        // handle null value
        if (staPosition == null) {
            // A missing position is shown as a fresh Position so the dialog still has numbers to
            // display; this local object is never stored, and the update step attaches its own
            // positions.
            staPosition = new Position();
        }

        // The two numbers after the column width are the lower and upper bounds given to the
        // entry: latitude -90 to 90 here, longitude -360 to 360 below.
        seisInfoEditor.addEntry("STATION_LATITUDE",
                SeisGramText.STATION + " " + SeisGramText.LATITUDE,
                new Double(staPosition.latitude),
                MAX_DOUBLE_COLS,
                -90.0, 90.0, NUMBER_FORMAT_FRACT);
        checkBox_STATION_LATITUDE = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("STATION_LATITUDE", checkBox_STATION_LATITUDE);

        seisInfoEditor.addEntry("STATION_LONGITUDE",
                SeisGramText.STATION + " " + SeisGramText.LONGITUDE,
                new Double(staPosition.longitude),
                MAX_DOUBLE_COLS,
                -360.0, 360.0, NUMBER_FORMAT_FRACT);
        checkBox_STATION_LONGITUDE = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("STATION_LONGITUDE", checkBox_STATION_LONGITUDE);

        // Elevation is stored in kilometres but shown in metres: a stored 0.35 appears as 350.0,
        // and updateSeisInfoFields divides by 1000 to store it back.
        seisInfoEditor.addEntry("STATION_ELEVATION",
                SeisGramText.STATION + " " + SeisGramText.ELEVATION_M,
                new Double(staPosition.elevation * 1000.),
                MAX_DOUBLE_COLS,
                NUMBER_FORMAT_FRACT);
        checkBox_STATION_ELEVATION = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("STATION_ELEVATION", checkBox_STATION_ELEVATION);

        // Only in technical mode; otherwise neither this entry nor its checkbox is created.
        if (technical) {
            seisInfoEditor.addEntry("STATION_DEPTH_KM",
                    SeisGramText.STATION + " " + SeisGramText.DEPTH_KM,
                    new Double(staPosition.depth),
                    MAX_DOUBLE_COLS,
                    NUMBER_FORMAT_FRACT);
            checkBox_STATION_DEPTH_KM = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
            seisInfoEditor.addAfter("STATION_DEPTH_KM", checkBox_STATION_DEPTH_KM);
        }

        // separator
        seisInfoEditor.addSeparator();

        seisInfoEditor.addEntry("INSTRUMENT",
                SeisGramText.INSTRUMENT,
                seismogram.channel.instName,
                MAX_TEXT_COLS);
        checkBox_INSTRUMENT = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("INSTRUMENT", checkBox_INSTRUMENT);

        seisInfoEditor.addEntry("CHANNEL",
                SeisGramText.CHANNEL,
                seismogram.channel.chanName,
                MAX_TEXT_COLS);
        // Channel, component, component azimuth and component inclination start with the checkbox
        // cleared, so by default an edit to them changes only the edited trace; all other
        // checkboxes start selected.
        checkBox_CHANNEL = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, false);
        seisInfoEditor.addAfter("CHANNEL", checkBox_CHANNEL);

        seisInfoEditor.addEntry("COMPONENT",
                SeisGramText.COMPONENT,
                seismogram.channel.compName,
                MAX_TEXT_COLS);
        checkBox_COMPONENT = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, false);
        seisInfoEditor.addAfter("COMPONENT", checkBox_COMPONENT);

        seisInfoEditor.addEntry("COMPONENT_AZ",
                SeisGramText.COMPONENT_AZ,
                new Double(seismogram.channel.azimuth),
                MAX_DOUBLE_COLS,
                NUMBER_FORMAT_FRACT);
        checkBox_COMPONENT_AZ = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, false);
        seisInfoEditor.addAfter("COMPONENT_AZ", checkBox_COMPONENT_AZ);

        seisInfoEditor.addEntry("COMPONENT_INC",
                SeisGramText.COMPONENT_INC,
                new Double(seismogram.channel.inclination),
                MAX_DOUBLE_COLS,
                NUMBER_FORMAT_FRACT);
        checkBox_COMPONENT_INC = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, false);
        seisInfoEditor.addAfter("COMPONENT_INC", checkBox_COMPONENT_INC);

        // separator
        seisInfoEditor.addSeparator();

        seisInfoEditor.addEntry("EVENT_NAME",
                SeisGramText.EVENT_NAME,
                seismogram.evtName,
                MAX_TEXT_COLS);
        checkBox_EVENT_NAME = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("EVENT_NAME", checkBox_EVENT_NAME);

        // hypocenter
        BasicHypocenter hypocenter = seismogram.hypocenter;
        if (hypocenter == null) {
            // Same placeholder approach as the station position: a default hypocenter supplies
            // values to show but is not attached to the seismogram.
            hypocenter = new BasicHypocenter();
        }

        // The origin time is edited as delimited text built with the shared format, so its
        // fractional seconds follow the same three- or six-digit precision; the text is parsed
        // back on Save.
        seisInfoEditor.addEntry("HYPOCENTER_ORIGIN_TIME",
                SeisGramText.EVENT + " " + SeisGramText.ORIGIN_TIME,
                hypocenter.otime.toDelimitedString(TEXT_DELIMITER, NUMBER_FORMAT_FRACT),
                MAX_TEXT_COLS);
        checkBox_HYPOCENTER_ORIGIN_TIME = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("HYPOCENTER_ORIGIN_TIME", checkBox_HYPOCENTER_ORIGIN_TIME);

        seisInfoEditor.addEntry("HYPOCENTER_LATITUDE",
                SeisGramText.EVENT + " " + SeisGramText.LATITUDE,
                new Double(hypocenter.position.latitude),
                MAX_DOUBLE_COLS,
                -90.0, 90.0, NUMBER_FORMAT_FRACT);
        checkBox_HYPOCENTER_LATITUDE = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("HYPOCENTER_LATITUDE", checkBox_HYPOCENTER_LATITUDE);

        seisInfoEditor.addEntry("HYPOCENTER_LONGITUDE",
                SeisGramText.EVENT + " " + SeisGramText.LONGITUDE,
                new Double(hypocenter.position.longitude),
                MAX_DOUBLE_COLS,
                -360.0, 360.0, NUMBER_FORMAT_FRACT);
        checkBox_HYPOCENTER_LONGITUDE = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("HYPOCENTER_LONGITUDE", checkBox_HYPOCENTER_LONGITUDE);

        if (technical) {
            seisInfoEditor.addEntry("HYPOCENTER_ELEVATION",
                    SeisGramText.EVENT + " " + SeisGramText.ELEVATION_M,
                    new Double(hypocenter.position.elevation * 1000.),
                    MAX_DOUBLE_COLS,
                    NUMBER_FORMAT_FRACT);
            checkBox_HYPOCENTER_ELEVATION = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
            seisInfoEditor.addAfter("HYPOCENTER_ELEVATION", checkBox_HYPOCENTER_ELEVATION);
        }

        seisInfoEditor.addEntry("HYPOCENTER_DEPTH_KM",
                SeisGramText.EVENT + " " + SeisGramText.DEPTH_KM,
                new Double(hypocenter.position.depth),
                MAX_DOUBLE_COLS,
                NUMBER_FORMAT_FRACT);
        checkBox_HYPOCENTER_DEPTH_KM = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("HYPOCENTER_DEPTH_KM", checkBox_HYPOCENTER_DEPTH_KM);

        // Distances are bounded below by zero with no practical upper limit; the kilometre and
        // degree values are separate entries and neither is recomputed from the other.
        seisInfoEditor.addEntry("DISTANCE_KM",
                SeisGramText.DISTANCE_KM,
                new Double(seismogram.dist),
                MAX_DOUBLE_COLS,
                0.0, Double.MAX_VALUE, NUMBER_FORMAT_FRACT);
        checkBox_DISTANCE_KM = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("DISTANCE_KM", checkBox_DISTANCE_KM);

        seisInfoEditor.addEntry("DISTANCE_DEG",
                SeisGramText.DISTANCE_DEG,
                new Double(seismogram.gcarc),
                MAX_DOUBLE_COLS,
                0.0, Double.MAX_VALUE, NUMBER_FORMAT_FRACT);
        checkBox_DISTANCE_DEG = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("DISTANCE_DEG", checkBox_DISTANCE_DEG);

        seisInfoEditor.addEntry("AZIMUTH",
                SeisGramText.AZIMUTH,
                new Double(seismogram.az),
                MAX_DOUBLE_COLS,
                -360.0, 360.0, NUMBER_FORMAT_FRACT);
        checkBox_AZIMUTH = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("AZIMUTH", checkBox_AZIMUTH);

        seisInfoEditor.addEntry("BACK_AZIMUTH",
                SeisGramText.BACK_AZIMUTH,
                new Double(seismogram.baz),
                MAX_DOUBLE_COLS,
                -360.0, 360.0, NUMBER_FORMAT_FRACT);
        checkBox_BACK_AZIMUTH = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("BACK_AZIMUTH", checkBox_BACK_AZIMUTH);

        // Magnitude is read from the hypocenter, or from the placeholder, and bounded to -10 to
        // 10.
        seisInfoEditor.addEntry("MAGNITUDE",
                SeisGramText.MAGNITUDE,
                new Double(hypocenter.mag),
                MAX_DOUBLE_COLS,
                -10.0, 10.0, NUMBER_FORMAT_FRACT);
        checkBox_MAGNITUDE = new JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("MAGNITUDE", checkBox_MAGNITUDE);
    }

    /**
     * Update Seismogram Info from Seismogram Info Editor fields.
     */
    public void updateSeisInfoFields() {

        // Both the edited trace and the full array are fetched once; the edited trace is reached
        // through the same nseis index used when the fields were built.
        final Seismogram seismogram = gather.getSeismogram(nseis);
        final Seismogram[] seismograms = gather.getSeismograms();

        // network
        try {
            // Text values follow one pattern: cast to String, skip the field when null, otherwise
            // copy it. Each value has its own try block, so a failure on one field still lets the
            // rest be applied; the error is printed only when PRINT_STACK_TRACES is set and is
            // otherwise dropped.
            String s = (String)seisInfoEditor.getValue("NETWORK");
            if (s != null) {
                if (checkBox_NETWORK.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        // Each trace receives its own String instance.
                        seismograms[i].channel.network = new String(s);
                    }
                } else {
                    seismogram.channel.network = new String(s);
                }
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // station
        try {
            String s = (String)seisInfoEditor.getValue("STATION");
            if (s != null) {
                if (checkBox_STATION.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].channel.staName = new String(s);
                    }
                } else {
                    seismogram.channel.staName = new String(s);
                }
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // station position
        for (int i = 0; i < seismograms.length; i++) {
            // Gives every trace a position before the station number writes below, since those
            // assign through staPosition on possibly every trace; without this an apply-to-all
            // write would throw at the first trace lacking a position, and the catch would drop
            // the value for that trace and all later ones.
            if (seismograms[i].channel.staPosition == null) {
                seismograms[i].channel.staPosition = new Position();
            }
        }

        // station latitude
        try {
            // Numeric values follow one pattern: cast to Number and take doubleValue, with no null
            // check, so a null or non-numeric value throws and the catch skips just this field.
            double x = ((Number)seisInfoEditor.getValue("STATION_LATITUDE")).doubleValue();
            if (checkBox_STATION_LATITUDE.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].channel.staPosition.latitude = x;
                }
            } else {
                seismogram.channel.staPosition.latitude = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // station longitude
        try {
            double x = ((Number)seisInfoEditor.getValue("STATION_LONGITUDE")).doubleValue();
            if (checkBox_STATION_LONGITUDE.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].channel.staPosition.longitude = x;
                }
            } else {
                seismogram.channel.staPosition.longitude = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // station elevation
        try {
            // Converts the metres shown back to stored kilometres: an entered 350 stores 0.35.
            double x = ((Number)seisInfoEditor.getValue("STATION_ELEVATION")).doubleValue() / 1000.;
            if (checkBox_STATION_ELEVATION.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].channel.staPosition.elevation = x;
                }
            } else {
                seismogram.channel.staPosition.elevation = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // station depth
        if (technical) {
            // Same technical guard as when the entry was built, so the depth checkbox is non-null
            // whenever it is read here.
            try {
                double x = ((Number)seisInfoEditor.getValue("STATION_DEPTH_KM")).doubleValue();
                if (checkBox_STATION_DEPTH_KM.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].channel.staPosition.depth = x;
                    }
                } else {
                    seismogram.channel.staPosition.depth = x;
                }
            } catch (Exception ex) {
                if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                    ex.printStackTrace();
                }
            }
        }

        // instrument
        try {
            String s = (String)seisInfoEditor.getValue("INSTRUMENT");
            if (s != null) {
                if (checkBox_INSTRUMENT.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].channel.instName = new String(s);
                    }
                } else {
                    seismogram.channel.instName = new String(s);
                }
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // channel
        try {
            String s = (String)seisInfoEditor.getValue("CHANNEL");
            if (s != null) {
                if (checkBox_CHANNEL.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].channel.chanName = new String(s);
                    }
                } else {
                    seismogram.channel.chanName = new String(s);
                }
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // component
        {
            try {
                String s = (String)seisInfoEditor.getValue("COMPONENT");
                if (s != null) {
                    if (checkBox_COMPONENT.isSelected()) {
                        for (int i = 0; i < seismograms.length; i++) {
                            seismograms[i].channel.compName = new String(s);
                        }
                    } else {
                        seismogram.channel.compName = new String(s);
                    }
                }
            } catch (Exception ex) {
                if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                    ex.printStackTrace();
                }
            }

            // component azimuth
            try {
                double x = ((Number)seisInfoEditor.getValue("COMPONENT_AZ")).doubleValue();
                if (checkBox_COMPONENT_AZ.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].channel.azimuth = x;
                    }
                } else {
                    seismogram.channel.azimuth = x;
                }
            } catch (Exception ex) {
                if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                    ex.printStackTrace();
                }
            }

            // component inclination
            try {
                double x = ((Number)seisInfoEditor.getValue("COMPONENT_INC")).doubleValue();
                if (checkBox_COMPONENT_INC.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].channel.inclination = x;
                    }
                } else {
                    seismogram.channel.inclination = x;
                }
            } catch (Exception ex) {
                if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                    ex.printStackTrace();
                }
            }
        }

        // event name
        try {
            String s = (String)seisInfoEditor.getValue("EVENT_NAME");
            if (s != null) {
                if (checkBox_EVENT_NAME.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].evtName = new String(s);
                    }
                } else {
                    seismogram.evtName = new String(s);
                }
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // hypocenter
        for (int i = 0; i < seismograms.length; i++) {
            // Same reason as the position loop above: origin time, hypocenter position and
            // magnitude are all written through hypocenter, so every trace needs one first.
            if (seismograms[i].hypocenter == null) {
                seismograms[i].hypocenter = new BasicHypocenter();
            }
        }

        // hypocenter origin time
        try {
            String s = (String)seisInfoEditor.getValue("HYPOCENTER_ORIGIN_TIME");
            if (s != null) {
                if (checkBox_HYPOCENTER_ORIGIN_TIME.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        // TimeInstant.create is called per trace rather than sharing one parsed
                        // result; a malformed string throws on the first call, so no trace's
                        // origin time changes.
                        seismograms[i].hypocenter.otime = TimeInstant.create(s, TEXT_DELIMITER);
                    }
                } else {
                    seismogram.hypocenter.otime = TimeInstant.create(s, TEXT_DELIMITER);
                }
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // hypocenter latitude
        try {
            double x = ((Number)seisInfoEditor.getValue("HYPOCENTER_LATITUDE")).doubleValue();
            if (checkBox_HYPOCENTER_LATITUDE.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].hypocenter.position.latitude = x;
                }
            } else {
                seismogram.hypocenter.position.latitude = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // hypocenter longitude
        try {
            double x = ((Number)seisInfoEditor.getValue("HYPOCENTER_LONGITUDE")).doubleValue();
            if (checkBox_HYPOCENTER_LONGITUDE.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].hypocenter.position.longitude = x;
                }
            } else {
                seismogram.hypocenter.position.longitude = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // hypocenter elevation
        try {
            // Metres back to kilometres, as for the station elevation.
            double x = ((Number)seisInfoEditor.getValue("HYPOCENTER_ELEVATION")).doubleValue() / 1000.0;
            if (checkBox_HYPOCENTER_ELEVATION.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].hypocenter.position.elevation = x;
                }
            } else {
                seismogram.hypocenter.position.elevation = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // hypocenter depth
        try {
            double x = ((Number)seisInfoEditor.getValue("HYPOCENTER_DEPTH_KM")).doubleValue();
            if (checkBox_HYPOCENTER_DEPTH_KM.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].hypocenter.position.depth = x;
                }
            } else {
                seismogram.hypocenter.position.depth = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // distance (km)
        try {
            // Stored exactly as entered; the degree distance, azimuth and back azimuth below are
            // stored the same way and never derived from the positions.
            double x = ((Number)seisInfoEditor.getValue("DISTANCE_KM")).doubleValue();
            if (checkBox_DISTANCE_KM.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].dist = x;
                }
            } else {
                seismogram.dist = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // distance (deg)
        try {
            double x = ((Number)seisInfoEditor.getValue("DISTANCE_DEG")).doubleValue();
            if (checkBox_DISTANCE_DEG.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].gcarc = x;
                }
            } else {
                seismogram.gcarc = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // azimuth
        try {
            double x = ((Number)seisInfoEditor.getValue("AZIMUTH")).doubleValue();
            if (checkBox_AZIMUTH.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].az = x;
                }
            } else {
                seismogram.az = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // back azimuth
        try {
            double x = ((Number)seisInfoEditor.getValue("BACK_AZIMUTH")).doubleValue();
            if (checkBox_BACK_AZIMUTH.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].baz = x;
                }
            } else {
                seismogram.baz = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // magnitude
        try {
            double x = ((Number)seisInfoEditor.getValue("MAGNITUDE")).doubleValue();
            if (checkBox_MAGNITUDE.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    // Safe to dereference because the hypocenter loop above attached one to every
                    // trace.
                    seismograms[i].hypocenter.mag = x;
                }
            } else {
                seismogram.hypocenter.mag = x;
            }
        } catch (Exception ex) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                ex.printStackTrace();
            }
        }

        // update component
        for (int i = 0; i < seismograms.length; i++) {
            // Runs on every trace after all fields are written, whichever checkboxes were set, so
            // these calls see the final names and values rather than a partly updated header.
            seismograms[i].setComponent();
            // update Inst and Sta Id's
            seismograms[i].updateStaInstID();
        }

    } // end of updateSeisInfoFields()

} // end of class SeisInfoEditor
