package context;

import android.content.Context;

/**
 * Told by ContextHolder when a context becomes available (or is replaced).
 */
public interface ContextAware {
    void onContextAvailable(Context context);
}
