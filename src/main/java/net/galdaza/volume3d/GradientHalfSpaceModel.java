/*
 * Supplies slownesses, travel times and partial derivatives for a medium whose velocity depends
 * only on depth, passing the depth-dependent work to one GradientHalfSpaceModelAlgorithms instance
 * per wave type. Each instance is built from a top velocity, gradient and base velocity for its
 * wave, plus a shared maximum depth and integration step, and is created only when its label is
 * non-null. The public methods reduce the station and origin to their depths and horizontal
 * separation, choose the P instance first and then the S one by label, and pass those values on. A
 * main method prints a grid of sample values.
 */
package net.galdaza.volume3d;

import net.galdaza.geog.GeogCoords;
import net.galdaza.graphics3d.Vect3D;

//==============================================================
// class and public methods
//==============================================================

/**
 * Provides a 1-dimensional gradient velocity/slowness provider.
 *
 */


//==============================================================
public class GradientHalfSpaceModel extends SlownessModel {

    /**
     * Remains null when the constructor receives a null P label, and the lookups test it before
     * use.
     */
    GradientHalfSpaceModelAlgorithms pModel = null;
    String pWavetype = "";

    GradientHalfSpaceModelAlgorithms sModel = null;
    String sWavetype = "";


    //==============================================================
    // construction, initialisation and termination
    //==============================================================

    public GradientHalfSpaceModel(
        double pVtop, double pGradient, double pVbase, String pWavetype,
        double sVtop, double sGradient, double sVbase, String sWavetype,
        double depthMax, double depthIntegrationStep,
        Vect3D modelOrigin, Vect3D orientation, GeogCoords modelGeogOrigin) {

        super(modelOrigin, orientation, modelGeogOrigin);

        this.pWavetype = pWavetype;
        // A null label leaves the matching algorithm object null, so that wave type can never
        // match afterwards.
        if (pWavetype != null) {
            pModel = new GradientHalfSpaceModelAlgorithms(pVtop, pGradient, pVbase, depthMax, depthIntegrationStep);
        }

        this.sWavetype = sWavetype;
        if (sWavetype != null) {
            sModel = new GradientHalfSpaceModelAlgorithms(sVtop, sGradient, sVbase, depthMax, depthIntegrationStep);
        }

    }

    //==============================================================
    // public methods
    //==============================================================

    public String toString() {

        String className = getClass().getName();
        try {
            className = className.substring(className.lastIndexOf(".") + 1);
        } catch (Exception e) {
            // ignore
        }

        StringBuffer sb = new StringBuffer(className);
        sb.append(": ");
        // The header ends with a line break, so each wave type begins on its own line.
        sb.append(ENDLINE);

        // This tests the label, not pModel, and relies on the constructor creating pModel exactly
        // when the label is non-null.
        if (pWavetype != null) {
            sb.append("wavetype: " + pWavetype + ", ");
            sb.append(pModel.toString());
            sb.append(ENDLINE);
        }

        if (sWavetype != null) {
            sb.append("wavetype: " + sWavetype + ", ");
            sb.append(sModel.toString());
            sb.append(ENDLINE);
        }

        return (sb.toString());

    }

    //-------------------------------------------------------------------------

    public double getSlowness(Vect3D loc, String wavetype) {

        if (pModel != null && wavetype.equals(pWavetype)) {
            // Only loc.z is used, so slowness depends on depth alone, and horizontal position has
            // no effect.
            return (1.0 / pModel.getVelocity(loc.z));
        }

        else if (sModel != null && wavetype.equals(sWavetype)) {
            return (1.0 / sModel.getVelocity(loc.z));
        }

        else return (-1);

    }

    //-------------------------------------------------------------------------


