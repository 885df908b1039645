package com.valvirex.android.db.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a contact to a department or group (dgid), with its order there.
 */
@DatabaseTable
public class ContactRelation {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String dgid;
    @DatabaseField
    private int type;
    @DatabaseField
    private String contactId;
    @DatabaseField
    private int orderId;
}
