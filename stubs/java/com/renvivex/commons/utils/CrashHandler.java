/*
 * Stand-in for com.renvivex.commons.utils.CrashHandler (the in-house commons library), which no
 * registry serves. Only the members the app calls: build() installs a default uncaught-exception
 * handler that writes the crash to a file in the crash folder, calls the callback, then hands the
 * exception on to the handler that was installed before.
 */
package com.renvivex.commons.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface ICrashHandlerCallback {
        void onCrash(Throwable throwable);
    }

    private final String appName;
    private final String crashFolder;
    private final ICrashHandlerCallback callback;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Builder builder) {
        appName = builder.appName;
        crashFolder = builder.crashFolder;
        callback = builder.callback;
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            writeCrashFile(thread, throwable);
            if (callback != null) {
                callback.onCrash(throwable);
            }
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * Writes crash_yyyyMMdd_HHmmss_SSS.txt: the app name, the time, the thread and the stack trace.
     */
    private void writeCrashFile(Thread thread, Throwable throwable) {
        Date now = new Date();
        File dir = new File(crashFolder);
        dir.mkdirs();
        File file = new File(dir, "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(appName);
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now));
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private String appName;
        private String crashFolder;
        private ICrashHandlerCallback callback;

        public Builder(Context context) {
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setCrashFolder(String crashFolder) {
            this.crashFolder = crashFolder;
            return this;
        }

        public Builder setCrashCallback(ICrashHandlerCallback callback) {
            this.callback = callback;
            return this;
        }

        public CrashHandler build() {
            CrashHandler handler = new CrashHandler(this);
            Thread.setDefaultUncaughtExceptionHandler(handler);
            return handler;
        }
    }
}
