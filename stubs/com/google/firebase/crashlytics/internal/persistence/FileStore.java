// Stand-in for com.google.firebase.crashlytics.internal.persistence.FileStore (firebase-crashlytics,
// not served): where per-session files live, under the app's files directory.
package com.google.firebase.crashlytics.internal.persistence;

import android.content.Context;

import java.io.File;

public class FileStore {
    private final File rootDir;

    public FileStore(Context context) {
        rootDir = new File(context.getFilesDir(), ".crashlytics.v3");
    }

    public File getSessionDir(String sessionId) {
        File dir = new File(new File(rootDir, "sessions"), sessionId);
        dir.mkdirs();
        return dir;
    }

    public File getSessionFile(String sessionId, String filename) {
        return new File(getSessionDir(sessionId), filename);
    }
}
