/*
 * Models a uniform medium in which every location has the same slowness for a given wave type,
 * holding at most one P-labelled and one S-labelled value. The slowness lookup compares the
 * requested wave type with the stored labels, P first, and returns -1 when neither matches. Travel
 * time is the straight-line distance times that slowness. The partial derivatives use the same
 * lookup along the same straight path. A main method prints sample values for a P-only model.
 */
package net.galdaza.volume3d;

import net.galdaza.geog.GeogCoords;
import net.galdaza.graphics3d.Vect3D;

//==============================================================
// class and public methods
//==============================================================

/**
 * Provides a half space model with a constant slowness.
 */

//==============================================================
public class ConstantSlownessModel extends SlownessModel {

    /**
     * A slowness of -1 paired with a null label marks the wave type as absent, and getSlowness
     * then never matches it.
     */
    double pSlowness = -1;
    String pWavetype = null;

    double sSlowness = -1;
    String sWavetype = null;

    //==============================================================
    // construction, initialisation and termination
    //==============================================================

    public ConstantSlownessModel(double slowness, String wavetype, Vect3D modelOrigin, Vect3D orientation,
                                 GeogCoords modelGeogOrigin) {

        // Passes slowness -1.0 and a null S label, so only the first wave type can ever match.
        this(slowness, wavetype, -1.0, null, modelOrigin, orientation, modelGeogOrigin);

    }

    //-------------------------------------------------------------------------

    public ConstantSlownessModel(
        double pSlowness, String pWavetype, double sSlowness, String sWavetype,
        Vect3D modelOrigin, Vect3D orientation, GeogCoords modelGeogOrigin) {

        super(modelOrigin, orientation, modelGeogOrigin);

        this.pSlowness = pSlowness;
        this.pWavetype = pWavetype;

        this.sSlowness = sSlowness;
        this.sWavetype = sWavetype;

    }

    //==============================================================
    // public methods
    //==============================================================

    public String toString() {

        String className = getClass().getName();
        try {
            // lastIndexOf gives -1 for a class in the default package, so substring(0) keeps the
            // full name.
            className = className.substring(className.lastIndexOf(".") + 1);
        } catch (Exception e) {
            // ignore
        }

        StringBuffer sb = new StringBuffer(className);
        sb.append(": ");

        // Only configured wave types are printed, one per line, each as its label followed by its
        // slowness.
        if (pWavetype != null) {
            sb.append("wavetype: " + pWavetype + ", ");
            sb.append(pSlowness);
            sb.append(ENDLINE);
        }

        if (sWavetype != null) {
            sb.append("wavetype: " + sWavetype + ", ");
            sb.append(sSlowness);
            sb.append(ENDLINE);
        }

        return (sb.toString());

    }

    //-------------------------------------------------------------------------

    public double getSlowness(Vect3D loc, String wavetype) {

        // The P label is checked first, so if both labels are equal the P slowness is returned.
        if (pWavetype != null && wavetype.equals(pWavetype)) {
            return (pSlowness);
        } else if (sWavetype != null && wavetype.equals(sWavetype)) {
            return (sSlowness);
        } else {
            return (-1);
        }

    }

    //-------------------------------------------------------------------------


    public double[] getPartialDerivatives(Vect3D locStaOrit, Vect3D locOrit, String wavetype) {

        // The location argument is ignored by getSlowness in this model, so using the station
        // point here makes no difference.
        double slowness = getSlowness(locStaOrit, wavetype);

        // partial derivatives assumes straight line path between locSta and locOrit
        double dx = locStaOrit.x - locOrit.x;
        double dy = locStaOrit.y - locOrit.y;
        double dz = locStaOrit.z - locOrit.z;
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // test for zero path length
        if (Math.abs(d) < Double.MIN_VALUE) return null;

        // Each component is minus the slowness times the unit vector from locOrit to locStaOrit. For
        // slowness 0.2, station (0,100,0) and origin (0,0,0), d=100 and the result is {0, -0.2, 0,
        // 1}.
        double dTt_dXorig = -slowness * dx / d;
        double dTt_dYorig = -slowness * dy / d;
        double dTt_dZorig = -slowness * dz / d;
        // Travel time increases one-for-one with origin time.
        double dTt_dT0 = 1.0;

        double[] pd = {
            dTt_dXorig,
            dTt_dYorig,
            dTt_dZorig,
            dTt_dT0
        };

        return (pd);

    }

