/*
 * Mixes a looping music track under 16 kHz mono speech. The constructor clamps the volume into a 0
 * to 1 gain, turns the delays into milliseconds, decodes the WAV file into 16 kHz mono shorts, and
 * turns the start offset into a loop position. Each process call writes, in order, the intro (on
 * the first call only), the speech with music added, and, when flushing, a faded tail. Every one
 * of these draws from musicPos, which keeps advancing across calls. If decoding fails, music stays
 * null: isValid is false and the music contributes silence.
 */
package app.effect;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import logging.Logger;
import speech.BackgroundMusic;

/**
 * Background music under the speech: the music file (WAV, PCM 8/16 bit, any rate and channel
 * count) is decoded to 16 kHz mono, looped, and mixed at the music volume under the speech PCM
 * (16 kHz mono s16le). The music plays alone for the speech delay before the first speech audio
 * and goes on for the end delay after it (process(null, 0, true)), fading out.
 */
public class AudioEffect {
    private static final String TAG = "AudioEffect";
    private static final int SAMPLE_RATE = 16000;

    /**
     * musicPos wraps around to 0 at the end of music, so the track loops.
     */
    private short[] music;
    private int musicPos;
    private final float gain;
    private final long speechDelayMs;
    private final long endDelayMs;
    /**
     * Set by the first process call, so the intro is written only once.
     */
    private boolean started;
    /**
     * A growing output buffer that later process calls reuse.
     */
    private byte[] out = new byte[0];

    public AudioEffect(BackgroundMusic settings) {
        // For example, a volume of 150 is clamped to 100, giving a gain of 1.0.
        gain = Math.max(0, Math.min(100, settings.getVolume())) / 100f;
        // The delay settings are in seconds, stored here in milliseconds.
        speechDelayMs = Math.max(0, settings.getSpeechDelay()) * 1000L;
        endDelayMs = Math.max(0, settings.getEndDelay()) * 1000L;
        try {
            if (settings.getResource() != null && settings.getResource().getPath() != null) {
                music = decodeWav(new File(settings.getResource().getPath()));
            }
        } catch (Throwable e) {
            Logger.error(TAG, "decode music failed %s", e.toString());
            music = null;
        }
        if (music != null && music.length > 0) {
            // For example, an offset of 2500 ms is 40000 samples; with a 30000-sample track,
            // playback starts at 10000.
            musicPos = (int) (Math.max(0, settings.getStartOffset()) * SAMPLE_RATE / 1000 % music.length);
        }
    }

    public boolean isValid() {
        return music != null && music.length > 0;
    }

    /**
     * Mixes len bytes of speech PCM with the music; with flush the music tail is returned. The
     * result's array is reused by the next call.
     */
    public ByteBuffer process(byte[] pcm, int len, boolean flush) {
        // For example, a 2000 ms speech delay gives 32000 music-only samples.
        int introSamples = started ? 0 : (int) (speechDelayMs * SAMPLE_RATE / 1000);
        started = true;
        // An odd trailing byte of speech is dropped.
        int speechSamples = pcm == null ? 0 : len / 2;
        int tailSamples = flush ? (int) (endDelayMs * SAMPLE_RATE / 1000) : 0;
        int total = introSamples + speechSamples + tailSamples;
        if (out.length < total * 2) {
            out = new byte[total * 2];
        }
        int o = 0;
        for (int i = 0; i < introSamples; i++, o += 2) {
            put(o, nextMusic());
        }
        for (int i = 0; i < speechSamples; i++, o += 2) {
            // The high byte is not masked, so its sign carries into the sample.
            int speech = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            // The sum can exceed 16 bits; put clamps it.
            put(o, speech + nextMusic());
        }
        for (int i = 0; i < tailSamples; i++, o += 2) {
            // Linear fade: 1.0 on the first tail sample, falling to 1/tailSamples on the last.
            float fade = 1f - i / (float) tailSamples;
            put(o, Math.round(nextMusic() * fade));
        }
        // The view covers only this call's bytes and is overwritten by the next call.
        return ByteBuffer.wrap(out, 0, total * 2);
    }

