/*
 * Describes a device entry by its nemoNumber, admin name and picture, circle name, device id and
 * avatar, plus two flags, existInMyNemoCircle and isFromDail. It is passed between Android
 * components through Java serialization: writeToParcel writes the object and CREATOR casts it
 * back. getId reports the same value for every instance.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeSerializable accepts only a Serializable, so this class gets that type through Resource,
 * and serialVersionUID fixes its stream version.
 */
public class SimpleNemoInfo implements Parcelable, Resource {

    private static final long serialVersionUID = 8119490669261131807L;

    private String nemoNumber;
    private String admin;
    private String circleName;
    private String adminPicture;
    private boolean existInMyNemoCircle = false;
    private long deviceId;
    /**
     * whether the current nemo comes from dialing
     */
    private boolean isFromDail = false;

    private String nemoAvatar;

    public SimpleNemoInfo(){

    }

    /**
     * Fills only the number, admin and circle flag; every other field keeps its default of null, 0
     * or false.
     */
    public SimpleNemoInfo(String nemoNumber, String admin, boolean existInMyNemoCircle) {
        super();
        this.nemoNumber = nemoNumber;
        this.admin = admin;
        this.existInMyNemoCircle = existInMyNemoCircle;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getAdminPicture() {
        return adminPicture;
    }

    public void setAdminPicture(String adminPicture) {
        this.adminPicture = adminPicture;
    }

    public boolean isExistInMyNemoCircle() {
        return existInMyNemoCircle;
    }

    public void setExistInMyNemoCircle(boolean existInMyNemoCircle) {
        this.existInMyNemoCircle = existInMyNemoCircle;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isFromDail() {
        return isFromDail;
    }

    public void setFromDail(boolean isFromDail) {
        this.isFromDail = isFromDail;
    }

    public String getNemoAvatar() {
        return nemoAvatar;
    }

    public void setNemoAvatar(String nemoAvatar) {
        this.nemoAvatar = nemoAvatar;
    }

    public static final Parcelable.Creator<SimpleNemoInfo> CREATOR = new Parcelable.Creator<SimpleNemoInfo>() {
        @Override
        public SimpleNemoInfo[] newArray(int size) {
            return new SimpleNemoInfo[size];
        }

        @Override
        public SimpleNemoInfo createFromParcel(Parcel source) {
            return (SimpleNemoInfo) source.readSerializable();
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    /**
     * Returns 0 for every instance; the value is not derived from nemoNumber or deviceId.
     */
    @Override
    public long getId() {
        return 0;
    }

    /**
     * Omits circleName; null fields print as "null".
     */
    @Override
    public String toString() {
        return SimpleNemoInfo.class.getSimpleName() + " [nemoNumber=" + nemoNumber + ", admin=" + admin + ", adminPicture=" + adminPicture
                + ", existInMyNemoCircle=" + existInMyNemoCircle + ", deviceId=" + deviceId + ", isFromDail=" + isFromDail
                + ", nemoAvatar=" + nemoAvatar + "]";
    }
}
