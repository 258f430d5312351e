package app.speech;

import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.text.TextSplitBlock;

import app.cache.AudioCacheEntry;
import speech.SpeechRequest;

/**
 * Holds the arguments for speaking one text block.
 */
public class SpeechTask {

    public SpeechTask(SpeechRequest listener, TextSplitBlock textBlock, RoleModel roleModel, AudioCacheEntry cacheEntry, SpeechType speechType, int rate, int pitch, int volume) {
        this.listener = listener;
        this.speechType = speechType;
        this.roleModel = roleModel;
        this.textBlock = textBlock;
        // The cache entry is kept as callback and the request as listener.
        this.callback = cacheEntry;
        this.rate = rate;
        this.pitch = pitch;
        this.volume = volume;
    }

    public SpeechRequest listener;
    public TextSplitBlock textBlock;
    public RoleModel roleModel;
    public AudioCacheEntry callback;
    public SpeechType speechType;
    public int rate;
    public int pitch;
    public int volume;
}
