/*
 * Database row and parcel form of an enterprise contact, filled from an EntNemo. The converting
 * constructor copies the entry, replacing a null name, number, adminName or avatar with an empty
 * string, and derives the full pinyin and the pinyin first letters from the name. systemId and
 * callUri are copied as they are and may be null. Parceling writes the whole object as a
 * Serializable that CREATOR reads back. The FIELD constants give column names for queries.
 */
package com.valvirex.android.db.po;

import android.os.Parcel;
import android.os.Parcelable;
import android.utils.CommonUtils2;

import com.valvirex.android.data.ent.EntNemo;
import com.valvirex.android.utils.PinyinUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 企业联系人
 *
 */
@DatabaseTable
public class EnterpriseContactNemo implements Parcelable,Serializable{

    /**
     * Primary key; ORMLite stores and looks up the row by this id.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String enterpriseId;
    @DatabaseField
    private String systemId;
    @DatabaseField
    private String number;
    @DatabaseField
    private String adminName;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String displayName;
    @DatabaseField
    private String displayNamePinYin;
    @DatabaseField
    private String displayNamePinYinFL;
    /**
     * Plain int copied from the entry; the no-arg constructor leaves it at 0.
     */
    @DatabaseField
    private int type;
    @DatabaseField
    private String callUri;

    /**
     * Pairs with writeToParcel: reads back the Serializable written there and casts it.
     */
    public static final Creator<EnterpriseContactNemo> CREATOR = new Creator<EnterpriseContactNemo>() {
        @Override
        public EnterpriseContactNemo createFromParcel(Parcel source) {
            return (EnterpriseContactNemo) source.readSerializable();
        }

        @Override
        public EnterpriseContactNemo[] newArray(int size) {
            return new EnterpriseContactNemo[size];
        }
    };

    /**
     * Must match the field names, as ORMLite uses field names as column names by default.
     */
    public static final String FIELD_DISPLAY_NAME = "displayName";
    public static final String FIELD_DISPLAY_NAME_PINYIN = "displayNamePinYin";
    public static final String FILED_ENTERPRISE_ID = "enterpriseId";

    /**
     * No-arg constructor that ORMLite needs to build rows read from the database.
     */
    public EnterpriseContactNemo() {
    }

    public EnterpriseContactNemo(String enterpriseId, EntNemo entNemo) {
        id = entNemo.getId();
        this.enterpriseId = enterpriseId;
        displayName = CommonUtils2.toStringOrDefault(entNemo.getName(),"");
        // The pinyin forms are taken from the raw name and are defaulted to empty separately from
        // displayName.
        displayNamePinYin = CommonUtils2.toStringOrDefault(PinyinUtils.getPinYin(entNemo.getName()),"");
        displayNamePinYinFL = CommonUtils2.toStringOrDefault(PinyinUtils.getPinyinFirstLetters(entNemo.getName()),"");
        // No null default here, unlike the neighbouring string fields.
        systemId = entNemo.getSystemId();
        number = CommonUtils2.toStringOrDefault(entNemo.getNumber(),"");
        adminName = CommonUtils2.toStringOrDefault(entNemo.getAdminName(),"");
        avatar = CommonUtils2.toStringOrDefault(entNemo.getAvatar(),"");
        type = entNemo.getType();
        // Copied without a default, so it may be null.
        callUri = entNemo.getCallUri();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCallUri() {
        return callUri;
    }

    /**
     * Stored as given; null is allowed, matching what the constructor may copy.
     */
    public void setCallUri(String callUri) {
        this.callUri = callUri;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one Serializable; flags is not used.
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        // type is printed inside quotes like the string fields, even though it is an int.
        return "EnterpriseContactNemo{" +
                "id='" + id + '\'' +
                ", enterpriseId='" + enterpriseId + '\'' +
                ", systemId='" + systemId + '\'' +
                ", number='" + number + '\'' +
                ", adminName='" + adminName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", displayName='" + displayName + '\'' +
                ", displayNamePinYin='" + displayNamePinYin + '\'' +
                ", displayNamePinYinFL='" + displayNamePinYinFL + '\'' +
                ", type='" + type + '\'' +
                ", callUri='" + callUri + '\'' +
                '}';
    }
}
