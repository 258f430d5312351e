/*
 * Stores the app's settings in the SharedPreferences file named in the constructor, through the
 * get and put helpers of PreferencesBase. Each getter supplies the value used when its key is
 * missing, such as the record naming format and mp3 recording format that FileRepositoryImpl
 * switches on. A preference listener registered at construction passes every change on to the
 * OnSettingChangedListeners added through addListener. Besides plain values, it keeps a record
 * counter, two app-open counters and a data version mark.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import contracts.SettingsManager;

import prefs.PreferencesBase;

import app.storage.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsStoreImpl extends PreferencesBase implements SettingsManager {

    public static SettingsStoreImpl instance;
    public final List<OnSettingChangedListener> listeners = new ArrayList<>();
    /**
     * Held in a field because SharedPreferences keeps registered change listeners only by weak
     * reference. Without another reference, the listener could be collected and stop firing.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public SettingsStoreImpl(Context appContext) {
        super(appContext, "com.mivonia.texttospeech.PREF_SETTINGS_V1");
        preferenceListener = (sp, key) -> SettingsStoreImpl.this.onPreferenceChanged(sp, key);
        registerPreferenceListener();
    }

    public synchronized static SettingsStoreImpl getInstance(Context appContext) {
        if (instance == null) {
            synchronized (SettingsStoreImpl.class) {
                if (instance == null) {
                    instance = new SettingsStoreImpl(appContext);
                }
            }
        }
        return instance;
    }

    private void onPreferenceChanged(SharedPreferences sp, String key) {
        // Listeners are called while the list's lock is held, so a callback must not add or remove
        // listeners on the same thread during iteration.
        synchronized (listeners) {
            for (OnSettingChangedListener listener : listeners) {
                listener.onSettingChanged(sp, key);
            }
        }
    }

    @Override
    public int getRecordsOrder() {
        return getInt("pref_records_order", 1);
    }

    @Override
    public String getUserInfo() {
        return getString("user_info", "");
    }

    @Override
    public void setTtsVolume(int value) {
        putInt("tts_volume", value);
    }

    @Override
    public int getTtsBgMusicVolume() {
        return getInt("tts_bg_music_volume", 50);
    }

    @Override
    public void setTtsRole(String id) {
        putString("tts_role", id);
    }

    @Override
    public void setTtsBgMusicEndDelay(long value) {
        putLong("tts_bg_music_end_delay", value);
    }

    @Override
    public boolean isStoreDirPublic() {
        // Returns false until the setting is written, since the key is checked before it is read.
        return contains("is_store_dir_public") && getBoolean("is_store_dir_public", false);
    }

    @Override
    public int getTtsVolume() {
        return getInt("tts_volume", 50);
    }

    @Override
    public long getTtsBgMusicEndDelay() {
        return getLong("tts_bg_music_end_delay", 0L);
    }

    @Override
    public void incrementRecordCounter() {
        long v = getRecordCounter();
        // Read then write, so a counter of 4 becomes 5; buildOutputFile reads it for record-style
        // names.
        putLong("record_counter", v + 1);
    }

    @Override
    public void updateAppOpenCount() {
        // The value is stored as "<millis>-<count>".
        String dayCount = getString("ads_app_open_count", "");
        if (!TextUtils.isEmpty(dayCount) && dayCount.contains("-")) {
            String[] array = dayCount.split("-");
            try {
                long oldTimestamp = Long.parseLong(array[0]);
                // On the same day as the last recorded open, the count goes up by one and the time
                // is refreshed, so "T-3" becomes "now-4".
                if (DateUtils.isSameDay(System.currentTimeMillis(), oldTimestamp)) {
                    int newCount = Integer.parseInt(array[1]) + 1;
                    putString("ads_app_open_count", System.currentTimeMillis() + "-" + newCount);
                    return;
                }
            } catch (Throwable e) {
                // A value that fails to parse falls through to the reset below.
                e.printStackTrace();
            }
        }
        // A missing or malformed value, or one from an earlier day, restarts the count at 1 with
        // the current time.
        putString("ads_app_open_count", System.currentTimeMillis() + "-" + 1);
    }

    @Override
    public void addListener(OnSettingChangedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public long getTtsStartDelay() {
        return getLong("tts_start_delay", 0);
    }

    @Override
    public int getChannelCount() {
        return getInt("setting_channel_count", 1);
    }

    @Override
    public boolean isFirstRun() {
        // True until markFirstRunDone writes false. The default passed to getBoolean never
        // applies, because contains is checked first.
        return !contains("is_first_run") || getBoolean("is_first_run", false);
    }

    public long getAppOpenCount() {
        return getLong("app_open_count", 0L);
    }

    @Override
    public void removeListener(OnSettingChangedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public long getRecordCounter() {
        return getLong("record_counter", 0L);
    }

    public final void registerPreferenceListener() {
        // Must run after preferenceListener is assigned, which is why the constructor calls it
        // last.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public boolean isAskRenameWhenExport() {
        return getBoolean("is_ask_rename_when_export", true);
    }

    @Override
    public void setFreeExportCount(int freeExportCount) {
        putInt("free_export_count", freeExportCount);
    }

    @Override
    public synchronized void setUserInfo(String userInfo) {
        putString("user_info", userInfo);
    }

    @Override
    public String getNamingFormat() {
        return getString("setting_naming_format", "record");
    }

    @Override
    public void setRecordingFormat(String format) {
        putString("setting_recording_format", format);
    }

    @Override
    public int getSampleRate() {
        return getInt("setting_sample_rate", 16000);
    }

    @Override
    public void setStoreDirPublic(boolean value) {
        putBoolean("is_store_dir_public", value);
    }

    @Override
    public boolean isKeepScreenOn() {
        return getBoolean("keep_screen_on", false);
    }

    @Override
    public void setTtsStartDelay(long value) {
        putLong("tts_start_delay", value);
    }

    @Override
    public void setAskRenameWhenExport(boolean askRename) {
        putBoolean("is_ask_rename_when_export", askRename);
    }

    @Override
    public void setBitrate(int bitrate) {
        putInt("setting_bitrate", bitrate);
    }

    @Override
    public void incrementAppOpenCount() {
        long v = getAppOpenCount();
        // Kept apart from ads_app_open_count, and updateAppOpenCount does not reset it.
        putLong("app_open_count", v + 1);
    }

    @Override
    public void setTtsBgMusic(String id) {
        putString("tts_bg_music", id);
    }

    @Override
    public int getTtsSpeed() {
        return getInt("tts_speed", 50);
    }

    @Override
    public void markFirstRunDone() {
        // apply writes to disk in the background, while the in-memory value changes at once.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_first_run", false);
        editor.apply();
    }

    @Override
    public int getTtsPitch() {
        return getInt("tts_pitch", 50);
    }

    @Override
    public String getRecordingFormat() {
        return getString("setting_recording_format", "mp3");
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        putBoolean("keep_screen_on", keepScreenOn);
    }

    @Override
    public void setTtsSpeed(int value) {
        putInt("tts_speed", value);
    }

    @Override
    public long getTtsBgMusicStartDelay() {
        return getLong("tts_bg_music_start_delay", 0);
    }

    @Override
    public void setTtsBgMusicVolume(int value) {
        putInt("tts_bg_music_volume", value);
    }

    @Override
    public String getTtsBgMusic() {
        // The empty default makes MusicCache restore no music.
        return getString("tts_bg_music", "");
    }

    @Override
    public void setTtsPitch(int value) {
        putInt("tts_pitch", value);
    }

    @Override
    public int getBitrate() {
        return getInt("setting_bitrate", 128000);
    }

    @Override
    public void setVersion(int version) {
        putInt("data_version", version);
    }

    @Override
    public void checkVersion() {
        // Data of an older version needs no migration step; it is marked as the current version.
        if (contains("data_version") && getInt("data_version", 0) < 4) {
            setVersion(4);
        }
    }

    @Override
    public String getTtsRole() {
        // The empty default matches no role's saved id, so RoleCache falls back to a role of the
        // device language.
        return getString("tts_role", "");
    }
}
