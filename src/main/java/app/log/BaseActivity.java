/*
 * Routes static log calls to a changeable set of BaseLogger outputs. Callers plant loggers into a
 * shared copy-on-write list. Every static level method hands its arguments to one anonymous
 * fan-out logger, which calls the same overload on each planted logger. Each of those builds the
 * final text in prepareLog and writes it through its own log. A one-shot tag travels separately:
 * tag() stores it in each planted logger's per-thread slot, and that logger's next prepareLog on
 * the same thread reads and clears it. Calls made while nothing is planted do nothing.
 */
package app.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The static logging facade: each call goes through SOUL to every planted BaseLogger. The name
 * has nothing to do with activities.
 *
 * The call chain is fixed, because TraceLogger finds the caller at a fixed stack depth: a static
 * method here calls SOUL, SOUL calls the same method of each tree, and that calls prepareLog, which
 * calls tag() and log().
 */
public class BaseActivity {

    /**
     * Copy-on-write, so each fan-out loops over a snapshot: planting or uprooting from another
     * thread, or from inside a logger's log, changes only later calls. add does not check for
     * duplicates, so a logger planted twice writes every message twice.
     */
    private static final List<BaseLogger> FOREST = new CopyOnWriteArrayList<>();

    /**
     * Fans each call out to the planted trees.
     */
    private static final BaseLogger SOUL = new BaseLogger() {
        // Each override passes args on as the same Object array rather than wrapping it as one
        // element, so the logger's String.format sees the caller's arguments. The call goes
        // straight to the tree with no helper in between, which keeps the stack depth fixed.
        @Override
        public void v(String message, Object... args) {
            for (BaseLogger tree : FOREST) {
                tree.v(message, args);
            }
        }

        @Override
        public void v(Throwable t) {
            for (BaseLogger tree : FOREST) {
                tree.v(t);
            }
        }

        @Override
        public void v(Throwable t, String message, Object... args) {
            for (BaseLogger tree : FOREST) {
                tree.v(t, message, args);
            }
        }

        @Override
        public void d(String message, Object... args) {
            for (BaseLogger tree : FOREST) {
                tree.d(message, args);
            }
        }

        @Override
        public void d(Throwable t) {
            for (BaseLogger tree : FOREST) {
                tree.d(t);
            }
        }

        @Override
        public void d(Throwable t, String message, Object... args) {
            for (BaseLogger tree : FOREST) {
                tree.d(t, message, args);
            }
        }

        @Override
        public void i(String message, Object... args) {
            for (BaseLogger tree : FOREST) {
                tree.i(message, args);
            }
        }

        @Override
        public void i(Throwable t) {
            for (BaseLogger tree : FOREST) {
                tree.i(t);
            }
        }

        @Override
        public void i(Throwable t, String message, Object... args) {
            for (BaseLogger tree : FOREST) {
                tree.i(t, message, args);
            }
        }

        @Override
        public void w(String message, Object... args) {
            for (BaseLogger tree : FOREST) {
                tree.w(message, args);
            }
        }

        @Override
        public void w(Throwable t) {
            for (BaseLogger tree : FOREST) {
                tree.w(t);
            }
        }

        @Override
        public void w(Throwable t, String message, Object... args) {
            for (BaseLogger tree : FOREST) {
                tree.w(t, message, args);
            }
        }

        @Override
        public void e(String message, Object... args) {
            for (BaseLogger tree : FOREST) {
                tree.e(message, args);
            }
        }

        @Override
        public void e(Throwable t) {
            for (BaseLogger tree : FOREST) {
                tree.e(t);
            }
        }

        @Override
        public void e(Throwable t, String message, Object... args) {
            for (BaseLogger tree : FOREST) {
                tree.e(t, message, args);
            }
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Never reached: every level method above only fans out.
        }
    };

    /**
     * Takes effect from the next log call; the list keeps planting order, which is the order in
     * which loggers receive each message.
     */
    public static void plant(BaseLogger tree) {
        FOREST.add(tree);
    }

    /**
     * Tags already set through tag() stay in the uprooted loggers' thread-local slots; if one of
     * them is planted again, its next call on that thread still uses that tag.
     */
    public static void uprootAll() {
        FOREST.clear();
    }

    /**
     * The planted trees, in planting order.
     */
    public static List<BaseLogger> forest() {
        // Returns the backing list itself, not a snapshot, so add or clear on the result changes
        // the planted set just as plant and uprootAll do.
        return FOREST;
    }

    /**
     * Sets a one-shot tag on every planted tree for the next call on this thread, and returns the
     * logger that fans that call out.
     */
    public static BaseLogger tag(String tag) {
        // Only loggers planted at this moment get the tag; one planted afterwards logs the next
        // call untagged. If the returned logger is never used, the tag stays set and applies to
        // the next log call from this thread.
        for (BaseLogger tree : FOREST) {
            tree.explicitTag.set(tag);
        }
        // Returning the fan-out logger rather than a tree makes tagged calls take the same path as
        // the static methods below: fan-out, then tree level method, then prepareLog.
        return SOUL;
    }

    public static void v(String message, Object... args) {
        SOUL.v(message, args);
    }

    public static void v(Throwable t) {
        SOUL.v(t);
    }

    public static void v(Throwable t, String message, Object... args) {
        SOUL.v(t, message, args);
    }

