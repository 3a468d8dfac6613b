/*
 * Watches one content URI and turns each change notification into a query for rows past a stored
 * bound. A subclass sets the query with setQuery and optional setSelectionArgs, keeps the bound
 * current with setLastId, and receives new rows in onData; when a change brings none, onReload
 * runs after a one-second delay. All of this runs on a private HandlerThread started in the
 * constructor and ended by close().
 */
package com.renvivex.swstclient.input;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class ContentLoader {
    private static final String TAG = ContentLoader.class.getSimpleName();
    private HandlerThread handlerThread;
    private Handler handler;
    private ContentObserver observer;
    private ContentResolver resolver;
    private Uri uri;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;
    private long lastId;
    /**
     * Keeps at most one reload queued, so a burst of empty changes within the delay yields one
     * onReload.
     */
    private boolean reloadPending;
    private static final int RELOAD_DELAY_MS = 1000;
    private static final int MSG_RELOAD = 0x123;

    /**
     * Receives only a cursor with at least one row, and the subclass must close it.
     */
    protected abstract void onData(Cursor cursor);

    /**
     * Called after a short delay when a change brought no new rows.
     */
    protected abstract void onReload();

    public ContentLoader(ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
        handlerThread = new HandlerThread(TAG + "_" + uri);
        handlerThread.start();
        handler = new ReloadHandler(handlerThread.getLooper());
        // The observer gets this handler, so onChange and the delayed reload both run on the same
        // thread, one at a time.
        observer = new ChangeObserver(handler);
        resolver.registerContentObserver(uri, false, observer);
    }

    public void setQuery(String[] projection, String selection, String sortOrder) {
        this.projection = projection;
        this.selection = selection;
        this.sortOrder = sortOrder;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    /**
     * Stored as given, so setLastId(100) puts "100" in the query and a row added at 101 is found.
     */
    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    /**
     * Stops notifications and ends the thread, so no further onData or onReload runs.
     */
    public void close() {
        resolver.unregisterContentObserver(observer);
        handlerThread.quit();
    }

    private class ReloadHandler extends Handler {

        ReloadHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RELOAD:
                    reloadPending = false;
                    ContentLoader.this.onReload();
                    break;
            }
        }

    }

    private class ChangeObserver extends ContentObserver {

        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Cursor cursor;
            // the last selection argument is the lower bound for new rows
            if (selectionArgs == null) {
                cursor = resolver.query(uri, projection, selection,
                        new String[]{lastId + ""}, sortOrder);
            } else {
                // The subclass's array is changed in place, so the bound replaces whatever its
                // last slot held.
                selectionArgs[selectionArgs.length - 1] = lastId + "";
                cursor = resolver.query(uri, projection, selection,
                        selectionArgs, sortOrder);
            }
            // An empty but non-null cursor is closed here; a cursor with rows goes to onData
            // unclosed.
            if (cursor != null && cursor.getCount() != 0) {
                ContentLoader.this.onData(cursor);
            } else {
                if (!reloadPending) {
                    reloadPending = true;
                    handler.sendEmptyMessageDelayed(MSG_RELOAD, RELOAD_DELAY_MS);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
