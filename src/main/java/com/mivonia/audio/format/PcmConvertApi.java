/*
 * Native create, destroy and PCM-write functions used by PcmConvert; create returns its handle
 * through a one-element array.
 */
package com.mivonia.audio.format;

import com.mivonia.audio.AudioNative;

public class PcmConvertApi extends AudioNative {

    public static native int create(long[] mOutWrapP, String url);

    public static native int destroyApi(long ptr);

    public static native int writePcm(long ptr, byte[] data, int size, int[] outLength, boolean isEnd);

}
