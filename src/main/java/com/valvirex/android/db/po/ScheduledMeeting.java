/*
 * Scheduled meeting record that ORMLite stores and that is passed between Android components. To
 * parcel it, the object writes itself as one Serializable and CREATOR reads it back, so every
 * field, readStatus included, travels by Java serialisation rather than by separate parcel writes.
 */
package com.valvirex.android.db.po;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 预约会议. Stored in the scheduledmeeting table and parsed from the server's JSON.
 */
@DatabaseTable
public class ScheduledMeeting implements Parcelable, Serializable {

    /**
     * Fixed version for Java serialisation. Parcelling also goes through serialisation, so
     * changing the fields can make data serialised earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private String ownerName;
    @DatabaseField
    private String ownerAvatar;
    @DatabaseField
    private long createTime;
    @DatabaseField
    private String title;
    /**
     * 0 unread, 1 read.
     */
    @DatabaseField
    private int readStatus;

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public int getReadStatus() {
        return readStatus;
    }

    /**
     * The only setter, so the read state is the one field that can change after parsing. It
     * changes just this object, and the stored row keeps its old value until the caller saves it
     * again.
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public static final Creator<ScheduledMeeting> CREATOR = new Creator<ScheduledMeeting>() {
        @Override
        public ScheduledMeeting createFromParcel(Parcel source) {
            // Casts whatever serialised object the parcel holds. Anything other than a
            // ScheduledMeeting written by writeToParcel fails with a ClassCastException.
            return (ScheduledMeeting) source.readSerializable();
        }

        @Override
        public ScheduledMeeting[] newArray(int size) {
            return new ScheduledMeeting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object through Java serialisation, the form createFromParcel expects.
        dest.writeSerializable(this);
    }
}
