/*
 * Loads and shows one portrait app-open ad. loadAd requests an ad unless the user is subscribed, a
 * load is in flight or a fresh ad is held; a successful load stores it, stamps the load time and
 * bumps the app-open count in settings. showAd calls the caller's DismissCallback at once on each
 * early return, and otherwise when the shown ad is dismissed or fails to show, after which the ad
 * is dropped and a new load starts.
 */
package ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mivonia.texttospeech.SpeechApplication;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import app.data.ServiceLocator;
import com.google.android.gms.ads.appopen.AppOpenAd;
import logging.Logger;

public class AppOpenAdManager extends AdManager {
    public AppOpenAd appOpenAd = null;
    public boolean isLoading = false;

    public boolean isAdAvailable() {
        // Subscribers never see an ad, so a held ad reports unavailable.
        if (isSubscribed()) return false;
        // An ad loaded more than 59 minutes ago counts as unavailable even though appOpenAd still
        // holds it.
        return appOpenAd != null && !isExpired();
    }

    public void loadAd() {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isSubscribed()) {
            return;
        }
        if (isLoading || isAdAvailable()) {
            Logger.debug("AppOpenAdManager", "not request");
            return;
        }
        // Set before the request so repeated calls return early until a load callback clears it.
        isLoading = true;
        String adUnitId = "YOUR_APP_OPEN_AD_UNIT_ID";

        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                SpeechApplication.getContext(),
                adUnitId,
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        Logger.info("AppOpenAdManager", loadAdError.getMessage());
                        // Clearing the flag lets the next loadAd call retry.
                        isLoading = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        Logger.info("AppOpenAdManager", "Ad was loaded.");
                        appOpenAd = ad;
                        isLoading = false;
                        // Restarts the 59-minute expiry window from this load.
                        updateLoadTime();
                        ServiceLocator.getInstance().getSettings().updateAppOpenCount();
                    }
                });
    }

    public void show(@NonNull final Activity activity) {
        // Shows with no follow-up work after the ad closes.
        showAd(activity, new DismissCallback() {
            @Override
            public void onFinished() {

            }
        });
    }

    public void showAd(@NonNull final Activity activity, @NonNull final DismissCallback callback) {
        // Only one full-screen ad of any type may be on screen, since the flag is static in
        // AdManager.
        if (AdManager.isShowing()) {
            callback.onFinished();
            Logger.info("AppOpenAdManager", "The full screen ad is already showing.");
            return;
        }
        if (isSubscribed()) {
            callback.onFinished();
            return;
        }
        if (!isAdAvailable()) {
            Logger.info("AppOpenAdManager", "The app open ad is not ready yet.");
            callback.onFinished();
            // Starts a load so a later call can show an ad; the caller has already been released.
            loadAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Logger.info("AppOpenAdManager", "Ad dismissed fullscreen content.");
                        // The ad is single-use, so it is dropped before loadAd, which would
                        // otherwise see it as available and skip the reload.
                        appOpenAd = null;
                        AdManager.setNotShowing();
                        callback.onFinished();
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Logger.info("AppOpenAdManager", adError.getMessage());
                        appOpenAd = null;
                        AdManager.setNotShowing();
                        callback.onFinished();
                        loadAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logger.info("AppOpenAdManager", "Ad showed fullscreen content.");
                    }
                });
        // Set before show so a second showAd call during display returns early; only the dismiss
        // and failure callbacks clear it.
        AdManager.setShowing();
        appOpenAd.show(activity);
    }

    public interface DismissCallback {
        void onFinished();
    }
}
