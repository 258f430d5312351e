/*
 * Backs a role-selection screen by publishing the roles of one cached role group, optionally
 * narrowed by a fuzzy text filter, and by driving FileDownloader tasks for each role's resource
 * files. Downloads start as a parallel batch whose tasks carry their ResourceModel as tag. The
 * shared listener maps each callback back to that resource and republishes it through the resource
 * LiveData, so observers can redraw progress. refreshList reattaches that listener to existing
 * download ids before rebuilding the visible list. Deletion clears only HTTP resources that no
 * other downloaded or downloading role references, and state is shared through the ServiceLocator
 * role cache and the FileDownloader singleton.
 */
package app.roleselect;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.SpeechApplication;
import com.mivonia.texttospeech.model.RoleModelGroup;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import events.ErrorEvent;

import app.storage.SingleLiveEvent;

import toast.ToastUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import app.helper.AppHelper;
import app.helper.DownloadStatusHelper;

import org.mivonia.commonlibrary.model.LanguageTypes;
import org.mivonia.commonlibrary.model.ResourceModel;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.tts.EngineType;

import app.data.ServiceLocator;

import logging.Logger;

public class RoleSelectViewModel extends ViewModel {
    private static final String TAG = "RoleSelectViewModel";
    /**
     * Index into the role cache's group list; refreshList calls get with it, so it must be in
     * range before any refresh.
     */
    public int groupIndex;
    /**
     * Each refresh sets a newly built list here, never the cache's own list.
     */
    public MutableLiveData<ArrayList<RoleModel>> roles = new MutableLiveData<>();
    /**
     * On each matching download callback the listener sets the task's ResourceModel here, and
     * observers read its current download state from it.
     */
    public MutableLiveData<ResourceModel> resource = new MutableLiveData<ResourceModel>();
    /**
     * Null or empty means no filtering; any other value is fuzzy-matched against a composed role
     * label.
     */
    public String filter;
    /**
     * When true, refreshList leaves FileDownloader's listeners untouched and only rebuilds the
     * list.
     */
    public boolean listenersDisabled;

    /**
     * One listener instance serves every task this view model creates or rebinds; each callback
     * ignores tasks whose tag does not resolve to their resource.
     */
    public FileDownloadListener downloadListener = new FileDownloadSampleListener() {

        // the resource attached to the task, if it still belongs to this download
        public final ResourceModel resourceOf(BaseDownloadTask task) {
            Object tag = task.getTag();
            // The id check rejects a tag whose ResourceModel now has a different download id than
            // this task.
            if (tag instanceof ResourceModel && (((ResourceModel) tag).getDownloadId() == task.getId())) {
                return (ResourceModel) tag;
            }
            return null;
        }

        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);

