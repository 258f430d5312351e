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

    /** Starts the backend replacement serving files from filesDir and points the app at it. */
    public static BackendServer startBackend(File filesDir) throws Exception {
        File data = Files.createTempDirectory("backend-data").toFile();
        BackendServer server = new BackendServer(0, filesDir, data);
        server.start();
        System.setProperty(ServerUrls.BACKEND_SETTING, server.getBaseUrl());
        System.setProperty(ServerUrls.FILES_SETTING, server.getBaseUrl());
        return server;
    }
}
