package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * The device a friend or member request was made through.
 */
public class ReqNemo implements Serializable {
    private long id;
    private String name;
    private String number;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
