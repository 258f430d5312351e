/*
 * Picks a TtsEngine implementation from an engine type and hands the same context, looper, config
 * and listener to whichever constructor it chooses.
 */
package app.speech;

import android.content.Context;
import android.os.Looper;

import org.mivonia.voicelibrary.tts.EngineType;
import org.mivonia.voicelibrary.tts.local.LocalTtsEngine;

import contracts.TtsConfig;
import app.tts.PollyTtsEngine;

public class TtsEngineFactory {

    public static TtsEngine createEngine(Context context, Looper looper, EngineType engineType, TtsConfig config, TtsListener listener) {
        if (engineType == EngineType.LOCAL) {
            return new LocalTtsEngine(context, looper, config, listener);
        } else if (engineType == EngineType.POLLY || engineType == EngineType.POLLY_NATURE) {
            return new PollyTtsEngine(context, looper, config, listener);
        }
        // Any other type, including a null type, yields null.
        return null;
    }
}
