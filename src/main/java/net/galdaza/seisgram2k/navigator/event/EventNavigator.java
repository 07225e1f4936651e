package net.galdaza.seisgram2k.navigator.event;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;

/**
 * Window listing events in a table, with a panel above it for the controls of a subclass. The
 * navigator listens to the clicks on the table and to the controls; subclasses override the
 * listener methods they need.
 *
 */
public class EventNavigator extends JDialog implements MouseListener, ActionListener, ItemListener, PropertyChangeListener {

    protected SeisGram2KFrame seisFrame;

    /** panel for the controls, above the table */
    protected JPanel menuPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    protected JTable eventTable = new JTable();

    /**
     * Construct an EventNavigator window for the given frame (not yet shown).
     */
    public EventNavigator(SeisGram2KFrame seisFrame) {
        // The false flag makes the dialog non-modal, so the frame can still be used while the
        // dialog is open.
        super(seisFrame, SeisGramText.EVENT, false);
        this.seisFrame = seisFrame;
        // Single selection keeps getSelectedEventId down to one row.
        eventTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // view and model columns stay the same
        eventTable.getTableHeader().setReorderingAllowed(false);
        eventTable.addMouseListener(this);
        JScrollPane scrollPane = new JScrollPane(eventTable);
        scrollPane.setPreferredSize(new Dimension(800, 300));
        getContentPane().add(menuPanel, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Shows the events of the model in the table, sorted by time as the model asks.
     *
     * @return the number of events
     */
    public int displayEventTable(EventTableModel eventTableModel) {
        // A new sorter is built for each model, because a TableRowSorter sorts only the model it
        // was created with.
        eventTable.setModel(eventTableModel);
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(eventTableModel);
        sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(EventTableModel.getColForName("time"),
                eventTableModel.isInitialSortAscending() ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
        eventTable.setRowSorter(sorter);
        // This is the model row count. No filter is set, so it equals the number of rows shown.
        return eventTableModel.getRowCount();
    }

    /**
     * Returns the event id of the selected row, or null if no row is selected.
     */
    public String getSelectedEventId() {
        int row = eventTable.getSelectedRow();
        if (row < 0) {
            return null;
        }
        // getSelectedRow is a view index, and JTable.getValueAt also takes view indices, so the id
        // matches the sorted row.
        return (String) eventTable.getValueAt(row, EventTableModel.getColForName("eventid"));
    }

    /**
     * These empty handlers let subclasses override only the events they need.
     */
    public void mouseClicked(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void actionPerformed(ActionEvent evt) {
    }

    public void itemStateChanged(ItemEvent evt) {
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

}
