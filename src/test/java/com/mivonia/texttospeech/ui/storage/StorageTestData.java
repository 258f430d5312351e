package com.mivonia.texttospeech.ui.storage;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ads.RewardedAdManager;
import app.data.FileRepositoryImpl;
import app.data.ServiceLocator;
import app.data.SettingsStoreImpl;
import recordings.Record;
import recordings.RecordDataSource;
import recordings.RecordRepositoryImpl;
import recordings.SubscriptionDataSource;
import recordings.TrashDataSource;

/** Saved speeches for the storage tests, and the waits their background work needs. */
public final class StorageTestData {
    private StorageTestData() {
    }

    /**
     * Clears the app's singletons, which would otherwise keep the last test's context and database,
     * and FileProvider's cache of the last test's folders.
     */
    public static void resetStores() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        ServiceLocator.instance = null;
        RecordRepositoryImpl.instance = null;
        RecordDataSource.instance = null;
        TrashDataSource.instance = null;
        SubscriptionDataSource.instance = null;
        FileRepositoryImpl.instance = null;
        SettingsStoreImpl.instance = null;
        RewardedAdManager.instance = null;
    }

    /**
     * Saves three speeches through the app's repository, each a small WAV file with its .txt in the
     * app's storage folder: "oldest" yesterday, "middle" and "newest" today. Returns them newest first.
     */
    public static List<Record> seedThree() throws Exception {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 0);
        long noon = today.getTimeInMillis();
        long day = 24L * 3600 * 1000;
        List<Record> saved = new ArrayList<>();
        saved.add(0, save("oldest", noon - day));
        saved.add(0, save("middle", noon - 3600 * 1000));
        saved.add(0, save("newest", noon));
        return saved;
    }

    private static Record save(String name, long added) throws Exception {
        File dir = ServiceLocator.getInstance().getFileRepository().getStorageDir();
        dir.mkdirs();
        File audio = new File(dir, name + ".wav");
        Files.write(audio.toPath(), wav(8000));
        File text = new File(audio.getAbsolutePath() + ".txt");
        Files.write(text.toPath(), ("<p>Hello <b>" + name + "</b></p>").getBytes("UTF-8"));
        Record record = new Record(-1, name, 500, added, added, 0, audio.getAbsolutePath(), "wav",
                audio.length(), 8000, 1, 128000, false, text.getAbsolutePath(), "role-1", "Joanna",
                50, 150, 120, 0, "m-1", "Rain", 30, 0, 0);
        return ServiceLocator.getInstance().getTtsRepository().addRecord(record);
    }

    /** Half a second of 16-bit mono silence as a WAV file. */
    private static byte[] wav(int sampleRate) {
        int data = sampleRate; // 0.5 s * 2 bytes
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        return b.array();
    }

    /** Idles the main looper until the condition holds (background threads do the storage work). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until the view model's storage thread has handled everything queued so far. */
    public static void drain(StorageViewModel viewModel) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        viewModel.handler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

}
