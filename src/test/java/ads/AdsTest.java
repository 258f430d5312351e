/*
 * Robolectric tests of the ad managers as the app runs them, each starting a backend over a new
 * temporary directory and binding the speech service before the test. They check that a rewarded
 * prompt runs its action at once when no ad can be shown, and that Home's banner survives pause
 * and resume and is destroyed with the activity. They also check that after the backend reports an
 * active subscription no manager starts a load, and that only the first ad activity requests
 * consent and preloads one rewarded and one interstitial ad.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.SignInUIOptions;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.SpeechApplication;
import com.mivonia.texttospeech.TestApp;
import com.mivonia.texttospeech.activity.BaseAdActivity;
import com.mivonia.texttospeech.activity.MainActivity;
import com.mivonia.texttospeech.ui.home.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import app.data.ServiceLocator;
import backend.BackendServer;

/**
 * The ad managers over the no-ad stand-in, from the app's start: a rewarded prompt runs its
 * action at once, Home's banner stays empty through pause/resume, a subscriber causes no ad
 * request at all, and the first ad activity of the process consents, initializes and preloads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        // A fresh temporary directory per test keeps files written by the backend from reaching
        // the next test.
        backend = TestApp.startBackend(Files.createTempDirectory("files").toFile());
        TestApp.bindSpeechService();
        TestApp.resetSingletons();
        // The showing flag is cleared before every test, so a test that sets it and fails before
        // clearing it cannot affect the next one.
        AdManager.setNotShowing();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void rewardedPromptRunsItsActionAtOnceWithoutAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the queued main-looper tasks lets the activity's posted setup finish before the
        // ad state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(RewardedAdManager.getInstance().isAdAvailable());

        // A one-element array lets the lambda count runs, since a lambda can only capture
        // effectively final locals.
        final int[] runs = {0};
        RewardedAdManager.getInstance().show(main, new RewardedAdManager.DeferredRewardCallback(() -> runs[0]++));
        assertEquals("no ad: the action runs at once", 1, runs[0]);
        assertFalse(AdManager.isShowing());

        // With the flag set as if another full-screen ad were up, show must still run the action
        // instead of dropping it.
        AdManager.setShowing(); // another full-screen ad is up
        RewardedAdManager.getInstance().show(main, new RewardedAdManager.DeferredRewardCallback(() -> runs[0]++));
        assertEquals("busy: the action still runs", 2, runs[0]);
        AdManager.setNotShowing();
    }

    @Test
    public void homeBannerStaysEmptyAndSurvivesPauseResume() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        HomeFragment home = home(main.get());
        AdView banner = home.adView;
        assertNotNull(banner);
        // The banner is checked to be the only child of the ad container, and the same instance is
        // checked again after resume.
        assertEquals(1, home.binding.adContainer.getChildCount());
        assertSame(banner, home.binding.adContainer.getChildAt(0));
        // No ad is ever loaded into the banner, so it has no child views.
        assertEquals("no ad fills the banner", 0, banner.getChildCount());

        main.pause();
        assertTrue(banner.isPaused());
        assertFalse(banner.isDestroyed());
        main.resume();
        ShadowLooper.idleMainLooper();
        assertFalse(banner.isPaused());
        assertFalse(banner.isDestroyed());
        assertSame(banner, home.binding.adContainer.getChildAt(0));
        assertEquals(0, banner.getChildCount());

        // Finishing the activity's lifecycle must reach the banner and destroy it.
        main.pause().stop().destroy();
        assertTrue("the view's end destroys the banner", banner.isDestroyed());
    }

    @Test
    public void subscriberCausesNoAdRequest() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RewardedAdManager.getInstance().loadAd();
        // isLoading is set by loadAd itself, and after the looper runs the flag is expected to be
        // clear again.
        assertTrue("unsubscribed, a load is requested", RewardedAdManager.getInstance().isLoading);
        ShadowLooper.idleMainLooper();
        assertFalse(RewardedAdManager.getInstance().isLoading);

        AWSMobileClient.getInstance().showSignIn(main, SignInUIOptions.builder().build());
        String token = AWSMobileClient.getInstance().getTokens().getIdToken().getTokenString();
        // Sign-in gives an id token, and the backend's user is polled for because registration
        // completes asynchronously.
        waitFor("the backend knows the user", () -> backend.getUser(token) != null);
        BackendServer.Subscription held = new BackendServer.Subscription();
        held.product = "basic_subscription";
        held.purchaseToken = "server-token";
        // Active until ten days from now: 10 × 24 × 3,600,000 = 864,000,000 ms past the current
        // time.
        held.activeUntilMillisec = System.currentTimeMillis() + 10L * 24 * 3600_000L;
        held.isAcknowledged = true;
        backend.getUser(token).subscriptions.add(held);
        // Refreshing the main repository lets the app pick up the new subscription, and the wait
        // lasts until AdManager reports it.
        ServiceLocator.getInstance().getMainRepository().refresh();
        waitFor("subscribed", () -> new AdManager().isSubscribed());

        RewardedAdManager.getInstance().loadAd();
        InterstitialAdManager.getInstance().loadAd();
        AppOpenAdManager appOpen = ((SpeechApplication) RuntimeEnvironment.getApplication()).appOpenAdManager;
        appOpen.loadAd();
        // While subscribed, loadAd on each of the three managers must leave isLoading false,
        // meaning no request started.
        assertFalse(RewardedAdManager.getInstance().isLoading);
        assertFalse(InterstitialAdManager.getInstance().isLoading);
        assertFalse(appOpen.isLoading);

        // A Home screen created after subscribing must attach no banner, and the rewarded action
        // must still run.
        HomeFragment home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("no banner is attached", 0, home.binding.adContainer.getChildCount());
        final boolean[] ran = {false};
        RewardedAdManager.getInstance().show(main, new RewardedAdManager.DeferredRewardCallback(() -> ran[0] = true));
        assertTrue(ran[0]);
    }

    @Test
    public void firstAdActivityConsentsInitializesAndPreloadsOnce() {
        final int[] loads = {0, 0};
        // The singletons are replaced with subclasses that count loadAd calls, with index 0 for
        // rewarded and index 1 for interstitial.
        RewardedAdManager.instance = new RewardedAdManager() {
            @Override
            public void loadAd() {
                loads[0]++;
                super.loadAd();
            }
        };
        InterstitialAdManager.instance = new InterstitialAdManager() {
            @Override
            public void loadAd() {
                loads[1]++;
                super.loadAd();
            }
        };
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication());
        consent.reset();
        // Resetting consent and the initialized flag makes the next MainActivity the first ad
        // activity of the process.
        BaseAdActivity.adsInitialized = false;

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(first.consentInformation);
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, consent.getConsentStatus());
        assertEquals("a rewarded ad preloaded", 1, loads[0]);
        assertEquals("an interstitial ad preloaded", 1, loads[1]);

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The second activity leaves consentInformation null and the load counts stay at one, so
        // consent and preloading happen once per process.
        assertNull("no second consent request", second.consentInformation);
        assertEquals(1, loads[0]);
        assertEquals(1, loads[1]);
    }

    private static HomeFragment home(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        // Home is the primary navigation fragment inside the nav host, and the looper is idled
        // first so navigation has finished.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return (HomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Polls the condition every 20 ms for up to 15,000 ms, running the main looper each round so
     * main-thread callbacks it depends on can run, and fails the test with the description on
     * timeout.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
