/*
 * Holds an administrator's name and phone with no setters, so both stay null unless something
 * outside fills them.
 */
package com.valvirex.android.data;

import java.io.Serializable;

/**
 * The administrator of an enterprise.
 */
public class EnterpriseAdmin implements Serializable {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
