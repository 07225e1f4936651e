package net.galdaza.swing;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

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

	public static int SEPARATOR = 99;
	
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

}
