package app.alsalin.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.SpeechApplication;
import com.mivonia.texttospeech.model.MusicModel;
import com.mivonia.texttospeech.model.MusicModelGroup;

import download.DownloadListener;
import download.DownloadManager;
import download.DownloadTask;
import download.SimpleDownloadListener;

import toast.ToastUtils;

import java.net.UnknownHostException;
import java.util.List;

import function.MapFunction;

import org.mivonia.commonlibrary.model.ResourceModel;

import app.data.ServiceLocator;

/**
 * ViewModel for any Fragment that needs to access the app's music group repository.
 */
public class MusicViewModel extends ViewModel {

    public LiveData<MusicModelGroup>      groups;
    public MutableLiveData<ResourceModel> selectedResource;
    public boolean onlyDownloaded;

    // setting it again reloads the selected group
    public MutableLiveData<Integer> selectedIndex;

    public MusicViewModel() {
        selectedIndex = new MutableLiveData<>();
        // Each index emission reloads the group at that position, which must be a valid index into
        // the repository list.
        groups = Transformations.a(selectedIndex, new MapFunction<Integer, MusicModelGroup>() {
            @Override
            public MusicModelGroup apply(Integer input) {
                MusicModelGroup result = getGroupList().get(input);

                // Progress listeners are attached only for the full list; the downloaded-only view
                // does not follow running downloads.
                if (!onlyDownloaded) {
                    for (MusicModel model : result.getList()) {
                        DownloadManager.getInstance().addListener(model.getResourceModel().getDownloadId(), downloadListener);
                    }
                }
                return result;
            }
        });
        selectedResource = new MutableLiveData<>();
    }

    @Override
    public void onCleared() {
        super.onCleared();

    }

    public void setCurrentMusic(MusicModel musicModel) {
        ServiceLocator.getInstance().getMainRepository().setCurrentMusic(musicModel);
    }

    /**
     * Clears the current music first if it is the model being removed (same instance).
     */
    public void removeMusic(MusicModel musicModel) {
        if (ServiceLocator.getInstance().getMainRepository().getCurrentMusicLiveData().e() == musicModel) {
            setCurrentMusic(null);
        }
        Runnable deleteTask = () -> deleteDownload(musicModel);
        // Deletion waits until the download manager is ready instead of being dropped.
        if (!DownloadManager.getInstance().isReady()) {
            DownloadManager.getInstance().runWhenReady(deleteTask);
        } else {
            deleteTask.run();
        }
    }

    private void deleteDownload(MusicModel musicModel) {
        DownloadManager.getInstance().delete(musicModel.getResourceModel().getDownloadId(), musicModel.getResourceModel().getDownloadPath());
        // Re-posting the same index reloads the group so the filtered list drops the deleted
        // track.
        selectedIndex.n(selectedIndex.e());
    }

    public void download(MusicModel musicModel) {
        // task download
        DownloadTask downloadTask = DownloadManager.getInstance()
                .newTask(musicModel.getResourceModel().getPath())
                .setDownloadPath(musicModel.getResourceModel().getDownloadPath())
                .setBufferSize(100)
                .setListener(downloadListener);
        // The tag lets the listener map task events back to this resource.
        downloadTask.setTag(musicModel.getResourceModel());
        downloadTask.start();
    }

    public LiveData<ResourceModel> getResourceEvents() {
        return selectedResource;
    }

    public LiveData<MusicModelGroup> getGroups() {
        return groups;
    }

    public List<MusicModelGroup> getGroupList() {
        return ServiceLocator.getInstance().getMainRepository().getGroups();
    }

    public LiveData<MusicModel> getCurrentMusic() {
        return ServiceLocator.getInstance().getMainRepository().getCurrentMusicLiveData();
    }

    /**
     * Cancels before deleting so the task stops before its file is removed; no new task is started
     * here.
     */
    public void redownload(MusicModel musicModel) {
        DownloadManager.getInstance().cancel(musicModel.getResourceModel().getDownloadId());
        DownloadManager.getInstance().delete(musicModel.getResourceModel().getDownloadId(), musicModel.getResourceModel().getDownloadPath());
    }

    public void setSelectedIndex(int index) {
        selectedIndex.n(index);
    }

    public void setOnlyDownloaded(boolean onlyDownloaded) {
        this.onlyDownloaded = onlyDownloaded;
    }

    /**
     * Every event is forwarded as the task's resource so the adapter can refresh rows with that
     * download id.
     */
    public DownloadListener downloadListener = new SimpleDownloadListener() {
        @Override
        public void onCompleted(DownloadTask task) {
            super.onCompleted(task);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            selectedResource.n(resourceModel);
        }

        @Override
        public void onConnected(DownloadTask task, String etag, boolean isContinue, int blockCount, int contentLength) {
            super.onConnected(task, etag, isContinue, blockCount, contentLength);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            selectedResource.n(resourceModel);
        }

        @Override
        public void onError(DownloadTask task, Throwable e) {
            super.onError(task, e);
            // A missing host gets a fixed no-network message; other errors show the exception
            // message.
            if (e instanceof UnknownHostException) {
                ToastUtils.showToast(SpeechApplication.getContext(), R.string.error_no_network, 0);
            } else {
                ToastUtils.showTextToast(SpeechApplication.getContext(), e.getMessage(), 0);
            }
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            selectedResource.n(resourceModel);
        }

        @Override
        public void onProgress(DownloadTask task, int currentOffset, int contentLength) {
            super.onProgress(task, currentOffset, contentLength);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            selectedResource.n(resourceModel);
        }

        @Override
        public void onBlockComplete(DownloadTask task, int blockResultIndex, int blockCount) {
            super.onBlockComplete(task, blockResultIndex, blockCount);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            selectedResource.n(resourceModel);
        }

        @Override
        public void onPaused(DownloadTask task, int blockResultIndex, int blockCount) {
            super.onPaused(task, blockResultIndex, blockCount);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            selectedResource.n(resourceModel);
        }

        @Override
        public void onStarted(DownloadTask task) {
            super.onStarted(task);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            selectedResource.n(resourceModel);
        }

        public final ResourceModel resolveResource(DownloadTask task){
            Object tag = task.getTag();
            if (tag instanceof ResourceModel) {
                ResourceModel resourceModel = (ResourceModel) tag;
                // Events from tasks without a matching resource tag are ignored.
                if (resourceModel.getDownloadId() == task.getId()) {
                    return resourceModel;
                }
            }
            return null;
        }
    };
}
