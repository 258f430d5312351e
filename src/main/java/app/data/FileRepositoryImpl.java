/*
 * Decides where text-to-speech output files live and names new ones from the user's settings. The
 * constructor reads the public-directory setting once to fix the storage folder. buildOutputFile
 * later joins that folder with a name picked by the naming format and an extension picked by the
 * recording format. One shared instance is kept through getInstance, and renaming and deleting are
 * handed to FileUtils by path.
 */
package app.data;

import android.content.Context;

import contracts.FileRepository;
import contracts.SettingsManager;

import app.storage.FileUtils;

import logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;

public class FileRepositoryImpl implements FileRepository {

    /**
     * Volatile so that the double-checked lock in getInstance does not publish a reference before
     * the constructor's writes are visible to other threads.
     */
    public static volatile FileRepositoryImpl instance;
    public final SettingsManager settings;
    public File storageDir;

    public FileRepositoryImpl(Context app, SettingsManager store) {
        // settings must be assigned before initStorageDir runs, because that method reads
        // isStoreDirPublic.
        settings = store;
        initStorageDir(app);
    }

    public static FileRepositoryImpl getInstance(Context app, SettingsManager store) {
        // Arguments are used only on the first call; later calls return the existing instance even
        // when given another context or settings object.
        if (instance == null) {
            synchronized (FileRepositoryImpl.class) {
                if (instance == null) {
                    instance = new FileRepositoryImpl(app, store);
                }
            }
        }
        return instance;
    }

    @Override
    public File textFileFor(File audio) {
        // Appends .txt to the whole path and keeps the audio extension, so /x/a.mp3 becomes
        // /x/a.mp3.txt.
        return new File(audio.getAbsolutePath() + ".txt");
    }

    @Override
    public void initStorageDir(Context ctx) {
        // The public folder is tried first. When getTextSpeechDir gives null the records folder is
        // used, and when that throws, a path under /data/data/<package>/files is built from the
        // package name.
        if (settings.isStoreDirPublic()) {
            storageDir = FileUtils.getTextSpeechDir();
            if (storageDir == null) {
                try {
                    storageDir = FileUtils.getRecordsDir(ctx);
                } catch (FileNotFoundException ex) {
                    Logger.error("FileRepositoryImpl", ex);
                    storageDir = new File("/data/data/" + ctx.getApplicationContext().getPackageName() + "/files");
                }
            }
        } else {
            try {
                storageDir = FileUtils.getRecordsDir(ctx);
            } catch (FileNotFoundException ex) {
                Logger.error("FileRepositoryImpl", ex);
                storageDir = new File("/data/data/" + ctx.getApplicationContext().getPackageName() + "/files");
            }
        }
    }

    @Override
    public File buildOutputFile() {
        String fileName;
        // An unknown naming format falls back to the counter-based name, the same as record. The
        // counter is only read here, so this method does not advance it.
        switch (settings.getNamingFormat()) {
            case "record": {
                fileName = FileUtils.getSpeechFileName(settings.getRecordCounter());
                break;
            }
            case "date": {
                fileName = FileUtils.getFileNameDateTime();
                break;
            }
            case "date_us": {
                fileName = FileUtils.getFileNameTime();
                break;
            }
            case "date_iso8601": {
                fileName = FileUtils.getFileNameDate();
                break;
            }
            case "timestamp": {
                fileName = FileUtils.timestamp();
                break;
            }
            default: {
                fileName = FileUtils.getSpeechFileName(settings.getRecordCounter());
                break;
            }
        }
        // Any recording format other than mp3, m4a or flac gives mp3, which is also the default in
        // the settings.
        switch (settings.getRecordingFormat()) {
            case "mp3": {
                fileName = FileUtils.appendExtension(fileName, "mp3");
                break;
            }
            case "m4a": {
                fileName = FileUtils.appendExtension(fileName, "m4a");
                break;
            }
            case "flac": {
                fileName = FileUtils.appendExtension(fileName, "flac");
                break;
            }
            default: {
                fileName = FileUtils.appendExtension(fileName, "mp3");
                break;
            }
        }

        // The file goes into the folder fixed at construction. A later change of the
        // public-directory setting has no effect until initStorageDir is called again.
        return FileUtils.createFile(storageDir, fileName);
    }

    @Override
    public File getStorageDir() {
        return storageDir;
    }

    @Override
    public boolean renameFile(String path, String newName, String extension) {
        File newFile = FileUtils.renameFile(new File(path), newName, extension);
        // Renames the file at path to newName.extension in its folder; true only when
        // FileUtils.renameFile returns a file.
        return newFile != null;
    }

    @Override
    public boolean deleteFile(String path) {
        // A null path gives false without touching the file system.
        return path != null && FileUtils.deleteDirectory(new File(path));
    }
}
