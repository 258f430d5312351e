package com.mivonia.texttospeech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.mivonia.texttospeech.service.EngineManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.net.ServerUrls;
import backend.BackendServer;

/**
 * What a device gives the app and Robolectric does not: the in-app speech service bound for
 * real, and the backend replacement on loopback with both base-URL settings pointed at it.
 */
public final class TestApp {
    private TestApp() {
    }

    /** Makes bindService hand out the binder of a real, created EngineManagerService. */
    public static EngineManagerService bindSpeechService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, EngineManagerService.class);
        EngineManagerService service = Robolectric.buildService(EngineManagerService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EngineManagerService.class), service.onBind(intent));
        return service;
    }

    /**
     * Makes FileDownloader's bindService hand out the binder of a real, created download service
     * (the app runs it in its own process; here its AIDL binder is used in-process).
     */
    private static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Class<? extends android.app.Service> type =
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class;
        Intent intent = new Intent(app, type);
        android.app.Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        // in one process the service's and the app's message flow are one; the service took it
        // over, so hand its messages back to the app's tasks
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl()
                .setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
    }

    /**
     * For the screens that download: fresh data caches and media cache (process singletons), the
     * backend replacement serving filesDir, and the speech and download services bound.
     */
    public static BackendServer startWithDownloads(File filesDir) throws Exception {
        app.data.ServiceLocator.instance = null;
        app.data.MusicCache.instance = null;
        app.data.RoleCache.instance = null;
        // the media cache must be held by the fresh app's cache folder
        java.lang.reflect.Field cache = cache.CacheFactory.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, null);
        BackendServer backend = startBackend(filesDir);
        bindSpeechService();
        bindDownloadService();
        return backend;
    }

    /** Undoes startWithDownloads: the downloader keeps its service connection across apps. */
    public static void stopWithDownloads(BackendServer backend) {
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        backend.stop();
    }

    /** Starts the backend replacement serving files from filesDir and points the app at it. */
    public static BackendServer startBackend(File filesDir) throws Exception {
        File data = Files.createTempDirectory("backend-data").toFile();
        BackendServer server = new BackendServer(0, filesDir, data);
        server.start();
        System.setProperty(ServerUrls.BACKEND_SETTING, server.getBaseUrl());
        System.setProperty(ServerUrls.FILES_SETTING, server.getBaseUrl());
        return server;
    }

    /**
     * Forgets the process-wide singletons an earlier test in this JVM built (Robolectric keeps
     * static fields between tests), then wires a fresh ControllerManager as the app's start does,
     * so a test sees what a freshly started process sees. Call after startBackend.
     */
    public static void resetSingletons() throws Exception {
        String[] types = {"app.data.ServiceLocator", "app.data.SettingsStoreImpl", "app.data.FileRepositoryImpl",
                "app.data.LastTextRepository", "app.data.MusicCache", "app.data.RoleCache", "app.data.UserRepository",
                "app.data.SubscriptionRepository", "app.repository.ContentRepository", "audio.AudioModule",
                "app.net.SpeechNetManager", "app.tts.TtsQuotaManager", "recordings.RecordRepositoryImpl",
                "recordings.RecordDataSource", "recordings.SubscriptionDataSource", "recordings.TrashDataSource",
                "com.mivonia.texttospeech.billing.BillingClientLifecycle", "ads.RewardedAdManager",
                "ads.InterstitialAdManager", "ads.BannerAdManager", "com.amazonaws.mobile.client.AWSMobileClient"};
        for (String type : types) {
            java.lang.reflect.Field field = Class.forName(type).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ((SpeechApplication) RuntimeEnvironment.getApplication()).appStateTracker = new controller.ControllerManager();
    }
}
