/*
 * Holds at most one interstitial ad through a lazily created shared instance. loadAd requests one
 * unless the user is subscribed, a load is running or a fresh ad is held. show displays the held
 * ad only when no other full-screen ad is up and otherwise returns, starting a load if none was
 * ready. When the ad closes or fails to show, it is dropped, the shared showing flag is cleared
 * and the next load starts.
 */
package ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivonia.texttospeech.SpeechApplication;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import logging.Logger;

public class InterstitialAdManager extends AdManager {
    public static InterstitialAdManager instance;
    public InterstitialAd interstitialAd = null;
    public boolean isLoading = false;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    public boolean isAdAvailable() {
        if (isSubscribed()) return false;
        // Ads older than 59 minutes count as unavailable and are replaced by the next loadAd.
        return interstitialAd != null && !isExpired();
    }

    public void loadAd() {
        // isAdAvailable returns false for subscribers, so the separate isSubscribed check is what
        // stops them from loading.
        if (isLoading || isAdAvailable() || isSubscribed()) {
            return;
        }
        isLoading = true;
        String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(SpeechApplication.getContext(), adUnitId, adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Logger.info("InterstitialAdManager", adError.getMessage());
                        // Drops any expired ad so isAdAvailable stays false until a new one
                        // arrives.
                        interstitialAd = null;
                        isLoading = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        isLoading = false;
                        updateLoadTime();
                        Logger.info("InterstitialAdManager", "onAdLoaded");
                    }
                });
    }

    public void show(@Nullable Activity activity) {
        // With no activity there is nothing to show over, so no load is started either.
        if (activity == null) {
            return;
        }
        if (AdManager.isShowing()) {
            Logger.info("InterstitialAdManager", "The full screen ad is already showing.");
            return;
        }
        if (isSubscribed()) {
            Logger.debug("InterstitialAdManager", "subs no ad");
            return;
        }
        if (!isAdAvailable()) {
            Logger.info("InterstitialAdManager", "The rewarded interstitial ad wasn't ready yet.");
            // Nothing is shown this time; the load only serves a later call.
            loadAd();
            return;
        }
        interstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dropped first so loadAd does not see the spent ad as still available.
                        interstitialAd = null;
                        AdManager.setNotShowing();
                        loadAd();
                        Logger.info("InterstitialAdManager", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        interstitialAd = null;
                        AdManager.setNotShowing();
                        loadAd();
                        Logger.info("InterstitialAdManager", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logger.info("InterstitialAdManager", "The ad was shown.");
                    }
                });

        // Set before show so any manager's show call made during display returns early.
        AdManager.setShowing();
        interstitialAd.show(activity);
    }
}
