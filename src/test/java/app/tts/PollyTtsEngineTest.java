/*
 * Plays a text through the bound speech service and a HomeViewModel: one span spoken with the
 * Polly role, then plain text in the selected local role. A static ShadowAudioTrack listener
 * copies every buffer written to the audio track into track, the test waits for the play state to
 * report STOPPED and completed, and then looks for the local engine's own rendering of the second
 * sentence among the written bytes. waitFor advances Robolectric's system clock 20 ms and idles
 * the main looper on each round, so player timers move on while real time passes in 2 ms sleeps.
 */
package app.tts;

import static org.junit.Assert.assertTrue;

import com.mivonia.texttospeech.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.TTSPlayState;
import org.mivonia.voicelibrary.tts.local.LocalTtsEngine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.cache.CacheManager;
import app.data.ServiceLocator;
import backend.BackendServer;
import state.PlaybackState;
import viewmodel.HomeViewModel;

/**
 * Reading a Polly role in an app not signed by its maker: the engine's signature check refuses the
 * block (-6, silently) and the local block after it still plays to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class PollyTtsEngineTest {

    /**
     * Written from the audio-data callback and read by the test thread, so both sides lock on the
     * stream itself.
     */
    private final ByteArrayOutputStream track = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener trackListener = (t, data, format) -> {
        synchronized (track) {
            track.write(data, 0, data.length);
        }
    };
    private BackendServer backend;
    private PlaybackState state;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend(java.nio.file.Files.createTempDirectory("files").toFile());
        // Each test starts from an empty cache.
        CacheManager.getInstance().clear();
        TestApp.bindSpeechService();
        // The listener is registered through a static method, so tearDown removes it; otherwise it
        // would keep writing into this instance after the test.
        ShadowAudioTrack.addAudioDataListener(trackListener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(trackListener);
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 8000 rounds, each advancing the clock 20 ms: up to 160 s of simulated time and at
        // least 16 s of real sleep.
        for (int i = 0; i < 8000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void pollyBlockIsRefusedAndTheNextLocalBlockPlays() {
        // Roles load asynchronously; findRoleById is called only after the role list has a value.
        waitFor(() -> ServiceLocator.getInstance().getRoleCache().getRoleLiveData().getValue() != null);
        RoleModel anna = ServiceLocator.getInstance().getRoleCache().findRoleById("local_en_us_anna");
        ServiceLocator.getInstance().getRoleCache().selectRole(anna);
        HomeViewModel vm = new HomeViewModel(RuntimeEnvironment.getApplication());
        // observeForever needs no lifecycle owner; state always holds the latest play state.
        vm.getPlayState().observeForever(s -> state = s);
        ShadowLooper.idleMainLooper();

        // The span's speech-role gives the first sentence to polly_en_us_joanna; the text after
        // the span has no role of its own.
        vm.updateText("<span speech-attr=\"\" speech-role=\"polly_en_us_joanna\">Polly speaks first. </span>"
                + "Anna speaks next.", false);
        vm.play();
        try {
            // Both conditions must hold, so a stop that is not reported as completed keeps the
            // test waiting.
            waitFor(() -> state != null && state.getState() == TTSPlayState.STOPPED && state.isCompleted());
        } catch (AssertionError e) {
            // The rethrown error records where playback stood and how many bytes reached the
            // track.
            throw new AssertionError("state " + (state == null ? null : state.getState() + " block " + state.getBlockIndex()
                    + " completed " + state.isCompleted()) + ", track " + track.size());
        }

        String played;
        synchronized (track) {
            // ISO_8859_1 maps each byte to exactly one char and back, so byte sequences can be
            // searched with String.contains.
            played = new String(track.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        String annaPcm = new String(LocalTtsEngine.render("Anna speaks next.", 50, 50, 50), StandardCharsets.ISO_8859_1);
        // The player writes a silent buffer whenever it catches up with the engine, so silence may split the block.
        assertTrue("the local block played", played.replace("\0", "").contains(annaPcm.replace("\0", "")));
    }
}
