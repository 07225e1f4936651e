package net.galdaza.swing;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

/**
 * LeftRightJButton.
 * A pair of arrow buttons side by side, to step a value down (left) or up (right).
 * Listeners test the event source against the left and right buttons.
 */
public class LeftRightJButton extends JPanel {

    /**
     * These are public so listeners can compare an event's source with each button.
     */
    public JPolygonButton left;
    public JPolygonButton right;

    /**
     * @param actionListener ActionListener of both buttons.
     * @param keyListener    KeyListener of both buttons.
     */
    public LeftRightJButton(ActionListener actionListener, KeyListener keyListener) {
        // One row of two equal cells with no gaps gives both arrows the same size.
        setLayout(new GridLayout(1, 2, 0, 0));
        left = new JPolygonButton(JPolygonButton.LEFT_ARROW, actionListener, keyListener, true);
        right = new JPolygonButton(JPolygonButton.RIGHT_ARROW, actionListener, keyListener, true);
        add(left);
        add(right);
    }

}
