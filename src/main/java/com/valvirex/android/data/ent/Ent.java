package com.valvirex.android.data.ent;

import com.valvirex.android.data.EnterpriseAdmin;

import java.io.Serializable;

/**
 * One enterprise of a contact sync. syncType 0 replaces the enterprise with the added contacts,
 * 2 removes it, 3 leaves it as it is.
 */
public class Ent implements Serializable {
    private String id;
    private String name;
    private int syncType;
    private EnterpriseAdmin admin;
    /**
     * Version of the enterprise's contacts.
     */
    private long vs;
    private EntOpAdd add;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSyncType() {
        return syncType;
    }

    public EnterpriseAdmin getAdmin() {
        return admin;
    }

    public long getVs() {
        return vs;
    }

    public EntOpAdd getAdd() {
        return add;
    }
}
