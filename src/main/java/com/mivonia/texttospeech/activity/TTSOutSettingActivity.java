/*
 * Same settings screen as its parent, but hosting TtsHomeFragment.
 */
package com.mivonia.texttospeech.activity;

import androidx.fragment.app.Fragment;

import tts.ui.TtsHomeFragment;

public class TTSOutSettingActivity extends TTSSettingsActivity {

    @Override
    public Fragment createFragment() {
        return new TtsHomeFragment();
    }
}
