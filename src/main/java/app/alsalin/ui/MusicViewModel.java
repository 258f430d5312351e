/*
 * Holds one page's music group and drives its downloads through FileDownloader. Setting
 * selectedIndex makes the groups LiveData map it to a group from the shared music cache; in
 * unfiltered mode that mapping also attaches the shared download listener to each item's download
 * id. Downloads started here use the same listener, which republishes each state change as the
 * task's ResourceModel on downloadEvent. Selection and the group list live in the service
 * locator's music cache, so every instance sees the same ones.
 */
package app.alsalin.ui;

import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.SpeechApplication;
import com.mivonia.texttospeech.model.MusicModel;
import com.mivonia.texttospeech.model.MusicModelGroup;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import toast.ToastUtils;

import java.net.UnknownHostException;
import java.util.List;

import androidx.arch.core.util.Function;

import org.mivonia.commonlibrary.model.ResourceModel;

import app.data.ServiceLocator;

/**
 * ViewModel for any Fragment that needs to access the app's music group repository.
 */
public class MusicViewModel extends ViewModel {

    /**
     * Derived from selectedIndex; the mapping runs only while the result is observed.
     */
    public LiveData<MusicModelGroup>      groups;
    /**
     * Carries the ResourceModel of whichever download just changed state; the adapter redraws rows
     * with a matching download id.
     */
    public MutableLiveData<ResourceModel> downloadEvent;
    /**
     * Read inside the group mapping, so it must be set before the mapping runs.
     */
    public boolean onlyDownloaded;

    // setting it again reloads the selected group
    public MutableLiveData<Integer> selectedIndex;

    public MusicViewModel() {
        selectedIndex = new MutableLiveData<>();
        groups = Transformations.map(selectedIndex, new Function<Integer, MusicModelGroup>() {
            @Override
            public MusicModelGroup apply(Integer input) {
                // input must be a valid position in the cache's group list.
                MusicModelGroup result = getGroupList().get(input);

                // In unfiltered mode, replaceListener moves any task already running for these ids
                // onto this listener, so downloads begun earlier keep reporting to this view
                // model.
                if (!onlyDownloaded) {
                    for (MusicModel model : result.getList()) {
                        FileDownloader.getImpl().replaceListener(model.getResourceModel().getDownloadId(), downloadListener);
                    }
                }
                return result;
            }
        });
        downloadEvent = new MutableLiveData<>();
    }

    @Override
    public void onCleared() {
        super.onCleared();

    }

    /**
     * Passing null clears the selection.
     */
    public void setCurrentMusic(MusicModel musicModel) {
        ServiceLocator.getInstance().getMusicCache().selectMusic(musicModel);
    }

    public void removeMusic(MusicModel musicModel) {
        // A removed item that is currently selected is deselected first, compared by reference.
        if (ServiceLocator.getInstance().getMusicCache().getMusicLiveData().getValue() == musicModel) {
            setCurrentMusic(null);
        }
        Runnable deleteTask = () -> deleteDownload(musicModel);
        // The downloader service must be connected before clear, so the delete is queued to run on
        // connection when it is not.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService(deleteTask);
        } else {
            deleteTask.run();
        }
    }

    private void deleteDownload(MusicModel musicModel) {
        FileDownloader.getImpl().clear(musicModel.getResourceModel().getDownloadId(), musicModel.getResourceModel().getDownloadPath());
        // Re-setting the same index re-runs the mapping, so a filtered page reloads and drops the
        // removed item.
        selectedIndex.setValue(selectedIndex.getValue());
    }

    /**
     * The task saves to the resource's download path, reports progress at most about 100 times,
     * and is tagged with its ResourceModel so resolveResource can map callbacks back to it.
     */
    public void download(MusicModel musicModel) {
        // task download
        BaseDownloadTask downloadTask = FileDownloader.getImpl()
                .create(musicModel.getResourceModel().getPath())
                .setPath(musicModel.getResourceModel().getDownloadPath())
                .setCallbackProgressTimes(100)
                .setListener(downloadListener);
        downloadTask.setTag(musicModel.getResourceModel());
        downloadTask.start();
    }

    public LiveData<ResourceModel> getResourceEvents() {
        return downloadEvent;
    }

    public LiveData<MusicModelGroup> getGroups() {
        return groups;
    }

    public List<MusicModelGroup> getGroupList() {
        return ServiceLocator.getInstance().getMusicCache().getGroups();
    }

    public LiveData<MusicModel> getCurrentMusic() {
        return ServiceLocator.getInstance().getMusicCache().getMusicLiveData();
    }

    public void cancelDownload(MusicModel musicModel) {
        // Pausing before clear stops the running task, so clear can drop its record and files and
        // the next bind shows the item as not downloaded.
        FileDownloader.getImpl().pause(musicModel.getResourceModel().getDownloadId());
        FileDownloader.getImpl().clear(musicModel.getResourceModel().getDownloadId(), musicModel.getResourceModel().getDownloadPath());
    }

    public void setSelectedIndex(int index) {
        selectedIndex.setValue(index);
    }

    public void setOnlyDownloaded(boolean onlyDownloaded) {
        this.onlyDownloaded = onlyDownloaded;
    }

    /**
     * Shared by started downloads and by tasks re-attached in the mapping; every callback
     * publishes the task's resource so rows redraw.
     */
    public FileDownloadListener downloadListener = new FileDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            downloadEvent.setValue(resourceModel);
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int blockCount, int contentLength) {
            super.connected(task, etag, isContinue, blockCount, contentLength);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            downloadEvent.setValue(resourceModel);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // An unknown host shows the no-network message; any other error shows the exception's
            // own message.
            if (e instanceof UnknownHostException) {
                ToastUtils.show(SpeechApplication.getContext(), R.string.error_no_network, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(SpeechApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT);
            }
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            downloadEvent.setValue(resourceModel);
        }

        @Override
        public void progress(BaseDownloadTask task, int currentOffset, int contentLength) {
            super.progress(task, currentOffset, contentLength);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            downloadEvent.setValue(resourceModel);
        }

        @Override
        public void pending(BaseDownloadTask task, int blockResultIndex, int blockCount) {
            super.pending(task, blockResultIndex, blockCount);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            downloadEvent.setValue(resourceModel);
        }

        @Override
        public void paused(BaseDownloadTask task, int blockResultIndex, int blockCount) {
            super.paused(task, blockResultIndex, blockCount);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            downloadEvent.setValue(resourceModel);
        }

        @Override
        public void started(BaseDownloadTask task) {
            super.started(task);
            ResourceModel resourceModel = resolveResource(task);
            if (resourceModel == null) return;
            downloadEvent.setValue(resourceModel);
        }

        // Returns the tag only if it is a ResourceModel whose download id matches the task id;
        // otherwise null, and the callback publishes nothing.
        public final ResourceModel resolveResource(BaseDownloadTask task){
            Object tag = task.getTag();
            if (tag instanceof ResourceModel) {
                ResourceModel resourceModel = (ResourceModel) tag;
                if (resourceModel.getDownloadId() == task.getId()) {
                    return resourceModel;
                }
            }
            return null;
        }
    };
}
