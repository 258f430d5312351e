/*
 * Reads every audio and JSON record available from an audio cache entry in one advance call,
 * summing audio lengths into bytesRead and decoding the last JSON record into marker. open must be
 * called before advance, since it builds the PacketReader and clears the count, marker and eof
 * flag.
 */
package app.tts.playback;

import org.mivonia.voicelibrary.cache.CacheException;

import app.bytes.BinaryRecord;
import app.bytes.JsonRecord;
import app.bytes.PacketReader;
import app.bytes.Record;
import app.cache.AudioCacheEntry;

/**
 * 根据 Cache 读取语音块
 *
 * <p>Description: 语音合成缓存读取器</p>
 */
public class SpeechCacheReader {
    public final BlockFilter filter = new BlockFilter();
    public PacketReader reader;
    public BinaryRecord currentAudio;
    public JsonRecord textBlock;
    public JsonRecord.Info marker;
    public boolean eof;
    public long bytesRead;

    public long getBytesRead() {
        return bytesRead;
    }

    public JsonRecord.Info getMarker() {
        return marker;
    }

    public boolean isEof() {
        return eof;
    }

    /**
     * Drains records until next gives a non-zero status. The result is true after an error or a
     * terminal status; on status 2 it tells whether any record was read in this call.
     */
    public boolean advance() {
        PacketReader.Result result;
        boolean ret = true;
        boolean advance = false;
        try {
            boolean sync = false;
            result = reader.next(filter, true);
            while (result.status == 0) {
                advance = true;
                Record record = result.record;
                if (record instanceof BinaryRecord) {
                    currentAudio = (BinaryRecord) record;
                    // Counts whole audio records as they are met, not bytes handed to playback.
                    bytesRead += currentAudio.getLength();
                } else if (record instanceof JsonRecord) {
                    textBlock = (JsonRecord) record;
                    sync = true;
                }
                result = reader.next(filter, true);
            }
            if (sync) {
                // Only the last JSON record of the batch is decoded, fetched again by its time
                // through readAt.
                Record record = reader.readAt(textBlock.getTime());
                if (record instanceof JsonRecord) {
                    marker = ((JsonRecord) record).decode();
                }
            }
            // any status other than 2 ends reading for good
            if (result.status != 2) {
                eof = true;
            } else {
                ret = advance;
            }
        } catch (CacheException e) {
            e.printStackTrace();
            eof = true;
        }
        return ret;
    }

    /**
     * eof is cleared here and nowhere else, so a reader that hit the end stays idle until
     * reopened.
     */
    public void open(AudioCacheEntry cache) {
        reader = new PacketReader(cache);
        bytesRead = 0;
        marker = null;
        eof = false;
    }

    public void close() {
        reader = null;
        currentAudio = null;
    }

    public static class BlockFilter implements PacketReader.RecordFilter {
        @Override
        public boolean accept(Record record) {
            return record instanceof BinaryRecord || record instanceof JsonRecord;
        }
    }
}
