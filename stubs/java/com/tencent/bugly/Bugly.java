/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.Bugly (crash report and upgrade SDK), which no
 * registry serves under the names the app uses. Pure Java, with only the members the app calls:
 * it contacts no server and uploads nothing.
 */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Bugly {

    private static final String TAG = "Bugly";

    /** Java crash, the only crash type a pure-Java capture sees. */
    private static final int CRASH_TYPE_JAVA = 0;

    /**
     * With a strategy that carries a crash callback, an uncaught exception calls the callback on
     * the crashing thread and then goes on to the previous handler. Whatever extra data the
     * callback returns is dropped, as there is no upload.
     */
    public static synchronized void init(Context context, String appId, boolean isDebug, BuglyStrategy strategy) {
        Log.i(TAG, "init: appId " + appId + ", debug " + isDebug + " (stand-in: no upload)");
        final CrashReport.CrashHandleCallback callback = strategy != null ? strategy.getCrashHandleCallback() : null;
        if (callback == null) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    StringWriter stack = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(stack));
                    callback.onCrashHandleStart2GetExtraDatas(CRASH_TYPE_JAVA,
                            throwable.getClass().getName(), throwable.getMessage(), stack.toString());
                } finally {
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            }
        });
    }
}
