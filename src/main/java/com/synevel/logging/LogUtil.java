/*
 * Front end for a tree-style logger registry. init plants a console logger and, when a directory
 * is given, a disk logger; each filters by a static threshold that it reads on every call. The
 * level methods forward to BaseActivity, either directly or through a tagged logger. logToFile and
 * flushConsole find the planted loggers lazily and cache them. release uproots everything and
 * clears the caches, so init must run again before logging reaches a planted logger.
 */
package com.synevel.logging;

import app.log.BaseActivity;
import app.log.DiskLogger;
import app.log.TraceLogger;

import org.b.a.e;

/**
 * Simply utils for log to console or log to file both.
 *
 */
public class LogUtil {

    /**
     * Guards init so that a second call plants no duplicate loggers; only release clears it.
     */
    private static boolean initialized = false;

    // 2 is the verbose priority
    private static int consoleLevel = 2;
    /**
     * Same verbose default as the console threshold; release leaves both thresholds untouched.
     */
    private static int fileLevel = 2;

    /**
     * Clears the cached trees so the next logToFile or flushConsole searches BaseActivity.forest()
     * again. It also lets init run again.
     */
    public static void release() {

        fileTree = null;
        consoleTree = null;

        BaseActivity.uprootAll();

        initialized = false;
    }

    public static void init(@e String directory) {
        init(directory, null);
    }

    public static void init(@e String directory, @e Integer maxLines) {
        // The flag is set before planting, so later calls return at once even when they pass a
        // different directory or line limit.
        if (!initialized) {

            initialized = true;

            BaseActivity.plant(new TraceLogger() {
                @Override
                protected boolean isLoggable(String tag, int logLevel) {
                    // Reads the static field on each check, so setConsoleLevel applies to the
                    // already planted logger without another init. With the default 2, every
                    // priority of 2 or more is kept.
                    return logLevel >= consoleLevel;
                }

                @Override
                protected int callerDepth() {
                    return 7;
                }
            });

            // Without a directory no DiskLogger is planted here, so logToFile drops messages while
            // none exists.
            if (directory != null) {
                BaseActivity.plant(new DiskLogger(directory, maxLines) {
                    @Override
                    protected boolean isLoggable(String tag, int logLevel) {
                        return logLevel >= fileLevel;
                    }

                    @Override
                    protected int callerDepth() {
                        return 7;
                    }
                });
            }
        }
    }

    /**
     * Returns the stored threshold, which starts at 2 and persists across release.
     */
    public static int getConsoleLevel() {
        return consoleLevel;
    }

    public static void setConsoleLevel(int level) {
        consoleLevel = level;
    }

    public static int getFileLevel() {
        return fileLevel;
    }

    /**
     * Takes effect on the next check by the planted disk logger, since that logger compares
     * against this field each time.
     */
    public static void setFileLevel(int level) {
        fileLevel = level;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Cache filled by logToFile and cleared only by release, so a DiskLogger planted later is not
     * picked up while one is cached.
     */
    private static DiskLogger fileTree = null;
    /**
     * The first DiskLogger in BaseActivity.forest() is cached. When there is none, the log is
     * dropped and the search repeats on the next call.
     */
    public static void logToFile(@org.b.a.c String log){
        if (fileTree == null) {
            for (BaseActivity.BaseLogger l : BaseActivity.forest()) {
                if (l instanceof DiskLogger) {
                    fileTree = (DiskLogger) l;
                    break;
                }
            }
        }
        if (fileTree != null) {
            // Writes at fixed priority 4 straight to the cached logger, not through the
            // BaseActivity level methods.
            fileTree.write(4, log);
        }
    }

    public static BaseActivity.BaseLogger getLogger(@org.b.a.c String tag) {
        return BaseActivity.tag(tag);
    }

    /**
     * Cache filled by flushConsole and cleared only by release.
     */
    private static TraceLogger consoleTree = null;

    public static void flush() {

        // 5 is the warn priority
        flushConsole(5);
    }

    /**
     * Same lookup as logToFile, but for the first TraceLogger. When there is none, nothing happens.
     */
    public static void flushConsole(int logLevel) {
        if (consoleTree == null) {
            for (BaseActivity.BaseLogger l : BaseActivity.forest()) {
                if (l instanceof TraceLogger) {
                    consoleTree = (TraceLogger) l;
                    break;
                }
            }
        }
        if (consoleTree != null) {
            consoleTree.printStack(logLevel);
        }


    }

    /**
     * Overloads that take a tag log through the tagged logger from getLogger; the others call
     * BaseActivity's static method of the same level. The debug, info, warn and error groups below
     * follow the same pattern.
     */
    public static void verbose(@org.b.a.c String tag, @org.b.a.c String msg, Object... args) {
        getLogger(tag).v(msg, args);
    }

    public static void verbose(@org.b.a.c String msg, Object... args) {
        BaseActivity.v(msg, args);
    }

    public static void verbose(@org.b.a.d Throwable t) {
        BaseActivity.v(t);
    }

    public static void verbose(@org.b.a.d Throwable t, @org.b.a.c String msg, Object... args) {
        BaseActivity.v(t, msg, args);
    }

    public static void debug(@org.b.a.c String tag, @org.b.a.c String msg, Object... args) {
        getLogger(tag).d(msg, args);
    }

    public static void debug(@org.b.a.c String msg, Object... args) {
        BaseActivity.d(msg, args);
    }

    public static void debug(@org.b.a.d Throwable t) {
        BaseActivity.d(t);
    }

    public static void debug(@org.b.a.d Throwable t, @org.b.a.c String msg, Object... args) {
        BaseActivity.d(t, msg, args);
    }

    public static void info(@org.b.a.c String tag, @org.b.a.c String msg, Object... args) {
        getLogger(tag).i(msg, args);
    }

    public static void info(@org.b.a.c String msg, Object... args) {
        BaseActivity.i(msg, args);
    }

    public static void info(@org.b.a.d Throwable t) {
        BaseActivity.i(t);
    }

    public static void info(@org.b.a.d Throwable t, @org.b.a.c String msg, Object... args) {
        BaseActivity.i(t, msg, args);
    }

    public static void warn(@org.b.a.c String tag, @org.b.a.c String msg, Object... args) {
        getLogger(tag).w(msg, args);
    }

    public static void warn(@org.b.a.c String msg, Object... args) {
        BaseActivity.w(msg, args);
    }

    public static void warn(@org.b.a.d Throwable t) {
        BaseActivity.w(t);
    }

    public static void warn(@org.b.a.d Throwable t, @org.b.a.c String msg, Object... args) {
        BaseActivity.w(t, msg, args);
    }

    public static void error(@org.b.a.c String tag, @org.b.a.c String msg, Object... args) {
        getLogger(tag).e(msg, args);
    }

    public static void error(@org.b.a.c String msg, Object... args) {
        BaseActivity.e(msg, args);
    }

    public static void error(@org.b.a.d Throwable t) {
        BaseActivity.e(t);
    }

    public static void error(@org.b.a.d Throwable t, @org.b.a.c String msg, Object... args) {
        BaseActivity.e(t, msg, args);
    }
}
