package app.helper;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import app.data.ServiceLocator;

/**
 * App-wide refresh helpers: after the voices changed, and after another user signed in.
 */
public class AppHelper {

    /**
     * Voices were added or removed: tells the system text-to-speech settings that this engine's
     * voice data changed, so they ask the engine again.
     */
    public static void refresh(Context context) {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED);
        context.sendBroadcast(intent);
    }

    /** Another user signed in: fetches that user's subscription statuses anew. */
    public static void update(Context context) {
        ServiceLocator.getInstance().getMainRepository().refresh();
    }

    /** True for a light build of the app (package name ending in ".lite"). */
    public static boolean isLightVersion(Context context) {
        return context.getPackageName().endsWith(".lite");
    }
}
