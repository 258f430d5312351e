/*
 * Sets up process-wide state at startup: a static instance and main-thread Handler, log levels,
 * and a file downloader with 15-second timeouts whose connection creator rewrites each URL. It
 * then ties the activity lifecycle callbacks to the process lifecycle to decide where the app-open
 * ad is shown. The activity callbacks keep startedActivity and resumedActivity pointing at the
 * current activity, or at null once that activity pauses, stops or is destroyed. When the process
 * lifecycle reaches onStart, the started activity, if there is one and its class is not excluded,
 * goes to the AppOpenAdManager. Until onCreate has run, the static getters return null.
 */
package com.mivonia.texttospeech;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import ads.AdManager;
import ads.AppOpenAdManager;

import com.mivonia.texttospeech.activity.CheckVoiceData;
import com.mivonia.texttospeech.activity.GetSampleText;

import controller.ControllerManager;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.util.ArrayList;

import logging.Logger;

import org.mivonia.commonlibrary.log.LogLevel;

/**
 * Records which activity is started and which is resumed, so that onStart can show the app-open ad on
 * top of the activity that is currently started.
 */
public class SpeechApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * Bound to the main looper in onCreate and null before that.
     */
    public static Handler mainHandler;
    /**
     * Set in onCreate, and returned by getContext, so any caller that runs before onCreate gets
     * null.
     */
    public static SpeechApplication instance;
    /**
     * The activity the app-open ad is shown over. It is cleared when that same activity pauses,
     * stops or is destroyed.
     */
    public Activity startedActivity;
    public Activity resumedActivity;
    /**
     * Activity classes that never receive the app-open ad in onStart. The match uses the exact
     * class, so a subclass of a listed class is not excluded.
     */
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

    /**
     * Same as getResumedActivity, so it returns null while no activity is resumed.
     */
    public Activity getCurrentActivity() {
        return getResumedActivity();
    }

    /**
     * Delegates to showAd, whereas onStart calls show. appOpenAdManager is only created in
     * onCreate.
     */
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
        // Compared by reference, so the fields are cleared only when the destroyed activity is the
        // one recorded.
        if (startedActivity == activity) {
            startedActivity = null;
        }
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing also clears startedActivity. As a result, onStart only sees an activity that has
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
        // While AdManager reports that an ad is showing, a starting activity is not recorded, and
        // startedActivity keeps its previous value or null.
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

        instance = this;

        mainHandler = new Handler(Looper.getMainLooper());

        excludedActivityClasses = new ArrayList<>();
        excludedActivityClasses.add(GetSampleText.class);
        excludedActivityClasses.add(CheckVoiceData.class);

        // From here on only errors are logged. The start-time line above is written before this
        // level is set.
        Logger.getInstance().setLevel(LogLevel.ERROR);
        FileDownloadLog.NEED_LOG = false;

        // The connect and read timeouts are both 15000 ms, which is 15 seconds. commit applies the
        // whole setup.
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration().connectTimeout(15000).readTimeout(15000)) {
            // downloads named with the maker's file host go to the configured file host
            @Override
            public com.liulishuo.filedownloader.connection.FileDownloadConnection create(String url) throws java.io.IOException {
                return super.create(app.net.ServerUrls.fileUrl(url));
            }
        }).commit();
        appStateTracker = new ControllerManager();
        // Registering this object makes the onActivity methods above keep startedActivity and
        // resumedActivity up to date.
        registerActivityLifecycleCallbacks(this);

        // The ad manager must exist before this object is registered as an observer on the next
        // line, because onStart calls appOpenAdManager.show.
        appOpenAdManager = new AppOpenAdManager();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);

        Logger.info("SpeechApplication", "onStart %s", startedActivity);

        // Activities in the excluded list never get the app-open ad
        if (startedActivity != null && !excludedActivityClasses.contains(startedActivity.getClass())) {
            // The process lifecycle fires onStart when the first activity starts after all
            // activities had stopped. For example, returning to the app with a non-excluded
            // activity on top passes that activity, while a null startedActivity shows nothing.
            appOpenAdManager.show(startedActivity);
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }
}