            // This runs before the tag check, so any completed task refreshes role data even
            // without a matching resource.
            reloadRoles(RoleSelectViewModel.this);
            ResourceModel resource = resourceOf(task);
            if (resource == null) {
                return;
            }
            getResourceData(RoleSelectViewModel.this).setValue(resource);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);

            // An unknown host gets a fixed no-network message; other failures show the exception's
            // own message.
            if (e instanceof UnknownHostException) {
                ToastUtils.show(SpeechApplication.getContext(), R.string.error_no_network, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(SpeechApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT);
            }

            // After the toast the resource is still republished, so observers redraw with its
            // post-error status.
            ResourceModel resource = resourceOf(task);
            if (resource == null) {
                return;
            }
            getResourceData(RoleSelectViewModel.this).setValue(resource);
        }

        @Override
        public void connected(BaseDownloadTask task, String cause, boolean realCause, int oldProgress, int newProgress) {
            super.connected(task, cause, realCause, oldProgress, newProgress);

            ResourceModel resource = resourceOf(task);
            if (resource == null) {
                return;
            }
            getResourceData(RoleSelectViewModel.this).setValue(resource);
        }

        @Override
        public void paused(BaseDownloadTask task, int currentOffset, int totalLength) {
            super.paused(task, currentOffset, totalLength);

            ResourceModel resource = resourceOf(task);
            if (resource == null) {
                return;
            }
            getResourceData(RoleSelectViewModel.this).setValue(resource);
        }

        @Override
        public void pending(BaseDownloadTask task, int currentOffset, int totalLength) {
            super.pending(task, currentOffset, totalLength);

            ResourceModel resource = resourceOf(task);
            if (resource == null) {
                return;
            }
            getResourceData(RoleSelectViewModel.this).setValue(resource);
        }

        @Override
        public void progress(BaseDownloadTask task, int increaseBytes, int totalDownloadedBytes) {
            super.progress(task, increaseBytes, totalDownloadedBytes);

            ResourceModel resource = resourceOf(task);
            if (resource == null) {
                return;
            }

            Logger.log(TAG, "progress %d", increaseBytes);
            getResourceData(RoleSelectViewModel.this).setValue(resource);
        }

        @Override
        public void warn(BaseDownloadTask task) {
            super.warn(task);

            ResourceModel resource = resourceOf(task);
            if (resource == null) {
                return;
            }
            getResourceData(RoleSelectViewModel.this).setValue(resource);
        }
    };

    /**
     * Static bridges that the anonymous listener uses to reach the enclosing instance.
     */
    public static void reloadRoles(RoleSelectViewModel roleSelectViewModel) {
        roleSelectViewModel.refreshRoles();
    }

    public static MutableLiveData<ResourceModel> getResourceData(RoleSelectViewModel roleSelectViewModel) {
        return roleSelectViewModel.resource;
    }

    /**
     * Field initializers run before this body even though messages is declared below, so messages
     * is non-null here and starts out holding an empty ErrorEvent.
     */
    public RoleSelectViewModel() {
        messages.setValue(new ErrorEvent<>());
    }

    public final SingleLiveEvent<ErrorEvent<Object>> messages = new SingleLiveEvent<>();


    @Override
    public void onCleared() {
        Logger.log(TAG, "onCleared");
        // Lets FileDownloader release its service binding if no task is running.
        FileDownloader.getImpl().unBindServiceIfIdle();
        super.onCleared();
    }

    /**
     * Changing the group rebuilds the list at once and rebinds listeners for the new group's
     * resources.
     */
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
        refreshList();
    }

    // false for non-HTTP resources and for resources that another role sharing them still blocks
    public final boolean canDeleteResource(ResourceModel res, RoleModel selection) {
        if (ResourceModel.PATH_TYPE.getValueByType(res
                .getPathType()) != ResourceModel.PATH_TYPE.HTTP) {
            return false;
        }
        List<RoleModelGroup> roleGroups = ServiceLocator.getInstance().getRoleCache().getRoleGroups();
        for (RoleModelGroup g : roleGroups) {
            for (RoleModel role : g.getRoles()) {
                if (role.getModelResources() == null) {
                    continue;
                }
                // The identity comparison skips the role being deleted; an equal but distinct
                // object would still be checked.
                if (selection == role) {
                    continue;
                }
                int assetIndex = -1;
                // A role uses the resource when any of its entries has the same path type and
                // path; TextUtils.equals treats two nulls as equal.
                for (int i = 0; i < role.getModelResources().length; i++) {
                    if (TextUtils.equals(role.getModelResources()[i]
                            .getPathType(), res.getPathType())
                            && TextUtils.equals(role.getModelResources()[i]
                            .getPath(), res.getPath())) {
                        assetIndex = i;
                        break;
                    }
                }
                if (assetIndex != -1) {
                    int[] statusMetrics = DownloadStatusHelper.getStatuses(role);
                    // One sharing role that is downloading, or is not reported as not downloaded,
                    // blocks deletion, and the first such role ends the search.
                    if (DownloadStatusHelper.isDownloading(statusMetrics) || !DownloadStatusHelper
                            .isNotDownloaded(statusMetrics)) {
                        return false;
                    }
                }
            }
        }

        // Reached when no other role references the resource, or when every role that does is
        // reported as not downloaded.
        return true;
    }

    public LiveData<ErrorEvent<Object>> getMessages() {
        return messages;
    }

    public LiveData<ArrayList<RoleModel>> getRoles() {
        return roles;
    }

    public LiveData<ResourceModel> getResource() {
        return resource;
    }

    /**
     * Comes straight from the role cache rather than being held here.
     */
    public LiveData<RoleModel> getSelectedRole() {
        return ServiceLocator.getInstance().getRoleCache().getRoleLiveData();
    }

    // true when the pattern's characters occur in order within str, ignoring case
    public final boolean fuzzyMatch(String str, String pattern) {
        // Worked example: str "Hello" and pattern "hlo" become "hello"; h, then the l at index 2,
        // then o match, pat_ptr reaches 3 and the result is true, while pattern "ol" fails because
        // no l follows the o.
        str = str.toLowerCase();
        pattern = pattern.toLowerCase();
        int str_len = str.length();
        int str_cp_len = str.codePointCount(0, str_len);
        int pat_cp_len = pattern.codePointCount(0, pattern.length());
        int str_ptr = 0, pat_ptr = 0, str_cp = 0, pat_cp = 0;
        // Reads the first pattern code point up front, so callers must pass a non-empty pattern;
        // refreshList ensures this by checking TextUtils.isEmpty first.
        pat_cp = pattern.codePointAt(pat_ptr);
        for (int i = 0; i < str_cp_len; ++i) {
            str_cp = str.codePointAt(str_ptr);
            if (str_cp == pat_cp) {
                pat_ptr++;
                if (pat_ptr >= pat_cp_len) {
                    break;
                }
                pat_cp = pattern.codePointAt(pat_ptr);
            }
            str_ptr++;
        }
        // True only when every pattern code point was consumed.
        return pat_ptr >= pat_cp_len;
    }

    public final void refreshRoles() {
        // Reloads role data through AppHelper with the application context and uses none of this
        // view model's state.
        AppHelper.refresh(SpeechApplication.getContext());
    }

    private void clearDownloads(ArrayList<ResourceModel> resources) {
        for (ResourceModel resource : resources) {
            // This clears each resource's download record and downloaded path. canDeleteResource
            // has already dropped the resources that another role still needs.
            FileDownloader.getImpl().clear(resource.getDownloadId(), resource.getDownloadPath());
        }
        // Refreshing after clearing lets the list reflect the removed files.
        refreshRoles();
        refreshList();
    }

    public void setFilter(String pattern) {
        filter = pattern;
        refreshList();
    }

    public void removeRole(RoleModel removedRole) {
        // Unlike deleteRole, this does not clear any downloads itself.
        ServiceLocator.getInstance().getRoleCache().remove(removedRole);
        refreshRoles();
    }

    public void deleteRole(RoleModel role) {
        // Identity check against the current selection; deleting the selected role is refused with
        // a toast and nothing is cleared.
        RoleModel selected = getSelectedRole().getValue();
        if (selected == role) {
            ToastUtils.show(SpeechApplication.getContext(), R.string.error_delete_selected_role, Toast.LENGTH_LONG);
            return;
        }
        ArrayList<ResourceModel> toDelete = new ArrayList<>();
        // The deletable set is fixed here, before any binding, so the deferred runnable clears
        // exactly these resources.
        for (ResourceModel res : role.getModelResources()) {
            boolean canDelete = canDeleteResource(res, role);
            if (canDelete) {
                toDelete.add(res);
            }
        }

        Runnable delete = () -> {
            clearDownloads(toDelete);
        };

        // run once the download service is connected
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService(delete);
        } else {
            delete.run();
        }
    }

    public void queueDownloads(RoleModel role) {
        // The batch carries the shared listener, so its callbacks update resource the same way
        // rebound tasks do.
        FileDownloadQueueSet batch = new FileDownloadQueueSet(downloadListener);

        List<BaseDownloadTask> tasks = new ArrayList<>();
        for (ResourceModel res : role.getModelResources()) {
            int code = DownloadStatusHelper.getStatus(res);
            // resources with status -3, 1, 6 or 2 get no new task
            if (code == FileDownloadStatus.completed) {
                continue;
            }
            if (code == FileDownloadStatus.pending) {
                continue;
            }
            if (code == FileDownloadStatus.started) {
                continue;
            }
            if (code == FileDownloadStatus.connected) {
                continue;
            }
            // setCallbackProgressTimes(100) limits progress callbacks to about 100 per task, which
            // bounds how often the LiveData is updated for a large file.
            BaseDownloadTask task = FileDownloader.getImpl()
                    .create(res.getPath())
                    .setPath(res.getDownloadPath()).setCallbackProgressTimes(100);
            // resourceOf reads this tag back to route callbacks to this resource.
            task.setTag(res);
            tasks.add(task);
        }
        // Each task is retried once on failure, and downloadTogether runs the tasks in parallel
        // rather than one after another.
        batch.setAutoRetryTimes(1);
        batch.downloadTogether(tasks);
        batch.start();
    }

    public void cancelDownloads(RoleModel role) {
        for (ResourceModel res : role.getModelResources()) {
            // Only tasks already in FileDownloader's running list are touched; resources with no
            // running task are skipped.
            BaseDownloadTask.IRunningTask holder = FileDownloadList.getImpl().get(res.getDownloadId());
            if (holder != null) {
                BaseDownloadTask task = holder.getOrigin();
                // The reference check limits cancelling to tasks tagged with this exact resource
                // object; pausing first stops the transfer before clear removes its record and
                // file.
                if (task != null && task.getTag() == res) {
                    FileDownloader.getImpl().pause(res.getDownloadId());
                    FileDownloader.getImpl().clear(res
                            .getDownloadId(), res.getDownloadPath());
                }
            }
        }
    }

    public final void refreshList() {
        // Throws if groupIndex is outside the cached group list.
        RoleModelGroup g = ServiceLocator.getInstance().getRoleCache().getRoleGroups().get(groupIndex);
        if (!listenersDisabled) {
            for (RoleModel role : g.getRoles()) {
                if (role.getModelResources() != null) {
                    for (ResourceModel res : role.getModelResources()) {
                        // Rebinding makes already running downloads for this group report through
                        // this view model's listener.
                        FileDownloader.getImpl().replaceListener(res.getDownloadId(),  downloadListener);
                    }
                }
            }
        }
        ArrayList<RoleModel> filtered;
        if (!TextUtils.isEmpty(filter)) {
            filtered = new ArrayList<>();
            String pattern = this.filter;
            for (RoleModel role : g.getRoles()) {
                LanguageTypes language = LanguageTypes.getLanguageByISO3(role.getLanguage());
                String languageName = language.getDisplayLanguage(SpeechApplication.getContext());
                String countryName = SpeechApplication.getContext().getString(language.countryType.getResId());
                // The label joins engine name, role name, language name and country name with
                // hyphens, and the pattern only needs to appear in it as an in-order subsequence.
                String roleName = SpeechApplication.getContext().getString(EngineType
                        .getValueByType(role.getEngineType()).getStrId()) + "-" + role
                        .getRoleName() + "-" + languageName + "-" + countryName;
                if (fuzzyMatch(roleName, pattern)) {
                    filtered.add(role);
                }
            }
        } else {
            // Copying keeps the published list separate from the cache's list.
            filtered = new ArrayList<>(g.getRoles());
        }

        // setValue must run on the main thread, as LiveData requires.
        roles.setValue(filtered);
    }

    /**
     * Takes effect at the next refreshList; listeners that were already rebound stay attached.
     */
    public void setListenersDisabled(boolean disabled) {
        this.listenersDisabled = disabled;
    }
}
