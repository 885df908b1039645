/*
 * Wraps either a Notification or a ScheduledMeeting behind one type, along with a sortTimestamp
 * taken from whichever one it was built with. Each constructor sets one source and leaves the
 * other null. Parceling goes through Java serialization.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.db.po.ScheduledMeeting;

import java.io.Serializable;

public class UnitedMessage implements Parcelable, Serializable {

    private Notification notification;

    private ScheduledMeeting scheduledMeeting;

    private long sortTimestamp;

    /**
     * Copies the notification's timestamp; a null argument throws NullPointerException.
     */
    public UnitedMessage(Notification notification) {
        this.notification = notification;
        sortTimestamp = notification.getTimestamp();
    }

    /**
     * Uses getCreateTime() of the meeting as sortTimestamp; a null argument throws
     * NullPointerException.
     */
    public UnitedMessage(ScheduledMeeting scheduledMeeting) {
        this.scheduledMeeting = scheduledMeeting;
        sortTimestamp = scheduledMeeting.getCreateTime();
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * The setters do not refresh sortTimestamp, which keeps its value from construction until
     * setSortTimestamp is called.
     */
    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public ScheduledMeeting getScheduledMeeting() {
        return scheduledMeeting;
    }

    public void setScheduledMeeting(ScheduledMeeting scheduledMeeting) {
        this.scheduledMeeting = scheduledMeeting;
    }

    public long getSortTimestamp() {
        return sortTimestamp;
    }

    public void setSortTimestamp(long sortTimestamp) {
        this.sortTimestamp = sortTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Parcelable.Creator<UnitedMessage> CREATOR = new Parcelable.Creator<UnitedMessage>() {

        @Override
        public UnitedMessage[] newArray(int size) {
            return new UnitedMessage[size];
        }

        @Override
        public UnitedMessage createFromParcel(Parcel source) {
            return (UnitedMessage) source.readSerializable();
        }

    };
}
