/*
 * Holds one named set of map symbols. The constructor parses an eight-token description (name,
 * format, file, symbol type, red, green, blue, size factor). init then reads the symbol file line
 * by line into CarteSymbol objects and places them on the map panel, and paint draws them in the
 * list colour while displayed is true. readLine turns one data line into a symbol according to the
 * format token. setCoordinates maps each symbol's geographic position to component pixels, and
 * until init has run, symbols is null and paint draws nothing.
 */
package net.galdaza.carte;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import net.galdaza.graphics3d.Vect2D;
import net.galdaza.io.GeneralInputStream;
import net.galdaza.util.StringExt;

public class SymbolList {

    public String name;
    public String format;
    public String fileURL;
    public int symbolType;
    public Color color;
    /**
     * Pixel size for symbols with a size factor of 1; the constructor multiplies it by the
     * description's factor.
     */
    public double referenceSize;
    public URL documentBase;
    public boolean displayed = false;
    /**
     * Null until init runs; afterwards a fixed array, possibly empty.
     */
    protected CarteSymbol[] symbols = null;

    public SymbolList(String listDescription, double referenceSize, URL documentBase) throws Exception {

        this.referenceSize = referenceSize;
        this.documentBase = documentBase;
        String[] tokens = StringExt.parse(listDescription);
        // Tokens beyond the eighth are ignored.
        if (tokens.length < 8) {
            System.out.println("ERROR: symbol list description does not have 8 elements: " + listDescription);
            throw new Exception();
        }
        try {
            name = tokens[0];
        } catch (Exception e) {
            System.out.println("ERROR: in name element of symbol list description: " + listDescription);
            throw new Exception();
        }
        try {
            format = tokens[1];
        } catch (Exception e) {
            System.out.println("ERROR: in format element of symbol list description: " + listDescription);
            throw new Exception();
        }
        try {
            fileURL = tokens[2];
        } catch (Exception e) {
            System.out.println("ERROR: in fileURL element of symbol list description: " + listDescription);
            throw new Exception();
        }

        // parse symbol type element and set class fields
        String tokenString = null;
        try {
            tokenString = tokens[3];
            // CarteSymbol.getTypeFor maps the type token, and any exception it throws is reported
            // as a type error.
            symbolType = CarteSymbol.getTypeFor(tokenString);
        } catch (Exception e) {
            System.out.println("ERROR: in symbol type element of symbol list description: " + listDescription);
            throw new Exception();
        }

        // parse RGB color elements and set class fields
        try {
            int rd = Integer.valueOf(tokens[4]).intValue();
            int gn = Integer.valueOf(tokens[5]).intValue();
            int bd = Integer.valueOf(tokens[6]).intValue();
            // Color rejects components outside 0 to 255 with an exception, which is reported as an
            // RGB error.
            color = new Color(rd, gn, bd);
        } catch (Exception e) {
            System.out.println("ERROR: in RGB elements of symbol list description: " + listDescription);
            throw new Exception();
        }

        // parse size factor element and set class fields
        try {
            double factor = Double.valueOf(tokens[7]).doubleValue();
            // Rounded to a whole number: reference 10 with factor 1.26 gives (int)(13.1) = 13, and
            // with factor 1.5 it gives (int)(15.5) = 15.
            this.referenceSize = (int) (0.5 + (this.referenceSize * factor));
        } catch (Exception e) {
            System.out.println("ERROR: in sizeFactor elements of symbol list description: " + listDescription);
            throw new Exception();
        }
    }

    public void print(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (!displayed) {
            return;
        }
        if (symbols == null) {
            return;
        }

        Graphics g2D = (Graphics) g;
        // One colour for the whole list; each symbol's paint draws with it.
        g2D.setColor(color);
        for (int is = 0; is < symbols.length; is++) {
            symbols[is].paint(g2D);
        }
    }

