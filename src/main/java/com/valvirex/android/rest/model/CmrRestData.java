/*
 * Holds one meeting room's settings as received from a service: id, number, name, password,
 * control password, auto-mute value, chief-model flag and smart-mute count. Values pass through
 * plain getters and setters without checks. It crosses a Parcel as one Java-serialized object.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding or
 * changing fields makes older serialized data unreadable.
 */
public class CmrRestData implements Parcelable,Serializable {

    private String id;
    private String meetingNumber;
    private String displayName;
    private String password;
    private String meetingControlPassword;
    /**
     * autoMute and smartMutePerson are stored as given; no range is checked here.
     */
    private int autoMute;
    private boolean chiefModel;
    private int smartMutePerson;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay paired with CREATOR, which reads the object back with readSerializable and a
        // cast.
        dest.writeSerializable(this);
    }

    public static final Creator<CmrRestData> CREATOR = new Creator<CmrRestData>() {
        @Override
        public CmrRestData createFromParcel(Parcel source) {
            return (CmrRestData)source.readSerializable();
        }

        @Override
        public CmrRestData[] newArray(int size) {
            return new CmrRestData[size];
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

    public String getMeetingControlPassword() {
        return meetingControlPassword;
    }

    public void setMeetingControlPassword(String meetingControlPassword) {
        this.meetingControlPassword = meetingControlPassword;
    }

    public int getAutoMute() {
        return autoMute;
    }

    public void setAutoMute(int autoMute) {
        this.autoMute = autoMute;
    }

    public boolean isChiefModel() {
        return chiefModel;
    }

    public void setChiefModel(boolean chiefModel) {
        this.chiefModel = chiefModel;
    }

    public int getSmartMutePerson() {
        return smartMutePerson;
    }

    public void setSmartMutePerson(int smartMutePerson) {
        this.smartMutePerson = smartMutePerson;
    }

    @Override
    public String toString() {
        // Lists every field, both passwords included, as stored.
        return "CmrRestData{" +
                "id='" + id + '\'' +
                ", meetingNumber='" + meetingNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", password='" + password + '\'' +
                ", meetingControlPassword='" + meetingControlPassword + '\'' +
                ", autoMute=" + autoMute +
                ", chiefModel=" + chiefModel +
                ", smartMutePerson=" + smartMutePerson +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
