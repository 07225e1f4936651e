/*
 * Decodes a hand-built Steim2 frame and compares all twelve samples, then expects a SteimException
 * for 65 bytes, which is not a whole number of 64-byte frames.
 */
package edu.valrotra.Fissures.codec;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class Steim2Test {

    /** One frame: four 8-bit, one 30-bit and seven 4-bit differences after a first value of 100. */
    @Test
    public void decodesAFrameOfEachDifferenceWidth() throws Exception {
        int[] fourBit = {-1, 2, -3, 4, -5, 6, -7};
        // Top bits 10, under nibble code 3, mean seven 4-bit differences in this word.
        int sevenNibbles = 2 << 30;
        for (int t = 0; t < fourBit.length; t++) {
            sevenNibbles |= (fourBit[t] & 0xF) << (24 - 4 * t);
        }
        ByteBuffer frame = ByteBuffer.allocate(64);
        frame.putInt(1 << 24 | 2 << 22 | 3 << 20); // nibbles: 0 0 0 1 2 3 0 ...
        frame.putInt(100);                          // first sample
        frame.putInt(100101);                       // last sample
        frame.put(new byte[] {1, -2, 3, 4});
        frame.putInt(1 << 30 | 100000);
        frame.putInt(sevenNibbles);

        int[] samples = Steim2.decode(frame.array(), 12, false);

        // The first difference, 1, is not added: the samples run 100, 98, 101, 105, then +100000
        // gives 100105, and the seven 4-bit steps end at the last sample, 100101.
        assertArrayEquals(new int[] {100, 98, 101, 105, 100105, 100104, 100106, 100103, 100107,
                100102, 100108, 100101}, samples);
    }

    @Test(expected = SteimException.class)
    public void refusesDataThatIsNotWholeFrames() throws Exception {
        Steim2.decode(new byte[65], 1, false);
    }
}
