/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.beta.download.DownloadTask (an upgrade APK
 * download), which no registry serves under the names the app uses. Only the members the app
 * calls; the save file is the private field "k" that the app sets by reflection.
 */
package com.tencent.bugly.beta.download;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask {

    /** 0 = init, 1 = complete, 2 = downloading. */
    private int status;
    private File k;
    private long totalLength;
    private long savedLength;
    private String md5;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public int getStatus() {
        return status;
    }

    public File getSaveFile() {
        return k;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getSavedLength() {
        return savedLength;
    }

    public String getMD5() {
        return md5;
    }

    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean removeListener(DownloadListener listener) {
        return listeners.remove(listener);
    }
}
