package app.cache;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.text.SpeechAttributes;
import org.mivonia.voicelibrary.text.TextSplitBlock;

import speech.SpeechRequest;

/**
 * The speech cache: synthesized blocks kept in memory, keyed by role, engine, block text and
 * speech settings, so the same block is not synthesized twice. Least recently used complete
 * entries are dropped above MAX_BYTES.
 */
public class CacheManager {
    private static final long MAX_BYTES = 64L * 1024 * 1024;
    private static CacheManager instance;

    private final LinkedHashMap<String, AudioCacheEntry> entries = new LinkedHashMap<>(16, 0.75f, true);

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public static String keyOf(SpeechRequest request, RoleModel role, TextSplitBlock.TextBlock block) {
        SpeechAttributes attrs = block.getAttrs();
        StringBuilder key = new StringBuilder();
        key.append(role.getId()).append('|').append(role.getEngineType())
                .append('|').append(request.getSpeed()).append(',').append(request.getPitch()).append(',').append(request.getVolume());
        if (attrs != null) {
            key.append('|').append(attrs.getSpeed()).append(',').append(attrs.getPitch()).append(',').append(attrs.getVolume());
        }
        key.append('|').append(block.getText());
        return key.toString();
    }

    /**
     * The entry for this block if one is cached (being written, complete or failed), else null.
     */
    public synchronized AudioCacheEntry lookup(Context context, SpeechRequest request, RoleModel role, TextSplitBlock.TextBlock block) {
        return entries.get(keyOf(request, role, block));
    }

    /**
     * A new empty entry for the engine to write, replacing any cached one for the same block.
     */
    public synchronized AudioCacheEntry create(Context context, SpeechRequest request, RoleModel role, TextSplitBlock.TextBlock block) {
        AudioCacheEntry entry = new AudioCacheEntry(keyOf(request, role, block));
        AudioCacheEntry old = entries.put(entry.key, entry);
        if (old != null) {
            old.markDone();
        }
        return entry;
    }

    /**
     * The player no longer needs the entry. A complete entry stays cached; an unfinished or failed
     * one leaves the cache, so the block is synthesized again when it is needed.
     */
    public synchronized void release(AudioCacheEntry entry) {
        if (entry == null) {
            return;
        }
        if (entry.key == null) {
            entry.markDone();
            return;
        }
        if (!entry.isReady() && entries.get(entry.key) == entry) {
            entries.remove(entry.key);
            entry.markDone();
        }
    }

    synchronized void onCommitted(AudioCacheEntry entry) {
        long total = 0;
        for (AudioCacheEntry e : entries.values()) {
            total += e.size();
        }
        Iterator<Map.Entry<String, AudioCacheEntry>> it = entries.entrySet().iterator();
        while (total > MAX_BYTES && it.hasNext()) {
            AudioCacheEntry e = it.next().getValue();
            if (e != entry && e.isReady()) {
                total -= e.size();
                it.remove();
                e.markDone();
            }
        }
    }

    synchronized void onFailed(AudioCacheEntry entry) {
        if (entry.key != null && entries.get(entry.key) == entry) {
            entries.remove(entry.key);
        }
    }

    public synchronized void clear() {
        for (AudioCacheEntry e : entries.values()) {
            e.markDone();
        }
        entries.clear();
    }
}
