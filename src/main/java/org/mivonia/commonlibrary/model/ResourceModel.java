/*
 * Describes one resource by a path and a path-type string, plus download bookkeeping (id, target
 * path, size) that setters fill in later. The path type stays a string; getPathTypeEnum maps it to
 * PATH_TYPE on each call, and getUid builds an identity string from both once and caches it.
 */
package org.mivonia.commonlibrary.model;

import java.io.Serializable;
import java.util.Locale;

public class ResourceModel implements Serializable {
    public enum PATH_TYPE {
        HTTP("http"),
        /** 资源在assets中 */
        ASSETS("assets"),
        /** 资源以文件的形式存在 */
        PATH("path");

        private String type;

        PATH_TYPE(String type) {
            this.type = type;
        }

        /**
         * Linear scan over the three constants; any unmatched string, including null, falls back
         * to ASSETS, e.g. "http" gives HTTP but "https" gives ASSETS.
         */
        public static PATH_TYPE getValueByType(String type) {
            for (PATH_TYPE value : PATH_TYPE.values()) {
                if (value.getType().equals(type)){
                    return value;
                }
            }
            return ASSETS;
        }

        public String getType() {
            return type;
        }
    }

    private int downloadId;

    private String downloadPath;

    private long downloadSize;

    private String path;

    private String pathType;

    private String uid;

    public ResourceModel(String path, String pathType) {
        this.path = path;
        this.pathType = pathType;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getPath() {
        return path;
    }

    public String getPathType() {
        return pathType;
    }

    public PATH_TYPE getPathTypeEnum() {
        return PATH_TYPE.getValueByType(pathType);
    }

    /**
     * Built on the first call and then reused, so later setPath or setPathType calls do not change
     * it; with pathType "assets" and path "a.mp3" it is {"type":assets,"path":a.mp3}.
     */
    public String getUid() {
        if (uid == null) {
            uid = String.format(Locale.CHINA, "{\"type\":%s,\"path\":%s}", getPathType(), getPath());
        }
        return uid;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }
}
