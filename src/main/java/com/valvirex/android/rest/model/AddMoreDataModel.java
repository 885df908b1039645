/*
 * Holds one participant entry: device type, name, URLs, id, room password, selection and in-call
 * flags, dial number and original device type. It can be passed between Android components because
 * writeToParcel writes the whole object through Java serialization and CREATOR reads it back with
 * a cast, so every field must stay serializable. copyFromCallUrlInfoData fills only the name, id
 * and type from a search result and leaves the rest unchanged.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.activity.business.SelectContactActivity;

import java.io.Serializable;

public class AddMoreDataModel implements Parcelable,Serializable{
    private int deviceType;
    private String displayName;
    private String remoteUrl;
    private String pictureUrl;
    private long deviceId;
    private String roompwd;
    private boolean selected;
    private boolean incall;
    private String dialNumber;
    private int originDeviceType;
    /**
     * Integer codes 0 to 4 for the kind of entry; neither setDeviceType nor any other method here
     * checks a value against them, so any int is stored as given.
     */
    public static final int ADD_MORE_TYPE_NEMO = 0;
    public static final int ADD_MORE_TYPE_USER = 1;
    public static final int ADD_MORE_TYPE_H323 = 2;
    public static final int ADD_MORE_TYPE_BRUCE = 3;
    public static final int ADD_MORE_TYPE_TVBOX = 4;
    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRoompwd() {
        return roompwd;
    }

    public void setRoompwd(String roompwd) {
        this.roompwd = roompwd;
    }

    public String getDialNumber() {
        return dialNumber;
    }

    public void setDialNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }

    public boolean isIncall() {
        return incall;
    }

    public void setIncall(boolean incall) {
        this.incall = incall;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOriginDeviceType() {
        return originDeviceType;
    }

    public void setOriginDeviceType(int originDeviceType) {
        this.originDeviceType = originDeviceType;
    }

    /**
     * Fields are assigned in order, so if getId() is null or not numeric, Long.parseLong throws
     * NumberFormatException after displayName has already been overwritten but before deviceType
     * is set; for example an id of "12a" leaves a new name with the old id and type.
     */
    public void copyFromCallUrlInfoData(SelectContactActivity.SearchDeviceInfo callUrlInfoData){
        this.displayName = callUrlInfoData.getDisplayName();
        this.deviceId = Long.parseLong(callUrlInfoData.getId());
        this.deviceType = callUrlInfoData.getType();
    }

    /**
     * Must stay paired with writeToParcel: it reads one serialized object and casts it, so a
     * parcel holding a different serializable type at that position throws ClassCastException.
     */
    public static final Creator<AddMoreDataModel> CREATOR = new Creator<AddMoreDataModel>() {
        @Override
        public AddMoreDataModel createFromParcel(Parcel source) {
            return  (AddMoreDataModel)source.readSerializable();
        }

        @Override
        public AddMoreDataModel[] newArray(int size) {
            return new AddMoreDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No serialVersionUID is declared here, so Java computes one from the class structure;
        // adding or removing fields changes it, and an object serialized by the old shape can no
        // longer be read.
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        return "AddMoreDataModel{" +
                "deviceType=" + deviceType +
                ", displayName='" + displayName + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", deviceId=" + deviceId +
                ", roompwd='" + roompwd + '\'' +
                ", selected=" + selected +
                ", incall=" + incall +
                ", dialNumber='" + dialNumber + '\'' +
                ", originDeviceType=" + originDeviceType +
                '}';
    }
}
