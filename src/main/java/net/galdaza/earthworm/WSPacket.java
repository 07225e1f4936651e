package net.galdaza.earthworm;

/**
 * WSPacket
 * 
 * A reply of an Earthworm wave server: its header line (reply), the binary TRACEBUF messages that
 * follow a GETSCNRAW reply (reply_data, empty for other replies) and the streams it names. The
 * header line of a GETSCN reply also holds the samples as text.
 */
public class WSPacket {

    /**
     * MENU replies fill scnList through parseMenu. Every other type fills scnList with the single
     * stream named in the header line.
     */
    public static final int TYPE_MENU = 1;
    public static final int TYPE_GETSCN = 4;
    public static final int TYPE_GETSCNRAW = 5;

    /** the connection was closed by the server before a reply */
    public static final WSPacket WSNOPACKET = new WSPacket(0);

    /** the reply does not answer the request */
    public static final WSPacket WSERROR = new WSPacket(-1);

    public int type;
    public byte[] reply = new byte[0];
    /**
     * Filled only when a GETSCNRAW reply has flag "F". For every other reply it stays empty.
     */
    public byte[] reply_data = new byte[0];
    public WSSiteChanNet[] scnList = new WSSiteChanNet[0];

    public WSPacket(int type) {
        this.type = type;
    }

    public String toString() {
        // Only the byte count of reply_data is shown, because the TRACEBUF messages are binary,
        // not text.
        return new String(reply).trim() + (reply_data.length > 0 ? " <" + reply_data.length + " bytes>" : "");
    }

}
