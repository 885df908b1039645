/*
 * Holds one device's contact fields as a plain bean: each getter returns its field as stored, and
 * each setter stores its value unchecked, so null or empty strings pass through unchanged. Nothing
 * here derives one field from another, so the caller has to keep displayName and its two PinYin
 * fields in step.
 */
package com.valvirex.android.data;

import java.io.Serializable;

/**
 * A device of an enterprise's contacts, as EnterpriseContact wraps it. Serializable, since the
 * contact is parcelled by serializing it.
 */
public class EnterpriseNemo implements Serializable {
    private String displayName;
    private String displayNamePinYin;
    private String displayNamePinYinFL;
    private String systemId;
    /**
     * Until setType is called, type reads as 0; this class gives its values no meaning.
     */
    private int type;
    private String callUri;
    private String adminName;
    private String avatar;
    /**
     * number and callUri are separate strings, and neither is derived from the other here.
     */
    private String number;
    /**
     * Instances travel inside a serialized contact, so any field added here must itself be
     * serializable, as String and int are.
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

    public void setCallUri(String callUri) {
        this.callUri = callUri;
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
