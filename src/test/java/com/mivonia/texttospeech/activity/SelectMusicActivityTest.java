/*
 * Drives the music screens against the loopback backend, with real speech and download services
 * bound afresh for each test and unbound after it. Helpers reach the UI through row, which
 * switches the view pager and lays out that page's list, and through text. waitFor alternates real
 * sleeps with fake-clock and looper steps, because downloads and playback run on background
 * threads. Page 0 holds Soft Tone, an asset copied to disk at start. Page 1 holds Bell Tone, which
 * the host serves only when a test writes a file into files/music. The last test reads text
 * through the speech binder and captures AudioTrack writes to measure music before, under and
 * after speech.
 */
package com.mivonia.texttospeech.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;
import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.TestApp;
import com.mivonia.texttospeech.model.MusicModel;
import com.mivonia.texttospeech.model.MusicType;
import com.mivonia.texttospeech.service.EngineManagerService;
import com.mivonia.texttospeech.ui.home.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivonia.voicelibrary.model.TTSPlayState;
import org.mivonia.voicelibrary.tts.local.LocalTtsEngine;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.alsalin.ui.MusicGroupFragment;
import app.data.ServiceLocator;
import backend.BackendServer;

/** Issue 6: the music screen lists, previews, copies, downloads, selects, and music is mixed under speech. */
@RunWith(RobolectricTestRunner.class)
public class SelectMusicActivityTest {
    /**
     * Folder the backend serves as file host; a test puts a file here to make a hosted track
     * downloadable or streamable.
     */
    private File files;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        files = Files.createTempDirectory("files").toFile();
        // Clears the process singletons, since Robolectric keeps static fields between tests in
        // one JVM, so every test starts from fresh caches.
        backend = TestApp.startWithDownloads(files);
    }

    @After
    public void tearDown() {
        // Unbinds the downloader, which otherwise keeps its service connection into the next
        // test's app.
        TestApp.stopWithDownloads(backend);
    }

    @Test
    public void homeOpensMusicScreenWithOneTabPerGroup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main).getChildFragmentManager().getPrimaryNavigationFragment();
        // Tapping the background-music view on Home must start SelectMusicActivity.
        home.binding.backgroundMusicView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectMusicActivity.class.getName(), next.getComponent().getClassName());
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class, next).setup().get();

        TabLayout tabs = activity.binding.tabLayout;
        // One tab per music group, in group order: type "1" then type "3".
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(MusicType.getValueByType("1").getStrId()), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(MusicType.getValueByType("3").getStrId()), tabs.getTabAt(1).getText().toString());
        assertEquals("Soft Tone", text(row(activity, 0, 0), R.id.tv_name));
        assertEquals("Bell Tone", text(row(activity, 1, 0), R.id.tv_name));
        // Bell Tone is not on disk yet, so its action reads as download.
        assertEquals(activity.getString(R.string.download), text(row(activity, 1, 0), R.id.btn_select));
    }

    @Test
    public void previewPlaysTheCopiedAndTheHostedTrack() throws Exception {
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        row(activity, 0, 0).findViewById(R.id.btn_play).performClick();
        // The URI of the item the preview handed to the player.
        Uri uri = activity.player.getCurrentMediaItem().localConfiguration.uri;
        assertTrue("the asset is played from a copy on disk", new File(uri.getPath()).isFile());
        MusicModel soft = ServiceLocator.getInstance().getMusicCache().getGroups().get(0).getList().get(0);
        // The played file is the model's download path, proving the asset copy made at start is
        // what plays.
        assertEquals("the copy made at start", soft.getResourceModel().getDownloadPath(), uri.getPath());
        waitForPlayback(activity.player);

        // a track not downloaded yet streams from the file host
        new File(files, "music").mkdirs();
        // The soft tone's bytes are served under Bell Tone's name, giving the host a playable file
        // to stream.
        Files.copy(new File("src/main/assets/music/soft_tone.wav").toPath(), new File(files, "music/bell_tone.wav").toPath());
        row(activity, 1, 0).findViewById(R.id.btn_play).performClick();
        // A streaming URL of base URL plus /music/bell_tone.wav, not a local path, because nothing
        // is downloaded.
        assertEquals(backend.getBaseUrl() + "/music/bell_tone.wav",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        waitForPlayback(activity.player);
    }

    @Test
    public void assetTrackIsSelectableAndKeptAsSetting() {
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        assertEquals(activity.getString(R.string.select), text(row(activity, 0, 0), R.id.btn_select));
        row(activity, 0, 0).findViewById(R.id.btn_select).performClick();
        // Lets the selection's settings write and list refresh run.
        ShadowLooper.idleMainLooper();
        // The asset track is stored under the id music_soft_tone.
        assertEquals("music_soft_tone", ServiceLocator.getInstance().getSettings().getTtsBgMusic());
        // After selecting, the same button offers to unselect.
        assertEquals(activity.getString(R.string.un_select), text(row(activity, 0, 0), R.id.btn_select));

    }

    @Test
    public void httpTrackDownloadsFromTheFileHostThenIsListedAndDeleted() throws Exception {
        // Read once, both to serve and to compare against the downloaded copy.
        byte[] wav = Files.readAllBytes(new File("src/main/assets/music/soft_tone.wav").toPath());
        File served = new File(files, "music/bell_tone.wav");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), wav);
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        MusicModel bell = ServiceLocator.getInstance().getMusicCache().getGroups().get(1).getList().get(0);
        // Where the download must land; it is asserted absent so the test proves the download
        // created it.
        File target = new File(bell.getResourceModel().getDownloadPath());
        assertFalse(target.exists());

        // no rewarded ad here, so the download starts at once
        row(activity, 1, 0).findViewById(R.id.btn_select).performClick();
        // Waits for the file, then for the row to refresh its label, because completion is
        // reported on the main thread later.
        waitFor(target::isFile);
        waitFor(() -> activity.getString(R.string.select).equals(text(row(activity, 1, 0), R.id.btn_select)));
        // Byte-for-byte equal to what the host served.
        assertArrayEquals(wav, Files.readAllBytes(target.toPath()));
        // Once downloaded, the same button selects the track.
        row(activity, 1, 0).findViewById(R.id.btn_select).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("music_bell_tone", ServiceLocator.getInstance().getSettings().getTtsBgMusic());

        // DownloadedMusicActivity lists the downloaded track on its page 1 with a delete action.
        DownloadedMusicActivity downloaded = Robolectric.buildActivity(DownloadedMusicActivity.class).setup().get();
        View row = row(downloaded, 1, 0);
        assertEquals("Bell Tone", text(row, R.id.tv_name));
        assertEquals(downloaded.getString(R.string.delete), text(row, R.id.btn_select));
        row.findViewById(R.id.btn_select).performClick();
        waitFor(() -> !target.exists());
        // Deleting the selected track resets the setting to an empty string.
        assertEquals("deleting the selected track clears the selection", "", ServiceLocator.getInstance().getSettings().getTtsBgMusic());
        // The screen sets RESULT_OK after a deletion.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(downloaded).getResultCode());
    }

    @Test
    public void failedDownloadIsToldAndLeavesTheTrackToDownload() {
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        // the file host has no such file
        row(activity, 1, 0).findViewById(R.id.btn_select).performClick();
        // A toast appears, then the row goes back to offering download, and no file is left at the
        // target path.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        waitFor(() -> activity.getString(R.string.download).equals(text(row(activity, 1, 0), R.id.btn_select)));
        MusicModel bell = ServiceLocator.getInstance().getMusicCache().getGroups().get(1).getList().get(0);
        assertFalse(new File(bell.getResourceModel().getDownloadPath()).exists());
    }

    @Test
    public void readingMixesMusicBeforeUnderAndAfterTheSpeech() throws Exception {
        // Built and created directly; its binder is taken from onBind below, not through
        // bindService.
        EngineManagerService service = Robolectric.buildService(EngineManagerService.class).create().get();
        MusicModel soft = ServiceLocator.getInstance().getMusicCache().getGroups().get(0).getList().get(0);
        ServiceLocator.getInstance().getMusicCache().selectMusic(soft);
        // Reading needs the current role, which loads in the background; the default is
        // local_en_us_anna.
        waitFor(() -> ServiceLocator.getInstance().getRoleCache().getRoleLiveData().getValue() != null);
        assertEquals("local_en_us_anna", ServiceLocator.getInstance().getRoleCache().getRoleLiveData().getValue().getId());
        // A start delay of 1 and an end delay of 2 produce 32000 and 64000 bytes of music before
        // and after the speech, asserted below.
        ServiceLocator.getInstance().getSettings().setTtsStartDelay(1);
        ServiceLocator.getInstance().getSettings().setTtsBgMusicEndDelay(2);
        List<byte[]> chunks = new ArrayList<>();
        // Clones each written buffer so later writes cannot change what was captured.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> chunks.add(data.clone());
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            EngineManagerService.ServiceBinder binder = (EngineManagerService.ServiceBinder) service.onBind(new Intent());
            binder.read("Hello world.");
            // Lets the reading's main-thread steps start.
            ShadowLooper.idleMainLooper();
            try {
                // Done once audio has been written and the player is back to STOPPED.
                waitFor(() -> !chunks.isEmpty() && binder.getPlayStatus() == TTSPlayState.STOPPED);
            } catch (AssertionError e) {
                // Rethrows with the chunk count, state and error so a timeout says how far reading
                // got.
                throw new AssertionError("chunks " + chunks.size() + " state " + binder.getPlayStatus() + " error " + binder.getErrorData().getValue(), e);
            }
        } finally {
            // The listener list is static, so removing it in finally keeps it out of later tests
            // even when the wait fails.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        // the track's own silent fill (on buffering and on stop) is not the program's sound
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            // A program chunk that happened to be all zeros would also be dropped and would
            // shorten the output.
            if (!silent(chunk, 0, chunk.length)) {
                pcm.write(chunk);
            }
        }
        byte[] out = pcm.toByteArray();
        // The bytes speech alone produces for the same text, rendered by the local engine with the
        // same three arguments of 50.
        byte[] speech = LocalTtsEngine.render("Hello world.", 50, 50, 50);
        int intro = 32000;
        int tail = 64000;
        // For example, a speech render of N bytes must give exactly 32000 + N + 64000 bytes of
        // non-silent output.
        assertEquals(intro + speech.length + tail, out.length);
        assertFalse("music before the speech", silent(out, 0, intro));
        byte[] under = java.util.Arrays.copyOfRange(out, intro, intro + speech.length);
        // Differs from pure speech over the same span, so music was mixed under it.
        assertFalse("music under the speech", java.util.Arrays.equals(speech, under));
        // Checks only the first 32000 bytes of the tail for sound.
        assertFalse("music after the speech", silent(out, intro + speech.length, tail / 2));
    }

    /** The row'th row view of the page'th tab's list. */
    static View row(androidx.fragment.app.FragmentActivity activity, int page, int row) {
        ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // ViewPager2 can keep other pages' fragments alive, so the page is matched by its
            // section_number argument and by having a view.
            if (f instanceof MusicGroupFragment && f.getArguments().getInt("section_number") == page && f.getView() != null) {
                RecyclerView list = ((MusicGroupFragment) f).binding.recyclerView;
                // Exact measure and layout make the RecyclerView create its child rows; getChildAt
                // only sees rows laid out within these 1000x2000 pixels.
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1000, 2000);
                View child = list.getChildAt(row);
                assertNotNull("row " + row + " of page " + page, child);
                return child;
            }
        }
        // Reached when no attached fragment shows that page.
        throw new AssertionError("no page " + page);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The player loads its item and plays it (the clock runs fast here, so it may have ended). */
    static void waitForPlayback(Player player) {
        // The preview must have asked to play, and the wait also ends on a player error so the
        // next line can report it. A duration over 2000 ms shows the track's length was read.
        assertTrue(player.getPlayWhenReady());
        waitFor(() -> player.isPlaying() || player.getPlaybackState() == Player.STATE_ENDED
                || player.getPlayerError() != null);
        assertEquals(null, player.getPlayerError());
        assertTrue("the track's length was read", player.getDuration() > 2000);
    }

    /**
     * True when every byte in [from, from + len) is zero; a len of 0 is silent.
     */
    static boolean silent(byte[] pcm, int from, int len) {
        for (int i = from; i < from + len; i++) {
            if (pcm[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper and the clock until the condition holds (background work is real time). */
    static void waitFor(BooleanSupplier condition) {
        // A real-time deadline of 20 seconds, because background threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The sleep gives background threads time. Each round then moves the fake clock 20
                // ms so delayed main-thread tasks come due, and runs them. With 5 ms sleeps that
                // is at most about 4000 rounds, or roughly 80 seconds of fake time, before the
                // timeout.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            ShadowLooper.idleMainLooper();
        }
    }
}
