package net.galdaza.volume3d;

import java.util.List;

import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TauModelException;
import edu.sc.seis.TauP.TauP_Time;
import net.galdaza.graphics3d.Vect3D;

//==============================================================
// class and public methods
//==============================================================

/**
 * Global (spherical earth) model: travel times of seismic phases computed by TauP in the iasp91
 * earth model. Points are given as (x, y) epicentral co-ordinates in degrees and z depth in km.
 * A wavetype is a phase name of the phase list, or "Lr" (Rayleigh) or "Lq" (Love) for surface
 * waves travelling along the surface at a constant group velocity.
 */

//==============================================================
public class TauPSlownessModel extends SlownessModel {

    public static final String MODEL_NAME = "iasp91";

    /** Group velocities (km/s) of teleseismic Rayleigh (Lr) and Love (Lq) waves. */
    public static final double RAYLEIGH_VELOCITY = 3.5;
    public static final double LOVE_VELOCITY = 4.0;

    protected TauP_Time tauPTime;

    // arrivals of the last distance and depths calculated
    protected List<Arrival> arrivals = null;
    protected double lastDistance = Double.NaN;
    protected double lastSourceDepth = Double.NaN;
    protected double lastReceiverDepth = Double.NaN;

    //==============================================================
    // construction, initialisation and termination
    //==============================================================

    /**
     * @param phaseList comma-separated TauP phase names, e.g. "P,S"
     */
    public TauPSlownessModel(String phaseList) throws TauModelException {

        super(null, null, null);

        tauPTime = new TauP_Time(MODEL_NAME);
        tauPTime.parsePhaseList(phaseList);

    }

    //==============================================================
    // public methods
    //==============================================================

    public String toString() {

        return ("TauPSlownessModel: " + MODEL_NAME + ", phases: " + tauPTime.getPhaseNameString() + ENDLINE);

    }

    //-------------------------------------------------------------------------

    /**
     * Returns the travel time in seconds of the first arrival of the wavetype from the source at
     * locOrit to the station at locSta, or NaN where the phase does not arrive.
     */
    public double getTravelTime(Vect3D locSta, Vect3D locOrit, String wavetype) {

        double dx = locSta.x - locOrit.x;
        double dy = locSta.y - locOrit.y;
        // The distance is the Euclidean norm of the x and y differences in degrees: offsets of 3
        // and 4 degrees give 5.
        double distance = Math.sqrt(dx * dx + dy * dy);

        if (wavetype.equals("Lr") || wavetype.equals("Lq")) {
            // Surface waves skip TauP. Degrees are turned into km along the surface and divided by
            // the group velocity. 10 degrees on a 6371 km radius is about 1112 km, which gives
            // about 318 s for Lr at 3.5 km/s.
            double km = Math.toRadians(distance) * tauPTime.getTauModel().getRadiusOfEarth();
            return (km / (wavetype.equals("Lr") ? RAYLEIGH_VELOCITY : LOVE_VELOCITY));
        }

        try {
            // Arrivals are reused while the distance and both depths equal those of the last
            // calculation, so asking for several wavetypes of one source and station pair costs
            // one TauP run. The NaN starting values never compare equal, so the first call always
            // calculates.
            if (distance != lastDistance || locOrit.z != lastSourceDepth || locSta.z != lastReceiverDepth) {
                tauPTime.setSourceDepth(locOrit.z);
                tauPTime.setReceiverDepth(locSta.z);
                tauPTime.calculate(distance);
                arrivals = tauPTime.getArrivals();
                lastDistance = distance;
                lastSourceDepth = locOrit.z;
                lastReceiverDepth = locSta.z;
            }
        } catch (TauModelException e) {
            System.out.println("ERROR: TauP: " + e);
            // On failure the cached arrivals and last values stay as they were, and NaN is
            // returned.
            return (Double.NaN);
        }

        double time = Double.NaN;
        for (int i = 0; i < arrivals.size(); i++) {
            Arrival arrival = arrivals.get(i);
            // One phase name can have several arrivals. The earliest is kept, and NaN remains when
            // no arrival has the name.
            if (arrival.getName().equals(wavetype) && (Double.isNaN(time) || arrival.getTime() < time)) {
                time = arrival.getTime();
            }
        }
        return (time);

    }

} // end of TauPSlownessModel
