package ogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The reader finds the pages of an Ogg file fed in pieces and skips a page whose CRC is wrong. */
public class OggStreamReaderTest {

    static byte[] tone() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = OggStreamReaderTest.class.getResourceAsStream("/tone.ogg")) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Feeds data 100 bytes at a time; returns the sequence numbers of the pages found. */
    private static List<Integer> pages(byte[] data, List<OggPage> found) {
        OggStreamReader reader = new OggStreamReader();
        List<Integer> sequence = new ArrayList<>();
        for (int off = 0; off < data.length; off += 100) {
            int len = Math.min(100, data.length - off);
            int at = reader.ensureCapacity(len);
            System.arraycopy(data, off, reader.buffer, at, len);
            reader.skip(len);
            OggPage page = new OggPage();
            int result;
            while ((result = reader.readPage(page)) != 0) {
                if (result > 0) {
                    sequence.add(reader.page.sequenceNumber);
                    page.headerType = reader.page.headerType;
                    found.add(page);
                    page = new OggPage();
                }
            }
        }
        return sequence;
    }

    @Test
    public void findsEveryPageAndSkipsACorruptOne() throws Exception {
        byte[] data = tone();
        List<OggPage> found = new ArrayList<>();
        List<Integer> sequence = pages(data, found);
        assertTrue(sequence.size() >= 3);
        for (int i = 0; i < sequence.size(); i++) {
            assertEquals(i, (int) sequence.get(i));
        }
        assertTrue(found.get(0).isBeginOfStream());
        assertTrue(found.get(found.size() - 1).isEndOfStream());

        // A flipped byte in the second page's body fails its CRC: that page alone is lost.
        int second = found.get(0).headerSize + found.get(0).bodySize;
        data[second + 40] ^= 0x55;
        List<Integer> damaged = pages(data, new ArrayList<>());
        assertEquals(sequence.size() - 1, damaged.size());
        assertEquals(0, (int) damaged.get(0));
        assertEquals(2, (int) damaged.get(1));
    }
}
