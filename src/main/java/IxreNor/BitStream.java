/*
 * Reads and writes fields of up to 8 bits at a bit cursor over a byte array, most significant bit
 * first; shorts and ints are built from big-endian 8-bit pieces. A readBits or writeBits call that
 * would pass the last bit changes nothing and clears ok.
 */
package IxreNor;

public class BitStream {
    protected byte[] data;
    protected int bitPos, bitLimit;
    protected boolean ok;

    public BitStream(byte[] data) {
        this.data = data;
        this.bitPos = 0;
        // Index of the last bit, not the count: 300 bytes give 2399.
        this.bitLimit = (this.data.length << 3) - 1;
        ok = true;
    }

    public void rewind() {
        bitPos = 0;
    }

    public void seekBit(int position) {
        if (position > bitLimit) {
            this.bitPos = bitLimit;
        } else {
            this.bitPos = position;
        }
    }

    public void writeBits(int value, int count) {
        ok = true;
        if (bitPos + count - 1 > bitLimit) {
            ok = false;
            return;
        }

        int byteIndex = bitPos / 8, bitOffset = bitPos % 8;

        short current;
        // The two bytes at the cursor form a 16-bit window; at the last byte the low half stays
        // zero.
        if (byteIndex == bitLimit / 8) {
            current = (short)((data[byteIndex] & 0xFF) << 8);
        } else {
            current = (short)(((data[byteIndex] & 0xFF) << 8) | (data[byteIndex + 1]) & 0xFF);
        }

        // bitPos 5 and count 4 shift the mask by 7, covering the low three bits of byte 0 and the
        // top bit of byte 1.
        current &= ~(((1 << count) - 1) << (8 * 2 - bitOffset - count));
        current |= (value & ((1 << count) - 1)) << (8 * 2 - bitOffset - count);
        data[byteIndex] = (byte)((current >> 8) & 0xFF);
        // The next byte is written only when the field spills into it.
        if (bitOffset + count - 1 > 7) {
            data[byteIndex + 1] = (byte)(current & 0xFF);
        }

        bitPos += count;
    }

    public void writeShort(int value) {
        byte hi = (byte)(((value & (0xFF << 8)) >> 8) & 0xFF), lo = (byte)(value & 0xFF);
        writeBits(hi, 8);
        writeBits(lo, 8);
    }

    public void writeInt(int value) {
        short hi = (short)(((value & (0xFFFF << 16)) >> 16) & 0xFFFF), lo = (short)(value & 0xFFFF);
        writeShort(hi);
        writeShort(lo);
    }

    public byte readBits(int count) {
        int value = 0;
        int byteIndex = bitPos / 8, bitOffset = bitPos % 8;
        ok = true;
        if (bitPos + count - 1 > bitLimit) {
            value = 0;
            ok = false;
        } else {
            short current;
            if (byteIndex == bitLimit / 8) {
                current = (short)((data[byteIndex] & 0xFF) << 8);
            } else {
                current = (short)(((data[byteIndex] & 0xFF) << 8) | (data[byteIndex + 1]) & 0xFF);
            }

            value = ((current >> (8 * 2 - bitOffset - count)) & ((1 << count) - 1)) & 0xFF;
            bitPos += count;
        }

        return (byte)(value);
    }

    public short readShort() {
        int hi = readBits(8) & 0xFF, lo = readBits(8) & 0xFF;
        return (short)((hi << 8) | lo);
    }

    public int readInt() {
        short hi = readShort(), lo = readShort();
        // lo is masked so its sign bits cannot reach the high half: 0x0001 and 0x8001 give
        // 0x00018001.
        return (hi << 16) | (lo & 0xFFFF);
    }
}

// end of BitStream
