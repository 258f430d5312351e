/*
 * Walks the User tab of MainActivity and the account screens reached from it under Robolectric:
 * sign-in, sign-out, account deletion, password change and reset, help and about, and the usage
 * dialog. Before each test, openUserTab resets the settings, user repository and AWSMobileClient
 * singletons, starts the test backend, builds MainActivity and switches to the User tab. signIn
 * taps the name row and runs the LoginActivity it starts, and next follows each started activity
 * by building it from its recorded intent. The password and reset code the client stores are read
 * back through clientPrefs.
 */
package com.mivonia.texttospeech.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.TestApp;
import com.mivonia.texttospeech.activity.AboutActivity;
import com.mivonia.texttospeech.activity.AccountSettingActivity;
import com.mivonia.texttospeech.activity.ChangePasswordActivity;
import com.mivonia.texttospeech.activity.ConfirmForgotPasswordActivity;
import com.mivonia.texttospeech.activity.DefaultWebActivity;
import com.mivonia.texttospeech.activity.FAQActivity;
import com.mivonia.texttospeech.activity.LoginActivity;
import com.mivonia.texttospeech.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.data.ServiceLocator;
import app.data.SettingsStoreImpl;
import app.data.UserRepository;
import app.tellerio.TelleRioFragment;
import backend.BackendServer;

