package net.galdaza.util;

/**
 * <p>BinaryType
 * <p>Byte orders of binary data: BINARY_BE (big-endian, as written on Sun/Unix workstations, the
 * default) and BINARY_LE (little-endian, as written on PC/Intel machines).
 */
public class BinaryType {

    public static final int BINARY_BE = 0;
    public static final int BINARY_LE = 1;

    /** Names of the binary types, indexed by type. */
    public static final String[] binaryTypes = {"SUN_UNIX", "PC_INTEL"};

    /**
     * Returns the type named name in binaryTypes (case ignored); BINARY_BE for any other name.
     */
    public static int stringToBinaryType(String name) {
        // The index in binaryTypes is the type value, so the array order must match BINARY_BE and
        // BINARY_LE.
        for (int i = 0; i < binaryTypes.length; i++) {
            // A null name matches no entry and so gives BINARY_BE.
            if (binaryTypes[i].equalsIgnoreCase(name)) {
                return (i);
            }
        }
        return (BINARY_BE);
    }

    /**
     * Returns type if it is BINARY_LE, else BINARY_BE.
     */
    public static int intToBinaryType(int type) {
        return (type == BINARY_LE ? BINARY_LE : BINARY_BE);
    }

}
