/*
 * Reuses the music picker in downloaded-only mode by returning true from isDownloaded.
 */
package com.mivonia.texttospeech.activity;

public class DownloadedMusicActivity extends SelectMusicActivity {
    @Override
    public boolean isDownloaded() {
        return true;
    }
}
