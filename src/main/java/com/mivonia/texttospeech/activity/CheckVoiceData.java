/*
 * Answers the TextToSpeech engine's check-voice-data request without showing UI. onCreate collects
 * the distinct language tags of all cached roles and returns them as available voices, with an
 * empty unavailable list and CHECK_VOICE_DATA_PASS. onResume then finishes at once, so the result
 * goes back to the caller.
 */
package com.mivonia.texttospeech.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import app.data.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import app.helper.DownloadStatusHelper;

import org.mivonia.commonlibrary.model.RoleModel;

import logging.Logger;

public class CheckVoiceData extends Activity {
    /**
     * Shared by every toLocaleTag call and cleared at the start of each tag it builds.
     */
    public StringBuilder languageBuilder = new StringBuilder();

    // Joins the language parts into a tag like "en-US"; the third part is added only when full is set.
    public final String toLocaleTag(String[] locale, boolean full) {
        if (locale.length > 1 && !TextUtils.isEmpty(locale[1])) {
            languageBuilder.setLength(0);
            languageBuilder.append(locale[0]).append("-").append(locale[1]);
            if (full && locale.length > 2 && !TextUtils.isEmpty(locale[2])) {
                languageBuilder.append("-").append(locale[2]);
            }
            return languageBuilder.toString();
        } else {
            // With one part, or an empty second part, only the first part is returned: ["fr", ""]
            // gives "fr", while ["en", "US", "x"] with full false gives "en-US".
            return locale[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("CheckVoiceData", "onCreate");
        ArrayList<String> available = new ArrayList<String>();
        ArrayList<String> unavailable = new ArrayList<>();
        List<RoleModel> roles = DownloadStatusHelper.flattenRoles(ServiceLocator.getInstance().getRoleCache().getRoleGroups());
        for (RoleModel role : roles) {
            String tag = toLocaleTag(role.getLanguage(), false);

            // Skips tags already collected, so each language appears once, in the order first
            // seen.
            if (!available.contains(tag)) {
                available.add(tag);
            }
        }
        Intent returnData = new Intent();
        returnData.putStringArrayListExtra("availableVoices",
                available);
        returnData.putStringArrayListExtra("unavailableVoices", unavailable);
        // The result is set before super.onCreate, and the activity finishes in onResume, so the
        // caller always receives this intent.
        setResult(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, returnData);
        super.onCreate(savedInstanceState);
    }
}
