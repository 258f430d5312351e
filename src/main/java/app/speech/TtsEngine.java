/*
 * A speech engine contract: speak renders one text block with a role model, speech settings, a
 * cache entry and a clearPending flag, and cancel and destroy are the other two controls.
 */
package app.speech;

import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.text.TextSplitBlock;

import app.cache.AudioCacheEntry;
import speech.SpeechRequest;

public interface TtsEngine {

    void speak(SpeechRequest request, TextSplitBlock block, RoleModel model, AudioCacheEntry cacheEntry, SpeechType speechType, int rate, int volume, int pitch, boolean clearPending);

    void cancel();

    void destroy();
}
