package ogg;

/**
 * One Ogg page inside a byte buffer: the header (27 bytes plus the lacing table) at headerStart
 * and the body at bodyStart. parseHeader reads the header fields and writes the page's CRC into
 * header bytes 22..25; OggStreamReader zeroes that field first and compares the result with the
 * stored value.
 */
public class OggPage {

    private static final int[] CRC_TABLE = new int[256];

    static {
        // Ogg's CRC-32: polynomial 0x04c11db7, not reflected, initial value 0, no final xor.
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++) {
                r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
            }
            CRC_TABLE[i] = r;
        }
    }

    public byte[] data;
    public int headerStart;
    public int headerSize;
    public byte[] bodyData;
    public int bodyStart;
    public int bodySize;

    public int version;
    public int headerType;
    public long granulePosition;
    public int serialNumber;
    public int sequenceNumber;

    /**
     * Reads the fixed header fields and stores the checksum of header and body (computed with
     * the checksum field as it is, i.e. zeroed by the caller) in bytes 22..25, little endian.
     */
    public void parseHeader() {
        version = data[headerStart + 4] & 0xff;
        headerType = data[headerStart + 5] & 0xff;
        granulePosition = readLong(data, headerStart + 6);
        serialNumber = readInt(data, headerStart + 14);
        sequenceNumber = readInt(data, headerStart + 18);

        int crc = 0;
        crc = update(crc, data, headerStart, headerSize);
        crc = update(crc, bodyData, bodyStart, bodySize);
        data[headerStart + 22] = (byte) crc;
        data[headerStart + 23] = (byte) (crc >>> 8);
        data[headerStart + 24] = (byte) (crc >>> 16);
        data[headerStart + 25] = (byte) (crc >>> 24);
    }

    public boolean isContinued() {
        return (headerType & 0x01) != 0;
    }

    public boolean isBeginOfStream() {
        return (headerType & 0x02) != 0;
    }

    public boolean isEndOfStream() {
        return (headerType & 0x04) != 0;
    }

    public static int update(int crc, byte[] buf, int off, int len) {
        for (int i = off; i < off + len; i++) {
            crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) & 0xff) ^ (buf[i] & 0xff)];
        }
        return crc;
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static long readLong(byte[] b, int off) {
        return (readInt(b, off) & 0xffffffffL) | ((long) readInt(b, off + 4)) << 32;
    }
}
