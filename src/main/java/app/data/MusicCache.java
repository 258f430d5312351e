/*
 * Holds the background music groups read from the bundled cfg/music.json, along with the currently
 * chosen track. Construction starts loadGroups on the shared executor and waits until the loader
 * holds this instance's lock. Because of that, the synchronized getters block until parsing, path
 * setup and asset copying are done. During loading each track gets a local file under
 * download-music and a download id, and the track saved in settings is restored into
 * musicLiveData. selectMusic later writes a new choice to both the settings and the LiveData.
 */
package app.data;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.mivonia.texttospeech.SpeechApplication;
import com.mivonia.texttospeech.model.MusicModel;
import com.mivonia.texttospeech.model.MusicModelGroup;

import app.storage.FileUtils;
import app.storage.HashUtils;
import app.storage.StorageUtils;

import app.styles.AppExecutors;

import contracts.SettingsManager;

import downloads.DownloadTracker;

import assets.Downloader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.mivonia.commonlibrary.model.ResourceModel;

public class MusicCache {

    public static volatile MusicCache instance;
    public List<MusicModelGroup> groups = new ArrayList<>();
    public MutableLiveData<MusicModel> musicLiveData = new MutableLiveData<>();
    public SettingsManager settings;
    public Executor executor;

    public MusicCache(AppExecutors appExecutors, SettingsManager settings) {
        this.settings = settings;
        this.executor = appExecutors.executor;
        loadBlocking(settings);
    }

    public static MusicCache getInstance(AppExecutors appExecutors, SettingsManager settings) {
        if (instance == null) {
            synchronized (MusicCache.class) {
                if (instance == null) {
                    instance = new MusicCache(appExecutors, settings);
                }
            }
        }
        return instance;
    }

    private void loadGroups(Object monitor, SettingsManager configStore) {
        // The lock on this is taken before the waiting constructor is woken, so any synchronized
        // getter called afterwards waits for the whole load.
        synchronized (this) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            Gson gson = new Gson();
            List<MusicModelGroup> tempGroups = gson.fromJson(FileUtils.readAssetText(SpeechApplication.getContext(), "cfg/music.json"), new MusicGroupListToken().getType());
            for (MusicModelGroup mg : tempGroups) {
                for (MusicModel model : mg.getList()) {
                    ResourceModel resModel = model.getResourceModel();
                    // The name is the MD5 of the source path plus its extension, so equal file
                    // names from different sources stay apart under download-music.
                    resModel.setDownloadPath(new File(StorageUtils.getFile(SpeechApplication.getContext(), "download-music"), FileUtils.appendExtension(HashUtils.md5(resModel.getPath().getBytes(StandardCharsets.UTF_8)), FileUtils.getExtension(resModel.getPath()))).getAbsolutePath());
                    resModel.setDownloadId(DownloadTracker.generateId(resModel.getPath(), resModel.getDownloadPath()));
                    if (resModel.getPathTypeEnum() == ResourceModel.PATH_TYPE.ASSETS) {
                        File file = new File(resModel.getDownloadPath());
                        if (!file.exists()) {
                            // Bundled assets are copied only when the download file is missing, so
                            // later loads keep the existing copy.
                            Downloader.copyFromAssets(SpeechApplication.getContext(), resModel.getPath(), file.getAbsolutePath());
                        }
                    }
                }
            }
            // Groups are appended rather than replaced, so the list holds everything each load has
            // added.
            groups.addAll(tempGroups);

            MusicModel lastUse = null;
            String id = configStore.getTtsBgMusic();
            // An empty saved id leaves musicLiveData unset. That is the settings default, and it
            // is also what selectMusic(null) stores.
            if (!TextUtils.isEmpty(id)) {
                Iterator<MusicModelGroup> gi = groups.iterator();
                while (gi.hasNext()) {
                    Iterator<MusicModel> mi = gi.next().getList().iterator();
                    while (mi.hasNext()) {
                        MusicModel temp = mi.next();
                        // A track can match only if its local file exists, so a saved track that
                        // was never downloaded is not restored.
                        if (!(new File(temp.getResourceModel().getDownloadPath()).exists()))
                            continue;
                        if (temp.getId().equals(id)) {
                            lastUse = temp;
                            break;
                        }
                    }
                    // The inner break leaves only the track loop; this check ends the group loop
                    // after the first match.
                    if (lastUse != null) {
                        break;
                    }
                }
            }
            if (lastUse != null) {
                // postValue is used because this runs on the executor thread rather than the main
                // thread.
                musicLiveData.postValue(lastUse);
            }
        }
    }

    //列表
    public synchronized List<MusicModelGroup> getGroups() {
        return groups;
    }


    //当前选择的
    public synchronized MutableLiveData<MusicModel> getMusicLiveData() {
        return musicLiveData;
    }


    // Starts loading on the executor; returns once the loader holds this instance's lock, or after one second.
    public final void loadBlocking(SettingsManager configStore) {

        Object monitor = new Object();
        synchronized (monitor) {
            executor.execute(() -> loadGroups(monitor, configStore));
            try {
                // If the task has not started within one second, the constructor returns anyway. A
                // getter reached before the loader takes the lock then sees the still-empty list.
                monitor.wait(1000);
            } catch (Throwable e) {
                // An interrupted wait is only logged, and construction goes on without waiting
                // further.
                e.printStackTrace();
            }
        }
    }

    public void selectMusic(MusicModel music) {
        // A null choice is stored as an empty id, so the next load restores no music.
        settings.setTtsBgMusic(null == music ? "" : music.getId());
        // setValue, unlike postValue in the loader, must be called on the main thread.
        musicLiveData.setValue(music);
    }
}
