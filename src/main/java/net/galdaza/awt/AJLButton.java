package net.galdaza.awt;

import java.awt.Button;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

/**
 * AJLButton.
 * AWT button that registers the ActionListener and KeyListener of its owner at construction,
 * with default and inverted (selected) control colors.
 */
public class AJLButton extends Button {

    /**
     * @param actionListener ActionListener to provide button control (null for none).
     * @param keyListener    KeyListener to provide button control (null for none).
     * @param label          Text label to display in the button.
     */
    public AJLButton(ActionListener actionListener, KeyListener keyListener, String label) {
        // Enabled by default.
        this(actionListener, keyListener, label, true);
    }

    /**
     * @param actionListener  ActionListener to provide button control (null for none).
     * @param keyListener     KeyListener to provide button control (null for none).
     * @param label           Text label to display in the button.
     * @param enableButtonNow boolean true = button enabled initially.
     */
    public AJLButton(ActionListener actionListener, KeyListener keyListener, String label,
            boolean enableButtonNow) {
        super(label);
        // AWT ignores a null listener here, so passing null for either listener adds no control.
        addActionListener(actionListener);
        addKeyListener(keyListener);
        setEnabled(enableButtonNow);
    }

    /**
     * set control colors
     */
    public void setColorsDefault() {
        // The colours are read from the AJLColor statics on each call, so a value replaced there
        // takes effect on the next call.
        setBackground(AJLColor.control);
        setForeground(AJLColor.controlText);
    }

    /**
     * set control colors swapped, to mark the button as selected
     */
    public void setColorsInverted() {
        setBackground(AJLColor.controlText);
        setForeground(AJLColor.control);
    }

}
