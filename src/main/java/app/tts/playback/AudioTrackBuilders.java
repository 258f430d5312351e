package app.tts.playback;

import android.media.AudioTrack;

/**
 * Wraps the API 26 setPerformanceMode call; the caller checks the SDK level first.
 */
public final class AudioTrackBuilders {

    /**
     * Returns the same builder, so later setters chain onto it.
     */
    public static AudioTrack.Builder withPerformanceMode(AudioTrack.Builder builder, int performanceMode) {
        return builder.setPerformanceMode(performanceMode);
    }
}
