package net.galdaza.volume3d;

//==============================================================
// class and public methods
//==============================================================

/**
 * Rays and travel times in a layer whose velocity grows linearly with depth,
 * v(z) = vTop + gradient * z for 0 <= z < depthMax, over a half space of constant velocity vBase
 * (depths in km, velocities in km/s). The ray integrals of a linear gradient are taken in closed
 * form. The first arrival is the quickest of the direct ray, the ray turning in the layer and
 * the waves running along a level: the head wave under depthMax, or the wave along a level where
 * the velocity is highest (e.g. along the surface of a layer of constant velocity).
 */

//==============================================================
public class GradientHalfSpaceModelAlgorithms {

    protected double vTop;
    protected double gradient;
    protected double vBase;
    protected double depthMax;
    /** Depth step (km) of a numerical integration; kept for the description, since the linear
     * gradient is integrated in closed form. */
    protected double depthIntegrationStep;

    /** A ray: travel time (s), ray parameter (s/km) and whether it reaches the station from below. */
    protected static class Ray {
        double time;
        double p;
        boolean fromBelow;

        Ray(double time, double p, boolean fromBelow) {
            this.time = time;
            this.p = p;
            this.fromBelow = fromBelow;
        }
    }

    //==============================================================
    // construction, initialisation and termination
    //==============================================================

    public GradientHalfSpaceModelAlgorithms(double vTop, double gradient, double vBase, double depthMax,
                                            double depthIntegrationStep) {

        this.vTop = vTop;
        this.gradient = gradient;
        this.vBase = vBase;
        this.depthMax = depthMax;
        this.depthIntegrationStep = depthIntegrationStep;

    }

    //==============================================================
    // public methods
    //==============================================================

    public String toString() {

        return ("vTop=" + vTop + ", gradient=" + gradient + ", vBase=" + vBase + ", depthMax=" + depthMax
                + ", depthIntegrationStep=" + depthIntegrationStep);

    }

    //-------------------------------------------------------------------------

    /** Returns the velocity at a depth; vBase at and below depthMax. */
    public double getVelocity(double depth) {

        if (depth < depthMax) {
            // Linear in the layer; from depthMax down vBase applies, so the velocity may jump
            // there. Negative depths extrapolate the line.
            return (vTop + gradient * depth);
        }
        return (vBase);

    }

    //-------------------------------------------------------------------------

    /** Returns the first-arrival travel time between a station and a source at the given depths. */
    public double getTravelTime(double depthSta, double depthOrig, double horizontalDistance) {

        return (firstArrival(depthSta, depthOrig, horizontalDistance).time);

    }

    //-------------------------------------------------------------------------

    /**
     * Returns the derivatives of the first-arrival travel time with respect to the horizontal
     * distance and to the station depth: {ray parameter, +-cos(i)/v at the station}.
     */
    public double[] getPartialDerivatives(double depthSta, double depthOrig, double horizontalDistance) {

        Ray ray = firstArrival(depthSta, depthOrig, horizontalDistance);
        double v = getVelocity(depthSta);
        // cos(i)/v is the vertical slowness at the station; a ray arriving from below gets shorter
        // as the station goes deeper, hence the minus sign.
        double dTt_dV = cosine(ray.p, v) / v;
        double[] pd = { ray.p, ray.fromBelow ? -dTt_dV : dTt_dV };
        return (pd);

    }

    //-------------------------------------------------------------------------

    /**
     * Returns the angle of incidence at the station in degrees from the downward vertical: below 90
     * for a ray coming up to the station, above 90 for a ray coming down to it.
     */
    public double getAngleOfIncidence(double depthSta, double depthOrig, double horizontalDistance) {

        Ray ray = firstArrival(depthSta, depthOrig, horizontalDistance);
        // The min guards asin against p*v rounding just above 1 on a ray that is horizontal at the
        // station.
        double angle = Math.toDegrees(Math.asin(Math.min(1.0, ray.p * getVelocity(depthSta))));
        // For a ray coming down to the station the supplement is returned, e.g. 30 gives 150.
        return (ray.fromBelow ? angle : 180.0 - angle);

    }

    //==============================================================
    // ray tracing
    //==============================================================

