/*
 * Appends log text to one file per day under logDir, on whatever thread owns the Looper passed in.
 * The constructor fixes the first file name (yyyy-MM-dd of the current time) and its day of month,
 * then deletes any entry in logDir older than maxAge; that cleanup runs only here. Each
 * handleMessage call gets its target from createLogFile, which renames when the day of month has
 * changed and creates the file if needed. It then opens the file in append mode, writes, flushes
 * and closes. The Calendar and SimpleDateFormat handed in are mutated by this class.
 */
package app.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DiskLogWriteHandler extends Handler {

    private static final String TAG = "DiskLogWriteHandler";

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private final String logDir;

    /**
     * Age limit in milliseconds, compared against now minus a file's lastModified; it is unboxed
     * there, so it must be non-null.
     */
    private final Integer maxAge;

    private final Calendar calendar;

    private final SimpleDateFormat dateFormat;

    /**
     * Day of month of the current fileName; only a change in this number triggers a new file name.
     */
    private long day;

    private String fileName;

    /**
     * A null calendar or dateFormat is replaced by a new one; a supplied dateFormat has its
     * pattern overwritten with the day-only pattern.
     */
    public DiskLogWriteHandler(@org.b.a.d Looper looper,
                               @org.b.a.c String logDir,
                               @org.b.a.c Integer maxAge,
                               @org.b.a.e Calendar calendar,
                               @org.b.a.e SimpleDateFormat dateFormat) {
        super(looper);
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        this.calendar = calendar;
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
        } else {
            dateFormat.applyPattern(DATE_PATTERN);
        }
        this.dateFormat = dateFormat;
        this.calendar.setTimeInMillis(System.currentTimeMillis());
        fileName = this.dateFormat.format(this.calendar.getTime());
        day = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.logDir = logDir;
        this.maxAge = maxAge;

        // Expired files are removed only at construction, so a long-running handler keeps older
        // files until the next instance.
        deleteExpiredFiles();
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a String; msg.what is not read.
        String log = (String) msg.obj;
        // A null file, from an empty logDir or a failed create, drops this message without
        // writing.
        File file = createLogFile();
        if (file != null) {
            FileWriter writer = null;
            try {
                // Append mode keeps earlier lines written the same day; a new writer is opened and
                // closed for every message.
                writer = new FileWriter(file, true);
                write(writer, log);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    private void write(FileWriter writer, String text) throws IOException {
        writer.append(text);
    }

    /**
     * Returns null when logDir is empty, the directory can neither be found nor created, or the
     * file cannot be created; otherwise returns logDir/fileName, with no extension.
     */
    private File createLogFile() {
        File file = null;
        if (!TextUtils.isEmpty(logDir)) {
            File dir = new File(logDir);
            if (dir.exists() || dir.mkdirs()) {
                calendar.setTimeInMillis(System.currentTimeMillis());
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // For example, moving from the 31st to the 1st changes the day number, so the next
                // write goes to a freshly named file.
                if (day != this.day) {
                    // The date pattern is reapplied before naming the file. DiskLogger formats its
                    // lines with its own instances, so this format is used on this thread only.
                    dateFormat.applyPattern(DATE_PATTERN);
                    fileName = dateFormat.format(calendar.getTime());
                    this.day = day;
                }
                file = new File(logDir, fileName);
                if (!file.exists()) {
                    try {
                        if (!file.createNewFile()) {
                            Log.e(TAG, "create log file failed !");
                            file = null;
                        }
                    } catch (IOException e) {
                        file = null;
                        Log.e(TAG, "create log file failed !");
                        e.printStackTrace();
                    }
                }
            }
        }
        return file;
    }

    /**
     * Example with DiskLogger's default of 864000000 ms: an entry last modified 11 days ago is
     * 950400000 ms old, which is greater, so it is deleted. Every entry listed is checked,
     * including subdirectories, whose delete fails if they are not empty and is then only logged.
     */
    private void deleteExpiredFiles() {
        if (!TextUtils.isEmpty(logDir)) {
            File dir = new File(logDir);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    long now = System.currentTimeMillis();
                    long time;
                    for (File file : files) {
                        time = now - file.lastModified();
                        // Strictly greater, so an entry exactly maxAge old is kept.
                        if (time > maxAge) {
                            if (!file.delete()) {
                                Log.w(TAG, "delete log file " + file.getAbsolutePath() + " failed !");
                            }
                        }
                    }
                }
            }
        }
    }
}
