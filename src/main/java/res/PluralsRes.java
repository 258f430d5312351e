package res;

import com.mivonia.texttospeech.R;

/**
 * Plurals ids used outside the fragments: getQuantityString(id, count, count).
 */
public final class PluralsRes {

    /** Chooser title for sharing audio files; one int argument, the file count. */
    public static final int shareAudioFilesTitle = R.plurals.share_audio_files_title;

    private PluralsRes() {
    }
}
