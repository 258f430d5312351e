/*
 * Starts each test from a freshly built MainActivity connected to a new BackendServer, signs in
 * through AWSMobileClient.showSignIn and waits until the repository has user info and the server
 * holds a record for the ID token. Every test then opens SubscriptionActivity, waits in openStatus
 * for the status fragment to list products and select one, acts through the fragment's binding,
 * and checks the views together with the server's user record or AdManager.isSubscribed.
 * StandInStore.setPaid decides whether the payment flow ends in a purchase and is reset after
 * every test. settle pumps the main looper a fixed five times; waitFor pumps it until a condition
 * holds or 15 s pass.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.SignInUIOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.TestApp;
import com.mivonia.texttospeech.activity.MainActivity;
import com.mivonia.texttospeech.activity.SubscriptionActivity;
import com.mivonia.texttospeech.ui.user.UserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import ads.AdManager;
import app.data.ServiceLocator;
import app.subscription.MenuFragment;
import app.subscription.PurchaseFragment;
import app.subscription.SubscriptionStatusFragment;
import backend.BackendServer;

/**
 * The subscription screen from the app's start, signed in with the local user: the stand-in
 * store's products, an unpaid and a (test-only) paid purchase, a status the backend holds, the
 * menu and change-plan pages. Lives in the billing package to reach the stand-in's paid switch.
 */