    public void release() {
        // After release, nextMusic returns 0, so process outputs only the speech.
        music = null;
        out = new byte[0];
    }

    private int nextMusic() {
        if (music == null || music.length == 0) {
            return 0;
        }
        int v = Math.round(music[musicPos] * gain);
        musicPos = (musicPos + 1) % music.length;
        return v;
    }

    private void put(int offset, int value) {
        // Clamps the value to the 16-bit range, then writes it low byte first.
        int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        out[offset] = (byte) v;
        out[offset + 1] = (byte) (v >> 8);
    }

    /**
     * Reads a RIFF/WAVE file of integer PCM and returns it as 16 kHz mono samples.
     */
    public static short[] decodeWav(File file) throws IOException {
        byte[] data;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // The whole file is read into memory.
            data = new byte[(int) raf.length()];
            raf.readFully(data);
        }
        if (data.length < 12 || !"RIFF".equals(new String(data, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(data, 8, 4, "US-ASCII"))) {
            throw new IOException("not a WAV file: " + file);
        }
        int channels = 0, rate = 0, bits = 0, dataOff = -1, dataLen = 0;
        int p = 12;
        while (p + 8 <= data.length) {
            String id = new String(data, p, 4, "US-ASCII");
            int size = le32(data, p + 4);
            if ("fmt ".equals(id)) {
                // A format tag of 1 means integer PCM.
                if (le16(data, p + 8) != 1) {
                    throw new IOException("WAV is not integer PCM");
                }
                channels = le16(data, p + 10);
                rate = le32(data, p + 12);
                bits = le16(data, p + 22);
            } else if ("data".equals(id)) {
                dataOff = p + 8;
                // A data chunk that claims more bytes than the file holds is cut to the file's
                // end.
                dataLen = Math.min(size, data.length - dataOff);
                break;
            }
            // Chunks are padded to an even size, so an odd size skips one extra byte.
            p += 8 + size + (size & 1);
        }
        // The loop stops at the data chunk, so a fmt chunk placed after it leaves channels at 0
        // and is rejected here.
        if (dataOff < 0 || channels <= 0 || rate <= 0 || (bits != 8 && bits != 16)) {
            throw new IOException("unsupported WAV: " + file);
        }
        int bytesPerSample = bits / 8;
        int frames = dataLen / (bytesPerSample * channels);
        float[] mono = new float[frames];
        for (int f = 0; f < frames; f++) {
            float sum = 0;
            for (int c = 0; c < channels; c++) {
                int at = dataOff + (f * channels + c) * bytesPerSample;
                // 8-bit samples are unsigned around 128; for example, 255 becomes 127 << 8 =
                // 32512.
                sum += bits == 16 ? (short) le16(data, at) : ((data[at] & 0xff) - 128) << 8;
            }
            mono[f] = sum / channels;
        }
        // For example, 441000 frames at 44100 Hz give 160000 output samples.
        int outFrames = (int) ((long) frames * SAMPLE_RATE / rate);
        short[] result = new short[outFrames];
        for (int i = 0; i < outFrames; i++) {
            // Linear interpolation between neighboring frames; i1 is held at the last frame.
            double src = (double) i * rate / SAMPLE_RATE;
            int i0 = (int) src;
            int i1 = Math.min(i0 + 1, frames - 1);
            double t = src - i0;
            result[i] = (short) Math.round(mono[i0] * (1 - t) + mono[i1] * t);
        }
        return result;
    }

    /**
     * Unsigned, so a 16-bit sample must be cast to short to get its sign.
     */
    private static int le16(byte[] b, int p) {
        return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8);
    }

    private static int le32(byte[] b, int p) {
        return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8) | ((b[p + 2] & 0xff) << 16) | ((b[p + 3] & 0xff) << 24);
    }
}
