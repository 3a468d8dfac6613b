/*
 * A video entry in the media model: adds a duration, a last playback position and a play direction
 * to MediaItem, and supplies fixed type, title and icon resources. It parcels its own fields too,
 * appending them after the inherited ones.
 */
package com.renvivex.swstclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvivex.screensharepro.client.R;

public class VideoItem extends MediaItem {

    private long duration;

    private long lastPosition;

    /**
     * Stored as +1 or -1 rather than a boolean; it starts at 1, so a new item counts as forward.
     */
    private int direction = 1;

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setForward(boolean forward) {
        if (forward) {
            direction = 1;
        } else {
            direction = -1;
        }
    }

    /**
     * Tests only the sign, so any positive value read from a parcel counts as forward, and zero or
     * a negative value as backward.
     */
    public boolean isForward() {
        return direction > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Base fields first, then duration, lastPosition and direction; readVideoItem reads them
        // in this same order.
        super.writeToParcel(parcel, flags);
        parcel.writeLong(duration);
        parcel.writeLong(lastPosition);
        parcel.writeInt(direction);
    }

    @Override
    public int getMediaType() {
        // Fixed media type code for video, distinct from AudioItem's 2.
        return 1;
    }

    @Override
    public int getTitleResId() {
        return R.string.media_video_title;
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_video_playing;
    }

    public static final Parcelable.Creator<VideoItem>
            CREATOR = new Parcelable.Creator<VideoItem>() {

        @Override
        public VideoItem createFromParcel(Parcel parcel) {
            return readVideoItem(parcel);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return newVideoItemArray(size);
        }

        public VideoItem readVideoItem(Parcel parcel) {
            VideoItem mediaItem = new VideoItem();
            MediaItem.readFields(mediaItem, parcel);
            // These reads must come after readFields, because the base values come first in the
            // parcel.
            mediaItem.duration = parcel.readLong();
            mediaItem.lastPosition = parcel.readLong();
            mediaItem.direction = parcel.readInt();
            return mediaItem;
        }

        public VideoItem[] newVideoItemArray(int size) {
            return new VideoItem[size];
        }
    };
}
