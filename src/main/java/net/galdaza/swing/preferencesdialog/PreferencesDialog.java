/*
 * Wraps a PreferencesDialogPanel in a dialog. The constructor fills the content pane with the
 * panel through a one-cell grid. showDialog positions, packs and resets the dialog, makes the
 * panel's save button the default, and shows it. Once setVisible returns, a currentOption of 0
 * yields the panel's properties and any other value yields null.
 */
package net.galdaza.swing.preferencesdialog;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.galdaza.swing.SwingExt;

/**
 * PreferencesDialog. Displays preferences in a dialog.
 *
 */
public class PreferencesDialog extends JDialog {

    // Swing components
    protected PreferencesDialogPanel dialogPanel;

    public PreferencesDialog(
            JFrame parentFrame,
            String frameTitle,
            boolean showModal,
            PreferencesPane[] prefsPane,
            String saveText,
            String cancelText,
            Image iconImage) {
        super(parentFrame, frameTitle, showModal);
        setIconImage(iconImage);

        Container cp = getContentPane();
        cp.setLayout(new GridLayout(1, 1));

        // create main display panel
        dialogPanel = new PreferencesDialogPanel(this, prefsPane, saveText, cancelText);
        cp.add(dialogPanel);
    }

    /**
     * show dialog
     * returns the properties, or null if the dialog was not confirmed
     */
    public String[][] showDialog() {

        SwingExt.setLocationOnScreen(this, .1, .2);
        pack();
        validate();

        dialogPanel.setInitialState();

        getRootPane().setDefaultButton(dialogPanel.saveButton);
        setVisible(true);

        // For a non-modal dialog setVisible returns at once, so the option is read before the user
        // acts.
        if (dialogPanel.currentOption != 0) {
            return null;
        }

        return dialogPanel.getProperties();
    }

    /**
     * get dialog panel
     */
    public PreferencesDialogPanel getDialogPanel() {
        return dialogPanel;
    }

}
