/*
 * Database row and parcel form of an enterprise user contact, filled from an EntUser. The
 * converting constructor copies the entry, replacing null strings with an empty one, and derives
 * the full pinyin and the pinyin first letters from the name. It also turns the entry's system id
 * into the long uId. Parceling writes the whole object as a Serializable that CREATOR reads back,
 * and the FIELD constants give column names for queries.
 */
package com.valvirex.android.db.po;

import android.os.Parcel;
import android.os.Parcelable;
import android.utils.CommonUtils2;

import com.valvirex.android.data.ent.EntUser;
import com.valvirex.android.utils.PinyinUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 企业联系人
 *
 */
@DatabaseTable
public class EnterpriseContactUser implements Parcelable,Serializable {

    /**
     * Primary key taken from the entry id; it is distinct from uId.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String enterpriseId;
    /**
     * Filled from the entry's system id, not from id.
     */
    @DatabaseField
    private long uId;                       //用户id
    @DatabaseField
    private String pic;
    @DatabaseField
    private String cCode;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String displayName;             // 显示的名字
    @DatabaseField
    private String displayNamePinYin;      // 显示的名字 拼音
    @DatabaseField
    private String displayNamePinYinFL;    // 显示的名字拼首字母

    /**
     * Reads back the Serializable written by writeToParcel and casts it.
     */
    public static final Creator<EnterpriseContactUser> CREATOR = new Creator<EnterpriseContactUser>() {
        @Override
        public EnterpriseContactUser createFromParcel(Parcel source) {
            return (EnterpriseContactUser) source.readSerializable();
        }

        @Override
        public EnterpriseContactUser[] newArray(int size) {
            return new EnterpriseContactUser[size];
        }
    };

    /**
     * Must match the field names, as ORMLite uses field names as column names by default.
     */
    public static final String FIELD_DISPLAY_NAME = "displayName";
    public static final String FIELD_DISPLAY_NAME_PINYIN = "displayNamePinYin";
    public static final String FILED_ENTERPRISE_ID = "enterpriseId";

    /**
     * No-arg constructor that ORMLite needs to build rows from query results.
     */
    public EnterpriseContactUser() {
    }

    public EnterpriseContactUser(String enterpriseId, EntUser entUser) {
        id = entUser.getId();
        this.enterpriseId = enterpriseId;
        displayName = CommonUtils2.toStringOrDefault(entUser.getName(),"");
        // Both pinyin forms derive from the raw name, and each is defaulted to empty on its own.
        displayNamePinYin = CommonUtils2.toStringOrDefault(PinyinUtils.getPinYin(entUser.getName()),"");
        displayNamePinYinFL = CommonUtils2.toStringOrDefault(PinyinUtils.getPinyinFirstLetters(entUser.getName()),"");
        // toLongOrDefault is given 0L as the default value for this conversion.
        uId = CommonUtils2.toLongOrDefault(entUser.getSystemId(), 0L);
        pic = CommonUtils2.toStringOrDefault(entUser.getAvatar(),"");
        cCode = CommonUtils2.toStringOrDefault(entUser.getcCode(),"");
        phone = CommonUtils2.toStringOrDefault(entUser.getPhone(),"");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getuId() {
        return uId;
    }

    public void setuId(long uId) {
        this.uId = uId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getcCode() {
        return cCode;
    }

    public void setcCode(String cCode) {
        this.cCode = cCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Whole object written as one Serializable; flags is not used.
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        // uId is printed unquoted, unlike the string fields.
        return "EnterpriseContactUser{" +
                "id='" + id + '\'' +
                ", enterpriseId='" + enterpriseId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", displayNamePinYin='" + displayNamePinYin + '\'' +
                ", displayNamePinYinFL='" + displayNamePinYinFL + '\'' +
                ", uId=" + uId +
                ", pic='" + pic + '\'' +
                ", cCode='" + cCode + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
