package com.mivonia.texttospeech.activity;

import android.os.Bundle;

import ads.InterstitialAdManager;
import ads.RewardedAdManager;

import com.google.android.ump.ConsentInformation;

import d8.e_2;

import f5.l_2;

import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger;

public class BaseAdActivity extends BaseActivity {
    public ConsentInformation consentInformation;
    /**
     * Static, so the consent request and SDK initialization run once per process, from the first
     * ad activity created. The flag is only touched in onCreate on the main thread.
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
        d8.c_2 params = new d8.c_2.a_2()
              .b(false)
              .a();
        consentInformation = e_2.a(this);
        consentInformation.a(
                this,
                params,
                this::loadConsentForm,
                this::onConsentRequestError);
        Logger.info("BaseAdActivity", "consentInformation.canRequestAds()3 %b", consentInformation.b());
        // SDK initialization starts right after the consent request is sent and does not wait for
        // its callbacks.
        initializeMobileAdsSdk();
    }

    private void loadConsentForm() {
        e_2.b(this, this::onConsentLoadError);
    }

    private void onConsentRequestError(d8.d_2 error) {
        if (consentInformation.b()) {
            Logger.info("BaseAdActivity", "consentInformation.canRequestAds()2 %b", consentInformation.b());
        }
        Logger.error("BaseAdActivity", "loadAndShowError %s: %s", error.a(), error.b());
    }

    private void onConsentLoadError(d8.d_2 error) {
        // The error may be null, and it is logged only when present.
        if (error != null) {
            Logger.error("BaseAdActivity", "loadAndShowError %s: %s", error.a(), error.b());
        }
        if (consentInformation.b()) {
            Logger.info("BaseAdActivity", "consentInformation.canRequestAds()1 %b", consentInformation.b());
        }
    }

    public final void initializeMobileAdsSdk() {
        Logger.info("BaseAdActivity", "initializeMobileAdsSdk %b", consentInformation.b());
        l_2.a(this, BaseAdActivity::onMobileAdsInitialized);
    }

    /**
     * Once the SDK is initialized, a rewarded ad and an interstitial ad are preloaded.
     */
    public static void onMobileAdsInitialized(l5.a_2 initializationStatus) {
        RewardedAdManager.getInstance().loadAd();
        InterstitialAdManager.getInstance().loadAd();
    }
}
