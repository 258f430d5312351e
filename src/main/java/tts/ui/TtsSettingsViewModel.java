/*
 * Holds the export and voice settings as LiveData for the settings screen, reading each value from
 * the SettingsManager and FileRepository taken from ServiceLocator. The constructor fills every
 * field by calling each refresh method once. Each setter writes to ttsSettings and then calls the
 * matching refresh, so observers receive the value read back from storage rather than the argument
 * passed in. Music and role are not copied into fields: their getters return the cache LiveData
 * objects held by ServiceLocator.
 */
package tts.ui;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mivonia.texttospeech.model.MusicModel;

import contracts.FileRepository;
import contracts.SettingsManager;

import org.mivonia.commonlibrary.model.RoleModel;

import app.data.ServiceLocator;

/**
 * Owns TTS-export related UI state LiveData for the TtsSettingsFragment
 */
public class TtsSettingsViewModel  extends ViewModel {
    /**
     * Both collaborators are fixed at construction; the constructor takes no arguments, so
     * ViewModelProvider's default factory can create this view model.
     */
    public final SettingsManager ttsSettings;
    public final FileRepository fileRepository;
    /**
     * Each field holds one value read from ttsSettings or fileRepository. Fields are written only by
     * the refresh methods, and the getters hand them out as read-only LiveData.
     */
    public final MutableLiveData<Long> delayMillis = new MutableLiveData<>();
    public final MutableLiveData<Integer> pitchValue = new MutableLiveData<>();
    public final MutableLiveData<Integer> musicVolumeValue = new MutableLiveData<>();
    public final MutableLiveData<Integer> speedValue = new MutableLiveData<>();
    public final MutableLiveData<Integer> volumeValue = new MutableLiveData<>();
    public final MutableLiveData<Integer> bitrateValue = new MutableLiveData<>();
    public final MutableLiveData<String> saveDirPath = new MutableLiveData<>();
    public final MutableLiveData<String> exportFormat = new MutableLiveData<>();
    public final MutableLiveData<Boolean> askToRename = new MutableLiveData<>();
    public final MutableLiveData<Boolean> keepScreenOn = new MutableLiveData<>();
    public final MutableLiveData<Long> musicContinueTime = new MutableLiveData<>();
    public final MutableLiveData<Boolean> publicDirEnabled = new MutableLiveData<>();

    public TtsSettingsViewModel() {
        this.ttsSettings = ServiceLocator.getInstance().getSettings();
        this.fileRepository = ServiceLocator.getInstance().getFileRepository();

        // LiveData.setValue must run on the main thread, so this view model has to be created
        // there, and the setters below follow the same rule.
        refreshExportPath();
        refreshKeepScreenOn();
        refreshAskToRename();
        refreshBitrate();
        refreshExportFormat();
        refreshMusicContinueTime();
        refreshMusicVolume();
        refreshVolumeLevel();
        refreshPitch();
        refreshSpeed();
        refreshDelay();
    }

    public LiveData<Long> getMusicContinueTime() {
        return musicContinueTime;
    }

    public LiveData<Boolean> getKeepScreenOn() {
        return keepScreenOn;
    }

    public LiveData<Integer> getSpeed() {
        return speedValue;
    }

    public LiveData<Boolean> getPublicDirEnabled() {
        return publicDirEnabled;
    }

    public LiveData<Boolean> getAskToRename() {
        return askToRename;
    }

    public LiveData<String> getExportFormat() {
        return exportFormat;
    }

    /**
     * Returns the music cache's LiveData on every call instead of a field, so each caller observes
     * that same object.
     */
    public LiveData<MusicModel> getMusic() {
        return ServiceLocator.getInstance().getMusicCache().getMusicLiveData();
    }

    public LiveData<String> getExportPath() {
        return saveDirPath;
    }

    public LiveData<RoleModel> getRole() {
        return ServiceLocator.getInstance().getRoleCache().getRoleLiveData();
    }

    public LiveData<Integer> getMusicVolume() {
        return musicVolumeValue;
    }

    public LiveData<Integer> getPitch() {
        return pitchValue;
    }

    public LiveData<Long> getDelay() {
        return delayMillis;
    }

    public LiveData<Integer> getBitrate() {
        return bitrateValue;
    }

    public LiveData<Integer> getVolumeLevel() {
        return volumeValue;
    }

    public void setAskToRename(boolean askRename) {
        ttsSettings.setAskRenameWhenExport(askRename);
        refreshAskToRename();
    }

    public void setBitrate(int bitrate) {
        ttsSettings.setBitrate(bitrate);
        refreshBitrate();
    }

    public void setMusicVolume(int percent) {
        ttsSettings.setTtsBgMusicVolume(percent);
        refreshMusicVolume();
    }

    public void setPitch(int percent) {
        ttsSettings.setTtsPitch(percent);
        refreshPitch();
    }

    public void setSpeed(int percent) {
        ttsSettings.setTtsSpeed(percent);
        refreshSpeed();
    }

    public void setVolumeLevel(int percent) {
        ttsSettings.setTtsVolume(percent);
        refreshVolumeLevel();
    }

    public void setMusicContinueSeconds(int continueSeconds) {
        ttsSettings.setTtsBgMusicEndDelay(continueSeconds);
        refreshMusicContinueTime();
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        ttsSettings.setKeepScreenOn(keepScreenOn);
        refreshKeepScreenOn();
    }

    public void setExportFormat(String format) {
        ttsSettings.setRecordingFormat(format);
        refreshExportFormat();
    }

    public void setDelayMillis(long delayMillis) {
        ttsSettings.setTtsStartDelay(delayMillis);
        refreshDelay();
    }

    public void setPublicDirEnabled(Context context, boolean enabled) {
        // initStorageDir runs after the flag is stored and before refreshExportPath, so the path
        // read back already reflects the new public or private choice.
        ttsSettings.setStoreDirPublic(enabled);
        fileRepository.initStorageDir(context);
        refreshExportPath();
    }

    /**
     * Each refresh reads one value from storage and pushes it with setValue, which notifies active
     * observers synchronously.
     */
    public final void refreshMusicVolume() {
        musicVolumeValue.setValue(ttsSettings.getTtsBgMusicVolume());
    }

    public final void refreshAskToRename() {
        askToRename.setValue(ttsSettings.isAskRenameWhenExport());
    }

    public final void refreshExportFormat() {
        exportFormat.setValue(ttsSettings.getRecordingFormat());
    }

    public final void refreshBitrate() {
        bitrateValue.setValue(ttsSettings.getBitrate());
    }

    public final void refreshExportPath() {
        // The flag and the directory path are refreshed together, because the fragment shows the
        // path only while the flag is true.
        publicDirEnabled.setValue(ttsSettings.isStoreDirPublic());
        saveDirPath.setValue(fileRepository.getStorageDir().getAbsolutePath());
    }

    public final void refreshMusicContinueTime() {
        musicContinueTime.setValue(ttsSettings.getTtsBgMusicEndDelay());
    }

    public final void refreshKeepScreenOn() {
        keepScreenOn.setValue(ttsSettings.isKeepScreenOn());
    }

    public final void refreshVolumeLevel() {
        volumeValue.setValue(ttsSettings.getTtsVolume());
    }

    public final void refreshPitch() {
        pitchValue.setValue(ttsSettings.getTtsPitch());
    }

    public final void refreshSpeed() {
        speedValue.setValue(ttsSettings.getTtsSpeed());
    }

    public final void refreshDelay() {
        delayMillis.setValue(ttsSettings.getTtsStartDelay());
    }
}
