/*
 * Prints to Android's Log, supplying a tag from the calling class when none is set and appending
 * the caller's file and line to each message. tag() and formatMessage share hasExplicitTag: tag()
 * sets it when super.tag() is non-null, and formatMessage reads it to look one frame shallower,
 * then clears it. The flag therefore only affects a formatMessage call that follows tag(). Callers
 * are found at a fixed stack index; only when the stack is no deeper than that index does the code
 * scan for the first frame outside TraceLogger and LogUtil. Messages of 4000 characters or more
 * are split per line and per 4000 characters, and printStack dumps a range of frames as one debug
 * entry.
 */
package app.log;

import android.util.Log;

import com.synevel.logging.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceLogger extends BaseActivity.BaseLogger {

    private static final int MAX_LENGTH = 4000;

    /**
     * Stack index of the caller, counted from the Throwable created inside tag() or formatMessage.
     */
    private static final int STACK_DEPTH = 6;

    /**
     * Derived tags are cut to 23 characters.
     */
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Matches trailing anonymous-class suffixes such as "$1$2".
     */
    private static final Pattern ANONYMOUS_SUFFIX_PATTERN =
            Pattern.compile("(\\$\\d+)+$");

    private boolean hasExplicitTag = false;

    /**
     * Used only by formatMessage; tag() reads STACK_DEPTH directly, so overriding this does not
     * move the derived tag.
     */
    protected int callerDepth() {
        return STACK_DEPTH;
    }

    /**
     * Example: "com.x.Foo$1$2" loses "$1$2", then its package, giving "Foo"; a longer simple name
     * keeps its first 23 characters.
     */
    protected String callerSimpleName(StackTraceElement stackTraceElement) {
        String tag = stackTraceElement.getClassName();
        Matcher m = ANONYMOUS_SUFFIX_PATTERN.matcher(tag);
        if (m.find()) {
            tag = m.replaceAll("");
        }
        // With no dot, lastIndexOf gives -1, so the whole name is kept.
        tag = tag.substring(tag.lastIndexOf('.') + 1);
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    @Override
    protected String tag() {
        String tag = super.tag();
        if (tag != null) {
            hasExplicitTag = true;
            return tag;
        }

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        boolean found = false;
        int desiredDepth = TraceLogger.STACK_DEPTH;
        // A stack deeper than six frames takes index 6 directly, whatever class it belongs to.
        // Otherwise the first frame outside TraceLogger and LogUtil is used, e.g. index 2 when
        // frames 0 and 1 are TraceLogger.
        if (stackTrace.length <= TraceLogger.STACK_DEPTH) {
            for (int i = 0; i < stackTrace.length; i++) {
                String className = stackTrace[i].getClassName();
                if (className.equals(TraceLogger.class.getName())
                        || className.equals(LogUtil.class.getName())) {
                    continue;
                }
                found = true;
                desiredDepth = i;
                break;
            }
            if (!found) {
                // Every frame belongs to TraceLogger or LogUtil, so a fixed tag is used.
                return "Logger";
            }
        }

        StackTraceElement caller = stackTrace[desiredDepth];

        return callerSimpleName(caller);
    }


    protected String formatMessage(String message) {
        int desiredDepth;
        if (hasExplicitTag) {
            // An explicit tag means one frame fewer, so the default looks at index 5 instead of 6.
            desiredDepth = callerDepth() - 1;
        } else {
            desiredDepth = callerDepth();
        }
        // Cleared on every call so the explicit-tag shift applies to one entry only.
        hasExplicitTag = false;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        boolean found = false;
        if (stackTrace.length <= desiredDepth) {
            for (int i = 0; i < stackTrace.length; i++) {
                String className = stackTrace[i].getClassName();
                if (className.equals(TraceLogger.class.getName())
                        || className.equals(LogUtil.class.getName())) {
                    continue;
                }
                found = true;
                desiredDepth = i;
                break;
            }
            if (!found) {
                // The whole message, not just the location, becomes an empty string here.
                return "";
            }
        }
        StackTraceElement caller = stackTrace[desiredDepth];

        // Example result: "hello (Foo.java:42)".
        return new StringBuilder()
                .append(message)
                .append(" (")
                .append(caller.getFileName())
                .append(":")
                .append(caller.getLineNumber())
                .append(")")
                .toString();
    }

    @Override
    protected void log(int priority, String tag, String msg, Throwable tr) {
        msg = formatMessage(msg);
        printChunked(priority, tag, msg, tr);
    }

    private void printChunked(int priority, String tag, String msg, Throwable tr) {
        // Short messages go out in one call; ASSERT is routed through Log.wtf and every other
        // priority through Log.println.
        if (msg.length() < MAX_LENGTH) {
            if (priority == Log.ASSERT) {
                Log.wtf(tag, msg);
            } else {
                Log.println(priority, tag, msg);
            }
            return;
        }

        // Split by line, then ensure each line can fit into Log's maximum length.
        for (int i = 0, length = msg.length(); i < length; i++) {
            // Example: 9000 characters with no newline give parts [0,4000), [4000,8000) and
            // [8000,9000). After a line ends, the loop's i++ steps past the '\n', so newlines are
            // not printed.
            int newline = msg.indexOf('\n', i);
            newline = newline != -1 ? newline : length;
            do {
                int end = Math.min(newline, i + MAX_LENGTH);
                String part = msg.substring(i, end);
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, part);
                } else {
                    Log.println(priority, tag, part);
                }
                i = end;
            } while (i < newline);
        }
    }

    /**
     * Starts at index 2, skipping this method's own frame and the next one. The first frame from
     * there not in TraceLogger or LogUtil sets both the offset and the tag; if none is found, the
     * offset stays 2 and the tag stays "Logger".
     */
    public void printStack(int methodCount) {

        String tag = "Logger";

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        int stackOffset = 2;
        for (int i = stackOffset; i < stackTrace.length; i++) {
            String className = stackTrace[i].getClassName();
            if (className.equals(TraceLogger.class.getName())
                    || className.equals(LogUtil.class.getName())) {
                continue;
            }
            tag = shortClassName(className);
            stackOffset = i;
            break;
        }

        // Clamps the count to the frames left, e.g. 10 frames, offset 3 and a request of 20 give 7
        // frames, indices 3 to 9.
        if (methodCount + stackOffset > stackTrace.length) {
            methodCount = stackTrace.length - stackOffset;
        }
        // A count of 0, passed in or reached by clamping, means every frame from the offset;
        // indices past the end are skipped below.
        if (methodCount == 0) {
            methodCount = stackTrace.length;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < methodCount; i++) {
            int stackIndex = i + stackOffset;
            if (stackIndex >= stackTrace.length) {
                continue;
            }
            StackTraceElement e = stackTrace[stackIndex];
            builder.append(' ')
                    .append(e.getClassName())
                    .append(".")
                    .append(e.getMethodName())
                    .append(" ")
                    .append(" (")
                    .append(e.getFileName())
                    .append(":")
                    .append(e.getLineNumber())
                    .append(")")
                    .append("\n");
        }
        // Always DEBUG, and it goes through printChunked, so long dumps are split at line breaks.
        printChunked(Log.DEBUG, tag, builder.toString(), null);
    }

    /**
     * Only drops the package, e.g. "a.b.Outer$Inner" becomes "Outer$Inner"; unlike
     * callerSimpleName it neither strips suffixes nor truncates.
     */
    private String shortClassName(String className) {
        return className.substring(className.lastIndexOf(".") + 1);
    }
}
