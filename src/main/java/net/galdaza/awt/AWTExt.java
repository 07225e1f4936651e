package net.galdaza.awt;

import java.awt.Component;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import net.galdaza.swing.SwingExt;

/**
 * Helpers for AWT components; placement and sizing as in SwingExt.
 */
public class AWTExt {

    /**
     * Create a text field including a string and listeners.
     *
     * @param al      action listener (enter key listener).
     * @param kl      key listener.
     * @param inits   initial string.
     * @param columns number of displayed columns.
     */
    public static TextField newTextField(ActionListener al, KeyListener kl, String inits,
            int columns) {
        TextField tf = new TextField(inits, columns);
        // AWT ignores null listeners, so either one may be null.
        tf.addActionListener(al);
        tf.addKeyListener(kl);
        return tf;
    }

    /**
     * Set location of a component with respect to the center of another component.
     * See SwingExt.setLocationToCenter.
     */
    public static void setLocationToCenter(Component c, Component base, Point rt, double frac) {
        // Delegating keeps AWT and Swing windows placed by the same rules.
        SwingExt.setLocationToCenter(c, base, rt, frac);
    }

    /**
     * Resize a component relative to the screen size. See SwingExt.setProportionalSize.
     */
    public static void setProportionalSize(Component c, double wFrac, double hFrac) {
        SwingExt.setProportionalSize(c, wFrac, hFrac);
    }

}
