package com.mivonia.audio.mixer;

/**
 * One input of a mix: a PCM source file, its volume (0..1) and whether it loops.
 */
public final class MixerSource {
    public final String mPath;
    public final float mVolume;
    public final boolean mLoop;

    public MixerSource(String mPath, float mVolume, boolean mLoop) {
        this.mPath = mPath;
        this.mVolume = mVolume;
        this.mLoop = mLoop;
    }
}