    //-------------------------------------------------------------------------

    public double getTravelTime(Vect3D locSta, Vect3D locOrit, String wavetype) {

        double dx = locSta.x - locOrit.x;
        double dy = locSta.y - locOrit.y;
        double dz = locSta.z - locOrit.z;
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // For a station at (3,4,0), an origin at zero and slowness 0.2, d is 5 and the travel time
        // is 1.0.
        return (d * getSlowness(locSta, wavetype));

    }

    //=========================================================================
    //=========================================================================

    public static void main(String[] args) {

        // P-only model with slowness 0.2, model origin (0,0,0) and a null geographic origin.
        ConstantSlownessModel model = new ConstantSlownessModel(0.2, "P", new Vect3D(0, 0, 0), new Vect3D(100, 100, 30), null);
        System.out.println("Model: " + model);
        System.out.println("The pSlowness at the origin = " + model.getSlowness(model.getOrigin(), "P"));

        double x = 10.0;
        double y = 100.0;
        double z = 10.0;
        System.out.print("pd (" + x + ", " + y + ", " + z + ") = ");
        // For (10,100,10), d is about 100.995, so pd is about {-0.0198, -0.198, -0.0198, 1}.
        double[] pd = model.getPartialDerivatives(new Vect3D(x, y, z), model.getOrigin(), "P");
        for (int i = 0; i < pd.length; i++) System.out.print(" " + pd[i]);
        System.out.println("");
        // About 100.995 times 0.2 gives a travel time near 20.2.
        double tt = model.getTravelTime(new Vect3D(x, y, z), model.getOrigin(), "P");
        System.out.println("tt (" + x + ", " + y + ", " + z + ") = " + tt);

        x = 0.0;
        y = 100.0;
        z = 0.0;
        System.out.print("pd (" + x + ", " + y + ", " + z + ") = ");
        pd = model.getPartialDerivatives(new Vect3D(x, y, z), model.getOrigin(), "P");
        for (int i = 0; i < pd.length; i++) System.out.print(" " + pd[i]);
        System.out.println("");
        tt = model.getTravelTime(new Vect3D(x, y, z), model.getOrigin(), "P");
        System.out.println("tt (" + x + ", " + y + ", " + z + ") = " + tt);

        x = 10.0;
        y = 0.0;
        z = 0.0;
        // For a station on the x axis at 10, tt is 2.0 and pd is {-0.2, 0, 0, 1}.
        tt = model.getTravelTime(new Vect3D(x, y, z), model.getOrigin(), "P");
        System.out.println("tt (" + x + ", " + y + ", " + z + ") = " + tt);

        System.out.print("pd (" + x + ", " + y + ", " + z + ") = ");
        pd = model.getPartialDerivatives(new Vect3D(x, y, z), model.getOrigin(), "P");
        for (int i = 0; i < pd.length; i++) System.out.print(" " + pd[i]);
        System.out.println("");

        x = 0.0;
        y = 0.0;
        z = 10.0;
        // On the z axis the derivative moves to the third component, giving {0, 0, -0.2, 1} and
        // again tt 2.0.
        tt = model.getTravelTime(new Vect3D(x, y, z), model.getOrigin(), "P");
        System.out.println("tt (" + x + ", " + y + ", " + z + ") = " + tt);

        System.out.print("pd (" + x + ", " + y + ", " + z + ") = ");
        pd = model.getPartialDerivatives(new Vect3D(x, y, z), model.getOrigin(), "P");
        for (int i = 0; i < pd.length; i++) System.out.print(" " + pd[i]);
        System.out.println("");

    }

    //-------------------------------------------------------------------------

} // end of ConstantSlownessModel
