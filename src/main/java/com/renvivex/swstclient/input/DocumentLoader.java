/*
 * Keeps one list of readable document files (PDF, Word, PowerPoint, text, Excel) from the media
 * store's files table, most recently modified first, and grows it as the store changes. load()
 * builds one selection that matches a known MIME type or a file extension, runs it once to fill
 * the list, and on its first call installs a ContentLoader with the same selection that adds new
 * rows and drops deleted files. Every method touching the list locks this object, and callers
 * always receive copies. clear() empties the state so the next load() starts again.
 */
package com.renvivex.swstclient.input;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.callback2.ResultCallback;
import com.renvivex.swstclient.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentLoader {
    private List<MediaFile> items;
    private ContentResolver resolver;
    private static volatile DocumentLoader instance;
    private final static String EXT_PDF = "pdf";
    private final static String EXT_DOC = "doc";
    private final static String EXT_DOCX = "docx";
    private final static String EXT_PPT = "ppt";
    private final static String EXT_PPTX = "pptx";
    private final static String EXT_TXT = "txt";
    private final static String EXT_XLS = "xls";
    private final static String EXT_XLSX = "xlsx";
    private ContentLoader observer;

    private DocumentLoader() {
    }

    private DocumentLoader(final Context context) {
        resolver = context.getContentResolver();
    }

    public static DocumentLoader getInstance() {
        if (instance == null) {
            synchronized (DocumentLoader.class) {
                if (instance == null) {
                    instance = new DocumentLoader(MyApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    public synchronized List<MediaFile> load(final ResultCallback callback) {
        File file;
        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        String selection;
        String[] selectionArgs;

        MimeTypeMap map = MimeTypeMap.getSingleton();
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        String[] types = {EXT_PDF, EXT_DOC, EXT_DOCX, EXT_PPT, EXT_PPTX, EXT_TXT, EXT_XLS, EXT_XLSX};
        // One slot per type plus a final date bound; the bound starts at "0" so the first query
        // takes every row, and the watcher later overwrites that slot with its stored bound.
        selectionArgs = new String[types.length + 1];
        for (int i = 0; i < types.length; i++) {
            sb.append(MediaStore.Files.FileColumns.MIME_TYPE).append("=? or ");
            // When the platform knows no MIME type for an extension, the extension itself fills
            // the slot, so every ? still gets a value.
            selectionArgs[i] = map.getMimeTypeFromExtension(types[i]);
            if (selectionArgs[i] == null) {
                selectionArgs[i] = types[i];
            }
        }
        selectionArgs[types.length] = "0";
        // Builds "(mime_type=? or ... _data like '%.pdf' or ... _data like '%.xlsx') and
        // date_added > ?"; the last extension closes the parenthesis instead of adding another
        // "or".
        for (int i = 0; i < types.length - 1; i++) {
            sb.append(MediaStore.Files.FileColumns.DATA).append(" like '%.")
                    .append(types[i]).append("' or ");
        }
        sb.append(MediaStore.Files.FileColumns.DATA).append(" like '%.")
                .append(types[types.length - 1]).append("') and ");
        sb.append(MediaStore.Files.FileColumns.DATE_ADDED).append(" > ?");
        selection = sb.toString();

        // Only the first load() after creation or clear() installs the watcher, so only that
        // call's callback and argument array are used.
        if (observer == null) {
            observer = new ContentLoader(resolver, uri) {

                // Rows are checked like the first load's: paths under hidden folders, missing,
                // unreadable, hidden files and directories are skipped.
                @Override
                protected void onData(Cursor cursor) {
                    synchronized (DocumentLoader.this) {
                        if (items == null) {
                            // clear() ran while this change was queued.
                            cursor.close();
                            return;
                        }
                        MediaFile mediaFile;
                        int index = 0;
                        long maxAdded = 0;
                        while (cursor.moveToNext()) {
                            String path = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                            File file = toFile(path);
                            if (file == null || !file.exists() || !file.canRead()
                                    || file.isHidden() || file.isDirectory()) {
                                continue;
                            }
                            mediaFile = new MediaFile();
                            mediaFile.setFilePath(path);
                            long size = cursor.getLong(cursor
                                    .getColumnIndexOrThrow("_size"));
                            mediaFile.setModifiedTime(file.lastModified());
                            mediaFile.setSize(size);
                            // Each accepted row is inserted at the head, ahead of the earlier
                            // entries.
                            items.add(0, mediaFile);
                            long added = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                            if (index == 0 || added > maxAdded) {
                                // The next bound is the newest date_added among accepted rows. Skipped
                                // rows do not count.
                                maxAdded = added;
                                DocumentLoader.this.observer.setLastId(added);
                            }
                            index++;
                        }
                        cursor.close();
                        // The callback runs only when at least one row passed the file checks.
                        if (index > 0) {
                            if (callback != null) {
                                callback.onResult(new ArrayList<MediaFile>(items));
                            }
                        }
                    }
                }

                // Unlike new rows, a reload always reports the list, even when nothing was
                // removed.
                @Override
                protected void onReload() {
                    synchronized (DocumentLoader.this) {
                        if (items == null) {
                            return;
                        }
                        removeMissingFiles();
                        if (callback != null) {
                            callback.onResult(new ArrayList<MediaFile>(items));
                        }
                    }
                }
            };
            observer.setQuery(null, selection, MediaStore.Files.FileColumns.DATE_MODIFIED
                    + " desc");
            observer.setSelectionArgs(selectionArgs);
        }
        // Set before querying, so a failed or denied query still leaves an empty non-null list,
        // and later load() calls return it without querying until clear().
        if (items == null) {
            items = new ArrayList<MediaFile>();
            Cursor c;
            try {
                c = resolver.query(uri, projection, selection, selectionArgs,
                        MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
            } catch (SecurityException ex) {
                ex.printStackTrace();
                c = null;
            }
            if (c != null) {
                MediaFile mediaFile;
                int index = 0;
                while (c.moveToNext()) {
                    String path = c
                            .getString(c
                                    .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    file = toFile(path);
                    if (file == null || !file.exists() || !file.canRead()
                            || file.isHidden() || file.isDirectory()) {
                        continue;
                    }
                    mediaFile = new MediaFile();
                    mediaFile.setFilePath(path);
                    long size = c.getLong(c.getColumnIndexOrThrow("_size"));
                    mediaFile.setModifiedTime(file.lastModified());
                    mediaFile.setSize(size);
                    items.add(mediaFile);
                    // The first accepted row is the most recently modified; its time in
                    // milliseconds is cut to seconds to match date_added, e.g. 5,432,100 ms
                    // becomes 5,432, and becomes the watcher's starting bound.
                    if (index == 0) {
                        observer.setLastId(file.lastModified() / 1000);
                    }
                    index++;
                }
                c.close();
            }
        }
        return new ArrayList<MediaFile>(items);
    }

    /**
     * After a removal the index steps back, so the element that slid into slot i is also checked.
     */
    private void removeMissingFiles() {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            MediaFile mediaFile = items.get(i);
            File file = new File(mediaFile.getFilePath());
            if (!file.exists()) {
                items.remove(i);
                i--;
                size--;
            }
        }
    }

    /**
     * Returns null for any path with a component starting with a dot, e.g. "/sdcard/.cache/a.pdf",
     * so files in hidden folders are skipped before a File is made.
     */
    private File toFile(String path) {
        File file = null;
        // skip hidden paths
        if (!path.contains("/.")) {
            try {
                file = new File(path);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        return file;
    }

    public synchronized void clear() {
        if (items != null) {
            items.clear();
            items = null;
        }
        if (observer != null) {
            observer.close();
            observer = null;
        }
    }
}
