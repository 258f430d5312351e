/*
 * Turns engine output into an ordered run of cache records. start writes an opening mode-0 text
 * record. For each text source, setSource supplies the text and its UTF-8 bytes, and onOutput
 * writes a mode-1 text record when the reported byte range changes, followed by the audio.
 * advanceSentenceOffset then carries the character count forward to the next source. finish writes
 * a closing mode-2 record.
 */
package app.speech;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import org.mivonia.voicelibrary.cache.CacheException;

import app.bytes.BinaryRecord;
import app.bytes.JsonRecord;
import app.cache.AudioCacheEntry;
import logging.Logger;

/**
 * Writes text-progress records and audio records into one cache entry, numbering each with
 * chunkOffset. Call start before output and finish after; with a null sink every write does
 * nothing and returns 0.
 */
public class TtsListenerWrapper {

    public JsonRecord sentenceRecord = null;

    public BinaryRecord audioRecord = null;

    public AudioCacheEntry sink = null;

    /**
     * Sum of the audio lengths written so far; text records store it divided by 32 as their
     * position.
     */
    public long outputBytes;

    /**
     * Sequence number for the next record, raised only after a successful write.
     */
    public long chunkOffset;

    public String text;

    public byte[] textBytes;

    public boolean failed;

    /**
     * Character offset of the current source, counted over all sources since start.
     */
    public int sentenceOffset;

    /**
     * Sum of every length passed to onOutput that returned 0, counted even when there is no sink.
     */
    public long inputBytes;

    /**
     * Byte range of the last recorded text, so a repeated range writes no new text record.
     */
    public int lastOutputLength = 0;
    public int lastOutputOffset = 0;

    /**
     * Encodes the current sequence number with outputBytes / 32; for example, 64000 audio bytes
     * give 2000. A null or empty encoding writes nothing and still returns 0.
     */
    public final int notifySentence(int mode, String type, int ind, int finishInd, String text) {
        if (sink == null) {
            return 0;
        }

        sentenceRecord.reset();

        byte[] data = sentenceRecord.encode(chunkOffset, mode, outputBytes / 32L, type, ind, finishInd, text);
        if (data != null && data.length > 0) {
            try {
                sink.write(data, sentenceRecord.getSize());
                ++chunkOffset;
            } catch (CacheException e) {
                e.printStackTrace();
                // Returns -9 and sets failed when the sink reports itself failed, and -6 for any
                // other write error; chunkOffset stays unchanged in both cases.
                if (sink.isFailed()) {
                    failed = true;
                    return -9;
                }
                return -6;
            }
        }

        return 0;
    }

    /**
     * Returns the same codes as notifySentence.
     */
    public final int writeAudio(byte[] data, int offset, int length) {
        if (sink == null) {
            return 0;
        }

        audioRecord.reset();

        byte[] bytes = audioRecord.encode(chunkOffset, data, offset, length);

        if (bytes != null && bytes.length > 0) {
            try {
                sink.write(bytes, audioRecord.getSize());
                ++chunkOffset;
                // Counts the length argument, not the encoded record size.
                outputBytes += length;
            } catch (CacheException e) {
                e.printStackTrace();
                if (sink.isFailed()) {
                    failed = true;
                    return -9;
                }
                return -6;
            }
        }
        return 0;
    }

    public int start(AudioCacheEntry sink) {
        // Creates fresh records on each call, so the wrapper can start again after finish.
        sentenceRecord = new JsonRecord();
        audioRecord = new BinaryRecord();

        this.sink = sink;
        audioRecord.reset();
        sentenceRecord.reset();

        this.outputBytes = 0L;
        this.lastOutputLength = 0;
        this.lastOutputOffset = 0;
        this.chunkOffset = 0L;
        this.inputBytes = 0L;

        this.sentenceOffset = 0;
        this.text = null;

        this.textBytes = null;

        this.failed = false;
        return notifySentence(0, "sentence", 0, 0, "");
    }

    public void setSource(String text, byte[] textBytes) {
        this.text = text == null ? "" : text;
        this.textBytes = textBytes;
        // Clearing the last range makes the first range of a new source record a text entry, even
        // when it equals the previous source's last range.
        this.lastOutputLength = 0;
        this.lastOutputOffset = 0;
    }

    public int onOutput(byte[] data, int length, int dataType, int outputOffset, int outputLength) {
        if (sink != null) {
            // Example: "héllo" is encoded as h, é (two bytes), l, l, o. With offset 3 and length
            // 3, text is "llo" and start is 2, the number of characters before it, so the record
            // spans sentenceOffset+2 to sentenceOffset+5.
            if (outputOffset != lastOutputOffset || outputLength != lastOutputLength) {
                if (outputLength > 0) {
                    String text;
                    int start = 0;

                    try {
                        int byteStart = Math.min(outputOffset, textBytes.length);
                        // An offset past the end gives empty text, and start becomes the length of
                        // the whole source.
                        int end = Math.max(0, Math.min(outputLength, textBytes.length - outputOffset));
                        text = new String(textBytes, byteStart, Math.min(outputLength, end), StandardCharsets.UTF_8);
                        start = new String(textBytes, 0, Math.min(outputOffset, textBytes.length), StandardCharsets.UTF_8).length();
                    } catch (Throwable e) {
                        text = this.text;
                        start = 0;
                        Logger.error("BaseTTSHandlerListenerWrapper", "decode utf-8 error");
                    }

                    int ret = notifySentence(1, "sentence", sentenceOffset + start, sentenceOffset + start + text.length(), text);
                    // On failure the method returns before updating the last range or writing
                    // audio.
                    if (ret != 0) {
                        return ret;
                    }

                    lastOutputLength = outputLength;
                    lastOutputOffset = outputOffset;
                }
            }

            // Writes length bytes from index 0 of data, not data.length.
            int ret = writeAudio(data, 0, length);
            if (ret != 0) return ret;
        }
        inputBytes += length;
        return 0;
    }

    /**
     * Call once a source's output is done, before setSource for the next source.
     */
    public void advanceSentenceOffset() {
        if (!TextUtils.isEmpty(text)) {
            sentenceOffset += text.length();
        }
    }

    /**
     * Later writes return 0 after the sink is cleared, until start runs again.
     */
    public int finish() {
        int ret = notifySentence(2, "sentence", sentenceOffset, sentenceOffset, "");

        audioRecord = null;
        sentenceRecord = null;
        sink = null;

        return ret;
    }

    public long getOutputBytes() {
        return outputBytes;
    }

    public boolean hasFailed() {
        return failed;
    }
}
