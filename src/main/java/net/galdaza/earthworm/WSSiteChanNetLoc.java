package net.galdaza.earthworm;

/**
 * WSSiteChanNetLoc
 * 
 * A stream of an Earthworm wave server named by site, channel, network and location ("--" for a
 * blank location), with the time interval of the last data received for it.
 */
public class WSSiteChanNetLoc extends WSSiteChanNet {

    public String location;

    /** time interval of the last data received (s) */
    public double lastStarttime = 0.0;
    public double lastEndtime = 0.0;

    public WSSiteChanNetLoc(String site, String channel, String network, String location) {
        super(site, channel, network);
        this.location = location;
    }

    /**
     * The stream of the given one with another time interval.
     */
    public WSSiteChanNetLoc(WSSiteChanNetLoc scnl, double starttime, double endtime) {
        // The location and the last interval are copied as well. flag stays "", as in the base
        // copy.
        super(scnl, starttime, endtime);
        location = scnl.location;
        lastStarttime = scnl.lastStarttime;
        lastEndtime = scnl.lastEndtime;
    }

    /** "site channel network location", as in requests */
    public String toSCNLString() {
        return toSCNString() + " " + location;
    }

    /** name matched by stream selectors: NET_STA_LOC:CHAN */
    public String toSelectorString() {
        // This overrides the base name, so parseStreamlist matches location-aware names, e.g.
        // "IU_ANMO_00:BHZ".
        return network + "_" + site + "_" + location + ":" + channel;
    }

}
