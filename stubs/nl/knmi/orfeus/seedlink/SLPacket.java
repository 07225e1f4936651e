/*
 * Replacement for the SeedLink client library's packet (the library is not served): a SeedLink
 * packet of 520 bytes, the 8 byte header ("SL" and a 6 digit hexadecimal sequence number, or
 * "SLINFO *" / "SLINFO  " for INFO packets) and a 512 byte miniSEED record.
 */
package nl.knmi.orfeus.seedlink;

import edu.valrotra.Fissures.seed.container.Blockette;
import edu.valrotra.Fissures.seed.container.BlocketteFactory;
import edu.valrotra.Fissures.seed.container.Btime;
import edu.valrotra.Fissures.seed.exception.SeedException;

public class SLPacket {

    public static final int SLHEADSIZE = 8;
    public static final int SLRECSIZE = 512;

    /** a data record */
    public static final int TYPE_SLDATA = 0;
    /** the last packet of an INFO reply */
    public static final int TYPE_SLINFT = -101;
    /** a packet of an INFO reply with more to follow */
    public static final int TYPE_SLINF = -102;

    /** no packet available */
    public static final SLPacket SLNOPACKET = new SLPacket(new byte[SLHEADSIZE], new byte[SLRECSIZE]);

    /** error receiving a packet */
    public static final SLPacket SLERROR = new SLPacket(new byte[SLHEADSIZE], new byte[SLRECSIZE]);

    public byte[] slhead;
    public byte[] msrecord;

    public SLPacket(byte[] slhead, byte[] msrecord) {
        this.slhead = slhead;
        this.msrecord = msrecord;
    }

    public int getType() {
        String head = new String(slhead);
        if (head.startsWith("SLINFO")) {
            return slhead[SLHEADSIZE - 1] == '*' ? TYPE_SLINF : TYPE_SLINFT;
        }
        // Every packet that is not INFO counts as a data record here. The library's packet also
        // tells detection, calibration, timing and log records apart by their blockettes.
        return TYPE_SLDATA;
    }

    /** the sequence number of a data packet */
    public int getSequenceNumber() {
        return Integer.parseInt(new String(slhead, 2, 6).trim(), 16);
    }

    /**
     * The fixed section of the data header of the record as a blockette 999: type, data source
     * identifier (the record type code), arrival time stamp and the 40 bytes of the section, in
     * the byte order of the record start time.
     */
    public Blockette getBlockette() throws SeedException {
        boolean swap = new Btime(java.util.Arrays.copyOfRange(msrecord, 20, 30)).getSwapFlag();
        byte[] data = new byte[60];
        data[swap ? 1 : 0] = (byte) 0x03;
        data[swap ? 0 : 1] = (byte) 0xE7;
        for (int i = 2; i < 10; i++) {
            data[i] = ' ';
        }
        data[2] = msrecord[6];
        System.arraycopy(new Btime().getByteTime(), 0, data, 10, 10);
        System.arraycopy(msrecord, 8, data, 20, 40);
        return BlocketteFactory.createBlockette(data, swap, true);
    }

}
