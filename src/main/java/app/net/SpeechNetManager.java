/*
 * A singleton that builds service URLs under ServerUrls.backend() and sends each one through one
 * of two NetworkClient instances. One client carries only the signature interceptor; the other
 * also carries the token interceptor. Each request method fills RequestParams, picks a client for
 * its endpoint and wraps the caller's callback in ServiceResponseCallback. That wrapper turns the
 * JSON reply into either a data string or an error code before the caller sees it. Requests are
 * grouped by tag, so cancelAll can stop them on both clients at once.
 */
package app.net;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mivonia.commonlibrary.model.RequestTTSModel;
import org.mivonia.commonlibrary.network.CancelReason;
import org.mivonia.commonlibrary.network.ErrorMessages;
import org.mivonia.commonlibrary.network.RequestHandle;
import org.mivonia.commonlibrary.network.RequestParams;
import org.mivonia.commonlibrary.network.ResponseCallback;

import app.data.ServiceLocator;
import logging.Logger;
import contracts.AppStore;
import network.NetworkClient;

public class SpeechNetManager implements AppStore {
    /**
     * Set by getInstance on its first call.
     */
    public static SpeechNetManager instance;

    /**
     * Built with both interceptors, so requests through it also need an access token and fail with
     * a login exception without one.
     */
    public final NetworkClient authClient;
    /**
     * Built with only the signature interceptor, for calls sent without a token.
     */
    public final NetworkClient plainClient;

    public static SpeechNetManager getInstance() {
        if (instance == null) {
            synchronized (SpeechNetManager.class) {
                if (instance == null) {
                    instance = new SpeechNetManager();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public SpeechNetManager() {
        // The trailing braces make anonymous subclasses of NetworkClient.
        authClient = new NetworkClient(Arrays.asList(new SignatureInterceptor(), new AuthInterceptor())) {
        };
        plainClient = new NetworkClient(Collections.singletonList(new SignatureInterceptor())) {
        };
    }


    public RequestHandle fetchDefaultContent(String tag, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        // Default content goes through plainClient, so no token is needed to fetch it.
        return plainClient.get(tag, ServerUrls.backend() + "/tts-service/content/default_content", params, new ServiceResponseCallback(callback));
    }

    public RequestHandle fetchUserContent(String tag, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        return authClient.get(tag, ServerUrls.backend() + "/tts-service/content/user_content", params, new ServiceResponseCallback(callback));
    }

    public RequestHandle registerInstanceId(String tag, String instanceId, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("instanceId", instanceId);
        params.setUseJsonStreamer(true);
        return authClient.post(tag, ServerUrls.backend() + "/tts-service/instance_id/instance_id_register", params, new ServiceResponseCallback(callback));
    }

    public RequestHandle unregisterInstanceId(String tag, String instanceId, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("instanceId", instanceId);
        params.setUseJsonStreamer(true);
        // Unlike registration, unregistering goes through plainClient and so is sent without a
        // token.
        return plainClient.post(tag, ServerUrls.backend() + "/tts-service/instance_id/instance_id_unregister", params, new ServiceResponseCallback(callback));
    }

    public RequestHandle registerSubscription(String tag, String product, String purchaseToken, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("product", product);
        params.put("purchaseToken", purchaseToken);
        params.setUseJsonStreamer(true);
        return authClient.post(tag, ServerUrls.backend() + "/tts-service/subscription/subscription_register", params, new ServiceResponseCallback(callback));
    }

    public RequestHandle transferSubscription(String tag, String product, String purchaseToken, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("product", product);
        params.put("purchaseToken", purchaseToken);
        params.setUseJsonStreamer(true);
        return authClient.post(tag, ServerUrls.backend() + "/tts-service/subscription/subscription_transfer", params, new ServiceResponseCallback(callback));
    }

    public RequestHandle fetchSubscriptionStatus(String tag, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        // A GET with no parameters that still sets the JSON streamer flag.
        return authClient.get(tag, ServerUrls.backend() + "/tts-service/subscription/subscription_status", params, new ServiceResponseCallback(callback));
    }

    public RequestHandle acknowledgePurchase(String tag, String product, String purchaseToken, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("product", product);
        params.put("purchaseToken", purchaseToken);
        params.setUseJsonStreamer(true);
        // Acknowledgement uses plainClient, while registering and transferring a subscription use
        // authClient.
        return plainClient.post(tag, ServerUrls.backend() + "/tts-service/subscription/acknowledge_purchase", params, new ServiceResponseCallback(callback));
    }

    @Override
    public RequestHandle requestTelleRio(String tag, boolean withSession, List<RequestTTSModel> ttsInfos, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("session", withSession);

        try {
            params.put("ttsInfos", new JSONArray(new Gson().toJson(ttsInfos)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setUseJsonStreamer(true);

        return authClient.post(tag, ServerUrls.backend() + "/tts-service/tts_usage/request_tts", params, new ServiceResponseCallback(callback));
    }


    /**
     * Cancels by tag on both clients, since one caller's requests may have gone through either of
     * them.
     */
    public void cancelAll(String tag, boolean mayInterruptIfRunning, CancelReason reason) {
        authClient.cancel(tag, mayInterruptIfRunning, reason);
        plainClient.cancel(tag, mayInterruptIfRunning, reason);
    }

    // Unwraps the service's {code, msg, data} envelope and signs out on session errors
    public static class ServiceResponseCallback implements ResponseCallback {

        /**
         * May be null; replies are then still parsed and sign-out still happens, but nothing is
         * forwarded.
         */
        public ResponseCallback delegate;

        public ServiceResponseCallback(ResponseCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onError(int errorCode, String msg) {
            // Codes 1001 and 1000 both sign out with the same four false flags and differ only in
            // the log text; any other code is just forwarded.
            if (errorCode == 1001) {
                Logger.log("SpeechServiceNetManager", "login in elsewhere");
                ServiceLocator.getInstance().getUserRepository().signOutAll(false, false, false, false);
            } else if (errorCode == 1000) {
                Logger.log("SpeechServiceNetManager", "login expire");
                ServiceLocator.getInstance().getUserRepository().signOutAll(false, false, false, false);
            }

            if (delegate != null) {
                delegate.onError(errorCode, msg);
            }

        }

        @Override
        public void onSuccess(String responseText) {
            int errorCode;
            String msg;
            String data;
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                // A reply without a code becomes -3, which goes down the error path with
                // ErrorMessages' text for -3.
                errorCode = jsonObject.optInt("code", -3);
                if (errorCode == 0) {
                    // On code 0 only the data field is forwarded, as text, and a missing field
                    // becomes "{}"; for example {"code":0,"data":{"a":1}} forwards {"a":1}.
                    data = jsonObject.optString("data", "{}");
                    if (delegate != null) {
                        delegate.onSuccess(data);
                    }
                } else {
                    // The server's msg is preferred and ErrorMessages fills in only when it is
                    // absent; routing through onError means codes 1000 and 1001 here also sign
                    // out.
                    msg = jsonObject.optString("msg", ErrorMessages.getMessage(errorCode));
                    onError(errorCode, msg);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                onError(-4, ErrorMessages.getMessage(-4));
            }

        }
    }


}
