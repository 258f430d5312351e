package tts.ui;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.a0_2;

import com.mivonia.texttospeech.model.MusicModel;

import config.FileRepository;
import config.SettingsManager;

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
    public final a0_2<Long> delayMillis = new a0_2<>();
    public final a0_2<Integer> rateValue = new a0_2<>();
    public final a0_2<Integer> pitchValue = new a0_2<>();
    public final a0_2<Integer> speedValue = new a0_2<>();
    public final a0_2<Integer> volumeValue = new a0_2<>();
    public final a0_2<Integer> bitrateIndex = new a0_2<>();
    public final a0_2<String> saveDirPath = new a0_2<>();
    public final a0_2<String> privateDirPath = new a0_2<>();
    public final a0_2<Boolean> askToRename = new a0_2<>();
    public final a0_2<Boolean> keepScreenOn = new a0_2<>();
    public final a0_2<Long> musicContinueTime = new a0_2<>();
    public final a0_2<Boolean> publicDirEnabled = new a0_2<>();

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
        return ServiceLocator.getInstance().getMusicCache().getSelectedMusic();
    }

    public LiveData<String> getExportPath() {
        return saveDirPath;
    }

    public LiveData<RoleModel> getRole() {
        return ServiceLocator.getInstance().getRoleCache().getSelectedRole();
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
        ttsSettings.setAskToRename(askRename);
        refreshPublicDirFlag();
    }

    public void setSaveDirIndex(int saveDir) {
        ttsSettings.setBitrate(saveDir);
        refreshPrivateDirPath();
    }

    public void setSpeedPercent(int percent) {
        ttsSettings.setMusicVolume(percent);
        refreshVolume();
    }

    public void setPitch(int percent) {
        ttsSettings.setPitch(percent);
        refreshRate();
    }

    public void setRate(int percent) {
        ttsSettings.setRate(percent);
        refreshSpeed();
    }

    public void setVolumeLevel(int percent) {
        ttsSettings.setVolumeLevel(percent);
        refreshBitrate();
    }

    public void setMusicContinueSeconds(int continueSeconds) {
        ttsSettings.setMusicContinueTime(continueSeconds);
        refreshMusicContinueTime();
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        ttsSettings.setKeepScreenOn(keepScreenOn);
        refreshKeepScreenOn();
    }

    public void setPrivateDirPath(String path) {
        ttsSettings.setExportFormat(path);
        refreshSaveDirPath();
    }

    public void setDelayMillis(long delayMillis) {
        ttsSettings.setDelay(delayMillis);
        refreshDelay();
    }

    /**
     * The flag is stored before updateExportDir runs. refreshExportPath comes last, so the flag
     * and path it publishes are read after both updates.
     */
    public void setPublicDirEnabled(Context context, boolean enabled) {
        ttsSettings.setPublicDirEnabled(enabled);
        speechConfig.updateExportDir(context);
        refreshExportPath();
    }

    public final void refreshVolume() {
        pitchValue.n(ttsSettings.getMusicVolume());
    }

    public final void refreshPublicDirFlag() {
        askToRename.n(ttsSettings.isAskToRename());
    }

    public final void refreshSaveDirPath() {
        privateDirPath.n(ttsSettings.getExportFormat());
    }

    public final void refreshPrivateDirPath() {
        bitrateIndex.n(ttsSettings.getBitrate());
    }

    /**
     * The flag and the absolute export path are published together, and the fragment observes
     * both.
     */
    public final void refreshExportPath() {
        publicDirEnabled.n(ttsSettings.isPublicDirEnabled());
        saveDirPath.n(speechConfig.getExportDir().getAbsolutePath());
    }

    public final void refreshMusicContinueTime() {
        musicContinueTime.n(ttsSettings.getMusicContinueTime());
    }

    public final void refreshKeepScreenOn() {
        keepScreenOn.n(ttsSettings.isKeepScreenOn());
    }

    public final void refreshBitrate() {
        volumeValue.n(ttsSettings.getVolumeLevel());
    }

    public final void refreshRate() {
        rateValue.n(ttsSettings.getPitch());
    }

    public final void refreshSpeed() {
        speedValue.n(ttsSettings.getRate());
    }

    public final void refreshDelay() {
        delayMillis.n(ttsSettings.getDelay());
    }
}
