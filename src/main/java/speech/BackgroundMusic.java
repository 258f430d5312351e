package speech;

import org.mivonia.commonlibrary.model.ResourceModel;

/**
 * Background music of a speech request: the music file, its volume (0..100), how long it keeps
 * playing after the speech (endDelay, s), where playback starts in the file (startOffset, ms) and
 * how long it plays before the speech starts (speechDelay, s, taken from the request).
 */
public class BackgroundMusic {
    private final String id;
    private final String name;
    private final ResourceModel resource;
    private final int volume;
    private final long endDelay;
    private final long startOffset;
    private long speechDelay;

    public BackgroundMusic(String id, String name, ResourceModel resource, int volume, long endDelay, long startOffset) {
        this.id = id;
        this.name = name;
        this.resource = resource;
        this.volume = volume;
        this.endDelay = endDelay;
        this.startOffset = startOffset;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ResourceModel getResource() {
        return resource;
    }

    public int getVolume() {
        return volume;
    }

    public long getEndDelay() {
        return endDelay;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getSpeechDelay() {
        return speechDelay;
    }

    public void setSpeechDelay(long speechDelay) {
        this.speechDelay = speechDelay;
    }
}
