package audio;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.mivonia.commonlibrary.model.ContentResource;
import org.mivonia.commonlibrary.model.SubscriptionStatus;
import org.mivonia.commonlibrary.model.SubscriptionStatusList;
import org.mivonia.commonlibrary.network.ResponseCallback;

import app.net.SpeechNetManager;
import logging.Logger;

/**
 * ContentRepository's backend: the subscription and content calls to the service, with their
 * results published as LiveData (the subscription statuses, the subscriber's content and a
 * loading flag).
 */
public class AudioModule {
    private static final String TAG = "AudioModule";

    public static volatile AudioModule instance;

    public final MutableLiveData<ContentResource> library = new MutableLiveData<>();
    public final MutableLiveData<ContentResource> featuredContent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    public final MutableLiveData<List<SubscriptionStatus>> subscriptions = new MutableLiveData<>();
    public final AtomicInteger pending = new AtomicInteger();
    public final Gson gson = new Gson();

    public static AudioModule getInstance() {
        if (instance == null) {
            synchronized (AudioModule.class) {
                if (instance == null) {
                    instance = new AudioModule();
                }
            }
        }
        return instance;
    }

    /** Content of a subscriber (basic content). */
    public LiveData<ContentResource> observeLibrary() {
        return library;
    }

    /** True while a subscription call is in flight. */
    public LiveData<Boolean> observeContentChanged() {
        return loading;
    }

    /** Content of a free user. */
    public LiveData<ContentResource> observeFeaturedContent() {
        return featuredContent;
    }

    /** The user's subscription statuses as the server last reported them. */
    public LiveData<List<SubscriptionStatus>> obtainSubscriptions() {
        return subscriptions;
    }

    /** Acknowledges a purchase (product, purchase token) to the server, then fetches the statuses. */
    public void updateItem(String product, String purchaseToken) {
        start();
        SpeechNetManager.getInstance().acknowledgePurchase(TAG, product, purchaseToken, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                finish();
                logout();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger.warn(TAG, "acknowledge failed %d %s", errorCode, errorMessage);
                finish();
            }
        });
    }

    /** Registers this install's instance id (push token) for the user. */
    public void deleteItem(String instanceId) {
        SpeechNetManager.getInstance().registerInstanceId(TAG, instanceId, new LogCallback("registerInstanceId"));
    }

    /** Unregisters this install's instance id. */
    public void clearItem(String instanceId) {
        SpeechNetManager.getInstance().unregisterInstanceId(TAG, instanceId, new LogCallback("unregisterInstanceId"));
    }

    /** Registers a store purchase (product, purchase token) to the signed-in user. */
    public void createItem(String product, String purchaseToken) {
        start();
        SpeechNetManager.getInstance().registerSubscription(TAG, product, purchaseToken, new StatusCallback());
    }

    /** Transfers a subscription bought with this store account to the signed-in user. */
    public void updateName(String product, String purchaseToken) {
        start();
        SpeechNetManager.getInstance().transferSubscription(TAG, product, purchaseToken, new StatusCallback());
    }

    /** Fetches the subscriber's content. */
    public void refresh() {
        SpeechNetManager.getInstance().fetchUserContent(TAG, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                library.postValue(gson.fromJson(body, ContentResource.class));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger.warn(TAG, "user content failed %d %s", errorCode, errorMessage);
            }
        });
    }

    /** Fetches the user's subscription statuses again. */
    public void logout() {
        start();
        SpeechNetManager.getInstance().fetchSubscriptionStatus(TAG, new StatusCallback());
    }

    public void start() {
        pending.incrementAndGet();
        loading.postValue(true);
    }

    public void finish() {
        if (pending.decrementAndGet() <= 0) {
            pending.set(0);
            loading.postValue(false);
        }
    }

    /** Publishes the status list the server answers with; a failure leaves the last list. */
    public class StatusCallback implements ResponseCallback {
        @Override
        public void onSuccess(String body) {
            SubscriptionStatusList list = gson.fromJson(body, SubscriptionStatusList.class);
            if (list != null && list.getSubscriptions() != null) {
                subscriptions.postValue(list.getSubscriptions());
            }
            finish();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Logger.warn(TAG, "subscription call failed %d %s", errorCode, errorMessage);
            finish();
        }
    }

    public static class LogCallback implements ResponseCallback {
        public final String name;

        public LogCallback(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(String body) {
            Logger.debug(TAG, "%s done", name);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Logger.warn(TAG, "%s failed %d %s", name, errorCode, errorMessage);
        }
    }
}
