/*
 * Keeps a process-wide, newest-first list of device videos read from MediaStore and updates it as
 * the store changes. The first loadVideos call queries every video and caches the result; later
 * calls return the cached list. Each call also makes sure a ContentLoader exists, set up with the
 * selection "date_added>?" and fed the newest date_added seen through setLastId. Its onData
 * prepends new rows and its onReload drops entries whose files are gone, and both report the whole
 * list through the callback captured when the loader was built. release() closes the loader and
 * drops the cache, so the next call queries again.
 */
package com.renvivex.swstclient.input;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evrebex.liblink.jni.H264JNI;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.callback2.ResultCallback;
import com.renvivex.swstclient.model.VideoItem;
import com.renvivex.swstclient.util.TimeFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoLibrary {
    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    private static volatile VideoLibrary instance;
    private static String[] PROJECTION;
    private static final String SORT_ORDER = "date_added DESC";
    private List<VideoItem> videos;
    private ContentLoader observer;

    static {
        // Columns are read by name with getColumnIndexOrThrow, so their order here does not
        // matter.
        final String VIDEOS[] = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DISPLAY_NAME};
        PROJECTION = VIDEOS;
    }

    private VideoLibrary() {
    }

    public static VideoLibrary getInstance() {
        if (instance == null) {
            synchronized (VideoLibrary.class) {
                if (instance == null) {
                    instance = new VideoLibrary();
                }
            }
        }
        return instance;
    }

    public List<VideoItem> loadVideos(final ResultCallback callback) {
        final ContentResolver resolver = MyApplication.getAppContext().getContentResolver();

        if (observer == null) {
            // Built only when no loader exists. The callback captured here is the one from the
            // first call after construction or release, and callbacks passed later are ignored.
            observer = new ContentLoader(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
                @Override
                protected void onData(Cursor cursor) {
                    int i = 0;
                    List<VideoItem> newVideos = new ArrayList();
                    while (cursor.moveToNext()) {
                        VideoItem item = readVideo(cursor);
                        // Rows arrive sorted by date_added descending, so the first row carries
                        // the newest date_added. readVideo stores that value with setDuration, and
                        // it becomes the loader's marker.
                        if (i == 0) {
                            observer.setLastId(item.getDuration());
                        }
                        i++;
                        newVideos.add(item);
                    }
                    // An empty batch changes nothing and fires no callback; the cursor is closed
                    // in either case.
                    if (!newVideos.isEmpty()) {
                        prependVideos(newVideos);
                        if (callback != null) {
                            callback.onResult(videos);
                        }
                    }
                    cursor.close();
                }

                @Override
                protected void onReload() {
                    int emptyFiles = removeMissingFiles();
                    // The callback fires only when at least one entry was removed.
                    if (emptyFiles > 0 && callback != null) {
                        callback.onResult(videos);
                    }
                }
            };
            observer.setQuery(PROJECTION, "date_added>?", SORT_ORDER);
        }

        List<VideoItem> queryResult;
        if (videos != null) {
            // With a cached list, the loader's marker is refreshed from its newest entry.
            if (!videos.isEmpty()) {
                observer.setLastId(videos.get(0).getDuration());
            }
            queryResult = videos;
        } else {
            Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, SORT_ORDER);
            // If the query returns null, videos stays null and null is returned, so the next call
            // queries again.
            if (cursor != null) {
                videos = new ArrayList();
                int i = 0;
                while (cursor.moveToNext()) {
                    VideoItem item = readVideo(cursor);
                    if (i == 0) {
                        observer.setLastId(item.getDuration());
                    }
                    i++;
                    videos.add(item);
                }
                cursor.close();
            }
            queryResult = videos;
        }
        return queryResult;
    }

    private VideoItem readVideo(Cursor cursor) {
        VideoItem item = new VideoItem();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        String name = readDisplayName(cursor, path);
        long add = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
        // Field mapping as the code does it: setDuration gets DATE_ADDED, setTitle gets the file
        // path, setName gets the display name, and setId gets the duration in readDuration.
        item.setDuration(add);
        item.setName(name);
        item.setTitle(path);
        readDuration(item, cursor);
        // DATE_ADDED is in seconds, hence the ×1000 before formatting.
        item.setLastPosition(TimeFormatUtils.parseDuration(add * 1000L));
        return item;
    }

    private void readDuration(VideoItem item, Cursor cursor) {
        long duration = cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        // When MediaStore reports 0, the native decoder reads the duration from the file and the
        // result is divided by 1000 (125000 becomes 125). The item is then marked with
        // setForward(false).
        if (duration == 0) {
            duration = H264JNI.getDuration(item.getTitle())
                    / 1000;
            item.setForward(false);
        }
        item.setId(duration);
    }

    private String readDisplayName(Cursor cursor, String name) {
        String value = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        if (value == null)
            value = name.substring(name.lastIndexOf('/') + 1);
        return value;
    }

    private void prependVideos(List<VideoItem> newVideos) {
        // New rows are newer than every cached one and already sorted descending, so inserting
        // them at the front keeps the whole list newest-first.
        videos.addAll(0, newVideos);
    }

    private int removeMissingFiles() {
        int i = 0;
        int count = videos.size();
        for (int j = 0; j < count; j++) {
            VideoItem item = videos.get(j);
            File file = new File(item.getTitle());
            if (!file.exists()) {
                i++;
                videos.remove(j);
                // Stepping back after a removal makes the loop check the element that shifted into
                // slot j.
                j--;
                count--;
            }
        }
        return i;
    }

    public void release() {
        if (observer != null) {
            observer.close();
            observer = null;
        }
        if (videos != null) {
            videos.clear();
            videos = null;
        }
    }
}
