/*
 * Holds one named community permission, a name paired with a Boolean value, and moves it between
 * Android components by writing the whole object into a Parcel through Java serialization and
 * reading it back with a cast.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Description: 社区权限
 */
public class CommunityRules implements Parcelable, Serializable {

    private static final long serialVersionUID = 1651628804873826847L;

    private String authName;

    /**
     * Boxed Boolean, so it stays null until set, and toString then prints null for it.
     */
    private Boolean authValue;

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public Boolean getAuthValue() {
        return authValue;
    }

    public void setAuthValue(Boolean authValue) {
        this.authValue = authValue;
    }

    @Override
    public String toString() {
        return "CommunityRules [ authName=" + authName + ", authValue=" + authValue +"]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Serializes the whole object, so CREATOR must read it back with readSerializable;
        // describeContents stays 0 because no file descriptors are written.
        parcel.writeSerializable(this);
    }

    public static final Parcelable.Creator<CommunityRules> CREATOR = new Parcelable.Creator<CommunityRules>() {

        @Override
        public CommunityRules createFromParcel(Parcel parcel) {
            return (CommunityRules) parcel.readSerializable();
        }

        @Override
        public CommunityRules[] newArray(int size) {
            return new CommunityRules[size];
        }
    };
}
