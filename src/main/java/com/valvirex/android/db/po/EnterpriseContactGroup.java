/*
 * Database row and parcel form of an enterprise group contact, filled from an EntGroup. The
 * converting constructor copies the group's fields, replacing null strings with an empty one, and
 * derives the full pinyin and the pinyin first letters of the name. It also flattens the three
 * member id lists into comma-joined strings with getIds. Parceling writes the whole object as a
 * Serializable and CREATOR reads it back, so the two must stay paired. The FIELD constants give
 * column names for queries.
 */
package com.valvirex.android.db.po;

import android.os.Parcel;
import android.os.Parcelable;
import android.utils.CommonUtils2;

import com.valvirex.android.data.ent.EntGroup;
import com.valvirex.android.utils.PinyinUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * 企业群组联系人
 *
 */
@DatabaseTable
public class EnterpriseContactGroup implements Parcelable,Serializable {

    /**
     * Primary key; ORMLite identifies the row by this group id.
     */
    @DatabaseField(id = true)
    private String id;                      //群组ID
    @DatabaseField
    private String enterpriseId;            //企业ID
    @DatabaseField
    private String confumber;               //会议帐号
    /**
     * Member ids joined by getIds, for example "a,b"; an empty string when the source list is null
     * or empty.
     */
    @DatabaseField
    private String nemoIds;                 //成员ids
    @DatabaseField
    private String userIds;                 //用户Id
    @DatabaseField
    private String h323Ids;                  //H.323终端Id
    @DatabaseField
    private String displayName;             // 显示的名字
    @DatabaseField
    private String displayNamePinYin;      // 显示的名字 拼音
    @DatabaseField
    private String displayNamePinYinFL;    // 显示的名字拼首字母

    /**
     * Reads back the Serializable written by writeToParcel; the cast fails if anything else was
     * written.
     */
    public static final Creator<EnterpriseContactGroup> CREATOR = new Creator<EnterpriseContactGroup>() {
        @Override
        public EnterpriseContactGroup createFromParcel(Parcel source) {
            return (EnterpriseContactGroup) source.readSerializable();
        }

        @Override
        public EnterpriseContactGroup[] newArray(int size) {
            return new EnterpriseContactGroup[size];
        }
    };

    /**
     * Must equal the field names, since ORMLite names columns after fields by default.
     */
    public static final String FIELD_CONF_NUMBER = "confumber";
    public static final String FIELD_DISPLAY_NAME = "displayName";
    public static final String FIELD_DISPLAY_NAME_PINYIN = "displayNamePinYin";
    public static final String FILED_ENTERPRISE_ID = "enterpriseId";

    /**
     * No-arg constructor that ORMLite uses to build objects from query results.
     */
    public EnterpriseContactGroup() {
    }

    public EnterpriseContactGroup(String enterpriseId, EntGroup entGroup) {
        id = entGroup.getId();
        this.enterpriseId = enterpriseId;
        confumber = CommonUtils2.toStringOrDefault(entGroup.getConferenceNumber(),"");
        displayName = CommonUtils2.toStringOrDefault(entGroup.getName(),"");
        // Both pinyin forms come from the same name as displayName, so the three stay in step.
        displayNamePinYin = CommonUtils2.toStringOrDefault(PinyinUtils.getPinYin(entGroup.getName()),"");
        displayNamePinYinFL = CommonUtils2.toStringOrDefault(PinyinUtils.getPinyinFirstLetters(entGroup.getName()),"");
        nemoIds = getIds(entGroup.getNemos());
        userIds = getIds(entGroup.getUsers());
        h323Ids = getIds(entGroup.getH323s());
    }

    /**
     * Trace: ["a","b"] builds "a,b," and the last character is cut off to give "a,b". An empty
     * list leaves "" untouched, so substring is never called with -1. A null element adds the text
     * "null" through string concatenation.
     */
    private String getIds(List<String> items){
        if(items==null) return "";
        String result = "";
        Iterator<String> iterator = items.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            result += id + ",";
        }
        result = result.length()>0 ? result.substring(0, result.length() - 1) : result;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes in as one Serializable, so every field travels together and flags
        // is not used.
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        return "EnterpriseContactGroup{" +
                "id='" + id + '\'' +
                ", enterpriseId='" + enterpriseId + '\'' +
                ", confumber='" + confumber + '\'' +
                ", nemoIds='" + nemoIds + '\'' +
                ", userIds='" + userIds + '\'' +
                ", h323Ids='" + h323Ids + '\'' +
                ", displayName='" + displayName + '\'' +
                ", displayNamePinYin='" + displayNamePinYin + '\'' +
                ", displayNamePinYinFL='" + displayNamePinYinFL + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getConfumber() {
        return confumber;
    }

    public void setConfumber(String confumber) {
        this.confumber = confumber;
    }

    public String getNemoIds() {
        return nemoIds;
    }

    /**
     * Expects the comma-joined form that getIds builds; the value is stored as given.
     */
    public void setNemoIds(String nemoIds) {
        this.nemoIds = nemoIds;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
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

    public String getH323Ids() {
        return h323Ids;
    }

    /**
     * Stored as given, in the same comma-joined form as the other id fields.
     */
    public void setH323Ids(String h323Ids) {
        this.h323Ids = h323Ids;
    }
}
