/*
 * Keeps the app's signed-in user, purchase registrations and push token in step with the main
 * repository. The constructor warms the shared caches, checks the settings version and seeds the
 * sample text on first run, then subscribes to three streams (login errors, user info, purchase
 * updates) and never unsubscribes them here. A new user id starts a token request, registers any
 * purchases already known and records the id; a signed-out state clears the repository and cancels
 * using the stored token. The synchronized token methods share the fcmToken field between the
 * async token callback and the user observer.
 */
package controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.SpeechApplication;

import events.ErrorEvent;

import toast.ToastUtils;

import app.helper.AppHelper;

import logging.Logger;

import app.data.ServiceLocator;

import java.util.List;
import java.util.Locale;

import org.mivonia.commonlibrary.model.LanguageTypes;
import org.mivonia.commonlibrary.model.UserInfo;

public class ControllerManager {

    private static final String TAG = "ControllerManager";

    public Context context;

    public final ServiceLocator appManager;

    public String userId;

    public String fcmToken = null;

    public ControllerManager() {

        context = SpeechApplication.getContext();

        appManager = ServiceLocator.getInstance();

        // Initialize shared components
        ServiceLocator.getInstance().getRoleCache();
        ServiceLocator.getInstance().getMusicCache();

        ServiceLocator.getInstance().getSettings().checkVersion();

        // The first-run block records version 4 and marks itself done, so it runs once per
        // install.
        if (ServiceLocator.getInstance().getSettings().isFirstRun()) {
            // Get app language
            LanguageTypes languageTypes = LanguageTypes.getDefaultLanguageType(Locale.getDefault());
            // A null or UNKNOWN language leaves the last stored text untouched.
            if (languageTypes != null && languageTypes != LanguageTypes.UNKNOWN) {
                // Set default text
                ServiceLocator.getInstance().getLastTextRepository().setText(languageTypes.getSampleText());
            }
            ServiceLocator.getInstance().getSettings().setVersion(4);
            ServiceLocator.getInstance().getSettings().markFirstRunDone();
        }

        // Observers are attached last, after setup, so callbacks see an initialised settings
        // state.
        ServiceLocator.getInstance().getUserRepository().getErrors().observeForever(this::showLoginError);

        ServiceLocator.getInstance().getUserRepository().getUserInfo().observeForever(this::onUserChanged);

        ServiceLocator.getInstance().getBillingLifecycle().purchaseUpdateEvent.observeForever(this::onPurchaseUpdated);
    }

    private void showLoginError(ErrorEvent errorEvent) {
        ToastUtils.show(context, String.format("%s %s", context.getString(R.string.login_error), errorEvent.getMessage()), 3000);
    }

    /**
     * Acts only when the uid is non-empty and differs from the stored one; for example stored null
     * and uid "a" registers and stores "a", and a second "a" matches neither branch.
     */
    private void onUserChanged(UserInfo userInfo) {
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUid()) &&
                (TextUtils.isEmpty(userId) || !TextUtils.equals(userId, userInfo.getUid()))) {
            AppHelper.update(context);
            Logger.debug(TAG, "user changed");
            listenForFcmToken();
            // Reads the current purchase list so purchases known before login are registered;
            // later changes arrive through onPurchaseUpdated.
            List<Purchase> purchases = ServiceLocator.getInstance().getBillingLifecycle().purchaseUpdateEvent.getValue();
            if (purchases != null) {
                Logger.debug(TAG, "purchases size %d", purchases.size());
                registerPurchases(purchases);
            }
            // The id is stored only after registration, so the comparison above still sees the
            // previous user.
            userId = userInfo.getUid();
        } else if (userInfo == null || TextUtils.isEmpty(userInfo.getUid())) {
            userId = null;
            Log.w(TAG, "Subscription already exists");
            ServiceLocator.getInstance().getMainRepository().clear();
            clearFcmToken();
        }
    }

    private void onPurchaseUpdated(List<Purchase> purchases) {
        Logger.debug(TAG, "purchaseUpdateEvent %s", purchases);
        if (purchases != null) {
            registerPurchases(purchases);
        }
    }

    private void onFcmTokenComplete(Task<String> task) {
        // On failure only a warning is logged, and fcmToken keeps its previous value.
        if (!task.isSuccessful()) {
            Logger.warn(TAG, "Fetching FCM registration token failed %s", task.getException());
            return;
        }
        String token = (String) task.getResult();
        updateFcmToken(token);
        Logger.info(TAG, "FCM Registration Token received");
    }

    /**
     * Synchronized with clearFcmToken, so a cancel cannot interleave between sending the token and
     * storing it.
     */
    public final synchronized void updateFcmToken(String token) {
        ServiceLocator.getInstance().getMainRepository().fetchProduct(token);
        this.fcmToken = token;
    }

    public final void registerPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only the first product id of each purchase is sent with its purchase token.
            String sku = purchase.getProducts().get(0);
            String purchaseToken = purchase.getPurchaseToken();
            Log.d(TAG, "Register purchase with sku: " + sku);
            ServiceLocator.getInstance().getMainRepository().purchaseProduct(sku, purchaseToken);
        }
    }

    public synchronized void clearFcmToken() {
        // Does nothing when no token is held; the token is nulled after cancelling, so a repeated
        // call cancels once.
        if (this.fcmToken != null) {
            ServiceLocator.getInstance().getMainRepository().cancelProduct(this.fcmToken);
            this.fcmToken = null;
        }
    }

    public final void listenForFcmToken() {
        ServiceLocator.getInstance().getMainRepository().clear();
        // The token arrives asynchronously through onFcmTokenComplete, so the refresh below does
        // not wait for it.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onFcmTokenComplete);
        ServiceLocator.getInstance().getMainRepository().refresh();
    }
}
