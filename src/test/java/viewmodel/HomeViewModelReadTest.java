/*
 * Drives reading end to end: HomeViewModel plays text through the bound EngineManagerService, and
 * every byte handed to a shadow AudioTrack is collected so it can be compared with what
 * LocalTtsEngine.render gives for the same text and settings. setUp clears the audio cache, binds
 * the service, waits for the role list and selects a local role before it builds the view model,
 * whose observer records the play state and each change of highlighted word. Tests move the shadow
 * clock and idle the main looper in small steps so the player's threads and delayed messages make
 * progress. Some tests call the splitters, the cache entry reader and the player's write path
 * directly.
 */
package viewmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivonia.texttospeech.TestApp;
import com.mivonia.texttospeech.service.EngineManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.model.TTSPlayState;
import org.mivonia.voicelibrary.text.LineBreakSplitter;
import org.mivonia.voicelibrary.text.SpeechAttributes;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.mivonia.voicelibrary.text.WordSplitter;
import org.mivonia.voicelibrary.tts.local.LocalTtsEngine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.cache.AudioCacheEntry;
import app.cache.CacheManager;
import app.cache.DelaySilence;
import app.data.ServiceLocator;
import app.player.PlayerListener;
import app.tts.playback.PcmStreamReader;
import app.tts.playback.SpeechPlayerManager;
import app.tts.playback.TtsPlayer;
import speech.SpeechRequest;
import state.PlaybackState;

