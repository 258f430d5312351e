package app.cache;

import java.util.Arrays;

import org.mivonia.voicelibrary.cache.CacheException;

/**
 * The synthesized audio of one text block: an append-only stream of app.bytes records (§ record
 * format in Packet) kept in memory. The engine writes whole records (open, write..., commit or
 * abort) while the player reads them from any position; a record becomes visible only once it is
 * completely written.
 */
public class AudioCacheEntry {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_READY = 2;
    public static final int STATUS_FAILED = 3;

    private byte[] data;
    private int size;
    private int status;
    private boolean opened;
    private boolean done;
    final String key;

    AudioCacheEntry(String key) {
        this.key = key;
        this.data = new byte[16 * 1024];
        this.status = STATUS_PENDING;
    }

    /**
     * A complete entry holding the silence of a delay block.
     */
    public AudioCacheEntry(DelaySilence source) {
        this.key = null;
        this.data = source.getData();
        this.size = data.length;
        this.status = STATUS_READY;
    }

    /**
     * Copies len bytes at pos into b. Returns len, or 0 while those bytes are not written yet, or
     * -1 past the end of a finished entry. At the end of a finished entry it may return fewer.
     * A failed entry throws.
     */
    public synchronized int read(byte[] b, long pos, int len) throws CacheException {
        if (status == STATUS_FAILED) {
            throw new CacheException("entry failed");
        }
        if (pos < 0 || len <= 0) {
            return -1;
        }
        if (pos + len <= size) {
            System.arraycopy(data, (int) pos, b, 0, len);
            return len;
        }
        if (status == STATUS_PENDING) {
            return 0;
        }
        if (pos >= size) {
            return -1;
        }
        int n = (int) (size - pos);
        System.arraycopy(data, (int) pos, b, 0, n);
        return n;
    }

    /**
     * Appends the first length bytes of bytes (one or more whole records).
     */
    public synchronized void write(byte[] bytes, int length) throws CacheException {
        if (status != STATUS_PENDING) {
            throw new CacheException("entry is not writable, status " + status);
        }
        if (size + length > data.length) {
            data = Arrays.copyOf(data, Math.max(size + length, data.length * 2));
        }
        System.arraycopy(bytes, 0, data, size, length);
        size += length;
    }

    public synchronized void open() throws CacheException {
        if (status != STATUS_PENDING) {
            throw new CacheException("entry can not be opened, status " + status);
        }
        opened = true;
    }

    /**
     * The cache manager is told outside this entry's lock, so the two locks are never nested.
     */
    public void commit() throws CacheException {
        synchronized (this) {
            if (status != STATUS_PENDING) {
                throw new CacheException("entry can not be committed, status " + status);
            }
            status = STATUS_READY;
        }
        CacheManager.getInstance().onCommitted(this);
    }

    public void abort() throws CacheException {
        synchronized (this) {
            status = STATUS_FAILED;
        }
        CacheManager.getInstance().onFailed(this);
    }

    /**
     * 1 while it is being written, 2 when finished. A failed (aborted) entry is finished too: its
     * readers end it as an empty block, so the player passes over a refused block.
     */
    public synchronized int getStatus() {
        return status == STATUS_FAILED ? STATUS_READY : status;
    }

    public synchronized boolean isWriting() {
        return status == STATUS_PENDING;
    }

    public synchronized boolean isPending() {
        return status == STATUS_PENDING;
    }

    public synchronized boolean isReady() {
        return status == STATUS_READY;
    }

    public synchronized boolean isFailed() {
        return status == STATUS_FAILED;
    }

    /**
     * True once the entry has left the cache (released or evicted); it is then no longer measured.
     */
    public synchronized boolean isDone() {
        return done;
    }

    synchronized void markDone() {
        done = true;
    }

    public synchronized int size() {
        return size;
    }

    synchronized boolean isOpened() {
        return opened;
    }

    @Override
    public String toString() {
        return "AudioCacheEntry{" + key + ", status=" + status + ", size=" + size + "}";
    }
}
