package app.cache;

import app.bytes.BinaryRecord;

/**
 * Silence of a fixed length (a delay block) in the speech cache's record format: delayMs of
 * zero PCM at frameBytes per ms, as audio records of at most one second each.
 */
public class DelaySilence {
    private static final int MAX_RECORD_MS = 1000;

    private final byte[] data;

    public DelaySilence(int delayMs, int frameBytes) {
        BinaryRecord record = new BinaryRecord();
        int recordBytes = MAX_RECORD_MS * frameBytes;
        long total = (long) Math.max(0, delayMs) * frameBytes;
        byte[] silence = new byte[(int) Math.min(total, recordBytes)];
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        long index = 0;
        for (long written = 0; written < total; written += recordBytes) {
            int len = (int) Math.min(recordBytes, total - written);
            byte[] bytes = record.encode(index++, silence, 0, len);
            out.write(bytes, 0, record.getSize());
        }
        data = out.toByteArray();
    }

    public byte[] getData() {
        return data;
    }
}
