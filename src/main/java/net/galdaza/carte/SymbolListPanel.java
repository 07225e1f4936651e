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
public class SymbolListPanel extends Panel {
    /**
     * Default buttons are never added to the panel. They are replaced and added only when the
     * matching flag is set.
     */
    protected Button displayAllButton = new Button();
    protected Button removeAllButton = new Button();
    protected SymbolListCarteButton[] symbolListCarteButtons = new SymbolListCarteButton[0];

    /**
     * Single column panel of symbol list buttons.
     *
     * <P>
     * <BR>	symbolListList		- SymbolList objects, one button each
     * <BR>	defaultBackgroundColor - background color of the buttons
     * <BR>	addDisplayAllButton, addRemoveAllButton - add the corresponding buttons
     * <BR>	totalCols			- number of symbol list rows, padded with blank labels
     *
     */
    public SymbolListPanel(Vector symbolListList, MouseListener mouseListener, ActionListener actionListener,
                           Font font, Color defaultBackgroundColor, Color namePointsColor,
                           boolean addDisplayAllButton, boolean addRemoveAllButton, int totalCols) {
        // constructor

        super(new GridLayout(0, 1));

        if (addDisplayAllButton) {
            displayAllButton = new Button(CarteLocaleText.DISPLAY_ALL);
            displayAllButton.addActionListener(actionListener);
            add(displayAllButton);
        }

        if (addRemoveAllButton) {
            removeAllButton = new Button(CarteLocaleText.REMOVE_ALL);
            removeAllButton.addActionListener(actionListener);
            add(removeAllButton);
        }

        // create buttons for the symbol lists
        symbolListCarteButtons = new SymbolListCarteButton[symbolListList.size()];

        // Buttons are indexed in the same order as symbolListList.
        for (int i = 0; i < symbolListList.size(); i++) {
            SymbolList symbolList = (SymbolList) symbolListList.elementAt(i);
            symbolListCarteButtons[i] = new SymbolListCarteButton(symbolList , mouseListener, actionListener, defaultBackgroundColor);
            add(symbolListCarteButtons[i]);
        }

        // Pads with blank rows up to totalCols. The padding counts only symbol list buttons, not
        // Display All or Remove All. For example, 2 lists and totalCols 4 add 2 labels; nothing is
        // added if totalCols is at most the list size.
        for (int i = 0; i < (totalCols - symbolListList.size()); i++) {
            add(new Label(""));
        }
    }

    //-------------------------------------------------------------------------
    public SymbolListCarteButton[] getSymbolListCarteButtons() {
        return symbolListCarteButtons;
    }
}
