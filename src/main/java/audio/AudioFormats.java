package audio;

/**
 * File extensions (without the dot) of the audio files the app writes and lists: the export
 * formats.
 */
public final class AudioFormats {
    public static final String[] extensions = {"mp3", "m4a", "flac"};

    private AudioFormats() {
    }
}
