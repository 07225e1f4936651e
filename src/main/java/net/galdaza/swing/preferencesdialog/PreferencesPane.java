package net.galdaza.swing.preferencesdialog;

/**
 * PreferencesPane.
 * A titled group of preference entries, shown as one pane of a PreferencesDialog.
 */
public class PreferencesPane {

	public String title = null;
	/**
	 * The array order is both the display order and the row order of getProperties.
	 */
	public PreferenceDescriptor[] preferences = null;

	/**
	 * constructor
	 */
	public PreferencesPane( String title, PreferenceDescriptor[] preferences ) {
		this.title = title;
		this.preferences = preferences;
		return;
	}

}
