/*
 * Exposes subscription state from the repositories held by ServiceLocator and forwards restore
 * actions to them. Each LiveData field is taken from SubscriptionRepository once in the
 * constructor, so observers see whatever that repository publishes.
 */
package app.subscription;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import org.mivonia.commonlibrary.model.ContentResource;
import org.mivonia.commonlibrary.model.DefaultContent;
import org.mivonia.commonlibrary.model.SubscriptionStatus;

import app.data.ServiceLocator;
import app.data.SubscriptionRepository;
import app.data.UserRepository;

public class SubscriptionViewModel extends AndroidViewModel {
    public LiveData<Boolean> isSubscribed;
    public LiveData<List<SubscriptionStatus>> subscriptionStatuses;
    public LiveData<Boolean> isLoading;
    public SubscriptionRepository subscriptionRepository;
    public UserRepository userRepository;
    public LiveData<ContentResource> contentResource;
    public LiveData<ContentResource> promoContentResource;

    public SubscriptionViewModel(Application application) {
        super(application);
        userRepository = ServiceLocator.getInstance().getUserRepository();
        subscriptionRepository = ServiceLocator.getInstance().getMainRepository();
        this.isSubscribed = subscriptionRepository.getHasSubscriptions();
        this.subscriptionStatuses = subscriptionRepository.getSubscriptions();
        this.isLoading = subscriptionRepository.getSubscriptionVisible();
        contentResource = subscriptionRepository.getBasicContent();
        promoContentResource = subscriptionRepository.getFreeContent();
    }

    public LiveData<DefaultContent> getDefaultContent() {
        // Looks up the user repository through ServiceLocator on each call instead of reading the
        // userRepository field.
        return ServiceLocator.getInstance().getUserRepository().getDefaultContent();
    }

    public void restorePurchases() {
        subscriptionRepository.refresh();
    }

    public void transferSubscriptions() {
        Log.d("SubViewModel", "transferSubscriptions");
        // getValue is a snapshot: if the LiveData has no value yet, it is null and nothing is
        // transferred.
        List<SubscriptionStatus> statuses = subscriptionStatuses.getValue();
        if (statuses != null) {
            for (SubscriptionStatus status : statuses) {
                String product = status.getProduct();
                String purchaseToken = status.getPurchaseToken();
                // Entries missing a product or a purchase token are skipped. Each complete entry
                // leads to one restoreProduct call, in list order.
                if (product != null && purchaseToken != null) {
                    subscriptionRepository.restoreProduct(product, purchaseToken);
                }
            }
        }
    }
}
