/*
 * Delivers player events to registered PlayerListener objects on the main thread. Each notify
 * method packs its arguments into a Message, with ints in arg1, objects in obj, an Object[] pair
 * for blocks and a pooled PlaybackParams for progress, then posts it. handleMessage runs on the
 * main looper, unpacks the message and calls the matching callback on every listener. Adding and
 * removing listeners go through the same queue, so the list is read and changed only on the main
 * thread, and a change takes effect in posting order relative to the events around it.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.mivonia.voicelibrary.text.TextSplitBlock;

import app.tts.model.PlaybackParams;
import speech.SpeechRequest;

public class PlayerEventHandler extends Handler {
    /**
     * The notify methods post with one of these codes and handleMessage switches on them; the two
     * CMD codes are handled before the listener loop and never reach a listener.
     */
    private static final int EVENT_ERROR = -1;
    private static final int EVENT_BLOCK_CHANGED = 0;
    private static final int EVENT_ITEM_START = 1;
    private static final int EVENT_ITEM_END = 2;
    private static final int EVENT_ON_BLOCKS = 3;
    private static final int EVENT_STARTED = 4;
    private static final int EVENT_PAUSED = 5;
    private static final int EVENT_LOADING = 6;
    private static final int EVENT_STOPPED = 7;
    private static final int EVENT_ON_PROGRESS = 8;
    private static final int CMD_ADD_LISTENER = 9;
    private static final int CMD_REMOVE_LISTENER = 10;

    /**
     * Changed only inside handleMessage. add does not check for duplicates, so a listener added
     * twice is called twice per event until it is removed twice.
     */
    public List<PlayerListener> listeners = new ArrayList<>();

    public PlayerEventHandler() {
        // Binding to the main looper makes every callback run on the UI thread, whatever thread
        // called the notify method.
        super(Looper.getMainLooper());
    }

    public void addListener(PlayerListener listener) {
        // Posting instead of adding directly keeps every list change on the main thread. A
        // listener that removes itself inside a callback therefore does not change the list while
        // the loop in handleMessage is iterating it.
        Message.obtain(this, CMD_ADD_LISTENER, listener).sendToTarget();
    }

    public void removeListener(PlayerListener listener) {
        Message.obtain(this, CMD_REMOVE_LISTENER, listener).sendToTarget();
    }

    public void notifyError(int error, String message) {
        // The error code travels in arg1 and the text in obj; arg2 is unused.
        Message.obtain(this, EVENT_ERROR, error, 0, message).sendToTarget();
    }

    public void notifyBlocks(SpeechRequest request, List<TextSplitBlock> blocks) {
        // Both objects are carried in one array because a Message has a single obj slot;
        // handleMessage reads index 0 as the request and index 1 as the blocks.
        Message.obtain(this, EVENT_ON_BLOCKS, new Object[]{request, blocks}).sendToTarget();
    }

    public void notifyProgress(long position, int bytesPerMs, long duration, boolean isLast, int blockIndex, int segmentIndex, int highlightStart, int highlightLength, int nextHighlightStart) {
        // Taken from a pool; handleMessage returns it after all listeners have been called.
        PlaybackParams params = PlaybackParams.obtain();
        params.position = position;
        params.bytesPerMs = bytesPerMs;
        params.duration = duration;
        params.isLast = isLast;
        params.blockIndex = blockIndex;
        params.segmentIndex = segmentIndex;
        params.highlightStart = highlightStart;
        params.highlightLength = highlightLength;
        params.nextHighlightStart = nextHighlightStart;
        // only the latest progress update is kept in the queue
        removeMessages(EVENT_ON_PROGRESS);
        Message.obtain(this, EVENT_ON_PROGRESS, params).sendToTarget();
    }

    public void notifyItemStart(SpeechRequest request) {
        Message.obtain(this, EVENT_ITEM_START, request).sendToTarget();
    }

    /**
     * arg1 is 0 for a request that ran to its end.
     */
    public void notifyItemEnd(SpeechRequest request, boolean success) {
        // Example: notifyItemEnd(r, false) posts arg1 = 1, and handleMessage turns that into
        // onItemFinished(r, false).
        Message.obtain(this, EVENT_ITEM_END, success ? 0 : 1, 0, request).sendToTarget();
    }

    public void notifyBlockChanged(int blockIndex) {
        Message.obtain(this, EVENT_BLOCK_CHANGED, blockIndex, 0).sendToTarget();
    }

    public void notifyStarted() {
        Message.obtain(this, EVENT_STARTED).sendToTarget();
    }

    public void notifyPaused() {
        Message.obtain(this, EVENT_PAUSED).sendToTarget();
    }

    public void notifyLoading() {
        Message.obtain(this, EVENT_LOADING).sendToTarget();
    }

    public void notifyStopped(boolean completed) {
        // This uses the opposite encoding from notifyItemEnd: completed = true is sent as 1, and
        // handleMessage maps arg1 == 1 back to true.
        Message.obtain(this, EVENT_STOPPED, completed ? 1 : 0, 0).sendToTarget();
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        // Commands return early, so they never reach the dispatch loop below.
        if (msg.what == CMD_ADD_LISTENER) {
            if (msg.obj instanceof PlayerListener) {
                listeners.add((PlayerListener) msg.obj);
            }
            return;
        } else if (msg.what == CMD_REMOVE_LISTENER) {
            // The contains check makes removing an unknown listener a no-op. remove deletes only
            // the first equal entry.
            if (msg.obj instanceof PlayerListener && listeners.contains(msg.obj)) {
                PlayerListener listener = (PlayerListener) msg.obj;
                listeners.remove(listener);
            }
            return;
        }
        // Listeners are called in the order they were added, and each receives the same message
        // object.
        for (PlayerListener listener : listeners) {
            switch (msg.what) {
                case EVENT_ON_PROGRESS:
                    PlaybackParams params = (PlaybackParams) msg.obj;
                    listener.onProgress(params.position, params.bytesPerMs,
                            params.duration, params.isLast,
                            params.blockIndex, params.segmentIndex,
                            params.highlightStart, params.highlightLength, params.nextHighlightStart);
                    break;
                case EVENT_ON_BLOCKS:
                    Object[] items = (Object[]) msg.obj;
                    // This cast is unchecked. It relies on notifyBlocks being the only code that
                    // posts EVENT_ON_BLOCKS.
                    listener.onBlocks((SpeechRequest) items[0], (List<TextSplitBlock>) items[1]);
                    break;
                case EVENT_STARTED:
                    listener.onStarted();
                    break;
                case EVENT_PAUSED:
                    listener.onPaused();
                    break;
                case EVENT_ERROR:
                    listener.onError(msg.arg1, (String) msg.obj);
                    break;
                case EVENT_LOADING:
                    listener.onLoading();
                    break;
                case EVENT_STOPPED:
                    listener.onStopped(msg.arg1 == 1);
                    break;
                case EVENT_ITEM_START:
                    listener.onItemStart((SpeechRequest) msg.obj);
                    break;
                case EVENT_ITEM_END:
                    listener.onItemFinished((SpeechRequest) msg.obj, msg.arg1 == 0);
                    break;
                case EVENT_BLOCK_CHANGED:
                    listener.onBlockChanged(msg.arg1);
                    break;
            }
        }
        // Returned to the pool once every listener has read it.
        if (msg.what == EVENT_ON_PROGRESS) {
            ((PlaybackParams) msg.obj).recycle();
        }
    }
}
