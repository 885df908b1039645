/*
 * Describes one device's album for a list: the device id and name, a cover URL and an unread image
 * count. It is parcelled by Java serialization of the whole object and read back with a cast in
 * CREATOR.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 *亲情相册Bean
 */
public class FamilyAlbum implements Parcelable,Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible class changes;
     * changing the value makes readSerializable reject data written with the old one.
     */
    private static final long serialVersionUID = 4454240816980492577L;
    /**
     * 该相册所在设备id
     */
    private long deviceId;
    /**
     * 该相册所在设备昵称
     */
    private String deviceDisplayName;
    /**
     * 该相册封面url
     */
    private String albumCover;
    /**
     * 该相册未读图片数量
     */
    private int unReadCount;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceDisplayName() {
        return deviceDisplayName;
    }

    public void setDeviceDisplayName(String deviceDisplayName) {
        this.deviceDisplayName = deviceDisplayName;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    /**
     * A plain int, so it reads 0 until set.
     */
    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<FamilyAlbum> CREATOR = new Creator<FamilyAlbum>() {
        @Override
        public FamilyAlbum createFromParcel(Parcel in) {
            return (FamilyAlbum)in.readSerializable();
        }

        @Override
        public FamilyAlbum[] newArray(int size) {
            return new FamilyAlbum[size];
        }
    };

}
