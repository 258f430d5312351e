/*
 * Base for the ad managers: it records when an ad was last loaded, reports subscription status
 * from the main repository, and keeps one static flag shared by every full-screen ad type.
 */
package ads;

import app.data.ServiceLocator;

public class AdManager {
    public long lastLoadTime = 0;
    // full screen
    public static boolean isShowingFullScreenAd = false;
    public boolean isSubscribed() {
        // A null value counts as not subscribed.
        return Boolean.TRUE.equals(ServiceLocator.getInstance().getMainRepository().getHasSubscriptions().getValue());
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // 59 * 60 * 1000 = 3,540,000 ms; while lastLoadTime is still 0 this is true.
        return (now - lastLoadTime) > (59 * 60 * 1000);
    }

    public void updateLoadTime() {
        lastLoadTime = System.currentTimeMillis();
    }

    public static synchronized boolean isShowing() {
        return isShowingFullScreenAd;
    }

    public static synchronized void setShowing() {
        isShowingFullScreenAd = true;
    }

    public static synchronized void setNotShowing() {
        isShowingFullScreenAd = false;
    }
}
