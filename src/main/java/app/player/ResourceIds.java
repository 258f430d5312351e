/*
 * Names the Android string resources that hold the speech pipeline's error texts, so callers can
 * refer to an error by one of these constants.
 */
package app.player;

import com.mivonia.texttospeech.R;

/**
 * String resource ids of the speech pipeline's error messages.
 */
public final class ResourceIds {
    public static final int errorLoadAudioLibrary = R.string.error_load_audio_library;
    public static final int errorCreateExportFile = R.string.error_create_export_file;
    public static final int errorOpenExportFile = R.string.error_open_export_file;
    public static final int errorInitAudioTrack = R.string.error_init_audio_track;
    public static final int ERROR_EMPTY_TEXT = R.string.error_empty_text;
    public static final int ERROR_WRITE_PCM = R.string.error_write_pcm;
    public static final int cancelled = R.string.error_cancelled;
    public static final int outputFailed = R.string.error_output_failed;
    public static final int synthesisFailed = R.string.error_synthesis_failed;
    public static final int requestInterrupted = R.string.error_request_interrupted;
    public static final int sessionUnavailable = R.string.error_session_unavailable;

    /**
     * The private constructor keeps other classes from creating instances; the class only holds
     * constants.
     */
    private ResourceIds() {
    }
}
