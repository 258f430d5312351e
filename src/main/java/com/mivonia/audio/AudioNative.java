/*
 * Loads the native audio library and runs its FFmpeg setup, returning false instead of throwing on
 * failure.
 */
package com.mivonia.audio;

public class AudioNative {

    public static synchronized boolean loadLibrary() {
        try {
            System.loadLibrary("audio_lib");
            globalInitializeFFmpeg();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static native void globalInitializeFFmpeg();

}