@RunWith(RobolectricTestRunner.class)
// The paid test runs last: what its purchase sets off may still reach the next test's fresh app
// within this JVM, whose singletons are static.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SubscriptionScreenTest {

    private BackendServer backend;
    private ActivityController<MainActivity> main;
    /**
     * The ID token string is the key backend.getUser uses to find this user's server record.
     */
    private String token;

    @Before
    public void startSignedIn() throws Exception {
        // Each test gets its own server with a new files directory, stopped in stop.
        backend = TestApp.startBackend(Files.createTempDirectory("files").toFile());
        TestApp.bindSpeechService();
        TestApp.resetSingletons();
        // setup() takes the activity through create, start and resume; the idle then runs whatever
        // those steps posted.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Sign-in completes asynchronously, so the next line waits for the repository's user info.
        AWSMobileClient.getInstance().showSignIn(main.get(), SignInUIOptions.builder().build());
        waitFor("signed in", () -> ServiceLocator.getInstance().getUserRepository().getUserInfo().getValue() != null);
        token = AWSMobileClient.getInstance().getTokens().getIdToken().getTokenString();
        // The server only learns of the user once the app has called it after sign-in.
        waitFor("the backend knows the user", () -> backend.getUser(token) != null);
    }

    @After
    public void stop() {
        // The paid flag is static, so leaving it true would carry into the next test.
        StandInStore.setPaid(false);
        backend.stop();
    }

    @Test
    public void listsProductsAndPayEndsUnpaidWithoutBadge() throws Exception {
        SubscriptionStatusFragment status = openStatus(Robolectric.buildActivity(SubscriptionActivity.class).setup());
        assertEquals(View.VISIBLE, status.binding.recycler.getVisibility());

        status.binding.paymentButton.performClick();
        // A fixed settle rather than waitFor: in the unpaid case nothing changes, so there is no
        // condition to wait for.
        settle();
        // With the unpaid flow nothing is purchased, the server stores no subscription, the
        // paywall stays and the user tab shows no badge.
        assertTrue(ServiceLocator.getInstance().getBillingLifecycle().purchases.getValue().isEmpty());
        assertTrue(backend.getUser(token).subscriptions.isEmpty());
        assertEquals(View.VISIBLE, status.binding.paywallContainer.getVisibility());
        assertEquals(View.GONE, status.binding.contentMessage.getVisibility());
        assertEquals(View.GONE, userTab().binding.ivSubs.getVisibility());
        assertFalse(new AdManager().isSubscribed());
    }

    @Test
    public void paidPurchaseIsRegisteredAndShowsActiveCardAndBadge() throws Exception {
        SubscriptionStatusFragment status = openStatus(Robolectric.buildActivity(SubscriptionActivity.class).setup());
        // Set after the screen has opened and before the click, so this purchase completes.
        StandInStore.setPaid(true);
        status.binding.paymentButton.performClick();
        waitFor("subscribed", () -> new AdManager().isSubscribed());
        assertEquals(1, backend.getUser(token).subscriptions.size());
        // The product stored on the server is the one the payment produced.
        assertEquals("basic_subscription", backend.getUser(token).subscriptions.get(0).product);

        // The server's answer arrives asynchronously, so the card is awaited rather than checked
        // at once.
        waitFor("the active card", () -> status.binding.contentMessage.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, status.binding.paywallContainer.getVisibility());
        // an active basic subscription fetches the subscriber's content (the limits shown)
        waitFor("the subscriber's limits", () -> !"--".equals(status.binding.readLimitText.getText().toString()));
        assertEquals(View.VISIBLE, userTab().binding.ivSubs.getVisibility());
    }

    @Test
    public void backendHeldStatusShowsAfterRefresh() throws Exception {
        SubscriptionStatusFragment status = openStatus(Robolectric.buildActivity(SubscriptionActivity.class).setup());
        assertEquals(View.GONE, status.binding.contentMessage.getVisibility());

        BackendServer.Subscription held = new BackendServer.Subscription();
        held.product = "basic_subscription";
        held.purchaseToken = "server-token";
        // 10 days ahead: 10 × 24 × 3,600,000 = 864,000,000 ms.
        held.activeUntilMillisec = System.currentTimeMillis() + 10L * 24 * 3600_000L;
        held.isAcknowledged = true;
        // Added straight into the server's user record; the screen only sees it after the refresh
        // below.
        backend.getUser(token).subscriptions.add(held);

        SwipeRefreshLayout layout = status.binding.refreshLayout;
        // Reflection reads SwipeRefreshLayout's private mListener, the fragment's refresh handler,
        // so the test can run a refresh as a swipe would without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        waitFor("the card of the held status", () -> status.binding.contentMessage.getVisibility() == View.VISIBLE);
        // The expected text comes from the fragment's own formatDate, so the test does not depend
        // on the date format.
        assertEquals(SubscriptionStatusFragment.formatDate(held.activeUntilMillisec),
                status.binding.renewsOnText.getText().toString());
        assertTrue(new AdManager().isSubscribed());
        // Waits for the spinner to stop so the refresh has fully finished before the server is
        // stopped.
        waitFor("the spinner stops", () -> !layout.isRefreshing());
    }

    @Test
    public void menuAndChangePlanPagesOpen() throws Exception {
        ActivityController<SubscriptionActivity> screen = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        openStatus(screen);
        SubscriptionActivity activity = screen.get();
        assertEquals(activity.getString(R.string.subscription), activity.binding.headerContainer.tvTitle.getText().toString());

        // tvRight in the header opens the menu page, replacing the fragment in R.id.container.
        activity.binding.headerContainer.tvRight.performClick();
        settle();
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(menu instanceof MenuFragment);
        assertEquals(activity.getString(R.string.title_setting), activity.binding.headerContainer.tvTitle.getText().toString());

        ((MenuFragment) menu).binding.btnChangePlan.performClick();
        settle();
        Fragment purchase = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(purchase instanceof PurchaseFragment);
        assertEquals(activity.getString(R.string.change_plan_title), activity.binding.headerContainer.tvTitle.getText().toString());
        // Plans load asynchronously, so the list is awaited instead of checked at once.
        waitFor("plans listed", () -> ((PurchaseFragment) purchase).binding.recycler.getAdapter().getItemCount() > 0);

        // Back pops the change-plan page and leaves the menu in the container.
        activity.onBackPressed();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MenuFragment);
    }

    /**
     * The fragment in R.id.container at start is the status page; tests rely on selectedProduct
     * being set before they press payment.
     */
    private SubscriptionStatusFragment openStatus(ActivityController<SubscriptionActivity> screen) throws Exception {
        SubscriptionStatusFragment status = (SubscriptionStatusFragment)
                screen.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(status);
        waitFor("products listed", () -> status.adapter.getItemCount() > 0);
        assertNotNull(status.selectedProduct);
        return status;
    }

    /**
     * Switching the bottom navigation to the user tab and settling lets the navigation host show
     * UserFragment; if another fragment is shown, the assertion message names it.
     */
    private UserFragment userTab() {
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_user);
        settle();
        Fragment host = main.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(shown), shown instanceof UserFragment);
        return (UserFragment) shown;
    }

    /**
     * Five rounds of one looper idle and a 50 ms sleep, about 250 ms in all, whatever the state.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The condition is checked before every sleep, so a condition that already holds costs only
     * the final idle; past the 15 s deadline fail names what was awaited.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