    public double[] getPartialDerivatives(Vect3D locStaOrit, Vect3D locOrit, String wavetype) {

        double dx = locStaOrit.x - locOrit.x;
        double dy = locStaOrit.y - locOrit.y;
        double horizontalDistance = Math.sqrt(dx*dx + dy*dy);

        double dTt_dH = 0.0;
        double dTt_dV = 0.0;

        // Remains {0, 0} if no wave type matches, which makes the final result {0, 0, 0, 1}.
        double[] pd = { 0.0, 0.0 };

        if (pModel != null && wavetype.equals(pWavetype)) {
            // The returned array is read as the horizontal-distance derivative followed by the
            // depth derivative.
            pd = pModel.getPartialDerivatives(locStaOrit.z, locOrit.z, horizontalDistance);
        }

        else if (sModel != null && wavetype.equals(sWavetype)) {
            pd = sModel.getPartialDerivatives(locStaOrit.z, locOrit.z, horizontalDistance);
        }

        dTt_dH = pd[0];
        dTt_dV = pd[1];
        // zero horizontal distance: no horizontal derivative, avoid division by zero
        if (horizontalDistance < Double.MIN_VALUE) {
            dTt_dH = 0.0;
            // A divisor of 1 is harmless here because dx and dy are both zero, so the x and y
            // components come out 0.
            horizontalDistance = 1.0;
        }
        // The horizontal derivative is split by direction cosines. With dx=30 and dy=40 the
        // distance is 50, so a dTt_dH of 0.1 becomes 0.06 in x and 0.08 in y.
        double dTt_dXsta = dTt_dH * dx / horizontalDistance;
        double dTt_dYsta = dTt_dH * dy / horizontalDistance;
        double dTt_dZsta = dTt_dV;
        double dTt_dT0 = 1.0;

        double[] pdFinal = {
            dTt_dXsta,
            dTt_dYsta,
            dTt_dZsta,
            dTt_dT0
        };

        return (pdFinal);

    }

    //-------------------------------------------------------------------------

    public double getTravelTime(Vect3D locSta, Vect3D locOrit, String wavetype) {

        double dx = locSta.x - locOrit.x;
        double dy = locSta.y - locOrit.y;
        double horizontalDistance = Math.sqrt(dx * dx + dy * dy);

        // Travel time stays 0.0 when no wave type matches, whereas getSlowness returns -1 in that
        // case.
        double tt = 0.0;

        if (pModel != null && wavetype.equals(pWavetype)) {
            tt = pModel.getTravelTime(locSta.z, locOrit.z, horizontalDistance);
        }

        else if (sModel != null && wavetype.equals(sWavetype)) {
            tt = sModel.getTravelTime(locSta.z, locOrit.z, horizontalDistance);
        }

        return (tt);

    }

    //=========================================================================
    //=========================================================================

    public static void main(String[] args) {

        // P wave uses 5.0, 0.100 and 8.0. S wave uses 3.0, 0.060 and 6.0. Maximum depth is 20.0
        // and the integration step is 0.0.
        GradientHalfSpaceModel model = new GradientHalfSpaceModel(5.0, 0.100, 8.0, "P",
                3.0, 0.060, 6.0, "S", 20.0, 0.0, new Vect3D(0, 0, 0), new Vect3D(100, 100, 30), null);
        System.out.println("Model: " + model);
        System.out.println("The velocity below the origin = ");

        Vect3D loc = model.getOrigin();
        for (int i = 0; i < 25; i++) {
            // Only the depth of the same Vect3D changes, since getSlowness reads nothing else from
            // it.
            loc.z = i;
            System.out.println("z=" + i + ", v=" + (1.0 / model.getSlowness(loc, "P")));
        }
        System.out.println("");

        System.out.println("The other values = ");
        System.out.println("");
        Vect3D locSta = model.getOrigin();
        Vect3D locOrit = new Vect3D(0, 0, 0);
        int nx = 100;
        int nd = 25;
        // Station x runs from 0 to 100 in steps of 10 and depth from 0 to 25 in steps of 5, with
        // both ends included.
        for (int j = 0; j < nx + 1; j += 10) {
            locSta.x = j;
            for (int k = 0; k < nd + 1; k += 5) {
                locSta.z = k + 0.001;
                System.out.print("loc=(" + j + "," + k + "), v=" + (float) (1.0 / model.getSlowness(locSta, "P")) + ", pd=[");
                double[] pd = model.getPartialDerivatives(locSta, locOrit, "P");
                for (int i = 0; i < pd.length; i++) System.out.print((float) pd[i] + ", ");
                double tt = model.getTravelTime(locSta, locOrit, "P");
                System.out.print("], t=" + (float) tt);
                // Reads the package-visible pModel directly to print the angle of incidence for
                // the same depth and horizontal offset, with origin depth 0.
                double inc = model.pModel.getAngleOfIncidence(locSta.z, 0, locSta.x);
                System.out.print(", i=" + (float) inc);
                System.out.println("");
            }
            System.out.println("");
        }

    }

} // end of GradientHalfSpaceModel
