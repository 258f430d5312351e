/*
 * Keeps one Play Billing client for the app and drives it from a lifecycle owner's events.
 * ON_CREATE connects. A successful setup then queries the subscription product details and the
 * account's purchases. Their responses, and purchases that come back from a purchase flow, are
 * posted into LiveData fields that screens observe. When the client is not ready, query and launch
 * calls reconnect instead of running. The client is built lazily and reused, and getInstance hands
 * out one shared object.
 */
package com.mivonia.texttospeech.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

/**
 * Owns the Play Billing connection while an observing screen lives: connects on create, ends the
 * connection on destroy, and publishes the subscription products and the store's purchases.
 */
public class BillingClientLifecycle implements LifecycleEventObserver, PurchasesUpdatedListener,
        BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener {

    private static final String TAG = "BillingLifecycle";

    /** The subscription products the app sells. */
    public static final List<String> LIST_OF_PRODUCTS = Collections.singletonList("basic_subscription");

    /**
     * volatile makes the double-checked locking in getInstance safe: other threads see a fully
     * built object.
     */
    public static volatile BillingClientLifecycle instance;

    /** The purchases the store currently holds for this account. */
    public final MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();
    /** Purchases reported by the store after a purchase flow or a query; the latest list stays readable. */
    public final MutableLiveData<List<Purchase>> purchaseUpdateEvent = new MutableLiveData<>();
    /**
     * Set only after an OK response. A null list from the store becomes an empty list.
     */
    public final MutableLiveData<List<ProductDetails>> productsWithProductDetails = new MutableLiveData<>();
    /** True while the product details are being queried. */
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    /**
     * Comes from the application context when built through getInstance, so the shared object does
     * not keep an activity alive.
     */
    public final Context context;
    public BillingClient billingClient;

    public BillingClientLifecycle(Context context) {
        this.context = context;
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating one. The constructor is public, so
     * other instances can still be made directly.
     */
    public static BillingClientLifecycle getInstance(Context context) {
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            Logger.debug(TAG, "ON_CREATE");
            connect();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            Logger.debug(TAG, "ON_DESTROY");
            // Only a ready connection is ended. billingClient itself is kept, so a later ON_CREATE
            // reconnects the same client through connect.
            if (billingClient != null && billingClient.isReady()) {
                billingClient.endConnection();
            }
        }
    }

    /** Connects if not connected; the products and purchases are queried once the setup finishes. */
    public void connect() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        if (!billingClient.isReady()) {
            Logger.debug(TAG, "BillingClient: Start connection...");
            // The result arrives later, asynchronously, in onBillingSetupFinished.
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Logger.debug(TAG, "onBillingSetupFinished: %s", billingResult);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryProductDetails();
            queryPurchases();
        } else {
            // Clears loading on a failed setup so observers do not stay in a loading state.
            loading.postValue(false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // No reconnect is attempted here. The next query or launchBillingFlow call runs connect
        // again.
        Logger.debug(TAG, "onBillingServiceDisconnected");
    }

    /** Asks the store for the products again (connecting first if needed). */
    public void queryProductDetails() {
        // When the client is not ready, this only connects. The query itself runs again from
        // onBillingSetupFinished if the setup succeeds.
        if (billingClient == null || !billingClient.isReady()) {
            connect();
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String product : LIST_OF_PRODUCTS) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        // Set before the async call. onProductDetailsResponse clears it whatever the response code
        // is.
        loading.postValue(true);
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(productList).build(), this);
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, List<ProductDetails> productDetailsList) {
        Logger.debug(TAG, "onProductDetailsResponse: %s", billingResult);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            productsWithProductDetails.postValue(productDetailsList == null
                    ? new ArrayList<ProductDetails>() : productDetailsList);
        }
        loading.postValue(false);
    }

    /** Asks the store for the account's subscription purchases (connecting first if needed). */
    public void queryPurchases() {
        if (billingClient == null || !billingClient.isReady()) {
            connect();
            return;
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), this);
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        // On a non-OK result the LiveData keep their previous lists.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            processPurchases(list);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        Logger.debug(TAG, "onPurchasesUpdated: %s", billingResult);
        // An OK result with a null list is ignored. ITEM_ALREADY_OWNED queries the store so the
        // owned purchase is published. Any other code is only logged.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            processPurchases(list);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.info(TAG, "onPurchasesUpdated: User canceled the purchase");
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Logger.info(TAG, "onPurchasesUpdated: The user already owns this item");
            queryPurchases();
        }
    }

    public void processPurchases(List<Purchase> list) {
        Logger.debug(TAG, "processPurchases: %d purchase(s)", list.size());
        // Both fields receive the same list. postValue delivers it on the main thread, and posts
        // made in quick succession may reach observers only as the latest value.
        purchaseUpdateEvent.postValue(list);
        purchases.postValue(list);
    }

    /** Opens the store's purchase flow; returns the store's response code. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Returns SERVICE_DISCONNECTED without opening the flow. The caller can try again once the
        // connect started here has finished.
        if (billingClient == null || !billingClient.isReady()) {
            Logger.error(TAG, "launchBillingFlow: BillingClient is not ready");
            connect();
            return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        Logger.debug(TAG, "launchBillingFlow: %s", billingResult);
        // This code only tells whether the flow opened. The purchase itself comes back later
        // through onPurchasesUpdated.
        return billingResult.getResponseCode();
    }
}
