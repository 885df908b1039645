/*
 * Read-only record of one user in an enterprise's contacts. With no constructor or setters, its
 * fields are set only from outside, for example by deserialisation through Serializable.
 */
package com.valvirex.android.data.ent;

import java.io.Serializable;

/**
 * A user in an enterprise; systemId is the user's account id.
 */
public class EntUser implements Serializable {
    private String id;
    private String name;
    private String systemId;
    private String avatar;
    /**
     * Read through getcCode, whose lower-case c follows this field's name.
     */
    private String cCode;
    private String phone;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getcCode() {
        return cCode;
    }

    public String getPhone() {
        return phone;
    }
}
