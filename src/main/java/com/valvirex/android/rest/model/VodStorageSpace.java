package com.valvirex.android.rest.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's recording storage: how much is used of the total.
 */
@DatabaseTable
public class VodStorageSpace {

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private long used;
    @DatabaseField
    private long total;

    public long getUsed() {
        return used;
    }

    public long getTotal() {
        return total;
    }
}
