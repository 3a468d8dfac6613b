package com.renvivex.swstclient.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.prompt.PromptManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Static helpers for the device: display, Wi-Fi, network, app state, input method and packages.
 * Those without a Context argument use the application context.
 */
public class SystemInfoUtils {

    private static final String[] IMM_VIEW_FIELDS = {"mServedView", "mNextServedView"};

    private static WifiInfo wifiInfo;
    private static int cachedScreenWidth;
    private static int cachedScreenHeight;

    private SystemInfoUtils() {
    }

    private static Context context() {
        return MyApplication.getAppContext();
    }

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Full display height, including the navigation bar.
     */
    public static int getRealScreenHeight() {
        return realMetrics().heightPixels;
    }

    /**
     * Full display size as first read; it does not follow later rotations.
     */
    public static int getCachedScreenWidth() {
        if (cachedScreenWidth == 0) {
            cacheScreenSize();
        }
        return cachedScreenWidth;
    }

    public static int getCachedScreenHeight() {
        if (cachedScreenHeight == 0) {
            cacheScreenSize();
        }
        return cachedScreenHeight;
    }

    private static void cacheScreenSize() {
        DisplayMetrics metrics = realMetrics();
        cachedScreenWidth = metrics.widthPixels;
        cachedScreenHeight = metrics.heightPixels;
    }

    private static DisplayMetrics realMetrics() {
        WindowManager windowManager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Diagonal of the display in inches, to one decimal.
     */
    public static double getScreenSizeInches() {
        DisplayMetrics metrics = realMetrics();
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.round(Math.sqrt(width * width + height * height) * 10) / 10.0;
    }

    /**
     * Total memory in GB, to one decimal.
     */
    public static double getTotalMemoryGb() {
        ActivityManager activityManager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return Math.round(memoryInfo.totalMem * 10.0 / (1024 * 1024 * 1024)) / 10.0;
    }

    /**
     * 64 when the system runs 64-bit code, else 32.
     */
    public static int getCpuBits() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0 ? 64 : 32;
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * While lock mode is on (PromptManager active), nothing may be started: the hint is shown and
     * true returned. Returns false when starting is allowed.
     */
    public static boolean showLockModeHint(Context context) {
        PromptManager promptManager = PromptManager.getInstance();
        if (promptManager.isActive()) {
            ToastUtils.showToast(context, R.string.lock_mode_locked_hint);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the soft keyboard was showing and is now hidden.
     */
    public static boolean hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleSoftInput2() {
        InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Drops the input method manager's references to views that have left their window, so a
     * closed dialog or activity is not kept alive through them.
     */
    public static void resetInputMethodManager() {
        InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        for (String name : IMM_VIEW_FIELDS) {
            try {
                Field field = findField(InputMethodManager.class, name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && !((View) value).isAttachedToWindow()) {
                    field.set(imm, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the audio mode back to normal once playback is over.
     */
    public static void resetAudioManager() {
        AudioManager audioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * A field declared by this very class (not inherited); callers walk up the hierarchy.
     */
    public static Field findField(Class clazz, String name) throws NoSuchFieldException {
        return clazz.getDeclaredField(name);
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private static WifiManager wifiManager() {
        return (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo wifiInfo() {
        if (wifiInfo == null) {
            refreshWifiInfo();
        }
        return wifiInfo;
    }

    /**
     * Reads the Wi-Fi connection again; the getters below use the last one read.
     */
    public static void refreshWifiInfo() {
        wifiInfo = wifiManager().getConnectionInfo();
    }

    /**
     * The phone's IPv4 address on Wi-Fi as WifiInfo gives it (first octet in the low byte), 0 when
     * not known yet.
     */
    public static int getIpAddress2() {
        return wifiInfo().getIpAddress();
    }

    public static String getWifiSsidUnquoted() {
        String ssid = wifiInfo().getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * "5G" or "2.4G" by the connection's frequency, "unknown" otherwise.
     */
    public static String getWifiBand() {
        int frequency = wifiInfo().getFrequency();
        if (frequency >= 4900 && frequency < 5900) {
            return "5G";
        } else if (frequency >= 2400 && frequency < 2500) {
            return "2.4G";
        }
        return "unknown";
    }

    public static boolean isWifiEnabled2() {
        return wifiManager().isWifiEnabled();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return isProcessForeground(activityManager, context.getPackageName());
    }

    /**
     * Whether the given class is the top activity of this app's foremost task.
     */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        return !tasks.isEmpty() && className.equals(tasks.get(0).topActivity.getClassName());
    }

    /**
     * Whether the process named after the package is running with foreground importance.
     */
    public static boolean isProcessForeground(ActivityManager activityManager, String packageName) {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isServiceRunning(ActivityManager activityManager, String serviceName) {
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAndroid7OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
