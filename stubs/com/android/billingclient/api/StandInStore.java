// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): answers unpaid.
package com.android.billingclient.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's "store": the products come from the plain JSON file shipped as the app asset
 * {@value #PRODUCTS_ASSET} (a JSON array of Play-style product details). The store is unpaid:
 * no purchases are owned and a purchase flow ends without one. Only tests may switch it to paid,
 * through the package-private {@link #setPaid(boolean)}; main code never calls it.
 */
final class StandInStore {
    static final String PRODUCTS_ASSET = "billing/products.json";

    private static boolean paid = false;
    private static final List<Purchase> owned = new ArrayList<>();

    private StandInStore() {
    }

    /** Test hook: paid makes each purchase flow buy its product and queries report it as owned. */
    static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
        if (!isPaid) {
            owned.clear();
        }
    }

    static synchronized boolean isPaid() {
        return paid;
    }

    static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /** Called only while paid: records and returns a purchase of the product. */
    static synchronized Purchase buy(String packageName, String productId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + (owned.size() + 1));
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", "standin-token-" + productId + "-" + (owned.size() + 1));
            json.put("acknowledged", false);
            json.put("autoRenewing", true);
            Purchase purchase = new Purchase(json.toString(), "");
            owned.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The products listed in the data file whose ids are asked for; an unreadable file lists none. */
    static List<ProductDetails> loadProducts(Context context, List<String> productIds) {
        List<ProductDetails> result = new ArrayList<>();
        try (InputStream in = context.getAssets().open(PRODUCTS_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                if (productIds.contains(entry.optString("productId"))) {
                    result.add(new ProductDetails(entry.toString()));
                }
            }
        } catch (IOException | JSONException e) {
            // no products
        }
        return result;
    }
}
