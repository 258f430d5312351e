package app.net;

/**
 * Base URLs of the backend and of the file host. Each is read from one setting (a system
 * property) whose default is the real host, so runs and tests can point it at a replacement,
 * e.g. -Dtts.backend.url=http://127.0.0.1:8080 -Dtts.files.url=http://127.0.0.1:8080
 */
public class ServerUrls {
    public static final String BACKEND_SETTING = "tts.backend.url";
    public static final String FILES_SETTING = "tts.files.url";
    public static final String DEFAULT_BACKEND_URL = "https://api.tts-backend.example";
    public static final String DEFAULT_FILES_URL = "https://voice-samples.example";

    /**
     * Backend base URL without a trailing slash; paths start with "/tts-service/".
     */
    public static String backend() {
        return trim(System.getProperty(BACKEND_SETTING, DEFAULT_BACKEND_URL));
    }

    /**
     * File host base URL without a trailing slash.
     */
    public static String files() {
        return trim(System.getProperty(FILES_SETTING, DEFAULT_FILES_URL));
    }

    /**
     * A URL written with the default file host (as the data files give them) moved to the
     * configured file host; other URLs are returned unchanged.
     */
    public static String fileUrl(String url) {
        if (url != null && url.startsWith(DEFAULT_FILES_URL)) {
            return files() + url.substring(DEFAULT_FILES_URL.length());
        }
        return url;
    }

    private static String trim(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
