package com.mivonia.texttospeech;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.e0_2;
import androidx.lifecycle.f_2;
import androidx.lifecycle.g_2;
import androidx.lifecycle.t_2;

import ads.AdManager;
import ads.AppOpenAdManager;

import com.mivonia.texttospeech.activity.CheckVoiceData;
import com.mivonia.texttospeech.activity.GetSampleText;

import controller.ControllerManager;

import da.s_2;

import java.util.ArrayList;

import log.Logger;

import ma.d_2;

import org.mivonia.commonlibrary.log.LogLevel;

/**
 * Records which activity is started and which is resumed, so that j can show the app-open ad on
 * top of the activity that is currently started.
 */
public class SpeechApplication extends Application implements Application.ActivityLifecycleCallbacks, g_2 {
    public static Handler mainHandler;
    public static SpeechApplication instance;
    public Activity startedActivity;
    public Activity resumedActivity;
    public ArrayList<Class> excludedActivityClasses;
    public ControllerManager appStateTracker;
    public AppOpenAdManager appOpenAdManager;

    public static Handler getHandler() {
        return mainHandler;
    }

    public static SpeechApplication getContext() {
        return instance;
    }

    public Activity getResumedActivity() {
        return resumedActivity;
    }

    public void showAdForActivity(Activity activity, AppOpenAdManager.DismissCallback dismissCallback) {
        appOpenAdManager.showAd(activity, dismissCallback);
    }

    public boolean isAppOpenAdReady() {
        return appOpenAdManager.isAdAvailable();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A reference is cleared only if it still holds this same activity. Otherwise a later
        // activity that was already recorded would be dropped.
        if (startedActivity == activity) {
            startedActivity = null;
        }
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing also clears startedActivity. As a result, j only sees an activity that has
        // started and has not paused since.
        if (startedActivity == activity) {
            startedActivity = null;
        }
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // An activity started while an ad is on screen is not recorded, so it never becomes the
        // target of the app-open ad.
        if (AdManager.isShowing()) {
            return;
        }
        startedActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("SpeechApplication", "init start time " + System.currentTimeMillis());

        // This is set first so that getContext() already returns this instance for code run later
        // in onCreate.
        instance = this;

        mainHandler = new Handler(Looper.getMainLooper());

        excludedActivityClasses = new ArrayList<>();
        excludedActivityClasses.add(GetSampleText.class);
        excludedActivityClasses.add(CheckVoiceData.class);

        Logger.getInstance().setLevel(LogLevel.ERROR);
        d_2.a = false;

        s_2.o(this).b(new ea.c_2.b_2(new ea.c_2.a_2().d(15000).e(15000))).a();
        appStateTracker = new ControllerManager();
        registerActivityLifecycleCallbacks(this);

        // The ad manager must exist before this object is registered as an observer on the next
        // line, because j calls appOpenAdManager.show.
        appOpenAdManager = new AppOpenAdManager();
        e0_2.i().d().a(this);
    }

    @Override
    public void a(t_2 owner) {
        f_2.d(this, owner);
    }

    @Override
    public void j(t_2 owner) {
        f_2.e(this, owner);

        Logger.info("SpeechApplication", "onStart %s", startedActivity);

        // Activities in the excluded list never get the app-open ad
        if (startedActivity != null && !excludedActivityClasses.contains(startedActivity.getClass())) {
            appOpenAdManager.show(startedActivity);
        }
    }

    @Override
    public void h(t_2 owner) {
        f_2.b(this, owner);
    }

    @Override
    public void e(t_2 owner) {
        f_2.c(this, owner);
    }

    @Override
    public void f(t_2 owner) {
        f_2.f(this, owner);
    }

    @Override
    public void c(t_2 owner) {
        f_2.a(this, owner);
    }
}
