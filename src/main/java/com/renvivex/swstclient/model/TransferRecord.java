/*
 * Records one transfer (name, source URL, local path, start and end times, progress and a finished
 * flag) and passes it between Android components as a Parcelable. writeToParcel and CREATOR must
 * list the fields in the same order, because a Parcel is read back by position. A new field has to
 * be added at the same place in both.
 */
package com.renvivex.swstclient.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransferRecord implements Parcelable {

    private String name;

    private String url;

    private String localPath;

    /**
     * Start and end times are stored as given; nothing here fixes their unit or checks that end
     * follows start.
     */
    private long startTime;

    private long endTime;

    private boolean finished;

    private int progress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(url);
        parcel.writeString(localPath);
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeInt(progress);
        // The boolean is written as a byte, 1 for true and 0 for false; readRecord turns any
        // nonzero byte back into true.
        parcel.writeByte((byte) (finished ? 1 : 0));
    }

    /**
     * Android finds this static field by name to rebuild instances; newArray only sizes an empty
     * array for typed-array reads.
     */
    public static final Parcelable.Creator<TransferRecord>
            CREATOR = new Parcelable.Creator<TransferRecord>() {

        @Override
        public TransferRecord createFromParcel(Parcel parcel) {
            return readRecord(parcel);
        }

        @Override
        public TransferRecord[] newArray(int size) {
            return newRecordArray(size);
        }

        public TransferRecord readRecord(Parcel parcel) {
            // Mirrors writeToParcel: three strings, then two longs, then the int progress, then
            // the finished flag.
            TransferRecord record = new TransferRecord();
            record.name = parcel.readString();
            record.url = parcel.readString();
            record.localPath = parcel.readString();
            record.startTime = parcel.readLong();
            record.endTime = parcel.readLong();
            record.progress = parcel.readInt();
            record.finished = parcel.readByte() != 0;
            return record;
        }

        public TransferRecord[] newRecordArray(int size) {
            return new TransferRecord[size];
        }
    };
}
