/*
 * Checks that BinaryInputStream decodes doubles in either byte order, chosen by a name or a
 * number. It also checks that fixed-length strings come out whole when the underlying stream hands
 * over fewer bytes than asked.
 */
package net.galdaza.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class BinaryInputStreamTest {

    @Test
    public void readDoubleBInBothByteOrders() throws Exception {
        // ByteBuffer is big-endian unless told otherwise. With a delta of 0.0 the decoded value
        // must match bit for bit.
        byte[] le = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(-1234.5678).array();
        byte[] be = ByteBuffer.allocate(8).putDouble(-1234.5678).array();
        assertEquals(-1234.5678, new BinaryInputStream(new ByteArrayInputStream(le), "PC_INTEL").readDoubleB(), 0.0);
        assertEquals(-1234.5678, new BinaryInputStream(new ByteArrayInputStream(be), 0).readDoubleB(), 0.0);
    }

    @Test
    public void stringsReadWholeWhenTheStreamGivesPartOfThem() throws Exception {
        // a sequence stream gives at most the rest of its current part in one read
        BinaryInputStream in = new BinaryInputStream(new SequenceInputStream(
                new ByteArrayInputStream("ST".getBytes()), new ByteArrayInputStream("A1 BHZ ".getBytes())), 0);
        // The first read can only return "ST", so getting "STA1" means the reader keeps reading
        // until it has four bytes. The noTrim variant must keep the leading blank of " BHZ".
        assertEquals("STA1", in.readStringB(4));
        assertEquals(" BHZ", in.readStringBnoTrim(4));
    }
}
