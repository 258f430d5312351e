/*
 * Configures the shared role-selection screen for downloaded roles: it uses the downloaded title,
 * returns true only for showing gender, and turns off the play button, language, description and
 * downloaded button.
 */
package com.mivonia.texttospeech.activity;

import com.mivonia.texttospeech.R;

public class DownloadedRoleActivity extends BaseSelectRoleActivity {
    @Override
    public String getScreenTitle() {
        return getString(R.string.title_activity_downloaded);
    }

    @Override
    public boolean isShowPlayButton() {
        return false;
    }

    @Override
    public boolean isShowLanguage() {
        return false;
    }

    @Override
    public boolean isShowGender() {
        return true;
    }

    @Override
    public boolean isShowDescription() {
        return false;
    }

    @Override
    public boolean isShowDownloadedButton() {
        return false;
    }
}
