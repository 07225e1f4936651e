package net.galdaza.earthworm;

/**
 * WSPacketSCNL
 * 
 * A reply of an Earthworm wave server to a request naming the location code: scnlList holds the
 * streams of scnList with their location.
 */
public class WSPacketSCNL extends WSPacket {

    /**
     * These are separate sentinels, so callers of the SCNL requests compare against these and not
     * against those of WSPacket.
     */
    public static final WSPacketSCNL WSNOPACKET = new WSPacketSCNL(0);

    public static final WSPacketSCNL WSERROR = new WSPacketSCNL(-1);

    public WSSiteChanNetLoc[] scnlList = new WSSiteChanNetLoc[0];

    public WSPacketSCNL(int type) {
        super(type);
    }

}
