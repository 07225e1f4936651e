package net.galdaza.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.galdaza.util.BinaryType;

/**
 * <p>BinaryInputStream
 * <p>A filter for InputStream that allows binary input and conversion.
 * All methods can access the binary data as BINARY_BE (default) or BINARY_LE.
 * 
 */

public class BinaryInputStream
        extends DataInputStream {

    public int binaryType;


    /**
     * Creates a BinaryInputStream object.
     * @param in InputStream to filter.
     * @param type The binary datatype, BINARY_BE or BINARY_LE.
     */
    public BinaryInputStream(InputStream in, String type) {
        super(in);
        // Any type that does not convert to 1 is read big-endian by the DataInputStream defaults
        // below.
        this.binaryType = BinaryType.stringToBinaryType(type);
    }

    /**
     * Creates a BinaryInputStream object.
     * @param in InputStream to filter.
     * @param type The binary datatype, BINARY_BE or BINARY_LE.
     */
    public BinaryInputStream(InputStream in, int type) {
        super(in);
        this.binaryType = BinaryType.intToBinaryType(type);
    }

    /**
     * Set the binary datatype.
     * @param type The binary datatype, BINARY_BE or BINARY_LE.
     */
    public void setBinaryType(int type) {
        this.binaryType = BinaryType.intToBinaryType(type);
    }

    /**
     * Same as readShort, but allows for binary datatype, BINARY_BE or BINARY_LE.
     */
    public final short readShortB()
            throws IOException {
        int i, j;
        switch (binaryType) {
            case 1: // little-endian
                i = readUnsignedByte();
                j = readUnsignedByte();
                // The low byte comes first. The cast back to short restores the sign: bytes FE FF
                // give 0xFFFE, which is -2.
                return (short) ((j << 8) | i);
            default:
                return readShort();
        }
    }

    /**
     * Same as readUnsignedShort, but allows for binary datatype, BINARY_BE or BINARY_LE.
     */
    public final int readUnsignedShortB()
            throws IOException {
        int i, j;
        switch (binaryType) {
            case 1: // little-endian
                i = readUnsignedByte();
                j = readUnsignedByte();
                // No cast is applied, so the result ranges from 0 to 65535. Bytes FE FF give
                // 65534.
                return ((j << 8) | i);
            default:
                return readUnsignedShort();
        }
    }

    /**
     * Same as readInt, but allows for binary datatype, BINARY_BE or BINARY_LE.
     */
    public final int readIntB()
            throws IOException {
        int i, j, k, l;
        switch (binaryType) {
            case 1: // little-endian
                i = readUnsignedByte();
                j = readUnsignedByte();
                k = readUnsignedByte();
                l = readUnsignedByte();
                // The first byte read is the least significant. Bytes 01 02 03 04 give 0x04030201.
                return (((((l << 8) | k) << 8) | j) << 8) | i;
            default:
                return readInt();
        }
    }

    /**
     * Same as readFloat, but allows for binary datatype, BINARY_BE or BINARY_LE.
     */
    public final float readFloatB()
            throws IOException {
        int i, j, k, l;
        switch (binaryType) {
            case 1: // little-endian
                i = readUnsignedByte();
                j = readUnsignedByte();
                k = readUnsignedByte();
                l = readUnsignedByte();
                // The four bytes are reassembled into an int in little-endian order, then their
                // bits are reinterpreted as an IEEE float.
                return Float.intBitsToFloat((((((l << 8) | k) << 8) | j) << 8) | i);
            default:
                return readFloat();
        }
    }

    /**
     * Same as readDouble, but allows for binary datatype, BINARY_BE or BINARY_LE.
     */
    public final double readDoubleB()
            throws IOException {
        switch (binaryType) {
            case 1: // little-endian
                long l = 0;
                for (int n = 0; n < 8; n++)
                    l |= ((long) readUnsignedByte()) << (8 * n);
                return Double.longBitsToDouble(l);
            default:
                return readDouble();
        }
    }

    /**
     * returns String created from len characters read in.
     * String will trim trailing ' ' (i.e. blanks or spaces).
     */
    public final String readStringB(int len)
            throws IOException {
        byte b[] = new byte[len];
        readFully(b, 0, len);
        return (new String(b)).trim();
    }

    /**
     * returns String created from len characters read in.
     * String will NOT trim trailing ' ' (i.e. blanks or spaces).
     */
    public final String readStringBnoTrim(int len)
            throws IOException {
        byte b[] = new byte[len];
        readFully(b, 0, len);
        // The bytes are decoded with the platform default charset.
        return new String(b);
    }

    /**
     * returns array of 2 integers read in, i.e. {header, trailer},
     * handling both possible sizes of the header/trailer based on the word size.
     * If wordSizeBits = 64, a 4-byte integer is used for the Fortran binary header/trailer. Otherwise
     * a 2-byte integer is used for the header/trailer.
     *
     * @param wordSizeBits : 32, 48, 60, OR 64
     * @throws IOException
     */
    public int[] readFortranHeaderTrailer(int wordSizeBits)
            throws IOException {
        int i[] = new int[2];
        // Both values are read back to back, so no record body is consumed between the header and
        // the trailer.
        if (wordSizeBits == 64) {
            i[0] = readIntB(); // record header
            i[1] = readIntB(); // record trailer
        }
        else {
            // A 2-byte marker is sign-extended when widened to int, so values above 32767 come
            // back negative.
            i[0] = (int) (readShortB()); // record header
            i[1] = (int) (readShortB()); // record trailer
        }
        return i;
    }

}
