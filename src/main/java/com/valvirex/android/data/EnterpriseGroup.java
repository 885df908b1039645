/*
 * Holds an enterprise contact group's id, enterprise id, conference number and display name, plus
 * the pinyin and first-letter forms of that name, which EnterpriseContact reads for its
 * wrapped-name lookups. Its fields are set through setters, for example by EnterpriseContact's
 * group constructor. It is parcelled as one Java-serialized object and restored through CREATOR.
 */
package com.valvirex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EnterpriseGroup implements Parcelable, Serializable {

    /**
     * Stays 0 unless setId is called. The group constructor in EnterpriseContact does not set it.
     */
    private long id;

    private String enterpriseId;

    private String confNumber;

    private String displayName;

    /**
     * Full pinyin of displayName. EnterpriseContact takes its first character, uppercased, as the
     * group's index letter, so "kaifa" gives "K".
     */
    private String displayNamePinYin;

    /**
     * First letters of each word of the name, returned unchanged by
     * EnterpriseContact.getWrappedNameCodeFirstLetters when non-null.
     */
    private String displayNamePinYinFL;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public void setConfNumber(String confNumber) {
        this.confNumber = confNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNamePinYin() {
        return displayNamePinYin;
    }

    public void setDisplayNamePinYin(String displayNamePinYin) {
        this.displayNamePinYin = displayNamePinYin;
    }

    public String getDisplayNamePinYinFL() {
        return displayNamePinYinFL;
    }

    public void setDisplayNamePinYinFL(String displayNamePinYinFL) {
        this.displayNamePinYinFL = displayNamePinYinFL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object through Java serialization, so the Parcel holds one blob instead
        // of separate field entries.
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        // Includes all six fields, with the string values in single quotes, so a null shows as
        // 'null'.
        return "EnterpriseGroup{" +
                "id=" + id +
                ", enterpriseId='" + enterpriseId + '\'' +
                ", confNumber='" + confNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", displayNamePinYin='" + displayNamePinYin + '\'' +
                ", displayNamePinYinFL='" + displayNamePinYinFL + '\'' +
                '}';
    }

    public static final Parcelable.Creator<EnterpriseGroup> CREATOR = new Parcelable.Creator<EnterpriseGroup>() {
        @Override
        public EnterpriseGroup createFromParcel(Parcel in) {
            // Reads back the blob written by writeToParcel and casts it to this type.
            return (EnterpriseGroup) in.readSerializable();
        }

        @Override
        public EnterpriseGroup[] newArray(int size) {
            return new EnterpriseGroup[size];
        }
    };
}