    public static void d(String message, Object... args) {
        SOUL.d(message, args);
    }

    public static void d(Throwable t) {
        SOUL.d(t);
    }

    public static void d(Throwable t, String message, Object... args) {
        SOUL.d(t, message, args);
    }

    public static void i(String message, Object... args) {
        SOUL.i(message, args);
    }

    public static void i(Throwable t) {
        SOUL.i(t);
    }

    public static void i(Throwable t, String message, Object... args) {
        SOUL.i(t, message, args);
    }

    public static void w(String message, Object... args) {
        SOUL.w(message, args);
    }

    public static void w(Throwable t) {
        SOUL.w(t);
    }

    public static void w(Throwable t, String message, Object... args) {
        SOUL.w(t, message, args);
    }

    public static void e(String message, Object... args) {
        SOUL.e(message, args);
    }

    public static void e(Throwable t) {
        SOUL.e(t);
    }

    public static void e(Throwable t, String message, Object... args) {
        SOUL.e(t, message, args);
    }

    /**
     * One log output. Each level method calls prepareLog once, which formats the message and
     * passes it to log.
     */
    public abstract static class BaseLogger {

        /**
         * Package-private so the outer class can set it, and a ThreadLocal so a tag set on one
         * thread never labels another thread's messages. Each logger has its own slot, which is
         * why tag() writes to every planted logger.
         */
        final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        /**
         * Returns the one-shot tag set through BaseActivity.tag, or null, and clears it.
         */
        protected String tag() {
            String tag = explicitTag.get();
            // Removing only when a value is present leaves the slot untouched on untagged calls;
            // after removal the next call gets null until tag() is called again.
            if (tag != null) {
                explicitTag.remove();
            }
            return tag;
        }

        public void v(String message, Object... args) {
            // A null Throwable and the caller's args; with no args the array is empty, not null.
            prepareLog(Log.VERBOSE, null, message, args);
        }

        public void v(Throwable t) {
            // No args are passed, so prepareLog receives an empty array and a null message, and
            // the stack trace alone becomes the message.
            prepareLog(Log.VERBOSE, t, null);
        }

        public void v(Throwable t, String message, Object... args) {
            prepareLog(Log.VERBOSE, t, message, args);
        }

        public void d(String message, Object... args) {
            prepareLog(Log.DEBUG, null, message, args);
        }

        public void d(Throwable t) {
            prepareLog(Log.DEBUG, t, null);
        }

        public void d(Throwable t, String message, Object... args) {
            prepareLog(Log.DEBUG, t, message, args);
        }

        public void i(String message, Object... args) {
            prepareLog(Log.INFO, null, message, args);
        }

        public void i(Throwable t) {
            prepareLog(Log.INFO, t, null);
        }

        public void i(Throwable t, String message, Object... args) {
            prepareLog(Log.INFO, t, message, args);
        }

        public void w(String message, Object... args) {
            prepareLog(Log.WARN, null, message, args);
        }

        public void w(Throwable t) {
            prepareLog(Log.WARN, t, null);
        }

        public void w(Throwable t, String message, Object... args) {
            prepareLog(Log.WARN, t, message, args);
        }

        public void e(String message, Object... args) {
            prepareLog(Log.ERROR, null, message, args);
        }

        public void e(Throwable t) {
            prepareLog(Log.ERROR, t, null);
        }

        public void e(Throwable t, String message, Object... args) {
            prepareLog(Log.ERROR, t, message, args);
        }

        /**
         * Returns true by default; a subclass can filter here by priority (Log.VERBOSE up to
         * Log.ERROR) and by the tag, which is null on untagged calls.
         */
        protected boolean isLoggable(String tag, int priority) {
            return true;
        }

        /**
         * Formats the message with String.format only when there are arguments, and appends the
         * stack trace of t. Nothing is logged without a message or a Throwable.
         */
        private void prepareLog(int priority, Throwable t, String message, Object... args) {
            // Read first, so the one-shot tag is consumed even when isLoggable rejects the call or
            // nothing is logged, and it cannot leak into a later call.
            String tag = tag();
            if (!isLoggable(tag, priority)) {
                return;
            }
            // An empty message counts as none: e("") logs nothing, and e(t, "") logs only the
            // stack trace of t.
            if (message != null && message.length() == 0) {
                message = null;
            }
            if (message == null) {
                if (t == null) {
                    return;
                }
                message = stackTraceString(t);
            } else {
                // Without args the message is used as written, so e("50% done") is logged as is.
                // With args it is a format string, so e("%d%% done", 50) gives "50% done". A
                // pattern that does not fit its args makes String.format throw here.
                if (args != null && args.length > 0) {
                    message = String.format(message, args);
                }
                if (t != null) {
                    // The trace follows a newline, and t still reaches log, so an output can use
                    // the Throwable as well as the text.
                    message += "\n" + stackTraceString(t);
                }
            }
            log(priority, tag, message, t);
        }

        private String stackTraceString(Throwable t) {
            // The StringWriter grows past its 256-character start as needed. The PrintWriter does
            // not flush on its own, so the flush below must run before toString.
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            t.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }

        /**
         * Receives the final text, never null, and the tag, which may be null; t is null unless
         * the caller gave one.
         */
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }
}
