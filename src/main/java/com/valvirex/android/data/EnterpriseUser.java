/*
 * Holds one user's contact fields as a plain bean whose setters store values unchecked and whose
 * getters return them as stored. Unlike EnterpriseNemo, it keeps a phone with its cCode and a
 * numeric uId, and its picture is named pic rather than avatar.
 */
package com.valvirex.android.data;

import java.io.Serializable;

/**
 * A user of an enterprise's contacts, as EnterpriseContact wraps it. Serializable, since the
 * contact is parcelled by serializing it.
 */
public class EnterpriseUser implements Serializable {
    private String displayName;
    private String displayNamePinYin;
    private String displayNamePinYinFL;
    private String cCode;
    private String phone;
    /**
     * uId is a long that reads as 0 until setuId is called, so here an id of 0 can't be told apart
     * from an unset one.
     */
    private long uId;
    private String pic;
    /**
     * enterpriseId is a String, as in EnterpriseNemo; any field added must stay serializable so
     * the contact can still be parcelled.
     */
    private String enterpriseId;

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

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
