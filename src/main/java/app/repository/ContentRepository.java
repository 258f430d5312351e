/*
 * Makes one shared wrapper around an AudioModule, created lazily, which passes reads straight
 * through and pushes writes onto an executor. The observe methods, obtainSubscriptions and refresh
 * call the backend on the caller's thread and return whatever it returns. Item, name and logout
 * writes are queued as tasks, and each task holds the class lock while it calls the backend, so
 * two writes never run inside the backend at the same time, even on a multi-threaded executor. The
 * same lock also guards creation of the instance in getInstance.
 */
package app.repository;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.Executor;

import org.mivonia.commonlibrary.model.ContentResource;
import org.mivonia.commonlibrary.model.SubscriptionStatus;

import app.styles.AppExecutors;
import audio.AudioModule;

public class ContentRepository {

    public AudioModule backend;
    public Executor executor;

    /**
     * Volatile is what makes the double-checked locking in getInstance work: other threads never
     * see a half-built repository.
     */
    public static volatile ContentRepository instance = null;

    public ContentRepository(Executor executor, AudioModule backend) {
        this.executor = executor;
        this.backend = backend;
    }

    /**
     * The arguments only count on the first call; later calls return the existing repository even
     * when given a different executor or backend.
     */
    public static ContentRepository getInstance(AppExecutors appExecutors, AudioModule backend) {
        if (instance == null) {
            synchronized (ContentRepository.class) {
                if (instance == null) {
                    instance = new ContentRepository(appExecutors.executor, backend);
                }
            }
        }
        return instance;
    }

    // Background writes run one at a time, guarded by the class lock.
    public void updateItem(final String id, final String library) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // This is the same monitor getInstance uses, so writes from every repository
                // method are serialized against each other.
                synchronized (ContentRepository.class) {
                    backend.updateItem(id, library);
                }
            }
        });
    }

    public LiveData<ContentResource> observeLibrary() {
        return backend.observeLibrary();
    }

    public LiveData<Boolean> observeContentChanged() {
        return backend.observeContentChanged();
    }

    public LiveData<ContentResource> observeFeaturedContent() {
        return backend.observeFeaturedContent();
    }

    public LiveData<List<SubscriptionStatus>> obtainSubscriptions() {
        return backend.obtainSubscriptions();
    }

    public void deleteItem(final String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ContentRepository.class) {
                    backend.deleteItem(id);
                }
            }
        });
    }

    public void createItem(final String id, final String name) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ContentRepository.class) {
                    backend.createItem(id, name);
                }
            }
        });
    }

    public void clearItem(final String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ContentRepository.class) {
                    backend.clearItem(id);
                }
            }
        });
    }

    public void updateName(final String name, final String newName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ContentRepository.class) {
                    backend.updateName(name, newName);
                }
            }
        });
    }

    /**
     * Unlike the write methods, this runs at once on the caller's thread and takes no lock, so it
     * can overlap a queued write.
     */
    public void refresh() {
        backend.refresh();
    }

    public void logout() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ContentRepository.class) {
                    backend.logout();
                }
            }
        });
    }
}
