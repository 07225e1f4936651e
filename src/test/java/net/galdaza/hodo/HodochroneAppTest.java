/*
 * Starts HodochroneApp in an AppletHost whose codebase is the hodo source directory, then inspects
 * its HodochronePanel. With no locale argument the text is French. Two models are offered, and
 * curves in each model's colors are drawn. One P time at 300 km is checked, and switching models
 * loads a TauPSlownessModel. A locale argument of en gives English text. drawn paints the graph
 * into an image and looks for a color, and each test closes the host in finally.
 */
package net.galdaza.hodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;

import applethost.AppletHost;
import net.galdaza.volume3d.TauPSlownessModel;

public class HodochroneAppTest {

    @Test
    public void startsWithShippedDefaultsAndDrawsCurvesOfBothModels() throws Exception {
        AppletHost host = AppletHost.start(new String[] {
            "net.galdaza.hodo.HodochroneApp", "codebase=src/main/java/net/galdaza/hodo" });
        try {
            final HodochronePanel panel = ((HodochroneApp) host.getApplet()).hodochronePanel;
            // French without a locale; hododefaults: editable, two models to choose from
            assertEquals("D\u00e9faut", panel.resetButton.getText());
            assertEquals(2, panel.modelComboBox.getItemCount());
            assertTrue(drawn(panel, panel.travelTimeColorP) && drawn(panel, panel.travelTimeColorS));
            // gradient model, P head wave at 300 km under a 35 km Moho: about 45 s
            assertEquals(45.0, panel.pTime(300.), 1.0);

            // The combo box changes on the event thread; invokeAndWait returns only after the
            // model switch, so the next asserts see the new slowness model and a distanceMax of
            // 95.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    panel.modelComboBox.setSelectedIndex(1);
                }
            });
            assertTrue(panel.slownessModel instanceof TauPSlownessModel);
            assertEquals(95.0, panel.distanceMax, 0.0);
            assertTrue(drawn(panel, panel.travelTimeColorP) && drawn(panel, panel.travelTimeColorRayleigh));
        } finally {
            host.close();
        }
    }

    @Test
    public void localeArgumentSetsTheText() throws Exception {
        AppletHost host = AppletHost.start(new String[] {
            "net.galdaza.hodo.HodochroneApp", "codebase=src/main/java/net/galdaza/hodo", "locale=en" });
        try {
            assertEquals("Reset", ((HodochroneApp) host.getApplet()).hodochronePanel.resetButton.getText());
        } finally {
            host.close();
        }
    }

    /** Paints the graph into an image and tells whether a pixel has the color. */
    static boolean drawn(final HodochronePanel panel, Color color) throws Exception {
        // The image takes the panel's current size; a panel with width or height 0 makes the
        // BufferedImage constructor throw.
        final BufferedImage image = new BufferedImage(panel.hodoPanel.getWidth(), panel.hodoPanel.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        // Painting runs on the event thread so it does not race the panel's own updates.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Graphics g = image.getGraphics();
                panel.hodoPanel.paint(g);
                g.dispose();
            }
        });
        // Needs an exact RGB match; the scan stops at the first pixel found and otherwise covers
        // every pixel before returning false.
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) == color.getRGB()) return (true);
        return (false);
    }
}
