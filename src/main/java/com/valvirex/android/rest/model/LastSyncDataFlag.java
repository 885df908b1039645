/*
 * Keeps one long value, lastSyncEnContactVersion, in an ORMLite table under the fixed key
 * STATIC_ID, so a single row is read and rewritten.
 */
package com.valvirex.android.rest.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LastSyncDataFlag {

    public static final long STATIC_ID = 1l;

    @DatabaseField(id = true)
    private long id;

    /**
     * A plain long, so a new row holds 0 until set.
     */
    @DatabaseField
    private long lastSyncEnContactVersion;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLastSyncEnContactVersion() {
        return lastSyncEnContactVersion;
    }

    public void setLastSyncEnContactVersion(long lastSyncEnContactVersion) {
        this.lastSyncEnContactVersion = lastSyncEnContactVersion;
    }
}
