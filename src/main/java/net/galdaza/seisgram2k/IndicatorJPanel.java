/*
 * Small panel whose background colour shows a status code. setIndicator stores a new code and asks
 * for a repaint, and paint picks the colour from the stored code before painting. Any code other
 * than the four non-off constants is shown in the off colour.
 */
package net.galdaza.seisgram2k;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class IndicatorJPanel  extends JPanel{
	

	public static int INDICATOR_OFF			= 0;
	public static int INDICATOR_READING		= 1;
	public static int INDICATOR_CALCULATING	= 2;
	public static int INDICATOR_WARNING		= 3;
	public static int INDICATOR_ERROR		= 4;
	
	public static final Color OFF_COLOR		= Color.black;
	public static final Color READING_COLOR	= new Color( 0, 255, 0 );
	public static final Color CALCULATING_COLOR	= new Color( 255, 255, 0 );
	public static final Color WARNING_COLOR	= new Color( 0, 255, 0 );
	public static final Color ERROR_COLOR	= new Color( 255, 0, 0 );
	
	protected int status = INDICATOR_OFF;
	
	/**
	 * The colour is chosen at paint time, so setIndicator only needs to store the code and call
	 * repaint.
	 */
	public void paint( Graphics g ) {
		if ( status == INDICATOR_READING ) {
			setBackground( READING_COLOR );
		} else if ( status == INDICATOR_CALCULATING ) {
			setBackground( CALCULATING_COLOR );
		} else if ( status == INDICATOR_WARNING ) {
			setBackground( WARNING_COLOR );
		} else if ( status == INDICATOR_ERROR ) {
			setBackground( ERROR_COLOR );
		} else { // default
			setBackground( OFF_COLOR );
		}
		super.paint( g );
	}

	public void setIndicator( int status ) {
        this.status = status;
        repaint();
	}
	
	
}
