package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Polly's Ogg Vorbis, fed in pieces as it arrives, decodes to 16 kHz PCM of the stream's length.
 * tone.ogg: 0.5 s of a 440 Hz tone, 16 kHz mono, made with Debian's oggenc (vorbis-tools).
 */
public class AudioStreamWriterTest {

    @Test
    public void oggVorbisDecodesToPcmOfItsLength() throws Exception {
        ByteArrayOutputStream ogg = new ByteArrayOutputStream();
        try (InputStream in = getClass().getResourceAsStream("/tone.ogg")) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                ogg.write(chunk, 0, n);
            }
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        AudioStreamWriter writer = new AudioStreamWriter(pcm::write);
        writer.start();
        byte[] data = ogg.toByteArray();
        for (int off = 0; off < data.length; off += 333) {
            assertTrue(writer.write(data, off, Math.min(333, data.length - off)));
        }

        byte[] out = pcm.toByteArray();
        assertEquals("0.5 s at 16 kHz, 16-bit mono", 16000, out.length);
        int peak = 0;
        for (int i = 0; i < out.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((out[i] & 0xff) | (out[i + 1] << 8))));
        }
        assertTrue("the tone is heard, peak " + peak, peak > 4000);
    }
}
