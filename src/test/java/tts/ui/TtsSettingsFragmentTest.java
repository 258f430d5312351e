/*
 * Drives the TTS settings screen the way a user reaches it: before each test the settings
 * singleton is cleared, MainActivity starts, its settings icon is clicked and the intent that
 * starts TTSSettingsActivity is kept, and tests open that activity with it. Helpers lay the window
 * out at a fixed size, pull the fragment's binding out, press seek bars and chips, and read the
 * settings SharedPreferences file directly, so each check compares what the widgets did with what
 * was stored and what a reopened screen shows.
 */
package tts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.TestApp;
import com.mivonia.texttospeech.activity.MainActivity;
import com.mivonia.texttospeech.activity.TTSOutSettingActivity;
import com.mivonia.texttospeech.activity.TTSSettingsActivity;
import com.mivonia.texttospeech.ui.widget.ChipsView;
import com.mivonia.texttospeech.ui.widget.SettingView;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.data.SettingsStoreImpl;
import ui.binding.SettingsFragmentBinding;

/** The TTS settings screen, opened from Home's settings icon as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class TtsSettingsFragmentTest {

    private Intent settingsIntent;

    @Before
    public void openFromHome() {
        // The settings singleton would keep the previous test's preferences file.
        SettingsStoreImpl.instance = null;
        TestApp.bindSpeechService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work MainActivity posted during setup before the icon is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.iv_setting).performClick();
        // Kept for open(), so every screen in these tests starts from the same intent Home sent.
        settingsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TTSSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
    }

    private ActivityController<TTSSettingsActivity> open() {
        ActivityController<TTSSettingsActivity> controller =
                Robolectric.buildActivity(TTSSettingsActivity.class, settingsIntent).setup();
        // Lets posted work run before the views are read.
        ShadowLooper.idleMainLooper();
        // Robolectric does not lay views out by itself; without a size the seek bars have zero
        // width and slide() would press at their left padding.
        layOut(controller);
        return controller;
    }

    private static void layOut(ActivityController<TTSSettingsActivity> controller) {
        View root = controller.get().getWindow().getDecorView();
        // EXACTLY specs force the decor view to a 1080 by 1920 window whatever its content asks
        // for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static SettingsFragmentBinding binding(ActivityController<TTSSettingsActivity> controller) {
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.settings);
        // Reads the binding field straight off the fragment the activity hosts in R.id.settings.
        return ((TtsSettingsFragment) fragment).binding;
    }

    private static SharedPreferences prefs() {
        // The same file the settings store writes; tests read it to see what was saved, bypassing
        // the store.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.mivonia.texttospeech.PREF_SETTINGS_V1", Context.MODE_PRIVATE);
    }

    /** Presses the bar at the given fraction of its width and lets go there. */
    private static void slide(IndicatorSeekBar bar, float fraction) {
        // Maps the fraction onto the track between the paddings: with width 1000 and padding 20
        // each side, 0.6 gives 20 + 0.6 × 960 = 596.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down then up at one x is a tap; the stored value follows on release.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static void clickChip(SettingView view, String value) {
        for (ChipsView.Chip chip : view.chipsView.chips) {
            if (chip.getKey().equals(value)) {
                chip.getView().performClick();
                return;
            }
        }
        // Fails loudly when no chip has that key, rather than clicking nothing.
        throw new AssertionError("no option " + value);
    }

    @Test
    public void slidersStoreOnReleaseAndShowOnReopening() {
        ActivityController<TTSSettingsActivity> first = open();
        SettingsFragmentBinding b = binding(first);
        // The music rows show only with a chosen music; the bar itself is what is tried here.
        b.llMusicSetting.setVisibility(View.VISIBLE);
        // Laid out again because the row was hidden when first measured, which left this bar
        // without a width.
        layOut(first);
        slide(b.seekbarTtsVolume, 0.6f);
        slide(b.seekbarPitch, 0.3f);
        slide(b.seekbarSpeed, 0.8f);
        slide(b.seekbarMusicVolume, 0.2f);
        // Runs any posted save before the preferences are read.
        ShadowLooper.idleMainLooper();
        // Sliders store hundredths: the 0.6 press is saved as 60 and read back below as 0.6
        // progress.
        assertEquals(60, prefs().getInt("tts_volume", -1));
        assertEquals(30, prefs().getInt("tts_pitch", -1));
        assertEquals(80, prefs().getInt("tts_speed", -1));
        assertEquals(20, prefs().getInt("tts_bg_music_volume", -1));
        // Tearing the first screen down and opening a fresh one proves the values come back from
        // storage, not from views still alive.
        first.pause().stop().destroy();

        SettingsFragmentBinding again = binding(open());
        assertEquals(0.6f, again.seekbarTtsVolume.getProgressFloat(), 0.001f);
        assertEquals(0.3f, again.seekbarPitch.getProgressFloat(), 0.001f);
        assertEquals(0.8f, again.seekbarSpeed.getProgressFloat(), 0.001f);
        assertEquals(0.2f, again.seekbarMusicVolume.getProgressFloat(), 0.001f);
    }

    @Test
    public void numbersSwitchesAndPickersAreStoredAndShownAgain() {
        ActivityController<TTSSettingsActivity> first = open();
        SettingsFragmentBinding b = binding(first);
        b.etTtsDelay.editText.setText("7");
        // Two clicks from an empty store take the end delay from 0 to 2.
        b.etMusicContinue.addButton.performClick();
        b.etMusicContinue.addButton.performClick();
        // Each click flips a switch from its default, which resetBringsTheDefaultsBack shows is
        // off for keep-screen-on and on for ask-to-rename.
        b.swKeepScreenOn.performClick();
        b.swAskToRename.performClick();
        clickChip(b.settingRecordingFormat, "flac");
        clickChip(b.settingBitrate, "192000");
        ShadowLooper.idleMainLooper();
        assertEquals(7L, prefs().getLong("tts_start_delay", -1));
        assertEquals(2L, prefs().getLong("tts_bg_music_end_delay", -1));
        assertTrue(prefs().getBoolean("keep_screen_on", false));
        assertFalse(prefs().getBoolean("is_ask_rename_when_export", true));
        assertEquals("flac", prefs().getString("setting_recording_format", null));
        // The bitrate chip's key is text, yet it is stored as an int.
        assertEquals(192000, prefs().getInt("setting_bitrate", -1));
        first.pause().stop().destroy();

        SettingsFragmentBinding again = binding(open());
        assertEquals("7", again.etTtsDelay.editText.getText().toString());
        assertEquals("2", again.etMusicContinue.editText.getText().toString());
        assertTrue(again.swKeepScreenOn.isChecked());
        assertFalse(again.swAskToRename.isChecked());
        assertEquals("flac", again.settingRecordingFormat.chipsView.getSelected());
        assertEquals("192000", again.settingBitrate.chipsView.getSelected());
    }

    @Test
    public void tappingTheChosenOptionAgainKeepsItChosen() {
        SettingsFragmentBinding b = binding(open());
        clickChip(b.settingRecordingFormat, "flac");
        // Unlike a toggle, the chip group keeps its selection: tapping it again leaves both the
        // widget and the preference on flac.
        clickChip(b.settingRecordingFormat, "flac");
        ShadowLooper.idleMainLooper();
        assertEquals("flac", b.settingRecordingFormat.chipsView.getSelected());
        assertEquals("flac", prefs().getString("setting_recording_format", null));
    }

    @Test
    public void resetBringsTheDefaultsBack() {
        // Written with commit, which returns after the write, so the screen opened next reads
        // these values.
        prefs().edit().putInt("tts_volume", 90).putInt("tts_pitch", 10).putInt("tts_speed", 70)
                .putInt("tts_bg_music_volume", 0).putLong("tts_bg_music_end_delay", 9)
                .putBoolean("keep_screen_on", true).putBoolean("is_ask_rename_when_export", false).commit();
        SettingsFragmentBinding b = binding(open());
        // Confirms the stored 90 reached the bar before reset, so the later 0.5 shows a real
        // change.
        assertEquals(0.9f, b.seekbarTtsVolume.getProgressFloat(), 0.001f);
        b.btnReset.performClick();
        ShadowLooper.idleMainLooper();
        for (String key : new String[]{"tts_volume", "tts_pitch", "tts_speed", "tts_bg_music_volume"}) {
            assertEquals(key, 50, prefs().getInt(key, -1));
        }
        assertEquals(0L, prefs().getLong("tts_bg_music_end_delay", -1));
        assertFalse(prefs().getBoolean("keep_screen_on", true));
        assertTrue(prefs().getBoolean("is_ask_rename_when_export", false));
        // The widgets on the open screen update too, without reopening it.
        assertEquals(0.5f, b.seekbarTtsVolume.getProgressFloat(), 0.001f);
        assertEquals(0.5f, b.seekbarSpeed.getProgressFloat(), 0.001f);
        assertFalse(b.swKeepScreenOn.isChecked());
        assertTrue(b.swAskToRename.isChecked());
    }

    @Test
    public void refusedStoragePermissionLeavesPublicFolderOff() {
        // Android 10+ (the only SDK run here) hides the switch, so the refusal is handed to the
        // activity as the system would after the request with code 1.
        ActivityController<TTSSettingsActivity> controller = open();
        SettingsFragmentBinding b = binding(controller);
        b.swPublicDir.setChecked(true);
        controller.get().onRequestPermissionsResult(1,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // The denial undoes the manual check and stores false.
        assertFalse(b.swPublicDir.isChecked());
        assertFalse(prefs().getBoolean("is_store_dir_public", false));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.storage_permission_denied),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemButtonsStartTheirScreens() {
        ActivityController<TTSSettingsActivity> controller = open();
        SettingsFragmentBinding b = binding(controller);
        b.sysTts.performClick();
        assertEquals("com.android.settings.TTS_SETTINGS",
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        b.sysTtsSetting.performClick();
        assertEquals(TTSOutSettingActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
