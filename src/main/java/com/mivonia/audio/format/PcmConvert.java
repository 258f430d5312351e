/*
 * Wraps a native handle that writes PCM data to an output file. openOutFile creates the handle,
 * writePcmData feeds chunks to it, and close releases it. Synchronized methods serialize all
 * access to the handle.
 */
package com.mivonia.audio.format;

import logging.Logger;

public class PcmConvert {

    private static final String TAG = "PcmConvert";

    /**
     * Native handle; zero means no file is open.
     */
    private long ptr = 0;

    public byte[] buffer;

    private int offset;


    /**
     * One-element array passed to every native write call as an out-parameter.
     */
    public int[] outLength = new int[1];


    public synchronized void close() {
        if (ptr == 0) {
            return;
        }
        PcmConvertApi.destroyApi(ptr);
        ptr = 0;
    }

    public synchronized int openOutFile(String outFileName) {
        long[] outPtr = new long[1];
        int ret = PcmConvertApi.create(outPtr, outFileName);
        if (ret == 0) {
            // A file still open is closed before its handle is replaced.
            close();
            ptr = outPtr[0];
            Logger.log(TAG, "open file success ");
        } else {
            return ret;
        }

        return 0;
    }

    public synchronized int writePcmData(byte[] buffer, int writeLength, boolean isEnd) {
        if (ptr == 0)
            return -1;


        return PcmConvertApi.writePcm(ptr, buffer, writeLength, outLength, isEnd);
    }
}
