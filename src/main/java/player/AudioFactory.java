package player;

import audio.AudioModule;

/**
 * Hands out the app's AudioModule (ContentRepository's backend).
 */
public class AudioFactory {
    public static AudioModule create() {
        return AudioModule.getInstance();
    }
}
