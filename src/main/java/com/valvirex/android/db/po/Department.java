/*
 * ORMLite row for one department, with an in-memory tree built on top of it. pid holds the
 * parent's id, and childList and hasChrilden are plain fields that ORMLite neither stores nor
 * loads. A caller links children into childList after reading the rows.
 */
package com.valvirex.android.db.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门. pid is the parent department's id; the child list and its flag are built in memory.
 */
@DatabaseTable
public class Department {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int level;
    @DatabaseField
    private String name;
    @DatabaseField
    private int orderId;
    @DatabaseField
    private int pid;
    @DatabaseField
    private int version;

    /**
     * Not a column. Each instance starts with an empty list, including rows ORMLite creates, and
     * getChildList returns this same list, so callers add children to it directly.
     */
    private List<Department> childList = new ArrayList<>();
    /**
     * Not stored. It stays false until setHasChrilden is called, and nothing here keeps it in step
     * with childList.
     */
    private boolean hasChrilden;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<Department> getChildList() {
        return childList;
    }

    public void setHasChrilden(boolean hasChrilden) {
        this.hasChrilden = hasChrilden;
    }
}
