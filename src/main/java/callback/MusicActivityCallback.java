package callback;

/**
 * Implemented by a host activity that previews an item (a music track or a voice role sample)
 * chosen in one of its pages.
 */
public interface MusicActivityCallback<T> {
    void playSample(T item);
}
