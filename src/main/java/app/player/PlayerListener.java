package app.player;

import java.util.List;

import org.mivonia.voicelibrary.text.TextSplitBlock;

import speech.SpeechRequest;

/**
 * Callbacks arrive on the main thread through PlayerEventHandler, in the order the events were
 * posted.
 */
public interface PlayerListener {
    void onProgress(long position, int bytesPerMs, long duration,
                    boolean isLast, int blockIndex,
                    int segmentIndex, int highlightStart, int highlightLength, int nextHighlightStart);

    void onBlocks(SpeechRequest speechRequest, List<TextSplitBlock> blocks);

    void onStarted();

    void onPaused();

    void onError(int error, String message);

    void onLoading();

    void onStopped(boolean completed);

    void onItemStart(SpeechRequest playItem);

    void onItemFinished(SpeechRequest playItem, boolean success);

    void onBlockChanged(int blockIndex);
}
