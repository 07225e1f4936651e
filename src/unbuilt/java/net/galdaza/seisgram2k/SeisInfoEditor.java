/*
 * Shows a form of header values for one trace of a gather, then writes the saved values back into
 * that trace or into every trace of the gather. doEdit builds a fresh FormattedTextFieldsEditor
 * and fills it through intializeSeisInfoEditorFields with the trace's current values, each paired
 * with an apply-to-all check box. It shows the editor and calls updateSeisInfoFields only when the
 * editor was not cancelled. The update step reads each entry back by the same key string used when
 * it was added, so the keys in both methods must match exactly. The editor and the check boxes are
 * shared fields, so updateSeisInfoFields depends on the initialize step having run first on the
 * same instance.
 */
package net.galdaza.seisgram2k;

import java.text.NumberFormat;

import net.galdaza.geog.Position;
import net.galdaza.seis.BasicHypocenter;
import net.galdaza.util.TimeInstant;

/**
 * Editor for seismogram header information fields.
 *
 */
public class SeisInfoEditor {

    /**
     * Column width given to every text entry, including the network, station, instrument, channel,
     * component and event names and the origin time string.
     */
    protected static final int MAX_TEXT_COLS = 25;

    /**
     * Column width given to every numeric entry in the form.
     */
    protected static final int MAX_DOUBLE_COLS = 12;

    /**
     * Used both to render the origin time with toDelimitedString and to parse it back with
     * TimeInstant.create, which keeps the two directions in step; changing it changes the text the
     * user sees and must type.
     */
    protected static final String TEXT_DELIMITER = ",";

    /**
     * One format shared by every numeric entry; it is configured by the initializer block below
     * rather than where it is declared.
     */
    protected static final NumberFormat NUMBER_FORMAT_FRACT_6 = NumberFormat.getNumberInstance();

    {
        // This is an instance initializer, so it runs on each construction and reapplies the same
        // settings to the shared static format. With at least 1 and at most 6 fraction digits, 3
        // renders as "3.0", 12.5 as "12.5" and 0.1234567 rounds to "0.123457". Grouping and
        // decimal characters follow the default locale because getNumberInstance is used.
        NUMBER_FORMAT_FRACT_6.setMinimumFractionDigits(1);
        NUMBER_FORMAT_FRACT_6.setMaximumFractionDigits(6);
    }

    /**
     * Source of both the trace being edited, fetched by index, and the full array that the
     * apply-to-all loops write into.
     */
    protected GatherPanel gather = null;

    /**
     * Index in the gather of the trace being edited. Its values seed the form, and it is the only
     * trace changed for a field whose box is unchecked.
     */
    protected int nseis = -1;

    /**
     * Owner window handed to the editor dialog.
     */
    protected javax.swing.JFrame parentFrame = null;

    protected boolean technical = false;

    /**
     * Built anew by each doEdit and null before the first call. intializeSeisInfoEditorFields and
     * updateSeisInfoFields dereference it, so doEdit must run before either of them.
     */
    protected net.galdaza.swing.FormattedTextFieldsEditor seisInfoEditor = null;

    /**
     * One check box per header entry, each recreated by intializeSeisInfoEditorFields. When the
     * box is selected on save, the entry's value goes to every trace; otherwise it goes only to
     * trace nseis.
     */
    protected javax.swing.JCheckBox checkBox_NETWORK = null;

    protected javax.swing.JCheckBox checkBox_STATION = null;

    protected javax.swing.JCheckBox checkBox_STATION_LATITUDE = null;

    protected javax.swing.JCheckBox checkBox_STATION_LONGITUDE = null;

    protected javax.swing.JCheckBox checkBox_STATION_ELEVATION = null;

    protected javax.swing.JCheckBox checkBox_STATION_DEPTH_KM = null;

    protected javax.swing.JCheckBox checkBox_INSTRUMENT = null;

    protected javax.swing.JCheckBox checkBox_CHANNEL = null;

    protected javax.swing.JCheckBox checkBox_COMPONENT = null;

    protected javax.swing.JCheckBox checkBox_COMPONENT_AZ = null;

    protected javax.swing.JCheckBox checkBox_COMPONENT_INC = null;

    protected javax.swing.JCheckBox checkBox_EVENT_NAME = null;

