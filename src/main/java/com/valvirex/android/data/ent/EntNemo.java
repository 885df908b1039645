/*
 * Read-only record of one device in an enterprise's contacts. It has no constructor or setter, so
 * its fields hold values only when filled from outside, for example by Java deserialisation, which
 * its Serializable marker allows.
 */
package com.valvirex.android.data.ent;

import java.io.Serializable;

/**
 * A device in an enterprise; systemId is the device's id.
 */
public class EntNemo implements Serializable {
    private String id;
    private String name;
    private String systemId;
    private String number;
    private String adminName;
    private String avatar;
    /**
     * Held as a raw int, and no constants for it are declared here.
     */
    private int type;
    private String callUri;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getNumber() {
        return number;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getType() {
        return type;
    }

    public String getCallUri() {
        return callUri;
    }
}
