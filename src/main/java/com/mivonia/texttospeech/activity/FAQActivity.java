/*
 * Shows the help screen: a back control, the FAQ title, an underlined contact address that opens
 * an email app, and a subscription panel fed by live default content from the user repository.
 * setupViews must run after setContentView, because every view it touches is looked up by id in
 * that layout. The content observer is bound to this activity's lifecycle, so updates stop when
 * the activity is destroyed.
 */
package com.mivonia.texttospeech.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.ui.widget.SubscriptionContentView;

import org.mivonia.commonlibrary.model.DefaultContent;

import app.data.ServiceLocator;

public class FAQActivity extends BaseActivity {

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqactivity);
        setupViews();
    }

    public final void setupViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.help_faq);
        TextView emailText = findViewById(R.id.tv_email);
        emailText.setText("support@app.example");
        // OR-ing in the underline flag keeps every paint flag the view already had.
        emailText.setPaintFlags(emailText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:support@app.example")); // only email apps should handle this
                // resolveActivity returns null when no installed app handles mailto, so a tap then
                // does nothing instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        ServiceLocator.getInstance().getUserRepository()
                .getDefaultContent()
                .observe(FAQActivity.this, new Observer<DefaultContent>() {

                    @Override
                    public void onChanged(DefaultContent content) {
                        // A null value means there is no default content to show, so the panel is
                        // hidden.
                        if (content == null) {
                            findViewById(R.id.subs_content).setVisibility(View.GONE);
                            return;
                        }
                        ((SubscriptionContentView) findViewById(R.id.subs_content)).setContent(content);
                    }
                });

    }

}
