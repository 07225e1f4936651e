/*
 * Turns a QuakeML catalog into rows for the event table. The constructor iterates the catalog's
 * events, temporarily replacing System.err with a stream that discards all output. It builds one
 * row per event and hands the rows to init. Each row holds display strings, which default to "N/A"
 * when the event has no origin or no magnitude. The Event object itself is stored in the row's
 * last slot. Tables built from this model sort descending at first.
 */
package net.galdaza.seisgram2k.navigator.event;

import edu.sc.seis.seisFile.SeisFileException;
import edu.sc.seis.seisFile.fdsnws.quakeml.Event;
import edu.sc.seis.seisFile.fdsnws.quakeml.EventDescription;
import edu.sc.seis.seisFile.fdsnws.quakeml.EventIterator;
import edu.sc.seis.seisFile.fdsnws.quakeml.Magnitude;
import edu.sc.seis.seisFile.fdsnws.quakeml.Origin;
import edu.sc.seis.seisFile.fdsnws.quakeml.Quakeml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

import javax.xml.stream.XMLStreamException;

import net.galdaza.util.NumberFormat;
import net.galdaza.ws.Util;

/**
 * Creates and fills in a <code>AbstractTableModel</code> based on a Quakeml event catalog.
 *
 */
public class EarlyEstEventTableModel extends EventTableModel {

    /**
     * Makes a TableModel out of the list of events defined in the given Quakeml object.
     */
    public EarlyEstEventTableModel(Quakeml quakeml) throws XMLStreamException, SeisFileException {
        super();
        Vector<Object[]> rowList = new Vector<Object[]>();

        // iterate through catalog
        EventIterator iterator = quakeml.getEventParameters().getEvents();
        // suppress verbose error messages from seisFile while iterating
        PrintStream stdErr = System.err;
        // Bytes written to this stream are dropped; the original stream is restored after the
        // loop.
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) throws IOException {
            }
        }));
        while (iterator.hasNext()) {
            Event event = iterator.next();
            // Rows are appended in catalog order.
            rowList = addEvent(rowList, event);
        }
        System.setErr(stdErr);
        init(rowList);
    }

    public Vector<Object[]> addEvent(Vector<Object[]> rowList, Event event) {
        Object[] rowObject = toTableObjectArray(event);
        rowList.addElement(rowObject);
        return rowList;
    }

    /**
     * Creates and returns an Object array representing the given event for use in <code>AbstractTableModel</code>
     * methods.
     */
    public Object[] toTableObjectArray(Event event) {

        // The row has one slot more than there are columns; that extra slot holds the Event.
        Object[] rowObjs = new Object[COLUMN_NAMES.length + 1];
        for (int i = 0; i < rowObjs.length; i++) {
            rowObjs[i] = null;
        }

        // last row object is the Event object, used to display additional info and/or create the DataModel object
        eventIndex = rowObjs.length - 1;
        // eventIndex is set to the last slot on every call.
        rowObjs[eventIndex] = event;

        // fill in Object array from Event object
        String eventDate = "N/A";
        // Location and event id keep "N/A" when the event has no origin.
        String eventLat = "N/A";
        String eventLon = "N/A";
        String eventDepth = "N/A";
        String eventLocation = "N/A";
        String eventid = "N/A";

        if (event.getOriginList().size() > 0) {
            // Only the first origin is used.
            Origin origin = event.getOriginList().get(0);
            eventDate = origin.getTime().getValue();
            eventLat = NumberFormat.doubleString(origin.getLatitude().getValue().floatValue(), -1, 3);
            eventLon = NumberFormat.doubleString(origin.getLongitude().getValue().floatValue(), -1, 3);
            // Depth is divided by 1000 before formatting, so 33000 becomes 33.
            eventDepth = NumberFormat.doubleString(origin.getDepth().getValue().floatValue() / 1000.0d, -1, 2);
            eventLocation = origin.getRegion();
            // If the origin has no region, the text of the first event description is used.
            if (eventLocation == null) {
                List descriptionList = event.getDescriptionList();
                if (!descriptionList.isEmpty()) {
                    EventDescription description = (EventDescription) descriptionList.get(0);
                    eventLocation = description.getText();
                }
            }
            eventid = event.getPublicId();

            String eventIdNumber;
            // When Util.extractValue finds an "eventid" value in the public id, that value
            // replaces the id.
            if ((eventIdNumber = Util.extractValue(eventid, "eventid")) != null) {
                eventid = eventIdNumber;
            }
        }
        String eventMagnitude = "N/A";
        String eventMagnitudeType = "N/A";
        if (event.getMagnitudeList().size() > 0) {
            // Prefers the preferred magnitude and falls back to the first one in the list.
            Magnitude magnitude = event.getPreferredMagnitude();
            if (magnitude == null) {
                magnitude = event.getMagnitudeList().get(0);
            }
            if (magnitude != null) {
                eventMagnitude = NumberFormat.doubleString(magnitude.getMag().getValue().floatValue(), -1, 2);
                eventMagnitudeType = magnitude.getType();
            }
        }

        // The values fill the leading slots in this fixed order; any slot between these and the
        // Event slot stays null.
        int icol = 0;
        rowObjs[icol++] = eventDate;
        rowObjs[icol++] = eventLat;
        rowObjs[icol++] = eventLon;
        rowObjs[icol++] = eventDepth;
        rowObjs[icol++] = eventLocation;
        rowObjs[icol++] = eventMagnitude;
        rowObjs[icol++] = eventMagnitudeType;
        // For example, an id of "a/b/123" keeps "123"; an id with no '/' gives -1, so the whole
        // string is kept.
        int retain = eventid.lastIndexOf('/');   // eventid may be a URI, keep only the last part
        rowObjs[icol++] = eventid.substring(retain + 1);

        return rowObjs;
    }

    /**
     * false makes the table sort in descending order at first.
     */
    public boolean isInitialSortAscending() {
        return false;
    }
}
