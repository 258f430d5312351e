/*
 * Creates banner AdViews, places them in a container and forwards lifecycle calls to them,
 * skipping attachment and loading while the user is subscribed. One lazily created instance is
 * shared; each view belongs to the caller, who passes it back for pause, resume, removal and
 * destroy.
 */
package ads;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class BannerAdManager extends AdManager {
    public static BannerAdManager instance;

    public static BannerAdManager getInstance() {
        if (instance == null) {
            synchronized (BannerAdManager.class) {
                if (instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    public void attachAdView(@Nullable AdView adView, @Nullable ViewGroup adContainer) {
        if (isSubscribed()) {
            return;
        }
        // A view that already has a parent is left alone, since adding it to a second container
        // would throw.
        if (adView != null && adContainer != null && adView.getParent() == null) {
            adContainer.addView(adView);
        }
    }

    public AdView createBanner(Context context, AdSize adSize, ViewGroup adContainer, ViewGroup.LayoutParams params) {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = new AdView(context);
        adView.setLayoutParams(params);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(adSize);
        // For subscribers the view is returned unattached and unloaded, so callers still get a
        // non-null view.
        attachAdView(adView, adContainer);
        if (!isSubscribed()) {
            adView.loadAd(adRequest);
        }
        return adView;
    }

    public void pauseBanner(@Nullable AdView adView) {
        if (adView == null) {
            return;
        }
        adView.pause();
    }

    public void resumeBanner(@Nullable AdView adView) {
        if (adView == null) {
            return;
        }
        adView.resume();
    }

    public void destroyBanner(@Nullable AdView adView) {
        if (adView == null) {
            return;
        }
        adView.destroy();
    }

    public void removeBanner(@Nullable AdView adView) {
        // Detaches the view from whatever parent holds it, not only the container passed at
        // creation.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    public void loadBanner(@Nullable AdView adView) {
        if (isSubscribed()) {
            return;
        }
        if (adView == null) {
            return;
        }
        adView.loadAd(new AdRequest.Builder().build());
    }
}
