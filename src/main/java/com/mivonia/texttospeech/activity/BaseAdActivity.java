/*
 * Adds one-time ad setup to the base activity. The first instance created in the process requests
 * user-messaging consent info and starts the Mobile Ads SDK. When the SDK finishes starting, one
 * rewarded ad and one interstitial ad are preloaded. A static flag makes later activities skip all
 * of this.
 */
package com.mivonia.texttospeech.activity;

import android.os.Bundle;

import ads.InterstitialAdManager;
import ads.RewardedAdManager;

import com.google.android.ump.ConsentInformation;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

public class BaseAdActivity extends BaseActivity {
    public ConsentInformation consentInformation;
    /**
     * Static, so it is set once per process. Because it is set before the request starts, later
     * activities do not repeat the request after a failure.
     */
    public static boolean adsInitialized = false;
    public final AtomicBoolean isLoadingAds = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!adsInitialized) {
            adsInitialized = true;
            requestConsentInfo();
        }
    }

    public final void requestConsentInfo() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
              .setTagForUnderAgeOfConsent(false)
              .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // On success, the consent form is loaded and shown if required. On failure, the error is
        // logged.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                this::loadConsentForm,
                this::onConsentRequestError);
        Logger.info("BaseAdActivity", "consentInformation.canRequestAds()3 %b", consentInformation.canRequestAds());
        // Runs right after the request is sent, without waiting for either callback.
        initializeMobileAdsSdk();
    }

    private void loadConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentLoadError);
    }

    private void onConsentRequestError(FormError error) {
        // The canRequestAds check only adds a log line.
        if (consentInformation.canRequestAds()) {
            Logger.info("BaseAdActivity", "consentInformation.canRequestAds()2 %b", consentInformation.canRequestAds());
        }
        Logger.error("BaseAdActivity", "loadAndShowError %s: %s", error.getErrorCode(), error.getMessage());
    }

    private void onConsentLoadError(FormError error) {
        // A null error means the form step finished without an error.
        if (error != null) {
            Logger.error("BaseAdActivity", "loadAndShowError %s: %s", error.getErrorCode(), error.getMessage());
        }
        if (consentInformation.canRequestAds()) {
            Logger.info("BaseAdActivity", "consentInformation.canRequestAds()1 %b", consentInformation.canRequestAds());
        }
    }

    public final void initializeMobileAdsSdk() {
        Logger.info("BaseAdActivity", "initializeMobileAdsSdk %b", consentInformation.canRequestAds());
        MobileAds.initialize(this, BaseAdActivity::onMobileAdsInitialized);
    }

    /**
     * Static, so the callback holds no reference to the activity.
     */
    public static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
        RewardedAdManager.getInstance().loadAd();
        InterstitialAdManager.getInstance().loadAd();
    }
}
