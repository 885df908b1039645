/*
 * Bundles identifiers, video thumbnail and key strings, duration, operator details, a timestamp, a
 * list of upload file names and a collection of album items, tagged with a SotrageType value, into
 * one object passed between Android components. It is plain data with getters and setters.
 * Parceling writes the whole object through Java serialization, and CREATOR reads it back with a
 * cast, so every field's runtime value has to be serializable for writeToParcel to succeed.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareModel implements Parcelable, Serializable {

    /**
     * Stream version for Java serialization, which writeToParcel relies on. Changing it breaks
     * reading instances serialized before the change.
     */
    private static final long serialVersionUID = -4860744737042772562L;


    private String id;

    private long fileId;

    private String recordid;
    private long nemoId;
    private String vodThumbnail;
    private String vodCryptoKey;
    private long duration;
    private boolean openToCircle;
    private long type;
    private int state;
    private int count;
    private long operatorId;
    private String operatorName;
    private String operatorPicture;
    /**
     * An ORMLite ForeignCollection, although this class carries no table annotations. Whatever
     * implementation is stored here is serialized with the object when parceling, so it must be
     * serializable at run time.
     */
    private ForeignCollection<AlbumItem> items;
    private long timestamp;
    private ArrayList<String> uploadFiles;
    private String displayName;

    /**
     * These accessors sit above the field they serve; sotrageType stays null until it is set.
     */
    public SotrageType getSotrageType() {
        return sotrageType;
    }

    public void setSotrageType(SotrageType sotrageType) {
        this.sotrageType = sotrageType;
    }

    private SotrageType sotrageType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVodThumbnail() {
        return vodThumbnail;
    }

    public void setVodThumbnail(String vodThumbnail) {
        this.vodThumbnail = vodThumbnail;
    }


    public String getVodCryptoKey() {
        return vodCryptoKey;
    }

    public void setVodCryptoKey(String vodCryptoKey) {
        this.vodCryptoKey = vodCryptoKey;
    }


    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isOpenToCircle() {
        return openToCircle;
    }

    public void setOpenToCircle(boolean openToCircle) {
        this.openToCircle = openToCircle;
    }

    public long getType() {

        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorPicture() {
        return operatorPicture;
    }

    public void setOperatorPicture(String operatorPicture) {
        this.operatorPicture = operatorPicture;
    }

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ForeignCollection<AlbumItem> getItems() {
        return items;
    }

    public void setItems(ForeignCollection<AlbumItem> items) {
        this.items = items;
    }


    public String getRecordid() {
        return recordid;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public ArrayList<String> getUploadFiles() {
        return uploadFiles;
    }

    public void setUploadFiles(ArrayList<String> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }


    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public static final Parcelable.Creator<ShareModel> CREATOR = new Parcelable.Creator<ShareModel>() {

        @Override
        public ShareModel[] newArray(int size) {
            return new ShareModel[size];
        }

        @Override
        public ShareModel createFromParcel(Parcel source) {
            // Mirrors writeToParcel by reading the one serialized object and casting it back. A
            // parcel holding anything else fails with ClassCastException.
            return (ShareModel) source.readSerializable();
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole object in one call, so new fields need no parcel code, but their
        // values must be serializable or writing throws.
        dest.writeSerializable(this);

    }

    /**
     * The three kinds stored in sotrageType. Java serialization records enum constants by name, so
     * renaming one breaks reading data serialized earlier.
     */
    public enum SotrageType {VODFILE, ALBUM, UPLOADFILE};

}
