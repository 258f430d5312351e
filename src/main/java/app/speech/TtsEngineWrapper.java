/*
 * Builds its engine once, resolving a type string through EngineType.getValueByType and then
 * TtsEngineFactory, and forwards cancel, speak and destroy to that engine.
 */
package app.speech;

import android.content.Context;
import android.os.Looper;

import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.mivonia.voicelibrary.tts.EngineType;

import app.cache.AudioCacheEntry;
import contracts.TtsConfig;
import speech.SpeechRequest;

public class TtsEngineWrapper {

    public final TtsEngine engine;

    public TtsEngineWrapper(Context context, Looper looper, String type, TtsConfig config, TtsListener listener) {
        // Holds null when the factory has no engine for the resolved type.
        engine = TtsEngineFactory.createEngine(context, looper, EngineType.getValueByType(type), config, listener);
    }

    public void cancel() {
        engine.cancel();
    }

    public void speak(SpeechRequest request, TextSplitBlock block, RoleModel model, AudioCacheEntry cacheEntry, SpeechType speechType, int rate, int volume, int pitch, boolean clearPending, boolean useTtmlSegLen) {
        // Arguments pass through in TtsEngine.speak's rate, volume, pitch order.
        engine.speak(request, block, model, cacheEntry, speechType, rate, volume, pitch, clearPending);
    }

    public void destroy() {
        engine.destroy();
    }
}
