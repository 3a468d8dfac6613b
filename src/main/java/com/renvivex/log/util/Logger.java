package com.renvivex.log.util;

import android.content.Context;
import android.util.Log;

import com.synevel.logging.LogUtil;

import app.log.BaseActivity;

/**
 * The app's logger. Each call goes straight to the app.log facade with an explicit tag, the same
 * call shape as LogUtil.x(tag, msg), so TraceLogger still finds the caller's file and line.
 */
public class Logger {

    /**
     * Plants the logcat tree and, with writeToFile, the file tree, which deletes files older than
     * keepDays days. Lines go to logcat only with console.
     */
    public static void init(Context context, boolean console, boolean writeToFile, int keepDays) {
        LogUtil.setConsoleLevel(console ? Log.VERBOSE : Log.ASSERT + 1);
        // DiskLogger takes the age in milliseconds.
        LogUtil.init(writeToFile ? context.getPackageName() : null, keepDays * 24 * 3600 * 1000);
    }

    public static void d(String tag, String msg) {
        BaseActivity.tag(tag).d(msg);
    }

    public static void debug(String tag, String msg) {
        BaseActivity.tag(tag).d(msg);
    }

    public static void verbose(String tag, String msg) {
        BaseActivity.tag(tag).v(msg);
    }

    public static void info(String tag, String msg) {
        BaseActivity.tag(tag).i(msg);
    }

    public static void warn(String tag, String msg) {
        BaseActivity.tag(tag).w(msg);
    }

    public static void error(String tag, String msg) {
        BaseActivity.tag(tag).e(msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        BaseActivity.tag(tag).e(t, msg);
    }

    /**
     * A failure line, logged at error level.
     */
    public static void f(String tag, String msg) {
        BaseActivity.tag(tag).e(msg);
    }

    public static void log(String tag, String msg) {
        BaseActivity.tag(tag).d(msg);
    }
}
