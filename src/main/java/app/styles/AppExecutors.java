package app.styles;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors shared by the caches and repositories: diskIO runs file work one task at a time,
 * executor runs network and parsing work on a small pool.
 */
public class AppExecutors {
    public final Executor diskIO;
    public final Executor executor;

    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3));
    }

    public AppExecutors(Executor diskIO, Executor executor) {
        this.diskIO = diskIO;
        this.executor = executor;
    }
}
