/*
 * Write-only carrier for the user part of the register body: there are no getters, so only the
 * JSON serializer reads the fields. id and debug are primitives, so if their setters are never
 * called they go out as 0 and false.
 */
package com.valvirex.android.rest.model;

/**
 * The user part of the register request body (RegisterParams.toRegisterParamsJson).
 */
public class RegistrationRequestUser {
    private long id;
    private String displayName;
    private String cellPhone;
    private String profilePicture;
    private boolean debug;

    public void setId(long id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
