package viewmodel;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.mivonia.texttospeech.model.MusicModel;
import com.mivonia.texttospeech.service.EngineManagerService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.mivonia.commonlibrary.model.RoleModel;

import app.data.LastTextRepository;
import app.data.ServiceLocator;
import app.storage.FileUtils;
import app.storage.HtmlUtils;
import app.tts.playback.PlayerCallback;
import events.ErrorEvent;
import logging.Logger;
import recordings.Record;
import speech.BackgroundMusic;
import speech.SpeechRequest;
import state.ErrorInfo;
import state.PlaybackState;

/**
 * State and actions of the home screen. Reading and export go through EngineManagerService, which
 * this model binds for its lifetime; actions asked for before the binding is up run once it is.
 * Export events: 1 started, 3 progress (fraction), 2 saved (message = path), 4 ask for a name
 * (message = path, data = request), other codes are errors.
 */
public class HomeViewModel extends AndroidViewModel {
    private static final String TAG = "HomeViewModel";

    public static final int EXPORT_STARTED = 1;
    public static final int EXPORT_SAVED = 2;
    public static final int EXPORT_PROGRESS = 3;
    public static final int EXPORT_ASK_NAME = 4;

    private final MutableLiveData<String> text = new MutableLiveData<>();
    private final MutableLiveData<Integer> textLength = new MutableLiveData<>(0);
    private final MediatorLiveData<PlaybackState> playState = new MediatorLiveData<>();
    private final MediatorLiveData<ErrorEvent> errorEvent = new MediatorLiveData<>();
    private final MutableLiveData<ErrorEvent<SpeechRequest>> exportEvent = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pendingActions = new ArrayList<>();
    private final LastTextRepository loader;
    private EngineManagerService.ServiceBinder binder;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log(TAG, "onServiceConnected");
            binder = (EngineManagerService.ServiceBinder) service;
            playState.addSource(binder.getPlayState(), playState::setValue);
            errorEvent.addSource(binder.getErrorData(), HomeViewModel.this::onServiceError);
            List<Runnable> actions = new ArrayList<>(pendingActions);
            pendingActions.clear();
            for (Runnable action : actions) {
                action.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log(TAG, "onServiceDisconnected");
            if (binder != null) {
                playState.removeSource(binder.getPlayState());
                errorEvent.removeSource(binder.getErrorData());
            }
            binder = null;
        }
    };

    public HomeViewModel(@NonNull Application application) {
        super(application);
        loader = ServiceLocator.getInstance().getLastTextRepository();
        setText(loader.getText());
        bound = application.bindService(new Intent(application, EngineManagerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onCleared() {
        if (bound) {
            getApplication().unbindService(connection);
            bound = false;
        }
        binder = null;
        super.onCleared();
    }

    private void setText(String html) {
        text.setValue(html == null ? "" : html);
        textLength.setValue(HtmlUtils.getTextLength(html));
    }

    /**
     * The editor's HTML. Text stored in the shared loader while the home view was away (such as a
     * shared text) replaces it.
     */
    public MutableLiveData<String> getText() {
        if (!Objects.equals(loader.getText(), text.getValue())) {
            setText(loader.getText());
        }
        return text;
    }

    /**
     * Sample text the app offers while the editor is empty.
     */
    public LiveData<String> getInitialText() {
        return loader.getLastTextLiveData();
    }

    public LiveData<Integer> getTextLength() {
        return textLength;
    }

    public LiveData<RoleModel> getRole() {
        return ServiceLocator.getInstance().getRoleCache().getRoleLiveData();
    }

    public LiveData<MusicModel> getMusic() {
        return ServiceLocator.getInstance().getMusicCache().getMusicLiveData();
    }

    public LiveData<PlaybackState> getPlayState() {
        return playState;
    }

    public LiveData<ErrorEvent> getErrorEvent() {
        return errorEvent;
    }

    public LiveData<ErrorEvent<SpeechRequest>> getExportEvent() {
        return exportEvent;
    }

    /**
     * Keeps the editor's HTML (also for the next start). An edit made by the user while reading is
     * paused ends that reading, so the next play reads the new text.
     */
    public void updateText(String html, boolean inputEnabled) {
        setText(html);
        loader.setText(html);
        if (inputEnabled && binder != null && binder.getPlayStatus() == org.mivonia.voicelibrary.model.TTSPlayState.PAUSED) {
            binder.stop();
        }
    }

    private void onServiceError(ErrorInfo info) {
        errorEvent.setValue(info == null ? null : new ErrorEvent<>(info.getCode(), info.getMessage()));
    }

    private void whenBound(Runnable action) {
        if (binder != null) {
            action.run();
        } else {
            pendingActions.add(action);
        }
    }

    /**
     * Resumes a paused reading, otherwise reads the editor's text.
     */
    public void play() {
        final String html = text.getValue();
        whenBound(() -> binder.togglePlayback(html));
    }

    public void pause() {
        if (binder != null) {
            binder.pause();
        }
    }

    public void stop() {
        if (binder != null) {
            binder.stop();
        }
    }

    /**
     * Moves the reading to a position in percent (1..100).
     */
    public void seekTo(float percent) {
        if (binder != null) {
            binder.seekTo(percent);
        }
    }

    /**
     * Exports the editor's text to an audio file; progress and result come as export events.
     */
    public void export() {
        final String html = text.getValue();
        whenBound(() -> binder.exportAudio(html, new ExportCallback()));
    }

    public void cancelExport() {
        if (binder != null) {
            binder.reset();
        }
    }

    /**
     * Keeps the exported file under the given name (same folder and extension); an empty or
     * unchanged name keeps the file as it is.
     */
    public void saveExport(SpeechRequest request, File file, String name) {
        File result = file;
        if (!TextUtils.isEmpty(name) && !name.equals(FileUtils.removeAudioExtension(file.getName()))) {
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            File renamed = new File(file.getParentFile(), name + (dot >= 0 ? fileName.substring(dot) : ""));
            if (!renamed.exists() && file.renameTo(renamed)) {
                result = renamed;
            }
        }
        keepRecord(request, result);
        exportEvent.setValue(new ErrorEvent<>(EXPORT_SAVED, result.getAbsolutePath(), request));
    }

    /**
     * Keeps a saved export as a record of export.db (so the Storage tab lists it), with its text
     * in the companion .txt file that the record names.
     */
    private static void keepRecord(SpeechRequest request, File file) {
        File textFile = ServiceLocator.getInstance().getFileRepository().textFileFor(file);
        FileUtils.writeStringToFile(request.getText(), textFile.getAbsolutePath());
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            Logger.log(TAG, "keepRecord: no duration for %s", file);
        }
        String name = file.getName();
        long now = System.currentTimeMillis();
        RoleModel role = request.getRole();
        BackgroundMusic music = request.getEffectSettings();
        contracts.SettingsManager settings = ServiceLocator.getInstance().getSettings();
        ServiceLocator.getInstance().getTtsRepository().addRecord(new Record(-1,
                FileUtils.removeAudioExtension(name), duration, now, now, Long.MAX_VALUE,
                file.getAbsolutePath(), name.substring(name.lastIndexOf('.') + 1), file.length(),
                0, 1, settings.getBitrate(), false, textFile.getAbsolutePath(),
                role == null ? "" : role.getId(), role == null ? "" : role.getRoleName(),
                request.getVolume(), request.getSpeechRate(), request.getPitch(), request.getSentenceInterval(),
                music == null ? "" : music.getId(), music == null ? "" : music.getName(),
                music == null ? 0 : music.getVolume(), music == null ? 0 : music.getStartOffset(),
                music == null ? 0 : music.getEndDelay()));
        settings.incrementRecordCounter();
    }

    /**
     * The user dismissed the name dialog: the exported file is deleted.
     */
    public void discardExport(SpeechRequest request, File file) {
        if (file != null && file.exists() && !file.delete()) {
            Logger.log(TAG, "discardExport: can't delete %s", file);
        }
    }

    /**
     * Turns the ask-to-rename dialog after export on or off.
     */
    public void setShowRenameDialog(boolean show) {
        ServiceLocator.getInstance().getSettings().setAskRenameWhenExport(show);
    }

    private void postExportEvent(ErrorEvent<SpeechRequest> event) {
        mainHandler.post(() -> exportEvent.setValue(event));
    }

    /**
     * SpeechExportManager reports the start with the output path through onStart and the
     * written file through onFinished.
     */
    private class ExportCallback implements PlayerCallback {
        private String path;

        @Override
        public void onStart(SpeechRequest request, String path) {
            this.path = path;
            postExportEvent(new ErrorEvent<>(EXPORT_STARTED, null, 0f, request));
        }

        @Override
        public void onProgress(SpeechRequest request, float progress) {
            postExportEvent(new ErrorEvent<>(EXPORT_PROGRESS, null, progress, request));
        }

        @Override
        public void onFinished(SpeechRequest request) {
            boolean askName = ServiceLocator.getInstance().getSettings().isAskRenameWhenExport();
            if (!askName) {
                keepRecord(request, new File(path));
            }
            postExportEvent(new ErrorEvent<>(askName ? EXPORT_ASK_NAME : EXPORT_SAVED, path, request));
        }

        @Override
        public void onFailed(SpeechRequest request, int errCode, String path, String message) {
            if (path != null) {
                new File(path).delete();
            }
            postExportEvent(new ErrorEvent<>(errCode, message, request));
        }
    }
}
