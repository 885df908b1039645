/*
 * Exposes the profile through getters only, with no setters, so its fields are set when the object
 * is built from the response and are only read after that.
 */
package com.jalrovik.net.bean.response;

import java.io.Serializable;

/**
 * The user profile of a login response.
 */
public class NetUserProfile implements Serializable {

    private String cellPhone;
    /**
     * Booleans that are never set read as false.
     */
    private boolean debug;
    private String displayName;
    private String email;
    private String profilePicture;
    private boolean validate;

    public String getCellPhone() {
        return cellPhone;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public boolean isValidate() {
        return validate;
    }
}
