/*
 * Saves crash text as a new .txt file in a ".sunday" log folder, finds that folder again, and
 * deletes file trees. The folder is the app's external files directory when external storage is
 * mounted and that directory resolves, otherwise a path derived from the cache directory.
 * saveCrashLog itself writes only while storage is mounted.
 */
package com.renvivex.swstclient.util;

import android.content.Context;
import android.os.Environment;

import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CrashLogger {

    private static final String TAG = CrashLogger.class.getSimpleName();
    public static final String FILE_EXTENSION = ".txt";
    private static final String CRASH_DIR_NAME = ".sunday";

    public static void saveCrashLog(Context context, String crashInfo) {
        Logger.log(TAG, "updateSundayCrash");
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = getLogDirPath(context,context.getExternalFilesDir(CRASH_DIR_NAME));
        } else {
            path = getLogDirPath(context, null);
        }
        // Each file is named by the current time in milliseconds plus .txt.
        String fileName = System.currentTimeMillis() + FILE_EXTENSION;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                // getLogDirPath always ends the path with a separator, so plain concatenation
                // places the file inside the folder.
                fos = new FileOutputStream(path + fileName);
                fos.write(crashInfo.getBytes());
                fos.flush();
            } catch (IOException e) {
                Logger.error(TAG, e.getMessage(), e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Logger.error(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }

    private static String getLogDirPath(Context context, File rootPath) {
        // With a null root the folder name is appended directly to the cache path, so /x/cache
        // gives /x/cache.sunday/.
        return (rootPath != null ? rootPath.getPath() : context.getCacheDir() + CRASH_DIR_NAME) + File.separator;
    }

    public static File getLogDir() {
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = getLogDirPath(MyApplication.getAppContext(), MyApplication.getAppContext().getExternalFilesDir(CRASH_DIR_NAME));
        } else {
            path = getLogDirPath(MyApplication.getAppContext(), null);
        }
        File dir = new File(path);
        // Returns null rather than creating the folder when it does not exist yet, so callers must
        // check.
        return dir.exists() ? dir : null;
    }

    public static void deleteRecursively(File file) {
        if (file.exists()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null) {
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                if (childFiles[i].isDirectory()) {
                    deleteRecursively(childFiles[i]);
                } else {
                    childFiles[i].delete();
                }
            }
        }
        // Runs after the children are removed, since File.delete fails on a non-empty directory.
        file.delete();
    }
}
