/*
 * Keeps one shared buffering level, created lazily under a class lock and clamped to 0..10.
 * increaseLevel adds 4, decreaseLevel subtracts 1, and getBufferMs gives 200 + 200 × level ms,
 * e.g. 1000 ms at level 4.
 */
package app.tts.playback;

/**
 * 缓冲等级
 */
public class BufferLevel {

    public static BufferLevel instance;

    public int level;

    public static BufferLevel getInstance() {
        if (instance == null) {
            synchronized (BufferLevel.class) {
                if (instance == null) {
                    instance = new BufferLevel();
                }
            }
        }

        return instance;
    }

    /**
     * 增加缓冲等级
     */
    public synchronized void increaseLevel() {
        level = Math.min(10, level + 4);
    }

    /**
     * 降低缓冲等级
     */
    public synchronized void decreaseLevel() {
        level = Math.max(0, level - 1);
    }

    public synchronized int getBufferMs() {
        return 200 + level * 200;
    }
}
