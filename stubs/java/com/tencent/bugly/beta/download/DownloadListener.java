/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.beta.download.DownloadListener, which no registry
 * serves under the names the app uses.
 */
package com.tencent.bugly.beta.download;

public interface DownloadListener {
    void onReceive(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task, int code, String extra);
}
