/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.beta.Beta (the upgrade part of the SDK), which no
 * registry serves under the names the app uses. Only the members the app calls. There is no
 * upgrade server, so there is never an upgrade strategy: every check answers "no new version"
 * through the listeners set here, and there is nothing to download.
 */
package com.tencent.bugly.beta;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import java.io.File;

public class Beta {

    private static final String TAG = "Beta";

    public static boolean autoInit = true;
    public static File storageDir;
    public static boolean enableNotification = true;
    public static boolean autoDownloadOnWifi = false;
    public static boolean autoCheckUpgrade = true;
    public static UpgradeListener upgradeListener;
    public static UpgradeStateListener upgradeStateListener;

    /** The download task of the current strategy: without a strategy it stays empty (status 0). */
    private static final DownloadTask strategyTask = new DownloadTask();

    public static DownloadTask getStrategyTask() {
        return strategyTask;
    }

    /**
     * The check starts at once (onUpgrading); its answer, no new version, comes later on the main
     * thread, as a server's reply would: onUpgrade with no upgrade info, then onUpgradeNoVersion.
     */
    public static void checkUpgrade(final boolean isManual, final boolean isSilence) {
        Log.i(TAG, "checkUpgrade: manual " + isManual + ", silence " + isSilence);
        if (upgradeStateListener != null) {
            upgradeStateListener.onUpgrading(isManual);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (upgradeListener != null) {
                    upgradeListener.onUpgrade(0, null, isManual, isSilence);
                }
                if (upgradeStateListener != null) {
                    upgradeStateListener.onUpgradeNoVersion(isManual);
                }
            }
        });
    }

    /**
     * Starts (or pauses) the strategy's download. Without a strategy nothing is downloaded and
     * the result is null.
     */
    public static DownloadTask startDownload() {
        Log.i(TAG, "startDownload: no upgrade strategy");
        return null;
    }

    /**
     * Beta's own download listener (its notification) is never registered here, so there is
     * nothing to remove.
     */
    public static void unregisterDownloadListener() {
    }
}
