package net.galdaza.carte;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter Point Panel commponent for Carte.
 *
 * This class creates the interface used to allow user to enter a specific point which is then displayed on the map.
 *
 */
public class EnterPointPanel extends ModeComponent {

    // Sub-components

    /** TextField for the point position LONGITUDE */
    protected TextField longitudeTextField;
    /** TextField for the point position LATITUDE */
    protected TextField latitudeTextField;
    /** TextField for the the point LABEL */
    protected TextField labelTextField;

    // points

    /** position of the first text added to the texteVector */
    protected int firstTexteVectorPosition = Integer.MAX_VALUE;
    /** position of the last text added to the texteVector */
    protected int lastTexteVectorPosition = -1;


    /** Constructor for the EnterPointPanel Class. */
    public EnterPointPanel(CarteParent parentCarte, CartePanel parentCartePanel, Font font, Color backgroundColorMode) {

        // call super
        super(parentCarte, parentCartePanel, font, CarteLocaleText.ENTER_POINT, backgroundColorMode);

        // add Information button
        addInformationButton(parentCarte.getDocumentBase(), "ENTER_POINT");


        // TITLE
        add(new Label(" "));
        Label titleLabel = new Label(CarteLocaleText.ENTER_POINT + ":");
        titleLabel.setFont(font);
        add(titleLabel);
        add(new Label(" "));

        // LATITUDE
        add(new Label(CarteLocaleText.LAT + ":"));
        latitudeTextField = new TextField(4);
        add(latitudeTextField);
        add(new Label(" "));

        // LONGITUDE
        add(new Label(CarteLocaleText.LON + ":"));
        longitudeTextField = new TextField(4);
        add(longitudeTextField);
        add(new Label(" "));

        // LABEL
        add(new Label(CarteLocaleText.LABEL + ":"));
        // The label field starts with the epicenter text so a point can be shown without typing a
        // label.
        labelTextField = new TextField(CarteLocaleText.EPICENTER);
        add(labelTextField);
        add(new Label(" "));

        // "Show Point" button
        Button showPointButton = new Button(CarteLocaleText.SHOW_POINT);
        showPointButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                double latitude;
                double longitude;

                // Clears any earlier error so only the outcome of this click is shown.
                parentCarte.writeMessage(null);

                try {
                    // A blank or non-numeric field makes the parse throw; the catch below reports
                    // it and nothing is added.
                    latitude = Double.valueOf(latitudeTextField.getText()).
                            doubleValue();
                    longitude = Double.valueOf(longitudeTextField.getText()).
                            doubleValue();
                }
                catch (Exception exc) {
                    parentCarte.writeMessage(CarteLocaleText.ENTER_POINT_ERROR);
                    return;
                }

                // A negative return means the point was not added, so the tracked range must not
                // change.
                int position = parentCartePanel.addTexteVectorElement(
                        new CarteTexte(
                                6,
                                labelTextField.getText(),
                                latitude, longitude,
                                Color.blue, "SansSerif", Font.BOLD, true,
                                parentCarte.getRefSize()));

                if (position < 0) {
                    parentCarte.writeMessage(CarteLocaleText.ENTER_POINT_OUTSIDE_IMAGE_ERROR);
                    return;
                }

                // update first and last texte vector positions
                if (position < firstTexteVectorPosition) {
                    firstTexteVectorPosition = position;
                }
                if (position > lastTexteVectorPosition) {
                    lastTexteVectorPosition = position;
                }

                parentCarte.repaint();
            }
        });
        add(showPointButton);
        add(new Label(" "));


        // RESET buttons for the entered points

        // "Erase All" button
        Button eraseAllButton = new Button(CarteLocaleText.ERASE_ALL);
        eraseAllButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Nothing entered yet (or everything already removed), so there is nothing to
                // erase.
                if (lastTexteVectorPosition < firstTexteVectorPosition) {
                    return;
                }
                parentCarte.writeMessage(null);

                try {
                    // Removes from the highest index down so earlier indices stay valid while
                    // elements shift.
                    for (int i = lastTexteVectorPosition;
                            i >= firstTexteVectorPosition; i--) {
                        parentCartePanel.texteVector.removeElementAt(i);
                    }
                    // Resets the range so no entered point is tracked after a full erase; any
                    // exception from removing is swallowed.
                    firstTexteVectorPosition = Integer.MAX_VALUE;
                    lastTexteVectorPosition = -1;
                }
                catch (Exception exc) {}

                parentCarte.repaint();
            }
        });
        add(eraseAllButton);
        add(new Label(" "));

        // "Erase Last" button
        Button eraseLastButton = new Button(CarteLocaleText.ERASE_LAST);
        eraseLastButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Same empty check as Erase All: no entered point remains while last < first.
                if (lastTexteVectorPosition < firstTexteVectorPosition) {
                    return;
                }
                parentCarte.writeMessage(null);

                try {
                    // Removes only the newest entry; an out-of-range index throws and is ignored
                    // by the catch.
                    parentCartePanel.texteVector.removeElementAt(
                            lastTexteVectorPosition);
                    lastTexteVectorPosition--;
                }
                catch (Exception exc) {}

                parentCarte.repaint();
            }
        });
        add(eraseLastButton);

    }


    /** 
     *  Clear the display and associated data.
     */
    public void clearDisplay() {
        parentCarte.writeMessage(null);
    }



    /** 
     *  Update the display and associated data.
     * @param g The graphics context to update
     */
    public void updateDisplay(Graphics g) {
    }


    /** 
     *  Update the map Message.
     */
    public void updateMessage() {
        parentCarte.writeMessage(CarteLocaleText.ENTER_POINT_INST_1);
    }


} // end of class EnterPointPanel
