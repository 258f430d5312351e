package com.mivonia.texttospeech.activity;

import android.content.Context;
import android.content.Intent;

import com.mivonia.texttospeech.R;

/**
 * Offline voice picker. The play button, language and description are shown; gender and the
 * downloaded button are hidden.
 */
public class SelectOfflineTTSActivity extends BaseSelectRoleActivity {
    public static void start(Context context) {
        Intent starter = new Intent(context, SelectOfflineTTSActivity.class);
        context.startActivity(starter);

    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_activity_select_role);
    }

    @Override
    public boolean isShowPlayButton() {
        return true;
    }

    @Override
    public boolean isShowLanguage() {
        return true;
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
