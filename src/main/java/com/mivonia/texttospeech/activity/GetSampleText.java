/*
 * Answers a text-to-speech engine's request for sample text: it reads the language, country and
 * variant extras, maps them to a LanguageTypes entry and returns that entry's sample text as the
 * activity result. Nothing is shown; the activity finishes in onResume, after the result has been
 * set in onCreate.
 */
package com.mivonia.texttospeech.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import org.mivonia.commonlibrary.model.LanguageTypes;

import logging.Logger;

public class GetSampleText extends BaseActivity {
    private static final String TAG = "GetSampleText";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent i = new Intent();
        // The result starts as LANG_AVAILABLE and drops to LANG_NOT_SUPPORTED only when neither
        // lookup finds a match.
        int resultCode = TextToSpeech.LANG_AVAILABLE;
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();

        String extra_language = extras.getString("language");
        String extra_country = extras.getString("country");
        String extra_variant = extras.getString("variant");
        // The variant extra is only logged; both lookups use just the language and the country.
        LanguageTypes type = LanguageTypes.getLanguage(new String[]{extra_language, extra_country});
        // The platform's settings send ISO3 codes ("eng", "USA").
        if (type == LanguageTypes.UNKNOWN) {
            type = LanguageTypes.getLanguageByISO3(new String[]{extra_language, extra_country});
        }
        Logger.debug(TAG, " language=%s  country= %s variant=%s sampleText = %s", extra_language, extra_country,
                extra_variant, type);
        if (type != LanguageTypes.UNKNOWN) {
            i.putExtra("sampleText", type.getSampleText());
        } else {
            resultCode = TextToSpeech.LANG_NOT_SUPPORTED;
            i.putExtra("sampleText", "");
        }
        setResult(resultCode, i);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        finish();
    }
}
