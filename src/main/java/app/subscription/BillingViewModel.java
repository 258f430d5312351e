/*
 * Exposes the billing client's product details as a flat list of ProductModel, one per
 * subscription offer, and turns the subscription screen's actions into one-shot events. purchase
 * looks the chosen model back up in the current product details by offer index and base plan id,
 * then posts BillingFlowParams. The restore and manage actions search the main repository's
 * subscription statuses and post a product id, or null, to manageSku. Both events are
 * SingleLiveEvents, so an observer that subscribes again does not replay a purchase or a store
 * page.
 */
package app.subscription;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.mivonia.texttospeech.billing.BillingClientLifecycle;
import com.mivonia.texttospeech.billing.SubscriptionStatusChecks;
import com.mivonia.texttospeech.model.ProductModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mivonia.commonlibrary.model.SubscriptionStatus;

import app.data.ServiceLocator;
import app.storage.SingleLiveEvent;

/**
 * The store's products as ProductModels, and the events the subscription screen acts on: start a
 * purchase flow (productDetails) and open the store's subscription page (manageSku, null = all).
 */
public class BillingViewModel extends AndroidViewModel {
    public final BillingClientLifecycle billingLifecycle;
    public final LiveData<List<ProductModel>> products;
    public final LiveData<Boolean> loading;
    /**
     * Set only by purchase, and delivered once per value.
     */
    public final SingleLiveEvent<BillingFlowParams> productDetails = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> manageSku = new SingleLiveEvent<>();

    public BillingViewModel(@NonNull Application application) {
        super(application);
        billingLifecycle = ServiceLocator.getInstance().getBillingLifecycle();
        loading = billingLifecycle.loading;
        // Recomputed through toProducts each time productsWithProductDetails changes;
        // Transformations.map only runs while products has an active observer.
        products = Transformations.map(billingLifecycle.productsWithProductDetails,
                new Function<List<ProductDetails>, List<ProductModel>>() {
                    @Override
                    public List<ProductModel> apply(List<ProductDetails> detailsList) {
                        return toProducts(detailsList);
                    }
                });
    }

    /** One model per subscription offer of each product, in the store's order. */
    public static List<ProductModel> toProducts(List<ProductDetails> detailsList) {
        List<ProductModel> models = new ArrayList<>();
        // A null list, meaning no details have loaded yet, gives an empty list rather than null,
        // so observers can bind the result directly.
        if (detailsList == null) {
            return models;
        }
        for (ProductDetails details : detailsList) {
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            // Products with no subscription offers, such as one-time products, add no models.
            if (offers == null) {
                continue;
            }
            // The offer index goes into the model so purchase can find the same offer again. A
            // product with two offers yields models with index 0 and index 1, and any model that
            // fromDetails returns as null is dropped.
            for (int i = 0; i < offers.size(); i++) {
                ProductModel model = ProductModel.fromDetails(details, i);
                if (model != null) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    /** Starts the purchase flow for the chosen offer; nothing happens without a choice. */
    public void purchase(ProductModel product) {
        if (product == null) {
            return;
        }
        // Reads the latest details synchronously; if none are loaded, no event is posted.
        List<ProductDetails> detailsList = billingLifecycle.productsWithProductDetails.getValue();
        if (detailsList == null) {
            return;
        }
        for (ProductDetails details : detailsList) {
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            // The model's index is checked against each product's own offer count, so a product
            // with fewer offers is skipped instead of throwing.
            if (offers == null || product.getIndex() >= offers.size()) {
                continue;
            }
            ProductDetails.SubscriptionOfferDetails offer = offers.get(product.getIndex());
            // A product matches when its offer at the model's index has a base plan id equal to
            // the model's product id. For example, a model with index 1 and id "monthly" matches
            // the product whose second offer has base plan "monthly".
            if (offer.getBasePlanId().equals(product.getProductId())) {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .setOfferToken(offer.getOfferToken())
                                        .build()))
                        .build();
                // Only the first match is posted; the return ends the search.
                productDetails.setValue(params);
                return;
            }
        }
    }

    /** Opens the store page of the cancelled subscription, so it can be restored. */
    public void restoreSubscription() {
        manageSku.setValue(findProduct(true));
    }

    /** Opens the store page of the subscription on hold or paused. */
    public void openSubscriptionManagement() {
        manageSku.setValue(findProduct(false));
    }

    /** Opens the store's page of all subscriptions. */
    public void manageSubscriptions() {
        manageSku.setValue(null);
    }

    /**
     * Returns the product of the first status in the repository's current list that passes the
     * check: isRestorable when restorable is true, otherwise account hold or paused. It returns
     * null when the list is missing or nothing matches, and manageSku then opens the page of all
     * subscriptions.
     */
    private String findProduct(boolean restorable) {
        List<SubscriptionStatus> statuses = ServiceLocator.getInstance().getMainRepository().getSubscriptions().getValue();
        if (statuses != null) {
            for (SubscriptionStatus status : statuses) {
                if (restorable ? SubscriptionStatusChecks.isRestorable(status)
                        : SubscriptionStatusChecks.isAccountHold(status) || SubscriptionStatusChecks.isPaused(status)) {
                    return status.getProduct();
                }
            }
        }
        return null;
    }
}