/** The User tab and the account screens, signed in as the stand-in's local user. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    /**
     * Started in openUserTab and stopped in stopBackend, once per test.
     */
    private BackendServer backend;
    private MainActivity main;
    /**
     * The fragment shown by the User tab, whose binding the tests click and read.
     */
    private UserFragment userTab;

    @Before
    public void openUserTab() throws Exception {
        // Singletons would keep the previous test's context and listeners.
        SettingsStoreImpl.instance = null;
        // Cleared so the next getInstance builds a repository bound to this test's context.
        UserRepository.instance = null;
        // The client keeps its singleton in a private static field, so it is cleared by
        // reflection; the next getInstance then returns a client with no sign-in left from an
        // earlier test.
        Field client = AWSMobileClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        // Made here, on the main thread, before any request's interceptor asks for it.
        ServiceLocator.getInstance().getUserRepository();
        // Each test gets its own temporary folder for the backend.
        backend = TestApp.startBackend(Files.createTempDirectory("files").toFile());
        TestApp.bindSpeechService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the activity's start-up work run before the tab is switched.
        ShadowLooper.idleMainLooper();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_user);
        // Runs the navigation to the User destination.
        ShadowLooper.idleMainLooper();
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // The primary navigation fragment of the NavHost is the User tab now on screen.
        userTab = (UserFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @After
    public void stopBackend() {
        // Stops this test's backend so the next test can start its own.
        backend.stop();
    }

    /** Taps "Sign in/up" and lets the LoginActivity trampoline it starts run. */
    private void signIn() {
        // Checks the precondition that nobody is signed in: the name row still shows the sign-in
        // label.
        assertEquals(main.getString(R.string.sign_in_up), userTab.binding.tvName.getText().toString());
        userTab.binding.containerUserName.performClick();
        // This start is read from the application's recorded starts rather than from main's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Built with the recorded intent so LoginActivity sees the same extras the tab sent.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ShadowLooper.idleMainLooper();
        // LoginActivity signs in and finishes itself without needing any input.
        assertTrue("the trampoline closes", activity.isFinishing());
    }

    /**
     * Each call takes the next start recorded on from, so calls must follow the order the screens
     * open in.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen is built from the recorded intent, so its extras reach it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The client's shared preferences, where these tests read the stored "password" and
     * "reset_code".
     */
    private static SharedPreferences clientPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("aws_mobile_client_stand_in", Context.MODE_PRIVATE);
    }

    @Test
    public void userTabSignsInAndShowsTheUser() {
        signIn();
        // After sign-in the tab shows the signed-in user's name and the signed-in badge.
        assertEquals("Local User", userTab.binding.tvName.getText().toString());
        assertEquals(View.VISIBLE, userTab.binding.ivLogined.getVisibility());
        // Once signed in, the name row opens the account settings instead of the login.
        userTab.binding.containerUserName.performClick();
        AccountSettingActivity account = next(main, AccountSettingActivity.class);
        // The account screen shows the signed-in user's email.
        assertEquals("user@example.com", account.binding.tvEmail.getText().toString());
        assertEquals(View.VISIBLE, account.binding.llChangePassword.getVisibility());
    }

    @Test
    public void accountSettingsSignsOut() {
        signIn();
        userTab.binding.containerUserName.performClick();
        AccountSettingActivity account = next(main, AccountSettingActivity.class);
        // Signs out; the idle that follows lets the change reach both the account screen and the
        // tab.
        account.binding.btnSignOut.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AWSMobileClient.getInstance().isSignedIn());
        // The account screen finishes itself once no user is signed in.
        assertTrue("the screen closes when the user is gone", account.isFinishing());
        // The tab goes back to showing the sign-in label.
        assertEquals(main.getString(R.string.sign_in_up), userTab.binding.tvName.getText().toString());
    }

    @Test
    public void accountSettingsDeletesTheAccountAfterConfirming() {
        signIn();
        // Stores a password first so the test can check that deleting the account removes it.
        clientPrefs().edit().putString("password", "Changed1").commit();
        userTab.binding.containerUserName.performClick();
        AccountSettingActivity account = next(main, AccountSettingActivity.class);
        account.binding.btnDeleteAccount.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("a confirm dialog comes first", dialog.isShowing());
        // The delete button alone must not sign out; only confirming the dialog does.
        assertTrue(AWSMobileClient.getInstance().isSignedIn());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AWSMobileClient.getInstance().isSignedIn());
        assertFalse("the deleted user's password is gone", clientPrefs().contains("password"));
        assertTrue(account.isFinishing());
        // The delete button is enabled again, so the screen did not stay in its loading state.
        assertTrue("not left loading", account.binding.btnDeleteAccount.isEnabled());
    }

    @Test
    public void accountDeletionRefusedEndsLoading() {
        UserRepository repository = ServiceLocator.getInstance().getUserRepository();
        // Nobody is signed in, so the client refuses to delete the account.
        repository.deleteAccount();
        ShadowLooper.idleMainLooper();
        assertFalse(repository.isLoading().getValue());
    }

    @Test
    public void changePasswordNeedsBothFieldsThenCompletes() {
        signIn();
        userTab.binding.containerUserName.performClick();
        AccountSettingActivity account = next(main, AccountSettingActivity.class);
        account.binding.llChangePassword.performClick();
        ChangePasswordActivity change = next(account, ChangePasswordActivity.class);
        // Only the new-password field is filled, so submitting should stop at validation.
        change.binding.newPasswordInput.setText("NewPass1");
        change.binding.submitButton.performClick();
        ShadowLooper.idleMainLooper();
        // The error lands on the empty confirm field, and nothing is stored or closed.
        assertEquals(change.getString(R.string.password_empty), String.valueOf(change.binding.confirmPasswordInput.getError()));
        assertFalse(clientPrefs().contains("password"));
        assertFalse(change.isFinishing());

        // With both fields non-empty the change goes through and stores the new-password field's
        // value, "NewPass1".
        change.binding.confirmPasswordInput.setText("Password123");
        change.binding.submitButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("NewPass1", clientPrefs().getString("password", null));
        assertTrue(change.isFinishing());
    }

    @Test
    public void forgotPasswordSendsACodeAndConfirmCompletes() {
        signIn();
        // Built directly without an intent, while the user is still signed in from signIn.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        change.binding.resetButton.performClick();
        ShadowLooper.idleMainLooper();
        // The reset code sent is read from the client's preferences, where this flow keeps it.
        String code = clientPrefs().getString("reset_code", null);
        assertNotNull("a code was sent", code);
        ConfirmForgotPasswordActivity confirm = next(change, ConfirmForgotPasswordActivity.class);
        // The message must mention either the user's mail domain or the word email.
        assertTrue(confirm.binding.messageText.getText().toString().contains("@example.com")
                || confirm.binding.messageText.getText().toString().contains("email"));
        confirm.binding.passwordInput.setText("Reset123");
        // Submitting without a code fails validation at once, with no looper idle needed, and
        // stores nothing.
        confirm.binding.submitButton.performClick();
        assertEquals(confirm.getString(R.string.code_empty), String.valueOf(confirm.binding.codeInput.getError()));
        assertFalse(clientPrefs().contains("password"));
        // With the code that was sent, the reset stores the new password and closes the screen.
        confirm.binding.codeInput.setText(code);
        confirm.binding.submitButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Reset123", clientPrefs().getString("password", null));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void helpAndAboutOpen() {
        userTab.binding.llHelp.performClick();
        FAQActivity faq = next(main, FAQActivity.class);
        // The help screen shows the support contact address.
        assertEquals("support@app.example", ((TextView) faq.findViewById(R.id.tv_email)).getText().toString());
        userTab.binding.llAbout.performClick();
        AboutActivity about = next(main, AboutActivity.class);
        // The privacy link opens DefaultWebActivity.
        about.findViewById(R.id.tv_privacy).performClick();
        assertEquals(DefaultWebActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usageDialogShowsTheUsersNumbers() throws Exception {
        signIn();
        // The user has read 123 tokens with a natural voice (the free plan allows 500).
        HttpURLConnection post = (HttpURLConnection) new URL(backend.getBaseUrl()
                + BackendServer.API_PREFIX + "tts_usage/request_tts").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        // The signed-in user's ID token identifies them to the backend.
        post.setRequestProperty("Authorization", "Bearer " + AWSMobileClient.getInstance().getTokens().getIdToken().getTokenString());
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"ttsInfos\":[{\"usageType\":1,\"engine\":\"polly_nature\",\"tokens\":123}]}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The backend must accept the usage record before the dialog is opened.
        assertEquals(200, post.getResponseCode());

        userTab.binding.llTelleRio.performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is looked up by its tag in the tab's parent fragment manager.
        TelleRioFragment dialog = (TelleRioFragment) userTab.getParentFragmentManager()
                .findFragmentByTag(TelleRioFragment.TAG);
        // The expected line is the usage string formatted with 123 used and 500 allowed.
        String expected = main.getString(R.string.tts_usage_read, "123", "500");
        // The dialog fetches usage off the main thread, so the test polls for up to 10 seconds,
        // idling the main looper between checks.
        long end = System.currentTimeMillis() + 10_000;
        while (!dialog.usageText.getText().toString().contains(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // On failure the message shows the text the dialog actually displayed.
        assertTrue(dialog.usageText.getText().toString(), dialog.usageText.getText().toString().contains(expected));
    }
}
