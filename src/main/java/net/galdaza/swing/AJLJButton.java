package net.galdaza.swing;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * AJLJButton.
 * Swing button that registers the ActionListener and KeyListener of its owner at construction.
 */
public class AJLJButton extends JButton {

    /**
     * Construct a button with a label and no listeners.
     *
     * @param label Text label to display in the button.
     */
    public AJLJButton(String label) {
        super(label);
    }

    /**
     * Construct a button with a label and listeners.
     *
     * @param actionListener ActionListener to provide button control (null for none).
     * @param keyListener    KeyListener to provide button control (null for none).
     * @param label          Text label to display in the button.
     */
    public AJLJButton(ActionListener actionListener, KeyListener keyListener, String label) {
        // Buttons made with this constructor always start enabled.
        this(actionListener, keyListener, label, true);
    }

    /**
     * Construct a button with a label and listeners.
     *
     * @param actionListener  ActionListener to provide button control (null for none).
     * @param keyListener     KeyListener to provide button control (null for none).
     * @param label           Text label to display in the button.
     * @param enableButtonNow boolean true = button enabled initially.
     */
    public AJLJButton(ActionListener actionListener, KeyListener keyListener, String label,
            boolean enableButtonNow) {
        super(label);
        // null listeners are ignored by the add methods
        addActionListener(actionListener);
        addKeyListener(keyListener);
        // Enabled state is set after the listeners, so a button made disabled still has them
        // attached.
        setEnabled(enableButtonNow);
    }

    /**
     * set a square preferred size, one text line high plus a margin, for icon buttons
     */
    public void setCustomPreferedSize() {
        // The side is the font's line height plus 8 pixels, so a 16-pixel line gives a 24x24
        // button. It is computed once, so a later font change needs another call.
        int side = getFontMetrics(getFont()).getHeight() + 8;
        setPreferredSize(new Dimension(side, side));
    }

    /**
     * display an image as the button icon
     */
    public void setImage(Image image) {
        // The new icon replaces any earlier one. The image is wrapped as given, without scaling.
        setIcon(new ImageIcon(image));
    }

}
