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

    boolean createFile(String folder, String oldName, String newName);

    boolean deleteFile(String folder);
}
