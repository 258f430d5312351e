/*
 * Bridges a rewarded-ad callback to a plain Runnable: the runnable runs only when the ad grants
 * its reward, and closing the ad without one does nothing.
 */
package app.alsalin.ui;

import ads.RewardedAdManager;

/**
 * Listens for ad confirmation and runs code contained in runnable if so.
 */
public class AdConfirmListener implements RewardedAdManager.RewardCallback {
    public final MusicGroupFragment.MusicAdapter.MusicViewHolder holder;
    public final Runnable                                         runnable;

    public AdConfirmListener(MusicGroupFragment.MusicAdapter.MusicViewHolder holder, Runnable runnable) {
        this.holder = holder;
        this.runnable = runnable;
    }

    @Override
    public void onRewardEarned() {
        runnable.run();
    }

    @Override
    public void onAdClosed() {

    }
}
