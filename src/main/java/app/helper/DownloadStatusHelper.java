package app.helper;

import com.liulishuo.filedownloader.FileDownloader;
import com.mivonia.texttospeech.SpeechApplication;
import com.mivonia.texttospeech.model.RoleModelGroup;

import org.mivonia.commonlibrary.model.ResourceModel;
import org.mivonia.commonlibrary.model.RoleModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Download state of role and music resources, in FileDownloader status codes: -3 completed,
 * 1 pending, 6 started, 2 connected, 3 progress, -2 paused, -1 error, 0 unknown.
 */
public final class DownloadStatusHelper {

    public static final int COMPLETED = -3;

    private DownloadStatusHelper() {
    }

    /**
     * FileDownloader's status of the resource's task; a resource whose file is on disk and that
     * no running task claims counts as completed (assets copies, downloads of an earlier run).
     */
    public static int getStatus(ResourceModel res) {
        int status = 0;
        if (res.getPathTypeEnum() == ResourceModel.PATH_TYPE.HTTP) {
            status = FileDownloader.getImpl().getStatus(res.getDownloadId(), res.getDownloadPath());
        }
        if (status <= 0 && status != COMPLETED && fileExists(res.getDownloadPath())) {
            status = COMPLETED;
        }
        return status;
    }

    /**
     * One status per resource of the role, in order; empty when the role has none.
     */
    public static int[] getStatuses(RoleModel role) {
        ResourceModel[] resources = role.getModelResources();
        if (resources == null) {
            return new int[0];
        }
        int[] statuses = new int[resources.length];
        for (int i = 0; i < resources.length; i++) {
            statuses[i] = getStatus(resources[i]);
        }
        return statuses;
    }

    /**
     * The role's overall status: a running status if any resource is downloading, else the first
     * status that is not completed, else completed (also for a role without resources).
     */
    public static int getStatus(RoleModel role) {
        int[] statuses = getStatuses(role);
        for (int s : statuses) {
            if (s > 0) {
                return s;
            }
        }
        for (int s : statuses) {
            if (s != COMPLETED) {
                return s;
            }
        }
        return COMPLETED;
    }

    public static boolean isDownloaded(int status) {
        return status == COMPLETED;
    }

    /**
     * True when any of the statuses is a running one (pending, started, connected, progress...).
     */
    public static boolean isDownloading(int[] statuses) {
        for (int s : statuses) {
            if (s > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no resource is downloaded or downloading.
     */
    public static boolean isNotDownloaded(int[] statuses) {
        for (int s : statuses) {
            if (s > 0 || s == COMPLETED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Where the role's voice lives on the device: its last resource's download path, or the app's
     * files folder for a role that needs no download.
     */
    public static String getLocalPath(RoleModel role) {
        ResourceModel[] resources = role.getModelResources();
        if (resources == null || resources.length == 0) {
            return SpeechApplication.getContext().getFilesDir().getAbsolutePath();
        }
        return resources[resources.length - 1].getDownloadPath();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * All roles of all groups, in order.
     */
    public static List<RoleModel> flattenRoles(List<RoleModelGroup> groups) {
        List<RoleModel> result = new ArrayList<>();
        for (RoleModelGroup group : groups) {
            result.addAll(group.getRoles());
        }
        return result;
    }
}
