package net.galdaza.swing.preferencesdialog;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import net.galdaza.swing.URLChooser;

/**
 * PreferenceDescriptor.
 * Describes a single preference entry and its GUI component.
*/
public class PreferenceDescriptor
{
	/**
	 * Type codes for the entry's GUI component; SEPARATOR marks an entry with no input.
	 */
	public static int CHECK_BOX = 0;
	public static int COMBO_BOX = 1;
	public static int COMBO_BOX_EDITABLE = 2;
	public static int FORMATTED_TEXT_FIELD_STRING = 3;
	public static int FORMATTED_TEXT_FIELD_INTEGER = 4;
	public static int FORMATTED_TEXT_FIELD_DOUBLE = 5;
	/**
	 * param { Calendar }; the value is "yr mo dy hh mi ss" with a 1-based month, in the
	 * calendar's time zone.
	 */
	public static int DATE_TIME_PICKER = 6;
	/**
	 * As COMBO_BOX_EDITABLE, param { current value, String[] items }, with a button to choose a
	 * directory.
	 */
	public static int COMBO_BOX_EDITABLE_W_DIRECTORY_CHOOSER = 7;

	public static int SEPARATOR = 99;

	/** Prefix of labels of entries placed under a separator. */
	public static final String INDENT = "    ";
	
	// properties
	public String key = null;
	public String label = null;
	/**
	 * Defaults to SEPARATOR (99) until a constructor sets a type.
	 */
	public int type = 99;
	public int length = 10;
	public Object[] param = null;

	// Swing components
	public JComponent comp;
	
	public ActionListener actionListener = null;

	/**
	 * Registered on the component as the listener types it implements (action, item, "value"
	 * property change, change).
	 */
	public EventListener listener = null;

	/**
	 * constructor
	 */
	public PreferenceDescriptor( String label, int type ) {	
		// This constructor leaves key and param null, so it fits entries such as separators that
		// hold no value.
		this.label = label;
		this.type = type;
		return;
	}
	
	/**
	 * constructor
	 */
	public PreferenceDescriptor( String key, String label, int type, Object[] param ) {
		this.key = key;
		this.label = label;
		this.type = type;
		this.param = param;
		return;
	}
	
	/**
	 * constructor
	 */
	public PreferenceDescriptor( String key, String label, int type, int length, Object[] param ) {
		this.key = key;
		this.label = label;
		this.type = type;
		this.length = length;
		this.param = param;
		return;
	}
	
	public void setActionListener( ActionListener actionListener ) {
		this.actionListener = actionListener;
		return;
	}

	public void setListener( EventListener listener ) {
		this.listener = listener;
		return;
	}

