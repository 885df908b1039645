/*
 * Stores an advice record for one device as an ORMLite table row. The row is keyed by a string id
 * and holds a type code, create and expire times, and a read flag. nemoId is unique, so the table
 * holds at most one advice per nemoId. Parcelable support writes the whole object with Java
 * serialization.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class NemoNettoolAdvice implements Parcelable,Serializable{

    /**
     * Column names for queries on expiry, read state and nemoId; they match the field names, which
     * ORMLite uses as column names by default.
     */
    public static final String FIELD_EXPIRE_TIME = "expireTime";
    
    public static final String FIELD_HASREAD = "hasRead";
    
    public static final String FIELD_NEMOID = "nemoId";

    private static final long serialVersionUID = -8540613492345746143L;

    @DatabaseField(id=true)
    private String id;

    /**
     * A second row with the same nemoId but a different id breaks the unique constraint, and the
     * database rejects the insert.
     */
    @DatabaseField(unique=true)
    private long nemoId;

    @DatabaseField
    private int adviceType;

    @DatabaseField
    private long createTime;

    @DatabaseField
    private long expireTime;

    @DatabaseField
    private boolean hasRead;

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public int getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(int adviceType) {
        this.adviceType = adviceType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        // Serializes the whole object; CREATOR below casts readSerializable back to this type.
        arg0.writeSerializable(this);
    }

    @Override
    public String toString() {
        return "NemoNettoolAdvice [id=" + id + ", nemoId=" + nemoId
                + ", adviceType=" + adviceType + ", createTime=" + createTime
                + ", expireTime=" + expireTime + ", hasRead=" + hasRead + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 反序列化对象
     */
    public static final Parcelable.Creator<NemoNettoolAdvice> CREATOR = new Parcelable.Creator<NemoNettoolAdvice>() {
        public NemoNettoolAdvice createFromParcel(Parcel in) {
            return (NemoNettoolAdvice) in.readSerializable();
        }

        public NemoNettoolAdvice[] newArray(int size) {
            return new NemoNettoolAdvice[size];
        }
    };
}
