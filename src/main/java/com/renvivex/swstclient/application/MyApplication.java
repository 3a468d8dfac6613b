/*
 * Sets up the app process in onCreate: the crash handler goes in first, the application context is
 * published, and then toasts, Bugly upgrade and crash reporting, logging, the event bus, activity
 * tracking and analytics start in that order. Bugly upgrade callbacks drive UpdateHandler and post
 * a show-update-dialog event on the event bus, whose handler is registered in initCoreManager.
 * Activity start and stop callbacks start and stop a keep-alive service while the process is in
 * the background. onTerminate undoes that tracking before releasing the event bus and ending the
 * analytics session.
 */
package com.renvivex.swstclient.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.app.startup.AppInitializer;
import com.renvivex.commons.utils.CrashHandler;
import com.renvivex.config.callback.ErrorCallback;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.codec.UpdateHandler;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.UpdateDialogHandler;
import com.renvivex.swstclient.model.BufferPool;
import com.renvivex.swstclient.service.KeepAliveService;
import com.renvivex.swstclient.session.SessionManager;
import com.renvivex.swstclient.util.BitmapUtils;
import com.renvivex.swstclient.util.ChannelUtils;
import com.renvivex.swstclient.util.CrashLogger;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.util.ToastUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class MyApplication extends Application {

    private static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Static copy of the application context, null until onCreate runs; initBugly and the
     * keep-alive service helpers read it, so it must be set before initBugly.
     */
    private static Context appContext;
    /**
     * True after an activity stop left the process out of the foreground, and cleared by the next
     * activity start; it keeps starts that did not follow such a stop from stopping the service.
     */
    private boolean keepAliveRequested;
    private ActivityLifecycleCallbacks lifecycleCallbacks;
    private String packageName;
    private String keepAliveServiceName;
    private ActivityManager activityManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed before every other step so it is already in place while the later init steps
        // run.
        initCrashHandler();

        // Must come before initBugly, which builds its crash strategy and crash-log callback from
        // appContext.
        appContext = getApplicationContext();

        ToastUtils.init(this);
        initBugly();
        initLogger();
        initCoreManager();
        initActivityTracking();
        initAnalytics();

        AppInitializer.init(this);
    }

    private void  initCoreManager() {
        // Initialize EventBus
        EventBus.getInstance().register(UpdateDialogHandler.class);
        EventBus.getInstance().register(ClassRegistrationController.class);
        EventBus.getInstance().setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Logger.error(TAG, "CoreManager throw error", error);
            }
        });
        EventBus.getInstance().init();
    }

    private void initAnalytics() {
        // The channel is set before any event is tracked.
        EventReporter.setChannel(getString(R.string.channel_name));
        EventReporter.trackEvent("platform", (Object) "Android");
        EventReporter.trackEvent("platform_type", (Object) "Client");
        EventReporter.trackEvent("screen_size", SystemInfoUtils.getScreenSizeInches());
        EventReporter.trackEvent("mem", SystemInfoUtils.getTotalMemoryGb());
        EventReporter.trackEvent("os_bit", SystemInfoUtils.getCpuBits());
        // The result is "student" when logged in and online, "renvivex" when logged in but offline,
        // and an empty string when not logged in.
        EventReporter.trackEvent("account_type", (Object) (SessionManager.getInstance().isLoggedIn()
                ? (SessionManager.getInstance().isOnline() ? "student" : "renvivex") : ""));
        // initialize runs after the device and account properties are recorded and before the
        // first click is tracked.
        EventReporter.initialize(this);
        EventReporter.trackClick("client_app_use");
    }

    private void initCrashHandler() {
        String folderName;
        // Crash files go under the app's external files dir when external storage is mounted;
        // otherwise, or when getExternalFilesDir returns null, resolveCrashDir falls back to the
        // cache dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            folderName = resolveCrashDir(getExternalFilesDir(".crash"));
        } else {
            folderName = resolveCrashDir(null);
        }

        new CrashHandler.Builder(this)
                .setAppName(getString(com.synevel.maxme.R.string.app_name))
                .setCrashFolder(folderName)
                .setCrashCallback(new CrashHandler.ICrashHandlerCallback() {
                    @Override
                    public void onCrash(Throwable throwable) {
                        Logger.error(TAG, "crash", throwable);
                        throwable.printStackTrace();
                        // The event bus is released on every crash, as it is in onTerminate.
                        EventBus.getInstance().release();
                    }
                })
                .build();
    }

    /**
     * Returns the crash folder path with a trailing separator; a dir at /a/files/.crash gives
     * "/a/files/.crash/", while null appends ".crash" to the cache dir path, so "/a/cache" becomes
     * "/a/cache.crash/".
     */
    private String resolveCrashDir(File crashDir) {
        String dir = crashDir != null ? crashDir.getPath() : getCacheDir() + ".crash";
        return dir + File.separator;
    }

    private void initLogger() {
        Logger.init(this, false, true, 7);
    }

    @Override
    public void onTerminate() {
        // release runs first because it still needs activityManager and the lifecycle callbacks
        // registered in onCreate.
        release();
        EventBus.getInstance().release();
        EventReporter.endSession();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Under low memory both the image cache and the buffer pool are emptied.
        BitmapUtils.clearImageCache();
        BufferPool.clear();
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    private void initBugly() {
        // Every Beta setting here is assigned before Bugly.init at the end of this method.
        Beta.autoInit = true;

        Beta.storageDir = Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Beta.enableNotification = false;
        Beta.autoDownloadOnWifi = true;
        // 不需要自动检查更新
        Beta.autoCheckUpgrade = false;
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int i, UpgradeInfo upgradeInfo, boolean isManual, boolean fromLogin) {
                // A null UpgradeInfo is ignored. For a check the user did not start, a package not
                // yet downloaded (matched by MD5) is fetched in the background when a network is
                // connected; an already downloaded package, or no network, shows the update dialog
                // at once. Manual checks only record the result.
                if (upgradeInfo != null) {
                    UpdateHandler.getInstance().onUpgradeChecked(true, upgradeInfo);
                    if (!isManual && !UpdateHandler.getInstance().isDownloaded(upgradeInfo.apkMd5)
                            && SystemInfoUtils.isNetworkConnected(MyApplication.this)) {
                        // version not downloaded yet: download it in the background
                        UpdateHandler.getInstance().clearDownloadDir();
                        UpdateHandler.getInstance().startDownload(false);
                    } else if (!isManual) {
                        // The dialog event is posted before onDownloadComplete, the same order
                        // used in onDownloadCompleted below.
                        postUpgradeEvent(upgradeInfo);
                        UpdateHandler.getInstance().onDownloadComplete();
                    }
                }
            }
        };

        Beta.upgradeStateListener = new UpgradeStateListener() {

            @Override
            public void onUpgradeSuccess(boolean isManual) {
                Logger.debug(TAG, "UPGRADE_SUCCESS: " + Beta.getStrategyTask().getMD5() + ", " + isManual);
                UpdateHandler.getInstance().checkCompleted();
            }

            @Override
            public void onUpgradeFailed(boolean b) {
                Logger.debug(TAG, "UPGRADE_FAILED");
                UpdateHandler.getInstance().setError();
            }

            @Override
            public void onUpgrading(boolean b) {
                Logger.debug(TAG, "UPGRADE_CHECKING");
            }

            @Override
            public void onDownloadCompleted(boolean isManual) {
                Logger.debug(TAG, "onDownloadCompleted: " + isManual + ", " + Beta.getStrategyTask().getSaveFile().getAbsolutePath());
                // When UpdateHandler does not report an automatic download, the saved file is
                // recorded and the update dialog shown here; in either case onDownloadComplete is
                // called.
                if (!UpdateHandler.getInstance().isAutoDownload()) {
                    UpdateHandler.getInstance().setSaveFile(Beta.getStrategyTask(), "/test", true);
                    postUpgradeEvent(UpdateHandler.getInstance().getUpgradeInfo());
                }
                UpdateHandler.getInstance().onDownloadComplete();
            }

            @Override
            public void onUpgradeNoVersion(boolean b) {
                Logger.debug(TAG, "UPGRADE_NO_VERSION");
                // A check that finds no version is reported with false and no UpgradeInfo.
                UpdateHandler.getInstance().onUpgradeChecked(false, null);
            }
        };
        // using userStrategy for custom strategy
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(appContext);
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                Logger.debug(TAG, "onCrashHandleStart2GetExtraDatas");
                CrashLogger.saveCrashLog(appContext, crashType + errorType + errorMessage + errorStack);
                return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
            }
        });

        // init bugly SDK
        Bugly.init(getApplicationContext(), getString(R.string.bugly_app_id), false, ChannelUtils.isGeneralChannel() ? userStrategy : null);
    }

    /**
     * The UpgradeInfo is sent as the event payload to the handler for ACTION_SHOW_UPDATE_DIALOG.
     */
    private void postUpgradeEvent(UpgradeInfo upgradeInfo) {
        EventBus.getInstance().post(new Event(UpdateDialogHandler.ACTION_SHOW_UPDATE_DIALOG), upgradeInfo);
    }

    private void initActivityTracking() {
        // These three values are cached here so the lifecycle callbacks and keep-alive helpers can
        // reuse them on every activity start and stop.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = getPackageName();
        keepAliveServiceName = KeepAliveService.class.getName();

        lifecycleCallbacks = new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Every activity start counts as a return to the foreground.
                onAppForeground();
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // A stop matters only when the process check in onAppBackground finds the process
                // no longer in the foreground.
                onAppBackground();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };

        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void onAppForeground() {
        // The service is started or stopped only when the isAndroid7OrLater check is false;
        // otherwise only the flag changes.
        if (keepAliveRequested) {
            keepAliveRequested = false;
            if (!SystemInfoUtils.isAndroid7OrLater()) {
                stopKeepAliveService();
            }
        }
    }

    private void onAppBackground() {
        if (!SystemInfoUtils.isProcessForeground(activityManager, packageName)) {
            keepAliveRequested = true;
            if (!SystemInfoUtils.isAndroid7OrLater()) {
                startKeepAliveService();
            }
        }
    }

    private void startKeepAliveService() {
        Intent intent = new Intent(appContext, KeepAliveService.class);
        appContext.startService(intent);
    }

    private void stopKeepAliveService() {
        // A stop intent is sent only when the running check finds the service.
        if (SystemInfoUtils.isServiceRunning(activityManager, keepAliveServiceName)) {
            Intent intent = new Intent(appContext, KeepAliveService.class);
            appContext.stopService(intent);
        }
    }

    private void release() {
        // Must run before activityManager is cleared, since stopKeepAliveService passes it to the
        // running check.
        stopKeepAliveService();

        activityManager = null;
        unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
