package downloads;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

/**
 * FileDownloader's task id and temporary-file naming for a url and a target path.
 */
public final class DownloadTracker {

    private DownloadTracker() {
    }

    /**
     * The id FileDownloader gives the task for url and path; nothing is started.
     */
    public static int generateId(String url, String path) {
        return FileDownloadUtils.generateId(url, path);
    }

    /**
     * The file a running download writes to before it is complete.
     */
    public static String getTempPath(String path) {
        return FileDownloadUtils.getTempPath(path);
    }
}
