/*
 * Reads and writes 16, 32 and 64-bit integers at a byte offset, most significant byte first. A
 * long is stored as two ints, high half then low half. Offsets are checked only by the array's own
 * bounds.
 */
package app.util;

/**
 * Fixed-order codec for the record headers of the speech cache (app.bytes.Packet). Big-endian,
 * as DataOutputStream writes; writer and reader share it.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static short readShort(byte[] data, int offset) {
        // The & 0xff masks stop sign extension. For example, bytes 0x01 and 0xFF give 0x01FF =
        // 511; without the mask, 0xFF would widen to -1.
        return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
    }

    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    public static long readLong(byte[] data, int offset) {
        // The low half is masked to unsigned, so a negative low int does not fill the top 32 bits
        // with ones.
        return ((long) readInt(data, offset) << 32) | (readInt(data, offset + 4) & 0xffffffffL);
    }

    public static void writeShort(short value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static void writeInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public static void writeLong(long value, byte[] data, int offset) {
        writeInt((int) (value >> 32), data, offset);
        writeInt((int) value, data, offset + 4);
    }
}
