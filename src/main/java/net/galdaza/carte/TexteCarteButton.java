/*
 * A map button tied to one CarteTexte and labelled with its name; setLook previews the text's font
 * and colour on the button.
 */
package net.galdaza.carte;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public class TexteCarteButton extends CarteButton {
    
    protected CarteTexte carteText;
    
    public TexteCarteButton(CarteTexte carteText, MouseListener mouseListener, ActionListener actionListener,
                            Color defaultBackgroundColor) {
        
        super(carteText.name, mouseListener, actionListener, defaultBackgroundColor);
        
        this.carteText = carteText;
    }
    
    //-------------------------------------------------------------------------
    /** Return the CarteTexte object associated with this button. */
    CarteTexte getCarteTexte() {
        
        return carteText;
    }
    
    //-------------------------------------------------------------------------
    /** Set the font and background color according to the carteTexte. */    
    public void setLook() {
        
        boolean displayed = carteText.displayed;
        Font font = getFont();
        // Only the family and style come from the CarteTexte, and the button keeps its current
        // point size; a 12-point button stays 12-point in the text's font.
        setFont(new Font(carteText.fontName, carteText.fontStyle, font.getSize()));
        // The background is the text colour while the text is displayed, and
        // defaultBackgroundColor otherwise.
        setBackground(displayed ? carteText.color : defaultBackgroundColor);
    }

//=========================================================================
}
