package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import net.galdaza.graphics3d.Range3D;

/** The particle motion window opened from the Process menu on a three-component gather. */
public class ParticleMotionTest extends FrameFixture {

    @Test
    public void particleMotionOfTheTimeWindowInEastNorthUp() throws Exception {
        run(() -> {
            ParticleMotionFrame pm = null;
            try {
                // a gather without three components gives an error and no window
                gather(trace("HHZ", 1.0, new float[] {1, 2}));
                frame.particleMotionItem.doClick();
                assertTrue(frame.messageField.getText().startsWith(SeisGramText.ERROR));

                // the spike at 5 s is outside the time window shown (0 to 4 s)
                GatherPanel g = gather(trace("HHZ", 1.0, new float[] {0, -3, 1, 0, 0, 9}), trace("HHN", 1.0, new float[] {0, 2, -2, 0, 0, 9}),
                        trace("HHE", 1.0, new float[] {0, 4, -1, 0, 0, 9}));
                frame.changeGatherTimeLimits(0.0, 0.8);
                // N and E turned by 90 degrees; the window turns them back to north and east
                g.setRotationAngle(90.0);
                frame.particleMotionItem.doClick();
                for (java.awt.Frame f : java.awt.Frame.getFrames()) {
                    pm = f instanceof ParticleMotionFrame && f.isDisplayable() ? (ParticleMotionFrame) f : pm;
                }
                assertEquals(-4.0, pm.ampRange.min, 1e-6);
                assertEquals(4.0, pm.ampRange.max, 1e-6);
                assertEquals(-4.0, pm.axes3D.xmin0, 1e-6);
                assertEquals(4.0, pm.axes3D.zmax0, 1e-6);
                Range3D r = pm.seismogram3D.bounds();
                assertEquals(-1.0, r.xmin, 1e-5);
                assertEquals(4.0, r.xmax, 1e-5);
                assertEquals(-2.0, r.ymin, 1e-5);
                assertEquals(2.0, r.ymax, 1e-5);
                assertEquals(-3.0, r.zmin, 1e-5);
                assertEquals(1.0, r.zmax, 1e-5);

                // a single sample painted draws the cursor at its time on the gather; closing removes it
                pm.actionPerformed(new ActionEvent(pm.buttonPlotLast, 0, ""));
                pm.print(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics(), new Dimension(200, 200));
                assertEquals(4.0, (Double) g.cursorsVertical.get(ParticleMotionFrame.COLOR_SEIS_BRIGHT), 1e-9);
                pm.dispose();
                pm = null;
                assertFalse(g.cursorsVertical.containsKey(ParticleMotionFrame.COLOR_SEIS_BRIGHT));
            } finally {
                if (pm != null) {
                    pm.dispose();
                }
            }
        });
    }
}
