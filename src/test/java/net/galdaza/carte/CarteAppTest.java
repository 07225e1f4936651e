/*
 * Starts the Carte applet once in an AppletHost with the shipped properties and drives it as a
 * user would, sending mouse and action events through the AWT event queue and then reading the
 * panels. All tests share the one applet, so those that click on the map first select their mode
 * by clicking its label button. The helpers turn latitude and longitude into panel pixels and map
 * distances, so expected values come from geography rather than fixed pixels.
 */
package net.galdaza.carte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.galdaza.awt.BasicTextFrame;
import net.galdaza.geog.Position;
import net.galdaza.geog.SphericalTrig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import applethost.AppletHost;

public class CarteAppTest {

    static AppletHost host;
    static CarteApp app;

    @BeforeClass
    public static void start() throws Exception {
        host = AppletHost.start(new String[] {"net.galdaza.carte.CarteApp", "carte/carte.properties"});
        app = (CarteApp) host.getApplet();
    }

    @AfterClass
    public static void close() throws Exception {
        EventQueue.invokeAndWait(() -> host.close());
    }

    static void mouse(Component c, int id, int x, int y) throws Exception {
        // invokeAndWait returns only after the component has handled the event, so the test can
        // read the result on the next line; the event carries a click count of 1.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, 0L, 0, x, y, 1, false)));
    }

    static Point at(double lat, double lon) {
        return app.cartePanel.latLonToComponentCoords(new GeogPoint(lat, lon));
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        // The distance from SphericalTrig is in degrees, as distanceAndAzimuth shows; scaling it
        // by the applet's multiplier lets it be compared with the distance label and, divided by
        // getEchelle, turned into pixels.
        return SphericalTrig.distAz(new Position(lat1, lon1), new Position(lat2, lon2)).distance
                * app.getScaleMultplier();
    }

    @Test
    public void startsWithShippedParametersAndLoadsSymbols() throws Exception {
        for (int i = 0; i < 6; i++) assertNotNull(app.modeComponent[i]);
        assertEquals(5, app.cartePanel.getTexteVector().size());
        // The symbol list read next is expected only after this press of the display-all button.
        EventQueue.invokeAndWait(() -> app.actionPerformed(
                new ActionEvent(app.symbolListPanel.displayAllButton, ActionEvent.ACTION_PERFORMED, "")));
        SymbolList events = (SymbolList) app.cartePanel.getSymbolListVector().elementAt(0);
        assertEquals(5, events.symbols.length);
        // event e3 (44.20 N, 10.10 E) on the 636 x 540 image of 48..42 N, 2..12 E
        assertEquals(new Point(515, 342), events.symbols[2].location);
        // the plate boundaries, one segment, read from the zipped resource
        assertEquals(1, ((CartePolyline) app.cartePanel.getPolylineListVector().elementAt(0)).xPoints.length);
    }

    @Test
    public void distanceAndAzimuth() throws Exception {
        // Land's End to John o' Groats: 968.9 km on a sphere of radius 6371 km, azimuth 9.12
        SphericalTrig.DistAz d = SphericalTrig.distAz(new Position(50.0663, -5.7147), new Position(58.6439, -3.0700));
        // Degrees to radians, times the radius of 6371 km, gives kilometres.
        assertEquals(968.9, Math.toRadians(d.distance) * 6371., 0.1);
        assertEquals(9.12, d.azimuth, 0.01);

        // dragged on the map from station GRN to NIC (206 km, azimuth 142.9)
        mouse(app.modeLabelButton[app.indexCalcDistance], MouseEvent.MOUSE_CLICKED, 1, 1);
        Point grn = at(45.19, 5.72), nic = at(43.70, 7.27);
        mouse(app.cartePanel, MouseEvent.MOUSE_PRESSED, grn.x, grn.y);
        mouse(app.cartePanel, MouseEvent.MOUSE_DRAGGED, nic.x, nic.y);
        String text = ((CalcDistancePanel) app.modeComponent[app.indexCalcDistance]).distanceLabel.getText();
        // Every run of non-digits, decimal points included, becomes one space, so v[0] and v[1]
        // are the first two digit groups of the label, taken as distance and azimuth; the
        // tolerances allow for whole-pixel drag ends.
        String[] v = text.replaceAll("[^0-9]+", " ").trim().split(" ");
        assertEquals(km(45.19, 5.72, 43.70, 7.27), Double.parseDouble(v[0]), 4.);
        assertEquals(142.9, Double.parseDouble(v[1]), 2.);
    }

