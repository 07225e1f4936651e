package net.galdaza.swing;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * FormattedTextFieldsEditor.
 * Modal dialog with one labelled entry field per row, keyed by name, and an OK and a Cancel
 * button. Number entries accept only numbers (within limits, if given); an invalid entry
 * reverts to its last valid value.
 */
public class FormattedTextFieldsEditor {

    protected JDialog dialog;
    protected JPanel fieldsPanel;
    /**
     * One constraints object is shared by every add method. Each method sets gridx and gridy
     * before adding. Methods that widen gridwidth or set fill restore them afterwards, so later
     * rows start from defaults.
     */
    protected GridBagConstraints gbc = new GridBagConstraints();
    /**
     * This is the next free grid row. addRow, addLabel and addSeparator advance it, but addAfter
     * never does.
     */
    protected int row = 0;
    protected Hashtable fields = new Hashtable();
    protected Hashtable rowOfKey = new Hashtable();
    /**
     * This starts true, so closing the window by its frame control counts as a cancel. Only the OK
     * button clears it.
     */
    protected boolean cancelled = true;

    /**
     * @param parentFrame owner frame
     * @param title       dialog title
     * @param okText      label of the button that accepts the entries
     * @param cancelText  label of the button that discards them
     */
    public FormattedTextFieldsEditor(JFrame parentFrame, String title, String okText,
            String cancelText) {

        // The dialog is modal, so setVisible(true) in show blocks until OK, Cancel or a window
        // close hides it.
        dialog = new JDialog(parentFrame, title, true);
        fieldsPanel = new JPanel(new GridBagLayout());
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new java.awt.Insets(2, 4, 2, 4);

        JButton okButton = new JButton(okText);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                dialog.setVisible(false);
            }
        });
        JButton cancelButton = new JButton(cancelText);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                dialog.setVisible(false);
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        Container cp = dialog.getContentPane();
        cp.add(fieldsPanel, "Center");
        cp.add(buttonPanel, "South");
        // Enter in any field presses OK.
        dialog.getRootPane().setDefaultButton(okButton);
    }

    /**
     * add a text entry
     */
    public void addEntry(String key, String label, String value, int columns) {
        addRow(key, label, new JTextField(value, columns));
    }

    /**
     * add a number entry
     */
    public void addEntry(String key, String label, Double value, int columns, NumberFormat format) {
        // NaN limits mean no minimum and no maximum.
        addEntry(key, label, value, columns, Double.NaN, Double.NaN, format);
    }

    /**
     * add a number entry accepting values from min to max (NaN: no limit)
     */
    public void addEntry(String key, String label, Double value, int columns, double min,
            double max, NumberFormat format) {
        NumberFormatter formatter = new NumberFormatter(format);
        // Parsed values come back as Double even for whole numbers, so getValue can promise a
        // Double.
        formatter.setValueClass(Double.class);
        if (!Double.isNaN(min)) {
            formatter.setMinimum(Double.valueOf(min));
        }
        if (!Double.isNaN(max)) {
            formatter.setMaximum(Double.valueOf(max));
        }
        JFormattedTextField field = new JFormattedTextField(new DefaultFormatterFactory(formatter));
        field.setValue(value);
        field.setColumns(columns);
        addRow(key, label, field);
    }

    /**
     * add a component after the entry field of key, on the same row
     */
    public void addAfter(String key, JComponent comp) {
        // The key must already have been added. For an unknown key, the cast yields null and
        // intValue throws NullPointerException.
        gbc.gridy = ((Integer) rowOfKey.get(key)).intValue();
        // Column 2 follows the label (column 0) and the entry field (column 1).
        gbc.gridx = 2;
        fieldsPanel.add(comp, gbc);
    }

    /**
     * add a row with a label only
     */
    public void addLabel(String label) {
        gbc.gridy = row++;
        gbc.gridx = 0;
        // The label spans every column. gridwidth is reset right after, so later rows keep single
        // cells.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        fieldsPanel.add(new JLabel(label), gbc);
        gbc.gridwidth = 1;
    }

    /**
     * add a separator row
     */
    public void addSeparator() {
        gbc.gridy = row++;
        gbc.gridx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        fieldsPanel.add(new JSeparator(), gbc);
        // fill and gridwidth are restored so later rows are not stretched or widened.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
    }

    protected void addRow(String key, String label, JTextField field) {
        gbc.gridy = row;
        gbc.gridx = 0;
        fieldsPanel.add(new JLabel(label), gbc);
        gbc.gridx = 1;
        fieldsPanel.add(field, gbc);
        // A repeated key replaces the earlier entry in both maps, but both rows stay on screen.
        fields.put(key, field);
        rowOfKey.put(key, Integer.valueOf(row));
        row++;
    }

    /**
     * show the dialog and wait until it is closed
     */
    public void show() {
        // This is reset on every showing, so an OK from an earlier showing does not carry over.
        cancelled = true;
        dialog.pack();
        // The dialog goes to 10% of the screen width and 20% of its height, whatever the parent
        // frame's position.
        SwingExt.setLocationOnScreen(dialog, 0.1, 0.2);
        dialog.setVisible(true);
    }

    /**
     * was the dialog closed without OK
     */
    public boolean wasCancelled() {
        return cancelled;
    }

    /**
     * get value of entry key: a String for a text entry, a Double for a number entry
     * (null if unknown key or no valid number)
     */
    public Object getValue(String key) {
        JTextField field = (JTextField) fields.get(key);
        if (field == null) {
            return null;
        }
        if (field instanceof JFormattedTextField) {
            JFormattedTextField ff = (JFormattedTextField) field;
            try {
                // commitEdit pushes the typed text into the value. Text that does not parse, or
                // falls outside the limits, throws ParseException, and the last valid value stays.
                ff.commitEdit();
            } catch (ParseException e) {
                // keep last valid value
            }
            return ff.getValue();
        }
        // Plain text entries return their raw text, untrimmed.
        return field.getText();
    }

}