	/**
	 * Creates the row of a preference entry: its label and input component (a check box carries
	 * its own label). The input component is named with the key, kept in comp, and gets the
	 * listeners of the descriptor.
	 */
	public static Component createPreferenceComponent( final PreferenceDescriptor pd ) {

		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		if (pd.type == SEPARATOR) {
			row.add(new JLabel(pd.label));
			return row;
		}
		if (pd.type != CHECK_BOX) {
			row.add(new JLabel(pd.label));
		}

		JButton chooserButton = null;
		if (pd.type == CHECK_BOX) {
			pd.comp = new JCheckBox(pd.label, ((Boolean) pd.param[0]).booleanValue());
		} else if (pd.type == COMBO_BOX || pd.type == COMBO_BOX_EDITABLE
				|| pd.type == COMBO_BOX_EDITABLE_W_DIRECTORY_CHOOSER) {
			final JComboBox comboBox = new JComboBox((Object[]) pd.param[1]);
			comboBox.setEditable(pd.type != COMBO_BOX);
			// width of length digits
			comboBox.setPrototypeDisplayValue(new String(new char[pd.length]).replace('\0', '0'));
			comboBox.setSelectedItem(pd.param[0]);
			pd.comp = comboBox;
			if (pd.type == COMBO_BOX_EDITABLE_W_DIRECTORY_CHOOSER) {
				chooserButton = new JButton("...");
				chooserButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						String[] dir = URLChooser.doFileChooser(null, pd.label.trim(), null, null,
								(String) comboBox.getEditor().getItem(), true, false, true);
						if (dir != null) {
							comboBox.setSelectedItem(dir[0]);
						}
					}
				});
			}
		} else if (pd.type == FORMATTED_TEXT_FIELD_INTEGER || pd.type == FORMATTED_TEXT_FIELD_DOUBLE) {
			// integer values are held as Long, the type the integer format parses to
			boolean isInt = pd.type == FORMATTED_TEXT_FIELD_INTEGER;
			NumberFormatter formatter = new NumberFormatter(
					isInt ? NumberFormat.getIntegerInstance() : NumberFormat.getNumberInstance());
			formatter.setValueClass(isInt ? Long.class : Double.class);
			JFormattedTextField field = new JFormattedTextField(new DefaultFormatterFactory(formatter));
			Number value = (Number) pd.param[0];
			field.setValue(isInt ? (Object) Long.valueOf(value.longValue()) : (Object) Double.valueOf(value.doubleValue()));
			field.setColumns(pd.length);
			pd.comp = field;
		} else if (pd.type == DATE_TIME_PICKER) {
			Calendar cal = (Calendar) pd.param[0];
			JSpinner spinner = new JSpinner(new SpinnerDateModel(cal.getTime(), null, null, Calendar.SECOND));
			JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, "yyyy-MM-dd HH:mm:ss");
			editor.getFormat().setTimeZone(cal.getTimeZone());
			spinner.setEditor(editor);
			pd.comp = spinner;
		} else {	// FORMATTED_TEXT_FIELD_STRING
			JFormattedTextField field = new JFormattedTextField(pd.param[0]);
			field.setColumns(pd.length);
			pd.comp = field;
		}

		pd.comp.setName(pd.key);
		addListener(pd.comp, pd.actionListener);
		addListener(pd.comp, pd.listener);
		row.add(pd.comp);
		if (chooserButton != null) {
			row.add(chooserButton);
		}
		return row;
	}

	/**
	 * registers listener on comp as each listener type it implements that comp fires
	 */
	protected static void addListener( JComponent comp, EventListener listener ) {
		if (listener instanceof ActionListener) {
			if (comp instanceof AbstractButton) {
				((AbstractButton) comp).addActionListener((ActionListener) listener);
			} else if (comp instanceof JComboBox) {
				((JComboBox) comp).addActionListener((ActionListener) listener);
			} else if (comp instanceof JTextField) {
				((JTextField) comp).addActionListener((ActionListener) listener);
			}
		}
		if (listener instanceof ItemListener) {
			if (comp instanceof AbstractButton) {
				((AbstractButton) comp).addItemListener((ItemListener) listener);
			} else if (comp instanceof JComboBox) {
				((JComboBox) comp).addItemListener((ItemListener) listener);
			}
		}
		if (listener instanceof PropertyChangeListener && comp instanceof JFormattedTextField) {
			comp.addPropertyChangeListener("value", (PropertyChangeListener) listener);
		}
		if (listener instanceof ChangeListener && comp instanceof JSpinner) {
			((JSpinner) comp).addChangeListener((ChangeListener) listener);
		}
	}

	/**
	 * Returns the current value of the component as a string, or null for a separator or an
	 * entry whose component has not been created.
	 */
	public String getValue() {
		try {
			if (comp instanceof JCheckBox) {
				return String.valueOf(((JCheckBox) comp).isSelected());
			}
			if (comp instanceof JComboBox) {
				JComboBox comboBox = (JComboBox) comp;
				Object item = comboBox.isEditable() ? comboBox.getEditor().getItem() : comboBox.getSelectedItem();
				return item == null ? "" : item.toString();
			}
			if (comp instanceof JFormattedTextField) {
				((JFormattedTextField) comp).commitEdit();
			}
			if (comp instanceof JSpinner) {
				((JSpinner) comp).commitEdit();
			}
		} catch (ParseException e) {
			// an invalid edit keeps the last valid value
		}
		if (comp instanceof JFormattedTextField) {
			Object value = ((JFormattedTextField) comp).getValue();
			return value == null ? "" : value.toString();
		}
		if (comp instanceof JSpinner) {
			Calendar cal = Calendar.getInstance(((Calendar) param[0]).getTimeZone());
			cal.setTime((Date) ((JSpinner) comp).getValue());
			return cal.get(Calendar.YEAR) + " " + (cal.get(Calendar.MONTH) + 1) + " "
					+ cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + " "
					+ cal.get(Calendar.MINUTE) + " " + cal.get(Calendar.SECOND);
		}
		return null;
	}

}
