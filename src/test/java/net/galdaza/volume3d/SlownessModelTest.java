package net.galdaza.volume3d;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.galdaza.graphics3d.Vect3D;

public class SlownessModelTest {

    static final Vect3D ORIGIN = new Vect3D(0., 0., 0.);

    @Test
    public void gradientModelGivesTurningRayThenHeadWave() {
        // P: 5 km/s at the surface + 0.1 (km/s)/km down to 20 km, 8 km/s below (as in its main)
        GradientHalfSpaceModel model = new GradientHalfSpaceModel(5.0, 0.1, 8.0, "P",
                3.0, 0.06, 6.0, "S", 20.0, 0.0, null, null, null);
        // ray turning in a linear gradient: t = (2 / g) asinh(g x / (2 v0))
        assertEquals(20.0 * Math.log(0.1 + Math.sqrt(1.01)),
                model.getTravelTime(ORIGIN, new Vect3D(0., 10., 0.), "P"), 1e-6);
        // at 100 km the direct ray is gone: head wave under 20 km at 8 km/s
        double c0 = Math.sqrt(1 - 25. / 64.), c20 = Math.sqrt(1 - 49. / 64.);
        // Time for one leg through the gradient, down to 20 km or back up.
        double down = 10. * Math.log(7. * (1 + c0) / (5. * (1 + c20)));
        // Horizontal distance covered by one leg through the gradient.
        double x = (c0 - c20) / (0.1 / 8.);
        // Two gradient legs, plus the remaining distance at 8 km/s.
        assertEquals(2 * down + (100. - 2 * x) / 8.,
                model.getTravelTime(ORIGIN, new Vect3D(0., 100., 0.), "P"), 1e-6);
    }

    @Test
    public void constantModelTravelTimeIsDistanceTimesSlowness() {
        ConstantSlownessModel model = new ConstantSlownessModel(0.2, "P", 0.35, "S", null, null, null);
        // 100 km * 0.2 s/km = 20 s. With the points swapped from the other tests, the time is the
        // same.
        assertEquals(20.0, model.getTravelTime(new Vect3D(0., 100., 0.), ORIGIN, "P"), 1e-9);
        assertEquals(35.0, model.getTravelTime(new Vect3D(0., 100., 0.), ORIGIN, "S"), 1e-9);
    }

    @Test
    public void tauPModelGivesGlobalTimes() throws Exception {
        // A distance of 30 in this model is taken as 30 degrees. Lr is answered even though only P
        // and S are listed.
        TauPSlownessModel model = new TauPSlownessModel("P,S");
        double p = model.getTravelTime(ORIGIN, new Vect3D(0., 30., 0.), "P");
        // iasp91, surface source: P at 30 degrees arrives after 6 min 10 s
        assertEquals(370.0, p, 2.0);
        // Rayleigh waves at 3.5 km/s along the surface
        assertEquals(30 * 6371. * Math.PI / 180 / 3.5,
                model.getTravelTime(ORIGIN, new Vect3D(0., 30., 0.), "Lr"), 1.0);
    }
}