    @Test
    public void localLinkOpensFromTheCodeBase() throws Exception {
        mouse(app.modeLabelButton[app.indexCalcDistance], MouseEvent.MOUSE_CLICKED, 1, 1);
        EventQueue.invokeAndWait(() -> app.actionPerformed(
                new ActionEvent(app.textePanel.displayAllButton, ActionEvent.ACTION_PERFORMED, "")));
        CarteTexte grn = (CarteTexte) app.cartePanel.getTexteVector().elementAt(0);
        // a local link is resolved against the code base once, an http link passes unchanged
        String[][] links = {{"aaa.html", new URL(app.getCodeBase(), "aaa.html").toString()},
                {"http://localhost/b.html", "http://localhost/b.html"}};
        for (String[] link : links) {
            grn.link = link[0];
            PrintStream out = System.out;
            ByteArrayOutputStream shown = new ByteArrayOutputStream();
            // System.out is swapped to catch the line the applet prints when it shows a document;
            // the finally block restores it and clears the link so later clicks open nothing.
            System.setOut(new PrintStream(shown));
            try {
                Point p = at(45.19, 5.72);
                mouse(app.cartePanel, MouseEvent.MOUSE_CLICKED, p.x, p.y);
            } finally {
                System.setOut(out);
                grn.link = null;
            }
            assertTrue(shown.toString(), shown.toString().contains("Show document (_blank): " + link[1] + "\n"));
        }
    }

    @Test
    public void modeHelpShowsItsInfoFile() throws Exception {
        ModeComponent mode = app.modeComponent[app.indexLocBisectors];
        Button aide = (Button) mode.getComponent(0);
        assertEquals(CarteLocaleText.INFO, aide.getLabel());
        EventQueue.invokeAndWait(() -> aide.getActionListeners()[0].actionPerformed(
                new ActionEvent(aide, ActionEvent.ACTION_PERFORMED, "")));
        String title = CarteLocaleText.INFO + " - " + CarteLocaleText.LOC_BISECTORS;
        TextArea shown = null;
        // Each showing help frame with this title gives up its TextArea and is disposed, so no
        // window outlives the test; if none is found, the test fails on shown.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof BasicTextFrame && f.isShowing() && title.equals(f.getTitle())) {
                for (Component c : f.getComponents()) if (c instanceof TextArea) shown = (TextArea) c;
                f.dispose();
            }
        }
        // the file as the button reads it: lines in the platform charset
        String nl = System.getProperty("line.separator");
        // Joining with the platform separator and adding one after the last line rebuilds the
        // text: lines a and b become a, separator, b, separator.
        String expected = String.join(nl, Files.readAllLines(
                Paths.get("carte/LOC_BISECTORS.info"), Charset.defaultCharset())) + nl;
        assertEquals(expected, shown.getText());
    }

    @Test
    public void locationByCircles() throws Exception {
        double lat = 44.52, lon = 6.80;
        double[][] stations = {{45.19, 5.72}, {45.07, 7.69}, {43.30, 5.37}};
        mouse(app.modeLabelButton[app.indexLocCircles], MouseEvent.MOUSE_CLICKED, 1, 1);
        LocCirclesPanel circles = (LocCirclesPanel) app.modeComponent[app.indexLocCircles];
        for (double[] s : stations) {
            // Dividing by getEchelle gives the radius in panel pixels, used as the drag length.
            double radius = km(lat, lon, s[0], s[1]) / app.getEchelle();
            Point c = at(s[0], s[1]);
            mouse(app.cartePanel, MouseEvent.MOUSE_PRESSED, c.x, c.y);
            // A horizontal drag from the station's pixel sets that circle's radius; rounding to
            // whole pixels is one reason for the 0.05 degree tolerance below.
            mouse(app.cartePanel, MouseEvent.MOUSE_DRAGGED, c.x + (int) Math.round(radius), c.y);
        }
        // the point where the three circles meet: subtracting circle 0 from circles 1 and 2
        // leaves two linear equations
        double[][] a = new double[2][3];
        LocCirclesPanel.Arc c0 = (LocCirclesPanel.Arc) circles.arcVector.elementAt(0);
        for (int i = 0; i < 2; i++) {
            LocCirclesPanel.Arc ci = (LocCirclesPanel.Arc) circles.arcVector.elementAt(i + 1);
            // Each circle is (x-xi)^2+(y-yi)^2=ri^2; subtracting circle 0 cancels x^2 and y^2 and
            // leaves 2(xi-x0)x + 2(yi-y0)y = r0^2-ri^2+xi^2-x0^2+yi^2-y0^2, stored as row i.
            a[i][0] = 2. * (ci.ix - c0.ix);
            a[i][1] = 2. * (ci.iy - c0.iy);
            a[i][2] = c0.radius * c0.radius - ci.radius * ci.radius
                    + ci.ix * ci.ix - c0.ix * c0.ix + ci.iy * ci.iy - c0.iy * c0.iy;
        }
        // Cramer's rule solves the 2 by 2 system; det is zero only if the three centres lie on one
        // line.
        double det = a[0][0] * a[1][1] - a[0][1] * a[1][0];
        GeogPoint p = app.cartePanel.componentCoordsToLatLon((a[0][2] * a[1][1] - a[0][1] * a[1][2]) / det,
                (a[0][0] * a[1][2] - a[0][2] * a[1][0]) / det, true);
        assertEquals(lat, p.lat, 0.05);
        assertEquals(lon, p.lon, 0.05);
    }

}
