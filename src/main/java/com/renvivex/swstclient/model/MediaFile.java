/*
 * Describes one file on disk by path, name, size and modification time. Files are ordered,
 * compared and hashed by modification time alone, with newest first. The class also derives a day
 * key for grouping files by calendar day and computes an MD5 hash lazily on first request.
 */
package com.renvivex.swstclient.model;

import com.renvivex.swstclient.util.FileUtils;

import java.io.File;
import java.util.Calendar;

public class MediaFile implements Comparable<MediaFile> {

    private String fileName;
    private String filePath;
    private long modifiedTime;
    private long dayTimestamp;
    private long size;
    private String fileHash;

    @Override
    public int compareTo(MediaFile another) {
        return compareByTime(another);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        // The name is the text after the last slash, so "a/b.mp4" gives "b.mp4"; with no slash,
        // lastIndexOf returns -1 and the whole path becomes the name.
        this.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(modifiedTime);
        Calendar newCalendar = Calendar.getInstance();
        // Set day timestamp to the same time of noon of that day of modified time
        newCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
        // Noon of the modified day in the default time zone, in seconds; every time on one
        // calendar day yields the same key, so equal keys mean the same day.
        dayTimestamp = newCalendar.getTimeInMillis() / 1000;
    }

    public long getDayTimestamp() {
        return dayTimestamp;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public String getFileHash() {
        // The hash is cached only after it is computed; a missing path or a directory returns an
        // empty string without caching, so a later call tries again.
        if (fileHash == null) {
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                fileHash = FileUtils.getFileMd5(file);
            } else {
                return "";
            }
        }
        return fileHash;
    }

    public int compareByTime(MediaFile another) {
        if (modifiedTime > another.modifiedTime) {
            return -1;
        } else if (modifiedTime < another.modifiedTime) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object another) {
        if (another instanceof  MediaFile) {
            MediaFile anotherFile = (MediaFile) another;
            return compareByTime(anotherFile) == 0;
        }
        return super.equals(another);
    }

    @Override
    public int hashCode() {
        return (int) (modifiedTime ^ (modifiedTime >>> 32));
    }
}
