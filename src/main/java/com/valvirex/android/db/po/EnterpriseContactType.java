package com.valvirex.android.db.po;

/**
 * What an enterprise contact is: a user, a device or a group.
 */
public enum EnterpriseContactType {
    CONTACT_USER,
    CONTACT_NEMO,
    CONTACT_GROUP
}
