/*
 * Holds one shared Context and pushes it to registered ContextAware listeners. register delivers
 * the current context at once if one is set, and setContext delivers each new one to all
 * listeners. clear only nulls the field and notifies nobody.
 */
package context;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/***
 * 上下文持有者
 */
public final class ContextHolder {

    //执行线程安全的Context
    public volatile Context context;

    //监听者集合，遍历时可安全增删，因此定义为：CopyOnWriteArraySet
    public final Set<ContextAware> listeners = new CopyOnWriteArraySet<>();

    public synchronized void register(final ContextAware contextAware) {
        //若当前上下文不为空，立即回调
        if (context != null) {
            contextAware.onContextAvailable(context);
        }
        listeners.add(contextAware);
    }

    /***
     * 清除上下文
     */
    public synchronized void clear() {
        context = null;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
        // setContext(null) also reaches every listener, passing null.
        for (ContextAware watcher : listeners) {
            watcher.onContextAvailable(context);
        }
    }

    public void unregister(final ContextAware contextAware) {
        listeners.remove(contextAware);
    }

}
