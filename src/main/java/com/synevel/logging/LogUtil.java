package com.synevel.logging;

import app.log.c;
import app.log.d;
import app.log.f;

import org.b.a.e;

/**
 * Simply utils for log to console or log to file both.
 *
 */
public class LogUtil {

    /**
     * While true, further init calls are ignored, even with a different directory.
     */
    private static boolean initialized = false;

    // 2 is the verbose priority
    private static int consoleLevel = 2;
    private static int fileLevel = 2;

    /**
     * Clears the cached trees so the next logToFile or flushConsole searches f.c() again. It also
     * lets init run again.
     */
    public static void release() {

        fileTree = null;
        consoleTree = null;

        f.b();

        initialized = false;
    }

    public static void init(@e String directory) {
        init(directory, null);
    }

    /**
     * With a null directory only the console filter is added. A null maxLines is passed on as is.
     */
    public static void init(@e String directory, @e Integer maxLines) {
        if (!initialized) {

            initialized = true;

            f.a(new c() {
                @Override
                protected boolean a(String tag, int logLevel) {
                    // This reads the static level on every call, so setConsoleLevel takes effect
                    // at once.
                    return logLevel >= consoleLevel;
                }

                @Override
                protected int a() {
                    return 7;
                }
            });

            if (directory != null) {
                f.a(new d(directory, maxLines) {
                    @Override
                    protected boolean a(String tag, int logLevel) {
                        // Same for the file level: setFileLevel applies at once.
                        return logLevel >= fileLevel;
                    }

                    @Override
                    protected int a() {
                        return 7;
                    }
                });
            }
        }
    }

    public static int getConsoleLevel() {
        return consoleLevel;
    }

    public static void setConsoleLevel(int level) {
        consoleLevel = level;
    }

    public static int getFileLevel() {
        return fileLevel;
    }

    public static void setFileLevel(int level) {
        fileLevel = level;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static d fileTree = null;
    /**
     * The first d instance in f.c() is cached. When there is none, the log is dropped and the
     * search repeats on the next call.
     */
    public static void logToFile(@org.b.a.c String log){
        if (fileTree == null) {
            for (f.b_2 l : f.c()) {
                if (l instanceof d) {
                    fileTree = (d) l;
                    break;
                }
            }
        }
        if (fileTree != null) {
            // Priority 4 lies between the verbose (2) and warn (5) values used above.
            fileTree.a(4, log);
        }
    }

    public static f.b_2 getLogger(@org.b.a.c String tag) {
        return f.a(tag);
    }

    private static c consoleTree = null;

    public static void flush() {

        // 5 is the warn priority
        flushConsole(5);
    }

    /**
     * Same lookup as logToFile, but for the first c instance. When there is none, nothing happens.
     */
    public static void flushConsole(int logLevel) {
        if (consoleTree == null) {
            for (f.b_2 l : f.c()) {
                if (l instanceof c) {
                    consoleTree = (c) l;
                    break;
                }
            }
        }
        if (consoleTree != null) {
            consoleTree.a(logLevel);
        }


    }

    public static void verbose(@org.b.a.c String tag, @org.b.a.c String msg, Object... args) {
        getLogger(tag).a(msg, args);
    }

    public static void verbose(@org.b.a.c String msg, Object... args) {
        f.a(msg, args);
    }

    public static void verbose(@org.b.a.d Throwable t) {
        f.a(t);
    }

    public static void verbose(@org.b.a.d Throwable t, @org.b.a.c String msg, Object... args) {
        f.a(t, msg, args);
    }

    public static void debug(@org.b.a.c String tag, @org.b.a.c String msg, Object... args) {
        getLogger(tag).b(msg, args);
    }

    public static void debug(@org.b.a.c String msg, Object... args) {
        f.b(msg, args);
    }

    public static void debug(@org.b.a.d Throwable t) {
        f.b(t);
    }

    public static void debug(@org.b.a.d Throwable t, @org.b.a.c String msg, Object... args) {
        f.b(t, msg, args);
    }

    public static void info(@org.b.a.c String tag, @org.b.a.c String msg, Object... args) {
        getLogger(tag).c(msg, args);
    }

    public static void info(@org.b.a.c String msg, Object... args) {
        f.c(msg, args);
    }

    public static void info(@org.b.a.d Throwable t) {
        f.c(t);
    }

    public static void info(@org.b.a.d Throwable t, @org.b.a.c String msg, Object... args) {
        f.c(t, msg, args);
    }

    public static void warn(@org.b.a.c String tag, @org.b.a.c String msg, Object... args) {
        getLogger(tag).d(msg, args);
    }

    public static void warn(@org.b.a.c String msg, Object... args) {
        f.d(msg, args);
    }

    public static void warn(@org.b.a.d Throwable t) {
        f.d(t);
    }

    public static void warn(@org.b.a.d Throwable t, @org.b.a.c String msg, Object... args) {
        f.d(t, msg, args);
    }

    public static void error(@org.b.a.c String tag, @org.b.a.c String msg, Object... args) {
        getLogger(tag).e(msg, args);
    }

    public static void error(@org.b.a.c String msg, Object... args) {
        f.e(msg, args);
    }

    public static void error(@org.b.a.d Throwable t) {
        f.e(t);
    }

    public static void error(@org.b.a.d Throwable t, @org.b.a.c String msg, Object... args) {
        f.e(t, msg, args);
    }
}
