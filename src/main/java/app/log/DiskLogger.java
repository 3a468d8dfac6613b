/*
 * Logger that writes entries to disk instead of printing them, since its log override does not
 * call the parent's. Each entry becomes a padded level name, a millisecond timestamp, an optional
 * tag, and the message with its caller's file and line. It ends with a line separator and is
 * posted to a DiskLogWriteHandler on its own HandlerThread, so file I/O stays off the calling
 * thread. Files go under <external storage>/Logs/<logName>/ and expire after maxAge, ten days by
 * default. write posts raw text with no formatting.
 */
package app.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DiskLogger extends TraceLogger {

    private static final String FULL_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final String SEPARATOR = " ";

    private static final String NEWLINE = System.getProperty("line.separator");

    private final Handler handler;

    private final Calendar calendar;

    private final SimpleDateFormat dateFormat;

    private String logName = "Default";

    /**
     * 10 days in milliseconds: 10*24*3600*1000 = 864000000, which fits in an int.
     */
    private Integer maxAge = 10 * 24 * 3600 * 1000;

    /**
     * An empty logName keeps "Default"; a null or non-positive maxAge keeps the ten-day default.
     */
    public DiskLogger(@org.b.a.c String logName, @org.b.a.e Integer maxAge) {
        if (!TextUtils.isEmpty(logName)) {
            this.logName = logName;
        }
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(FULL_DATE_PATTERN, Locale.CHINA);
        if (maxAge != null) {
            if (maxAge.intValue() > 0) {
                this.maxAge = maxAge;
            }
        }
        // Must come after logName and maxAge are set, since createHandler reads both.
        handler = createHandler();
    }

    private Handler createHandler() {
        String logDir = externalStoragePath();
        if (!TextUtils.isEmpty(logDir)) {
            // For example, a storage root "/x" with the default name gives "/x/Logs/Default/".
            logDir += File.separatorChar + "Logs" + File.separatorChar + logName + File.separatorChar;
        } else {
            // An empty directory makes the handler drop every message it receives.
            logDir = "";
        }
        HandlerThread thread = new HandlerThread("Acme.Logger." + logDir);
        thread.start();
        // calendar and dateFormat are used only by the writer thread. log formats with its own
        // instances.
        return new DiskLogWriteHandler(thread.getLooper(), logDir, maxAge, calendar, dateFormat);
    }


    private String externalStoragePath() {
        String path = "";
        try {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception e) {
            Log.w("LoggerErr", "获取默认路径失败!!!");
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Names are padded to seven characters so the timestamps that follow line up; any unrecognised
     * priority prints as UNKNOWN.
     */
    private String levelName(int level) {
        String name;
        switch (level) {
            case Log.VERBOSE:
                name = "VERBOSE";
                break;
            case Log.DEBUG:
                name = "DEBUG  ";
                break;
            case Log.INFO:
                name = "INFO   ";
                break;
            case Log.WARN:
                name = "WARN   ";
                break;
            case Log.ERROR:
                name = "ERROR  ";
                break;
            case Log.ASSERT:
                name = "ASSERT ";
                break;
            default:
                name = "UNKNOWN";
                break;
        }
        return name;
    }

    @Override
    protected void log(int priority, String tag, String msg, Throwable tr) {
        // A fresh Calendar and SimpleDateFormat are built per call, because the fields of the same
        // names are handed to the writer thread.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        // 优先级
        String level = levelName(priority);
        builder.append(level);
        builder.append(SEPARATOR);
        // 日志时间
        SimpleDateFormat dateFormat = new SimpleDateFormat(FULL_DATE_PATTERN, Locale.CHINA);
        String date = "";
        try {
            date = dateFormat.format(calendar.getTime());
        } catch (StringIndexOutOfBoundsException e) {
            Log.e("LoggerErr", "格式化时间失败");
        }
        if (!TextUtils.isEmpty(date)) {
            builder.append(date);
        }
        // tag
        if (!TextUtils.isEmpty(tag)) {
            builder.append(SEPARATOR);
            builder.append(tag);
        }
        // formatMessage adds " (File.java:line)" to the message.
        builder.append(SEPARATOR).append(formatMessage(msg)).append(NEWLINE);
        // Priority travels as msg.what, but the write handler does not read it.
        handler.sendMessage(handler.obtainMessage(priority, builder.toString()));
    }

    /**
     * Bypasses level, time, tag and caller info, and always ends with "\n" rather than the
     * platform line separator.
     */
    public void write(int level, @org.b.a.c String msg) {
        handler.sendMessage(handler.obtainMessage(level, msg + "\n"));
    }
}
