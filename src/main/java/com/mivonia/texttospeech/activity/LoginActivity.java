/*
 * Runs sign-in through the user repository while this screen is up and closes once the flow ends.
 * onResume starts sign-in only on its first pass; if signIn shows no screen, the activity finishes
 * at once. Any activity result sets resultReceived and finishes. If the activity is destroyed
 * after sign-in started but before a result arrived, onDestroy passes null to handleAuthResponse.
 */
package com.mivonia.texttospeech.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.mivonia.texttospeech.R;

import app.data.ServiceLocator;

import logging.Logger;

public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    /**
     * Set once signIn reports that it showed its screen, so returning to the foreground does not
     * start sign-in a second time.
     */
    public boolean signInChecked;
    public boolean resultReceived;
    public boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (signInChecked && !resultReceived) {
            //activity destroyed without user sign in.
            AWSMobileClient.getInstance().handleAuthResponse(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        if (signInChecked) {
            return;
        }
        boolean triggerShown = ServiceLocator.getInstance().getUserRepository()
                .signIn(LoginActivity.this, false);
        if (!triggerShown) {
            finish();
            return;
        }
        signInChecked = true;
    }

    public void finishIfNotPaused(boolean autoCreate) {
        // Posts to the UI thread so it can be called from any thread; it finishes only if onPause
        // has not run yet and the activity is not already destroyed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!paused && !isDestroyed()) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result for request 49281 calls handleAuthResponse(null). Any result
        // marks the flow received and closes.
        if (49281 == requestCode && resultCode == Activity.RESULT_CANCELED) {
            AWSMobileClient.getInstance().handleAuthResponse(null);
        }
        resultReceived = true;
        finish();
    }

}
