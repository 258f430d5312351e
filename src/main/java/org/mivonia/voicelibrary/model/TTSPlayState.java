package org.mivonia.voicelibrary.model;

/**
 * Represents state of the TTS playback.
 */
public enum TTSPlayState {
    /** Preparing to play */
    LOADING,

    /** Playback */
    PLAYING,

    /** Paused */
    PAUSED,

    /** Stopped */
    STOPPED
}
