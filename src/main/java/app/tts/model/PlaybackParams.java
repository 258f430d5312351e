/*
 * Keeps a small free list of reusable holders, linked through next and guarded by POOL_LOCK.
 * obtain pops the head of the list, or allocates a new holder when the pool is empty. recycle
 * zeroes every field and pushes the holder back, unless eight are already pooled; a holder that is
 * not pooled is left to the garbage collector.
 */
package app.tts.model;

/**
 * Pooled holder of one progress report, passed from the player thread to the main thread
 * (PlayerEventHandler). obtain() takes one from the pool, recycle() returns it.
 */
public class PlaybackParams {
    private static final int MAX_POOL_SIZE = 8;
    private static final Object POOL_LOCK = new Object();
    private static PlaybackParams pool;
    private static int poolSize;

    private PlaybackParams next;

    public long position;
    public int bytesPerMs;
    public long duration;
    public boolean isLast;
    public int blockIndex;
    public int segmentIndex;
    public int highlightStart;
    public int highlightLength;
    public int nextHighlightStart;

    public static PlaybackParams obtain() {
        synchronized (POOL_LOCK) {
            if (pool != null) {
                PlaybackParams params = pool;
                pool = params.next;
                params.next = null;
                // poolSize tracks the list length so that recycle can enforce MAX_POOL_SIZE.
                poolSize--;
                return params;
            }
        }
        return new PlaybackParams();
    }

    /**
     * The caller must not touch the object after recycle, since obtain may hand it out again.
     */
    public void recycle() {
        position = 0;
        bytesPerMs = 0;
        duration = 0;
        isLast = false;
        blockIndex = 0;
        segmentIndex = 0;
        highlightStart = 0;
        highlightLength = 0;
        nextHighlightStart = 0;
        synchronized (POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                next = pool;
                pool = this;
                poolSize++;
            }
        }
    }
}
