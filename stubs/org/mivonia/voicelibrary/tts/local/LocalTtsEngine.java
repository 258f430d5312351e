/*
 * Stand-in for the on-device voice engine of the offline ("local") voice roles
 * (org.mivonia.voicelibrary.tts.local.LocalTtsEngine), whose synthesis library is not available.
 * It does not speak: it computes 16 kHz mono 16-bit PCM from the block's text - a short tone per
 * letter or digit, silence for spaces and longer silence after punctuation - whose length follows
 * the rate, whose tone follows the pitch and whose loudness follows the volume. It reports the
 * audio through the same listener calls a real engine makes (as PollyTtsEngine does), so the cache,
 * readers, player and export after it run on real data.
 */
package org.mivonia.voicelibrary.tts.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.charset.StandardCharsets;

import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.cache.CacheException;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.text.SpeechAttributes;
import org.mivonia.voicelibrary.text.TextSplitBlock;

import app.cache.AudioCacheEntry;
import app.speech.SpeechTask;
import app.speech.TtsEngine;
import app.speech.TtsListener;
import app.speech.TtsListenerWrapper;
import contracts.TtsConfig;
import speech.SpeechRequest;

public class LocalTtsEngine implements TtsEngine {
    public static final int SAMPLE_RATE = 16000;
    public static final int ERROR_SYNTHESIS = -2;
    private static final int MSG_SPEAK = 1;
    /** Length of one letter at the normal rate (50), in ms. */
    private static final int CHAR_MS = 70;

    private final TtsListener listener;
    private final Handler handler;
    private final Sink sink = new Sink();
    private volatile boolean cancelled;

    public LocalTtsEngine(Context context, Looper looper, TtsConfig config, TtsListener listener) {
        this.listener = listener;
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SPEAK) {
                    synthesize((SpeechTask) msg.obj);
                }
            }
        };
    }

    @Override
    public synchronized void speak(SpeechRequest request, TextSplitBlock block, RoleModel model, AudioCacheEntry cacheEntry,
                                   SpeechType speechType, int rate, int volume, int pitch, boolean clearPending) {
        if (clearPending) {
            handler.removeMessages(MSG_SPEAK);
        }
        cancelled = false;
        Message.obtain(handler, MSG_SPEAK, new SpeechTask(request, block, model, cacheEntry, speechType, rate, pitch, volume)).sendToTarget();
    }

    @Override
    public synchronized void cancel() {
        cancelled = true;
    }

    @Override
    public void destroy() {
    }

    private void synthesize(SpeechTask task) {
        AudioCacheEntry entry = task.cacheEntry;
        TextSplitBlock block = task.textBlock;
        if (entry != null) {
            if (!entry.isWriting()) {
                return;
            }
            try {
                entry.open();
            } catch (CacheException e) {
                e.printStackTrace();
                return;
            }
        }
        if (listener != null) {
            listener.onBlockStart(block);
        }

        int rate = task.rate;
        int pitch = task.pitch;
        int volume = task.volume;
        if (block instanceof TextSplitBlock.TextBlock && ((TextSplitBlock.TextBlock) block).getAttrs() != null) {
            SpeechAttributes attrs = ((TextSplitBlock.TextBlock) block).getAttrs();
            rate = attrs.getSpeed();
            pitch = attrs.getPitch();
            volume = attrs.getVolume();
        }
        String text = block instanceof TextSplitBlock.TextBlock ? ((TextSplitBlock.TextBlock) block).getText() : "";
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);

        boolean succeeded = false;
        try {
            sink.start(entry);
            sink.setSource(text, textBytes);
            int byteOffset = 0;
            int i = 0;
            while (i < text.length()) {
                if (cancelled) {
                    throw new CacheException("cancelled");
                }
                // one word (or one run of other characters) per chunk, reported with its byte range
                int end = i;
                boolean word = Character.isLetterOrDigit(text.codePointAt(i));
                while (end < text.length() && Character.isLetterOrDigit(text.codePointAt(end)) == word) {
                    end += Character.charCount(text.codePointAt(end));
                }
                String piece = text.substring(i, end);
                int pieceBytes = piece.getBytes(StandardCharsets.UTF_8).length;
                byte[] pcm = render(piece, rate, pitch, volume);
                if (pcm.length > 0) {
                    int ret = listener != null ? listener.onOutput(pcm, pcm.length, 0, byteOffset, pieceBytes) : 0;
                    if (ret == 0) {
                        ret = sink.onOutput(pcm, pcm.length, 0, byteOffset, pieceBytes);
                    }
                    if (ret != 0) {
                        throw new CacheException("output failed " + ret);
                    }
                }
                byteOffset += pieceBytes;
                i = end;
            }
            sink.advanceSentenceOffset();
            if (sink.finish() != 0) {
                throw new CacheException("finish failed");
            }
            if (entry != null) {
                entry.commit();
            }
            succeeded = true;
        } catch (Throwable e) {
            if (!cancelled && listener != null) {
                listener.onError(MSG_SPEAK, ERROR_SYNTHESIS, "local synthesis failed: " + e.getMessage(), block);
            }
            if (entry != null) {
                try {
                    entry.abort();
                } catch (CacheException ce) {
                    ce.printStackTrace();
                }
            }
        }
        if (listener != null) {
            listener.onBlockEnd(block, succeeded ? sink.getOutputBytes() / 32 : 0, succeeded);
        }
    }

    /**
     * PCM of a piece of text: per letter or digit a tone with a short fade in and out, per space
     * a short pause, per punctuation mark a longer pause. rate/pitch/volume are 0..100, 50 normal.
     */
    public static byte[] render(String piece, int rate, int pitch, int volume) {
        double lengthFactor = Math.pow(2, (50 - rate) / 50.0);
        double baseFreq = 220 * Math.pow(2, (pitch - 50) / 50.0);
        double amplitude = Math.min(30000, 12000 * volume / 50.0);
        int charSamples = (int) (CHAR_MS * lengthFactor * SAMPLE_RATE / 1000);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < piece.length(); ) {
            int cp = piece.codePointAt(i);
            i += Character.charCount(cp);
            int samples;
            double freq = 0;
            if (Character.isLetterOrDigit(cp)) {
                samples = charSamples;
                freq = baseFreq * Math.pow(2, (cp % 12) / 24.0);
            } else if (Character.isWhitespace(cp)) {
                samples = charSamples / 2;
            } else {
                samples = charSamples * 3;
            }
            int fade = Math.min(samples / 4, SAMPLE_RATE / 200);
            for (int n = 0; n < samples; n++) {
                double v = 0;
                if (freq > 0) {
                    double env = 1;
                    if (n < fade) {
                        env = n / (double) fade;
                    } else if (n >= samples - fade) {
                        env = (samples - n) / (double) fade;
                    }
                    v = amplitude * env * Math.sin(2 * Math.PI * freq * n / SAMPLE_RATE);
                }
                short s = (short) Math.round(v);
                out.write(s & 0xff);
                out.write((s >> 8) & 0xff);
            }
        }
        return out.toByteArray();
    }

    private static class Sink extends TtsListenerWrapper {
    }
}
