package net.galdaza.carte;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * Single column of buttons: GridLayout(0, 1) adds as many rows as there are components.
 */
public class TextePanel extends Panel {
    /**
     * Default buttons are never added to the panel. They are replaced and added only when the
     * matching flag is set.
     */
    protected Button displayAllButton = new Button();
    protected Button removeAllButton = new Button();
    protected TexteCarteButton[] texteCarteButtons = new TexteCarteButton[0];

    /**
     * Single column panel of text item buttons.
     *
     * <P>
     * <BR>	texteList		- CarteTexte objects, one button each
     * <BR>	defaultBackgroundColor - background color of the buttons
     * <BR>	addDisplayAllButton, addRemoveAllButton - add the corresponding buttons
     * <BR>	totalCols			- number of text item rows, padded with blank labels
     *
     */
    public TextePanel(Vector texteList, MouseListener mouseListener, ActionListener actionListener,
                      Font font, Color defaultBackgroundColor, Color namePointsColor,
                      boolean addDisplayAllButton, boolean addRemoveAllButton, int totalCols) {
        // constructor

        super(new GridLayout(0, 1));

        // Display All comes first, then Remove All, then the item buttons. With both flags set, 2
        // items and totalCols 4, the panel has 6 rows.
        if (addDisplayAllButton) {
            displayAllButton = new Button(CarteLocaleText.DISPLAY_ALL);
            // Both buttons share this actionListener, so it receives events from each of them.
            displayAllButton.addActionListener(actionListener);
            add(displayAllButton);
        }

        if (addRemoveAllButton) {
            removeAllButton = new Button(CarteLocaleText.REMOVE_ALL);
            removeAllButton.addActionListener(actionListener);
            add(removeAllButton);
        }

        // create buttons for the text items
        texteCarteButtons = new TexteCarteButton[texteList.size()];

        // Buttons are indexed in the same order as texteList.
        for (int i = 0; i < texteList.size(); i++) {
            // An element that is not a CarteTexte throws ClassCastException here.
            CarteTexte carteTexte = (CarteTexte) texteList.elementAt(i);
            texteCarteButtons[i] = new TexteCarteButton(carteTexte, mouseListener, actionListener, defaultBackgroundColor);
            add(texteCarteButtons[i]);
        }

        // Pads with blank rows up to totalCols. The padding counts only text item buttons, not
        // Display All or Remove All. For example, 2 items and totalCols 4 add 2 labels; nothing is
        // added if totalCols is at most the list size.
        for (int i = 0; i < (totalCols - texteList.size()); i++) {
            add(new Label(""));
        }
    }

    //-------------------------------------------------------------------------
    public TexteCarteButton[] getTexteCarteButtons() {
        // Returns the panel's own array, so changes to its elements affect this panel.
        return texteCarteButtons;
    }
}
