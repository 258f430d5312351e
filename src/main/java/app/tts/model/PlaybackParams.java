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

    public long currentTime;
    public int speechIndex;
    public long speechCurrent;
    public boolean isSpeaking;
    public int blockIndex;
    public int start;
    public int end;
    public int stateValue;
    public int engineType;

    public static PlaybackParams obtain() {
        synchronized (POOL_LOCK) {
            if (pool != null) {
                PlaybackParams params = pool;
                pool = params.next;
                params.next = null;
                poolSize--;
                return params;
            }
        }
        return new PlaybackParams();
    }

    public void recycle() {
        currentTime = 0;
        speechIndex = 0;
        speechCurrent = 0;
        isSpeaking = false;
        blockIndex = 0;
        start = 0;
        end = 0;
        stateValue = 0;
        engineType = 0;
        synchronized (POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                next = pool;
                pool = this;
                poolSize++;
            }
        }
    }
}
