/*
 * Checks the order of the color scales and the colors amp2color gives at the bottom, the middle
 * and above the top of the rainbow scale, and on the grey scale.
 */
package net.galdaza.awt;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.util.Arrays;

import org.junit.Test;

public class AJLColorTest {

    @Test
    public void amp2colorOnScales() {
        // SpectrogramToolManager.colorModeNames index these values
        assertEquals("[RAINBOW, GREYSCALE, HOT, COOL, GREEN]",
                Arrays.toString(AJLColor.ColorScale.values()));
        assertEquals(Color.blue, AJLColor.amp2color(0., AJLColor.ColorScale.RAINBOW, false));
        assertEquals(Color.green, AJLColor.amp2color(0.5, AJLColor.ColorScale.RAINBOW, false));
        assertEquals(Color.red, AJLColor.amp2color(1.5, AJLColor.ColorScale.RAINBOW, false));
        assertEquals(new Color(127, 127, 127), AJLColor.amp2color(0.5, AJLColor.ColorScale.GREYSCALE, false));
        // With the last argument true, zero on the grey scale gives white.
        assertEquals(Color.white, AJLColor.amp2color(0., AJLColor.ColorScale.GREYSCALE, true));
    }

}
