/*
 * Drives the Home screen through MainActivity: typing and keeping text across restarts, inserting
 * pauses and role samples, receiving shared text, playback buttons, and navigation to other
 * screens. The static helpers startMain, home and waitFor are shared with the export tests:
 * startMain builds the activity, waits for the roles and selects the local English role, home
 * finds the fragment currently shown, and waitFor advances real and simulated time together. Each
 * test runs against its own backend over a temporary directory and a bound speech service, and
 * audio writes are slowed so playback stays running long enough to be paused.
 */
package com.mivonia.texttospeech.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.TestApp;
import com.mivonia.texttospeech.activity.AppendRoleActivity;
import com.mivonia.texttospeech.activity.MainActivity;
import com.mivonia.texttospeech.activity.SelectMusicActivity;
import com.mivonia.texttospeech.activity.SelectRoleActivity;
import com.mivonia.texttospeech.activity.TTSSettingsActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.TTSPlayState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.data.LastTextRepository;
import app.data.ServiceLocator;
import backend.BackendServer;

/** The Home screen's jobs, driven through MainActivity as the app's start reaches it. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private BackendServer backend;
    /** Robolectric's track takes data at once; a short wait per write keeps playback long enough to pause. */
    private final ShadowAudioTrack.OnAudioDataWrittenListener pacedTrack = (t, data, format) -> {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend(Files.createTempDirectory("files").toFile());
        TestApp.bindSpeechService();
        LastTextRepository.instance = null;
        // The listener list is static in ShadowAudioTrack, so tearDown removes the listener again
        // to keep it out of later tests.
        ShadowAudioTrack.addAudioDataListener(pacedTrack);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(pacedTrack);
        backend.stop();
    }

    /**
     * Returns the controller so a test can pause, stop, destroy or send new intents to the same
     * activity.
     */
    static ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        try {
            waitFor("the roles", () -> ServiceLocator.getInstance().getRoleCache().getRoleLiveData().getValue() != null);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Selecting one fixed role keeps voice names and samples the same regardless of which role
        // the cache picked first.
        ServiceLocator.getInstance().getRoleCache().selectRole(
                ServiceLocator.getInstance().getRoleCache().findRoleById("local_en_us_anna"));
        return main;
    }

    /**
     * Works only while Home is the nav host's current destination; on any other screen the cast
     * fails.
     */
    static HomeFragment home(MainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return (HomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Each round sleeps 2 ms of real time so background threads progress, advances the simulated
     * clock 20 ms and runs the main looper; it fails after 30 s of real time.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(2);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void typedTextShowsItsLengthAndSurvivesARestart() throws Exception {
        ActivityController<MainActivity> main = startMain(new Intent());
        HomeFragment home = home(main.get());
        TextView length = main.get().findViewById(R.id.tv_text_length);
        home.binding.editor.setHtml("Hello world");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, length.getVisibility());
        // "Hello world" has 11 characters, which the length label must show.
        assertTrue(length.getText().toString(), length.getText().toString().contains("11"));
        assertNotEquals(Color.RED, length.getCurrentTextColor());
        // A string of 100001 'a' characters turns the length label red, while 11 characters do
        // not.
        home.binding.editor.setHtml(new String(new char[100001]).replace('\0', 'a'));
        ShadowLooper.idleMainLooper();
        assertEquals(Color.RED, length.getCurrentTextColor());

        home.binding.editor.setHtml("Kept for the next start");
        // Waits until the text reaches the saved file before destroying the activity, so the
        // restart has something to load.
        waitFor("the text file", () -> "Kept for the next start".equals(LastTextRepository.instance.loadLastTextFromFile()));
        main.pause().stop().destroy();
        // Clearing the singleton forces the restarted screen to read the text back from the file
        // instead of memory.
        LastTextRepository.instance = null;
        MainActivity again = startMain(new Intent()).get();
        assertEquals("Kept for the next start", home(again).binding.editor.getHtml());
    }

    @Test
    public void addGapInsertsTheSelectedPause() {
        HomeFragment home = home(startMain(new Intent()).get());
        home.binding.editor.setHtml("One");
        // Seek bar position 3 inserts a break of 5000, and position 0 a break of "100".
        home.binding.gapSeekBar.setProgress(3);
        home.binding.addGapButton.performClick();
        String html = home.binding.editor.getHtml();
        assertTrue(html, html.startsWith("One") && html.contains("5000") && html.contains("break"));
        home.binding.gapSeekBar.setProgress(0);
        home.binding.addGapButton.performClick();
        assertTrue(home.binding.editor.getHtml(), home.binding.editor.getHtml().contains("\"100\""));
    }

    @Test
    public void addRoleAppendsASampleForTheReturnedRole() {
        MainActivity activity = startMain(new Intent()).get();
        HomeFragment home = home(activity);
        home.binding.editor.setHtml("Before");
        ShadowLooper.idleMainLooper();
        RoleModel selected = ServiceLocator.getInstance().getRoleCache().getRoleLiveData().getValue();
        RoleModel other = null;
        // Takes the first role in the first group whose id differs from the selected one, so the
        // appended sample is for a different voice.
        for (RoleModel role : ServiceLocator.getInstance().getRoleCache().getRoleGroups().get(0).getRoles()) {
            if (!role.getId().equals(selected.getId())) {
                other = role;
                break;
            }
        }
        assertNotNull(other);
        home.binding.addRoleButton.performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppendRoleActivity.class.getName(), asked.getComponent().getClassName());
        // Feeds the role id back as AppendRoleActivity's result; the editor then appends a sample
        // with that role's name and id.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("role_id", other.getId()));
        ShadowLooper.idleMainLooper();
        String html = home.binding.editor.getHtml();
        assertTrue(html, html.startsWith("Before") && html.contains(other.getRoleName()) && html.contains(other.getId()));
    }

    @Test
    public void playingMixedVoicesLabelsTheEarlierTextWithItsOwnVoice() throws Exception {
        MainActivity activity = startMain(new Intent()).get();
        HomeFragment home = home(activity);
        home.binding.editor.setHtml("Before");
        ShadowLooper.idleMainLooper();
        RoleModel selected = ServiceLocator.getInstance().getRoleCache().getRoleLiveData().getValue();
        // The first role of the first group, or the second when the first is the selected one.
        RoleModel other = ServiceLocator.getInstance().getRoleCache().getRoleGroups().get(0).getRoles().get(0);
        if (other.getId().equals(selected.getId())) {
            other = ServiceLocator.getInstance().getRoleCache().getRoleGroups().get(0).getRoles().get(1);
        }
        home.binding.addRoleButton.performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("role_id", other.getId()));
        ShadowLooper.idleMainLooper();

        home.binding.playIcon.performClick();
        // Play splits the text into blocks and marks them in the editor; the test waits until
        // those blocks exist.
        waitFor("the played blocks shown", () -> home.textBlocks != null);
        // The first marked element is the text written before the sample, which must name and use
        // the voice that was selected then.
        Element first = Jsoup.parseBodyFragment(home.binding.editor.getHtml()).selectFirst("[diff-role]");
        assertEquals(selected.getRoleName(), first.attr("diff-role"));
        assertEquals("the earlier text keeps its own voice", selected.getId(), first.attr("speech-role"));
        assertTrue(first.text(), first.text().contains("Before"));
        // Stops playback so it does not go on after the test.
        home.binding.stopIcon.performClick();
    }

    @Test
    public void sharedTextArrivesOnAColdStartAndOnARunningApp() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared at start");
        ActivityController<MainActivity> main = startMain(share);
        assertEquals("Shared at start", home(main.get()).binding.editor.getHtml());

        // A share to the running activity arrives through newIntent and replaces the editor's
        // text.
        main.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared later"));
        ShadowLooper.idleMainLooper();
        assertEquals("Shared later", home(main.get()).binding.editor.getHtml());

        main.get().selectStorageTab();
        ShadowLooper.idleMainLooper();
        // Sharing while Storage is shown brings Home back, which home() requires, and puts the
        // text in its editor.
        main.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared over Storage"));
        ShadowLooper.idleMainLooper();
        assertEquals("Shared over Storage", home(main.get()).binding.editor.getHtml());
    }

    @Test
    public void playPauseAndStopChangeTheButtons() throws Exception {
        MainActivity activity = startMain(new Intent()).get();
        HomeFragment home = home(activity);
        // A text long enough that, with the paced audio writes, playback is still running when
        // pause is clicked.
        home.binding.editor.setHtml("This is a long text to read aloud, long enough to pause it. And a second sentence.");
        home.binding.playIcon.performClick();
        waitFor("playing", () -> state(home) == TTSPlayState.PLAYING);
        assertEquals(View.GONE, home.binding.playIcon.getVisibility());
        assertEquals(View.VISIBLE, home.binding.pauseIcon.getVisibility());
        assertEquals(R.drawable.ic_pause_circle, shadowOf(home.binding.pauseIcon.getDrawable()).getCreatedFromResId());
        // The editor refuses input while playing and accepts it again only after stop.
        assertFalse(home.binding.editor.getInputEnable());

        home.binding.pauseIcon.performClick();
        waitFor("paused", () -> state(home) == TTSPlayState.PAUSED);
        assertEquals(View.VISIBLE, home.binding.playIcon.getVisibility());
        assertEquals(View.GONE, home.binding.pauseIcon.getVisibility());
        assertTrue(home.binding.stopIcon.isEnabled());

        home.binding.stopIcon.performClick();
        waitFor("stopped", () -> state(home) == TTSPlayState.STOPPED);
        assertFalse(home.binding.stopIcon.isEnabled());
        assertTrue(home.binding.editor.getInputEnable());
    }

    /**
     * Returns null when no play state has been posted yet, so waitFor keeps polling instead of
     * failing.
     */
    private static TTSPlayState state(HomeFragment home) {
        return home.viewModel.getPlayState().getValue() == null ? null
                : home.viewModel.getPlayState().getValue().getState();
    }

    @Test
    public void controlsOpenTheirScreens() {
        MainActivity activity = startMain(new Intent()).get();
        HomeFragment home = home(activity);
        home.binding.voiceNameView.performClick();
        assertEquals(SelectRoleActivity.class.getName(), nextStarted(activity));
        home.binding.backgroundMusicView.performClick();
        assertEquals(SelectMusicActivity.class.getName(), nextStarted(activity));
        home.binding.settingIcon.performClick();
        assertEquals(TTSSettingsActivity.class.getName(), nextStarted(activity));
        home.binding.detailText.performClick();
        ShadowLooper.idleMainLooper();
        // The detail link switches the bottom navigation to the storage tab rather than starting
        // an activity.
        assertEquals(R.id.navigation_storage, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    /**
     * Some screens may be started through the application rather than the activity, so both queues
     * are checked; a click that started nothing fails with a NullPointerException.
     */
    private static String nextStarted(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        return next.getComponent().getClassName();
    }
}
