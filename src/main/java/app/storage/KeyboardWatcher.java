/*
 * Detects the soft keyboard by watching the height of the activity's content view through a global
 * layout listener. start checks that the window resizes for the keyboard and attaches the
 * listener. Each layout pass then compares the height with a stored baseline and calls the
 * KeyboardListener when the state changes. release detaches the listener and drops all references,
 * after which layout callbacks return at once.
 */
package app.storage;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class KeyboardWatcher {
    public Activity activity;
    public View contentView;
    public KeyboardListener listener;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public boolean started = false;

    public KeyboardWatcher(Activity context) {
        this.activity = context;
    }

    public void release() {
        try {
            if (this.contentView != null) {
                this.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        } catch (Throwable e) {
            // ignore any error
        }
        activity = null;
        contentView = null;
        listener = null;
        layoutListener = null;
    }

    /**
     * Only the adjust bits of softInputMode are compared, so other soft input flags in the same
     * field do not matter.
     */
    public final boolean hasAdjustResize() {
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        return (softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Calling it again after a successful start does nothing. Any failure, including a missing
     * adjustResize mode, is printed and returned as false instead of thrown.
     */
    public boolean start() {
        if (this.started) {
            return true;
        }
        try {
            if (!hasAdjustResize()) {
                throw new IllegalArgumentException(String.format(
                        "Activity %s should have windowSoftInputMode=adjustResize" +
                                "to make KeyboardWatcher working. " +
                                "You can set it in AndroidManifest.xml",
                        activity.getClass().getSimpleName()));
            }
            layoutListener = new LayoutListener();
            this.contentView = activity.findViewById(android.R.id.content);
            this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        this.started = true;
        return true;
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    public void setListener(KeyboardListener keyboardListener) {
        this.listener = keyboardListener;
    }

    public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public boolean initialized = false;
        public int lastHeight = 0;
        public boolean keyboardVisible = false;

        @Override
        public void onGlobalLayout() {
            if (contentView == null || listener == null) {
                return;
            }
            final KeyboardListener keyboardListener = listener;
            final View view = contentView;
            // The first measured height becomes the baseline and produces no event.
            if (lastHeight == 0) {
                lastHeight = view.getHeight();
                return;
            }
            float heightDiff = lastHeight - view.getHeight();
            // A shrink of more than 20% of the baseline counts as the keyboard. With a 2000 px
            // baseline and a new height of 1200 px, the difference of 800 exceeds 400, so
            // onKeyboardShown(800) fires. The baseline is only updated in the other branch, so it
            // stays at the full height while the keyboard shows.
            if (heightDiff > lastHeight * 0.2f) {
                // The initialized check makes the first comparison always report a state; after
                // that only changes are reported.
                if (!initialized || !keyboardVisible) {
                    keyboardVisible = true;
                    int keyboardHeight = lastHeight - view.getHeight();
                    keyboardListener.onKeyboardShown(keyboardHeight);
                }
            } else {
                if (!initialized || keyboardVisible) {
                    keyboardVisible = false;
                    // The hidden callback is posted to run after the current layout pass instead
                    // of inside it.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            keyboardListener.onKeyboardHidden();
                        }
                    });
                }
                lastHeight = view.getHeight();
            }
            initialized = true;
        }
    }

}