/**
 * Home's reading, driven as HomeFragment drives it: HomeViewModel binds the real
 * EngineManagerService, whose TtsController plays the local role's PCM on an AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeViewModelReadTest {
    /**
     * Two sentences, so the reading has a block 0 and a block 1, which the progress checks look
     * for.
     */
    private static final String TEXT = "First sentence. Second sentence.";
    /** More than the silent buffer the player writes while it waits for the engine. */
    private static final int SPOKEN = 12000;

    /**
     * Written by the track's writing thread and read by the test thread, so every access holds its
     * monitor.
     */
    private final ByteArrayOutputStream track = new ByteArrayOutputStream();
    /** Collects what the track is given; sleeps a little per write as a blocking track does. */
    private final ShadowAudioTrack.OnAudioDataWrittenListener trackListener = (t, data, format) -> {
        synchronized (track) {
            track.write(data, 0, data.length);
        }
        // Without this pacing the whole text could reach the track before a pause or stop is
        // handled.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the writing thread can still see it.
            Thread.currentThread().interrupt();
        }
    };
    /**
     * Entries are "block:start-end"; a repeat of the last entry is skipped, so only changes are
     * kept.
     */
    private final List<String> progress = new ArrayList<>();
    private HomeViewModel vm;
    private EngineManagerService service;
    private PlaybackState state;

    @Before
    public void setUp() {
        // The cache is a process singleton; clearing it makes the first play ask the engine, which
        // the cache checks depend on.
        CacheManager.getInstance().clear();
        service = TestApp.bindSpeechService();
        // The role list fills in the background; findRoleById runs only once it has a value.
        waitFor(() -> ServiceLocator.getInstance().getRoleCache().getRoleLiveData().getValue() != null);
        RoleModel anna = ServiceLocator.getInstance().getRoleCache().findRoleById("local_en_us_anna");
        ServiceLocator.getInstance().getRoleCache().selectRole(anna);
        // Registered before any play so no write to the track is missed.
        ShadowAudioTrack.addAudioDataListener(trackListener);
        vm = new HomeViewModel(RuntimeEnvironment.getApplication());
        vm.getPlayState().observeForever(s -> {
            state = s;
            // Only PLAYING states with a known duration count, so start and stop states add no
            // entries.
            if (s.getState() == TTSPlayState.PLAYING && s.getDuration() > 0) {
                String p = s.getBlockIndex() + ":" + s.getRangeStart() + "-" + s.getRangeEnd();
                if (progress.isEmpty() || !progress.get(progress.size() - 1).equals(p)) {
                    progress.add(p);
                }
            }
        });
        // Delivers anything the view model posted while it was built, before a test starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // The listener list is static; without removal a later test's writes would land in this
        // instance's buffer.
        ShadowAudioTrack.removeAudioDataListener(trackListener);
    }

    /** Lets the player's threads run, its delayed messages come due and the main looper deliver. */
    private static void waitFor(BooleanSupplier done) {
        // Up to 3000 rounds of 2 ms of real sleep and 20 ms of app clock, about 60 s of app time;
        // the assert fails only if the condition still does not hold after the last round.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The real sleep lets the background threads run; moving the clock brings delayed
            // messages due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** One second of the app's clock, in steps. */
    private static void tick() {
        // 50 steps of 20 ms make the 1000 ms of app time.
        for (int i = 0; i < 50; i++) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            ShadowLooper.idleMainLooper();
        }
    }

    private int trackSize() {
        synchronized (track) {
            return track.size();
        }
    }

    private boolean finished() {
        // isCompleted tells reaching the end apart from vm.stop, which also ends in STOPPED.
        return state != null && state.getState() == TTSPlayState.STOPPED && state.isCompleted();
    }

    private String trackText() {
        synchronized (track) {
            // ISO-8859-1 maps each byte to one char, so contains finds byte sequences and lengths
            // equal byte counts.
            return new String(track.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    private static String pcm(String text, int rate, int pitch, int volume) {
        return new String(LocalTtsEngine.render(text, rate, pitch, volume), StandardCharsets.ISO_8859_1);
    }

    private void play(String html) {
        vm.updateText(html, false);
        vm.play();
        // Returns once playing has started, not when it ends.
        waitFor(() -> state != null && state.getState() == TTSPlayState.PLAYING);
    }

    @Test
    public void playsBothSentencesWithProgressThenSecondPlayFromCache() throws Exception {
        play(TEXT);
        waitFor(this::finished);
        // Each sentence is rendered on its own, the first keeping its trailing space, matching the
        // two blocks the reading plays.
        String both = pcm("First sentence. ", 50, 50, 50) + pcm("Second sentence.", 50, 50, 50);
        assertTrue("the track got PCM of both sentences", trackText().contains(both));
        // block : highlighted word ("sentence" in each block)
        assertTrue(progress.toString(), progress.contains("0:6-14"));
        // "First " has six characters and "Second " seven, so "sentence" spans 6-14 in block 0 and
        // 7-15 in block 1.
        assertTrue(progress.toString(), progress.contains("1:7-15"));
        assertTrue(progress.indexOf("0:6-14") < progress.indexOf("1:7-15"));

        // Keyed by identity: after the replay every entry has to be one of these same objects, so
        // no new entry was made.
        Map<Object, Object> cached = new IdentityHashMap<>();
        for (Object e : cacheEntries()) {
            cached.put(e, e);
        }
        // One entry per sentence.
        assertEquals(2, cached.size());
        synchronized (track) {
            // Cleared so the next check sees only the replay's bytes.
            track.reset();
        }
        play(TEXT);
        waitFor(this::finished);
        assertTrue("the cache gave the same PCM", trackText().contains(both));
        for (Object e : cacheEntries()) {
            assertTrue("the engine was not asked again", cached.containsKey(e));
        }
    }

    private static List<Object> cacheEntries() throws Exception {
        // Reads the manager's private map by reflection and copies its values while holding the
        // manager's monitor.
        Field f = CacheManager.class.getDeclaredField("entries");
        f.setAccessible(true);
        synchronized (CacheManager.getInstance()) {
            return new ArrayList<>(((Map<?, ?>) f.get(CacheManager.getInstance())).values());
        }
    }

    @Test
    public void pauseResumeStop() {
        int paused = playThenPause();
        // The whole text rendered at once bounds how many bytes a full reading writes.
        int full = pcm(TEXT, 50, 50, 50).length();
        assertTrue("paused before the end", paused < full);
        tick();
        // A second of app time while paused must not add bytes.
        assertEquals("nothing is written while paused", paused, trackSize());
        vm.play();
        waitFor(this::finished);
        assertTrue("resumed to the end", trackText().contains(pcm("Second sentence.", 50, 50, 50)));

        synchronized (track) {
            track.reset();
        }
        play(TEXT);
        waitFor(() -> trackSize() > SPOKEN);
        vm.stop();
        waitFor(() -> state.getState() == TTSPlayState.STOPPED);
        // A stop leaves STOPPED without completion, which finished() depends on.
        assertFalse("stopped, not completed", state.isCompleted());
        int stopped = trackSize();
        tick();
        assertEquals("nothing is written after stop", stopped, trackSize());
        // Stopped inside the first sentence, so the second one's PCM never reaches the track.
        assertFalse(trackText().contains(pcm("Second sentence.", 50, 50, 50)));
    }

    /** Plays TEXT into its first sentence, pauses, and gives the bytes written by then. */
    private int playThenPause() {
        play(TEXT);
        // Passing SPOKEN means the engine's PCM, not only the waiting silence, has started to
        // arrive.
        waitFor(() -> trackSize() > SPOKEN);
        vm.pause();
        waitFor(() -> state.getState() == TTSPlayState.PAUSED);
        return trackSize();
    }

    /** Pause and resume reach a second listener under their own names, and so does the progress. */
    @Test
    public void pauseAndResumeReachEveryListenerByName() {
        List<String> events = new ArrayList<>();
        long[] duration = {0};
        // The proxy answers every PlayerListener method with null, records onStarted and onPaused
        // by name, and keeps the largest third argument of onProgress.
        service.player.addListener((PlayerListener) Proxy.newProxyInstance(PlayerListener.class.getClassLoader(),
                new Class<?>[]{PlayerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onProgress")) {
                        duration[0] = Math.max(duration[0], (long) args[2]);
                    } else if (method.getName().equals("onStarted") || method.getName().equals("onPaused")) {
                        events.add(method.getName());
                    }
                    return null;
                }));
        play(TEXT);
        waitFor(() -> trackSize() > SPOKEN);
        vm.pause();
        waitFor(() -> service.player.getPlayState() == TTSPlayState.PAUSED);
        tick();
        assertTrue("the second listener read the progress", duration[0] > 0);
        // The last event after pausing must be onPaused.
        assertEquals("onPaused", events.get(events.size() - 1));
        assertEquals(TTSPlayState.PAUSED, state.getState());
        vm.play();
        waitFor(() -> service.player.getPlayState() != TTSPlayState.PAUSED);
        tick();
        assertEquals("onStarted", events.get(events.size() - 1));
        waitFor(this::finished);

        // Calls the service's callback directly after the reading ends, to show that the view
        // model's state follows each method by its name.
        service.playerCallback.onPaused();
        assertEquals(TTSPlayState.PAUSED, state.getState());
        service.playerCallback.onStarted();
        assertEquals(TTSPlayState.PLAYING, state.getState());
    }

    @Test
    public void seekToSecondBlockAndToTheEnd() {
        int paused = playThenPause();
        vm.seekTo(60f);
        vm.play();
        waitFor(this::finished);
        String first = pcm("First sentence. ", 50, 50, 50);
        String second = pcm("Second sentence.", 50, 50, 50);
        // Bytes written since the pause.
        int after = trackSize() - paused;
        assertFalse("the first sentence was not played whole", trackText().contains(first));
        // the seek lands in the second block, which plays from its start; the rest of the first is skipped
        assertTrue(trackText().substring(paused).contains(second));
        // The bound allows some bytes before the seek takes effect but not a replay of the first
        // sentence.
        assertTrue("only the second sentence after the seek: " + after, after < second.length() + first.length() / 2);
        assertTrue(progress.toString(), progress.contains("1:7-15"));

        // a seek to 100 % goes to the last block instead of starting the reading again
        synchronized (track) {
            track.reset();
        }
        progress.clear();
        int pausedAgain = playThenPause();
        vm.seekTo(100f);
        vm.play();
        waitFor(this::finished);
        // Only the bytes after the pause are checked, since the first sentence played before it.
        assertFalse("no restart after a seek to 100 %", trackText().substring(pausedAgain).contains(first));
    }

    @Test
    public void rolesAndAttributesPerBlock() throws Exception {
        // The span sets role, speed, pitch and volume, so its block is expected as pcm("Guten
        // Tag.", 80, 30, 70).
        play("<p>Hello there.</p><p><span speech-attr=\"\" speech-role=\"local_de_de_klara\" speech-speed=\"80\""
                + " speech-pitch=\"30\" speech-vol=\"70\">Guten Tag.</span></p>");
        waitFor(this::finished);
        String text = trackText();
        List<String> keys = new ArrayList<>();
        for (Object e : cacheEntries()) {
            // Each entry's private key field, read by reflection.
            Field key = e.getClass().getDeclaredField("key");
            key.setAccessible(true);
            keys.add((String) key.get(e));
        }
        assertTrue(text.contains(pcm("Hello there.", 50, 50, 50)));
        assertTrue("the span's rate, pitch and volume " + keys, text.contains(pcm("Guten Tag.", 80, 30, 70)));
        assertTrue(text.indexOf(pcm("Hello there.", 50, 50, 50)) < text.indexOf(pcm("Guten Tag.", 80, 30, 70)));
        // Keys begin with the role id and "|" and end with the block text, so each block was
        // cached under its own role.
        assertTrue(keys.toString(), keys.stream().anyMatch(k -> k.startsWith("local_de_de_klara|") && k.endsWith("Guten Tag.")));
        assertTrue(keys.toString(), keys.stream().anyMatch(k -> k.startsWith("local_en_us_anna|") && k.endsWith("Hello there.")));
    }

    @Test
    public void lineBreakComesAfterTheTextBeforeIt() {
        TextSplitBlock.TextBlock block = new TextSplitBlock.TextBlock("one\ntwo", new SpeechAttributes(50, 50, 50, null));
        List<TextSplitBlock> out = new LineBreakSplitter().split(block, Locale.US, 1);
        // The newline becomes its own block between the two text blocks.
        assertEquals(3, out.size());
        assertEquals("one", ((TextSplitBlock.TextBlock) out.get(0)).getText());
        assertTrue(out.get(1) instanceof TextSplitBlock.LineBreakBlock);
        assertEquals("two", ((TextSplitBlock.TextBlock) out.get(2)).getText());
    }

    @Test
    public void writeHandsTheTrackEveryChunkOfALongRecord() {
        // Skips the view model and drives the player manager directly.
        SpeechPlayerManager player = service.player.playerManager;
        SpeechRequest request = service.binder.buildRequest(TEXT, SpeechType.READ);
        // onPrepare has to succeed before onWrite is called.
        assertTrue(player.onPrepare(request, new ArrayList<>()));
        // Three full buffers plus 100 bytes, so the write takes several chunks and a partial last
        // one.
        byte[] record = new byte[3 * player.pcmPlayer.getBufferSize() + 100];
        for (int i = 0; i < record.length; i++) {
            // A pattern that depends on position, so any lost, extra or shifted byte shows in the
            // comparison.
            record[i] = (byte) (i * 7 + 1);
        }
        assertEquals(0, player.onWrite(request, record, 0, record.length));
        synchronized (track) {
            // The track holds exactly the record, so nothing else was written before or between
            // the chunks.
            assertArrayEquals(record, track.toByteArray());
        }
    }

    @Test
    public void aShortWordAfterACutStartsTheNextBlockWhole() {
        TextSplitBlock.TextBlock block = new TextSplitBlock.TextBlock("Hi, you friends", new SpeechAttributes(50, 50, 50, null));
        List<String> texts = new ArrayList<>();
        for (TextSplitBlock piece : new WordSplitter().split(block, Locale.US, 10)) {
            texts.add(((TextSplitBlock.TextBlock) piece).getText());
        }
        // With a limit of 10 the 15 characters come back as three pieces, each keeping its
        // trailing space.
        assertEquals(List.of("Hi, ", "you ", "friends"), texts);
    }

    /** Half a second and a second of silence, as delay blocks' entries: 16000 and 32000 bytes. */
    @Test
    public void readersOfAnEntryEndWithIt() {
        PcmStreamReader reader = new PcmStreamReader();
        // 32 is bytes per millisecond: 500 ms × 32 gives the 16000 bytes named above.
        reader.open(new AudioCacheEntry(new DelaySilence(500, 32)));
        reader.prepareReader();
        assertTrue(reader.isReaderEof());
        reader.open(new AudioCacheEntry(new DelaySilence(1000, 32)));
        reader.prepareReader();
        // 1000 ms × 32 = 32000, so the position counts the new entry and carries nothing over from
        // the old one.
        assertEquals("a reopened reader counts its new entry", 32000, reader.getReaderPosition());

        TtsPlayer.PlaybackBlock played = new TtsPlayer.PlaybackBlock(new TextSplitBlock.TextBlock("Hi.",
                new SpeechAttributes(50, 50, 50, null)), new AudioCacheEntry(new DelaySilence(500, 32)), false);
        // 500 ms × 32 = 16000.
        assertEquals(16000, played.computeDuration(32));
        TtsPlayer.PlaybackBlock.release(played);
        assertNull("a released block keeps no reader on its entry", played.pcmReader);
    }
}
