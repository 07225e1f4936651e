package net.galdaza.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class BinaryInputStreamTest {

    @Test
    public void readDoubleBInBothByteOrders() throws Exception {
        byte[] le = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(-1234.5678).array();
        byte[] be = ByteBuffer.allocate(8).putDouble(-1234.5678).array();
        // "PC_INTEL" reads little-endian and 0 big-endian; the tolerance is 0 since the same eight
        // bytes come back.
        assertEquals(-1234.5678, new BinaryInputStream(new ByteArrayInputStream(le), "PC_INTEL").readDoubleB(), 0.0);
        assertEquals(-1234.5678, new BinaryInputStream(new ByteArrayInputStream(be), 0).readDoubleB(), 0.0);
    }
}
