package com.mivonia.texttospeech.activity;

import android.content.Context;
import android.content.Intent;

import com.mivonia.texttospeech.R;

/**
 * Main role picker. The play button, language and downloaded button are shown; gender and
 * description are hidden.
 */
public class SelectRoleActivity extends BaseSelectRoleActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, SelectRoleActivity.class);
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
        return false;
    }

    @Override
    public boolean isShowDownloadedButton() {
        return true;
    }
}
