package com.valvirex.android.data;

/**
 * Content of a notification that names a record by its id only.
 */
public class IDField {
    private String id;

    public String getId() {
        return id;
    }
}
