/*
 * A map button tied to one CartePolyline and labelled with its name. setLook colours the button
 * with the polyline's colour while the polyline is displayed, and with defaultBackgroundColor
 * otherwise.
 */
package net.galdaza.carte;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public class PolylineCarteButton extends CarteButton {
    
    protected CartePolyline cartePolyline;
    
    public PolylineCarteButton(CartePolyline cartePolyline, MouseListener mouseListener, ActionListener actionListener,
                            Color defaultBackgroundColor) {
        
        super(cartePolyline.name, mouseListener, actionListener, defaultBackgroundColor);
        
        this.cartePolyline = cartePolyline;
    }
    
    //-------------------------------------------------------------------------
    /** Return the CartePolyline object associated with this button. */
    CartePolyline getPolyline() {
        
        return cartePolyline;
    }
    
    //-------------------------------------------------------------------------
    /** Set the background color of the button according to cartePolyline.displayed. */    
    public void setLook() {
        
        // displayed is read on each call, so setLook must be called again after that flag changes.
        setBackground(cartePolyline.displayed ? cartePolyline.color : defaultBackgroundColor);
    }

//=========================================================================
}
