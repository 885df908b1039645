/*
 * Carries the result of a recording-permission check: whether recording is authorized, plus a URL
 * string. It crosses Android component boundaries as a Parcelable by writing the whole object as
 * one Java-serialized blob, and it is read back the same way.
 */
package com.valvirex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CheckRecordingPermissionModel implements Parcelable, Serializable {

    /**
     * Rebuilds an instance by deserializing the single Serializable that writeToParcel wrote, so
     * the two methods must stay symmetric.
     */
    public static final Parcelable.Creator<CheckRecordingPermissionModel> CREATOR = new Parcelable.Creator<CheckRecordingPermissionModel>() {

        @Override
        public CheckRecordingPermissionModel createFromParcel(Parcel in) {
            return (CheckRecordingPermissionModel) in.readSerializable();
        }

        @Override
        public CheckRecordingPermissionModel[] newArray(int size) {
            return new CheckRecordingPermissionModel[size];
        }
    };
    /**
     * authorize : true/false recordingUrl : xxxxxxxxxxxxxxxxxxxxxxxx
     */

    private boolean authorize;
    private String  recordingUrl;

    public boolean isAuthorize() {
        return authorize;
    }

    public void setAuthorize(boolean authorize) {
        this.authorize = authorize;
    }

    public String getRecordingUrl() {
        return recordingUrl;
    }

    public void setRecordingUrl(String recordingUrl) {
        this.recordingUrl = recordingUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entire object through Java serialization instead of writing field by field,
        // so any field added later must itself be serializable.
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        return "CheckRecordingPermissionModel{" +
                "authorize=" + authorize +
                ", recordingUrl='" + recordingUrl + '\'' +
                '}';
    }

}
