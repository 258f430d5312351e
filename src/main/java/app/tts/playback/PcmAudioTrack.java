/*
 * Wraps one streaming 16-bit mono AudioTrack at a fixed sample rate. create() sizes the buffer and
 * builds the track, and then play, pause, write, flush and release act on it. create must succeed
 * before the playback methods are called, since they use audioTrack directly. write blocks until
 * its data is queued and keeps a running byte count, which flush and release reset.
 */
package app.tts.playback;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import logging.Logger;

public class PcmAudioTrack {

    public int sampleRate;
    public int bufferSize;
    public AudioTrack audioTrack;

    /**
     * Bytes accepted by write since create or since the last flush or release; error returns add
     * nothing.
     */
    public long writtenBytes = 0;

    @SuppressLint("Range")
    public PcmAudioTrack(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void release() {
        audioTrack.stop();
        audioTrack.release();
        writtenBytes = 0;
    }

    public void flush() {
        audioTrack.flush();
        writtenBytes = 0;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public boolean create(int audioSessionId) {
        try {
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            int unitSize = minBufferSize;
            // grow in steps of the minimum size until at least 120 ms of audio fits
            while (minBufferSize < 120 * (sampleRate / 1000 * 2)) {
                // With integer math, 16000 Hz needs 120 × 32 = 3840 bytes, so a 1280-byte minimum
                // grows 1280, 2560, 3840 and stops there.
                minBufferSize += unitSize;
            }
            bufferSize = minBufferSize;
            Logger.info("PcmPlayer", "min buffer size %d", bufferSize);

            AudioAttributes attr = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();

            AudioFormat format = new AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .build();

            // setPerformanceMode requires API 26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioTrack.Builder builder = new AudioTrack.Builder();
                // The chained setters act on the same builder, so build() below sees the
                // low-latency mode, format, attributes, buffer size and session.
                AudioTrackBuilders.withPerformanceMode(builder, AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
                        .setAudioFormat(format)
                        .setAudioAttributes(attr)
                        .setBufferSizeInBytes(bufferSize)
                        .setSessionId(audioSessionId);
                audioTrack = builder.build();
            } else {
                // Before API 26 the constructor takes the same attributes, format, buffer size and
                // session, in stream mode.
                audioTrack = new AudioTrack(attr, format, bufferSize, AudioTrack.MODE_STREAM, audioSessionId);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public void pause() {
        audioTrack.pause();
    }

    public void play() {
        audioTrack.play();
    }

    public int write(byte[] data, int offset, int size) {
        // API 23 and later asks for a blocking write explicitly; the older overload also blocks in
        // stream mode.
        int ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? audioTrack.write(data, offset, size, AudioTrack.WRITE_BLOCKING) : audioTrack.write(data, offset, size);
        switch (ret) {
            case AudioTrack.ERROR_BAD_VALUE:
            case AudioTrack.ERROR:
            case AudioTrack.ERROR_DEAD_OBJECT:
            case AudioTrack.ERROR_INVALID_OPERATION:
                // All four listed error codes collapse to -1, and only non-error results reach the
                // byte count.
                return -1;
        }

        writtenBytes += ret;

        return ret;
    }
}
