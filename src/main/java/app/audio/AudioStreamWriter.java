/*
 * Turns Ogg Vorbis bytes into 16 kHz mono PCM. Each write copies its bytes into the reader's
 * buffer and pulls out every page that is now complete. Each page's header and body slices go to
 * JOrbis, which splits them into packets. The first three packets fill Info and Comment and set up
 * synthesis; every later packet is decoded, and outputPcm drains the resulting PCM to the
 * listener. All decoder state, including the resampling position, carries over from one write to
 * the next until start resets it.
 */
package app.audio;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import ogg.OggPage;
import ogg.OggStreamReader;

/**
 * Decodes an Ogg Vorbis stream, fed in pieces as it arrives, into PCM 16000 Hz mono signed 16-bit
 * little endian. Pages are reassembled by OggStreamReader and decoded with JOrbis; every write
 * decodes what it completes at once and hands the samples to the listener before returning.
 */
public class AudioStreamWriter {

    public static final int OUTPUT_RATE = 16000;

    /**
     * data is the writer's reusable out buffer, so a listener that keeps the bytes must copy them
     * before returning.
     */
    public interface AudioChunkListener {
        void onData(byte[] data, int offset, int length);
    }

    private final AudioChunkListener listener;

    private OggStreamReader reader;
    private OggPage page;
    private Page joggPage;
    private Packet packet;
    private StreamState streamState;
    private Info info;
    private Comment comment;
    private DspState dspState;
    private Block block;
    /**
     * Counts Vorbis header packets from 0 to 3; audio packets are decoded only once it reaches 3.
     */
    private int headerPackets;
    private boolean streamStarted;
    private double resampleStep;
    /**
     * Fractional read position inside the current PCM chunk; it carries over between chunks so the
     * resampling steps stay even across chunk boundaries.
     */
    private double resamplePos;
    /**
     * Source samples per channel consumed so far, compared with the last page's granule position
     * to trim padding.
     */
    private long decodedSamples;
    private byte[] out = new byte[8192];

    public AudioStreamWriter(AudioChunkListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the decoder for a new stream.
     */
    public void start() {
        // Also runs lazily on the first write, so calling start is needed only to begin a new
        // stream.
        reader = new OggStreamReader();
        page = new OggPage();
        joggPage = new Page();
        packet = new Packet();
        streamState = new StreamState();
        info = new Info();
        info.init();
        comment = new Comment();
        comment.init();
        dspState = new DspState();
        block = new Block(dspState);
        headerPackets = 0;
        streamStarted = false;
        resamplePos = 0;
        decodedSamples = 0;
    }

    /**
     * Appends len bytes of the Ogg stream. Returns false when the stream can't be decoded.
     */
    public boolean write(byte[] data, int off, int len) {
        if (reader == null) {
            start();
        }
        // The new bytes go at the offset ensureCapacity returns, and skip then marks them as
        // filled before any page is read.
        int index = reader.ensureCapacity(len);
        System.arraycopy(data, off, reader.buffer, index, len);
        reader.skip(len);
        int result;
        // A zero result ends the loop; negative results are passed over without decoding.
        while ((result = reader.readPage(page)) != 0) {
            if (result > 0 && !decodePage()) {
                return false;
            }
        }
        return true;
    }

    private boolean decodePage() {
        // The JOrbis page points into the reader's arrays through base, offset and length fields.
        joggPage.header_base = page.data;
        joggPage.header = page.headerStart;
        joggPage.header_len = page.headerSize;
        joggPage.body_base = page.bodyData;
        joggPage.body = page.bodyStart;
        joggPage.body_len = page.bodySize;
        // The stream serial number is taken from the first page only.
        if (!streamStarted) {
            streamState.init(joggPage.serialno());
            streamStarted = true;
        }
        if (streamState.pagein(joggPage) < 0) {
            return false;
        }
        int result;
        while ((result = streamState.packetout(packet)) != 0) {
            // A negative packetout result is skipped, and the loop goes on to the next packet.
            if (result < 0) {
                continue;
            }
            if (headerPackets < 3) {
                if (info.synthesis_headerin(comment, packet) < 0) {
                    return false;
                }
                headerPackets++;
                if (headerPackets == 3) {
                    dspState.synthesis_init(info);
                    block.init(dspState);
                    // For example, a 44100 Hz stream gives a step of 2.75625 source samples per
                    // output sample.
                    resampleStep = info.rate / (double) OUTPUT_RATE;
                }
                continue;
            }
            // Only a packet that decodes is fed into the DSP state, but outputPcm still runs to
            // drain any PCM already waiting.
            if (block.synthesis(packet) == 0) {
                dspState.synthesis_blockin(block);
            }
            // The last page's granule position is the stream's length; samples past it are padding.
            outputPcm(joggPage.eos() != 0 ? joggPage.granulepos() : -1);
        }
        return true;
    }

    private void outputPcm(long endSample) {
        float[][][] pcmRef = new float[1][][];
        int[] index = new int[info.channels];
        int samples;
        while ((samples = dspState.synthesis_pcmout(pcmRef, index)) > 0) {
            float[][] pcm = pcmRef[0];
            int read = samples;
            // For example, with endSample 1000, decodedSamples 900 and 256 new samples, only 100
            // are output, yet read stays 256.
            if (endSample >= 0 && decodedSamples + samples > endSample) {
                samples = (int) Math.max(0, endSample - decodedSamples);
            }
            decodedSamples += read;
            int size = 0;
            // For example, 256 samples at step 2.75625 give 92 + 2 = 94 output samples, so 188
            // bytes.
            int capacity = (int) (samples / resampleStep) + 2;
            if (out.length < capacity * 2) {
                out = new byte[capacity * 2];
            }
            // Channels are mixed down; other rates are stepped to 16000 Hz.
            while (resamplePos < samples) {
                int i = (int) resamplePos;
                float value = 0;
                for (int ch = 0; ch < info.channels; ch++) {
                    value += pcm[ch][index[ch] + i];
                }
                value /= info.channels;
                // Scales the averaged float to the 16-bit range, then clamps it.
                int sample = (int) (value * 32767f);
                if (sample > 32767) {
                    sample = 32767;
                } else if (sample < -32768) {
                    sample = -32768;
                }
                // Low byte first, for little-endian output.
                out[size++] = (byte) sample;
                out[size++] = (byte) (sample >> 8);
                resamplePos += resampleStep;
            }
            // For example, if the loop stopped at 256.3 with 256 samples, the next chunk starts at
            // 0.3.
            resamplePos -= samples;
            // Consumes every decoded sample, trimmed ones included, so the same samples are not
            // returned again.
            dspState.synthesis_read(read);
            if (size > 0) {
                listener.onData(out, 0, size);
            }
        }
    }
}
