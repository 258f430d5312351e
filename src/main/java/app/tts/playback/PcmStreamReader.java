/*
 * Pulls raw PCM bytes for playback out of an audio cache entry through a PacketReader, passing
 * over JSON records but keeping the last decoded one as the current marker, and counting delivered
 * bytes in position. open must run first, since it builds the PacketReader that read, seek and
 * reset use, and it also opens a second SpeechCacheReader on the same entry. Each read call
 * advances that second reader once, so its byte count and marker can be compared with the playback
 * ones. seek rewinds and rescans records to land on a byte offset derived from milliseconds.
 */
package app.tts.playback;

import org.mivonia.voicelibrary.cache.CacheException;

import app.bytes.BinaryRecord;
import app.bytes.JsonRecord;
import app.bytes.PacketReader;
import app.bytes.Record;
import app.cache.AudioCacheEntry;
import logging.Logger;

/**
 * <p>Description:PCM文件</p>
 */
public class PcmStreamReader {
    /**
     * Passes only audio and JSON records to the loops in advanceToAudio and seek.
     */
    public final PlaybackBlockFilter filter = new PlaybackBlockFilter();
    public PacketReader cache;
    public BinaryRecord currentAudio;
    public JsonRecord.Info marker;
    /**
     * Byte index into currentAudio, meaningful only while currentAudio is not null.
     */
    public int offset;
    /**
     * Set on a cache error or on any status other than 0 or 2; read then stops, returning -1 if it
     * has copied nothing.
     */
    public boolean failed;
    public long position;
    public AudioCacheEntry source;
    public final SpeechCacheReader reader = new SpeechCacheReader();

    public AudioCacheEntry getSource() {
        return source;
    }

    public JsonRecord.Info getMarker() {
        return marker;
    }

    public long getPosition() {
        return position;
    }

    public JsonRecord.Info getReaderMarker() {
        return reader.getMarker();
    }

    public long getReaderPosition() {
        return reader.getBytesRead();
    }

    public boolean isReaderEof() {
        return reader.isEof();
    }

    /**
     * Returns true when a new audio record is loaded or when failed has been set, so read loops
     * once more and sees the flag; returns false only on status 2, which ends the current read
     * without marking failure.
     */
    public final boolean advanceToAudio() {
        PacketReader.Result result;
        try {
            result = cache.next(filter, false);
            // JSON records before the next audio record only update marker, so the last one
            // decoded wins.
            while (result.status == 0 && !(result.record instanceof BinaryRecord)) {
                Record record = result.record;
                if (record instanceof JsonRecord) {
                    marker = ((JsonRecord) record).decode();
                }
                result = cache.next(filter, false);
            }
            if (result.status == 0) {
                currentAudio = (BinaryRecord) result.record;
                // Each new audio record is read from its start.
                offset = 0;
                return true;
            }
            if (result.status != 2) {
                failed = true;
                return true;
            }
            return false;
        } catch (CacheException e) {
            e.printStackTrace();
            failed = true;
        }
        return true;
    }

    /**
     * Fills buffer from successive audio records until it is full, the stream gives status 2, or a
     * failure occurs. The result is the byte count, which is 0 when status 2 comes before any
     * byte, and -1 only when failed is set with nothing copied.
     */
    public int read(byte[] buffer) {
        int count = 0;
        prepareReader();
        while (count < buffer.length) {
            if (failed) {
                if (count == 0) {
                    return -1;
                }
                break;
            }
            if (currentAudio == null || currentAudio.getLength() <= offset) {
                if (!advanceToAudio()) {
                    break;
                }
                continue;
            }
            int read = currentAudio.read(offset, buffer, count, buffer.length - count);
            if (read > 0) {
                count += read;
                offset += read;
                position += read;
            }
        }
        return count;
    }

    /**
     * offset is left as it is: with currentAudio null the next read calls advanceToAudio, which
     * sets offset to 0.
     */
    public void reset() {
        if (cache != null) {
            cache.rewind();
        }
        currentAudio = null;
        marker = null;
        failed = false;
        position = 0;
    }

    public void seek(long ms) {
        // 16 kHz, 2 bytes per sample
        long bytes = Math.max(16000L * ms / 1000L * 2L, 0L);
        reset();
        BinaryRecord tail = null;
        JsonRecord jTail = null;
        long head = 0;
        // True when the last audio record met ends at or before the target and is already in head.
        boolean tailCounted = false;
        try {
            while (head < bytes) {
                // Walks records from the rewound start, adding whole audio records to head until
                // the next one would pass the target.
                PacketReader.Result result = cache.next(filter, true);
                if (result.status != 0) {
                    break;
                }
                Record record = result.record;
                if (record instanceof BinaryRecord) {
                    tail = (BinaryRecord) record;
                    tailCounted = false;
                    if (tail.getLength() + head > bytes) {
                        break;
                    }
                    head += tail.getLength();
                    tailCounted = true;
                } else if (record instanceof JsonRecord) {
                    jTail = (JsonRecord) result.record;
                }
            }
            // The last JSON and audio records met are fetched again by their time, so marker and
            // currentAudio come from cache.readAt rather than from the scan.
            if (jTail != null) {
                Record record = cache.readAt(jTail.getTime());
                if (record instanceof JsonRecord) {
                    marker = ((JsonRecord) record).decode();
                }
            }
            if (tail != null) {
                Record record = cache.readAt(tail.getTime());
                if (record instanceof BinaryRecord) {
                    currentAudio = (BinaryRecord) cache.readAt(tail.getTime());
                    // The offset into tail is the remaining distance, clamped to its length. For
                    // example, records of 32000 and 32000 bytes with a 48000-byte target give head
                    // 32000, offset 16000 and position 48000.
                    // A tail already counted in head is positioned at its end, so it is not played
                    // again.
                    offset = tailCounted ? record.getLength() : (int) Math.max(Math.min(record.getLength(), bytes - head), 0);
                    position = tailCounted ? head : head + offset;
                }
            }
        } catch (Throwable e) {
            Logger.error("PcmStreamReader", "seek error %d", ms);
            e.printStackTrace();
            currentAudio = null;
            offset = 0;
            position = 0;
            cache.rewind();
        }
    }

    /**
     * The PacketReader and the second reader each get their own position on the same entry; reset
     * then rewinds the PacketReader and clears the playback state.
     */
    public void open(AudioCacheEntry cache) {
        source = cache;
        reader.open(cache);
        this.cache = new PacketReader(cache);
        reset();
    }

    public void close() {
        reader.close();
        // cache is cleared before reset, so reset does not rewind it.
        cache = null;
        reset();
    }

    /**
     * Once the second reader reaches eof it is not advanced again until the next open.
     */
    public boolean prepareReader() {
        // Returns false once eof is set, otherwise the result of one advance call.
        if (!reader.isEof()) {
            return reader.advance();
        }
        return false;
    }

    public static class PlaybackBlockFilter implements PacketReader.RecordFilter {
        @Override
        public boolean accept(Record record) {
            return record instanceof BinaryRecord || record instanceof JsonRecord;
        }
    }

}
