/*
 * A map button tied to one SymbolList and labelled with its name. setLook shows the list's colour
 * while the list is displayed, and defaultBackgroundColor otherwise.
 */
package net.galdaza.carte;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public class SymbolListCarteButton extends CarteButton {
    
    protected SymbolList symbolList;
    
    public SymbolListCarteButton(SymbolList symbolList, MouseListener mouseListener, ActionListener actionListener,
                            Color defaultBackgroundColor) {
        
        super(symbolList.name, mouseListener, actionListener, defaultBackgroundColor);
        
        this.symbolList = symbolList;
    }
    
    //-------------------------------------------------------------------------
    /** Return the SymbolList object associated with this button. */
    SymbolList getSymbolList() {
        
        return symbolList;
    }
    
    //-------------------------------------------------------------------------
    /** Set the background color of the button according to symbolList.displayed. */    
    public void setLook() {
        
        // displayed is read on each call, so setLook must be called again after that flag changes.
        setBackground(symbolList.displayed ? symbolList.color : defaultBackgroundColor);
    }

//=========================================================================
}
