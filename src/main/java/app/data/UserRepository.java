/*
 * Tracks the signed-in user through AWSMobileClient and publishes it as LiveData. The constructor
 * registers a state listener and starts asynchronous client initialization. updateUserState then
 * either loads attributes or clears the user. Attributes are cached as JSON in SettingsManager and
 * turned into a UserInfo by buildUserInfo, so a cached snapshot can be shown before fresh
 * attributes arrive. Each asynchronous call is bracketed by loadingState.start/finish, and
 * failures reach the errors event through handleError. The synchronized methods share the instance
 * lock, so a blocked getAccessToken delays signIn, signOutAll and deleteAccount.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.HostedUIOptions;
import com.amazonaws.mobile.client.SignInUIOptions;
import com.amazonaws.mobile.client.SignOutOptions;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.client.UserStateListener;
import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.cognitoauth.exceptions.AuthNavigationException;
import com.amazonaws.services.cognitoidentityprovider.model.IdentityProviderTypeType;
import com.google.gson.Gson;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.SpeechApplication;
import com.mivonia.texttospeech.activity.LoginActivity;

import app.storage.SingleLiveEvent;
import app.net.SpeechNetManager;
import events.ErrorEvent;
import loading.LoadingState;
import logging.Logger;
import lombok.SneakyThrows;
import reflect.TypeReference;
import contracts.SettingsManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mivonia.commonlibrary.model.DefaultContent;
import org.mivonia.commonlibrary.model.UserInfo;
import org.mivonia.commonlibrary.network.CancelReason;
import org.mivonia.commonlibrary.network.ResponseCallback;

public class UserRepository {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile UserRepository instance;

    public MutableLiveData<UserInfo> userInfo;
    public SingleLiveEvent<Void> pendingSignOut;
    public SingleLiveEvent<ErrorEvent<Throwable>> errors;
    public final LoadingState loadingState;
    public MutableLiveData<DefaultContent> defaultContent;
    public UserStateDetails userStateDetails;
    /**
     * Set only in the initialize success callback. It gates signIn and ends the wait loop in
     * getAccessToken.
     */
    public boolean initialized;
    /**
     * Guards fetchDefaultContent against a second request while one is running. Both response
     * callbacks reset it.
     */
    public boolean loadingDefaultContent;
    public SettingsManager storage;

    public UserRepository(Context context, SettingsManager storage) {
        this.userInfo = new MutableLiveData<>();
        this.pendingSignOut = new SingleLiveEvent<>();
        this.errors = new SingleLiveEvent<>();
        this.loadingState = new LoadingState();
        this.defaultContent = new MutableLiveData<>();
        this.storage = storage;

        // Reads the client configuration from the raw resource, using the "Default" configuration
        // name.
        AWSConfiguration configuration = new AWSConfiguration(context, R.raw.awsconfiguration, "Default");

        /*
          Obtain the reference to the AWSMobileClient and initialize it. You need to invoke this method
          before attempting to use the client.
         */
        AWSMobileClient.getInstance().addUserStateListener(new UserStateListener() {
            @Override
            public void onUserStateChanged(UserStateDetails details) {
                // Every state change the client reports is routed here, which then loads or clears
                // user info.
                updateUserState(details);
            }
        });
        // Finished in both initialize callbacks, so the loading flag cannot stay set after
        // initialization ends.
        loadingState.start();
        AWSMobileClient.getInstance().initialize(context, configuration, new Callback<UserStateDetails>() {

            @Override
            public void onError(Exception e) {
                // On failure initialized stays false. signIn then returns false, and
                // getAccessToken waits its full time before checking the session.
                e.printStackTrace();
                Logger.debug("UserRepository", e.getMessage());
                loadingState.finish();
            }

            @Override
            public void onResult(final UserStateDetails result) {
                initialized = true;
                loadingState.finish();
                Logger.debug("UserRepository", "init result %s", result.getUserState());
            }
        });

        // DefaultContent.INSTANCE is a placeholder. fetchDefaultContent compares by reference and
        // runs only while this exact object is still the value.
        defaultContent.setValue(DefaultContent.INSTANCE);
    }

    /**
     * Arguments matter only on the call that builds the instance.
     */
    public static UserRepository getInstance(Context context, SettingsManager storage) {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new UserRepository(context, storage);
                }
            }
        }
        return instance;
    }

    public final void handleError(Throwable e) {

        // Navigation exceptions are dropped without producing an error event.
        if (e instanceof AuthNavigationException) {
            return;
        }

        // postError's setValue runs on the application handler's thread rather than on the
        // callback's thread.
        SpeechApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                postError(e);
            }
        });
    }

    private void postError(Throwable e) {
        final ErrorEvent<Throwable> event;
        // -1 is the error code used for every error event posted here.
        event = new ErrorEvent<>(-1, e.getMessage(), e);

        errors.setValue(event);
    }

    public void changePassword(String oldPassword, String newPassword) {
        loadingState.start();
        AWSMobileClient.getInstance().changePassword(oldPassword, newPassword, new Callback<Void>() {
            @Override
            public void onError(Exception e) {
                loadingState.finish();
                handleError(e);
            }

            @Override
            public void onResult(Void result) {
                // Passes true for revokeCognitoTokens and invalidateSession, so after the change
                // the user has to sign in again.
                signOutAll(false, true, true, false);
                loadingState.finish();
            }
        });
    }

    public void confirmForgotPassword(final String newPassword, final String code) {
        // The username comes from the client's current user, not from a parameter.
        final String username = AWSMobileClient.getInstance().getUsername();
        loadingState.start();
        AWSMobileClient.getInstance().confirmForgotPassword(username, newPassword, code, new Callback<ForgotPasswordResult>() {
            @Override
            public void onError(Exception e) {
                loadingState.finish();
                handleError(e);
            }

            @Override
            public void onResult(ForgotPasswordResult result) {
                loadingState.finish();
                // Same sign-out as changePassword: tokens revoked and the session invalidated,
                // without reopening sign-in.
                signOutAll(false, true, true, false);
            }
        });
    }

    /**
     * Provider defaults to COGNITO. If an "identities" attribute holds a non-empty JSON array, the
     * first entry's providerType is read, and any of the four federated types in the switch maps
     * to GOOGLE. Any exception during parsing is printed and leaves COGNITO. Example: '[]' gives
     * COGNITO. A null map goes through unchanged to UserInfo.parseMap.
     */
    public final UserInfo buildUserInfo(Map<String,String> attributes) {
        Logger.debug("UserRepository", "updateUserInfo");
        UserInfo.ProvideType providerType = UserInfo.ProvideType.COGNITO;//默认eamil登录
        if (attributes != null && attributes.containsKey("identities")) {
            String identities = attributes.get("identities");
            try {
                JSONArray jsonArray = new JSONArray(identities);
                if (jsonArray.length() > 0) {
                    JSONObject identity = jsonArray.getJSONObject(0);
                    String providerTypeName = identity.optString("providerType");
                    IdentityProviderTypeType providerTypeType = IdentityProviderTypeType.fromValue(providerTypeName);
                    switch (providerTypeType) {
                        case Google:
                        case Facebook:
                        case LoginWithAmazon:
                        case SignInWithApple:
                            providerType = UserInfo.ProvideType.GOOGLE;
                            break;
                    }
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
        return UserInfo.parseMap(attributes, providerType);
    }

    /**
     * On success this is a local sign-out only (no global revoke, no token invalidation), which
     * also clears user info. On failure only the loading state ends; no error event is posted.
     */
    public synchronized void deleteAccount() {
        loadingState.start();
        AWSMobileClient.getInstance().deleteUser(new Callback<Void>() {
            @Override
            public void onError(Exception e) {
                loadingState.finish();
            }

            @Override
            public void onResult(Void result) {
                signOutAll(false, false, false, false);
                loadingState.finish();
            }
        });
    }

    public LiveData<DefaultContent> getDefaultContent() {
        return defaultContent;
    }

    /**
     * 返回访问令牌, 未登录时返回 null
     * @param signInIfNeeded 未登录时是否打开登录界面
     */
    @SneakyThrows
    public synchronized String getAccessToken(boolean signInIfNeeded) {
        // The loop sleeps at most 10 times at 500 ms, about 5 s, then breaks on the eleventh pass
        // even if initialization never finished. Lombok's @SneakyThrows rethrows an
        // InterruptedException from sleep unchecked. Because the method is synchronized, the
        // instance lock is held for the whole wait.
        int waitCount = 0;
        while (!initialized) {
            waitCount ++;
            if (waitCount > 10) {
                break;
            }
            Thread.sleep(500);
        }

        //is login
        if (!AWSMobileClient.getInstance().isSignedIn()) {
            if (signInIfNeeded) {
                // With a null activity, signIn only launches LoginActivity, so the caller still
                // gets null here.
                signIn(null, true);
            }
            return null;
        }
        // The returned string is the ID token's.
        return AWSMobileClient.getInstance().getTokens().getIdToken().getTokenString();
    }

    public LiveData<Boolean> isLoading() {
        return loadingState.isLoading();
    }

    public LiveData<ErrorEvent<Throwable>> getErrors() {
        return errors;
    }

    public LiveData<UserInfo> getUserInfo() {
        return userInfo;
    }

    public SingleLiveEvent<ErrorEvent<ForgotPasswordResult>> requestPasswordReset() {
        final String username = AWSMobileClient.getInstance().getUsername();
        // A new event object is made per call. Result code 0 carries the ForgotPasswordResult, and
        // -3 carries the error message.
        final SingleLiveEvent<ErrorEvent<ForgotPasswordResult>> liveResult = new SingleLiveEvent<>();
        loadingState.start();
        AWSMobileClient.getInstance().forgotPassword(username, new Callback<ForgotPasswordResult>() {
            @Override
            public void onError(Exception e) {
                loadingState.finish();
                liveResult.postValue(new ErrorEvent<ForgotPasswordResult>(-3, e.getMessage(), 0,null));
            }

            @Override
            public void onResult(final ForgotPasswordResult result) {
                loadingState.finish();
                liveResult.postValue(new ErrorEvent<ForgotPasswordResult>(0, null, 0,result));
            }
        });
        return liveResult;
    }

    /**
     * @param sync true 同步
     */
    public synchronized boolean signIn(final LoginActivity activity, boolean sync) {
        // Before initialization finishes, nothing is shown and the caller gets false.
        if (!initialized) {
            Logger.debug("UserRepository", "AWSMobileClient not init");
            return false;
        }
        // Without an activity the login screen is started from the application context, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK. The actual sign-in then happens when
        // LoginActivity calls back with itself.
        if (activity == null) {
            Intent intent = new Intent(SpeechApplication.getContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SpeechApplication.getContext().startActivity(intent);
            return false;
        }

        loadingState.start();

        // Federation is explicitly enabled, so the hosted UI can offer the external identity
        // providers.
        final HostedUIOptions hostedUIOptions = HostedUIOptions.builder()
                .disableFederation(false)
                .build();

        final SignInUIOptions options = SignInUIOptions.builder()
                .hostedUIOptions(hostedUIOptions)
                .build();

        final Callback<UserStateDetails> callback = new Callback<UserStateDetails>() {
            @Override
            public void onError(Exception e) {
                loadingState.finish();
                handleError(e);
                activity.finishIfNotPaused(false);
            }

            @Override
            public void onResult(final UserStateDetails result) {
                Logger.debug("UserRepository", "login result %s", result.getUserState());
                loadingState.finish();
                activity.finishIfNotPaused(true);
            }
        };

        // The sync path blocks in showSignIn, then routes the result or exception through the same
        // callback as the async path. Either way the activity is told whether sign-in succeeded.
        if (sync) {
            try {
                final UserStateDetails result = AWSMobileClient.getInstance().showSignIn(activity, options);
                callback.onResult(result);
            } catch (Exception e) {
                callback.onError(e);
            }
        } else {
            AWSMobileClient.getInstance().showSignIn(activity, options, callback);
        }

        // true means a sign-in UI was started, not that sign-in succeeded.
        return true;
    }

    /**
     * 向服务器退出会话并更新用户信息
     */
    public synchronized void signOutAll(final boolean signInIfNeeded, final boolean revokeCognitoTokens, final boolean invalidateSession, final boolean sync) {
        // revokeCognitoTokens maps to signOutGlobally and invalidateSession to invalidateTokens.
        // On success the stored snapshot and userInfo are cleared. signInIfNeeded then launches
        // LoginActivity, since signIn gets a null activity.
        loadingState.start();
        final SignOutOptions options = SignOutOptions.builder()
                .signOutGlobally(revokeCognitoTokens)
                .invalidateTokens(invalidateSession)
                .build();

        final Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                handleError(e);
                loadingState.finish();
            }

            @Override
            public void onResult(final Void result) {
                loadingState.finish();
                saveUserInfo(null, false);
                if (signInIfNeeded) {
                    signIn(null, sync);
                }
            }
        };

        if (sync) {
            try {
                // The blocking signOut is called directly; success or failure goes through the
                // callback above.
                AWSMobileClient.getInstance().signOut(options);
                callback.onResult(null);
            } catch (Exception e) {
                callback.onError(e);
            }
        } else {
            AWSMobileClient.getInstance().signOut(options, callback);
        }
    }

    public void fetchDefaultContent() {
        // Once the value is replaced, by fetched content or an empty DefaultContent, the reference
        // test fails and no further fetch happens.
        if (defaultContent.getValue() != DefaultContent.INSTANCE
                || loadingDefaultContent) {
            return;
        }
        loadingDefaultContent = true;

        // Any outstanding request with the same tag is cancelled before the new one is sent.
        SpeechNetManager.getInstance().cancelAll("getDefaultContent", false, CancelReason.CANCEL_REASON_USER);
        SpeechNetManager.getInstance().fetchDefaultContent("getDefaultContent", new ResponseCallback() {
            @Override
            public void onError(int errorCode, String responseMessage) {
                loadingDefaultContent = false;
            }

            @Override
            public void onSuccess(String responseMessage) {
                DefaultContent defaultContent = new Gson().fromJson(responseMessage, DefaultContent.class);
                // A null or incomplete response stores a new empty DefaultContent. It differs from
                // INSTANCE, so no refetch follows.
                if (defaultContent == null || defaultContent.basicSubsContent == null
                        || defaultContent.freeContent == null ) {
                    UserRepository.this.defaultContent.setValue(new DefaultContent());
                } else {
                    UserRepository.this.defaultContent.setValue(defaultContent);
                }
                loadingDefaultContent = false;
            }
        });
    }

    /**
     * 生命周期回调
     */
    public final void updateUserState(UserStateDetails details) {
        Logger.debug("UserRepository", "updateUserDetail "+details.getUserState());
        userStateDetails = details;
        // SIGNED_IN loads attributes. GUEST and SIGNED_OUT clear user info. Any other state first
        // releases a pending sign-in wait and signs out locally, then falls through to the
        // clearing step.
        switch (details.getUserState()) {
            case SIGNED_IN:
                loadUserInfo();
                break;
            default:
                //先退出多余的bug
                AWSMobileClient.getInstance().releaseSignInWait();
                signOutAll(false, false, false,false);
            case GUEST:
            case SIGNED_OUT:
                //清理用户信息
                saveUserInfo(null, false);
                break;
        }
    }

    /**
     * 请求更新服务器上的用户信息
     */
    public final void loadUserInfo() {
        Logger.debug("UserRepository", "getUserInfo");
        loadingState.start();
        //先用缓存的
        String snapshotJson = storage.getUserInfo();
        if (!TextUtils.isEmpty(snapshotJson)) {
            Type hashMapType = new TypeReference<HashMap<String, String>>() {
            }.getType();
            Map<String, String> attributes = new Gson().fromJson(snapshotJson, hashMapType);
            saveUserInfo(attributes, true);
        }

        AWSMobileClient.getInstance().getUserAttributes(new Callback<Map<String, String>>() {
            @Override
            public void onError(Exception e) {
                // A failed attribute fetch signs out locally, which also clears user info.
                // InterruptedException is not posted as an error event.
                signOutAll(false, false, false,false);//退出所有链接
                loadingState.finish();
                e.printStackTrace();
                if (!(e instanceof InterruptedException)) {
                    handleError(e);
                }
            }

            @Override
            public void onResult(Map<String, String> attributes) {
                loadingState.finish();
                saveUserInfo(attributes, false);//新的信息
            }

        });
    }

    /**
     * 缓存用户信息
     *
     * @param attributes  更新的信息
     * @param fromSnapshot true:从快照中构建 不用再次保存
     */
    public void saveUserInfo(Map<String, String> attributes, boolean fromSnapshot) {
        // Null attributes erase the stored snapshot and post a null user. Fresh attributes are
        // saved as JSON before the UserInfo is built from them.
        UserInfo userInfoNew = null;
        //拷站的属性
        if (attributes != null) {
            if (!fromSnapshot) {
                //先存后取
                String snapshotJson = new Gson().toJson(attributes);
                storage.setUserInfo(snapshotJson);
            }
            userInfoNew = buildUserInfo(attributes);
        } else {
            storage.setUserInfo(null);
        }
        //新旧用户比较
        UserInfo userInfoOld = userInfo.getValue();
        // pendingSignOut fires only when both old and new users exist and their uids differ.
        // Example: old uid "a", new uid "b". Since postValue is asynchronous, getValue may not yet
        // reflect a value posted moments earlier, such as the snapshot posted in loadUserInfo.
        if (userInfoNew != null && userInfoOld != null) {
            if (!TextUtils.equals(userInfoNew.getUid(), userInfoOld.getUid())) {
                pendingSignOut.call();
            }
        }
        userInfo.postValue(userInfoNew);
    }

}
