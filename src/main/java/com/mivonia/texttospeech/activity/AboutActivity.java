/*
 * Shows the about screen, with the version name from AppUtils in tv_version and three click
 * targets that this activity handles itself.
 */
package com.mivonia.texttospeech.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivonia.texttospeech.R;

import app.storage.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    /**
     * All three views share this activity as their listener, and onClick tells them apart by view
     * id.
     */
    public final void initViews() {
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        String version = AppUtils.getVersionName(this);
        TextView text = findViewById(R.id.tv_version);
        // The version name is the only format argument given to version_format.
        text.setText(getString(R.string.version_format, version));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_privacy) {
            // Opens the privacy policy page in DefaultWebActivity with the title PrivacyPolicy.
            DefaultWebActivity.start(AboutActivity.this, "https://www.tts-app.example/PrivacyPolicy.html", "PrivacyPolicy");
        } else if (id == R.id.ll_update) {
            AppUtils.openPlayStore(AboutActivity.this);
        } else if (id == R.id.iv_back) {
            finish();
        }
    }
}
