/*
 * Keeps a crash session's custom keys, internal keys and user id in memory and writes key changes
 * to files in the background. create fills both stores and the user id from saved files. Each
 * MetaDataStore marks its map dirty on a successful put and queues one save, which writes the map
 * only if it is still marked, clearing the mark first.
 */
package user.metadata;

import com.google.firebase.crashlytics.internal.common.CrashlyticsBackgroundWorker;
import com.google.firebase.crashlytics.internal.persistence.FileStore;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public class UserMetadata {

  public final String sessionId;
  public final MetadataFileStore dataStore;
  public final CrashlyticsBackgroundWorker persistence;

  public final MetaDataStore customKeys = new MetaDataStore(false);
  public final MetaDataStore internalKeys = new MetaDataStore(true);
  public final AtomicMarkableReference<String> userId =
      new AtomicMarkableReference<>(null, false);

  public UserMetadata(String sessionId, FileStore fileStore, CrashlyticsBackgroundWorker persistence) {
    this.sessionId = sessionId;
    this.dataStore = new MetadataFileStore(fileStore);
    this.persistence = persistence;
  }

  public static UserMetadata create(
      String sessionId, FileStore fileStore, CrashlyticsBackgroundWorker persistence) {
    // A separate MetadataFileStore does the reading; the constructor builds its own for writing.
    MetadataFileStore ds = new MetadataFileStore(fileStore);
    final UserMetadata metadata = new UserMetadata(sessionId, fileStore, persistence);
    // Loaded values go straight into the map without marking it dirty, so nothing is rewritten
    // until a key changes.
    metadata.customKeys.entries.getReference().putAll(ds.readKeys(sessionId, false));
    metadata.internalKeys.entries.getReference().putAll(ds.readKeys(sessionId, true));
    metadata.userId.set(ds.readUserId(sessionId), false);
    return metadata;
  }

  public static String readUserId(String sessionId, FileStore fileStore) {
    return new MetadataFileStore(fileStore).readUserId(sessionId);
  }

  public Map<String, String> getCustomKeys() {
    return customKeys.getKeys();
  }

  public Map<String, String> getInternalKeys() {
    return internalKeys.getKeys();
  }

  public boolean setInternalKey(String key, String value) {
    return internalKeys.putKey(key, value);
  }

  public class MetaDataStore {
    public final boolean isInternal;
    public final AtomicMarkableReference<KeysMap> entries;
    public final AtomicReference<Callable<Void>> pendingPersist = new AtomicReference<>(null);

    public MetaDataStore(boolean isInternal) {
      this.isInternal = isInternal;
      // Up to 64 keys; internal values may be 8 << 10 = 8192 characters long, custom ones 1 << 10 = 1024.
      final int maxEntryLength = isInternal ? 8 << 10 : 1 << 10;
      this.entries = new AtomicMarkableReference<>(new KeysMap(64, maxEntryLength), false);
    }

    public Map<String, String> getKeys() {
      return entries.getReference().getKeys();
    }

    public boolean putKey(String key, String value) {
      synchronized (this) {
        // When KeysMap.put returns false, the map is not marked and no save is scheduled.
        if (!entries.getReference().put(key, value)) {
          return false;
        }
        final KeysMap keyVal = entries.getReference();
        // Marking under the lock pairs with flush, which reads and clears the mark under the same
        // lock.
        entries.set(keyVal, true);
      }

      scheduleSave();

      return true;
    }

    // Queues at most one pending save on the background worker.
    public final void scheduleSave() {
      Callable<Void> saveCallable =
          new Callable<Void>() {
            @Override
            public Void call() throws Exception {
              // Cleared before flush, so a put made during the write queues a new save instead of
              // being lost.
              pendingPersist.set(null);
              flush();
              return null;
            }
          };
      // Only the caller that swaps null for its callable submits; calls made while one is queued
      // rely on it, since it writes the latest map.
      if (pendingPersist.compareAndSet(null, saveCallable)) {
        persistence.submit(saveCallable);
      }
    }

    // Writes the keys to storage only if they changed since the last write.
    public final void flush() {
      final Map<String, String> map;
      synchronized (this) {
        if (entries.isMarked()) {
          map = entries.getReference().getKeys();
          // The mark is cleared as the map is read, so a later put sets it again and the next
          // flush writes.
          entries.set(entries.getReference(), false);
        } else {
          map = null;
        }
      }
      if (map != null) {
        dataStore.writeKeys(sessionId, map, isInternal);
      }
    }
  }
}
