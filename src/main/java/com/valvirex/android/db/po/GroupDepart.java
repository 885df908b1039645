/*
 * ORMLite row for one contact group, keyed by id and written only through setters. Nothing here
 * reads the fields back, so they are read only after loading, by ORMLite itself.
 */
package com.valvirex.android.db.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 联系组. A contact group of the enterprise.
 */
@DatabaseTable
public class GroupDepart {

    /**
     * Both callable and visible default to false until they are set.
     */
    @DatabaseField
    private boolean callable;
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private boolean visible;
    @DatabaseField
    private int version;

    public void setCallable(boolean callable) {
        this.callable = callable;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
