/*
 * Receives player events from SpeechPlayerManager: start with the request and its text blocks,
 * stop with whether it ran to the end, progress with position and highlight indexes, errors with a
 * code, and loading, pause and resume.
 */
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

    void onStop(boolean finished);

    /**
     * SpeechPlayerManager passes on the arguments of TtsPlayer.onProgress in the same order.
     */
    void onProgress(long currentPosition, int bytesPerMs, long totalDuration, boolean isLastSegment, int currentBlockIdx,
                    int segmentIdx, int highlightStart, int highlightCount, int nextHighlightIdx);

    void onSpeakLoading();

    void onSpeakPause();

    void onSpeakResume();
}
