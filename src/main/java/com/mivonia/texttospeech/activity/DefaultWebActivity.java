/*
 * Opens one web page in a WebView, taking the URL and title from intent extras. start packs both
 * into an intent. onCreate reads them back, links the progress bar to the page's load progress and
 * loads the URL. Back first steps through the WebView's own history. onDestroy releases the
 * WebView.
 */
package com.mivonia.texttospeech.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivonia.texttospeech.R;

/**
 * Shows one web page (the privacy policy) in a WebView under a title bar.
 */
public class DefaultWebActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    public WebView webView;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, DefaultWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // A start from a context that is not an Activity, such as the application context, has no
        // task to join, so Android requires FLAG_ACTIVITY_NEW_TASK here.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_web);
        findViewById(R.id.web_back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ProgressBar progress = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);
        // Setting a plain WebViewClient keeps link taps inside this WebView rather than handing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar hides when progress reaches 100 and shows again when the next page
                // starts loading.
                progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no url extra, nothing is loaded and the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, then closes the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The field is cleared after destroy, and onBackPressed checks it for null so it never
        // touches a destroyed WebView.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
