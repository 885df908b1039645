/*
 * ORMLite row for one enterprise contact member, keyed by the String id, which callers must set
 * before the row can be stored or found by key. Most fields have only setters, so rows are built
 * field by field. Only id, clientType, departmentId and memberId can be read back.
 */
package com.valvirex.android.db.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 企业通讯录成员. id is the member id followed by its client type; clientType 0 is a user,
 * anything else a device (isDevice 1).
 */
@DatabaseTable
public class ContactNumber {

    /**
     * Primary key: joining member id and client type lets a user and a device with the same member
     * id live in separate rows.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String namePinyin;
    /**
     * No getter or setter, so it stays null on new objects and holds a value only when ORMLite
     * loads it from a stored row.
     */
    @DatabaseField
    private String namePinyinFl;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String cCode;
    @DatabaseField
    private int type;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String email;
    @DatabaseField
    private String number;
    @DatabaseField
    private int version;
    @DatabaseField
    private int clientType;
    /**
     * Has a getter but no setter, so on objects built in code it stays 0 unless ORMLite fills it
     * from the database.
     */
    @DatabaseField
    private int departmentId;
    @DatabaseField
    private String memberId;
    /**
     * Set separately from clientType, so a caller must keep the two in step: 0 goes with
     * clientType 0, and 1 goes with any other clientType.
     */
    @DatabaseField
    private int isDevice;
    @DatabaseField
    private String callUri;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setIsDevice(int isDevice) {
        this.isDevice = isDevice;
    }

    public void setCallUri(String callUri) {
        this.callUri = callUri;
    }
}
