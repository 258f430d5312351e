/*
 * Settings screen with a back button, a title, a banner ad, and a fragment chosen by
 * createFragment, which subclasses override. The banner is resumed, paused and destroyed along
 * with the activity. Permission results are passed on to each fragment that implements
 * PermissionResultListener.
 */
package com.mivonia.texttospeech.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ads.BannerAdManager;

import com.google.android.gms.ads.AdSize;

import com.google.android.gms.ads.AdView;
import com.mivonia.texttospeech.R;

import java.util.List;

import app.ui.PermissionResultListener;

import tts.ui.TtsSettingsFragment;

public class TTSSettingsActivity extends BaseAdActivity {

    public AdView adView;

    /**
     * Hook for subclasses; its fragment fills the settings container.
     */
    public Fragment createFragment() {
        return new TtsSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setupViews();

        // On recreation the FragmentManager restores the fragment, so it is added only on a fresh
        // start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, createFragment())
                    .commit();
        }
    }

    public final void setupViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_setting);
        // The banner goes into ad_container, full width and as tall as its content.
        adView = BannerAdManager.getInstance().createBanner(this,
                AdSize.BANNER, findViewById(R.id.ad_container), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        BannerAdManager.getInstance().resumeBanner(adView);
    }

    @Override
    public void onPause() {
        // Paused before super so the ad stops while the activity is still active.
        BannerAdManager.getInstance().pauseBanner(adView);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        BannerAdManager.getInstance().destroyBanner(adView);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getFragments lists only this manager's fragments, not nested child fragments.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PermissionResultListener) {
                ((PermissionResultListener) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
