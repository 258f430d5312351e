// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects at once; lists the products of the stand-in's data file (see StandInStore); owns no
 * purchases; a purchase flow ends with USER_CANCELED and no purchase. Callbacks come on the main
 * thread.
 */
public class BillingClient {
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike Play Billing, this marks the client ready at once and always reports OK, and
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        if (!ready) {
            post(responseListener, BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"),
                    Collections.<ProductDetails>emptyList());
            return;
        }
        // The product type of each requested product is ignored; only the ids are matched against
        // the data file.
        List<String> ids = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ids.add(product.productId);
        }
        post(responseListener, BillingResult.of(BillingResponseCode.OK, ""), StandInStore.loadProducts(context, ids));
    }

    private void post(final ProductDetailsResponseListener responseListener, final BillingResult result,
                      final List<ProductDetails> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(result, list);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final BillingResult result = ready ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        // The params are ignored: every owned purchase is returned, whatever product type was
        // asked for.
        final List<Purchase> purchases = ready ? StandInStore.ownedPurchases() : Collections.<Purchase>emptyList();
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    /** The flow "opens" and ends: unpaid it reports USER_CANCELED with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        if (params.productDetailsParamsList.isEmpty() || params.productDetailsParamsList.get(0).productDetails == null) {
            return BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "No product details");
        }
        final String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final String packageName = activity.getPackageName();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (StandInStore.isPaid()) {
                    List<Purchase> bought = new ArrayList<>();
                    bought.add(StandInStore.buy(packageName, productId));
                    listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), bought);
                } else {
                    listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED, "Unpaid stand-in"), null);
                }
            }
        });
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play Billing throws here when no listener was set or pending purchases were not enabled;
         * this stub builds anyway, and enablePendingPurchases does nothing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
