package app.tts.playback;

import java.util.List;

import speech.SpeechRequest;
import org.mivonia.voicelibrary.text.TextSplitBlock;

/**
 * <p>Description: 播放器相关事件实现</p>
 */
public interface PlayerListener {

    void onError(int errorCode, String errorMessage);

    void onStart(SpeechRequest data, List<TextSplitBlock> texts);

    void onStop(boolean flag);

    /**
     * SpeechPlayerManager passes its progress, totalDur, totalSize and eof into the first four
     * parameters, in that order.
     */
    void onProgress(long position, int positionPercent, long totalDuration, boolean runtimeDur, int startChar,
                    int endChar, int startWord, int endWord, int percentage);

    void onSpeakLoading();

    void onSpeakPause();

    void onSpeakResume();
}
