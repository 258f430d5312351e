/*
 * Plays synthesized speech through a PcmAudioTrack and forwards player events to a PlayerListener.
 * onPrepare creates the 16 kHz track and requests transient audio focus when no track exists;
 * onWrite feeds PCM to it in buffer-sized chunks; onStop writes silence, releases the track and
 * abandons focus, so the next prepare builds both again. Pause, resume, buffering and seek act on
 * the track and then notify the listener, and losing audio focus pauses playback. position keeps
 * the last progress value so onError can choose between stopping and pausing.
 */
package app.tts.playback;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import java.util.List;

import contracts.TtsConfig;
import logging.Logger;
import app.player.ResourceIds;
import speech.SpeechRequest;
import org.mivonia.voicelibrary.text.TextSplitBlock;

/**
 * 文本转语音输出工具
 *
 * <p>Description: 文本转语音输出工具</p>
 */
public class SpeechPlayerManager extends TtsPlayer {

    private static final String TAG = "SpeechPlayerManager";

    public PlayerListener listener;
    public PcmAudioTrack pcmPlayer;

    public Context appContext;
    public AudioManager audioManager;
    /**
     * Last position from onProgress, set to 0 in onPrepare.
     */
    public long position;
    /**
     * Kept in a field so abandonAudioFocus gets the same listener instance that was registered.
     */
    public final AudioManager.OnAudioFocusChangeListener mFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            onFocusChange(focusChange);
        }
    };

    public SpeechPlayerManager(Context context, TtsConfig config, int playSampleRate, Looper looper, PlayerListener listener) {
        super(context, config, playSampleRate, looper);
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onSeek(SpeechRequest data) {
        Logger.info(TAG, "onSeekChange");
        if (null != pcmPlayer) {
            pcmPlayer.flush();
        }
    }

    @Override
    public void onBuffering(SpeechRequest data) {
        Logger.info(TAG, "onSpeakLoading");
        if (null != pcmPlayer) {
            // Writes one track buffer of zero bytes, which is silence in PCM, before pausing.
            byte[] tmp = new byte[pcmPlayer.getBufferSize()];
            pcmPlayer.write(tmp, 0, tmp.length);
            pcmPlayer.pause();
        }
        if (null != listener) {
            listener.onSpeakLoading();
        }
    }

    @Override
    public void onPause(SpeechRequest data) {
        Logger.info(TAG, "onSpeakPause");
        if (null != pcmPlayer) {
            pcmPlayer.pause();
        }
        if (null != listener) {
            listener.onSpeakPause();
        }
    }

    @Override
    public void onResume(SpeechRequest data) {
        Logger.info(TAG, "onSpeakResume");
        if (null != pcmPlayer) {
            pcmPlayer.play();
        }
        if (null != listener) {
            listener.onSpeakResume();
        }
    }

    private void onFocusChange(int focusChange) {
        // Every kind of focus loss pauses; regaining focus does nothing, so playback stays paused
        // until resumed by another call.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pause();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepare(SpeechRequest data, List<TextSplitBlock> list) {
        position = 0;
        if (null != listener) {
            listener.onStart(data, list);
        }
        // The track is built once per start and stop cycle; focus is requested only after a
        // successful create, so a failed create leaves focus unrequested.
        if (pcmPlayer == null) {
            // pcmplayer
            audioManager = (AudioManager) appContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // 16000 Hz matches the rate the seek math in PcmStreamReader assumes.
            pcmPlayer = new PcmAudioTrack(16000);
            if (!pcmPlayer.create(audioManager.generateAudioSessionId())) {
                onError(data, -11, appContext.getString(ResourceIds.errorInitAudioTrack));
                return false;
            }
            audioManager.requestAudioFocus(mFocusChange, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }
        Logger.info(TAG, "onSpeakStart " + pcmPlayer);
        return true;
    }

    @Override
    public void onStop(SpeechRequest data, boolean eof) {
        Logger.info(TAG, "onSpeakStop " + pcmPlayer);
        if (null != pcmPlayer) {
            // Silence is written before release, as in onBuffering.
            byte[] tmp = new byte[pcmPlayer.getBufferSize()];
            pcmPlayer.write(tmp, 0, tmp.length);
            pcmPlayer.release();
            pcmPlayer = null;
        }

        if (null != audioManager) {
            audioManager.abandonAudioFocus(mFocusChange);
        }
        if (null != listener) {
            listener.onStop(eof);
        }
    }

    @Override
    public void onProgress(SpeechRequest data, long currentPosition, int bytesPerMs, long totalDuration,
                           boolean isLastSegment, int currentBlockIdx, int segmentIdx, int highlightStart,
                           int highlightCount, int nextHighlightIdx) {
        this.position = currentPosition;
        if (null != listener) {
            listener.onProgress(currentPosition, bytesPerMs, totalDuration, isLastSegment, currentBlockIdx, segmentIdx,
                    highlightStart, highlightCount, nextHighlightIdx);
        }
    }

    @Override
    public int onWrite(SpeechRequest data, byte[] buf, int offset, int size) {
        int ret = 0;
        if (pcmPlayer == null) {
            return -1;
        }
        int remain = size;
        while (remain > 0) {
            // Chunks are capped at the track buffer size; for example 10000 bytes with a 4096-byte
            // buffer go out as 4096, 4096 and 1808.
            int len = Math.min(remain, pcmPlayer.getBufferSize());
            ret = pcmPlayer.write(buf, offset, len);
            remain -= len;
            offset += len;
            if (ret <= 0) {
                Logger.warn(TAG, " mPcmPlayer.write %d", ret);
                return -6;
            }
        }
        return 0;
    }

    @Override
    public void onError(SpeechRequest data, int code, String msg) {
        // With nothing played yet the session is stopped; after some progress it is paused
        // instead.
        if (position == 0) {
            stop();
        } else {
            pause();
        }
        Logger.info(TAG, "onError code %d  %s", code, msg);
        if (null != listener) {
            listener.onError(code, msg);
        }
    }
}
