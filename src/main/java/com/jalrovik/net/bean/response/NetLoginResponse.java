/*
 * Carries the data of a login as plain fields: a nested user profile and user device, a key,
 * sending and receiving frame rates and resolutions, a number string, indentity and a flag for
 * enterprise membership. Like NetConfig and NetUserDevice, it crosses Android parcels by writing
 * itself as a single Serializable value and reading that value back in CREATOR. As a result the
 * nested profile and device travel inside the same stream.
 */
package com.jalrovik.net.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NetLoginResponse implements Parcelable, Serializable {

    /**
     * This constant is not named serialVersionUID, so Java serialization does not use it. The
     * stream version is instead computed from the class structure, and adding or changing members
     * changes that version.
     */
    public static final long STATIC_ID = 1L;
    /**
     * The string equals the name of the userInEnterprise field.
     */
    public static final String FIELD_USERINENTERPRISE = "userInEnterprise";

    public static final Parcelable.Creator<NetLoginResponse> CREATOR = new Parcelable.Creator<NetLoginResponse>() {
        @Override
        public NetLoginResponse createFromParcel(Parcel source) {
            // Restores the whole graph in one step; the nested profile and device come back from
            // the same stream, not through their own CREATOR objects.
            return (NetLoginResponse) source.readSerializable();
        }

        @Override
        public NetLoginResponse[] newArray(int size) {
            return new NetLoginResponse[size];
        }
    };
    /**
     * Nested objects are serialized together with this one in writeToParcel; a non-null value
     * whose class is not Serializable makes the write throw.
     */
    private NetUserProfile userProfile;
    private NetUserDevice userDevice;
    private String securityKey;

    private int framerate;
    private String resolution;
    private int rxFramerate;
    private String rxResolution;

    private String nemoNumber;
    private String indentity;
    private boolean userInEnterprise;

    public NetUserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(NetUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public NetUserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(NetUserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public String getRxResolution() {
        return rxResolution;
    }

    public void setRxResolution(String rxResolution) {
        this.rxResolution = rxResolution;
    }

    public int getRxFramerate() {
        return rxFramerate;
    }

    public void setRxFramerate(int rxFramerate) {
        this.rxFramerate = rxFramerate;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    public String getIndentity() {
        return indentity;
    }

    public void setIndentity(String indentity) {
        this.indentity = indentity;
    }

    /**
     * 用户是否在企业内
     */
    public boolean isUserInEnterprise() {
        return userInEnterprise;
    }

    public void setUserInEnterprise(boolean userInEnterprise) {
        this.userInEnterprise = userInEnterprise;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the object graph as one value, including userDevice with its embedded NetConfig.
        dest.writeSerializable(this);
    }
}
