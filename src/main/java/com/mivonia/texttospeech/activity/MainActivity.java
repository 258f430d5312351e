/*
 * Hosts the bottom-navigation screens and routes text shared into the app to the home editor.
 * onCreate wires the bottom bar to the nav controller, registers lifecycle callbacks on the nav
 * host's child fragments, then handles the launching intent; onNewIntent handles later shares the
 * same way. Shared text goes to any HomeFragment already present and is also held in
 * pendingHomeText until a HomeFragment created afterward has received it and resumed. onResume
 * applies the keep-screen-on setting each time the activity returns.
 */
package com.mivonia.texttospeech.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.ui.home.HomeFragment;

import java.util.List;

import app.data.ServiceLocator;

import databinding.MainBinding;

import logging.Logger;

public class MainActivity extends BaseAdActivity {
    public MainBinding binding;
    public NavController navController;
    // Shared text waiting for the HomeFragment that the navigation below creates.
    public String pendingHomeText;
    /**
     * The HomeFragment that last received pendingHomeText in onFragmentViewCreated; when that same
     * fragment resumes, both fields are cleared.
     */
    public Fragment pendingHomeReceiver;

    public void selectStorageTab() {
        binding.bottomNavigation.setSelectedItemId(R.id.navigation_storage);
    }

    public final void handleIntent(Intent intent) {
        final String action = intent.getAction();
        final String type = intent.getType();

        // Only ACTION_SEND with a type of exactly text/plain is handled; other actions, other
        // types such as text/html, or a missing type are ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                sendTextToHome(intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }

    public final void sendTextToHome(String intentText) {
        // Null or empty text returns before anything is navigated or stored.
        if (TextUtils.isEmpty(intentText)) {
            return;
        }
        // Navigates home first, then passes the text to every HomeFragment currently among the nav
        // host's children. The text is also kept until the new HomeFragment has its view and
        // resumes, since the navigation is still pending here.
        pendingHomeText = intentText;
        navController.navigate(R.id.navigation_home);
        // Failures while finding the fragments, such as a null or differently typed nav host, are
        // caught and only printed.
        try {
            FragmentManager fm = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main))
                    .getChildFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment f : fragments) {
                if (f instanceof HomeFragment) {
                    ((HomeFragment) f).setEditorHtml(intentText);
                    Logger.debug("MainActivity", "getFragment " + f);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // findNavController needs the layout that setContentView installs just above, so this
        // order must stay.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        NavigationUI.setupWithNavController(binding.bottomNavigation, navController);
        this.navController = navController;
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // With the false flag, the callbacks cover only direct children of the nav host, which is
        // where navigation places the HomeFragment.
        navHost.getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                // A HomeFragment created by the pending navigation gets the text once its view
                // exists, and it is remembered so that its resume clears the pending text.
                if (f instanceof HomeFragment && pendingHomeText != null) {
                    ((HomeFragment) f).setEditorHtml(pendingHomeText);
                    pendingHomeReceiver = f;
                }
            }

            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f == pendingHomeReceiver) {
                    pendingHomeText = null;
                    pendingHomeReceiver = null;
                }
            }
        }, false);
        // Runs after the callbacks are registered, so a share that launches the activity still
        // reaches the HomeFragment created later.
        handleIntent(getIntent());

    }

    @Override
    public void onDestroy() {
        Logger.debug("MainActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setting is read again on every resume, so a change made on another screen takes
        // effect when the user comes back.
        if (ServiceLocator.getInstance().getSettings().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setBottomNavVisibility(int visibility) {
        // Does nothing while binding is still null, that is, before onCreate has inflated it.
        if (binding == null) {
            return;
        }
        binding.bottomNavigation.setVisibility(visibility);
        binding.bottomNavigation.requestLayout();
    }
}
