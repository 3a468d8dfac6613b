/*
 * Keeps one shared, sorted list of the device's audio files from the media store and keeps it
 * current. load() fills the list once with a newest-first query, then sorts it by section letter
 * and name. On its first call it also creates a ContentLoader that watches the audio table. That
 * watcher queries only rows added after a stored date and puts them into the same list, or, after
 * a change that brings no new rows, drops entries whose files are gone. Either way the list is
 * re-sorted and handed to the callback given to that first load(); clear() drops both list and
 * watcher.
 */
package com.renvivex.swstclient.input;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.callback2.ResultCallback;
import com.renvivex.swstclient.model.AudioItem;
import com.renvivex.swstclient.util.PinyinHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AudioLoader {

    /**
     * Newest first, so the first row of any cursor carries the largest date_added, which becomes
     * the lower bound for later change queries.
     */
    private static final String SORT_ORDER = MediaStore.Audio.Media.DATE_ADDED
            + " DESC";
    /**
     * Null until the first successful query and again after clear(). load() returns this list
     * itself, not a copy, so callers see later in-place changes.
     */
    private List<AudioItem> items;
    private ContentLoader observer;
    private TitleComparator comparator = new TitleComparator();
    private static volatile AudioLoader instance;

    private AudioLoader() {
    }

    /**
     * Double-checked locking; the volatile field makes a thread that sees a non-null instance also
     * see it fully built.
     */
    public static AudioLoader getInstance() {
        if (instance == null) {
            synchronized(AudioLoader.class){
                if (instance == null) {
                    instance = new AudioLoader();
                }
            }
        }
        return instance;
    }

    public List<AudioItem> load(final ResultCallback callback) {
        ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
        if (observer == null) {
            observer = new ContentLoader(resolver,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
                // Runs on the watcher's background thread and receives only rows whose date_added
                // is above the stored bound, newest first. The cursor must be closed here.
                @Override
                protected void onData(Cursor cursor) {
                    List<AudioItem> onAddedData = new ArrayList<>();
                    int size = 0;
                    while (cursor.moveToNext()) {
                        AudioItem item = createItem(cursor);
                        // The first row is the newest, so its date becomes the next bound, and a
                        // later change asks only for rows after it.
                        if (size == 0) {
                            AudioLoader.this.observer.setLastId(item.getDateAdded());
                        }
                        size++;
                        onAddedData.add(item);
                    }

                    if (!onAddedData.isEmpty()) {
                        // New rows go to the front, but sortItems then re-orders the whole list by
                        // section and name.
                        addAllAtStart(onAddedData);
                        sortItems();
                        if (callback != null) {
                            callback.onResult(items);
                        }
                    }
                    cursor.close();
                }

                // Runs about a second after a change that brought no new rows, such as a deletion;
                // the callback hears about it only when at least one entry was removed.
                @Override
                protected void onReload() {
                    if (removeMissingFiles() > 0) {
                        if (callback != null) {
                            sortItems();
                            callback.onResult(items);
                        }
                    }
                }
            };
            // No selection args are set, so the watcher fills a one-element array with the stored
            // bound for the single ? here.
            observer.setQuery(null, MediaStore.Audio.Media.DATE_ADDED + ">?", SORT_ORDER);
        }

        if (items == null) {
            // First load reads every audio row newest first, so row 0 sets the starting bound
            // before the list is re-sorted by name.
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, SORT_ORDER);
            // A null cursor leaves items null, so load returns null and the next call queries
            // again.
            if (cursor != null) {
                items = new ArrayList<AudioItem>();
                while (cursor.moveToNext()) {
                    items.add(createItem(cursor));
                    if (items.size() == 1) {
                        observer.setLastId(items.get(0).getDateAdded());
                    }
                }
                sortItems();
                cursor.close();
            }
        } else if (!items.isEmpty()) {
            // The list is already sorted by name, so index 0 is no longer the newest; a scan finds
            // the largest date_added, e.g. dates 5, 9, 7 give a bound of 9.
            long newest = items.get(0).getDateAdded();
            for (AudioItem item : items) {
                newest = Math.max(newest, item.getDateAdded());
            }
            observer.setLastId(newest);
        }
        return items;
    }

    private AudioItem createItem(Cursor cursor) {
        String title = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
        String data = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

        if (TextUtils.isEmpty(title)) {
            title = "Empty";
        }
        AudioItem item = new AudioItem();
        item.setName(title);
        item.setTitle(data);
        item.setId(duration);
        item.setDateAdded(cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)));
        item.setPath(data);
        item.setDuration(duration);

        // The section is the first character of the pinyin form, uppercased: a letter A to Z
        // becomes its own section, and anything else, such as a digit or symbol, goes to "#".
        String s = PinyinHelper.getInstance().toPinyin(title).substring(0, 1).toUpperCase();
        // check is A~Z or #
        if (s.matches("[A-Z]")) {
            item.setSection(s.toUpperCase());
        } else {
            item.setSection("#");
        }
        return item;
    }

    /**
     * Clears every flag, then flags the item just before each change of section, i.e. the last
     * item of every section but the final one; at each check last equals i. For sections A, A, B,
     * # the flags land on index 1 and 2, and a single-section list gets none.
     */
    private void markFirstOfSection(List<AudioItem> items) {
        if (items.isEmpty()) {
            return;
        }

        for (AudioItem item : items) {
            item.setSectionBoundary(false);
        }
        String current = items.get(0).getSection();
        int last = 1;
        for (int i = last; i < items.size(); i++) {
            if (!items.get(i).getSection().equals(current)) {
                items.get(last - 1).setSectionBoundary(true);
                current = items.get(i).getSection();
            }
            last++;
        }
    }

    /**
     * Drops the list and stops the watcher, so the next load() queries again and builds a new
     * watcher bound to that call's callback.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            items = null;
        }
        if (observer != null) {
            observer.close();
            observer = null;
        }
    }

    private void addAllAtStart(List<AudioItem> toBeAdd) {
        items.addAll(0, toBeAdd);
    }

    /**
     * Removes entries whose file no longer exists and returns how many went. After a removal the
     * index steps back, so the element that slid into slot i is checked too.
     */
    private int removeMissingFiles() {
        int count = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            AudioItem item = items.get(i);
            if (!new File(item.getPath()).exists()) {
                items.remove(i);
                count++;
                i--;
                size--;
            }
        }
        return count;
    }

    private static boolean isHashSection(AudioItem item) {
        return "#".equals(item.getSection());
    }

    /**
     * Sorting must come first, as the boundary flags depend on neighbours in the final order.
     */
    private void sortItems() {
        Collections.sort(items, comparator);
        markFirstOfSection(items);
    }

    /**
     * Sorts the "#" section after every letter section. Otherwise it orders by section, then by
     * name using String.compareTo, which is case-sensitive.
     */
    private static class TitleComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            AudioItem item1 = (AudioItem) o1;
            AudioItem item2 = (AudioItem) o2;
            return compareItems(item1, item2);
        }
        public int compareItems(AudioItem item1, AudioItem item2) {
            if (isHashSection(item1) && !isHashSection(item2)) {
                // item1 is #, others are chars, so item1 should be in last
                return 1;
            } else if (!isHashSection(item1) && isHashSection(item2)) {
                // item2 is #, others are chars, so item1 should be first
                return -1;
            }

            // Both items are letter sections or both are "#": sections compare as strings, e.g.
            // "B" before "C", and only within one section does the name decide.
            int result = item1.getSection().compareTo(item2.getSection());
            if (result == 0) {
                result = item1.getName().compareTo(
                        item2.getName());
            }
            return result;
        }
    }
}
