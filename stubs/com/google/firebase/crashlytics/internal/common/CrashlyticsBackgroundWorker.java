// Stand-in for com.google.firebase.crashlytics.internal.common.CrashlyticsBackgroundWorker
// (firebase-crashlytics, not served): runs submitted jobs one after another on an executor.
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Runs submitted callables one at a time, in submission order, on the given executor; each job
 * starts the next from its finally block.
 */
public class CrashlyticsBackgroundWorker {
    private final Executor executor;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private Runnable active;

    public CrashlyticsBackgroundWorker(Executor executor) {
        this.executor = executor;
    }

    /** Queues the job behind the earlier ones; the task completes with its result. */
    public <T> Task<T> submit(final Callable<T> callable) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        synchronized (queue) {
            queue.add(() -> {
                try {
                    source.setResult(callable.call());
                } catch (Exception e) {
                    source.setException(e);
                } finally {
                    scheduleNext();
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }
        return source.getTask();
    }

    private void scheduleNext() {
        synchronized (queue) {
            active = queue.poll();
            if (active != null) {
                executor.execute(active);
            }
        }
    }
}
