/*
 * An audio entry in the media model: a MediaItem subclass that adds playing, duration, section,
 * date-added and section-boundary fields, and supplies fixed type, title-string and icon resources
 * for display. It travels between Android components as a Parcelable. Writing is inherited from
 * MediaItem, and CREATOR rebuilds an instance from the base name, title and id.
 */
package com.renvivex.swstclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvivex.screensharepro.client.R;

public class AudioItem extends MediaItem {

    private String path;
    private boolean playing;
    private long duration;
    private String section;
    private long dateAdded;
    private boolean sectionBoundary;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setSectionBoundary(boolean sectionBoundary) {
        this.sectionBoundary = sectionBoundary;
    }

    @Override
    public int getMediaType() {
        // Fixed media type code for audio; VideoItem returns 1, so callers can tell the two
        // subclasses apart by this value.
        return 2;
    }

    @Override
    public int getTitleResId() {
        return R.string.media_audio_title;
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_audio_playing;
    }

    public static final Parcelable.Creator<AudioItem>
            CREATOR = new Parcelable.Creator<AudioItem>() {

        @Override
        public AudioItem createFromParcel(Parcel parcel) {
            return readAudioItem(parcel);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return newAudioItemArray(size);
        }

        // Creates an empty AudioItem, then lets MediaItem.readFields fill name, title and id in
        // the order MediaItem.writeToParcel wrote them.
        public AudioItem readAudioItem(Parcel parcel) {
            AudioItem mediaItem = new AudioItem();
            MediaItem.readFields(mediaItem, parcel);
            return mediaItem;
        }

        public AudioItem[] newAudioItemArray(int size) {
            return new AudioItem[size];
        }
    };
}
