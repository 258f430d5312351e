package app.player;

import java.util.List;

import org.mivonia.voicelibrary.text.TextSplitBlock;

import speech.SpeechRequest;

/**
 * Callbacks arrive on the main thread through PlayerEventHandler, in the order the events were
 * posted.
 */
public interface PlayerListener {
    void onProgress(long currentTime, int speechIndex, long speechCurrent,
                    boolean isSpeaking, int blockIndex,
                    int start, int end, int stateValue, int engineType);

    void onBlocks(SpeechRequest speechRequest, List<TextSplitBlock> blocks);

    void onStarted();

    void onPaused();

    void onError(int error, String message);

    void onPrepared();

    void onStopped(boolean completed);

    void onItemStart(SpeechRequest playItem);

    void onItemFinished(SpeechRequest playItem, boolean success);

    void onBlockChanged(int blockIndex);
}