    /**
     *  Load and parse symbol list file, using readLine() to parse each line.
     */
    protected void init(CartePanel carteCanvas, CarteParent carteInt) {

        Vector symbolVector = new Vector();
        try {
            // fileURL is resolved relative to documentBase.
            InputStream in = GeneralInputStream.openStream(documentBase, fileURL, true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines starting with # and blank lines are skipped as comments.
                if (!(line.startsWith("#") || line.trim().length() == 0)) {
                    try {
                        // A line that fails to parse is dropped, and reading continues with the
                        // next one.
                        CarteSymbol symbol = readLine(line, carteInt);
                        symbolVector.addElement(symbol);
                    } catch (Exception e) {
                        // ignore, error message printed in readLine
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            // A failure opening or reading the file keeps the symbols parsed so far.
            System.out.println("ERROR: reading symbol list file: " + fileURL);
            System.out.println(e);
        }
        // copy to freeze
        symbols = new CarteSymbol[symbolVector.size()];
        // The vector is copied into an array once reading ends, and positions are computed right
        // after, because symbols are created with geographic coordinates only.
        symbolVector.copyInto(symbols);
        // calculate the component coordinates
        setCoordinates(carteCanvas);
    }

    /**
     *  Set component (ix, iy) coordinates of symbols corresponding to their geographic (lat,lon) coordinates.
     */
    protected void setCoordinates(CartePanel carteCanvas) {

        if (symbols == null) {
            return;
        }
        for (int is = 0; is < symbols.length; is++) {
            // Positions come only from each symbol's stored latitude, longitude, depth and
            // elevation, so calling this again recomputes all of them.
            symbols[is].setLocation(carteCanvas.latLonToComponentCoords(
                    new GeogPoint(symbols[is].latitude, symbols[is].longitude,
                            symbols[is].depth, symbols[is].elevation)));
        }
    }

    /**
     * Read one line of data.
     */
    CarteSymbol readLine(String line, CarteParent carteInt) throws Exception {

        // Index of the next token; it also appears in the error message.
        int token = 0;
        double latitude = 0.;
        double longitude = 0.;
        double depth = 0.;
        double elevation = 0.;
        // Defaults used when a format omits the field: no depth, no elevation and a size factor of
        // 1.
        double sizeFactor = 1.;
        try {

            // Layout: name, network, event type, latitude, longitude, depth and an optional size.
            // The size is used only when it contains a decimal point, so 4.5 gives factor 1.5
            // while 5 keeps factor 1.
            if (format.equalsIgnoreCase("CATASEISM3")) {

                String[] tokens = StringExt.parse(line);
                // name
                String name = tokens[token++];
                // network
                String network = tokens[token++];
                // event type: eq, ex, test, noise, etc.
                String eventType = tokens[token++];
                // latitude
                latitude = Double.valueOf(tokens[token++]).doubleValue();
                // longitude
                longitude = Double.valueOf(tokens[token++]).doubleValue();
                // depth
                depth = Double.valueOf(tokens[token++]).doubleValue();
                // size
                if (tokens.length > token) {
                    String sizeString = tokens[token++];
                    if (sizeString.indexOf('.') >= 0) {
                        sizeFactor = Double.valueOf(sizeString).doubleValue() / 3.;
                    }
                }

            } else if (format.equalsIgnoreCase("CATASEISM2")) {

                // Layout: name, network, latitude, longitude and an optional size, which is
                // divided by 3.
                String[] tokens = StringExt.parse(line);
                // name
                String name = tokens[token++];
                // network
                String network = tokens[token++];
                // latitude
                latitude = Double.valueOf(tokens[token++]).doubleValue();
                // longitude
                longitude = Double.valueOf(tokens[token++]).doubleValue();
                // size
                if (tokens.length > token) {
                    String sizeString = tokens[token++];
                    sizeFactor = Double.valueOf(sizeString).doubleValue() / 3.;
                }

            } else if (format.equalsIgnoreCase("CATASEISM0")) {

                // Layout: name, latitude, longitude and an optional size, which is divided by 3.
                String[] tokens = StringExt.parse(line);
                // name
                String name = tokens[token++];
                // latitude
                latitude = Double.valueOf(tokens[token++]).doubleValue();
                // longitude
                longitude = Double.valueOf(tokens[token++]).doubleValue();
                // size
                if (tokens.length > token) {
                    String sizeString = tokens[token++];
                    sizeFactor = Double.valueOf(sizeString).doubleValue() / 3.;
                }

            } else if (format.equalsIgnoreCase("CATASEISM")) {

                // Layout: name, latitude, longitude, elevation and an optional size divided by 3.
                // The elevation is stored negated as depth, so 250 becomes depth -250.
                String[] tokens = StringExt.parse(line);
                // name
                String name = tokens[token++];
                // latitude
                latitude = Double.valueOf(tokens[token++]).doubleValue();
                // longitude
                longitude = Double.valueOf(tokens[token++]).doubleValue();
                // elevation
                depth = -Double.valueOf(tokens[token++]).doubleValue();
                // size
                if (tokens.length > token) {
                    String sizeString = tokens[token++];
                    sizeFactor = Double.valueOf(sizeString).doubleValue() / 3.;
                }

            } else if (format.equalsIgnoreCase("LAZARET")) {

                // Layout: name, network, event type, x, y, depth and angle. Network and event type
                // are skipped unread, and x and y are converted to latitude and longitude by
                // carteInt.alphanum2latlon together with the name. The angle is not read, so a
                // line can end after the depth.
                String[] tokens = StringExt.parse(line);
                // name
                String name = tokens[token++];
                // skip network
                token++;
                // skip event type
                token++;
                // x
                double x = Double.valueOf(tokens[token++]).doubleValue();
                // y
                double y = Double.valueOf(tokens[token++]).doubleValue();
                // convert to lat, lon
                Vect2D latLon = carteInt.alphanum2latlon(name, x, y);
                // The returned vector carries latitude in x and longitude in y.
                latitude = latLon.x;
                longitude = latLon.y;
                // depth
                depth = Double.valueOf(tokens[token++]).doubleValue();
                // skip angle
                token++;
            }

        } catch (Exception e) {

            // token is incremented before the array access or number parse that fails, so it gives
            // the 1-based position of the bad token: a bad or missing latitude in CATASEISM3
            // (index 3) is reported as token 4.
            String errorString = "ERROR: reading symbol line: token: " + token + " in format: " + format;
            System.out.println(errorString);
            System.out.println("> " + line);
            // The details are printed here; init only skips the line.
            throw new Exception();
        }

        // Example: referenceSize 12 and a size of 4.5 give factor 1.5 and a symbol size of 18.
        double size = referenceSize * sizeFactor;
        return new CarteSymbol(symbolType, latitude, longitude, depth, elevation,
                color, size, true);
    }
    //======================================================================
}
