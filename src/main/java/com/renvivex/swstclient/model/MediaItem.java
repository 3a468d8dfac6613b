/*
 * Base for parcelable media entries: holds name, title and id and writes them to a Parcel.
 * Subclasses read these fields back in the same order through readFields and supply their own
 * type, title and icon resource ids.
 */
package com.renvivex.swstclient.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MediaItem implements Parcelable {

    protected String name;

    protected String title;

    protected long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Returns the title, or null when none was set.
        return this.title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract int getMediaType();

    public abstract int getTitleResId();

    public abstract int getIconResId();

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(title);
        parcel.writeLong(id);
    }

    /**
     * Subclass creators call this before reading their own fields, because Parcel values are read
     * back by position.
     */
    protected static void readFields(MediaItem item, Parcel parcel) {
        item.name = parcel.readString();
        item.title = parcel.readString();
        item.id = parcel.readLong();
    }
}
