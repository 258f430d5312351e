// Stand-in for com.amazonaws.mobile.client.AWSMobileClient of aws-android-sdk-mobile-client (not served here).
// There is no Cognito service: the client knows one local user, read from the "LocalUser" section of
// res/raw/awsconfiguration.json ({"LocalUser":{"Default":{"Username","Email","Nickname","Password","Sub"}}}).
// showSignIn signs that user in without any page. Sign-in state, a changed password and a pending reset
// code are kept in private SharedPreferences, so they last across app starts. A reset code is "sent" by
// writing it to the log and to those preferences (key "reset_code"). Results arrive on the calling
// thread; user-state listeners hear every change of state (and the first state at initialize).
package com.amazonaws.mobile.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.amazonaws.mobile.client.results.ForgotPasswordState;
import com.amazonaws.mobile.client.results.Tokens;
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails;
import com.amazonaws.mobile.config.AWSConfiguration;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AWSMobileClient {

    private static final String TAG = "AWSMobileClient";
    private static final String PREFS = "aws_mobile_client_stand_in";
    private static final String KEY_SIGNED_IN = "signed_in";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_RESET_CODE = "reset_code";

    private static AWSMobileClient instance;

    private final List<UserStateListener> listeners = new ArrayList<>();
    private SharedPreferences prefs;
    private String username;
    private String email;
    private String nickname;
    private String defaultPassword;
    private String sub;
    private UserState userState = UserState.UNKNOWN;

    private AWSMobileClient() {
    }

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    /**
     * Unlike the SDK, this stub needs a LocalUser section with a non-empty Username and reports
     * its absence through callback.onError; once prefs is set, later calls skip the config and
     * only republish the saved sign-in state.
     */
    public void initialize(Context context, AWSConfiguration configuration, Callback<UserStateDetails> callback) {
        synchronized (this) {
            if (prefs == null) {
                JSONObject user = configuration.optJsonObject("LocalUser");
                if (user == null || user.optString("Username").isEmpty()) {
                    callback.onError(new IllegalStateException("awsconfiguration has no LocalUser."
                            + configuration.getConfiguration() + " with a Username"));
                    return;
                }
                username = user.optString("Username");
                email = user.optString("Email");
                nickname = user.optString("Nickname", username);
                defaultPassword = user.optString("Password");
                sub = user.optString("Sub", username);
                prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            }
        }
        setUserState(prefs.getBoolean(KEY_SIGNED_IN, false) ? UserState.SIGNED_IN : UserState.SIGNED_OUT);
        callback.onResult(currentUserState());
    }

    public void addUserStateListener(UserStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public boolean removeUserStateListener(UserStateListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    public synchronized UserStateDetails currentUserState() {
        return new UserStateDetails(userState, new HashMap<>());
    }

    public synchronized boolean isSignedIn() {
        return userState == UserState.SIGNED_IN;
    }

    public synchronized String getUsername() {
        return isSignedIn() ? username : null;
    }

    /**
     * These tokens are plain strings built from the configured Sub (for example "local-access."
     * followed by it), not the signed JWTs the SDK gets from Cognito.
     */
    public synchronized Tokens getTokens() throws Exception {
        if (!isSignedIn()) {
            throw new Exception("No cached session.");
        }
        return new Tokens("local-access." + sub, "local-id." + sub, "local-refresh." + sub);
    }

    /**
     * Unlike the SDK, which fetches attributes from Cognito, this stub returns only sub, email,
     * nickname and an email_verified fixed to "true", all taken from the config file.
     */
    public void getUserAttributes(Callback<Map<String, String>> callback) {
        Map<String, String> attributes = new HashMap<>();
        synchronized (this) {
            if (isSignedIn()) {
                attributes.put("sub", sub);
                attributes.put("email", email);
                attributes.put("email_verified", "true");
                attributes.put("nickname", nickname);
            }
        }
        if (attributes.isEmpty()) {
            callback.onError(new Exception("Operation requires a signed-in state"));
        } else {
            callback.onResult(attributes);
        }
    }

    /** Signs the local user in at once; no page is shown. */
    public UserStateDetails showSignIn(Activity callingActivity, SignInUIOptions signInUIOptions) throws Exception {
        if (prefs == null) {
            throw new IllegalStateException("AWSMobileClient is not initialized");
        }
        prefs.edit().putBoolean(KEY_SIGNED_IN, true).apply();
        setUserState(UserState.SIGNED_IN);
        return currentUserState();
    }

    public void showSignIn(Activity callingActivity, SignInUIOptions signInUIOptions, Callback<UserStateDetails> callback) {
        final UserStateDetails details;
        try {
            details = showSignIn(callingActivity, signInUIOptions);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onResult(details);
    }

    /** No page is ever open, so there is no response to take. */
    public boolean handleAuthResponse(Intent intent) {
        return false;
    }

    /** Nothing waits for a sign-in here. */
    public void releaseSignInWait() {
    }

    /**
     * signOutOptions is ignored in this stub; in the SDK, global sign-out and token invalidation
     * contact Cognito, while here only the local flag is cleared.
     */
    public void signOut(SignOutOptions signOutOptions) throws Exception {
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_SIGNED_IN, false).apply();
        }
        setUserState(UserState.SIGNED_OUT);
    }

    public void signOut(SignOutOptions signOutOptions, Callback<Void> callback) {
        try {
            signOut(signOutOptions);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onResult(null);
    }

    /**
     * The old password is checked against the local one (the changed one in preferences, else the
     * config's Password), not by Cognito as in the SDK; the only policy check is that the new
     * password is non-empty.
     */
    public void changePassword(String oldPassword, String newPassword, Callback<Void> callback) {
        synchronized (this) {
            if (!isSignedIn()) {
                callback.onError(new Exception("Operation requires a signed-in state"));
                return;
            }
            if (!password().equals(oldPassword)) {
                callback.onError(new Exception("Incorrect username or password."));
                return;
            }
            if (newPassword == null || newPassword.isEmpty()) {
                callback.onError(new Exception("Password does not conform to policy."));
                return;
            }
            prefs.edit().putString(KEY_PASSWORD, newPassword).apply();
        }
        callback.onResult(null);
    }

    /** "Sends" a six-digit code to the user's email: it goes to the log and the preferences. */
    public void forgotPassword(String username, Callback<ForgotPasswordResult> callback) {
        ForgotPasswordResult result;
        synchronized (this) {
            if (prefs == null || username == null || !username.equals(this.username)) {
                callback.onError(new Exception("Username/client id combination not found."));
                return;
            }
            String code = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));
            prefs.edit().putString(KEY_RESET_CODE, code).apply();
            Log.i(TAG, "Password reset code for " + email + ": " + code);
            result = new ForgotPasswordResult(ForgotPasswordState.CONFIRMATION_CODE);
            result.setParameters(new UserCodeDeliveryDetails(maskEmail(email), "EMAIL", "email"));
        }
        callback.onResult(result);
    }

    public void confirmForgotPassword(String username, String password, String signInChallengeResponse,
                                      Callback<ForgotPasswordResult> callback) {
        synchronized (this) {
            if (prefs == null || username == null || !username.equals(this.username)) {
                callback.onError(new Exception("Username/client id combination not found."));
                return;
            }
            String code = prefs.getString(KEY_RESET_CODE, null);
            if (code == null || !code.equals(signInChallengeResponse)) {
                callback.onError(new Exception("Invalid verification code provided, please try again."));
                return;
            }
            if (password == null || password.isEmpty()) {
                callback.onError(new Exception("Password does not conform to policy."));
                return;
            }
            prefs.edit().putString(KEY_PASSWORD, password).remove(KEY_RESET_CODE).apply();
        }
        callback.onResult(new ForgotPasswordResult(ForgotPasswordState.DONE));
    }

    /** Deletes the local user and signs out; a later sign-in starts it afresh. */
    public void deleteUser(Callback<Void> callback) {
        synchronized (this) {
            if (!isSignedIn()) {
                callback.onError(new Exception("Operation requires a signed-in state"));
                return;
            }
            prefs.edit().putBoolean(KEY_SIGNED_IN, false).remove(KEY_PASSWORD).remove(KEY_RESET_CODE).apply();
        }
        setUserState(UserState.SIGNED_OUT);
        callback.onResult(null);
    }

    private String password() {
        return prefs.getString(KEY_PASSWORD, defaultPassword);
    }

    private static String maskEmail(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        if (at < 1) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }

    /** Listeners are told outside the lock, and only when the state really changes. */
    private void setUserState(UserState state) {
        synchronized (this) {
            if (userState == state) {
                return;
            }
            userState = state;
        }
        UserStateDetails details = new UserStateDetails(state, new HashMap<>());
        List<UserStateListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (UserStateListener listener : copy) {
            listener.onUserStateChanged(details);
        }
    }
}
