package com.valvirex.android.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per user who logged in on this device: active marks the user logged in now,
 * lastLoginUser the one to offer at the next start.
 */
@DatabaseTable
public class SystemTable {

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private long userId;
    @DatabaseField
    private boolean active;
    @DatabaseField
    private boolean lastLoginUser;

    /**
     * ORMLite reads rows through this constructor.
     */
    public SystemTable() {
    }

    /**
     * A user who just logged in: active and the last login user.
     */
    public SystemTable(long userId) {
        this.userId = userId;
        this.active = true;
        this.lastLoginUser = true;
    }

    public long getUserId() {
        return userId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLastLoginUser(boolean lastLoginUser) {
        this.lastLoginUser = lastLoginUser;
    }
}
