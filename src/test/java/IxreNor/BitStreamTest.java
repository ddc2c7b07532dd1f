/*
 * Checks BitStream's bit-level seek, read and write on a caller's byte array, including values
 * that straddle a byte boundary, and its ok flag when an access runs past the end.
 */
package IxreNor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BitStreamTest {
    @Test
    public void packsAcrossByteEdges() {
        // The 0xFF background shows that the write changes only its six bits and fills them most
        // significant bit first.
        byte[] data = {(byte) 0xFF, (byte) 0xFF, 0};
        BitStream bits = new BitStream(data);
        bits.seekBit(5);
        bits.writeBits(0x2B, 6);
        // 101011 lands in the last three bits of byte 0 and the first three of byte 1.
        assertEquals(0xFD, data[0] & 0xFF);
        assertEquals(0x7F, data[1] & 0xFF);
        bits.seekBit(5);
        assertEquals(0x2B, bits.readBits(6));
        assertTrue(bits.ok);

        // 6 bytes give 48 bits, so offset 3 plus 32 fits. A negative value round-trips, so all 32
        // bits, sign included, are stored.
        bits = new BitStream(new byte[6]);
        bits.seekBit(3);
        bits.writeInt(-123456);
        bits.seekBit(3);
        assertEquals(-123456, bits.readInt());
    }

    @Test
    public void flagsReadsAndWritesPastTheEnd() {
        // 16 bits in all. Bits 12 to 15 are the low nibble of byte 1, which is 2. A 5-bit read
        // needs bit 16, so it returns 0 and clears ok.
        byte[] data = {1, 2};
        BitStream bits = new BitStream(data);
        bits.seekBit(12);
        assertEquals(2, bits.readBits(4));
        assertTrue(bits.ok);
        bits.seekBit(12);
        assertEquals(0, bits.readBits(5));
        assertFalse(bits.ok);
        bits.seekBit(12);
        bits.writeBits(0x1F, 5);
        assertFalse(bits.ok);
        // The out-of-range write is dropped whole: not even bits 12 to 15 change.
        assertEquals(2, data[1]);
        // A seek past the end stops at the last bit.
        bits.seekBit(99);
        assertEquals(0, bits.readBits(1));
        // ok is true again after the seek and an in-range read. Bit 15 is the low bit of 2, so it
        // reads as 0.
        assertTrue(bits.ok);
        assertEquals(0, bits.readBits(1));
        assertFalse(bits.ok);
    }
}
