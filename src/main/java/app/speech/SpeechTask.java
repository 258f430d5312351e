/*
 * Holds the arguments for speaking one text block as public mutable fields: the request, the
 * block, the role model, the cache entry that receives audio, the speech type, and the rate, pitch
 * and volume values.
 */
package app.speech;

import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.text.TextSplitBlock;

import app.cache.AudioCacheEntry;
import speech.SpeechRequest;

public class SpeechTask {

    /**
     * The parameters run rate, pitch, volume, while TtsEngine.speak takes rate, volume, pitch.
     */
    public SpeechTask(SpeechRequest request, TextSplitBlock textBlock, RoleModel roleModel, AudioCacheEntry cacheEntry, SpeechType speechType, int rate, int pitch, int volume) {
        this.request = request;
        this.speechType = speechType;
        this.roleModel = roleModel;
        this.textBlock = textBlock;
        this.cacheEntry = cacheEntry;
        this.rate = rate;
        this.pitch = pitch;
        this.volume = volume;
    }

    public SpeechRequest request;
    public TextSplitBlock textBlock;
    public RoleModel roleModel;
    public AudioCacheEntry cacheEntry;
    public SpeechType speechType;
    public int rate;
    public int pitch;
    public int volume;
}
