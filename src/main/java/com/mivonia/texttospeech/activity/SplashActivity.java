/*
 * Shows a splash screen with a three-second countdown on the skip label, then opens MainActivity
 * and closes itself. On each tick, if the application reports an app-open ad ready, the countdown
 * is cancelled and the ad is shown, with navigation done in its dismiss callback. When the
 * countdown ends, the ad is requested anyway and navigation again waits for the callback. Tapping
 * the label cancels the timer and navigates at once, and onDestroy cancels any running timer.
 */
package com.mivonia.texttospeech.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ads.AppOpenAdManager;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.SpeechApplication;

import logging.Logger;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

    public CountDownTimer timer;
    /**
     * Seconds shown on the skip label, rounded up.
     */
    public long remainingSeconds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Logger.log("SplashActivity", "onCreate");
        startCountdown(3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void startCountdown(long second) {
        TextView timerView = findViewById(R.id.timer);
        // Ticks once a second for the given number of seconds.
        timer = new CountDownTimer(second * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so 1 is added: 2999 ms left shows 3 and 999 ms shows 1.
                remainingSeconds = millisUntilFinished / 1000 + 1;
                timerView.setText(getString(R.string.skip_flash, remainingSeconds));

                Application app = getApplication();
                // Without the app's own Application class no ad can be shown, so it goes straight
                // to Main.
                if (!(app instanceof SpeechApplication)) {
                    Log.e("SplashActivity", "Failed to cast application to MyApplication.");
                    navigateToMain();
                } else {
                    SpeechApplication myApplication = (SpeechApplication) app;
                    if (myApplication.isAppOpenAdReady()) {
                        // Cancelling stops later ticks and onFinish, so the ad is shown only once.
                        cancel();
                        myApplication.showAdForActivity(SplashActivity.this, new AppOpenAdManager.DismissCallback() {
                            @Override
                            public void onFinished() {
                                navigateToMain();
                            }
                        });
                    }
                }

            }

            @Override
            public void onFinish() {
                remainingSeconds = 0;
                timerView.setText(getString(R.string.skip_flash, remainingSeconds));
                Application app = getApplication();
                if (!(app instanceof SpeechApplication)) {
                    Log.e("SplashActivity", "Failed to cast application to MyApplication.");
                    navigateToMain();
                } else {
                    SpeechApplication myApplication = (SpeechApplication) app;
                    // No readiness check here; leaving the splash depends on the dismiss callback
                    // firing.
                    myApplication.showAdForActivity(SplashActivity.this, new AppOpenAdManager.DismissCallback() {
                        @Override
                        public void onFinished() {
                            navigateToMain();
                        }
                    });
                }
            }
        };
        timer.start();
        timerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled first so a later tick or onFinish does not navigate again.
                timer.cancel();
                navigateToMain();
            }
        });
    }

    public void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // The splash leaves the back stack, so Back from Main does not return to it.
        finish();
    }
}
