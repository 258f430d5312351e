package app.storage;

import android.content.Context;

import java.io.File;

/**
 * App-private folders: cache and files subfolders, created on demand.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The folder sub under the app's cache dir (the cache dir itself for an empty name).
     */
    public static File getCacheFile(Context context, String sub) {
        return ensureDir(new File(context.getCacheDir(), sub));
    }

    /**
     * The folder sub under the app's files dir.
     */
    public static File getFile(Context context, String sub) {
        return ensureDir(new File(context.getFilesDir(), sub));
    }

    private static File ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