    protected javax.swing.JCheckBox checkBox_HYPOCENTER_LATITUDE = null;

    protected javax.swing.JCheckBox checkBox_HYPOCENTER_LONGITUDE = null;

    protected javax.swing.JCheckBox checkBox_HYPOCENTER_ORIGIN_TIME = null;

    protected javax.swing.JCheckBox checkBox_HYPOCENTER_ELEVATION = null;

    protected javax.swing.JCheckBox checkBox_HYPOCENTER_DEPTH_KM = null;

    protected javax.swing.JCheckBox checkBox_DISTANCE_KM = null;

    protected javax.swing.JCheckBox checkBox_DISTANCE_DEG = null;

    protected javax.swing.JCheckBox checkBox_AZIMUTH = null;

    protected javax.swing.JCheckBox checkBox_BACK_AZIMUTH = null;

    protected javax.swing.JCheckBox xxx = null;

    // main constructor
    public SeisInfoEditor(GatherPanel gather,
	   		  int nseis,
              javax.swing.JFrame parentFrame,
              boolean technical) {
        // Only stores references; nothing is read from the gather until doEdit builds the form.
        this.gather = gather;
        this.nseis = nseis;
        this.parentFrame = parentFrame;
        this.technical = technical;
    }

    // call to show editor window
    public void doEdit() {

        // A new editor on each call means the form always starts from the trace's current header
        // values.
        seisInfoEditor = new net.galdaza.swing.FormattedTextFieldsEditor(parentFrame,
                SeisGramText.HEADER_EDITOR,
                SeisGramText.SAVE,
                SeisGramText.CANCEL);

        // Entries and check boxes must be added before show for them to appear in the dialog.
        intializeSeisInfoEditorFields();

        seisInfoEditor.show();
        // A cancelled dialog returns here, before any header is touched, so no trace changes.
        if (seisInfoEditor.wasCancelled()) {
            return;
        }
        // Reached only when the editor reports it was not cancelled; the values read here are the
        // ones left in the form.
        updateSeisInfoFields();
    }

