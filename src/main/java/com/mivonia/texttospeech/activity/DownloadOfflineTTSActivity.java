/*
 * Configures the shared role-selection screen through its hooks: it uses the select-role title,
 * returns true only for showing descriptions, and turns off the play button, language, gender and
 * downloaded button. The static start method opens it from any Context.
 */
package com.mivonia.texttospeech.activity;

import android.content.Context;
import android.content.Intent;

import com.mivonia.texttospeech.R;

public class DownloadOfflineTTSActivity extends BaseSelectRoleActivity {
    /**
     * Builds an explicit intent for this class and starts it from the given context, with no
     * extras attached.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DownloadOfflineTTSActivity.class);
        context.startActivity(starter);

    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_activity_select_role);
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
        return false;
    }

    @Override
    public boolean isShowDescription() {
        return true;
    }

    @Override
    public boolean isShowDownloadedButton() {
        return false;
    }
}
