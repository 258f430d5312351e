/*
 * Merges subscription statuses from three sources into LiveData: a local record store, a remote
 * content repository and the billing client's purchase list. The constructor seeds the list from
 * the local store. Each remote update runs through onWebSubscriptionsChanged, which merges,
 * acknowledges, persists and reposts the list. Each purchase change re-syncs the local-purchase
 * flags. hasSubscriptions is derived from the list, while the basic and free content mediators
 * forward the remote repository's streams. The remaining methods hand product actions straight to
 * the remote repository.
 */
package app.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.mivonia.texttospeech.billing.BillingClientLifecycle;
import com.mivonia.texttospeech.billing.SubscriptionStatusChecks;

import java.util.ArrayList;
import java.util.List;

import org.mivonia.commonlibrary.model.ContentResource;
import org.mivonia.commonlibrary.model.SubscriptionStatus;

import app.repository.ContentRepository;
import logging.Logger;
import recordings.RecordRepository;

public class SubscriptionRepository {

    private static final String TAG = "SubscriptRepository";

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile SubscriptionRepository instance;
    public final ContentRepository webDataSource;
    /**
     * 订阅信息
     */
    public MediatorLiveData<List<SubscriptionStatus>> subscriptions;
    public MediatorLiveData<Boolean> hasSubscriptions;
    public MediatorLiveData<ContentResource> basicContent;
    public MediatorLiveData<ContentResource> freeContent;
    public final RecordRepository localSource;
    public final BillingClientLifecycle billingLifecycle;

