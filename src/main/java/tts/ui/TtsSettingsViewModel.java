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
 * KW_CLASS_ROLE: TtsSettingsViewModel — owns TTS-export related UI state LiveData for the TtsSettingsFragment
 */
public class TtsSettingsViewModel  extends ViewModel {
    public final SettingsManager ttsSettings;
    public final FileRepository speechConfig;
    /**
     * Each field holds one value read from ttsSettings or speechConfig. Fields are written only by
     * the refresh methods, and the getters hand them out as read-only LiveData.
     */
    public final MutableLiveData<Long> delayMillis = new MutableLiveData<>();
    public final MutableLiveData<Integer> rateValue = new MutableLiveData<>();
    public final MutableLiveData<Integer> pitchValue = new MutableLiveData<>();
    public final MutableLiveData<Integer> speedValue = new MutableLiveData<>();
    public final MutableLiveData<Integer> volumeValue = new MutableLiveData<>();
    public final MutableLiveData<Integer> bitrateIndex = new MutableLiveData<>();
    public final MutableLiveData<String> saveDirPath = new MutableLiveData<>();
    public final MutableLiveData<String> privateDirPath = new MutableLiveData<>();
    public final MutableLiveData<Boolean> askToRename = new MutableLiveData<>();
    public final MutableLiveData<Boolean> keepScreenOn = new MutableLiveData<>();
    public final MutableLiveData<Long> musicContinueTime = new MutableLiveData<>();
    public final MutableLiveData<Boolean> publicDirEnabled = new MutableLiveData<>();

    public TtsSettingsViewModel() {
        this.ttsSettings = ServiceLocator.getInstance().getSettings();
        this.speechConfig = ServiceLocator.getInstance().getFileRepository();

        // Every field is filled here from stored settings, so the fragment's observers get a value
        // on first delivery. Music and role are not loaded here because they come from shared
        // caches.
        refreshExportPath();
        refreshKeepScreenOn();
        refreshPublicDirFlag();
        refreshPrivateDirPath();
        refreshSaveDirPath();
        refreshMusicContinueTime();
        refreshVolume();
        refreshBitrate();
        refreshRate();
        refreshSpeed();
        refreshDelay();
    }

    public LiveData<Long> getMusicContinueTime() {
        return musicContinueTime;
    }

    public LiveData<Boolean> getKeepScreenOn() {
        return keepScreenOn;
    }

    public LiveData<Integer> getVolume() {
        return speedValue;
    }

    public LiveData<Boolean> getPublicDirEnabled() {
        return publicDirEnabled;
    }

    public LiveData<Boolean> getAskToRename() {
        return askToRename;
    }

    public LiveData<String> getPrivateDirPath() {
        return privateDirPath;
    }

    /**
     * The returned LiveData belongs to the shared music cache, not to this view model, so a
     * selection made elsewhere shows on this page too.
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

    public LiveData<Integer> getPitch() {
        return pitchValue;
    }

    public LiveData<Integer> getRate() {
        return rateValue;
    }

    public LiveData<Long> getDelay() {
        return delayMillis;
    }

    public LiveData<Integer> getBitrate() {
        return bitrateIndex;
    }

    public LiveData<Integer> getVolumeLevel() {
        return volumeValue;
    }

    /**
     * Every setter persists first and then calls the refresh method that re-reads the value just
     * written. The published value is therefore the stored one, not the argument.
     */
    public void setAskToRename(boolean askRename) {
        ttsSettings.setAskRenameWhenExport(askRename);
        refreshPublicDirFlag();
    }

    public void setSaveDirIndex(int saveDir) {
        ttsSettings.setBitrate(saveDir);
        refreshPrivateDirPath();
    }

    public void setSpeedPercent(int percent) {
        ttsSettings.setTtsBgMusicVolume(percent);
        refreshVolume();
    }

    public void setPitch(int percent) {
        ttsSettings.setTtsPitch(percent);
        refreshRate();
    }

    public void setRate(int percent) {
        ttsSettings.setTtsSpeed(percent);
        refreshSpeed();
    }

    public void setVolumeLevel(int percent) {
        ttsSettings.setTtsVolume(percent);
        refreshBitrate();
    }

    public void setMusicContinueSeconds(int continueSeconds) {
        ttsSettings.setTtsBgMusicEndDelay(continueSeconds);
        refreshMusicContinueTime();
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        ttsSettings.setKeepScreenOn(keepScreenOn);
        refreshKeepScreenOn();
    }

    public void setPrivateDirPath(String path) {
        ttsSettings.setRecordingFormat(path);
        refreshSaveDirPath();
    }

    public void setDelayMillis(long delayMillis) {
        ttsSettings.setTtsStartDelay(delayMillis);
        refreshDelay();
    }

    /**
     * The flag is stored before updateExportDir runs. refreshExportPath comes last, so the flag
     * and path it publishes are read after both updates.
     */
    public void setPublicDirEnabled(Context context, boolean enabled) {
        ttsSettings.setStoreDirPublic(enabled);
        speechConfig.initStorageDir(context);
        refreshExportPath();
    }

    public final void refreshVolume() {
        pitchValue.setValue(ttsSettings.getTtsBgMusicVolume());
    }

    public final void refreshPublicDirFlag() {
        askToRename.setValue(ttsSettings.isAskRenameWhenExport());
    }

    public final void refreshSaveDirPath() {
        privateDirPath.setValue(ttsSettings.getRecordingFormat());
    }

    public final void refreshPrivateDirPath() {
        bitrateIndex.setValue(ttsSettings.getBitrate());
    }

    /**
     * The flag and the absolute export path are published together, and the fragment observes
     * both.
     */
    public final void refreshExportPath() {
        publicDirEnabled.setValue(ttsSettings.isStoreDirPublic());
        saveDirPath.setValue(speechConfig.getStorageDir().getAbsolutePath());
    }

    public final void refreshMusicContinueTime() {
        musicContinueTime.setValue(ttsSettings.getTtsBgMusicEndDelay());
    }

    public final void refreshKeepScreenOn() {
        keepScreenOn.setValue(ttsSettings.isKeepScreenOn());
    }

    public final void refreshBitrate() {
        volumeValue.setValue(ttsSettings.getTtsVolume());
    }

    public final void refreshRate() {
        rateValue.setValue(ttsSettings.getTtsPitch());
    }

    public final void refreshSpeed() {
        speedValue.setValue(ttsSettings.getTtsSpeed());
    }

    public final void refreshDelay() {
        delayMillis.setValue(ttsSettings.getTtsStartDelay());
    }
}
