/*
 * Bundles a UserDevice, a CloudMeetingRoom and three boolean flags into one mutable object that
 * can cross Android component boundaries as a Parcelable. Parcelling does not write each field. It
 * hands the whole object to Java serialization and reads it back with a cast, so the held objects
 * travel along with it.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Editing the
 * fields changes that value, and bytes written before the edit can no longer be read.
 */
public class WrappedDevice implements Parcelable, Serializable {

    private UserDevice userDevice;

    /**
     * Read through the is-prefixed accessor and false until set.
     */
    private boolean haveNettooleAdvice;

    private CloudMeetingRoom cmr;

    private boolean privacy;// 是否处于隐私状态

    private boolean xiaoyuLiveRedtipVisibility;// 小鱼直播红点

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public boolean isHaveNettooleAdvice() {
        return haveNettooleAdvice;
    }

    public void setHaveNettooleAdvice(boolean haveNettooleAdvice) {
        this.haveNettooleAdvice = haveNettooleAdvice;
    }

    public CloudMeetingRoom getCmr() {
        return cmr;
    }

    public void setCmr(CloudMeetingRoom cmr) {
        this.cmr = cmr;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public boolean isXiaoyuLiveRedtipVisibility() {
        return xiaoyuLiveRedtipVisibility;
    }

    public void setXiaoyuLiveRedtipVisibility(boolean xiaoyuLiveRedtipVisibility) {
        this.xiaoyuLiveRedtipVisibility = xiaoyuLiveRedtipVisibility;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes userDevice and cmr together with the flags. If either held object is not
        // Serializable at runtime, writing the parcel fails.
        dest.writeSerializable(this);
    }

    public static final Creator<WrappedDevice> CREATOR = new Creator<WrappedDevice>() {
        // Must mirror writeToParcel, which writes a single Serializable. The cast assumes the
        // stream holds a WrappedDevice.
        public WrappedDevice createFromParcel(Parcel parcel) {
            return (WrappedDevice) parcel.readSerializable();
        }

        public WrappedDevice[] newArray(int size) {
            return new WrappedDevice[size];
        }
    };

    @Override
    public String toString() {
        return "WrappedDevice{" +
                "userDevice=" + userDevice +
                ", haveNettooleAdvice=" + haveNettooleAdvice +
                ", cmr=" + cmr +
                ", privacy=" + privacy +
                ", xiaoyuLiveRedtipVisibility=" + xiaoyuLiveRedtipVisibility +
                '}';
    }
}