    // sets up the editor for header fields
    public void intializeSeisInfoEditorFields() {

        // text
        Seismogram seismogram = gather.getSeismogram(nseis);
        // Each key passed to addEntry is the string updateSeisInfoFields later passes to getValue;
        // addAfter places the matching check box next to the entry with that key.
        seisInfoEditor.addEntry("NETWORK", SeisGramText.NETWORK, seismogram.channel.network, MAX_TEXT_COLS);
        // Network and the station fields start checked, so by default an edit to them is copied to
        // every trace in the gather.
        checkBox_NETWORK = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("NETWORK", checkBox_NETWORK);
        seisInfoEditor.addEntry("STATION", SeisGramText.STATION, seismogram.channel.staName, MAX_TEXT_COLS);
        checkBox_STATION = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("STATION", checkBox_STATION);
        // The trace's station position may be null; a default Position is substituted only so the
        // form has numbers to show, and the trace itself stays null until updateSeisInfoFields
        // fills it in.
        Position staPosition = seismogram.channel.staPosition;
        if (staPosition == null) {
            staPosition = new Position();
        }

        // The range overload passes bounds of -90 to 90 for latitude; longitude below gets -360 to
        // 360.
        seisInfoEditor.addEntry("STATION_LATITUDE", SeisGramText.STATION + " " + SeisGramText.LATITUDE, new Double(staPosition.latitude),
                MAX_DOUBLE_COLS, -90.0, 90.0, NUMBER_FORMAT_FRACT_6);
        checkBox_STATION_LATITUDE = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("STATION_LATITUDE", checkBox_STATION_LATITUDE);

        seisInfoEditor.addEntry("STATION_LONGITUDE", SeisGramText.STATION + " " + SeisGramText.LONGITUDE,
                new Double(staPosition.longitude), MAX_DOUBLE_COLS, -360.0, 360.0, NUMBER_FORMAT_FRACT_6);
        checkBox_STATION_LONGITUDE = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("STATION_LONGITUDE", checkBox_STATION_LONGITUDE);

        // Elevation and depth use the overload without bounds, so no range is passed for them.
        seisInfoEditor.addEntry("STATION_ELEVATION", SeisGramText.STATION + " " + SeisGramText.ELEVATION,
                new Double(staPosition.elevation), MAX_DOUBLE_COLS, NUMBER_FORMAT_FRACT_6);
        checkBox_STATION_ELEVATION = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("STATION_ELEVATION", checkBox_STATION_ELEVATION);

        seisInfoEditor.addEntry("STATION_DEPTH_KM", SeisGramText.STATION + " " + SeisGramText.DEPTH_KM,
                new Double(staPosition.depth), MAX_DOUBLE_COLS, NUMBER_FORMAT_FRACT_6);
        checkBox_STATION_DEPTH_KM = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("STATION_DEPTH_KM", checkBox_STATION_DEPTH_KM);

        // Separators split the form into station, instrument and channel, and event groups.
        seisInfoEditor.addSeparator();

        seisInfoEditor.addEntry("INSTRUMENT", SeisGramText.INSTRUMENT, seismogram.channel.instName, MAX_TEXT_COLS);
        checkBox_INSTRUMENT = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("INSTRUMENT", checkBox_INSTRUMENT);
        seisInfoEditor.addEntry("CHANNEL", SeisGramText.CHANNEL, seismogram.channel.chanName, MAX_TEXT_COLS);
        // Channel, component and the two orientation boxes start unchecked, so by default these
        // edits touch only trace nseis, unlike the station and event fields, which default to all
        // traces.
        checkBox_CHANNEL = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, false);
        seisInfoEditor.addAfter("CHANNEL", checkBox_CHANNEL);
        seisInfoEditor.addEntry("COMPONENT", SeisGramText.COMPONENT, seismogram.channel.compName, MAX_TEXT_COLS);
        checkBox_COMPONENT = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, false);
        seisInfoEditor.addAfter("COMPONENT", checkBox_COMPONENT);
        // Component azimuth and inclination are passed without bounds, unlike the event azimuth
        // fields further down.
        seisInfoEditor.addEntry("COMPONENT_AZ", SeisGramText.COMPONENT_AZ, new Double(seismogram.channel.azimuth),
                MAX_DOUBLE_COLS, NUMBER_FORMAT_FRACT_6);
        checkBox_COMPONENT_AZ = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, false);
        seisInfoEditor.addAfter("COMPONENT_AZ", checkBox_COMPONENT_AZ);
        seisInfoEditor.addEntry("COMPONENT_INC", SeisGramText.COMPONENT_INC, new Double(seismogram.channel.inclination),
                MAX_DOUBLE_COLS, NUMBER_FORMAT_FRACT_6);
        checkBox_COMPONENT_INC = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, false);
        seisInfoEditor.addAfter("COMPONENT_INC", checkBox_COMPONENT_INC);

        seisInfoEditor.addSeparator();

        seisInfoEditor.addEntry("EVENT_NAME", SeisGramText.EVENT_NAME, seismogram.evtName, MAX_TEXT_COLS);
        checkBox_EVENT_NAME = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("EVENT_NAME", checkBox_EVENT_NAME);

        // As with the station position, a missing hypocenter is replaced by a default one only for
        // display; the trace keeps null until the update step.
        BasicHypocenter hypocenter = seismogram.hypocenter;
        if (hypocenter == null) {
            hypocenter = new BasicHypocenter();
        }
        // The origin time is edited as plain text rendered with TEXT_DELIMITER and is parsed back
        // only on save, so a malformed string is not caught while the form is open.
        seisInfoEditor.addEntry("HYPOCENTER_ORIGIN_TIME", SeisGramText.EVENT + " " + SeisGramText.ORIGIN_TIME, hypocenter.otime.toDelimitedString(TEXT_DELIMITER), MAX_TEXT_COLS);
        checkBox_HYPOCENTER_ORIGIN_TIME = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("HYPOCENTER_ORIGIN_TIME", checkBox_HYPOCENTER_ORIGIN_TIME);

        seisInfoEditor.addEntry("HYPOCENTER_LATITUDE", SeisGramText.EVENT + " " + SeisGramText.LATITUDE, new Double(hypocenter.position.latitude),
                MAX_DOUBLE_COLS, -90.0, 90.0, NUMBER_FORMAT_FRACT_6);
        checkBox_HYPOCENTER_LATITUDE = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("HYPOCENTER_LATITUDE", checkBox_HYPOCENTER_LATITUDE);

        seisInfoEditor.addEntry("HYPOCENTER_LONGITUDE", SeisGramText.EVENT + " " + SeisGramText.LONGITUDE,
                new Double(hypocenter.position.longitude), MAX_DOUBLE_COLS, -360.0, 360.0, NUMBER_FORMAT_FRACT_6);
        checkBox_HYPOCENTER_LONGITUDE = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("HYPOCENTER_LONGITUDE", checkBox_HYPOCENTER_LONGITUDE);

        seisInfoEditor.addEntry("HYPOCENTER_ELEVATION", SeisGramText.EVENT + " " + SeisGramText.ELEVATION,
                new Double(hypocenter.position.elevation), MAX_DOUBLE_COLS, NUMBER_FORMAT_FRACT_6);
        checkBox_HYPOCENTER_ELEVATION = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("HYPOCENTER_ELEVATION", checkBox_HYPOCENTER_ELEVATION);

        seisInfoEditor.addEntry("HYPOCENTER_DEPTH_KM", SeisGramText.EVENT + " " + SeisGramText.DEPTH_KM,
                new Double(hypocenter.position.depth), MAX_DOUBLE_COLS, NUMBER_FORMAT_FRACT_6);
        checkBox_HYPOCENTER_DEPTH_KM = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("HYPOCENTER_DEPTH_KM", checkBox_HYPOCENTER_DEPTH_KM);

        // Both distance entries are given a lower bound of 0 and Double.MAX_VALUE as the upper
        // bound.
        seisInfoEditor.addEntry("DISTANCE_KM", SeisGramText.DISTANCE_KM, new Double(seismogram.dist),
                MAX_DOUBLE_COLS, 0.0, Double.MAX_VALUE, NUMBER_FORMAT_FRACT_6);
        checkBox_DISTANCE_KM = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("DISTANCE_KM", checkBox_DISTANCE_KM);

        seisInfoEditor.addEntry("DISTANCE_DEG", SeisGramText.DISTANCE_DEG, new Double(seismogram.gcarc),
                MAX_DOUBLE_COLS, 0.0, Double.MAX_VALUE, NUMBER_FORMAT_FRACT_6);
        checkBox_DISTANCE_DEG = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("DISTANCE_DEG", checkBox_DISTANCE_DEG);

        // Azimuth and back azimuth get the same -360 to 360 bounds as longitude.
        seisInfoEditor.addEntry("AZIMUTH", SeisGramText.AZIMUTH, new Double(seismogram.az),
                MAX_DOUBLE_COLS, -360.0, 360.0, NUMBER_FORMAT_FRACT_6);
        checkBox_AZIMUTH = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("AZIMUTH", checkBox_AZIMUTH);

        seisInfoEditor.addEntry("BACK_AZIMUTH", SeisGramText.BACK_AZIMUTH, new Double(seismogram.baz),
                MAX_DOUBLE_COLS, -360.0, 360.0, NUMBER_FORMAT_FRACT_6);
        checkBox_BACK_AZIMUTH = new javax.swing.JCheckBox(SeisGramText.APPLY_TO_ALL_TRACES, true);
        seisInfoEditor.addAfter("BACK_AZIMUTH", checkBox_BACK_AZIMUTH);

    }

    // uses information entered in editor to update seisgram headers
    public void updateSeisInfoFields() {

        // The edited trace is fetched by nseis, and the whole array is fetched for the
        // apply-to-all loops.
        Seismogram seismogram = gather.getSeismogram(nseis);
        Seismogram[] seismograms = gather.getSeismograms();

        // Each field is read and applied inside its own try block, so a failure in one, such as a
        // null value, a wrong type or an unparsable time, is swallowed and the remaining fields
        // are still applied. The stack trace is printed only when the frame's flag is set.
        try {
            String netTemp = (String) seisInfoEditor.getValue("NETWORK");
            // A null text value skips this field and leaves every trace's header as it was.
            // Example: with three traces, the box checked and "ABC" typed, all three get network
            // "ABC"; with the box unchecked, only trace nseis does.
            if (netTemp != null) {
                if (checkBox_NETWORK.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        // new String gives each trace its own String instance holding the typed
                        // text.
                        seismograms[i].channel.network = new String(netTemp);
                    }
                } else {
                    seismogram.channel.network = new String(netTemp);
                }
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        try {
            String staTemp = (String) seisInfoEditor.getValue("STATION");
            if (staTemp != null) {
                if (checkBox_STATION.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].channel.staName = new String(staTemp);
                    }
                } else {
                    seismogram.channel.staName = new String(staTemp);
                }
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // Every trace gets a position before the four station position fields are written, because
        // the apply-to-all loops assign into staPosition of each trace; a null there would throw
        // partway through a loop, and the catch would skip the rest of that field.
        for (int i = 0; i < seismograms.length; i++) {
            if (seismograms[i].channel.staPosition == null) {
                seismograms[i].channel.staPosition = new Position();
            }
        }
        // STATION_LATITUDE
        try {
            // Numeric entries have no null check: a null value throws at doubleValue, the catch
            // swallows it, and this field stays unchanged on every trace.
            double tempDouble = ((Number) seisInfoEditor.getValue("STATION_LATITUDE")).doubleValue();
            if (checkBox_STATION_LATITUDE.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].channel.staPosition.latitude = tempDouble;
                }
            } else {
                seismogram.channel.staPosition.latitude = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // STATION_LONGITUDE
        try {
            // Longitude follows the same pattern: write to every trace when the box is checked,
            // otherwise only to trace nseis.
            double tempDouble = ((Number) seisInfoEditor.getValue("STATION_LONGITUDE")).doubleValue();
            if (checkBox_STATION_LONGITUDE.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].channel.staPosition.longitude = tempDouble;
                }
            } else {
                seismogram.channel.staPosition.longitude = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // STATION_ELEVATION
        try {
            double tempDouble = ((Number) seisInfoEditor.getValue("STATION_ELEVATION")).doubleValue();
            if (checkBox_STATION_ELEVATION.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].channel.staPosition.elevation = tempDouble;
                }
            } else {
                seismogram.channel.staPosition.elevation = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // STATION_DEPTH_KM
        try {
            double tempDouble = ((Number) seisInfoEditor.getValue("STATION_DEPTH_KM")).doubleValue();
            if (checkBox_STATION_DEPTH_KM.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].channel.staPosition.depth = tempDouble;
                }
            } else {
                seismogram.channel.staPosition.depth = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        try {
            // Instrument, channel and component names follow the same null-skipping text pattern
            // as network and station.
            String temp = (String) seisInfoEditor.getValue("INSTRUMENT");
            if (temp != null) {
                if (checkBox_INSTRUMENT.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].channel.instName = new String(temp);
                    }
                } else {
                    seismogram.channel.instName = new String(temp);
                }
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        try {
            // Because its box defaults to unchecked, a channel name edit changes only trace nseis
            // unless the user checks the box.
            String temp = (String) seisInfoEditor.getValue("CHANNEL");
            if (temp != null) {
                if (checkBox_CHANNEL.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].channel.chanName = new String(temp);
                    }
                } else {
                    seismogram.channel.chanName = new String(temp);
                }
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }

        }
        try {
            String temp = (String) seisInfoEditor.getValue("COMPONENT");
            if (temp != null) {
                if (checkBox_COMPONENT.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].channel.compName = new String(temp);
                    }
                } else {
                    seismogram.channel.compName = new String(temp);
                }
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }

        }
        // COMPONENT_AZ
        try {
            // Component azimuth and inclination are written straight to the channel fields, with
            // no position object to create first.
            double tempDouble = ((Number) seisInfoEditor.getValue("COMPONENT_AZ")).doubleValue();
            if (checkBox_COMPONENT_AZ.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].channel.azimuth = tempDouble;
                }
            } else {
                seismogram.channel.azimuth = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // COMPONENT_INC
        try {
            double tempDouble = ((Number) seisInfoEditor.getValue("COMPONENT_INC")).doubleValue();
            if (checkBox_COMPONENT_INC.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].channel.inclination = tempDouble;
                }
            } else {
                seismogram.channel.inclination = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        try {
            // The event name is stored on the seismogram itself rather than on its channel.
            String temp = (String) seisInfoEditor.getValue("EVENT_NAME");
            if (temp != null) {
                if (checkBox_EVENT_NAME.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        seismograms[i].evtName = new String(temp);
                    }
                } else {
                    seismogram.evtName = new String(temp);
                }
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // Missing hypocenters are created for all traces before the event fields, for the same
        // reason as the station positions: the loops below write into the hypocenter of each
        // trace.
        for (int i = 0; i < seismograms.length; i++) {
            if (seismograms[i].hypocenter == null) {
                seismograms[i].hypocenter = new BasicHypocenter();
            }
        }
        try {
            // The origin time text goes through TimeInstant.create with TEXT_DELIMITER; an
            // exception from parsing is swallowed like any other field failure.
            String temp = (String) seisInfoEditor.getValue("HYPOCENTER_ORIGIN_TIME");
            if (temp != null) {
                if (checkBox_HYPOCENTER_ORIGIN_TIME.isSelected()) {
                    for (int i = 0; i < seismograms.length; i++) {
                        // create is called once per loop pass, so the string is parsed again for
                        // each trace.
                        seismograms[i].hypocenter.otime = TimeInstant.create(temp, TEXT_DELIMITER);
                    }
                } else {
                    seismogram.hypocenter.otime = TimeInstant.create(temp, TEXT_DELIMITER);
                }
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // HYPOCENTER_LATITUDE
        try {
            // The event latitude, longitude, elevation and depth are written into
            // hypocenter.position, which is reached through the hypocenter created above.
            double tempDouble = ((Number) seisInfoEditor.getValue("HYPOCENTER_LATITUDE")).doubleValue();
            if (checkBox_HYPOCENTER_LATITUDE.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].hypocenter.position.latitude = tempDouble;
                }
            } else {
                seismogram.hypocenter.position.latitude = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // HYPOCENTER_LONGITUDE
        try {
            double tempDouble = ((Number) seisInfoEditor.getValue("HYPOCENTER_LONGITUDE")).doubleValue();
            if (checkBox_HYPOCENTER_LONGITUDE.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].hypocenter.position.longitude = tempDouble;
                }
            } else {
                seismogram.hypocenter.position.longitude = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // HYPOCENTER_ELEVATION
        try {
            double tempDouble = ((Number) seisInfoEditor.getValue("HYPOCENTER_ELEVATION")).doubleValue();
            if (checkBox_HYPOCENTER_ELEVATION.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].hypocenter.position.elevation = tempDouble;
                }
            } else {
                seismogram.hypocenter.position.elevation = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // HYPOCENTER_DEPTH_KM
        try {
            double tempDouble = ((Number) seisInfoEditor.getValue("HYPOCENTER_DEPTH_KM")).doubleValue();
            if (checkBox_HYPOCENTER_DEPTH_KM.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].hypocenter.position.depth = tempDouble;
                }
            } else {
                seismogram.hypocenter.position.depth = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // DISTANCE_KM
        try {
            // Distances, azimuth and back azimuth are fields of the seismogram itself and are set
            // exactly as typed.
            double tempDouble = ((Number) seisInfoEditor.getValue("DISTANCE_KM")).doubleValue();
            if (checkBox_DISTANCE_KM.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].dist = tempDouble;
                }
            } else {
                seismogram.dist = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // DISTANCE_DEG
        try {
            double tempDouble = ((Number) seisInfoEditor.getValue("DISTANCE_DEG")).doubleValue();
            if (checkBox_DISTANCE_DEG.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].gcarc = tempDouble;
                }
            } else {
                seismogram.gcarc = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // AZIMUTH
        try {
            double tempDouble = ((Number) seisInfoEditor.getValue("AZIMUTH")).doubleValue();
            if (checkBox_AZIMUTH.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].az = tempDouble;
                }
            } else {
                seismogram.az = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }
        // BACK_AZIMUTH
        try {
            double tempDouble = ((Number) seisInfoEditor.getValue("BACK_AZIMUTH")).doubleValue();
            if (checkBox_BACK_AZIMUTH.isSelected()) {
                for (int i = 0; i < seismograms.length; i++) {
                    seismograms[i].baz = tempDouble;
                }
            } else {
                seismogram.baz = tempDouble;
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
        }

        // refresh component and station/instrument ids from the edited headers
        for (int i = 0; i < seismograms.length; i++) {
            // Runs after every field has been written and covers all traces, whether or not a
            // given trace was changed by this edit.
            seismograms[i].setComponent();
            seismograms[i].updateStaInstID();
        }
    }
}
