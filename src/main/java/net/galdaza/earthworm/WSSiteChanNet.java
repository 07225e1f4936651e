package net.galdaza.earthworm;

import net.galdaza.util.TimeInstant;

/**
 * WSSiteChanNet
 * 
 * A stream of an Earthworm wave server, named by site (station), channel and network, with a
 * time interval (s since 1970-01-01 UTC): the data held for it in a MENU reply, the interval
 * requested or the interval of the data in a reply. A reply also sets its pin number, data type,
 * flag ("F" data, "FL" interval older than the tank, "FR" younger than the tank, "FG" in a gap)
 * and sample rate.
 */
public class WSSiteChanNet {

    public int pin = 0;
    public String site;
    public String channel;
    public String network;
    public double starttime = 0.0;
    public double endtime = 0.0;
    public String datatype = "";
    public String flag = "";
    public double sampleRate = 0.0;

    public WSSiteChanNet(String site, String channel, String network) {
        this.site = site;
        this.channel = channel;
        this.network = network;
    }

    /**
     * The stream of the given one with another time interval.
     */
    public WSSiteChanNet(WSSiteChanNet scn, double starttime, double endtime) {
        // pin, data type and sample rate are copied, but flag is not, so it stays "".
        this(scn.site, scn.channel, scn.network);
        pin = scn.pin;
        datatype = scn.datatype;
        sampleRate = scn.sampleRate;
        this.starttime = starttime;
        this.endtime = endtime;
    }

    /** "site channel network", as in requests */
    public String toSCNString() {
        // The server expects the order site, channel, network, which differs from the selector
        // order.
        return site + " " + channel + " " + network;
    }

    /** name matched by stream selectors: NET_STA:CHAN */
    public String toSelectorString() {
        // For example, site ANMO, channel BHZ and network IU give "IU_ANMO:BHZ".
        return network + "_" + site + ":" + channel;
    }

    public String toStringPretty() {
        return toSelectorString() + " " + TimeInstant.toString(starttime) + " - " + TimeInstant.toString(endtime);
    }

    public String toString() {
        return toStringPretty();
    }

}
