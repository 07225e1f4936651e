/*
 * Replacement for the SEED record library's byte utilities (the library is not served): the
 * members the project calls, handing on to seedCodec's Utility.
 */
package edu.valrotra.Fissures.seed.util;

public class Utility {

    /** A signed byte as an int. */
    public static int bytesToInt(byte a) {
        return edu.iris.dmc.seedcodec.Utility.bytesToInt(a);
    }

    /** Two bytes as a signed int, big endian unless swap. */
    public static int bytesToInt(byte a, byte b, boolean swap) {
        return edu.iris.dmc.seedcodec.Utility.bytesToInt(a, b, swap);
    }

    /** Two bytes as an unsigned int, big endian unless swap. */
    public static int uBytesToInt(byte a, byte b, boolean swap) {
        return edu.iris.dmc.seedcodec.Utility.uBytesToInt(a, b, swap);
    }

    /** Four bytes as a signed int, big endian unless swap. */
    public static int bytesToInt(byte a, byte b, byte c, byte d, boolean swap) {
        return edu.iris.dmc.seedcodec.Utility.bytesToInt(a, b, c, d, swap);
    }
}
