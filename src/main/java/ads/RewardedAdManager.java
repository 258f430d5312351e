/*
 * Loads and shows one rewarded ad through a lazily created shared instance, reporting results
 * through RewardCallback. loadAd skips subscribers, running loads and a fresh held ad. When show
 * cannot display an ad it grants the reward at once; otherwise the ad's reward listener reports
 * onRewardEarned and dismissal or a show failure reports onAdClosed. DeferredRewardCallback turns
 * that pair into one action run after close.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import logging.Logger;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager extends AdManager {
    public static RewardedAdManager instance;
    public RewardedAd rewardedAd = null;
    public boolean isLoading = false;

    /**
     * A shown ad may close without onRewardEarned, for example when it fails to show.
     */
    public interface RewardCallback {
        void onRewardEarned();

        void onAdClosed();
    }

    // deferred reward
    public static class DeferredRewardCallback implements RewardCallback {
        /**
         * Remembers whether a reward arrived, so the action can wait until the ad closes.
         */
        public boolean rewardEarned = false;
        public final Runnable action;

        public DeferredRewardCallback(Runnable action) {
            this.action = action;
        }

        @Override
        public void onRewardEarned() {
            rewardEarned = true;
        }

        @Override
        public void onAdClosed() {
            // Runs the action on close only when a reward was earned; closing without one, as on a
            // show failure, does nothing.
            if (rewardEarned) {
                action.run();
            }
        }
    }

    public static RewardedAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardedAdManager.class) {
                if (instance == null) {
                    instance = new RewardedAdManager();
                }
            }
        }
        return instance;
    }

    public boolean isAdAvailable() {
        if (isSubscribed()) return false;
        // An ad loaded over 59 minutes ago is unavailable.
        return rewardedAd != null && !isExpired();
    }

    public void loadAd() {
        if (isLoading || isAdAvailable() || isSubscribed()) {
            return;
        }
        String adUnitId = "YOUR_REWARDED_AD_UNIT_ID";
        // Set before the request so a second call returns early until a callback clears it.
        isLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(SpeechApplication.getContext(), adUnitId, adRequest,
                new RewardedAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Logger.info("RewardedAdManager", "onAdFailedToLoad: " + adError.getMessage());
                        // Drops any expired ad so the next loadAd retries.
                        rewardedAd = null;
                        isLoading = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        Logger.info("RewardedAdManager", "onAdLoaded");
                        rewardedAd = ad;
                        isLoading = false;
                        updateLoadTime();
                    }
                });
    }

    public void show(@Nullable final Activity activity, final RewardCallback callback) {
        // Every early return grants the reward through onRewardEarned and then calls onAdClosed.
        // This happens when an ad is already showing, for subscribers, and when no ad is ready.
        if (AdManager.isShowing()) {
            Logger.info("RewardedAdManager", "The full screen ad is already showing.");
            callback.onRewardEarned();
            callback.onAdClosed();
            return;
        }
        if (isSubscribed()) {
            Logger.debug("RewardedAdManager", "subs no ad");
            callback.onRewardEarned();
            callback.onAdClosed();
            return;
        }
        if (!isAdAvailable()) {
            Logger.info("RewardedAdManager", "The rewarded interstitial ad wasn't ready yet.");
            callback.onRewardEarned();
            callback.onAdClosed();
            // This method starts no load here; its own loads begin after a shown ad closes or
            // fails.
            return;
        }
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dropped and cleared before onAdClosed, so work triggered by the close,
                        // such as a deferred action, is not blocked by the showing flag.
                        rewardedAd = null;
                        AdManager.setNotShowing();
                        Logger.info("RewardedAdManager", "onAdDismissedFullScreenContent");
                        loadAd();
                        callback.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Logger.info("RewardedAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        rewardedAd = null;
                        AdManager.setNotShowing();
                        loadAd();
                        callback.onAdClosed();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logger.info("RewardedAdManager", "onAdShowedFullScreenContent");
                    }
                });
        // Set before show so other full-screen show calls return early while this ad is up.
        AdManager.setShowing();
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Logger.info("RewardedAdManager", "The user earned the reward.");
                // With DeferredRewardCallback this only records the reward; the action waits for
                // onAdClosed.
                callback.onRewardEarned();
            }
        });
    }
}
