package net.galdaza.swing.preferencesdialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * PreferencesDialogPanel.
 * Main panel of a PreferencesDialog: the preference panes (in tabs if more than one) above a
 * save and a cancel button, which hide the dialog.
 */
public class PreferencesDialogPanel extends JPanel {

	public static final int SAVE_OPTION = 0;
	public static final int CANCEL_OPTION = 1;

	/** option chosen at the last closing of the dialog; CANCEL_OPTION if closed from the frame */
	protected int currentOption = CANCEL_OPTION;

	protected JButton saveButton;
	protected PreferencesPane[] prefsPane;

	public PreferencesDialogPanel(
			final PreferencesDialog dialog,
			PreferencesPane[] prefsPane,
			String saveText,
			String cancelText) {

		this.prefsPane = prefsPane;
		setLayout(new BorderLayout());

		JTabbedPane tabs = new JTabbedPane();
		for (int n = 0; n < prefsPane.length; n++) {
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			for (int i = 0; i < prefsPane[n].preferences.length; i++) {
				// The created component is stored in the descriptor, and getProperties reads it
				// back from there. A descriptor placed in two dialogs reads from the one built
				// last.
				panel.add(PreferenceDescriptor.createPreferenceComponent(prefsPane[n].preferences[i]));
			}
			// With a single pane, its panel goes in directly under a titled border, and the tabbed
			// pane is not used.
			if (prefsPane.length == 1) {
				panel.setBorder(BorderFactory.createTitledBorder(prefsPane[n].title));
				add(panel, BorderLayout.CENTER);
			} else {
				tabs.addTab(prefsPane[n].title, panel);
			}
		}
		// With zero panes, this adds an empty tabbed pane.
		if (prefsPane.length != 1) {
			add(tabs, BorderLayout.CENTER);
		}

		saveButton = new JButton(saveText);
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag is set before hiding, because hiding a modal dialog returns control to
				// showDialog, which reads it.
				currentOption = SAVE_OPTION;
				dialog.setVisible(false);
			}
		});
		JButton cancelButton = new JButton(cancelText);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentOption = CANCEL_OPTION;
				dialog.setVisible(false);
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * set state before the dialog is shown: not confirmed until the save button is pressed
	 */
	public void setInitialState() {
		currentOption = CANCEL_OPTION;
	}

	/**
	 * get properties: one { key, value } pair per preference entry of all panes
	 * (key and value are null for a separator)
	 */
	public String[][] getProperties() {
		// Separators are counted too, so there is one row per descriptor; rows with a null key are
		// separators.
		int count = 0;
		for (int n = 0; n < prefsPane.length; n++) {
			count += prefsPane[n].preferences.length;
		}
		String[][] properties = new String[count][];
		int i = 0;
		for (int n = 0; n < prefsPane.length; n++) {
			for (int j = 0; j < prefsPane[n].preferences.length; j++) {
				PreferenceDescriptor pd = prefsPane[n].preferences[j];
				properties[i++] = new String[] { pd.key, pd.getValue() };
			}
		}
		return properties;
	}

}
