/*
 * Holds a mixer's sources and output format: sample rate, channel count and frame duration in
 * milliseconds. The fields are public and final, and getters also expose them. The sources array
 * is stored exactly as passed, so its elements can still be changed by the caller.
 */
package com.mivonia.audio.mixer;

public final class MixerConfig {

    public final MixerSource[] mSources;
    public final int mOutputSampleRate;
    public final int mOutputChannelNum;
    public final int mFrameDurationMs;

    public MixerConfig(MixerSource[] mSources, int mOutputSampleRate, int mOutputChannelNum,
                       int mFrameDurationMs) {
        this.mSources = mSources;
        this.mOutputSampleRate = mOutputSampleRate;
        this.mOutputChannelNum = mOutputChannelNum;
        this.mFrameDurationMs = mFrameDurationMs;
    }

    public int getFrameDurationMs() {
        return mFrameDurationMs;
    }

    public int getOutputChannelNum() {
        return mOutputChannelNum;
    }

    public int getOutputSampleRate() {
        return mOutputSampleRate;
    }

    public MixerSource[] getSources() {
        return mSources;
    }

    @Override
    public String toString() {
        // Concatenating the array prints its identity string, not the sources' contents.
        return "MixerConfig{" +
                "mSources=" + mSources +
                ",mOutputSampleRate=" + mOutputSampleRate +
                ",mOutputChannelNum=" + mOutputChannelNum +
                ",mFrameDurationMs=" + mFrameDurationMs +
                '}';
    }

}
