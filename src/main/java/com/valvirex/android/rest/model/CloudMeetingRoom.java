/*
 * Stores a meeting room record (id, number, name, password) in an ORMLite table keyed by a String
 * id. It passes through a Parcel as one Java-serialized object and compares by value over all four
 * fields.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class CloudMeetingRoom implements Parcelable,Serializable {

    /**
     * STATIC_ID is a long while the id column is a String, so it must be converted to text before
     * it can match a stored id.
     */
    public final static long STATIC_ID = 1;

    /**
     * These must equal the field names, because ORMLite derives column names from field names by
     * default.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_MEETING_NUMBER = "meetingNumber";

    /**
     * A fixed serialVersionUID keeps parceled rooms readable after compatible field changes, as
     * long as it is left unchanged.
     */
    private static final long serialVersionUID = -5659682265004941391L;

    @DatabaseField(id = true)
    private String id;

    /**
     * defaultValue "" becomes the column default in the table ORMLite creates; a Java object built
     * with new still holds null here until set.
     */
    @DatabaseField(defaultValue = "")
    private String meetingNumber;

    @DatabaseField(defaultValue = "")
    private String displayName;

    @DatabaseField(defaultValue = "")
    private String password;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    /**
     * Reads back what writeToParcel wrote and casts it, so both must keep using Serializable.
     */
    public static final Creator<CloudMeetingRoom> CREATOR = new Creator<CloudMeetingRoom>() {
        @Override
        public CloudMeetingRoom createFromParcel(Parcel source) {
            return (CloudMeetingRoom)source.readSerializable();
        }

        @Override
        public CloudMeetingRoom[] newArray(int size) {
            return new CloudMeetingRoom[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public void setMeetingNumber(String meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "CloudMeetingRoom{" +
                "id='" + id + '\'' +
                ", meetingNumber='" + meetingNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CloudMeetingRoom that = (CloudMeetingRoom) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (meetingNumber != null ? !meetingNumber.equals(that.meetingNumber) : that.meetingNumber != null)
            return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        // Returns true only when the passwords also match: the inner test is true on a mismatch
        // and is negated.
        return !(password != null ? !password.equals(that.password) : that.password != null);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, starting at 0 for null and multiplying by 31 at
        // each step; a room with all four fields null hashes to 0. Adding a field to equals
        // without adding it here keeps hashing correct but less spread out; the reverse breaks the
        // equals-hashCode contract.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (meetingNumber != null ? meetingNumber.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
