package com.renvivex.swstclient;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the system's MediaStore provider, which Robolectric does not have: the tables
 * (images/media, video/media, audio/media, file) live in an in-memory SQLite database, a table's
 * columns are made as rows bring them, and, as the system does, a row with a _data path gets its
 * bucket_id and bucket_display_name from the parent folder. A query's selection is put in
 * parentheses after WHERE (SQLiteQueryBuilder), as the system provider does. Inserts notify the
 * table's observers. Test scope only.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;
    private final Set<String> tables = new HashSet<>();

    /** Registers the provider under MediaStore's authority for the running test; shutdown() at its end. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** "content://media/external/images/media[/id]" gives the table images_media. */
    private static String table(Uri uri) {
        StringBuilder name = new StringBuilder();
        for (String segment : uri.getPathSegments().subList(1, uri.getPathSegments().size())) {
            if (TextUtils.isDigitsOnly(segment)) {
                break;
            }
            name.append(name.length() == 0 ? "" : "_").append(segment);
        }
        return name.toString();
    }

    private synchronized void ensureTable(String table, Set<String> columns) {
        if (tables.add(table)) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        }
        for (String column : columns) {
            // table_info lists the columns as rows, so a cached statement's old column list can't
            // hide a column added since
            Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            boolean known = false;
            while (info.moveToNext()) {
                known |= column.equals(info.getString(1));
            }
            info.close();
            if (!known) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null && !row.containsKey("bucket_id")) {
            File parent = new File(path).getParentFile();
            row.put("bucket_id", String.valueOf(parent.toString().toLowerCase(Locale.ROOT).hashCode()));
            row.put("bucket_display_name", parent.getName());
        }
        String table = table(uri);
        ensureTable(table, row.keySet());
        long id = db.insert(table, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table = table(uri);
        ensureTable(table, new HashSet<String>());
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        ensureTable(table, values.keySet());
        return db.update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        ensureTable(table, new HashSet<String>());
        return db.delete(table, selection, selectionArgs);
    }

    /** Closes the database. */
    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
