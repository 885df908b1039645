/*
 * ORMLite row for one enterprise, keyed by its String id. It holds the name, the version of the
 * enterprise's contacts, and the admin's name and phone.
 */
package com.valvirex.android.db.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 企业. One row per enterprise the user belongs to.
 */
@DatabaseTable
public class Enterprise {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private long version;
    @DatabaseField
    private String adminName;
    @DatabaseField
    private String adminPhone;

    /**
     * ORMLite uses this no-argument constructor to create instances when it reads rows.
     */
    public Enterprise() {
    }

    /**
     * Fills every column at once. version is the last argument although it is the third field, so
     * callers must pass arguments in this order.
     */
    public Enterprise(String id, String name, String adminName, String adminPhone, long version) {
        this.id = id;
        this.name = name;
        this.adminName = adminName;
        this.adminPhone = adminPhone;
        this.version = version;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getAdminPhone() {
        return adminPhone;
    }
}
