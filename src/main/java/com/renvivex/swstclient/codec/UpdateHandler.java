/*
 * Singleton that coordinates app update checks, downloads and installation on top of the Bugly
 * Beta API. A check result arrives in onUpgradeChecked, which may set state and picks one
 * callback; startDownload either replays an existing task's status to the stored listeners or
 * starts a new download and attaches them, and onDownloadComplete detaches and clears them. The
 * state field is a local summary set only by these methods. setSaveFile and setStatusCode write
 * into the library's internal objects by reflection, and refreshTask and install use setSaveFile
 * to point the current task at the remembered path.
 */
package com.renvivex.swstclient.codec;

import android.content.Context;

import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.util.FileUtils;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateHandler {

    public enum UpdateState {
        NORMAL, DOWNLOADING, ERROR, COMPLETE, PAUSED
    }

    public interface UpdateCallback {
        void onNoUpdate();

        void onUpdateAvailable(UpgradeInfo info);

        void onDownloadReady();
    }

    private static final String TAG = "UpdateHandler";

    /**
     * Relative to Beta.storageDir and built from the package name, so the application context must
     * exist when this class loads.
     */
    private static final String APK_DIR = "/" + MyApplication.getAppContext().getPackageName() + "/.beta/apk/";

    private static volatile UpdateHandler instance;

    /**
     * Copy-on-write lets the loops below iterate while listeners are added or removed, without
     * ConcurrentModificationException.
     */
    private List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private DownloadTask downloadTask;
    private UpdateState state = UpdateState.NORMAL;
    private UpgradeInfo upgradeInfo;
    private UpdateCallback callback;
    private boolean autoDownload;
    /**
     * First absolute save path seen on any task; refreshTask later points the task back at it.
     */
    private String savedPath;

    public static UpdateHandler getInstance() {
        if (instance == null) {
            synchronized (UpdateHandler.class) {
                if (instance == null) {
                    instance = new UpdateHandler();
                }
            }
        }
        return instance;
    }

    public void checkUpdate(boolean isManual, boolean isSilence) {
        Logger.info(TAG, "check update: " + isManual + ", " + isSilence);
        if (isManual) {
            // Manual checks first point the current task at the remembered path.
            refreshTask();
        }
        Beta.checkUpgrade(isManual, isSilence);
    }

    public UpdateState getState() {
        return state;
    }

    public void addDownloadListener(DownloadListener listener) {
        // add listener
        if (listener != null && !listeners.contains(listener)) {
            // Null and duplicate listeners are not stored.
            listeners.add(listener);
        }

        // add listener to downloading task
        if (downloadTask != null && (downloadTask.getStatus() == 2 ||
                downloadTask.getStatus() == 1)) {
            // Besides being stored for future tasks, the listener is attached directly to the
            // current task when its status is 1 or 2.
            downloadTask.addListener(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        // remove listener
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }

        // unregister listener from downloading task
        if (downloadTask != null) {
            // Removal from the task runs even when the listener was never stored here.
            downloadTask.removeListener(listener);
        }
    }

    public void onUpgradeChecked(boolean result, UpgradeInfo info) {
        upgradeInfo = info;
        // With an update, an already downloaded apk sets COMPLETE and calls onDownloadReady,
        // otherwise onUpdateAvailable; without one, onNoUpdate. With no callback set, nothing but
        // upgradeInfo changes.
        if (result) {
            if (callback != null && isDownloaded(info.apkMd5)) {
                state = UpdateState.COMPLETE;
                callback.onDownloadReady();
            } else if (callback != null) {
                callback.onUpdateAvailable(info);
            }
        } else if (callback != null) {
            callback.onNoUpdate();
        }
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public boolean isDownloaded(String md5) {
        DownloadTask task = Beta.getStrategyTask();
        if (task.getSaveFile() == null) {
            return isLocalApkValid(md5);
        } else {
            // With a save file, it must exist and match the task's total length exactly; for
            // example 6 MB on disk against a 10 MB total counts as not downloaded. Without one,
            // the apk directory is checked by MD5.
            return task.getSaveFile() != null && task.getSaveFile().exists()
                    && task.getSaveFile().length() == task.getTotalLength();
        }
    }

    public void clearDownloadDir() {
        final File dir = new File(Beta.storageDir + APK_DIR);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // Every file in the apk directory is deleted; a subdirectory is only removed if it is
            // already empty.
            for (File file : files) {
                file.delete();
            }
        }
    }

    private boolean isLocalApkValid(String md5) {
        final File dir = new File(Beta.storageDir + APK_DIR);
        // Only the first listed file is hashed, and its MD5 is compared ignoring case.
        return dir.exists() && dir.isDirectory() && dir.listFiles().length != 0 &&
                FileUtils.getFileMd5(dir.listFiles()[0]).equalsIgnoreCase(md5);
    }

    public void startDownload(boolean isManualMode) {
        Logger.info(TAG, "startDownload: " + isManualMode);
        // Only manual downloads set DOWNLOADING; automatic ones leave state as it was.
        if (isManualMode) {
            state = UpdateState.DOWNLOADING;
        }

        downloadTask = Beta.getStrategyTask();
        // A new download starts only when the strategy task has status neither 1 nor 2; the
        // library's own download listener is then unregistered and every stored listener is
        // attached instead.
        if (!notifyExistingTask()) {
            downloadTask = Beta.startDownload();
            if (downloadTask != null) {
                Beta.unregisterDownloadListener();
                for (DownloadListener listener : listeners) {
                    downloadTask.addListener(listener);
                }
            }
        }
    }

    private boolean notifyExistingTask() {
        boolean hasExistingTask = false;
        // Status 2 replays onReceive and status 1 replays onCompleted to each listener, but only
        // in auto-download mode; either status returns true, so no new download is started.
        if (downloadTask != null && downloadTask.getStatus() == 2) {
            hasExistingTask = true;
            if (listeners != null && autoDownload) {
                for (DownloadListener listener : listeners) {
                    listener.onReceive(downloadTask);
                }
            }
        } else if (downloadTask != null && downloadTask.getStatus() == 1) {
            hasExistingTask = true;
            if (listeners != null && autoDownload) {
                for (DownloadListener listener : listeners) {
                    listener.onCompleted(downloadTask);
                }
            }
        }
        return hasExistingTask;
    }

    public void pauseDownload() {
        Logger.info(TAG, "stop download");
        state = UpdateState.PAUSED;
        Beta.startDownload();
    }

    public void install(Context context) {
        // If the task still has no save file after refreshing, the first file in the apk directory
        // is installed; with a missing or empty directory nothing happens.
        refreshTask();
        if (downloadTask.getSaveFile() != null) {
            SystemInfoUtils.installApk(context, downloadTask.getSaveFile());
        } else {
            final File dir = new File(Beta.storageDir + APK_DIR);
            if (dir.exists() && dir.isDirectory() && dir.listFiles().length > 0) {
                SystemInfoUtils.installApk(context, dir.listFiles()[0]);
            }
        }
    }

    public void refreshTask() {
        if (downloadTask != null) {
            // Passing false also resets the recorded status to 0 while re-pointing the file.
            setSaveFile(downloadTask, savedPath, false);
        }
    }

    public double getProgress() {
        // Fraction from 0 to 1, or -1 with no task; for example 3 MB saved of 12 MB gives 0.25.
        return downloadTask == null ? -1
                : ((double) downloadTask.getSavedLength() / downloadTask.getTotalLength());
    }

    public void onDownloadComplete() {
        Logger.info(TAG, "onDownloadComplete");
        state = UpdateState.COMPLETE;
        if (downloadTask != null) {
            // Listeners are detached and then cleared, so a later download starts with none until
            // they are added again.
            for (DownloadListener listener : listeners) {
                downloadTask.removeListener(listener);
            }
        }
        listeners.clear();
    }

    public void setError() {
        state = UpdateState.ERROR;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setSaveFile(DownloadTask task, String saveFile, boolean isComplete) {
        // savedPath is taken once, from the first task that has a save file; later calls never
        // replace it.
        if (savedPath == null && task != null && task.getSaveFile() != null) {
            savedPath = task.getSaveFile().getAbsolutePath();
        }
        // true records status 2 and false status 0 in the library's record before the file is set.
        if (isComplete) {
            setStatusCode(2);
        } else {
            setStatusCode(0);
        }

        // Overwrite the task's private field "k" with the given file, walking up the class hierarchy
        Field field;
        if (task != null) {
            Class clazz = task.getClass();
            // The search starts at the runtime class and walks up until the field is set once; a
            // failure at one level only prints the trace and moves to the superclass.
            while (clazz != Object.class) {
                try {
                    field = SystemInfoUtils.findField(clazz, "k");
                    field.setAccessible(true);
                    field.set(task, new File(saveFile));
                    field.setAccessible(false);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clazz = clazz.getSuperclass();
            }
        }
    }

    // Writes the status into the second slot of Bugly's internal download record via reflection
    private void setStatusCode(int status) {
        Field field;
        Class clazz = com.tencent.bugly.beta.upgrade.c.a.getClass();
        // All steps share one try block, so any lookup or cast failure is printed and the status
        // write is skipped.
        try {
            field = SystemInfoUtils.findField(clazz,"l");
            field.setAccessible(true);
            com.tencent.bugly.beta.download.a_2 downloadRecord =
                    (com.tencent.bugly.beta.download.a_2) field.get(com.tencent.bugly.beta.upgrade.c.a);
            field.setAccessible(false);

            field = SystemInfoUtils.findField(downloadRecord.getClass(),"b");
            field.setAccessible(true);
            ((Object[]) field.get(downloadRecord))[1] = status;
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkCompleted() {
        // Re-reads the strategy task and, when its status is 1, calls onCompleted on every stored
        // listener whatever the auto-download flag.
        downloadTask = Beta.getStrategyTask();
        if (downloadTask != null && downloadTask.getStatus() == 1 &&
                listeners != null) {
            for (DownloadListener listener : listeners) {
                listener.onCompleted(downloadTask);
            }
        }
    }

}
