/*
 * Keeps the most recent text under one fixed map key, seeded at construction by a synchronous read
 * of a text file in the app cache directory. setText updates the map at once and writes the file
 * later on the disk executor, so getText never waits on I/O. The lastText event is separate from
 * the map: only postText feeds it. One shared instance is built lazily by getInstance.
 */
package app.data;

import com.mivonia.texttospeech.SpeechApplication;

import app.storage.FileUtils;
import app.storage.SingleLiveEvent;
import app.storage.StorageUtils;
import app.styles.AppExecutors;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * 最后一段文本
 */
public class LastTextRepository {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * repository to other threads.
     */
    public static volatile LastTextRepository instance;

    public HashMap<String, String> cache;
    public SingleLiveEvent<String> lastText;
    public Executor executor;

    public LastTextRepository(AppExecutors appExecutors) {
        cache = new HashMap<>();
        // The file is read on whatever thread first calls getInstance.
        cache.put("HOME_FRAGMENT_EDIT", loadLastTextFromFile());
        this.lastText = new SingleLiveEvent<>();
        this.executor = appExecutors.diskIO;
    }

    /**
     * thread safety implementation of singleton
     */
    public static LastTextRepository getInstance(AppExecutors appExecutors) {
        if (instance == null) {
            synchronized (LastTextRepository.class) {
                if (instance == null) {
                    instance = new LastTextRepository(appExecutors);
                }
            }
        }
        return instance;
    }

    /**
     * Static so the executor task can call it without the instance. A null text is written as an
     * empty string, to the same path that loadLastTextFromFile reads.
     */
    public static void saveLastTextToFile(String lastText) {
        if (lastText == null) {
            lastText = "";
        }
        String filePath = new File(StorageUtils.getCacheFile(SpeechApplication.getContext(), ""), "tts-last-text.txt").getAbsolutePath();
        FileUtils.writeStringToFile(lastText, filePath);
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        // The map is updated before the async write, so getText returns the new text even while
        // the file write is still pending.
        cache.put("HOME_FRAGMENT_EDIT", text);
        saveTextAsync(text);
    }

    public String getText() {
        if (cache.containsKey("HOME_FRAGMENT_EDIT")) {
            return cache.get("HOME_FRAGMENT_EDIT");
        }
        return "";
    }

    public SingleLiveEvent<String> getLastTextLiveData() {
        return lastText;
    }

    /**
     * when app launch
     */
    public final String loadLastTextFromFile() {
        File file = new File(StorageUtils.getCacheFile(SpeechApplication.getContext(), ""), "tts-last-text.txt");
        // A null read result becomes the empty string, so callers never get null.
        String lastText = FileUtils.readFileText(file.getAbsolutePath());
        if (lastText != null) {
            return lastText;
        } else {
            return "";
        }
    }

    public void postText(String safeText) {
        // postValue may be called from any thread; LiveData delivers the value later on the main
        // thread.
        lastText.postValue(safeText);
    }

    public void saveTextAsync(String safeText) {
        executor.execute(() -> saveLastTextToFile(safeText));
    }

}
