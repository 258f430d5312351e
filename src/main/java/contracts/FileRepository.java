package contracts;

import android.content.Context;

import java.io.File;

/**
 * Where exported recordings go and how they are named; implemented by FileRepositoryImpl.
 */
public interface FileRepository {

    File textFileFor(File audio);

    void initStorageDir(Context ctx);

    File buildOutputFile();

    File getStorageDir();

    boolean renameFile(String path, String newName, String extension);

    boolean deleteFile(String path);
}