    /** The quickest of the direct, turning and level rays between the two depths. */
    protected Ray firstArrival(double depthSta, double depthOrig, double h) {

        // Travel time does not depend on direction, so the ray is traced from the upper depth zu
        // to the lower zd; staIsUpper only sets the direction at the station.
        double zu = Math.min(depthSta, depthOrig);
        double zd = Math.max(depthSta, depthOrig);
        boolean staIsUpper = depthSta < depthOrig;
        Ray best = null;

        // direct ray going steadily down from zu to zd: its distance grows with p
        double pMax = 1.0 / maxVelocity(zu, zd);
        // At pMax the ray is horizontal at the fastest depth, which is the farthest a direct ray
        // can reach; a larger h has no direct ray.
        if (segment(zu, zd, pMax)[0] >= h) {
            double lo = 0.0, hi = pMax;
            // 60 halvings shrink the bracket by 2^60, below double precision; hi is kept because
            // its distance is never below h.
            for (int i = 0; i < 60; i++) {
                double p = (lo + hi) / 2.0;
                if (segment(zu, zd, p)[0] < h) lo = p; else hi = p;
            }
            // A direct ray arrives from below only when the station is the upper end.
            best = quicker(best, new Ray(segment(zu, zd, hi)[1], hi, staIsUpper));
        }

        // ray turning in the layer below zd: its distance falls with p
        if (gradient > 0.0 && zd < depthMax) {
            // lo is the ray turning at depthMax (longest distance) and hi the ray turning at zd
            // (shortest).
            double lo = 1.0 / (vTop + gradient * depthMax), hi = 1.0 / (vTop + gradient * zd);
            // Searched only when h lies between those two distances.
            if (turningRay(zu, zd, lo)[0] >= h && turningRay(zu, zd, hi)[0] <= h) {
                for (int i = 0; i < 60; i++) {
                    double p = (lo + hi) / 2.0;
                    // Distance falls with p, so the test is reversed from the direct-ray search.
                    if (turningRay(zu, zd, p)[0] > h) lo = p; else hi = p;
                }
                // A turning ray always comes up to the station.
                best = quicker(best, new Ray(turningRay(zu, zd, hi)[1], hi, true));
            }
        }

        // waves along a level where nothing above or below the path is faster
        double[][] levels = {
            { zu, getVelocity(zu) }, { zd, getVelocity(zd) },
            { depthMax, vBase }, { depthMax, vTop + gradient * depthMax } };
        // Levels tried: both end depths, the top of the half space at vBase (head wave), and the
        // layer's bottom velocity just above depthMax.
        for (int n = 0; n < levels.length; n++) {
            double zh = levels[n][0];
            double vh = levels[n][1];
            // A level is used only if no depth between it and either end is faster, so both legs
            // down to it stay real rays.
            if (vh < maxVelocity(Math.min(zu, zh), Math.max(zu, zh))
                    || vh < maxVelocity(Math.min(zd, zh), Math.max(zd, zh))) {
                continue;
            }
            double[] s1 = segment(zu, zh, 1.0 / vh);
            double[] s2 = segment(zd, zh, 1.0 / vh);
            // The rest of h is run along the level at vh; a negative rest means the legs alone
            // overshoot, so there is no such wave.
            double along = h - s1[0] - s2[0];
            if (along >= 0.0) {
                // Arrives from below when the level is deeper than the station.
                best = quicker(best, new Ray(s1[1] + s2[1] + along / vh, 1.0 / vh, zh > depthSta));
            }
        }

        // NaN time with p 0 when no candidate fits h.
        return (best != null ? best : new Ray(Double.NaN, 0.0, true));

    }

    //-------------------------------------------------------------------------

    protected static Ray quicker(Ray best, Ray ray) {

        // On equal times the earlier candidate is kept, so the direct ray wins ties.
        return (best == null || ray.time < best.time ? ray : best);

    }

    //-------------------------------------------------------------------------

    /** Distance and time of the ray of parameter p going down from z1 and from z2 to its turning depth. */
    protected double[] turningRay(double z1, double z2, double p) {

        // Turning depth where p*v = 1, clamped between the deeper end and depthMax; e.g. vTop 5,
        // gradient 0.1 and p 1/6 give 10 km.
        double zt = Math.min(depthMax, Math.max(Math.max(z1, z2), (1.0 / p - vTop) / gradient));
        double[] s1 = segment(z1, zt, p);
        double[] s2 = segment(z2, zt, p);
        return (new double[] { s1[0] + s2[0], s1[1] + s2[1] });

    }

    //-------------------------------------------------------------------------

    /**
     * Horizontal distance and travel time of the ray of parameter p between two depths, going
     * one way in depth.
     */
    protected double[] segment(double z1, double z2, double p) {

        double top = Math.min(z1, z2);
        double bottom = Math.max(z1, z2);
        double x = 0.0;
        double t = 0.0;

        // part in the layer
        double b = Math.min(bottom, depthMax);
        if (top < b) {
            double va = vTop + gradient * top;
            double vb = vTop + gradient * b;
            double ca = cosine(p, va);
            double cb = cosine(p, vb);
            // A near-zero velocity change (e.g. zero gradient) would divide by almost zero in the
            // closed forms, so the layer is taken as constant at va.
            if (Math.abs(vb - va) < 1.0e-9 * va) {
                x += (b - top) * p * va / ca;
                t += (b - top) / (va * ca);
            } else {
                // x = (cos a - cos b)/(p*gradient); at p 0 the ray is vertical and adds no
                // distance.
                if (p > 0.0) x += (ca - cb) / (p * gradient);
                // Integral of dz/(v cos i) for a linear v; at p 0 it reduces to
                // ln(vb/va)/gradient.
                t += Math.log(vb * (1.0 + ca) / (va * (1.0 + cb))) / gradient;
            }
        }

        // part in the half space
        double a = Math.max(top, depthMax);
        if (a < bottom) {
            // Constant velocity: a straight leg with x = dz * tan i and t = dz/(v cos i).
            double c = cosine(p, vBase);
            x += (bottom - a) * p * vBase / c;
            t += (bottom - a) / (vBase * c);
        }

        return (new double[] { x, t });

    }

    //-------------------------------------------------------------------------

    /** Cosine of the angle from the vertical of a ray of parameter p where the velocity is v. */
    protected static double cosine(double p, double v) {

        // Clamped at zero, so a p above 1/v gives a horizontal ray rather than NaN.
        return (Math.sqrt(Math.max(0.0, 1.0 - p * p * v * v)));

    }

    //-------------------------------------------------------------------------

    /** Highest velocity between depths a <= b. */
    protected double maxVelocity(double a, double b) {

        double v = getVelocity(a);
        // The velocity is linear in the layer, so its highest value lies at an end; the layer's
        // end is cut at depthMax.
        if (a < depthMax) v = Math.max(v, vTop + gradient * Math.min(b, depthMax));
        // Any range reaching depthMax includes the half space.
        if (b >= depthMax) v = Math.max(v, vBase);
        return (v);

    }

} // end of GradientHalfSpaceModelAlgorithms
