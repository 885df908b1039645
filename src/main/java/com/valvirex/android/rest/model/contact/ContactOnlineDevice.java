package com.valvirex.android.rest.model.contact;

import java.io.Serializable;

/**
 * Presence of one enterprise contact: id is the contact's number, state "idle", "offline" or
 * "incall".
 */
public class ContactOnlineDevice implements Serializable {
    private String id;
    private String state;

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }
}
