/*
 * Connects a text-to-speech player and exporter to listener notifications. The constructor starts
 * one background HandlerThread, and both SpeechPlayerManager and SpeechExportManager use its
 * looper. The player is given an EngineListenerAdapter, which turns engine callbacks into
 * PlayerEventHandler posts; those posts reach PlayerListener objects on the main thread. The
 * public playback and export methods forward to the managers, and release is meant to come last
 * because it stops both managers and ends the thread.
 */
package app.player;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.List;

import org.mivonia.voicelibrary.model.TTSPlayState;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.mivonia.voicelibrary.tts.EngineType;

import contracts.TtsConfig;
import speech.SpeechRequest;
import app.tts.playback.PlayerCallback;
import app.tts.playback.SpeechExportManager;
import app.tts.playback.SpeechPlayerManager;

public class TtsController {
    public final PlayerEventHandler eventHandler;
    public final Context appContext;
    public final SpeechPlayerManager playerManager;
    public final SpeechExportManager exportManager;
    public final HandlerThread playerThread;

    public TtsController(Context context, TtsConfig config) {
        appContext = context.getApplicationContext();
        eventHandler = new PlayerEventHandler();
        playerThread = new HandlerThread("playerThread");
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not running.
        playerThread.start();
        playerManager = new SpeechPlayerManager(context, config, 16000, playerThread.getLooper(),
                new EngineListenerAdapter());
        exportManager = new SpeechExportManager(context, config, 16000, playerThread.getLooper());
    }

    public void addListener(PlayerListener listener) {
        eventHandler.addListener(listener);
    }

    public void removeListener(PlayerListener listener) {
        eventHandler.removeListener(listener);
    }

    public TTSPlayState getPlayState() {
        return playerManager.getState();
    }

    public void export(SpeechRequest request, String destinationPath, PlayerCallback callback) {
        playerManager.pause();
        // Pauses playback first so the player does not keep running while the export uses the same
        // looper.
        exportManager.startExport(request, destinationPath, callback);
    }

    public void stopExport() {
        exportManager.stop();
    }

    public void play(SpeechRequest request) {
        if (!isRequestValid(request))
            return;
        // Stopping first ends any current request, which sends its item-end and stopped events,
        // before the new request starts.
        playerManager.stop();
        playerManager.start(request);
    }

    public void resume() {
        playerManager.resume();
    }

    public void pause() {
        playerManager.pause();
    }

    public void stop() {
        playerManager.stop();
    }

    /**
     * The float is a seek target in percent (Home's progress bar).
     */
    public void seekTo(float percent) {
        playerManager.seek(percent);
    }

    public void release() {
        playerManager.stop();
        exportManager.stop();
        // quitSafely lets messages that are already due finish and then ends the looper that both
        // managers use, so neither manager can be used after this call.
        playerThread.quitSafely();
    }

    public final boolean isRequestValid(SpeechRequest request) {
        if (request == null) {
            // All three failures report code -7 through the event handler. The checks stop at the
            // first failure and return false without touching the player.
            eventHandler.notifyError(-7, "data is null");
            return false;
        }
        if (request.getRole() == null || TextUtils.isEmpty(request.getRole().getId())
                || EngineType.getValueByType(request.getRole().getEngineType()) == EngineType.UNKNOWN) {
            eventHandler.notifyError(-7, "select role error");
            return false;
        }
        if (TextUtils.isEmpty(request.getText())) {
            eventHandler.notifyError(-7, "Please input text");
            return false;
        }
        return true;
    }

    public class EngineListenerAdapter implements app.tts.playback.PlayerListener {
        private SpeechRequest current;
        /**
         * -1 means no block has been reported yet for the current item; onStart resets it.
         */
        private int lastBlock = -1;

        @Override
        public void onSpeakLoading() {
            eventHandler.notifyLoading();
        }

        @Override
        public void onError(int error, String message) {
            eventHandler.notifyError(error, message);
        }

        @Override
        public void onStart(SpeechRequest request, List<TextSplitBlock> blocks) {
            current = request;
            lastBlock = -1;
            eventHandler.notifyItemStart(request);
            eventHandler.notifyBlocks(request, blocks);
        }

        @Override
        public void onStop(boolean finished) {
            // Item end is sent only once per started item, because current is cleared here. A
            // later onStop, or an onStop with no item started, sends only the stopped event.
            if (current != null) {
                eventHandler.notifyItemEnd(current, finished);
                current = null;
            }
            eventHandler.notifyStopped(finished);
        }

        @Override
        public void onProgress(long position, int bytesPerMs, long duration, boolean isLast, int blockIndex, int segmentIndex, int highlightStart, int highlightLength, int nextHighlightStart) {
            // Example: progress for blocks 0, 0, 1 sends onBlockChanged(0) and then
            // onBlockChanged(1), each posted before its progress event. After a reset to -1, the
            // first progress of an item always reports a block change unless its index is -1.
            if (blockIndex != lastBlock) {
                lastBlock = blockIndex;
                eventHandler.notifyBlockChanged(blockIndex);
            }
            eventHandler.notifyProgress(position, bytesPerMs, duration, isLast, blockIndex, segmentIndex, highlightStart, highlightLength, nextHighlightStart);
        }

        @Override
        public void onSpeakResume() {
            eventHandler.notifyStarted();
        }

        @Override
        public void onSpeakPause() {
            eventHandler.notifyPaused();
        }
    }
}
