package net.galdaza.carte;

import java.net.URL;

import net.galdaza.graphics3d.Vect2D;

/**
 * What the map mode panels and symbol lists ask of the Carte applet that holds them.
 */
public interface CarteParent {

    /** Returns the document base for data and information files. */
    public URL getDocumentBase();

    /** Returns the map scale in distance units per image pixel. */
    public double getEchelle();

    /** Returns the unit of distances ("km" or "m"). */
    public String getDistanceUnit();

    /** Returns the direction to north in image pixel space, in degrees. */
    public double getAzimuthCorrection();

    /** Returns the reference (font) size for symbols and texts, in pixels. */
    public int getRefSize();

    /** Returns true in the printable (hardcopy) layout. */
    public boolean isHardcopy();

    /** Repaints the map. */
    public void repaint();

    /** Writes a message; null restores the message of the active mode. */
    public void writeMessage(String message);

    /** Converts alpha-numeric grid co-ordinates to (lat, lon) co-ordinates. */
    public Vect2D alphanum2latlon(String alpha, double dlat, double dlon);

}
