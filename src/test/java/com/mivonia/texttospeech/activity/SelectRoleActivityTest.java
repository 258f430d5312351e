/*
 * Drives the role screens against the loopback backend, with the same per-test service setup as
 * the music tests and their waitFor. Each screen shows a RoleSelectFragment. page finds it, list
 * lays its RecyclerView out at 1000x4000 so every row exists, and row, names and text read those
 * rows. The data holds four roles: Anna, Joanna, Oliver and Klara. Oliver is the offline voice
 * whose model file a test serves, downloads and deletes. Other tests check filtering, row layout,
 * sample playback from the host, and how selection reaches Home or returns as an activity result.
 */
package com.mivonia.texttospeech.activity;

import static com.mivonia.texttospeech.activity.SelectMusicActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.TestApp;
import com.mivonia.texttospeech.ui.home.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivonia.commonlibrary.model.RoleModel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.ServiceLocator;
import backend.BackendServer;
import roleselect.RoleSelectFragment;

/** Issue 7: the role screens list, filter, play samples, select, return and download roles. */
@RunWith(RobolectricTestRunner.class)
public class SelectRoleActivityTest {
    /**
     * Folder the backend serves; tests put a voice sample or model file here.
     */
    private File files;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        files = Files.createTempDirectory("files").toFile();
        backend = TestApp.startWithDownloads(files);
    }

    @After
    public void tearDown() {
        TestApp.stopWithDownloads(backend);
    }

    @Test
    public void listsRolesByLanguageAndFiltersThem() {
        SelectRoleActivity activity = Robolectric.buildActivity(SelectRoleActivity.class).setup().get();
        // languages in their sort order (US English, British English, German), file order within one
        assertEquals(Arrays.asList("Anna", "Joanna", "Oliver (offline voice)", "Klara"), names(activity));
        RoleSelectFragment page = page(activity);
        // The filter matches the language too: "german" matches only Klara by her language.
        page.binding.searchView.getEditText().setText("german");
        assertEquals(Arrays.asList("Klara"), names(activity));
        // "jna" is not a substring of any name, yet Joanna alone is expected to match.
        page.binding.searchView.getEditText().setText("jna");
        assertEquals(Arrays.asList("Joanna"), names(activity));
        // Clearing the query brings back all four rows.
        page.binding.searchView.getEditText().setText("");
        assertEquals(4, names(activity).size());
    }

    @Test
    public void rowsShowTheNameThenTheLanguageThenTheSize() {
        SelectOfflineTTSActivity activity = Robolectric.buildActivity(SelectOfflineTTSActivity.class).setup().get();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The language sits below the name on each row.
            assertTrue(row.findViewById(R.id.tv_language).getTop() >= row.findViewById(R.id.tv_name).getBottom());
            if (text(row, R.id.tv_name).startsWith("Oliver")) {
                assertTrue(row.findViewById(R.id.tv_size_title).getTop() >= row.findViewById(R.id.tv_language).getBottom());
                // Nothing downloaded of a 32768-byte model shows as 0 B out of 32.77 kB, which is
                // 32768 / 1000 rounded to two places.
                assertEquals("0 B / 32.77 kB", text(row, R.id.tv_size_num) + text(row, R.id.tv_size_total_num));
            }
        }
    }

    @Test
    public void sampleIsPlayedFromTheFileHost() throws Exception {
        // A sample is looked up as test_voice/<role id>.mp3 on the file host; its content here is
        // the WAV tone.
        File sample = new File(files, "test_voice/local_en_us_anna.mp3");
        sample.getParentFile().mkdirs();
        Files.copy(new File("src/main/assets/music/soft_tone.wav").toPath(), sample.toPath());
        SelectRoleActivity activity = Robolectric.buildActivity(SelectRoleActivity.class).setup().get();
        row(activity, 0).findViewById(R.id.btn_play).performClick();
        // The sample is streamed from the host, not stored locally.
        assertEquals(backend.getBaseUrl() + "/test_voice/local_en_us_anna.mp3",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        SelectMusicActivityTest.waitForPlayback(activity.player);
    }

    @Test
    public void selectingARoleChangesHomesVoice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        HomeFragment home = home(main);
        // Tapping the voice name on Home starts SelectRoleActivity.
        home.binding.voiceNameView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectRoleActivity.class.getName(), next.getComponent().getClassName());
        SelectRoleActivity activity = Robolectric.buildActivity(SelectRoleActivity.class, next).setup().get();
        // Row 3 is Klara in the sorted order.
        row(activity, 3).findViewById(R.id.btn_select).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("local_de_de_klara", ServiceLocator.getInstance().getSettings().getTtsRole());
        // Home shows the new role as text ending in " - Klara".
        assertTrue(home.binding.roleNameText.getText().toString().endsWith(" - Klara"));
    }

    @Test
    public void appendRoleReturnsItsRoleToHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        home(main).binding.addRoleButton.performClick();
        // The add-role button starts AppendRoleActivity for a result, so the intent comes from the
        // for-result record.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AppendRoleActivity.class.getName(), next.getComponent().getClassName());
        AppendRoleActivity activity = Robolectric.buildActivity(AppendRoleActivity.class, next).setup().get();
        // Picking a role finishes the screen with RESULT_OK and the role's id under role_id.
        row(activity, 3).findViewById(R.id.btn_select).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("local_de_de_klara", shadowOf(activity).getResultIntent().getStringExtra("role_id"));
    }

    @Test
    public void offlineVoiceDownloadsWithProgressIsListedThenDeleted() throws Exception {
        // A non-zero, recognisable fill, so the downloaded copy can be compared byte for byte.
        byte[] voice = new byte[32768];
        Arrays.fill(voice, (byte) 7);
        File served = new File(files, "voices/local_en_gb_oliver.bin");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), voice);
        RoleModel oliver = ServiceLocator.getInstance().getRoleCache().findRoleById("local_en_gb_oliver");
        // The download lands at the path of Oliver's first model resource, which must be absent
        // beforehand.
        File target = new File(oliver.getModelResources()[0].getDownloadPath());
        assertFalse(target.exists());

        DownloadOfflineTTSActivity activity = Robolectric.buildActivity(DownloadOfflineTTSActivity.class).setup().get();
        // Oliver is row 2 on the download screen.
        View row = row(activity, 2);
        assertEquals("Oliver (offline voice)", text(row, R.id.tv_name));
        assertEquals(activity.getString(R.string.download), text(row, R.id.btn_select));
        // Before the download, the total does not equal the downloaded size.
        assertFalse((" / " + text(row, R.id.tv_size_num)).equals(text(row, R.id.tv_size_total_num)));
        row.findViewById(R.id.btn_select).performClick();
        waitFor(target::isFile);
        // the row is selectable and shows all of its size as downloaded
        waitFor(() -> activity.getString(R.string.select).equals(text(row(activity, 2), R.id.btn_select))
                && text(row(activity, 2), R.id.tv_size_total_num).equals(" / " + text(row(activity, 2), R.id.tv_size_num)));
        assertArrayEquals(voice, Files.readAllBytes(target.toPath()));

        DownloadedRoleActivity downloaded = Robolectric.buildActivity(DownloadedRoleActivity.class).setup().get();
        assertEquals(Arrays.asList("Oliver (offline voice)"), names(downloaded));
        // Deleting the only downloaded voice removes its file and sets RESULT_OK.
        row(downloaded, 0).findViewById(R.id.btn_select).performClick();
        waitFor(() -> !target.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(downloaded).getResultCode());
        // The list ends empty, read as no names whether the screen empties or hides its list.
        assertTrue(names(downloaded).isEmpty());
    }

    static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Idles first so the screen's fragment is attached, then returns the first RoleSelectFragment
     * with a view.
     */
    static RoleSelectFragment page(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RoleSelectFragment && f.getView() != null) {
                return (RoleSelectFragment) f;
            }
        }
        throw new AssertionError("no role page");
    }

    static RecyclerView list(FragmentActivity activity) {
        RecyclerView list = page(activity).binding.recyclerView;
        // A 4000-pixel height makes all four roles lay out as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    static View row(FragmentActivity activity, int index) {
        View row = list(activity).getChildAt(index);
        assertNotNull("row " + index, row);
        return row;
    }

    static List<String> names(FragmentActivity activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        // A hidden list yields no names, so a screen that hides its list when empty reads as
        // empty.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(text(list.getChildAt(i), R.id.tv_name));
            }
        }
        return names;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
