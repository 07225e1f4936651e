package net.galdaza.seisgram2k.navigator.event;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of an event list: one row for each event, with the columns named in COLUMN_NAMES.
 * A row may hold more objects than there are columns (e.g. the event itself at eventIndex).
 *
 */
public class EventTableModel extends AbstractTableModel {

    /**
     * Names of the columns: origin time, latitude and longitude (deg), depth (km), region,
     * magnitude, magnitude type and event id.
     */
    public static final String[] COLUMN_NAMES = {"time", "latitude", "longitude", "depth", "region", "mag", "magtype", "eventid"};

    /** index of the event object in a row, -1 if the rows hold none */
    public int eventIndex = -1;

    /**
     * Starts empty, so the table shows zero rows until init is called.
     */
    protected Vector<Object[]> rowList = new Vector<Object[]>();

    /**
     * Sets the rows of the table.
     */
    public void init(Vector<Object[]> rowList) {
        // The vector itself is kept, not copied. Later changes to it appear only after a fire
        // call.
        this.rowList = rowList;
        fireTableDataChanged();
    }

    /**
     * Returns the index of the column of the given name, or -1 if there is none.
     */
    public static int getColForName(String name) {
        for (int i = 0; i < COLUMN_NAMES.length; i++) {
            if (COLUMN_NAMES[i].equals(name)) {
                return (i);
            }
        }
        // Callers that index a row with -1 would fail, so names must come from COLUMN_NAMES.
        return (-1);
    }

    /**
     * Whether the table is first shown sorted by time in ascending order (else descending).
     */
    public boolean isInitialSortAscending() {
        // Subclasses may return false to show the newest events first.
        return true;
    }

    public int getRowCount() {
        return rowList.size();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public String getColumnName(int col) {
        return COLUMN_NAMES[col];
    }

    public Object getValueAt(int row, int col) {
        // Only the first getColumnCount entries of a row are shown. Extra objects, such as the
        // event at eventIndex, stay hidden.
        return rowList.elementAt(row)[col];
    }

}
