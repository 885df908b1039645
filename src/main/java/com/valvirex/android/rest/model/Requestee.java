package com.valvirex.android.rest.model;

/**
 * The user a friend or member request was sent to.
 */
public class Requestee {
    private long id;
    private String name;
    private String avatar;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
