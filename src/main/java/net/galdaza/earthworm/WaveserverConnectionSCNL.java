package net.galdaza.earthworm;

import java.io.IOException;

/**
 * WaveserverConnectionSCNL
 * 
 * A client connection to an Earthworm wave server naming streams by site, channel, network and
 * location: requests MENU: reqid SCNL, GETSCNL and GETSCNLRAW (TRACEBUF2 messages).
 */
public class WaveserverConnectionSCNL extends WaveserverConnection {

    public static boolean DEBUG = false;

    public WaveserverConnectionSCNL(WaveserverConnectionSCNL wsconn) {
        // The address, keep-alive and log are taken from the given connection.
        super(wsconn);
        // Four name tokens shift every token position in request and parseMenu, and make MENU
        // requests ask for SCNL.
        numNameTokens = 4;
    }

    protected WSSiteChanNet newSiteChanNet(String[] tokens, int pos) {
        return new WSSiteChanNetLoc(tokens[pos], tokens[pos + 1], tokens[pos + 2], tokens[pos + 3]);
    }

    protected WSSiteChanNet[] newSiteChanNetArray(int length) {
        return new WSSiteChanNetLoc[length];
    }

    /**
     * The streams of the server that match the selectors, as in WaveserverConnection, matched
     * against the names NET_STA_LOC:CHAN of the streams (e.g. "IU_ANMO_00:BH?,GE_*:BHZ").
     */
    public WSSiteChanNetLoc[] parseStreamlist(String selectors) throws IOException, WaveserverException {
        // The cast holds because newSiteChanNetArray returns a WSSiteChanNetLoc[].
        return (WSSiteChanNetLoc[]) super.parseStreamlist(selectors);
    }

    protected WSPacketSCNL request(int type, String command, WSSiteChanNetLoc scnl, String arguments, int verbose)
            throws IOException {
        // arguments is appended directly, so it must be "" or begin with a space, e.g. " 0".
        WSPacket packet = request(new WSPacketSCNL(type), command, scnl.toSCNLString() + " " + times(scnl) + arguments, verbose);
        if (packet == null) {
            return WSPacketSCNL.WSERROR;
        } else if (packet == WSPacket.WSNOPACKET) {
            return WSPacketSCNL.WSNOPACKET;
        }
        // The packet was created as a WSPacketSCNL, and scnList[0] came from this class's
        // newSiteChanNet.
        WSPacketSCNL packetSCNL = (WSPacketSCNL) packet;
        packetSCNL.scnlList = new WSSiteChanNetLoc[] {(WSSiteChanNetLoc) packet.scnList[0]};
        return packetSCNL;
    }

    /**
     * Requests the TRACEBUF2 messages of a stream in its time interval.
     */
    public WSPacketSCNL sendRequest_GETSCNLRAW(WSSiteChanNetLoc scnl, int verbose) throws IOException {
        return request(WSPacket.TYPE_GETSCNRAW, "GETSCNLRAW", scnl, "", verbose);
    }

    /**
     * Requests the samples of a stream in its time interval as text (gaps filled with 0).
     */
    public WSPacketSCNL sendRequest_GETSCNL(WSSiteChanNetLoc scnl, int verbose) throws IOException {
        return request(WSPacket.TYPE_GETSCN, "GETSCNL", scnl, " 0", verbose);
    }

}
