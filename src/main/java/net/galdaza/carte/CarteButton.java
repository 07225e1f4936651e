package net.galdaza.carte;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

/** 
 * Creates a button with the specified look and feel.
 *
 * @see Button, CarteParent
 */

public class CarteButton extends Button {
    
        protected Color defaultBackgroundColor;
        protected Color defaultForegroundColor;

    private boolean first = true;


    /**
     * Creates a button with the specified look and feel.
     *
     * @param label the label for the button
     * @param mouseListener the mouse listener for the button
     * @param actionListener the action listener for the button
     * @param backColor the default background color for the button
     */
    public CarteButton(
			String label,
			MouseListener mouseListener,
			ActionListener actionListener,
                Color backColor)
    {

	super();


        defaultBackgroundColor = backColor;
        // Captures the foreground before any setLook call can change it.
        defaultForegroundColor = this.getForeground();

	this.setLabel(label);
	addActionListener(actionListener);
	addMouseListener(mouseListener);


	first = true;
    }	// public CarteButton . . .



    /**
     * Printing draws the same as the screen.
     */
    public void print(Graphics g) {
	paint(g);
    }

    public void paint(Graphics g) {

	// setLook runs once, on the first paint; here it does nothing, so a look only appears where a
	// subclass overrides it.
	if (first) {
	    setLook();
	    first = false;
	}

	super.paint(g);
    }

    public void setLook() {
	    return;
    }


}	// public CarteButton extends Button {
