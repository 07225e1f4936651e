/*
 * Replacement for the SEED record library's waveform (the library is not served): the encoded
 * data of one SEED data record with its encoding, sample count and byte order. Steim2 is decoded
 * by the project's own decoder, the other encodings by seedCodec.
 */
package edu.valrotra.Fissures.seed.container;

import edu.iris.dmc.seedcodec.Codec;
import edu.valrotra.Fissures.codec.Steim2;
import edu.valrotra.Fissures.seed.exception.SeedException;

import java.util.Arrays;

public class Waveform {

    /** encoding names and their SEED codes (blockette 1000 field 3) */
    private static final String[] ENCODING_NAMES = {"INT16", "INT32", "FLOAT32", "FLOAT64", "Steim1", "Steim2"};
    private static final int[] ENCODING_CODES = {1, 3, 4, 5, 10, 11};

    protected byte[] encodedBytes;
    protected int numSamples;
    protected String encoding;
    protected boolean swapBytes;

    /**
     * @param data record bytes
     * @param offset start of the encoded data in data
     * @param numSamples number of samples
     * @param encoding one of INT16, INT32, FLOAT32, FLOAT64, Steim1, Steim2
     * @param swapBytes true if the data are little endian
     */
    public Waveform(byte[] data, int offset, int numSamples, String encoding, boolean swapBytes) {
        this.encodedBytes = Arrays.copyOfRange(data, offset, data.length);
        this.numSamples = numSamples;
        this.encoding = encoding;
        this.swapBytes = swapBytes;
    }

    /** Name of a SEED data encoding code, "Value Undefined" for codes not decoded here. */
    public static String getEncodingName(int code) {
        for (int i = 0; i < ENCODING_CODES.length; i++) {
            if (ENCODING_CODES[i] == code) {
                return ENCODING_NAMES[i];
            }
        }
        return "Value Undefined (encoding " + code + ")";
    }

    public byte[] getEncodedBytes() {
        return encodedBytes;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getNumSamples() {
        return numSamples;
    }

    public boolean getSwapBytes() {
        return swapBytes;
    }

    /** The samples as integers (float samples truncated). */
    public int[] getDecodedIntegers() throws SeedException {
        try {
            if (encoding.equals("Steim2")) {
                return Steim2.decode(encodedBytes, numSamples, swapBytes);
            }
            int i = Arrays.asList(ENCODING_NAMES).indexOf(encoding);
            if (i < 0) {
                throw new SeedException("unknown data encoding: " + encoding);
            }
            return new Codec().decompress(ENCODING_CODES[i], encodedBytes, numSamples, swapBytes).getAsInt();
        } catch (SeedException e) {
            throw e;
        } catch (Exception e) {
            throw new SeedException("decoding " + encoding + " data: " + e);
        }
    }
}
