package net.galdaza.carte;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

import net.galdaza.util.StringExt;

/**
 * A named map item: a symbol at a geographic location with its name as label, a comment shown
 * when the pointer is on its button, and an optional link to a document.
 *
 * <P>
 * Items file line: name lat lon symbolType red green blue [comment] [link]
 * <BR>Stations or events file line: name lat lon [comment] [link]
 * <BR>(symbolType: a CarteSymbol type name; a last word holding "://" or ending in ".htm" or
 * ".html" is the link.)
 */
public class CarteTexte {

    public String name;
    public String comment = "";
    /** document shown when the item is clicked on the map, or null */
    public String link = null;
    public Color color;
    public String fontName;
    public int fontStyle;
    /** true while the item is drawn on the map */
    public boolean displayed;
    /** true to draw the name beside the symbol */
    public boolean displayLabel;
    /** font size and symbol size in pixels */
    public int referenceSize;
    /** the symbol at the item's location */
    public CarteSymbol symbol;

    /**
     * Item read from an items file line, which gives its symbol type and color.
     *
     * @param displayTitle true to show the item on the map from the start.
     */
    public CarteTexte(String line, String fontName, int fontStyle, boolean displayTitle, int refSize,
                      boolean displayLabel) {
        // Missing tokens, bad numbers, an unknown type name or color parts outside 0 to 255 all
        // throw, so no item is built from a bad line.
        String[] tokens = StringExt.parse(line);
        Color color = new Color(Integer.parseInt(tokens[4]), Integer.parseInt(tokens[5]),
                Integer.parseInt(tokens[6]));
        init(CarteSymbol.getTypeFor(tokens[3]), tokens[0], Double.parseDouble(tokens[1]),
                Double.parseDouble(tokens[2]), color, fontName, fontStyle, displayTitle, refSize,
                displayLabel);
        // For items, the comment and link start after the seven fixed tokens.
        setComment(tokens, 7);
    }

    /**
     * Station or event read from a file line, with a given symbol type and color.
     */
    public CarteTexte(String line, int symbolType, Color color, String fontName, int fontStyle,
                      boolean displayTitle, int refSize, boolean displayLabel) {
        String[] tokens = StringExt.parse(line);
        init(symbolType, tokens[0], Double.parseDouble(tokens[1]), Double.parseDouble(tokens[2]),
                color, fontName, fontStyle, displayTitle, refSize, displayLabel);
        // For stations and events, the comment and link start after name, lat and lon.
        setComment(tokens, 3);
    }

    /**
     * Labelled point at a given location.
     */
    public CarteTexte(int symbolType, String name, double lat, double lon, Color color, String fontName,
                      int fontStyle, boolean displayTitle, int refSize) {
        // This constructor never calls setComment, so the comment stays empty and the link stays
        // null.
        init(symbolType, name, lat, lon, color, fontName, fontStyle, displayTitle, refSize, true);
    }

    protected void init(int symbolType, String name, double lat, double lon, Color color, String fontName,
                        int fontStyle, boolean displayTitle, int refSize, boolean displayLabel) {
        this.name = name;
        this.color = color;
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        this.displayed = displayTitle;
        this.referenceSize = refSize;
        this.displayLabel = displayLabel;
        // The symbol is always filled, with depth and elevation 0 and a size equal to the font
        // size.
        symbol = new CarteSymbol(symbolType, lat, lon, 0., 0., color, refSize, true);
    }

    /** Sets the comment and link from the tokens after the first ones. */
    protected void setComment(String[] tokens, int first) {
        int last = tokens.length - 1;
        // A link is taken only from a token after the fixed ones. "://" must be preceded by at
        // least one character.
        if (last >= first && (tokens[last].indexOf("://") > 0
                || tokens[last].endsWith(".htm") || tokens[last].endsWith(".html"))) {
            // last is lowered so that the link is not also copied into the comment.
            link = tokens[last--];
        }
        for (int i = first; i <= last; i++) {
            // Tokens are joined with single spaces and appended to the current comment, which
            // starts empty.
            comment += (i > first ? " " : "") + tokens[i];
        }
    }

    /** Sets the image point (component co-ordinates) of the item. */
    public void setLocation(Point location) {
        symbol.setLocation(location);
    }

    public Point getLocation() {
        return (symbol.location);
    }

    public void print(Graphics g) {
        paint(g);
    }

    /**
     * Paints the symbol and, if displayLabel, the name beside it, when displayed.
     */
    public void paint(Graphics g) {
        // Nothing is drawn until setLocation has given the item an image point.
        if (!displayed || symbol.location == null) return;
        symbol.paint(g);
        if (displayLabel) {
            g.setFont(new Font(fontName, fontStyle, referenceSize));
            g.setColor(Color.black);
            // Integer halves are used. For example, a size of 12 puts the text 8 pixels right of
            // the symbol centre, with its baseline 6 pixels below it.
            g.drawString(name, symbol.location.x + referenceSize / 2 + 2,
                    symbol.location.y + referenceSize / 2);
        }
    }

}
