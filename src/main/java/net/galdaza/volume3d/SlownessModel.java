package net.galdaza.volume3d;

import net.galdaza.geog.GeogCoords;
import net.galdaza.graphics3d.Vect3D;

//==============================================================
// class and public methods
//==============================================================

/**
 * Base of the slowness (1/velocity) models: travel times between two points of a model given in
 * model co-ordinates (km, or degrees for a global model), for a named wavetype.
 */

//==============================================================
public abstract class SlownessModel {

    protected static final String ENDLINE = System.getProperty("line.separator");

    /** Origin of the model co-ordinates; (0,0,0) if none is given. */
    protected Vect3D modelOrigin;
    /** Orientation of the model axes, or null. */
    protected Vect3D orientation;
    /** Geographic position of the model origin, or null. */
    protected GeogCoords modelGeogOrigin;

    //==============================================================
    // construction, initialisation and termination
    //==============================================================

    public SlownessModel(Vect3D modelOrigin, Vect3D orientation, GeogCoords modelGeogOrigin) {

        // A null origin is replaced by (0,0,0), so modelOrigin is never null after construction
        // and getOrigin can always copy it. Orientation and the geographic origin stay null when
        // not given.
        this.modelOrigin = modelOrigin != null ? modelOrigin : new Vect3D(0., 0., 0.);
        this.orientation = orientation;
        this.modelGeogOrigin = modelGeogOrigin;

    }

    //==============================================================
    // public methods
    //==============================================================

    /**
     * Returns a copy of the model origin, which the caller may change.
     */
    public Vect3D getOrigin() {

        // A new Vect3D is built on each call, so changes the caller makes to the result never move
        // the model origin.
        return (new Vect3D(modelOrigin.x, modelOrigin.y, modelOrigin.z));

    }

    //-------------------------------------------------------------------------

    /**
     * Returns the travel time in seconds of the wavetype between the station and the origin
     * (source) point.
     */
    public abstract double getTravelTime(Vect3D locSta, Vect3D locOrit, String wavetype);

} // end of SlownessModel
