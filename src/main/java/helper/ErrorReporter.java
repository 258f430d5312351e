package helper;

import android.content.Context;
import android.speech.tts.SynthesisCallback;

import logging.Logger;

/**
 * Records a failed system-TTS synthesis (role, status) in the log.
 */
public class ErrorReporter {
    public static void report(Context context, String roleId, int status, SynthesisCallback callback) {
        Logger.error("ErrorReporter", "synthesis failed: role %s status %d", roleId, status);
    }
}
