/*
 * Declares the settings contract that callers read and write through. It covers the speech voice,
 * speed, pitch and volume, the start and background-music delays, the background music track,
 * recording format, bitrate, sample rate and channels, export naming and renaming, the storage
 * location, screen-on, first-run and open counters, and a stored user string. Change notification
 * goes through OnSettingChangedListener, which is handed the SharedPreferences object and the key
 * that changed.
 */
package contracts;

import android.content.SharedPreferences;

/**
 * App settings (speech, background music, export, first run, user snapshot); implemented by
 * SettingsStoreImpl.
 */
public interface SettingsManager {

    /**
     * Callback registered with addListener and dropped with removeListener; it receives the
     * preference store and the key of the setting that changed, so one listener can watch several
     * settings and branch on the key.
     */
    interface OnSettingChangedListener {
        void onSettingChanged(SharedPreferences sp, String key);
    }

    int getRecordsOrder();

    String getUserInfo();

    void setTtsVolume(int value);

    int getTtsBgMusicVolume();

    void setTtsRole(String id);

    void setTtsBgMusicEndDelay(long value);

    boolean isStoreDirPublic();

    int getTtsVolume();

    long getTtsBgMusicEndDelay();

    void incrementRecordCounter();

    void updateAppOpenCount();

    void addListener(OnSettingChangedListener listener);

    long getTtsStartDelay();

    int getChannelCount();

    boolean isFirstRun();

    void removeListener(OnSettingChangedListener listener);

    long getRecordCounter();

    boolean isAskRenameWhenExport();

    void setFreeExportCount(int freeExportCount);

    void setUserInfo(String userInfo);

    String getNamingFormat();

    void setRecordingFormat(String format);

    int getSampleRate();

    void setStoreDirPublic(boolean value);

    boolean isKeepScreenOn();

    void setTtsStartDelay(long value);

    void setAskRenameWhenExport(boolean askRename);

    void setBitrate(int bitrate);

    void incrementAppOpenCount();

    void setTtsBgMusic(String id);

    int getTtsSpeed();

    void markFirstRunDone();

    int getTtsPitch();

    String getRecordingFormat();

    void setKeepScreenOn(boolean keepScreenOn);

    void setTtsSpeed(int value);

    long getTtsBgMusicStartDelay();

    void setTtsBgMusicVolume(int value);

    String getTtsBgMusic();

    void setTtsPitch(int value);

    int getBitrate();

    String getTtsRole();

    void setVersion(int version);

    void checkVersion();
}
