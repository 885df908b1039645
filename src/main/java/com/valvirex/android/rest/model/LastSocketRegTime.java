/*
 * Keeps two long timestamps in an ORMLite table whose key the caller supplies; STATIC_ID gives a
 * fixed key, so a single row can be read and overwritten in place.
 */
package com.valvirex.android.rest.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LastSocketRegTime  {

    /**
     * Saving with this same id each time makes createOrUpdate replace that row instead of adding
     * another.
     */
    public static final long STATIC_ID = 1l;

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private long wsLastTimestamp;

    @DatabaseField
    private long lastSyncDataTimestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getWsLastTimestamp() {
        return wsLastTimestamp;
    }

    public void setWsLastTimestamp(long wsLastTimestamp) {
        this.wsLastTimestamp = wsLastTimestamp;
    }

    public long getLastSyncDataTimestamp() {
        return lastSyncDataTimestamp;
    }

    public void setLastSyncDataTimestamp(long lastSyncDataTimestamp) {
        this.lastSyncDataTimestamp = lastSyncDataTimestamp;
    }
}
