/*
 * Builds a single-column grid: optional Display All and Remove All buttons first, then one
 * PolylineCarteButton per CartePolyline in list order, then blank labels as padding. All buttons
 * share the given action listener. The polyline buttons are returned by getPolylineCarteButtons.
 */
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

public class PolylinePanel extends Panel {
    /**
     * Placeholder buttons that never get added remain when the matching flag is false, so these
     * fields are never null.
     */
    protected Button displayAllButton = new Button();
    protected Button removeAllButton = new Button();
    protected PolylineCarteButton[] polylineCarteButtons = new PolylineCarteButton[0];

    /**
     * Single column panel of Polyline buttons.
     *
     * <P>
     * <BR>	polylineFileList	- CartePolyline objects, one button each
     * <BR>	defaultBackgroundColor - background color of the buttons
     * <BR>	addDisplayAllButton, addRemoveAllButton - add the corresponding buttons
     * <BR>	totalCols		- number of polyline rows, padded with blank labels
     *
     */
    public PolylinePanel( Vector polylineFileList,
                       MouseListener mouseListener, ActionListener actionListener,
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

        polylineCarteButtons = new PolylineCarteButton[polylineFileList.size()];

        // Button order matches the vector order, so index i in the returned array belongs to
        // element i.
        for (int i = 0; i < polylineFileList.size(); i++) {
            CartePolyline polyline = (CartePolyline) polylineFileList.elementAt(i);
            polylineCarteButtons[i] = new PolylineCarteButton(polyline , mouseListener, actionListener, defaultBackgroundColor);
            add(polylineCarteButtons[i]);
        }

        // Padding counts only polyline buttons. With totalCols 10 and 4 polylines, six empty
        // labels follow; when the list has totalCols or more entries, no label is added.
        for (int i = 0; i < (totalCols - polylineFileList.size()); i++) {
            add(new Label(""));
        }
    }

    public PolylineCarteButton[] getPolylineCarteButtons() {
        return polylineCarteButtons;
    }
}