    public SubscriptionRepository(RecordRepository localSource, ContentRepository webDataSource,
                                  BillingClientLifecycle billingClient) {
        this.subscriptions = new MediatorLiveData<>();
        this.hasSubscriptions = new MediatorLiveData<>();
        this.basicContent = new MediatorLiveData<>();
        this.freeContent = new MediatorLiveData<>();

        this.localSource = localSource;
        this.webDataSource = webDataSource;
        this.billingLifecycle = billingClient;

        // Each library value is re-posted unchanged. clear and onWebSubscriptionsChanged can also
        // post null here directly.
        basicContent.addSource(this.webDataSource.observeLibrary(), new Observer<ContentResource>() {
            @Override
            public void onChanged(ContentResource contentResource) {
                basicContent.postValue(contentResource);
            }
        });
        freeContent.addSource(this.webDataSource.observeFeaturedContent(), new Observer<ContentResource>() {
            @Override
            public void onChanged(ContentResource contentResource) {
                freeContent.postValue(contentResource);
            }
        });

        // The value is true as soon as one status is active or in its grace period. A null or
        // empty list gives false. Example: with [expired, grace period] the loop breaks at the
        // second entry and posts true.
        hasSubscriptions.addSource(subscriptions, new Observer<List<SubscriptionStatus>>() {
            @Override
            public void onChanged(List<SubscriptionStatus> subscriptionStatuses) {
                Logger.debug(TAG, " hasSubscriptions update");
                boolean hasSub = false;
                if (subscriptionStatuses != null) {
                    for(SubscriptionStatus status : subscriptionStatuses) {
                        if (SubscriptionStatusChecks.isActive(status)
                                || SubscriptionStatusChecks.isInGracePeriod(status)) {
                            Logger.info(TAG, "basic VISIBLE");
                            hasSub = true;
                            break;
                        }
                    }
                }
                hasSubscriptions.postValue(hasSub);
            }
        });


        // postValue is asynchronous. Until the main thread delivers this seed,
        // subscriptions.getValue() can still return null, which the purchase observer and
        // onWebSubscriptionsChanged treat as "no local list".
        subscriptions.postValue(this.localSource.getSubscriptionStatuses());
        subscriptions.addSource(this.webDataSource.obtainSubscriptions(), new Observer<List<SubscriptionStatus>>() {
            @Override
            public void onChanged(final List<SubscriptionStatus> subscriptionStatuses) {
                Logger.debug(TAG, "webDataSource getSubscriptions onChanged");
                onWebSubscriptionsChanged(subscriptionStatuses);
            }
        });
        // AdManager reads hasSubscriptions without observing it, so an observer that never goes
        // away keeps the mediators (and their sources) up to date.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // LiveData requires observeForever on the main thread, hence the post to the
                // main-looper Handler. The empty observer only keeps the mediator chain active.
                hasSubscriptions.observeForever(new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean hasSub) {
                    }
                });
            }
        });

        // Purchase changes act only when a current list exists. syncLocalPurchases edits that
        // list's statuses in place. The list is saved and the store's reloaded copy reposted only
        // when at least one flag changed.
        subscriptions.addSource(billingLifecycle.purchases, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(final List<Purchase> purchases) {
                final List<SubscriptionStatus> statuses = subscriptions.getValue();
                if (statuses != null) {
                    if (syncLocalPurchases(statuses, purchases)) {
                        localSource.saveSubscriptionStatuses(statuses);
                        subscriptions.postValue(localSource.getSubscriptionStatuses());
                    }
                }
            }
        });
    }

    /**
     * Arguments are used only by the call that creates the instance; later calls return that
     * instance and ignore them.
     */
    public static SubscriptionRepository getInstance(RecordRepository localDataSource, ContentRepository webDataSource,
                                                     BillingClientLifecycle billingClient) {
        if (instance == null) {
            synchronized (SubscriptionRepository.class) {
                if (instance == null) {
                    instance = new SubscriptionRepository(localDataSource, webDataSource, billingClient);
                }
            }
        }
        return instance;
    }

    /**
     * 确认订阅过的item
     */
    public final void acknowledgePurchases(List<SubscriptionStatus> subscriptions) {
        // The list must not be null; onWebSubscriptionsChanged checks this before calling.
        // Statuses already acknowledged are skipped, and the others send their product and
        // purchase token to updateItem.
        for (SubscriptionStatus status : subscriptions) {
            if (!status.isAcknowledged()) {
                String nonce = status.getPurchaseToken();
                webDataSource.updateItem(status.getProduct(), nonce);
            }
        }
    }

    public void clear() {
        // Posting an empty list also drives hasSubscriptions to false through its mediator source.
        localSource.saveSubscriptionStatuses(new ArrayList<SubscriptionStatus>());
        subscriptions.postValue(new ArrayList<SubscriptionStatus>());
        basicContent.postValue(null);
        freeContent.postValue(null);
    }

    public void refresh() {
        // Only delegates to the remote repository's logout; none of the LiveData here is reset.
        webDataSource.logout();
    }

    /**
     * 基础内容
     */
    public MediatorLiveData<ContentResource> getBasicContent() {
        return basicContent;
    }

    /**
     * Visibility comes straight from the remote repository's stream, independent of
     * hasSubscriptions.
     */
    public LiveData<Boolean> getSubscriptionVisible() {
        return webDataSource.observeContentChanged();
    }

    /**
     * 免费内容
     */
    public MediatorLiveData<ContentResource> getFreeContent() {
        return freeContent;
    }

    public MediatorLiveData<List<SubscriptionStatus>> getSubscriptions() {
        return subscriptions;
    }

    public MediatorLiveData<Boolean> getHasSubscriptions() {
        return hasSubscriptions;
    }

    /**
     * The result starts from the server list, after its flags are synced against purchases. A
     * local status is added only if it is already owned, is a local purchase, and matches some
     * purchase's first product and token, and the server list has no status for its product.
     * Example: server [A], local [B owned and local], purchase for B with B's token gives [A, B].
     */
    public final List<SubscriptionStatus> mergeSubscriptions(final List<SubscriptionStatus> localSubscriptions,
                                                             final List<SubscriptionStatus> subscriptions, final List<Purchase> purchases) {
        List<SubscriptionStatus> allSubscriptions = new ArrayList<>();

        if (purchases != null) {
            // This mutates the server statuses in place, so their flags and tokens are already
            // updated when they are copied below.
            syncLocalPurchases(subscriptions, purchases);
        }

        if (subscriptions != null) {
            allSubscriptions.addAll(subscriptions);
        }

        if (purchases != null && localSubscriptions != null) {
            for(SubscriptionStatus localSubscription : localSubscriptions) {
                if (localSubscription.isSubAlreadyOwned() && localSubscription.isLocalPurchase()) {
                    for(Purchase purchase : purchases) {
                        // Only the first product of each purchase is compared, and the token must
                        // match exactly.
                        if (purchase.getProducts().get(0).equals(localSubscription.getProduct()) &&
                                purchase.getPurchaseToken().equals(localSubscription.getPurchaseToken())) {

                            boolean hasRegisteredSubscription = false;
                            if (subscriptions != null) {
                                for(SubscriptionStatus subscriptionStatus : subscriptions) {
                                    if (TextUtils.equals(subscriptionStatus.getProduct(), localSubscription.getProduct())) {
                                        hasRegisteredSubscription = true;
                                    }
                                }
                            }

                            if (!hasRegisteredSubscription) {
                                allSubscriptions.add(localSubscription);
                            }
                        }
                    }
                }
            }
        }
        return allSubscriptions;
    }

    /**
     * 获取指定订阅包
     */
    public void fetchProduct(String package_) {
        webDataSource.deleteItem(package_);
    }

    public void purchaseProduct(String item, String type) {
        webDataSource.createItem(item, type);
    }

    public void restoreProduct(String item, String type) {
        webDataSource.updateName(item, type);
    }

    public void cancelProduct(String item) {
        webDataSource.clearItem(item);
    }

    /**
     * A status counts as a local purchase when any purchase's first product equals its product;
     * the last match supplies the token. Example: a status flagged true with an empty purchase
     * list becomes false, keeps its own token, and the method returns true. Null subscriptions
     * return false; null purchases clear every flag.
     */
    public final boolean syncLocalPurchases(List<SubscriptionStatus> subscriptions, List<Purchase> purchases) {
        boolean didUpdate = false;
        if (subscriptions != null) {
            for (SubscriptionStatus localSubscriptionStatus : subscriptions) {
                boolean isLocalPurchase = false;
                String purchaseToken = localSubscriptionStatus.getPurchaseToken();
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // TextUtils.equals is null-safe, so a status with a null product matches
                        // only a null first product.
                        if (TextUtils.equals(localSubscriptionStatus.getProduct(), purchase.getProducts().get(0))) {
                            isLocalPurchase = true;
                            purchaseToken = purchase.getPurchaseToken();
                        }
                    }
                }
                if (localSubscriptionStatus.isLocalPurchase() != isLocalPurchase) {
                    localSubscriptionStatus.setLocalPurchase(isLocalPurchase);
                    localSubscriptionStatus.setPurchaseToken(purchaseToken);
                    didUpdate = true;
                }
            }
        }
        return didUpdate;
    }

    public void onWebSubscriptionsChanged(final List<SubscriptionStatus> subscriptions) {
        // The current LiveData value serves as the local list and may be null if the seed has not
        // arrived yet. In that case mergeSubscriptions adds no local-only statuses.
        final List<SubscriptionStatus> localSubscriptions = this.subscriptions.getValue();
        final List<Purchase> purchases = billingLifecycle.purchases.getValue();
        final List<SubscriptionStatus> allSubscriptions = mergeSubscriptions(localSubscriptions, subscriptions, purchases);

        // Acknowledgement requests go out before the merged list is persisted.
        if (subscriptions != null) {
            acknowledgePurchases(subscriptions);
        }

        localSource.saveSubscriptionStatuses(allSubscriptions);
        // Observers receive the store's reloaded list, not allSubscriptions itself.
        this.subscriptions.postValue(localSource.getSubscriptionStatuses());

        // Remote content is refreshed only when a non-expired status has the product
        // "basic_subscription"; otherwise basic content is cleared. Example: [basic expired, other
        // active] gives basicOk false and posts null. A null remote list skips both branches.
        if (subscriptions != null) {
            boolean basicOk = false;
            for (SubscriptionStatus localSubscriptionStatus : subscriptions) {
                if (SubscriptionStatusChecks.isExpired(localSubscriptionStatus)) {
                    continue;
                }
                if ("basic_subscription".equals(localSubscriptionStatus.getProduct())) {
                    basicOk = true;
                }
            }
            if (basicOk) {
                webDataSource.refresh();
            } else {
                basicContent.postValue(null);
            }
        }
    }
}
